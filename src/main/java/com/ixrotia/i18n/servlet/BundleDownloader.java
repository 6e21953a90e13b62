package com.ixrotia.i18n.servlet;

import com.ixrotia.common.internal.ZipOutputStreamProtector;
import com.ixrotia.common.listgenerator.filter.HiddenObjectFilter;
import com.ixrotia.common.website.FilterUtils;
import com.ixrotia.common.website.RepositoryUtils;
import com.ixrotia.common.website.RequestUtils;
import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.i18n.utils.PropertyResourceExporter;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.navigation.MenuUtils;
import com.ixrotia.navigation.display.MenuElement;
import com.ixrotia.navigation.display.MenuIterator;
import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UIDTypes;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.component.Component;
import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.internal.component.ComponentImpl;
import com.garderen.portal.website.admin.internal.component.ComponentRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * This servlet allows a user to download, in zipped format, component
 * resource bundles for a list selected components.
 *
 * Input request parameters:
 *
 * DOWNLOAD_TYPE - The value of this parameter indicates whether we are
 *                 downloading a single component bundle (DOWNLOAD_BY_ITEM),
 *                 bundles for a selected component type (by value of the
 *                 component type, i.e. "PortletCategory" ), bundles for all
 *                 bulk download component types (DOWNLOAD_ALL_TYPES), or bundles
 *                 for the admin console components (DOWNLOAD_ADMIN_CONSOLE).
 *                 If DOWNLOAD_BY_ITEM is the value, then ITEM_UID will also be
 *                 present and will indicate which component's resource bundle to download.
 *
 * SITE_UID - Optional; when present, components are looked up in that site,
 *            otherwise in the whole server.
 *
 * SELECTED_LOCALE_PREFIX - There can be many params whose names start with this
 *                          prefix.  The value of each param is the UID of a locale
 *                          wrapper object.  Locale wrapper objects have a UID that
 *                          stands for the specific locale being used, such as 'en_US'
 *                          or 'en'.  So instead of ASCI-izing the string, we're
 *                          passing the UID instead.
 *
 * Output:
 *
 *     Returns a Zip archive of resource bundles, one without a locale suffix
 *     plus one per selected locale for each component.
 */
public class BundleDownloader extends HttpServlet
{
	private static final LogWrapper LOG = new LogWrapper(BundleDownloader.class, "com.ixrotia.i18n.servlet");

	public static final String DOWNLOAD_TYPE = "download_type";
	public static final String DOWNLOAD_BY_ITEM = "download_by_item";
	public static final String DOWNLOAD_ALL_TYPES = "download_all_types";
	public static final String DOWNLOAD_ADMIN_CONSOLE = "download_admin_console";
	public static final String ITEM_UID = "item_uid";
	public static final String SITE_UID = "site_uid";

	public static final String SELECTED_LOCALE_PREFIX = "selected_locale";
	public static final String DOWNLOAD_BY_TYPE = "download_by_type";

	public static final String[] ALL_BULK_DOWNLOAD_COMPONENT_TYPES =
		new String[] {
			"Portlet",
			"PortletCategory",
			"PortletType",
			"Pages",
			"JSP Includes",
			"Secondary Pages",
			"Secondary Page Types",
			"Grids",
			"Themes",
			"Styles",
			"Style Types",
			"Menus",
			"MenuItems",
			"Sites"
		};

	/**
	 * Process the HTTP Get request.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			downloadZipBundle(response, getUIDsForExport(request), getLocales(request));
		} catch (IOException e)
		{
			errorPage(response, e.getMessage());
		}
	}

	/**
	 * Process the HTTP Post request.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// POST is handled exactly like GET.
		doGet(request, response);
	}

	/**
	 * Fetches the UIDs of the component or components for which we want to download the resource bundle. The
	 * write up of this servlet explains the various types of UIDs that can be returned by this method.
	 *
	 * @param request The current servlet request.
	 * @return A list of UIDs for the component or components for which we want to download the resource bundle.
	 */
	private List getUIDsForExport(HttpServletRequest request) throws IOException
	{
		List UIDsForExport = new LinkedList();

		String downloadType = getDownloadType(request);

		if (downloadType.equals(DOWNLOAD_BY_ITEM))
		{
			UIDsForExport.add(RequestUtils.getParameter(request, ITEM_UID));
		} else if (downloadType.equals(DOWNLOAD_BY_TYPE))
		{
			UIDsForExport.addAll(getItemUIDsByType(request));
		} else if (downloadType.equals(DOWNLOAD_ALL_TYPES))
		{
			UIDsForExport.addAll(getItemUIDsAllTypes(request));
		} else if (downloadType.equals(DOWNLOAD_ADMIN_CONSOLE))
		{
			UIDsForExport.addAll(getItemUIDsAdminComponents());
		} else
		{
			// This IOException reaches doGet, which turns it into the HTML error page.
			throw new IOException("No component type was selected.");
		}

		return UIDsForExport;
	}

