package com.ixrotia.common.website;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionList;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.PermissionableSet;
import com.ixrotia.authorization.Policy;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.DomainUtils;
import com.ixrotia.common.listgenerator.filter.PermissionFilter;
import com.ixrotia.common.listgenerator.filter.PermissionFilterFactory;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.internal.WebUtils;
import com.garderen.portal.website.admin.util.display.AdminDisplayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A helper class to handle work with Sites, including sharing between Sites, and granting permission
 * to share. 
 */
public class SiteUtils {

	//LOGGER
	private static final LogWrapper LOG = new LogWrapper(
		(SiteUtils.siteUtilsClass == null ? (siteUtilsClass = classForName("com.ixrotia.common.website.SiteUtils")) : SiteUtils.siteUtilsClass), 
		"com.ixrotia.common.website" );

  /* Begin Admin console settings keys */
  protected static final String ADMIN_CONSOLE_APPEARANCE_SETTING = "admin_console_appearance_setting";
  /**
   * A user property that holds a Site ID, read by resolveSite as the user's primary Site.
   */
  protected static final String USER_PRIMARY_SITE_ID = "primary_site_id";

	 /**
    *  Flag indicating that a Site will inherit its admin console appearance settings from its parent Site
    */
  public final static String INHERIT_ADMIN_CONSOLE_APPEARANCE = "inherit_admin_console_appearance";

	 /**
    *  Flag indicating that a Site will use custom admin console appearance settings.
    */
  public final static String USE_CUSTOM_ADMIN_CONSOLE_APPEARANCE =
    "use_custom_admin_console_appearance";

	 /**
    * The hexadecimal setting string for the table header color of the administration console for a site
    */
  public final static String ADMIN_CONSOLE_TABLE_HEADER_COLOR =
    "admin_console_table_header_color";

	 /**
    * The hexadecimal setting string for the admin console's first accent color
    */
  public final static String ADMIN_CONSOLE_ACCENT_COLOR_ONE =
    "admin_console_accent_color_one";

	 /**
    * The hexadecimal setting string for the admin console's second accent color
    */
  public final static String ADMIN_CONSOLE_ACCENT_COLOR_TWO =
    "admin_console_accent_color_two";

	 /**
    * The hexadecimal setting string for the admin console's trail background
    */
  public final static String ADMIN_CONSOLE_TRAIL_BACKGROUND =
    "admin_console_trail_background";

	 /**
    * The hexadecimal setting string for the admin console's shadow line
    */
  public final static String ADMIN_CONSOLE_SHADOW_LINE =
    "admin_console_shadow_line";

	 /**
    * The hexadecimal setting string for the admin console's link color
    */
  public final static String ADMIN_CONSOLE_LINK_COLOR = "admin_console_link_color";
  /**
   * Used to build the redirect paths in getPortalRedirectURL.
   */
  public final static String SITE_SERVLET_PATH = "/site";
  public final static String SYSTEM_SERVLET_PATH = "/system";

	 /* End Admin Console Settings Keys */

  private SiteUtils() {
    super();
  }

  public static boolean usesCustomAdminConsoleAppearance(Site site) {
    return AdminDisplayUtils.usesCustomAdminConsoleAppearance(site);
  }

  public static void setAdminConsoleAppearance(Site site, String appearance) {
    AdminDisplayUtils.setAdminConsoleAppearance(site, appearance);
  }

  /**
   * Returns the parent Site of the input Site
   *
   * @return Site -- the parent Site of the input Site, will return <code>null</code>
   * if site has not parent.
   * @param site com.ixrotia.site.Site -- the child Site
   */
  public static Site getParentSite(Site site) {

    // Argument checking.
    if ( site == null ) {
      throw new IllegalArgumentException("SiteUtils.getParentSite: " +
      "site parameter was null");
    }

    // Local variables.
    Site foundSite = null;
    Site s = null;

    // Get the parent Site's admin group of the input Site.
    try {
      // The parent Site's admin group is stored as a child entity of this Site's admin group, so
      // the lookup goes through getChildren even though it finds a parent.
      ParentEntity parentSiteAdminGroup = (ParentEntity) site.getAdminGroup();
      Set parentAdminGroups = parentSiteAdminGroup.getChildren(
        parentSiteAdminGroup.getEntityType(), // type
        false // return direct children only
      );

      // There should be only one parent Site Admin Group.
      Entity parentAdminGroup = null;
      // If there are several direct children, only the first one from the iterator is used. If
      // there are none, the result is null.
      if ( !parentAdminGroups.isEmpty() ) {
        parentAdminGroup = (Entity) parentAdminGroups.iterator().next();
      }

      // OK, so we have the Admin Group of the Site which is the parent of
      // the input Site.  Now we need to figure out which Site this Group
      // belongs to.  We do this by iterating over all the Sites in the
      // system.
      if ( parentAdminGroup != null ) {
        Collection all = SiteManager.getInstance().getAllSitesByType(
          "enduser"
        );
        Iterator i = all.iterator();
        while ( foundSite == null && i.hasNext() ) {
          s = (Site) i.next();
          if ( parentAdminGroup.getUID().equals(s.getAdminGroupUID()) ) {
            foundSite = s;
          }
        }
      }
    } catch ( Exception e ) {
      LOG.error("Unable to determine parent Site of Site, " +
        site.getTitle() + ".", e);
    }

    // Any failure during the lookup is logged and gives null, the same result as a Site that has
    // no parent.
    return foundSite;
  }

