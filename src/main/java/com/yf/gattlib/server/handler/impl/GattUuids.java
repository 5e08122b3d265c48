/*
 * Holds the UUIDs of the custom service and its three characteristics. ServiceBuilder uses them to
 * build the service, and GattServiceHandler uses them to register callbacks.
 */
package com.yf.gattlib.server.handler.impl;

import java.util.UUID;

/**
 * Container for GATT specific UUIDs.
 */
public class GattUuids
{
	public static final UUID SERVICE_UUID = UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0");

	/**
	 * A and C are notify characteristics; B is the writable one.
	 */
	public static class CharacteristicUuids
    {
		public static final UUID CHAR_A_UUID = UUID.fromString("9FBF120D-6301-42D9-8C58-25E699A21DBD");

        public static final UUID CHAR_B_UUID = UUID.fromString("69D1D8F3-45E1-49A8-9821-9BBDFDAAD9D9");

        public static final UUID CHAR_C_UUID = UUID.fromString("22EAC6E9-24D6-4BB5-BE44-B36ACE7C7BFB");
    }
}
