/*
 * Wraps a read-only list of Bluetooth devices for iteration; filter returns a new sequence and
 * leaves this one unchanged.
 */
package stream

import android.bluetooth.BluetoothDevice

/**
 * A few devices to run through BluetoothApi.DeviceFilters.
 */
class DeviceSequence(private val devices: List<BluetoothDevice>) : Iterable<BluetoothDevice> {
    constructor(vararg devices: BluetoothDevice) : this(devices.toList())

    fun filter(predicate: (BluetoothDevice) -> Boolean): DeviceSequence = DeviceSequence(devices.filter(predicate))

    override fun iterator(): Iterator<BluetoothDevice> = devices.iterator()
}
