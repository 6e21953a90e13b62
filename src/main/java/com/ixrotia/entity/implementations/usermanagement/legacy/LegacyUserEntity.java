package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityRelation;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotFoundException;
import com.ixrotia.entity.EntityTypeNotSearchableException;
import com.ixrotia.entity.EntityTypeNotSupportedException;
import com.ixrotia.entity.IllegalEntityRelationshipException;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotEditableException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.users.User;
import com.ixrotia.users.generic.GenericUser;
import com.ixrotia.users.system.SystemUser;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * An UM RI implementation for Vignette users.
 */
public class LegacyUserEntity extends LegacyUMEntity implements Principal, Serializable {
	private static final LogWrapper LOG = new LogWrapper(LegacyUserEntity.class, "com.ixrotia.entity.implementations.usermanagement.legacy");
	private static final long serialVersionUID = 8810600055132343534L;
	
	private static final String METASTORE_PROPERTYID_LIST_PROPERTY_KEY = "entity_management.user.metastore_properties";
	private static final String METASTORE_PROPERTYID_LIST_DELIMETER = ",";
	private static final String USER_CLASS_NAME = "com.ixrotia.users.generic.GenericUser";
	
	// Standard user entity type property IDs
	private static final String ADDRESS1_PROPERTY_ID = "address1";
	private static final String GET_ADDRESS1_LEGACY_METHOD_NAME = "getAddress1";
	private static final String SET_ADDRESS1_LEGACY_METHOD_NAME = "setAddress1";
	private static final String ADDRESS2_PROPERTY_ID = "address2";
	private static final String GET_ADDRESS2_LEGACY_METHOD_NAME = "getAddress2";
	private static final String SET_ADDRESS2_LEGACY_METHOD_NAME = "setAddress2";
	private static final String ALTERNATE_DOMAIN_PROPERTY_ID = "alt_domain";
	private static final String GET_ALTERNATE_DOMAIN_LEGACY_METHOD_NAME = "getAlternateDomain";
	private static final String SET_ALTERNATE_DOMAIN_LEGACY_METHOD_NAME = "setAlternateDomain";
	private static final String CITY_PROPERTY_ID = "city";
	private static final String GET_CITY_LEGACY_METHOD_NAME = "getCity";
	private static final String SET_CITY_LEGACY_METHOD_NAME = "setCity";
	private static final String COUNTRY_PROPERTY_ID = "country";
	private static final String GET_COUNTRY_LEGACY_METHOD_NAME = "getCountry";
	private static final String SET_COUNTRY_LEGACY_METHOD_NAME = "setCountry";
	private static final String CREATED_DATE_PROPERTY_ID = "created_date";
	private static final String GET_CREATED_DATE_LEGACY_METHOD_NAME = "getCreatedDate";
	private static final String SET_CREATED_DATE_LEGACY_METHOD_NAME = "setCreatedDate";
	private static final String DAYPHONE_PROPERTY_ID = "day_phone";
	private static final String GET_DAYPHONE_LEGACY_METHOD_NAME = "getDayPhone";
	private static final String SET_DAYPHONE_LEGACY_METHOD_NAME = "setDayPhone";
	private static final String ID_PROPERTY_ID = "id";
	private static final String GET_ID_LEGACY_METHOD_NAME = "getID";
	private static final String SET_ID_LEGACY_METHOD_NAME = "setID";
	private static final String UID_PROPERTY_ID = "uid";
	private static final String GET_UID_LEGACY_METHOD_NAME = "getUniqueID";
	private static final String SET_UID_LEGACY_METHOD_NAME = "setUniqueID";
	private static final String NIGHTPHONE_PROPERTY_ID = "night_phone";
	private static final String GET_NIGHTPHONE_LEGACY_METHOD_NAME = "getNightPhone";
	private static final String SET_NIGHTPHONE_LEGACY_METHOD_NAME = "setNightPhone";
	private static final String MOBILEPHONE_PROPERTY_ID = "mobile_phone";
	private static final String GET_MOBILEPHONE_LEGACY_METHOD_NAME = "getMobilePhone";
	private static final String SET_MOBILEPHONE_LEGACY_METHOD_NAME = "setMobilePhone";
	private static final String DOB_PROPERTY_ID = "dob";
	private static final String GET_DOB_LEGACY_METHOD_NAME = "getDOB";
	private static final String SET_DOB_LEGACY_METHOD_NAME = "setDOB";
	private static final String DOMAIN_PROPERTY_ID = "domain";
	private static final String GET_DOMAIN_LEGACY_METHOD_NAME = "getDomain";
	private static final String SET_DOMAIN_LEGACY_METHOD_NAME = "setDomain";
	private static final String EMAIL_PROPERTY_ID = "email";
	private static final String GET_EMAIL_LEGACY_METHOD_NAME = "getEmail";
	private static final String SET_EMAIL_LEGACY_METHOD_NAME = "setEmail";
	private static final String EMPLOYER_PROPERTY_ID = "employer";
	private static final String GET_EMPLOYER_LEGACY_METHOD_NAME = "getEmployer";
	private static final String SET_EMPLOYER_LEGACY_METHOD_NAME = "setEmployer";
	private static final String FAX_PROPERTY_ID = "fax";
	private static final String GET_FAX_LEGACY_METHOD_NAME = "getFax";
	private static final String SET_FAX_LEGACY_METHOD_NAME = "setFax";
	private static final String FIRSTNAME_PROPERTY_ID = "firstname";
	private static final String GET_FIRSTNAME_LEGACY_METHOD_NAME = "getFirstName";
	private static final String SET_FIRSTNAME_LEGACY_METHOD_NAME = "setFirstName";
	private static final String LASTNAME_PROPERTY_ID = "lastname";
	private static final String GET_LASTNAME_LEGACY_METHOD_NAME = "getLastName";
	private static final String SET_LASTNAME_LEGACY_METHOD_NAME = "setLastName";
	private static final String MIDNAME_PROPERTY_ID = "middlename";
	private static final String GET_MIDNAME_LEGACY_METHOD_NAME = "getMidName";
	private static final String SET_MIDNAME_LEGACY_METHOD_NAME = "setMidName";
	private static final String GENDER_PROPERTY_ID = "gender";
	private static final String GET_GENDER_LEGACY_METHOD_NAME = "getGender";
	private static final String SET_GENDER_LEGACY_METHOD_NAME = "setGender";
	private static final String LANGUAGE_PROPERTY_ID = "language";
	private static final String GET_LANGUAGE_LEGACY_METHOD_NAME = "getLanguage";
	private static final String SET_LANGUAGE_LEGACY_METHOD_NAME = "setLanguage";
	private static final String STATE_PROPERTY_ID = "state";
	private static final String GET_STATE_LEGACY_METHOD_NAME = "getState";
	private static final String SET_STATE_LEGACY_METHOD_NAME = "setState";
	private static final String TIMEZONE_PROPERTY_ID = "timezone";
	private static final String GET_TIMEZONE_LEGACY_METHOD_NAME = "getTimeZone";
	private static final String SET_TIMEZONE_LEGACY_METHOD_NAME = "setTimeZone";
	private static final String USERNAME_PROPERTY_ID = "username";
	private static final String GET_USERNAME_LEGACY_METHOD_NAME = "getUserName";
	private static final String SET_USERNAME_LEGACY_METHOD_NAME = "setUserName";
	private static final String ZIPCODE_PROPERTY_ID = "zip";
	private static final String GET_ZIPCODE_LEGACY_METHOD_NAME = "getZipCode";
	private static final String SET_ZIPCODE_LEGACY_METHOD_NAME = "setZipCode";
	
