package com.ixrotia.portalbeans.categories;

import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryNotFoundException;
import com.ixrotia.common.DateUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletCategoryManager;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;

import java.io.Serializable;
import java.sql.Date;
import java.util.Iterator;

/**
 * <p>
 * This class is used to keep track of information for a category in the
 * PortalOrganizer. Categories contain a title and description. They
 * also keep a list of the modules in that category.
 * 
 * @see com.ixrotia.category.Category
 */
public class DisplayCategory implements Serializable, UniquelyIdentifiable {
    private static final long serialVersionUID = -8895333103031359147L;

    /**
     * Each instance is backed by one store: _category or _newCategory. Every method checks
     * _category first.
     */
    protected Category _category;
    protected PortletCategory _newCategory;
    protected PortletCategoryManager _manager;
    /**
     * categoryClass is still null when this initializer runs, so the class is looked up by name
     * and cached in categoryClass.
     */
    protected static final LogWrapper LOG = new LogWrapper(
            DisplayCategory.categoryClass == null ? (DisplayCategory.categoryClass = classForName("com.ixrotia.portalbeans.categories.DisplayCategory"))
                    : DisplayCategory.categoryClass, "com.ixrotia.portalbeans.categories");

    /**
     * The DisplayCategory class, resolved lazily for the logger.
     */
    static Class categoryClass;

    /**
     * Creates a display category backed by a PortalOrganizer Category.
     * 
     * @param cat
     *            The PortalOrganizer Category underlying this object.
     */
    protected DisplayCategory(Category cat) {
        _category = cat;
    }
    
    /**
     * Only this constructor sets _manager, which delete() uses on the PortletCategory path.
     */
    protected DisplayCategory(PortletCategory cat) {
    	_newCategory = cat;
    	_manager = PortletCategoryManager.getInstance();
    }

    /**
     * Returns an empty string.
     * 
     * @return Serial UID string.
     */
    public String serialVersionUID() {
        // A method with the serialization field's name, not the field itself. It always returns an
        // empty string.
        return "";
    }

    /**
     * Adds a module to the category.
     * 
     * @param modID
     *            The UID of the module to add.
     * @return true if the operation succeeded (i.e. if the module was
     *         successfully moved to this category.)
     */
    public boolean addModule(String modID) {
    	// In the Category store, adding means moving the module into this category under this UID
    	// and site.
    	if (_category != null) {
    		DisplayCategoryManager manager = DisplayCategoryManager.getInstance();
    		return manager.changeCategoryOfModule(modID, getUID(), getSiteID());
    	}
    	else {
    		Portlet portlet = DisplayCategoryManager.getPortlet(modID);
    		// An unknown module UID is logged and reported as false without touching the category.
    		if (portlet == null) {
			LOG.error("DisplayCategory.addModule: portlet with UID("+modID+") not found");
    			return false;
    		}
    		boolean success = _newCategory.addPortlet(portlet);
    		if (success) {
    			try {
    				// Saved only when addPortlet reported success. A failed save turns the result
    				// into false.
    				_newCategory.save();
    			} catch (PortletException e) {
    				success = false;
    				LOG.error("DisplayCategory.addModule: failed to save portlet category with UID("+_newCategory.getUID()+")");
    			}
    		}
    		return success;
    	}
    }

    /**
     * Checks whether a module is in this category or not.
     * 
     * @param modID
     *            The UID of the module to check.
     * @return true if and only if the module is in this category, false
     *         otherwise.
     */
    public boolean contains(String modID) {
    	if (_category != null) {
    		DisplayCategoryManager manager = DisplayCategoryManager.getInstance();
    		return manager.isModuleInCategory(modID, getUID(), getSiteID());
    	}
    	else {
    		Portlet portlet = DisplayCategoryManager.getPortlet(modID);
    		if (portlet == null) {
			LOG.error("DisplayCategory.contains: portlet with UID("+modID+") not found");
    			return false;
    		}
    		DisplayCategoryManager manager = DisplayCategoryManager.getInstance();
    		// Membership is checked against the category fetched again by UID, not against
    		// _newCategory itself.
    		PortletCategory portletCategory = manager.getPortletCategory(_newCategory.getUID());
    		if (portletCategory == null) {
			LOG.error("DisplayCategory.contains: portlet category with UID("+_newCategory.getUID()+") not found");
    			return false;
    		}
    		return portletCategory.containsPortlet(portlet);
    	}
    }

