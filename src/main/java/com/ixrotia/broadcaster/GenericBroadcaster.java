package com.ixrotia.broadcaster;

import com.ixrotia.common.Installation;
import com.ixrotia.common.internal.DipolarMap;
import com.ixrotia.services.GenericService;
import com.ixrotia.services.ServiceConfig;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Generic implementation of a broadcaster service.
 * Listeners are registered per event type (see BroadcastEvent.getEventType()).
 * The special event type <i>*</i> refers to all event types.
 * 
 * Listeners can be registered via the serivce interface, and via service configuration
 * at startup.
 * A listener is defined by the property <i>listener.<event type></i>, and the type
 * of the listener is defined by its class name, i.e. <i>listener.<event type>=<listener class name></i>.
 * Currently the listener's constructor must be parameterless, and no parameters are
 * passed.
 */
public abstract class GenericBroadcaster extends GenericService implements Broadcaster
{
  static Class genericBroadcasterClass;

  /**
   * Logger.
   */
  private static final LogWrapper LOG = new LogWrapper((genericBroadcasterClass == null ? (genericBroadcasterClass = loadClass("com.ixrotia.broadcaster.GenericBroadcaster"))
      : genericBroadcasterClass), "com.ixrotia.broadcaster");

  /**
   * Some broadcaster info.
   */
  protected String serviceInfo = "";
  
  /**
   * An identifier for the broadcaster instance.
   */
  private String broadcasterID = Installation.getInstanceGUID();
  
  /**
   * The list of registered listeners.
   * It contains a map of lists per event type.
   */
  private DipolarMap listeners = new DipolarMap(new HashMap(), new HashMap());

  
  /**
   * Init the service.
   */
  public void init(ServiceConfig config)
  {
    super.init(config);
    final String prefix = "listener.";
    final int prefixLength = prefix.length();
    
    // read some broadcaster info from config
    serviceInfo = config.getInitParameter("info", serviceInfo);
    
    // register listeners
    BroadcastListener listener;
    String eventType, className;
    Class listenerClass;

    Enumeration names = config.getInitParameterNames();
    
    while (names.hasMoreElements())
    {
      String name = (String)names.nextElement();
      
      if (name.startsWith(prefix))
      {
        eventType = name.substring(prefixLength);
        
        // try to create listener for this event type
        className = config.getInitParameter(name);
        try
        {
          listenerClass = Class.forName(className);
          listener = (BroadcastListener)(listenerClass.newInstance());
          
          // register new listener
          addListener(eventType, listener);
        }
        catch (Exception ex)
        {
          LOG.error("cannot load event listener for '" + eventType + "' - skipped", ex);
        }
      }
    }
    
  }

  /**
   * Start or initialize the broadcast service.
   * Can raise a BroadcasterException if any exception occurs within
   * the implementing specialization (e.g. a transport layer failure).
   */
  public void start() throws BroadcasterException {
  }

  public void restart() throws BroadcasterException {
    stop();
    start();
  }
  
  /**
   * Get some info strings.
   */
  public String getServiceInfo()
  {
    return serviceInfo;
  }

  /**
   * Add a listener for a certain event type.
   * @param eventType the type of the event to be listened
   * @param listener the handler to be invoked
   */
  public void addListener(String eventType, BroadcastListener listener)
  {
    ArrayList listenerList = (ArrayList)listeners.get(eventType);
    
    if (listenerList == null)
      listenerList = (ArrayList)listeners.putIfNotContained(eventType, new ArrayList());
      
    synchronized (listenerList)
    {
      if (!listenerList.contains(listener))
      {
        listenerList.add(listener);
        LOG.debug("listener installed for '" + eventType + "'");
      }
    }
    
  }
  
  /**
   * Remove a listener for a certain event type.
   * @param eventType the type of the event to be listened
   * @param listener the handler to be invoked
   */
  public void removeListener(String eventType, BroadcastListener listener)
  {
    ArrayList listenerList = (ArrayList)listeners.get(eventType);
    
    if (listenerList == null || listenerList.isEmpty()) return;
    
    synchronized (listenerList)
    {
      if (listenerList.remove(listener))
        LOG.debug("listener removed for '" + eventType + "'");
    }
  }
  
  /**
   * Invoke the listener functions for this event.
   * A listener can be registered for a specific event type, or the special event type '*'
   * which is handled for every event.
   * @param event the broadcast event
   */
  protected void handleEvent(BroadcastEvent event)
  {
    String eventType = event.getEventType();
    callEventHandlers(eventType, event);
    callEventHandlers("*", event);
  }
  
  /**
   * Check wether we have a listener registered for a certain event type.
   * If a listener is registered for the '*' type, the result will be true
   * even for unknown types.
   * @param eventType the type of the event to be checked for listeners
   * @return true if a listener is registered for this event type, false otherwise
   */
  protected boolean listenerRegisteredForEvent(String eventType)
  {
    ArrayList listenerList = (ArrayList)listeners.get(eventType);
    
    if (listenerList != null && !listenerList.isEmpty())
      return true;
    
    // if listener is registered for all events return true
    listenerList = (ArrayList)listeners.get("*");
    
    if (listenerList != null && !listenerList.isEmpty())
      return true;
    
    return false;
  }
  
  /**
   * This is the main event handler routine.
   * A listener can be registered for a specific event type, or the special event type '*'
   * which is handled for every event.
   * @param eventType the type of event (key of corresponding listeners)
   * @param event the occured event
   */
  private void callEventHandlers(String eventType, BroadcastEvent event)
  {
    ArrayList listenerList = (ArrayList)listeners.get(eventType);
    
    if (listenerList == null || listenerList.isEmpty()) return;
    
    synchronized (listenerList)
    {
      for (Iterator iter = listenerList.iterator(); iter.hasNext();)
      {
        BroadcastListener listener = (BroadcastListener)iter.next();
        
        listener.broadcastReceived(event);
      }
    }
  }

  /**
   * Return an identifier for this broadcaster instance.
   * @return a String that identifies this broadcaster instance uniquely
   */
  protected String getBroadcasterID()
  {
    return broadcasterID;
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
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
