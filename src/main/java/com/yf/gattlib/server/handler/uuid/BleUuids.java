/*
 * Standard Bluetooth UUIDs, each a 16-bit number placed in the Bluetooth base UUID.
 */
package com.yf.gattlib.server.handler.uuid;

import java.util.UUID;

/**
 * Container for BLE specific UUIDs.
 */
public class BleUuids
{

	/**
	 * Alert Notification Service, 0x1811.
	 */
	public static final UUID ALERT_SERVICE_UUID = UUID.fromString("00001811-0000-1000-8000-00805f9b34fb");

	public static class ClientConfig
    {

		/**
		 * Client Characteristic Configuration descriptor, 0x2902, which ServiceBuilder attaches to
		 * every characteristic it builds.
		 */
		public final static UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }
}
