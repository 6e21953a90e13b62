/*
 * Broadcast event that carries one int argument next to its event type; listeners read the value
 * through getArg after they match the type.
 */
package com.ixrotia.broadcaster;

public final class IntEvent implements BroadcastEvent
{
  private static final long serialVersionUID = 1L;
  private String event_type;
  private int arg;

  public IntEvent(String event_type, int arg)
  {
    this.event_type = event_type;
    this.arg = arg;
  }

  public String getEventType()
  {
    return event_type;
  }

  public int getArg()
  {
    return arg;
  }

  /**
   * For type "t" with argument 5, this gives "BroadcastEvent: t 5".
   */
  public String toString()
  {
    return "BroadcastEvent: " + event_type + " " + arg;
  }
}
