package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.IndexedIdBeanSet;

import java.io.Serializable;

/**
 * Represents the group descriptions provided by a remote module.
 */
public class GroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The contained groups. */
	private IndexedIdBeanSet groups;
	
	/**
	 * Creates a new, empty instance.
	 */
	public GroupInfo() {
		
		super();		
		// Loaded by name once and cached in the static field; later instances reuse it.
		groups = new IndexedIdBeanSet(((groupClass == null)
				? (groupClass = loadClass("com.ixrotia.mws.model.version1_0.Group"))
				: groupClass));
	}
	
	/**
	 * Gets the groups.
	 * @return an array containing all of the groups
	 */
	public Group[] getGroups() {
		return (Group[])groups.get();
	}
	/**
	 * Sets the groups.
	 * @param groups an array that contains groups to add
	 */
	public void setGroups(Group[] groups) {
		this.groups.set(groups);
	}
	
	/**
	 * Adds a group.
	 * @param group the group to be added
	 */
	public void addGroup(Group group) {
		groups.add(group);
	}
	
	/**
	 * Removes an group.
	 * @param id the ID of the group to remove
	 */
	public void removeGroup(String id) {
		// Takes the group ID, which matches Group.objectID.
		groups.remove(id);
	}
	
	/**
	 * Gets the named group.
	 * @param id the group to select
	 * @return the located group, or <CODE>null</CODE> if no matching group was selected 
	 */
	public Group getGroup(String id) {
		return (Group)groups.get(id);
	}

	static Class groupClass; 

    /**
     * Wraps a missing class in the unchecked NoClassDefFoundError, so callers see no checked
     * exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
