/*
 * Imports page definitions from a deployment XML document into the page store. importObject walks
 * a "page-list" element and passes each "page" child to importPage. importPage finds or creates
 * the page by UID, sets its alias, created date, title and description, then rebuilds its layout
 * (dividers and cells) and its module sets (cells holding modules or portlets) before saving the
 * page and linking display categories. An existing page has its module sets cleared first, so the
 * XML replaces rather than merges them. Most per-item problems are logged through the deployment
 * logger and skipped, while a bad alias or a malformed number abandons the rest of that page.
 */
package com.ixrotia.page;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.XMLImporterBase;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.page.internal.ModuleIDPortletUIDMapper;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.site.SiteException;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.alias.AliasManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.deployment.XMLPortletCategoryImporter;
import com.garderen.portal.util.StringUtils;

import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Importer for the "page-list" element; it declares no dependencies on other importers and keeps
 * no per-instance state beyond what the base class holds.
 */
public class XMLPageImporter extends XMLImporterBase
{
    /**
     * Used only when the alias store rejects a friendly ID, so the cause's stack trace reaches the
     * application log as well as the deployment logger.
     */
    private static final LogWrapper LOG = new LogWrapper(XMLPageImporter.class, "com.ixrotia.page");

    public XMLPageImporter(XMLMasterImporter masterImporter) {
        super(masterImporter);
    }

    /** @see com.ixrotia.deployment.XMLImporterBase#getResponsibilities() */
    public Collection getResponsibilities() {
        // Reports "page-list" as the only element name this importer handles.
        return Collections.singleton("page-list");
    }

    /** @see com.ixrotia.deployment.XMLImporterBase#getDependencies() */
    public Collection getDependencies() {
        return Collections.EMPTY_LIST;
    }

    /**
     * A node with any other name is ignored without logging; the "Starting" message is written
     * only for a real page list.
     */
    public void importObject(Node pageList) throws ImportException {

        if ("page-list".equals(pageList.getNodeName())) {

            NodeList pages = pageList.getChildNodes();

            getLogger().log(DeploymentLogger.INFORMATION, "Pages", "page-list", new FormattableString("page-list", Locale.US), new FormattableString("Starting ...", Locale.US));

            //import each child that is a page
            for (int i = 0; i < pages.getLength(); i++) {
                // The child list also holds text and whitespace nodes, so only elements named
                // "page" are imported, in document order.
                if ("page".equals(pages.item(i).getNodeName())) {
                    importPage(pages.item(i));
                }
            }
        }
    }

    /**
     * Steps run in a fixed order: the layout must be imported before the module sets, because
     * module set cells are addressed by the divider and cell indices that the layout defines.
     */
    void importPage(Node pageNode) throws ImportException {

        // read in page-specific info from the xml doc
        String uid = DOMUtils.getChildValue(pageNode, "uid");
        String title = DOMUtils.getChildValue(pageNode, "title");
        String description = DOMUtils.getChildValue(pageNode, "description");
        String alias = DOMUtils.getChildValue(pageNode, "friendly-id");        


        try {
            // Lookup is by UID; a missing page is created with no owning entity, while an existing
            // one keeps its identity and is overwritten field by field.
            Page page = PageManager.getInstance().getPage(uid);
            if (page == null) {
                //create page using api
                page = PageManager.getInstance().createPage(uid, title, description,(Entity)null);

            } else {
            	// existing page: clear its module sets before reimporting them
            	cleanupPageModuleSets(page);
            }

            // Throws ImportException for an invalid or rejected alias, which skips every later
            // step for this page and is logged as a failure by the last catch below.
            setPageFriendlyID(page,alias);
            
            String createdDate = DOMUtils.getChildValue(pageNode, "created-date");
            try {
                // A date that fails to parse is only logged, and the page keeps whatever created
                // date it already had.
                page.setCreatedDate(DOMGenerator.dateFormat().parse(createdDate));
            } catch (ParseException ex) {
                getLogger().log(DeploymentLogger.ERROR, "Pages", "created-date", new FormattableString(title, Locale.US), new FormattableString("cannot set created date", Locale.US));
            }
            page.setTitle(title);
            page.setDescription(description);

            importPageLayout(DOMUtils.getChild(pageNode,"page-layout"), page);

            NodeList pageModuleSetNodes = DOMUtils.getNodesByName(pageNode,"page-module-set");
            // A PageException from one module set is logged and the loop continues, so the
            // remaining sets are still imported and the page is saved anyway.
            for(int i=0;i<pageModuleSetNodes.getLength();i++) {
                try {
                    importPageModuleSet(pageModuleSetNodes.item(i), page);
                } catch (PageException pe) {
                    getLogger().log(DeploymentLogger.ERROR, "Pages", "page", new FormattableString(title, Locale.US), new FormattableString("cannot save page", Locale.US));
                }
            }
            page.save();

            // Category links are made only after the page has been saved, and they are looked up
            // by the page UID read from the XML again.
            importPortletCategories(pageNode);
            
            // Set that we imported the object
            getImportedObjects().add(page);


            getLogger().logSuccess("Pages", uid, new FormattableString(title, Locale.US));
        } catch (IllegalArgumentException ex) {
            getLogger().logFailure(ex, "Pages", "page-list", new FormattableString(title, Locale.US), new FormattableString(ex.getMessage(), Locale.US));
        } catch (ImportException ix) {
            getLogger().logFailure("Pages", uid, new FormattableString(title, Locale.US), new FormattableString(ix.getMessage(), Locale.US));
		}
    }


