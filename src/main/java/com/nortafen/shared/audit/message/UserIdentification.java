package com.nortafen.shared.audit.message;

/**
 * The user who caused the event, with the role the user acted under.
 */
public class UserIdentification {

	private String mUserId;
	private String mUserRole;

	public UserIdentification(String userId, String userRole) {
		mUserId = userId;
		mUserRole = userRole;
	}

	public String toXml() {
		StringBuffer xml = new StringBuffer("<UserIdentification");
		XmlText.attribute(xml, "UserID", mUserId);
		XmlText.attribute(xml, "UserRole", mUserRole);
		return xml.append("/>").toString();
	}
}
