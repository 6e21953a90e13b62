package com.ixrotia.uid.internal;

import com.ixrotia.uid.UniquelyIdentifiable;

/**
 * Keeps a uid, its type and the system and visible flags as plain fields. Once built, it does not
 * follow later changes to the object it was made from.
 */
public class UniquelyIdentifiableMemento implements UniquelyIdentifiable {
    private String uid;
    private String uidType;
    private boolean isSystem;
    private boolean isVisible;

    /**
     * Create a memento from an object's uid and type.
     * Defaults to system=false and visible=true.
     */
    public UniquelyIdentifiableMemento (UniquelyIdentifiable item) {
        // Reads the item's uid and type once, so item must not be null. The item's own system and
        // visible flags are not copied; the defaults false and true are used.
        this(item.getUID(), item.getUIDType(), false, true);
    }
    
    /**
     * Create a memento from a uid and type.
     * Defaults to system=false and visible=true. Use the full constructor to set the visibility or system flags.
     */
    public UniquelyIdentifiableMemento(String uid, String type) {
        this(uid, type, false, true);
    }

    /**
     * Full constructor. Sets the visible and system flags explicitly.
     */
    public UniquelyIdentifiableMemento(String uid, String type, boolean isSystem, boolean isVisible) {
       this.uid = uid;
       this.uidType = type;
       this.isSystem = isSystem;
       this.isVisible = isVisible;
    }

    /* (non-Javadoc)
     * @see UniquelyIdentifiable#isSystem()
     */
    public boolean isSystem() {
        return isSystem;
    }

    /**
     * Changing either flag changes equals but not hashCode, which depends only on uid.
     */
    public void setSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    /* (non-Javadoc)
     * @see UniquelyIdentifiable#isVisible()
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * @param isVisible
     */
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }
    
    /* (non-Javadoc)
     * @see UniquelyIdentifiable#getUIDType()
     */
    public String getUIDType() {
        return uidType;
    }
    
    /* (non-Javadoc)
     * @see UniquelyIdentifiable#getUID()
     */
    public String getUID() {
        return uid;
    }
    
    /**
     * Two mementos are equal only when uid, type and both flags all match; two that differ only in
     * visibility are not equal. The exact class must match, so a subclass instance is never equal
     * to this one. uid and type must be non-null here.
     */
    public boolean equals(Object obj) {
        boolean result;
        
        if (this == obj) {
            result = true;
        } else {
            if ((null != obj) && (this.getClass() == obj.getClass())) {
                // var obj is not null and is an instance of this class
                UniquelyIdentifiableMemento other = (UniquelyIdentifiableMemento)obj;
                result = this.getUID().equals(other.getUID())
                         && this.getUIDType().equals(other.getUIDType())
                         && (this.isVisible() == other.isVisible())
                         && (this.isSystem() == other.isSystem());
            } else {
                result = false; // var obj is null or not an instance of this class
            }
        }
        
        return result;
    }
    
    /**
     * Uses uid alone, which stays consistent with equals because equal mementos share a uid. uid
     * must be non-null.
     */
    public int hashCode() {
        return uid.hashCode();
    }
}
