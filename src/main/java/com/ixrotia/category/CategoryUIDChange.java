/*
 * Plain holder for one category UID change: the old and new UID, the new parent UID and the title.
 * Values come from the four-argument constructor or from the package-private setters and are read
 * back unchanged.
 */
package com.ixrotia.category;

class CategoryUIDChange {
    
    private String oldUID;

    private String newUID;
    
    private String newParentUID;
    
    private String title;
    
    /**
     * All four fields stay null until the setters fill them.
     */
    CategoryUIDChange() {
        
    }
    
    CategoryUIDChange(String oldUID, String newUID, String newParentUID, String title) {
        this.oldUID = oldUID;
        this.newUID = newUID;
        this.newParentUID = newParentUID;
        this.title = title;
    }
    
    String getOldUID() {
        return oldUID;
    }
    
    String getNewUID() {
        return newUID;
    }
    
    String getNewParentUID() {
        return newParentUID;
    }
    
    String getTitle() {
        return title;
    }

    void setOldUID(String oldUID) {
        this.oldUID = oldUID;
    }

    void setNewUID(String newUID) {
        this.newUID = newUID;
    }

    void setNewParentUID(String newParentUID) {
        this.newParentUID = newParentUID;
    }

    void setTitle(String title) {
        this.title = title;
    }
    
}
