package com.ixrotia.segment.internal.spi.providers.user;

import com.ixrotia.entity.DisplayableEntityPropertyFilter;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityPropertyFilter;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.segment.internal.CannotFindResourceException;
import com.ixrotia.segment.internal.PropertySchema;
import com.ixrotia.segment.internal.SegmentDictionary;
import com.ixrotia.segment.internal.spi.EvaluatableManager;
import com.ixrotia.user.UserManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * a concrete implementation of the EvaluatableManager interface for users.
 *
 * wrapper of the user EntityType so it can be used in the segment engine.
 *
 */
public class EvaluatableUserManager implements EvaluatableManager {
//*******************************************************
//
//  Class Variables
//
//*******************************************************

	// singleton instance of this class
	private static EvaluatableUserManager instance = new EvaluatableUserManager();
	
	/**
	 * The server admin is a special, hidden admin user that has superuser style access to everything and should not be used on a daily basis.
	 * Returns a boolean value if the user is server admin user.
	 */
	final static String SERVER_ADMIN_PROPERTY_ID = "server_admin";
	/**
	 * The id is matched both in the schema and in EvaluatableUser.getProperty. The definition and
	 * the computed value only line up while both use this constant.
	 */
	final static String SERVER_ADMIN_PROPERTY_TITLE = "Server Admin";
	final static String SERVER_ADMIN_PROPERTY_DESCRIPTION = "Super User of the system.";

//*******************************************************
//
//  Instance Variables
//
//*******************************************************
	
	// the UserManager Entity Type manager
	private UserManager userManager;
	
	// the schema for the userManager Entity Type
	private EvaluatableUserManagerPropertySchema schema;

//*******************************************************
//
//  Constructor
//
//*******************************************************

	/** constructor has to be private in order for this class to work properly as a singleton. */
	private EvaluatableUserManager() {
		// Kept only for toString; the schema methods call UserManager.getInstance() on every use.
		userManager = UserManager.getInstance();
		schema = new EvaluatableUserManagerPropertySchema();
	}
	
//*******************************************************
//
//  Class Public Methods
//
//*******************************************************
	
	/**
	 * get the static instance of this class.
	 *
	 * @return		the static instance of this class.
	 */
	public static EvaluatableUserManager getInstance() {
		return instance;
	}
	
//*******************************************************
//
//  Instance Public Methods
//
//*******************************************************
	
	/**
	 * get the EvaluatableUserManagerPropertySchema instance for this Manager.
	 *
	 * @return	the EvaluatableUserManagerPropertySchema instance for this Manager.
	 */
	public PropertySchema getPropertySchema() {
		// The same schema instance is returned on every call.
		return schema;
	}



	/** 
	 * get the String representation of this EvaluatableUserManager.
	 *
	 * @return	the String representation of this EvaluatableUserManager.
	 */
	public String toString() {
		return userManager.toString();
	}
	
//*******************************************************
//
//  Inner Class Definition
//
//*******************************************************

	/** The PropertySchema object for users. */
	public class EvaluatableUserManagerPropertySchema extends PropertySchema {
//*******************************************************
//
//  Instance Variables
//
//*******************************************************

		// Comparator for sorting the definitions by Title.
		private Comparator comparator = null;
		
		// property id's for the Timezone, Gender, Realm and Primary Site properties.
		// although these are now SegmentDictionary classes, we need to support the _relationship_ between entity and schema.
		// more specifically, when you retrieve the schema, retrieve the PropertyDefinition via the EntityProperty.
		private final String GENDER = "gender";
		/**
		 * These ids must equal the user entity type's property ids. getRelevantType turns them
		 * into SegmentDictionary types, and DisplayableTypeEntityPropertyFilter keeps them out of
		 * the plain type lists.
		 */
		private final String PRIMARY_SITE = "primary_site_id";
		private final String REALM = "domain";
		private final String TIMEZONE = "timezone";
		
		// Titles for the Display versions of the realm and Primary sites'
		private final String PRIMARY_SITE_TITLE = "Primary Site";
		/**
		 * Used in place of the entity's own title for primary site and realm. Timezone and gender
		 * keep the stored title.
		 */
		private final String REALM_TITLE = "Realm";
		
		// simple readonly collection of the property id's we need to watch out for.
		private final Collection FILTERED_TYPES;
//*******************************************************
//
//  Constructor
//
//*******************************************************

		// public constructor
		public EvaluatableUserManagerPropertySchema() {
			// setup the super class first
			super(SegmentDictionary.USER);

			// setup the comparator for sorting PropertyDefinition's
			comparator = new TitleComparator();
			
			// gender, primary site, realm and timezone.
			FILTERED_TYPES = Collections.unmodifiableCollection(
							Arrays.asList(new String[]{
								GENDER
								, PRIMARY_SITE
								, REALM
								, TIMEZONE
							})
						);
		}
		
//*******************************************************
//
//  Public Methods
//
//*******************************************************
			
