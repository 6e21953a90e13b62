package com.ixrotia.messaging.client;

import com.ixrotia.messaging.Delayed;
import com.ixrotia.messaging.VAPEvent;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.garderen.portal.log.LogWrapper;

import java.io.InvalidClassException;
import java.util.TreeMap;

/**
 * Synchronized messaging queue for available messages
 * designed to be sent to the messaging server for delivery.
 * <p>
 * Runtime persistence of the queue is an automatic behavior.  Messages
 * are ordered by the time at which they become due.
 * 
 */
public class DelayedMessageQueue extends PersistantMessageQueue
{
    static Class cachedClass;

    private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = classForName("com.ixrotia.messaging.client.DelayedMessageQueue")) : cachedClass, "com.ixrotia.messaging.client");

    /**
     * Keys are due times in epoch milliseconds, so firstKey always gives the earliest due message.
     */
    TreeMap queue = new TreeMap();

    /**
     * Main (and only) DelayedMessageQueue constructor.
     */
    public DelayedMessageQueue(MessageDestination destination)
    {
        super(destination);
        loadQueue();
    }

    /**
     * Forces the queue to be loaded from the persistent store.
     */
    protected void loadQueue()
    {
        MetaStore.getDefaultMetaStore().createPath(MESSAGING_METASTORE_FOLDER);
        // Stored under "D_" plus the destination's MD5 digest; persist writes to the same
        // document.
        MetaStoreDocument persistantQueueDocument = MetaStore.getDefaultMetaStore().getDocument(MESSAGING_METASTORE_FOLDER, "D_" + destination.toString(), true);
        try
        {
            TreeMap storedQueue = (TreeMap) persistantQueueDocument.getObject();
            // A missing stored map leaves the queue empty. On any read error the error is logged
            // and the empty queue is kept.
            if (storedQueue != null) queue = storedQueue;
        }
        catch (Exception ex)
        {
            if (ex instanceof InvalidClassException)
            {
                LOG.error("If using a Beta build of Vignette Portal v3.5 or if recently upgrading from Vignette Portal v3.5 Beta to Vignette Portal v3.5 gold, the following exception can be ignored:");
            }
            LOG.error(ex);
        }
    }


    /**
     * Places the specified message (typically VAPEvent) in the queue for
     * delivery once its delay has passed.
     */
    public synchronized void enqueue(VAPEvent message)
    {
        long now = System.currentTimeMillis();
        long delay = 0L;
        try
        {
            // Messages that do not implement Delayed are due at once.
            delay = ((Delayed) message).getDelayMillis();
        }
        catch (ClassCastException ex)
        {
            delay = 0L;
        }
        Long dueTime = new Long(now + delay);
        //messages due at the same millisecond must not replace each other
        while (queue.containsKey(dueTime)) dueTime = new Long(dueTime.longValue() + 1);
        queue.put(dueTime, message);
        // Every enqueue and every removal writes the whole map back to the store.
        persist();
    }

    /**
     * Forces the specified queue to be stored in the persistent store.
     */
    protected void persist()
    {
        MetaStore.getDefaultMetaStore().storeDocument(
                         MESSAGING_METASTORE_FOLDER, 
                         "D_" + destination.toString(),
                         queue);
    }


    /**
     * Returns the next message to be sent to the delivery queue without removing it from
     * the queue.
     */
    public synchronized VAPEvent getNextMessage()
    {
        long now = System.currentTimeMillis();
        if (queue.size() > 0)
        {
            Long nextTime = (Long) queue.firstKey();
            // A message is returned only once its due time is strictly earlier than now; otherwise
            // null.
            if (nextTime.longValue() < now) return (VAPEvent) queue.get(nextTime);
        }
        return null;
    }


    /**
     * Returns the next message to be sent to the delivery queue after
     * removing it from the queue.
     */
    public synchronized VAPEvent removeNextMessage()
    {
        if (queue.size() > 0)
        {
            // Takes the earliest entry whether or not its due time has passed.
            Long nextTime = (Long) queue.firstKey();
            VAPEvent message = (VAPEvent) queue.remove(nextTime);
            persist();
            return message;
        }
        return null;
    }
   
    static Class classForName(String className)
    {
       Class clazz = null;
       try
       {
          clazz = Class.forName(className);
       }
       catch (ClassNotFoundException e)
       {
          throw new NoClassDefFoundError(e.getMessage());
       }
       return clazz;
    }
}
