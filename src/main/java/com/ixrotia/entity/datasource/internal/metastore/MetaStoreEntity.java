package com.ixrotia.entity.datasource.internal.metastore;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.external.DataSourceEntity;
import com.ixrotia.metastore.MetaStoreFolder;

import java.util.Map;

/**
 * User Entity Type implementation that talks to the metastore. 
 */
public class MetaStoreEntity extends DataSourceEntity 
{
    
    /**
     * Null until createEntity attaches a folder, or when built without one; getProperty and equals
     * test for this.
     */
    private MetaStoreFolder folder = null;
    
	public MetaStoreEntity(EntityType entityType, DataSource dataSource, Map initialPropertySettings)
	{
		this(entityType, dataSource, initialPropertySettings, null); 
	}

	public MetaStoreEntity(EntityType entityType, DataSource dataSource, Map initialPropertySettings, MetaStoreFolder folder)
	{
		super(entityType, dataSource, initialPropertySettings);
        this.folder = folder;
	}
	
    void setMetaStoreFolder(MetaStoreFolder folder)
    {
        this.folder = folder;
    }
    
    
	/**
	 * If the property has not yet been initialized and it is the unique property,
	 * derives its value from the name of the folder.
	 */
	public Object getProperty(String propertyID) throws PropertyNotFoundException
    {
        //Check if property has already been initialized
		Object valueToReturn = super.getProperty(propertyID);
		// Only a missing value is derived, and only when a folder is attached.
		if (valueToReturn == null && folder != null) 
        {
			//Only handling id for now because only implementing user entity type.
			//All other properties will be null.
            MetaStoreDataSource dataSource = (MetaStoreDataSource)getDataSource();
            String uniquePropertyID = dataSource.getUniquePropertyID();
            if (uniquePropertyID.equals(propertyID))
            {
                String folderName = folder.getName();
                String folderNamePrefix = "user_";
                // Folder names are assumed to start with "user_". For example, "user_42" yields
                // "42", which becomes Integer 42 for an Integer id. Other data types leave null.
                String valueStr = folderName.substring(folderNamePrefix.length());
                
                EntityProperty entityProperty = getEntityType().getProperty(propertyID);

                Class propClass = entityProperty.getDataType();
                if (propClass.equals(Integer.class)) 
                {
                    // A non-numeric suffix throws NumberFormatException.
                    valueToReturn = new Integer(valueStr);
                }
                else if (propClass.equals(String.class))
                {
                    valueToReturn = valueStr;
                }
            }
		}
		return valueToReturn;
	}
	
    MetaStoreFolder getFolder()
    {
        return this.folder;
    }
    
	/**
	 * MetaStoreEntity equality is based on internal metastore folder UID
	 */
	public boolean equals(Object objectToTest) 
    {
		// Equal when the entity type is the same object and the folder UIDs match; an entity
		// without a folder equals only itself.
		if (objectToTest == this)
			return true;
		else if (objectToTest != null && objectToTest instanceof MetaStoreEntity &&
			((Entity)objectToTest).getEntityType() == this.getEntityType() &&
            this.folder != null
            ) 
        {
			MetaStoreFolder objectsFolder = ((MetaStoreEntity) objectToTest).getFolder();
			return objectsFolder != null && objectsFolder.getUID().equals(this.folder.getUID());
		} else {
			return false;
		}
	}
	
	public int hashCode()
    {
        // Matches equals by using the folder UID; without a folder, the identity hash is used.
        if (folder == null)
            return System.identityHashCode(this);
        return folder.getUID().hashCode();
	}
	
}
