/*
 * Declares how callers obtain runtime permissions. A requester is attached to an activity, asked
 * for a set of permission strings with a callback taking a map keyed by those strings, or asked to
 * run the voice-record check with success, denial and rationale callbacks. DefaultImpls lets a
 * caller omit the denial and rationale callbacks through a bit mask, fills each omitted one with a
 * shared no-op, then delegates to the real checkVoiceRecordPermissionIfNeeded.
 */
package ru.cyridex.hike_walkie_talkie.domain.permissions;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public interface PermissionRequester {
    void onPermissionResult(Function0<Unit> onPermissionGranted, Function0<Unit> onPermissionDenied);
    void attachToActivity(AppCompatActivity activity);
    void requestPermissions(String[] permissions, Function1<? super Map<String, Boolean>, Unit> callback);
    void requestPermissionsSilently(String[] permissions, Function1<? super Map<String, Boolean>, Unit> callback);
    void checkVoiceRecordPermissionIfNeeded(Function0<Unit> onSuccess,
                                            Function0<Unit> onPermissionDenied,
                                            Function0<Unit> onRationaleNeeded);

    String[] getRequiredPermissions();
    String[] getOptionalPermissions();

    /**
     * Grant test for a single permission string against a Context.
     */
    interface PermissionCheck {
        boolean isPermissionGranted(Context context, String permission);
    }

    abstract class DefaultImpls {
        // Bits 2 and 4 of the mask replace the matching callback with a no-op.
        public static void checkVoiceRecordPermissionIfNeededWithDefaults(PermissionRequester permissionRequester, Function0<Unit> onSuccess, Function0<Unit> onPermissionDenied, Function0<Unit> onRationaleNeeded, int mask, Object marker) {
            // A non-null marker is rejected outright, so only direct calls are supported here;
            // callers pass null.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: checkVoiceRecordPermissionIfNeeded");
            }
            if ((mask & 2) != 0) {
                onPermissionDenied = NoOpAction.INSTANCE;
            }
            if ((mask & 4) != 0) {
                onRationaleNeeded = NoOpCallback.INSTANCE;
            }
            // onSuccess is passed through as given whatever the mask holds, since no bit replaces
            // it.
            permissionRequester.checkVoiceRecordPermissionIfNeeded(onSuccess, onPermissionDenied, onRationaleNeeded);
        }

        /**
         * invoke does nothing and returns Unit; the single INSTANCE is shared by every call that omits
         * the callback.
         */
        static final class NoOpAction extends Lambda implements Function0 {
            public static final NoOpAction INSTANCE = new NoOpAction();

            public final void run() {
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }

            NoOpAction() {
                // The 0 passed to Lambda is the arity, matching Function0.
                super(0);
            }
        }

        /**
         * Same no-op behaviour as NoOpAction, kept as its own singleton for the rationale
         * callback.
         */
        static final class NoOpCallback extends Lambda implements Function0 {
            public static final NoOpCallback INSTANCE = new NoOpCallback();

            public final void run() {
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }

            NoOpCallback() {
                super(0);
            }
        }
    }
}
