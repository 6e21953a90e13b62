/*
 * Publishes broadcast events to a JMS topic and receives them from that topic, passing each
 * received event to handleEvent when a listener is registered for its type. init reads the
 * settings, start builds the JNDI context, connection, two sessions, publisher and subscriber and
 * then starts the connection, and stop closes the connection. send writes event type, payload
 * length and serialized bytes into a stream message, and onMessage reads them back in that order.
 * While the connection is not fully set up, send drops events and calls restart at most once per
 * retry interval.
 */
package com.ixrotia.broadcaster.jms;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.GenericBroadcaster;
import com.ixrotia.common.SerializationUtils;
import com.ixrotia.services.ServiceConfig;
import com.garderen.portal.log.LogWrapper;

import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.StreamMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JMSBroadcaster.
 * 
 * This is a broadcaster implementation that uses JMS for message transport.
 * It has no fault tolerance mechanism - if an error occurs while sending
 * a message, the message is dropped.
 * 
 */
public class JMSBroadcaster extends GenericBroadcaster implements MessageListener
{
  /**
   * Filled on first use by the LOG initializer below; it is declared first, so it is still null
   * then and loadClass runs.
   */
  static Class jmsBroadcasterClass;

  /**
   * Logger.
   */
  private static final LogWrapper LOG = new LogWrapper((jmsBroadcasterClass == null ? (jmsBroadcasterClass = loadClass("com.ixrotia.broadcaster.jms.JMSBroadcaster"))
      : jmsBroadcasterClass), "com.ixrotia.broadcaster.jms");  
  
  private TopicConnection topicConnection = null;
  private TopicSession publisherSession =  null;
  private TopicSession subscriberSession =  null;
  private TopicPublisher topicPublisher = null;
  private String providerURL;
  private String initialContextFactory;
  private String connectionFactoryName;
  private String topicName;
  private boolean persistent;
  private boolean createTopic;
  
  /** retry mechanism  before sending a message to see if the server is still down*/
  private static long lastRetryTime = System.currentTimeMillis();
  private static final long RETRY_INTERVAL = 5000; // in mSeconds

  public void init(ServiceConfig config)
  {
    super.init(config);
    
    // A null here and for providerurl leaves the matching JNDI property unset in startJMS, so
    // InitialContext uses its environment defaults.
    initialContextFactory = config.getInitParameter("initialcontextfactory", null);
    providerURL = config.getInitParameter("providerurl", null);
    connectionFactoryName = config.getInitParameter("factory", "TopicConnectionFactory");
    topicName = config.getInitParameter("topic", "VignetteBroadcasterTopic");
    // Boolean.valueOf is true only for "true" in any case, so a missing or other value gives
    // non-persistent delivery; createtopic works the same way.
    persistent = Boolean.valueOf(config.getInitParameter("persisted", null)).booleanValue();
    createTopic = Boolean.valueOf(config.getInitParameter("createtopic", null)).booleanValue();
  }

  public void start() throws BroadcasterException
  {
    super.start();
    // Messages reach the subscriber only after topicConnection.start below, so startJMS must
    // finish first; if it throws, start stops there.
    startJMS();
    
    try {
      topicConnection.start();
      LOG.info("[broadcaster.jms] JMSBroadcaster.start(): TopicConnection started successfully");
    }
    catch (JMSException ex)
    {
      if (topicConnection != null)
      {
        try
        {
          topicConnection.close();
        }
        catch (JMSException e)
        {
        }
        topicConnection = null;
      }
      throw new BroadcasterException(ex);
    }

  }

  /**
   * Only the connection is closed and cleared; the sessions and publisher keep their references,
   * but isJMSStarted still reports false because it needs topicConnection.
   */
  public void stop()
  {
    if (topicConnection != null)
    {
      try
      {
        topicConnection.close();
        
      }
      catch (JMSException ex)
      {
      }
      topicConnection = null;
    }
  }

