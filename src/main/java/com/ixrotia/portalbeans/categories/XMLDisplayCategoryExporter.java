/*
 * Collects display categories passed in by the master exporter and turns them into one
 * "display-category-list" XML element. exportObject keeps each DisplayCategory that is not an
 * OtherCategory. getNode then runs a DOMGenerator over the kept objects and appends the generated
 * fragment to the list element. Objects must therefore be exported before getNode is called,
 * because getNode only reads what has already been collected.
 */
package com.ixrotia.portalbeans.categories;

import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.i18n.format.FormattableString;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML exporter for {@link DisplayCategory}.
 */
public class XMLDisplayCategoryExporter
    extends XMLExporterBase
{
    public XMLDisplayCategoryExporter (XMLMasterExporter masterExporter)
    {
        super(masterExporter);
    }

    public Collection getExportableClasses ()
    {
        // The class is looked up by name on the first call and stored in the static field, so
        // later calls reuse it; the singleton holds that one class.
        return Collections.singleton((displayCategoryClass == null) ? (displayCategoryClass = loadClass("com.ixrotia.portalbeans.categories.DisplayCategory")) : displayCategoryClass);
    }

    public void exportObject (Object object)
    {
        // OtherCategory is a DisplayCategory but is still left out here; any other object type is
        // ignored without error.
        if ((object instanceof DisplayCategory) && !(object instanceof OtherCategory))
        {
            addExportedObject((DisplayCategory) object);
        }
    }

    public Node getNode ()
    {
        Element result = getMasterExporter().getDocument().createElement("display-category-list");

        // The generator builds its nodes against the master document, so its fragment can be
        // appended to result directly.
        DOMGenerator generator = new DOMGenerator(getMasterExporter().getDocument(), getLogger());

        getLogger().log(DeploymentLogger.INFORMATION, "Display Category", "display-category", new FormattableString("display-category", Locale.US), new FormattableString("Starting ...", Locale.US));

        Iterator i = getExportedObjects().iterator();
        while (i.hasNext())
        {
            // Categories are visited in the iteration order of the exported-object collection;
            // with none exported, the list element stays empty.
            generator.visitDisplayCategory((DisplayCategory) i.next());
        }

        // Under DOM rules, appending a DocumentFragment moves its children into result and leaves
        // the fragment empty.
        result.appendChild(generator.getDocumentFragment());

        return result;
    }

    public ComponentArchiveCarrier getComponentArchiveCarrier ()
    {
        return new com.ixrotia.deployment.GenericComponentArchiveCarrier("displayCategory");
    }

    public static Iterator listAllCategoryIDsOnPage (String pageID, String siteID)
    {
        return DisplayCategoryManager.getInstance().listAllCategoryIDsOnPage(pageID, siteID);
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is rethrown as an Error, so callers get no checked exception to
            // handle.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Stays null until getExportableClasses first needs it.
     */
    static Class displayCategoryClass;
}
