package com.yf.gattlib.client.transaction;

/**
 * For transactions the device starts: onStart sends nothing, and they report themselves as
 * blocking.
 */
public abstract class BaseCommandTransaction extends Transaction {

	@Override
	public final void onStart() {
		// do nothing
	}

	@Override
	public boolean isBlocking() {
		return true;
	}

}
