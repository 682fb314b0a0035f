/*
 * Checks EventBus delivery. sendEvent only queues work on the main looper, so each step idles that
 * looper before it reads what the listeners wrote to got. The cases cover registering per event
 * number, unregistering one event or every event, registering or unregistering from inside a
 * delivery, and registering the same listener twice.
 */
package com.android.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    final List<String> got = new ArrayList<>();
    final EventBus bus = new EventBus();

    /**
     * Each record is the name, the event and the first parameter joined, so "a" receiving event 2
     * with "!" writes "a2!". It also fails if delivery runs off the main thread.
     */
    EventBus.EventListener listener(final String name) {
        return new EventBus.EventListener() {
            public void onReceiveEvent(int event, Object... parameters) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got.add(name + event + parameters[0]);
            }
        };
    }

    /**
     * Queues the event with "!" and runs the looper, so delivery is finished when this returns.
     */
    void send(int event) {
        bus.sendEvent(event, "!");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eventsReachOnlyTheirListenersOnTheMainThreadUntilUnregistered() {
        EventBus.EventListener a = listener("a");
        EventBus.EventListener b = listener("b");
        bus.register(a, 1, 2);
        bus.register(b, 2);
        assertTrue(bus.hasEvent(2));
        assertFalse(bus.hasEvent(3));
        bus.sendEvent(2, "!");
        // Nothing arrives until the looper runs.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // For event 2, b, registered later, is recorded before a.
        assertEquals("[b2!, a2!]", got.toString());
        send(1);
        assertEquals("a1!", got.get(2));

        // Removes a from event 2 only, so a still receives event 1 (recorded as "a1!").
        bus.unregister(a, 2);
        send(2);
        send(1);
        assertEquals("[b2!, a1!]", got.subList(3, 5).toString());
        // Without event numbers, b is removed from every event, so event 2 is left with no
        // listener and hasEvent(2) turns false.
        bus.unregister(b);
        send(2);
        assertEquals(5, got.size());
        assertFalse(bus.hasEvent(2));
        assertNotNull(a);
    }

    @Test
    public void aRegisterMadeDuringDeliveryTakesEffectAfterIt() {
        final EventBus.EventListener late = listener("late");
        EventBus.EventListener first = new EventBus.EventListener() {
            public void onReceiveEvent(int event, Object... parameters) {
                // This registration happens while event 5 is being delivered; late is not called
                // for that delivery, only for the next send.
                bus.register(late, 5);
                got.add("first");
            }
        };
        bus.register(first, 5);
        send(5);
        assertEquals("[first]", got.toString());
        bus.unregister(first);
        send(5);
        assertEquals("[first, late5!]", got.toString());
        assertNotNull(late);
    }

    @Test
    public void aListenerRegisteredTwiceGetsEachEventOnceAndOneUnregisterEndsIt() {
        EventBus.EventListener a = listener("a");
        bus.register(a, 1);
        bus.register(a, 1);
        send(1);
        // Two registrations of the same listener for one event still give one record, and a single
        // unregister empties the event.
        assertEquals("[a1!]", got.toString());
        bus.unregister(a, 1);
        assertFalse(bus.hasEvent(1));
    }

    @Test
    public void anUnregisterMadeDuringTheLaterOfTwoQueuedEventsWaitsForItsEnd() {
        final EventBus.EventListener a = listener("a");
        EventBus.EventListener b = new EventBus.EventListener() {
            public void onReceiveEvent(int event, Object... parameters) {
                got.add("b" + parameters[0]);
                if ("second".equals(parameters[0])) {
                    bus.unregister(a, 6);
                }
            }
        };
        bus.register(a, 6);
        bus.register(b, 6);
        bus.sendEvent(6, "first");
        bus.sendEvent(6, "second");
        send(6);
        // Three events are queued ("first", "second" and then "!" from send). b removes a while
        // handling "second", yet a still gets "second"; only the "!" event reaches b alone.
        assertEquals("[bfirst, a6first, bsecond, a6second, b!]", got.toString());
    }
}
