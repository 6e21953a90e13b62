/*
 * Builds a new team space inside a site transaction: it creates the supporting repositories, menu,
 * groups and settings, wraps their UIDs in a TeamSpaceImpl, then sets up roles, permissions,
 * branding and guest access before announcing the result on a topic. createTeamSpaceImpl drives
 * the sequence and calls createRoles before grantPermissions, because the permissions go to the
 * coordinator, member and guest roles that createRoles stores through the team space manager's DB
 * manager and roles cache. Checked failures from the creating services become
 * CannotCreateSiteException or SiteException. Apart from a roles-cache failure, which is only
 * logged, an exception before the publish step ends creation without the announcement.
 */
package com.ixrotia.site.teamspace.internal;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.Policy;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuException;
import com.ixrotia.repository.Repository;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.CannotCreateSiteException;
import com.ixrotia.site.SiteCreationAssistant;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteTransaction;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Theme;
import com.ixrotia.topic.TopicManager;
import com.ixrotia.topic.TopicMessage;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.user.SystemUserGroup;
import com.ixrotia.user.SystemUserGroupManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserGroup;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

/**
 * An instance of SiteCreationAssistant that creates Team Spaces
 */
public class TeamSpaceCreationAssistant extends SiteCreationAssistant {
  private static final LogWrapper LOG = new LogWrapper(TeamSpaceCreationAssistant.class, "com.ixrotia.site.teamspace.internal");

  /**
   * {0} is the group's purpose and {1} the team space title.
   */
  private final static String TITLE_FORMAT = "{0} for Team Space {1}";
  private final static MessageFormat titleFormat = new MessageFormat(TITLE_FORMAT);


  /**
   * Example: buildTitle("Members", "Design") returns "Members for Team Space Design".
   */
  public String buildTitle(String context, String title) {
    return (titleFormat.format(new String[] { context, title }));
  }

  /**
   * Maps three role names to group UIDs: coordinator to the team space admin group, member to a
   * newly created system group, and guest to the registered-users system group. The map is written
   * to the database and the roles cache before any user is added to a role.
   */
  private void createRoles(SiteTransaction tx, TeamSpaceImpl teamspace, String title, User creator) throws SiteException {
    Map teamSpaceRoles = new HashMap();
    
    // Initialize the roles, then add groups as necessary
    // Coordinators
    UserGroup coordinators = null;
    try {
      coordinators = teamspace.getAdminGroup();
      teamSpaceRoles.put("coordinator", coordinators.getUID());
    } catch (UIDException e) {
      throw new SiteException(e);
    }

    try {
    // Members
    Map groupProps = new HashMap();
    groupProps.put("title", buildTitle("Members", title));
    SystemUserGroup members = SystemUserGroupManager.getInstance().createSystemUserGroup(groupProps);
    teamSpaceRoles.put("member", members.getUID());
    // The new members group is attached to the team space within the same transaction tx.
    teamspace.add(tx, members);
    
    // Guests
      SystemUserGroup guests = SystemUserGroupManager.getInstance().getRegisteredUsersSystemUserGroup();
      teamSpaceRoles.put("guest", guests.getUID());
    } catch (EntityManagementException ex) {
      throw new SiteException(ex);
    }
    

    try {
      TeamSpaceManager teamspaceMgr = (TeamSpaceManager)(new PortalInitialContext()).lookup(com.ixrotia.site.teamspace.TeamSpaceManager.CONTEXT_URI);
      teamspaceMgr.getDBManager().createTeamSpaceRoles(teamspace, teamSpaceRoles);
      // The same map instance that was just inserted as rows is cached under the team space UID.
      teamspaceMgr.getRolesCache().put(teamspace.getUID(), teamSpaceRoles);
    } catch (NamingException e) {
      // A failed lookup is logged and aborts creation, since the roles could not be stored.
      LOG.fatal("failed to get team space manager.", e);
      throw new SiteException(e);
    } catch (CacheException e) {
      // The role rows are already stored at this point, so a cache failure is only logged and
      // creation continues.
      LOG.debug("failed to add teamspace roles to cache.", e);
    }

    
    // The creator joins the coordinator role, and the whole coordinators group is then placed in
    // the member role.
    teamspace.addUserToRole("coordinator", creator);
    teamspace.addUserToRole("member", coordinators);
    
  }

