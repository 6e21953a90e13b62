package com.ixrotia.page.persist;

import com.garderen.portal.log.LogWrapper;

import java.util.Hashtable;

/**
 *  Wrapper class for PersistenceMap. Intended to provide a method for cleaning up user module set
 *  entries directly from the database. Should ideally be replaced in future by a better design.
 *
 */
public class UserModuleSetCleaner
{
    private static final LogWrapper LOG = new LogWrapper( UserModuleSetCleaner.class,
                                                          "com.ixrotia.page.persist" );

    private PersistenceMap map;

    public UserModuleSetCleaner( PersistenceMap map )
    {
        this.map = map;
    }

    /**
     * Goes straight to the map's database delete and bypasses the cache. A null hash deletes every
     * row in the map's table.
     */
    public void removeFromDB( Hashtable idHash ) throws MapException
    {
        map.dbDelete( idHash );
    }
}
