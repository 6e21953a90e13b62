/*
 * Turns a page into a DOM subtree for a deployment export and logs the outcome through the
 * inherited deployment logger. visitPage is the single entry point: it appends a "page" element to
 * the inherited fragment and then calls private helpers in a fixed order for properties, layout,
 * each page module set, and the site's display categories. The layout's divider and cell counts
 * drive both the layout section and every module-set section, so their divider and cell indices
 * line up. Lookup failures for module sets, portlets or categories are logged as warnings and the
 * export goes on; they are not thrown.
 */
package com.ixrotia.page;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.site.SiteException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.alias.AliasManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.deployment.XMLPortletCategoryExporter;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes pages in the element vocabulary declared below, using the document, fragment, logger and
 * shared date format provided by the base deployment generator.
 */
public class DOMGenerator extends com.ixrotia.deployment.DOMGenerator {
    private static final LogWrapper LOG = new LogWrapper(DOMGenerator.class, "com.ixrotia.page"); //Log

    /**
     * Element names for the exported XML. The boolean settings are written as empty marker
     * elements that appear only when the flag is true, so their absence means false.
     */
    public static final String PAGE_LIST_NODE = "page-list";
    public static final String PAGE_NODE = "page";
    public static final String UID_NODE = "uid";
    public static final String TITLE_NODE = "title";
    public static final String DESCRIPTION_NODE = "description";
    public static final String CREATED_DATE_NODE = "created-date";
    public static final String FRIENDLY_ID_NODE = "friendly-id";
    public static final String PAGE_LAYOUT_NODE = "page-layout";
    public static final String VERTICALLY_ORIENTED_NODE = "vertically-oriented";
    public static final String DEFAULT_CELL_WIDTH_NODE = "default-cell-width";
    public static final String USES_RELATIVE_LAYOUT_WIDTHS_NODE = "uses-relative-layout-widths";
    public static final String USES_RELATIVE_WIDTHS_NODE = "uses-relative-widths";
    public static final String LAST_LAYOUT_UPDATE_TIME_NODE = "last-layout-update-time";
    public static final String PAGE_MODULE_SET_NODE = "page-module-set";
    public static final String PAGE_MODULE_SET_ID_NODE = "page-module-set-id";
    public static final String LAST_UPDATED_TIME_NODE = "last-updated-time";
    public static final String UPDATE_UNLOCKED_MODULES_NODE = "update-unlocked-modules";
    public static final String PAGE_LOCKED_NODE = "page-locked";
    public static final String DIVIDER_NODE = "divider";
    public static final String DIVIDER_INDEX_NODE = "divider-index";
    public static final String DIVIDER_WIDTH_NODE = "divider-width";
    public static final String CELL_NODE = "cell";
    public static final String CELL_ID_NODE = "cell-id";
    public static final String CELL_INDEX_NODE = "cell-index";
    public static final String CELL_NAME_NODE = "cell-name";
    public static final String CELL_WIDTH_NODE = "cell-width";
    public static final String CELL_LOCKED_NODE = "cell-locked";
    public static final String CELL_MAX_MODULE_WIDTH_NODE = "cell-max-module-width";
    public static final String MODULE_NODE = "module";
    public static final String MODULE_UID_NODE = "module-uid";
    public static final String MODULE_LOCKED_NODE = "module-locked";
    public static final String DISPLAY_CATEGORY_LIST_NODE = "display-category-list";
    public static final String DISPLAY_CATEGORY_NODE = "display-category";
    public static final String DISPLAY_CATEGORY_UID_NODE = "display-category-uid";
    public static final String DISPLAY_CATEGORY_SITE_UID_NODE = "display-category-site-uid";

    /**
     * Hands the target document and the logger to the base generator, which owns both.
     */
    public DOMGenerator(Document document, DeploymentLogger logger) {
        super(document, logger);
    }

