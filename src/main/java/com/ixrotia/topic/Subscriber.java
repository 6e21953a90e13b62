package com.ixrotia.topic;

/**
 * Classes that implement this interface receive published objects from {@link TopicManager}
 * 
 */
public interface Subscriber {

	/**
	 *  Processes asynchronous messages received from the {@link TopicManager}
	 * 
	 * @param message asynchronous messaging object
	 */
	public void onMessage(TopicMessage message);
	

}
