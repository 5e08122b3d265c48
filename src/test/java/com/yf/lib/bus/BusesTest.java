/*
 * Checks two ways of delivering events: the shared Otto bus from BusProvider, and the string-keyed
 * EventBus singleton. The Otto bus is posted to from a worker thread and then unregistered. On the
 * EventBus, observers registered under one name get only posts of that name. Both tests count what
 * the receivers collected after a fixed order of register, post and unregister calls.
 */
package com.yf.lib.bus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.squareup.otto.Subscribe;
import com.yf.lib.stub.Stub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BusesTest {

    static class Changed extends Stub {
    }

    public static class Receiver {
        /**
         * Collects every event passed to onChanged, so the test can count deliveries and check
         * which instance arrived.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onChanged(Changed event) {
            events.add(event);
        }
    }

    @Test
    public void processBusDeliversEventsPostedFromAnyThread() throws Exception {
        Receiver receiver = new Receiver();
        BusProvider.getBus().register(receiver);
        final Changed event = new Changed();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                BusProvider.getBus().post(event);
            }
        });
        worker.start();
        // join makes the worker's post finish before the receiver is unregistered; the test
        // expects that event to have been delivered by then.
        worker.join();
        BusProvider.getBus().unregister(receiver);
        // Posted after unregister, so it must not reach the receiver; the size check of 1 proves
        // it did not.
        BusProvider.getBus().post(new Changed());

        assertEquals(1, receiver.events.size());
        assertEquals(event, receiver.events.get(0));
    }

    @Test
    public void namedEventsReachOnlyTheirRegisteredObservers() {
        final List<Object[]> first = new ArrayList<>();
        final List<Object[]> second = new ArrayList<>();
        EventObserver a = new EventObserver() {
            @Override
            public void onEvent(String event, Object... data) {
                first.add(data);
            }
        };
        EventObserver b = new EventObserver() {
            @Override
            public void onEvent(String event, Object... data) {
                second.add(data);
            }
        };
        EventBus bus = EventBus.getInstance();
        bus.register("statistics_changed", a);
        // Registering the same observer twice must not double delivery: the post below yields
        // exactly one entry in first.
        bus.register("statistics_changed", a);
        bus.register("other", b);
        bus.post("statistics_changed", 7, "x");
        bus.unregister("statistics_changed", a);
        // After a is unregistered this post reaches no one, and the observer under "other" gets
        // neither post.
        bus.post("statistics_changed", 8);

        assertEquals(1, first.size());
        assertArrayEquals(new Object[]{7, "x"}, first.get(0));
        assertEquals(0, second.size());
    }
}