  /**
   * Returns a List of the child Sites of the input Site.  An empty List is
   * returned when there are no child Sites.
   *
   * @return java.util.List -- a List of Sites that are children of
   *                           the input Site;  will be empty if no child Sites
   * @param site com.ixrotia.site.Site -- the parent Site whose child Sites
   *                                         we are looking for
   */
  public static List getChildSites(Site site) {

    // Argument checking.
    if ( site == null ) {
      throw new IllegalArgumentException("SiteUtils.getChildSites: " +
      "site parameter was null");
    }

    // Local variables.
    List foundSites = new LinkedList();
    Site s = null;

    try {

      // Get all the child admin groups of the parent Site Admin Group.
      ChildEntity parentSiteAdminGroup =
       (ChildEntity) site.getAdminGroup();
      // Child Sites' admin groups are the parent entities of this admin group. The flag is true
      // here, whereas hasChildSites passes false for direct parents only.
      Set childGroups = parentSiteAdminGroup.getParents(
        parentSiteAdminGroup.getEntityType(), // type
        true
      );

      // Now we should have, in our hands, the Admin Group of the Site which
      // is the child of the input Site, but we're not going to make that
      // assumption.  Let's iterate over the list of groups and find the
      // associated Sites.
      Collection all = SiteManager.getInstance().getAllSitesByType(
        "enduser"
      );
      Iterator i = all.iterator();
      while ( i.hasNext() ) {
        s = (Site) i.next();
        // Zombie Sites are left out even when their admin group matches.
        if ( childGroups.contains(s.getAdminGroup()) && !s.isZombie() ) {
          foundSites.add(s);
        }
      }

    } catch ( Exception e ) {
      LOG.error("Unable to determine child Sites of Site, " +
        site.getTitle() + ".", e);
      // On any error, callers get an empty list, never a partly filled one.
      foundSites = new LinkedList();
    }

    return foundSites;
  }

  /**
   * Returns true if this site has child Sites. It returns as soon as it
   * finds the first child Site.
   *
   * @return boolean -- true if it has child sites; false otherwise
   * @param site com.ixrotia.site.Site -- the parent Site whose child Sites
   *                                         we are looking for
   */
  public static boolean hasChildSites(Site site) {

    // Local variables.
    Site s = null;
    boolean foundChild = false;

    // Unlike getChildSites, a null site gives false instead of throwing.
    if ( site != null ) {
      try {

        // Get all the child admin groups of the parent Site Admin Group.
        ChildEntity parentSiteAdminGroup = (ChildEntity) site.getAdminGroup();
        Set childGroups = parentSiteAdminGroup.getParents(
          parentSiteAdminGroup.getEntityType(), // type
          false // return direct parents only
        );

        Collection all = SiteManager.getInstance().getAllSitesByType(
          "enduser"
        );
        Iterator i = all.iterator();
        while ( !foundChild && i.hasNext() ) {
          s = (Site) i.next();
          if ( childGroups.contains(s.getAdminGroup()) && !s.isZombie() ) {
            foundChild = true;
          }
        }

      } catch ( Exception e ) {
        LOG.error("Unable to determine if Site, " +
          site.getTitle() + " has child Sites.", e);
      }
    }

    return foundChild;
  }

  /**
   * Determines whether the input Site has permission to share to the input recipient
   * Site.
   *
   * @param sourceSite com.ixrotia.site.Site -- the Site whose permissions are
   *                                               being checked
   * @param recipientSite com.ixrotia.site.Site -- the Site that would be the recipient
   *                                                  of the share
   * @param currentSite com.ixrotia.site.Site -- the Site from which the insider is
   *                                                viewing Sites
   * @param context java.lang.String -- the context in which the Sites are being
   *                                    considered
   */
  public static boolean canShareToSite(Site sourceSite, Site recipientSite,
    Site currentSite, String context) {

    // Argument checking.
    if ( sourceSite == null ) {
      throw new IllegalArgumentException("SiteUtils.canShareToSite: " +
      "sourceSite parameter was null");
    }
    // currentSite is only required for the site context, checked by its string value.
    if ( "epi_context_site".equals(context) && currentSite == null ) {
      throw new IllegalArgumentException("SiteUtils.canShareToSite: " +
      "currentSite parameter may not be null when context is SITE_CONTEXT");
    }

    // The answer comes from the full list of permitted Sites, so each call rebuilds and filters
    // every end-user Site.
    return getSitesThisSiteCanShareTo(sourceSite).contains(recipientSite);
  }

