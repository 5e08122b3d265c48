package com.yf.gattlib.telephony;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.telecom.TelecomManager;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.LogUtils;

import java.lang.reflect.Method;

public final class CallEnder
{
	private static final String TAG = CallEnder.class.getSimpleName();


	/**
	 * Ends the active call through reflection on internal telephony classes, or through
	 * TelecomManager where ITelephony has no endCall. Any failure is logged and swallowed, never
	 * thrown to the caller.
	 */
	public static void endCall()
	{
		try
		{
			Class<?> c = Class.forName("com.android.internal.telephony.ITelephony");
			Method m4;
			try
			{
				m4 = c.getMethod("endCall");
			}
			catch(NoSuchMethodException e)
			{
				// Gone from Android 9 on, where TelecomManager.endCall (ANSWER_PHONE_CALLS) ends the call.
				((TelecomManager) GattApp.getInstance().getContext().getSystemService(Context.TELECOM_SERVICE)).endCall();
				return;
			}
			Class<?>[] classes = c.getClasses();
			// Relies on the first nested class of ITelephony being the one that declares
			// asInterface.
			Class<?> c2 = classes[0];

			Method m = c2.getMethod("asInterface", IBinder.class);
			Class<?> c3 = Class.forName("android.os.ServiceManager");

			Class<?> c4 = Class.forName("android.os.ServiceManagerNative");
			Method m2 = c3.getMethod("getService", String.class);
			Method m3 = c4.getMethod("asInterface", IBinder.class);
			Binder tBinder = new Binder();

			tBinder.attachInterface(null, "fake");
			Object b = m3.invoke(null, tBinder);
			// Looks up the binder registered under the service name "phone".
			IBinder retbinder = (IBinder) m2.invoke(b, "phone");
			Object obj = m.invoke(null, retbinder);
			m4.invoke(obj);
		}
		catch(Exception e)
		{
			LogUtils.logThrowable(e);
			LogUtils.logError(TAG, "FATAL ERROR: could not connect to telephony subsystem");
		}
	}
}
