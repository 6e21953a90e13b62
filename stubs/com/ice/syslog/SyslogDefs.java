/*
 * Stand-in for the syslog client library com.ice.syslog (not served by any package registry):
 * only the members this project calls. Maps syslog priority (severity) and facility names to their
 * numeric codes.
 */
package com.ice.syslog;

public class SyslogDefs {

	private static final String[] PRIORITIES = {
		"emerg", "alert", "crit", "err", "warning", "notice", "info", "debug" };

	private static final String[] FACILITIES = {
		"kern", "user", "mail", "daemon", "auth", "syslog", "lpr", "news", "uucp", "cron",
		"authpriv", "ftp", "ntp", "security", "console", "clock",
		"local0", "local1", "local2", "local3", "local4", "local5", "local6", "local7" };

	public static int getPriority(String name) throws SyslogException {
		return indexOf(PRIORITIES, name, "priority");
	}

	public static int getFacility(String name) throws SyslogException {
		return indexOf(FACILITIES, name, "facility");
	}

	private static int indexOf(String[] names, String name, String what) throws SyslogException {
		for (int i = 0; name != null && i < names.length; i++) {
			if (names[i].equalsIgnoreCase(name.trim())) {
				return i;
			}
		}
		throw new SyslogException("unknown syslog " + what + " '" + name + "'");
	}
}
