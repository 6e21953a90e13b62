/*
 * Broadcast event that carries only its event type, for notifications where the type alone is the
 * whole message.
 */
package com.ixrotia.broadcaster;

/**
 * An event with no parameters
 *
 */
public final class NoArgEvent implements BroadcastEvent
{
  private static final long serialVersionUID = 1L;
  private String event_type;

  public NoArgEvent(String event_type)
  {
    this.event_type = event_type;
  }

  public String getEventType()
  {
    return event_type;
  }

  public String toString()
  {
    return "BroadcastEvent: " + event_type;
  }
}
