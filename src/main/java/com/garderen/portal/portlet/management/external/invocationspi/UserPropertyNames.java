/*
 * Key strings for user profile properties in a dotted user.* form that groups name, home postal,
 * business and telecom details. They name fields similar to those in PortalUserAttributeName but
 * spell them differently, for example user.name.given here against firstname there, so code moving
 * between the two sets has to pair them explicitly.
 */
package com.garderen.portal.portlet.management.external.invocationspi;

public abstract interface UserPropertyNames
{
	/**
	 * The realm key is "domain", the only key here without the user. prefix.
	 */
	public static final String REALM = "domain";
	public static final String BUSINESS_EMAIL = "user.business-info.online.email";
	public static final String FIRST_NAME = "user.name.given";
	public static final String MIDDLE_NAME = "user.name.middle";
	public static final String LAST_NAME = "user.name.family";
	public static final String GENDER = "user.gender";
	public static final String HOME_STREET_ADDRESS = "user.home-info.postal.street";
	public static final String HOME_CITY = "user.home-info.postal.city";
	public static final String HOME_STATE = "user.home-info.postal.stateprov";
	public static final String HOME_ZIP_CODE = "user.home-info.postal.postalcode";
	public static final String HOME_COUNTRY = "user.home-info.postal.country";
	public static final String EMPLOYER = "user.employer";
	public static final String BUSINESS_PHONE = "user.business-info.telecom.telephone.number";
	public static final String BUSINESS_FAX = "user.business-info.telecom.fax.number";
	public static final String HOME_PHONE = "user.home-info.telecom.telephone.number";
	public static final String HOME_MOBILE = "user.home-info.telecom.mobile.number";
}
