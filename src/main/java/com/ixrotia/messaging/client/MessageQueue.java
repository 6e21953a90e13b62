package com.ixrotia.messaging.client;

import com.ixrotia.messaging.VAPEvent;
import com.garderen.portal.log.LogWrapper;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * First-in, first-out queue holding available messages
 * that should be sent to the messaging server for delivery.
 *   
 */
class MessageQueue
{
   static Class cachedClass;

   private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = classForName("com.ixrotia.messaging.client.MessageQueue")) : cachedClass, "com.ixrotia.messaging.client");

    /**
     * Queue kinds passed to QueueSet.enqueue: VOLATILE for unguaranteed sends, PERSISTANT for
     * guaranteed, IMMEDIATE for synchronous, DELAYED for delayed.
     */
    public final static int VOLATILE = 0;

    public final static int PERSISTANT = 1;

    public final static int IMMEDIATE = 2;

    public final static int DELAYED = 3;

    LinkedList queue = new LinkedList();

    /**
     * Main (and only) MessageQueue constructor.
     */
    public MessageQueue(MessageDestination destination)
    {
    }


    /**
     * Places the specified message (typically VAPEvent) in the queue for
     * future delivery.
     */
    public synchronized void enqueue(VAPEvent message)
    {
        queue.addLast(message);
    }


    /**
     * Returns the next message to be sent to the delivery queue without removing it from
     * the queue.
     */
    public synchronized VAPEvent getNextMessage()
    {
        try
        {
            // An empty queue yields null here.
            return (VAPEvent) queue.getFirst();
        }
        catch (NoSuchElementException nseex)
        {
            return null;
        }
    }


    /**
     * Returns the next message to be sent to the delivery queue after
     * removing it from the queue.
     */
    public synchronized VAPEvent removeNextMessage()
    {
        // Unlike getNextMessage, this throws NoSuchElementException on an empty queue.
        return (VAPEvent) queue.removeFirst();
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
