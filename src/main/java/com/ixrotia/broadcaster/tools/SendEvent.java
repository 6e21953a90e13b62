/*
 * Command-line tool that builds one event from its arguments and sends it through the default
 * service of the broadcaster ServiceManager. On wrong argument counts, a missing broadcaster or a
 * failed send, it prints to stderr and returns rather than exiting with a status.
 */
package com.ixrotia.broadcaster.tools;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.IntEvent;
import com.ixrotia.broadcaster.NoArgEvent;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.services.ServiceManager;

public class SendEvent {
  public static void main(String[] args) {
    if (args.length == 0 || args.length > 2) {
      String msg = "Usage: com.ixrotia.broadcaster.tools.SendEvent event_type [arg]";
      System.err.println(msg);
      return;
    }

    ServiceManager m = ServiceManager.getServiceManager("broadcaster");
    Broadcaster b = (Broadcaster) m.getDefaultService();
    if (b == null) {
      System.err.println("cannot get broadcaster");
      return;
    }

    String event_type = args[0];
    BroadcastEvent event;
    // One argument gives a NoArgEvent. A second argument becomes an IntEvent if Integer.parseInt
    // accepts it, such as "42" or "-7". Otherwise, such as "abc" or "4.2", it becomes a
    // StringEvent.
    if (args.length == 1) {
      event = new NoArgEvent(event_type);
    } else {
      try {
        int arg = Integer.parseInt(args[1]);
        event = new IntEvent(event_type, arg);
      } catch (NumberFormatException ex) {
        event = new StringEvent(event_type, args[1]);
      }
    }

    try {
      b.send(event);
    } catch (BroadcasterException e) {
      System.err.println("event not sent");
      e.printStackTrace();
    }
  }
}
