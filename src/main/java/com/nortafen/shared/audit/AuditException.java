package com.nortafen.shared.audit;

/**
 * Thrown when an audit message is incomplete or cannot be written.
 */
public class AuditException extends Exception {

	public AuditException(String msg) {
		super(msg);
	}

	public AuditException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
