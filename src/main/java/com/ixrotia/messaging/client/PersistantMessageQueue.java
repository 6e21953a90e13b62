package com.ixrotia.messaging.client;

import com.ixrotia.common.Installation;
import com.ixrotia.messaging.VAPEvent;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.garderen.portal.log.LogWrapper;

import java.util.LinkedList;

/**
 * Extends MessageQueue to store the queue in the metastore in order to retain
 * the data between server sessions.
 */
class PersistantMessageQueue extends MessageQueue {

    private final static LogWrapper LOG = new LogWrapper(
            PersistantMessageQueue.class, "com.ixrotia.messaging.client");

    /**
     * Built once at class load; the installation serial number gives each installation its own
     * folder.
     */
    protected static final String MESSAGING_METASTORE_FOLDER = "/system/local/"
            + Installation.getSerialNumber() + "/messaging/";

    MessageDestination destination;

    /**
     * @param destination
     *            Destination whose queue is stored
     */
    public PersistantMessageQueue(MessageDestination destination) {
        super(destination);

        this.destination = destination;

        // Needs destination set first, because the stored document is named after it.
        loadQueue();

    }

    /**
     * Restores the queue stored for this destination, if there is one.
     */
    protected void loadQueue() {

        // Creates the folder before the document is fetched or created inside it.
        MetaStore.getDefaultMetaStore().createPath(MESSAGING_METASTORE_FOLDER);

        MetaStoreDocument persistantQueueDocument = MetaStore.getDefaultMetaStore().getDocument(
                MESSAGING_METASTORE_FOLDER, destination.toString(), true);

        try {
            LinkedList storedQueue = (LinkedList) persistantQueueDocument
                    .getObject();
            // A newly created document holds no object, so the queue built by the superclass is
            // kept.
            if (storedQueue != null) {
                queue = storedQueue;
            }
        } catch (Exception e) {
            // Any failure, such as a stored object that is not a LinkedList, keeps the current
            // queue.
            LOG.error(e);
        }

    }

    /**
     * Stores the current queue for this destination.
     */
    protected void persist() {
        MetaStore.getDefaultMetaStore().storeDocument(
                MESSAGING_METASTORE_FOLDER, destination.toString(), queue);
    }

    /**
     * Synchronized in order to atomically enqueue the message and store it to
     * disk.
     * 
     * @see com.ixrotia.messaging.client.MessageQueue#enqueue(com.ixrotia.messaging.VAPEvent)
     */
    public synchronized void enqueue(VAPEvent message) {
        super.enqueue(message);
        persist();
    }

    /**
     * @see com.ixrotia.messaging.client.MessageQueue#removeNextMessage()
     */
    public synchronized VAPEvent removeNextMessage() {
        VAPEvent next = super.removeNextMessage();
        persist();
        return next;
    }

}
