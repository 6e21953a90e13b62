/*
 * Gathers the system admin site with its system-wide settings, URL map, shared repository
 * contents, branding defaults, templates and styles into one XMLMasterExporter, then packages the
 * result as an archive carrier with extra descriptor files from the installation's system
 * directory. exportSystemAdminSite creates the master exporter, registers a fixed list of exporter
 * classes by name, and feeds it objects one at a time. visitStyles and visitThemes wrap
 * system-default and per-template branding choices in BrandingValue objects before feeding them
 * in. getComponentArchiveCarrier reads the masterExporter field that exportSystemAdminSite sets,
 * so it must be called afterwards. Site, settings, repository and UID exceptions become
 * ExportException, while failures adding descriptor files are only logged.
 */
package com.ixrotia.deployment;

import com.ixrotia.common.Installation;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.repository.RepositoryManager;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.BrandingValue;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.Theme;
import com.ixrotia.template.sqltemplatemanager.SQLTemplateManager;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;

import org.w3c.dom.Document;

public class SystemComponentExporter {

	private final static LogWrapper LOG = new LogWrapper(SystemComponentExporter.class, "com.ixrotia.deployment");
	private int major;
	private int minor;
	private String build;
	/**
	 * Null until exportSystemAdminSite runs, and replaced by a fresh exporter on every call, so
	 * objects from an earlier run are not carried over.
	 */
	XMLMasterExporter masterExporter;

