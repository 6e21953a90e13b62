/*
 * Runs an endless loop that takes each message off the topic manager's queue. Each message goes
 * first to the subscribers of its exact topic, then to those of each wildcard topic built from a
 * prefix of its name. Metrics are optional and fixed at construction; when on, each topic's
 * delivery is timed and each subscriber call is logged at debug level. A Throwable from one pass
 * is logged and the loop goes on with the next message.
 */
package com.ixrotia.topic.internal;

import com.ixrotia.topic.Subscriber;
import com.ixrotia.topic.TopicMessage;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;

/**
 * Takes messages off the topic manager's queue and delivers them to the subscribers
 * of the topic and of its wild card topics.
 */
public class Consumer implements Runnable {

	/**
	 * The class object is cached in consumerClass on first use; classForName turns a missing class
	 * into NoClassDefFoundError.
	 */
	private static final LogWrapper LOG =
		new LogWrapper(Consumer.consumerClass == null ? (Consumer.consumerClass =
		                 classForName("com.ixrotia.topic.internal.Consumer"))
		    : Consumer.consumerClass,
		    "com.ixrotia.topic.internal");
	
	private TopicManager topicManager;
	private ConsumerMetricsCollector consumerMetricsCollector = null;

	public Consumer(TopicManager topicManager) {
		this(topicManager, false);
	}

	public Consumer(TopicManager topicManager, boolean collectMetrics) {
		this.topicManager = topicManager;
		// The collector stays null unless asked for, and every metrics step below checks for null
		// first.
		if (collectMetrics)
			consumerMetricsCollector = new ConsumerMetricsCollector();
	}

	public void run() {
		for (;;)
			try {
				TopicMessage topicMessage = topicManager.getMessageQueue().remove();

				if (topicMessage != null) {
					String topicName = topicMessage.getTopicName();
					Topic topic = topicManager.getTopic(topicName);
					if (topic != null)
						sendToAllSubscribers(topic, topicMessage);

					// Each delimiter position yields one wildcard lookup on the prefix before it:
					// for a.b.c the positions 1 and 3 give a.* and a.b.*, while a name without a
					// dot gives none.
					for (int startIndex = 0, 
					indexOfNamespace = topicName.indexOf(
					    Topic.NAMESPACE_DELIMETER, startIndex); 
					indexOfNamespace != -1; 
				    startIndex = indexOfNamespace + 1, 
					indexOfNamespace = topicName.indexOf(
				        Topic.NAMESPACE_DELIMETER, startIndex)) {
				        StringBuffer topicSubstring = new StringBuffer(topicName.substring(0, indexOfNamespace));
				        topicSubstring.append(Topic.WILDCARD_CHARACTER);
				        topic = topicManager.getTopic(topicSubstring.toString());
				        if(topic != null)
				        	sendToAllSubscribers(topic, topicMessage);
				    }
				}
				
			} catch (InterruptedException inter) {

			} catch (Throwable throwable) {
				LOG.error("[topic.internal] Consumer:run", throwable);
			}
	}

	/**
	 * Delivers to the copied snapshot that getSubscribers returns, so subscribers added or removed
	 * meanwhile are not seen; with metrics on, startTime and finishTime bracket the whole loop for
	 * this topic.
	 */
	private void sendToAllSubscribers(Topic topic, TopicMessage topicMessage) {
		if (consumerMetricsCollector != null)
			consumerMetricsCollector.startTime();		
		
		// Runtime exceptions are caught for each subscriber. An Error still skips the
		// remaining subscribers, the wildcard topics and finishTime for this message.
		for (Iterator iterator = topic.getSubscribers().iterator(); iterator.hasNext();)
			try {
				Subscriber subscriber = (Subscriber) iterator.next();
				if (consumerMetricsCollector != null)
					LOG.debug("[topic.internal] Consumer:sendToAllSubscribers - start sending to: " + subscriber);
				
				subscriber.onMessage(topicMessage);
				
				if (consumerMetricsCollector != null)
					LOG.debug("[topic.internal] Consumer:sendToAllSubscribers - finished sending to: " + subscriber);

			} catch (RuntimeException throwable) {
				LOG.error("[topic.internal] Consumer:sendToAllSubscribers", throwable);
			}

		if (consumerMetricsCollector != null)
			consumerMetricsCollector.finishTime();
		}

	/**
	 * @return ConsumerMetricsCollector
	 */
	public ConsumerMetricsCollector getConsumerMetricsCollector() {
		return consumerMetricsCollector;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
	
	static Class consumerClass;
	

}
