/*
 * Pairs one GATT service with the provider of its event callback, plus a release hook that runs on
 * close.
 */
package com.yf.gattlib.server.handler;

import android.bluetooth.BluetoothGattService;

public interface ServiceHandler
{
	BluetoothGattService getService();
	CallbackProvider getCallbackProvider();
	void release();
}
