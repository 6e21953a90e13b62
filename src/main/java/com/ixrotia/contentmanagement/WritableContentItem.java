/*
 * Adds change operations to a ContentItem: deleting, moving into a Folder, renaming, and setting
 * or deleting properties. Every method here may throw ContentException.
 */
package com.ixrotia.contentmanagement;

public interface WritableContentItem extends ContentItem 
{
    // M E T H O D S --------------------------------------------------------------

    public void delete() throws ContentException;

    public void moveInto( Folder targetFolder ) throws ContentException;

    public void rename( String newName ) throws ContentException;

    /**
     * Standard properties are keyed by id, custom ones by name; commitAllProperties takes no
     * arguments and covers the whole item.
     */
    public void setProperty( String id, Object newValue ) throws ContentException;

    public void setCustomProperty( String name, Object newValue ) throws ContentException;

    public void deleteCustomProperty( String name ) throws ContentException;

    public void deleteCustomProperties() throws ContentException;

    public void commitAllProperties() throws ContentException;
}
