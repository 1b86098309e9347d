/*
 * Declares one Bluetooth entry point that joins the discovery, socket, refresh, connection-state
 * and transmission contracts and adds checks for whether Bluetooth is enabled. Its companion holds
 * device filters. These keep only the devices whose major class, as returned by a block the caller
 * supplies, appears in a lazily built list. That list holds only the phone major class. A device
 * whose block throws is dropped rather than failing the whole filter.
 */
package app.bluetooth;

import android.bluetooth.BluetoothClass;

import androidx.appcompat.app.AppCompatActivity;

import discovery.DiscoveryManager;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.refresh.Refreshable;

import socket.SocketConnector;

import state.ConnectionHandler;

import stream.DeviceSequence;

import transmission.TransmissionHandler;

public interface BluetoothApi extends DiscoveryManager, SocketConnector, Refreshable, ConnectionHandler, TransmissionHandler {
    /**
     * Exposes the filter singleton so callers can reach it as BluetoothApi.Companion without
     * creating an instance.
     */
    BluetoothApi.DeviceFilters Companion = BluetoothApi.DeviceFilters.INSTANCE;

    boolean isBluetoothEnabled();

    /**
     * The facade in BluetoothModule passes the caught exception to onFailure when the adapter's
     * enable request throws.
     */
    void requestEnable(AppCompatActivity activity, Function1 onFailure);

    final class DeviceFilters {
        static final BluetoothApi.DeviceFilters INSTANCE;
        private static final Lazy majorClasses;

        /**
         * Wraps the block in a MajorClassPredicate and hands each device to it through matches.
         * For example, a block returning the phone major class keeps the device, one returning any
         * other class drops it, and one that throws also drops it.
         */
        public final DeviceSequence filterByMajorClass(DeviceSequence devices, Function1 getMajorDeviceClassBlock) {
            Intrinsics.checkNotNullParameter(devices, "devices");
            Intrinsics.checkNotNullParameter(getMajorDeviceClassBlock, "getMajorDeviceClassBlock");
            Function1 majorClassPredicate = new DeviceFilters.MajorClassPredicate(getMajorDeviceClassBlock);
            return devices.filter(device -> matches(majorClassPredicate, device));
        }

        private final List fetchMajorClasses() {
            return (List)majorClasses.getValue();
        }

        /**
         * Static bridge that lets the nested predicate reach the lazy list through INSTANCE.
         */
        public static final List getMajorClasses(DeviceFilters $this) {
            return $this.fetchMajorClasses();
        }

        private DeviceFilters() {
        }

        /**
         * Casting the predicate's result to Boolean and returning it as a primitive means a null
         * result would throw a NullPointerException on unboxing.
         */
        private static final boolean matches(Function1 predicate, Object device) {
            Intrinsics.checkNotNullParameter(predicate, "predicate");
            return (Boolean)predicate.invoke(device);
        }

        static {
            // INSTANCE is created before the lazy holder, but the list itself is built only on the
            // first call to getValue.
            INSTANCE = new DeviceFilters();
            majorClasses = LazyKt.lazy(BluetoothApi.DeviceFilters.MajorClassListInitializer.INSTANCE);
        }

        /**
         * Compares the block's result against the major-class list by equality, using
         * List.contains.
         */
        static final class MajorClassPredicate extends Lambda implements Function1 {
            final Function1 majorClassBlock;

            @Override
            public final Boolean invoke(Object it) {
                Intrinsics.checkNotNullParameter(it, "it");

                boolean matches;
                try {
                    // Any Exception from the block or the lookup becomes false, so one unreadable
                    // device cannot abort filtering.
                    matches = DeviceFilters.getMajorClasses(DeviceFilters.INSTANCE).contains(majorClassBlock.invoke(it));
                } catch (Exception e) {
                    matches = false;
                }

                return matches;
            }

            MajorClassPredicate(Function1 majorClassBlock) {
                super(1);
                this.majorClassBlock = majorClassBlock;
            }
        }

        static final class MajorClassListInitializer extends Lambda implements Function0 {
            public static final MajorClassListInitializer INSTANCE;

            @Override
            public final List invoke() {
                // The list holds only the phone constant, so filterByMajorClass keeps phones
                // alone.
                return CollectionsKt.listOf(BluetoothClass.Device.Major.PHONE);
            }

            MajorClassListInitializer() {
                super(0);
            }

            static {
                INSTANCE = new MajorClassListInitializer();
            }
        }
    }
}
