package com.nortafen.hef.util.logging.audit;

import com.nortafen.shared.audit.message.AuditSourceIdentification;
import com.nortafen.shared.audit.message.EventIdentification;
import com.nortafen.shared.audit.message.NetworkAccessPointIdentification;
import com.nortafen.shared.audit.message.ParticipantObjectIdentification;
import com.nortafen.shared.audit.message.UserIdentification;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * An audit record whose message is the audit message as XML: the event, the user, the audit
 * sources, the user's network access points and the participant objects, in that order. Null
 * parts and null entries are left out.
 */
public class AuditLogRecord extends LogRecord {

	public AuditLogRecord(EventIdentification ei, UserIdentification ui,
			AuditSourceIdentification[] asi, NetworkAccessPointIdentification[] napi,
			ParticipantObjectIdentification[] poi) {
		super(Level.INFO, null);
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><AuditMessage>");
		xml.append(ei.toXml());
		if (ui != null) {
			xml.append(ui.toXml());
		}
		for (int i = 0; asi != null && i < asi.length; i++) {
			xml.append(asi[i].toXml());
		}
		for (int i = 0; napi != null && i < napi.length; i++) {
			xml.append(napi[i].toXml());
		}
		for (int i = 0; poi != null && i < poi.length; i++) {
			if (poi[i] != null) {
				xml.append(poi[i].toXml());
			}
		}
		setMessage(xml.append("</AuditMessage>").toString());
	}
}
