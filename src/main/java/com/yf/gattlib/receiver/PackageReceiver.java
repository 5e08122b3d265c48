package com.yf.gattlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver gated by package name
 * <p/>
 * Handles {@link Intent} within the same package name only.
 *
 */
public abstract class PackageReceiver extends BroadcastReceiver
{
	/**
	 * Final so subclasses cannot skip the package check.
	 */
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Intents without an explicit package, where getPackage() is null, are dropped as well.
		if(context.getPackageName().equals(intent.getPackage()))
			onPackageReceive(context, intent);
	}

	/**
	 * Handle {@link Intent} in matched package
	 *
	 * @param context the context
	 * @param intent  should within the running package name
	 * @see {@link BroadcastReceiver#onReceive(Context, Intent)}
	 */
	public abstract void onPackageReceive(Context context, Intent intent);
}
