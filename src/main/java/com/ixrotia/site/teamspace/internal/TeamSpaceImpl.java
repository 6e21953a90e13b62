/*
 * Implements a site that works as a team space, where users hold a coordinator, member or guest
 * role, and each role name is resolved to a user group through the team space manager's roles
 * cache and the UID registry. Many operations resolve a role with getRole and then change group
 * membership, grant permissions, or add portlets, pages and menu items to the site with grants
 * scoped to this team space. Membership, title, description and enabled-state changes publish a
 * changed topic message carrying this team space's UID. Deletion removes uploaded content, the
 * member group and stored roles, then publishes a deleted message. Email subject and body text and
 * the enabled flag live in the site's settings, and notifications are sent through JavaMail to an
 * SMTP host named by a system property.
 */
package com.ixrotia.site.teamspace.internal;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.content.ContentManager;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.navigation.MenuException;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageException;
import com.ixrotia.page.PageLayout;
import com.ixrotia.page.PageManager;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.CannotDeleteSiteException;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.teamspace.TeamSpaceException;
import com.ixrotia.site.teamspace.external.TeamSpace;
import com.ixrotia.topic.TopicManager;
import com.ixrotia.topic.TopicMessage;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.user.User;
import com.ixrotia.user.UserGroup;
import com.ixrotia.user.UserManager;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortletManager;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.NamingException;

public class TeamSpaceImpl extends Site implements TeamSpace
{
  /**
   * Settings key under which getEmailSubject and setEmailSubject read and store the subject text;
   * TEAM_SPACE_EMAIL_BODY plays the same part for the body.
   */
  private static final String TEAM_SPACE_EMAIL_SUBJECT = "Team space email subject";
  private static final String TEAM_SPACE_EMAIL_BODY = "Team space email body";
  /**
   * Holds the Class object for this type once the LOG initializer below has resolved it by name
   * during class initialization.
   */
  static Class teamSpaceImplClass;
  /**
   * The class is looked up once and cached in teamSpaceImplClass; log output goes under the
   * "com.ixrotia.site.teamspace.internal" category.
   */
  private static final LogWrapper LOG = new LogWrapper(teamSpaceImplClass == null ?
                        (teamSpaceImplClass = classForName("com.ixrotia.site.teamspace.internal.TeamSpaceImpl")) :
                        teamSpaceImplClass, "com.ixrotia.site.teamspace.internal");
  
  /**
   * Every argument goes to Site unchanged, and the fixed string "teamspace" is passed in the slot
   * before createdDate.
   */
  public TeamSpaceImpl(String uid, String mainRepositoryUID,
                       String sharedRepositoryUID,  String menuUID,
                       String requiredMenuUID, int requiredMenuPosition,
                       String adminGroupUID, String newUsersGroupUID,
                       String selfRegisteredGroupUID, String settingsUID,
                       String title, String dnsName, boolean zombie,
                       String description, boolean exclusiveMenuMode,
                       String groupPrecedenceUID, Date createdDate)
  {
    super(uid, mainRepositoryUID, sharedRepositoryUID,
          menuUID, requiredMenuUID, requiredMenuPosition,
          adminGroupUID, newUsersGroupUID,
          selfRegisteredGroupUID, settingsUID, title, dnsName, zombie,
          description, exclusiveMenuMode, groupPrecedenceUID, "teamspace", createdDate);
  }
  
