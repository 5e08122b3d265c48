/*
 * Callback that ConnectionChecker runs once its connection check completes.
 */
package com.yf.gattlib.connection;

public interface ReadyCallback
{
	public void onReady();
}
