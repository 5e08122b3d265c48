/*
 * A process-wide singleton that owns one BluetoothGatt link to one remote device and relays every
 * platform GATT callback to the registered GattServiceCallback listeners. connect hands off to
 * doConnect, which either reuses the current BluetoothGatt or closes it and opens a new one.
 * gattCallback then marks the link connected, starts service discovery under a 7-second timeout,
 * and after discovery writes queued descriptors one at a time, each successful write starting the
 * next. Connection changes are also sent as intents. initialize must run first, since doConnect
 * fails while the adapter is null. The connection fields are guarded by lock, and the listener
 * list and descriptor queue by their own monitors.
 */
package com.yf.gattlib.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.ble.BleUtils;
import com.yf.gattlib.ble.StateManager;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GattClientProxy {

    private static final String TAG = "GattClientProxy";

    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * Set from outside through setDiscoveryPending and cleared on each new connectGatt and after
     * discovery; while true, isBusy stops doConnect from reusing the current BluetoothGatt.
     */
    private boolean discoveryPending = false;
    /**
     * A zero-length array used only as a monitor around doConnect, disconnect and close.
     */
    private final byte[] lock = new byte[0];
    // 0 = disconnected, 1 = connecting, 2 = connected
    private int connectionState = 0;
    private String deviceAddress;
    /**
     * Dispatch loops walk a copy of this list from the end, so a callback can remove itself while
     * being called without another callback being skipped.
     */
    private List<GattServiceCallback> bleServiceCallbacks = new ArrayList<GattServiceCallback>();
    private List<BluetoothGattDescriptor> descriptorQueue = new ArrayList<BluetoothGattDescriptor>();
    /**
     * Last GATT status seen. Any nonzero value makes isBusy true, so the next doConnect builds a
     * fresh BluetoothGatt instead of reusing the old one.
     */
    private int lastStatus;
    /**
     * Reused by doConnect while its address matches; onConnectionStateChange replaces it with the
     * device the platform reports.
     */
    private BluetoothDevice device = null;
    /**
     * Counts connect calls made while not connected; it is reset to 0 once a connection succeeds.
     */
    private int retryCount;

    private GattClientProxy(){

    }

    /**
     * The holder class creates the instance on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once even across threads.
     */
    private static class SingletonHolder{
        public static final GattClientProxy instance = new GattClientProxy();
    }

    public static GattClientProxy getInstance(){
        return SingletonHolder.instance;
    }


    /**
     * The contains check keeps a listener from being registered twice, so it receives each event
     * once.
     */
    public void addBleServiceCallback(GattServiceCallback gattServiceCallback) {
        synchronized (bleServiceCallbacks) {
            if (!bleServiceCallbacks.contains(gattServiceCallback))
                bleServiceCallbacks.add(gattServiceCallback);
        }
    }

    public void removeBleServiceCallback(GattServiceCallback stateCallback) {
        boolean removed;
        synchronized (bleServiceCallbacks) {
            removed = bleServiceCallbacks.remove(stateCallback);
        }
        LogUtils.logDebug(TAG,"removeBleServiceCallback result "+removed);
    }

    /**
     * The copy is taken under the list's monitor so dispatch can run without holding it, and
     * listeners may add or remove themselves mid-dispatch.
     */
    private GattServiceCallback[] snapshotCallbacks() {
        synchronized (bleServiceCallbacks) {
            return bleServiceCallbacks.toArray(new GattServiceCallback[bleServiceCallbacks.size()]);
        }
    }



    /**
     * close sends status -1 here to mark a local teardown, while the gatt callbacks and
     * reconnectByNewStatus pass the real GATT status.
     */
    private void sendConnectionStateBroadcast(BluetoothDevice bluetoothDevice,int status,int newStatus) {
        Intent newIntent = new Intent("com.yf.gattlib.intent.action.CONNECTION_STATE_CHANGE");
        newIntent.putExtra("GattServer.extract.DEVICE_ADDRESS", bluetoothDevice.getAddress());
        newIntent.putExtra("GattServer.extract.DEVICE_STATUS", status);
        newIntent.putExtra("GattServer.extract.DEVICE_NEW_STATE", newStatus);
        newIntent.putExtra("connection_type", 0);
        IntentBroadcaster.getInstance().send(newIntent);

    }


    /**
     * The manager is looked up on the first successful call only, but the adapter is fetched again
     * on every call. A false result leaves the adapter null, so later connects fail.
     */
    public boolean initialize(Context context) {
        this.context = context;
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LogUtils.logDebug(TAG,"Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            LogUtils.logDebug(TAG,"Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }


    /**
     * The state is set to connecting before doConnect and put back to 0 if doConnect declines.
     * When connected, retryCount is left alone. Example from retryCount 0 while not connected: the
     * first call sets it to 1, the second to 2, and the third finds 2, so it forces lastStatus to
     * 257 and resets the count to 0.
     */
    public boolean connect(String address) {
        LogUtils.getDefaultSink().start();
        LogUtils.getDefaultSink().write("******New connection to : [" + address + "] ******");
        if (connectionState == 1 || connectionState == 0) {
            if (retryCount >= 2) {
                // after repeated attempts, force a new BluetoothGatt instead of reusing the old one
                lastStatus = 257;
                retryCount = 0;
            } else {
                retryCount++;
            }
        }
        connectionState = 1;
        boolean result = doConnect(address);
        if (!result)
            connectionState = 0;

        return result;
    }

    public void setDevice(BluetoothDevice bluetoothDevice) {
        this.device = bluetoothDevice;

    }
    public BluetoothDevice getDevice(){
        return this.device;

    }

    /**
     * Runs under lock. A true result means a connect request was issued; the outcome arrives later
     * in onConnectionStateChange.
     */
    private boolean doConnect(String address) {
        boolean result = false;
        synchronized (lock) {
            LogDispatcher.logIfEnabled("client: doConnect, into");
            if (bluetoothAdapter == null || address == null) {
                LogUtils.logDefault(TAG + " connect: BluetoothAdapter not initialized or unspecified address.");
                LogDispatcher.logIfEnabled("client: doConnect, null address");
            } else {
                if(device == null || !address.equals(device.getAddress())) {
                    device = bluetoothAdapter.getRemoteDevice(address);
                }
                if (device == null) {
                    LogUtils.logDefault(TAG + " Device not found.  Unable to connect.");
                    LogDispatcher.logIfEnabled(" client: doConnect, null device");
                } else {
                    boolean isSame = (deviceAddress != null) && address.equals(deviceAddress);

                    // The old handle is reused only when no discovery is pending, the last status
                    // was success, the address matches the live handle's, and the handle exists.
                    // If gatt.connect() returns false, control falls through to close it and open
                    // a new one.
                    if (!isBusy() && isSame && bluetoothGatt != null) {
                        LogUtils.logDefault(TAG + " Trying to use an existing mBluetoothGatt for connection.");
                        LogDispatcher.logIfEnabled("client: doConnect, use an existing");
                        if (bluetoothGatt.connect()) {
                            connectionState = 1;
                            return true;
                        }
                    }

                    // The previous handle is closed before connectGatt, so at most one client
                    // handle is held.
                    if (bluetoothGatt != null) {
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                    }

                    // The busy markers are cleared so the new handle starts out reusable.
                    discoveryPending = false;
                    lastStatus = 0;
                    // We want to directly connect to the device, so we are setting the autoConnect
                    // parameter to false.
                    bluetoothGatt = device.connectGatt(context, false, gattCallback);
                    LogUtils.logDefault(TAG + " Trying to create a new connection.");
                    LogDispatcher.logIfEnabled(" client: doConnect, device.connectGatt");

                    deviceAddress = address;
                    connectionState = 1;
                    result = true;
                }
            }
        }

        return result;
    }


    public void setDiscoveryPending(boolean pending) {
        discoveryPending = pending;
    }


    /**
     * For example, lastStatus 257 set by connect keeps this true until a later callback records
     * status 0.
     */
    private boolean isBusy() {
        return discoveryPending || lastStatus != BluetoothGatt.GATT_SUCCESS;
    }

    public boolean isConnected() {
        return connectionState == 2;
    }

    public boolean isConnecting() {
        return connectionState == 1;
    }

    /**
     * The state is zeroed before close() is reached, so close sends no broadcast. Callers that
     * need one, such as reconnectByNewStatus, send it themselves. The nested synchronized on lock
     * in close is allowed because Java monitors are reentrant.
     */
    public void disconnect() {
        synchronized (lock) {
            connectionState = 0;
            if (bluetoothAdapter == null || bluetoothGatt == null) {
                LogUtils.logVerbose(TAG,"disconnect: BluetoothAdapter not initialized");
                return;
            }

            LogUtils.logInfo(TAG,"disconnect " + bluetoothGatt.getDevice().getAddress());
            bluetoothGatt.disconnect();

            close();
        }
    }

    /**
     * A disconnected broadcast with status -1 is sent only when the state was not 0 and a handle
     * exists. Clearing deviceAddress keeps the next doConnect from reusing a handle. Throwables
     * from close are logged and not rethrown.
     */
    public void close() {
        synchronized (lock) {
            if (connectionState != 0 && bluetoothGatt !=null)
                sendConnectionStateBroadcast(bluetoothGatt.getDevice(), -1,BluetoothProfile.STATE_DISCONNECTED);
            connectionState = 0;

            if (bluetoothGatt != null) {
                LogUtils.logVerbose(TAG,"mBluetoothGatt closed");
                try{
                    deviceAddress = null;
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }catch(Throwable th){
                    LogUtils.logInfo(TAG,""+ Log.getStackTraceString(th));
                }
            }

        }
    }

    public boolean reconnectByStatus(int status){
        return reconnectByNewStatus(status,connectionState);
    }

    /**
     * The parameter shadows the field, so callers choose which state is tested. The status is
     * always recorded for isBusy. Only a nonzero status with a nonzero state tears the link down
     * and broadcasts STATE_DISCONNECTED with that status. The true result tells the caller to stop
     * handling the event.
     */
    public boolean reconnectByNewStatus(int status,int connectionState) {
        LogUtils.logDefault(TAG + " reconnectByNewStatus status = "+status+" connectionState = "+connectionState);
        LogDispatcher.logIfEnabled(TAG + " reconnectByNewStatus status = "+status+" connectionState = "+connectionState);
        lastStatus = status;
        boolean result = false;
        if (status != 0 && connectionState != 0) {
            // The cached device is taken, since a close() before this has already cleared
            // deviceAddress.
            BluetoothDevice device = this.device;
            this.disconnect();
            sendConnectionStateBroadcast(device,status,BluetoothProfile.STATE_DISCONNECTED);
            result = true;
        }
        return result;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public BluetoothGatt getGatt() {
        return bluetoothGatt;
    }
    /**
     * Adds a descriptor to the queue written after service discovery.
     */
    public void enqueueDescriptor(BluetoothGattDescriptor descriptor) {
        synchronized (descriptorQueue) {
            descriptorQueue.add(descriptor);
        }
    }

    /**
     * The descriptor at the tail is popped and written, so the queue empties last-in first-out.
     * The next write is started from onDescriptorWrite. With a null handle, the popped descriptor
     * is dropped and no write is issued.
     */
    private void writeNextDescriptor() {
        synchronized (descriptorQueue) {
            // This is -1 when the queue is empty, which takes the reset branch.
            int LAST = descriptorQueue.size() - 1;

            LogUtils.logDefault(TAG + " writeDescriptor LAST = " + LAST);
            LogDispatcher.logIfEnabled(TAG + " writeDescriptor LAST = " + LAST);
            if (LAST >= 0) {
                BluetoothGattDescriptor descriptor = descriptorQueue.get(LAST);
                descriptorQueue.remove(LAST);
                if (bluetoothGatt != null) {
                    LogUtils.logDefault(TAG + " writeDescriptor gatt.writeDescriptor(descriptor) " + LogUtils.toHexString(descriptor.getValue()));
                    bluetoothGatt.writeDescriptor(descriptor);
                }
            } else {
                // Once the queue is empty, every listener is reset, from the last registered to
                // the first.
                GattServiceCallback[] callbacks = snapshotCallbacks();
                for (int i = callbacks.length - 1; i >= 0; i--) {
                    callbacks[i].reset();
                }
            }
        }

    }

    /**
     * Posted 7000 ms after a connect succeeds and removed by any connection change or discovery
     * result. It only asks the handle to disconnect and leaves connectionState and close to later
     * calls.
     */
    private Runnable discoverTimeoutRunnable = new Runnable(){
        @Override
        public void run() {
            LogUtils.logInfo(TAG,"discoverTimeout");
            LogDispatcher.logIfEnabled("discoverTimeout");
            if(bluetoothGatt != null) {
                bluetoothGatt.disconnect();
            }
        }
    };
    private void clearDescriptorQueue() {
        synchronized (descriptorQueue) {
            descriptorQueue.clear();
        }
    }


    /**
     * The platform calls these methods itself, so shared fields are read here without taking lock.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback(){


        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Events from a device the device manager does not mark as the target are dropped
            // before any state changes.
            if(!GattApp.getInstance().getDeviceManager().isTargetDevice(gatt.getDevice().getAddress())){
                return;
            }

            String log = " onConnectionStateChange , status= " + status + ", newState= "
                    + newState + ", connectionState= " + connectionState
                    + ", name = " + gatt.getDevice().getName();

            LogUtils.logDefault(TAG + log);
            BluetoothDevice device = gatt.getDevice();
            // The cached device is replaced when it differs or its name is still null, so a later
            // callback can supply the name.
            if(GattClientProxy.this.device == null
                    || !GattClientProxy.this.device.equals(device)
                    || GattClientProxy.this.device.getName() == null){
                GattClientProxy.this.device = device;
            }

            Handler handler = GattApp.getInstance().getHandler();
            // Every state change cancels a pending discovery timeout and drops queued descriptors
            // before the new state is handled.
            handler.removeCallbacks(discoverTimeoutRunnable);
            clearDescriptorQueue();
            lastStatus = status;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Passing 1 forces the status check even if the field already reads 0. A connected
                // event with a nonzero status is torn down, and listeners are not told.
                if (reconnectByNewStatus(status, 1)) {
                    return;
                }

                StateManager.getInstance().onGattConnected();
                // If the state is no longer connecting, for example because disconnect() ran
                // meanwhile, the late link is dropped and listeners are not notified.
                if (connectionState != 1) {
                    disconnect();
                    return;
                } else {
                    retryCount = 0;
                }
                connectionState = 2;
                if (bluetoothGatt == null)
                    bluetoothGatt = gatt;
                // The timeout is posted before discovery starts, so a discovery that never reports
                // back still ends in a disconnect.
                handler.postDelayed(discoverTimeoutRunnable,7000);
                BleUtils.discoverServices(gatt);
                sendConnectionStateBroadcast(gatt.getDevice(),status,newState);
                LogUtils.logDefault(TAG + " GattClientProxy onConnectionStateChange() Connected to GATT server.");
                LogDispatcher.logIfEnabled(TAG + " GattClientProxy onConnectionStateChange() Connected to GATT server.");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtils.getDefaultSink().write("****** " + "Disconnet to : [" + gatt.getDevice().getAddress() + "] ******" + "\r\n\r\n");
                // This stops the log sink that connect started.
                LogUtils.getDefaultSink().stop();
                connectionState = 0;
                LogUtils.logError(TAG," GattClientProxy onConnectionStateChange() Disconnected from GATT server. ");
                LogDispatcher.logIfEnabled(TAG + " GattClientProxy onConnectionStateChange() Disconnected from GATT server. ");
                sendConnectionStateBroadcast(gatt.getDevice(),status,newState);
            }
            // Listeners hear every newState that reaches this point, including values other than
            // connected and disconnected.
            GattServiceCallback[] callbacks = snapshotCallbacks();
            for (int i = callbacks.length - 1; i >= 0; i--) {
                callbacks[i].onConnectionStateChange(gatt, status, newState);

            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogDispatcher.logIfEnabled(deviceAddress + " , " + gatt.getDevice().getAddress());
            if(!GattApp.getInstance().getDeviceManager().isTargetDevice(gatt.getDevice().getAddress())){
                return;
            }
            Handler handler = GattApp.getInstance().getHandler();
            handler.removeCallbacks(discoverTimeoutRunnable);

            LogUtils.logDefault(TAG + " GattClientProxy onServicesDiscovered() " + gatt + ", status=" + status);
            LogDispatcher.logIfEnabled(TAG + " GattClientProxy onServicesDiscovered() " + gatt + ", status=" + status);

            // The field is 2 here, so any nonzero discovery status tears the link down.
            if (reconnectByStatus(status)) {
                return;
            }

            // The queue is cleared before listeners run, so only descriptors they enqueue inside
            // onServicesDiscovered get written.
            clearDescriptorQueue();
            setDiscoveryPending(false);

            GattServiceCallback[] callbacks = snapshotCallbacks();
            for (int i = callbacks.length - 1; i >= 0; i--) {
                callbacks[i].onServicesDiscovered(gatt, status);
            }


            // This starts the descriptor write chain, or resets the listeners at once if none were
            // queued.
            writeNextDescriptor();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Characteristic events reach every listener whose supportsService accepts the
            // characteristic's service, not just the first.
            BluetoothGattService service = characteristic.getService();
            GattServiceCallback[] callbacks = snapshotCallbacks();
            for (int i = callbacks.length - 1; i >= 0; i--) {
                GattServiceCallback bleServiceCallback = callbacks[i];
                if (bleServiceCallback.supportsService(service)) {
                    bleServiceCallback.onCharacteristicRead(gatt, characteristic, status);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            BluetoothGattService service = characteristic.getService();
            GattServiceCallback[] callbacks = snapshotCallbacks();
            for (int i = callbacks.length - 1; i >= 0; i--) {
                GattServiceCallback bleServiceCallback = callbacks[i];
                if (bleServiceCallback.supportsService(service)) {
                    bleServiceCallback.onCharacteristicWrite(gatt, characteristic, status);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            BluetoothGattService service = characteristic.getService();
            LogUtils.logInfo(TAG,"onCharacteristicChanged:" + characteristic.getUuid() + ", "
                    + LogUtils.toHexString(characteristic.getValue()));
            GattServiceCallback[] callbacks = snapshotCallbacks();
            for (int i = callbacks.length - 1; i >= 0; i--) {
                GattServiceCallback bleServiceCallback = callbacks[i];
                if (bleServiceCallback.supportsService(service)) {
                    bleServiceCallback.onCharacteristicChanged(gatt,
                            characteristic);
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic characteristic = descriptor
                    .getCharacteristic();
            BluetoothGattService service = characteristic.getService();
            GattServiceCallback[] callbacks = snapshotCallbacks();
            for (int i = callbacks.length - 1; i >= 0; i--) {
                GattServiceCallback bleServiceCallback = callbacks[i];
                if (bleServiceCallback.supportsService(service)) {
                    bleServiceCallback.onDescriptorRead(gatt, descriptor, status);
                    // Unlike the characteristic events, descriptor reads go only to the
                    // last-registered listener that supports the service.
                    break;
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattService service = descriptor.getCharacteristic()
                    .getService();

            LogUtils.logDebug(TAG + " onDescriptorWrite " + status
                    + ", ch = " + descriptor.getCharacteristic().getUuid()
                    + ", dp = " + descriptor.getUuid()
                    + " value = " + LogUtils.toHexString(descriptor.getValue()));
            LogUtils.logError(TAG + " bleServiceCallbacks list size = " +
                    bleServiceCallbacks.size() + " status = " + status);

            GattServiceCallback[] callbacks = snapshotCallbacks();
            for (int i = callbacks.length - 1; i >= 0; i--) {
                GattServiceCallback bleServiceCallback = callbacks[i];
                if (bleServiceCallback.supportsService(service)) {
                    LogUtils.logDefault(TAG + " bleServiceCallbacks onDescriptorWrite");
                    bleServiceCallback.onDescriptorWrite(gatt, descriptor, status);
                    break;
                }
            }
            // The chain moves on only after a successful write. After a failure, the remaining
            // descriptors stay queued and the listeners are not reset.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.logDefault(TAG + " onDescriptorWrite status = " + status + " writeDescriptor()");
                writeNextDescriptor();
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            // Reliable-write and RSSI results go to every listener, with no service filter.
            GattServiceCallback[] callbacks = snapshotCallbacks();
            for (int i = callbacks.length - 1; i >= 0; i--) {
                callbacks[i].onReliableWriteCompleted(gatt, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            GattServiceCallback[] callbacks = snapshotCallbacks();
            for (int i = callbacks.length - 1; i >= 0; i--) {
                callbacks[i].onReadRemoteRssi(gatt, rssi, status);
            }
        }

    };

}