		/**
		 * get a PropertyDefinition with a non-specific Type via its id.
		 *
		 * @param	pID	the PropertyDefinition unique identifier.
		 * @return		the PropertyDefinition relating to <em>ID</em>.
		 * @exception	CannotFindResourceException when the <em>ID</em> cannot be found
		 */		
		public PropertyDefinition getDefinitionByID(String pID) throws CannotFindResourceException{
			if (pID == null) {
				throw new IllegalArgumentException("no null arguments allowed in UserManagerPropertySchema:getDefinitionByID(String).");
			}

			/**
			 * 	(The server admin is a special, hidden admin user that has superuser style access to everything and should not be used on a daily basis)
			 */
			if (pID.equals(SERVER_ADMIN_PROPERTY_ID)) {
				// The server admin definition is built on each call and needs no entity property.
				return new PropertyDefinition(
							SegmentDictionary.BOOLEAN,
							SERVER_ADMIN_PROPERTY_ID,
							SERVER_ADMIN_PROPERTY_TITLE,
							SERVER_ADMIN_PROPERTY_DESCRIPTION
				);
			}
			else {
				try {
					// Type and title pass through getRelevantType and getRelevantTitle, so the
					// four dictionary ids come back with their SegmentDictionary class, as in the
					// sorted lists. A missing id becomes CannotFindResourceException.
					EntityProperty entityProp = UserManager.getInstance().getUserEntityType().getProperty(pID);
					return new PropertyDefinition(
							getRelevantType(entityProp),
							entityProp.getID(),
							getRelevantTitle(entityProp),
							entityProp.getDescription());
				} catch (PropertyNotFoundException pnfex) {
					throw new CannotFindResourceException(pnfex);
				}
			}
		}

		/**
		 * get an array of PropertyDefinitions' of the displayable user properties, sorted by Title.
		 *
		 * @return	array of PropertyDefinitions' of the displayable user properties plus the server admin property, sorted by Title.
		 */
		public PropertyDefinition[] getSortedPropertyDefinitions() {
			// create the sorted set from the list of EntityProperties
			EntityPropertyFilter filter = new DisplayableEntityPropertyFilter();
			
			// The set is ordered by TitleComparator, so two definitions with the same title count
			// as one and only the first added is kept. That includes the server admin entry added
			// next if a displayable property is already titled "Server Admin".
			SortedSet sortedPropertyDefzSet = getSortedPropertyDefinitions(filter);
			
			/**
			 * 	softcode the final 'special' property
			 *
			 * ( The server admin is a special, hidden admin user that has superuser style access to everything and should not be used on a daily basis)
			 */
			sortedPropertyDefzSet.add(
					new PropertyDefinition(
						SegmentDictionary.BOOLEAN,
						SERVER_ADMIN_PROPERTY_ID,
						SERVER_ADMIN_PROPERTY_TITLE,
						SERVER_ADMIN_PROPERTY_DESCRIPTION
					)
			);

			// create a holding PropertyDefinition's array
			return getPropertyDefinitions(sortedPropertyDefzSet);
		}



