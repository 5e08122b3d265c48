package com.yf.gattlib.notification;

/**
 * Process-wide singleton that owns the filter chain and remembers one claimed channel.
 */
public final class NotificationRouter implements Filter {
	private String channel = LAUNCHER;
	private Filter rootFilter;
	private static final String LAUNCHER = "default";
	
	/**
	 * Holder idiom: the instance is built on the first getInstance call, and class initialization
	 * ensures it is built only once.
	 */
	private static final class InstanceHolder {
		static final NotificationRouter INSTANCE = new NotificationRouter();
	}
	
	/**
	 * Order matters: TextNoiseFilter reads event.info, so it must stay after TextParser; the
	 * throttle compares the text as AppLabelFilter leaves it, so it comes after that filter.
	 */
	private NotificationRouter() {
		FilterChain filterChain = new FilterChain();
		filterChain.addFilter(new KeyMatchFilter());
		filterChain.addFilter(new MusicNotifyFilter());
		filterChain.addFilter(new WhiteListFilter());
		filterChain.addFilter(new TextParser());
		
		filterChain.addFilter(new AppLabelFilter());
		filterChain.addFilter(new ThrottleFilter());
		filterChain.addFilter(new TextNoiseFilter());
		setRootFilter(filterChain);
	}
	
	public static NotificationRouter getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * Claim the router by the specific channel host
	 * @param channel - unique channel in the host
	 * @return true if the channel successfully claims the
	 * router, otherwise false
	 */
	public boolean claim(final String channel) {
		boolean flag = true;
		// Only the default channel can be replaced. After that, only the same channel string is
		// accepted until reset, and reclaiming with it still returns true.
		if(LAUNCHER.equals(this.channel)) {
			this.channel = channel;
		} else if(!this.channel.equals(channel)) {
			flag = false;
		}
		
		return flag;
	}

	/**
	 * Reset the router, set the channel to default.
	 */
	public void reset() {
		channel = LAUNCHER;
	}
	
	/**
	 * Config actually filter chain
	 */
	public void setRootFilter(final Filter filter) {
		rootFilter = filter;
	}
	
	/**
	 * Create a filter event
	 */
	public FilterEvent createEvent(final StatusNotification notification, final String packageName) {
		// Type 0 makes KeyMatchFilter let every notification through.
		return createEventWithType(notification, packageName, 0);
	}

	/**
	 * Create a filter event with specific type
	 */
	public FilterEvent createEventWithType(final StatusNotification notification, final String packageName, int type) {
		FilterEvent event = new FilterEvent();
		event.packageName = packageName;
		event.notification = notification;
		event.type = type;
		
		/*
		 * Start filter chain
		 */
		return filter(event);
	}

	@Override
	public FilterEvent filter(final FilterEvent event) {
		// With no root filter, the event is returned unchanged.
		return rootFilter != null ? rootFilter.filter(event) : event;
	}
}
