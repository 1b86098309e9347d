/*
 * Holds a process-wide set of Bluetooth components and hands out a facade that forwards every
 * BluetoothApi call to them. Each component sits in its own Kotlin lazy holder, which is
 * synchronized by default and created on first use. The chain runs from the facade to the
 * discovery manager, socket connector, connection handler and transmission handler, then on to the
 * adapter wrapper, UUID and server name. getInstance must run first: it stores the application
 * context, which the adapter, UUID, server name and connection manager read. Without that context,
 * the initializers for the UUID, server name and connection manager throw NotInitializedException.
 */
package app.bluetooth;

import adapter.BluetoothAdapterWrapper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import discovery.DiscoveryManager;
import discovery.ManagerConfig;

import events.TransmitEvents;

import java.util.UUID;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import logging.CrashLogger;

import ru.cyridex.hike_walkie_talkie.R;

import socket.ServiceConfig;
import socket.SocketConnector;

import state.ConnectionHandler;
import state.ConnectionManager;

import timber.log.Timber;

import transmission.DiscoveryOptions;
import transmission.TransmissionHandler;

public final class BluetoothModule {
    /**
     * The single instance that all initializers and facade methods pass to the static accessors
     * below.
     */
    public static final BluetoothModule INSTANCE = new BluetoothModule();

    /**
     * Null until the first getInstance call. It is read by getContext and directly by
     * AdapterInitializer.
     */
    private static Context appContext;
    /**
     * A Kotlin lazy whose initializer throws does not cache the failure, so a later access runs
     * the initializer again, for example once the context has been set.
     */
    private static final Lazy adapterLazy = LazyKt.lazy(BluetoothModule.AdapterInitializer.INSTANCE);
    private static final Lazy settingsLazy = LazyKt.lazy(BluetoothModule.SettingsInitializer.INSTANCE);
    private static final Lazy managerLazy = LazyKt.lazy(BluetoothModule.ManagerInitializer.INSTANCE);
    private static final Lazy serviceConfigLazy = LazyKt.lazy(BluetoothModule.ServiceConfigInitializer.INSTANCE);
    private static final Lazy serverNameLazy = LazyKt.lazy(BluetoothModule.ServerNameInitializer.INSTANCE);
    private static final Lazy uuidLazy = LazyKt.lazy(BluetoothModule.UuidInitializer.INSTANCE);
    private static final Lazy connectionLazy = LazyKt.lazy(BluetoothModule.ConnectionInitializer.INSTANCE);
    private static final Lazy facadeLazy = LazyKt.lazy(BluetoothModule.FacadeInitializer.INSTANCE);

    private final BluetoothAdapterWrapper fetchAdapter() { return (BluetoothAdapterWrapper)adapterLazy.getValue(); }

    private final TransmissionHandler fetchSettings() { return (TransmissionHandler)settingsLazy.getValue(); }

    private final DiscoveryManager fetchManager() { return (DiscoveryManager)managerLazy.getValue(); }

    private final SocketConnector fetchServiceConfig() { return (SocketConnector)serviceConfigLazy.getValue(); }

    private final String fetchServerName() { return (String)serverNameLazy.getValue(); }

    private final UUID fetchUuid() { return (UUID)uuidLazy.getValue(); }

    private final BluetoothApi fetchFacade() { return (BluetoothApi)facadeLazy.getValue(); }

    private final ConnectionHandler fetchConnection() { return (ConnectionHandler)connectionLazy.getValue(); }

    /**
     * Synchronized, so concurrent first calls cannot both store a context or plant two DebugTrees.
     * Only the first call's context is kept; later calls ignore their argument. Both branches
     * return the same cached facade.
     */
    public final synchronized BluetoothApi getInstance(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (BluetoothModule.appContext == null) {
            // Storing the application context rather than the given one keeps the module from
            // holding onto an activity.
            appContext = context.getApplicationContext();
            // Planted once only, because this branch runs only while appContext is still null.
            Timber.Forest.plant(new Timber.DebugTree());
            return fetchFacade();
        } else {
            return fetchFacade();
        }
    }

    /**
     * Returns null before getInstance has run. Initializers and the error path of requestEnable
     * check this value.
     */
    public static final Context getContext() { return appContext; }

    private BluetoothModule() {
    }

