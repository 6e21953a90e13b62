package com.ixrotia.broadcaster;

/**
 * This class defines the interface for broadcast listeners.
 * @see com.ixrotia.broadcaster.Broadcaster
 */
public interface BroadcastListener
{
  /**
   * Callback for received broadcasts.
   * This method is called by the broadcaster implementation.
   * @param event the received event
   */
  public void broadcastReceived(BroadcastEvent event);
}
