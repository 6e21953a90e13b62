/*
 * Keeps statistics for one MessageQueue: a count of added messages, plus the largest and the
 * running mean of the queue size seen at each add. It also reads the live size on request.
 */
package com.ixrotia.topic.internal;

public class MetricsCollector {

    private long numberOfPublishedMessagesSinceServerStart = 0;
    private long maxQueueSizeSinceServerStart = 0;
    private float averageQueueSizeSinceServerStart = 0;
    private MessageQueue messageQueue;

    MetricsCollector(MessageQueue messageQueue) {
        super();
        this.messageQueue = messageQueue;
    }

    public void inclementMessage(int queueSize) {
        // The count is raised first because the average below weights the old mean by count - 1.
        // With sizes 2 then 4, the mean becomes 2, then (2*1+4)/2 = 3.
        numberOfPublishedMessagesSinceServerStart++;

        //Calculate the average
        averageQueueSizeSinceServerStart = ((averageQueueSizeSinceServerStart * (numberOfPublishedMessagesSinceServerStart - 1))
                + queueSize) / numberOfPublishedMessagesSinceServerStart;

        if (queueSize > maxQueueSizeSinceServerStart)
            maxQueueSizeSinceServerStart = queueSize;
    }

    public int getQueueSize() {
        return messageQueue.size();
    }

    public long getNumberOfPublishedMessagesSinceServerStart() {
        return numberOfPublishedMessagesSinceServerStart;
    }

    public long getMaxQueueSizeSinceServerStart() {
        return maxQueueSizeSinceServerStart;
    }

    public float getAverageQueueSizeSinceServerStart() {
        return averageQueueSizeSinceServerStart;
    }

}
