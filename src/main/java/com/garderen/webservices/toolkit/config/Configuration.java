package com.garderen.webservices.toolkit.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * The web service toolkit's settings, read from webservices-toolkit.properties on the class path;
 * a system property of the same name overrides a setting. "soapLogger" names the logger class.
 */
public class Configuration {

    public static final String SETTINGS_RESOURCE = "/webservices-toolkit.properties";

    public static final String LOGGER_SETTING = "soapLogger";

    private static SoapLogger logger;

    /**
     * Returns the configured logger, made once on first use.
     */
    public static synchronized SoapLogger getLogger() {
        if (logger == null) {
            String loggerClassName = getSetting(LOGGER_SETTING);
            try {
                logger = (SoapLogger) Class.forName(loggerClassName).newInstance();
            } catch (Exception exception) {
                throw new IllegalStateException("Cannot create the " + LOGGER_SETTING + " " + loggerClassName + ": " + exception);
            }
        }
        return logger;
    }

    private static String getSetting(String name) {
        Properties settings = new Properties();
        try {
            InputStream in = Configuration.class.getResourceAsStream(SETTINGS_RESOURCE);
            if (in != null) {
                settings.load(in);
                in.close();
            }
        } catch (java.io.IOException exception) {
            throw new IllegalStateException("Cannot read " + SETTINGS_RESOURCE + ": " + exception);
        }
        return System.getProperty(name, settings.getProperty(name));
    }
}
