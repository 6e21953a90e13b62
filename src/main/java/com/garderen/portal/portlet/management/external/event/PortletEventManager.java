/*
 * Bridges portlet events onto a shared topic bus. A listener is wrapped in a subscriber and
 * registered under an event type. firePortletEvent publishes a message named by the event's type,
 * with the event stored as a property, and the subscriber unwraps it and passes it to its
 * listener. Removal works because two subscribers are equal when their listeners are equal, so a
 * fresh wrapper can unsubscribe one made earlier. A single instance is shared through getInstance,
 * and all instances use one static TopicManager.
 */
package com.garderen.portal.portlet.management.external.event;

import com.ixrotia.topic.Subscriber;
import com.ixrotia.topic.TopicManager;
import com.ixrotia.topic.TopicMessage;

public final class PortletEventManager
{
  private static PortletEventManager instance;
  private static final TopicManager topicManager = TopicManager.getInstance();
  /**
   * This is the property key the event travels under. The publisher and the subscriber both use
   * this same literal string.
   */
  private static final String PORTLET_EVENT = "PORTLET_EVENT";
  
  /**
   * Synchronizing the method makes sure concurrent first calls create only one instance.
   */
  public static synchronized PortletEventManager getInstance()
  {
    if (instance == null) {
      instance = new PortletEventManager();
    }
    return instance;
  }
  
  public void addPortletEventListener(String eventType, PortletEventListener listener)
  {
    if (eventType == null) {
      throw new NullPointerException("PortletEventManager.addPortletEventListener(eventType==NULL,PortletEventListener)");
    }
    if (listener == null) {
      throw new NullPointerException("PortletEventManager.addPortletEventListener(eventType,listener==NULL){}");
    }
    PortletEventSubscriber portletEventSubscriber = new PortletEventSubscriber(listener);
    topicManager.subscribe(eventType, portletEventSubscriber);
  }
  
  public void removePortletEventListener(String eventType, PortletEventListener listener)
  {
    if (eventType == null) {
      throw new NullPointerException("PortletEventManager.removePortletEventListener(eventType==NULL,PortletEventListener)");
    }
    if (listener == null) {
      throw new NullPointerException("PortletEventManager.removePortletEventListener(eventType,listener==NULL){}");
    }
    PortletEventSubscriber portletEventSubscriber = new PortletEventSubscriber(listener);
    // This is a new wrapper, but it matches the subscribed one through equals and hashCode, which
    // delegate to the listener.
    topicManager.unsubscribe(eventType, portletEventSubscriber);
  }
  
  public void firePortletEvent(PortletEvent portletEvent)
  {
    if (portletEvent == null) {
      throw new NullPointerException("PortletEventManager.firePortletEvent(portletEvent==NULL)");
    }
    String eventType = portletEvent.getEventType();
    // The message is named by the event type, the same key that listeners subscribe under.
    TopicMessage message = new TopicMessage(eventType);
    message.setProperty("PORTLET_EVENT", portletEvent);
    topicManager.publish(message);
  }
  
  private static class PortletEventSubscriber
    implements Subscriber
  {
    private PortletEventListener listener;
    
    public PortletEventSubscriber(PortletEventListener listener)
    {
      if (listener == null) {
        throw new NullPointerException("PortletEventSubscriber.PortletEventSubscriber(listener==NULL){}");
      }
      this.listener = listener;
    }
    
    public void onMessage(TopicMessage message)
    {
      if (message == null) {
        throw new NullPointerException("PortletEventSubscriber.onMessage(message=NULL){}");
      }
      Object messageContent = message.getProperty("PORTLET_EVENT");
      // A message published without the event property fails here instead of reaching the
      // listener.
      if (messageContent == null) {
        throw new NullPointerException("PortletEventManager.PortletEventSubscriber.onMessage(){messageContent=NULL}");
      }
      // If the property holds something other than a PortletEvent, this cast throws
      // ClassCastException.
      PortletEvent portletEvent = (PortletEvent)messageContent;
      this.listener.onEvent(portletEvent);
    }
    
    public boolean equals(Object other)
    {
      // Equality depends only on the wrapped listener, which is what lets removal find the
      // wrapper.
      return (other instanceof PortletEventSubscriber) && this.listener.equals(((PortletEventSubscriber)other).listener);
    }
    
    public int hashCode()
    {
      return this.listener.hashCode();
    }
  }
}