  /**
   * Resolves a role name into its user group in two steps: the roles cache maps this team space's
   * UID to a map from role name to group UID, and the UID registry turns that group UID into the
   * group object. A null role is rejected up front, and naming, cache and UID failures are wrapped
   * in TeamSpaceException.
   */
  public UserGroup getRole(String role) throws TeamSpaceException
  {
    UserGroup result = null;
    if (role != null)
    {
      try
      {
        // The team space manager is looked up through the portal naming context on every call
        // rather than kept in a field.
        PortalInitialContext cxt = new PortalInitialContext();
        TeamSpaceManager tsMgr = (TeamSpaceManager) cxt.lookup(
          com.ixrotia.site.teamspace.TeamSpaceManager.CONTEXT_URI);

        //Retrieve the roles map for this team space so we can get the role's uid.
        Map roles = (Map) tsMgr.getRolesCache().get(getUID());
        String groupUID = (String) roles.get(role);

        result = (UserGroup) UIDRegistry.getInstance().getObjectFromUID(groupUID);
      }
      catch (NamingException ex)
      {
        throw new TeamSpaceException(ex);
      }
      catch (CacheException ex)
      {
        throw new TeamSpaceException(ex);
      }
      catch (UIDException ex)
      {
        throw new TeamSpaceException(ex);
      }
    }
    else
    {
      //No role was passed in.  Throw an exception.
      throw new TeamSpaceException("role may not be null");
    }
    return result;
  }
  
  /**
   * Chains the two lookups: the role name found for the user is resolved back into its group, so
   * the failures of both methods apply here.
   */
  public UserGroup getUserRole(User user) throws TeamSpaceException
  {
    return getRole(getUserRoleAsString(user));
  }

  /**
   * Checks roles from strongest to weakest and keeps the first match. System administrators count
   * as coordinators with no group check, then come coordinator group membership, member group
   * membership, and last the guest permission. A null user, or one who matches none of these, ends
   * in the "not a member" exception, so callers never get null back. Example: a user in both the
   * coordinator and member groups gets "coordinator", because the member check only runs while
   * result is still null.
   */
  public String getUserRoleAsString(User user) throws TeamSpaceException
  {
    String result = null;
    //check the user's actual role in this team space.
    if (user != null)
    {
      if (EntityUtils.isSystemAdminUser(user))
      {
        result = "coordinator";
      }
      else
      {
        try
        {
          //See if the user is a coordinator
          if (user.hasParent(getRole("coordinator"), false))
          {
            result = "coordinator";
          }

          if (result == null)
          {
            //The user's not a coordinator.  See if they're a member.
            if (user.hasParent(getRole("member"), false))
            {
              result = "member";
            }
          }

          //Check if the user should be allowed guest access.
          if (result == null)
          {
            try
            {
              //See if this site allows guests. Check the Allow Team Space Guest Access permission.
              AuthorizationManager authMgr = AuthorizationManager.getAuthorizationManager();
              AuthorizationSpace authorizationSpace = authMgr.getAuthorizationSpace("site");

              // The permission is tested with the guest role group as the principal, not the user,
              // so the answer depends only on how this team space is configured and is the same
              // for every user reaching this step.
              Permission guestPermission= authorizationSpace.getPermissionByID("allow_teamspace_guest_access");

              PrincipalSet principalSet = new PrincipalSet();
              principalSet.add(getRole("guest"));

              //Read the setting to determine whether or not to allow guest access.
              //Note that we use SYSTEM context here because we want to get the setting
              //regardless of who the user is.
              if (authMgr.isAuthorized(this, principalSet, guestPermission, AuthorizationDictionary.SYSTEM_CONTEXT))
              {
                result = "guest";
              }
            }
            catch (AuthorizationException ex)
            {
              //Nothing to do; guest access is not granted.
            }
          }
        }
        catch (EntityPersistenceException ex)
        {
          throw new TeamSpaceException(ex);
        }
      }
    }
    if (result == null)
    {
      throw new TeamSpaceException("User is not a member of team space");
    }
    return result;
  }

  /**
   * Adds the entity under the role's group, then publishes a changed message for this team space.
   * The message is only sent when the add succeeds, because persistence and unsupported-operation
   * failures leave through TeamSpaceException first.
   */
  public void addUserToRole(String role, ChildEntity entity) throws TeamSpaceException
  {
    try
    {
      getRole(role).addChild(entity);
    }
    catch (EntityPersistenceException ex)
    {
      throw new TeamSpaceException(ex);
    }
    catch (UnsupportedOperationException ex)
    {
      throw new TeamSpaceException(ex);
    }
    // Listeners receive this team space's UID under the "subjectUID" property; every changed
    // notification in this class uses the same message shape.
    TopicMessage message = new TopicMessage("vgn.teamspace.changed");
    message.setProperty("subjectUID", this.getUID());
    TopicManager.getInstance().publish(message);
  }
  
