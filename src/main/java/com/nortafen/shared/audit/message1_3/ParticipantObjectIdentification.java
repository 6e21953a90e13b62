package com.nortafen.shared.audit.message1_3;

/**
 * An object the event touched, such as a patient or a module. The type, role and life-cycle codes
 * are attributes; the ID type codes and names are child elements. Values are written as given:
 * callers escape them for XML first.
 */
public class ParticipantObjectIdentification {

	private Byte mTypeCode;
	private Byte mTypeCodeRole;
	private Byte mDataLifeCycle;
	private CodedValue[] mIdTypeCode;
	private String mSensitivity;
	private String mId;
	private String[] mNames;

	public ParticipantObjectIdentification(Byte typeCode, Byte typeCodeRole, Byte dataLifeCycle,
			CodedValue[] idTypeCode, String sensitivity, String id, String[] names) {
		mTypeCode = typeCode;
		mTypeCodeRole = typeCodeRole;
		mDataLifeCycle = dataLifeCycle;
		mIdTypeCode = idTypeCode;
		mSensitivity = sensitivity;
		mId = id;
		mNames = names;
	}

	public void setParticipantObjectIDTypeCode(CodedValue[] idTypeCode) {
		mIdTypeCode = idTypeCode;
	}

	public String toXml() {
		StringBuffer xml = new StringBuffer("<ParticipantObjectIdentification");
		CodedValue.attribute(xml, "ParticipantObjectID", mId);
		CodedValue.attribute(xml, "ParticipantObjectTypeCode", mTypeCode);
		CodedValue.attribute(xml, "ParticipantObjectTypeCodeRole", mTypeCodeRole);
		CodedValue.attribute(xml, "ParticipantObjectDataLifeCycle", mDataLifeCycle);
		CodedValue.attribute(xml, "ParticipantObjectSensitivity", mSensitivity);
		xml.append('>');
		for (int i = 0; mIdTypeCode != null && i < mIdTypeCode.length; i++) {
			xml.append(mIdTypeCode[i].toXml());
		}
		for (int i = 0; mNames != null && i < mNames.length; i++) {
			xml.append("<ParticipantObjectName>").append(mNames[i]).append("</ParticipantObjectName>");
		}
		return xml.append("</ParticipantObjectIdentification>").toString();
	}
}
