/*
 * Holds permissions in one of two modes: a list mode backed by a List, or a read-only lite mode
 * holding one Permission. The mode is set by which constructor runs; a non-null single permission
 * means lite mode. Every query checks the mode first and then either compares against the single
 * permission or walks the list; mutators throw IllegalStateException in lite mode.
 */
package com.ixrotia.authorization;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class PermissionCollection {
	private Permission liteModePermission = null;
	private List permissions = null;
	
	/**
	 * Yields the lite-mode permission exactly once; each iterator() call creates a fresh one, so
	 * iteration can restart.
	 */
	private class SingleIterator implements Iterator
	{
		private boolean hasBeenGot;
		
		public boolean hasNext()
		{
			return !hasBeenGot;
		}

		public Object next()
		{
			if ( hasBeenGot )
				throw new NoSuchElementException();
			hasBeenGot = true;
			return liteModePermission;
		}
		
		public void remove()
		{
			throw new UnsupportedOperationException( "PermissionCollection cannot be modified in lite mode." );
		}
	}
	
	public Iterator iterator()
	{
		return (isInLiteMode())? (Iterator)new SingleIterator() : permissions.iterator();
	}
	
	/**
	 * Starts list mode with an empty, modifiable list.
	 */
	PermissionCollection()
	{
		permissions = new ArrayList();
	}

	PermissionCollection(Permission liteModePermission)
	{
		this.liteModePermission = liteModePermission;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes to that list show up in
	 * this collection.
	 */
	PermissionCollection(List permissions)
	{
		if (permissions == null)
			throw new IllegalArgumentException("cannot create a PermissionCollection with a null argument.");
		this.permissions = permissions;
	}
	
	public int size() {
		return isInLiteMode() ? 1 : permissions.size();
	}
    
	public boolean isEmpty() {
		if (isInLiteMode())
			return false;
		else
			return (permissions == null) ? true : permissions.isEmpty();
	}

	public boolean contains(Permission permission)
	{
		if (permission == null)
			return false;
		else if (isInLiteMode())
		{
			return liteModePermission.equals( permission );
		}
		else
		{
			for (Iterator iterator = permissions.iterator(); iterator.hasNext();)
			{
				if (((Permission)iterator.next()).equals( permission ))
					return true;
			}
		}
		return false;
	}
	
	public boolean contains(String fullyQualifiedID)
	{
		if (fullyQualifiedID == null)
			return false;
		else if (isInLiteMode())
		{
			return liteModePermission.getFullyQualifiedID().equals( fullyQualifiedID );
		}
		else
		{
			for (Iterator iterator = permissions.iterator(); iterator.hasNext();)
			{
				if (((Permission)iterator.next()).getFullyQualifiedID().equals( fullyQualifiedID ) )
					return true;
			}
		}
		return false;		
	}
	
    public boolean containsAll( PermissionCollection anotherCollection ) {
    	if ( anotherCollection == null )
    		throw new IllegalArgumentException( "containsAll(PermissionCollection) called with a null argument." );

    	if (isInLiteMode())
    	{
			// True only when the other collection has exactly one element equal to this one; a
			// lite collection never contains a two-element collection.
			return (anotherCollection.size() == 1) && (liteModePermission.equals( (Permission) anotherCollection.iterator().next() ));
    	}
    	else
    	{
        	if ( anotherCollection.isInLiteMode() )
    		{
    			// Compares against the other's single permission directly rather than through its
    			// iterator.
    			return permissions.contains( anotherCollection.liteModePermission );
    		}
   			else
   			{
   				// Uses List.containsAll, so matching is by equals and duplicates in the other list
   				// are not counted.
   				return permissions.containsAll( anotherCollection.permissions );
   			}
    	}
    }

    public boolean addAll(PermissionCollection anotherCollection) {
    	// The lite-mode check comes before the null check, so a lite collection throws
    	// IllegalStateException even for a null argument.
    	ensureModifiable();
    	
    	if ( anotherCollection == null )
    		throw new IllegalArgumentException("addAll(PermissionCollection) called with a null argument.");
    	int previousSize = size();
    	for (Iterator iterator = anotherCollection.iterator(); iterator.hasNext();)
    	{
    		// Duplicates are appended as well, so adding a collection to itself-equal content
    		// still grows the size and returns true.
    		permissions.add( (Permission)iterator.next() );
    	}
    	int currentSize = size();
    	return (previousSize < currentSize);
    }

    protected boolean addPermission(Permission permission)
    {
    	ensureModifiable();
    	if (permission == null)
    		throw new IllegalArgumentException("add(Permission) called with a null argument.");
    	return permissions.add( permission );
    }

    protected boolean removePermission(Permission permission)
    {
    	ensureModifiable();
    	if (permission == null)
    		throw new IllegalArgumentException("removePermission(Permission) called with a null argument.");
    	// List.remove drops only the first equal element, so a duplicated permission stays present
    	// once more.
    	return permissions.remove( permission );
    }

	private void ensureModifiable()
	{
		if ( isInLiteMode() )
			throw new IllegalStateException( "PermissionCollection cannot be modified in lite mode." );		
	}
    
    private boolean isInLiteMode()
    {
    	return liteModePermission != null;
    }
 
    private static final String CRLF = System.getProperty("line.separator");
    
    public String toString() {
    	if ( isInLiteMode() )
    		return "Permission[0] = " + liteModePermission.toString();
    	
    	StringBuffer buf = new StringBuffer();
    	int i = 0;
    	for ( Iterator iterator = permissions.iterator(); iterator.hasNext(); i++ ) 
     	{
    		buf.append( "Permission[" + i + "] = " + iterator.next().toString() + CRLF );
    	}
    	return buf.toString();
    }
    
    /** This method gets the fully qualified IDs for the set of permissions represented by this collection
	 * @return A Set of Strings, each of which is the fully qualified ID of a permission in this
	 * 			collection.
	 */
	public Set getFullyQualifiedIDs() {
		// Permissions sharing a fully qualified ID collapse to one entry, so the set can be
		// smaller than size().
		HashSet set = new HashSet();
		
    	if ( !isInLiteMode() )
   		{
			for ( Iterator iterator = permissions.iterator(); iterator.hasNext(); )
			{
				set.add( ((Permission)iterator.next()).getFullyQualifiedID() );
			}
   		}
   		else
   		{
			set.add( liteModePermission.getFullyQualifiedID() );
  		}
    	
    	return set;
	}
}
