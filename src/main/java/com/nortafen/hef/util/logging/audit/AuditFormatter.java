package com.nortafen.hef.util.logging.audit;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Hands on the audit message of a record, the XML that AuditLogRecord and AuditLogRecord1_3 hold,
 * unchanged.
 */
public class AuditFormatter extends Formatter {

	public String format(LogRecord record) {
		return record.getMessage();
	}
}