    /**
     * Deletes a display category.
     * 
     * @throws CategoryStoreException
     *             if the category could not be deleted.
     */
    public void delete() throws CategoryStoreException {
    	if (_category != null) {
    		DisplayCategoryManager.getInstance().deleteCategory(getUID());
    	}
    	else {
    		try {
    			// Persistence errors are logged and rethrown as CategoryStoreException.
    			_manager.deletePortletCategory(_newCategory);
    		} catch (PortletPersistenceException e) {
			LOG.error("DisplayCategory.save: error("+e.getMessage()+" when calling deletePortletCategory");
			throw new CategoryStoreException(e.getMessage());
    		}
    	}
    }
    
    /**
     * Gets the creation date of this display category.
     * 
     * @return The creation date of this display category.
     */
    public Date getCreatedDate() {
    	if (_category != null) {
    		DisplayCategoryManager manager = DisplayCategoryManager.getInstance();
    		return manager.getCreationDateOfCategory(getUID());
    	}
    	// Wraps the portlet category's millisecond time in the java.sql.Date this method returns.
    	return new Date(_newCategory.getCreatedDate().getTime());
    }

    /**
     * Gets the creation date of this display category in MM/dd/yy format.
     * 
     * @return The creation date of this display category.
     */
    public String getCreatedDateString() {
        return DateUtils.dateTommddyy(getCreatedDate());
    }

    /**
     * Gets a description for this display category.
     * 
     * @return The description of this category.
     */
    public String getDescription() {
		if (_category != null) {
			DisplayCategoryManager manager = DisplayCategoryManager.getInstance();
			return manager.getDescriptionOfCategory(getUID());
		}
		return _newCategory.getDescription();
    }

    /**
     * This is the friendly ID of the DisplayCategory. Note that
     * it is not the same as the UID.
     * 
     * @return The ID of the DisplayCategory.
     */
    public String getID() {
    	if (_category != null) {
    		DisplayCategoryManager manager = DisplayCategoryManager.getInstance();
    		return manager.getFriendlyIDOfCategory(getUID());
    	}
    	return _newCategory.getFriendlyID();
    }

    /**
     * This attribute does not apply to DisplayCategory objects.
     */
    public int getOwnerID() {
        // -1 is returned because owner IDs do not apply to display categories.
        return -1;
    }

    /**
     * This attribute does not apply to DisplayCategory objects.
     */
    public String getOwnerName() {
        return "";
    }
    
    /**
     * This display category's site UID. If this display category does not have
     * a site, this method returns the system admin site UID.
     * 
     * @return The site UID or the system admin site UID
     */
    public String getSiteID() {
	    String siteID = null;
	    if (_category != null) {
	    	try {
	    		// The parent Category's title serves as the site UID.
	    		siteID = _category.getParent().getTitle();
	    	} catch (CategoryNotFoundException cnfe) {
	    		LOG.error(
	    				"DisplayCategory.getSiteID() - Can not find category's site, returning system admin site instead",
	    				cnfe);
	    	}
	    }
	    else
	    	siteID = _newCategory.getSiteUID();
	
	    // A site ID that is empty or equal to DisplayCategoryManager.SERVER is reported as the
	    // system admin site UID.
	    if ((StringUtils.isEmpty(siteID) || siteID.equals(DisplayCategoryManager.SERVER)))
	        return SiteManager.getInstance().getSystemAdminSiteUID();
	
	    return siteID;
	}

    /**
     * Gets a descriptive title for the display category.
     * 
     * @return The title of the category.
     */
    public String getTitle() {
		if (_category != null)
			return _category.getTitle();
		return _newCategory.getTitle();
    }

    /**
     * Returns the universal ID for this display category. Use this value to
     * manipulate the category in your code.
     * 
     * @return The display category's UID.
     */
    public String getUID() {
    	if (_category != null)
    	      return _category.getUID();
    	return _newCategory.getUID();
    }

    /**
     * Returns the department that this object belongs to.
     * 
     * @return The string "DisplayCategories".
     */
    public String getUIDType() {
        return "DisplayCategories";
    }

