/*
 * String keys for user profile attributes, covering name, gender, birth date, postal address,
 * employer and phone fields, so that every caller spells each key the same way.
 */
package com.garderen.portal.portlet.management.external.invocationspi;

public abstract interface PortalUserAttributeName
{
	public static final String EMAIL = "email";
	public static final String FIRSTNAME = "firstname";
	public static final String MIDDLENAME = "middlename";
	public static final String LASTNAME = "lastname";
	public static final String GENDER = "gender";
	public static final String BIRTHDATE = "birthdate";
	public static final String ADDRESS1 = "address1";
	public static final String ADDRESS2 = "address2";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String ZIP = "zip";
	public static final String COUNTRY = "country";
	public static final String EMPLOYER = "employer";
	/**
	 * The phone and fax keys are hyphenated, unlike the single-word keys above, so code should
	 * reference these constants rather than retype the strings.
	 */
	public static final String DAYTIME_PHONE = "daytime-phone";
	public static final String NIGHTTIME_PHONE = "nighttime-phone";
	public static final String MOBILE_PHONE = "mobile-phone";
	public static final String FAX_NUMBER = "fax-number";
}