  /**
   * Mirror of addUserToRole: removes the entity from the role's group and publishes the changed
   * message only after a successful removal.
   */
  public void removeUserFromRole(String role, ChildEntity entity) throws TeamSpaceException
  {
    try
    {
      getRole(role).removeChild(entity);
    }
    catch (EntityPersistenceException ex)
    {
      throw new TeamSpaceException(ex);
    }
    TopicMessage message = new TopicMessage("vgn.teamspace.changed");
    message.setProperty("subjectUID", this.getUID());
    TopicManager.getInstance().publish(message);
  }

  /**
   * Looks up the named permission in the given authorization space and grants it to the group on
   * this team space, always under the system context.
   */
  public void grantPermission(String space, UserGroup group, String permissionName) throws AuthorizationException
  {
    AuthorizationManager authMgr = AuthorizationManager.getAuthorizationManager();
    AuthorizationSpace authorizationSpace = authMgr.getAuthorizationSpace(space);
    Permission permission = authorizationSpace.getPermissionByID(permissionName);
    authMgr.grant(this, group, permission, AuthorizationDictionary.SYSTEM_CONTEXT);
  }
  
  /**
   * Reverse of grantPermission with the same lookup path and context, so passing the same space,
   * group and name removes what grantPermission added.
   */
  public void revokePermission(String space, UserGroup group, String permissionName) throws AuthorizationException
  {
    AuthorizationManager authMgr = AuthorizationManager.getAuthorizationManager();
    AuthorizationSpace authorizationSpace = authMgr.getAuthorizationSpace(space);
    Permission permission = authorizationSpace.getPermissionByID(permissionName);
    authMgr.revoke(this, group, permission, AuthorizationDictionary.SYSTEM_CONTEXT);
  }
  
  /**
   * Removes the site first through Site.delete, and a CannotDeleteSiteException from it stops
   * every later step. Only then are the team space extras cleaned up: the uploaded-content folder,
   * the member group, the stored role records, and finally a deleted message. The exceptions
   * caught in those later steps are ignored or logged, so they do not prevent the deleted message
   * from being published.
   */
  protected void delete() throws CannotDeleteSiteException
  {
    super.delete();
    //Delete content folder (which contains all files uploaded to this team space)
    ContentManager contentManager = ContentManager.getDefaultContentManager();
    // A missing "teamspaces/" folder, or a missing subfolder for this team space, simply skips the
    // content deletion.
    MetaStoreFolder teamSpacesFolder = contentManager.getFolder("teamspaces/");
    if (teamSpacesFolder != null)
    {
      //the team space's content folder is named after its DNS name
      String uid = getDNSName();
      MetaStoreFolder teamSpaceFolder = teamSpacesFolder.getFolder(uid);
      if (teamSpaceFolder != null)
      {
        contentManager.delete(teamSpaceFolder);
      }
    }

    //Clean up the member UserGroup object
    com.ixrotia.uid.internal.UIDRegistry uidRegistry = com.ixrotia.uid.internal.UIDRegistry.getInstance();
    try
    {
      uidRegistry.deleteObjectFromUID(getRole("member").getUID());
    }
    catch (UIDException e1)
    {
      //Nothing we can do.
    }
    catch (TeamSpaceException e1)
    {
      //Nothing we can do.
    }
    
    //Delete the team space's roles from the database.
    try
    {
      PortalInitialContext cxt = new PortalInitialContext();
      TeamSpaceManager tsMgr = (TeamSpaceManager) cxt.lookup(com.ixrotia.site.teamspace.TeamSpaceManager.CONTEXT_URI);
      // Removes the role records keyed by this team space's UID. A naming failure is logged as
      // fatal and a manager failure as an error, and neither one is rethrown.
      tsMgr.getDBManager().deleteTeamSpaceRoles(getUID());
    }
    catch (NamingException ex)
    {
      LOG.fatal("failed to get team space manager", ex);
    }
    catch (TeamSpaceException e)
    {
      //Nothing we can do.
      LOG.error("Failed to delete team space roles team space " + getTitle(), e);
    }
    
    //Publish that this team space has been deleted.
    TopicMessage message = new TopicMessage("vgn.teamspace.deleted");
    message.setProperty("subjectUID", this.getUID());
    TopicManager.getInstance().publish(message);
  }
  
