package com.nortafen.hef.util.logging.audit;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Extends the basic java Logger to force an audit handler into the handler chain. The handler is
 * the class named by the LogManager property "<logger name>.handler", for example
 * com.nortafen.hef.util.logging.audit.HEFAuditLogger1_3.auditLogger.handler=
 * com.nortafen.hef.util.logging.audit.AuditServiceSyslogHandler; without it the records go to an
 * AuditServiceDirectHandler.
 */
public class AuditLogger extends Logger {

	private static String CLASS_NAME = AuditLogger.class.getName();
	public static String AUDIT_LOGGER_NAME = CLASS_NAME + ".auditLogger";
	private static Logger mLogger = Logger.getLogger(CLASS_NAME);

	protected AuditLogger(String name, String resourceBundleName) {
		super(name, resourceBundleName);
		configureHandler(name);
	}

	/**
	 * Puts the configured handler, alone, in this logger's handler chain.
	 */
	protected void configureHandler(String name) {
		setUseParentHandlers(false);
		try {
			String handlerClassName = LogManager.getLogManager().getProperty(name + ".handler");
			Handler handler = handlerClassName != null
				? (Handler) Class.forName(handlerClassName).newInstance()
				: new AuditServiceDirectHandler();
			addHandler(handler);
		} catch (Exception e) {
			mLogger.log(Level.SEVERE, "Exception configuring handler", e);
		}
	}

	/**
	 * Returns the audit logger of the predetermined name AUDIT_LOGGER_NAME.
	 */
	public static AuditLogger getAuditLogger() {
		return (AuditLogger) getLogger(AUDIT_LOGGER_NAME, null);
	}

	/**
	 * Returns the logger of this name, created as an AuditLogger if there is none yet.
	 */
	public static synchronized Logger getLogger(String name, String resourceBundleName) {
		LogManager manager = LogManager.getLogManager();
		Logger retval = manager.getLogger(name);
		if (retval == null) {
			retval = new AuditLogger(name, resourceBundleName);
			manager.addLogger(retval);
		}
		return retval;
	}
}
