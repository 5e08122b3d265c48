package com.yf.lib.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of one named event. EventBus notifies outside its lock, so the list is safe to
 * change while a notification runs.
 */
public class EventSubject {
    private final List<EventObserver> observers = new CopyOnWriteArrayList<EventObserver>();

    public void registerObserver(EventObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(EventObserver observer) {
        observers.remove(observer);
    }

    public void notifyObservers(String event, Object... data) {
        for (EventObserver observer : observers) {
            observer.onEvent(event, data);
        }
    }
}
