package com.ixrotia.category;

import com.ixrotia.repository.RepositoryElement;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * A node of the category tree holding references (UID and UID type) to the
 * items it contains. Changes are tracked as added and deleted items until the
 * category is saved.
 */

public class Category extends AbstractSet implements RepositoryElement {

    private static final LogWrapper LOG = new LogWrapper(Category.class, "com.ixrotia.category");

    /**
     * Guards addedItems, deletedItems and the snapshot taken in iterator(), so save() cannot clear
     * pending changes while they are being recorded. uniquelyIdentifiables is not always updated
     * under this lock.
     */
    private Object mutexObject = new Object();

    private UniquelyIdentifiable lnkCategorizable;

    private String url;

    private String uid;

    private String title;

    private String type;

    private String description;

    private Category parent;

    private String parentUID;

    /**
     * Maps item UID to UID type. Set membership, contains and size are all based on the keys.
     */
    private HashMap uniquelyIdentifiables;

    /**
     * Holds the changes made since the last load or save, as UID to UID type. save() empties both
     * maps, and so does every reload.
     */
    private HashMap deletedItems;

    private HashMap addedItems;

    private boolean autoSave;

    public static final String CATEGORY_MODIFIED_EVENT = "category_modified_event";

    public static final String CATEGORY_DELETED_EVENT = "category_deleted_event";

    public static final String CATEGORY_PARENT_CHANGED_EVENT = "category_parent_changed_event";

    public static final String CATEGORY_TITLE_CHANGED_EVENT = "category_title_changed_event";

    public static final String CATEGORY_CREATED_EVENT = "category_created_event";

    Category(String uid, String title, String parentUID)
            throws CategoryNameSpaceException {
        this.title = title;
        this.uid = uid;
        this.parentUID = parentUID;
        this.type = "Categories";
        // title and uid must be assigned first, because createUrl returns null for a null title
        // and looks up the path by uid.
        url = createUrl();
        loadUniquelyIdentifiables();
    }

    Category(String uid, String title, String parentUID, String categoryType)
            throws CategoryNameSpaceException {
        // The delegated constructor sets "Categories", so the given type must be assigned after
        // it.
        this(uid, title, parentUID);
        type = categoryType;
    }

    /**
     * For the root, titled "/", only title, parent and type are set. uid, parentUID and url stay
     * null and the items are not loaded, so size() and getUrl() fill them in later.
     */
    Category(String title, Category parent) throws CategoryNameSpaceException {
        this.title = title;
        this.parent = parent;
        type = "Categories";
        if (!title.equals("/")) {
            parentUID = parent.getUID();
            if (uid == null) {
                StringBuffer urlBuffer = new StringBuffer(parent.getUrl());
                urlBuffer.append("/");
                urlBuffer.append(title);
                url = urlBuffer.toString();
                uid = CategoryManager.getInstance().generateUID(url);
            } else
                url = createUrl();
            loadUniquelyIdentifiables();
        }
    }

