/*
 * Declares the storage operations for Mappable objects, which are addressed by ID hashtables:
 * create, existence check, single and bulk load, ID-only queries, update, rename and delete, each
 * reporting failure through MapException.
 */
package com.ixrotia.page.persist;

import java.util.Hashtable;

/**
 * 
 * This interface defines how to create, check for the existence of, load and delete {@link Mappable}s
 * 
 */
public interface PersistenceMap 
{
	public void create (Mappable mo) throws MapException;
	public boolean exists (Hashtable id_hash) throws MapException;
    public Mappable load (Hashtable id_hash) throws MapException;    
    public Mappable dbLoad (Hashtable id_hash) throws MapException;
    public Mappable[] loadMany (Hashtable query_hash) throws MapException;
    public Hashtable[] loadManyIDs (Hashtable query_hash, String[] id_keys) throws MapException;
    public void update (Mappable mo) throws MapException;
    public void rename (Mappable mo, Hashtable newid) throws MapException;
    public void delete (Mappable mo) throws MapException;
    public void dbDelete (Hashtable id_hash) throws MapException;
    
}
