package com.nortafen.shared.audit.message;

/**
 * The network access point of the user: a machine name, an IP address or a telephone number.
 */
public class NetworkAccessPointIdentification {

	private Byte mTypeCode;
	private String mId;

	public NetworkAccessPointIdentification(Byte typeCode, String id) {
		mTypeCode = typeCode;
		mId = id;
	}

	public String toXml() {
		StringBuffer xml = new StringBuffer("<NetworkAccessPointIdentification");
		XmlText.attribute(xml, "NetworkAccessPointTypeCode", mTypeCode);
		XmlText.attribute(xml, "NetworkAccessPointID", mId);
		return xml.append("/>").toString();
	}
}