	/**
	 * Fetches the list of locales that we want to use in the download of the resource bundle.
	 *
	 * @param request : the current servlet request
	 *
	 * @return List representing a list of locale objects.
	 */
	private List getLocales(HttpServletRequest request)
	{
		List selectedLocales = new ArrayList(10);
		LocaleManager localeManager = LocaleManager.getInstance();

		//Get a list of selected locale paramaters:
		// example: ...&selected_locale1=<locale.uid>&selected_locale2=uid2...
		Enumeration e = RequestUtils.getParameterValuesByPrefix(request, SELECTED_LOCALE_PREFIX);
		String localeUID;
		while (e.hasMoreElements())
		{
			localeUID = (String)e.nextElement();
			// Each parameter value is a locale wrapper UID, mapped to its Locale. The order
			// follows the prefix enumeration.
			selectedLocales.add(localeManager.getWrapperFromUID(localeUID).getLocale()); //get the locale object from the associated UID
		}

		return selectedLocales;
	}

	private String getDownloadType(HttpServletRequest request)
	{
		String thisType = RequestUtils.getParameter(request, DOWNLOAD_TYPE);

		// Repository type names, "PortletCategory" and "MenuItems" all become DOWNLOAD_BY_TYPE,
		// and the raw type is read again later. The three fixed modes pass through unchanged.
		// Anything else becomes "none", which getUIDsForExport rejects.
		if (UIDTypes.REPOSITORY_TYPES.contains(thisType) || "PortletCategory".equals(thisType) ||
		  "MenuItems".equals(thisType))
			return DOWNLOAD_BY_TYPE;
		else if (DOWNLOAD_BY_ITEM.equals(thisType) || DOWNLOAD_ALL_TYPES.equals(thisType) ||
		  DOWNLOAD_ADMIN_CONSOLE.equals(thisType))
			return thisType;
		else
			return "none";
	}

	private String getContext(String siteUID)
	{
		// A missing site UID means the whole server is searched.
		if (siteUID == null)
			return "epi_context_system";
		else
			return "epi_context_site";
	}

	private List getItemUIDsByType(HttpServletRequest request)
	{
		String itemType = RequestUtils.getParameter(request, DOWNLOAD_TYPE);
		String siteUID = RequestUtils.getParameter(request, SITE_UID);

		return getItemUIDsByType(itemType, siteUID, getContext(siteUID));
	}

