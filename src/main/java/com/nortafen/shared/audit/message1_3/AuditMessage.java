package com.nortafen.shared.audit.message1_3;

import com.nortafen.shared.audit.AuditException;

/**
 * An RFC 3881 audit message that writes itself as XML.
 */
public abstract class AuditMessage {

	public abstract String toXml() throws AuditException;
}
