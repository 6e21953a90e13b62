/*
 * Renders the event as an EventIdentification element carrying action code, date-time and outcome
 * indicator as attributes, with the event ID nested inside as the code attribute of a child
 * EventID element.
 */
package com.nortafen.shared.audit.message;

/**
 * The event of an audit message: what happened, with which action, when and with what outcome.
 */
public class EventIdentification {

	private String mEventId;
	private String mEventActionCode;
	private String mEventDateTime;
	private Integer mEventOutcomeIndicator;

	public EventIdentification(String eventId, String eventActionCode, String eventDateTime,
			Integer eventOutcomeIndicator) {
		mEventId = eventId;
		mEventActionCode = eventActionCode;
		mEventDateTime = eventDateTime;
		mEventOutcomeIndicator = eventOutcomeIndicator;
	}

	public String toXml() {
		StringBuffer xml = new StringBuffer("<EventIdentification");
		XmlText.attribute(xml, "EventActionCode", mEventActionCode);
		XmlText.attribute(xml, "EventDateTime", mEventDateTime);
		XmlText.attribute(xml, "EventOutcomeIndicator", mEventOutcomeIndicator);
		// The start tag is closed here, after its attributes, so the EventID child can follow; an
		// attribute added after this point would land on EventID instead.
		xml.append("><EventID");
		XmlText.attribute(xml, "code", mEventId);
		return xml.append("/></EventIdentification>").toString();
	}
}
