package com.ixrotia.entity.datasource.external;

import com.ixrotia.entity.EntityType;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;

/**
 * Generates UIDs (unique identifiers) for entities residing in (usually) some
 * third party data source.  The generated UID is prefixed by its entity type ID.
 * Returned UIDs are of the form:
 * <br/><br/>
 * &lt;entity type ID&gt;;&lt;database index&gt;
 * <br/><br/>
 * The ID separator used is ";".  The separator "." cannot be used as the entity type
 * ID for a data source entity may have a period such as with user roles "role.x".
 */
public class DataSourceUIDFactory {

	/** Logger */
	private static final LogWrapper LOG = new LogWrapper(DataSourceUIDFactory.class,
			"com.ixrotia.entity.datasource.external");

	/**
	 * Generates a UID for a data source entity.  It prefixes the entity type ID
	 * (entityType.getID()) followed by UniqueIDFactory.makeUID()
	 * 
	 * @param entityType the type of entity needing a UID
	 * @return a generated UID
	 */
	public static String generateUID(EntityType entityType) {
		
		// prepend the UID with the entity type ID and separated with semicolon
		return entityType.getID() + ";" + UniqueIDFactory.makeUID();
	}

	/**
	 * Generates a UID for a data source entity.  It prefixes the given primary key
	 * value with the entity type ID.
	 * 
	 * @param entityType the type of entity needing a UID
	 * @param primaryKeyValue the primary key value of the entity
	 * @return a generated UID
	 */
	public static String generateUID(EntityType entityType, String primaryKeyValue) {

		// prepend the UID with the entity type ID and separated with semicolon
		return entityType.getID() + ";" + primaryKeyValue;
	}

	/**
	 * Extracts the primary key value from a given UID for a data source entity.  The entity type ID
	 * and the primary key value are separated by ";".  If no separator is found, the uid itself is returned.
	 * 
	 * @param uid the uid to extract primary key value from
	 * @return the primary key value extracted from the uid
	 */
	public static String extractPrimaryKeyValue(String uid) {

		// extract the data source index
		String primaryKeyValue = null;
		// Only the first ";" splits the UID, so a primary key containing ";" survives intact. An
		// entity type ID containing ";" would be split inside it. Example: "role.x;42" gives "42".
		int indexOfToken = uid.indexOf(";");
		if (indexOfToken != -1) {
			primaryKeyValue = uid.substring(indexOfToken + 1);
		} else {
			LOG.error(
				"DataSourceUIDFactory.extractPrimaryKeyValue: can't find token ; in uid " + uid);
			// Without a separator, the whole UID is returned as the key after logging an error. A
			// null uid throws NullPointerException.
			primaryKeyValue = uid;
		}

		return primaryKeyValue;
	}
}
