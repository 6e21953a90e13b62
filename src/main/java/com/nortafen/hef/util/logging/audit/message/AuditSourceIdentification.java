/*
 * Carries the audit source of an audit message (enterprise site, source id, source type) and
 * writes it as an AuditSourceIdentification element with a nested AuditSourceTypeCode.
 * HEFAuditLogger1_3 builds one in its constructor with a null site id and the XML-escaped system
 * id.
 */
package com.nortafen.hef.util.logging.audit.message;

public class AuditSourceIdentification {

	/**
	 * Logical site in which the audit source resides; optional, omitted if not used within an enterprise.
	 */
	public String AuditEnterpriseSiteID; 

	/**
	 * Identifier of the source where the event originated. required
	 */
	public String AuditSourceID; 

	/**
	 * Type of the source where the event originated; at most one is written.
	 */
	public Byte AuditSourceTypeCode;  

	public AuditSourceIdentification() {
		super();
	}

	public String toString() {
		return new StringBuffer()
			.append( "[AuditSourceIdentification=" )
			.append( AuditEnterpriseSiteID )
			.append( "," )
			.append( AuditSourceID )
			.append( "," )
			.append( AuditSourceTypeCode )
			.append( "]" )
			.toString();
	}

	public String toXml(){
		StringBuffer xml = new StringBuffer(); 

		xml.append("<AuditSourceIdentification");

		// The site attribute is left out when it is null or empty, which is the case for the
		// instance the logger builds.
		if ( AuditEnterpriseSiteID != null && !AuditEnterpriseSiteID.equals("") ){
			xml.append(" AuditEnterpriseSiteID=\"");
			xml.append(AuditEnterpriseSiteID);
			xml.append("\"");
		}
		// AuditSourceID is always written, and it is not escaped here.
		xml.append(" AuditSourceID=\"");
			xml.append(AuditSourceID);
		xml.append("\">");
		
			// The type code child is written whatever its value; StringBuffer appends a null
			// AuditSourceTypeCode as the text null, so a code must be set to get a numeric value.
			xml.append("<AuditSourceTypeCode code=\"");
				xml.append(AuditSourceTypeCode);
			xml.append("\"");
			xml.append("/>");
		xml.append("</AuditSourceIdentification>");

		return xml.toString();
	}
	
	public String getAuditEnterpriseSiteID() {
		return AuditEnterpriseSiteID;
	}
	public void setAuditEnterpriseSiteID(String auditEnterpriseSiteID) {
		AuditEnterpriseSiteID = auditEnterpriseSiteID;
	}
	public String getAuditSourceID() {
		return AuditSourceID;
	}
	public void setAuditSourceID(String auditSourceID) {
		AuditSourceID = auditSourceID;
	}
	public Byte getAuditSourceTypeCode() {
		return AuditSourceTypeCode;
	}
	public void setAuditSourceTypeCode(Byte auditSourceTypeCode) {
		AuditSourceTypeCode = auditSourceTypeCode;
	}
	public AuditSourceIdentification(String auditEnterpriseSiteID,
			String auditSourceID, Byte auditSourceTypeCode) {
		super();
		AuditEnterpriseSiteID = auditEnterpriseSiteID;
		AuditSourceID = auditSourceID;
		AuditSourceTypeCode = auditSourceTypeCode;
	}
	
	
}
