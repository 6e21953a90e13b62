/*
 * Command-line diagnostic that prints what the JVM sees for the local host and for every address
 * its host name resolves to, passing each one to dumpHost. A failed lookup exits with status 1.
 */
package com.nortafen.hef.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * a simple class that prints the address information of the local host
 * and of every address that its host name resolves to.
 *
 */

public class IPSnoop {

  /** Main method.
   */
  public static void main(String args[]) {
    IPSnoop app = new IPSnoop();
    InetAddress addr = null;


    System.out.println("Getting host via getLocalHost");
   try {
      addr = InetAddress.getLocalHost();
      app.dumpHost(addr);
      System.out.println("Getting addresses by hostname for hostname:" + addr.getHostName());
      InetAddress addrs[] = InetAddress.getAllByName(addr.getHostName());
      System.out.println("returned " + addrs.length + " address(s)");
      for(int i = 0; i < addrs.length; i++) {
          System.out.println("Getting address " + (i + 1));
          app.dumpHost(addrs[i]);
      }
    } catch (UnknownHostException e) {
      System.err.println("Unknown Host exception");
      e.printStackTrace();
      System.exit(1);
    }
  }

  public void dumpHost(InetAddress addr) throws UnknownHostException {
    System.out.println("\tCanonical HostName:" + addr.getCanonicalHostName());
    System.out.println("\tHostName:" + addr.getHostName());
    System.out.println("\tip address:" + addr.toString());
    System.out.println("\tisLoopback:" + addr.isLoopbackAddress());
    // Rebuilding from the raw address bytes gives an InetAddress with no host name attached, so
    // its printout shows the bare address next to the resolved one above.
    InetAddress newAddr = InetAddress.getByAddress(addr.getAddress());
    System.out.println("\taddress from getByAddress:" + newAddr.toString());
  }
}