		/**
		 * get an array of PropertyDefinitions' of a specific Type, sorted by Title.
		 *
		 *<b> You can get SegmentDictionaries' here... </b>
		 * 
		 *<em> WARNING: this is an expensive operation as every PropertyDefinition is operated on. </em>
		 *
		 * @param	propertyClass	the Class representing the type of PropertyDefinition we are interested in.
		 * @return		array of PropertyDefinitions' of type <em>propertyClass</em>, sorted by Title. this list could be 0-length.
		 */
		public PropertyDefinition[] getSortedPropertyDefinitionsOfType(Class propertyClass) {
			if ( propertyClass == null ) {
				throw new IllegalArgumentException("no null arguments allowed in UserManagerPropertySchema.getDefinitionsByType(Class).");
			}
			
			// One slot holds the result for the four dictionary types, each backed by a single
			// entity property.
			PropertyDefinition[] spAtts = new PropertyDefinition[1];
			
			EntityType entityType = UserManager.getInstance().getUserEntityType();

			/**
			 * 	special setups for our special Segment Dictionaries above identified.
			 */
			if (propertyClass.equals(SegmentDictionary.TIMEZONE)) {
				EntityProperty timezone = entityType.getProperty(TIMEZONE);
				spAtts[0] = new PropertyDefinition(
						SegmentDictionary.TIMEZONE
						, timezone.getID()
						, timezone.getTitle()
						, timezone.getDescription()
				);
				return spAtts;
			}
			else if (propertyClass.equals(SegmentDictionary.GENDER)) {
				EntityProperty gender = entityType.getProperty(GENDER);
				spAtts[0] = new PropertyDefinition(
						SegmentDictionary.GENDER
						, gender.getID()
						, gender.getTitle()
						, gender.getDescription()
				);
				return spAtts;
			}
			else if (propertyClass.equals(SegmentDictionary.PRIMARY_SITE)) {
				EntityProperty primarySite = entityType.getProperty(PRIMARY_SITE);
				spAtts[0] = new PropertyDefinition(
						SegmentDictionary.PRIMARY_SITE
						, primarySite.getID()
						, PRIMARY_SITE_TITLE
						, primarySite.getDescription()
				);
				return spAtts;
			}
			else if (propertyClass.equals(SegmentDictionary.REALM)) {
				EntityProperty realm = entityType.getProperty(REALM);
				spAtts[0] = new PropertyDefinition(
						SegmentDictionary.REALM
						, realm.getID()
						, REALM_TITLE
						, realm.getDescription()
				);
				return spAtts;
			}
			/**
			 * 	softcode the final 'special' property where we find the BOOLEAN type too.
			 *
			 * ( The server admin is a special, hidden admin user that has superuser style access to everything and should not be used on a daily basis)  
			 */
			else if (propertyClass.equals(SegmentDictionary.BOOLEAN)) {

				// BOOLEAN also gets the server admin entry, since that computed property is
				// boolean. The filter drops the four dictionary ids and keeps only an exact
				// BOOLEAN data type.
				SortedSet sortedPropertyDefzSet = getSortedPropertyDefinitions(new DisplayableTypeEntityPropertyFilter(propertyClass));

				sortedPropertyDefzSet.add(
						new PropertyDefinition(
							SegmentDictionary.BOOLEAN,
							SERVER_ADMIN_PROPERTY_ID,
							SERVER_ADMIN_PROPERTY_TITLE,
							SERVER_ADMIN_PROPERTY_DESCRIPTION
						)
				);
				return getPropertyDefinitions(sortedPropertyDefzSet);
			}

			// create the sorted set from the list of EntityProperties
			spAtts = getPropertyDefinitions(getSortedPropertyDefinitions(new DisplayableTypeEntityPropertyFilter(propertyClass)));

			// Any other class yields the displayable properties whose data type is exactly
			// propertyClass. The array is zero-length when none match.
			return spAtts;
		}
			
//*******************************************************
//
//  Private Methods
//
//*******************************************************
	
		/**
		 * get a SortedSet of the property definitions.
		 *
		 *<em> WARNING: this is an expensive operation as every PropertyDefinition is operated on </em>
		 * 
		 * @param	filter	the EntityProperty filter to filter the properties by.
		 * @return		a SortedSet of the property definitions.
		 */
		private SortedSet getSortedPropertyDefinitions(EntityPropertyFilter filter) {
			// create the sorted set from the list of EntityProperties
			SortedSet sortedPropertyDefzSet = new TreeSet(comparator);
			
			// get the UserManager's Entity Type manager's property list.
			Iterator iterator = UserManager.getInstance().getUserEntityType().propertyIterator(filter);
	
			// parse out all of the property definitions
			while (iterator.hasNext()) {
					EntityProperty entityProp = (EntityProperty) iterator.next();
					/**
					 * construct a new PropertyDefinition and facilitate SegmentDictionaries' as the types.
					 */
					sortedPropertyDefzSet.add(
						new PropertyDefinition(getRelevantType(entityProp)
							, entityProp.getID()
							, getRelevantTitle(entityProp)
							, entityProp.getDescription()
						)
					);
			}
			
			return sortedPropertyDefzSet;
		}
		
		

		/**
		 * make a PropertyDefinition array from the supplied SortedSet.
		 *
		 * @param	sortedDefz	the SortedSet to use to make the array of PropertyDefinitions from.
		 * @return			the PropertyDefinition array.
		 */
		private PropertyDefinition[] getPropertyDefinitions(SortedSet sortedDefz) {
			if (sortedDefz == null) {
				throw new IllegalArgumentException("no null arguments allowed in getPropertyDefinitions(SortedSet)");
			}
			// The array follows the set's iteration order, so it stays sorted by title. An empty
			// set gives a zero-length array.
			PropertyDefinition[] propertyDefzArray = new PropertyDefinition[ sortedDefz.size() ];
			int counter = 0;

			Iterator iterator = sortedDefz.iterator();
			while ( iterator.hasNext()) {
				propertyDefzArray[counter] = (PropertyDefinition) iterator.next();
				counter++;
			}

			return propertyDefzArray;
		}



