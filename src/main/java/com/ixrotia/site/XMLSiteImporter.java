/*
 * Imports a "site-list" node from a deployment document. Each "site" child becomes a Site object:
 * if its uid is already registered, that Site is updated in place, and otherwise a new Site is
 * created through a site transaction. After that, the site's default locale and its My Pages
 * display-category relationships are attached, and the site is added to the imported objects. A
 * failure on one site is logged with that site's uid and title, and the loop moves on to the next
 * site.
 */
package com.ixrotia.site;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.XMLImporterBase;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.i18n.locale.LocaleException;
import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.mypage.internal.MyPageManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.deployment.XMLPortletCategoryImporter;
import com.garderen.portal.util.StringUtils;

import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Import a site list from the supplied input.
 */

public class XMLSiteImporter extends XMLImporterBase {

	/**
	 * Construct a XMLSiteImporter.
	 *
	 * @param importer containing master importer.
	 */

	public XMLSiteImporter(XMLMasterImporter importer) {
		super(importer);
	}
    
	// Node names handled by this importer.
	public Collection getResponsibilities() {
		return Collections.singleton("site-list");
	}

	/**
	 * Lists the node types this importer depends on; sites refer to repository, menu and
	 * display-category uids taken from these lists.
	 */
	public Collection getDependencies() {
		Collection result = new LinkedList();
		result.add("repository-list");
		result.add("preferences");
		result.add("menu-list");
		result.add("entity-list");
		result.add("display-category-list");
		return result;
	}

