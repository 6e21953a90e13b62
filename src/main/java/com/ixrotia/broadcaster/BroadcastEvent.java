package com.ixrotia.broadcaster;

import java.io.Serializable;

/**
 * A prototype for broadcast events.
 * 
 */
public interface BroadcastEvent extends Serializable
{
  /**
   * Serial version UID for serialization & deserialization.
   */
  public static final long serialVersionUID = 666157566951362233L;
  
  /**
   * Get the type of the event. 
   * This is the prehandling stuff for the listener service to find the corresponding event handler.
   * @return the type of this event
   */
  public String getEventType();
}