		/**
		 * get the class that represents the SegmentDictionary type as opposed to the really simple (but plaintext) class type we actually have stored in the EntityProperty.
		 *
		 * @param	entityProp	The entity property to examine the type of to ultimately return the a SegmentDictionary.
		 * @return			The most appropriate type of dictionary for the entity.
		 */
		private Class getRelevantType(EntityProperty entityProp) {
			// Maps the four special ids to their SegmentDictionary class; every other property
			// keeps its stored data type.
			if (entityProp.getID().equals(TIMEZONE)) {
				return SegmentDictionary.TIMEZONE;
			}
			else if (entityProp.getID().equals(GENDER)) {
				return SegmentDictionary.GENDER;
			}
			else if (entityProp.getID().equals(PRIMARY_SITE)) {
				return SegmentDictionary.PRIMARY_SITE;
			}
			else if (entityProp.getID().equals(REALM)) {
				return SegmentDictionary.REALM;
			}
			else {
				return entityProp.getDataType();
			}
		}
		
		
		
		/**
		 * get the title that represents the SegmentDictionary type as opposed to the really simple (but plaintext) title we actually have stored in the EntityProperty.
		 *
		 * @param	entityProp	The entity property to examine the type of to ultimately return the a SegmentDictionary.
		 * @return			The most appropriate title for the entity.
		 */
		private String getRelevantTitle(EntityProperty entityProp) {
			if (entityProp.getID().equals(PRIMARY_SITE)) {
				return PRIMARY_SITE_TITLE;
			}
			else if (entityProp.getID().equals(REALM)) {
				return REALM_TITLE;
			}
			else {
				return entityProp.getTitle();
			}
		}
	
//*******************************************************
//
//  Instance Overridden Methods
//
//*******************************************************
	
		/**
		 * get the String representation of this class.
		 *
		 * @return	the String representation of this class.
		 */
		public String toString() {
			return "UserManagerPropertySchema";
		}
		
//*******************************************************
//
//  PrivateInner Class Definition
//
//*******************************************************

		/** A Comparator class to sort the PropertyDefinition's by Title. */
		private class TitleComparator implements Comparator {
	
			/**
			 * Null or non-PropertyDefinition arguments are rejected, but a null title still fails
			 * inside compareTo with a NullPointerException.
			 */
			public int compare(Object o, Object p) {
				if (o==null || p== null || !(o instanceof PropertyDefinition) || !(p instanceof PropertyDefinition)) {
					throw new IllegalArgumentException("TitleComparator(Object,Object) can only compare non-null objects of type PropertyDefinition");
				}
				
				// String.compareTo is case-sensitive by character code, so "Zone" ('Z' = 90) sorts
				// before "age" ('a' = 97).
				return (((PropertyDefinition) o).getTitle()).compareTo(((PropertyDefinition) p).getTitle());
			}
		}
		
//*******************************************************
//
//  PrivateInner Class Definition
//
//*******************************************************

	/** A EntityPropertyFilter object to return a specfic type of EntityProperty. */
	private class DisplayableTypeEntityPropertyFilter implements EntityPropertyFilter {
//*******************************************************
//
//  Instance Variables
//
//*******************************************************	
		
		// the Class to use to test by.
		private Class typeToTest;
		
		/**
		 * Displayability is delegated to the standard filter, so this filter accepts a subset of
		 * what the unfiltered sorted list holds.
		 */
		private DisplayableEntityPropertyFilter displayableEntityPropertyFilter = new DisplayableEntityPropertyFilter();
		
		
//*******************************************************
//
//  Constructor
//
//*******************************************************

		/**
		 * public constructor for this object.
		 *
		 * @param	typeToTest	the Class type to use to filter EntityProperty.
		 */
		public DisplayableTypeEntityPropertyFilter(Class typeToTest) {
			this.typeToTest = typeToTest;
		}
//*******************************************************
//
//  Override Public Methods
//
//*******************************************************

		/**
		 * test to see whether this object should be accepted or not.
		 */
		public boolean accept(EntityProperty propertyToTest) {
			// All three tests must pass: the id is not one of the four dictionary ids, the
			// property is displayable, and its data type is the very Class passed in. The ==
			// comparison rejects subclasses.
			if (propertyToTest == null) {
				throw new IllegalArgumentException("no null arguments allowed in TypeEntityPropertyFilter:accept(Class).");
			}
			
			/**
			 * 	property id's for the Timezone, Gender, Realm and Primary Site's are filtered
			 *
			 * 	although these are now SegmentDictionary classes, we need to support the _relationship_ between entity and schema.
			 * 	more specifically, when you retrieve the schema, retrieve the PropertyDefinition via the EntityProperty. 
			 */
			return	!FILTERED_TYPES.contains(propertyToTest.getID()) &&
					displayableEntityPropertyFilter.accept(propertyToTest) &&
					propertyToTest.getDataType() == typeToTest;

		}
	}

		public final class Realm {}

		public final class PrimarySite {}

		public final class Gender {}

		public final class Timezone {}
	}
}
