package com.nortafen.shared.audit;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.logging.LogManager;

/**
 * Writes audit messages in process: each message is appended, one a line, to the audit trail
 * file named by the LogManager property com.nortafen.shared.audit.AuditLogger.file (audit.log in
 * the working directory when unset).
 */
public class AuditLogger {

	private static final String FILE_PROPERTY_NAME = AuditLogger.class.getName() + ".file";

	private String mFileName;

	public AuditLogger() {
		mFileName = LogManager.getLogManager().getProperty(FILE_PROPERTY_NAME);
		if (mFileName == null) {
			mFileName = "audit.log";
		}
	}

	public synchronized void audit(String message) throws AuditException {
		if (message == null || message.length() == 0) {
			throw new AuditException("An empty audit message cannot be written.");
		}
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(mFileName, true), "UTF-8");
			try {
				out.write(message.replace('\n', ' ').replace('\r', ' '));
				out.write(System.getProperty("line.separator"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new AuditException("Cannot write the audit trail " + mFileName, e);
		}
	}
}
