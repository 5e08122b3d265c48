/*
 * Sends the phone's time zone offset and local date and time to the device in one 20-byte packet,
 * then waits for a reply echoing command byte 0x0D. onReceive completes on status zero and calls
 * setState(-1) on a bad checksum or a nonzero status. onEvent reports the final stage of event
 * type 2 to the listener, as true for 0 and false otherwise.
 */
package com.yf.gattlib.client.transaction;

import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;

import java.util.Calendar;
import java.util.Date;

public class SyncTimeTransaction extends Transaction{

	public interface SyncTimeListener{
		public void onResult(boolean flag);
	}
	private SyncTimeListener syncTimeListener;
	private String tag = "OldSyncTimeTransaction";
	public SyncTimeTransaction(SyncTimeListener listener) {
		syncTimeListener=listener;
	}

	
	@Override
	public void onEvent(int type, int stage, int tid,
			Object... args) {
		if (2 != type) {
			super.onEvent(type, stage, tid, args);
			return;
		}

		switch (stage) {
		case 0:
			notifyResult(true);
			break;
		default:
			notifyResult(false);
			break;
		}
	}

	@Override
	public void onStart() {
		if (LogDispatcher.isEnabled()) {
			LogDispatcher.logIfEnabled("sync time");
		}
		Log.e(tag, "Sync time start");
		byte[] packet = new byte[20];
		packet[0] = 0x03;
		packet[1] = 0x0D;

		// time zone offset in quarter hours or in half hours, rounded
		if(GattApp.getInstance().getConfig().getCapabilities().supportsQuarterHourTimeZone()){
			// getOffset gives milliseconds, so this is whole minutes; adding 7.5 away from zero
			// and then truncating rounds to the nearest quarter hour, e.g. +345 becomes 352 and
			// /15 gives 23, while -210 becomes -217 and /15 gives -14.
			long offset=Calendar.getInstance().getTimeZone().getOffset(new Date().getTime())/(1000*60);
			offset= (long) (offset>=0?offset+7.5:offset-7.5);
			byte numOfHalfHour  = (byte) (offset/15);
			Log.d(tag, "numOfHalfHour = " + numOfHalfHour);
			packet[2] = numOfHalfHour;
		}else{
			long offset=Calendar.getInstance().getTimeZone().getOffset(new Date().getTime())/(1000*60);
			// Half-hour rounding: +330 becomes 345 and /30 gives 11, while +345 becomes 360 and
			// gives 12, so an exact quarter rounds away from zero.
			offset= (long) (offset>=0?offset+15:offset-15);
			byte numOfHalfHour  = (byte) (offset/(long)30);
			Log.d(tag, "numOfHalfHour = " + numOfHalfHour);
			packet[2] = numOfHalfHour;
		}

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		packet[3] = (byte)((year - 2000) &0xFF);
		// Calendar months start at 0, so one is added; the year above is sent as its offset from
		// 2000.
		packet[4] = (byte) ((calendar.get(Calendar.MONTH) + 1)&0xFF);
		packet[5] = (byte) ((calendar.get(Calendar.DATE))&0xFF);
		packet[6] = (byte) ((calendar.get(Calendar.HOUR_OF_DAY))&0xFF);
		packet[7] = (byte) ((calendar.get(Calendar.MINUTE))&0xFF);
		packet[8] = (byte) ((calendar.get(Calendar.SECOND))&0xFF);

		ChecksumUtils.appendChecksum(packet);
		sendBytes(packet);
		startMiddleTimer();
	}

	@Override
	public void onReceive(byte[] value, Object... args) {
		// The timer is stopped before any check, so even a packet ignored below ends the timeout.
		stopMiddleTimer();
		if (value == null || value.length != 20)
			return;
		if ((value[0] & 0xFF) != 0x83) {
			return;
		}
		if (!ChecksumUtils.verifyChecksum(value)) {
			LogUtils.logError(tag, "Sync time error");
			setState(-1);
			return;
		}

		if ((value[2] & 0xFF) != 0x0D) {
			return;
		}

		switch (value[1] & 0xFF) {
			case 0x00:
				LogUtils.logError(tag, "Sync time success");
				complete();
				break;
			default:
				LogUtils.logError(tag, "Sync time failed");
				setState(-1);
		}
	}

	private void notifyResult(boolean success) {
		if (syncTimeListener != null) {
			syncTimeListener.onResult(success);
		}
	}
}
