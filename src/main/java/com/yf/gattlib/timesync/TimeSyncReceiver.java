/*
 * Listens for system time and time-zone changes and pushes the phone's clock to the connected GATT
 * device. register installs an anonymous BroadcastReceiver that picks one of three sync commands
 * by device model; each command is enqueued and logs whether it succeeded. unregister removes the
 * receiver, and because it is held in a single field, each register call should be paired with an
 * unregister on the same context.
 */
package com.yf.gattlib.timesync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.transaction.SyncTimeTransaction;
import com.yf.gattlib.client.transaction2.SetDateTimeCommand;
import com.yf.gattlib.client.transaction.command.SyncTimeCommand;
import com.yf.gattlib.instance.GattInstance;
import com.yf.gattlib.util.LogDispatcher;

public class TimeSyncReceiver {
	
	/**
	 * Set by register and cleared by unregister; null means nothing is registered.
	 */
	private BroadcastReceiver receiver;
	
	public void register(Context cxt) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// pick the time sync that fits the connected device
				GattInstance instance = GattApp.getInstance().getGattInstance();
				// Events that arrive while disconnected are dropped, and a connected model outside
				// the three groups gets no sync.
				if(instance.isConnected()) {
					if (instance.isBn01L02Model() || instance.isBn01Sh02Model() || instance.isWn08b08Model()) {
						syncTimeNitz();
					} else if (instance.isWn02b01Model() || instance.isWn02b01G10Model()) {
						syncTimeNtp();
					} else if (instance.isXh3sModel() || instance.isWd03Model()) {
						syncTimeCarrier();
					}
				}
			}
			
		};
		
		// Registered with a copy of the filter, so later edits to filter would not affect it.
		cxt.registerReceiver(receiver, new IntentFilter(filter));
	}
	
	private void syncTimeNitz() {
		new SyncTimeTransaction(new SyncTimeTransaction.SyncTimeListener() {

			@Override
			public void onResult(final boolean success) {
				LogDispatcher.log("Sync time success? " + success);
			}
			
		}).enqueue();
	}
	
	private void syncTimeNtp() {
		new SyncTimeCommand(new SyncTimeCommand.SyncTimeListener() {

			@Override
			public void onResult(final boolean success) {
				LogDispatcher.log("Sync time success? " + success);
			}
			
		}).enqueue();
	}
	
	private void syncTimeCarrier() {
		new SetDateTimeCommand(new SetDateTimeCommand.ResultCallback() {

			@Override
			public void onResult(boolean success) {
				LogDispatcher.log("Sync time success? " + success);
			}
			
		}).enqueue();
	}
	
	public void unregister(Context cxt) {
		if(receiver != null) {
			cxt.unregisterReceiver(receiver);
			// Clearing the field makes a second unregister a no-op instead of unregistering a
			// receiver that is no longer registered.
			receiver = null;
		}
	}
	
}
