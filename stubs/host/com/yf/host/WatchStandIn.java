/*
 * Stand-in for the watch (a BLE device, not rebuilt here), on Robolectric's Bluetooth shadows. It
 * takes the app's GATT connection, offers the UART service 6E400001/2/3-B5A3-F393-E0A9-77656C6F6F70
 * with the battery, device-information, current-time and generic-access services, answers each
 * frame the app writes with the acknowledgement the protocol expects (ack code = command | 0x80,
 * status 0, the sub-code echoed, checksum last), takes the data sets the app sends under the
 * protocol's data-set commands (firmware 04, watch faces 0C, music 11, fonts and resources 16, 17,
 * 23, 24, EPO 1E: a head, then 16-byte blocks acknowledged per group and at the last one, whose
 * answer has status 1 when the CRC16 of what came is not the head's; each kept as dataSet(code))
 * and sends whatever frames a run hands
 * it, such as a data set of its own (dataSetFrames). It wants resources (26 is answered A6 00 01)
 * until it has taken a resource data set on 17 (then A6 00 00). It keeps each six-hour EPO slot it
 * took on 1E (a 2304-byte block opening with its GPS hour) and answers the EPO state request 1A
 * with 9A 00 01 and a data set under 1B: the first slot's GPS hour (3 bytes, big-endian), the
 * number of slots and each slot's CRC16 (big-endian; 0 for a gap). It holds the activity records
 * a run gives it (holdActivities), sends them on the app's fitness request 05 and counts today's in
 * the pedometer totals that 07 reads and 08 sets (a swim's distance is pool length x laps). Its
 * model number is the advertised name
 * less its last word ("Lenovo W5 4455" is a "Lenovo W5"). A setting (03 xx) is answered with the
 * values the watch now keeps; a restart or reset (09 00/01) drops the link unanswered, and the
 * watch takes the next connection. The extended watches (W5, WD03) take the app's set-up on 0x01
 * as a data set and answer with their state data set under 0x02 (the layout
 * AlarmSettings.parseExtended reads: the alarms 03 02 set, the quiet window 03 13 set and the
 * settings set on them, each where parseExtended reads it: back light, LED level, hand, auto sync
 * and the other switches). The older ones answer the state request 01 01 by the CRC16 of their
 * settings: 81 00 00 when it is the one the app sent (nothing to update), else 81 00 01 and their
 * settings as a data set under 0x02 (a G10 or XH3 in the 27 bytes AlarmSettings.parseCompact reads,
 * with the alarms 03 02 set, the others in the 62-byte layout parseStandard reads, 65 bytes on the
 * G03, Now2, SO2 and M3S, with the alarms 03 02 set as their 14-byte day tables at 4, 18 and 32;
 * all with the quiet window 03 00 set and the settings set on them where the reader reads them,
 * as COMPACT and STANDARD list). The firmware check 18 00 (can it take an image) is answered
 * 98 00 01; 18 01 (after the transfer) 98 00 01 only when the image taken on 0x04 has the length
 * and CRC16 the app sent, else 98 00 00.
 * Once linked it also subscribes to the phone's own GATT server (service 7905F431): it keeps the
 * notices the phone sends on A (notices) and, for each one posted, asks on B for its title and
 * text, which C answers (alerts).
 */
