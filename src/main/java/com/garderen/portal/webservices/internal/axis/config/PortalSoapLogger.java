/*
 * Adapts the SOAP toolkit's SoapLogger interface to the portal's static Log facility. Every level
 * method passes the caller class, message and optional throwable unchanged to the Log method of
 * the same level. isDebugging asks Log whether debug output is enabled for the caller's class
 * name.
 */
package com.garderen.portal.webservices.internal.axis.config;

import com.garderen.portal.log.Log;
import com.garderen.webservices.toolkit.config.SoapLogger;

public class PortalSoapLogger implements SoapLogger {

	public PortalSoapLogger() {
		super();
	}

	/**
	 * Checks by the caller's fully qualified class name, so debug output can be enabled per class
	 * in the portal log.
	 */
	public boolean isDebugging(Class caller) {
        // 5 is the portal log's debug level
        return Log.willLogAtLevel(5, caller.getName());
	}

    public void debug(Class caller, String msg) {
        Log.debug(caller, msg);
    }

    public void debug(Class caller, String msg, Throwable e) {
        Log.debug(caller, msg, e);
    }

    public void info(Class caller, String msg) {
        Log.info(caller, msg);
    }

    public void info(Class caller, String msg, Throwable e) {
        Log.info(caller, msg, e);
    }


    public void warning(Class caller, String msg) {
        Log.warning(caller, msg);
    }

    public void warning(Class caller, String msg, Throwable e) {
        Log.warning(caller, msg, e);
    }

    public void error(Class caller, String msg) {
        Log.error(caller, msg);
    }

    public void error(Class caller, String msg, Throwable e) {
        Log.error(caller, msg, e);
    }

    public void fatal(Class caller, String msg) {
        Log.fatal(caller, msg);
    }

    public void fatal(Class caller, String msg, Throwable e) {
        Log.fatal(caller, msg, e);
    }
}
