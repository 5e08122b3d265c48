/*
 * Keys a notification by XORing the hash code of its package name with its id.
 */
package com.yf.gattlib.notification;

public final class NotificationKeyer {
	public int keyOf(StatusNotification notification) {
		return notification.getPackageName().hashCode() ^ notification.getId();
	}
}
