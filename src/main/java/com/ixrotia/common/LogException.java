/*
 * Checked exception the loggers throw for unrecognized levels and failed settings.
 */
package com.ixrotia.common;

public class LogException extends Exception {
	public LogException() {
		super();
	}
	
	public LogException(String s) {
		super(s);
	}
}
