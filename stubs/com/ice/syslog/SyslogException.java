/*
 * Stand-in for the syslog client library com.ice.syslog (not served by any package registry):
 * only the members this project calls. Thrown when a message cannot be sent or a name is unknown.
 */
package com.ice.syslog;

public class SyslogException extends Exception {

	public SyslogException(String msg) {
		super(msg);
	}
}
