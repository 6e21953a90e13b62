/*
 * Holds one active participant of an audit message in public fields with matching accessors, and
 * renders it as an ActiveParticipant element for RFC3881AuditMessage.toXml. Values are written
 * into the XML exactly as stored, so callers such as HEFAuditLogger1_3.init escape user id, role
 * and host before constructing it. That logger uses the four-argument constructor and then calls
 * setUserIsRequestor(true).
 */
package com.nortafen.hef.util.logging.audit.message;

import com.nortafen.shared.audit.message1_3.CodedValue;

import java.util.Arrays;

public class ActiveParticipant  {

	/**
	 * Identifier for the active participant is user or system required
	 */
	public String UserID; // required 

	/**
	 * The role code/name required, a role that the user or system participant is acting under when performing the event required
	 */
	public CodedValue[] RoleIDCode = new CodedValue[0];  

	/**
	 * Type of the value in NetworkAccessPointID; required when NetworkAccessPointID is used, optional otherwise
	 */
	public Byte NetworkAccessPointTypeCode;  

	/**
	 * A identifier for the network access point of the user device; required if available
	 */
	public String NetworkAccessPointID; 

	// optional attributes
	public String AlternativeUserID;
	public String UserName;
	/**
	 * A primitive, so it is false unless a constructor or setter sets it, and toXml always writes
	 * it.
	 */
	public boolean UserIsRequestor;
	
	public String getAlternativeUserID() {
		return AlternativeUserID;
	}
	public void setAlternativeUserID(String alternativeUserID) {
		AlternativeUserID = alternativeUserID;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public boolean getUserIsRequestor() {
		return UserIsRequestor;
	}
	public void setUserIsRequestor(boolean userIsRequestor) {
		UserIsRequestor = userIsRequestor;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public CodedValue[] getRoleIDCode() {
		return RoleIDCode;
	}
	public void setRoleIDCode(CodedValue[] roleIDCode) {
		RoleIDCode = roleIDCode;
	}
	public Byte getNetworkAccessPointTypeCode() {
		return NetworkAccessPointTypeCode;
	}
	public void setNetworkAccessPointTypeCode(Byte networkAccessPointTypeCode) {
		NetworkAccessPointTypeCode = networkAccessPointTypeCode;
	}
	public String getNetworkAccessPointID() {
		return NetworkAccessPointID;
	}
	public void setNetworkAccessPointID(String networkAccessPointID) {
		NetworkAccessPointID = networkAccessPointID;
	}
	public ActiveParticipant() {
		super();
	}
	
	/**
	 * Arrays.toString prints "null" for a null role array instead of throwing; the other fields
	 * print as "null" when unset.
	 */
	public String toString(){
		return new StringBuffer()
			.append("[ActiveParticipant=")
			.append(UserID)
			.append(",")
			.append(Arrays.toString(RoleIDCode))
			.append(",")
			.append(AlternativeUserID)
			.append(",")
			.append(UserName)
			.append(",")
			.append(UserIsRequestor)
			.append(",")
			.append(NetworkAccessPointTypeCode)
			.append(",")
			.append(NetworkAccessPointID)
			.append("]")
			.toString();
	}
	
	public String toXml(){
		StringBuffer xml = new StringBuffer(); 
		
		xml.append("<ActiveParticipant");
		
		xml.append(" UserID=\"");
			// Written even when null, which yields the text UserID="null".
			xml.append(UserID);
		xml.append("\"");

		// Omitted when null or empty, and not escaped here either.
		if ( AlternativeUserID != null && !AlternativeUserID.equals("") ){
			xml.append(" AlternativeUserID=\"");
			xml.append(AlternativeUserID);
			xml.append("\"");
		}

		if ( UserName != null && !UserName.equals("") ){
			xml.append(" UserName=\"");
			xml.append(UserName);
			xml.append("\"");
		}

		// The Byte is appended as its decimal number.
		if ( NetworkAccessPointTypeCode != null && !NetworkAccessPointTypeCode.equals("") ){
			xml.append(" NetworkAccessPointTypeCode=\"");
			xml.append(NetworkAccessPointTypeCode);
			xml.append("\"");
		}

		if ( NetworkAccessPointID != null && !NetworkAccessPointID.equals("") ){
			xml.append(" NetworkAccessPointID=\"");
			xml.append(NetworkAccessPointID);
			xml.append("\"");
		}

		// Emitted after all optional attributes, so the opening tag always ends with
		// UserIsRequestor.
		xml.append(" UserIsRequestor=\"");
			xml.append(UserIsRequestor);
		xml.append("\"");

		xml.append(">");
		// A null array writes no roles, but a null element inside the array throws
		// NullPointerException at its toXml call.
		if (RoleIDCode != null){
			for ( int i=0; i<RoleIDCode.length ;i++ ){
				// Each role renders its own element, so roles become children between the opening
				// and closing tags.
				xml.append(RoleIDCode[i].toXml());
			}
		}
		
		xml.append("</ActiveParticipant>");
		
		return xml.toString();
	}	

	public ActiveParticipant(String userId,
			CodedValue[] roleIDCode, 
			Byte networkAccessPointTypeCode,
			String networkAccessPointID, 
			String alternativeUserID, 
			String userName, 
			boolean userIsRequestor) {
		super();
		UserID = userId;
		RoleIDCode = roleIDCode;
		NetworkAccessPointTypeCode = networkAccessPointTypeCode;
		NetworkAccessPointID = networkAccessPointID;
		AlternativeUserID = alternativeUserID;
		UserName = userName;
		UserIsRequestor = userIsRequestor;
	}
	
	/**
	 * Leaves AlternativeUserID and UserName null, so toXml omits them, and UserIsRequestor false
	 * until set.
	 */
	public ActiveParticipant(String userId,
			CodedValue[] roleIDCode, 
			Byte networkAccessPointTypeCode,
			String networkAccessPointID ){
		UserID = userId;
		RoleIDCode = roleIDCode;
		NetworkAccessPointTypeCode = networkAccessPointTypeCode;
		NetworkAccessPointID = networkAccessPointID;
	}

}
