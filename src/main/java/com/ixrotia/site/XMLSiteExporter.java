/*
 * Exports sites for deployment. Each Site passed to exportObject is recorded, and its related
 * objects (groups, repositories, settings, menus, pages, branding values, modules, secondary pages
 * and portlet categories) are handed back to the master exporter, which routes them to their own
 * exporters. Later, getNode walks the recorded sites through one DOMGenerator and wraps the result
 * in a "site-list" element, so every exportObject call must come before getNode.
 * getComponentArchiveCarrier separately supplies a "Sites" archive built from the master's site
 * UID and version numbers. Lookup failures caught for one dependency are logged as warnings, and
 * the remaining dependencies are still visited.
 */
package com.ixrotia.site;

import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryException;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.entity.Entity;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.mypage.internal.MyPageManager;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.SharedMenu;
import com.ixrotia.repository.Repository;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.BrandingValue;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.Theme;
import com.ixrotia.template.sqltemplatemanager.SQLTemplateManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletCategoryManager;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.deployment.XMLPortletCategoryExporter;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLSiteExporter extends XMLExporterBase
{
	private static final LogWrapper LOG = new LogWrapper(XMLSiteExporter.class, "com.ixrotia.site");

	/**
	 * Starts null and is filled by the first getExportableClasses call, then reused by later
	 * calls.
	 */
	static Class siteClass;

	public XMLSiteExporter(XMLMasterExporter masterExporter)
	{
		super(masterExporter);
	}

	public Collection getExportableClasses()
	{
		// The collection always holds exactly one class, loaded by name. If the class cannot be
		// found, loadClass throws NoClassDefFoundError instead of returning an empty set.
		return Collections.singleton(((siteClass == null) ? (siteClass = loadClass("com.ixrotia.site.Site")) : siteClass));
	}

	public void exportObject(Object object)
	{
		// Objects that are not sites are ignored without a log entry, so routing a wrong type here
		// exports nothing.
		if (object instanceof Site)
			visitSite((Site) object);
	}

	public Node getNode()
	{
		// Created from the master exporter's document, so that the fragment appended below belongs
		// to the same DOM.
		Element result = getMasterExporter().getDocument().createElement("site-list");

		// One generator collects every site into a single fragment, which is appended once after
		// the loop rather than per site.
		DOMGenerator generator = new DOMGenerator(getMasterExporter().getDocument(), getLogger());

		getLogger().log(DeploymentLogger.INFORMATION, "Sites", "site", new FormattableString("site", Locale.US), new FormattableString("Starting ...", Locale.US));

		for (Iterator i = getExportedObjects().iterator(); i.hasNext();)
		{
			// The cast relies on every exported object being a Site. In this class, only visitSite
			// adds exported objects.
			Site site = (Site) i.next();

			generator.visitSite(site);
			// A success entry is written per site after its DOM is generated, keyed by the site's
			// UID and titled with its title.
			getLogger().logSuccess("Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US));
		}

		result.appendChild(generator.getDocumentFragment());

		return result;
	}

	public ComponentArchiveCarrier getComponentArchiveCarrier()
	{
		GenericComponentArchiveCarrier carrier = new GenericComponentArchiveCarrier("site");

		try
		{
			ComponentDeploymentManager manager = ComponentDeploymentManager.getInstance();
			// The archive is named "Sites" and stamped with the master's site UID and its major,
			// minor and build numbers.
			AbstractComponentArchive archive = manager.createComponentArchive("Sites", getMasterExporter().getSiteUID(), getMasterExporter().getMajorVersion(), getMasterExporter().getMinorVersion(), getMasterExporter().getBuild());
			// Dependencies are cleared so that the site archive declares none in its descriptor.
			archive.getDescriptor().clearDependencies();

			carrier.add(archive);
		}
		catch (DeploymentException ex)
		{
			// On failure, the carrier is still returned, but it holds no archive.
			getLogger().logFailure(ex, "Sites", "Sites", new FormattableString("Sites", Locale.US), new FormattableString("cannot create site archive"));
		}

		return carrier;
	}

	private void visitSite(Site site)
	{
		// The site is recorded before any dependency lookup, so it stays in the export list even
		// if every lookup below fails.
		addExportedObject(site);

		try
		{
			// Each dependency has its own try block, so a missing admin group does not stop the
			// new-users group, repositories, settings or menus from being exported.
			Entity adminGroup = site.getAdminGroup();
			getMasterExporter().exportObject(adminGroup);
		}
		catch (UIDException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's admin group", Locale.US));
		}
		try
		{
			Entity newUsersGroup = site.getNewUsersGroup();
			getMasterExporter().exportObject(newUsersGroup);
		}
		catch (UIDException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's new users group", Locale.US));
		}

		try
		{
			Entity selfRegisteredGroup = site.getSelfRegisteredGroup();
			getMasterExporter().exportObject(selfRegisteredGroup);
		}
		catch (UIDException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's self-registered group", Locale.US));
		}

		try
		{
			Repository repository = site.getMainRepository();
			getMasterExporter().exportObject(repository);
		}
		catch (UIDException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's main repository", Locale.US));
		}

		try
		{
			Repository repository = site.getSharedRepository();
			getMasterExporter().exportObject(repository);
		}
		catch (UIDException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's shared repository", Locale.US));
		}

		try
		{
			// Local settings can fail in two ways: either they cannot be located (UIDException),
			// or they cannot be operated on (SettingsException). Each case logs a distinct
			// warning.
			Settings settings = site.getLocalSettings();
			getMasterExporter().exportObject(settings);
		}
		catch (UIDException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's local settings", Locale.US));
		}
		catch (SettingsException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot operate site's local settings", Locale.US));
		}

		try
		{
			// Unlike the other dependencies, group precedence is resolved through the UID registry
			// from a stored UID, and the result is cast to Settings. Only UIDException is handled
			// here.
			Settings settings = (Settings) (UIDRegistry.getInstance()).getObjectFromUID(site.getGroupPrecedenceUID());
			getMasterExporter().exportObject(settings);
		}
		catch (UIDException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's group precedence", Locale.US));
		}

		try
		{
			Menu menu = site.getMenu();
			getMasterExporter().exportObject(menu);
		}
		catch (UIDException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's menu", Locale.US));
		}
		try
		{
			SharedMenu menu = site.getRequiredMenu();
			getMasterExporter().exportObject(menu);
		}
		catch (UIDException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's required menu", Locale.US));
		}

		// Pages and the remaining groups are visited after the directly held objects. Each helper
		// catches its own checked failures, so a failure in one does not stop the helpers after
		// it.
		visitPages(site);

		// Styles
		visitStyles(site);
		visitThemes(site);
		visitModules(site);
		visitSecondaryPages(site);
		visitPortletCategoriesForMyPages(site);

	}

	private void visitPages(Site site)
	{
		try
		{
			com.ixrotia.repository.Repository siteMR = site.getMainRepository();
			// A null "Pages" category means the site has no pages to export; the loop is skipped
			// without a warning.
			Category pageCat = siteMR.getSystemCategory("Pages");

			if (pageCat != null)
			for (Iterator pages = pageCat.getUniquelyIdentifiables().iterator(); pages.hasNext();)
			{
				UniquelyIdentifiable page = (UniquelyIdentifiable) pages.next();
				//visit Page
				getMasterExporter().exportObject(page);
			}
		}
		catch (UIDException uide)
		{
			// These failures go to the class log, not the deployment logger, so they do not appear
			// among the deployment's warnings.
			LOG.error("XMLSiteExporter.visitPages: Unable to retrieve site[" + site.getUID() + "] Main Repository:", uide);
		}
		catch (CategoryException ce)
		{
			LOG.error("XMLSiteExporter.visitPages: Unable to retrieve site[" + site.getUID() + "] page system category:", ce);
		}
	}

	private void visitStyles(Site site)
	{
		BrandingManager bm = BrandingManager.getInstance();

		// grid style
		Style style = bm.getSiteDefaultGridStyle(site, true);
		// Each style is queried twice, once with the flag true and once with it false. Each
		// non-null result becomes its own BrandingValue carrying the same flag. For example, if
		// only the true variant exists, exactly one value is exported.
		if (style != null)
		{
			BrandingValue branding = new BrandingValue("site-default-grid-style", style, site, null, null, null, true);
			getMasterExporter().exportObject(branding);
		}
		style = bm.getSiteDefaultGridStyle(site, false);
		if (style != null)
		{
			BrandingValue branding = new BrandingValue("site-default-grid-style", style, site, null, null, null, false);
			getMasterExporter().exportObject(branding);
		}

		// page content grid style and style
		TemplateManager mgr = TemplateManager.getInstance();
		// Page-content styles need template enumeration, which only SQLTemplateManager offers
		// here. With any other manager, or none, only the site default grid styles above are
		// exported.
		if ((mgr == null) || !(mgr instanceof SQLTemplateManager))
			return;
		// Templates of type "templatetype_page_content_include" each give up to two grid-style
		// values, one per flag. For example, three templates with both variants set yield six
		// exports.
		Enumeration e = ((SQLTemplateManager) mgr).getAllSQLTemplatesByType("templatetype_page_content_include");

		while (e.hasMoreElements())
		{
			Template template = (Template) e.nextElement();
			style = bm.getSitePageContentGridStyle(site, template, true);
			if (style != null)
			{
				BrandingValue branding = new BrandingValue("site-page-content-grid-style", style, site, template, null, null, true);
				getMasterExporter().exportObject(branding);
			}
			style = bm.getSitePageContentGridStyle(site, template, false);
			if (style != null)
			{
				BrandingValue branding = new BrandingValue("site-page-content-grid-style", style, site, template, null, null, false);
				getMasterExporter().exportObject(branding);
			}
		}

		// The enumeration is fetched again because the grid-style loop has already used up the
		// first one.
		e = ((SQLTemplateManager) mgr).getAllSQLTemplatesByType("templatetype_page_content_include");
		while (e.hasMoreElements())
		{
			Template template = (Template) e.nextElement();
			style = bm.getSitePageContentStyle(site, template, true);
			if (style != null)
			{
				BrandingValue branding = new BrandingValue("site-page-content-style", style, site, template, null, null, true);
				getMasterExporter().exportObject(branding);
			}
			style = bm.getSitePageContentStyle(site, template, false);
			if (style != null)
			{
				BrandingValue branding = new BrandingValue("site-page-content-style", style, site, template, null, null, false);
				getMasterExporter().exportObject(branding);
			}
		}
	}

	private void visitThemes(Site site)
	{
		BrandingManager bm = BrandingManager.getInstance();

		// console theme
		Theme theme = bm.getSiteConsoleTheme(site);
		if (theme != null)
		{
			// The console theme has no true/false variant and uses the six-argument BrandingValue
			// constructor, so it is queried once.
			BrandingValue branding = new BrandingValue("site-console-theme", theme, site, null, null, null);
			getMasterExporter().exportObject(branding);
		}

		// site theme
		theme = bm.getSiteDefaultTheme(site, true);
		if (theme != null)
		{
			BrandingValue branding = new BrandingValue("site-default-theme", theme, site, null, null, null, true);
			getMasterExporter().exportObject(branding);
		}
		theme = bm.getSiteDefaultTheme(site, false);
		if (theme != null)
		{
			BrandingValue branding = new BrandingValue("site-default-theme", theme, site, null, null, null, false);
			getMasterExporter().exportObject(branding);
		}

		// page content theme
		TemplateManager mgr = TemplateManager.getInstance();
		// As with styles, page-content themes are skipped unless the template manager is an
		// SQLTemplateManager. The console and default themes are still exported before this
		// return.
		if ((mgr == null) || !(mgr instanceof SQLTemplateManager))
			return;
		Enumeration e = ((SQLTemplateManager) mgr).getAllSQLTemplatesByType("templatetype_page_content_include");
		while (e.hasMoreElements())
		{
			Template template = (Template) e.nextElement();
			theme = bm.getSitePageContentTheme(site, template, true);
			if (theme != null)
			{
				BrandingValue branding = new BrandingValue("site-page-content-theme", theme, site, template, null, null, true);
				getMasterExporter().exportObject(branding);
			}
			theme = bm.getSitePageContentTheme(site, template, false);
			if (theme != null)
			{
				BrandingValue branding = new BrandingValue("site-page-content-theme", theme, site, template, null, null, false);
				getMasterExporter().exportObject(branding);
			}
		}

	}

	private void visitModules(Site site)
	{
		try
		{
			// A UIDException from getMainRepository or a CategoryException from the lookup is
			// caught by the outer handlers, and then no modules at all are exported.
			Category category = site.getMainRepository().getSystemCategory("Portlet");

			if (category != null)
			{
				for (Iterator i = category.getUniquelyIdentifiables().iterator(); i.hasNext();)
				{
					// The cast assumes that the "Portlet" system category holds only Portlet
					// objects.
					Portlet portlet = (Portlet) i.next();

					// The portlet is exported before its category lookup, so a PortletException
					// below loses only the category, not the portlet, and the loop goes on to the
					// next portlet.
					getMasterExporter().exportObject(portlet);

					try
					{
						// The category is resolved per portlet and per site, so the same portlet
						// can map to different categories on different sites.
						PortletCategory portletCategory = PortletCategoryManager.getInstance().getPortletCategoryByPortlet(portlet, site);
						getMasterExporter().exportObject(portletCategory);
					}
					catch (PortletException pex)
					{
						getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's module category", Locale.US));
					}
				}
			}
		}
		catch (UIDException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's module category", Locale.US));
		}
		catch (CategoryException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's module category", Locale.US));
		}
	}

	private void visitSecondaryPages(Site site)
	{
		try
		{
			// Both categories share one try block. A failure while reading "Secondary Pages"
			// therefore skips "Secondary Page Types" too, while a null first category does not.
			Category category = site.getMainRepository().getSystemCategory("Secondary Pages");
			// topLevel SecondaryPages
			if (category != null)
			{
				for (Iterator i = category.getUniquelyIdentifiables().iterator(); i.hasNext();)
					getMasterExporter().exportObject(i.next());
			}

			category = site.getMainRepository().getSystemCategory("Secondary Page Types");
			//topLevel SecondaryPageTypes
			if (category != null)
			{
				for (Iterator i = category.getUniquelyIdentifiables().iterator(); i.hasNext();)
					getMasterExporter().exportObject(i.next());
			}

		}
		catch (UIDException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's secondary pages category", Locale.US));
		}
		catch (CategoryException ex)
		{
			getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot locate site's secondary pages category", Locale.US));
		}
	}

	private void visitPortletCategoriesForMyPages(Site site)
	{
		String siteUID = site.getUID();
		// The ID from MyPageManager, together with the site UID, selects which portlet category
		// UIDs count as exportable for the site's My Pages.
		String pageID = MyPageManager.getInstance().getIDForDisplayCategories();
		for (Iterator i = XMLPortletCategoryExporter.getExportablePortletCategoryUIDs(pageID, siteUID).iterator(); i.hasNext();)
		{
			String portletCategoryUID = (String) i.next();
			try
			{
				// Each UID is resolved on its own. A UIDException logs a warning and the loop goes
				// on with the next UID, so one stale UID does not block the rest.
				PortletCategory portletCategory = (PortletCategory) (PortletCategoryManager.getInstance()).getObjectFromUID(portletCategoryUID);

				getMasterExporter().exportObject(portletCategory);
			}
			catch (UIDException ex)
			{
				getLogger().log(DeploymentLogger.WARNING, "Sites", site.getUID(), new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot export Portlet Categories for MyPages. ", Locale.US));
			}
		}
	}

	static Class loadClass(String className)
	{
		try
		{
			// Wrapping the checked ClassNotFoundException in NoClassDefFoundError lets
			// getExportableClasses call this without declaring an exception. A missing class
			// surfaces as an Error carrying the original message.
			return (Class.forName(className));
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