  /**
   * Copies the template into a portlet bound to this team space, hides the copy in the UID
   * registry, adds it to the site, then sets up grants for the three roles. The coordinator gets
   * every listed permission: standard VISIBLE, ENABLED and EDITABLE plus the copy's custom
   * permissions. A member or guest gets a permission only if the system member or guest group
   * holds it on the template in the system context. Example: if system guests can only see the
   * template, the guest role gets VISIBLE and nothing else.
   */
  public Portlet addPortlet(Portlet portletTemplate) throws TeamSpaceException
  {
    Portlet portlet = null;
    try
    {
      // The team space's own copy of the template, bound to this site.
      portlet = JsrPortletManager.getInstance().getPortlet(portletTemplate).duplicate(this).getPortlet();
      UIDRegistry.getInstance().setVisible(portlet, false);
      add(portlet);
      //Grant default permissions (set up rights based on who has rights when
      //accessed from a system page).
      AuthorizationManager authMgr = AuthorizationManager.getAuthorizationManager();      

      PortalInitialContext cxt = new PortalInitialContext();
      TeamSpaceManager tsMgr = (TeamSpaceManager) cxt.lookup(com.ixrotia.site.teamspace.TeamSpaceManager.CONTEXT_URI);
      
      UserGroup coordinator = getRole("coordinator");
      UserGroup member = getRole("member");
      UserGroup guest = getRole("guest");

      //determine which rights to set up.
      ArrayList allPermissions = new ArrayList();
      //add std permissions      
      allPermissions.add(PortletPermission.VISIBLE.getPermission());
      allPermissions.add(PortletPermission.ENABLED.getPermission());
      allPermissions.add(PortletPermission.EDITABLE.getPermission());
      //add any custom permissions
      Iterator customPermissionsIter = portlet.getCustomPermissions().iterator();
      // Custom permissions are read from the new copy, not from the template.
      while (customPermissionsIter.hasNext())
      {
        allPermissions.add(((PortletPermission)customPermissionsIter.next()).getPermission());
      }
      //Now we have all permissions. Iterate over them and do the grants.
      Iterator allPermissionsIter = allPermissions.iterator();
      while (allPermissionsIter.hasNext())
      {
        Permission permission = (Permission)allPermissionsIter.next();
        //make sure coordinator can always see portlets
        authMgr.grant(portlet, coordinator, permission, this);
        //if members and/or guests can see this portlet from the system portal,
        //then make sure they can see this portlet from the team space.
        if (authMgr.isAuthorized(portletTemplate, tsMgr.getSystemMemberUserGroup(), permission, AuthorizationDictionary.SYSTEM_CONTEXT))
        {
          authMgr.grant(portlet, member, permission, this);
        }
        if (authMgr.isAuthorized(portletTemplate, tsMgr.getSystemGuestUserGroup(), permission, AuthorizationDictionary.SYSTEM_CONTEXT))
        {
          authMgr.grant(portlet, guest, permission, this);
        }
      }
      //make sure coordinators can always edit the portlet details
      authMgr.grant(portlet, coordinator, PortletPermission.CAN_EDIT_DETAILS.getPermission(), this);
    }
    catch (NamingException e)
    {
      throw new TeamSpaceException(e);
    }
    catch (AuthorizationException e)
    {
      throw new TeamSpaceException(e);
    }
    catch (SiteException e)
    {
      throw new TeamSpaceException(e);
    }
    catch (UIDException e)
    {
      throw new TeamSpaceException(e);
    }
    catch (PortletPersistenceException e)
    {
      throw new TeamSpaceException(e);
    }
    catch (PortletResourceNotFoundException e)
    {
      throw new TeamSpaceException(e);
    }
    return portlet;
  }
  
