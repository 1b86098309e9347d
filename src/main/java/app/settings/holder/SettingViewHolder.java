package app.settings.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.SettingGroup;
import app.settings.SettingItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import ru.cyridex.hike_walkie_talkie.presentation.custom_views.shape_view.ShapeView;

import ui.binding.SettingsItemBinding;

/**
 * One square tile of the theme or sound grid. "Coming soon" items show the development view;
 * the others the shape view with the item's text, its lock and a stroke when selected.
 */
public final class SettingViewHolder extends RecyclerView.ViewHolder {
    private final SettingGroup group;
    private final SettingsItemBinding binding;

    public SettingViewHolder(SettingGroup group, SettingsItemBinding binding) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(group, "group");
        this.group = group;
        this.binding = binding;
    }

    /**
     * itemSize is the tile side in pixels; the margins of the row's root make up the gaps.
     */
    public final void bind(int itemSize, boolean selected, SettingItem item, Function2<? super SettingItem, ? super SettingGroup, Unit> onClick) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        this.itemView.setLayoutParams(params);
        if (item.isDevelopment()) {
            this.binding.developmentView.setVisibility(View.VISIBLE);
            this.binding.shapeView.setVisibility(View.GONE);
        } else {
            this.binding.developmentView.setVisibility(View.GONE);
            this.binding.shapeView.setVisibility(View.VISIBLE);
            // 8174 keeps every field of the config but checked (1), mainTextValue (16) and
            // targetLockValue (8192).
            this.binding.shapeView.configure(config -> ShapeView.Config.copyWithDefaults(config, selected, 0, 0, 0,
                    item.getMainTextValue(), 0f, 0, 0f, 0, 0, 0f, 0, 0f, item.getTargetLockValue(), 8174, null));
        }
        this.itemView.setOnClickListener(view -> onClick.invoke(item, this.group));
    }
}
