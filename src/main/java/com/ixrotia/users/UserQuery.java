package com.ixrotia.users;

import java.util.Collection;
import java.util.Date;

/**
 * Each retrieve method returns a UserSet. The ...AndGroupMembership variants also take a
 * Collection holding the ids of the groups to search in.
 */
public interface UserQuery {

	/**
	 * These are the two lowest int values: EVERYONE is -2147483648 (Integer.MIN_VALUE) and
	 * UNGROUPED_USERS is one above it, -2147483647.
	 */
	public static final int EVERYONE = -2147483648;
	public static final int UNGROUPED_USERS = -2147483647;

	/**
	 * Property ids are plain strings whose values do not always follow the constant names, e.g.
	 * FAX_PROPERTY_ID is "fax_phone", ZIP_CODE_PROPERTY_ID is "zip" and DATE_OF_BIRTH_PROPERTY_ID
	 * is "dob". Pass the constant rather than a guessed string.
	 */
	public static final String ID_PROPERTY_ID = "id";
	public static final String EMAIL_PROPERTY_ID = "email";
	public static final String FIRST_NAME_PROPERTY_ID = "firstname";
	public static final String MIDDLE_NAME_PROPERTY_ID = "middlename";
	public static final String LAST_NAME_PROPERTY_ID = "lastname";
	public static final String DOMAIN_PROPERTY_ID = "domain";
	public static final String ALTERNATE_DOMAIN_PROPERTY_ID = "alt_domain";
	public static final String LANGUAGE_PROPERTY_ID = "language";
	public static final String GENDER_PROPERTY_ID = "gender";
	public static final String DATE_OF_BIRTH_PROPERTY_ID = "dob";
	public static final String ADDRESS1_PROPERTY_ID = "address1";
	public static final String ADDRESS2_PROPERTY_ID = "address2";
	public static final String CITY_PROPERTY_ID = "city";
	public static final String STATE_PROPERTY_ID = "state";
	public static final String ZIP_CODE_PROPERTY_ID = "zip";
	public static final String COUNTRY_PROPERTY_ID = "country";
	public static final String EMPLOYER_PROPERTY_ID = "employer";
	public static final String DAY_PHONE_PROPERTY_ID = "day_phone";
	public static final String NIGHT_PHONE_PROPERTY_ID = "night_phone";
	public static final String MOBILE_PHONE_PROPERTY_ID = "mobile_phone";
	public static final String FAX_PROPERTY_ID = "fax_phone";
	public static final String TIMEZONE_PROPERTY_ID = "timezone";
	public static final String CREATED_DATE_PROPERTY_ID = "created_date";
	public static final String USERNAME_PROPERTY_ID = "username";
	/**
	 * The sort orders are the only values here that equal their own constant names.
	 */
	public static final String SORT_ASCENDING = "SORT_ASCENDING";
	public static final String SORT_DESCENDING = "SORT_DESCENDING";
	/**
	 * Operator values are lower case with hyphens, e.g. DOES_NOT_EQUAL is "does-not-equal". Per
	 * setQueryOperator, EQUALS asks for an exact match and LIKE for a close one.
	 */
	public static final String EQUALS = "equals";
	public static final String DOES_NOT_EQUAL = "does-not-equal";
	public static final String LIKE = "like";
	public static final String START_WITH = "start-with";
	public static final String AFTER = "after";
	public static final String BEFORE = "before";
	public static final String GREATER_THAN = "greater-than";
	public static final String LESS_THAN = "less-than";

	/**
	 * Set the maximum number of hits this query should return.
	 */
	public void setMaxNumHits (int maxNumHits);

	public int getMaxNumHits ();

	/**
	 * Set the index of the first hit to get from the result set.
	 */
	public void setStartHit (int startHit);

	public int getStartHit ();

	/**
	 * Get the result set of all users in one group
	 * @return the result set of all users in whatever group (default all groups)
	 */
	public UserSet getAllUsers ();

	/**
	 * Return the total number of users in whatever group
	 * @return the total number of users in whatever group
	 */
	public int getNumUsers ();