  /**
   * Detaches the portlet from the site before deleting it. If remove fails, the exception skips
   * the delete call and the portlet itself is left in place.
   */
  public void deletePortlet(Portlet portlet) throws TeamSpaceException
  {
    try
    {
      remove(portlet);
      portlet.delete();
    }
    catch (SiteException e)
    {
      throw new TeamSpaceException(e);
    }
    catch (PortletPersistenceException e)
    {
      throw new TeamSpaceException(e);
    }
  }
  
  /**
   * Returns the stored subject or null. A missing setting is logged at info level, while a
   * settings or UID failure is logged as a warning and also yields null, so callers cannot tell
   * these cases apart from the return value.
   */
  public String getEmailSubject()
  {
    String result = null;
    try
    {
      result = getSettings().getSetting(TEAM_SPACE_EMAIL_SUBJECT);
      if (result == null)
      {
        LOG.info("No email subject has been configured for teamspace " +  getTitle() + ". Use setEmailSubject to configure");
      }
    }
    catch (SettingsException ex)
    {
      LOG.warning("Failed to get email subject for team space " + getTitle());
    }
    catch (UIDException ex)
    {
      LOG.warning("Failed to get email subject for team space " + getTitle());      
    }
    return result;
  }
  
  /**
   * Writes and saves the subject in one step; failures are only logged, so callers get no signal
   * that the value was not stored.
   */
  public void setEmailSubject(String subject)
  {
    try
    {
      Settings settings = getSettings();
      settings.setSetting(TEAM_SPACE_EMAIL_SUBJECT, subject);
      settings.save();
    }
    catch (SettingsException ex)
    {
      LOG.warning("Failed to set email subject for team space " + getTitle());
    }
    catch (UIDException ex)
    {
      LOG.warning("Failed to set email subject for team space " + getTitle());      
    }
  }
  
  /**
   * Same pattern as getEmailSubject under the body key: null comes back for unset or unreadable
   * values.
   */
  public String getEmailBody()
  {
    String result = null;
    try
    {
      result = getSettings().getSetting(TEAM_SPACE_EMAIL_BODY);
      if (result == null)
      {
        LOG.info("No email body has been configured for teamspace " +  getTitle() + ". Use setEmailBody to configure");
      }
    }
    catch (SettingsException ex)
    {
      LOG.warning("Failed to get email body for team space " + getTitle());
    }
    catch (UIDException ex)
    {
      LOG.warning("Failed to get email body for team space " + getTitle());      
    }
    return result;
  }
  
  /**
   * Same pattern as setEmailSubject under the body key, with failures only logged.
   */
  public void setEmailBody(String body)
  {
    try
    {
      Settings settings = getSettings();
      settings.setSetting(TEAM_SPACE_EMAIL_BODY, body);
      settings.save();
    }
    catch (SettingsException ex)
    {
      LOG.warning("Failed to set email body for team space " + getTitle());
    }
    catch (UIDException ex)
    {
      LOG.warning("Failed to set email body for team space " + getTitle());      
    }
  }
  
  /**
   * Default layout: one divider with two cells, and the cell widths left as the page layout
   * provides them.
   */
  public MenuItem createMenuAndPage(String title, String description) throws TeamSpaceException
  {
    return createMenuAndPage(title, description, 1, 2, false);
  }
  
