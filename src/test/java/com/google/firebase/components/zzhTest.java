/*
 * Checks zzh as an event bus. Published events are held until zza() is called, then replayed in
 * publish order, and from then on delivered at once. Each event goes only to handlers subscribed
 * for exactly its type, and runs on the executor given at subscribe time or else on the bus's own
 * executor. Null arguments are refused with NullPointerException.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** The event bus queues until zza(), then dispatches by exact type on each handler's executor. */
public class zzhTest {

    static class Base {
    }

    static class Derived extends Base {
    }

    /**
     * handled records delivered events in order. ownExecutor collects tasks instead of running
     * them, so the test decides when that handler runs.
     */
    private final List<Event<?>> handled = new ArrayList<>();
    private final List<Runnable> ownExecutor = new ArrayList<>();
    /**
     * Runnable::run makes the default executor run handlers on the publishing thread, so results
     * are visible as soon as publish returns.
     */
    private final zzh bus = new zzh(Runnable::run);
    private final EventHandler<Base> baseHandler = handled::add;
    private final EventHandler<Derived> derivedHandler = event -> handled.add(event);

    @Test
    public void queuedEventsReplayInOrderThenDispatchAtOnce() {
        bus.subscribe(Base.class, baseHandler);
        Event<Base> first = new Event<>(Base.class);
        Event<Base> second = new Event<>(Base.class);
        bus.publish(first);
        bus.publish(second);
        assertTrue(handled.isEmpty());

        bus.zza();
        assertEquals(List.of(first, second), handled);

        Event<Base> third = new Event<>(Base.class);
        bus.publish(third);
        assertEquals(List.of(first, second, third), handled);
        // A second zza() replays nothing, so the count stays at three.
        bus.zza();
        assertEquals(3, handled.size());
    }

    @Test
    public void dispatchesByExactTypeOnTheHandlersExecutorUntilUnsubscribed() {
        bus.zza();
        bus.subscribe(Base.class, baseHandler);
        bus.subscribe(Derived.class, ownExecutor::add, derivedHandler);

        Event<Derived> derived = new Event<>(Derived.class);
        bus.publish(derived);
        // The Base handler gets nothing for a Derived event because dispatch uses the exact type;
        // the Derived handler's task waits in ownExecutor until the test runs it.
        assertTrue(handled.isEmpty());
        assertEquals(1, ownExecutor.size());
        ownExecutor.get(0).run();
        assertEquals(List.of(derived), handled);

        // After unsubscribe no new task is queued, so the size stays at one.
        bus.unsubscribe(Derived.class, derivedHandler);
        bus.publish(new Event<>(Derived.class));
        assertEquals(1, ownExecutor.size());
    }

    @Test
    public void refusesNullArguments() {
        assertThrows(NullPointerException.class, () -> bus.publish(null));
        assertThrows(NullPointerException.class, () -> bus.subscribe(null, baseHandler));
        assertThrows(NullPointerException.class, () -> bus.subscribe(Base.class, null, baseHandler));
        assertThrows(NullPointerException.class, () -> bus.unsubscribe(Base.class, null));
    }
}
