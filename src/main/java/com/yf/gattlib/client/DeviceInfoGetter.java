/*
 * Collects device information from the connected peripheral by reading GATT characteristics one at
 * a time and caching the decoded values in one shared instance. readAll() and startSingle() fill a
 * stack of pending reads and call readNext(), which pops one entry and asks DeviceInfoCallback to
 * read it. Each result returns through onValueRead, either from
 * DeviceInfoCallback.onCharacteristicRead or, when a read can't start, with a null value. The
 * value is parsed into a field, listeners get a numeric refId, and readNext() runs again. Only a
 * batch started by readAll() ends with a CompletionListener call, and supportsNewProtocol()
 * derives its answer from the stored software revision.
 */
package com.yf.gattlib.client;

import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.exception.ConnectionException;
import com.yf.gattlib.util.LogUtils;
import com.yf.gattlib.util.ProductLookup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

public class DeviceInfoGetter {



    /**
     * Cached decoded values. Null or -1 after reset() means not read yet, though before the first
     * reset() the int and long fields hold 0.
     */
    private String deviceName;
    private int batteryLevel;
    private String modelNumber;
    private String mns;
    private String hrs;
    private String frs;
    private String softwareRevision;
    /**
     * Milliseconds since the epoch, built by parseCurrentTime in the default time zone.
     */
    private long currentTime;
    private String serialNumber;
    /**
     * Raw fields of the last parsed current time frame; set by parseCurrentTime and cleared by
     * reset().
     */
    private TimeRecord timeRecord;

    /**
     * Guarded by synchronizing on the list itself in the add, remove and notify methods.
     */
    private List<CharacteristicListener> listeners = new ArrayList<>();
    /**
     * Set by setListener; readNext calls it when a readAll() batch drains.
     */
    private CompletionListener listener;

    /**
     * Last in, first out: the entry pushed last is read first. Guarded by synchronizing on the
     * stack itself.
     */
    private Stack<CharacteristicRef> pendingReads;

    /**
     * True only for a full batch started by readAll(); only then is the CompletionListener
     * called.
     */
    private boolean running;

    private DeviceInfoGetter() {
        listeners.clear();
        pendingReads = new Stack<>();
    }

    private static class SingletonHolder {
        static final DeviceInfoGetter INSTANCE = new DeviceInfoGetter();
    }

