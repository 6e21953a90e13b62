/*
 * Gathers pages for a deployment export and, while visiting each page, hands the objects it
 * depends on to the master exporter. Those objects are the portlets placed in its module sets,
 * their categories, branding values and styles, and the portlet categories that
 * XMLPortletCategoryExporter lists for the page. exportObject only records pages. getNode later
 * turns every recorded page into DOM through DOMGenerator, inside a "page-list" element. Lookup
 * failures become warnings in the deployment log, and the export continues without the missing
 * item.
 */
package com.ixrotia.page;

import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.BrandingValue;
import com.ixrotia.template.Style;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletCategoryManager;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.deployment.XMLPortletCategoryExporter;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLPageExporter extends XMLExporterBase {

	/**
	 * Fills the xmlPageExporterClass cache on first use, the same way getExportableClasses fills
	 * pageClass.
	 */
	private static final LogWrapper LOG = new LogWrapper(XMLPageExporter.xmlPageExporterClass == null
			? (XMLPageExporter.xmlPageExporterClass = classForName("com.ixrotia.page.XMLPageExporter"))
			: XMLPageExporter.xmlPageExporterClass, "com.ixrotia.page");

	/**
	 * Creates an instance of this class
	 * 
	 * @param masterExporter
	 */
	public XMLPageExporter(XMLMasterExporter masterExporter) {
		super(masterExporter);
	}

	public Collection getExportableClasses() {
		// Page is the only class offered to the master exporter, and its Class object is cached in
		// pageClass.
		return Collections.singleton(pageClass == null ? (pageClass = classForName("com.ixrotia.page.Page")) : pageClass);
	}

	public void exportObject(Object object) {
		// Objects that are not pages are ignored without any warning.
		if (object instanceof Page) {
			visitPage((Page) object);
		}
	}

	public Node getNode() {
		Element result = getMasterExporter().getDocument().createElement("page-list");
		DOMGenerator generator = new DOMGenerator(getMasterExporter().getDocument(), getLogger());
		getLogger().log(DeploymentLogger.INFORMATION, "Pages", "page", new FormattableString("page", Locale.US),
				new FormattableString("Starting ...", Locale.US));

		for (Iterator i = getExportedObjects().iterator(); i.hasNext();) {
			// Every recorded page is rendered against the master exporter's site UID, and all of
			// them go into one document fragment that is appended at the end.
			generator.visitPage((Page) i.next(), getMasterExporter().getSiteUID());
		}
		result.appendChild(generator.getDocumentFragment());

		return result;
	}

	public ComponentArchiveCarrier getComponentArchiveCarrier() {
		return new GenericComponentArchiveCarrier("page");
	}

	private void visitPage(Page page) {
		// The page is recorded first, so it still reaches getNode even if every dependency step
		// below fails.
		addExportedObject(page);

		// The three dependency steps sit in separate try blocks, so a failure in one does not skip
		// the others.
		try {
			Iterator i = page.getAllPageModuleSets();
			while (i.hasNext()) {
				PageModuleSet pageModuleSet = (PageModuleSet) i.next();
				visitPageModuleSet(page, pageModuleSet);
			}
		} catch (PageException ex) {
			getLogger().log(DeploymentLogger.WARNING, "Pages", page.getTitle(), new FormattableString(page.getTitle(), Locale.US),
					new FormattableString("Cannot retrieve page module set", Locale.US));
		}

		try {
			visitStyles(page);
		} catch (UIDException ex) {
			getLogger().log(DeploymentLogger.WARNING, "Pages", page.getUID(), new FormattableString(page.getTitle(), Locale.US),
					new FormattableString("Cannot retrieve the site object from the master exporter", Locale.US));
		}
		try {
			visitPortletCategory(page, getMasterExporter().getSiteUID());
		} catch (SiteException e) {
			getLogger().log(DeploymentLogger.WARNING, "Pages", page.getUID(), new FormattableString(page.getTitle(), Locale.US),
					new FormattableString("Cannot retrieve the site object from the master exporter or Cannot retrieve/use the site using UID", Locale.US));
		} catch (PortletPersistenceException e) {
			getLogger().log(DeploymentLogger.WARNING, "Pages", page.getUID(), new FormattableString(page.getTitle(), Locale.US),
					new FormattableString("Cannot retrieve/use the PortletCategory objects", Locale.US));
		}
	}

	private void visitPageModuleSet(Page page, PageModuleSet pageModuleSet) {
		// Walks every divider and cell of the layout. For example, a layout with 2 dividers of 3
		// cells each checks 6 cells in this module set.
		for (int divider = 0; divider < page.getPageLayout().getDividerCount(); divider++) {
			for (int cell = 0; cell < page.getPageLayout().getCellCount(divider); cell++) {
				String[] portlets = pageModuleSet.getPortletUIDs(divider, cell);
				// A null array means the cell holds no portlets for this module set.
				if (portlets != null) {
					for (int i = 0; i < portlets.length; i++) {
						Portlet portlet = null;
						try {
							portlet = (Portlet) PortletManager.getInstance().getObjectFromUID(portlets[i]);
						} catch (UIDException e) {
							getLogger().log(DeploymentLogger.WARNING, "Pages", page.getUID(), new FormattableString(page.getTitle(), Locale.US),
									new FormattableString("Cannot retrieve the Portlet object from the master exporter", Locale.US));
						}
						// A UID that cannot be resolved leaves portlet null after the warning, so
						// both its export and its category lookup are skipped.
						if (portlet != null) {
							getMasterExporter().exportObject(portlet);
							try {
								// The category is looked up for the site named by the master
								// exporter's site UID.
								PortletCategory category = portlet.getPortletCategory(SiteManager.getInstance().getSite(getMasterExporter().getSiteUID()));
								getMasterExporter().exportObject(category);
							} catch (PortletPersistenceException e) {
								getLogger().log(DeploymentLogger.WARNING, "Pages", page.getUID(), new FormattableString(page.getTitle(), Locale.US),
										new FormattableString("Cannot export PortletCategory object from the master exporter", Locale.US));
							} catch (PortletResourceNotFoundException e) {
								getLogger().log(DeploymentLogger.WARNING, "Pages", page.getUID(), new FormattableString(page.getTitle(), Locale.US),
										new FormattableString("Cannot export PortletCategory object from the master exporter", Locale.US));
							}
						}
					}
				}
			}
		}
	}

	private void visitStyles(Page page) throws UIDException {
		// With no site UID set, no branding at all is exported.
		if (getMasterExporter().getSiteUID() != null) {
			Site site = (Site) UIDRegistry.getInstance().getObjectFromUID(getMasterExporter().getSiteUID());
			BrandingManager bm = BrandingManager.getInstance();
			PageLayout pl = page.getPageLayout();
			Style style;
			BrandingValue branding;
			for (int divider = 0; divider < pl.getDividerCount(); divider++) {
				for (int cell = 0; cell < pl.getCellCount(divider); cell++) {
					String cellID = pl.getCellID(divider, cell);
					// Panel chrome style is looked up per cell ID. Only the BrandingValue is
					// exported here, not the Style itself.
					style = bm.getSitePanelChromeStyle(site, cellID, false);
					if (style != null) {
						branding = new BrandingValue("site-panel-chrome-style", style, site, null, null, cellID, false);
						getMasterExporter().exportObject(branding);
					}
				}
			}
			// The page grid style is exported twice over, as a BrandingValue and as the Style
			// object it refers to.
			style = bm.getSitePageGridStyle(site, page);
			if (style != null) {
				branding = new BrandingValue("site-page-grid-style", style, site, null, page);
				getMasterExporter().exportObject(branding);
				getMasterExporter().exportObject(style);
			}
		}
	}

	private void visitPortletCategory(Page page, String siteUID) throws SiteException, PortletPersistenceException {
		// A SiteException or PortletPersistenceException raised while listing the UIDs ends this
		// method and is logged by visitPage. A single category that cannot be resolved only logs a
		// warning, and the loop goes on.
		for (Iterator i = XMLPortletCategoryExporter.getExportablePortletCategoryUIDs(page.getUID(), siteUID).iterator(); i.hasNext();) {
			String portletCategoryUID = (String) i.next();
			PortletCategory portletCategory = null;
			try {
				portletCategory = (PortletCategory) PortletCategoryManager.getInstance().getObjectFromUID(portletCategoryUID);
				getMasterExporter().exportObject(portletCategory);
			} catch (UIDException e) {
				getLogger().log(DeploymentLogger.WARNING, "Pages", page.getUID(), new FormattableString(page.getTitle(), Locale.US),
						new FormattableString(new StringBuffer().append("Cannot retrieve PortletCategory with UID ").append(portletCategoryUID).append(" for Export.").toString(), Locale.US));
			}
		}
	}

	/**
	 * Cache for the Class object used to build LOG.
	 */
	static Class xmlPageExporterClass;

	static Class pageClass;

	/**
	 * Turns a checked ClassNotFoundException into NoClassDefFoundError, so it can be used in
	 * static initialisers.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
