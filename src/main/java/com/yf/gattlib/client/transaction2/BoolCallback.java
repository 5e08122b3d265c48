/*
 * Callback that reports a single success or failure flag.
 */
package com.yf.gattlib.client.transaction2;

/**
 * bool结果
 */
public interface BoolCallback {
	void onResult(boolean success);
}