    public static DeviceInfoGetter getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the listener unless it is already registered.
     */
    public void addCharacteristicListener(CharacteristicListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeCharacteristicListener(CharacteristicListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Maps the characteristic to the refId listeners receive: battery 1, current time 2,
     * manufacturer 3, firmware 4, software 5, model 6, name 7, serial 8, hardware 9, and 0 for any
     * other UUID. It runs even when the read failed, so a refId does not mean the value changed.
     */
    private void notifyListeners(UUID serviceUuid, UUID characteristicUuid) {
        int updatedRefId = 0;
        if (characteristicUuid.equals(GattUuids.BATTERY_LEVEL)) {
            updatedRefId = 1;
        } else if (characteristicUuid.equals(GattUuids.CURRENT_TIME)) {
            updatedRefId = 2;
        } else if (characteristicUuid.equals(GattUuids.MANUFACTURER_NAME)) {
            updatedRefId = 3;
        } else if (characteristicUuid.equals(GattUuids.HARDWARE_REVISION)) {
            updatedRefId = 9;
        } else if (characteristicUuid.equals(GattUuids.FIRMWARE_REVISION)) {
            updatedRefId = 4;
        } else if (characteristicUuid.equals(GattUuids.SOFTWARE_REVISION)) {
            updatedRefId = 5;
        } else if (characteristicUuid.equals(GattUuids.MODEL_NUMBER)) {
            updatedRefId = 6;
        } else if (characteristicUuid.equals(GattUuids.DEVICE_NAME)) {
            updatedRefId = 7;
        } else if (characteristicUuid.equals(GattUuids.SERIAL_NUMBER)) {
            updatedRefId = 8;
        }

        synchronized (listeners) {
            // Listeners are called newest first, while the list lock is held.
            for (int i = listeners.size()-1; i >= 0; i--) {
                listeners.get(i).onCharacteristicUpdated(this, updatedRefId);
            }
        }
    }

    /**
     * Clears cached values and pending reads and ends any batch. A read already in flight still
     * reaches readNext, which then finds the stack empty and running false, so no completion call
     * follows.
     */
    public void reset() {

        deviceName = null;
        batteryLevel = -1;
        modelNumber = null;
        mns = null;
        hrs = null;
        frs = null;
        softwareRevision = null;
        currentTime = -1;
        timeRecord = null;
        running = false;
        synchronized (pendingReads) {
            pendingReads.clear();
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public String getSoftwareRevision() {
        return softwareRevision == null ? "" : softwareRevision;
    }
    public String getModelNumber() {
        return modelNumber;
    }
    public String abort() {
        return deviceName;
    }

    public void addListener(CharacteristicListener listener) {
        addCharacteristicListener(listener);
    }

    public void removeListener(CharacteristicListener listener) {
        removeCharacteristicListener(listener);
    }

    /**
     * Reads the software revision again; listeners hear it as refId 5.
     */
    public void requestDeviceInfo() {
        readSoftwareRevision();
    }

    public String getFirmwareVersion() {
        return getSoftwareRevision();
    }

    public String getVersion() {
        return getSoftwareRevision();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getName() {
        return deviceName;
    }

    public String getModelName() {
        return modelNumber;
    }

    public String getModelString() {
        return getSoftwareRevision();
    }

    public String getDeviceId() {
        return serialNumber;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getDeviceAddress() {
        return GattApp.getInstance().getClientProxy().getDeviceAddress();
    }

    public boolean isNewProtocol() {
        return supportsNewProtocol();
    }

    private class CharacteristicRef {
        private UUID serviceUuid;
        private UUID characteristicUuid;

        CharacteristicRef(UUID serviceUuid, UUID characteristicUuid) {
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
        }
    }

    /**
     * Queues six reads and starts the first. Because the stack pops the last push first, they run
     * as device name, software revision, model number, serial number, current time and then
     * battery level. Calling this while a batch runs discards that batch's remaining entries.
     */
    public void readAll() {
        LogUtils.logInfo("DeviceInfoGetter", "runGettingInfo");
        // Set so that the empty-stack branch of readNext reports completion for this batch.
        running = true;
        synchronized (pendingReads) {
            pendingReads.clear();
            pendingReads.push(new CharacteristicRef(GattUuids.BATTERY_SERVICE, GattUuids.BATTERY_LEVEL));
            pendingReads.push(new CharacteristicRef(GattUuids.CURRENT_TIME_SERVICE, GattUuids.CURRENT_TIME));
            pendingReads.push(new CharacteristicRef(GattUuids.DEVICE_INFO_SERVICE, GattUuids.SERIAL_NUMBER));
            pendingReads.push(new CharacteristicRef(GattUuids.DEVICE_INFO_SERVICE, GattUuids.MODEL_NUMBER));
            pendingReads.push(new CharacteristicRef(GattUuids.DEVICE_INFO_SERVICE, GattUuids.SOFTWARE_REVISION));
            pendingReads.push(new CharacteristicRef(GattUuids.GENERIC_ACCESS_SERVICE, GattUuids.DEVICE_NAME));

        }
        readNext();
    }

    public void readSoftwareRevision() {
        startSingle(GattUuids.DEVICE_INFO_SERVICE, GattUuids.SOFTWARE_REVISION);
    }

    /**
     * Replaces any pending queue with one read and clears running, so a readAll() batch in
     * progress is abandoned without a completion call.
     */
    private void startSingle(UUID serviceUuid, UUID characteristicUuid) {
        this.running = false;
        synchronized (pendingReads) {
            pendingReads.clear();
            pendingReads.push(new CharacteristicRef(serviceUuid, characteristicUuid));
        }
        readNext();
    }

    /**
     * Starts at most one read per call. The next call comes from onValueRead once that read's
     * result arrives, which keeps one request outstanding at a time.
     */
    private void readNext() {
        synchronized (pendingReads) {
            if (pendingReads.isEmpty()) {
                LogUtils.logDefault("DeviceInfoGetter "+toString());
                // running is cleared before the callback, so a later empty-stack pass does not
                // report the same batch twice.
                if (running) {
                    running = false;
                    listener.onComplete(this);
                }
            } else {
                CharacteristicRef ref = pendingReads.pop();
                try {
                    LogUtils.logError("DeviceInfoGetter", "getNextCharacteristic "+ref.serviceUuid+"; "+ref.characteristicUuid);
                    DeviceInfoCallback.getInstance().readCharacteristic(ref.serviceUuid, ref.characteristicUuid);
                } catch (ConnectionException e) {
                    LogUtils.logThrowable(e);
                    String addr = GattApp.getInstance().getClientProxy().getDeviceAddress();
                    onValueRead(addr, ref.serviceUuid, ref.characteristicUuid, null);
                }
            }
        }
    }

    private class TimeRecord {
        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;
        int dayOfWeek;
        int fractionOfSecond;
        int zoneOffset;
    }

    /**
     * Expects at least ten bytes, in the order of the TimeRecord fields; a null frame leaves
     * timeRecord and currentTime unchanged.
     */
    private void parseCurrentTime(byte[] frame){
        if (frame != null) {
            TimeRecord timeRecord = new TimeRecord();
            // The year is little-endian: bytes 0x01, 0x02 give 0x0201 = 513.
            timeRecord.year = (short)(((frame[1]&0xFF) << 8) | (frame[0]&0xFF));
            // GregorianCalendar counts months from 0, so a frame month of 1 becomes 0.
            timeRecord.month = (frame[2]&0xFF) - 1;
            timeRecord.day = frame[3]&0xFF;
            timeRecord.hour = frame[4]&0xFF;
            timeRecord.minute = frame[5]&0xFF;
            timeRecord.second = frame[6]&0xFF;
            timeRecord.dayOfWeek = frame[7]&0xFF;
            timeRecord.fractionOfSecond = frame[8]&0xFF;
            timeRecord.zoneOffset = frame[9]&0xFF;
            this.timeRecord = timeRecord;

            // Only year through second are used, and the calendar takes the default time zone, so
            // the day of week, fraction and zone offset bytes don't affect currentTime.
            this.currentTime = new GregorianCalendar(
                    timeRecord.year,
                    timeRecord.month,
                    timeRecord.day,
                    timeRecord.hour,
                    timeRecord.minute,
                    timeRecord.second
            ).getTimeInMillis();
        }
    }

    /**
     * Returns null for a null or empty array, and also if decoding throws.
     */
    private String decodeUtf8(byte[] contents) {
        String content = null;
        if (contents != null && contents.length != 0) {
            try {
                content = new String(contents, "UTF-8");
            } catch(Throwable ex) {

            }
        }
        return content;
    }

    /**
     * Any parse error is caught and logged, so listeners are still notified and the next read
     * still starts. A null value leaves the stored fields unchanged.
     */
    public void onValueRead(String deviceAddress, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        try {
            LogUtils.logInfo("DeviceInfoGetter", "runGettingInfo:" + characteristicUuid);
            parseValue(deviceAddress, serviceUuid, characteristicUuid, value);
        } catch(Throwable ex){
            LogUtils.logInfo("DeviceInfoGetter", Log.getStackTraceString(ex));
        }

        notifyListeners(serviceUuid, characteristicUuid);
        readNext();
    }

    private void parseValue(String deviceAddress, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        if (value != null) {
            if (characteristicUuid.equals(GattUuids.BATTERY_LEVEL)) {
                this.batteryLevel = value[0];
            }else
            if (characteristicUuid.equals(GattUuids.CURRENT_TIME)) {
                this.parseCurrentTime(value);
            }else
            if(characteristicUuid.equals(GattUuids.MANUFACTURER_NAME)) {
                this.mns = decodeUtf8(value);
            }else
            if(characteristicUuid.equals(GattUuids.HARDWARE_REVISION)) {
                this.hrs = decodeUtf8(value);
            }else
            if(characteristicUuid.equals(GattUuids.FIRMWARE_REVISION)) {
                this.frs = decodeUtf8(value);
            }else
            if(characteristicUuid.equals(GattUuids.SOFTWARE_REVISION)) {
                this.softwareRevision = decodeUtf8(value);
            }else
            if(characteristicUuid.equals(GattUuids.MODEL_NUMBER)) {
                this.modelNumber = decodeUtf8(value);
            }else
            if(characteristicUuid.equals(GattUuids.DEVICE_NAME)) {
                this.deviceName = decodeUtf8(value);
            }else
            if(characteristicUuid.equals(GattUuids.SERIAL_NUMBER)) {
                this.serialNumber = decodeUtf8(value);
            }
        }
    }

    public interface CharacteristicListener {
        void onCharacteristicUpdated(DeviceInfoGetter getter, int refId);
    }

    public interface CompletionListener {
        void onComplete(DeviceInfoGetter getter);
    }

    /**
     * Before reset(), or with no current time read, currentTime is not positive and is printed as
     * the raw number instead of a formatted date.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DeviceInof[ ")
                .append("battery level: ").append(batteryLevel).append(", ")
                .append("current time: ");
        if (currentTime > 0) {
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(currentTime))).append(", ");
        } else {
            sb.append(currentTime).append(", ");
        }

        sb.append("model: ").append(modelNumber).append(", ")
                .append("MNS: ").append(mns).append(", ")
                .append("HRS: ").append(hrs).append(", ")
                .append("FRS: ").append(frs).append(", ")
                .append("name: ").append(deviceName).append(", ")
                .append("serial: ").append(serialNumber).append(", ")
                .append("SRS: ").append(softwareRevision)
                .append("]");
        return sb.toString();
    }

    /**
     * With no software revision stored it returns false; otherwise the model found by
     * ProductLookup and the revision number decide.
     */
    public boolean supportsNewProtocol() {
        boolean ret = false;
        if (!TextUtils.isEmpty(softwareRevision)) {
            int revNum = 0;
            try {
                // The revision number is the trimmed text after the last dot, so text ending in
                // ".23" gives 23. With no dot, lastIndexOf gives -1 and the whole string is
                // parsed. If parsing fails, revNum stays 0, which fails every minimum below.
                int index = softwareRevision.lastIndexOf(".");
                String strRe = softwareRevision.substring(index + 1, softwareRevision.length()).trim();
                revNum = Integer.parseInt(strRe);
            } catch (Exception e) {

            }

            ProductLookup.ProductModel type = ProductLookup.fromCode(softwareRevision);
            // Cases without a condition always return true. The three cases with a threshold need
            // a revision of at least 9, 23 or 11; with threshold 23, revision 22 gives false and
            // 23 gives true. Any other model gives false.
            switch (type) {
                case Joroto_Now2:
                    ret = true;
                    break;

                case Lenovo_G02:
                    ret = revNum < 9 ? false : true;
                    break;
                case Lenovo_XH3S:
                    ret = true;
                    break;

                case Lenovo_G03:
                    ret = revNum < 23 ? false : true;
                    break;
                case Lenovo_G10:
                    ret = true;
                    break;
                case Lenovo_WD03:
                    ret = true;
                    break;

                case Kivalo_XH3:
                    ret = true;
                    break;

                case Public_XH3:
                    ret = revNum < 11 ? false : true;
                    break;
                default:
                    ret = false;
                    break;
            }
        }
        return ret;
    }
}
