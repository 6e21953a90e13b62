/*
 * Renders one touched object as a ParticipantObjectIdentification element: six codes and
 * identifiers become attributes through XmlText.attribute, and the name, when present, becomes a
 * child element.
 */
package com.nortafen.shared.audit.message;

/**
 * An object the event touched, such as a patient or a module.
 */
public class ParticipantObjectIdentification {

	private Byte mTypeCode;
	private Byte mTypeCodeRole;
	private Byte mDataLifeCycle;
	private Byte mIdTypeCode;
	private String mSensitivity;
	private String mId;
	private String mName;

	public ParticipantObjectIdentification(Byte typeCode, Byte typeCodeRole, Byte dataLifeCycle,
			Byte idTypeCode, String sensitivity, String id, String name) {
		mTypeCode = typeCode;
		mTypeCodeRole = typeCodeRole;
		mDataLifeCycle = dataLifeCycle;
		mIdTypeCode = idTypeCode;
		mSensitivity = sensitivity;
		mId = id;
		mName = name;
	}

	public String toXml() {
		StringBuffer xml = new StringBuffer("<ParticipantObjectIdentification");
		XmlText.attribute(xml, "ParticipantObjectTypeCode", mTypeCode);
		XmlText.attribute(xml, "ParticipantObjectTypeCodeRole", mTypeCodeRole);
		XmlText.attribute(xml, "ParticipantObjectDataLifeCycle", mDataLifeCycle);
		XmlText.attribute(xml, "ParticipantObjectIDTypeCode", mIdTypeCode);
		XmlText.attribute(xml, "ParticipantObjectSensitivity", mSensitivity);
		XmlText.attribute(xml, "ParticipantObjectID", mId);
		// The start tag is closed with a separate end tag written below, even when there is no
		// name, so the element is never self-closing.
		xml.append('>');
		if (mName != null) {
			// The name is element text rather than an attribute and goes through XmlText.escape
			// before it is appended.
			xml.append("<ParticipantObjectName>").append(XmlText.escape(mName)).append("</ParticipantObjectName>");
		}
		return xml.append("</ParticipantObjectIdentification>").toString();
	}
}
