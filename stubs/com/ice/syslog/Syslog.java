/*
 * Stand-in for the syslog client library com.ice.syslog (not served by any package registry):
 * only the members this project calls. Sends a BSD syslog datagram (RFC 3164 form
 * "<PRI>ident: message", PRI = facility * 8 + priority) over UDP to the host and port given.
 */
package com.ice.syslog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Syslog {

	private String mIdent;

	/**
	 * @param ident the tag put before each message
	 * @param logOptions the client's option flags; none changes what is sent
	 */
	public Syslog(String ident, int logOptions) {
		mIdent = ident;
	}

	public void syslog(String host, int port, int facility, int priority, String msg)
			throws SyslogException {
		try {
			byte[] data = ("<" + (facility * 8 + priority) + ">" + mIdent + ": " + msg).getBytes("UTF-8");
			DatagramSocket socket = new DatagramSocket();
			try {
				socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
			} finally {
				socket.close();
			}
		} catch (Exception e) {
			throw new SyslogException("cannot send to " + host + ":" + port + ": " + e);
		}
	}
}
