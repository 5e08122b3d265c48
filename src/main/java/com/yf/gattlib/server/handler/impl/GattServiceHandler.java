/*
 * Builds the custom service with ServiceBuilder, wraps it in a CallbackRegistry, and registers
 * per-characteristic callbacks with that registry. GattServerManager dispatches events for the
 * service to the provider that the registry exposes. Callbacks are also kept in a list so that
 * release can reach each one. The constructor registers one callback, for characteristic B, the
 * writable characteristic.
 */
package com.yf.gattlib.server.handler.impl;

import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.yf.gattlib.server.handler.CallbackProvider;
import com.yf.gattlib.server.handler.CharacteristicCallback;
import com.yf.gattlib.server.handler.ServiceHandler;
import com.yf.gattlib.server.handler.impl.callback.CharacteristicCallbackImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GattServiceHandler implements ServiceHandler
{
	private BluetoothGattService service;
	private BluetoothGattServer gattServer;
	private List<CharacteristicCallback> handlers = new ArrayList<>();
	private CallbackRegistry callbackProvider;
	
	public GattServiceHandler(Context context, BluetoothGattServer gattServer)
	{
		super();
		this.gattServer = gattServer;
		// The service is created here, so each handler instance owns its own service object, and
		// GattServerManager keys the handler by that object's UUID.
		this.service = new ServiceBuilder().createService();
		this.callbackProvider = new CallbackRegistry(gattServer, this.service);

		addCallback(GattUuids.CharacteristicUuids.CHAR_B_UUID, new CharacteristicCallbackImpl(callbackProvider));


	}

	@Override
	public CallbackProvider getCallbackProvider()
	{
		return callbackProvider.getCallbackProvider();
	}

	@Override
	public BluetoothGattService getService()
	{
		return service;
	}
	
	/**
	 * The callback is both kept for release and registered with the registry under the
	 * characteristic's UUID.
	 */
	public void addCallback(UUID characteristicUUID, CharacteristicCallback callback)
	{
		handlers.add(callback);
		callbackProvider.register(characteristicUUID, callback);
	}

	@Override
	public void release()
	{
		// Releases callbacks in the order they were added. The list is not cleared, so a second
		// call releases them again.
		for(CharacteristicCallback callback : handlers)
		{
			callback.release();
		}
	}


	
}
