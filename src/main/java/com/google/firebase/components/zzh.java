/*
 * Delivers events to handlers registered per event class, running each handler on the executor it
 * was registered with. Events published before zza runs are held in pendingEvents. zza takes that
 * queue and publishes each event, and after that publish dispatches at once. Registration changes
 * hold this object's lock, while delivery runs the executors outside it.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class zzh implements Publisher, Subscriber {
   /**
    * Keyed by exact event class, and publish looks up only event.getType(), so handlers for a
    * supertype receive nothing. Subscribing the same handler again replaces its executor.
    */
   private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
   /**
    * Non-null until zza runs; once it is null, publish dispatches directly instead of queuing.
    */
   private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
   private final Executor defaultExecutor;

   zzh(Executor executor) {
      this.defaultExecutor = executor;
   }

   @Override
   public void publish(Event<?> event) {
      Preconditions.checkNotNull(event);
      synchronized (this) {
         if (this.pendingEvents != null) {
            this.pendingEvents.add(event);
            return;
         }
      }

      // The loop walks a live ConcurrentHashMap view, so a concurrent subscribe or unsubscribe
      // cannot throw here, though the loop may or may not see the change.
      for (Map.Entry<EventHandler<Object>, Executor> entry : this.getHandlers(event)) {
         entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
      }
   }

   private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
      Map<EventHandler<Object>, Executor> map = this.handlerMap.get(event.getType());
      Set<Map.Entry<EventHandler<Object>, Executor>> subscribers;
      if (map == null) {
         subscribers = Collections.emptySet();
      } else {
         subscribers = map.entrySet();
      }

      return subscribers;
   }

   @Override
   public synchronized <T> void subscribe(Class<T> clazz, Executor executor, EventHandler<? super T> handler) {
      Preconditions.checkNotNull(clazz);
      Preconditions.checkNotNull(handler);
      Preconditions.checkNotNull(executor);
      if (!this.handlerMap.containsKey(clazz)) {
         this.handlerMap.put(clazz, new ConcurrentHashMap<>());
      }

      this.handlerMap.get(clazz).put((EventHandler<Object>) handler, executor);
   }

   @Override
   public <T> void subscribe(Class<T> clazz, EventHandler<? super T> handler) {
      this.subscribe(clazz, this.defaultExecutor, handler);
   }

   @Override
   public synchronized <T> void unsubscribe(Class<T> clazz, EventHandler<? super T> handler) {
      Preconditions.checkNotNull(clazz);
      Preconditions.checkNotNull(handler);
      if (this.handlerMap.containsKey(clazz)) {
         ConcurrentHashMap<EventHandler<Object>, Executor> map = this.handlerMap.get(clazz);
         map.remove(handler);
         if (map.isEmpty()) {
            // Removing the empty map lets the next subscribe for this class create a fresh one.
            this.handlerMap.remove(clazz);
         }
      }
   }

   final void zza() {
      Queue<Event<?>> queue = null;
      // The queue is swapped out under the lock and replayed outside it, so a second call to zza
      // finds null and does nothing.
      synchronized (this) {
         if (this.pendingEvents != null) {
            queue = this.pendingEvents;
            this.pendingEvents = null;
         }
      }

      if (queue != null) {
         for (Event<?> event : queue) {
            // pendingEvents is already null here, so publish dispatches instead of queuing again.
            this.publish(event);
         }
      }
   }
}
