package com.ixrotia.broadcaster;

import com.ixrotia.services.Service;

/**
 * This interface defines the api for a broadcast service.
 * It allows to have multiple event handlers that can be
 * registered for a specific event type.
 * 
 * 
 * @see com.ixrotia.broadcaster.BroadcastEvent
 * @see com.ixrotia.broadcaster.BroadcastListener
 */
public interface Broadcaster extends Service
{
  /**
   * Send a broadcast event.
   * Can raise a BroadcasterException if any exception occurs within
   * the implementing specialization.
   * @param event the event to be sent
   */
  public void send(BroadcastEvent event) throws BroadcasterException;
  
  /**
   * Add a listener for a certain event type.
   * @param eventType the type of the event to be listened
   * @param listener the handler to be ivoked
   */
  public void addListener(String eventType, BroadcastListener listener);
  
  /**
   * Remove a listener for a certain event type.
   * @param eventType the type of the event to be listened
   * @param listener the handler to be ivoked
   */
  public void removeListener(String eventType, BroadcastListener listener);
}
