package com.garderen.webservices.toolkit.config;

/**
 * The log the web services write to, each message attributed to the calling class.
 */
public interface SoapLogger {

    public void debug(Class caller, String msg);

    public void warning(Class caller, String msg);

    public void error(Class caller, String msg);

    public void error(Class caller, String msg, Throwable e);
}