    /**
     * These static accessors take the module explicitly so the nested initializers and the facade
     * can reach the private fetchers. Each one returns the cached lazy value, creating it on first
     * access.
     */
    public static final UUID getUuid(BluetoothModule $this) { return $this.fetchUuid(); }
    public static final String getServerName(BluetoothModule $this) { return $this.fetchServerName(); }
    public static final TransmissionHandler getSettings(BluetoothModule $this) { return $this.fetchSettings(); }
    public static final ConnectionHandler getConnection(BluetoothModule $this) { return $this.fetchConnection(); }
    public static final BluetoothAdapterWrapper getAdapter(BluetoothModule $this) { return $this.fetchAdapter(); }
    public static final DiscoveryManager getManager(BluetoothModule $this) { return $this.fetchManager(); }
    public static final SocketConnector getServiceConfig(BluetoothModule $this) { return $this.fetchServiceConfig(); }

    // Throws the given throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Forwards each interface call to one of four components. Enablement goes to the adapter
     * wrapper, and refresh runs through the module's getters.
     */
    public static final class BluetoothFacade implements BluetoothApi, DiscoveryManager, SocketConnector, TransmissionHandler, ConnectionHandler {
        /**
         * All four fields are resolved once in the constructor. Because the holders cache their
         * values, they are the same objects the module's getters return.
         */
        private final DiscoveryManager discoveryManager;
        private final SocketConnector socketConnector;
        private final TransmissionHandler transmissionHandler;
        private final ConnectionHandler connectionHandler;

        @Override
        public String getServerName() {
            return this.connectionHandler.getServerName();
        }

        @Override
        public BluetoothSocket getSocket() {
            return this.socketConnector.getSocket();
        }

        @Override
        public void addListener(SocketConnector.ConnectionListener listener) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            this.socketConnector.addListener(listener);
        }

