package com.ixrotia.topic.internal;

import com.ixrotia.common.internal.DipolarSet;
import com.ixrotia.topic.Subscriber;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * A named set of subscribers. Equality and hash code depend on the name alone.
 */
public class Topic {

	private String name;
	private DipolarSet subscribers;

	static final char NAMESPACE_DELIMETER = '.';
	/**
	 * This value already includes the delimiter, so Consumer appends it directly to a prefix:
	 * "a.b" gives "a.b.*".
	 */
	static final String WILDCARD_CHARACTER = NAMESPACE_DELIMETER + "*";

	/**
	 * Constructor for <code>Topic</code>
	 * 
	 * @param name name of the topic - must not equal <code>null</code>
	 *
	 */
	Topic(String name) {
		this.name = name;
		// if subscribers are UniquelyIdentifiable then have lookup on UID.
		// if subscribers are not UniquelyIdentifiable then have lookup on Object.
		this.subscribers = new DipolarSet(
							new HashSet(), new HashSet());
	}

	/**
	 * Gets the name of the topic
	 * 
	 * @return name of the topic
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @param Subscriber to add to the list of subscribers for given a topic
	 */
	void addSubscriber(Subscriber subscriber) {
		// Such subscribers are stored as a UIDSubscriber holding only the UID. Two objects with
		// the same UID count as one subscriber, and any instance with that UID can remove the
		// entry.
		if (subscriber instanceof UniquelyIdentifiable) {
			String subscriberUID = ((UniquelyIdentifiable) subscriber).getUID();
			UIDSubscriber uidSubscriber = new UIDSubscriber(subscriberUID);
			subscribers.add(uidSubscriber);
		} else {
			subscribers.add(subscriber);
		}
	}

	/**
	 * Removes Subscriber from a the list of subscribers for given Topic
	 * 
	 * @param subscriber to remove
	 */
	void removeSubscriber(Subscriber subscriber) {
		if (subscriber instanceof UniquelyIdentifiable) {
			String subscriberUID = ((UniquelyIdentifiable) subscriber).getUID();
			UIDSubscriber uidSubscriber = new UIDSubscriber(subscriberUID);
			subscribers.remove(uidSubscriber);
		} else {
			subscribers.remove(subscriber);
		}
	}
	
	/**
	 * Gets a copy of the subscribers
	 * 
	 * @return an unmodifiable <code>Collection</code> of subscribers for a given topic
	 */
	public Collection getSubscribers() {
		// The size is read before the lock, so the capacity is only a hint.
		List list = new ArrayList(subscribers.size());
		try {
			subscribers.acquireReadLock();
			try {
				list.addAll(subscribers);
			} finally {
				subscribers.releaseReadLock();
			}
		} catch (InterruptedException ie) {
			// keep the interrupt status for the caller
			Thread.currentThread().interrupt();
		}

		// This is a read-only copy, so callers iterate without holding the lock.
		return Collections.unmodifiableCollection(list);
	}

	// Overrides
	
	public boolean equals(Object object) {
		boolean result = false;

		if (this == object)
			result = true;
		else if (object == null || getClass() != object.getClass())
			result = false;
		else {
			Topic topic = (Topic) object;
			result = getName().equals(topic.getName());
		}

		return result;
	}

	public int hashCode() {
		return getName().hashCode();
	}

}
