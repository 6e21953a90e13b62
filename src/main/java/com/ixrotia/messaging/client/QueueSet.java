package com.ixrotia.messaging.client;

import com.ixrotia.messaging.VAPEvent;
import com.garderen.portal.log.LogWrapper;

/**
 * Represents the complete set of message queues for a given host.  The queues
 * are outbound to the server for a given destination.  Each queue has a unique
 * behavior and delivery model, it is up to the individual queues to decide how 
 * to behave.
 */
final class QueueSet {

    private final static LogWrapper LOG = new LogWrapper(QueueSet.class, "com.ixrotia.messaging.client");

    private MessageQueue volatileMessageQueue;

    private MessageQueue persistantMessageQueue;

    private MessageQueue immediateMessageQueue;

    private MessageQueue delayedMessageQueue;

    private QueueWatcher queueWatcher;

    /**
     * @param destination The end point the queues deliver to.
     */
    QueueSet(MessageDestination destination) {

        LOG.info("Initializing QueueSet for: " + destination);

        // All four queues must exist before the QueueWatcher below is built, because its thread
        // starts at once and reads them.
        this.volatileMessageQueue = new MessageQueue(destination);
        // Loads any messages stored for this destination.
        this.persistantMessageQueue = new PersistantMessageQueue(destination);
        this.immediateMessageQueue = new MessageQueue(destination);
        this.delayedMessageQueue = new DelayedMessageQueue(destination);

        this.queueWatcher = new QueueWatcher(this, destination.getURL());

    }

    /**
     * Returns the specified queue which is one of the following:
     * VOLATILE_QUEUE (0), PERSISTANT_QUEUE (1), IMMEDIATE_QUEUE (2),
     * DELAYED_QUEUE (3)
     * 
     * @param queueType
     *            IMMEDIATE_QUEUE, VOLATILE_QUEUE, PERSISTANT_QUEUE,
     *            DELAYED_QUEUE
     * @return The MessageQueue specified by queueType
     */
    public MessageQueue getMessageQueue(int queueType) {

        // Entries of queue 2 must be ResponseHandle objects, since the worker casts every entry of
        // that queue.
        switch (queueType) {
        case MessageQueue.VOLATILE: // volatile
            return volatileMessageQueue;
        case MessageQueue.PERSISTANT: // persistant
            return persistantMessageQueue;
        case MessageQueue.IMMEDIATE: // immediate
            return immediateMessageQueue;
        case MessageQueue.DELAYED: // delayed
            return delayedMessageQueue;
        default:
            // Unknown codes fail here, so enqueue adds nothing and wakes no one.
            throw new IndexOutOfBoundsException("Queue type: " + queueType
                    + " unknown.");
        }

    }

    /**
     * Enqueue the given VAPEvent to the specified queue
     * 
     * @param message
     *            VAPEvent to enqueue
     * @param queueType
     *            The queue to add it to: IMMEDIATE_QUEUE, VOLATILE_QUEUE,
     *            PERSISTANT_QUEUE, DELAYED_QUEUE
     */
    public void enqueue(VAPEvent message, int queueType) {
        MessageQueue mq = getMessageQueue(queueType);
        mq.enqueue(message);
        // Without this the worker could sleep for its full snooze time before seeing the message.
        getQueueWatcher().wakeUp();
    }

    /**
     * @return QueueWatcher that watches the queues in the QueueSet
     */
    public QueueWatcher getQueueWatcher() {
        return queueWatcher;
    }

}
