package com.yf.gattlib.server.handler.impl.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.notification.NotificationInfo;
import com.yf.gattlib.server.handler.CharacteristicCallback;
import com.yf.gattlib.server.handler.impl.CallbackRegistry;
import com.yf.gattlib.server.handler.impl.GattUuids;
import com.yf.gattlib.server.handler.impl.PacketUtils;
import com.yf.gattlib.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's notifications on its server: each NLSERVICE_RESULT is told to the watch on A
 * (event 0 posted or 2 removed, flags, category, count in that category, id), and the
 * NotificationInfo is kept under that id until it is removed. Characteristic B is the control
 * point the watch writes to: a "get attributes" request (command 0, the id, then the attributes
 * asked for; title 1, subtitle 2 and text 3 each followed by a maximum length) is acknowledged and
 * answered on C with the command, the id and each attribute as id, length and UTF-8 text.
 * Numbers are little-endian.
 */
public class CharacteristicCallbackImpl implements CharacteristicCallback {

    private final CallbackRegistry registry;
    private final Context context = GattApp.getInstance().getContext();
    private final Map<Integer, NotificationInfo> notifications = new HashMap<>();
    private int lastId;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            send((NotificationInfo) intent.getParcelableExtra("notification"),
                    "removed".equals(intent.getStringExtra("notification flag")));
        }
    };

    public CharacteristicCallbackImpl(CallbackRegistry registry) {
        this.registry = registry;
        context.registerReceiver(receiver, new IntentFilter("com.yf.gattlib.intent.action.NLSERVICE_RESULT"));
    }

    private synchronized void send(NotificationInfo info, boolean removed) {
        // A notification posted again or removed keeps the id it was first told under.
        Integer id = null;
        for (Map.Entry<Integer, NotificationInfo> kept : notifications.entrySet()) {
            if (kept.getValue().notificationId == info.notificationId
                    && kept.getValue().sourcePackage.equals(info.sourcePackage)) {
                id = kept.getKey();
            }
        }
        if (id == null) {
            id = ++lastId;
        }
        if (removed) {
            notifications.remove(id);
        } else {
            notifications.put(id, info);
        }
        int count = 0;
        for (NotificationInfo kept : notifications.values()) {
            if (kept.category == info.category) {
                count++;
            }
        }
        byte[] uid = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(id).array();
        registry.notifyChanged(GattUuids.CharacteristicUuids.CHAR_A_UUID,
                PacketUtils.buildPacket((byte) (removed ? 2 : 0), (byte) 0, info.category, (byte) count, uid));
    }

    @Override
    public void onCharacteristicWrite(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                      boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        LogUtils.logInfo("CharacteristicCallback", "write " + LogUtils.toHexString(value));
        characteristic.setValue(value);
        if (responseNeeded) {
            registry.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
        if (value[0] == 0) {
            byte[] attributes = getAttributes(ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN));
            if (attributes != null) {
                registry.notifyChanged(GattUuids.CharacteristicUuids.CHAR_C_UUID, attributes);
            }
        }
    }

    private synchronized byte[] getAttributes(ByteBuffer request) {
        NotificationInfo info = notifications.get(request.getInt(1));
        if (info == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(request.array(), 0, 5);
        request.position(5);
        while (request.hasRemaining()) {
            int attribute = request.get();
            int max = attribute >= 1 && attribute <= 3 ? request.getShort() & 0xFFFF : 0;
            String text = attribute == 1 ? info.title : attribute == 3 ? info.content : "";
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            int length = Math.min(bytes.length, max);
            while (length < bytes.length && (bytes[length] & 0xC0) == 0x80) {
                length--;
            }
            out.write(attribute);
            out.write(length);
            out.write(length >> 8);
            out.write(bytes, 0, length);
        }
        return out.toByteArray();
    }

    @Override
    public void onCharacteristicRead(BluetoothDevice device, int requestId, int offset,
                                     BluetoothGattCharacteristic characteristic) {
        registry.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
    }

    @Override
    public void release() {
        context.unregisterReceiver(receiver);
    }
}
