/*
 * Routes GATT server events from the Android stack to per-service handlers keyed by service UUID.
 * The constructor builds one dispatching callback and reads the "gatt server" preference once;
 * when it is false, every public method except isReady and getGattServer does nothing, and isReady
 * reports true. open must succeed before addService, which uses the server that open creates. Read
 * and write requests go to the handler whose service UUID matches, or else to an empty fallback.
 * Connection changes and execute-write requests go to every handler, and for the current device a
 * connection change also updates the ready flag and is broadcast as an intent.
 */
package com.yf.gattlib.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.exception.StateException;
import com.yf.gattlib.util.LogUtils;
import com.yf.gattlib.server.handler.ServiceHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * GattServerManager handles all incoming GATT Server requests and delegates it
 * to the appropriate service handlers.
 */
public class GattServerManager
{
    /**
     * Null until open succeeds, and set back to null by close.
     */
    private BluetoothGattServer gattServer;
    private BluetoothGattServerCallback gattCallback;
    /**
     * Overrides nothing, so requests for an unregistered service reach only the empty base-class
     * methods.
     */
    private BluetoothGattServerCallback defaultCallback;
    private BluetoothManager bluetoothManager;
    private Context context;
    /**
     * Keyed by service UUID, so adding a second handler for the same UUID replaces the first in
     * the map.
     */
    private final Map<UUID, ServiceHandler> serviceHandlers = new HashMap<UUID, ServiceHandler>();
    /**
     * Fixed at construction; later changes to the preference have no effect on this instance.
     */
    private final boolean serverEnabled;
    /**
     * True only between a connected and a disconnected event for the device the connection manager
     * reports as current.
     */
    private boolean ready = false;

    public GattServerManager(Context context, BluetoothManager bluetoothManager)
    {
        // Single callback handed to openGattServer; every stack event passes through it.
        gattCallback = new BluetoothGattServerCallback()
        {
            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, int newState)
            {
                LogUtils.logInfo("GattServerManager",
                        "onConnectionStateChange , status=" + status + ", newState=" + newState);
                switch (newState)
                {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // A disconnect from any other device leaves ready unchanged but is still
                        // passed to the handlers below.
                        if (GattApp.getInstance().getConnectionManager().isCurrentDevice(device.getAddress()))
                        {
                            ready = false;
                        }
                        break;
                    // A connect from a device that is not current is logged and dropped, so the
                    // handlers never see it.
                    case BluetoothProfile.STATE_CONNECTED:
                        if (GattApp.getInstance().getConnectionManager().isCurrentDevice(device.getAddress()))
                        {
                            ready = true;
                        }
                        else
                        {
                            LogUtils.logInfo("GattServerManager",
                                    "onConnectionStateChange , status=" + status + ", newState=" + newState + ", name=" + device.getName() + ", not current device!");
                            return;
                        }
                    // The CONNECTED case for the current device has no break, so it falls through
                    // to here and then reaches the notify call below.
                    default:
                        break;
                }
                notifyConnectionStateChange(device, status, newState);
            }

            @Override
            public void onServiceAdded(int status, BluetoothGattService service)
            {
                getCallbackForService(service).onServiceAdded(status, service);
            }

            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                    BluetoothGattCharacteristic characteristic)
            {
                getCallbackForService(characteristic.getService()).onCharacteristicReadRequest(device, requestId,
                        offset, characteristic);
            }

