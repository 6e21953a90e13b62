package com.nortafen.hef.util.logging.audit;

import com.nortafen.hef.util.logging.audit.message.ActiveParticipant;
import com.nortafen.hef.util.logging.audit.message.AuditSourceIdentification;
import com.nortafen.hef.util.logging.audit.message.EventIdentification;
import com.nortafen.hef.util.logging.audit.message.RFC3881AuditMessage;
import com.nortafen.shared.audit.AuditException;
import com.nortafen.shared.audit.message1_3.ParticipantObjectIdentification;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * An audit record whose message is the RFC 3881 audit message as XML. The empty record has an
 * empty message; a message that cannot be built is logged and leaves the record empty too.
 */
public class AuditLogRecord1_3 extends LogRecord {

	public AuditLogRecord1_3() {
		super(Level.INFO, "");
	}

	public AuditLogRecord1_3(EventIdentification ei, AuditSourceIdentification[] asi,
			ActiveParticipant[] ap, ParticipantObjectIdentification[] poi) {
		this();
		try {
			setMessage(new RFC3881AuditMessage(ei, asi, ap, poi).toXml());
		} catch (AuditException e) {
			java.util.logging.Logger.getLogger(AuditLogRecord1_3.class.getName())
				.log(Level.SEVERE, "Audit message not built", e);
		}
	}
}