    /**
     * Runs in two passes: it first deletes each module set and saves the page, then, for every set
     * still returned, empties each cell of the current layout and saves that set.
     */
    private void cleanupPageModuleSets(Page page) {

        try {
            for (Iterator i = page.getAllPageModuleSets(); i.hasNext(); ) {
            	PageModuleSet pageModuleSet = (PageModuleSet)i.next();
            	page.deletePageModuleSet( pageModuleSet.getPageModuleSetID() );
            }
            // Saving here persists the deletions before the second pass reads the module sets
            // again.
            page.save();

            
            for (Iterator i = page.getAllPageModuleSets(); i.hasNext(); ) {
            	PageModuleSet pageModuleSet = (PageModuleSet)i.next();         	
            	// Loop bounds come from the layout as it stands before importPageLayout replaces
            	// it, so only cells of the old layout are emptied.
            	for (int divider = 0; divider < page.getPageLayout().getDividerCount(); divider++) {
            		for (int cell = 0; cell < page.getPageLayout().getCellCount(divider); cell++) {
            			pageModuleSet.setModuleIDs(divider, cell, new int[0]);
            		}
            	}
            	pageModuleSet.save();
            }
        } catch (PageException ex) {
            // A failure is logged under the page title and the import carries on with the page as
            // it is.
            getLogger().log(DeploymentLogger.ERROR, "Pages", "page", new FormattableString(page.getTitle(), Locale.US), new FormattableString("cannot cleanup page module set", Locale.US));
        }
    }


    /**
     * Each boolean flag is true when getChildValue returns non-null for that child element, so
     * presence, not the element's text, decides the value.
     */
    private void importPageLayout(Node pageLayoutNode,Page page) {
        PageLayout pageLayout = page.getPageLayout();

        pageLayout.setIsVerticallyOriented(DOMUtils.getChildValue(pageLayoutNode,"vertically-oriented")!=null);

        pageLayout.setDefaultCellWidth(Integer.parseInt(DOMUtils.getChildValue(pageLayoutNode,"default-cell-width")));

        pageLayout.setUsesRelativeLayoutWidth(DOMUtils.getChildValue(pageLayoutNode,"uses-relative-layout-widths")!=null);

        pageLayout.setUsesRelativeWidths(DOMUtils.getChildValue(pageLayoutNode,"uses-relative-widths")!=null);

        NodeList dividers = DOMUtils.getNodesByName(pageLayoutNode,"divider");
        // The divider count comes from the number of divider elements, but each divider is stored
        // at the index read from its own divider-index, not at its position in the list.
        pageLayout.setDividerCount(dividers.getLength());

        for(int i=0;i<dividers.getLength();i++) {
            importPageLayoutDivider(dividers.item(i),page);
        }

        String lastLayoutUpdatedTime = DOMUtils.getChildValue(pageLayoutNode,"last-layout-update-time");
        try {
            // The parsed date is stored as milliseconds since the epoch; a parse failure leaves
            // the previous update time and is only logged.
            pageLayout.setLastUpdateTime(DOMGenerator.dateFormat().parse(lastLayoutUpdatedTime).getTime());
        } catch (ParseException ex) {
            getLogger().log(DeploymentLogger.ERROR, "Pages", "last-layout-update-time", new FormattableString(page.getTitle(), Locale.US), new FormattableString("cannot parse last updated time from XML", Locale.US));
        }

        try {
            // A failed save is logged and not rethrown, so importPage goes on to the module sets
            // with the layout held in memory.
            pageLayout.save();
        } catch (PagePersistenceException ex) {
            getLogger().log(DeploymentLogger.ERROR, "Pages", "page-layout", new FormattableString(page.getTitle(), Locale.US), new FormattableString("cannot save page layout", Locale.US));
        }
    }