	private List getItemUIDsByType(String itemType, String siteID, String context)
	{
		List uids = new LinkedList();

		try
		{
			List items = null;

			if ("PortletCategory".equals(itemType))
			{
				items = new LinkedList();
				DisplayCategoryManager mgr = DisplayCategoryManager.getInstance();
				if ("epi_context_system".equals(context))
				{
					Iterator i = mgr.listCategoriesInServer();
					while (i.hasNext())
						items.add(i.next());
				} else
				{
					Iterator i = mgr.listCategoriesInSite(siteID);
					while (i.hasNext())
						items.add(i.next());
				}
			} else if ("MenuItems".equals(itemType))
			{
				items = new LinkedList();
				SiteManager stMgr = SiteManager.getInstance();
				if ("epi_context_system".equals(context))
				{
					// In server context, menu items from every "enduser" site are collected.
					Collection sites = stMgr.getAllSitesByType("enduser");
					for (Iterator i = sites.iterator(); i.hasNext();)
					{
						Site site = (Site)i.next();
						items.addAll(getMenuItems(site.getUID()));
					}
				} else
				{
					items.addAll(getMenuItems(siteID));
				}
			} else
			{
				items = RepositoryUtils.getRepositoryItems(itemType, siteID, context);
			}

			// A null or empty list returns an empty result at once. Module types and modules are
			// filtered by hidden category, and everything else by the hidden-object filter.
			if (items != null && items.size() > 0)
			{
				if ("ModuleTypes".equals(itemType))
					FilterUtils.removeModuleTypesInHiddenCategories(items);
				else if ("Modules".equals(itemType))
					FilterUtils.removeModulesInHiddenCategories(items);
				else
				{
					try
					{
						FilterUtils.applyFilterToList(new HiddenObjectFilter(), items);
					} catch (UnsupportedOperationException uoe)
					{
						LOG
						  .error(
						    "BundleDownloader.getItemUIDsByType: failed to apply filter to list - some items that should have been removed are still in list",
						    uoe);
					}
				}
			} else
			{
				return uids;
			}
			for (int i = 0; i < items.size(); i++)
			{
				Object obj = items.get(i);
				String uid = getUID(obj);
				uids.add(uid);
			}

			return uids;
		} catch (Exception e)
		{
			// Any failure logs and returns the UIDs gathered before it, possibly none. This lets a
			// bulk download go on with the other types.
			LOG.error("BundleDownloader.getItemUIDsByType: error occured while retrieving " + itemType + " UIDs",
			  e);
		}

		return uids;
	}

	private List getItemUIDsAllTypes(HttpServletRequest request)
	{
		String siteUID = RequestUtils.getParameter(request, SITE_UID);

		return getItemUIDsAllTypes(siteUID, getContext(siteUID));
	}

	private List getItemUIDsAllTypes(String siteID, String context)
	{
		List uids = new LinkedList();

		try
		{
			// UIDs are appended in the order of ALL_BULK_DOWNLOAD_COMPONENT_TYPES, which also sets
			// their order in the archive.
			for (int i = 0; i < ALL_BULK_DOWNLOAD_COMPONENT_TYPES.length; i++)
			{
				String itemType = ALL_BULK_DOWNLOAD_COMPONENT_TYPES[i];
				uids.addAll(getItemUIDsByType(itemType, siteID, context));
			}

			return uids;
		} catch (Exception e)
		{
			LOG.error("BundleDownloader.getItemUIDsAllTypes: error occured while retrieving all component UIDs", e);
		}

		return uids;
	}

	private List getItemUIDsAdminComponents()
	{
		List uids = new LinkedList();

		try
		{
			Iterator i = ComponentRegistry.getInstance().getComponentsByType("VGN:STANDARD_COMPONENT_TYPE").iterator();
			while (i.hasNext())
				uids.add(((Component)i.next()).getUID());

			// The loop body sits in the update clause: each header component's UID is added after
			// all standard ones.
			for (Iterator headerIter = ComponentRegistry.getInstance().getComponentsByType("VGN:HEADER_COMPONENT_TYPE").iterator(); headerIter.hasNext(); uids.add(((Component) headerIter.next()).getUID()));

			return uids;
		} catch (ComponentException e)
		{
			LOG.error("BundleDownloader.getItemUIDsAdminComponents: error occured while retrieving all admin component UIDs", e);
		}

		return uids;
	}

	/**
	 * Any object with a public no-argument getUID is read by reflection. A null object, or any
	 * reflection failure, gives null.
	 */
	private static String getUID(Object obj)
	{
		if (obj == null)
			return null;
		try
		{
			Method uidMethod = obj.getClass().getMethod("getUID", null);
			return (String)uidMethod.invoke(obj, null);
		} catch (Exception e)
		{
		}
		return null;
	}

	private void errorPage(HttpServletResponse response, String msg)
	{
		response.setContentType("text/html");
		PrintWriter out = null;
		try
		{
			// If no writer can be had, only a 500 status is set and the body stays empty.
			out = response.getWriter();
		} catch (IOException e)
		{
			LOG.error("Error: cannot instantiate writer object in BundleDownloader servlet.", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		out.println("<html><head><title>");
		out.println("Bundle Download Error");
		out.println("</title></head><body>");
		out.println("<font face=\"Verdana\" size=\"2\"><b>Bundle Download Error</b></font><p>");
		out.println("<font face=\"Verdana\" size=\"2\">" + escapeHtml(msg) + "</font><p>");
		out.println("</body></html>");
		out.flush();
		out.close();
	}

	/**
	 * Escapes HTML special characters so a message can be written into a page as text.
	 */
	private static String escapeHtml(String text)
	{
		// A null message is shown as the text "null" rather than failing.
		String value = String.valueOf(text);
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&':
					escaped.append("&amp;");
					break;
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				case '\'':
					escaped.append("&#39;");
					break;
				default:
					escaped.append(c);
			}
		}
		return escaped.toString();
	}

