/*
 * Supplies the callback to which GattServerManager forwards a service's GATT events.
 */
package com.yf.gattlib.server.handler;

import android.bluetooth.BluetoothGattServerCallback;

public interface CallbackProvider
{
	BluetoothGattServerCallback getCallback();
}
