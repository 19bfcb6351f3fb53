/*
 * Routes published events to handlers registered per event class, each with its own Executor.
 * Events published before deliverPendingEvents runs are queued in pendingEvents; afterwards each
 * publish goes straight to the handlers. Each delivery runs a task built from the handler entry
 * and the event on that handler's executor.
 */
package app.core;

import androidx.appcompat.app.u_2;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.analytics.AnalyticsEvent;
import app.events.Event;
import app.events.EventHandler;
import app.events.Publisher;
import app.events.Subscriber;

public final class EventBus implements Subscriber, Publisher {
	public final Executor executor;
	public final HashMap handlersByType = new HashMap();

	public ArrayDeque pendingEvents = new ArrayDeque();

	public EventBus(Executor executor) {
		this.executor = executor;
	}

	private synchronized Set<Map.Entry<EventHandler, Executor>> getHandlers(Event event) {
		// Every event published here is of the AnalyticsEvent type.
		Map map = (Map) this.handlersByType.get(AnalyticsEvent.class);
		return map == null ? Collections.emptySet() : map.entrySet();
	}

	public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler handler) {
		// These getClass calls only force a NullPointerException on a null argument.
		type.getClass();
		handler.getClass();
		executor.getClass();
		// Subscribing the same handler again for a type replaces its executor rather than adding a
		// second entry.
		if (!this.handlersByType.containsKey(type)) {
			this.handlersByType.put(type, new ConcurrentHashMap());
		}

		((ConcurrentHashMap) this.handlersByType.get(type)).put(handler, executor);
	}

	public synchronized <T> void unsubscribe(Class<T> type, EventHandler handler) {
		type.getClass();
		handler.getClass();
		if (this.handlersByType.containsKey(type)) {
			ConcurrentHashMap handlers = (ConcurrentHashMap) this.handlersByType.get(type);
			handlers.remove(handler);
			if (handlers.isEmpty()) {
				this.handlersByType.remove(type);
			}
		}
	}

	/**
	 * Delivers the events queued while pendingEvents was set, in order; from then on publish
	 * delivers at once.
	 */
	public final void deliverPendingEvents() {
		ArrayDeque queued;
		synchronized (this) {
			queued = this.pendingEvents;
			this.pendingEvents = null;
		}
		// A second call finds pendingEvents null and does nothing.
		if (queued != null) {
			for (Object event : queued) {
				this.publish((Event) event);
			}
		}
	}

	@Override
	public final void publish(Event event) {
		event.getClass();
		synchronized (this) {
			if (this.pendingEvents != null) {
				this.pendingEvents.add(event);
				return;
			}
		}

		// Iterates a live view of a ConcurrentHashMap outside the lock, so subscriptions changed
		// during delivery may or may not be seen.
		for (Map.Entry<EventHandler, Executor> entry : this.getHandlers(event)) {
			entry.getValue().execute(new u_2(24, entry, event));
		}

	}
}
