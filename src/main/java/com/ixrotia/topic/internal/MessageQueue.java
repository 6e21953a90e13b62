/*
 * Wraps the common queue of topic messages and, when metrics are on, reports the queue size to a
 * MetricsCollector after every add. remove casts each item back to TopicMessage.
 */
package com.ixrotia.topic.internal;

import com.ixrotia.common.internal.Queue;
import com.ixrotia.topic.TopicMessage;

class MessageQueue {

    private Queue queue = new Queue();
    private MetricsCollector metricsCollector;

    public MessageQueue() {
        this(false);
    }

    public MessageQueue(boolean collectMetrics) {
        if (collectMetrics) {
            metricsCollector = new MetricsCollector(this);
        } else {
            metricsCollector = null;
        }
    }

    public void add(TopicMessage message) {
        queue.add(message);

        if(metricsCollector != null) {
        	// The size is read after the add, so it includes this message unless a consumer has
        	// already taken it.
        	metricsCollector.inclementMessage(size());
        }        

    }

    public TopicMessage remove() throws InterruptedException {
        return (TopicMessage) queue.remove();
    }

    public int size() {
        return queue.size();
    }

    public MetricsCollector getMetricsCollector() {
        return metricsCollector;
    }

}
