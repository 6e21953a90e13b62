package com.ixrotia.uid.internal;

import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.Collection;

/**
 * Manager class for resolving objects which can be uniquely identified
 */

public interface UniquelyIdentifiableManager
{
	/**
	 * @param uid the uid of the object
	 * @return the uniquely identifiable object located by the uid, or null if no object could be found whose type matches that type defined by the UIDs prefix
	 * @exception com.ixrotia.uid.UIDException could not lookup or instantiate the object
	 */
	public UniquelyIdentifiable getObjectFromUID( String uid ) throws UIDException;
	
	/** Removes the specified object from the underlying system
	 * @param uid the uid of the object
	 * @throws UIDException
	 */
	public void deleteObjectFromUID(String uid)throws UIDException;
	
	/**
	 * @return a collection of UID types handled by this manager
	 */
	public Collection getSupportedUIDTypes();

    
}