  /**
   * Creates a page hidden in the UID registry, locks its module set, and lays it out horizontally.
   * It then saves the page, adds it to the site, and creates a menu item that links to the page by
   * UID. Finally it grants the "enabled" permission from the "std" space on that item to
   * coordinator, member and guest, with this team space as the context. Returns the new menu item.
   */
  public MenuItem createMenuAndPage(String title, String description, int dividerCount, int cellCount, boolean setDefaultTeamSpaceCellWidth) throws TeamSpaceException
  {
    MenuItem menuItem = null;
    Page page = PageManager.getInstance().createPage(title, description, null);
    try
    {
      UIDRegistry.getInstance().setVisible(page, false);
      page.getPageModuleSet().setPageLocked(true);
      PageLayout layout = page.getPageLayout();
      layout.setIsVerticallyOriented(false);
      layout.setDividerCount(dividerCount);
      for (int i = 0; i < dividerCount; i++)
      {
        // The width change only applies when the caller asks for it and a row has exactly two
        // cells: cell 0 is halved and cell 1 grows by half, both with integer division. Example:
        // widths 50 and 50 become 25 and 75, and 51 and 51 become 25 and 76. The layout's existing
        // widths at each divider index are read and changed before setCellCount is called.
        if (setDefaultTeamSpaceCellWidth && (cellCount == 2))
        {
          layout.setCellWidth(i, 0, layout.getCellWidth(i, 0) / 2);
          layout.setCellWidth(i, 1, layout.getCellWidth(i, 1) * 3 / 2);
        }
        layout.setCellCount(i, cellCount);
      }
      // The page is saved before it is added to the site and before the menu item links to it by
      // its UID.
      page.save();
      add(page);
      //add the page as a menu item
      menuItem = getMenu().createMenuItem(UniqueIDFactory.makeUID(), page.getTitle(), page.getDescription(), "linktype_page", page.getUID());

      //enable the menu item
      //get the standard authorization space
      AuthorizationSpace authSpace = menuItem.getAuthorizationSpace("std");
      //retrieve the permission object
      Permission permission = authSpace.getPermissionByID("enabled");
      AuthorizationManager am = AuthorizationManager.getAuthorizationManager();
      am.grant(menuItem, getRole("coordinator"), permission, this);
      am.grant(menuItem, getRole("member"), permission, this);
      am.grant(menuItem, getRole("guest"), permission, this);
    }
    catch (UIDException ex)
    {
      throw new TeamSpaceException(ex);
    }
    catch (PageException ex)
    {
      throw new TeamSpaceException(ex);
    }
    catch (SiteException ex)
    {
      throw new TeamSpaceException(ex);
    }
    catch (MenuException ex)
    {
      throw new TeamSpaceException(ex);
    }
    catch (AuthorizationException ex)
    {
      throw new TeamSpaceException(ex);
    }
    return menuItem;
  }
  
  /**
   * Deletes the linked page through the menu item's link reference, then deletes the menu item
   * itself. If the page deletion fails, the exception skips the second call and the menu item is
   * kept.
   */
  public void deleteMenuAndPage(MenuItem menuItem) throws TeamSpaceException
  {
    try
    {
      PageManager.getInstance().deleteObjectFromUID(menuItem.getLinkReference());
      MenuManager.getInstance().deleteObjectFromUID(menuItem.getUID());
    }
    catch (UIDException ex)
    {
      throw new TeamSpaceException(ex);
    }
  }
  
  /**
   * Gathers the users under the coordinator group and the member group and mails all of them;
   * guests are not included. The member results are merged with addAll into the Set returned by
   * the coordinator lookup.
   */
  public void emailNotificationToAll(User from, String subject, String body) throws TeamSpaceException
  {
    Set allMembers = Collections.EMPTY_SET;
    try
    {
      allMembers = getRole("coordinator").getChildren(UserManager.getInstance().getUserEntityType(), false);
      allMembers.addAll(getRole("member").getChildren(UserManager.getInstance().getUserEntityType(), false));
    }
    catch (EntityPersistenceException ex)
    {
      throw new TeamSpaceException(ex);
    }
    sendEmailNotification(from, allMembers, subject, body);
  }
  
