/*
 * Stands in for a uniquely identifiable subscriber by holding only its UID. On each message it
 * looks the object up in the UID registry and forwards the message. Topic stores these instead of
 * the subscribers themselves.
 */
package com.ixrotia.topic.internal;

import com.ixrotia.topic.Subscriber;
import com.ixrotia.topic.TopicMessage;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

/**
 * Holds only the UID of a uniquely identifiable subscriber and looks the
 * subscriber up in the UID registry when a message is delivered.
 */
class UIDSubscriber implements Subscriber  {

	private String subscriberUID;
	private static final LogWrapper LOG =
		new LogWrapper(UIDSubscriber.uIDSubscriberClass == null ? (UIDSubscriber.uIDSubscriberClass =
		                 classForName("com.ixrotia.topic.internal.UIDSubscriber"))
		    : UIDSubscriber.uIDSubscriberClass,
		    "com.ixrotia.topic.internal");

	public UIDSubscriber(String subscriberUID) {
		this.subscriberUID = subscriberUID;
	}
	
	/* (non-Javadoc)
	 * @see com.ixrotia.topic.Subscriber#onMessage(com.ixrotia.topic.TopicMessage)
	 */
	public void onMessage(TopicMessage message) {
		try {
			
			// The lookup happens on every delivery, so the message goes to whatever object the
			// registry holds for the UID at that moment. A registry failure or an object that is
			// not a Subscriber is logged here and does not reach the Consumer.
			Subscriber subscriber = 
				(Subscriber)UIDRegistry.getInstance().getObjectFromUID(subscriberUID);
			subscriber.onMessage(message);
			
		} catch (UIDException uide) {
			LOG.error("[topic.internal] UIDSubscriber", uide);
		} catch (ClassCastException cce) {
			LOG.error("[topic.internal] UIDSubscriber", cce);
		}
	}

	public String getSubscriberUID() {
		return subscriberUID;
	}

	// Overrides
	public boolean equals(Object object) {
		boolean result = false;
		
		if (this == object)
			result = true;
		else if (object == null || getClass() != object.getClass())
			result = false;
		else {
			UIDSubscriber uidTopic = (UIDSubscriber) object;
			// Only the UID counts, so a fresh instance built from the same UID equals the stored
			// one; this is what lets Topic remove a subscriber by creating a new UIDSubscriber.
			result = getSubscriberUID().equals(uidTopic.getSubscriberUID());
		}
		
		return result;
	}

	public int hashCode() {
		// Hashes the UID alone to stay consistent with equals inside the subscriber sets.
		return getSubscriberUID().hashCode();
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
	
	static Class uIDSubscriberClass;
	
}
