/*
 * Keeps one ResponseTimeLogger for each name, registered with the LogManager under className plus
 * the name, and each new instance gets its own ResponseTimeJDBCHandler.
 */
package com.nortafen.hef.util.logging.responsetime;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Logger that sends its records to the database through a ResponseTimeJDBCHandler.
 */
public class ResponseTimeLogger extends Logger
{

    private Logger mLogger;

    private static final String className = "com.nortafen.hef.util.logging.responsetime.ResponseTimeLogger";

    public ResponseTimeLogger(String name, String resourceBundleName)
    {
        super(name,resourceBundleName);
        mLogger = Logger.getLogger(ResponseTimeLogger.class.getName());
        try
        {
            this.addHandler(new ResponseTimeJDBCHandler());
        }
        catch (Exception e)
        {
            mLogger.log(Level.SEVERE,"Error instantiating the constructor. " + e.getLocalizedMessage());
        }
    }

    /**
     * Hides Logger.getLogger, so only calls made through this class get the prefixed,
     * handler-equipped logger. Being synchronized stops two callers from both creating and
     * registering the same name.
     */
    public static synchronized Logger getLogger(String name)
    {

        LogManager manager = LogManager.getLogManager();
        Logger retval = manager.getLogger(className + "." + name);
        if (retval == null)
        {
            // A null resource bundle name means the logger uses no localization bundle.
            retval = new ResponseTimeLogger(className + "." + name,null);
            manager.addLogger(retval);
        }
        return retval;
    }

}
