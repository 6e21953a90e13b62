package com.garderen.webservices.toolkit.config;

import org.apache.axis.AxisEngine;
import org.apache.axis.MessageContext;

/**
 * The web service toolkit's settings. The logger class is named by the Axis engine option
 * "soapLogger" (server-config.wsdd) or else the system property of the same name.
 */
public class Configuration {

    public static final String LOGGER_OPTION = "soapLogger";

    private static SoapLogger logger;

    /**
     * Returns the configured logger, made once on first use.
     */
    public static synchronized SoapLogger getLogger() {
        if (logger == null) {
            String loggerClassName = System.getProperty(LOGGER_OPTION);
            MessageContext context = MessageContext.getCurrentContext();
            if (context != null) {
                AxisEngine engine = context.getAxisEngine();
                if (engine != null && engine.getOption(LOGGER_OPTION) != null) {
                    loggerClassName = (String) engine.getOption(LOGGER_OPTION);
                }
            }
            if (loggerClassName == null) {
                throw new IllegalStateException("No " + LOGGER_OPTION + " is configured");
            }
            try {
                logger = (SoapLogger) Class.forName(loggerClassName).newInstance();
            } catch (Exception exception) {
                throw new IllegalStateException("Cannot create " + loggerClassName + ": " + exception);
            }
        }
        return logger;
    }
}
