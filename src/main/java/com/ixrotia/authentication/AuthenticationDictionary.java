/*
 * Holds the string constants shared across authentication: property keys read by authenticators
 * during init, Active Directory field names, feature names, and configuration tag names.
 * NTAuthenticator reads DOMAIN and DOMAIN_CONTROLLER from its init properties and checks
 * DOES_ACCOUNT_EXIST through Realm.supportsFeature.
 */
package com.ixrotia.authentication;

public class AuthenticationDictionary {
    public static final String 
        LOGON = "logon",
        PASSWORD = "password",
        RDN = "rdn",
        OBJECT_CLASS = "objectclass",
        USER_CONTEXT = "user.context",
        CONTEXT_POOL = "contextpool",
        CONNECTION_POOL = "connectionpool",
        TABLE_NAME = "tablename",
        PASSWORD_EXPIRATION_DAYS = "password_expiration_days",
        PASSWORD_ENCRYPTOR = "passwordencryptor",
        DOMAIN = "domain",
        DOMAIN_CONTROLLER = "domain-controller";
    
    /**
     *  Field names used for authentication against MS Active Directory.
     */
    static final String 
    	MS_DIRECTORY_PASSWORD_DATASOURCE_FIELD = "unicodePwd",
    	USER_ACCOUNT_CONTROL = "userAccountControl";
    
    
    /**
     * Feature names matched by Realm.supportsFeature. The first six have the same values as
     * RealmFeature's constants, so either class works for the lookup because matching compares
     * string values.
     */
    public static final String
    	AUTHENTICATE = "authenticate",
    	CREATE_ACCOUNT = "create-account",
    	REMOVE_ACCOUNT = "remove-account",
    	CHANGE_PASSWORD = "change-password",
    	RETRIEVE_FORGOTTEN_PASSWORD = "retrieve-forgotten-password",
    	DOES_ACCOUNT_EXIST = "does-account-exist",
    	EXPIRE_PASSWORDS = "expire-passwords";
    
    /**
     * Package-private tag and attribute names, visible only to code in this package.
     */
    static final String
        REALM_TAG = "realm",
        AUTHENTICATOR_TAG = "authenticator",
        ID_TAG = "id",
        CLASS_TAG = "class",
        PROPERTY_TAG = "property",
        NAME_TAG = "name",
        VALUE_TAG = "value",
        TITLE_TAG = "title",
        SELF_REGISTER_DESCRIPTION_TAG = "self-register-description",
        DEFAULT_TAG = "default",
        SAMEDATASOURCEASUSERMGR_TAG = "samedatasourceasusermgr",
        CASE_SENSITIVE_TAG = "logon-case-sensitive",
        SSO_USERNAME_HEADER = "sso-username-header",
        SSO_USERNAME_CLASS = "sso-username-class",
        ACCOUNT_TYPE_DESCRIPTOR_TAG = "account-type-descriptor",
        ACCOUNT_PROPERTY_DESCRIPTOR_TAG = "account-property-descriptor",
        ACCOUNT_PROPERTY_ALIAS_TAG = "account-property-alias",
        DESCRIPTION_TAG = "description",
        DATATYPE_TAG = "data-type",
        MAXSIZE_TAG = "max-size",
        DATASOURCE_TAG = "datasource-field",
        PROPERTY_ID_TAG = "property-id",
        ALIAS_TAG = "alias";
    
    /**
     * The private constructor prevents instantiation; the class only holds constants.
     */
    private AuthenticationDictionary() { }
}
