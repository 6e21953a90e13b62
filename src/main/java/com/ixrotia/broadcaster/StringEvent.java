package com.ixrotia.broadcaster;

/**
 * An event with one string parameter.
 * 
 * 
 * 
 */
public final class StringEvent implements BroadcastEvent
{
  private static final long serialVersionUID = 1L;
  private String event_type;
  private String arg;

  /**
   * Construct a messageevent.
   */
  public StringEvent(String event_type, String arg)
  {
    this.event_type = event_type;
    this.arg = arg;
  }

  /**
   * Get the event type
   */
  public String getEventType()
  {
    return event_type;
  }

  /**
   * Get the event argument.
   * @return the argument
   */
  public String getArg()
  {
    return arg;
  }

  /**
   * format the event for output
   */
  public String toString()
  {
    return "BroadcastEvent: " + event_type + " " + arg;
  }
}
