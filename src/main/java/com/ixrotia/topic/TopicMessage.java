package com.ixrotia.topic;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This message is received for all publish messages sent to {@link TopicManager}.
 * This message defines standard keys for topic messages.
 * 
 */
public class TopicMessage {

	/**
	 * An UID for a publish message. 
	 * This conveys the eniTiy or relation UID that triggered this message.
	 */
	public static final String SUBJECT_UID = "subjectUID";

	/**
	 * An UID representing the current site context for this message.
	 * This may be null but is not guaranteed if the message is not related to any site.
	 */
	public static final String SITE_UID = "siteUID";

	/**
	 * An UID representing the current user that is creating or changing the SUBJECT_UID.
	 * This may be null but is not guaranteed if the message is not related to any user.
	 */
	public static final String USER_UID = "user_UID";

	private String topicName;
	/**
	 * Once set, nothing here ever clears it.
	 */
	private boolean locked = false;
	/**
	 * This always holds a copy made by this class, so later changes to the map passed to the
	 * constructor do not reach the message.
	 */
	private Map map;

	/**
	 * Creates a TopicMessage with name of a topic
	 * 
	 * @param topicName
	 */
	public TopicMessage(String topicName) {
		this(topicName, new HashMap());		
	}

	/**
	 * Creates a TopicMessage with name of a topic and a map of values
	 *
	 * @param topicName
	 * @param map that is copied to this Message content
	 */
	public TopicMessage(String topicName, Map map) {
		this.topicName = topicName;
		// A null map gives empty content instead of a null field.
		if (map != null)
			this.map = new HashMap(map);
		else
			this.map = new HashMap();
	}

	/**
	 * Gets the name of the topic that this message is publishing to for delivery
	 * 
	 * @return name of a topic
	 */
	public String getTopicName() {
		return topicName;
	}

	/**
	 * Returns true if this message is locked from changes
	 * 
	 * @return true if message is currently being delivered
	 */
	public boolean getLocked() {
		return locked;
	}

	/**
	 * Locks message from changes
	 */
	public void lockMessage() {
		locked = true;
	}

	/**
	 * Gets the map this message contains; unmodifiable once the message is locked
	 *
	 * @return a map of values associated with this message
	 */
	public Map getMap() {
		Map map;
		// A locked message hands out a read-only view, so subscribers on different consumer
		// threads cannot change the content through getMap.
		if (getLocked())
			map = Collections.unmodifiableMap(this.map);
		else
			map = this.map;

		return map;
	}

	/**
	 * Gets a property from the contained map
	 *
	 * @param value
	 * @return property
	 */
	public Object getProperty(String value) {
		return getMap().get(value);
	}

	/**
	 * Sets a property for this message.
	 * Once the message is locked the property is not changed; this returns getProperty(propertyName)
	 *
	 * @param property name
	 * @param value
	 * @return property that is associated with name
	 */
	public Object setProperty(String property, Object value) {
		// After locking, the put is skipped and the current value is returned. Comparing the
		// result with value shows whether the set took effect.
		if (!locked)
			map.put(property, value);

		return getProperty(property);
	}

}
