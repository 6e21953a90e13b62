package com.ixrotia.broadcaster;

import java.util.Hashtable;

/**
 * An event with any number and any type of arguments.
 * 
 */
public class MultiArgEvent implements BroadcastEvent
{
  private static final long serialVersionUID = 1L;
  
  private String eventType;
  private Hashtable args;
  
  /**
   * Construct a messageevent.
   */
  public MultiArgEvent(String eventType, Hashtable args)
  {
    this.eventType = eventType;
    this.args = args;
  }

  /**
   * Get the event type.
   * @return the event type string
   */
  public String getEventType() { return eventType; }
  
  /**
   * Get the arguments.
   * @return the argument table
   */
  public Hashtable getArgs() { return args; }
  
  /**
   * Get an argument.
   * @return the object for the key or null if not found
   */
  public Object getArg(String key)
  {
    return (key != null ? args.get(key) : null);
  }
  
  /**
   * Format event for output.
   * @return the event
   */
  public String toString()
  {
    return "BroadcastEvent: " + eventType + " " + args;
  }
}
