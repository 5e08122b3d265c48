package com.yf.gattlib.notification;

/**
 * Filter out the notification by the specific type to receive
 */
public class KeyMatchFilter implements Filter {
	/*
	 * Which notification to target, only need to match the type
	 */
	private NotificationKeyer keyer = new NotificationKeyer();
	
	// ---------------------------------------------------------
	@Override
	public FilterEvent filter(FilterEvent event) {
		// Type 0 means no targeting. On a mismatch only the notification is cleared, so the event
		// still flows on through the chain.
		if(event.type != 0) {
			int type = keyer.keyOf(event.notification);
			if(type != event.type) {
				event.notification = null;
				// Keep the event, don't set to EMPTY
			}
		}
		
		return event;
	}
}