  public void send(BroadcastEvent event) throws BroadcasterException {
    // All four connection fields must be non-null, which holds only after a successful startJMS
    // and before stop.
    if(isJMSStarted()) {
      try
      {
        byte[] byteArray = SerializationUtils.getSerializedObjectData(event);
        StreamMessage message = publisherSession.createStreamMessage();
        // The write order here, string, int, bytes, is the order onMessage reads, so both must
        // change together.
        message.writeString(event.getEventType());
        message.writeInt(byteArray.length);
        message.writeBytes(byteArray);
        // persistent selects PERSISTENT or NON_PERSISTENT delivery; priority and time-to-live stay
        // at the JMS defaults.
        if (persistent)
          topicPublisher.publish(message, DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY, Message.DEFAULT_TIME_TO_LIVE);
        else
          topicPublisher.publish(message, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, Message.DEFAULT_TIME_TO_LIVE);
  
      }
      catch (javax.jms.IllegalStateException ex) {
        LOG.error("[broadcaster.jms] JMSBroadcaster.send(): JMS Server unavailable. Please Reastart JMS Server at " + providerURL, ex);
        // IllegalStateException is a subclass of JMSException, so it must be caught first; this
        // case calls restart and throws, while other JMS errors are only logged.
        restart();
        throw new BroadcasterException(ex.toString());
      }      
      catch (JMSException ex)
      {
        // send failed - message is lost
        LOG.error("[broadcaster.jms] JMSBroadcaster.send(): send failed - dropping message", ex);
      }
    } else {
      LOG.info("[broadcaster.jms] JMSBroadcaster.send(): JMS Server unavailable. Dropping message.");
      // lastRetryTime is static, so the interval is shared by every instance. Example: with
      // lastRetryTime 1000, a send at 6001 calls restart, a send at 6000 does not.
      if (System.currentTimeMillis() > lastRetryTime + RETRY_INTERVAL) {
        lastRetryTime = System.currentTimeMillis();
        restart();
      }
    }
  }
  
  public void onMessage(Message message)
  {
    // cast to streammsg
    // get event type
    // if a listener is registered for the event type, get bytearray and deserialize and handle event
    
    try
    { 
      // A non-stream message, or a payload that does not deserialize to a BroadcastEvent, ends in
      // the ClassCastException branch.
      StreamMessage streamMessage = (StreamMessage) message;
      String eventType = streamMessage.readString();

      // Without a registered listener the length and bytes are never read, so the payload is not
      // deserialized.
      if (listenerRegisteredForEvent(eventType)) {
        int length = streamMessage.readInt();
        byte[] arrayBuffer = new byte[length];
        streamMessage.readBytes(arrayBuffer);
        BroadcastEvent event = (BroadcastEvent)SerializationUtils.getObjectFromData(arrayBuffer);
        
        handleEvent(event);
      }
    }
    catch (JMSException ex)
    {
      LOG.error("[broadcaster.jms] JMSBroadcaster.onMessage(): message receive failed", ex);
    }
    catch (ClassCastException ex)
    {
      LOG.error("[broadcaster.jms] JMSBroadcaster.onMessage(): invalid broadcast message", ex);
    }
  }
  

  protected void finalize() throws Throwable
  {
    // Closing the connection here covers objects collected without an explicit stop.
    stop();
    super.finalize();
  }

  private void startJMS() throws BroadcasterException
  {
    Properties properties = new Properties();
    if (initialContextFactory != null)
    {
      // Properties are set only when configured, so an absent value falls back to the JNDI
      // defaults.
      properties.setProperty(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
     
    }
    if (providerURL != null)
    {
      properties.setProperty(Context.PROVIDER_URL, providerURL);
     
    }
    try
    {
      Context jndiContext = new InitialContext(properties);
      TopicConnectionFactory topicConnectionFactory = (TopicConnectionFactory) jndiContext.lookup(connectionFactoryName);
      topicConnection = topicConnectionFactory.createTopicConnection();
      publisherSession = topicConnection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
      subscriberSession = topicConnection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
      Topic topic = null;
      if(!createTopic) {
        topic = (Topic) jndiContext.lookup(topicName);
      } else {
        topic = publisherSession.createTopic(topicName);
      }
      topicPublisher = publisherSession.createPublisher(topic);
      // noLocal true keeps messages published on this connection from coming back to this
      // subscriber, so a broadcaster does not handle its own events.
      TopicSubscriber topicSubscriber = subscriberSession.createSubscriber(topic, null, true); // noLocal set to true
      topicSubscriber.setMessageListener(this);
      LOG.debug("[broadcaster.jms] JMSBroadcaster.startJMS(): JMS connection created successfully");
    }
    catch (NamingException ex)
    {
      // stop clears the connection so a partly built setup is closed before the error is rethrown.
      stop();
      throw new BroadcasterException(ex);
    }
    catch (JMSException ex)
    {
      stop();
      throw new BroadcasterException(ex);
    }
  }
  
  private boolean isJMSStarted() {
    boolean result = false;
    if (topicConnection != null && publisherSession != null && subscriberSession != null && topicPublisher != null) {
      result = true;
    }
    return result;
  }
  
  // class lookup helper
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // The checked exception becomes an error, so the static LOG initializer needs no try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }  
}
