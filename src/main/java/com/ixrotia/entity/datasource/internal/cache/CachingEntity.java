/*
 * Wraps an entity from a data source so that the caching layer can treat it as a DataSourceEntity.
 * Property reads, the UID and the hash code all come from the wrapped entity. Property writes go
 * through the superclass first and then to the wrapped entity. Parent and child principal lookups
 * are handed to the CachingDataSource together with the wrapped entity, so that data source does
 * the actual work.
 */
package com.ixrotia.entity.datasource.internal.cache;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotEditableException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.external.DataSourceEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the class that represents an entity in the cache system. It is basically
 * a wrapper around an entity that is obtained from the datasource.
 */
public
class CachingEntity extends DataSourceEntity
{
    /**
     * The wrapped entity that reads and writes are passed on to; it is set once, in the
     * constructor.
     */
    private Entity cachedEntity;

    //---------------------------------------------------------------------------------
    public CachingEntity( Entity entityToCache, CachingDataSource ds )
    {
        // The initial property settings are left empty because get/set property
        // is delegated to the cached entity.
        super( entityToCache.getEntityType(), ds, new HashMap() );

        // The superclass has already been given the wrapped entity's type, so this wrapper reports
        // the same type as the entity it holds.
        cachedEntity = entityToCache;
    }

    //---------------------------------------------------------------------------------
    public int hashCode()
    {
        // The hash code is taken from the wrapped entity, so a wrapper and the entity it holds
        // hash alike.
        return cachedEntity.hashCode();
    }

    //---------------------------------------------------------------------------------
    public
    Map getPropertySettings()
    {
        // When the wrapped entity is itself a DataSourceEntity, its live settings map is returned
        // instead of this wrapper's own.
        if (       cachedEntity instanceof DataSourceEntity)
        {
            return ((DataSourceEntity)cachedEntity).getPropertySettings();
        }

        // Any other wrapped entity falls back to the superclass's initialPropertySettings field.
        return initialPropertySettings;
    }
    //---------------------------------------------------------------------------------
    public
    void setProperty( String propertyID, Object value )
    throws PropertyNotFoundException, PropertyNotEditableException,
            UniquePropertyValueConflictException, PropertyDataTypeMismatchException,
            PropertyRequiredException, EntityPersistenceException
    {
        // The superclass call runs first, so if it throws, the wrapped entity is never updated.
        super.setProperty( propertyID, value );

        // Only reached after the superclass call succeeds, so the wrapped entity's own checks and
        // persistence run last.
        cachedEntity.setProperty( propertyID, value );
    }

    //---------------------------------------------------------------------------------
    public
    String getUID()
    {
        return cachedEntity.getUID();
    }

    //---------------------------------------------------------------------------------

    public
    Object getProperty(String propertyID)
    throws PropertyNotFoundException
    {
        // Reads skip the superclass and go straight to the wrapped entity.
        return cachedEntity.getProperty( propertyID );
    }

    //---------------------------------------------------------------------------------
    private
    CachingDataSource getCachingDataSource()
    {
        // The cast relies on the data source being the CachingDataSource that was passed to the
        // constructor.
        return (CachingDataSource)getDataSource();
    }

    //---------------------------------------------------------------------------------
    public
    Entity getEntity()
    {
        return cachedEntity;
    }

    //---------------------------------------------------------------------------------
    public
    PrincipalSet getParentPrincipals( boolean includeWildcard )
    throws AuthorizationException
    {
        // delegate to caching datasource
        return getCachingDataSource().getParentPrincipals( cachedEntity, includeWildcard );
    }

    //---------------------------------------------------------------------------------
    public
    PrincipalSet getAllParentPrincipals( boolean includeWildcard )
    throws AuthorizationException
    {
        // delegate to caching datasource
        return getCachingDataSource().getAllParentPrincipals( cachedEntity, includeWildcard );
    }

    //---------------------------------------------------------------------------------
    public
    PrincipalSet getChildPrincipals( boolean includeWildcard )
    throws AuthorizationException
    {
        // The wrapped entity, not this wrapper, is what the caching data source receives.
        return getCachingDataSource().getChildPrincipals( cachedEntity, includeWildcard );
    }

    //---------------------------------------------------------------------------------
    public
    PrincipalSet getAllChildPrincipals( boolean includeWildcard )
    throws AuthorizationException
    {
        return getCachingDataSource().getAllChildPrincipals( cachedEntity, includeWildcard );
    }

    //---------------------------------------------------------------------------------

}