  /**
   * Returns the List of Sites that the input Site has permission to share to.
   *
   * @return java.util.List -- the List of Sites that this Site can share to, based on
   *                           the permissions of the Site's admin group
   * @param site com.ixrotia.site.Site -- the Site whose admin group's permissions will
   *                                         determine what Sites can be returned
   */
  public static List getSitesThisSiteCanShareTo(Site site) {

    // Get the entire list of Sites in the system.
    List allSites = new ArrayList(20);
    try {
      SiteManager sm = SiteManager.getInstance();
      allSites.addAll(sm.getAllSitesByType("enduser"));
      Principal siteAGroup = site.getAdminGroup();

      Map initializers = new HashMap(3);
      initializers.put(
        "generic_permission_filter_auth_space",
        ObjectUtils.getAuthorizationSpaceForUIDType("Sites")
      );
      initializers.put(
        "generic_permission_filter_auth_context",
        AuthorizationDictionary.SYSTEM_CONTEXT
      );
      // Removes from allSites, in place, every Site that the source Site's admin group lacks the
      // permission for. The permission is checked in the Sites space, in the system context.
      PermissionFilter filter = PermissionFilterFactory.getPermissionFilter(
        310,
        initializers
      );
      PermissionFilterFactory.filter(allSites, filter, siteAGroup);

    } catch ( Exception e ) {
      LOG.error("SiteUtils.getSitesThisSiteCanShareTo: Unable to " +
        "determine what Sites Site, " + site.getTitle() +
        ", can share to.", e);
      // On any failure the list is emptied, so every share check fails rather than passing on
      // partial data.
      allSites.clear();
    }

    return allSites;
  }

