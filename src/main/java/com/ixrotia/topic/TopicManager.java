package com.ixrotia.topic;

/**
 * This is a singleton that provides methods for one to subscribe, unsubscribe and publish messages to topics.
 * Topic names can be any <code>String</code> except for special cases which define a topic name wild card.
 * A topic name wild card is as follows:
 * 
 * <code>com.ixrotia.content.Document.*</code>
 * 
 * The above example takes advantage of the wild card character asterisk (*).
 * Messages published to <code>com.ixrotia.content.Document.save<code> and <code>com.ixrotia.content.Document.delete<code> will be dispatched as well.
 * Other namespaces would indicate using the "." delimeter and the same functionality of using the asterisk applies.
 * 
 * Messages are posted to a queue instead of are send to all subscribers for a given topic right away.
 * Where the amount of lag time between publishing and delivering is dependant on performance metrics.
 * Currently, this is a basic Producer/Consumer model. 
 * The {@link TopicMessage} classes may extend this class for specific functionality.
 *   
 * To see what {@link TopicMessage}s are dispatched through this class do a search for
 * TopicManager.getInstance().publish(<I>message</I>);
 * 
 */
public final class TopicManager {

    /**
     * The instance is created when this class is initialized. Every method forwards to the
     * internal TopicManager singleton, so this class keeps no state of its own.
     */
    private static TopicManager singleton = new TopicManager();

    private TopicManager() {
        super();
    }

    /**
     * Gets a static instance of this class
     *
     * @return singleton TopicManager instance
     */
    public static TopicManager getInstance() {
        return singleton;
    }

    /**
     * Subcribe to a topic to receive published objects
     *
     * @param topicName
     * @param subscriber
     */
    public void subscribe(String topicName, Subscriber subscriber) {
        // Subscribing to a name that has no topic yet creates that topic.
        com.ixrotia.topic.internal.TopicManager.getInstance()
                .subscribe(topicName, subscriber);
    }

    /**
     * Unsubscribe from a topic
     *
     * @param topicName
     * @param subscriber
     */
    public void unsubscribe(String topicName, Subscriber subscriber) {
        // Unsubscribing from an unknown topic name, or with a subscriber that was never added,
        // does nothing.
        com.ixrotia.topic.internal.TopicManager.getInstance()
                .unsubscribe(topicName, subscriber);
    }

    /**
     * Posts a topic message to the message queue to be delivered to all subscribers asynchronously.
     * <p>
     * A topic should only be published to at the ixrotia.core.services level and not in managers, or other components that interact with the managers.
     *
     * @param message
     * @see TopicMessage
     */
    public void publish(TopicMessage message) {
        // The message is locked before it is queued, so properties set after this call are
        // ignored. When topic.disabled is true the message is silently dropped.
        com.ixrotia.topic.internal.TopicManager.getInstance().publish(message);
    }

}
