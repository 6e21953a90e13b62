package com.nortafen.hef.util.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes only the message text of each record, one record a line.
 */
public class RawFormatter extends Formatter {

	public String format(LogRecord record) {
		return formatMessage(record) + System.getProperty("line.separator");
	}
}