            @Override
            public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                    BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded,
                    int offset, byte[] value)
            {
                getCallbackForService(characteristic.getService()).onCharacteristicWriteRequest(device, requestId,
                        characteristic, preparedWrite, responseNeeded, offset, value);
            }

            @Override
            public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                    BluetoothGattDescriptor descriptor)
            {
                // A descriptor has no service of its own, so the lookup goes through its
                // characteristic to that characteristic's service.
                getCallbackForService(descriptor.getCharacteristic().getService()).onDescriptorReadRequest(device,
                        requestId, offset, descriptor);
            }

            @Override
            public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                    BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset,
                    byte[] value)
            {
                LogUtils.logDefault("GattServerManager onDescriptorWriteRequest() ");
                getCallbackForService(descriptor.getCharacteristic().getService()).onDescriptorWriteRequest(device,
                        requestId, descriptor, preparedWrite, responseNeeded, offset, value);
            }

            // forwarded to every registered service handler
            @Override
            public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute)
            {
                // An execute-write request names no attribute, so there is no UUID to route it by.
                for (ServiceHandler handler : serviceHandlers.values())
                {
                    handler.getCallbackProvider().getCallback().onExecuteWrite(device, requestId, execute);
                }
            }
        };

        defaultCallback = new BluetoothGattServerCallback()
        {
            // if no handler for the service was found, this callback will be
            // called
        };

        this.bluetoothManager = bluetoothManager;
        this.context = context;

        // Defaults to true when the key has never been stored.
        this.serverEnabled = GattApp.getInstance().getPreferences().getBoolean("gatt server", true);
        LogUtils.logInfo("GattServerManager", "gatt server is " + (serverEnabled ? " running" : "not running"));

    }

    /**
     * Replaces the context and manager kept from the constructor. When the server is disabled, it
     * returns without opening anything.
     */
    public void open(Context context, BluetoothManager bluetoothManager) throws StateException
    {
        if (serverEnabled)
        {
            this.bluetoothManager = bluetoothManager;
            this.context = context;
            gattServer = this.bluetoothManager.openGattServer(this.context, gattCallback);
            if (gattServer == null)
            {
                // Leaves gattServer null, so a later addService would fail on the null server.
                throw new StateException("openGattServer return null");
            }
        }
    }

    /**
     * Handlers are released and the map is cleared before the server is torn down. Connections are
     * cancelled before the services are cleared and the server closed.
     */
    public void close()
    {
        if (serverEnabled)
        {
            for (ServiceHandler serviceHandler : serviceHandlers.values())
            {
                serviceHandler.release();
            }
            serviceHandlers.clear();

            if (gattServer != null)
            {
                cancelAllConnections();
                gattServer.clearServices();
                gattServer.close();
            }
            gattServer = null;
        }
    }

    public void cancelAllConnections()
    {
        if (serverEnabled && gattServer != null)
        {
            // Lists the devices the system reports as connected to the GATT server profile,
            // including devices that are not current.
            List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
            for (BluetoothDevice device : connectedDevices)
            {
                gattServer.cancelConnection(device);
            }
        }
    }

    public boolean isReady()
    {
        // A disabled server reports ready, so a readiness check does not depend on connection
        // events.
        if (!serverEnabled)
        {
            return true;
        }
        return ready;
    }

    public void disconnect(BluetoothDevice device)
    {
        if (serverEnabled)
        {
            LogUtils.logInfo("GattServerManager", "disconnect " + device.getAddress());
            if (gattServer != null)
            {
                gattServer.cancelConnection(device);
            }
        }
    }

    public void disconnectAddress(String address)
    {
        if (serverEnabled)
        {
            // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
            // Bluetooth address.
            disconnect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        }
    }

    public BluetoothGattServer getGattServer()
    {
        return gattServer;
    }

    /**
     * Requires open to have succeeded first. The handler is put in the map before the service is
     * added, so the onServiceAdded event can find it.
     */
    public void addService(ServiceHandler serviceHandler)
    {
        if (serverEnabled)
        {
            serviceHandlers.put(serviceHandler.getService().getUuid(), serviceHandler);
            // Registers the handler's own service instance, so the characteristics in later
            // requests belong to that service and resolve back to this handler by UUID.
            gattServer.addService(serviceHandler.getService());
        }
    }

    /**
     * Every handler is told of the change, but only a change for the current device is broadcast.
     */
    public void notifyConnectionStateChange(BluetoothDevice device, int status, int newState)
    {
        if (serverEnabled)
        {
            for (ServiceHandler serviceHandler : serviceHandlers.values())
            {
                serviceHandler.getCallbackProvider().getCallback().onConnectionStateChange(device, status, newState);
            }
            if (GattApp.getInstance().getConnectionManager().isCurrentDevice(device.getAddress()))
            {
                broadcastConnectionState(device, status, newState);
            }
        }
    }

    private BluetoothGattServerCallback getCallbackForService(BluetoothGattService service)
    {
        // Matches on the service UUID alone, using the map filled by addService.
        ServiceHandler handler = serviceHandlers.get(service.getUuid());
        if (handler != null)
        {
            return handler.getCallbackProvider().getCallback();
        }
        else
        {
            return defaultCallback;
        }
    }

    /**
     * Receivers of this action read the device address, status and new state from fixed extra
     * keys.
     */
    private void broadcastConnectionState(BluetoothDevice device, int status, int newState)
    {
        Intent intent = new Intent("com.yf.gattlib.intent.action.CONNECTION_STATE_CHANGE");
        intent.putExtra("GattServer.extract.DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("GattServer.extract.DEVICE_STATUS", status);
        intent.putExtra("GattServer.extract.DEVICE_NEW_STATE", newState);
        intent.putExtra("connection_type", 1);
        IntentBroadcaster.getInstance().send(intent);
    }
}
