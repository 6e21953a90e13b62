/*
 * Manages each user's personal pages as a singleton. A fixed grid of shared system pages, one per
 * slot and layout pair, is created on demand and linked from hidden menu items under one root
 * shared menu, and each user's pages are drawn from that grid. Per-user data (page order, titles,
 * and the originating site of portlets keyed by page and portlet) lives in a serialized MyPageData
 * object in the user's system folder and is written back after every change. verifyMenuArray and
 * verifyPage load, repair and persist the grid of menu-item UIDs in a shared system document, and
 * getPageAt resolves a grid cell to a page ID, creating the page and menu item when needed. Read
 * methods try the cache region first under prefixed keys and fall back to stored data or settings,
 * while write methods save first and then update or invalidate the matching keys.
 */
package com.ixrotia.mypage.internal;

import com.ixrotia.cache.CacheAlreadyExistsException;
import com.ixrotia.cache.CacheException;
import com.ixrotia.cache.CacheFactory;
import com.ixrotia.cache.CacheManager;
import com.ixrotia.cache.CacheRegion;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.mypage.MyPage;
import com.ixrotia.mypage.MyPageException;
import com.ixrotia.navigation.MenuException;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.navigation.MenuUtils;
import com.ixrotia.navigation.SharedMenu;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageException;
import com.ixrotia.page.PageManager;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class MyPageManager
{
	/**
	 * Lazily filled class reference. It is used for the logger and as the lock object in
	 * getInstance; classForName fills it whenever it is still null.
	 */
	static Class myPageManagerClass;
	
	/**
	 * Built at class initialization, which also fills myPageManagerClass if it is null at that
	 * point.
	 */
	private static final LogWrapper LOG = new LogWrapper(myPageManagerClass == null ? (myPageManagerClass = classForName("com.ixrotia.mypage.internal.MyPageManager")) : myPageManagerClass,"com.ixrotia.mypage.internal");
	
	/**
	 * Number of rows in the menu-item grid. getMyPageAt rejects indexes at or beyond it, and
	 * setMaxMyPages caps the configured maximum at it.
	 */
	public static final int SYSTEM_PAGE_LIMIT = 5; // no more than 5 systems pages allowed
	private static final int SYSTEM_LAYOUTS = 2;   // exactly 2 different layout type pages
	/**
	 * Passed as the default to StringUtils.parseInt in getMaxMyPages when the system setting is
	 * read.
	 */
	private static final int SYSTEM_DEFAULT_PAGES = 3; // max number of pages by default
	
	/**
	 * Name of the cache region defined in the constructor. Every cached value of this class shares
	 * it, so keys carry a prefix plus a user or site UID to stay apart.
	 */
	private static final String CACHE_REGION = "com.ixrotia.mypage.internal.MyPageManager";
	
	// property names, menu names, menu descriptions, etc.
	private static final String ROOT_MENU_UID = "My Pages Root Menu UID Property";
	/**
	 * Name of the system-folder document whose object is the grid of menu-item UIDs and whose
	 * string property holds the root menu UID.
	 */
	private static final String MENUITEM_UIDS = "My Pages MenuItem UIDs Document";
	/**
	 * Name of the per-user document whose object is the serialized MyPageData.
	 */
	private static final String USER_DOCUMENT = "My Pages User Data Document";
	/**
	 * Prefix of each grid page title; verifyPage appends row and layout, so row 2, layout 1 is
	 * titled "My Page 2.1".
	 */
	private static final String MYPAGES_TITLE = "My Page";
	private static final String MYPAGES_DESC  = "Module Page to be customized entirely by the end-user";
	/**
	 * Title and description given to the root shared menu when verifyMenuArray has to create it.
	 */
	private static final String MYPAGES_MENU_TITLE = "My Pages Menu";
	private static final String MYPAGES_MENU_DESCRIPTION = "The root menu for My Pages";
	
	/**
	 * Whether MyPages are shown in the navigation, read once from the system property
	 * "navigation.mypages.show".
	 * 
	 * Valid values for this property:
	 * 		true
	 * 		TRUE
	 * 		false
	 * 		FALSE  -- (DEFAULT)
	 */	
	private Boolean MYPAGES_NAVIGATION_SHOW = null;
	
	/**
	 * Navigation index used for a site that has no index setting.
	 */
	private static final int MYPAGES_NAVIGATION_INDEX_DEFAULT = Integer.MAX_VALUE;
	
	/**
	 * Layout templates a MyPage may use; the position in this array is the page's layout slot.
	 */
	public static final String[] MYPAGE_LAYOUTS = { "Layout template: column; 1, 1",
													"Layout template: column; 1, 1, 1" };
													
	private List _menuList;
	
	/**
	 * MyPage menu item UIDs, indexed by [menuArrayIndex][padIndex]; empty slots are null
	 * 
	 * when UIDs change, write to menu item UID document to remember them
	 */
	private String[][] _menuArray;
	
	/**
	 * Shared menu that holds every grid menu item. Set by verifyMenuArray, which creates a new one
	 * when the stored UID does not resolve.
	 */
	private SharedMenu _rootMenu;
	/**
	 * Assigned only when defineCacheRegion succeeds in the constructor; every cached lookup and
	 * update below goes through it.
	 */
	private CacheRegion _cacheRegion;
	/**
	 * Singleton instance, volatile so the double-checked locking in getInstance publishes a fully
	 * built object.
	 */
	private static volatile MyPageManager _myPageMgr;
	
	
	/**
	 * Private so instances come only from getInstance. The grid and root menu are loaded before
	 * the cache region is defined.
	 */
	private MyPageManager ()
	{
		verifyMenuArray(); // load menu item UIDs
		
		CacheFactory cacheFactory = CacheManager.getDefaultCacheFactory();
		try
		{
			_cacheRegion = cacheFactory.defineCacheRegion(CACHE_REGION);
		}
		catch (CacheAlreadyExistsException e)
		{
			LOG.error("MyPageManager:constructor - could not define a cache region", e);
		}
	}
	
	
	/**
	 * 
	 * @param layout
	 * @return -1 is invalid, 0+ is valid
	 */
	private int convertLayoutStringToTemplateIndex (String layout)
	{
		// Exact, case-sensitive match against MYPAGE_LAYOUTS: "Layout template: column; 1, 1, 1"
		// yields 1, while null or any other string yields -1.
		for (int i = 0; i < MYPAGE_LAYOUTS.length; i++)
		{
			if (MYPAGE_LAYOUTS[i].equals(layout))
				return i;
		}
		
		return -1;
	}
	
	
	/**
	 * Validates input, finds the first grid row where none of the layout pages has a title for
	 * this user, and then records the requested layout's page in the user's order and titles. It
	 * saves that data and then seeds the caches.
	 */
	public MyPage createMyPage (User user, String pageTitle, String layout)
		throws MyPageException
	{
		if (user == null)
		{
			LOG.debug("MyPageManager:createMyPage - user is null");
			throw new IllegalArgumentException("user is null");
		}
		
		// Titles must be 1 to 256 characters long; unlike setMyPageTitle, this method refuses an
		// empty title.
		if (StringUtils.isEmpty(pageTitle) || pageTitle.length() > 256)
		{
			LOG.debug("MyPageManager:createMyPage - pageTitle [" + pageTitle + "] must contain between [1, 256] characters");
			throw new IllegalArgumentException("pageTitle must contain between [1, 256] characters");
		}
		
		int layoutTemplate = convertLayoutStringToTemplateIndex(layout);
		if (layoutTemplate == -1)
		{
			LOG.debug("MyPageManager:createMyPage - layout [" + layout + "] is not a known layout template for a My Page.");
			throw new IllegalArgumentException("did not specify a known layout template for new my page");
		}
		
		MyPageData mpData = getMyPageDataForUser(user);
		Map titleMap = mpData.getTitles();
		boolean set = false;
		
		int i = -1;
		// i starts at -1 and is pre-incremented, so rows 0 through max are tried, where max is the
		// configured maximum minus one. With a maximum of 3, rows 0, 1 and 2 are examined.
		int max = getMaxMyPages() - 1;
		
		// find first index with all sub pages null
		while (!set && i < max)
		{
			i++; // pre-increment
			set = true;
			
			// A row is free only when no layout page of it has an entry in the title map.
			// getPageAt may create the page and menu item for each cell it resolves, so the search
			// itself can build missing grid pages.
			for (int j = 0; set && j < MYPAGE_LAYOUTS.length; j++)
			{
				if (titleMap.get(getPageAt(i, j)) != null)
					set = false;
			}
		}
		
		// set is still false only when every row up to max had at least one titled page.
		if (!set)
		{
			// end of list reached
			LOG.debug("MyPageManager:createMyPage - user [" + user.getUID() + "] has already reached maximum number [" + max + "] of MyPages.");
			throw new MyPageException("user has already reached maximum number of MyPages.");
		}
		
		// record the page in the user's order and titles
		String id = getPageAt(i, layoutTemplate);
		// The new page goes to the end of the user's order, so its position equals the old size of
		// the list.
		List orderList = mpData.getOrder();
		orderList.add(id);
		titleMap.put(id, pageTitle);
		mpData.save();
		
		InternalMyPage mp = new InternalMyPage(user, id);
		
		try
		{
			// Cache seeding example: with two pages already, the new page is cached with MPindex 2
			// and as MPget at 2, and MPnum becomes 3. A cache failure is only logged, because the
			// data has already been saved.
			_cacheRegion.put("MPtitle:" + user.getUID() + ":" + id, pageTitle);	
			_cacheRegion.put("MPindex:" + user.getUID() + ":" + id, new Integer(orderList.size() - 1));
			_cacheRegion.put("MPget:"   + user.getUID() + ":" + (orderList.size() - 1),   mp);
			_cacheRegion.put("MPnum:"   + user.getUID(), new Integer(orderList.size()));
		}
		catch (CacheException e)
		{
			LOG.error("MyPageManager:createMyPage - could not cache MyPage [" + pageTitle + "] with id [" + id + "].", e);
		}
		
		return mp;
	}
	
	/**
	 * Removes the page from the user's order and titles and saves. It then invalidates the cached
	 * entries at and after the old position and finally deletes the user's module set for that
	 * page.
	 */
	public void deleteMyPage (User user, String pageId)
		throws MyPageException
	{
		if (user == null)
		{
			LOG.debug("MyPageManager:deleteMyPage - user is null");
			throw new IllegalArgumentException("user is null");
		}
		
		MyPageData mpData = getMyPageDataForUser(user);
		List pageList = mpData.getOrder();
		// oldPos is -1 when the page is not in the order; the loop below then runs no iterations
		// and only the direct keys are invalidated.
		int oldPos = pageList.indexOf(pageId);
		pageList.remove(pageId);
		mpData.getTitles().remove(pageId);
		mpData.save();
		
		Page page = PageManager.getInstance().getPage(pageId);
		_cacheRegion.invalidate("MPtitle:" + user.getUID() + ":" + pageId);
		_cacheRegion.invalidate("MPindex:" + user.getUID() + ":" + pageId);
		_cacheRegion.invalidate("MPget:"   + user.getUID() + ":" + oldPos);
		// Pages after oldPos move down one place after removal, so their cached indexes are
		// dropped along with the MPget entries one position higher. Deleting position 1 of four
		// pages leaves three, and the loop runs for k = 1 and 2, clearing MPget at 2 and 3.
		for (int k = oldPos; k >= 0 && k < pageList.size(); k++)
		{
			_cacheRegion.invalidate("MPindex:" + user.getUID() + ":" + pageList.get(k));
			_cacheRegion.invalidate("MPget:"   + user.getUID() + ":" + (k + 1));
		}
		
		try
		{
			page.getPageModuleSet().deleteUserModuleSet(user);
			// The count is re-cached only after the module set is deleted. If deletion throws
			// PageException, the order and titles have already been saved without the page.
			_cacheRegion.put("MPnum:"   + user.getUID(), new Integer(pageList.size()));
		}
		catch (PageException e)
		{
			LOG.error("MyPageManager:deleteMyPageForUser - could not delete user module set", e);
			throw new MyPageException("failed to delete MyPage's user module set");
		}
		catch (CacheException e)
		{
			LOG.error("MyPageManager:deleteMyPage - could not update cache list size", e);
		}
		
	}
	
	
	/**
	 * Returns the page ID of grid row 0, layout 0, which getPageAt creates if the cell is empty.
	 */
	public String getIDForDisplayCategories()
	{
		return getPageAt(0, 0);
	}
	
	
	/**
	 * Double-checked lazy singleton. The unsynchronized read skips locking once the instance
	 * exists, and the second check inside the lock on the class object stops two threads from both
	 * constructing it.
	 */
	public static MyPageManager getInstance ()
	{
		if (_myPageMgr == null)
		{
			Class clazz;
			if (myPageManagerClass == null)
			{
				clazz = classForName("com.ixrotia.mypage.internal.MyPageManager");
				myPageManagerClass = clazz;
			}
			else
			{
				clazz = myPageManagerClass;
			}
			
			synchronized (clazz)
			{
				if (_myPageMgr == null)
				{
					_myPageMgr = new MyPageManager();
				}
			}
		}
		
		return _myPageMgr;
	}
	
	
	/**
	 * Reads the system-wide maximum through the cache. An empty cached value counts as a miss and
	 * triggers a settings read; settings and cache failures are only logged, and the value is then
	 * parsed with the default.
	 */
	public int getMaxMyPages ()
	{
		String result = (String) _cacheRegion.get("Maximum Number of MyPages");
		if (StringUtils.isEmpty(result))
		{
			try
			{
				result = SiteManager.getInstance().getSiteSystemSettings().getSetting("Maximum Number of MyPages");
				_cacheRegion.put("Maximum Number of MyPages", result);
			}
			catch (UIDException e)
			{
				LOG.error("MyPageManager:getMaxMyPages - could not retrieve Site System Settings.", e);
			}
			catch (SettingsException e)
			{
				LOG.error("MyPageManager:getMaxMyPages - could not get setting SiteSettings.MAX_MY_PAGES [Maximum Number of MyPages] for system.", e);
			}
			catch (CacheException e)
			{
				LOG.error("MyPageManager:getMaxMyPages - could not cache Max Pages [" + result + "].", e);
			}
		}
		
		return StringUtils.parseInt(result, SYSTEM_DEFAULT_PAGES);
	}
	
	/**
	 * Given a page ID, return the menu item corresponding to the page.
	 * 
	 * @param pageID
	 * @return The MenuItem corresponding to the page with the indicated ID, or null
	 *          if no such item exists.
	 */
	public MenuItem getMenuItemByPageID (String pageID)
	{
		MenuItem currentMenuItem = null;
		
		boolean found = false;
		
		// Scans the grid row by row, and the found flag stops both loops, so currentMenuItem still
		// holds the match when they end. Empty cells and UIDs the root menu no longer resolves are
		// skipped.
		for (int i = 0; !found && i < _menuArray.length; i++)
		{
			for (int j = 0; !found && j < _menuArray[i].length; j++)
			{
				currentMenuItem = _menuArray[i][j] == null ? null : _rootMenu.getMenuItemByID(_menuArray[i][j]);
				if (currentMenuItem != null && pageID.equals(currentMenuItem.getLinkReference()))
				{
					found = true;
				}
			}
		}

		return found ? currentMenuItem : null;
	}
	
	/**
	 * Returns a page wrapper for the user's position index and caches it under MPget with the user
	 * UID and index.
	 */
	public MyPage getMyPageAt (User user, int index)
	{
		if (user == null)
		{
			LOG.debug("MyPageManager:getMyPageAt - user parameter is null");
			throw new IllegalArgumentException("user is null");
		}
		
		// The first bound is the grid size and is checked before any lookup. The user's own page
		// count is checked only on a cache miss, so a cached entry is returned without rereading
		// the order.
		if (index < 0 || index >= SYSTEM_PAGE_LIMIT)
		{
			LOG.debug("MyPageManager:getMyPageAt - index [" + index + "] is out of bounds [0, " + (SYSTEM_PAGE_LIMIT - 1) + "].");
			throw new IndexOutOfBoundsException("index [" + index + "] is out of bounds");
		}
		
		String cacheID = "MPget:" + user.getUID() + ":" + index;
		MyPage result = (MyPage) _cacheRegion.get(cacheID);
		
		if (result == null)
		{
			MyPageData mpData = getMyPageDataForUser(user);
	
			List order = mpData.getOrder();
			if (index >= order.size())
			{
				LOG.debug("MyPageManager:getMyPageAt - index [" + index + "] is greater than this user's last My Page [" + (order.size() - 1) + "].");
				throw new IndexOutOfBoundsException("index [" + index + "] is out of bounds");
			}
			
			String id = (String) order.get(index);
			
			result = new InternalMyPage(user, id);
			
			try
			{
				_cacheRegion.put(cacheID, result);
			}
			catch (CacheException e)
			{
				LOG.error("MyPageManager:getMyPageAt - could not cache MyPage at index [" + index + "].", e);
			}
		}
		
		return result;
	}
	
	
	/**
	 * Loads the user's MyPageData from the user document in the user's system folder. When the
	 * document has no object, a new empty MyPageData for the user's UID is returned, and it
	 * reaches the store only when a caller calls save on it.
	 */
	private MyPageData getMyPageDataForUser (User user)
	{
		MetaStoreFolder userFolder = EntityUtils.getUserSystemFolder(user, true);
		MetaStoreDocument userDoc = userFolder.getDocument(USER_DOCUMENT, true);
		
		MyPageData result = (MyPageData) userDoc.getObject();
		if (result == null)
		{
			result = new MyPageData(user.getUID());
		}
		
		return result;
	}
	
	/**
	 * Wraps a list iterator over the user's stored order, starting at start, so callers step
	 * through InternalMyPage objects rather than raw page IDs.
	 */
	public ListIterator getMyPageOrdering (User user, int start)
	{
		MyPageData mpData = getMyPageDataForUser(user);
		ListIterator result = mpData.getOrder().listIterator(start);
		
		return new MPListItr(result, user);
	}
	
	/**
	 * Cached lookup of a page's position in the user's order. A page that is not in the order
	 * yields -1, and that -1 is cached as well.
	 */
	public int getMyPagePosition (User user, String pageId)
	{
		if (user == null)
		{
			LOG.debug("MyPageManager:getMyPagePosition - user parameter is null");
			throw new IllegalArgumentException("user is null");
		}
		
		String cacheID = "MPindex:" + user.getUID() + ":" + pageId;
		Integer result = (Integer) _cacheRegion.get(cacheID);
		
		if (result == null)
		{
			MyPageData mpData = getMyPageDataForUser(user);
			result = new Integer(mpData.getOrder().indexOf(pageId));
			
			try
			{
				_cacheRegion.put(cacheID, result);
			}
			catch (CacheException e)
			{
				LOG.error("MyPageManager:getMyPagePosition - could not cache MyPage with id [" + pageId + "].", e);
			}
		}
		
		return result.intValue();
	}
	
	/**
	 * Returns the title through the cache. An empty cached title counts as a miss, so empty titles
	 * are reread from stored data on every call, and a page with no title yields null, which is
	 * also put into the cache.
	 */
	public String getMyPageTitle (User user, String pageId)
	{
		if (user == null)
		{
			LOG.debug("MyPageManager:getMyPageTitle - user parameter is null");
			throw new IllegalArgumentException("user is null");
		}
		
		String cacheID = "MPtitle:" + user.getUID() + ":" + pageId;
		String result = (String) _cacheRegion.get(cacheID);
		
		if (StringUtils.isEmpty(result))
		{
			MyPageData mpData = getMyPageDataForUser(user);
			Map titleMap = mpData.getTitles();
			result = (String) titleMap.get(pageId);
			
			try
			{
				_cacheRegion.put(cacheID, result);
			}
			catch (CacheException e)
			{
				LOG.error("MyPageManager:getMyPageTitle - could not cache MyPage [" + result + "] with id [" + pageId + "].", e);
			}
		}
		
		return result;
	}
	
	
	/**
	 * Cached count of the user's pages under MPnum; createMyPage, deleteMyPage and this method
	 * keep that key current.
	 */
	public int getNumMyPages (User user)
	{
		if (user == null)
		{
			LOG.debug("MyPageManager:getNumMyPages - user parameter is null");
			throw new IllegalArgumentException("user is null");
		}
		
		String cacheID = "MPnum:" + user.getUID();
		Integer result = (Integer) _cacheRegion.get(cacheID);
		
		if (result == null)
		{
			MyPageData mpData = getMyPageDataForUser(user);
			result = new Integer(mpData.getOrder().size());
			
			try
			{
				_cacheRegion.put(cacheID, result);
			}
			catch (CacheException e)
			{
				LOG.error("MyPageManager:getNumMyPages - could not cache number of MyPages", e);
			}
		}
		
		return result.intValue();
	}
	
	
	
	/**
	 * Given page module information, return the site from which this page module was originally
	 * added to the page.
	 * 
	 * @param user - The user who is accessing the page.
	 * @param pageUid - The page which contains the PageModuleSet from which to retrieve this page module.
	 * @param beanId - The integer ID of the portal bean.
	 * @return The site from which the indicated page module was added to the indicated page.
	 */
	public String getOriginatingSiteOfModule (User user, String pageUid, int beanId)
	{
		// Resolves the bean's portlet UID through PortalBeanRegistry. If that throws
		// PortletException, portletUid stays null and getOriginatingSiteOfPortlet rejects it with
		// IllegalArgumentException.
		PortalBean portalBean = PortalBeanManager.getBean(beanId);
		
		String portletUid= null;
		try
		{
			portletUid= PortalBeanRegistry.getInstance().getPortletFromPortalBean(portalBean).getUID();
		}
		catch(PortletException pe) 
		{
			LOG.error(pe);
		}
		return getOriginatingSiteOfPortlet(user, pageUid, portletUid);
	}
	
	/**
	 * Given a user and portlet, return the site from which this portlet was orignially
	 * added to the page.
	 * 
	 * @param user - The user that the portlet is being displayed for.
	 * @param pageUid - The page the portlet is on.
	 * @param portletUid - The portlet being displayed.
	 * @return The UID of the originating site, or null if none is recorded.
	 */
	public String getOriginatingSiteOfPortlet (User user, String pageUid, String portletUid)
	{
		if(user == null)
		{
			throw new IllegalArgumentException("User cannot be null");
		}
		//Check incoming parameters
		if(pageUid == null)
		{
			throw new IllegalArgumentException("Page UID cannot be null.");
		}
		//Check incoming parameters
		if(portletUid == null)
		{
			throw new IllegalArgumentException("Portlet UID cannot be null.");
		}
		
		//Check cache
		StringBuffer cacheId = new StringBuffer("MPsite:");
		cacheId.append(user.getUID()); //Current user
		cacheId.append(":");
		cacheId.append(pageUid); //Specific user page
		cacheId.append(":");
		cacheId.append(portletUid); //Specific portlet displayed on page.
		
		// The cache key is MPsite:userUID:pageUid:portletUid, while the stored map key leaves out
		// the user because the map already belongs to one user. For example, page P1 and portlet X
		// give the map key P1:X.
		String result = (String) _cacheRegion.get(cacheId.toString());
		
		if (StringUtils.isEmpty(result))
		{
			MyPageData mpData = getMyPageDataForUser(user);
			Map siteMap = mpData.getSites();
			//Create key using both UIDs
			result = (String) siteMap.get(new StringBuffer().append(pageUid).append(":").append(portletUid).toString());
			
			try
			{
				_cacheRegion.put(cacheId.toString(), result);
			}
			catch (CacheException e)
			{
				LOG.error("MyPageManager:getNumMyPages - could not cache originating site for module in MyPage", e);
			}
		}

		return result;
	}	
	
	
	/**
	 * Resolves a grid cell to a page ID. verifyPage first makes sure the cell holds a menu-item
	 * UID; a null link makes the grid reload, and a missing menu item forces a new page and item
	 * before the grid reloads.
	 */
	private String getPageAt (int menuArrayIndex, int padIndex)
	{
		verifyPage(menuArrayIndex, padIndex);
		
		LOG.debug("SUPPORT: index = " + menuArrayIndex);
		LOG.debug("SUPPORT: layout = " + padIndex);
		String menuItemID = _menuArray[menuArrayIndex][padIndex];
		LOG.debug("SUPPORT: menuArray = " + menuItemID);
		if (menuItemID != null)
		{
			MenuItem menuItem = _rootMenu.getMenuItemByID(menuItemID);
			LOG.debug("SUPPORT: MenuItem is " + menuItem);
			if (menuItem != null)
			{
				String linkReference = menuItem.getLinkReference();
				LOG.debug("SUPPORT: LinkRef = " + linkReference);
				if (linkReference == null)
				{
					LOG.debug("SUPPORT: LinkRef is NULL.");
					LOG.debug("SUPPORT: VerifyMenuArray.");
					verifyMenuArray();
				}
			}
			else
			{
				LOG.debug("SUPPORT: MenuItem is NULL");
				LOG.debug("SUPPORT: VerifyPage with create true.");
				verifyPage(menuArrayIndex, padIndex, true);
				LOG.debug("SUPPORT: VerifyMenuArray.");
				verifyMenuArray(); 
			}
		}
		else 
		{
			LOG.debug("SUPPORT: menuArray is NULL.");
			LOG.debug("SUPPORT: VerifyMenuArray.");
			verifyMenuArray();
		}
		// The final lookup rereads the cell, because the branches above may have replaced
		// _menuArray or the entry itself.
		return _rootMenu.getMenuItemByID(_menuArray[menuArrayIndex][padIndex]).getLinkReference();
	}
	
	
	public SharedMenu getRootMenu ()
	{
		return _rootMenu;
	}
	
	
	/**
	 * Reads the site's enable setting through a per-site cache key and parses it with false as the
	 * default passed to parseBoolean.
	 */
	public boolean isEnabledForSite (Site site)
	{
		String cacheID = "Enable MyPages:" + site.getUID();
		String result = (String) _cacheRegion.get(cacheID);
		
		if (StringUtils.isEmpty(result))
		{
			try
			{
				Settings settings = site.getSettings();
				result = settings.getSetting("Enable MyPages");
				_cacheRegion.put(cacheID, result);
			}
			catch (UIDException e)
			{
				LOG.error("MyPageManager:isEnabledForSite - could not retrieve settings for site.", e);
			}
			catch (SettingsException e)
			{
				LOG.error("MyPageManager:isEnabledForSite - could not get setting SiteSettings.ENABLE_MY_PAGES [Enable MyPages] for site.", e);
			}
			catch (CacheException e)
			{
				LOG.error("MyPageManager:isEnabledForSite - could not cache enabled Pages [" + result + "].", e);
			}
		}
		
		return StringUtils.parseBoolean(result, false);
	}
	
	/**
	 * A page ID counts only if the page exists and some grid menu item links to it. Like
	 * getMenuItemByPageID, this check skips empty cells and items that no longer resolve.
	 */
	public boolean isMyPage (String pageId)
	{
		if (StringUtils.isEmpty(pageId) || PageManager.getInstance().getPage(pageId) == null)
			return false;
			
		// Compares the page ID with the pages that the grid's menu items link to.
		for (int i = 0; i < _menuArray.length; i++)
		{
			for (int j = 0; j < _menuArray[i].length; j++)
			{
				MenuItem item = _menuArray[i][j] == null ? null : _rootMenu.getMenuItemByID(_menuArray[i][j]);
				if (item != null && pageId.equals(item.getLinkReference()))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Writes only when the value differs from what isEnabledForSite reports, which may come from
	 * the cache. It then saves the settings and puts the same string into the cache.
	 */
	public void setEnabledForSite (Site site, boolean isEnabled)
		throws MyPageException
	{
		// if different from what's in database
		if (isEnabled != isEnabledForSite(site))
		{
			String value = isEnabled ? "true" : "false";
			try
			{
				Settings settings = site.getSettings();
				settings.setSetting("Enable MyPages", value);
				settings.save();
				_cacheRegion.put("Enable MyPages:" + site.getUID(), value);
			}
			catch (SettingsException e)
			{
				LOG.error("MyPageManager:setEnabledForSite - could not get settings for site", e);
				throw new MyPageException("failed to get settings for site");
			}
			catch (UIDException e)
			{	
				LOG.error("MyPageManager:setEnabledForSite - could not get settings for site", e);
				throw new MyPageException("failed to get settings for site");
			}
			catch (CacheException e)
			{
				LOG.error("MyPageManager:setEnabledForSite - could not cache enabled Pages [" + value + "].", e);
			}
		}
	}
	
	
	/**
	 * @see MyPageManager.MYPAGES_NAVIGATION_SHOW for valid value types
	 * @return Whether the system is configure to show MyPages in the navigation.
	 */
	public boolean areMyPagesShownInTheNavigation () {
		// Read once per instance and then held, so later changes to the system property are not
		// seen. Boolean.valueOf treats "true" in any letter case as true and everything else as
		// false.
		if (MYPAGES_NAVIGATION_SHOW == null) {
			final String enabled = System.getProperty("navigation.mypages.show", "false");
			MYPAGES_NAVIGATION_SHOW = Boolean.valueOf(enabled);
		}
		
		return MYPAGES_NAVIGATION_SHOW.booleanValue();
	}
	
	/**
	* @param site
	* @param index -  the new navigation index; negative values are ignored.
	* @throws MyPageException
	*/
	public void setMyPagesNavigationIndexForSite (final Site site, final int index)
			throws MyPageException {
		// Negative indexes and unchanged values return without writing. When navigation display is
		// off, the current index reads as -1, so any index of 0 or more is written.
		if ( index < 0 || index == getMyPagesNavigationIndexForSite(site)) {
			return;
		}
		// if different from what's in database
		String value = String.valueOf(index);
		try {
			Settings settings = site.getSettings();
			settings.setSetting("MyPages Navigation Index", value);
			settings.save();
			_cacheRegion.put("MyPages Navigation Index:" + site.getUID(), value);
		} 
		catch (SettingsException e) {
			LOG.error("MyPageManager:setMyPagesNavigationIndexForSite - could not get settings for site", e);
			throw new MyPageException("MyPageManager:setMyPagesNavigationIndexForSite failed to get settings for site SettingsException:" + e.getMessage());
		} 
		catch (UIDException e) {
			LOG.error("MyPageManager:setMyPagesNavigationIndexForSite - could not get settings for site", e);
			throw new MyPageException("MyPageManager:setMyPagesNavigationIndexForSite failed to get settings for site UIDException:" + e.getMessage());
		} 
		catch (CacheException e) {
			LOG.error("MyPageManager:setMyPagesNavigationIndexForSite - could not cache enabled Pages [" + value + "].", e);
		}
	}
	
	/**
	 * @param site
	 * @return the index at which this site can be rendered into the navigation. <li>If MyPages are not shown
	 * in the navigation, -1 is returned.</li>
	 */
	public int getMyPagesNavigationIndexForSite (final Site site) {
		// Returns -1 without touching settings when navigation display is off. Otherwise a missing
		// setting is parsed with Integer.MAX_VALUE as the default, which places MyPages after
		// every other entry.
		if ( ! areMyPagesShownInTheNavigation() ) return -1;
		final String cacheID = "MyPages Navigation Index:" + site.getUID();
		String result = (String) _cacheRegion.get(cacheID);
		if (StringUtils.isEmpty(result)) {
			try {
				Settings settings = site.getSettings();
				result = settings.getSetting("MyPages Navigation Index");
				_cacheRegion.put(cacheID, result);
			}
			catch (UIDException e) {
				LOG.error("MyPageManager:getMyPagesNavigationIndexForSite - could not retrieve settings for site.", e);
			}
			catch (SettingsException e) {
				LOG.error("MyPageManager:getMyPagesNavigationIndexForSite - could not get setting SiteSettings.ENABLE_MY_PAGES [MyPages Navigation Index] for site.", e);
			}
			catch (CacheException e) {
				LOG.error("MyPageManager:getMyPagesNavigationIndexForSite - could not cache enabled Pages [" + result + "].", e);
			}
		}
		return StringUtils.parseInt(result, MYPAGES_NAVIGATION_INDEX_DEFAULT);
	}
	
	/**
	 * The range check runs only when the value changes, so passing the current maximum returns
	 * quietly whatever that value is.
	 */
	public void setMaxMyPages (int max)
		throws MyPageException
	{
		int oldMax = getMaxMyPages();
		// if different from what's in database
		if (max != oldMax)
		{
			if (max < 1 || max > SYSTEM_PAGE_LIMIT)
			{
				LOG.debug("MyPageManager:setMaxMyPages - tried to set maximum number of MyPages to [" + max + "]" +
					" which is not in allowable range [1, " + SYSTEM_PAGE_LIMIT + "].");
				throw new IndexOutOfBoundsException("maximum number of MyPages must be in the range [1, " + SYSTEM_PAGE_LIMIT + "].");
			}
                    
			try
			{
				Settings systemSettings = SiteManager.getInstance().getSiteSystemSettings();
				systemSettings.setSetting("Maximum Number of MyPages", "" + max);
				systemSettings.save();
				// The cache gets the same string that was saved, so the next getMaxMyPages call
				// skips the settings read.
				_cacheRegion.put("Maximum Number of MyPages", "" + max);
			}
			catch (SettingsException e)
			{
				LOG.error("MyPageManager:setMaxMyPages - could not get settings for system", e);
				throw new MyPageException("failed to get settings for system: " + e.getMessage());
			}
			catch (UIDException e)
			{
				LOG.error("MyPageManager:setMaxMyPages - could not get settings for system", e);
				throw new MyPageException("failed to get settings for system: " + e.getMessage());
			}
			catch (CacheException e)
			{
				LOG.error("MyPageManager:setMaxMyPages - could not cache Max Pages [" + max + "].", e);
			}
		}
	}
	
	/**
	 * Set the MyPage title for a user.
	 * 
	 * The title must fit into 256 characters.
	 * 
	 * If 'pageTitle' is null, an empty title will be assigned.
	 * 
	 * @param user
	 * @param pageId
	 * @param pageTitle
	 * @throws MyPageException
	 */
	public void setMyPageTitle (User user, String pageId, String pageTitle)
		throws MyPageException
	{
		if (user == null)
		{
			LOG.debug("MyPageManager:setMyPageTitle - user parameter is null");
			throw new IllegalArgumentException("user is null");
		}
		
		if (pageTitle == null)
		{
			pageTitle = "";
		}
		else if (pageTitle.length() > 256)
		{
			LOG.debug("MyPageManager:setMyPageTitle - tried to set title to [" + pageTitle + "].\nMyPage titles may not" +
				" contain more than 256 characters.");
			throw new IllegalArgumentException("pageTitle is too long");
		}
		
		// The title is stored whether or not pageId is in the user's order; no membership check is
		// made.
		MyPageData mpData = getMyPageDataForUser(user);
		mpData.getTitles().put(pageId, pageTitle);
		mpData.save();
		
		String key = "MPtitle:" + user.getUID() + ":" + pageId;
		try
		{
			// An empty title is cached as well, but getMyPageTitle treats an empty cached value as
			// a miss and rereads stored data.
			_cacheRegion.put(key, pageTitle);
		}
		catch (CacheException e)
		{
			LOG.error("MyPageManager:setMyPageTitle - could not cache MyPage [" + pageTitle + "] with id [" + pageId + "].", e);
		}
	}
	
	/**
	 * 
	 * Add support for association of the originating site of a portlet.
	 * 
	 * @param user The user whose session is currently active.
	 * @param pageUid The UID of the page the portlet is on.
	 * @param beanId The integer symbolic ID of the PortalBean for the portlet.
	 * @param siteUid The UID of the site that should be associated withthe portlet.
	 */
	public void setOriginatingSiteOfModule (User user, String pageUid, int beanId, String siteUid)
		throws MyPageException
	{
		// As in getOriginatingSiteOfModule, a PortletException leaves portletUid null, and
		// setOriginatingSiteOfPortlet then throws IllegalArgumentException.
		PortalBean portalBean = PortalBeanManager.getBean(beanId);
		
		String portletUid= null;
		try
		{
			portletUid = PortalBeanRegistry.getInstance().getPortletFromPortalBean(portalBean).getUID();
		}
		catch(PortletException pe) {
			LOG.error(pe);
		}
		setOriginatingSiteOfPortlet(user, pageUid, portletUid, siteUid);
	}
	
	/**
	 * 
	 * Add support for association of the originating site of a portlet.
	 * 
	 * @param user The user whose session is currently active.
	 * @param pageUid The UID of the page the portlet is on.
	 * @param portletUid The portlet whose site association is being set.
	 * @param siteUid The UID of the site that should be associated withthe portlet.
	 */
	public void setOriginatingSiteOfPortlet (User user, String pageUid, String portletUid, String siteUid)
		throws MyPageException
	{
		if (user == null)
		{
			throw new IllegalArgumentException("User cannot be null");
		}
		//Check incoming parameters
		if(pageUid == null)
		{
			throw new IllegalArgumentException("Page UID cannot be null.");
		}
		//Check incoming parameters
		if(portletUid == null)
		{
			throw new IllegalArgumentException("Portlet UID cannot be null.");
		}
		if(siteUid == null)
		{
			throw new IllegalArgumentException("Site UID cannot be null.");
		}	
		//Cache id
		StringBuffer cacheId = new StringBuffer("MPsite:");
		cacheId.append(user.getUID());//Current user
		cacheId.append(":");
		cacheId.append(pageUid); //Specific user page
		cacheId.append(":");
		cacheId.append(portletUid);	//Specific portlet displayed on page.
		
		// Stored data is saved before the cache is set, so a cache failure loses nothing from the
		// persisted map.
		MyPageData mpData = getMyPageDataForUser(user);
		mpData.getSites().put(new StringBuffer().append(pageUid).append(":").append(portletUid).toString(), siteUid);
		mpData.save();
		
		try
		{
			_cacheRegion.put(cacheId.toString(), siteUid);
		}
		catch (CacheException e)
		{
			LOG.error("MyPageManager:getNumMyPages - could not cache originating site for module in MyPage", e);
		}
	
	}
	
	public void swapMyPagesAt (User user, int index1, int index2)
		throws MyPageException
	{
		if (user == null)
		{
			LOG.debug("MyPageManager:swapMyPagesAt - user parameter is null");
			throw new IllegalArgumentException("user is null");
		}
		
		MyPageData mpData = getMyPageDataForUser(user);
		
		List orderList = mpData.getOrder();
		
		// size is the last valid index, so with three pages both indexes must lie in 0 to 2.
		int size = orderList.size() - 1;
		
		if (index1 < 0 || index2 < 0 || index1 > size || index2 > size)
		{
			LOG.debug("MyPageManager:swapMyPagesAt - at least one index is out of bounds; indexA [" + index1 +
				"]; indexB [" + index2 + "]; bounds [0, " + size + "]");
			throw new IndexOutOfBoundsException("indexes must be in the range [0, " + size + "]");
		}
		
		if (index1 == index2)
		{
			LOG.debug("MyPageManager:swapMyPagesAt - the indexes are equal");
			return;
		}
		
		String str1 = (String) orderList.get(index1);
		String str2 = (String) orderList.get(index2);
		
		orderList.set(index1, str2);
		orderList.set(index2, str1);
		mpData.save();
		
		// update caches quietly (rather than invalidate)
		try
		{
			// Indexes are re-cached directly: after swapping positions 0 and 2, str1 (formerly at
			// 0) is cached at 2 and str2 at 0. The MPget entries for both positions are dropped so
			// getMyPageAt rebuilds them.
			_cacheRegion.put("MPindex:" + user.getUID() + ":" + str1, new Integer(index2));
			_cacheRegion.put("MPindex:" + user.getUID() + ":" + str2, new Integer(index1));
		}
		catch (CacheException e)
		{
			LOG.error("MyPageManager:swapMyPagesAt - could not cache new indexes for MyPages", e);
		}
		_cacheRegion.invalidate("MPget:" + user.getUID() + ":" + index1);
		_cacheRegion.invalidate("MPget:" + user.getUID() + ":" + index2);
	}
	
	
	/**
	 * Ensures that the _menuArray map is polulated correctly, with room for five MyPages.
	 * Also, sets _rootMenu to the actual root of the shared menu used to store the menu items
	 * for MyPage.
	 */
	private void verifyMenuArray ()
	{
		// Reads the UID document from the system folder and resolves the root menu from its stored
		// string property.
		MetaStoreFolder metaStoreRoot = MetaStore.getDefaultMetaStore().getSystemFolder();
		MetaStoreDocument uidDoc = metaStoreRoot.getDocument(MENUITEM_UIDS, true);
		String rootString = uidDoc.getStringProperty(ROOT_MENU_UID);
		_rootMenu = (SharedMenu) MenuManager.getInstance().getMenuByID(rootString);
		String[][] savedUIDs = (String[][]) uidDoc.getObject();
		
		// create root menu if Java menu does not exist
		if (_rootMenu == null)
		{
			// When the stored root UID does not resolve, a new shared menu is built. Its unique ID
			// is derived from the menu title, and it is marked as a submenu, saved, hidden, and
			// its UID is recorded in the document property.
			try
			{
				String menuID = MenuUtils.generateUniqueStringID(MyPageManager.MYPAGES_MENU_TITLE);
				_rootMenu = MenuManager.getInstance().createSharedMenu(menuID, MyPageManager.MYPAGES_MENU_TITLE, MyPageManager.MYPAGES_MENU_DESCRIPTION, "linktype_empty", null);
				_rootMenu.subMenu(true);
				_rootMenu.save();
			}
			catch (MenuException e)
			{
				LOG.error("MyPageManager:constructor - failed to generate Unique String for root menu", e);
			}
			
			// hide the root menu
			try {
				UIDRegistry.getInstance().setVisible(_rootMenu, false);
			}
			catch (UIDException e) {
				// ignored
			}
			
			uidDoc.setStringProperty(ROOT_MENU_UID, _rootMenu.getUID());
		}
		
		boolean valid = true;
		
		// validate savedUIDs
		if (savedUIDs == null)
			valid = false;
		
		// The saved grid is used as-is only if every one of its first SYSTEM_PAGE_LIMIT rows
		// exists and has exactly MYPAGE_LAYOUTS.length cells. A saved grid of five rows with one
		// cell each therefore fails and is rebuilt.
		for (int i = 0; valid && i < SYSTEM_PAGE_LIMIT; i++)
		{
			int length = (i >= savedUIDs.length || savedUIDs[i] == null ? 0 : savedUIDs[i].length);
			
			if (length != MYPAGE_LAYOUTS.length)
				valid = false;
		}
		
		if (!valid)
		{
			// The rebuild keeps what fits: each saved cell inside SYSTEM_PAGE_LIMIT rows by
			// MYPAGE_LAYOUTS.length columns is copied and the rest stay null until verifyPage
			// fills them. The repaired grid is then stored.
			_menuArray = new String[SYSTEM_PAGE_LIMIT][MYPAGE_LAYOUTS.length]; // will be padded with null
			
			int indexMax = Math.min(savedUIDs == null ? 0 : savedUIDs.length, SYSTEM_PAGE_LIMIT);
			int padMax;
			
			for (int i = 0; i < indexMax; i++)
			{
				padMax = Math.min(savedUIDs[i] == null ? 0 : savedUIDs[i].length, MYPAGE_LAYOUTS.length);
				
				for (int j = 0; j < padMax; j++)
				{
					_menuArray[i][j] = savedUIDs[i][j];
				}
			}
			uidDoc.setContents(_menuArray);
		
			uidDoc.storeContents();
		}
		else
		{
			// A valid saved grid becomes _menuArray itself, so later writes by verifyPage change
			// this same array before storing it again.
			_menuArray = savedUIDs;
		}
	}
	
	
	/**
	 * Fills the cell only when it is empty; existing UIDs are left alone.
	 */
	private void verifyPage (int aIndex, int aLayout)
	{
		verifyPage(aIndex,aLayout,false);		
	}
	
	
	/**
	 * Synchronized on the manager so two threads cannot both create a page for the same empty
	 * cell. With aCreate true, a new page and menu item are built even when the cell already holds
	 * a UID, and the cell is overwritten.
	 */
	private synchronized void verifyPage (int aIndex, int aLayout, boolean aCreate)
	{
		if (StringUtils.isEmpty(_menuArray[aIndex][aLayout]) || aCreate)
		{
			if (aCreate) {
				LOG.debug("SUPPORT: Creating due to empty MenuItem.");
			}
			// create System page in store and in Java
			String pageTitle = MyPageManager.MYPAGES_TITLE + " " + aIndex + "." + aLayout;
			String pageDescription = MyPageManager.MYPAGES_DESC;
			Page newPage = PageManager.getInstance().createPage(pageTitle, pageDescription, null);
			
			// Layout slot 1 is the three-column template in MYPAGE_LAYOUTS, so its page gets three
			// dividers; slot 0 keeps the page's default layout.
			if (aLayout == 1)
			{
				// change MyPage layout to column; 1, 1, 1
				newPage.getPageLayout().setDividerCount(3);
				newPage.save();	
			}
			
			// hide the MyPage from the navigation
			try {
				UIDRegistry.getInstance().setVisible(newPage, false);	
			}
			catch (UIDException e) {
				// ignored
			}
			// record the new menu item UID
			MetaStoreFolder metaStoreRoot = MetaStore.getDefaultMetaStore().getSystemFolder();
			MetaStoreDocument uidDoc = metaStoreRoot.getDocument(MENUITEM_UIDS, true);
			MenuItem newItem = null;
			
			try
			{
				String menuID = MenuUtils.generateUniqueStringID(pageTitle);
				newItem = _rootMenu.createMenuItem(menuID, pageTitle, pageDescription, "linktype_page", newPage.getUID());
				// The cell holds the menu item's UID, not the page's; the item links to the page,
				// and getPageAt reads the page ID back from that link. If MenuException is thrown,
				// the cell is unchanged and nothing is stored.
				_menuArray[aIndex][aLayout] = newItem.getUID();
				uidDoc.setContents(_menuArray);
				uidDoc.storeContents();
			}
			catch (MenuException e)
			{
				LOG.error("MyPageManager:verifyPage - failed to create menuItem for " + pageTitle, e);
			}
		}
	}
	
	
	/**
	 * Walks every child folder of /users/ and upgrades each stored MyPageData. The result is the
	 * AND of all per-user results, so one failure makes it false while the remaining users are
	 * still processed.
	 */
	public boolean upgradeMyPagesTo70 ()
	{
		boolean success = true;
		MetaStoreFolder[] userFolders = MetaStore.getDefaultMetaStore().getFolder("/users/").getChildFolders();
		if (userFolders != null)
		{
			for (int i = 0; i < userFolders.length; i++)
			{
				MetaStoreDocument userDoc = userFolders[i].getDocument(USER_DOCUMENT);
				if (userDoc != null)
				{
					MyPageData mpData = (MyPageData) userDoc.getObject();
					if (mpData != null)
					{
						boolean upgraded = upgradeMyPageTo70(mpData);
						success &= upgraded;
						if (upgraded)
						{
							LOG.debug("[MyPageConversion] SUCCESSFULLY upgraded MyPages for USER [" + userFolders[i].getName() + "]");
						}
						else
						{
							LOG.error("[MyPageConversion] FAILED to upgrade MyPages for USER [" + userFolders[i].getName() + "]");
						}
					}
				}
			}
		}
		return success;
	}
	
	
	/**
	 * Rewrites the originating site keys from (pageUID:portalbeanID) to (pageUID:portletUID).
	 */
	private boolean upgradeMyPageTo70 (MyPageData mpData)
	{
		boolean success = true;
		Map oldSiteMap = mpData.getSites();
		// An empty site map is left alone and not saved. Otherwise a new map replaces _siteMap
		// while the loop reads the old one through oldSiteMap.
		if (!oldSiteMap.isEmpty())
		{
			mpData._siteMap = new HashMap();
			for (Map.Entry entry : (Set<Map.Entry>) oldSiteMap.entrySet())
			{
				String key = (String) entry.getKey();
				StringTokenizer keyTokens = new StringTokenizer(key, ":");
				// A key must split into exactly two colon-separated tokens: "P1:42" gives page P1
				// and bean 42 and becomes P1 joined to the portlet UID of bean 42. Malformed keys
				// are left out of the new map.
				if (keyTokens.countTokens() != 2)
				{
					StringBuffer message = new StringBuffer("Originating Site Map key, ");
					message.append(key);
					message.append(", is in the incorrect format.");
					message.append("  The correct format is (pageUID:portalbeanID)");
					LOG.error(message.toString());
					success = false;
					continue;
				}
				String pageUid = keyTokens.nextToken();
				try
				{
					// A non-numeric bean part raises NumberFormatException, which marks the
					// upgrade as failed.
					String portletUid = getPortletUIDForPortalBeanID(Integer.valueOf(keyTokens.nextToken()));
					mpData._siteMap.put(pageUid + ":" + portletUid, (String) entry.getValue());
				}
				catch (NumberFormatException e)
				{
					StringBuffer message = new StringBuffer("Originating Site Map key, ");
					message.append(key);
					message.append(", is in the incorrect format.");
					message.append("  The correct format is (pageUID:portalbeanID) where ");
					message.append(" portalBeanID is the portal bean integer ID.");
					LOG.error(message.toString());
					success = false;
				}
				catch (PortletException e)
				{
					StringBuffer message = new StringBuffer("Failed to upgrade originating site entry with key, ");
					message.append(key);
					LOG.error(message.toString(), e);
				}
			}
			try
			{
				mpData.save();
			}
			catch (MyPageException e)
			{
				LOG.error("Failed to save upgraded MyPageData.", e);
				success = false;
			}
		}
		return success;
	}
	
	
	/**
	 * Throws PortletResourceNotFoundException for an unknown bean ID, so callers get an exception
	 * rather than a null bean.
	 */
	private String getPortletUIDForPortalBeanID (int beanId)
		throws PortletException
	{
		PortalBean portalBean = PortalBeanManager.getBean(beanId);
		if (portalBean == null)
		{
			throw new PortletResourceNotFoundException("Could not retreive Portalbean with int ID, " + beanId);
		}
		return PortalBeanRegistry.getInstance().getPortletFromPortalBean(portalBean).getUID();
	}
	
	
	/**
	 * Serializable per-user record stored as the object of the user document. Callers change its
	 * collections in place and then call save to write the whole object back.
	 */
	private static class MyPageData implements Serializable
	{
		/**
		 * Fixed serialization version, so objects already in the store keep deserializing when
		 * this class changes.
		 */
		static final long serialVersionUID = 1L;
		
		/**
		 * UID that save uses to look up the user, and through it the user's folder, again.
		 */
		private String _userID;
		
		/**
		 * Insertion order from createMyPage; positions here are what getMyPageAt,
		 * getMyPagePosition and swapMyPagesAt work with.
		 */
		private List _orderList; // page IDs in the order they appear
		
		/**
		 * Page ID to title. createMyPage treats a grid row as taken when any of its layout page
		 * IDs has an entry here.
		 */
		private Map _titleMap;
		
		/**
		 * The persisted map of originating sites for this user.
		 * 
		 * Key structure: [pageUid][:][portletUid]
		 *      Value: site UID
		 */
		private Map _siteMap;
		
		
		public MyPageData (String userID)
		{
			_userID = userID;
			_orderList = new LinkedList();
			_titleMap = new HashMap();
			_siteMap = new HashMap();
		}
		
		public List getOrder ()
		{
			return _orderList;
		}
		
		public Map getTitles ()
		{
			return _titleMap;
		}
		
		public Map getSites ()
		{
			return _siteMap;
		}

		public void save ()
			throws MyPageException
		{
			try
			{
				// The user is resolved from _userID on every save. A UIDException is only logged,
				// so the caller sees no failure and the data stays unsaved.
				MetaStoreFolder userFolder = EntityUtils.getUserSystemFolder((User) UIDRegistry.getInstance().getObjectFromUID(_userID), true);
				MetaStoreDocument userDoc = userFolder.getDocument(USER_DOCUMENT, true);
				
				userDoc.setContents(this);
				
				userDoc.storeContents();
			}
			catch (UIDException e)
			{
				LOG.error("MyPageManager.MyPageData:save - failed to retrieve User object", e);
			}
		}
	}
	
	
	/**
	 * Writes a site entry in the older page:beanId key form that upgradeMyPageTo70 converts. It
	 * does not touch the cache.
	 */
	protected void setOriginatingSiteOfModulePre70(User user, String pageId, int beanId, String siteUid)
		throws MyPageException
	{
		MyPageData mpData = getMyPageDataForUser(user);
		mpData.getSites().put(new StringBuffer().append(pageId).append(":").append(beanId).toString(), siteUid);
		mpData.save();
	}
	
	
	/**
	 * Read-only view over the user's order. next and previous turn each stored page ID into a new
	 * InternalMyPage, and add, remove and set throw UnsupportedOperationException.
	 */
	private class MPListItr implements ListIterator
	{
		ListIterator _itr;
		User _user;
		
		MPListItr(ListIterator itr, User user)
		{
			_itr = itr;
			_user = user;
		}
		
		public void add (Object o)
		{
			throw new UnsupportedOperationException();
		}
		
		public boolean hasNext ()
		{
			return _itr.hasNext();
		}
		
		public boolean hasPrevious ()
		{
			return _itr.hasPrevious();
		}
		
		public Object next ()
		{
			String id = (String) _itr.next();
			
			return new InternalMyPage(_user, id);
		}
		
		public int nextIndex()
		{
			return _itr.nextIndex();
		}
		
		public Object previous ()
		{
			String id = (String) _itr.previous();
			
			return new InternalMyPage(_user, id);
		}
		
		public int previousIndex()
		{
			return _itr.previousIndex();
		}
		
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
		
		public void set(Object o)
		{
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Converts a missing class into NoClassDefFoundError, so the method can be used in field
	 * initializers without a checked exception.
	 */
	static Class classForName(String clazzName)
	{
		try {
			return Class.forName(clazzName);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
		
}
