/*
 * Serializable tree node for one category, holding its title, parent UID, type and the UIDs of its
 * children. Children are kept only as UIDs, so hasChildNamed resolves each one through the
 * CategoryManager's getAllCategories map in order to compare titles. setParent moves a child UID
 * from one node to another. The type defaults to "Categories" unless a constructor sets it.
 */
package com.ixrotia.category;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class CategoryTreeNode implements Serializable {
    
    private static final long serialVersionUID = 8182758486003944885L;
    
    String title;
    
    String parentUID;
    
    String type;
    
    /**
     * Child UIDs in a HashSet, so adding a UID that is already present leaves the set unchanged,
     * and iteration order is not kept.
     */
    private Set childrenByUID;
    
    CategoryTreeNode() {
        childrenByUID = new HashSet();
        this.type = "Categories";
    }
    
    CategoryTreeNode(String parentUID, String title) {
        // this() creates the empty child set before parentUID and title are assigned.
        this();
        this.parentUID = parentUID;
        this.title = title;
        type = "Categories";
    }
    
    CategoryTreeNode(String parentUID, String title, String type) {
        this();
        this.parentUID = parentUID;
        this.title = title;
        this.type = type;
    }
    
    String getParentUID() {
        return parentUID;
    }
    
    void setParentUID(String parentUID) {
        this.parentUID = parentUID;
    }
    
    String getTitle() {
        return title;
    }
    
    String getType() {
        return type;
    }
    
    void setType(String type) {
        this.type = type;
    }
    
    boolean hasChildNamed(String title) {
        boolean found = false;
        CategoryTreeNode node;
        Map allCategories = CategoryManager.getInstance().getAllCategories();
        // Stops at the first child whose title equals the argument. With no children the loop
        // never runs and the result is false.
        for (Iterator i = childrenByUID.iterator(); !found && i.hasNext(); ) {
            node = (CategoryTreeNode)allCategories.get((String)i.next());
            if (node.getTitle().equals(title)) {
                found = true;
            }
        }
        return found;
    }
    
    boolean hasChildren() {
        return childrenByUID.size() > 0;
    }
    
    void addChild(String uid, String title) throws CategoryNameSpaceException {
        if (!childrenByUID.add(uid)) {
            // a child UID already present is ignored
        }
    }
    
    void removeChild(String uid) {
        childrenByUID.remove(uid);
    }
    
    void setParent(String uid, String title, CategoryTreeNode oldParent, CategoryTreeNode newParent)
    throws CategoryNameSpaceException {
        // The lock is held on oldParent. Inside it the UID is first added to newParent and then
        // removed from oldParent.
        synchronized(oldParent) {
            newParent.addChild(uid, title);
            oldParent.removeChild(uid);
        }
    }

    void setTitle(String title) {
        this.title = title;
    }

    String getTitleFromUID(String uid) {
        return null;
    }
    
    /**
     * Returns the live child set, not a copy, so changes made through it alter this node.
     */
    Collection getChildren() {
        return childrenByUID;
    }
    
    /**
     * Wraps the child set's iterator so that callers cannot remove UIDs through it.
     */
    Iterator getChildUIDs() {
        class ChildUIDIterator implements Iterator {

            Iterator i;
            
            ChildUIDIterator() {
                i = childrenByUID.iterator();
            }
            
            public boolean hasNext() {
                return i.hasNext();
            }

            public Object next() {
                return i.next();
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
            
        }
        
        return new ChildUIDIterator();
    }
    
}
