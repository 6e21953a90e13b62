package com.nortafen.hef.util.logging.performance;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Extends the basic java Logger to force a UtilLogRecordJDBCHandler into the handlerchain.
 * 
 * The handler in the chain will By default, use the UtilLogRecordJDBCHandler as the only handler in
 * the chain, unless the loggingconfig file contains a entry for
 * com.nortafen.hef.util.logging.performance.PerformanceLogger.perfLogger.handler=<handler class
 * name> Typical entery in the loggerconfig file would look like:
 * com.nortafen.hef.util.logging.performance.PerformanceLogger.perfLogger.handler=com.nortafen.hef.util.
 * logging.jdbc.JulFileHandler
 */
public class PerformanceLogger extends Logger {

	private static String CLASS_NAME = PerformanceLogger.class.getName();
	public static String PERF_LOGGER_NAME = CLASS_NAME + ".perfLogger";
	/**
	 * A plain logger under the class name, kept apart from the performance logger, used to report
	 * handler setup failures.
	 */
	private static Logger mLogger = Logger.getLogger(CLASS_NAME);

	/**
	 * constructor for PerformanceLogger
	 * 
	 * @param name -
	 *            the name of the logger.
	 * @param resourceBundleName -
	 *            passed to super
	 */
	protected PerformanceLogger(String name, String resourceBundleName) {
		super(name, resourceBundleName);
		configureHandler(name);

	}

	/**
	 * configure the handler in the handler chain for this logger.
	 * 
	 * @param name -
	 *            the name of the logger.
	 */
	protected void configureHandler(String name) {

		// Records go only to the handler added below, never to the parent or root handlers.
		setUseParentHandlers(false);
		LogManager manager = LogManager.getLogManager();
		try {
			Handler handler = null;
			// The key is the logger name plus ".handler". The named class needs a public
			// no-argument constructor. If loading or the cast fails, the exception is logged and
			// the logger is left with no handler.
			String handlerClassName = manager.getProperty(name + ".handler");
			if (handlerClassName != null)
				handler = (Handler) Class.forName(handlerClassName).newInstance();
			else
				handler = new UtilLogRecordJDBCHandler();
			addHandler(handler);
		} catch (Exception e) {
			mLogger.log(Level.SEVERE, "Exception configuring handler", e);
		}
	}

	/**
	 * Helper function to get a PerformanceLogger. Note, this method always uses the predetermined
	 * logger name PERF_LOGGER_NAME. This allows the config file to control what type of handler is
	 * used as well as the default logging level.
	 */
	public static PerformanceLogger getPerfLogger() {
		// The cast fails if a plain Logger with this name was registered with the LogManager
		// first.
		return (PerformanceLogger) getLogger(PERF_LOGGER_NAME, null);
	}

	/**
	 * returns a LOGGER.
	 * 
	 * @param name -
	 *            the name of the Logger.
	 * @param resourceBundleName
	 */
	public static synchronized Logger getLogger(String name, String resourceBundleName) {
		// Synchronized so two callers cannot both create a logger for the same name. This static
		// hides Logger.getLogger(String, String), so only calls through this class create a
		// PerformanceLogger.
		LogManager manager = LogManager.getLogManager();
		Logger retval = manager.getLogger(name);
		if (retval == null) {
			retval = new PerformanceLogger(name, resourceBundleName);
			manager.addLogger(retval);
		} // if
		return retval;
	}
}
