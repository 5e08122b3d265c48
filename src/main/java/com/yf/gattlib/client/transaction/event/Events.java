/*
 * Treats message 2 as exit; isExitWithResult also requires a nonzero result.
 */
package com.yf.gattlib.client.transaction.event;

public final class Events {
	public static boolean isExitWithResult(int msg, int result) {
		return result != 0 && isExit(msg);
	}

	public static boolean isExit(int msg) {
		return msg == 2;
	}
}
