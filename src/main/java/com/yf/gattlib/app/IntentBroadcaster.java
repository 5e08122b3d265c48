/*
 * Uses the application context held by GattApp, so GattApp.init must run before any call here.
 * Named events are kept in a per-name listener map guarded by its own lock and delivered
 * synchronously on the sender's thread.
 */
package com.yf.gattlib.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's way out: intents go out as broadcasts of the application's context, and named
 * events (such as "battery" with the level bytes) go to the listeners registered in this process.
 */
public final class IntentBroadcaster {

    private static final IntentBroadcaster instance = new IntentBroadcaster();

    /**
     * Event name to listeners in registration order; every read and write holds this map's
     * monitor.
     */
    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    private IntentBroadcaster() {
    }

    public static IntentBroadcaster getInstance() {
        return instance;
    }

    /**
     * Null until GattApp.init has set the context, so any broadcast before that throws
     * NullPointerException.
     */
    private Context context() {
        return GattApp.getInstance().getContext();
    }

    public void send(Intent intent) {
        context().sendBroadcast(intent);
    }

    public void sendBroadcast(Intent intent) {
        send(intent);
    }

    public void broadcast(Intent intent) {
        send(intent);
    }

    /**
     * Stays inside this application.
     */
    public void sendLocalBroadcast(Intent intent) {
        // Setting the package limits delivery to receivers in this application's package.
        intent.setPackage(context().getPackageName());
        send(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context().registerReceiver(receiver, filter);
    }

    public void startActivity(Intent intent) {
        // NEW_TASK is required when starting an activity from a context that is not an activity,
        // such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context().startActivity(intent);
    }

    public void register(String name, EventListener listener) {
        synchronized (listeners) {
            List<EventListener> list = listeners.get(name);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(name, list);
            }
            // A listener already registered under this name is not added a second time.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void unregister(String name, EventListener listener) {
        synchronized (listeners) {
            List<EventListener> list = listeners.get(name);
            if (list != null) {
                // Removes the listener but leaves the name's list in the map, even when it becomes
                // empty.
                list.remove(listener);
            }
        }
    }

    public void send(String name, Object... args) {
        List<EventListener> targets;
        synchronized (listeners) {
            List<EventListener> list = listeners.get(name);
            if (list == null) {
                return;
            }
            // Listeners run on a copy, outside the lock, so one may register or unregister during
            // delivery without a ConcurrentModificationException.
            targets = new ArrayList<>(list);
        }
        for (EventListener listener : targets) {
            listener.onEvent(name, args);
        }
    }
}
