/*
 * Renders the reporting system as one self-closing AuditSourceIdentification element, with site
 * ID, source ID and source type code written as attributes in that order through
 * XmlText.attribute.
 */
package com.nortafen.shared.audit.message;

/**
 * The system that reports the event.
 */
public class AuditSourceIdentification {

	private String mAuditEnterpriseSiteId;
	private String mAuditSourceId;
	/**
	 * Boxed Byte, so the code may be null; it is handed to XmlText.attribute as an object.
	 */
	private Byte mAuditSourceTypeCode;

	public AuditSourceIdentification(String auditEnterpriseSiteId, String auditSourceId,
			Byte auditSourceTypeCode) {
		mAuditEnterpriseSiteId = auditEnterpriseSiteId;
		mAuditSourceId = auditSourceId;
		mAuditSourceTypeCode = auditSourceTypeCode;
	}

	public String toXml() {
		StringBuffer xml = new StringBuffer("<AuditSourceIdentification");
		XmlText.attribute(xml, "AuditEnterpriseSiteID", mAuditEnterpriseSiteId);
		XmlText.attribute(xml, "AuditSourceID", mAuditSourceId);
		XmlText.attribute(xml, "AuditSourceTypeCode", mAuditSourceTypeCode);
		return xml.append("/>").toString();
	}
}