	// Import a site-list.
	public void importObject(Node value) throws ImportException {
		// Any other node name is ignored without a log entry.
		if ("site-list".equals(value.getNodeName())) {
			NodeList list = value.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				{
					// Only children named "site" are imported, so whitespace text nodes and other
					// elements between sites are skipped.
					if ("site".equals(list.item(i).getNodeName())) {
						// Only ImportException is caught here, so a failed site is logged and the
						// remaining sites are still imported.
						try {
							importSite(list.item(i));
						} catch (ImportException e) {
							// When the wrapped cause is DNSNameAlreadyInUseException the log entry
							// says so; any other cause is logged with an empty message.
							if(e.getCause() instanceof DNSNameAlreadyInUseException){
								logFailure(list.item(i), e, "DNS Name already in use");
							}
								
							else
								logFailure(list.item(i), e, "");
						}

					}
				}
			}
		}
	}

	private void logFailure(Node node, Throwable e, String message) {
		// Reads uid and title straight from the node, so the log entry can be written even when no
		// Site object was built.
		String uid = DOMUtils.getChildValue(node, "uid");    	
		String title = DOMUtils.getChildValue(node, "title");
		getLogger().logFailure(e, "Sites", uid, new FormattableString(title, Locale.US), new FormattableString(message, Locale.US));
	}
	
	// Import an individual site.
	void importSite(Node siteNode) throws ImportException {
		String uid = DOMUtils.getChildValue(siteNode, "uid");
		String mainRepositoryUID = DOMUtils.getChildValue(siteNode, "main-repository-uid");
		String sharedRepositoryUID = DOMUtils.getChildValue(siteNode, "shared-repository-uid");
		String menuUID = DOMUtils.getChildValue(siteNode, "menu-uid");
		String requiredMenuUID = DOMUtils.getChildValue(siteNode, "required-menu-uid");
		int requiredMenuPosition = Integer.parseInt(DOMUtils.getChildValue(siteNode, "required-menu-position"));
		String adminGroupUID = DOMUtils.getChildValue(siteNode, "admin-group-uid");
		String newUsersGroupUID = DOMUtils.getChildValue(siteNode, "new-users-group-uid");
		String selfRegisteredGroupUID = DOMUtils.getChildValue(siteNode, "self-registered-group-uid");
		String settingsUID = DOMUtils.getChildValue(siteNode, "settings-uid");
		String title = DOMUtils.getChildValue(siteNode, "title");
		String dnsName = DOMUtils.getChildValue(siteNode, "dns-name");
		// The zombie flag and exclusive menu mode are set by whether the element yields a non-null
		// value, not by its text, so a value of "false" still turns them on.
		boolean zombie = (DOMUtils.getChildValue(siteNode, "zombie") != null);
		String description = DOMUtils.getChildValue(siteNode, "description");
		boolean exclusiveMenuMode = (DOMUtils.getChildValue(siteNode, "exclusive-menu-mode") != null);
		String groupPrecedenceUID = DOMUtils.getChildValue(siteNode, "group-precedence-uid");
		String localeString = DOMUtils.getChildValue(siteNode, "site-default-locale");
		String type = DOMUtils.getChildValue(siteNode, "type");
		String createdDateString = DOMUtils.getChildValue(siteNode, "created-date");
		// A blank required-menu-uid, including whitespace only, is stored as null.
		if(StringUtils.isEmptyIgnoreWhitespace(requiredMenuUID))
			requiredMenuUID = null;
		// The type default of "enduser" only reaches new sites, because the update path never sets
		// a type.
		if(type == null)
			type = "enduser";
		// A missing or malformed created-date becomes the current time. An existing site keeps its
		// date when created-date is missing.
		Date createdDate = parseDate(createdDateString);
		
		Site site = null;
		try{
		    // When the uid is unknown, getObjectFromUID throws UIDException, which sends control
		    // to the creation branch below. The cast assumes the registered object is a Site.
		    site = (Site)UIDRegistry.getInstance().getObjectFromUID(uid);
		    site.setMainRepositoryUID(mainRepositoryUID);
		    site.setSharedRepositoryUID(sharedRepositoryUID);
		    site.setMenuUID(menuUID);
		    site.setRequiredMenuUID(requiredMenuUID);
		    site.setRequiredMenuPosition(requiredMenuPosition);
		    site.setAdminGroupUID(adminGroupUID);
		    site.setNewUsersGroupUID(newUsersGroupUID);
		    site.setSelfRegisteredGroupUID(selfRegisteredGroupUID);
		    site.setSettingsUID(settingsUID);
		    site.setTitle(title);
		    site.setDNSName(dnsName);
		    site.setZombie(zombie);
		    site.setDescription(description);
		    // A site is in exclusive menu mode or combined menu mode, so one of the two setters is
		    // always called.
		    if(exclusiveMenuMode)
		        site.setExclusiveMenuMode();
		    else
                site.setCombinedMenuMode();
		    site.setGroupPrecedenceUID(groupPrecedenceUID);
		    // The create date is overwritten only when created-date was given; otherwise parseDate
		    // would have put the current time over the stored date.
		    if (!StringUtils.isEmptyIgnoreWhitespace(createdDateString))
		        site.setCreateDate(createdDate);
		}catch (UIDException ex){
			// The site does not exist yet, so create it.
			try {
				// The new site is persisted only by create followed by commit on this transaction.
				SiteTransaction st = SiteManager.getInstance().createSiteTransaction();
				site = new Site(uid, mainRepositoryUID, sharedRepositoryUID, menuUID, requiredMenuUID, requiredMenuPosition,
						adminGroupUID, newUsersGroupUID, selfRegisteredGroupUID, settingsUID, title, dnsName, zombie, description, exclusiveMenuMode, groupPrecedenceUID, type, createdDate);
				st.create(site);
				st.commit();
			} catch (SiteException ex2) {
				// A creation failure is wrapped so that importObject logs it and goes on with the
				// next site.
				throw new ImportException(ex2);
			}
		}catch (SiteException se){
			// A SiteException thrown by one of the setters is also wrapped, and the update stops
			// at that setter.
			throw new ImportException(se);
		}

		// A locale that cannot be parsed is logged as an error but does not fail the import; the
		// site keeps whatever default locale it had.
		if (localeString != null) {
			try {
				Locale siteDefaultLocale = LocaleManager.getLocaleFromString(localeString); 
				site.setDefaultLocale(siteDefaultLocale);
			}
			catch (LocaleException le) {
				getLogger().log(DeploymentLogger.ERROR, "Sites", site.getUID(), new FormattableString(title, Locale.US), new FormattableString("Failed to set site default locale", Locale.US));
			}
		}
		
                Node myPagesNode = DOMUtils.getChild(siteNode, "my-pages") ;
                Node disCatNode = DOMUtils.getChild(myPagesNode, "display-category-list") ;
                // When there is no display-category-list, the list stays null and numDisCat below
                // becomes 0, so the loop does nothing.
                NodeList disCatNodeList = disCatNode == null ? null : DOMUtils.getNodesByName(disCatNode, "display-category");
                
                int numDisCat = disCatNodeList == null ? 0 : disCatNodeList.getLength();
                // The My Pages page id is looked up once and shared by every display-category
                // relationship of this site.
                String pageUID = MyPageManager.getInstance().getIDForDisplayCategories();
                for (int i=0; i<numDisCat; i++) {
                    String portletCategorUID = DOMUtils.getChildValue(disCatNodeList.item(i), "display-category-uid");
                    try {
                        String siteUID = site.getUID();
                        // Each display category is linked to the My Pages page for this site. A
                        // failure is logged per category, and the loop goes on with the next one.
                        XMLPortletCategoryImporter.importPageRelationship(portletCategorUID, pageUID, siteUID);
                    } catch (UIDException uidex) {
                	getLogger().log(DeploymentLogger.ERROR, "Sites", site.getUID(), new FormattableString(title, Locale.US), new FormattableString("Failed to import MyPages Portlet Category Page Relationships.", Locale.US));
                    } catch (SiteException siteex) {
                	getLogger().log(DeploymentLogger.ERROR, "Sites", site.getUID(), new FormattableString(title, Locale.US), new FormattableString("Failed to import MyPages Portlet Category Page Relationships.", Locale.US));
                    } catch (PortletException pex) {
                	getLogger().log(DeploymentLogger.ERROR, "Sites", site.getUID(), new FormattableString(title, Locale.US), new FormattableString("Failed to import MyPages Portlet Category Page Relationships.", Locale.US));
                    }
                }
		
		// Both an updated site and a newly created site reach this line, unless an ImportException
		// was thrown earlier.
		getImportedObjects().add(site);
	}

	// Parses the date, falling back to the current date when it is missing or malformed.
	private Date parseDate(String dateString) {
		// For example, null, "" or "  " skip parsing, and text the date format rejects throws a
		// ParseException that is swallowed. In both cases the result stays null and becomes the
		// current time.
		Date result = null;
		try {
			if (!StringUtils.isEmptyIgnoreWhitespace(dateString)) {
				result = DOMGenerator.dateFormat().parse(dateString);
			}
		}
		catch (ParseException ex) {
		}
		if (result == null) {
			result = new Date();
		}
		return result;
	}

    /**
     * Caches the Class object for this importer so that LOG below resolves it only when the field
     * is still null.
     */
    static Class siteImporterClass ;
    private static final LogWrapper LOG = new LogWrapper(siteImporterClass == null ? (siteImporterClass = loadClass("com.ixrotia.site.XMLSiteImporter")) : siteImporterClass, "com.ixrotia.site") ;

    /**
     * Loads the class by name; a ClassNotFoundException is rethrown as NoClassDefFoundError
     * carrying the same message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());

        }
   }
    
}