    /**
     * Sets the divider's width and cell count, then imports each cell; a missing or non-numeric
     * index or width throws NumberFormatException up to importPage.
     */
    private void importPageLayoutDivider(Node dividerNode,Page page) {
        PageLayout pageLayout = page.getPageLayout();

        int dividerIndex = Integer.parseInt(DOMUtils.getChildValue(dividerNode,"divider-index"));
        int dividerWidth = Integer.parseInt(DOMUtils.getChildValue(dividerNode,"divider-width"));
        pageLayout.setDividerWidth(dividerIndex,dividerWidth);

        NodeList cells = DOMUtils.getNodesByName(dividerNode,"cell");
        // As with dividers, the cell count is the number of cell elements, while each cell's slot
        // comes from its own cell-index.
        pageLayout.setCellCount(dividerIndex,cells.getLength());

        for(int i=0;i<cells.getLength();i++) {
            importPageLayoutCell(dividerIndex,cells.item(i),page);
        }
    }

    /**
     * Copies the cell's ID, name, width and maximum module width into the layout at the given
     * divider and cell indices, then calls BrandingManager for that cell ID in the master
     * importer's site, passing null and false.
     */
    private void importPageLayoutCell(int dividerIndex,Node cellNode,Page page) {
        PageLayout pageLayout = page.getPageLayout();

        int cellIndex = Integer.parseInt(DOMUtils.getChildValue(cellNode,"cell-index"));

        String cellID = DOMUtils.getChildValue(cellNode,"cell-id");
        pageLayout.setCellID(dividerIndex,cellIndex,cellID);

        pageLayout.setCellName(dividerIndex,cellIndex,DOMUtils.getChildValue(cellNode,"cell-name"));

        pageLayout.setCellWidth(dividerIndex,cellIndex,Integer.parseInt(DOMUtils.getChildValue(cellNode,"cell-width")));

        pageLayout.setMaxModuleWidth(dividerIndex,cellIndex, Integer.parseInt(DOMUtils.getChildValue(cellNode,"cell-max-module-width")));
        
        BrandingManager.getInstance().setSitePanelChromeStyle(null, getMasterImporter().getSiteUID(), cellID, false);
    }

    /**
     * Fetches the set by the ID from the XML with the true flag, applies its flags and cell
     * contents, then the update time, and saves it; a PageException propagates to the per-set
     * catch in importPage.
     */
    private void importPageModuleSet(Node pageModuleSetNode, Page page) throws PageException {
        String pmsID = DOMUtils.getChildValue(pageModuleSetNode,"page-module-set-id");
        PageModuleSet pageModuleSet = page.getPageModuleSet(pmsID,true);

        pageModuleSet.setUpdateUnlockedModules(DOMUtils.getChildValue(pageModuleSetNode,"update-unlocked-modules")!=null);

        pageModuleSet.setPageLocked(DOMUtils.getChildValue(pageModuleSetNode,"page-locked")!=null);


        // Unlike the layout, no divider count is set here; each divider only supplies an index
        // under which its cells are filled.
        NodeList dividers = DOMUtils.getNodesByName(pageModuleSetNode,"divider");
        for(int i=0;i<dividers.getLength();i++) {
            importPMSDivider(page,pageModuleSet,dividers.item(i));
        }

        String lastUpdatedTime = DOMUtils.getChildValue(pageModuleSetNode,"last-updated-time");

        //set when the page module set was last modified
        try {
            pageModuleSet.setLastUpdateTime(DOMGenerator.dateFormat().parse(lastUpdatedTime).getTime());
        } catch (ParseException ex) {
            getLogger().log(DeploymentLogger.ERROR, "Pages", "last-updated-time", new FormattableString(page.getTitle(), Locale.US), new FormattableString("cannot parse last update time from XML", Locale.US));
        }
        pageModuleSet.save();
    }

