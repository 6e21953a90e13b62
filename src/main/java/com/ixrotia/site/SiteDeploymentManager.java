/*
 * Deploys, undeploys and exports site components for the deployment framework. A cluster
 * deployment request first loads up to four descriptor files from the archive, each only if it is
 * newer than the timestamp stored under its name in system settings. It then runs the archive's
 * stored site-export XML through a master importer built from a fixed list of importers. When the
 * overwrite property is on, it removes every site element whose UID was neither imported nor
 * listed as a dependent component. Export runs the other way: a master exporter writes the site,
 * and the matching archive is picked from its carrier.
 */
package com.ixrotia.site;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.XMLAuthorizationImporter;
import com.ixrotia.category.XMLCategoryImporter;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.AbstractDeploymentContext;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.ComponentDescriptor;
import com.ixrotia.deployment.ComponentManagementServiceProvider;
import com.ixrotia.deployment.ComponentTypeNotSupportedException;
import com.ixrotia.deployment.DeploymentContext;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.entity.XMLEntityImporter;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.XMLNavigationImporter;
import com.ixrotia.page.XMLPageImporter;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.categories.CategoryDescriptorException;
import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import com.ixrotia.repository.RepositoryElement;
import com.ixrotia.repository.RepositoryManager;
import com.ixrotia.repository.XMLRepositoryImporter;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.settings.XMLSettingsImporter;
import com.ixrotia.template.BrandingDescriptor;
import com.ixrotia.template.BrandingDescriptorException;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.Theme;
import com.ixrotia.template.ThemeDescriptor;
import com.ixrotia.template.ThemeDescriptorException;
import com.ixrotia.template.ThemePropertyDescriptor;
import com.ixrotia.template.ThemePropertyDescriptorException;
import com.ixrotia.template.XMLBrandingImporter;
import com.ixrotia.template.XMLThemeImporter;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.deployment.XMLPortletCategoryImporter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SiteDeploymentManager implements
		ComponentManagementServiceProvider {

	private static final LogWrapper LOG = new LogWrapper(SiteDeploymentManager.class, "com.ixrotia.site");

	/**
	 * Names of the descriptor resources that loadDescriptors looks up in the archive as TYPE_MISC
	 * resources; each is loaded at most once per file date, tracked through system settings.
	 */
	public static final String THEME_PROPERTY_DESCRIPTOR = "theme_property_descriptor.xml";
	public static final String THEME_DESCRIPTOR = "theme_descriptor.xml";
	public static final String MENU_DESCRIPTOR = "menu_descriptor.xml";
	public static final String DISPLAY_CATEGORY_DESCRIPTOR = "module_display_categories.xml";
	public static final String PAGE_DESCRIPTOR = "page_descriptor.xml";
	public static final String BRANDING_DESCRIPTOR = "system_branding_descriptor.xml";
	
	/**
	 * Property read by isSiteImportOverwrite; it decides whether elements missing from an import
	 * package are removed from the site afterwards.
	 */
	public static final String SITE_IMPORT_OVERWRITE_KEY = "portal.site.overwrite_on_import";

	/**
	 * The single component type handled here; getDeploymentRuleForType rejects any other string,
	 * and getComponentArchive checks the same literal against the site's UID type.
	 */
	private static final String[] SUPPORTED_TYPES = { "Sites" };

	/**
	 * Returns a String array containing the names of component types that this
	 * service provider can support
	 * 
	 */
	public String[] getSupportedComponentTypes() {
		// Hands out the shared array itself, so a caller writing into it would change what
		// getDeploymentRuleForType accepts.
		return SUPPORTED_TYPES;
	}

	/**
	 * Constructs a configuration from a DOM tree and returns it as a Serializable
	 * object. Separates the <site-export> element and returns it as an XML string.
	 * 
	 * @param node
	 *            the DOM tree containing the <site-export> node
	 * @return the configuration object for the component
	 */
	public Serializable constructConfigurationFromNode(Node node)
			throws UnrecognizedNodeException {
		// The serialized site-export element, with an XML declaration prepended, becomes the
		// descriptor's specialist configuration; addConfigurationToNode and
		// clusterDeploymentRequest parse this String back into a DOM.
		Node siteNode = DOMUtils.getChild(node, "site-export");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ DOMUtils.saveToString(siteNode);
		
		return xml;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixrotia.deployment.ComponentManagementServiceProvider#getDeploymentContext(com.ixrotia.deployment.AbstractComponentArchive)
	 */
	public DeploymentContext getDeploymentContext(
			AbstractComponentArchive archive) {
		// Every archive gets the same ServicesDeploymentContext instance, whose path getters all
		// return null.
		return context;
	}

	/**
	 * Adds the archive's site configuration as a <site-export> element to the
	 * given node and copies the site's title and description into the
	 * archive's descriptor.
	 * 
	 * @param archive
	 *            the current component being processed
	 * @param node
	 *            the DOM tree that will contain the <site-export> node
	 */
	public void addConfigurationToNode(AbstractComponentArchive archive,
			Node node) throws UnrecognizedNodeException {
		ComponentDescriptor cd = archive.getDescriptor();
		
		String xmlString = (String) cd
				.getSpecialistConfiguration();
		
		// The stored configuration is parsed into its own Document, so its root is copied into an
		// element created by the target node's owner document; DOM does not allow appending a node
		// that belongs to a different Document.
		Document doc = DOMUtils.getXMLDocumentFromText(xmlString);
		Element docElement = doc.getDocumentElement();
		Document parentDoc = DOMUtils.getOwnerDocument(node);
		Element topElement = parentDoc.createElement("site-export");
		DOMUtils.copyInto(docElement, topElement);
		node.appendChild(topElement);
		
		// correct titles
		DescriptorID did = cd.getDescriptorID();
		
		// The descriptor's component ID is the site UID, so the live site's current title and
		// description overwrite the descriptor's. If the UID no longer resolves, the exception is
		// swallowed and the descriptor keeps whatever title it had.
		String siteUID = did.getComponentID();
		try {
			Site site = (Site) UIDRegistry.getInstance().getObjectFromUID(siteUID);
			did.setTitle(site.getTitle());
			did.setDescription(site.getDescription());
		} catch (UIDException ex) {
			// it is ok to ignore, we should not have encountered this anyways
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixrotia.deployment.ComponentManagementServiceProvider#synchronizeResourcesFromEnvironment(com.ixrotia.deployment.AbstractComponentArchive)
	 */
	public void synchronizeResourcesFromEnvironment(
			AbstractComponentArchive archive) {
	}

	public void resourceChangeNotification(AbstractComponentArchive archive,
			AbstractComponentResource resource, int changeType) {
		System.out.println("got to the changeNotification ! ");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixrotia.deployment.ComponentManagementServiceProvider#clusterDeploymentRequest(com.ixrotia.deployment.AbstractComponentArchive)
	 */
	public void clusterDeploymentRequest(AbstractComponentArchive archive,
			int phase) throws DeploymentException {

		// Phase 1 is acknowledged without doing anything; loading, importing and cleanup all
		// happen in any other phase.
		if (phase == 1) {
			return;
		}

		// set up
		DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, archive,
				new FormattableString("ClusterDeploymentRequest being processed",
						Locale.US));

		// Descriptor files are loaded before the site XML is imported; a descriptor that fails to
		// load only logs a warning and does not stop the import.
		loadDescriptors(archive);

		ComponentDescriptor cd = archive.getDescriptor();
		String detail = (String) cd
				.getSpecialistConfiguration();
		Document xmlDocument = DOMUtils.getXMLDocumentFromText(detail);

		// The master importer is keyed by the site UID taken from the descriptor. Each registered
		// importer receives the master, and the master dispatches parts of the document to them.
		XMLMasterImporter masterImporter = new XMLMasterImporter(cd
				.getDescriptorID().getComponentID());
		masterImporter.add(new XMLCategoryImporter(masterImporter));
		masterImporter.add(new XMLRepositoryImporter(masterImporter));
		masterImporter.add(new XMLSiteImporter(masterImporter));
		masterImporter.add(new XMLPageImporter(masterImporter));
		masterImporter.add(new XMLNavigationImporter(masterImporter));
		masterImporter.add(new XMLThemeImporter(masterImporter));
		masterImporter.add(new XMLBrandingImporter(masterImporter));
		masterImporter.add(new XMLSettingsImporter(masterImporter));
		masterImporter.add(new XMLPortletCategoryImporter(masterImporter));
		masterImporter.add(new XMLAuthorizationImporter(masterImporter));
		masterImporter.add(new XMLEntityImporter(masterImporter));

		// The importer's log entries are copied to the default logger on both success and failure.
		// archive.deploy runs only after a successful import, and an ImportException is rethrown
		// as a DeploymentException before any cleanup happens.
		try {
			masterImporter.importObject(xmlDocument.getDocumentElement());
			DeploymentLogger.getDefaultLogger().addLogs(
					masterImporter.getDeploymentLogger().getLogs());
			archive.deploy();
		} catch (ImportException ie) {
			DeploymentLogger.getDefaultLogger().addLogs(
					masterImporter.getDeploymentLogger().getLogs());
			throw new DeploymentException(ie);
		}
		
		try {
			// Cleanup runs only when the overwrite property reads true; otherwise elements already
			// in the site but absent from the package are left in place.
			if (isSiteImportOverwrite()) {
				DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, archive,
						new FormattableString("Cleaning up imported site", Locale.US));
		
			Site site = (Site) UIDRegistry.getInstance().getObjectFromUID(
					cd.getDescriptorID().getComponentID());
		
			// The set of UIDs to keep is the union of the objects the importer created or updated
			// and the archive's dependent components. extractUIDs maps Modules dependents to their
			// portlet UIDs so those portlets are not treated as obsolete.
			Collection/* String */importedUIDs = new HashSet();
			importedUIDs.addAll(extractUIDs(masterImporter.getImportedObjects()));
			importedUIDs.addAll(extractUIDs(cd.getAllDependentComponents()));
			
			removeObsoleteElements(site, importedUIDs);
			
			DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, archive,
				new FormattableString("Done cleaning up", Locale.US));
			}
		} catch (SiteException ex) {
			throw new DeploymentException(ex);
		} catch (UIDException ex) {
			throw new DeploymentException(ex);
		}
	}
	
	/**
	 * Get the property for the overwrite behavior on import. When overwriting,
	 * we delete all objects not in the import package.
	 * 
	 * If the property is not set or cannot be read, it defaults to true.
	 * 
	 * @return false when set to false
	 * @return true otherwise
	 */
	public static boolean isSiteImportOverwrite() {
		// Starts at true so that a failed JNDI lookup leaves overwrite on. Boolean.valueOf is true
		// only for "true" in any letter case, so "TRUE" keeps cleanup on while "no" or "yes" both
		// turn it off; a missing property falls back to "true".
		boolean result = true;
		
		try {
			PortalInitialContext context = new PortalInitialContext();
        	PortalSystem system = (PortalSystem) context.lookup(PortalSystem.CONTEXT_URI);
        	result = Boolean.valueOf(system.getProperties().getProperty("portal.site.overwrite_on_import", "true"));
			  			
		} catch (NamingException ex) {
			LOG.warning("Cannot access system property portal.site.overwrite_on_import, defaulting to true", ex);
		}
		
		return result;
	}
	
	/**
	 * Collects UIDs only from objects that implement UniquelyIdentifiable and silently skips the
	 * rest; the HashSet drops duplicates.
	 */
	private Collection extractUIDs(Collection/* <? extends UniquelyIdentifiable> */objects) {
		Collection result = new HashSet();
		
		for (Iterator i = objects.iterator(); i.hasNext(); ) {
			Object object = i.next();
		
			if (object instanceof UniquelyIdentifiable) {
				result.add(((UniquelyIdentifiable) object).getUID());
			}
		}
		
		return result;
	}
	
	/**
	 * Uses each descriptor's component ID, except for "Modules" descriptors, whose ID is resolved
	 * to a portal bean and then to its portlet so the portlet UID is kept. When that lookup fails
	 * with any of the three caught exceptions, a debug line is logged and the original component
	 * ID is added instead.
	 */
	private Collection extractUIDs(DescriptorID[] descriptors) {
		Collection result = new HashSet();
		
		for (int i = 0; i < descriptors.length; i++) {
			String uid = descriptors[i].getComponentID();
			
			String uid_type = descriptors[i].getComponentType();
			if("Modules".equals(uid_type)){
				
				try{				
				Portlet portlet = PortalBeanRegistry.getInstance().getPortletFromPortalBean((PortalBean)UIDRegistry.getInstance().getObjectFromUIDandType(uid,uid_type));
				uid = portlet.getUID();
				} catch ( UIDException e ) {
					LOG.debug(("PortletUID not found for PortalBean:[" + uid + "]"),e);
				} catch ( PortletPersistenceException e ) {
					LOG.debug(("Portlet not found for PortalBean:[" + uid + "]"),e);
				} catch ( PortletResourceNotFoundException e ) {
					LOG.debug(("Portlet not found for PortalBean:[" + uid + "]"),e);
				}
			}
			
			result.add(uid);
		}
		
		return result;
	}
	
	/**
	 * Finds and deletes the elements which are not in the importedUIDs
	 * @param site
	 * @param importedUIDs
	 */	
	void removeObsoleteElements(Site site, Collection/* <String> */importedUIDs) throws SiteException, UIDException {
		// An element is removed only if all four tests pass: its UID is not in importedUIDs, the
		// registry does not flag it as a system object, and its UID type is neither "PortletType"
		// nor "epi:usergroup.standard".
		Iterator i = getAllElementsInSite(site).iterator();
		while (i.hasNext()) {
			UniquelyIdentifiable element = (UniquelyIdentifiable) i.next();
			
			if (! importedUIDs.contains(element.getUID())  && ! UIDRegistry.getInstance().isSystem(element) &&
					! element.getUIDType().equals("PortletType") && !element.getUIDType().equals("epi:usergroup.standard") ) {
				removeObsoleteElement(site, element);
			}
		}
	}
	
	/**
	 * Combines the site's own collection with every item of both the main and the required menu
	 * trees; the HashSet keeps an element found in more than one source only once.
	 */
	private Collection/*<UniquelyIdentifiable>*/ getAllElementsInSite(Site site) throws SiteException, UIDException {
		Collection result = new HashSet();
		
		result.addAll(site.toCollection());
		
		result.addAll(getMenuItems(site.getMenu()));
		result.addAll(getMenuItems(site.getRequiredMenu()));
		
		return result;
	}
	
	/**
	 * Walks a menu tree recursively. A null item yields an empty set, a plain item yields itself,
	 * and a Menu yields itself plus all of its descendants, so one call on a root collects the
	 * whole tree.
	 */
	private Collection getMenuItems(MenuItem menuItem) {
		Collection result = new HashSet();
		
		if (menuItem != null) {
			result.add(menuItem);
		}
		if (menuItem instanceof Menu) {
			for (Enumeration e = ((Menu) menuItem).getMenuItems(); e.hasMoreElements(); ) {
				result.addAll(getMenuItems((MenuItem) e.nextElement()));
			}
		} 
		
		return result;
	}
	
	/**
	 * An element may match more than one check, and each matching step runs in this order.
	 * Permissions are revoked first. Repository elements are then removed from the site and
	 * deleted if unused. Menu items are deleted outright.
	 */
	private void removeObsoleteElement(Site site, UniquelyIdentifiable element) {
		if (element instanceof Permissionable) {
			revokePermissions(site, (Permissionable) element);
		}
		if (element instanceof RepositoryElement) {
			removeFromSite(site, (RepositoryElement) element);
			deleteIfUnused((RepositoryElement) element);
		}
		if (element instanceof MenuItem) {
			deleteMenu((MenuItem) element);
		}
	}
	
	private void revokePermissions(AuthorizationContext site, Permissionable element) {
		try {
			// Revokes the element's permissions within the site's authorization context. Success
			// is logged at warning level so import cleanup is visible in the log; a failure is
			// logged and the removal continues.
			AuthorizationManager.getAuthorizationManager().revoke(element, site);
			
			LOG.warning("[Site] [Import] Revoked permissions on " + element.getUID() + " in context " + site.getUID());
		} catch (AuthorizationException ex) {
			LOG.warning("[Site] [Import] Cannot revoke permissions on " + element.getUID() + " in context " + site.getUID(), ex);
		}
	}
	
	private void removeFromSite(Site site, RepositoryElement element) {
		try {
			// The removal and the unsharing of every inbound share of the element run in one site
			// transaction and are committed together. A SiteException is logged and leaves the
			// element in the site.
			SiteTransaction st = SiteManager.getInstance().createSiteTransaction();
			site.remove(st, element);
			for (Iterator i = site.buildInboundSiteShares(element.getUID()).iterator(); i.hasNext(); ) {
				((SiteShare) i.next()).unshare(st, false);
			}
			st.commit();
			
			LOG.warning("[Site] [Import] Removed " + element.getUID() + " from site " + site.getUID());
		} catch (SiteException ex) {
			LOG.warning("[Site] [Import] Cannot remove " + element.getUID() + " from site " + site.getUID(), ex);
		}
	}
	
	private void deleteIfUnused(RepositoryElement element) {
		// The registry object is deleted only when the repository reports no entry for its UID
		// after the removal above; otherwise it stays in the registry.
		if (! RepositoryManager.getInstance().contains(element.getUID(), (String) null, (String) null)) {
			try {
				UIDRegistry.getInstance().deleteObjectFromUID(element.getUID());
				
				LOG.warning("[Site] [Import] Deleted " + element.getUID() + " which is no longer in use");
			} catch (UIDException ex) {
				LOG.warning("[Site] [Import] Cannot delete " + element.getUID() + " which is no longer in use", ex);
			}
		}				
	}
	
	private void deleteMenu(MenuItem element) {
		try {
			// Menu items are deleted from the registry with no usage check; a UIDException is
			// logged and the item remains.
			UIDRegistry.getInstance().deleteObjectFromUID(element.getUID());
			
			LOG.warning("[Site] [Import] Deleted menu item "+ element.getUID() + " which is no longer in use");
		} catch (UIDException ex) {
			LOG.warning("[Site] [Import] Cannot delete menu item " + element.getUID() + " which is no longer in use", ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixrotia.deployment.ComponentManagementServiceProvider#serverDeploymentRequest(com.ixrotia.deployment.AbstractComponentArchive)
	 */
	public void serverDeploymentRequest(AbstractComponentArchive archive,
			int phase) throws DeploymentException {
		// not used
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixrotia.deployment.ComponentManagementServiceProvider#clusterUndeploymentRequest(com.ixrotia.deployment.AbstractComponentArchive)
	 */
	public void clusterUndeploymentRequest(AbstractComponentArchive archive,
			int phase) throws DeploymentException {
		// As in deployment, phase 1 returns at once and the work is done in any other phase.
		if (phase == 1) {
			return;
		}
		String uid = archive.getDescriptor().getDescriptorID()
				.getComponentID();
		try {
			// The site's console theme, if any, is deleted before the site itself. When no site
			// exists for the UID, nothing is deleted but archive.deploy still runs with the shared
			// context. A UIDException is logged as a warning and rethrown as a
			// DeploymentException.
			Site site = SiteManager.getInstance().getSite(uid);
			if (site != null) {
				Theme theme = BrandingManager.getInstance().getSiteConsoleTheme(
						site);
				if (theme != null)
					UIDRegistry.getInstance().deleteObjectFromUID(theme.getUID());
				UIDRegistry.getInstance().deleteObjectFromUID(site.getUID());
			}
			archive.deploy(context);
		} catch (UIDException ex) {
			DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, ex, archive,
					new FormattableString("Site cannot be undeployed", Locale.US));
			throw new DeploymentException(ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixrotia.deployment.ComponentManagementServiceProvider#serverUndeploymentRequest(com.ixrotia.deployment.AbstractComponentArchive)
	 */
	public void serverUndeploymentRequest(AbstractComponentArchive archive,
			int phase) throws DeploymentException {
		// not used here
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixrotia.deployment.ComponentManagementServiceProvider#archiveArrivalNotification(com.ixrotia.deployment.AbstractComponentArchive,
	 *      java.util.List)
	 */
	public void archiveArrivalNotification(AbstractComponentArchive archive,
			List peers) {
		System.out.println("archiveArrivalNotification [" + archive.getArchiveID()
				+ "]");
		Iterator it = peers.iterator();
		while (it.hasNext()) {
			AbstractComponentArchive peer = (AbstractComponentArchive) it.next();
		}
	}

	/**
	 * The four descriptors are handled the same way and independently: a missing resource is
	 * skipped, and one already loaded at its current file date is skipped. A successful load is
	 * timestamped through markAsLoaded. Any descriptor, IO or archive exception is only logged as
	 * a warning and leaves the file unmarked, so it is tried again on the next deployment.
	 */
	private void loadDescriptors(AbstractComponentArchive archive) {

		// deal with theme property descriptor
		AbstractComponentResource themePropertyResource = archive
				.getComponentResource(THEME_PROPERTY_DESCRIPTOR,
						AbstractComponentResource.TYPE_MISC);
		if (themePropertyResource != null && !isLoaded(themePropertyResource)) {
			try {
				ThemePropertyDescriptor.loadDescriptor(themePropertyResource
						.getContentAsStream());
				markAsLoaded(themePropertyResource);
				DeploymentLogger.getDefaultLogger()
						.log(
								DeploymentLogger.INFORMATION,
								archive,
								new FormattableString(
										"ThemePropertyDescriptor successfully loaded from XML file: ["
												+ themePropertyResource.getName() + "].",
										Locale.US));
			} catch (ThemePropertyDescriptorException ex) {
				DeploymentLogger.getDefaultLogger().log(
						DeploymentLogger.WARNING,
						archive,
						new FormattableString(
								"ThemePropertyDescriptor not loaded from XML file: ["
										+ themePropertyResource.getName() + "].",
								Locale.US));
			} catch (IOException ex) {
				DeploymentLogger.getDefaultLogger().log(
						DeploymentLogger.WARNING,
						archive,
						new FormattableString(
								"ThemePropertyDescriptor not loaded from XML file: ["
										+ themePropertyResource.getName() + "].",
								Locale.US));
			} catch (ArchiveException ex) {
				DeploymentLogger.getDefaultLogger().log(
						DeploymentLogger.WARNING,
						archive,
						new FormattableString(
								"ThemePropertyDescriptor not loaded from XML file: ["
										+ themePropertyResource.getName() + "].",
								Locale.US));
			}
		}

		// deal with theme descriptor
		AbstractComponentResource themeResource = archive.getComponentResource(
				THEME_DESCRIPTOR, AbstractComponentResource.TYPE_MISC);
		
		if (themeResource != null && !isLoaded(themeResource)) {
			try {
				ThemeDescriptor.loadDescriptor(themeResource.getContentAsStream());
				
				markAsLoaded(themeResource);
				DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, archive,
						new FormattableString("ThemeDescriptor successfully loaded from XML file: ["
														+ themeResource.getName() + "].", Locale.US));
			} catch (ThemeDescriptorException ex) {
				DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, archive,
								new FormattableString("ThemeDescriptor not loaded from XML file: ["
														+ themeResource.getName() + "].", Locale.US));
			} catch (IOException ex) {
				DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, archive,
						new FormattableString("ThemeDescriptor not loaded from XML file: ["
												+ themeResource.getName() + "].", Locale.US));
			} catch (ArchiveException ex) {
				DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, archive,
						new FormattableString("ThemeDescriptor not loaded from XML file: ["
												+ themeResource.getName() + "].", Locale.US));
			}
		}
		
		// deal with display categories descriptor
		AbstractComponentResource displayCategoryResource = archive.getComponentResource(DISPLAY_CATEGORY_DESCRIPTOR, AbstractComponentResource.TYPE_MISC);
		if (displayCategoryResource != null && !isLoaded(displayCategoryResource)) {
			try {
				DisplayCategoryManager.getInstance().loadDescriptorFromServer(displayCategoryResource.getContentAsStream());
				markAsLoaded(displayCategoryResource);
				DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, archive,
						new FormattableString("DisplayCategoryManager successfully loaded descriptor from XML file: ["
												+ displayCategoryResource.getName() + "].", Locale.US));
			} catch (CategoryDescriptorException ex) {
				DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, archive,
						new FormattableString("DisplayCategoryManager did not load descriptor from XML file: ["
												+ displayCategoryResource.getName() + "].", Locale.US));
			} catch (IOException ex) {
				DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, archive,
						new FormattableString("DisplayCategoryManager did not load descriptor from XML file: ["
												+ displayCategoryResource.getName() + "].", Locale.US));
			} catch (ArchiveException ex) {
				DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, archive,
						new FormattableString("DisplayCategoryManager did not load descriptor from XML file: ["
												+ displayCategoryResource.getName() + "].", Locale.US));
			}
		}

		// deal with branding descriptor
		AbstractComponentResource brandingResource = archive
				.getComponentResource(BRANDING_DESCRIPTOR,
						AbstractComponentResource.TYPE_MISC);
		if (brandingResource != null && !isLoaded(brandingResource)) {
			try {
				BrandingDescriptor.loadDescriptor(brandingResource
						.getContentAsStream());
				markAsLoaded(brandingResource);
				DeploymentLogger.getDefaultLogger()
						.log(
								DeploymentLogger.INFORMATION,
								archive,
								new FormattableString(
										"BrandingDescriptor successfully loaded descriptor from XML file: ["
												+ brandingResource.getName() + "].",
										Locale.US));
			} catch (BrandingDescriptorException ex) {
				DeploymentLogger.getDefaultLogger().log(
						DeploymentLogger.WARNING,
						archive,
						new FormattableString(
								"BrandingDescriptor did not load descriptor from XML file: ["
										+ brandingResource.getName() + "].", Locale.US));
			} catch (IOException ex) {
				DeploymentLogger.getDefaultLogger().log(
						DeploymentLogger.WARNING,
						archive,
						new FormattableString(
								"BrandingDescriptor did not load descriptor from XML file: ["
										+ brandingResource.getName() + "].", Locale.US));
			} catch (ArchiveException ex) {
				DeploymentLogger.getDefaultLogger().log(
						DeploymentLogger.WARNING,
						archive,
						new FormattableString(
								"BrandingDescriptor did not load descriptor from XML file: ["
										+ brandingResource.getName() + "].", Locale.US));
			}
		}

	}

	private boolean isLoaded(AbstractComponentResource resource) {
		// Starts at true, so when system settings are null or throw a SettingsException the file
		// counts as loaded and is not reloaded.
		boolean result = true;
		
		// check the system settings to see if the file has been loaded or not.
		try {
			Settings systemSettings = SettingsManager.getInstance()
					.getSystemSettings();
			if (systemSettings != null) {
				String loadedString = systemSettings.getSetting(resource
						.getName());
				if (loadedString != null) {
					try {
						long timesetting = Long.parseLong(loadedString);
						// The stored value is a file date in milliseconds. With "1000" stored, a
						// file dated 1500 gives false and is reloaded, while one dated 1000 or
						// earlier gives true. A missing or non-numeric setting also gives false.
						result = resource.getFileDate().getTime() <= timesetting;
					} catch (NumberFormatException ex) {
						result = false;
					}
				} else {
					result = false;
				}
			}
		} catch (SettingsException ex) {
			LOG.error("[SiteDeploymentManager][isLoaded] System Settings failed", ex);
		}
		
		return result;
	}
	
	private void markAsLoaded(AbstractComponentResource resource) {
		try {
			Settings systemSettings = SettingsManager.getInstance()
					.getSystemSettings();
			if (systemSettings != null) {
				// Stores the file date, not the current time, under the resource name, which is
				// what isLoaded compares against. When saving fails, the error is logged and the
				// descriptor is loaded again on the next deployment.
				systemSettings.setSetting(resource.getName(), String.valueOf(resource.getFileDate().getTime()));
				systemSettings.save();
				LOG.info("Settings " + resource.getName() + " saved");
			}
		} catch (SettingsException ex) {
			LOG.error("[SiteDeploymentManager][timestampDescriptor] System Settings failed", ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixrotia.deployment.ComponentManagementServiceProvider#getDeploymentRuleForType(java.lang.String)
	 */
	public int getDeploymentRuleForType(String type) {
		// Any type outside SUPPORTED_TYPES raises IllegalArgumentException; the one supported type
		// always gets the rule value 2.
		List typelist = Arrays.asList(SUPPORTED_TYPES);
		if (!typelist.contains(type)) {
			throw new IllegalArgumentException("type[ " + type
					+ " ] is not supported by the service provider");
		}
		return 2;
	}

	/**
	 * Created once per manager and shared by getDeploymentContext and clusterUndeploymentRequest.
	 */
	private DeploymentContext context = new ServicesDeploymentContext();

	/**
	 * Returns null for the web root, the JSP root and every logical misc directory.
	 */
	private class ServicesDeploymentContext extends AbstractDeploymentContext {

		/*
		 * @see com.ixrotia.deployment.DeploymentContext#getWebRootDeploymentPath()
		 */
		public String getWebRootDeploymentPath() {
			return null;
		}

		/*
		 * @see com.ixrotia.deployment.DeploymentContext#getJSPRootDeploymentPath()
		 */
		public String getJSPRootDeploymentPath() {
			return null;
		}

		/*
		 * @see com.ixrotia.deployment.DeploymentContext#getMiscDeploymentPath(java.lang.String)
		 */
		public String getMiscDeploymentPath(String logicalDirectory) {
			return null;
		}
	}

	/**
	 * Exports the given site and returns its component archive
	 * 
	 * @param site
	 *            The site to export
	 * @param majorVersion
	 *            Major version of the component
	 * @param minorVersion
	 *            Minor version of the component
	 * @param update
	 *            Build of the component
	 * @return The archive of the exported site, or null if none was produced
	 * @throws DeploymentException
	 *             if the export fails
	 */
	public AbstractComponentArchive getComponentArchive(UniquelyIdentifiable site,
			int majorVersion, int minorVersion, String update)
			throws DeploymentException {
		// A null site raises IllegalArgumentException, and any UID type other than "Sites" raises
		// ComponentTypeNotSupportedException; both checks run before any document is created.
		if (site == null) {
			throw new IllegalArgumentException(
					"Cannot pass null site to SiteDeploymentManager to export");
		}
		if (!"Sites".equals(site.getUIDType())) {
			throw new ComponentTypeNotSupportedException(
					"SiteDeploymentManager cannot export " + site.getUIDType());
		}
		Document xmlDocument = DOMUtils.createDocument();

		// The exporter writes into a fresh Document and is keyed by the site UID, which is used
		// again below to fetch the carrier.
		XMLMasterExporter masterExporter = new XMLMasterExporter(xmlDocument,
				majorVersion, minorVersion, update,
				1, site.getUID());

		// Exporters needed by a site
		masterExporter.add("com.ixrotia.category.XMLCategoryExporter");
		masterExporter.add("com.ixrotia.navigation.XMLNavigationExporter");
		masterExporter.add("com.ixrotia.page.XMLPageExporter");
		masterExporter.add("com.garderen.portal.portlet.management.external.deployment.XMLPortletExporter");
		masterExporter.add("com.ixrotia.repository.XMLRepositoryExporter");
		masterExporter.add("com.ixrotia.settings.XMLSettingsExporter");
		masterExporter.add("com.ixrotia.site.XMLSiteExporter");
		masterExporter.add("com.ixrotia.template.XMLTemplateExporter");
		masterExporter.add("com.ixrotia.template.XMLBrandingExporter");
		masterExporter.add("com.ixrotia.template.XMLThemeExporter");
		masterExporter
				.add("com.garderen.portal.portlet.management.external.deployment.XMLPortletCategoryExporter");
		masterExporter.add("com.ixrotia.authorization.XMLAuthorizationExporter");
		masterExporter.add("com.ixrotia.entity.XMLEntityExporter");

		masterExporter.exportObject(site, true);

		ComponentArchiveCarrier carrier = masterExporter
				.getComponentArchiveCarrier(site.getUID());
		// Exporter logs are appended to the default logger before the archive is selected, so they
		// are recorded even when no archive matches.
		DeploymentLogger.getDefaultLogger().addLogs(
				masterExporter.getDeploymentLogger().getLogs());

		// Picks the first non-null archive of the site's type whose component ID equals the site
		// UID. If the carrier holds only archives for other UIDs, null is returned instead of
		// throwing.
		AbstractComponentArchive result = null;
		List archives = carrier.getArchivesByType(site.getUIDType());
		Iterator i = archives.iterator();
		while (i.hasNext()) {
			AbstractComponentArchive archive = (AbstractComponentArchive) i.next();
			if (archive != null && archive.getDescriptor().getDescriptorID().getComponentID().equals(site.getUID())) {
				result = archive;
				break;
			}
		}
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixrotia.deployment.ComponentManagementServiceProvider#getDeploymentScope(com.ixrotia.deployment.AbstractComponentArchive)
	 */
	public int getDeploymentScope(AbstractComponentArchive archive) {
		// The archive is not inspected; every site archive gets the same scope value.
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixrotia.deployment.ComponentManagementServiceProvider#getSupportedDeploymentPhases(com.ixrotia.deployment.AbstractComponentArchive)
	 */
	public int getSupportedDeploymentPhases(AbstractComponentArchive archive) {
		// The archive is not inspected; every archive reports the same phase value.
		return 2;
	}
}