  /**
   * Creates a new Site with the title and description as given.  The current
   * site's admin group and the current user are added to the new site's admin group.
   *
   * @return com.ixrotia.site.Site -- the new site
   * @param title java.lang.String -- the new site's title
   * @param desc java.lang.String -- the new site's description
   * @param dnsName java.lang.String -- the new site's DNS Name
   * @param currentUser com.ixrotia.entity.Entity -- the User doing the creation, may be null
   * @param currentSite com.ixrotia.site.Site -- the Site from which the User is acting, may be null
   * @param context java.lang.String - the context from which the action takes place (portal/site)
   */
  public static Site createSite(String title, String desc, String dnsName,
    Entity currentUser, Site currentSite, String context) {

    // Argument checking.
    if ( "epi_context_site".equals(context) && currentSite == null ) {
      throw new IllegalArgumentException("SiteUtils.createSite: " +
      "currentSite parameter may not be null when context is SITE_CONTEXT");
    }

    // Get a manager instance, and declare a site reference (for possible deletion).
    SiteManager siteMgr = SiteManager.getInstance();
    Site site = null;

    // Create our new Site.
    try {
      // An invalid DNS name is only logged, and the method then returns null without throwing.
      if ( DomainUtils.isValidSubdomainName(dnsName) ) {
        site = siteMgr.createSite(title, dnsName);
        site.setDescription(desc);
      } else {
        LOG.warning("SiteUtils.createSite: Site DNS Name, " + dnsName +
          ", is invalid; can't create Site.");
      }
    } catch ( SiteException se ) {
      LOG.error("SiteUtils.createSite: Unable to create new Site.", se);
    }

    // We're going to make the current Site a parent to the new Site, so the current
    // Site can have Site Insiders administer the new Site!
    if ( site != null && context.equals("epi_context_site") ) {
      try {
        ChildEntity currentSiteAdminGroup = (ChildEntity) currentSite.getAdminGroup();
        ParentEntity childSiteAdminGroup = (ParentEntity) site.getAdminGroup();
        // This makes the current Site's admin group a member of the new Site's admin group, so the
        // current Site's insiders hold whatever rights the new group gets.
        childSiteAdminGroup.addChild(currentSiteAdminGroup);
      } catch ( Exception e ) {
        LOG.error("SiteUtils.createSite: Unable to make the current Site, " +
          currentSite.getTitle() + ", a permission recipient (child) " +
          "for the newly created Site, " + site.getTitle() + ".", e);
        try {
          // null is returned whether or not the cleanup delete succeeded, so a failed delete can
          // leave a Site behind that the caller never sees.
          site.deleteSiteExceptLiveSharesWithCascade();
          site = null;
        } catch ( SiteException se ) {
          site = null;
        }
      }
    }

    // Go step further if the current user is not Super Admin (if they are,
    // then we needn't do anything more).  We're going to make the new Site a
    // parent of the current User, so the current Users will have any rights
    // that the Site Insider grants on the new Site to their Group membership.
    if ( site != null && currentUser != null &&
      !EntityUtils.isSystemAdminUser(currentUser) ) {

      try {
        ParentEntity siteAdminGroup = (ParentEntity) site.getAdminGroup();
        siteAdminGroup.addChild((ChildEntity) currentUser);
      } catch ( Exception e ) {
        LOG.error("SiteUtils.createSite: Unable to make the User, " +
          EntityUtils.getFullName(currentUser) + ", a member of the " +
          "Site Admin Group of the newly created Site, " +
          site.getTitle() + ".", e);
        try {
          site.deleteSiteExceptLiveSharesWithCascade();
          site = null;
        } catch ( SiteException se ) {
          site = null;
        }
      }
    }
  
    // Finally, the Site Admin Group of the new Site is made a permission
    // recipient on the new Site.
    // Site Insiders may inherit permissions explicitly (PORTAL_CONTEXT example).
    // Finally, we also set the default initial permissions for new Users.
    if ( site != null ) {
      try {

        AuthorizationManager authMgr = AuthorizationManager.getAuthorizationManager();
        AuthorizationSpace siteSpace = ObjectUtils.getAuthorizationSpaceForUIDType("Sites");
        AuthorizationContext systemContext = AuthorizationDictionary.SYSTEM_CONTEXT;

        // Grab the essentials.
        Principal siteAGroup = (Principal) site.getAdminGroup();

        // Finally, if we're in SITE_CONTEXT, then let's cherry pick the inherited permissions
        // use can create in the Sites space.
        if ( "epi_context_site".equals(context) ) {
          // In the site context, the new Site's admin group only gets creation-policy permissions
          // that the current Site's admin group already holds. It never gets more than its creator
          // has.
          Principal fromSiteAGroup = (Principal) currentSite.getAdminGroup();
          Policy createPolicy = siteSpace.getPolicyByID(
            "creation"
          );
          Iterator i = createPolicy.iterator();
          while ( i.hasNext() ) {
            Permission createPerm = (Permission) i.next();
            if ( AuthorizationUtils.isAuthorized(currentSite, fromSiteAGroup, systemContext, createPerm.getID()) ) {
              authMgr.grant(site, siteAGroup, createPerm, systemContext);
            }
          }

        // Do something different in portal context.
        } else {

          // Inherit all or our permissions over the Sites.
          AuthorizationUtils.setInitialPermissions(site, siteAGroup);

        }

        // Set any "special" setting for new Site.
        Settings defaultSettings = siteMgr.getSiteSystemSettings();
        Settings siteSettings = site.getSettings();

        // These defaults must equal "true" exactly, case included; any other value, or a missing
        // one, grants nothing.
        if ( "true".equals(defaultSettings.getSetting("Allow Guest Access") ) ){
          authMgr.grant(site, siteAGroup,
            siteSpace.getPermissionByID("can_allow_guest_access"), systemContext);
        }

        if ( "true".equals(defaultSettings.getSetting("Allow Self Registration") ) ){
          authMgr.grant(site, siteAGroup,
            siteSpace.getPermissionByID("can_allow_self_registration"),
            systemContext);
        }

        if ( "true".equals(defaultSettings.getSetting("Allow Email Replacement Passwords") )){
          authMgr.grant(site, siteAGroup,
            siteSpace.getPermissionByID("can_allow_email_replacement_passwords"),
            systemContext);
        }

        if ( "true".equals(defaultSettings.getSetting("Force Reauthentication")) ){
          authMgr.grant(site, siteAGroup,
            siteSpace.getPermissionByID("can_force_reauthentication"), systemContext);
        }

        // Now, if there is a "New Users Group" for this site, then also set the initial
        // permissions over that Group, so that when New Users join the site, they'll get those
        // permissions. (PORTAL_CONTEXT example)
        try {
          // A missing New Users Group shows up as a UIDException. Creation then goes on without it
          // and is not rolled back.
          Permissionable newUsersGroup = (Permissionable)site.getNewUsersGroup();
          AuthorizationUtils.setInitialPermissions(newUsersGroup, siteAGroup);
        } catch (UIDException uide) {
          // There's no new users group for this site...
          if( LOG.willLogAtLevel(LogWrapper.DEBUG) ){
            LOG.debug("SiteUtils.createSite: there is no NewUsersGroup for the new site");
          }
        }

        // Set the new Site's category and enabled settings.
        String override = defaultSettings.getSetting("Use Server's Module Categories");
        siteSettings.setSetting("Use Server's Module Categories", override);
        // Boolean.valueOf ignores case, so "TRUE" counts here, unlike the exact "true" checks
        // above.
        if ( Boolean.valueOf(override).booleanValue() ) {
          siteSettings.setSetting("Uses System Display Categories", "true");
        }
        siteSettings.setSetting("Enabled", defaultSettings.getSetting("Enabled"));

        // We're done: save the changes.
        siteSettings.save();

      } catch ( Exception e ) {
        LOG.error("SiteUtils.createSite: Unable to grant Site " +
          "Admin Group of Site, " + site.getTitle() + ", permissions " +
          "over the Site.", e);
        try {
          site.deleteSiteExceptLiveSharesWithCascade();
          site = null;
        } catch ( SiteException se ) {
          site = null;
        }
      }
    }

    return site;
  }