    /**
     * siteUID may be null; in that case the page still gets an empty display-category-list element
     * and no category entries.
     */
    public void visitPage(Page page, String siteUID) {
        //Create the page node
        Element node = document.createElement(PAGE_NODE);
        // The page element is attached to the fragment before it is filled; DOM allows children to
        // be added to an attached node, so the resulting tree is the same.
        fragment.appendChild(node);

        //Add the properties
        visitPageProperties(node, page);
        // The layout must be written before the module sets, because they reuse the layout's
        // divider and cell indices and a reader can match them by position.
        visitPageLayout(node, page.getPageLayout());

        //Add the page module list
        try {
            // If fetching the module sets throws PageException, no module-set element is written
            // and a single warning is logged. The page, property and layout elements already
            // appended stay in place.
            Iterator i = page.getAllPageModuleSets();
            while (i.hasNext()) {
                PageModuleSet pageModuleSet = (PageModuleSet) i.next();
                visitPageModuleSet(node, page, pageModuleSet);
            }
        } catch (PageException e) {
            getLogger().log(DeploymentLogger.WARNING,
                            "Pages",
                            page.getTitle(),
                            new FormattableString(page.getTitle(), Locale.US),
                            new FormattableString("Cannot retrieve page module sets", Locale.US));
        }
        // Category export runs even after a module-set failure. Each of its two checked exceptions
        // gets its own warning text.
        try {
            visitPortletCategory(node, page, siteUID);
        } catch (SiteException e) {
            getLogger().log(DeploymentLogger.WARNING,
                            "Pages",
                            page.getUID(),
                            new FormattableString(page.getTitle(), Locale.US),
                            new FormattableString(
                                "Cannot retrieve the site object from the master exporter or Cannot retrieve/use the site using UID", Locale.US));
        } catch (PortletPersistenceException e) {
            getLogger().log(DeploymentLogger.WARNING,
                            "Pages",
                            page.getUID(),
                            new FormattableString(page.getTitle(), Locale.US),
                            new FormattableString("Cannot retrieve/use the PortletCategory objects", Locale.US));
        }
        // Success is logged on every path through this method, including when the warnings above
        // were issued, so a page can show both warnings and a success entry.
        getLogger().logSuccess("Pages", page.getUID(), new FormattableString(page.getTitle(), Locale.US));
    }

    /**
     * Writes five child elements in a fixed order: uid, title, friendly-id, description and
     * created-date.
     */
    private void visitPageProperties(Element node, Page page) {
        Element item = document.createElement(UID_NODE);
        item.appendChild(document.createTextNode(page.getUID()));
        node.appendChild(item);
        item = document.createElement(TITLE_NODE);
        item.appendChild(document.createTextNode(page.getTitle()));
        node.appendChild(item);
        item = document.createElement(FRIENDLY_ID_NODE);
        // The friendly id is the alias registered for the page's UID type and UID. A null first
        // argument is passed to the alias lookup as it stands.
        String alias = AliasManager.getInstance().getAliasFromUID(null, page.getUIDType(), page.getUID());
        item.appendChild(document.createTextNode(alias));
        node.appendChild(item);
        item = document.createElement(DESCRIPTION_NODE);
        item.appendChild(document.createTextNode(page.getDescription()));
        node.appendChild(item);
        item = document.createElement(CREATED_DATE_NODE);
        // Dates go through the base generator's shared formatter so all exported timestamps use
        // one format.
        String dateString = com.ixrotia.deployment.DOMGenerator.dateFormat().format(page.getCreatedDate());
        item.appendChild(document.createTextNode(dateString));
        node.appendChild(item);
    }

    /**
     * Builds the page-layout element completely and attaches it to the page node only at the end.
     */
    private void visitPageLayout(Element node, PageLayout pageLayout) {
        Element pageLayoutContent = document.createElement(PAGE_LAYOUT_NODE);
        // Orientation and the two relative-width options are written as flags: the element exists
        // only when the option is on.
        if (pageLayout.getIsVerticallyOriented()) {
            pageLayoutContent.appendChild(document.createElement(VERTICALLY_ORIENTED_NODE));
        }
        Element item = document.createElement(DEFAULT_CELL_WIDTH_NODE);
        item.appendChild(document.createTextNode(Integer.toString(pageLayout.getDefaultCellWidth())));
        pageLayoutContent.appendChild(item);

        if (pageLayout.usesRelativeLayoutWidth()) {
            pageLayoutContent.appendChild(document.createElement(USES_RELATIVE_LAYOUT_WIDTHS_NODE));
        }
        if (pageLayout.usesRelativeWidths()) {
            pageLayoutContent.appendChild(document.createElement(USES_RELATIVE_WIDTHS_NODE));
        }
        item = document.createElement(LAST_LAYOUT_UPDATE_TIME_NODE);
        // The layout's update time is a long passed to Date(long), so it is read as milliseconds
        // since the epoch before being formatted.
        String dateString = com.ixrotia.deployment.DOMGenerator.dateFormat().format(new Date(pageLayout.getLastUpdateTime()));
        item.appendChild(document.createTextNode(dateString));
        pageLayoutContent.appendChild(item);

        // Each divider becomes a divider element holding its index, its width, and one cell
        // element per cell. For example, two dividers with 3 and 1 cells produce two divider
        // elements with 3 and 1 cell children.
        for (int divider = 0; divider < pageLayout.getDividerCount(); divider++) {
            Element dividerContent = document.createElement(DIVIDER_NODE);
            item = document.createElement(DIVIDER_INDEX_NODE);
            item.appendChild(document.createTextNode(Integer.toString(divider)));
            dividerContent.appendChild(item);
            item = document.createElement(DIVIDER_WIDTH_NODE);
            item.appendChild(document.createTextNode(Integer.toString(pageLayout.getDividerWidth(divider))));
            dividerContent.appendChild(item);
            for (int cell = 0; cell < pageLayout.getCellCount(divider); cell++) {
                visitCellForPageLayout(dividerContent, pageLayout, divider, cell);
            }
            pageLayoutContent.appendChild(dividerContent);
        }
        node.appendChild(pageLayoutContent);
    }

