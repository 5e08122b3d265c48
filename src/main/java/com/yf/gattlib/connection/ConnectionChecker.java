package com.yf.gattlib.connection;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.device.DataListener;
import com.yf.gattlib.device.DataSource;

/**
 * Holds one callback at a time. A later check replaces it, and that also affects
 * listeners that are already attached.
 */
public final class ConnectionChecker
{
	private ReadyCallback callback;


	/**
	 * Stores the callback and runs {@link #ensureConnected()}
	 * @param callback
	 * @return true if the callback is deferred until the data source reports back
	 */
	public boolean check(ReadyCallback callback)
	{
		this.callback = callback;
		return ensureConnected();
	}


	/**
	 * Calls the callback at once when no watch is linked, otherwise once the data source has loaded again for it
	 * @return true if the callback was deferred
	 */
	public boolean ensureConnected()
	{
		boolean connected = false;
		if(!GattApp.getInstance().getConnectionManager().isConnected())
		{
			callback.onReady();
		}
		else
		{
			// True here means the callback was deferred, not that a link is up.
			connected = true;
			GattApp.getInstance().getDataSource().attachListener(new DataListener()
			{
				@Override
				public void onDataSource(DataSource source)
				{
					// The field is read when the data source fires, so the most recently stored
					// callback is the one that runs.
					if(callback != null)
					{
						callback.onReady();
					}
				}
			});
		}
		return connected;
	}
}
