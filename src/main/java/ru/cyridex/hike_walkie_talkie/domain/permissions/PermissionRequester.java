package ru.cyridex.hike_walkie_talkie.domain.permissions;

import android.content.Context;

import androidx.appcompat.app.c_2;

import h7.l_2;

import i7.n_2;

import v6.w_2;

public interface PermissionRequester {
    void onPermissionResult(h7.a_2 onPermissionGranted, h7.a_2 onPermissionDenied);
    void attachToActivity(c_2 activity);
    void requestPermissions(String[] permissions, l_2 callback);
    void requestPermissionsSilently(String[] permissions, l_2 callback);
    void checkVoiceRecordPermissionIfNeeded(h7.a_2 onSuccess,
                                            h7.a_2 onPermissionDenied,
                                            h7.a_2 onRationaleNeeded);

    String[] getRequiredPermissions();
    String[] getOptionalPermissions();

    interface PermissionCheck {
        boolean isPermissionGranted(Context context, String permission);
    }

    /**
     * Callers that omit the trailing callbacks go through this holder, which fills the omitted
     * ones in from the mask.
     */
    abstract class DefaultImpls {
        // Bits 2 and 4 of the mask replace the matching callback with a no-op.
        public static void checkVoiceRecordPermissionIfNeeded$default(PermissionRequester permissionRequester, h7.a_2 a_2Var, h7.a_2 a_2Var2, h7.a_2 a_2Var3, int i9, Object obj) {
            // Only a null trailing argument is accepted; any other value throws.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: checkVoiceRecordPermissionIfNeeded");
            }
            // Bit 1 is never checked, so the first callback is always passed through exactly as
            // given.
            if ((i9 & 2) != 0) {
                a_2Var2 = NoOpAction.INSTANCE;
            }
            if ((i9 & 4) != 0) {
                a_2Var3 = NoOpCallback.INSTANCE;
            }
            permissionRequester.checkVoiceRecordPermissionIfNeeded(a_2Var, a_2Var2, a_2Var3);
        }

        /**
         * f does nothing and returns w_2.a; the single INSTANCE is shared by every call that omits
         * the callback.
         */
        static final class NoOpAction extends n_2 implements h7.a_2 {
            public static final NoOpAction INSTANCE = new NoOpAction();

            public final void run() {
            }

            @Override
            public Object f() {
                run();
                return w_2.a;
            }

            NoOpAction() {
                super(0);
            }
        }

        static final class NoOpCallback extends n_2 implements h7.a_2 {
            public static final NoOpCallback INSTANCE = new NoOpCallback();

            public final void run() {
            }

            @Override
            public Object f() {
                run();
                return w_2.a;
            }

            NoOpCallback() {
                super(0);
            }
        }
    }
}