	private void downloadZipBundle(HttpServletResponse response, List uids, List locales) throws IOException
	{
		// build the zip in memory
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(baos);
		// With DEFLATED, ZipOutputStream works out size and CRC itself. STORED entries would need
		// both set before writing.
		zos.setMethod(ZipOutputStream.DEFLATED);

		// loop through the uids
		Iterator uidIter = uids.iterator();

		while (uidIter.hasNext())
		{
			// get the UID and its bundle ID from the component, falling back to the UID itself
			String uid = (String)uidIter.next();
			String bundleID = null;
			try
			{
				// Any failure here, such as an object that is not a ComponentImpl or a lookup that
				// fails, makes the UID itself the entry name.
				ComponentImpl c = (ComponentImpl)UIDRegistry.getInstance().getObjectFromUID(uid);
				bundleID = c.getResourceBundleID();
			} catch (Exception e)
			{
				bundleID = uid;
			}

			// The first pass writes the bundle with a null locale and no suffix, then one entry
			// per selected locale follows. For example, with en and fr selected, bundle "x" yields
			// x.properties, x_en.properties and x_fr.properties. With no locales selected, only
			// x.properties is written.
			Iterator localeIter = locales.iterator();
			Locale currentLocale = null;
			String localeString = "";

			// loop through the locales; the first pass writes the bundle without a locale suffix
			for (boolean firstTime = true; firstTime || localeIter.hasNext(); firstTime = false)
			{
				// set the zip's file name, date, etc.
				if (!firstTime)
				{
					currentLocale = (Locale)localeIter.next();
					localeString = "_" + currentLocale.toString();
				} else
				{
					currentLocale = null;
					localeString = "";
				}

				try
				{
					ZipEntry zipentry = new ZipEntry(bundleID + localeString + ".properties");
					zipentry.setTime(new Date().getTime());
					zos.putNextEntry(zipentry);
					PropertyResourceExporter pre = new PropertyResourceExporter();
					// The exporter writes through a wrapper into the entry opened above. This
					// entry is closed before the next putNextEntry starts another one.
					pre.exportResource(new ZipOutputStreamProtector(zos), uid, currentLocale);
					zos.closeEntry();
				} catch (IOException e)
				{
					errorPage(response, "Problem creating ZipEntry: " + e.toString());
					return;
				}
			}
		}

		/* Complete the ZIP file */
		try
		{
			zos.close();
		} catch (IOException e)
		{
			errorPage(response, e.getMessage());
			return;
		}

		// The whole archive is buffered in memory so its exact size is known for the
		// Content-Length header before any byte is sent.
		byte[] bytes = baos.toByteArray();

		/* Now we output this file */
		response.setContentType("application/unknown");
		response.setContentLength(bytes.length);
		ServletOutputStream out = response.getOutputStream();
		out.write(bytes);
		out.flush();
	}

	private Collection getMenuItems(String siteUID)
	{
		LinkedList items = new LinkedList();
		Site site = SiteManager.getInstance().getSite(siteUID);
		String menuUID = site.getMenuUID();
		Menu rootMenu = MenuManager.getInstance().getMenuByID(menuUID);
		MenuIterator menuIterator = new MenuIterator(rootMenu, true);

		Enumeration elements = menuIterator.getElements();
		while (elements.hasMoreElements())
		{
			MenuElement menuElement = (MenuElement)elements.nextElement();
			MenuItem menuItem = menuElement.component();

			// Only administrable items count. Shared menus are never exported themselves. One with
			// children is marked expanded so iteration can reach what is beneath it.
			if (MenuUtils.isAdministrable(menuItem))
			{
				if (!MenuUtils.isSharedMenu(menuItem))
					items.add(menuItem);

				if (MenuUtils.isSharedMenu(menuItem) && menuElement.getHasChildren())
					menuElement.setIsExpanded(true);
			}
		}

		return items;
	}
}
