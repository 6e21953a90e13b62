/*
 * Models the fixed "Other" display category: a DisplayCategory that cannot be deleted and whose
 * title, description and module removal cannot be changed. When it wraps a Category, the manager
 * works out its membership instead of storing it. Listing asks the manager for the site's Other
 * modules, and adding a module means taking it out of the category that currently holds it.
 */
package com.ixrotia.portalbeans.categories;

import com.ixrotia.category.Category;
import com.garderen.portal.portlet.management.external.PortletCategory;

import java.util.Iterator;

public class OtherCategory
    extends DisplayCategory
{
    private static final long serialVersionUID = 6292973370333195696L;

    OtherCategory (Category cat)
    {
        super(cat);
    }

    OtherCategory (PortletCategory cat)
    {
        super(cat);
    }

    /**
     * With a wrapped Category, the module is removed from the category the manager reports for it
     * on this site, and that removal's result is returned; otherwise the superclass adds it
     * normally.
     */
    public boolean addModule (String modID)
    {
        if (_category != null)
        {
            DisplayCategoryManager manager = DisplayCategoryManager.getInstance();
            String oldCatID = manager.getCategoryByModuleID(modID, getSiteID()).getUID();
            return manager.removeModuleFromCategory(modID, oldCatID, getSiteID());
        }
        else
        {
            return super.addModule(modID);
        }
    }

    /**
     * Always throws, so callers deleting categories in bulk must expect this exception.
     */
    public void delete () throws CategoryStoreException
    {
        throw new CategoryStoreException("can't delete this category");
    }

    public Iterator listModules ()
    {
        if (_category != null)
        {
            DisplayCategoryManager manager = DisplayCategoryManager.getInstance();
            return manager.listModulesInOtherCategory(getSiteID());
        }
        else
        {
            return super.listModules();
        }
    }

    public boolean removeModule (String modID)
    {
        return false;
    }

    public boolean setDescription (String description)
    {
        return false;
    }

    public boolean setTitle (String title)
    {
        return false;
    }

}
