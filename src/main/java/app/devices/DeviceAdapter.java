/*
 * Shows Bluetooth devices in a RecyclerView, one row per device with its name and address. The
 * devices live in an insertion-ordered set. addDevice builds an enlarged copy, and updateDevices
 * diffs the old list against the new one with DiffUtil, replaces the set's contents and dispatches
 * the changes to this adapter. After every add or clear, onItemsAvailableListener receives the
 * current item count. Tapping a row passes that row's device to onItemClickListener.
 */
package app.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ui.binding.DeviceInfoBinding;

import ru.cyridex.hike_walkie_talkie.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class DeviceAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final Function1<? super Integer, Unit> onItemsAvailableListener;
    private final Function1<? super BluetoothDevice, Unit> onItemClickListener;
    /**
     * Insertion-ordered set: a device equal to one already present is not added twice. A row's
     * position is its index in iteration order, which bindDevice relies on.
     */
    private final Set<BluetoothDevice> devices;
    /**
     * The fallback name text is read from resources on first use and cached after that.
     */
    private final Lazy unknownDeviceInfo;

    public DeviceAdapter(Context context, Function1<? super Integer, Unit> onItemsAvailableListener, Function1<? super BluetoothDevice, Unit> onItemClickListener) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(onItemsAvailableListener, "onItemsAvailableListener");
        Intrinsics.checkNotNullParameter(onItemClickListener, "onItemClickListener");
        this.context = context;
        this.onItemsAvailableListener = onItemsAvailableListener;
        this.onItemClickListener = onItemClickListener;
        this.devices = new LinkedHashSet();
        this.unknownDeviceInfo = LazyKt.lazy(() -> this.context.getText(R.string.unknown_user_device_info).toString());
    }

    private final String getUnknownDeviceInfo() {
        return (String)this.unknownDeviceInfo.getValue();
    }

    private final void updateDevices(Set<? extends BluetoothDevice> newDevices) {
        // The diff must be computed before the set changes, because the old list is a snapshot of
        // the current contents. Both sets are copied to lists so DiffUtil can index them.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DeviceDiffCallback(CollectionsKt.toList(this.devices), CollectionsKt.toList(newDevices)));
        Intrinsics.checkNotNullExpressionValue(diffResult, "calculateDiff(...)");
        // The final set is refilled in place. dispatchUpdatesTo runs after the refill, so
        // getItemCount already reports the new size when RecyclerView applies the changes.
        this.devices.clear();
        this.devices.addAll(newDevices);
        diffResult.dispatchUpdatesTo(this);
        this.onItemsAvailableListener.invoke(this.getItemCount());
    }

    public final void addDevice(BluetoothDevice item) {
        Intrinsics.checkNotNullParameter(item, "item");
        BluetoothDevice[] currentDevices = this.devices.toArray(new BluetoothDevice[0]);
        // A separate set is built so updateDevices can diff the unchanged current set against it.
        // The new device goes last. Adding a device equal to one already present leaves the size
        // the same, and no insert is dispatched.
        Set devicesUpdated = SetsKt.mutableSetOf(Arrays.copyOf(currentDevices, currentDevices.length));
        devicesUpdated.add(item);
        this.updateDevices((Set)devicesUpdated);
    }

    public void bindDevice(DeviceViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // elementAt walks the set in iteration order, so each bind takes time linear in position.
        BluetoothDevice bluetoothDevice = CollectionsKt.elementAt(this.devices, position);
        holder.bind(bluetoothDevice);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        DeviceInfoBinding binding = DeviceInfoBinding.inflate(LayoutInflater.from(this.context), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
        return new DeviceViewHolder(binding);
    }

    public final void clearDevices() {
        this.devices.clear();
        // Clearing skips the diff and reports that everything changed, so every row is rebound
        // without item animations.
        this.notifyDataSetChanged();
        this.onItemsAvailableListener.invoke(this.getItemCount());
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindDevice((DeviceViewHolder)holder, position);
    }

    /**
     * Compares two snapshot lists for DiffUtil. Items match only when they are the same object,
     * and contents match when their addresses are equal.
     */
    private final class DeviceDiffCallback extends DiffUtil.Callback {
        private final List<? extends BluetoothDevice> oldList;
        private final List<? extends BluetoothDevice> newList;

        public DeviceDiffCallback(List<? extends BluetoothDevice> oldList, List<? extends BluetoothDevice> newList) {
            super();
            Intrinsics.checkNotNullParameter(oldList, "oldList");
            Intrinsics.checkNotNullParameter(newList, "newList");
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // This compares identity, not equals: a different BluetoothDevice instance with the
            // same address counts as one removal plus one insertion.
            if (this.oldList.get(oldItemPosition) == this.newList.get(newItemPosition)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            String oldAddress = ((BluetoothDevice)this.oldList.get(oldItemPosition)).getAddress();
            String newAddress = ((BluetoothDevice)this.newList.get(newItemPosition)).getAddress();
            return Intrinsics.areEqual(oldAddress, newAddress);
        }

        @Override
        public int getNewListSize() {
            return this.newList.size();
        }

        @Override
        public int getOldListSize() {
            return this.oldList.size();
        }
    }

    public final class DeviceViewHolder extends RecyclerView.ViewHolder {
        private final DeviceInfoBinding binding;

        public DeviceViewHolder(DeviceInfoBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        private static final void onDeviceClicked(DeviceAdapter adapter, BluetoothDevice device, View clickedView) {
            Intrinsics.checkNotNullParameter(adapter, "adapter");
            Intrinsics.checkNotNullParameter(device, "device");
            adapter.onItemClickListener.invoke(device);
        }

        public final void bind(BluetoothDevice bluetoothDevice) {
            Intrinsics.checkNotNullParameter(bluetoothDevice, "bluetoothDevice");
            String name = bluetoothDevice.getName();
            // getName can return null, and the row then shows the cached unknown-device text.
            this.binding.deviceName.setText(name != null ? name : DeviceAdapter.this.getUnknownDeviceInfo());
            this.binding.deviceMac.setText(bluetoothDevice.getAddress());
            View rootView = this.binding.getRoot();
            DeviceAdapter adapter = DeviceAdapter.this;
            // The click listener is replaced on every bind, so a recycled row reports the device
            // it now shows, not the one it showed earlier.
            rootView.setOnClickListener(clickedView -> onDeviceClicked(adapter, bluetoothDevice, (View)clickedView));
        }
    }

}
