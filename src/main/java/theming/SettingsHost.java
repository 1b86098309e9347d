package theming;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.viewbinding.ViewBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * A screen that can be re-themed in place: it inflates its layout with a themed inflater, hears of
 * a theme change, and may carry chosen views over from the old layout into the new one.
 */
public interface SettingsHost {
    ViewBinding inflateLayout(LayoutInflater themedInflater);

    void onThemeChanged(int themeResId);

    default void saveViewStates(Map<Integer, View> views, ViewGroup root, List<Integer> ids) {
        Defaults.saveViewStates(this, views, root, ids);
    }

    default void restoreViewStates(Map<Integer, View> views, ViewGroup root) {
        Defaults.restoreViewStates(this, views, root);
    }

    final class Defaults {
        private Defaults() {
        }

        /**
         * Detaches each view with one of the ids from the old layout and keeps it under its id.
         */
        public static void saveViewStates(SettingsHost host, Map<Integer, View> views, ViewGroup root, List<Integer> ids) {
            Intrinsics.checkNotNullParameter(views, "views");
            Intrinsics.checkNotNullParameter(root, "root");
            Intrinsics.checkNotNullParameter(ids, "ids");
            for (Integer id : ids) {
                View view = root.findViewById(id);
                if (view == null) {
                    continue;
                }
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                views.put(id, view);
            }
        }

        // Bit 4 (ids) or a null ids means no ids, so nothing is carried over
        public static void saveViewStatesWithDefaults(SettingsHost host, Map views, ViewGroup root, List ids, int mask, Object marker) {
            if ((mask & 4) != 0 || ids == null) {
                ids = CollectionsKt.emptyList();
            }
            host.saveViewStates(views, root, ids);
        }

        /**
         * Puts each kept view into the new layout in place of the view (or the ViewStub inflating
         * to it) with its id, with that view's layout params; without such a view it is added to
         * root.
         */
        public static void restoreViewStates(SettingsHost host, Map<Integer, View> views, ViewGroup root) {
            Intrinsics.checkNotNullParameter(views, "views");
            Intrinsics.checkNotNullParameter(root, "root");
            for (Map.Entry<Integer, View> entry : views.entrySet()) {
                int id = entry.getKey();
                View saved = entry.getValue();
                View target = root.findViewById(id);
                if (target == null) {
                    target = findStub(root, id);
                }
                if (target != null && target.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) target.getParent();
                    int index = parent.indexOfChild(target);
                    parent.removeViewAt(index);
                    parent.addView(saved, index, target.getLayoutParams());
                } else {
                    root.addView(saved);
                }
            }
        }

        private static View findStub(ViewGroup group, int inflatedId) {
            List<ViewGroup> pending = new ArrayList<>();
            pending.add(group);
            while (!pending.isEmpty()) {
                ViewGroup next = pending.remove(pending.size() - 1);
                for (int i = 0; i < next.getChildCount(); i++) {
                    View child = next.getChildAt(i);
                    if (child instanceof ViewStub && ((ViewStub) child).getInflatedId() == inflatedId) {
                        return child;
                    }
                    if (child instanceof ViewGroup) {
                        pending.add((ViewGroup) child);
                    }
                }
            }
            return null;
        }
    }
}