	private static final String CUSTOMER_ADDED_PROPERTY_ID = "CUSTOMER_ADDED_PROPERTY_ID";
	private static final String GET_CUSTOMER_ADDED_PROPERTY_LEGACY_METHOD_NAME = "getProperty";
	private static final String SET_CUSTOMER_ADDED_PROPERTY_LEGACY_METHOD_NAME = "setProperty";
	
	private static final String LEGACY_USER_PROPERTY_ID = "legacy_user";
	
	private User legacyUser;
	/**
	 * Per-instance cache of metastore values keyed by property ID. It is filled by reads and sets
	 * and written out on save. A key mapped to null causes the folder property to be deleted on
	 * save.
	 */
	private Map metaStorePropertySettings = new HashMap();
	
	/**
	 * Static maps from property ID to a reflected GenericUser getter or setter, filled once by the
	 * static initializer and shared by all instances.
	 */
	protected static final Map propertiesToLegacySetMethods = new HashMap();
	protected static final Map propertiesToLegacyGetMethods = new HashMap();
	private static volatile Set metaStoreProperties;

	static
	{
		try
		{
			Class[] getMethodParams = new Class[] {};
			
			Class[] setMethodParams = new Class[] { String.class };
			
			// setID and setTimeZone are looked up with a single int parameter and setCreatedDate
			// with a Date. Every other setter takes a String.
			Class[] idSetMethodParams = new Class[] { int.class };
			Class[] createdDateSetMethodParams = new Class[] { Date.class };
			Class[] customerAddedPropertySetMethodParams = new Class[] {
				String.class,
				Object.class
			};
			
			// The lookups below run in order inside one try block. If any getter or setter is
			// missing, NoSuchMethodException ends the block there, so that pair and every later
			// pair stay unregistered while the earlier ones remain. If the class itself is
			// missing, both maps stay empty. Either way the class still loads and only an error is
			// logged.
			Class userClass = Class.forName(USER_CLASS_NAME);
			
			// ADDRESS1_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, ADDRESS1_PROPERTY_ID, userClass, GET_ADDRESS1_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, ADDRESS1_PROPERTY_ID, userClass, SET_ADDRESS1_LEGACY_METHOD_NAME, setMethodParams);
			
			// ADDRESS2_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, ADDRESS2_PROPERTY_ID, userClass, GET_ADDRESS2_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, ADDRESS2_PROPERTY_ID, userClass, SET_ADDRESS2_LEGACY_METHOD_NAME, setMethodParams);
			
			// ALTERNATE_DOMAIN_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, ALTERNATE_DOMAIN_PROPERTY_ID, userClass, GET_ALTERNATE_DOMAIN_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, ALTERNATE_DOMAIN_PROPERTY_ID, userClass, SET_ALTERNATE_DOMAIN_LEGACY_METHOD_NAME, setMethodParams);
			
			// CITY_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, CITY_PROPERTY_ID, userClass, GET_CITY_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, CITY_PROPERTY_ID, userClass, SET_CITY_LEGACY_METHOD_NAME, setMethodParams);
			
			// COUNTRY_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, COUNTRY_PROPERTY_ID, userClass, GET_COUNTRY_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, COUNTRY_PROPERTY_ID, userClass, SET_COUNTRY_LEGACY_METHOD_NAME, setMethodParams);
			
			// CREATED_DATE_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, CREATED_DATE_PROPERTY_ID, userClass, GET_CREATED_DATE_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, CREATED_DATE_PROPERTY_ID, userClass, SET_CREATED_DATE_LEGACY_METHOD_NAME, createdDateSetMethodParams);
			
			// DAYPHONE_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, DAYPHONE_PROPERTY_ID, userClass, GET_DAYPHONE_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, DAYPHONE_PROPERTY_ID, userClass, SET_DAYPHONE_LEGACY_METHOD_NAME, setMethodParams);
			
			// ID_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, ID_PROPERTY_ID, userClass, GET_ID_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, ID_PROPERTY_ID, userClass, SET_ID_LEGACY_METHOD_NAME, idSetMethodParams);
			
			// UID_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, UID_PROPERTY_ID, userClass, GET_UID_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, UID_PROPERTY_ID, userClass, SET_UID_LEGACY_METHOD_NAME, setMethodParams);
			
			// NIGHTPHONE_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, NIGHTPHONE_PROPERTY_ID, userClass, GET_NIGHTPHONE_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, NIGHTPHONE_PROPERTY_ID, userClass, SET_NIGHTPHONE_LEGACY_METHOD_NAME, setMethodParams);
			
			// MOBILEPHONE_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, MOBILEPHONE_PROPERTY_ID, userClass, GET_MOBILEPHONE_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, MOBILEPHONE_PROPERTY_ID, userClass, SET_MOBILEPHONE_LEGACY_METHOD_NAME, setMethodParams);
			
			// DOB_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, DOB_PROPERTY_ID, userClass, GET_DOB_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, DOB_PROPERTY_ID, userClass, SET_DOB_LEGACY_METHOD_NAME, setMethodParams);
			
			// DOMAIN_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, DOMAIN_PROPERTY_ID, userClass, GET_DOMAIN_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, DOMAIN_PROPERTY_ID, userClass, SET_DOMAIN_LEGACY_METHOD_NAME, setMethodParams);
			
			// EMAIL_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, EMAIL_PROPERTY_ID, userClass, GET_EMAIL_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, EMAIL_PROPERTY_ID, userClass, SET_EMAIL_LEGACY_METHOD_NAME, setMethodParams);
			
			// EMPLOYER_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, EMPLOYER_PROPERTY_ID, userClass, GET_EMPLOYER_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, EMPLOYER_PROPERTY_ID, userClass, SET_EMPLOYER_LEGACY_METHOD_NAME, setMethodParams);
			
			// FAX_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, FAX_PROPERTY_ID, userClass, GET_FAX_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, FAX_PROPERTY_ID, userClass, SET_FAX_LEGACY_METHOD_NAME, setMethodParams);
			
			// FIRSTNAME_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, FIRSTNAME_PROPERTY_ID, userClass, GET_FIRSTNAME_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, FIRSTNAME_PROPERTY_ID, userClass, SET_FIRSTNAME_LEGACY_METHOD_NAME, setMethodParams);
			
			// LASTNAME_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, LASTNAME_PROPERTY_ID, userClass, GET_LASTNAME_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, LASTNAME_PROPERTY_ID, userClass, SET_LASTNAME_LEGACY_METHOD_NAME, setMethodParams);
			
			// MIDNAME_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, MIDNAME_PROPERTY_ID, userClass, GET_MIDNAME_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, MIDNAME_PROPERTY_ID, userClass, SET_MIDNAME_LEGACY_METHOD_NAME, setMethodParams);
			
			// GENDER_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, GENDER_PROPERTY_ID, userClass, GET_GENDER_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, GENDER_PROPERTY_ID, userClass, SET_GENDER_LEGACY_METHOD_NAME, setMethodParams);
			
			// LANGUAGE_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, LANGUAGE_PROPERTY_ID, userClass, GET_LANGUAGE_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, LANGUAGE_PROPERTY_ID, userClass, SET_LANGUAGE_LEGACY_METHOD_NAME, setMethodParams);
			
			// STATE_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, STATE_PROPERTY_ID, userClass, GET_STATE_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, STATE_PROPERTY_ID, userClass, SET_STATE_LEGACY_METHOD_NAME, setMethodParams);
			
			// TIMEZONE_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, TIMEZONE_PROPERTY_ID, userClass, GET_TIMEZONE_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, TIMEZONE_PROPERTY_ID, userClass, SET_TIMEZONE_LEGACY_METHOD_NAME, idSetMethodParams);
			
			// USERNAME_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, USERNAME_PROPERTY_ID, userClass, GET_USERNAME_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, USERNAME_PROPERTY_ID, userClass, SET_USERNAME_LEGACY_METHOD_NAME, setMethodParams);
			
			// ZIPCODE_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, ZIPCODE_PROPERTY_ID, userClass, GET_ZIPCODE_LEGACY_METHOD_NAME, getMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, ZIPCODE_PROPERTY_ID, userClass, SET_ZIPCODE_LEGACY_METHOD_NAME, setMethodParams);
			
			// CUSTOMER_ADDED_PROPERTY_ID
			addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, CUSTOMER_ADDED_PROPERTY_ID, userClass, GET_CUSTOMER_ADDED_PROPERTY_LEGACY_METHOD_NAME, setMethodParams);
			addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, CUSTOMER_ADDED_PROPERTY_ID, userClass, SET_CUSTOMER_ADDED_PROPERTY_LEGACY_METHOD_NAME, customerAddedPropertySetMethodParams);
		}
		catch (ClassNotFoundException e)
		{
			StringBuffer message = new StringBuffer();
			message.append("Could not find legacy user class in classpath.");
			message.append("  User will not work properly");
			LOG.error(message.toString(), e);
		}
		catch (NoSuchMethodException e)
		{
			StringBuffer message = new StringBuffer();
			message.append("Could not find a required method in user class.");
			message.append("  Some User functions will not function properly");
			LOG.error(message.toString(), e);
		}		
	}

	
	/**
	 * Default constructor
	 * 
	 * @throws PropertyRequiredException EntityProperty value required
 	 * @throws EntityPersistenceException Error occurred accessing
 	 * 			persistence store
 	 */
	private LegacyUserEntity() throws PropertyNotFoundException, UniquePropertyValueConflictException, PropertyDataTypeMismatchException, PropertyRequiredException, EntityPersistenceException 
	{
		
		this(null, null, null);
	}
	

	/**
	 * Constructs a user entity wrapping the given legacy user
	 * 
	 * @param entityType Specifies the type of entity to construct
	 * @param legacyUser The wrapped legacy User instance
	 * @param initialPropertySettings Property values to set initially, may be null
	 * 
	 * @throws EntityPersistenceException Error occurred accessing
	 * 			persistence store 
     * @throws PropertyRequiredException EntityProperty value required
     * @throws UniquePropertyValueConflictException EntityProperty value
     * 			must be unique for EntityType
     * @throws PropertyNotFoundException EntityProperty does not exist for
     * 			EntityType
     * @throws PropertyDataTypeMismatchException Value specified for
     * 			EntityProperty is not of the correct data type
	 */
	protected LegacyUserEntity(EntityType entityType, User legacyUser, Map initialPropertySettings) 
		throws PropertyNotFoundException, UniquePropertyValueConflictException, PropertyDataTypeMismatchException, PropertyRequiredException, EntityPersistenceException 
	{
		super(entityType);

		// A null legacy user is rejected with NullPointerException. This check comes after super,
		// which must be the first statement.
		if (legacyUser == null)
			throw new NullPointerException("LegacyUser instance cannot be null");
		
		// Assigned before the initial settings are applied, because setting a non-metastore
		// property calls into the legacy user.
		this.legacyUser = legacyUser;
		
		// Initial settings skip the editability check. They are applied in the map's iteration
		// order, and the first invalid setting aborts construction.
		if (initialPropertySettings != null) 
		{
			Iterator initialPropertySettingsIterator = initialPropertySettings.keySet().iterator();
			while (initialPropertySettingsIterator.hasNext()) 
			{
				String propertyID = (String) initialPropertySettingsIterator.next();
				Object propertyValue = initialPropertySettings.get(propertyID);
				setPropertyImpl(propertyID, propertyValue);
			}
		}
	}

	/**
	 * Returns the unique identifier for this entity
	 * 
	 * @return A string that is the unique identifier for this entity
	 */
	public String getUID() 
	{
    // Check to see if this is the guest user.
    String entityTypeID = super.getEntityType().getID();
    
    // If its a guest, then return the appropriate value
    if (entityTypeID.equals("epi:user.guest"))
    {
      // The guest user type always reports this fixed UID, without consulting the legacy user.
      return "epi:user.guest";
    }
    
    else
			return this.legacyUser.getUniqueID();

	}

	/**
	 * Returns the current value of the specified property for this entity
	 * 
	 * @param propertyID The ID of the property you want the current value of
	 * 
	 * @return The current value of the specified property for this entity
	 * 
	 * @throws PropertyNotFoundException The specified property ID is not one of
	 * 			the supported properties for this entity
	 */

  public Object getProperty(String propertyID)
    throws PropertyNotFoundException
  {
    
    // Special case for the wrapped legacy user itself
    if (propertyID.equals(LEGACY_USER_PROPERTY_ID))
    {
      // The wrapped legacy user is returned under this ID without checking the entity type's
      // properties. A null propertyID throws NullPointerException here.
      return this.legacyUser;
    }
  

		EntityType entityType = super.getEntityType();
		if (!entityType.containsProperty(propertyID))
			throw new PropertyNotFoundException(super.getEntityType().getID(), propertyID);
		
		// Replaces the caller's ID with the property's own ID, since the accessor maps and the
		// metastore set are keyed by that ID.
		propertyID = entityType.getProperty(propertyID).getID();
		Object valueToReturn;
		// Metastore values are returned as stored, without the type conversion applied to legacy
		// user values.
		if (this.isMetastoreProperty(propertyID))
			valueToReturn = this.getPropertyFromMetaStore(propertyID);
		else
		{
			valueToReturn = this.getPropertyFromLegacyUser(propertyID);
			valueToReturn = this.typeCastToPropertyType(valueToReturn, entityType.getProperty(propertyID).getDataType());
		}
		return valueToReturn;
	}
	
	
	/**
	 * Returns whether or not the wrapper should get the property value
	 * from the MetaStore
	 * 
	 * @return Whether or not the wrapper should get the property value
	 * 			from the MetaStore
	 */
	private boolean isMetastoreProperty(String propertyID)
	{
		if (metaStoreProperties == null)
		{
			// Built once on first use and then shared by all instances, so the system property is
			// read only once and later changes to it have no effect. An unset or empty property
			// gives an empty set, so every property goes through the legacy user. Tokens are
			// trimmed and empty tokens are skipped, so " nickname , title,," gives {"nickname",
			// "title"}.
			Set builtProperties = new HashSet();
			String propertyIDList = System.getProperty(METASTORE_PROPERTYID_LIST_PROPERTY_KEY, "");
			StringTokenizer tokenizer = new StringTokenizer(propertyIDList, METASTORE_PROPERTYID_LIST_DELIMETER);
			while (tokenizer.hasMoreTokens())
			{
				String nextToken = tokenizer.nextToken();
				builtProperties.add(nextToken.trim());
			}
			metaStoreProperties = builtProperties;
		}
		
		return metaStoreProperties.contains(propertyID);
	}
	
	private Object getPropertyFromLegacyUser(String propertyID)
	{
		Method methodToInvoke = (Method) this.propertiesToLegacyGetMethods.get(propertyID);
		Object[] arguments;
		// Any property without its own getter is read through the generic getProperty accessor,
		// with the property ID as the argument.
		if (methodToInvoke == null)
		{
			methodToInvoke = (Method) this.propertiesToLegacyGetMethods.get(CUSTOMER_ADDED_PROPERTY_ID);
			arguments = new Object[] { propertyID };
		}
		else
			arguments = new Object[] {};
		
		return invokeLegacyGetOrSetMethod(legacyUser, methodToInvoke, arguments);

	}
	
	/**
 	 * Forcefully converts the value passed in to the type expected.
 	 * BigDecimal values are converted to the expected numeric or String
 	 * type, and String values to Boolean ("1" counts as true).  Values that
 	 * still do not match the expected type are returned unchanged.
 	 */
	private Object typeCastToPropertyType(Object valueToTypeCast, Class dataType)
	{
		Object valueToReturn = valueToTypeCast;
		// BigDecimal 12.7 for an Integer property becomes 12, since intValue drops the fraction.
		// For Boolean properties "1" becomes true, and "TRUE" also becomes true because
		// Boolean.valueOf ignores case. "yes" and "0" become false. A BigDecimal for a Boolean
		// property is not converted, because the BigDecimal branch comes first and has no Boolean
		// case.
		if (valueToReturn != null && !dataType.equals(valueToReturn.getClass()))
		{
			if (valueToReturn instanceof BigDecimal)
			{
				if (dataType.equals(Integer.class))
					valueToReturn = new Integer(((Number) valueToReturn).intValue());
				else if (dataType.equals(Long.class))
					valueToReturn = new Long(((Number) valueToReturn).longValue());
				else if (dataType.equals(Double.class))
					valueToReturn = new Double(((Number) valueToReturn).doubleValue());
				else if (dataType.equals(Float.class))
					valueToReturn = new Float(((Number) valueToReturn).floatValue());
				else if (dataType.equals(String.class))
					valueToReturn = valueToReturn.toString();
			}
			else if (dataType.equals(Boolean.class))
			{
				if (valueToTypeCast instanceof String)
				{
					if (((String) valueToTypeCast).equals("1"))
						valueToReturn = new Boolean(true);
					else
						valueToReturn = Boolean.valueOf(valueToTypeCast.toString());
				}
			}
		}
		
		// A value that still has the wrong type is returned anyway; the mismatch is only logged at
		// debug level.
		if (valueToReturn != null && !dataType.equals(valueToReturn.getClass()))
			LOG.debug( new StringBuffer().append("Returning value for user [expected type=").append(dataType.getName())
				.append(", returned type=").append(valueToReturn.getClass().getName()).append("]").toString());
		
		return valueToReturn;		
	}
	
	private Object getPropertyFromMetaStore(String propertyID)
		throws PropertyNotFoundException
	{
		if (!this.metaStorePropertySettings.containsKey(propertyID))
		{
			Class dataType = super.getEntityType().getProperty(propertyID).getDataType();
			MetaStoreFolder userMetaStoreFolder = this.legacyUser.getFolder();
			Object valueLoaded = null;
			if (dataType.equals(Integer.class))
				valueLoaded = userMetaStoreFolder.getIntegerProperty(propertyID);
			else if (dataType.equals(String.class))
				valueLoaded = userMetaStoreFolder.getStringProperty(propertyID);
			else if (dataType.equals(Date.class))
				valueLoaded = userMetaStoreFolder.getDateProperty(propertyID);
			else
			{
				LOG.info("Property being stored in the metastore has a data type that is not supported");
				LOG.info(new StringBuffer().append("The data type not supported is: ").append(dataType).toString());
			}
			
			// The loaded value is cached even when it is null or its type is unsupported, so later
			// reads never go back to the folder. The same map also holds values set through
			// setProperty, so a read after a set returns the pending value even before save.
			this.metaStorePropertySettings.put(propertyID, valueLoaded);
		}
				
		return this.metaStorePropertySettings.get(propertyID);
	}

	/**
	 * Sets the current value of the specified property for this entity
	 * 
	 * @param propertyID The ID of the property you want the current value of
	 * @param value The value to set the specified property for this entity as
	 * 
	 * @throws PropertyNotFoundException The specified property ID is not one of
	 * 			the supported properties for this entity
	 * @throws PropertyNotEditableException The specified property is not
	 * 			editable for this entity
	 * @throws EntityPersistenceException Error occurred setting the 
	 * 			property for this entity in the persistence store
	 */
	public void setProperty(String propertyID, Object value) 
		throws PropertyNotFoundException, PropertyNotEditableException, UniquePropertyValueConflictException, PropertyDataTypeMismatchException, PropertyRequiredException, EntityPersistenceException 
	{
		// Only this public setter enforces editability. The constructor goes through
		// setPropertyImpl and can therefore set properties that are not editable.
		if (!super.getEntityType().getProperty(propertyID).isEditable())
			throw new PropertyNotEditableException(super.getEntityType().getID(), propertyID);
		
		this.setPropertyImpl(propertyID, value);
	}
	
	/*
	 * Allow setting properties regardless of whether or not user specified
	 * that property as editable so we can allow needed internal
	 * property settings
	 */
	private void setPropertyImpl(String propertyID, Object value)
	 throws PropertyNotFoundException, UniquePropertyValueConflictException, PropertyDataTypeMismatchException, PropertyRequiredException, EntityPersistenceException 
	{
		this.verifyInputForSetProperty(propertyID, value);
		// Input is verified using the ID as the caller gave it. Only after that is the ID replaced
		// with the property's own ID, which keys the maps.
		propertyID = this.getEntityType().getProperty(propertyID).getID();
		// Metastore properties are only buffered here; nothing reaches the folder until save.
		if (this.isMetastoreProperty(propertyID))
			this.metaStorePropertySettings.put(propertyID, value);
		else
			this.setPropertyInLegacyUser(propertyID, value);
	}

	private void setPropertyInLegacyUser(String propertyID, Object value)
	{
		Method methodToInvoke = (Method) this.propertiesToLegacySetMethods.get(propertyID);
		Object[] arguments;
		// Any property without its own setter is written through the generic setProperty accessor,
		// with the property ID and the value as arguments.
		if (methodToInvoke == null)
		{
			methodToInvoke = (Method) this.propertiesToLegacySetMethods.get(CUSTOMER_ADDED_PROPERTY_ID);
			arguments = new Object[] { propertyID, value };
		}
		else
			arguments = new Object[] { value };
		
		this.invokeLegacyGetOrSetMethod(this.legacyUser, methodToInvoke, arguments);
	}
	
	/**
	 * Adds a parent to this entity.
	 * 
	 * @param entityToAdd Parent to add to this entity.
	 * 
	 * @throws IllegalEntityRelationshipException EntityType of entityToAdd is 
	 * 			invalid for this entity's EntityType.
	 * @throws EntityPersistenceException Error occurred accessing
	 * 			underlying persistence store.
	 */
	public void addParent(ParentEntity entityToAdd) 
		throws IllegalEntityRelationshipException, EntityPersistenceException 
	{
		if (!this.canAddParent(entityToAdd))
			throw new IllegalEntityRelationshipException(entityToAdd.getEntityType(), super.getEntityType());
		
		// Adding a parent that is already a direct parent does nothing. The link itself is
		// recorded by the parent's addChild.
		if (!this.hasParent(entityToAdd, false))
			entityToAdd.addChild(this);
	}
	
	
	/**
	 * Removes a parent from this entity.
	 * 
	 * @param entityToRemove Parent to remove from this entity.
	 * 
	 * @throws IllegalEntityRelationshipException EntityType of entityToRemove is 
	 * 			invalid for this entity's EntityType.
	 * @throws EntityPersistenceException Error occurred accessing
	 * 			underlying persistence store.
	 */
	public void removeParent(ParentEntity entityToRemove) 
		throws IllegalEntityRelationshipException, EntityPersistenceException 
	{
		if (!this.canRemoveParent(entityToRemove))
			throw new IllegalEntityRelationshipException(entityToRemove.getEntityType(), super.getEntityType());
		
		// Removal is delegated to the parent without first checking that it is currently a parent.
		entityToRemove.removeChild(this);
	}
	
	/**
	 * Returns entities of the specified type in this entity's parent tree.
	 * 
	 * @param entityType EntityType of the parent entities to return.
	 * @param recursive Indicates whether or not the entity tree should be
	 * 			transversed to find parents not directly related to this entity
	 * 			
	 * @return Entities of the specified type in this entity's parent tree.
	 * 
	 * @throws IllegalEntityRelationshipException Parent's are not allowed of
	 * 			the specified entity type for this entity's type
	 * @throws EntityTypeNotSearchableException EntityType is not searchable
	 */
	public Set getParents(EntityType entityType, boolean recursive) 
		throws IllegalEntityRelationshipException, EntityPersistenceException, EntityTypeNotSearchableException 
	{
		boolean isParentValid = super.getEntityType().isParentValid(entityType);
		if (!isParentValid)
			throw new IllegalEntityRelationshipException(entityType, super.getEntityType());
		
		if (!entityType.isSearchable())
			throw new EntityTypeNotSearchableException(entityType);
		
		return this.getParentsImpl(entityType, recursive);
	}
	
	private Set getParentsImpl(EntityType entityType, boolean recursive)
		throws IllegalEntityRelationshipException, EntityPersistenceException, EntityTypeNotSearchableException
	{
		Set parentsToReturn = new HashSet();
		Set immediateParents = this.getImmediateParentsByType(entityType);
		parentsToReturn.addAll(immediateParents);
		
		// Recursion happens only when the type can be a parent of itself, as with nested groups.
		// Each parent's getParents repeats the validity and searchability checks.
		if (recursive && entityType.isParentValid(entityType))
		{
			Iterator immediateParentIterator = immediateParents.iterator();
			while (immediateParentIterator.hasNext())
			{
				Object nextEntity = immediateParentIterator.next();
				parentsToReturn.addAll(((ChildEntity) nextEntity).getParents(entityType, true));
			}
		}
		
		return parentsToReturn;
	}
	
	/*
	 * Get the parent entities that are of the specified entityType and are
	 * immediate parents to this entity.
	 */
	private Set getImmediateParentsByType(EntityType parentEntityType)
		throws EntityPersistenceException 
	{
		Set immediateParentsToReturn = new HashSet();
		int[] immediateParentIDs = getImmediateParentIntIDsByType(parentEntityType);
		for (int i = 0; i < immediateParentIDs.length; i++) 
		{
			try 
			{
				// Each parent is looked up by its int ID through the unique "id" property of the
				// parent type.
				immediateParentsToReturn.add(this.getEntityByUniqueProperty(parentEntityType, ID_PROPERTY_ID, new Integer(immediateParentIDs[i])));
			}
			catch (EntityPersistenceException e) 
			{
				// Persistence failures propagate. Any other entity management failure skips only
				// this ID, so the result can hold fewer parents than the ID array.
				throw e;
			} 
			catch (EntityManagementException e) 
			{
				// this can happen when the user's parent id cache is stale
				if (LOG.willLogAtLevel(LogWrapper.DEBUG)) 
				{
					StringBuffer errorMessage = new StringBuffer();
					errorMessage.append("An error occurred while getting the parents of user with UID, ");
					errorMessage.append(this.getUID());
					errorMessage.append(".  This may either be caused by ");
					errorMessage.append("a configuration error or ");
					errorMessage.append("a stale parent id cache for the user.  If it's the latter, ");
					errorMessage.append("this problem will not affect portal operation.  An attempt will ");
					errorMessage.append("be made to refresh the user's cache to resolve the error.");
					LOG.error(errorMessage.toString(), e);
				}
        
        // Only GenericUser has a cache to clear. The current call still returns without the
        // missing parent; a later call re-reads the IDs.
        if (legacyUser instanceof GenericUser)
        {
          // Clear the possibly stale parent group ID cache
          GenericUser gen_user = (GenericUser) this.legacyUser;
          gen_user.invalidateGroupIDsCache();
        }
			}
		}

		return immediateParentsToReturn;
	}

	/**
	 * Gets an array of the int ID's of the immediate parents given the type
	 * @param parentEntityType Parent EntityType of the parents to get
	 * @return int[] of parent ID's
	 */
	private int[] getImmediateParentIntIDsByType(EntityType parentEntityType) 
	{
		String parentEntityTypeID = parentEntityType.getID();
		int[] immediateParentIDs;

		// Only these two parent types have IDs on the legacy user. Any other type yields an empty
		// array and therefore no parents.
		if (parentEntityTypeID.equals("epi:usergroup.standard"))
		{
			immediateParentIDs = this.legacyUser.getGroupIDs();
		}
		else if (parentEntityTypeID.equals("epi:usergroup.system.standard")) 
		{
			// System group IDs are read through a SystemUser wrapper around the same legacy user.
			SystemUser systemUser = new SystemUser(this.legacyUser);
			immediateParentIDs = systemUser.getSystemGroupIDs();
		}
		else
		{
			LOG.info("Shouldn't be here in LegacyUserEntity.getImmediateParentsByType().");
			immediateParentIDs = new int[0];
		}
		
		return immediateParentIDs;
	}

	/**
	 * Tests for the existence of a parent relationship. Always true for the
	 * registered users group, true for the admin group only if this user is
	 * an admin, and otherwise checks standard group membership.
	 */
	public boolean hasParent(ParentEntity parentEntity, boolean recursive)
			throws EntityPersistenceException 
	{
		// return false if it's not a valid parent type
		EntityType parentType = parentEntity.getEntityType();
		// An invalid parent type gives false rather than an exception, unlike addParent and
		// getParents.
		boolean isParentValid = super.getEntityType().isParentValid(parentType);
		if (!isParentValid)
			return false;
		
		boolean result = false;
		String parentEntityUID = parentEntity.getUID();
    
		// A legacy user is always a registered user.
		if (parentEntityUID.equals("epi:usergroup.system.registered")) 
		{
			// The recursive flag is ignored for the registered and admin groups.
			result = true;
		}
    // Check if user is in the admin group.
		else if (parentEntityUID.equals("epi:usergroup.system.admin")) 
		{
			// Admin membership is checked against the admin group itself. Any lookup error makes
			// isAdmin return false.
			if (isAdmin()) 
			{
				result = true;
			} 
			else 
      {
				result = false;
			}
		}
    // Check if user is in a standard or system standard user group.
		else 
			result = hasStandardGroupParent(parentEntity, recursive);

		return result;
	}

  /**
   * Tests if this user is a member of the given standard group.
   * 
   * @param parentEntity
   * @param recursive
   * @return boolean
   */
  private boolean hasStandardGroupParent(ParentEntity parentEntity, boolean recursive)
  {
    boolean result = false;
    User userToTest;
    
    // If it is a system group, wrap our legacy user in a SystemUser object
    if (parentEntity.getEntityType().getID().equals("epi:usergroup.system.standard"))
      userToTest = new SystemUser(legacyUser);
    else
      userToTest = legacyUser;
    
    try
    {
      // The group's "id" property is expected to be an Integer. If the property is missing, the
      // error is logged and the result stays false.
      Integer legacyGroupID = (Integer) parentEntity.getProperty(ID_PROPERTY_ID);
      
      // Test for direct membership only.
      if (!recursive)
        result = userToTest.isInGroupID(legacyGroupID);

      // Recursive test for groups
      else
        result = userToTest.isInAllGroupID(legacyGroupID);
    }
    catch (PropertyNotFoundException e)
    {
      LOG.error("Possible error in entity descriptor file." , e);
    }
    
    return result;
  }
	
	/**
	 * Deletes this user instance, its permissions and its UID registration
	 * 
	 * @throws EntityPersistenceException Error occurred deleting
	 * 			legacy user from persistence or removing its permissions
	 */
	public void delete() 
		throws EntityPersistenceException
	{
		// Order matters here. The legacy user is deleted first, so if removing permissions fails
		// afterwards the user is already gone from persistence. The UID is deregistered last, and
		// a failure there is only logged.
		if (!this.legacyUser.delete())
			throw new EntityPersistenceException(this.getUID(), "Error deleting legacy user from persistence store");

		try {	AuthorizationManager.getAuthorizationManager().remove(this);}
		catch (AuthorizationException e)
		{
		  throw new EntityPersistenceException(this.getUID(), e, "Unable to remove permissions" );
		}
		
		try
		{
			UIDRegistry.getInstance().deregisterUID(this);
		}
		catch (UIDException e)
		{
			// failure to deregister is only logged
			LOG.error(e);
		}
	}

	/**
	 * Persists this user to the underlying persistence store.
	 * 
	 * @throws EntityPersistenceException Error occurred saving user
	 * 			to persistence store
	 */
	public void save() throws EntityPersistenceException
	{
		
		// The legacy user is saved first. Metastore properties are written only after that save
		// succeeds.
		if (!this.legacyUser.save())
			throw new EntityPersistenceException(this.getUID(), "Error saving legacy user to persistence store");

		this.saveMetaStoreProperties();
	}

	/**
	 * Writes metastore properties to the underlying persistence store
	 * @throws EntityPersistenceException
	 */
	private void saveMetaStoreProperties() 
		throws EntityPersistenceException
	{
		try {
			
			// Every cached entry is written, including values that were only loaded by a read. The
			// cache is not cleared after saving.
			Iterator metaStorePropertyIterator = metaStorePropertySettings.keySet().iterator();
			while (metaStorePropertyIterator.hasNext())
			{
				String nextPropertyID = (String) metaStorePropertyIterator.next();
				this.savePropertyInMetaStore(nextPropertyID, metaStorePropertySettings.get(nextPropertyID));
			}
		} catch (PropertyNotFoundException e) {
			throw new EntityPersistenceException(this.getUID(), e, "Error saving legacy user properties to metastore");
		}
		
	}

	/**
	 * Writes the specified metastore property to the underlying persistence
	 * store
	 * 
	 * @param propertyID The metastore property ID to write
	 * @param value The value for the metastore property to write
	 * 
	 * @throws PropertyNotFoundException The specified metastore property does
	 * 			not exist in the EntityType descriptor file
	 */
	private void savePropertyInMetaStore(String propertyID, Object value) 
		throws PropertyNotFoundException
	{
		EntityProperty propertyToSave = super.getEntityType().getProperty(propertyID);
		Class propertyDataType = propertyToSave.getDataType();
		MetaStoreFolder userMetaStoreFolder = this.legacyUser.getFolder();
		// A null value deletes the folder property instead of storing null.
		if (value == null)
		{
			userMetaStoreFolder.deleteProperty(propertyID);
		}
		else if (propertyDataType.equals(Integer.class))
			userMetaStoreFolder.setIntegerProperty(propertyID, (Integer) value);
		else if (propertyDataType.equals(String.class))
			userMetaStoreFolder.setStringProperty(propertyID, (String) value);
		else if (propertyDataType.equals(Date.class))
			userMetaStoreFolder.setDateProperty(propertyID, (Date) value);
		else
		{
			// Values of unsupported types are not written; only an info message is logged.
			LOG.info(new StringBuffer().append("Property has a data type that the metastore does not support: ").append(value.getClass()).toString());
		}
	}
	
	/**
	 * Indicates whether or not this user instance is an admin user
	 * @return Indicates whether or not this user instance is an admin user
	 */
	private boolean isAdmin()
	{
		boolean result = false;
		try
		{
			ParentEntity adminSystemGroup = this.getAdminSystemUserGroupEntity();
			result = adminSystemGroup.hasChild(this, false);
		}
		catch (UIDException e)
		{
			LOG.error("Error checking admin status of user.  Could not get admin system group", e);
		}
		catch (EntityPersistenceException e)
		{
			StringBuffer message = new StringBuffer("Error checking admin status of user.");
			message.append("  Could not verify parent/child relationship with admin system group");
			LOG.error(message.toString(), e);
		}
		
		return result;
	}
	
	/**
	 * Get the entity of the admin system group.
	 * @return ParentEntity that represents admin system group
	 * @throws UIDException if admin group entity can not be retrieved
	 * from the UID registry
	 */
	private ParentEntity getAdminSystemUserGroupEntity() 
		throws UIDException
	{
		UIDRegistry uidRegistry = UIDRegistry.getInstance();
		
		// The admin group is looked up with the same string as both its UID and its type ID.
		return (ParentEntity) uidRegistry.getObjectFromUIDandType("epi:usergroup.system.admin", "epi:usergroup.system.admin");
	}
	
	private Set getParentPrincipalsOfEntityTypeInSet(String parentEntityTypeID, boolean recursive)
		throws EntityTypeNotFoundException, EntityTypeNotSupportedException, EntityTypeNotSearchableException, EntityPersistenceException, IllegalEntityRelationshipException, UIDException
	{
		Set parentPrincipals = new HashSet();
		// The everyone, admin and registered system groups come from the UID registry, not from
		// parent IDs held by the legacy user.
		if (parentEntityTypeID.equals("epi:usergroup.system.everyone"))
		{
			Entity everyoneGroup = (Entity) UIDRegistry.getInstance().getObjectFromUID("epi:usergroup.system.everyone");
			parentPrincipals.add(everyoneGroup);
		}
		else if (parentEntityTypeID.equals("epi:usergroup.system.admin"))
		{
			// The admin group is included only for admins, and isAdmin turns lookup errors into
			// false.
			if (this.isAdmin())
			{
				Object adminSystemGroup = this.getAdminSystemUserGroupEntity();
				parentPrincipals.add(adminSystemGroup);
			}
		}
		else if (parentEntityTypeID.equals("epi:usergroup.system.registered"))
		{
			Entity registeredUsersGroup = (Entity) UIDRegistry.getInstance().getObjectFromUID("epi:usergroup.system.registered");
			parentPrincipals.add(registeredUsersGroup);
			// Registered users also belong to everyone, so a recursive request adds that group
			// too.
			if (recursive)
			{
				Entity everyoneGroup = (Entity) UIDRegistry.getInstance().getObjectFromUID("epi:usergroup.system.everyone");
				parentPrincipals.add(everyoneGroup);
			}
		}
		else
		{
			// Any other parent type goes through its entity manager and getParents. That call
			// throws if the type is not a valid parent or is not searchable.
			EntityManager parentEntityManager = EntityManager.getEntityManager(parentEntityTypeID);
			EntityType parentEntityType = parentEntityManager.getEntityType(parentEntityTypeID);
			parentPrincipals = this.getParents(parentEntityType, recursive);
		}			
		
		return parentPrincipals;
	}
	
	private Set getParentPrincipalsInSet(boolean recursive)
		throws AuthorizationException
	{
		Set allParentPrincipals = new HashSet();
		try
		{
			// One lookup is made per valid parent relation of this entity type. The results are
			// merged into one set, so duplicates collapse.
			Iterator validParentRelationsIterator = super.getEntityType().getValidParentRelations().iterator();
			while (validParentRelationsIterator.hasNext())
			{
				EntityRelation nextParentRelation = (EntityRelation) validParentRelationsIterator.next();
				Collection nextParentPrincipals = this.getParentPrincipalsOfEntityTypeInSet(nextParentRelation.getRelatedEntityTypeID(), recursive);
				allParentPrincipals.addAll(nextParentPrincipals);
			}
		}
		catch (EntityPersistenceException e)
		{
			// Entity and UID failures are wrapped as AuthorizationException, the only exception
			// the public principal methods declare.
			throw new AuthorizationException(e);
		}
		catch (EntityManagementException e)
		{
			throw new AuthorizationException(e);
		} catch (UIDException e) 
		{
			throw new AuthorizationException(e);
		}
		
		return allParentPrincipals;
	}
	
	/**
	 * Shared by the public direct and recursive variants. The recursive flag is passed through to
	 * every relation lookup.
	 */
	private PrincipalSet getParentPrincipals(boolean inclusive, boolean recursive)
		throws AuthorizationException
	{
		Set allParentPrincipals = this.getParentPrincipalsInSet(recursive);
		// With inclusive set, this user is added to its own parent set.
		if (inclusive)
			allParentPrincipals.add(this);
		
		return new PrincipalSet(allParentPrincipals);
	}
	
	/**
	 * Gets all the principals that are parents of this entity.
	 * @param inclusive Indicates whether or not this principal should be
	 * 			returned as well 
	 * @return All the principals that are parents of this entity
	 * @throws AuthorizationException
	 */
	public PrincipalSet getAllParentPrincipals(boolean inclusive)
		throws AuthorizationException
	{
		return this.getParentPrincipals(inclusive, true);
	}
	
	/**
	 * Gets the parent principals directly associated with this principal.
	 * @param inclusive Indicates whether or not this principal should be
	 * 			returned as well 
	 * @return The parent principals directly associated with this principal.
	 * @throws AuthorizationException
	 */
	public PrincipalSet getParentPrincipals(boolean inclusive)
		throws AuthorizationException
	{
		return this.getParentPrincipals(inclusive, false);
	}
	
	/**
	 * Users have no child principals; contains only this principal if
	 * inclusive.
	 */
	public PrincipalSet getChildPrincipals(boolean inclusive)
		throws AuthorizationException
	{
		// A user has no child principals, so the set is empty unless inclusive is set.
		Set childPrinciplesToReturn = new HashSet();
		if (inclusive)
			childPrinciplesToReturn.add(this);			
		
		return new PrincipalSet(childPrinciplesToReturn);
	}	
	
	/**
	 * Same as getChildPrincipals, since users have no child principals.
	 */
	public PrincipalSet getAllChildPrincipals(boolean inclusive)
		throws AuthorizationException
	{
		return this.getChildPrincipals(inclusive);
	}
	
	/**
	 * Indicates whether or not this principal is a system principal.
	 * @return True if this principal is a system principal.
	 */
	public boolean isSystemPrincipal()
	{
    // Only the guest user is a system principal.
    String entityTypeID = super.getEntityType().getID();
    
    // If the entity type is "guest", then return true
    if (entityTypeID.equals("epi:user.guest"))
    {
      return true;
    }
    else
      return false;
	}

}