  /**
   * Builds a recipient array with one slot per user, skips users whose email property cannot be
   * parsed, and trims the array to the addresses that worked. It then sends one message with all
   * of them as TO recipients, using the sender's own email property as the From address. Example:
   * three users with one bad address leave index at 2, so a two-element array is copied out.
   */
  public void sendEmailNotification(User from, Collection users, String subject, String body) throws TeamSpaceException
  {
    Address[] addresses = new Address[users.size()];
    Iterator i = users.iterator();
    int index = 0;
    while (i.hasNext())
    {
      User member = (User) i.next();
      String email = (String) member.getProperty("email");
      try
      {
        addresses[index] = new InternetAddress(email);
        index++;
      }
      catch (AddressException ex)
      {
        LOG.warning("Failed to create email address for user " + member.getDisplayName(), ex);
      }
    }
    //drop the unused slots left by invalid addresses
    if (index < addresses.length)
    {
      Address[] validAddresses = new Address[index];
      System.arraycopy(addresses, 0, validAddresses, 0, index);
      addresses = validAddresses;
    }

    // Setup properties
    Properties props = new Properties();
    //get the smtp host name from the system properties.
    String mailHost = System.getProperty("smtp.server.hostname");
    if (!StringUtils.isEmptyIgnoreWhitespace(mailHost))
    {
      props.put("mail.smtp.host", mailHost);
      // Session.getDefaultInstance returns the JVM-wide default JavaMail session, which is built
      // from the properties of the call that first created it.
      Session session = Session.getDefaultInstance(props, null);
      MimeMessage msg = new MimeMessage(session);
      try
      {
        msg.setFrom(new InternetAddress((String)from.getProperty("email")));
        msg.setRecipients(Message.RecipientType.TO, addresses);
        // A null subject or body is replaced with an empty string, so the message always has both
        // parts set.
        if (subject != null)
        {
          msg.setSubject(subject);
        }
        else
        {
          msg.setSubject("");
        }
        if (body != null)
        {
          msg.setText(body);
        }
        else
        {
          msg.setText("");
        }
        Transport.send(msg);
      }
      catch (MessagingException ex)
      {
        throw new TeamSpaceException(ex);
      }
    }
    else
    {
      throw new TeamSpaceException("Cannot send email notification to team space members. Please specify the property: smtp.server.hostname in properties.txt");
    }
  }
  
  /**
   * Finds the user's current role and, only when it differs from newRole, removes the user from
   * the old role's group and adds them to the new one. Each of those steps publishes its own
   * changed message, so a switch sends two. If the user has no role, the lookup throws and nothing
   * changes.
   */
  public void switchRole(User user, String newRole) throws TeamSpaceException
  {
    String role = null;
    role = getUserRoleAsString(user);
    
    if (! role.equals(newRole))
    {
      removeUserFromRole(role, user);
      addUserToRole(newRole, user);
    }
  }

  /**
   * Publishes the changed message only after Site.setTitle returns without throwing.
   */
  public void setTitle(String title) throws SiteException
  {
    super.setTitle(title);
    TopicMessage message = new TopicMessage("vgn.teamspace.changed");
    message.setProperty("subjectUID", this.getUID());
    TopicManager.getInstance().publish(message);
  }
  
  /**
   * Same as setTitle, for the description.
   */
  public void setDescription(String description) throws SiteException
  {
    super.setDescription(description);
    TopicMessage message = new TopicMessage("vgn.teamspace.changed");
    message.setProperty("subjectUID", this.getUID());
    TopicManager.getInstance().publish(message);
  }
  
  /**
   * Stores the flag as the text "true" or "false" under the "Enabled" setting and saves it. The
   * changed message is published only once the save succeeds, and settings and UID failures are
   * wrapped in TeamSpaceException.
   */
  public void enable(boolean enable) throws TeamSpaceException
  {
    try
    {
      Settings settings = getSettings();
      settings.setSetting("Enabled", String.valueOf(enable));
      settings.save();
    }
    catch (UIDException ex)
    {
      throw new TeamSpaceException(ex);
    }
    catch (SettingsException ex)
    {
      throw new TeamSpaceException(ex);
    }
    TopicMessage message = new TopicMessage("vgn.teamspace.changed");
    message.setProperty("subjectUID", this.getUID());
    TopicManager.getInstance().publish(message);
  }
  
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can run
   * inside the LOG field initializer, which cannot throw checked exceptions.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