    /**
     * Reads the divider index once and passes it to every cell of that divider.
     */
    private void importPMSDivider(Page page,PageModuleSet pageModuleSet,Node dividerNode) {
        int dividerIndex = Integer.parseInt(DOMUtils.getChildValue(dividerNode,"divider-index"));
        NodeList cells = DOMUtils.getNodesByName(dividerNode,"cell");
        for(int j=0;j<cells.getLength();j++) {
            importPMSCell(page,pageModuleSet,dividerIndex,cells.item(j));
        }
    }

    /**
     * The cell's lock flag is set before its modules are added; each "module" element is handled
     * in document order.
     */
    private void importPMSCell(Page page,PageModuleSet pageModuleSet,int dividerIndex,Node cellNode) {
        int cellIndex = Integer.parseInt(DOMUtils.getChildValue(cellNode,"cell-index"));
        pageModuleSet.setCellLocked(dividerIndex,cellIndex,DOMUtils.getChildValue(cellNode,"cell-locked")!=null);

        NodeList portlets = DOMUtils.getNodesByName(cellNode,"module");
        for(int i=0;i<portlets.getLength();i++) {
            importPMSModuleOrPortlet(page, pageModuleSet, dividerIndex, cellIndex, portlets.item(i));
        }
    }

    /**
     * Chooses the import path from the type that UIDRegistry reports for the UID; any type other
     * than "Modules" or "Portlet" is thrown as UIDException so it ends in the same logged error
     * and the entry is skipped.
     */
    private void importPMSModuleOrPortlet(Page page, PageModuleSet pageModuleSet, int dividerIndex, int cellIndex, Node moduleNode) {
        String uid = DOMUtils.getChildValue(moduleNode,"module-uid");
        try {
            String type = UIDRegistry.getInstance().getTypeFromUID(uid);
            if("Modules".equals(type)) {
                //Old style module
                importPMSModule(page, pageModuleSet, dividerIndex, cellIndex, moduleNode);
            } else if ("Portlet".equals(type)) {
                //New style portlet
                importPMSPortlet(page, pageModuleSet, dividerIndex, cellIndex, moduleNode);
            } else {
                throw new UIDException();
            }
        } catch (UIDException e) {
            getLogger().log(DeploymentLogger.ERROR, "Pages", "module-uid",
            new FormattableString(page.getTitle(), Locale.US),
            new FormattableString("cannot retrive UIDType for UID " + uid + " from UIDRegistry. Module used by page module set " + pageModuleSet.getPageModuleSetID(), Locale.US));
        }
    }

    /**
     * An old-style module is resolved to a PortalBean and its numeric ID is mapped to a portlet
     * UID, so the module set stores portlet UIDs for both kinds of entry.
     */
    private void importPMSModule(Page page, PageModuleSet pageModuleSet,int dividerIndex,int cellIndex,Node moduleNode) {
        String uid = DOMUtils.getChildValue(moduleNode, "module-uid");
        try {
            PortalBean module = (PortalBean)UIDRegistry.getInstance().getObjectFromUID(uid);
            int moduleID = module.getID();
            String portletUID = ModuleIDPortletUIDMapper.getInstance().getPortletUID(moduleID);
            pageModuleSet.addPortlet(dividerIndex, cellIndex, portletUID);
            boolean portletLocked = DOMUtils.getChildValue(moduleNode,"module-locked")!=null;
            // The lock is set by portlet UID within the same divider and cell that the portlet was
            // just added to.
            pageModuleSet.setPortletLocked(dividerIndex,cellIndex,portletUID,portletLocked);
        } catch (UIDException ex) {
            getLogger().log(DeploymentLogger.ERROR, "Pages", "module-uid",
            new FormattableString(page.getTitle(), Locale.US),
            new FormattableString("cannot retrive module with UID " + uid + " from UIDRegistry. Module used by page module set " + pageModuleSet.getPageModuleSetID(), Locale.US));
        }
    }
    
    /**
     * Stores the UID read back from the resolved Portlet object, not the raw module-uid string,
     * then applies the module-locked presence flag to it.
     */
    private void importPMSPortlet(Page page, PageModuleSet pageModuleSet,int dividerIndex,int cellIndex,Node portletNode) {
        String uid = DOMUtils.getChildValue(portletNode, "module-uid");
        try {
            Portlet portlet = (Portlet)UIDRegistry.getInstance().getObjectFromUID(uid);
            String portletUID = portlet.getUID();
            pageModuleSet.addPortlet(dividerIndex, cellIndex, portletUID);
            pageModuleSet.setPortletLocked(dividerIndex,cellIndex,portletUID,DOMUtils.getChildValue(portletNode,"module-locked")!=null);
        } catch (UIDException ex) {
            getLogger().log(DeploymentLogger.ERROR, "Pages", "module-uid",
            new FormattableString(page.getTitle(), Locale.US),
            new FormattableString("cannot retrive module with UID " + uid + " from UIDRegistry. Module used by page module set " + pageModuleSet.getPageModuleSetID(), Locale.US));
        }
    }    
    
