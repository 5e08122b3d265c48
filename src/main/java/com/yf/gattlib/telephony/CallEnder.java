package com.yf.gattlib.telephony;

import android.os.Binder;
import android.os.IBinder;

import com.yf.gattlib.util.LogUtils;

import java.lang.reflect.Method;

public final class CallEnder
{
	private static final String TAG = CallEnder.class.getSimpleName();


	/**
	 * Ends the active call through reflection on internal telephony classes. Any failure is logged
	 * and swallowed, never thrown to the caller.
	 */
	public static void endCall()
	{
		try
		{
			Class<?> c = Class.forName("com.android.internal.telephony.ITelephony");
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
			Method m4 = c.getMethod("endCall");
			m4.invoke(obj);
		}
		catch(Exception e)
		{
			LogUtils.logThrowable(e);
			LogUtils.logError(TAG, "FATAL ERROR: could not connect to telephony subsystem");
		}
	}
}
