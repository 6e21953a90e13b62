/*
 * Command-line listener that loads watcher.properties, creates and starts its own broadcaster
 * service from the system properties, and prints each event delivered to it to stdout. Any failure
 * during setup is printed and ends main.
 */
package com.ixrotia.broadcaster.tools;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.common.Props;
import com.ixrotia.services.Service;
import com.ixrotia.services.ServiceConfig;

public class WatchEvents implements BroadcastListener {

  /**
   * Registers itself during construction, so the caller needs to keep no reference for it to go on
   * receiving events.
   */
  WatchEvents(Broadcaster b, String event_type) {
    b.addListener(event_type, this);
  }

  public void broadcastReceived(BroadcastEvent e) {
    System.out.println(e);
  }

  public static void main(String[] args) {
    Props.justLoadProperties("watcher.properties", false);
    try {
      ServiceConfig config = new ServiceConfig("broadcaster", "default", System.getProperties());
      Service s = config.createService();
      s.start();

      Broadcaster b = (Broadcaster)s;

      // Registers under the event type "*". The sleep loop never ends, so the tool runs until the
      // process is stopped.
      new WatchEvents(b, "*");
      while (true) {
        Thread.sleep(100000);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
  }
}
