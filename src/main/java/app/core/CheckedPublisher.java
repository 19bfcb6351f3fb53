/*
 * Guards a Publisher. Each event goes to the delegate only while allowedEvents contains
 * AnalyticsEvent.class; otherwise publish throws a DependencyException naming the event.
 */
package app.core;

import com.google.firebase.components.DependencyException;

import java.util.Set;

import app.analytics.AnalyticsEvent;
import app.events.Event;
import app.events.Publisher;

public final class CheckedPublisher implements Publisher {
	public final Set allowedEvents;
	public final Publisher delegate;

	public CheckedPublisher(Set allowedEvents, Publisher delegate) {
		this.allowedEvents = allowedEvents;
		this.delegate = delegate;
	}

	@Override
	public final void publish(Event event) {
		if (this.allowedEvents.contains(AnalyticsEvent.class)) {
			this.delegate.publish(event);
		} else {
			throw new DependencyException("Attempting to publish an undeclared event " + event + ".");
		}
	}
}