    /**
     * Writes one layout cell: its positional index, then the layout's cell ID, name, width and
     * maximum module width for that divider and cell.
     */
    private void visitCellForPageLayout(Element dividerContent, PageLayout pageLayout, int divider, int cell) {
        Element cellContent = document.createElement(CELL_NODE);
        Element item = document.createElement(CELL_INDEX_NODE);
        item.appendChild(document.createTextNode(Integer.toString(cell)));
        cellContent.appendChild(item);

        item = document.createElement(CELL_ID_NODE);
        item.appendChild(document.createTextNode(pageLayout.getCellID(divider, cell)));
        cellContent.appendChild(item);
        item = document.createElement(CELL_NAME_NODE);
        item.appendChild(document.createTextNode(pageLayout.getCellName(divider, cell)));
        cellContent.appendChild(item);

        item = document.createElement(CELL_WIDTH_NODE);
        item.appendChild(document.createTextNode(Integer.toString(pageLayout.getCellWidth(divider, cell))));
        cellContent.appendChild(item);
        item = document.createElement(CELL_MAX_MODULE_WIDTH_NODE);
        item.appendChild(document.createTextNode(Integer.toString(pageLayout.getMaxModuleWidth(divider, cell))));
        cellContent.appendChild(item);
        dividerContent.appendChild(cellContent);
    }

    /**
     * Writes one page module set. Its divider and cell grid comes from the page's current layout,
     * not from the set, so every set mirrors the layout section's structure.
     */
    private void visitPageModuleSet(Element node, Page page, PageModuleSet pageModuleSet) {
        Element pageModuleSetContent = document.createElement(PAGE_MODULE_SET_NODE);
        Element item = document.createElement(PAGE_MODULE_SET_ID_NODE);
        item.appendChild(document.createTextNode(pageModuleSet.getPageModuleSetID()));
        pageModuleSetContent.appendChild(item);
        item = document.createElement(LAST_UPDATED_TIME_NODE);
        // As with the layout, the set's update time is read as epoch milliseconds through
        // Date(long).
        String dateString = com.ixrotia.deployment.DOMGenerator.dateFormat().format(new Date(pageModuleSet.getLastUpdateTime()));
        item.appendChild(document.createTextNode(dateString));
        pageModuleSetContent.appendChild(item);

        // The set's update-unlocked-modules and page-locked settings are flags that appear only
        // when true.
        if (pageModuleSet.getUpdateUnlockedModules()) {
            pageModuleSetContent.appendChild(document.createElement(UPDATE_UNLOCKED_MODULES_NODE));
        }
        if (pageModuleSet.isPageLocked()) {
            pageModuleSetContent.appendChild(document.createElement(PAGE_LOCKED_NODE));
        }

        // Module-set dividers carry only an index. Their width is already in the layout section.
        for (int divider = 0; divider < page.getPageLayout().getDividerCount(); divider++) {
            Element dividerContent = document.createElement(DIVIDER_NODE);
            item = document.createElement(DIVIDER_INDEX_NODE);
            item.appendChild(document.createTextNode(Integer.toString(divider)));
            dividerContent.appendChild(item);
            for (int cell = 0; cell < page.getPageLayout().getCellCount(divider); cell++) {
                Element cellContent = document.createElement(CELL_NODE);
                item = document.createElement(CELL_INDEX_NODE);
                item.appendChild(document.createTextNode(Integer.toString(cell)));
                cellContent.appendChild(item);
                // A cell is marked locked with an empty cell-locked child.
                if (pageModuleSet.isCellLocked(divider, cell)) {
                    cellContent.appendChild(document.createElement(CELL_LOCKED_NODE));
                }
                // A null portlet array means the cell has no portlets. The cell element is still
                // written with its index, so positions stay aligned with the layout.
                String[] portlets = pageModuleSet.getPortletUIDs(divider, cell);
                if (portlets != null) {
                    for (int i = 0; i < portlets.length; ++i) {
                        // The whole array and the position are passed so the helper can both
                        // resolve the UID and check its lock state.
                        visitPortletForPMS(cellContent, page, pageModuleSet, divider, cell, portlets, i);
                    }
                }
                dividerContent.appendChild(cellContent);
            }
            pageModuleSetContent.appendChild(dividerContent);
        }
        node.appendChild(pageModuleSetContent);
    }

