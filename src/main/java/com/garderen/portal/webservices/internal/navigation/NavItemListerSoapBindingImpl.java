/*
 * Serves the NavItemLister web service by walking portal navigation trees and returning menu items
 * as NavItemInfo records with XML-encoded titles and descriptions. Site-scoped queries walk each
 * named site's tree with the four-argument visitNode, which groups matching items in a map from
 * item to the site IDs it appears in, and turnMenuItemMapIntoInfoArray copies those IDs into each
 * record. Queries over all sites walk every end-user site tree plus every shared menu into one set
 * through the three-argument visitNode and visitMenu, so duplicates collapse and no site IDs are
 * attached. The tree walks share one filter: items of the shared-menu type are skipped, and when a
 * request processor ID is given only plugin links referencing it are kept, while the children of
 * skipped items are still visited. Null or unusable arguments give an empty array, except a null
 * ID in getNavItemInfo, which throws.
 */
package com.garderen.portal.webservices.internal.navigation;

import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.navigation.display.MenuItemTreeManager;
import com.ixrotia.navigation.display.MenuItemTreeNode;
import com.ixrotia.navigation.display.MenuItemTreeRoot;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.webservices.navigation.NavItemInfo;
import com.garderen.portal.webservices.navigation.NavItemLister;
import com.garderen.portal.website.enduser.internal.ControllerUtils;
import com.garderen.webservices.toolkit.config.Configuration;
import com.garderen.webservices.toolkit.config.SoapLogger;
import com.garderen.webservices.toolkit.util.XMLEncoding;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NavItemListerSoapBindingImpl implements NavItemLister {

   	private static SoapLogger logger = Configuration.getLogger();

    public NavItemInfo[] getNavItemList(String[] siteIDs, String requestProcessorID) throws RemoteException {
    	if ((siteIDs == null) || (siteIDs.length == 0)){
    		logger.warning(this.getClass(), "NavItemLister.getNavItemList: Return empty array due to " + (siteIDs == null ? "null" : "empty") + " siteIDs parameter.");
    		return new NavItemInfo[0];
    	}
    	else if ((requestProcessorID == null) || (ControllerUtils.getCustomRequestProcessorByType(requestProcessorID) == null)){
    		logger.warning(this.getClass(), "NavItemLister.getNavItemList: Return empty array due to " + (requestProcessorID == null ? "null" : "nonexist RequesetProcessor of type[" + requestProcessorID + "]") + " requestProcessorID parameter.");
    		return new NavItemInfo[0];
    	}
    	else{
    		// The HashMap used to store the key of (Menuitem) and its values (SiteIDList)
    	    HashMap menuItemToSiteIDListMap = new HashMap();
    	    SiteManager	siteMgr = SiteManager.getInstance();
    	    MenuItemTreeManager treeMgr = MenuItemTreeManager.getInstance();

    		// Null entries are skipped silently; unknown site IDs are logged at debug level only
    		// and do not fail the call.
    		for (int i = 0; i < siteIDs.length; i++) {
				if (siteIDs[i] != null){
					Site site = siteMgr.getSite(siteIDs[i]);
					if (site != null){
						MenuItemTreeRoot treeRoot = treeMgr.getMenuItemTree(site);
						// Unlike getNavItemsOfSites, the root node itself is passed in, so the
						// root's own menu item also goes through the filter.
						visitNode(treeRoot, requestProcessorID, siteIDs[i], menuItemToSiteIDListMap);
					}
					else
						logger.debug(this.getClass(),"NavItemLister.getNavItemList: site of uid[" + siteIDs[i] + "] doesnot exist.");
				}
			}

    		return turnMenuItemMapIntoInfoArray(menuItemToSiteIDListMap);
    	}
    }

    private void visitNode(MenuItemTreeNode node, String reqProID, String siteID, Map storageMap) {
    	if (node != null){
			MenuItem item = node.getMenuItem();
			// Example: with reqProID "X", an item whose link type is "linktype_plugin" and whose
			// reference is "X" is kept, while one referencing "Y" is dropped; either way its
			// children are still visited below.
			boolean wantedItem = (! "menuitem_type_shared_menu".equals(item.getType()));
			if ((reqProID != null) && wantedItem)
				wantedItem = (("linktype_plugin".equals(item.getLinkType())) && (reqProID.equals(item.getLinkReference())));

			if (wantedItem){
				// Items act as map keys, so an item reached from several sites shares one list;
				// the contains check stops a site ID from repeating, e.g. siteIDs {"a","b","a"}
				// with the item in both sites gives ["a","b"].
				ArrayList siteList = (ArrayList) storageMap.get(item);
				if (siteList == null)
					siteList = new ArrayList();
				if (! siteList.contains(siteID))
					siteList.add(siteID);
				// The put is what stores a newly created list; for a list already in the map it
				// stores the same object again.
				storageMap.put(item, siteList);
			}

			MenuItemTreeNode[] childNodes = node.getChildNodes();
			if (childNodes != null){
				for (int i = 0; i < childNodes.length; i++){
					visitNode(childNodes[i], reqProID, siteID, storageMap);
				}
			}
    	}
	}

	public NavItemInfo[] getNavItemsOfSites(String[] siteIDs) throws RemoteException {
    	if ((siteIDs == null) || (siteIDs.length == 0)){
    		logger.warning(this.getClass(), "NavItemLister.getNavItemsOfSites: Return empty array due to " + (siteIDs == null ? "null" : "empty") + " siteIDs parameter.");
    		return new NavItemInfo[0];
    	}
    	else{
    		// The HashMap used to store the key of (Menuitem) and its values (SiteIDList)
    	    HashMap menuItemToSiteIDListMap = new HashMap();
    	    SiteManager	siteMgr = SiteManager.getInstance();
    	    MenuItemTreeManager treeMgr = MenuItemTreeManager.getInstance();

    		for (int i = 0; i < siteIDs.length; i++) {
				if (siteIDs[i] != null){
					Site site = siteMgr.getSite(siteIDs[i]);
					if (site != null){
						MenuItemTreeRoot treeRoot = treeMgr.getMenuItemTree(site);
						// Only the root's children are walked, so the root node's own item is
						// never collected here.
						MenuItemTreeNode[] childNodes = treeRoot.getChildNodes();
						if (childNodes != null){
							for (int j = 0; j < childNodes.length; j++){
								// A null processor ID disables the plugin-link test, leaving only
								// the shared-menu-type exclusion.
								visitNode(childNodes[j], null, siteIDs[i], menuItemToSiteIDListMap);
							}
						}
					}
					else
						logger.debug(this.getClass(),"NavItemLister.getNavItemsOfSites: site of uid[" + siteIDs[i] + "] doesnot exist.");
				}
			}

    		return turnMenuItemMapIntoInfoArray(menuItemToSiteIDListMap);
    	}
    }

    public NavItemInfo[] getNavItemsOfRequiretProcessor(String requestProcessorID) throws RemoteException {
    	if ((requestProcessorID == null) || (ControllerUtils.getCustomRequestProcessorByType(requestProcessorID) == null)){
    		logger.warning(this.getClass(), "NavItemLister.getNavItemsOfRequiretProcessor: Return empty array due to " + (requestProcessorID == null ? "null" : "nonexist RequesetProcessor of type[" + requestProcessorID + "]") + " requestProcessorID parameter.");
    		return new NavItemInfo[0];
    	}
    	else{
	    	return turnMenuItemSetIntoInfoArray(getAllMenuItemsFilteredByRequestProcessor(requestProcessorID));
    	}

    }

    public NavItemInfo[] getAllNavItems() throws RemoteException {
    	// A null processor ID means no processor filter: every non-shared-menu item from end-user
    	// site trees plus the shared menus' contents.
    	return turnMenuItemSetIntoInfoArray(getAllMenuItemsFilteredByRequestProcessor(null));
    }

    /**
     * A null requestProcessorID collects every non-shared-menu item. A SiteException is reported
     * to the caller as a RemoteException.
     */
    private Set getAllMenuItemsFilteredByRequestProcessor(String requestProcessorID) throws RemoteException{
    	// A set rather than a map: items found in several sites or menus collapse into one entry
    	// and no site IDs are kept.
    	HashSet allItems = new HashSet();
    	try{
	    	// Only sites of type "enduser" are searched; an empty collection is only logged, and
	    	// the shared menus are still added afterwards.
	    	Collection allSites = SiteManager.getInstance().getAllSitesByType("enduser");
	    	if(allSites.isEmpty())
	    		logger.debug(this.getClass(), "NavItemLister.getAllMenuItems: VAP has no end user sites.");

	    	MenuItemTreeManager treeMgr = MenuItemTreeManager.getInstance();

	    	for(Iterator i = allSites.iterator(); i.hasNext();){
	    		Site site = (Site) i.next();
	    		MenuItemTreeRoot treeRoot = treeMgr.getMenuItemTree(site);
				MenuItemTreeNode[] childNodes = treeRoot.getChildNodes();
				if (childNodes != null){
					for (int j = 0; j < childNodes.length; j++){
						visitNode(childNodes[j], requestProcessorID, allItems);
					}
				}
	    	}
    	}catch(SiteException se){
    		logger.error(this.getClass(), "NavItemLister webservice unable to get all sites:" + se.getMessage());
    		throw new RemoteException("NavItemLister webservice unable to get all sites", se);
    	}
    	//Add shared menus
    	Enumeration allMenus = MenuManager.getInstance().getAllSharedMenus();
    	while (allMenus.hasMoreElements()){
    	    Menu menu = ( Menu ) allMenus.nextElement();
    	    visitMenu(menu, requestProcessorID, allItems);
    	}
    	return allItems;
    }

    /**
     * Set-based counterpart of the map visitor with the same filter; recursion continues under
     * rejected items so matching descendants are still found.
     */
    private void visitNode(MenuItemTreeNode node, String requestProcessorID, Set storageSet) {
    	if (node != null){
			MenuItem item = node.getMenuItem();

			boolean wantedItem = (! "menuitem_type_shared_menu".equals(item.getType()));
			if ((requestProcessorID != null) && wantedItem)
				wantedItem = (("linktype_plugin".equals(item.getLinkType())) && (requestProcessorID.equals(item.getLinkReference())));

			if (wantedItem){
				storageSet.add(item);
			}
			MenuItemTreeNode[] childNodes = node.getChildNodes();
			if (childNodes != null){
				for (int i = 0; i < childNodes.length; i++){
					visitNode(childNodes[i], requestProcessorID, storageSet);
				}
			}
    	}
	}

    /**
     * Walks shared menus recursively. Sub-menus go through the filter again, while plain child
     * items go through the processor filter only.
     */
    private void visitMenu(Menu menu, String requestProcessorID, Set storageSet){
    	if (menu != null){
    		// The menu itself gets the same test as visitNode, so a menu of the shared-menu type
    		// is not added though its items are still walked.
    		boolean wantedItem = (! "menuitem_type_shared_menu".equals(menu.getType()));
			if ((requestProcessorID != null) && wantedItem)
				wantedItem = (("linktype_plugin".equals(menu.getLinkType())) && (requestProcessorID.equals(menu.getLinkReference())));

			if (wantedItem)
				storageSet.add(menu);

			Enumeration childItems = menu.getMenuItems();
			while (childItems.hasMoreElements()){
				MenuItem child = (MenuItem) childItems.nextElement();
				// Nested menus recurse and are tested as menus; plain children are never checked
				// against the shared-menu type.
				if (child instanceof Menu)
					visitMenu((Menu) child, requestProcessorID, storageSet);
				else if ((requestProcessorID == null) || (("linktype_plugin".equals(child.getLinkType())) && (requestProcessorID.equals(child.getLinkReference()))))
					storageSet.add(child);
			}
    	}
	}

	public NavItemInfo getNavItemInfo(String navItemID) throws RemoteException {
    	if (navItemID == null)
    		throw new RemoteException("getNavItemInfo parameter navItemID cannot be null.");

    	MenuItem item = null;
    	try{
    		// A UIDException is only logged: item stays null and the method returns null rather
    		// than throwing.
    		item = (MenuItem) MenuManager.getInstance().getObjectFromUID(navItemID);
	    }catch(UIDException e){
    		logger.error(this.getClass(), "NavItemLister webservice unable to find MenuItem of UID[" + navItemID + "]:" + e.getMessage());
	    }
    	return createNavItemInfo(item);
    }

    /**
     * Returns null for a null item; title and description are XML-encoded before being set, while
     * the UID is copied as is.
     */
    private NavItemInfo createNavItemInfo(MenuItem item){
    	NavItemInfo itemInfo = null;
		if (item != null){
			String encodedTitle = XMLEncoding.encode(item.getTitle());
		    String encodedDesc = XMLEncoding.encode(item.getDescription());
			itemInfo = new NavItemInfo();
			itemInfo.setUID(item.getUID());
		    itemInfo.setTitle(encodedTitle);
		    itemInfo.setDescription(encodedDesc);
		}
		return itemInfo;
    }

    private NavItemInfo[] turnMenuItemMapIntoInfoArray(Map menuItemMap){
    	Set itemSet = menuItemMap.keySet();
        // The array is sized from the key set; each key's site list becomes its siteIDs, in the
        // order the sites were first seen during the walk.
        NavItemInfo[] infoArray = new NavItemInfo[itemSet.size()];
        int k = 0;
		for (Iterator i = itemSet.iterator(); i.hasNext();){
			MenuItem item = (MenuItem) i.next();
			ArrayList siteIDList = (ArrayList) menuItemMap.get(item);
			if (item != null && siteIDList != null && siteIDList.size() > 0){
				NavItemInfo itemInfo = createNavItemInfo(item);
				String[] siteIDs = new String[siteIDList.size()];
				siteIDList.toArray(siteIDs);
				itemInfo.setSiteIDs(siteIDs);
				infoArray[k] = itemInfo;
			}
			k++;
		}
		return infoArray;
    }

    private NavItemInfo[] turnMenuItemSetIntoInfoArray(Set itemSet){
    	// Element order follows the set's iteration order, which HashSet does not define, so
    	// callers get no stable ordering.
    	NavItemInfo[] infoArray = new NavItemInfo[itemSet.size()];
		int	k = 0;

		for (Iterator i = itemSet.iterator(); i.hasNext();){
			MenuItem item = (MenuItem) i.next();
			infoArray[k] = createNavItemInfo(item);
			k++;
		}
		return infoArray;
    }
}