package com.yf.host;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.IBluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.PacketUtils;
import com.yf.gattlib.instance.GattInstance;
import com.yf.gattlib.server.handler.impl.GattUuids;
import com.yf.gattlib.util.ChecksumUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class WatchStandIn {

    public static final UUID UART = UUID.fromString("6E400001-B5A3-F393-E0A9-77656C6F6F70");
    public static final UUID UART_TX = UUID.fromString("6E400002-B5A3-F393-E0A9-77656C6F6F70");
    public static final UUID UART_RX = UUID.fromString("6E400003-B5A3-F393-E0A9-77656C6F6F70");
    private static final UUID CCCD = sig(0x2902);

    public final String address;
    /** Every frame the app wrote, in order. */
    public final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());

    private final String name;
    private final String model;
    private final boolean extended;
    private final boolean compact;
    private final byte[] state;
    private final int quiet;
    private final String softwareRevision;
    private final Calendar clock = Calendar.getInstance();
    private final Map<Integer, Queue<byte[][]>> answers = new HashMap<>();
    /** The commands whose frames carry a data set; 01 too on the extended models. */
    private static final Set<Integer> DATA_SETS = new HashSet<>(Arrays.asList(0x04, 0x0C, 0x11, 0x16, 0x17, 0x1E, 0x23, 0x24));
    private final Map<Integer, ByteArrayOutputStream> dataSets = new HashMap<>();
    /** The EPO slots taken, by their GPS hour: the CRC16 of each. */
    private final TreeMap<Integer, Integer> epo = new TreeMap<>();
    private boolean resourcesTaken;
    /** The pedometer's totals of the day as 07 answers them and 08 sets them: steps, distance, calories, time. */
    private final ByteBuffer pedometer = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
    private ByteArrayOutputStream segment;
    private int expected;
    private int total;
    private int groupSize;
    private int blocks;
    private int crc;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic rx;

    public WatchStandIn(String address, String name, String softwareRevision) {
        this.address = address;
        this.name = name;
        this.softwareRevision = softwareRevision;
        int space = name.lastIndexOf(' ');
        model = space > 0 ? name.substring(0, space) : name;
        extended = model.equalsIgnoreCase("Lenovo W5") || model.equalsIgnoreCase("WD03");
        compact = model.equalsIgnoreCase("Lenovo G10") || model.equalsIgnoreCase("XH3") || model.equalsIgnoreCase("Kivalo");
        state = new byte[extended ? 71 : compact ? 27 : model.matches("(?i)(Lenovo )?G03|Now2|SO2|(JOROTO )?M3S") ? 65 : 62];
        quiet = extended ? 18 : compact ? 13 : 46;
        forget();
    }

    /**
     * The state as from the factory: no alarm (time FF FF, no days; 00 00 00 in the 27 bytes,
     * 14 x FF in the 62), no quiet window (FF FF FF FF).
     */
    private synchronized void forget() {
        Arrays.fill(state, (byte) 0);
        for (int slot = 0; extended && slot < 10; slot++) {
            Arrays.fill(state, alarmAt(slot), alarmAt(slot) + 2, (byte) 0xFF);
        }
        if (!extended && !compact) {
            Arrays.fill(state, 4, 46, (byte) 0xFF);
        }
        Arrays.fill(state, quiet, quiet + 4, (byte) 0xFF);
    }

    /**
     * Where alarm slot 0-9 (hour, minute, days) sits in the state data set (0-2 in the 27 bytes,
     * 0-2 as 14-byte day tables in the 62).
     */
    private int alarmAt(int slot) {
        return compact ? 4 + 3 * slot : !extended ? 4 + 14 * slot : slot < 3 ? 9 + 3 * slot : 36 + 3 * (slot - 3);
    }

    /** Sets the watch's clock off the phone's by this many seconds. */
    public WatchStandIn clockOffBy(int seconds) {
        clock.add(Calendar.SECOND, seconds);
        return this;
    }

    /** Makes the Bluetooth adapter usable and puts the watch in range. */
    public WatchStandIn install() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        return this;
    }

    /** The next time the app writes this command, the watch answers with these frames instead of the ack (or of taking a data set). */
    public synchronized void answer(int command, byte[]... frames) {
        Queue<byte[][]> queue = answers.get(command);
        if (queue == null) {
            queue = new ArrayDeque<>();
            answers.put(command, queue);
        }
        queue.add(frames);
    }

    /**
     * The watch holds these 19-byte activity records (version, start second, duration, kcal, pace,
     * steps or laps, pool length, swim byte): it sends them as a data set under 0x06 when the app
     * next asks for its fitness data (05), and today's ones count in its pedometer (steps, distance
     * in cm from the pace, or for a swim pool length x laps in metres or, swim byte's top bit set,
     * feet, calories in small calories).
     */
    public synchronized WatchStandIn holdActivities(byte[] records) {
        byte[][] set = dataSetFrames(0x06, records);
        byte[][] frames = new byte[set.length + 1][];
        frames[0] = frame(0x85, 0, 1);
        System.arraycopy(set, 0, frames, 1, set.length);
        answer(0x05, frames);
        ByteBuffer in = ByteBuffer.wrap(records).order(ByteOrder.LITTLE_ENDIAN);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        for (int at = 0; at + 19 <= records.length; at += 19) {
            if (day.format(new Date(in.getLong(at + 1) * 1000)).equals(day.format(new Date()))) {
                int duration = in.getShort(at + 9) & 0xFFFF, pace = in.getShort(at + 13) & 0xFFFF;
                int pool = records[at + 17] & 0xFF, steps = in.getShort(at + 15) & 0xFFFF;
                pedometer.putInt(0, pedometer.getInt(0) + (pool == 0 ? steps : 0));
                pedometer.putInt(4, pedometer.getInt(4) + (pool > 0 ? (int) (pool * steps * (records[at + 18] < 0 ? 30.48 : 100))
                        : pace > 0 ? (int) (duration * 100000L / pace) : 0));
                pedometer.putInt(8, pedometer.getInt(8) + (in.getShort(at + 11) & 0xFFFF) * 1000);
            }
        }
        return this;
    }

    /** The data set last taken under this command, or null. */
    public synchronized byte[] dataSet(int command) {
        ByteArrayOutputStream data = dataSets.get(command);
        return data == null ? null : data.toByteArray();
    }

    /**
     * The frames that carry payload as a data set under this code: a head with its length and
     * CRC16, then the 16-byte blocks, the last one marked.
     */
    public static byte[][] dataSetFrames(int code, byte[] payload) {
        int n = Math.max(1, (payload.length + 15) / 16);
        byte[][] frames = new byte[n + 1][];
        int crc = PacketUtils.computeCrc16(payload, payload.length, (short) 0xFFFF) & 0xFFFF;
        int len = payload.length;
        frames[0] = frame(code, 0, 0, len, len >> 8, len >> 16, len >> 24, crc, crc >> 8, 320, 320 >> 8, len, len >> 8);
        for (int i = 0; i < n; i++) {
            int type = i == n - 1 ? 3 : i == 0 ? 1 : 2;
            byte[] f = frame(code, type << 6 | i >> 8, i);
            System.arraycopy(payload, i * 16, f, 3, Math.min(16, payload.length - i * 16));
            ChecksumUtils.appendChecksum(f);
            frames[i + 1] = f;
        }
        return frames;
    }

    private synchronized void takeDataSet(byte[] f) {
        int code = f[0] & 0xFF;
        int response = code | 0x80;
        if ((f[1] & 0xC0) == 0) {
            // head: the whole length, this part's length (large packets), its CRC16, the group
            // size and what was sent before this part
            int whole = le(f, 3, 4);
            int part = extended ? le(f, 11, 2) : 0; // (only the large-packet W5 and WD03 heads carry it)
            expected = part != 0 ? part : whole;
            // what was sent before this part and what remains: the whole data set
            total = le(f, 13, 4) + whole;
            crc = le(f, 7, 2);
            int group = le(f, 9, 2);
            groupSize = group % 16 == 0 && group >= 32 ? group / 16 : group;
            blocks = 0;
            segment = new ByteArrayOutputStream();
            if (le(f, 13, 4) == 0) {
                dataSets.put(code, new ByteArrayOutputStream());
            }
            send(frame(response, 0, 0, 0, 0, 1));
            return;
        }
        int type = (f[1] & 0xFF) >> 6;
        segment.write(f, 3, Math.max(0, Math.min(16, expected - segment.size())));
        blocks++;
        // The last block is the one that completes the announced length (a lone block is sent
        // as a first one).
        if (type == 3 || segment.size() >= expected) {
            byte[] got = segment.toByteArray();
            dataSets.get(code).write(got, 0, got.length);
            // status 1 when the part's CRC16 is not the one its head announced
            int status = (PacketUtils.computeCrc16(got, got.length, (short) 0xFFFF) & 0xFFFF) == crc ? 0 : 1;
            if (status == 0 && dataSets.get(code).size() >= total) {
                taken(code, dataSets.get(code).toByteArray());
            }
            send(frame(response, status, 0xC0 | f[1] & 0x3F, f[2] & 0xFF, 0, 0));
            if (code == 0x01 && extended) {
                // set up: the watch answers with its state
                for (byte[] s : dataSetFrames(0x02, state)) {
                    send(s);
                }
            }
        } else if (groupSize != 0 && blocks % groupSize == 0) {
            // (a head with no group size, as the music info's, is acknowledged at its end only)
            send(frame(response, 0, 0x80 | f[1] & 0x3F, f[2] & 0xFF, 0, 0));
        }
    }

    /** A whole data set taken: resources (17) are no longer wanted; EPO (1E) fills its six-hour slots. */
    private synchronized void taken(int code, byte[] data) {
        if (code == 0x17) {
            resourcesTaken = true;
        }
        for (int at = 0; code == 0x1E && at + 2304 <= data.length; at += 2304) {
            epo.put(le(data, at, 3), PacketUtils.computeCrc16(data, at, 2304, (short) 0xFFFF) & 0xFFFF);
        }
    }

    /** The EPO state: the first slot's GPS hour (3 bytes), the count of slots, each one's CRC16 (big-endian). */
    private synchronized byte[] epoState() {
        int first = epo.isEmpty() ? 0 : epo.firstKey();
        int n = epo.isEmpty() ? 0 : (epo.lastKey() - first) / 6 + 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(first >> 16);
        out.write(first >> 8);
        out.write(first);
        out.write(n);
        for (int i = 0; i < n; i++) {
            int crc = epo.getOrDefault(first + 6 * i, 0);
            out.write(crc >> 8);
            out.write(crc);
        }
        return out.toByteArray();
    }

    private static int le(byte[] f, int offset, int length) {
        int v = 0;
        for (int i = length - 1; i >= 0; i--) {
            v = v << 8 | f[offset + i] & 0xFF;
        }
        return v;
    }

    /** Sends a frame to the app over the UART rx characteristic, as the watch does on its own. */
    public void send(byte[] frame) {
        synchronized (this) {
            rx.setValue(frame);
            app.onCharacteristicChanged(gatt, rx);
        }
    }

    /** A 20-byte frame of these leading bytes, with the checksum last. */
    public static byte[] frame(int... bytes) {
        byte[] frame = new byte[20];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        ChecksumUtils.appendChecksum(frame);
        return frame;
    }

    /** Frames the app wrote whose first byte is this command. */
    public List<byte[]> writtenWith(int command) {
        List<byte[]> out = new ArrayList<>();
        synchronized (written) {
            for (byte[] f : written) {
                if ((f[0] & 0xFF) == command) {
                    out.add(f);
                }
            }
        }
        return out;
    }

    /** Drops the link, as when the watch goes out of range. */
    public void goAway() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    /** Advertises once: each LE scan running now hears the watch. */
    public void advertise(int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(adapter.getRemoteDevice(address), rssi, new byte[0]);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay());

        BluetoothGattService uart = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(UART_TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        rx = notifying(UART_RX);
        uart.addCharacteristic(rx);
        shadow.addDiscoverableService(uart);

        BluetoothGattService batteryService = service(0x180F);
        BluetoothGattCharacteristic level = notifying(sig(0x2A19));
        level.setValue(new byte[]{80});
        batteryService.addCharacteristic(level);
        shadow.addDiscoverableService(batteryService);

        BluetoothGattService info = service(0x180A);
        info.addCharacteristic(readable(0x2A28, softwareRevision.getBytes(StandardCharsets.UTF_8)));
        info.addCharacteristic(readable(0x2A24, model.getBytes(StandardCharsets.UTF_8)));
        info.addCharacteristic(readable(0x2A25, ("SN" + address.replace(":", "")).getBytes(StandardCharsets.UTF_8)));
        shadow.addDiscoverableService(info);

        BluetoothGattService time = service(0x1805);
        time.addCharacteristic(readable(0x2A2B, currentTime()));
        shadow.addDiscoverableService(time);

        BluetoothGattService access = service(0x1800);
        access.addCharacteristic(readable(0x2A00, name.getBytes(StandardCharsets.UTF_8)));
        shadow.addDiscoverableService(access);

        shadowOf(gatt).notifyConnection(address);
        subscribeToPhone();
    }

    private byte[] currentTime() {
        int year = clock.get(Calendar.YEAR);
        return new byte[]{(byte) year, (byte) (year >> 8), (byte) (clock.get(Calendar.MONTH) + 1),
                (byte) clock.get(Calendar.DAY_OF_MONTH), (byte) clock.get(Calendar.HOUR_OF_DAY),
                (byte) clock.get(Calendar.MINUTE), (byte) clock.get(Calendar.SECOND), 1, 0, 0};
    }

    private void onWritten(byte[] value) {
        byte[] frame = value.clone();
        written.add(frame);
        int command = frame[0] & 0xFF;
        if (command >= 0x80) {
            return; // the app's own acknowledgement of a watch frame
        }
        byte[][] reply;
        synchronized (this) {
            Queue<byte[][]> queue = answers.get(command);
            reply = queue == null ? null : queue.poll();
        }
        if (reply == null && (DATA_SETS.contains(command) || command == 0x01 && extended)) {
            takeDataSet(frame);
            return;
        }
        if (reply == null && command == 0x01 && frame[1] == 1 && !extended) {
            // the state request: the app's settings CRC16 (bytes 7-8) against the watch's own
            byte[] settings;
            synchronized (this) {
                settings = state.clone();
            }
            boolean same = (PacketUtils.computeCrc16(settings, settings.length, (short) 0xFFFF) & 0xFFFF) == le(frame, 7, 2);
            send(frame(0x81, 0, same ? 0 : 1));
            if (!same) {
                for (byte[] f : dataSetFrames(0x02, settings)) {
                    send(f);
                }
            }
            return;
        }
        if (reply == null && (command == 0x07 || command == 0x08)) {
            // the pedometer: 07 reads its totals, 08 sets them
            synchronized (this) {
                if (command == 0x08) {
                    pedometer.position(0);
                    pedometer.put(frame, 1, 14);
                }
                reply = new byte[][]{frame(command | 0x80, 0)};
                System.arraycopy(pedometer.array(), 0, reply[0], 2, command == 0x07 ? 14 : 0);
                ChecksumUtils.appendChecksum(reply[0]);
            }
        }
        if (reply == null && command == 0x09) {
            // restart (09 00) or reset (09 01): the watch goes down without an answer
            if (frame[1] == 1) {
                forget();
            }
            goAway();
            return;
        }
        if (reply == null && command == 0x18) {
            // firmware check (18 00/01, length, CRC16): state 1 when the watch can take an image,
            // and after the transfer when the image it took is that one, else 0
            byte[] image = dataSet(0x04);
            boolean ok = frame[1] == 0 || image != null && image.length == le(frame, 2, 4)
                    && (PacketUtils.computeCrc16(image, image.length, (short) 0xFFFF) & 0xFFFF) == le(frame, 6, 2);
            reply = new byte[][]{frame(0x98, 0, ok ? 1 : 0)};
        }
        if (reply == null && command == 0x26) {
            // does it want resources: 1 until it has taken them
            reply = new byte[][]{frame(0xA6, 0, resourcesTaken ? 0 : 1)};
        }
        if (reply == null && command == 0x1A) {
            // the EPO state: accepted (9A 00 01), then the slots it holds as a data set under 1B
            byte[][] set = dataSetFrames(0x1B, epoState());
            reply = new byte[set.length + 1][];
            reply[0] = frame(0x9A, 0, 1);
            System.arraycopy(set, 0, reply, 1, set.length);
        }
        if (reply == null) {
            reply = new byte[][]{frame(command | 0x80, 0, frame[1] & 0xFF)};
            if (command == 0x03) {
                keep(frame);
                // a setting: the answer carries the values the watch now keeps
                System.arraycopy(frame, 3, reply[0], 3, 16);
                ChecksumUtils.appendChecksum(reply[0]);
            }
        }
        for (byte[] f : reply) {
            send(f);
        }
    }

    /**
     * The settings a W5 or WD03 keeps in its state, where AlarmSettings.parseExtended reads them:
     * {03 xx, byte, first bit, bits} for the back light, wrist light, anti-lost, wake-up display,
     * highlight, sedentary reminder (03 0A), hand, auto heart rate, auto sync and LED level.
     */
    private static final int[][] SETTINGS = {{0x0E, 28, 0, 2}, {0x07, 28, 4, 1}, {0x05, 28, 5, 1}, {0x03, 29, 1, 1},
            {0x0B, 29, 2, 1}, {0x0A, 29, 3, 1}, {0x0F, 29, 4, 1}, {0x0C, 29, 6, 1}, {0x09, 29, 7, 1}, {0x14, 30, 0, 5}};
    /** The same for a G10 or XH3, in byte 17 as parseCompact reads it: back light, motion display, anti-lost, sedentary reminder, hand. */
    private static final int[][] COMPACT = {{0x0E, 17, 0, 2}, {0x07, 17, 2, 1}, {0x05, 17, 3, 1}, {0x0A, 17, 5, 1}, {0x0F, 17, 6, 1}};
    /** The same for the others, a byte each as parseStandard reads it: anti-lost, wake-up, motion display, hand, and in the 65 bytes highlight and auto heart rate. */
    private static final int[][] STANDARD = {{0x05, 56, 0, 8}, {0x03, 57, 0, 8}, {0x07, 58, 0, 8}, {0x08, 59, 0, 8}, {0x0B, 63, 0, 8}, {0x0C, 64, 0, 8}};

    /**
     * Keeps an alarm (03 02 slot hour minute days; slot and its 14-byte day table in the 62 and 65
     * bytes), the quiet window (03 13 on a W5 or WD03, 03 00 on the others; four bytes from byte 2)
     * or a setting of SETTINGS, COMPACT or STANDARD (its value in byte 2).
     */
    private synchronized void keep(byte[] f) {
        if (f[1] == 0x02 && f[2] >= 0 && f[2] < (extended ? 10 : 3)) {
            System.arraycopy(f, 3, state, alarmAt(f[2]), extended || compact ? 3 : 14);
        } else if (f[1] == (extended ? 0x13 : 0x00)) {
            System.arraycopy(f, 2, state, quiet, 4);
        }
        for (int[] s : extended ? SETTINGS : compact ? COMPACT : STANDARD) {
            if (f[1] == s[0] && s[1] < state.length) {
                int mask = (1 << s[3]) - 1 << s[2];
                state[s[1]] = (byte) (state[s[1]] & ~mask | f[2] << s[2] & mask);
            }
        }
    }

    private static UUID sig(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    private static BluetoothGattService service(int id) {
        return new BluetoothGattService(sig(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private static BluetoothGattCharacteristic readable(int id, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(sig(id),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }

    private static BluetoothGattCharacteristic notifying(UUID id) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    // The phone's own GATT server: A tells of each notification (event 0 posted or 2 removed,
    // flags, category, count, id), B takes the watch's "get attributes" request, C answers it.

    /** The notices (A) that reached the watch, in order. */
    public final List<byte[]> notices = Collections.synchronizedList(new ArrayList<byte[]>());
    /** The notifications the watch shows, as {category, title, text}, in order. */
    public final List<String[]> alerts = Collections.synchronizedList(new ArrayList<String[]>());
    private final Map<Integer, Integer> categories = new HashMap<>();
    private BluetoothGattServer phone;

    private void subscribeToPhone() {
        GattInstance instance = GattApp.getInstance().getGattInstance();
        BluetoothGattServer server = instance.hasServer() ? instance.getServer().getGattServer() : null;
        if (server == null || server == phone) {
            return;
        }
        phone = server;
        // Robolectric's server has no Bluetooth stack behind it: the watch takes the stack's place
        // for the notifications the phone sends.
        IBluetoothGatt stack = ReflectionHelpers.getField(server, "mService");
        ReflectionHelpers.setField(server, "mServerIf", 1);
        ReflectionHelpers.setField(server, "mService", Proxy.newProxyInstance(IBluetoothGatt.class.getClassLoader(),
                new Class<?>[]{IBluetoothGatt.class}, (proxy, method, args) -> {
                    if ("sendNotification".equals(method.getName())) {
                        notified((byte[]) args[4]);
                    }
                    return method.invoke(stack, args);
                }));
        BluetoothDevice self = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(server).notifyConnection(self);
        for (BluetoothGattService service : server.getServices()) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadowOf(server).getGattServerCallback().onDescriptorWriteRequest(self, 0, c.getDescriptor(CCCD),
                            false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
            }
        }
    }

    private void notified(byte[] value) {
        BluetoothGattService service = phone.getService(GattUuids.SERVICE_UUID);
        ByteBuffer in = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        if (value == service.getCharacteristic(GattUuids.CharacteristicUuids.CHAR_A_UUID).getValue()) {
            notices.add(value.clone());
            int id = in.getInt(4);
            if (value[0] == 0) {
                // posted: ask for its title (up to 64 bytes) and text (up to 256)
                categories.put(id, value[2] & 0xFF);
                byte[] ask = ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0).putInt(id)
                        .put((byte) 1).putShort((short) 64).put((byte) 3).putShort((short) 256).array();
                BluetoothGattCharacteristic control = service.getCharacteristic(GattUuids.CharacteristicUuids.CHAR_B_UUID);
                BluetoothDevice self = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                new Handler(Looper.getMainLooper()).post(() ->
                        shadowOf(phone).notifyOnCharacteristicWriteRequest(self, 0, control, false, true, 0, ask));
            }
            return;
        }
        // C: command 0, the id, then each attribute as id, length and text
        String[] alert = {String.valueOf(categories.get(in.getInt(1))), "", ""};
        in.position(5);
        while (in.hasRemaining()) {
            int attribute = in.get();
            byte[] text = new byte[in.getShort()];
            in.get(text);
            alert[attribute == 1 ? 1 : 2] = new String(text, StandardCharsets.UTF_8);
        }
        alerts.add(alert);
    }

    /** Passes the link's events on to the app, and lets the watch hear what the app writes. */
    private class Relay extends BluetoothGattCallback {
        // A link change reaches the app a moment after the call that caused it, as on a phone.
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            new Handler(Looper.getMainLooper()).post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            if (UART_TX.equals(c.getUuid())) {
                onWritten(value);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }
}
