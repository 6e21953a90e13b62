package com.ixrotia.authorization;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PermissionList extends PermissionCollection
{
	/**
	 * Shared instance backed by the immutable empty list, so add throws
	 * UnsupportedOperationException.
	 */
	static final PermissionList EMPTY = new PermissionList( Collections.EMPTY_LIST );
	
	/**
	 * A single-permission list in lite mode, so add and remove throw IllegalStateException.
	 */
	public PermissionList( Permission permission )
	{
		super( permission );
	}

	public PermissionList()
	{
	}

	/**
	 * Checks run after super has stored the caller's list. Duplicates are only reported through
	 * assertion, while a non-Permission element throws.
	 */
	public PermissionList( List permissions )
	{
		super( permissions );
		
   		Object p;
   		
   		for (Iterator iterator = iterator(); iterator.hasNext();)
   		{
   			p = iterator.next();
   			assertion(permissions.indexOf(p) == permissions.lastIndexOf(p), new StringBuffer().append("a permission list cannot contain duplicates. the following duplicate found: ").append(p).toString());
   			
   			if (!(p instanceof Permission))
   			{
   				throw new IllegalArgumentException(new StringBuffer().append("a PermissionList must only contain permissions. found a ").append(p.getClass()).toString());
   			}
   		}

	}
	
	/** This method checks to see if the permission being added is equal to any
	 *  permission in the list.  If it is, then it is not added to the list.
	 *  @param permission to be added if it does not exist in the list
	 *  @return true if the permission was added; otherwise false
	 */
	public boolean add(Permission permission)
    {
    	boolean result = false;
    	// Null is ignored. Duplicates are judged by fully qualified ID, so only the first
    	// permission with a given ID is kept.
    	if (permission != null && !contains(permission))
    		result = super.addPermission(permission);
   		return result;
    }

	/**
	 * The method removes a permission from the permission list 
	 * @param permission permission to be removed from the permission list.
	 */
	public boolean remove(Permission permission)
    {
    	boolean result = false;
    	// Null returns false. Removes the first entry with the same fully qualified ID.
    	if (permission != null) {
    		result = super.removePermission(permission);
    	}
    	return result;
    }

    private static boolean assertion(boolean condition, String failmessage) {
    	return AuthorizationManager.assertion(condition, failmessage);
 	}
    
}
