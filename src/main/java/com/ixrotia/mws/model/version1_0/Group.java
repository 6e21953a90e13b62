package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.Identifyable;
import com.ixrotia.mws.model.StringSet;

/**
 * Represents a single remote portal user group.
 */
public class Group implements Identifyable {
	
	private static final long serialVersionUID = 1L;
	
	/** The unique identifier for this group. */
	private String id;
	
	/** The name of the remote group. */
	private String name;
	
	/** The parent IDs of the remote group. */
	private StringSet parentIDs;
	
	/**
	 * Creates a new Group object.
	 */
	public Group() {
		
		// id is left null, so objectID returns null until setID is called. name starts empty
		// rather than null.
		name = "";
		// The parent ID set is always present, so the add, remove and get methods need no null
		// check.
		parentIDs = new StringSet();
	}
	
	/**
	 * Creates a new Group object.
	 * @param id 			the remote group's ID
	 * @param name 			the remote group's name
	 */
	public Group(String id, String name) {
		// this() runs first, so the parent set exists before any setter runs.
		this();
		setID(id);
		setName(name);
	}
	
	/** 
	 * Gets the unique ID for this group.
	 * @return the ID for a group
	 */
	public String getID() {
		return this.id;
	}
	
	/** 
	 * Sets the unique ID for this group.
	 * @param id the ID for a group
	 */
	public void setID(String id) {
		this.id = id;
	}
    
    

    /**
     * Gets the object identifier.
     * @return an object that can be used as a hash key to identify the
     * object instance uniquely within the context of its class.
     */
	public Object objectID() {
		// Identity is the ID alone; name and parents are not part of it. GroupInfo removes and
		// looks up groups by this ID.
		return this.id;
	}
	
	/**
	 * Gets the name of the remote group.
	 * @return the name of the remote group
	 */
	public String getName() {
		return name;
	}
	/**
	 * Sets the name of the remote group.
	 * @param name the name of the remote group
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Adds a parent ID to the set that make up a remote group.
	 * @param groupID	the ID of the parent group
	 */
	public void addParentID(String groupID) {
		parentIDs.add(groupID);
	}
	
	/**
	 * Removes a parent ID from the set that make up a remote group.
	 * @param groupID	the ID of the parent group
	 */
	public void removeParentID(String groupID) {
		parentIDs.remove(groupID);
	}
	
	/**
	 * Gets an array of parent IDs for the remote group.
	 * @return the array of parent IDs for the remote group
	 */
	public String[] getParentIDs() {
		return parentIDs.get();
	}
	
	/**
	 * Sets an array of parent IDs for the remote group.
	 * @param ids the array of parent IDs for the remote group
	 */
	public void setParentIDs(String[] ids) {
		parentIDs.set(ids);
	}

}