  /**
   * This method will return the users that are site admins for the given site.
   *
   * @return java.util.List -- the users that are site admins
   * @param site com.ixrotia.site.Site -- the given site
   */
  public static List getSiteAdmins(Site site) {

    List users = new ArrayList(10);
    if ( site != null ) {
      try {

        EntityManager userMgr = EntityManager.getEntityManager("epi:user.standard");
        EntityType userType = userMgr.getEntityType("epi:user.standard");
        ParentEntity siteAdminGroup = (ParentEntity) site.getAdminGroup();
        // Passing true also returns users reached through nested groups inside the admin group,
        // not just direct members.
        Set admins = siteAdminGroup.getChildren(userType, true);
        users.addAll(admins);

      } catch ( UIDException uide ) {
        LOG.error("SiteUtils.getSiteAdmins: Unable to retrieve Site " +
        "Admin Group for Site, " + site.getTitle() + ".", uide);
      } catch ( EntityManagementException eme ) {
        LOG.error("SiteUtils.getSiteAdmins: Unable to get list of admin " +
        "users for Site, " + site.getTitle() + ".", eme);
        // Only this branch clears the list. On a UIDException the list is still empty, because
        // getAdminGroup fails before anything is added.
        users.clear();
      }
    }

    return users;
  }

  /**
   * Returns a collection of sites that a given user has been granted the <em>allow login</em> permission over.
   *
   * @param user The user to check.
   * @return The collection of sites.
   */
  public static Collection getAuthorizedSitesForUserAsCollection(User user) throws SiteException {

    // Create empty collection, escape on null user.
    Collection col = new HashSet();
    // A null user gives an empty collection instead of an error.
    if ( user == null ) return col;

    // Get PermissionableSet for user sites.
    PermissionableSet pset = null;
    try {
      pset = getAuthorizedSitesForUser(user);
    } catch (AuthorizationException authex) {
      // The authorization failure is wrapped so this method only declares SiteException.
      throw new SiteException(authex);
    }

    // Copy the contents of pset into col.
    for (Iterator iterator = pset.iterator(); iterator.hasNext();) {
      // Copying into a HashSet collapses any duplicate Sites.
      col.add(iterator.next());
    }
    return col;
  }


  /**
   * Will return a permissionable set which has been granted the <em>allow login</em> permission in the <em>site</em>
   * authorization space.
   *
   * @param userEntity The user to test with
   * @return The set, which is a permissionableSet of sites.
   */
  public static PermissionableSet getAuthorizedSitesForUser(Entity userEntity)
          throws AuthorizationException, SiteException {
    PermissionableSet sitesToReturn = null;
    boolean userIsAdmin = false;

    try {
      User userToTest = UserManager.getInstance().castToUser(userEntity);
      userIsAdmin = userToTest.isSystemAdminUser();
    } catch (EntityPersistenceException exception) {
      LOG.error("SiteUtils.getAuthorizedSitesForUser: Could not check if user is a system admin", exception);

      // unknown is, well, unknown, so treat it like a normal user, not an admin.
      userIsAdmin = false;
    }

    if (userIsAdmin) {
      // System admins may log in to every site.
      Set allSites = new HashSet();
      // System admins get every end-user Site, whether or not they hold allow_login on it.
      allSites.addAll(SiteManager.getInstance().getAllSitesByType(
        "enduser"
      ));
      sitesToReturn = new PermissionableSet(allSites);

    } else {

      sitesToReturn = getAuthorizedSitesForUserImpl(userEntity);
    }
    return sitesToReturn;
  }


  /**
   * This method figures out which sites a specified user may log in to.
   *
   * @param userEntity The user to test with
   * @return The set, which is a permissionableSet of sites.
   */
  private static PermissionableSet getAuthorizedSitesForUserImpl(Entity userEntity)
          throws AuthorizationException {

    // Includes every group the user belongs to, so allow_login granted to a group counts for its
    // members. userEntity must implement Principal, or the cast throws.
    PrincipalSet userEntitySet = ((Principal) userEntity).getAllParentPrincipals(true);
    PermissionList siteLoginPermissionList = new PermissionList();

    // Add the allow_login site permission to the Permission list.
    siteLoginPermissionList.add(getSiteLoginPermission());

    // Get the AuthorizationManager interface
    AuthorizationManager authorizationManager = AuthorizationManager.getAuthorizationManager();
    return authorizationManager.listPermittedResources(
      userEntitySet,
      siteLoginPermissionList,
      AuthorizationDictionary.SYSTEM_CONTEXT
    );
  }

  /**
   * This method gets the allow login permission object.
   *
   * @return The permission object
   */
  private static Permission getSiteLoginPermission() throws AuthorizationException {
    AuthorizationManager authorizationManager = AuthorizationManager.getAuthorizationManager();
    AuthorizationSpace siteSpace = authorizationManager.getAuthorizationSpace("site");
    return siteSpace.getPermissionByID("allow_login");
  }


