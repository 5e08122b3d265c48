/*
 * Assembles one primary service with characteristics A, B and C, added in that order. Each
 * characteristic carries a Client Characteristic Configuration descriptor with read and write
 * permission. A and C are notify characteristics with read permission. B has the write property
 * and write permission only, and its writes reach the callback that GattServiceHandler registers
 * for its UUID.
 */
package com.yf.gattlib.server.handler.impl;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.yf.gattlib.server.handler.BaseServiceBuilder;
import com.yf.gattlib.server.handler.uuid.BleUuids;

public class ServiceBuilder extends BaseServiceBuilder
{
	public BluetoothGattService createService()
	{
		// Uses a fixed service UUID, so every service built here shares one UUID, and
		// GattServerManager keeps only one handler per UUID.
		BluetoothGattService service = new BluetoothGattService(GattUuids.SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		addNotifyCharacteristic(service);
		addWriteCharacteristic(service);
		addStatusCharacteristic(service);
		return service;
	}

	/**
	 * 特证A 是 Notify特证 (CCCD 初始化时 就设为 enable Notify value: 01:00)
     */
	private void addNotifyCharacteristic(BluetoothGattService service)
	{
		// Notify property with read permission only, so clients receive values pushed by the
		// server and cannot write this characteristic.
		BluetoothGattCharacteristic gattCharacteristic = new BluetoothGattCharacteristic(
				GattUuids.CharacteristicUuids.CHAR_A_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		BluetoothGattDescriptor clientCharacteristicConfiguration = new BluetoothGattDescriptor(
				BleUuids.ClientConfig.CLIENT_CONFIG_UUID,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
		// Stored as the descriptor's starting value in this local service object.
		clientCharacteristicConfiguration.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		// The descriptor must be attached before the characteristic is added, so that it is part
		// of the service when the service is registered.
		gattCharacteristic.addDescriptor(clientCharacteristicConfiguration);
		service.addCharacteristic(gattCharacteristic);
	}

	/**
	 * 特证B 是 可写特证 (CCCD 初始化时 是 value: 00:00)
 	 */
	private void addWriteCharacteristic(BluetoothGattService service)
	{
		// Write property with write permission only, so clients can write this characteristic but
		// cannot read it.
		BluetoothGattCharacteristic gattCharacteristic = new BluetoothGattCharacteristic(
				GattUuids.CharacteristicUuids.CHAR_B_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattDescriptor clientCharacteristicConfiguration = new BluetoothGattDescriptor(
				BleUuids.ClientConfig.CLIENT_CONFIG_UUID,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
		// Two zero bytes, the descriptor value for notifications and indications off.
		clientCharacteristicConfiguration.setValue(new byte[] { 0x00, 0x00 });
		gattCharacteristic.addDescriptor(clientCharacteristicConfiguration);
		service.addCharacteristic(gattCharacteristic);
	}

	/**
	 * 特证C 是 Notify特征 (CCCD 初始化时 就设为 enable Notify value: 01:00)
	 */
	private void addStatusCharacteristic(BluetoothGattService service)
	{
		// Same shape as characteristic A, under its own UUID.
		BluetoothGattCharacteristic gattCharacteristic = new BluetoothGattCharacteristic(
				GattUuids.CharacteristicUuids.CHAR_C_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		BluetoothGattDescriptor clientCharacteristicConfiguration = new BluetoothGattDescriptor(
				BleUuids.ClientConfig.CLIENT_CONFIG_UUID,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
		clientCharacteristicConfiguration.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gattCharacteristic.addDescriptor(clientCharacteristicConfiguration);
		service.addCharacteristic(gattCharacteristic);
	}
}
