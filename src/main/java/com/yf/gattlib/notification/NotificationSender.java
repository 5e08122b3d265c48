/*
 * Broadcasts notification details as an NLSERVICE_RESULT intent through the shared
 * IntentBroadcaster, with a command marker, the notification and the reason flag as extras. One
 * entry point first passes a StatusNotification through a NotificationRouter and sends the
 * resulting event's info. The other sends a prepared NotificationInfo directly.
 */
package com.yf.gattlib.notification;

import android.content.Intent;

import com.yf.gattlib.app.IntentBroadcaster;

public final class NotificationSender {

	public static void sendNotification(NotificationRouter router, StatusNotification notification, String reason)
	{
		 FilterEvent event = router.createEvent(notification, 
				                                reason);
		 // Nothing is broadcast when the router drops the notification or leaves it no text (as the
		 // throttle does with a repeat).
		 if(FilterEvent.isNull(event))
			 return; 
		 
		Intent intent = new Intent("com.yf.gattlib.intent.action.NLSERVICE_RESULT");
		intent.putExtra("command", "get notification");
		intent.putExtra("notification", event.info);
		intent.putExtra("notification flag",reason);
		IntentBroadcaster.getInstance()
			.broadcast(intent);
	}

	/**
	 * No routing or filter check happens on this path; IncomingCallNotifier sends through it.
	 */
	public static void sendNotification(NotificationInfo info, String reason) {
		Intent intent = new Intent("com.yf.gattlib.intent.action.NLSERVICE_RESULT");
		intent.putExtra("command", "get notification");
		intent.putExtra("notification", info);
		intent.putExtra("notification flag", reason);
		IntentBroadcaster.getInstance().broadcast(intent);
	}
	
}
