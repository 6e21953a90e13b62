/*
 * Public feature-name constants for Realm.supportsFeature, with the same values as the matching
 * AuthenticationDictionary constants except expire-passwords.
 */
package com.ixrotia.authentication;

public class RealmFeature
{
	public static final String AUTHENTICATE = "authenticate";
	public static final String CREATE_ACCOUNT = "create-account";
	public static final String REMOVE_ACCOUNT = "remove-account";
	public static final String CHANGE_PASSWORD = "change-password";
	public static final String RETRIEVE_FORGOTTEN_PASSWORD = "retrieve-forgotten-password";
	public static final String DOES_ACCOUNT_EXIST = "does-account-exist";
}
