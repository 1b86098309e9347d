/*
 * Shows a list of theme SettingItems, diffed by SettingItemDiffCallback, with each row styled in
 * its own theme. getItemViewType records the item at a position and returns its theme resource as
 * the view type. RecyclerView asks for a position's view type before it creates a holder, so
 * onCreateViewHolder inflates the row through a ContextThemeWrapper using the theme just recorded.
 * Binding hands each holder the lazily computed column value, the selection flag, the item and a
 * callback. That callback forwards selections to onItemClickListener.
 */
package app.settings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.delegate.NotNullDelegates;
import app.delegate.ReadWriteProperty;

import app.settings.SettingGroup;
import app.settings.SettingItem;
import app.settings.holder.SettingItemDiffCallback;
import app.settings.holder.SettingViewHolder;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KProperty;

import ui.binding.SettingsItemBinding;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

public final class ThemeSettingAdapter extends ListAdapter {
    /**
     * Single property handle passed to the delegate on every get and set of lastGetItemType.
     */
    static final KProperty[] delegates = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(ThemeSettingAdapter.class, "lastGetItemType", "getLastGetItemType()Lru/cyridex/hike_walkie_talkie/data/settings/SettingItem;", 0))};
    public static final Companion Companion = new Companion(null);
    private final Lazy columnCount;
    /**
     * Holds the item from the most recent getItemViewType call, for onCreateViewHolder to read.
     */
    private final ReadWriteProperty lastGetItemTypeDelegate;
    /**
     * Receives the selected item, the setting group and the row view whenever a row reports a
     * selection.
     */
    private final Function3 onItemClickListener;
    /**
     * Passed to every view holder this adapter creates, so all rows share it.
     */
    private final SettingGroup settingType;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    public ThemeSettingAdapter(SettingGroup settingType, int itemWidth, int itemPadding, Function3 onItemClickListener) {
        super(new SettingItemDiffCallback());
        Intrinsics.checkNotNullParameter(settingType, "settingType");
        Intrinsics.checkNotNullParameter(onItemClickListener, "onItemClickListener");
        this.settingType = settingType;
        this.onItemClickListener = onItemClickListener;
        // Computed from itemWidth and itemPadding on first use, then cached for the adapter's life.
        this.columnCount = LazyKt.lazy(new ColumnCountFactory(itemWidth, itemPadding));
        // Starts empty; getItemViewType fills it before onCreateViewHolder reads it.
        this.lastGetItemTypeDelegate = NotNullDelegates.INSTANCE.createProperty();
    }

    private final int getColumnCount() {
        return ((Number) this.columnCount.getValue()).intValue();
    }

    private final SettingItem getLastGetItemType() {
        return (SettingItem) this.lastGetItemTypeDelegate.getValue(this, delegates[0]);
    }

    private final void setLastGetItemType(SettingItem settingItem) {
        this.lastGetItemTypeDelegate.setValue(this, delegates[0], settingItem);
    }

    /**
     * Static accessor through which the local callback class reaches the listener.
     */
    public static final Function3 getOnItemClickListener(ThemeSettingAdapter themeSettingAdapter) {
        return themeSettingAdapter.onItemClickListener;
    }

    /**
     * Binds the row at position with the cached column value, the item's selection flag, the item
     * itself and a new callback tied to this holder.
     */
    public void bindThemeHolder(SettingViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        final SettingItem settingItem = (SettingItem) getItem(position);
        int columnCount = getColumnCount();
        boolean selected = settingItem.isSelected();
        Intrinsics.checkNotNull(settingItem);

        // Takes the (item, group) pair that the holder reports, adds the bound row's view and
        // forwards all three to onItemClickListener.
        class ThemeSelectionCallback extends Lambda implements Function2 {
            ThemeSelectionCallback() {
                super(2);
            }

            public final void invoke(SettingItem selectedTheme, SettingGroup settingType) {
                Intrinsics.checkNotNullParameter(selectedTheme, "selectedTheme");
                Intrinsics.checkNotNullParameter(settingType, "settingType");
                Function3 listener = ThemeSettingAdapter.getOnItemClickListener(ThemeSettingAdapter.this);
                // itemView is read at click time from the holder captured at bind, so the listener
                // gets the view of that row.
                View itemView = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                listener.invoke(selectedTheme, settingType, itemView);
            }

            @Override
            public Object invoke(Object obj, Object obj2) {
                invoke((SettingItem) obj, (SettingGroup) obj2);
                return Unit.INSTANCE;
            }
        }

        holder.bind(columnCount, selected, settingItem, new ThemeSelectionCallback());
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The theme is the item last passed to getItemViewType, which is the item at the position
        // this holder is being created for.
        LayoutInflater inflaterFrom = LayoutInflater.from(new androidx.appcompat.view.ContextThemeWrapper(parent.getContext(), getLastGetItemType().getResId()));
        SettingGroup settingGroup = settingType;
        // attachToParent is false because RecyclerView adds the row view itself.
        SettingsItemBinding settingsItemBindingInflate = SettingsItemBinding.inflate(inflaterFrom, parent, false);
        Intrinsics.checkNotNullExpressionValue(settingsItemBindingInflate, "inflate(...)");
        return new SettingViewHolder(settingGroup, settingsItemBindingInflate);
    }

    // Remembers the item so that onCreateViewHolder can inflate with its theme.
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
        setLastGetItemType((SettingItem) item);
        // The item's theme is the type, so a recycled row is rebound only to an item of its theme.
        return ((SettingItem) item).getResId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SettingViewHolder.
        bindThemeHolder((SettingViewHolder) holder, position);
    }
}