	/**
	 * Return the set of users with administrative access
	 * @return the set of users with administrative access
	 */
	public UserSet getAdminUsers ();

	/**
	 * @param id The desired ID
	 * @return Return the users with a specified ID value
	 */
	public UserSet retrieveUsersByID (int id);

	/**
	 * @see retrieveUsersByID
	 */
	public UserSet retrieveUsersByIDAndGroupMembership (int id, Collection groupIDsToSearchIn);

	/**
	 * @param altDomain The desired alternate domain value
	 * @return Return the users with a specified alternate-domain value
	 */
	public UserSet retrieveUsersByAlternateDomain (String altDomain);

	/**
	 * @see retrieveUsersByAlternateDomain
	 */
	public UserSet retrieveUsersByAlternateDomainAndGroupMembership (String altDomain, Collection groupIDsToSearchIn);

	/**
	 * @param gender The desired gender
	 * @return Return the users with a specified gender value
	 */
	public UserSet retrieveUsersByGender (String gender);

	/**
	 * @see retrieveUsersByGender
	 */
	public UserSet retrieveUsersByGenderAndGroupMembership (String gender, Collection groupIDsToSearchIn);

	/**
	 * @param dateOfBirth The desired date of birth
	 * @return Return the users with a specified date-of-birth value
	 */
	public UserSet retrieveUsersByDateOfBirth (String dateOfBirth);

	/**
	 * @see retrieveUsersByDateOfBirth
	 */
	public UserSet retrieveUsersByDateOfBirthAndGroupMembership (String dateOfBirth, Collection groupIDsToSearchIn);

	/**
	 * @param mobilePhone The desired mobile phone number
	 * @return Return the users with a specified mobile-phone value
	 */
	public UserSet retrieveUsersByMobilePhone (String mobilePhone);

	/**
	 * @see retrieveUsersByMobilePhone
	 */
	public UserSet retrieveUsersByMobilePhoneAndGroupMembership (String mobilePhone, Collection groupIDsToSearchIn);

	/**
	 * @param timeZone The desired time zone
	 * @return Return the users with a specified time-zone value
	 */
	public UserSet retrieveUsersByTimeZone (int timeZone);

	/**
	 *@see retrieveUsersByTimeZone
	 */
	public UserSet retrieveUsersByTimeZoneAndGroupMembership (int timezone, Collection groupIDsToSearchIn);

	/**
	 * @param language The desired language
	 * @return Return the users with a specified language value
	 */
	public UserSet retrieveUsersByLanguage (String language);

	/**
	 * @see retrieveUsersByLanguage
	 */
	public UserSet retrieveUsersByLanguageAndGroupMembership (String language, Collection groupIDsToSearchIn);

	/**
	 * @param address1 The desired address1 value
	 * @return Return the users with a specified address1 value
	 */
	public UserSet retrieveUsersByAddress1 (String address1);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByAddress1AndGroupMembership (String address1, Collection groupIDsToSearchIn);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByAddress2 (String address2);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByAddress2AndGroupMembership (String address2, Collection groupIDsToSearchIn);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByCity (String city);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByCityAndGroupMembership (String city, Collection groupIDsToSearchIn);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByDomain (String domain);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByDomainAndGroupMembership (String domain, Collection groupIDsToSearchIn);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByState (String state);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByStateAndGroupMembership (String state, Collection groupIDsToSearchIn);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByCountry (String country);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByCountryAndGroupMembership (String country, Collection groupIDsToSearchIn);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByZipCode (String zipCode);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByZipCodeAndGroupMembership (String zipCode, Collection groupIDsToSearchIn);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByEmployer (String employer);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByEmployerAndGroupMembership (String employer, Collection groupIDsToSearchIn);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByDayPhone (String dayPhone);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByDayPhoneAndGroupMembership (String dayPhone, Collection groupIDsToSearchIn);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByNightPhone (String nightPhone);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByNightPhoneAndGroupMembership (String nightPhone, Collection groupIDsToSearchIn);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByFax (String fax);

