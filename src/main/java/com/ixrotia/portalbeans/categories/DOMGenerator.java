/*
 * Turns each visited DisplayCategory into one XML display-category element appended to the
 * fragment inherited from the base generator. The element holds uid, an optional site-uid, title,
 * an optional description, and a module-list with one module-uid per module, then one success
 * entry is logged.
 */
package com.ixrotia.portalbeans.categories;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.portalbeans.PortalBean;

import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMGenerator extends com.ixrotia.deployment.DOMGenerator {

    /**
     * These constants are the exported tag names, so changing one changes the XML layout that
     * readers of the export expect.
     */
    public static final String DISPLAY_CATEGORY_LIST_NODE = "display-category-list";
    public static final String DISPLAY_CATEGORY_NODE = "display-category";
    public static final String UID_NODE = "uid";
    public static final String SITE_UID_NODE = "site-uid";
    public static final String TITLE_NODE = "title";
    public static final String DESCRIPTION_NODE = "description";
    public static final String MODULE_LIST_NODE = "module-list";
    public static final String MODULE_UID_NODE = "module-uid";

    public DOMGenerator(Document document, DeploymentLogger log) {
        super(document, log);
    }

    public void visitDisplayCategory(DisplayCategory displayCategory) {
        Element node = document.createElement(DISPLAY_CATEGORY_NODE);
        // The node is attached to the fragment before its children are built; children added
        // afterwards still appear under it in the tree.
        fragment.appendChild(node);
    
        Element item = document.createElement(UID_NODE);
        item.appendChild(document.createTextNode(displayCategory.getUID()));
        node.appendChild(item);
    
        // Export the site uid (if provided)
        if (displayCategory.getSiteID() != null) {
            // DisplayCategory.getSiteID replaces an empty or SERVER site with the system admin
            // site UID, so this element is omitted only when that lookup gives null.
            item = document.createElement(SITE_UID_NODE);
            item.appendChild(document.createTextNode(displayCategory.getSiteID()));
            node.appendChild(item);
        }
        
        item = document.createElement(TITLE_NODE);
        item.appendChild(document.createTextNode(displayCategory.getTitle()));
        node.appendChild(item);
    
        // Export the description (if provided)
        if (displayCategory.getDescription() != null) {
            item = document.createElement(DESCRIPTION_NODE);
            item.appendChild(document.createTextNode(displayCategory.getDescription()));
            node.appendChild(item);
        }
    
        // The module-list element is always written, and stays empty when the category has no
        // modules.
        Element moduleListNode = document.createElement(MODULE_LIST_NODE);
        node.appendChild(moduleListNode);
        for (Iterator moduleIterator = displayCategory.listModules(); moduleIterator.hasNext();) {
            // Each element from listModules is cast to PortalBean, so any other type throws
            // ClassCastException.
            PortalBean module = (PortalBean) moduleIterator.next();
            item = document.createElement(MODULE_UID_NODE);
            item.appendChild(document.createTextNode(module.getUID()));
            moduleListNode.appendChild(item);
        }
        getLogger().logSuccess("Display Category", displayCategory.getUID(), new FormattableString(displayCategory.getTitle(), Locale.US));
    }

}