	/**
	 * The version numbers and build label are only stored here and handed to each
	 * XMLMasterExporter this class creates.
	 */
	public SystemComponentExporter(int major, int minor, String build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	public void exportSystemAdminSite() throws ExportException {
		try {
			Site admin = SiteManager.getInstance().getSystemAdminSite();
			Document document = DOMUtils.createDocument();
			// TYPE_SITE makes the master exporter treat the child carrier named "site" as the
			// archive that receives the serialized XML.
			masterExporter = new XMLMasterExporter(document, major, minor, build, XMLMasterExporter.TYPE_SITE, admin.getUID());
			// Registration by class name goes through XMLMasterExporter.add, which logs and skips
			// any class it cannot load or construct, so a missing exporter does not abort the
			// export.
			masterExporter.add("com.ixrotia.authorization.XMLAuthorizationExporter");
			masterExporter.add("com.ixrotia.category.XMLCategoryExporter");
			masterExporter.add("com.ixrotia.entity.XMLEntityExporter");
			masterExporter.add("com.ixrotia.navigation.XMLNavigationExporter");
			masterExporter.add("com.ixrotia.page.XMLPageExporter");
			masterExporter.add("com.ixrotia.portalbeans.XMLPortalBeanExporter");
			masterExporter.add("com.ixrotia.repository.XMLRepositoryExporter");
			masterExporter.add("com.ixrotia.settings.XMLSettingsExporter");
			masterExporter.add("com.ixrotia.site.XMLSiteExporter");
			masterExporter.add("com.ixrotia.template.XMLBrandingExporter");
			masterExporter.add("com.ixrotia.template.XMLTemplateExporter");
			masterExporter.add("com.ixrotia.template.XMLThemeExporter");
			masterExporter.add("com.ixrotia.portalbeans.categories.XMLDisplayCategoryExporter");
			// Each exportObject call hands the object to every registered exporter, and true asks
			// them to include files. A null object is skipped by exportObject.
			masterExporter.exportObject(admin, true);
			masterExporter.exportObject(SiteManager.getInstance().getSiteSystemSettings(), true);
			masterExporter.exportObject(SiteManager.getInstance().getSiteURLMap(), true);
			masterExporter.exportObject(SettingsManager.getInstance().getSystemSettings(), true);
			masterExporter.exportObject(RepositoryManager.getInstance().getSystemSharedRepository(), true);
			// The loop body is empty; the update clause exports each element of the repository's
			// collection after the repository object itself.
			for (Iterator i = RepositoryManager.getInstance().getSystemSharedRepository().toCollection().iterator(); i
					.hasNext(); masterExporter.exportObject(i.next(), true))
				;
			// Branding defaults are exported before the templates, and both visitors return early
			// on their own if no SQL template manager exists.
			visitStyles();
			visitThemes();
			TemplateManager mgr = TemplateManager.getInstance();
			// Without an SQL-backed template manager the method returns here, so no templates are
			// exported, but everything fed in so far stays in masterExporter.
			if (mgr == null || !(mgr instanceof SQLTemplateManager))
				return;
			Enumeration masterTemplates = ((SQLTemplateManager) mgr).getAllSQLTemplates();
			// Equivalent to a while loop on hasMoreElements. Each template is exported first,
			// followed by every style it returns from getAllStyles.
			do {
				if (!masterTemplates.hasMoreElements())
					break;
				Template template = (Template) masterTemplates.nextElement();
				masterExporter.exportObject(template, true);
				Enumeration masterStyles = template.getAllStyles();
				while (masterStyles.hasMoreElements()) {
					Style style = (Style) masterStyles.nextElement();
					masterExporter.exportObject(style, true);
				}

			} while (true);
		} catch (RepositoryException ex) {
			// Each checked exception from the lower layers is wrapped unchanged so callers handle
			// a single ExportException type.
			throw new ExportException(ex);
		} catch (SiteException ex) {
			throw new ExportException(ex);
		} catch (SettingsException ex) {
			throw new ExportException(ex);
		} catch (UIDException ex) {
			throw new ExportException(ex);
		}
	}

	/**
	 * Takes the carrier from the master exporter, finds the first archive whose descriptor
	 * component ID equals the admin site UID, and attaches six descriptor files from
	 * Installation.system_dir to it as TYPE_MISC resources. masterExporter must already be set by
	 * exportSystemAdminSite.
	 */
	public ComponentArchiveCarrier getComponentArchiveCarrier(String name) {
		ComponentArchiveCarrier carrier = masterExporter.getComponentArchiveCarrier(name);
		try {
			AbstractComponentArchive theSystemAdminSiteArchive = null;
			for (Iterator i = carrier.getAllArchives().iterator(); theSystemAdminSiteArchive == null
					&& i.hasNext();) {
				AbstractComponentArchive archive = (AbstractComponentArchive) i.next();
				// The admin site is looked up again on every iteration, so a SiteException here
				// ends the search and skips all descriptor files.
				if (SiteManager.getInstance().getSystemAdminSite().getUID()
						.equals(archive.getDescriptor().getDescriptorID().getComponentID()))
					theSystemAdminSiteArchive = archive;
			}

			// If no archive matches the admin site UID, the carrier is returned with no extra
			// resources.
			if (theSystemAdminSiteArchive != null) {
				AbstractComponentResource res = theSystemAdminSiteArchive
						.createComponentResource("template_descriptor.xml", AbstractComponentResource.TYPE_MISC);
				res.loadContentFromFile(new File(Installation.system_dir, "template_descriptor.xml"));
				res = theSystemAdminSiteArchive.createComponentResource("theme_property_descriptor.xml", AbstractComponentResource.TYPE_MISC);
				res.loadContentFromFile(new File(Installation.system_dir, "theme_property_descriptor.xml"));
				res = theSystemAdminSiteArchive.createComponentResource("theme_descriptor.xml", AbstractComponentResource.TYPE_MISC);
				res.loadContentFromFile(new File(Installation.system_dir, "theme_descriptor.xml"));
				res = theSystemAdminSiteArchive.createComponentResource("menu_descriptor.xml", AbstractComponentResource.TYPE_MISC);
				res.loadContentFromFile(new File(Installation.system_dir, "menu_descriptor.xml"));
				res = theSystemAdminSiteArchive.createComponentResource("module_display_categories.xml", AbstractComponentResource.TYPE_MISC);
				res.loadContentFromFile(new File(Installation.system_dir, "module_display_categories.xml"));
				res = theSystemAdminSiteArchive.createComponentResource("page_descriptor.xml", AbstractComponentResource.TYPE_MISC);
				res.loadContentFromFile(new File(Installation.system_dir, "page_descriptor.xml"));
			}
		} catch (SiteException ex) {
			// Files are added in order, so a failure on one keeps those already attached and skips
			// the rest; the carrier is still returned.
			LOG.debug("[Export] [System] Couldn't add XML descriptors", ex);
		} catch (ArchiveException ex) {
			LOG.debug("[Export] [System] Couldn't add XML descriptors", ex);
		}
		return carrier;
	}

	/**
	 * Exports the system default grid style for both values of the boolean flag, which is passed
	 * both to the lookup and as the last BrandingValue argument, then the page-content grid style
	 * of each page-content-include template for both flags. A null style is not exported.
	 */
	private void visitStyles() {
		BrandingManager bm = BrandingManager.getInstance();
		Style style = bm.getSystemDefaultGridStyle(true);
		if (style != null) {
			BrandingValue bv;
			bv = new BrandingValue("system-default-grid-style", style, null, null, null, null, true);
			masterExporter.exportObject(bv, true);
		}
		style = bm.getSystemDefaultGridStyle(false);
		if (style != null) {
			BrandingValue bv = new BrandingValue("system-default-grid-style", style, null, null, null, null, false);
			masterExporter.exportObject(bv, true);
		}
		TemplateManager mgr = TemplateManager.getInstance();
		if (mgr == null || !(mgr instanceof SQLTemplateManager))
			return;
		// Only templates of type templatetype_page_content_include are visited, and each one is
		// passed to the BrandingValue so the value is tied to that template.
		Enumeration masterTemplates = ((SQLTemplateManager) mgr)
				.getAllSQLTemplatesByType("templatetype_page_content_include");
		do {
			if (!masterTemplates.hasMoreElements())
				break;
			Template masterTemplate = (Template) masterTemplates.nextElement();
			style = bm.getSystemPageContentGridStyle(masterTemplate, true);
			if (style != null) {
				BrandingValue bv = new BrandingValue("system-page-content-grid-style", style, null, masterTemplate,
						null, null, true);
				masterExporter.exportObject(bv, true);
			}
			style = bm.getSystemPageContentGridStyle(masterTemplate, false);
			if (style != null) {
				BrandingValue bv = new BrandingValue("system-page-content-grid-style", style, null, masterTemplate,
						null, null, false);
				masterExporter.exportObject(bv, true);
			}
		} while (true);
	}

	/**
	 * Same pattern as visitStyles for themes, except the console theme, which is looked up without
	 * a flag and built with the six-argument BrandingValue constructor.
	 */
	private void visitThemes() {
		BrandingManager bm = BrandingManager.getInstance();
		Theme theme = bm.getSystemConsoleTheme();
		if (theme != null) {
			BrandingValue bv = new BrandingValue("system-console-theme", theme, null, null, null, null);
			masterExporter.exportObject(bv, true);
		}
		theme = bm.getSystemDefaultTheme(true);
		if (theme != null) {
			BrandingValue bv = new BrandingValue("system-default-theme", theme, null, null, null, null, true);
			masterExporter.exportObject(bv, true);
		}
		theme = bm.getSystemDefaultTheme(false);
		if (theme != null) {
			BrandingValue bv = new BrandingValue("system-default-theme", theme, null, null, null, null, false);
			masterExporter.exportObject(bv, true);
		}
		TemplateManager mgr = TemplateManager.getInstance();
		if (mgr == null || !(mgr instanceof SQLTemplateManager))
			return;
		Enumeration masterTemplates = ((SQLTemplateManager) mgr)
				.getAllSQLTemplatesByType("templatetype_page_content_include");
		do {
			if (!masterTemplates.hasMoreElements())
				break;
			Template masterTemplate = (Template) masterTemplates.nextElement();
			theme = bm.getSystemPageContentTheme(masterTemplate, true);
			if (theme != null) {
				BrandingValue bv = new BrandingValue("system-page-content-theme", theme, null, masterTemplate, null,
						null, true);
				masterExporter.exportObject(bv, true);
			}
			theme = bm.getSystemPageContentTheme(masterTemplate, false);
			if (theme != null) {
				BrandingValue bv = new BrandingValue("system-page-content-theme", theme, null, masterTemplate, null,
						null, false);
				masterExporter.exportObject(bv, true);
			}
		} while (true);
	}

}