  /**
   * This method returns allowed allow guest sites.
   *
   * @return list of sites for allow guest
   */
  public static List getGuestAllowedSites() {

    // If the Site list can't be fetched, the failure is logged and an empty list is returned.
    Collection allSites = null;
    LinkedList guestSites = new LinkedList();
    try {
      allSites = SiteManager.getInstance().getAllSitesByType("enduser");
    } catch (SiteException se){
      LOG.error( "SiteUtils.getGuestAllowedSites: threw a SiteException while getting all sites.", se);
    }

    if(allSites != null){
      Iterator i = allSites.iterator();
      while(i.hasNext()){
        Site site = (Site)i.next();

        // check for existence of the enabled setting
        boolean siteEnabled = isSiteSettingSet(site,"Enabled");
        // A disabled Site is left out even when guest access is on.
        if (siteEnabled){
          boolean guestAllowed = isSiteSettingSet(site,"Allow Guest Access");
          if(guestAllowed){
            guestSites.add(site);
          }
        }
      }
      return guestSites;
    }
    else return guestSites;
  }

  /**
   * This method returns allowed self-registration sites.
   *
   * @return list of sites that allow self-registration
   */
  public static List getSelfRegistrationSites() {

    Collection allSites = null;
    LinkedList sites = new LinkedList();
    try {
      allSites = SiteManager.getInstance().getAllSitesByType("enduser");
    } catch (SiteException se){
      LOG.error( "SiteUtils.getSelfRegistrationSites: threw a SiteException while getting all sites.", se);
    }

    if(allSites != null){

      Iterator i = allSites.iterator();
      while(i.hasNext()){

        Site site = (Site)i.next();

        // make sure that the site is enabled before proceeding
        boolean siteEnabled = isSiteSettingSet(site,"Enabled");
        // A disabled Site is left out even when self registration is on.
        if (siteEnabled) {

          // if site is enabled, check for than other necessary setting
          boolean self_register = isSiteSettingSet(site,"Allow Self Registration");
          if( self_register )
              sites.add(site);
        }
      }
      return sites;
    }
    else return sites;
  }

  /**
   * This method checks whether the given site setting is set to true.
   *
   * @param site
   * @param siteSetting a valid setting
   * @return true on successful query & true setting, false otherwise
   */
  public static boolean isSiteSettingSet(com.ixrotia.site.Site site, String siteSetting) {

    boolean isSet = false;

    if( site != null && siteSetting != null ){
      try{
        Settings settings = site.getSettings();
        String set = settings.getSetting(siteSetting); 
        // The value is trimmed, then compared to "true" ignoring case. For example, " TRUE " gives
        // true, while "yes" or "1" give false.
        isSet = set != null && new Boolean(set.trim()).booleanValue();

        // The debug message is only built when that log level is active.
        if( LOG.willLogAtLevel( LogWrapper.DEBUG ) ){
          StringBuffer logMsg = new StringBuffer( 256 );
          logMsg.append("SiteUtils.isSiteSettingSet: Site[").append(site.getTitle())
                .append("] has siteSetting[");
          logMsg.append( siteSetting ).append( "] set to: ").append(set).append(", returns: ")
                .append(isSet);
          LOG.debug(logMsg.toString());
        }

      } catch(SettingsException se){
        LOG.error("SiteUtils.isSiteSettingSet: SettingsException was thrown.", se);
      } catch(com.ixrotia.uid.UIDException uide){
        LOG.error("SiteUtils.isSiteSettingSet: UIDException was thrown.", uide);
      }
    }
    return isSet;
  }

  /**
   * Constructs site access URLs for create site forms and default page redirect.
   *
   * @param request HttpServletRequest
   * @return String
   */
  public static String getSiteAccessURL( HttpServletRequest request ){

    // Get the settings keys.
    String sitePath = "servlets.dispatcher.site";
    String dispatchSetting = System.getProperty(sitePath, "");
    String url = RedirectUtils.getServerBaseURL(request);
    // This drops one slash so the join doesn't produce "//". For example, "/portal/" plus "/site"
    // gives "/portal/site". If the property is unset, the base URL alone is returned.
    if (url.endsWith("/") && dispatchSetting.startsWith("/")) {
      dispatchSetting = dispatchSetting.substring(1);
    }
    url = new StringBuffer().append( url ).append( dispatchSetting ).toString();
    if( LOG.willLogAtLevel(LogWrapper.DEBUG) ){
      LOG.debug("SiteUtils.getSiteAccessURL: site dispatching url: " + url);
    }
    return url;
  }

