/*
 * Holds the topic registry and the message queue, and on creation starts the consumer threads that
 * drain that queue. subscribe creates a topic on first use, publish locks a message and enqueues
 * it, and consumers call getTopic and getMessageQueue to deliver.
 */
package com.ixrotia.topic.internal;

import com.ixrotia.common.internal.DipolarMap;
import com.ixrotia.topic.Subscriber;
import com.ixrotia.topic.TopicMessage;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

public class TopicManager {

	private static TopicManager singleton = new TopicManager();
	private DipolarMap topics;
	private MessageQueue messageQueue = null;
	private HashMap consumers = new HashMap();
	private int numberOfConsumerThreads = 0;
	private boolean publishDisabled = false;
	
	private TopicManager() {
		
		Properties props = System.getProperties();
		// The defaults are five threads, metrics off and publishing on. A non-numeric count makes
		// Integer.valueOf throw, which fails class initialisation. Boolean.valueOf treats only
		// "true", in any case, as true.
		String numberOfThreads = props.getProperty("topic.numberOfConsumerThreads","5");
        numberOfConsumerThreads = Integer.valueOf(numberOfThreads).intValue();
        String metrics = props.getProperty("topic.metrics","false");
        boolean collectMetrics = Boolean.valueOf(metrics).booleanValue();
        String disabled = props.getProperty("topic.disabled","false");
        publishDisabled = Boolean.valueOf(disabled).booleanValue();

		messageQueue = new MessageQueue(collectMetrics);
		consumers = new HashMap();
		// Threads start before topics is set, but a consumer calls getTopic only after taking a
		// message, and that needs publish on the finished instance. A count of zero or less starts
		// no threads.
		for (int i = 0; i < numberOfConsumerThreads; i++) {

			Consumer consumer = new Consumer(this, collectMetrics);
			Thread consumerThread = new Thread(consumer);
			consumers.put(consumer, consumerThread);
			consumerThread.start();

		}
		topics = new DipolarMap(
				new HashMap(),
		        new HashMap());
		
	}


	public static TopicManager getInstance() {
		return singleton;
	}



	/**
	 * @param topicName
	 * @param subscriber
	 */
	public void subscribe(String topicName, Subscriber subscriber) {
	
		Topic topic = getTopic(topicName);
		if (topic == null) {
			topic = new Topic(topicName);
			// The Topic returned by putIfNotContained is used, not necessarily the one just built,
			// so the subscriber joins whatever topic that call returns for the name.
			topic =  (Topic)topics.putIfNotContained(topicName, topic);
		} 
		topic.addSubscriber(subscriber);
	}

	/**
	 * @param topicName
	 * @param subscriber
	 */
	public void unsubscribe(String topicName, Subscriber subscriber) {

			// The topic stays registered after its last subscriber is removed.
			Topic topic = getTopic(topicName);
			if (topic != null) {
				topic.removeSubscriber(subscriber);
			}
		}

	/**
	 * @param message
	 */
	public void publish(TopicMessage message) { 
		if(!isPublishDisabled())
		{
			// Locking before enqueueing makes the map read-only for subscribers. When publishing
			// is disabled, the message is dropped and left unlocked.
			message.lockMessage();
			messageQueue.add(message);
		}
	}
    
    public Topic getTopic(String topicName) {
        return (Topic) topics.get(topicName);
    }
	
	public Collection getTopics() {
		return topics.values();
	}
	
    MessageQueue getMessageQueue() {
        return messageQueue;
    }
    
    public int getNumberOfConsumerThreads() {
        return numberOfConsumerThreads;
    }
    
    public MetricsCollector getMetricsCollector() {
    	return getMessageQueue().getMetricsCollector();
    }
    
    public Collection getConsumerMetricsCollectors() {
    	// Collects each consumer's collector into a HashSet. With metrics off, every entry is
    	// null, so the set holds a single null.
    	Collection values = new HashSet();
    	for(Iterator iterator = consumers.keySet().iterator(); iterator.hasNext();) {
    		Consumer consumer = (Consumer) iterator.next();
    		values.add(consumer.getConsumerMetricsCollector());
    	}
    	return values;
    }

	public boolean isPublishDisabled() {
		return publishDisabled;
	}
}