    Category(String title, Category parent, String categoryType)
            throws CategoryNameSpaceException {
        this(title, parent);
        type = categoryType;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public boolean getAutoSave() {
        return autoSave;
    }

    /**
     * Adds a UniquelyIdentifiable item to this Category, keyed by the item's
     * UID. If the UID already exists in this category, or the item's UID type
     * is null, the method returns false. On success the item is also recorded
     * as an added item and, if autoSave is set, the category is saved.
     * 
     * @param item
     *            The UniquelyIdentifiable item to add
     * @return boolean Returns true if the item was successfully added to the
     *         category
     */
    public boolean add(UniquelyIdentifiable item) {
        // Duplicate UIDs are refused before anything is recorded, so a second add of the same item
        // returns false and leaves the pending maps alone. A null item throws
        // NullPointerException.
        if (uniquelyIdentifiables.containsKey(item.getUID()))
            return false;
        String uidType = item.getUIDType();
        if (uidType == null)
            return false;
        synchronized (mutexObject) {
            uniquelyIdentifiables.put(item.getUID(), item.getUIDType());
            // deletedItems is not touched here. An item that is removed and then added again
            // before a save is listed in both pending maps.
            addedItems.put(item.getUID(), item.getUIDType());
        }
        // A missing category is ignored here. The item stays in the set and in addedItems, because
        // save() clears the pending maps only after saveCategory returns.
        if (autoSave)
            try {
                save();
            } catch (CategoryNotFoundException cnfe) {
                /*
                 * do nothing
                 */
            }
        return true;
    }

    /**
     * Objects that are not UniquelyIdentifiable get false rather than a ClassCastException, since
     * AbstractSet callers may pass anything.
     */
    public boolean add(Object o) {
        if (!(o instanceof UniquelyIdentifiable))
            return false;
        return add((UniquelyIdentifiable) o);
    }

    /**
     * Copies all of the items in the passed in Category to this Category.
     * 
     * @param collection
     *            The Collection of items to add. Only a Category is accepted.
     * @return boolean Returns true if the passed in Category held an item not
     *         yet in this Category; false otherwise or if the collection is not
     *         a Category.
     */
    public boolean addAll(Collection collection) {
        // Any other Collection is ignored and false is returned, even one that holds
        // UniquelyIdentifiable items.
        if (!(collection instanceof Category)) {
            return false;
        }
        return addAll((Category) collection);
    }

    public boolean addAll(Category category) {
        // This is computed before the merge, so it is true only when the other category holds a
        // UID this one lacks. putAll also overwrites the type of UIDs present in both.
        boolean setWillChange = false;
        if (!uniquelyIdentifiables.keySet().containsAll(
                category.uniquelyIdentifiables.keySet()))
            setWillChange = true;

        uniquelyIdentifiables.putAll(category.uniquelyIdentifiables);
        synchronized (mutexObject) {
            // Every item of the other category is recorded as added, including items this category
            // already held.
            addedItems.putAll(category.uniquelyIdentifiables);
        }
        if (autoSave)
            try {
                save();
            } catch (CategoryNotFoundException cnfe) {
                /*
                 * do nothing
                 */
            }
        return setWillChange;
    }

    public boolean contains(Object o) {
        if (!(o instanceof UniquelyIdentifiable))
            return false;
        return contains((UniquelyIdentifiable) o);
    }

    /**
     * Returns true if this category contains the specified UniquelyIdentifiable
     * item.
     * 
     * @param item
     *            The UniquelyIdentifiable item in question
     * @return boolean Return true if the item is contained in this Category,
     *         false if the item is not in this Category
     */
    public boolean contains(UniquelyIdentifiable item) {
        return uniquelyIdentifiables.containsKey(item.getUID());
    }

    public boolean remove(Object o) {
        if (!(o instanceof UniquelyIdentifiable))
            return false;
        return remove((UniquelyIdentifiable) o);
    }

    /**
     * Removes the specified item from this Category if present. The removed
     * item is recorded as a deleted item and, if autoSave is set, the category
     * is saved.
     * 
     * @param uniquelyIdentifiable
     *            The UniquelyIdentifiable item to remove
     * @return Returns true if the item was removed from this Category, false if
     *         the item did not exist in this Category
     */
    public boolean remove(UniquelyIdentifiable uniquelyIdentifiable) {
        return remove(uniquelyIdentifiable.getUID(), uniquelyIdentifiable
                .getUIDType());
    }

    /**
     * A null uid returns false and changes nothing. The recorded type comes from the caller, not
     * from the stored entry.
     */
    public boolean remove(String uid, String uidType) {
        boolean result = false;
        if (uid != null) {
            synchronized (mutexObject) {
                // The removal and the pending-map updates share one lock, so save() cannot clear
                // the maps between them.
                if (uniquelyIdentifiables.remove(uid) != null) {
                    deletedItems.put(uid, uidType);
                    addedItems.remove(uid);
                    result = true;
                }
            }
            if (autoSave && result) {
                try {
                    save();
                } catch (CategoryNotFoundException cnfe) {
                    /*
                     * do nothing
                     */
                }
            }
        }
        return result;
    }

    public boolean removeAll(Collection collection) {
        if (!(collection instanceof Category)) {
            return false;
        }
        return removeAll((Category) collection);
    }

    /**
     * Removes all of the items from this Category that are in the passed in
     * category.
     * 
     * @param category
     *            The Category containing all of the items to remove from this
     *            Category
     * @return boolean Returns true if any item with a non-null UID was
     *         processed; false otherwise
     */
    public boolean removeAll(Category category) {
        // Each item of the other category is recorded as deleted whether or not this category held
        // it. With autoSave on, the category is saved once per item.
        boolean setWillChange = false;
        Iterator i = category.iterator();
        while (i.hasNext()) {
            CategoryItem item = (CategoryItem) i.next();
            String uid = item.getUID();
            uniquelyIdentifiables.remove(uid);
            if (uid != null) {
                synchronized (mutexObject) {
                    addedItems.remove(uid);
                    deletedItems.put(uid, item.getUIDType());
                }
                if (autoSave)
                    try {
                        save();
                    } catch (CategoryNotFoundException cnfe) {
                        /*
                         * do nothing
                         */
                    }
                setWillChange = true;
            }
        }
        return setWillChange;
    }

    public void clear() {
        synchronized (mutexObject) {
            addedItems.clear();
            // Every current item moves to deletedItems before the set is emptied. Pending
            // additions are dropped, because they are among the current items.
            deletedItems.putAll(uniquelyIdentifiables);
            uniquelyIdentifiables.clear();
        }
        if (autoSave)
            try {
                save();
            } catch (CategoryNotFoundException cnfe) {
                /*
                 * do nothing
                 */
            }
    }

    public Iterator iterator() {
        class CategoryIterator implements Iterator {

            Map.Entry entry = null;

            Iterator i;

            CategoryIterator() {
                // The iterator runs over a clone taken under the lock. Concurrent changes
                // therefore neither disturb it nor show up in it, and remove() affects only the
                // clone, never this category.
                synchronized (mutexObject) {
                    i = ((HashMap) uniquelyIdentifiables.clone()).entrySet()
                            .iterator();
                }
            }

            public boolean hasNext() {
                return i.hasNext();
            }

            public Object next() {
                Map.Entry entry = (Map.Entry) i.next();
                return new CategoryItem((String) entry.getKey(),
                        (String) entry.getValue());
            }

            public void remove() {
                i.remove();
            }
        }
        return new CategoryIterator();
    }

    /**
     * Returns a collection of the resolved items of this category. Only
     * returns items that could be resolved to actual UniquelyIdentifiable
     * objects; dead references are logged and skipped.
     * 
     * @exclude
     * @return Returns the resolved items
     * 
     */
    public Collection getUniquelyIdentifiables() {
        // Each item is resolved through UIDRegistry on its own. A UIDException drops only that
        // item, so the result can be smaller than size().
        Collection result = new LinkedList();
        Iterator i = iterator();
        while (i.hasNext()) {
            CategoryItem item = (CategoryItem) i.next();
            try {
                result.add(UIDRegistry.getInstance().getObjectFromUIDandType(item.getUID(), item.getUIDType()));
            } catch (UIDException ex) {
                LOG.debug("Category " + title + " has dead reference to UID " + item.getUID() + " of type " + item.getUIDType());
            }
        }
        return result;
    }

    /**
     * Returns a Collection of the distinct UID types of the items contained in
     * this Category.
     * 
     * @exclude
     * @return Collection The distinct UID types
     */
    Collection getItemTypes() {
        Collection result = new HashSet();
        Iterator i = iterator();
        while (i.hasNext()) {
            CategoryItem item = (CategoryItem) i.next();
            result.add(item.getUIDType());
        }
        return result;
    }

    /**
     * Returns a Collection of the distinct UID values of the items contained
     * in this Category.
     * 
     * @exclude
     * @return The Collection of UIDs
     */
    Collection getItemUIDs() {
        Collection result = new HashSet();
        Iterator i = iterator();
        while (i.hasNext()) {
            CategoryItem item = (CategoryItem) i.next();
            result.add(item.getUID());
        }
        return result;
    }

    /**
     * Returns an Iterator containing all of the children categories of this
     * Category
     * 
     * @return an Iterator containing all of the children categories of this
     *         category
     */
    public Iterator listChildCategories() {
        class ChildCategoryIterator implements Iterator {

            Map.Entry me = null;

            Iterator i;

            ChildCategoryIterator() {
                Collection children = getChildCategories();
                i = children.iterator();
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
        return new ChildCategoryIterator();
    }

    /**
     * Returns the UID/type entries of the items that have been added to this
     * Category but not saved yet.
     * 
     * @return Collection The unmodifiable entries of the unsaved added items
     */
    Collection getAddedItems() {
        // This is a read-only view, not a copy. It reflects later changes to the current map, and
        // save() empties it.
        return Collections.unmodifiableCollection(addedItems.entrySet());
    }

    /**
     * Returns the UIDs of the items that have been removed from this Category
     * but not saved yet.
     * 
     * @return Collection The unmodifiable UIDs of the unsaved removed items
     */
    Collection getDeletedItems() {
        return Collections.unmodifiableCollection(deletedItems.keySet());
    }

    /**
     * Returns a collection of all of the children categories that are child to
     * the current category.
     * 
     * @return a collection of all of the children categories of this category
     */
    public Collection getChildCategories() {
        return Collections.unmodifiableCollection(CategoryManager.getInstance()
                .getChildCategories(this));
    }

    /**
     * Returns the type of the UniquelyIdentifiable item with the specified UID.
     * 
     * @param uid
     *            The UID of a UniquelyIdentifiable item
     * @return Returns the type of the UniquelyIdentifiable item as a string or
     *         null, if the item does not exist in this Category
     */
    public String getTypeFromUID(String uid) {
        return (String) uniquelyIdentifiables.get(uid);
    }

    /**
     * Saves the Category through the CategoryManager, broadcasts a
     * modification event and clears the pending added and deleted items.
     */
    public void save() throws CategoryNotFoundException {
        CategoryManager manager = CategoryManager.getInstance();
        // Saving, broadcasting and clearing all run under the lock, so changes recorded at the
        // same time are not cleared unsaved. If saveCategory throws, no event is sent and the
        // pending maps are kept.
        synchronized (mutexObject) {
            manager.saveCategory(this);
            manager.broadcastEvent(CATEGORY_MODIFIED_EVENT, uid);
            deletedItems.clear();
            addedItems.clear();
        }
    }

    /**
     * Just an Alias that calls the deleteCategory method in CategoryManager.
     * Deletes this category.
     */
    public void delete() {
        // Failures are logged, not thrown. The deleted event is sent only after deleteCategory
        // returns.
        try {
            CategoryManager manager = CategoryManager.getInstance();
            manager.deleteCategory(this);
            manager.broadcastEvent(CATEGORY_DELETED_EVENT, uid);
        } catch (CategoryException e) {
            LOG.error("CategoryManager could not delete category " + title, e);
        }
    }

    /**
     * Sets the Category title. A validation check is done on the passed in
     * title to be sure that it is not an empty string, does not contain the
     * path delimiter "/" and isn't longer than 255 characters. If it is any of
     * the aforementioned values the title is not changed and a
     * CategoryNameSpaceException is thrown. A check for a category NameSpace
     * collision is also performed. Returns the category that came back from
     * the CategoryManager.
     * 
     * @param title
     *            The title of the Category that must be unique
     * @throws CategoryNameSpaceException
     *             Thrown with a String description as to why the title is not
     *             legal
     */
    public Category setTitle(String title) throws CategoryNameSpaceException {
        // Checks run in this order: longer than 255, empty, containing "/", then a sibling with
        // the same title. A null title throws NullPointerException.
        if (title.length() > 255)
            throw new CategoryNameSpaceException(
                    "Title cannot be greater than 255 characters.");
        if (title.equals(""))
            throw new CategoryNameSpaceException(
                    "Title cannot be greater an empty string.");
        if (title.indexOf("/") != -1)
            throw new CategoryNameSpaceException(
                    "Title cannot contain the character \'/\'.");
        // If the parent cannot be found, the sibling check is skipped.
        try {
            if (getParent().hasChildNamed(title)) {
                throw new CategoryNameSpaceException(
                        "The parent category already contains a category with the title "
                                + title);
            }
        } catch (CategoryNotFoundException cnfe) {
        }
        // The event carries the returned category's uid, then this uid from before the rename,
        // then the title, with no separator. For example, "a1", "a0" and "News" give "a1a0News".
        String oldUID = getUID();
        CategoryManager manager = CategoryManager.getInstance();
        Category category = manager.setTitle(this, title);
        if (category != null) {
            StringBuffer args = new StringBuffer();
            args.append(category.getUID());
            args.append(oldUID);
            args.append(title);
            manager
                    .broadcastEvent(CATEGORY_TITLE_CHANGED_EVENT, args
                            .toString());
        }
        // No event is sent when the manager returns null, and null is returned.
        return category;
    }

    /**
     * Returns the title of this Category
     * 
     * @return String the title of this Category
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the number of items that are in the uniquelyIdentifiables map,
     * loading them first if necessary.
     * 
     * @return int The number of items associated with this Category
     */
    public int size() {
        // Loads lazily for the root category, whose constructor skips loading.
        if (uniquelyIdentifiables == null) {
            loadUniquelyIdentifiables();
        }
        return uniquelyIdentifiables.size();
    }

    /**
     * Sets the parent category through the CategoryManager and takes over the
     * uid, title, type and items of the category the manager returns.
     * 
     * @param parent
     *            The Category that is the parent of this Category
     */
    public void setParent(Category parent) throws CategoryNotFoundException {
        // The old parent uid is kept for the event. url is cleared so getUrl() rebuilds it from
        // the new position.
        String oldParentUID = parentUID;
        CategoryManager manager = CategoryManager.getInstance();
        Category category = manager.setParent(this, parent);
        this.parent = parent;
        parentUID = parent.getUID();
        uid = category.getUID();
        title = category.getTitle();
        url = null;
        autoSave = category.autoSave;
        type = category.type;
        synchronized (mutexObject) {
            // Reloading empties the returned category's pending maps, so this category's unsaved
            // additions and deletions are dropped by the copies below.
            category.loadUniquelyIdentifiables();
            this.uniquelyIdentifiables = new HashMap(category.uniquelyIdentifiables);
            this.addedItems = new HashMap(category.addedItems);
            this.deletedItems = new HashMap(category.deletedItems);
        }
        StringBuffer args = new StringBuffer();
        // The event payload is the new uid, the new parent uid and the old parent uid joined with
        // no separator.
        args.append(uid);
        args.append(parentUID);
        args.append(oldParentUID);
        manager
                .broadcastEvent(CATEGORY_PARENT_CHANGED_EVENT, args.toString());
    }

    /**
     * Gets the parent category. If the parent has not yet been set, the
     * category will be looked up by its parent UID.
     * 
     * @return the Category that is the parent of this category
     * @throws CategoryNotFoundException
     *             If there is no parent for this category
     */
    public Category getParent() throws CategoryNotFoundException {
        // The root has no parent and returns null without a lookup. Other categories look their
        // parent up by parentUID once and cache it.
        if (title.equals("/")) {
            return null;
        }
        if (parent == null) {
            parent = CategoryManager.getInstance().getCategoryFromUID(
                    parentUID);
        }
        return parent;
    }

    void setUID(String uid) {
        this.uid = uid;
    }

    /**
     * Returns the URL-like path that describes the location of the category
     * within the category tree.
     * 
     * @return the URL-like path of the category
     */
    public String getUrl() {
        if (url == null) {
            url = createUrl();
        }
        return url;
    }

    /**
     * The root gives "epicategory:/". Other categories give "epicategory:" followed by the
     * manager's url for their uid. A null title returns null, so getUrl() tries again on its next
     * call.
     */
    private String createUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("epicategory:");
        if (title == null)
            return null;
        if (title.equals("/")) {
            buffer.append("/");
        } else {
            buffer.append(CategoryManager.getInstance().getURL(uid));
        }
        return buffer.toString();
    }

    /**
     * Returns the UID for the Category
     * 
     * @return the Category's UID
     */
    public String getUID() {
        return uid;
    }

    /**
     * Returns the UID type of this category.
     * 
     * @return the uid type, "Categories" unless another category type was given
     */
    public String getUIDType() {
        return type;
    }

    void setUIDType(String type) {
        this.type = type;
    }

    /**
     * Returns a brief description of the Category. If the description is null,
     * it is fetched through the CategoryManager.
     * 
     * @return String A brief description of the category
     */
    public String getDescription() {
        if (description == null) {
            description = CategoryManager.getInstance().getDescription(this);
        }
        return description;
    }

    /**
     * Returns true if the description was set successfully; If the description
     * was greater than 255 Characters a CategoryNameSpaceException is thrown.
     * 
     * @param newDescription
     *            A brief description of the Category
     * @throws CategoryNameSpaceException
     *             Thrown if the description is longer than 255 characters
     */
    public boolean setDescription(String newDescription)
            throws CategoryNameSpaceException {
        // A null description is passed on to the manager without the length check.
        if (newDescription != null) {
            if (newDescription.length() > 255) {
                throw new CategoryNameSpaceException(
                        "Description cannot be greater than 255 characters.");
            }
        }
        boolean success = CategoryManager.getInstance().setDescription(this,
                newDescription);
        // The event is sent and the cached description replaced only when the manager reports
        // success.
        if (success) {
            StringBuffer args = new StringBuffer();
            args.append(uid);
            CategoryManager.getInstance()
                    .broadcastEvent(CATEGORY_MODIFIED_EVENT, args.toString());
            description = newDescription;
        }
        return success;
    }

    /**
     * Creates a child category with the given title. If the name is not
     * unique, returns null. Broadcasts a category_created event.
     * 
     * @param title
     *            Child category title. Must be unique within that parent.
     * @return the child category
     */
    public Category createCategory(String title) {
        Category newCategory = null;
        CategoryManager manager = CategoryManager.getInstance();
        try {
            // The created event payload is the new uid, this uid and the title joined with no
            // separator. A naming conflict returns null instead of throwing.
            newCategory = manager.createCategory(title, this);
            StringBuffer args = new StringBuffer();
            args.append(newCategory.getUID());
            args.append(uid);
            args.append(title);
            manager
                    .broadcastEvent(CATEGORY_CREATED_EVENT, args
                            .toString());
            return newCategory;
        } catch (CategoryNameSpaceException e) {
            return null;
        }
    }

    /**
     * This method resets the uniquelyIdentifiables object for this category by
     * fetching the category contents through the CategoryManager. In addition,
     * the deleted and added items are cleared since these items were just
     * loaded.
     * 
     * @exclude
     */
    private void loadUniquelyIdentifiables() {
        // Copies the manager's map so edits here do not write into it. New pending maps discard
        // any unsaved changes.
        uniquelyIdentifiables = new HashMap(CategoryManager.getInstance().getUniquelyIdentifiablesForCategory(
                this));
        deletedItems = new HashMap();
        addedItems = new HashMap();
    }

    /**
     * compares two categories based on the UID
     * 
     * @param object
     *            the object to compare to
     * @return <TRUE> if they are equal, else <FALSE>
     */
    public boolean equals(Object object) {
        // Unlike AbstractSet, equality ignores the items and uses only the uid, as does hashCode.
        // Changing the uid with setUID or setParent while the category sits in a hash-based
        // collection makes it unfindable there.
        boolean result = false;
        if (this == object) {
            result = true;
        } else if (object == null || getClass() != object.getClass()) {
            result = false;
        } else {
            Category other = (Category) object;
            result = getUID().equals(other.getUID());
        }
        return result;
    }

    public int hashCode() {
        return getUID().hashCode();
    }

    /**
     * checks if this category has children or not.
     * 
     * @return <TRUE> if it does, else <FALSE>
     */
    public boolean hasChildren() {
        return CategoryManager.getInstance().hasChildren(this);
    }

    /**
     * Checks if the category has a child with the name <I>title</I>.
     * 
     * @return <TRUE> if it does, else <FALSE>
     */
    public boolean hasChildNamed(String title) {
        return CategoryManager.getInstance().hasChildNamed(this, title);
    }

    /**
     * The next getUrl() call recomputes the url.
     */
    void resetUrl() {
        url = null;
    }

}
