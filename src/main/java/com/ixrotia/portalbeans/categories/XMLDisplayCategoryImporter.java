/*
 * Reads a "display-category-list" element and creates or updates one display category for each
 * "display-category" child. Each category's uid, site-uid, title and description are read, and the
 * uid is used to find an existing category. If none exists, a new one is created; otherwise its
 * description is updated and, for sites other than the system admin site, its modules are cleared.
 * Module UIDs from the XML are then added, the category is saved, and the save is logged and
 * recorded. The constructor reads a system property that decides whether categories of the system
 * admin site are imported; a failure in one category is logged and does not stop the others.
 */
package com.ixrotia.portalbeans.categories;

import com.ixrotia.common.StringUtils;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.XMLImporterBase;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.site.SiteManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML importer for {@link DisplayCategory}.
 */
public class XMLDisplayCategoryImporter
    extends XMLImporterBase
{
    /**
     * The logger takes this class, resolved through loadClass and cached in the static field, plus
     * the package name string.
     */
    private static final LogWrapper LOG = new LogWrapper((XMLDisplayCategoryImporter.xmlDisplayCategoryImporterClass == null) ? (XMLDisplayCategoryImporter.xmlDisplayCategoryImporterClass = loadClass("com.ixrotia.portalbeans.categories.XMLDisplayCategoryImporter")) : XMLDisplayCategoryImporter.xmlDisplayCategoryImporterClass, "com.ixrotia.portalbeans.categories");
    /**
     * Starts as true and changes only when the system property is set and non-empty.
     */
    private boolean importServerCategories = true;

    public XMLDisplayCategoryImporter (XMLMasterImporter masterImporter)
    {
        super(masterImporter);
        String importDisplayCategoriesStr = System.getProperty("import.import_server_module_display_categories");
        if ((importDisplayCategoriesStr != null) && !StringUtils.isEmpty(importDisplayCategoriesStr))
        {
            // Boolean.valueOf gives true only for "true", ignoring case, so a value such as "yes"
            // turns off server-category import.
            importServerCategories = Boolean.valueOf(importDisplayCategoriesStr).booleanValue();
            LOG.debug("[portalbeans.categories] XMLDisplayCategoryImporter: Enabling import of server module display categories:" + importServerCategories);
        }
    }

    public Collection getResponsibilities ()
    {
        return Collections.singleton("display-category-list");
    }

    public Collection getDependencies ()
    {
        Collection result = new LinkedList<String>();
        // Categories refer to sites by site-uid, so "site-list" is declared as the dependency.
        result.add("site-list");
        return result;
    }

    public void importObject (Node displayCategoryList)
        throws ImportException
    {
        if (!"display-category-list".equals(displayCategoryList.getNodeName()))
        {
            // Any other root node is ignored without error.
            return;
        }

        NodeList displayCategories = displayCategoryList.getChildNodes();

        for (int i = 0; i < displayCategories.getLength(); i++)
        {
            // Children that are not named "display-category", including whitespace text nodes, are
            // skipped.
            if ("display-category".equals(displayCategories.item(i).getNodeName()))
            {
                try
                {
                    importDisplayCategory(displayCategories.item(i));
                }
                catch (ImportException ex)
                {
                    // Only ImportException is caught, so one bad category is logged and the loop
                    // moves on; runtime exceptions leave importObject.
                    logFailure(displayCategories.item(i), ex);
                }
            }
        }
    }

    void importDisplayCategory (Node displayCategoryNode)
        throws ImportException
    {
        String uid = DOMUtils.getChildValue(displayCategoryNode, "uid");
        String siteUID = DOMUtils.getChildValue(displayCategoryNode, "site-uid");
        String title = DOMUtils.getChildValue(displayCategoryNode, "title");
        String description = DOMUtils.getChildValue(displayCategoryNode, "description");

        com.ixrotia.portalbeans.categories.DisplayCategory displayCategory = null;
        displayCategory = DisplayCategoryManager.getInstance().getCategoryByUID(uid);
        // Example: with the property set to "false", a category whose site-uid matches the system
        // admin site returns here, unchanged and unlogged, even if it already exists.
        if (siteUID.equals(SiteManager.getInstance().getSystemAdminSiteUID()))
        {
            if (!importServerCategories)
            {
                return;
            }
        }
        if (displayCategory == null)
        {
            try
            {
                // The new category keeps the exported uid, so importing the same document again
                // finds it with getCategoryByUID and updates it instead of creating a second copy.
                displayCategory = DisplayCategoryManager.getInstance().createCustomCategoryWithUID(uid, title, description, siteUID, uid, null);
            }
            catch (com.ixrotia.portalbeans.categories.DisplayCategoryException ex)
            {
                throw new ImportException(ex);
            }
        }
        else
        {
            // For an existing category only the description is refreshed; the title from the XML
            // is not applied.
            displayCategory.setDescription(description);
            // For categories of the system admin site the old modules are kept, so the imported
            // modules are added to the ones already there.
            if (!siteUID.equals(SiteManager.getInstance().getSystemAdminSiteUID()))
            {
                Iterator i = displayCategory.listModules();
                while (i.hasNext())
                {
                    PortalBean module = (PortalBean) i.next();
                    displayCategory.removeModule(module.getUID());
                }
            }
        }

        // Every module-list child is processed, and module UIDs are added in document order.
        NodeList moduleListNode = DOMUtils.getNodesByName(displayCategoryNode, "module-list");

        for (int i = 0; i < moduleListNode.getLength(); i++)
        {
            NodeList modules = DOMUtils.getNodesByName(moduleListNode.item(i), "module-uid");
            for (int j = 0; j < modules.getLength(); j++)
            {
                String moduleUID = DOMUtils.getContents(modules.item(j));
                displayCategory.addModule(moduleUID);
            }

        }

        try
        {
            // If saving fails, an ImportException is thrown, no success is logged, and the
            // category is not added to the imported objects.
            displayCategory.save();
            getLogger().logSuccess("Display Category", uid, new FormattableString(title, Locale.US));

            getImportedObjects().add(displayCategory);
        }
        catch (com.ixrotia.portalbeans.categories.CategoryStoreException ex)
        {
            throw new ImportException(ex);
        }
    }

    private void logFailure (Node node, Throwable ex)
    {
        // uid and title are read again from the node so the failure entry names the category,
        // wherever the import stopped.
        String uid = DOMUtils.getChildValue(node, "uid");
        String title = DOMUtils.getChildValue(node, "title");

        getLogger().logFailure(ex, "Display Category", uid, new FormattableString(title, Locale.US), new FormattableString(ex.getMessage(), Locale.US));
    }

    public static void setSiteDisplayAllCategoriesOnPage (String pageUID, String siteUID, boolean displayAll)
    {
        DisplayCategoryManager.getInstance().setSiteDisplayAllCategoriesOnPage(pageUID, siteUID, displayAll);
    }

    public static void setSystemDisplayAllCategoriesOnPage (String pageUID, String siteUID, boolean displayAll)
    {
        DisplayCategoryManager.getInstance().setSystemDisplayAllCategoriesOnPage(pageUID, siteUID, displayAll);
    }
	
	static Class xmlDisplayCategoryImporterClass;
	
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // As in the exporter, a missing class becomes an Error rather than a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
        
}