        @Override
        public void removeListener(SocketConnector.ConnectionListener listener) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            this.socketConnector.removeListener(listener);
        }

        @Override
        public void connect(BluetoothDevice bluetoothDevice, Function1 onConnectionFailedAction) {
            Intrinsics.checkNotNullParameter(bluetoothDevice, "bluetoothDevice");
            Intrinsics.checkNotNullParameter(onConnectionFailedAction, "onConnectionFailedAction");
            this.socketConnector.connect(bluetoothDevice, onConnectionFailedAction);
        }

        @Override
        public void acceptConnection(SocketConnector.ConnectCallback callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.socketConnector.acceptConnection(callback);
        }

        @Override
        public void closeSocket() {
            this.socketConnector.closeSocket();
        }

        @Override
        public boolean isDiscovering() {
            return this.discoveryManager.isDiscovering();
        }

        @Override
        public void startDiscovery(Function0 onDiscoveryStartedAction, Function0 onDiscoveryFinishedAction, Function1 onDiscoveryFailedAction, Function1 onDeviceFindAction) {
            Intrinsics.checkNotNullParameter(onDiscoveryStartedAction, "onDiscoveryStartedAction");
            Intrinsics.checkNotNullParameter(onDiscoveryFinishedAction, "onDiscoveryFinishedAction");
            Intrinsics.checkNotNullParameter(onDiscoveryFailedAction, "onDiscoveryFailedAction");
            Intrinsics.checkNotNullParameter(onDeviceFindAction, "onDeviceFindAction");
            this.discoveryManager.startDiscovery(onDiscoveryStartedAction, onDiscoveryFinishedAction, onDiscoveryFailedAction, onDeviceFindAction);
        }

        @Override
        public void stopDiscovery() {
            this.discoveryManager.stopDiscovery();
        }

        @Override
        public void requestDiscoverable(AppCompatActivity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            this.discoveryManager.requestDiscoverable(activity);
        }

        @Override
        public void checkDiscoverability(Function0 onDiscoverabilityEnabledAction, Function0 onDiscoverabilityDisabledAction) {
            Intrinsics.checkNotNullParameter(onDiscoverabilityEnabledAction, "onDiscoverabilityEnabledAction");
            Intrinsics.checkNotNullParameter(onDiscoverabilityDisabledAction, "onDiscoverabilityDisabledAction");
            this.discoveryManager.checkDiscoverability(onDiscoverabilityEnabledAction, onDiscoverabilityDisabledAction);
        }

        @Override
        public boolean isBluetoothEnabled() {
            // Reads the adapter through the module rather than a field, since no adapter reference
            // is stored on the facade.
            return BluetoothModule.getAdapter(BluetoothModule.INSTANCE).isEnabled();
        }

        @Override
        public void requestEnable(AppCompatActivity activity, Function1 onFailure) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(onFailure, "onFailure");

            // Only Exception subclasses are caught here, so a Throwable that is not an Exception
            // still propagates to the caller.
            try {
                // The fixed value 101 is passed through to the adapter wrapper together with the
                // activity.
                BluetoothModule.getAdapter(BluetoothModule.INSTANCE).requestEnable(activity, 101);
            } catch (Exception e) {
                // The exception is recorded first. It is flushed only when a context exists,
                // because flush needs one. The caller's onFailure then receives the same
                // exception.
                CrashLogger crashLogger = CrashLogger.INSTANCE;
                crashLogger.recordException(e);
                Context context = BluetoothModule.getContext();
                if (context != null) {
                    crashLogger.flush(context);
                }
                onFailure.invoke(e);
            }

        }

        @Override
        public void setBluetoothStateListener(Function1 onBluetoothChangeAvailableStateAction) {
            Intrinsics.checkNotNullParameter(onBluetoothChangeAvailableStateAction, "onBluetoothChangeAvailableStateAction");
            this.connectionHandler.setBluetoothStateListener(onBluetoothChangeAvailableStateAction);
        }

        @Override
        public void checkState() {
            this.connectionHandler.checkState();
        }

        @Override
        public void transmit(TransmitEvents transmitEvents, Function0 ifOtherDeviceDisconnectedAction) {
            Intrinsics.checkNotNullParameter(transmitEvents, "transmitEvents");
            Intrinsics.checkNotNullParameter(ifOtherDeviceDisconnectedAction, "ifOtherDeviceDisconnectedAction");
            this.transmissionHandler.transmit(transmitEvents, ifOtherDeviceDisconnectedAction);
        }

        @Override
        public void receive(BluetoothSocket connectionSocket, Function1 onReceiveEventObtainedAction, Function0 onEndIncomingTransmissionAction, Function1 onErrorAction) {
            Intrinsics.checkNotNullParameter(connectionSocket, "connectionSocket");
            Intrinsics.checkNotNullParameter(onReceiveEventObtainedAction, "onReceiveEventObtainedAction");
            Intrinsics.checkNotNullParameter(onEndIncomingTransmissionAction, "onEndIncomingTransmissionAction");
            Intrinsics.checkNotNullParameter(onErrorAction, "onErrorAction");
            this.transmissionHandler.receive(connectionSocket, onReceiveEventObtainedAction, onEndIncomingTransmissionAction, onErrorAction);
        }

        @Override
        public void refresh() {
            // Refreshes the transmission handler, then the discovery manager, then the socket
            // connector. The connection handler is not refreshed.
            BluetoothModule.getSettings(BluetoothModule.INSTANCE).refresh();
            BluetoothModule.getManager(BluetoothModule.INSTANCE).refresh();
            BluetoothModule.getServiceConfig(BluetoothModule.INSTANCE).refresh();
        }

        @Override
        public void reset() {
            // Reset touches only the socket connector.
            this.socketConnector.reset();
        }

        /**
         * Constructing the facade forces the discovery manager, socket connector, connection
         * handler and transmission handler to be created. That in turn resolves the adapter, UUID
         * and server name. So the first getInstance call builds the whole graph, and any missing
         * context surfaces here.
         */
        BluetoothFacade() {
            this.discoveryManager = BluetoothModule.getManager(BluetoothModule.INSTANCE);
            this.socketConnector = BluetoothModule.getServiceConfig(BluetoothModule.INSTANCE);
            this.connectionHandler = BluetoothModule.getConnection(BluetoothModule.INSTANCE);
            this.transmissionHandler = BluetoothModule.getSettings(BluetoothModule.INSTANCE);
        }
    }

    /**
     * Initializer for the facade holder. getInstance calls it only after appContext has been set.
     */
    static final class FacadeInitializer extends Lambda implements Function0 {
        public static final FacadeInitializer INSTANCE = new FacadeInitializer();

        @Override
        public final BluetoothFacade invoke() {
            return new BluetoothFacade();
        }

        FacadeInitializer() {
            super(0);
        }
    }

    static final class ConnectionInitializer extends Lambda implements Function0 {
        public static final ConnectionInitializer INSTANCE = new ConnectionInitializer();

        @Override
        public final ConnectionManager invoke() {
            // The context must be non-null because the ConnectionManager needs it alongside the
            // shared adapter wrapper. Otherwise NotInitializedException is thrown and the holder
            // stays empty.
            if(BluetoothModule.getContext() != null)
                return new ConnectionManager(BluetoothModule.getContext(), BluetoothModule.getAdapter(BluetoothModule.INSTANCE));
            else
                throw sneakyThrow(new BluetoothModule.NotInitializedException());
        }

        ConnectionInitializer() {
            super(0);
        }
    }

    static final class UuidInitializer extends Lambda implements Function0 {
        public static final UuidInitializer INSTANCE = new UuidInitializer();

        @Override
        public final UUID invoke() {
            // Parses the UUID from a string resource. A null context yields null and then
            // NotInitializedException. A malformed string makes UUID.fromString throw
            // IllegalArgumentException instead.
            UUID uuid = BluetoothModule.getContext() != null ? UUID.fromString(BluetoothModule.getContext().getString(R.string.app_bl_uuid)) : null;
            if(uuid != null)
                return uuid;
            else
                throw sneakyThrow(new BluetoothModule.NotInitializedException());
        }

        UuidInitializer() {
            super(0);
        }
    }

    static final class ServerNameInitializer extends Lambda implements Function0 {
        public static final ServerNameInitializer INSTANCE = new ServerNameInitializer();

        @Override
        public final String invoke() {
            // Reads the server name from a string resource. A null context or a null string both
            // end in NotInitializedException below.
            if(BluetoothModule.getContext() != null) {
                String serverName = BluetoothModule.getContext().getString(R.string.app_bl_server_name);
                if (serverName != null)
                    return serverName;
            }
            throw sneakyThrow(new BluetoothModule.NotInitializedException());
        }

        ServerNameInitializer() {
            super(0);
        }
    }

    static final class ServiceConfigInitializer extends Lambda implements Function0 {
        public static final ServiceConfigInitializer INSTANCE = new ServiceConfigInitializer();

        @Override
        public final ServiceConfig invoke() {
            // The UUID is resolved before the server name and the adapter, so with no context the
            // UUID initializer's NotInitializedException is the one that surfaces.
            UUID uuid = BluetoothModule.getUuid(BluetoothModule.INSTANCE);
            String appBlServerName = BluetoothModule.getServerName(BluetoothModule.INSTANCE);
            Intrinsics.checkNotNullExpressionValue(appBlServerName, "access$getAppBlServerName(...)");
            BluetoothAdapterWrapper adapter = BluetoothModule.getAdapter(BluetoothModule.INSTANCE);
            // The ServiceConfig shares the same adapter wrapper instance as the discovery manager
            // and the connection manager.
            return new ServiceConfig(uuid, appBlServerName, adapter);
        }

        ServiceConfigInitializer() {
            super(0);
        }
    }

    static final class ManagerInitializer extends Lambda implements Function0 {
        public static final ManagerInitializer INSTANCE = new ManagerInitializer();

        @Override
        public final ManagerConfig invoke() {
            // The discovery manager needs only the adapter wrapper, so it does not check the
            // context itself.
            return new ManagerConfig(BluetoothModule.getAdapter(BluetoothModule.INSTANCE));
        }

        ManagerInitializer() {
            super(0);
        }
    }

    static final class SettingsInitializer extends Lambda implements Function0 {
        public static final SettingsInitializer INSTANCE = new SettingsInitializer();

        @Override
        public final DiscoveryOptions invoke() {
            // Created without arguments, so this holder does not depend on getInstance having run.
            return new DiscoveryOptions();
        }

        SettingsInitializer() {
            super(0);
        }
    }

    static final class AdapterInitializer extends Lambda implements Function0 {
        public static final BluetoothModule.AdapterInitializer INSTANCE = new BluetoothModule.AdapterInitializer();

        @Override
        public final BluetoothAdapterWrapper invoke() {
            // Passes the stored context as is, without the null check the other initializers
            // perform.
            return new BluetoothAdapterWrapper(appContext);
        }

        AdapterInitializer() {
            super(0);
        }
    }

    /**
     * Extends Throwable rather than Exception, so catch (Exception) blocks, such as the one in
     * requestEnable, do not intercept it. It reaches callers through sneakyThrow.
     */
    static final class NotInitializedException extends Throwable {
        public NotInitializedException() {
            super("Before call API, you must call BluetoothManager.getInstance(context: Context)");
        }
    }
}
