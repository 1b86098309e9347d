package app.settings.holder;

import androidx.recyclerview.widget.DiffUtil;

import app.settings.SettingItem;

import kotlin.jvm.internal.Intrinsics;

/**
 * Same item when the ids match; same content when every field (the selection too) is equal.
 */
public final class SettingItemDiffCallback extends DiffUtil.ItemCallback<SettingItem> {
    @Override
    public boolean areItemsTheSame(SettingItem oldItem, SettingItem newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        return oldItem.getItemId() == newItem.getItemId();
    }

    @Override
    public boolean areContentsTheSame(SettingItem oldItem, SettingItem newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        return Intrinsics.areEqual(oldItem, newItem);
    }
}
