package com.ixrotia.messaging.client;

import com.ixrotia.common.Installation;
import com.ixrotia.common.internal.SignedObjectUtils;
import com.ixrotia.messaging.MessagingDeliveryException;
import com.ixrotia.messaging.VAPEvent;
import com.garderen.portal.log.LogWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Singleton class for sending and receiving messages to a Vignette Portal messaging server.
 * <p>
 * Example of usage: 
 * <blockquote><pre>
 * class SampleClass
 * {
 *   void someMethod()
 *   {
 *     ...
 *     MessageClient.getInstance().send(payload, true);
 *   }
 * }
 * 
 * </pre></blockquote>
 * 
 */
public class MessageClient
{

   static Class cachedClass;
	
   private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = classForName("com.ixrotia.messaging.client.MessageClient")) : cachedClass, "com.ixrotia.messaging.client");
	
   /**
    * Folder path keyed by this installation's serial number.
    */
   static String MESSAGING_METASTORE_FOLDER = "/system/local/" + Installation.getSerialNumber() +  "/messaging/";

   private static volatile MessageClient singletonInstance = null;
	private static Object singletonMutex = new Object();
	
	
	/**
	 * One QueueSet per destination. MessageDestination equality goes by URL, so equal URLs share a
	 * set.
	 */
	private Map queueSets = Collections.synchronizedMap(new HashMap());
	
	private String defaultServer; 
	
	private MessageDestination defaultDestination;
	
	
	/**
	 * MessageClient constructor.
	 */
	private MessageClient()
	{
		try
        {
            // A missing URL property is turned into SecurityException, so it takes the same logged
            // path as a signature failure. defaultDestination then stays null.
            Properties signedProperties = SignedObjectUtils.getDefaultSignedProperties();
            defaultServer = signedProperties.getProperty("messaging.client.default.url");
            if (defaultServer == null) throw new SecurityException("Property: messaging.client.default.url was null.");
            // Null when the URL is malformed.
            defaultDestination = MessageDestination.createDestinationForURL(defaultServer);
            //force loading of default queues
            getQueueSet(defaultDestination);
        }
        catch (SecurityException ex)
        {
        	//we'll catch and report
            LOG.fatal("MessageClient: Security exception while loading default signed properties!  You may need a new properties.sss file (contact Vignette support).");
        }
	}
	
	
	/**
	 * MessageClient is a singleton class. Access exclusively via the getInstance() method.
	 */
	public static MessageClient getInstance()
	{
	   // The first check is an unlocked fast path. The recheck under the lock keeps a second
	   // waiting thread from creating another instance.
	   if (singletonInstance == null)
       {
	      //synchronize on singleton so instantiation only occurs once
	      synchronized (singletonMutex)
	      {
	         //recheck singletonInstance - we may have waited 
	         if (singletonInstance == null)
	         {
	            // - get the signed properties
	            Properties signedProperties = SignedObjectUtils.getDefaultSignedProperties();
	        
	            // if canSeeInternet is set to 'False' return an IntranetMessageClient,
	            // otherwise return a regular old MessageClient
	            if( Boolean.valueOf(signedProperties.getProperty("installation.canSeeInternet", "True")).booleanValue() ) 
	            {
	               // Boolean.valueOf accepts "true" in any case. An absent property counts as
	               // true; any other value selects intranet mode.
	               singletonInstance = new MessageClient();
	            }
	            else
	            {
	               LOG.info("Internet Messaging Disabled.");
	               // An inner class needs an enclosing instance, hence the extra MessageClient.
	               // Its own constructor also runs the MessageClient constructor, so the default
	               // queues are loaded again.
	               singletonInstance = new MessageClient().new IntranetMessageClient();
	            }
	         } 
	      }
       }
		return singletonInstance;
	}

	/**
	 * Returns the QueueSet for the specified destination directly from the map, or creates
	 * a new one if none is pre-existing.
	 */
	private QueueSet getQueueSet(MessageDestination destination)
	{
		// Creation is locked on the map and rechecked inside, so only one QueueSet is made per
		// destination.
		QueueSet queueSet = (QueueSet) queueSets.get(destination);
		if (queueSet == null)
		{
			//synchronize on queueSets so QueueSet creation only
			//ever happens once for a specified destination
			synchronized (queueSets)
			{
				//recheck queueSet - we may have waited 
				queueSet = (QueueSet) queueSets.get(destination);
				if (queueSet == null)
				{
					queueSet = new QueueSet(destination);
					queueSets.put(destination, queueSet);
				}
			}
		}
		return queueSet;
	}

	
	/**
	 * Sends an asynchronous message to the specified destination with a reliability
	 * as defined by the boolean <code>guaranteed</code>
	 */
	public void send(VAPEvent message, boolean guaranteed, MessageDestination destination)
	{
		QueueSet queueSet = getQueueSet(destination);
		if (guaranteed)
		{
			// Guaranteed messages go to the persistent queue, others to the volatile one.
			queueSet.enqueue(message, MessageQueue.PERSISTANT);
		}
		else
		{
			queueSet.enqueue(message, MessageQueue.VOLATILE);
		}
	}


	/**
	 * Sends an Asynchronous Message to the default <code>MessageDestination</code>.
	 * The default destination is specified by the value of the signed property: "messaging.client.default.url".
	 * @see com.ixrotia.messaging.client.MessageClient#send(VAPEvent,boolean,MessageDestination)
	 */
	public void send(VAPEvent message, boolean guaranteed)
	{
		send(message, guaranteed, defaultDestination);
	}


	/**
	 * Sends a Synchronous Message to the specified <code>MessageDestination</code>.
	 * The requesting thread waits for the response for at most the specified number
	 * of milliseconds.
	 * @param message The <code>VAPEvent</code> message that will be sent
	 */
	public ResponseEvent sendSynchronous(VAPEvent message, MessageDestination destination, long timeout) throws MessagingDeliveryException
	{
		QueueSet queueSet = getQueueSet(destination);
		// The handle carries the timeout; getResponse returns the reply or throws
		// MessagingDeliveryException.
		ResponseHandle responseHandle = new ResponseHandle(message, timeout);
		queueSet.enqueue(responseHandle, MessageQueue.IMMEDIATE);
		return responseHandle.getResponse();
	}

	
	/**
	 * Sends a Synchronous Message to the default <code>MessageDestination</code>.
	 * <p>
	 * The default destination is specified by the value of the signed property: "messaging.client.default.url".
	 * @see com.ixrotia.messaging.client.MessageClient#sendSynchronous(VAPEvent,MessageDestination,long)
	 */
	public ResponseEvent sendSynchronous(VAPEvent message, long timeout) throws MessagingDeliveryException
	{
		return sendSynchronous(message, defaultDestination, timeout);
	}

	
	/**
	 * Sends a Delayed Delivery message to the specified <code>MessageDestination</code>.
	 * @see com.ixrotia.messaging.Delayed
	 */
	public void sendDelayed(VAPEvent message, MessageDestination destination)
	{
		QueueSet queueSet = getQueueSet(destination);
		queueSet.enqueue(message, MessageQueue.DELAYED);
	}
	

	/**
	 * Sends a Delayed Delivery message to the default <code>MessageDestination</code>.
	 * The default destination is specified by the value of the signed property: "messaging.client.default.url".
	 * 
	 * @see com.ixrotia.messaging.Delayed
	 */
	public void sendDelayed(VAPEvent message)
	{
		sendDelayed(message, defaultDestination);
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

   /**
    * Used when the installation cannot see the internet. Asynchronous and delayed sends are
    * dropped silently, and synchronous sends always throw.
    */
   private class IntranetMessageClient extends MessageClient
   {
      private IntranetMessageClient() { }
 
      public void send(VAPEvent message, boolean guaranteed) { }
  
      public void send(VAPEvent message, boolean guaranteed, MessageDestination destination) { }

      public void sendDelayed(VAPEvent message) { }

      public void sendDelayed(VAPEvent message, MessageDestination destination) { }

      public ResponseEvent sendSynchronous(VAPEvent message, long timeout) throws MessagingDeliveryException {
         throw new MessagingDeliveryException("Message client in Intranet mode.  Cannot send synchronous messages.");
      }

      public ResponseEvent sendSynchronous(VAPEvent message, MessageDestination destination, long timeout) throws MessagingDeliveryException {
         throw new MessagingDeliveryException("Message client in Intranet mode.  Cannot send synchronous messages.");
      }
    }
}
