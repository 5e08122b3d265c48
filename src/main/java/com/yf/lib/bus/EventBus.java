package com.yf.lib.bus;

import java.util.HashMap;

/**
 * Maps each event name to one EventSubject; subjects are created on first register and never
 * removed.
 */
public class EventBus {
    private EventBus() {
    }

    private final HashMap<String, EventSubject> observers = new HashMap<String, EventSubject>();

    /**
     * Holds the single instance of {@link EventBus}.
     */
    private static class InstanceHolder {
        private static final EventBus instance = new EventBus();
    }

    /**
     * Getter of single instance of {@link EventBus}.
     * 
     * @return A singleton {@link EventBus}.
     */
    public static EventBus getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Post an event.
     * 
     * @param event Name of the event.
     * @param data Optional data, with indetermined length.
     */
    public void post(String event, Object... data) {
        EventSubject subject;
        // Only the map lookup is locked; observers are notified outside the lock, so other threads
        // can post or register while callbacks run.
        synchronized (observers) {
            subject = observers.get(event);
            if (null == subject) {
                // Posting a name nobody registered for does nothing.
                return;
            }
        }
        subject.notifyObservers(event, data);
    }

    /**
     * Register a named event.
     * 
     * @param event Name of the event.
     */
    public void register(String event, EventObserver observer) {
        // Null names or observers are ignored rather than stored.
        if (null == event || null == observer) {
            return;
        }
        EventSubject subject;
        synchronized (observers) {
            subject = observers.get(event);
            if (null == subject) {
                subject = new EventSubject();
                observers.put(event, subject);
            }
        }
        subject.registerObserver(observer);
    }

    /**
     * Unregister an event.
     * 
     * @param event Name of the event.
     */
    public void unregister(String event, EventObserver observer) {
        if (null == event || null == observer) {
            return;
        }
        EventSubject subject;
        synchronized (observers) {
            subject = observers.get(event);
            if (null == subject) {
                return;
            }
        }
        subject.unregisterObserver(observer);
    }
}