  /**
   * Within the site authorization space, coordinators get the creation policy in the system
   * context, members and guests get visible, and only members get allow_login; an
   * AuthorizationException becomes a SiteException.
   */
  private void grantPermissions(TeamSpaceImpl teamspace) throws SiteException {
    AuthorizationManager authMgr = AuthorizationManager.getAuthorizationManager();
    try {
      AuthorizationSpace as = authMgr.getAuthorizationSpace("site");
      // grant teamspace authoring
      Policy p = as.getPolicyByID("creation");
      authMgr.grant(teamspace, teamspace.getRole("coordinator"), p, AuthorizationDictionary.SYSTEM_CONTEXT);
      
      // grant teamspace member visibility
      teamspace.grantPermission("site", teamspace.getRole("member"), "visible");
      teamspace.grantPermission("site", teamspace.getRole("guest"), "visible");
      
      // grant teamspace member login permission
      teamspace.grantPermission("site", teamspace.getRole("member"), "allow_login");
    } catch (AuthorizationException e) {
      throw (new SiteException(e));
    }
  }

  /**
   * Resources are created first because the TeamSpaceImpl constructor takes their UIDs; the
   * caller's uid becomes both the team space UID and the subject of the announcement.
   */
  public TeamSpaceImpl createTeamSpaceImpl(SiteTransaction ptx, String uid, String title, String description, String dnsName, User creator) throws SiteException {
    try {
      // Each repository gets a freshly generated UID, and both are named after the team space
      // title.
      Repository repository = createRepository(ptx, UniqueIDFactory.makeUID(), title, "Main repository");
      Repository shared = createRepository(ptx, UniqueIDFactory.makeUID(), title, "Shared repository");
      Menu rootMenu = createSiteRootMenu(title);
      UserGroup adminGroup = createSiteAdminGroup(title);
      UserGroup userGroup = createSiteUserGroup(title, "New users");
      Settings settings = createSiteSettings(title);
      Settings groupPrecedence = createSiteGroupPrecedence(title);

      // The new-users group UID fills both the user group and new-users group slots, and the
      // default page is left null with zero grid columns.
      TeamSpaceImpl newTeamSpace = new TeamSpaceImpl(
        uid,                      // UID
        repository.getUID(), 
        shared.getUID(), 
        rootMenu.getUID(), 
        null,                     // defaulPageUID
        0,                        // defaultGridColumns
        adminGroup.getUID(), 
        userGroup.getUID(), 
        userGroup.getUID(),       // newUsersGroupUID
        settings.getUID(),        // SettingsUID
        title, 
        dnsName, 
        false,                    // navAsDropDown
        description, 
        false,                     // defaultsInheritedFromParent
        groupPrecedence.getUID(), // custom groups precedence
        new Date());
        
      // The team space is registered with the transaction before groups, roles and permissions are
      // attached to it.
      ptx.create(newTeamSpace);
      
      newTeamSpace.add(ptx, userGroup);
      createRoles(ptx, newTeamSpace, title, creator);
      grantPermissions(newTeamSpace);

      // set default BrandingManager stuff - GRID
      Style grid = BrandingManager.getInstance().getTeamSpaceSystemDefaultGridStyle();
      BrandingManager.getInstance().setSiteDefaultGridStyle(grid, newTeamSpace, false);

      // set default BrandingManager stuff - ThEmE
      Theme theme = BrandingManager.getInstance().getTeamSpaceSystemDefaultTheme();
      BrandingManager.getInstance().setSiteDefaultTheme(theme, newTeamSpace, false);

      // disable guest access
      try {
        Settings s = newTeamSpace.getSettings();
        // The setting is stored as the string "false" and saved immediately; failures here get a
        // guest-access message instead of the generic ones below.
        s.setSetting("Allow Guest Access", String.valueOf(false));
        s.save();

      } catch (SettingsException e) {
        throw new CannotCreateSiteException("Failed to disable guest access for unregisterd users for team space " + title, e);
      } catch (UIDException e) {
        throw new CannotCreateSiteException("Failed to disable guest access for unregisterd users for team space " + title, e);
      }

      // announce the new team space
      TopicMessage message = new TopicMessage("vgn.teamspace.created");
      message.setProperty("subjectUID", uid);
      // The message is published only after every earlier step has returned, and it carries the
      // team space UID as subjectUID.
      TopicManager.getInstance().publish(message);

      return newTeamSpace;
    } catch (RepositoryException x) {
      throw new CannotCreateSiteException("Could not create required repository", x);
    } catch (com.ixrotia.navigation.MenuException x) {
      throw new CannotCreateSiteException("Could not create required root menu", x);
    } catch (EntityManagementException x) {
      throw new CannotCreateSiteException("Could not create required admin group", x);
    } catch (SettingsException x) {
      throw new CannotCreateSiteException("Could not create required settings object", x);
    } catch (com.ixrotia.uid.UIDException x) {
      // This handler catches a UIDException raised by calls outside the guest-access block, which
      // has its own handler.
      throw new CannotCreateSiteException("Could not create site settings", x);
    }
  }
}