  /**
   * Constructs admin console URLs for create site forms.
   *
   * @param request HttpServletRequest
   * @return String
   */
  public static String getAdminConsoleURL( HttpServletRequest request ){

    // Get the settings keys.
    String consolePath = "servlets.dispatcher.console";
    String dispatchSetting = System.getProperty(consolePath, "");
    String url = RedirectUtils.getServerBaseURL(request);
    // Same single-slash trim as getSiteAccessURL.
    if (url.endsWith("/") && dispatchSetting.startsWith("/")) {
      dispatchSetting = dispatchSetting.substring(1);
    }
    url = new StringBuffer().append( url ).append( dispatchSetting ).toString();
    if( LOG.willLogAtLevel(LogWrapper.DEBUG) ){
      LOG.debug("SiteUtils.getAdminConsoleURL: site dispatching url: " + url);
    }
    return url;
  }


  /**
   * This method returns whether a site has a new users group or not.
   *
   * @param site
   * @return true if site has new users group, false otherwise
   */
  public static boolean siteHasNewUsersGroup(com.ixrotia.site.Site site){
    boolean hasGroup = false;
    if( site != null ){
      try{
        hasGroup = ( (site.getNewUsersGroup()) != null );
      } catch(com.ixrotia.uid.UIDException uide){
        LOG.warning("SiteUtils.siteHasNewUsersGroup: Site, " + site.getTitle() +
          " has no assigned New Users Group: " + uide.getMessage() );
      }
    }

    return hasGroup;
  }

  /**
   * This method will return a list of all the System URLs mapped
   * to this site.  This is not equal to site.getDNSName()
   *
   * @return java.util.List -- list of Strings of URLs mapped to site
   * @param site com.ixrotia.site.Site -- the site
   */
  public static List getURLsMappedToSite(Site site) {

    List urls = new ArrayList(5);
    try {

      String siteUID = site.getUID();
      Settings urlSettings = SiteManager.getInstance().getSiteURLMap();
      // The URL map uses URLs as keys and Site UIDs as values, so one Site can have several URLs.
      Iterator i = urlSettings.keySet().iterator();
      while ( i.hasNext() ) {
        String url = (String) i.next();
        if ( urlSettings.getSetting(url).equals(siteUID) ) {
          urls.add(url);
        }
      }

    } catch ( Exception e ) {
      LOG.error("SiteUtils.getURLsMappedToSite: Unable to " +
        "determine what URLs are mapped to Site, " +
        site.getTitle() + ".", e);
      // Any failure, including a key with no value, gives an empty list.
      urls.clear();
    }

    return urls;
  }


  public static Site getSiteFromSiteAdminGroup(Entity group) {

    Site site = null;
    if ( group != null ) {

      String groupUID = group.getUID();
      Site s = null;
      try {

        Collection all = SiteManager.getInstance().getAllSitesByType(
          "enduser"
        );
        Iterator i = all.iterator();
        // Stops at the first Site whose admin group UID matches. A null group, or a failed Site
        // lookup, gives null.
        while ( site == null && i.hasNext() ) {
          s = (Site) i.next();
          if ( groupUID.equals(s.getAdminGroupUID()) ) {
            site = s;
          }
        }

      } catch ( SiteException se ) {
        LOG.error("SiteUtils.getSiteFromSiteAdminGroup: Unable to " +
          "retrieve list of all Sites in system.", se);
      }
    }

    return site;
  }

  /**
   * This method will return the String given by which they should be
   * redirected.
   *
   * @param request javax.servlet.http.HttpServletRequest -- the request object
   * @param response javax.servlet.http.HttpServletResponse -- the response object
   * @return java.lang.String -- the redirection URL, may be empty
   */
  public static String getPortalRedirectURL(HttpServletRequest request,
    HttpServletResponse response) {

    // Resolve the site.
    String currentHost = request.getServerName();
    SiteManager siteManager = SiteManager.getInstance();
    StringBuffer redirectURL = new StringBuffer("");
    // The session has to be initialised first, because the session info read next is assumed to be
    // present and is used without a null check.
    InitUtils.initSession(request, response);
    HttpSession session = request.getSession();

    SessionInfo sessionInfo = (SessionInfo)session.getAttribute("ixrotia_session_info");
    User user = sessionInfo.getUser();
    Site site = resolveSite(request);
    if (site != null) {
      String siteDNS = site.getDNSName();

      // The host resolves by itself, through wildcard DNS or the URL map, so the query string is
      // kept. For example, context "/portal", DNS "sales" and query "a=1" give
      // "/portal/site/sales/?a=1".
      if( getSiteFromWildCardDNS(currentHost) != null || siteManager.getSiteFromURL(currentHost) != null ){
            String queryString = request.getQueryString();
            if( queryString == null ){
              queryString = "";
            } else {
              queryString = '?' + queryString;
            }

          // honor redirect urls to site with trailing query
          redirectURL.append(request.getContextPath()).append(SITE_SERVLET_PATH).append('/').append(siteDNS)
                     .append('/').append(queryString);
      } else if(site == SiteManager.getInstance().getDefaultSite())
            try{

          // For guest user, if the site is disabled or allowGuestaccess is false then redirect them to login page
          if ((site.allowsGuestAccess() && site.isEnabled()) || (!user.isGuestUser())){
              redirectURL.append(request.getContextPath()).append(SITE_SERVLET_PATH).append('/').append(siteDNS)
                     .append('/');
          }else{
              redirectURL.append(request.getContextPath()).append(SYSTEM_SERVLET_PATH).append('/').append("template")
                     .append('.').append("LOGIN").append('/'); 
          }
            }
      catch(SettingsException se){}
            catch(UIDException uie){}
          else // site is not the default site.
          redirectURL.append(request.getContextPath()).append(SITE_SERVLET_PATH).append('/').append(siteDNS)
                   .append('/');
    } else {

            // With no Site resolved, guests get the login template and signed-in users get the
            // site picker.
            if(user.isGuestUser()){
              redirectURL.append(request.getContextPath()).append(SYSTEM_SERVLET_PATH).append('/').append("template")
                       .append('.').append("LOGIN").append('/');
            } else {  // not a guest - give them the site picker page.
            redirectURL.append(request.getContextPath()).append(SYSTEM_SERVLET_PATH).append('/').append("template")
                       .append('.').append("SITE_PICKER").append('/');
            }
          }

    return redirectURL.toString();
  }

