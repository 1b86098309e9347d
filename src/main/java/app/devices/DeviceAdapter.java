package app.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import h7.l_2;

import i7.m_2;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ui.binding.DeviceInfoBinding;

import ru.cyridex.hike_walkie_talkie.R;

import v6.h_2;
import v6.i_2;

import w6.i0_2;

public final class DeviceAdapter extends RecyclerView.h_2 {
    private final Context context;
    private final l_2 onItemsAvailableListener;
    private final l_2 onItemClickListener;
    private final Set<BluetoothDevice> devices;
    private final h_2 unknownDeviceInfo;

    public DeviceAdapter(Context context, l_2 onItemsAvailableListener, l_2 onItemClickListener) {
        super();
        m_2.f(context, "context");
        m_2.f(onItemsAvailableListener, "onItemsAvailableListener");
        m_2.f(onItemClickListener, "onItemClickListener");
        this.context = context;
        this.onItemsAvailableListener = onItemsAvailableListener;
        this.onItemClickListener = onItemClickListener;
        // Insertion order fixes adapter positions, because binding indexes the set by position.
        // The set also drops duplicate devices.
        this.devices = new LinkedHashSet();
        this.unknownDeviceInfo = i_2.a(() -> this.context.getText(R.string.unknown_user_device_info).toString());
    }

    private final String getUnknownDeviceInfo() {
        return (String)this.unknownDeviceInfo.getValue();
    }

    private final void updateDevices(Set<? extends BluetoothDevice> newDevices) {
        // The diff is calculated while the set still holds the old contents. Computed later, it
        // would no longer describe the change.
        androidx.recyclerview.widget.h_2.e_2 diffResult = androidx.recyclerview.widget.h_2.b(new DeviceDiffCallback(w6.l_2.F(this.devices), w6.l_2.F(newDevices)));
        m_2.e(diffResult, "calculateDiff(...)");
        this.devices.clear();
        this.devices.addAll(newDevices);
        // Updates are dispatched only after the set holds the new contents, so the reported count
        // and bound items already match.
        diffResult.c(this);
        // The listener gets the new item count, which may be 0.
        this.onItemsAvailableListener.k(this.d());
    }

    public final void addDevice(BluetoothDevice item) {
        m_2.f(item, "item");
        BluetoothDevice[] currentDevices = this.devices.toArray(new BluetoothDevice[0]);
        // This works on a copy so the diff can compare old and new contents. A device already
        // present leaves the contents, and so the diff, unchanged.
        Set devicesUpdated = i0_2.c(Arrays.copyOf(currentDevices, currentDevices.length));
        devicesUpdated.add(item);
        this.updateDevices((Set)devicesUpdated);
    }

    public void bindDevice(DeviceViewHolder holder, int position) {
        m_2.f(holder, "holder");
        // The position counts devices in the set's insertion order.
        BluetoothDevice bluetoothDevice = (BluetoothDevice)w6.l_2.p(this.devices, position);
        holder.bind(bluetoothDevice);
    }

    @Override
    public DeviceViewHolder q(ViewGroup parent, int viewType) {
        m_2.f(parent, "parent");
        DeviceInfoBinding binding = DeviceInfoBinding.inflate(LayoutInflater.from(this.context), parent, false);
        m_2.e(binding, "inflate(...)");
        return new DeviceViewHolder(binding);
    }

    public final void clearDevices() {
        this.devices.clear();
        // No diff is computed here. The listener then receives a count of 0.
        this.i();
        this.onItemsAvailableListener.k(this.d());
    }

    @Override
    public int d() {
        return this.devices.size();
    }

    @Override
    public void o(RecyclerView.e0_2 e0, int i) {
        this.bindDevice((DeviceViewHolder)e0, i);
    }

    private final class DeviceDiffCallback extends androidx.recyclerview.widget.h_2.b_2 {
        private final List<? extends BluetoothDevice> oldList;
        private final List<? extends BluetoothDevice> newList;

        public DeviceDiffCallback(List<? extends BluetoothDevice> oldList, List<? extends BluetoothDevice> newList) {
            super();
            m_2.f(oldList, "oldList");
            m_2.f(newList, "newList");
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean a(int oldItemPosition, int newItemPosition) {
            // Items match only when they are the same object, even if the addresses agree.
            if (this.oldList.get(oldItemPosition) == this.newList.get(newItemPosition)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean b(int oldItemPosition, int newItemPosition) {
            String oldAddress = ((BluetoothDevice)this.oldList.get(oldItemPosition)).getAddress();
            String newAddress = ((BluetoothDevice)this.newList.get(newItemPosition)).getAddress();
            // Contents compare by hardware address. Names and other fields are ignored.
            return m_2.a(oldAddress, newAddress);
        }

        @Override
        public int d() {
            // This returns the size of the new list.
            return this.newList.size();
        }

        @Override
        public int e() {
            // This returns the size of the old list.
            return this.oldList.size();
        }
    }

    public final class DeviceViewHolder extends RecyclerView.e0_2 {
        private final DeviceInfoBinding binding;

        public DeviceViewHolder(DeviceInfoBinding binding) {
            // super runs before the check, so a null binding fails in getRootView first.
            super(binding.getRootView());
            m_2.f(binding, "binding");
            this.binding = binding;
        }

        private static final void onDeviceClicked(DeviceAdapter adapter, BluetoothDevice device, View clickedView) {
            m_2.f(adapter, "this$0");
            m_2.f(device, "$bluetoothDevice");
            adapter.onItemClickListener.k(device);
        }

        public final void bind(BluetoothDevice bluetoothDevice) {
            m_2.f(bluetoothDevice, "bluetoothDevice");
            String name = bluetoothDevice.getName();
            // A device can report no name. The fallback text is shown in that case.
            this.binding.deviceName.setText(name != null ? name : DeviceAdapter.this.getUnknownDeviceInfo());
            this.binding.deviceMac.setText(bluetoothDevice.getAddress());
            View rootView = this.binding.getRootView();
            DeviceAdapter adapter = DeviceAdapter.this;
            // The listener is replaced on every bind, so a recycled row reports the device it
            // shows now.
            rootView.setOnClickListener(clickedView -> onDeviceClicked(adapter, bluetoothDevice, (View)clickedView));
        }
    }

}
