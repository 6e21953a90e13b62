/*
 * Checks each message's level against LogConfiguration before anything else, then hands it to a
 * log4j Logger named by subsystem and calling class. LogConfiguration's trace switch decides
 * whether a Throwable goes out as a stack trace or as text in the message.
 */
package com.garderen.portal.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A class's log under one subsystem. A message is written when its level (1 fatal, 2 error,
 * 3 warning, 4 info, 5 debug) is at or below the level that LogConfiguration holds for the
 * subsystem.
 */
public class LogWrapper
{
    public static final int FATAL = 1;
    public static final int ERROR = 2;
    public static final int WARNING = 3;
    public static final int INFO = 4;
    public static final int DEBUG = 5;

    /**
     * Indexed by level number; slot 0 repeats FATAL so the clamp in log() always finds an entry.
     */
    private static final Level[] LEVELS = {Level.FATAL, Level.FATAL, Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG};

    private final Logger logger;
    private final String subsystem;

    /** A log under the caller's package. */
    public LogWrapper(Class caller)
    {
        // A class with no Package object gets the empty subsystem.
        this(caller, caller.getPackage() == null ? "" : caller.getPackage().getName());
    }

    public LogWrapper(Class caller, String subsystem)
    {
        this.subsystem = subsystem;
        // E.g. subsystem a.b with caller x.Y gives the logger a.b.x.Y.
        this.logger = Logger.getLogger(subsystem + "." + (caller == null ? "" : caller.getName()));
        // Additivity lets events reach the appenders of the subsystem's ancestor loggers too.
        this.logger.setAdditivity(true);
    }

    public boolean willLogAtLevel(int level)
    {
        return willLogAtLevel(level, subsystem);
    }

    public boolean willLogAtLevel(int level, String subsystem)
    {
        // With 3 configured, fatal, error and warning pass, and info and debug are dropped.
        return level <= LogConfiguration.getInstance().getLevel(subsystem);
    }

    void log(int level, Object message, Throwable t)
    {
        if (!willLogAtLevel(level))
        {
            return;
        }
        // So error(e) keeps e's trace.
        if (message instanceof Throwable && t == null)
        {
            t = (Throwable) message;
        }
        // With trace off, only the Throwable's toString is appended, e.g. "Load failed:
        // java.io.IOException".
        if (!LogConfiguration.getInstance().isTrace() && t != null)
        {
            message = String.valueOf(message) + ": " + t;
            t = null;
        }
        // Clamps the index: 9 logs as DEBUG, and 0 or below logs as FATAL.
        logger.log(LEVELS[Math.max(0, Math.min(level, DEBUG))], message, t);
    }

    /** Logs the message with the named values beside it; a Throwable among them gives the trace. */
    void logBindings(int level, Object message, java.util.Map bindings)
    {
        Throwable t = null;
        if (bindings == null)
        {
            log(level, message, null);
            return;
        }
        // Takes the first Throwable in the map's iteration order.
        for (java.util.Iterator i = bindings.values().iterator(); i.hasNext() && t == null;)
        {
            Object value = i.next();
            t = value instanceof Throwable ? (Throwable) value : null;
        }
        // The map's toString is appended, e.g. "Save failed {id=7}".
        log(level, message + " " + bindings, t);
    }

    public void fatal(Object message) { log(FATAL, message, null); }
    public void fatal(Object message, Throwable t) { log(FATAL, message, t); }
    public void error(Object message) { log(ERROR, message, null); }
    public void error(Object message, Throwable t) { log(ERROR, message, t); }
    public void error(Object message, java.util.Map bindings) { logBindings(ERROR, message, bindings); }
    public void warning(Object message) { log(WARNING, message, null); }
    public void warning(Object message, Throwable t) { log(WARNING, message, t); }
    public void info(Object message) { log(INFO, message, null); }
    public void info(Object message, Throwable t) { log(INFO, message, t); }
    public void debug(Object message) { log(DEBUG, message, null); }
    public void debug(Object message, Throwable t) { log(DEBUG, message, t); }
}
