/*
 * Wraps another Broadcaster and forwards every listener, lifecycle and info call to it unchanged,
 * except send, which can be switched off. A single static flag decides whether events pass through
 * or are only logged at debug level. The flag is shared by every wrapper in the JVM, and nothing
 * here clears it once enableGagging sets it.
 */
package com.ixrotia.broadcaster.tools;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceException;
import com.garderen.portal.log.LogWrapper;

public class BroadcastWrapper implements Broadcaster {
  private static final LogWrapper LOG = new LogWrapper(BroadcastWrapper.class, "com.ixrotia.broadcaster.tools");

  private Broadcaster target;
  /**
   * Because the flag is static, one call to enableGagging silences all wrappers at once. It starts
   * false, so events pass until that call.
   */
  private static boolean gag = false;

  public BroadcastWrapper(Broadcaster target) {
    this.target = target;
  }

  public void send(BroadcastEvent e) throws BroadcasterException {
    // When gagged, the event is dropped without an exception, so callers cannot tell it was not
    // delivered. Only the debug log records its event type.
    if (!gag) {
      target.send(e);
    } else {
      LOG.debug("[BroadcastWrapper] Broadcast Blocked (Event Type: " + e.getEventType() + ")");
    }
  }

  public void addListener(String eventType, BroadcastListener l) {
    target.addListener(eventType, l);
  }
  
  public void removeListener(String eventType, BroadcastListener l) {
    target.removeListener(eventType, l);
  }

  public void init(ServiceConfig config) {
    target.init(config);
  }

  public void start() throws ServiceException {
    target.start();
  }

  public void stop() {
    target.stop();
  }
  
  public void restart() throws ServiceException {
    target.restart();
  }

  public String getServiceInfo() {
    return target.getServiceInfo();
  }
  
  public String getID() {
    return target.getID();
  }
  
  public String getName() {
    return target.getName();
  }
  
  public String getDescription() {
    return target.getDescription();
  }
  
  /**
   * One-way switch: there is no matching method to turn forwarding back on.
   */
  public static void enableGagging() {
    gag = true;
  }
}