    /**
     * Get a list of all the modules in this Category.
     * 
     * @return An Iterator over the modules in this category.
     */
    public Iterator listModules() {
    	if (_category != null) {
    		DisplayCategoryManager manager = DisplayCategoryManager.getInstance();
    		return manager.listModulesInCategory(getUID());
    	}
    	PagedIterator pagedIterator = _newCategory.getPortlets(Integer.MAX_VALUE);
    	// Adapts the paged result into the plain Iterator that callers such as DOMGenerator walk.
    	return new PagedModulesIterator(pagedIterator);
    }

    /**
     * Removes a module from this Category.
     * 
     * @param modID
     *            The UID of the module to remove
     * @return true if the operation succeeded
     */
    public boolean removeModule(String modID) {
    	if (_category != null) {
    		DisplayCategoryManager manager = DisplayCategoryManager.getInstance();
    		return manager.removeModuleFromCategory(modID, getUID(), getSiteID());
    	}
    	else {
    		Portlet portlet = DisplayCategoryManager.getPortlet(modID);
    		return _newCategory.removePortlet(portlet);
    	}
    }

    /**
     * The owner ID is not applicable to DisplayCategory objects.
     * 
     * @param id
     */
    public void setOwnerID(int id) {
    }

    /**
     * The owner name is not applicable to DisplayCategory objects.
     * 
     * @param name
     */
    public void setOwnerName(String name) {
    }

    /**
     * Sets the description of the Category. Old values will be overwritten.
     * 
     * @param description
     *            The new description
     * @return true if the attribute was set correctly, false otherwise
     */
    public boolean setDescription(String description) {
		if (_category != null) {
			DisplayCategoryManager manager = DisplayCategoryManager.getInstance();
			return manager.setDescriptionOfCategory(_category, description);
		}
		_newCategory.setDescription(description);
	    // Success is judged by reading the value back. null is compared by identity because equals
	    // cannot be called on it.
	    if (description == null)
	    	return description == _newCategory.getDescription();
	    return description.equals(_newCategory.getDescription());
    }

    /**
     * The ID is not applicable to DisplayCategory objects.
     * 
     * @param id
     */
    public void setID(String id) {
    }

    /**
     * Sets the title of the DisplayCategory. Old values will be overwritten.
     * 
     * @param title
     *            The new title
     * @return true if the method was successful, false otherwise
     */
    public boolean setTitle(String title) {
		if (_category != null) {
			DisplayCategoryManager manager = DisplayCategoryManager.getInstance();
			// The manager returns a replacement Category. This object switches to it only when it
			// is not null.
			Category newCat = manager.setTitleOfCategory(_category, title);
			if (newCat == null)
				return false;
			_category = newCat;
			return true;
		}
	    _newCategory.setTitle(title);
	    // Success is judged by reading the title back from _newCategory.
	    return title.equals(_newCategory.getTitle());
	}

    /**
     * Saves the changes made to this portal category.
     * 
     * @throws CategoryStoreException
     *             if the category could not be saved.
     */
    public void save() throws CategoryStoreException {
    	if (_category != null) {
    		DisplayCategoryManager.getInstance().save(this);
    	}
    	else {
			try {
				// Save errors are logged and rethrown as CategoryStoreException.
				_newCategory.save();
			} catch (PortletException e) {
				LOG.error("DisplayCategory.save: error("+e.getMessage()+" when calling save");
				throw new CategoryStoreException(e.getMessage());
			}
    	}
    }
    
    
    /**
     * A Display Category is only the same as another Display Category if the second one is non-null and
     * has the same UID.
     * @see java.lang.Object#equals(java.lang.Object)
	 */
    public boolean equals (Object object) {
    	boolean result = false;
    	if (this == object) {
    		result = true;
    	}
    	else {
    		// Classes must match exactly, so a subclass instance never equals a plain
    		// DisplayCategory. Otherwise equality is by UID alone, whichever store backs each
    		// object.
    		if ((object != null) && (getClass() == object.getClass())) {
		        DisplayCategory other = (DisplayCategory) object;
				result = getUID().equals(other.getUID());
    		}
    		else {		    
    			result = false;
    		}
    	}
    	return result;
    }

    public int hashCode() {
        // Uses the same UID as equals, so equal categories hash alike.
        return getUID().hashCode();
    }

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
    static Class classForName(String name) {
      try {
        return Class.forName(name);
      }
      catch (ClassNotFoundException e) {
        // Rethrown as an Error because this runs in a static initializer, which cannot throw
        // checked exceptions.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }


}
