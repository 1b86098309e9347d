package extraadapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import extras.ExtraItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import ui.adapter.SettingsExtraViewHolder;
import ui.binding.SettingsExtraBinding;

/**
 * The extras list of the settings dialog. A tap on a row hands its item to onItemClick.
 */
public final class ReportAdapter extends RecyclerView.Adapter<SettingsExtraViewHolder> {
    private final Function1<ExtraItem, Unit> onItemClick;
    private List<ExtraItem> items = new ArrayList<>();

    public ReportAdapter(Function1<ExtraItem, Unit> onItemClick) {
        Intrinsics.checkNotNullParameter(onItemClick, "onItemClick");
        this.onItemClick = onItemClick;
    }

    public final void setItems(List<ExtraItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public SettingsExtraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        SettingsExtraBinding binding = SettingsExtraBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new SettingsExtraViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(SettingsExtraViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bindItem(this.items.get(position), this.onItemClick);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