    /**
     * Resolves one portlet UID in a module-set cell and writes a module element for it, or logs
     * why it cannot.
     */
    private void visitPortletForPMS(Element cellContent, Page page, PageModuleSet pageModuleSet, int divider, int cell, String[] portlets, int i) {
        Portlet portlet = null;
        try {
            // A UIDException is logged here and leaves portlet null, so the else branch below also
            // logs a warning. An unresolved UID therefore yields two warnings: one naming the UID
            // and one naming the set, divider and cell.
            portlet = (Portlet) PortletManager.getInstance().getObjectFromUID(portlets[i]);
        } catch (UIDException e) {
            getLogger().log(DeploymentLogger.WARNING,
                            "Pages",
                            page.getTitle(),
                            new FormattableString(page.getTitle(), Locale.US),
                            new FormattableString("Cannot find portlet for uid : " + portlets[i], Locale.US));
        }
        // A lookup that returns null without throwing logs only the positional warning. In both
        // cases no module element is written, so the cell simply lists fewer modules.
        if (portlet != null) {
            Element portletContent = document.createElement(MODULE_NODE);
            Element item = document.createElement(MODULE_UID_NODE);
            // The written UID is the one reported by the resolved portlet, which may differ in
            // form from the raw UID stored in the set.
            item.appendChild(document.createTextNode(portlet.getUID()));
            portletContent.appendChild(item);
            // The lock check uses the raw UID from the set, because the set records locks by that
            // value.
            if (pageModuleSet.isPortletLocked(divider, cell, portlets[i])) {
                portletContent.appendChild(document.createElement(MODULE_LOCKED_NODE));
            }
            cellContent.appendChild(portletContent);
        } else {
            getLogger().log(DeploymentLogger.WARNING,
                            "Pages",
                            page.getTitle(),
                            new FormattableString(page.getTitle(), Locale.US),
                            new FormattableString("Cannot find portlet for pageModuleSet" + pageModuleSet.getPageModuleSetID() + " divider " + divider + " cell " + cell, Locale.US));
        }
    }

    /**
     * The display-category-list element is always appended, even with no site. Exceptions from the
     * category lookup propagate to visitPage, which logs them.
     */
    private void visitPortletCategory(Element node, Page page, String siteUID) throws SiteException, PortletPersistenceException {
        Element displayCategoryListNode = document.createElement(DISPLAY_CATEGORY_LIST_NODE);
        node.appendChild(displayCategoryListNode);
        // Without a site UID the exportable categories cannot be asked for, so the list stays
        // empty.
        if (siteUID != null) {
            // The category exporter takes both the page UID and the site UID and returns the
            // category IDs to export for that pair. Each ID is read as a String.
            Iterator i = XMLPortletCategoryExporter.getExportablePortletCategoryIDs(page.getUID(), siteUID).iterator();
            while (i.hasNext()) {
                String categoryUID = (String) i.next();
                Element categoryNode = document.createElement(DISPLAY_CATEGORY_NODE);
                displayCategoryListNode.appendChild(categoryNode);
                Element item = document.createElement(DISPLAY_CATEGORY_UID_NODE);
                item.appendChild(document.createTextNode(categoryUID));
                categoryNode.appendChild(item);
                item = document.createElement(DISPLAY_CATEGORY_SITE_UID_NODE);
                // The site UID is repeated inside every category entry, so each entry carries its
                // own site reference.
                item.appendChild(document.createTextNode(siteUID));
                categoryNode.appendChild(item);
            }
        }
    }

}