  /**
   * Resolve site based on the server DNS and wildcardDNS setting
   *
   * @param request
   * @param tryWildCardDNS
   * @param tryURLToSiteMapping
   * @param tryUserDefaultSite
   * @param trySystemDefaultSite
   * @return the resolved Site, or null if none was found
   */
  public static Site resolveSite( HttpServletRequest request, boolean tryWildCardDNS,
                           boolean tryURLToSiteMapping, boolean tryUserDefaultSite,
                           boolean trySystemDefaultSite ){


    Site site = null;
    SiteManager siteMgr = SiteManager.getInstance();
    // Sources are tried in a fixed order: wildcard DNS, the URL map, the user's primary Site, then
    // the system default. The first non-null Site wins.
    if( tryWildCardDNS ){
      String host = request.getServerName();
      site = SiteUtils.getSiteFromWildCardDNS(host);
      if( site != null )
          return site;
    }
    // if wildcard DNS is disabled AND tryURLToSiteMapping is set!
    if( tryURLToSiteMapping && ! siteMgr.getWildcardDNSEnabled() ){
      String host = request.getServerName();
      site = siteMgr.getSiteFromURL(host);
      if( site != null )
        return site;
    }
    if( tryUserDefaultSite ){
      // getSession() creates a session if none exists. A missing session info entry is treated
      // like a guest.
      SessionInfo sessionInfo = (SessionInfo)request.getSession()
                                  .getAttribute( "ixrotia_session_info" );
      User user = null;
      if( sessionInfo != null ){
        user = sessionInfo.getUser();
      }
      if( user != null && ! user.isGuestUser() ){
        try{
          // The primary Site is stored as a Site ID in a user property. If it is empty, or matches
          // no Site, the lookup falls through to the default.
          String primarySiteID = (String)user.getProperty(USER_PRIMARY_SITE_ID);
          if( ! StringUtils.isEmpty( primarySiteID ) ){
            site = siteMgr.getSite(primarySiteID);
          }
        } catch(PropertyNotFoundException e){
          LOG.error( new StringBuffer().append("SiteResolutionFilter: ").append(e.getMessage()).toString());
        }
      }
      if( site != null )
        return site;
    }
    if( trySystemDefaultSite ){
      // This may still be null if no default Site is set.
      site = siteMgr.getDefaultSite();
    }
    return site;
  }

  /**
   * Resolve site based on DNS, wildcardDNS setting
   *
   * @param request
   * @return the resolved Site, or null if none was found
   */
  public static Site resolveSite( HttpServletRequest request ){
    return resolveSite(request, true, true, true, true );
  }

  /**
   * Will check the provided server name and will find a matching site for the specified DNS node part
   *
   * @param hostName
   * @return the matching Site, or null if none was found
   */
	public static Site getSiteFromWildCardDNS(String hostName){
		String serverDomain = WebUtils.getServerDomain(hostName);
		String siteDNS = WebUtils.getSiteDNSFromHostName( hostName );
		Site site = null;
		SiteManager siteMgr = SiteManager.getInstance();
		// Only used when wildcard DNS is enabled, the host yields a non-empty Site DNS part, and
		// the rest of the host equals the configured wildcard domain.
		if( siteMgr.getWildcardDNSEnabled() && ! StringUtils.isEmpty( siteDNS ) ){
			String wildCardDomain = siteMgr.getWildcardDNSDomain();
			if( serverDomain.equals( wildCardDomain ) ){
				try{
					// A failed lookup is swallowed and gives null, the same as no match.
					site = siteMgr.getSiteFromDNSName( siteDNS );
				} catch(SiteException se){}
			}
		}
		return site;
	}

  // Class lookup used to initialize the logger.
  static Class classForName( String className ){
    try{
      return Class.forName( className );
    } catch( ClassNotFoundException e ){
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
  static Class siteUtilsClass;

}
