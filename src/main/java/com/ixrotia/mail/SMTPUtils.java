package com.ixrotia.mail;

/**
 * Utility functions for classes implementing {@link com.ixrotia.mail.SMTPHost}.
 *
 */
public class SMTPUtils {

	/** 
	 * Get the name of the SMTP server defined in system properties.
	 */
	public static String getSMTPHostName() {

		String hostName = System.getProperty("smtp.server.hostname");		

		return hostName;
	}

	/** 
	 * Instantiates a new SMTPHost instance using the SMTP server name defined in
	 * the system properties.
	 */
	public static SMTPHost getSMTPHost() {

		return getSMTPHost(getSMTPHostName());
	}

	/** 
	 * Instantiates a new SMTPHost instance using the passed SMTP server name.
	 */
	public static SMTPHost getSMTPHost(String hostname) {

		return new SMTPHost(hostname);
	}

}
