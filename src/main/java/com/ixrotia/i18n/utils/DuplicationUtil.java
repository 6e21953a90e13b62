package com.ixrotia.i18n.utils;

import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryException;
import com.ixrotia.category.CategoryManager;
import com.ixrotia.category.CategoryNotFoundException;
import com.ixrotia.settings.Settings;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.DuplicationNotSupportedException;
import com.ixrotia.uid.internal.UIDRegistry;

import java.util.Collection;
import java.util.Iterator;

/**
 * Copies the Settings bundles filed under one UID's localized bundle category into the category of
 * another UID.
 */
public class DuplicationUtil
{
    public static final String LOCALIZED_BUNDLE_CATEGORY_URL      = "epicategory://com/ixrotia/localized_bundle/";

    /**
     * If the source category does not exist, nothing is copied and no exception is raised. Other
     * category errors are rethrown as DuplicationNotSupportedException. The target category is
     * created when absent.
     */
    public static void duplicateI18N (String src_uid, String new_uid) throws DuplicationNotSupportedException
    {
            Category src_category;
            Category new_category;
            try
            {
                src_category = CategoryManager.getInstance().getCategoryFromURL(LOCALIZED_BUNDLE_CATEGORY_URL + src_uid);
                new_category = CategoryManager.getInstance().getOrCreateCategoryFromURL(LOCALIZED_BUNDLE_CATEGORY_URL + new_uid);
                
                //We want to remove all the bundles that have the same title that the ones we are adding
                Collection bundlesPreviouslyInCategory = new_category.getUniquelyIdentifiables();
                //Turning off autoSave for the category so that we do not need to call remove, and modify it, on every change. We just have to call Save at the end.
                boolean autoSave = new_category.getAutoSave();
                new_category.setAutoSave(false);
                try
                {
                Iterator i = src_category.getUniquelyIdentifiables().iterator();
                while (i.hasNext())
                {
                    UniquelyIdentifiable ui = (UniquelyIdentifiable)i.next();
                    // Only Settings objects are copied. Other UID types in the source category are
                    // skipped.
                    if (ui.getUIDType().equals("Settings"))
                    {
                        Settings s = (Settings)ui;
                        UniquelyIdentifiable new_ui = UIDRegistry.getInstance().duplicate(ui);
                        new_category.add(new_ui);
                        //Now we will try to find the old bundle object, which resides in the category, if there is one and remove it.
                        UniquelyIdentifiable oldUniquelyIdentifiable = getUniquelyIdentifiableFromCollectionByTitle(bundlesPreviouslyInCategory, s.getTitle());
                        // Only the first earlier bundle with a matching title is removed. A bundle
                        // without a title is never removed.
                        if(oldUniquelyIdentifiable != null)
                        {
                            //Remove the old one.
                            new_category.remove(oldUniquelyIdentifiable);
                        }
                        
                    }
                }
                }
                finally
                {
                // Restores the caller's earlier auto-save setting, then writes all adds and
                // removes in one save.
                new_category.setAutoSave(autoSave);
                }
                new_category.save();
            }
            catch (CategoryNotFoundException e)
            {
            }
            catch (CategoryException e)
            {
                throw new DuplicationNotSupportedException (e);
            }
        
    }
    
    /**
     * Returns the first Settings in c whose title equals the given title. Returns null when
     * nothing matches or when either argument is null.
     */
    private static UniquelyIdentifiable getUniquelyIdentifiableFromCollectionByTitle(Collection c, String title)
    {
        if(c == null || title == null)
            return null;
        else
        {
            Iterator i = c.iterator();
            while(i.hasNext())
            {
            UniquelyIdentifiable bundle = (UniquelyIdentifiable) i.next();
            if (bundle.getUIDType().equals("Settings"))
            {
                Settings bundleSettings = (Settings) bundle;
                if (title.equals(bundleSettings.getTitle()))
                    return bundle;
            }    
            }
        }
        return null;
    }
}