	/**
	 * Links the page to each listed display category within the site named by that category's own
	 * site UID; each of the four checked exceptions is logged and the loop moves on to the next
	 * category.
	 */
	private void importPortletCategories(Node pageNode){
			
		String uid = DOMUtils.getChildValue(pageNode,"uid");
		String title = DOMUtils.getChildValue(pageNode,"title");
		// Import portlet category assoc
		NodeList portletCategories = DOMUtils.getNodesByName(DOMUtils.getChild(pageNode,"display-category-list"),"display-category");
		// The null check covers the case where getNodesByName returns no list.
		if (portletCategories != null) {
			for(int i=0;i<portletCategories.getLength();i++) {
				String portletCategoryUID = DOMUtils.getChildValue(portletCategories.item(i),"display-category-uid");
				String siteUID = DOMUtils.getChildValue(portletCategories.item(i),"display-category-site-uid");
				
				try {
					XMLPortletCategoryImporter.importPageRelationship(portletCategoryUID, uid, siteUID);
				} catch (UIDException e) {
		            getLogger().log(DeploymentLogger.ERROR, "Pages", "display-category",
                            new FormattableString(title, Locale.US),
                            new FormattableString("cannot retrive object with UID " + uid + " from UIDRegistry." , Locale.US));		    
				} catch (SiteException e) {
		            getLogger().log(DeploymentLogger.ERROR, "Pages", "display-category",
                            new FormattableString(title, Locale.US),
                            new FormattableString("Exception in retrieving/using site with UID " + siteUID +" ." , Locale.US));		    
				} catch (PortletPersistenceException e) {
		            getLogger().log(DeploymentLogger.ERROR, "Pages", "display-category",
                            new FormattableString(title, Locale.US),
                            new FormattableString("Exception in retrieving/using PortletCategory with UID " + portletCategoryUID +" from UIDRegistry. Nested Exception is:" + e, Locale.US));		    
				} catch (PortletResourceNotFoundException e) {
		            getLogger().log(DeploymentLogger.ERROR, "Pages", "display-category",
                            new FormattableString(title, Locale.US),
                            new FormattableString("Exception in retrieving/using PortletCategory with UID " + portletCategoryUID +" from UIDRegistry. Nested Exception is:" + e, Locale.US));		    
				}			
			}
		}
	}
	
	/**
	 * Validates the trimmed alias before touching the alias store, then sets it when no alias
	 * exists yet, deletes the old one when the new one is empty, replaces it when they differ, and
	 * does nothing when they match. Example: old alias "home" with XML "home-2" calls setAlias,
	 * while XML "home" leaves the store untouched.
	 */
	private void setPageFriendlyID(Page page, String alias) throws ImportException {
		String newAlias = StringUtils.trim(alias);
		if (!PageUtils.validCharsForAlias(newAlias)) {
			throw new ImportException("Page alias[" + newAlias + "] contains unvalid chars.");
		}
	 	try {
            AliasManager aliasMgr = AliasManager.getInstance();
            String oldAlias = aliasMgr.getAliasFromUID(null, page.getUIDType(), page.getUID());
            if (oldAlias == null) {
                if (!StringUtils.isEmpty(newAlias)) {
                    aliasMgr.setAlias(null, page.getUIDType(), page.getUID(), newAlias);
                }
            } else if (StringUtils.isEmpty(newAlias)) {
                aliasMgr.deleteAlias(null, page.getUIDType(), page.getUID());
            } else if (!oldAlias.equals(newAlias)) {
                aliasMgr.setAlias(null, page.getUIDType(), page.getUID(), newAlias);
            }
        } catch (Exception ae) {
            // Any exception from the alias store is logged here with its cause; the rethrown
            // ImportException carries only the message, and importPage logs it as a failure for
            // this page.
            LOG.error(page.getTitle() + " - This page's friendly ID, " + newAlias + ", already exists.", ae);
		 	throw new ImportException("This page's friendly ID, " + newAlias + ", already exists.");
        }
	}
	
	

}