	/**
	 * @see retrieveUsersByAddress1
	 */
	public UserSet retrieveUsersByFaxAndGroupMembership (String fax, Collection groupIDsToSearchIn);

	/**
	 * Like the other single-value lookups, this has an ...AndGroupMembership twin that limits the
	 * search to a Collection of group ids.
	 */
	public UserSet retrieveUsersByFirstName (String firstName);

	/**
	 * @see retrieveUsersByFirstName
	 */
	public UserSet retrieveUsersByFirstNameAndGroupMembership (String firstName, Collection groupIDsToSearchIn);

	/**
	 * The method says "MidName", but the property id constant is MIDDLE_NAME_PROPERTY_ID with the
	 * value "middlename".
	 */
	public UserSet retrieveUsersByMidName (String midName);

	/**
	 * @see retrieveUsersByMidName
	 */
	public UserSet retrieveUsersByMidNameAndGroupMembership (String midName, Collection groupIDsToSearchIn);

	public UserSet retrieveUsersByLastName (String lastName);

	/**
	 * @see retrieveUsersByLastName
	 */
	public UserSet retrieveUsersByLastNameAndGroupMembership (String lastName, Collection groupIDsToSearchIn);

	/**
	 * Spelled EMail here, while the property id is EMAIL_PROPERTY_ID with the value "email".
	 */
	public UserSet retrieveUsersByEMail (String eMail);

	/**
	 * @see retrieveUsersByEMail
	 */
	public UserSet retrieveUsersByEMailAndGroupMembership (String eMail, Collection groupIDsToSearchIn);

	/**
	 * @param value The desired owner ID
	 * @return Return the users created by the specified owner
	 */
	public UserSet retrieveUsersByOwnerID (int value);

	/**
	 * Return the users in the specified group
	 *
	 * @param id The desired ID
	 */
	public UserSet retrieveUsersByPrimaryGroup (int id);

	/**
	 * Takes a Date, unlike retrieveUsersByDateOfBirth, which takes the date as a String.
	 */
	public UserSet retrieveUsersByCreatedDate (Date createdDate);

	/**
	 * @see retrieveUsersByCreatedDate
	 */
	public UserSet retrieveUsersByCreatedDateAndGroupMembership (Date date, Collection groupIDsToSearchIn);

	/**
	 * Returns a set. UserManager returns a single user for a user name through getUserFromUserName
	 * instead.
	 */
	public UserSet retrieveUsersByUserName (String userName);

	/**
	 * @see retrieveUsersByUserName
	 */
	public UserSet retrieveUsersByUserNameAndGroupMembership (String userName, Collection groupIDsToSearchIn);

	/**
	 * One value is searched for across more than one property. The list of properties is not part
	 * of this interface.
	 */
	public UserSet retrieveUsersByMultipleFields (String valueToSearch);

	/**
	 * Takes a single group id as an int. For several groups, use
	 * retrieveUsersByMultipleGroupMembership.
	 */
	public UserSet retrieveUsersByGroupMembership (int id);

	public UserSet retrieveUsersByMultipleGroupMembership (Collection ids);

	/**
	 * Unlike most ...AndGroupMembership methods, this takes one int group id rather than a
	 * Collection.
	 */
	public UserSet retrieveUsersByMultipleFieldsAndGroupMembership (String valueToSearch, int id);

	/**
	 * This overloads retrieveUsersByCreatedDateAndGroupMembership. The static type of the second
	 * argument picks the method: an int selects this one and a Collection selects the other.
	 */
	public UserSet retrieveUsersByCreatedDateAndGroupMembership (Date date, int groupID);

	/**
	 * Return the users not in a group
	 */
	public UserSet retrieveUngroupedUsers ();

	/**
	 * Set the property you are going to sort by when you are getting the users.
	 * @param property The property you are going to sort on
	 */
	public void setPropertyToSortBy (String property);

	/**
	 * Set the sort order
	 */
	public void setSortOrder (String sortOrder);

	/**
	 * Set the query operator you are going to use
	 * - Use EQUALS to get a perfect match
	 * - use LIKE to get a close match
	 */
	public void setQueryOperator (String operator);

}
