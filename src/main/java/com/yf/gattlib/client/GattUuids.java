/*
 * Holds fixed UUIDs for services, characteristics and descriptors that GATT code looks up on a
 * remote device. Most are 16-bit Bluetooth SIG assigned numbers widened with the standard
 * Bluetooth base UUID 0000xxxx-0000-1000-8000-00805f9b34fb, so only the second group of digits
 * differs between them.
 */
package com.yf.gattlib.client;

import java.util.UUID;

public final class GattUuids {
    /**
     * Under the Bluetooth specification, a client writes this descriptor on a characteristic to
     * turn its notifications or indications on or off.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");     /**< Client Characteristic Configuration Descriptor. */

    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");     /**< Battery service UUIDs */
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");     /**< Battery Level characteristic UUIDs */

    public static final UUID PRESENTATION_FORMAT_DESCRIPTOR = UUID.fromString("00002904-0000-1000-8000-00805f9b34fb");     /**< Presentation Format Descriptor. */

    /**
     * Device Information Service
     */
    public static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * Manufacturer Name String.
     */
    public static final UUID MANUFACTURER_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    /**
     * Hardware Revision String
     */
    public static final UUID HARDWARE_REVISION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    /**
     * Firmware Revision String
     */
    public static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /**
     * Software Revision String
     */
    public static final UUID SOFTWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    /**
     * Serial Number String
     */
    public static final UUID SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    /**
     * Model Number String
     */
    public static final UUID MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");

    public static final UUID CURRENT_TIME_SERVICE = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb");     /**< Current Time Service UUID. */

    public static final UUID CURRENT_TIME = UUID.fromString("00002a2b-0000-1000-8000-00805f9b34fb");     /**< Current Time characteristic UUID. */

    /**
     * Running Speed and Cadence measurement.
     */
    public static final UUID RSC_SERVICE = UUID.fromString("00001814-0000-1000-8000-00805f9b34fb");
    /**
     * RSC Measurement
     */
    public static final UUID RSC_MEASUREMENT = UUID.fromString("00002a53-0000-1000-8000-00805f9b34fb");
    /**
     * RSC Feature
     */
    public static final UUID RSC_FEATURE = UUID.fromString("00002a54-0000-1000-8000-00805f9b34fb");

    /**
     * RSC Sensor Location
     */
    public static final UUID SENSOR_LOCATION = UUID.fromString("00002a5d-0000-1000-8000-00805f9b34fb");

    /**
     * RSC Control Point
     */
    public static final UUID RSC_CONTROL_POINT = UUID.fromString("00002a55-0000-1000-8000-00805f9b34fb");

    /**
     * These four share one 128-bit base outside the Bluetooth SIG range and differ only in the
     * first group, so they match only a peer built to expose this custom service.
     */
    public static final UUID CUSTOM_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    public static final UUID CUSTOM_NOTIFY = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    public static final UUID CUSTOM_WRITE = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    public static final UUID CUSTOM_INDICATE = UUID.fromString("00001533-1212-efde-1523-785feabcd123");

    /**
     * Generic Access service
     */
    public static final UUID GENERIC_ACCESS_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");

    /**
     * Device name
     */
    public static final UUID DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");


}
