package com.ixrotia.common.website;

import com.ixrotia.authentication.Realm;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.common.ActiveUserGroupNotFoundException;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.DisplayableEntityPropertyFilter;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityPropertyFilter;
import com.ixrotia.entity.EntityQuery;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.RequiredEntityPropertyFilter;
import com.ixrotia.entity.StringEntityPropertyFilter;
import com.ixrotia.entity.UniqueEntityPropertyFilter;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.user.SystemUserGroupManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.ixrotia.user.UserQueryResults;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

/**
 * Provides a set of utility methods for working with the Vignette Entity Module.
 */
public class EntityUtils
{
    private final static LogWrapper    LOG                         = new LogWrapper(EntityUtils.class, "com.ixrotia.common.website");

    /**
     * The key and namespace together name the session attribute that holds the active group UID.
     * getActiveGroup, setActiveGroup and unsetActiveGroup must all use this same pair.
     */
    private static final String ACTIVE_USERGROUP_UID               = "active_usergroup_uid";
    private static final String ACTIVE_USERGROUP_NAMESPACE         = "entityutils:active_usergroup:";
    private static final String SITE_META_STORE_PATH = "/sites/";
    /**
     * Name of the document in a user site folder that holds the custom fonts and colors Hashtable.
     */
    private static final String CUSTOM_FONTS_AND_COLORS = "CustomFontsAndColors";
    /**
     * Folder property that holds the text "true" or "false".
     */
    private static final String USE_CUSTOM_FONTS_AND_COLORS = "UseCustomFontsAndColors";

    /**
     * Root for per-user folders. Site folders sit below a user folder, as in
     * /users/user_42/sites/s1/.
     */
    private static final String USER_META_STORE_PATH = "/users/";
    /**
     * Holds static helpers only, so no instances are created.
     */
    private EntityUtils()
    {
    }

    /**
     * Returns <code>true</code> if the parent is not null and the parent
     * Entity is an instanceof <code>ParentEntity</code>, the <code>child</code>
     * Entity is an instanceof <code>ChildEntity</code>, and the child Entity is 
     * explicitly (or implicitly) a member of the parent Entity.
     * 
     * @param child  the Entity whose membership in the parent will be tested
     * @param parent the Entity supposed to be the parent of the child
     */
    public static boolean isMember(Entity child, Entity parent)
    {
        // Returns false when either entity is of the wrong kind or when the membership check
        // fails. A failure is only logged, so callers see it as non-membership.
        boolean isMember = false;

        if ((parent != null) && (parent instanceof ParentEntity)
            && (child != null) && (child instanceof ChildEntity))
        {
            try
            {
                isMember = ((ParentEntity) parent).hasChild((ChildEntity) child, true); // include subgroups
            }
            catch (EntityManagementException e)
            {
                LOG.error(new StringBuffer("EntityUtils.isMember: Unable to check ")
                                  .append("membership for child Entity, ")
                                  .append(child)
                                  .append(", in parent Entity, ")
                                  .append(parent)
                                  .append(".")
                                  .toString(),
                          e);
            }
        }

        return(isMember);
    }

    /**
     * Returns the group Entity referenced by the specified UID. This method
     * will always return an Entity regardless of its type; if the UID could not be
     * found, it will return <code>null</code>.
     * 
     * @param uid the UID of the group to return
     */
    public static Entity getGroup(String uid)
    {
        Entity group = null;

        try
        {
            // Any UIDException yields null. No type is checked, so whatever the registry returns
            // is cast to Entity. A non-Entity object would make the cast throw ClassCastException,
            // which is not caught.
            group = (Entity) UIDRegistry.getInstance().getObjectFromUID(uid);
        }
        catch (UIDException e)
        {
            // nothing really needs to be done: we do not return exceptions from here
            // we just return null
        }

        return(group);
    }

    /**
     * Returns the user Entity referenced by the specified UID. This method
     * will always return an Entity regardless of its type; if the UID could not be
     * found, it will return <code>null</code>.
     * 
     * @param uid the UID of the user to return
     */
    public static Entity getUser(String uid)
    {
        Entity user = null;

        try
        {
            // Same registry lookup as getGroup. Nothing here checks that the entity is a user.
            user = (Entity) UIDRegistry.getInstance().getObjectFromUID(uid);
        }
        catch (UIDException e)
        {
            // nothing really needs to be done: we do not return exceptions from here
            // we just return null
        }

        return(user);
    }

    public static boolean userExists(Map entityProps, Realm realm)
    {
        Entity user = null;

        // A null map returns false without touching the entity manager.
        if (entityProps != null)
        {
            String propID = null;
            EntityProperty prop = null;
            Object propValue = null;
            EntityManager usrMgr;
            try
            {
                usrMgr = EntityManager.getEntityManager("epi:user.standard");
                EntityType userType = usrMgr.getEntityType("epi:user.standard");
                Iterator i = entityProps.keySet().iterator();

                // Stops at the first property that identifies a user. Only unique properties with
                // non-null values are used for lookup, and every other key is skipped. A map with
                // no such key returns false.
                while ((user == null) && (i.hasNext()))
                {
                    propID = (String) i.next();
                    prop = userType.getProperty(propID);
                    propValue = entityProps.get(propID);

                    LOG.debug(new StringBuffer("EntityUtils.userExists: propID, ")
                                      .append(propID)
                                      .append("; property ID, ")
                                      .append(prop.getID())
                                      .append("; propValue, ")
                                      .append(propValue)
                                      .toString());

                    if (prop.isUnique())
                    {
                        if (propValue != null)
                        {
                            try
                            {
                                // EntityNotFoundException only means this value matched no user.
                                // It is swallowed so that the next property is tried.
                                user = usrMgr.getEntity(userType, propID, entityProps.get(propID));
                                if(realm != null && !realm.getID().equals(user.getProperty("domain")))
                                {
                                  user = null;
                                }
                            }
                            catch (EntityNotFoundException enfe) {}
                        }
                    }
                }
            }
            catch (EntityManagementException e)
            {
                // Any other management failure is logged and reported as no existing user.
                LOG.error("EntityUtils.userExists: Unable to test for user existance.",
                          e);
            }
        }

        return(user != null);
    }

    /**
     * This method will return the active group from the session.  If no active group
     * is set in the session or if the group object retrieved has been removed
     * from the Entity model, an ActiveUserGroupNotFoundException exception will
     * be thrown.
     *
     *@param session the session reference.
     *@return the active group <code>Entity</code> retrieved from the session.
     *@exception ActiveUserGroupNotFoundException if the active group could not be found
     *or the group has been removed from the Entity model.
     *@exception IllegalArgumentException if the session was null.
     */
    public static Entity getActiveGroup(HttpSession session) throws ActiveUserGroupNotFoundException
    {
        if (session == null)
        {
            throw new IllegalArgumentException("EntityUtils.getActiveGroup: session was null!");
        }

        // Only the UID is kept in the session, so the group is resolved again on each call. A
        // group removed since it was set resolves to null and leads to the exception below.
        String uid = (String) SessionUtils.getNamespacedAttribute(session,
                                                                  ACTIVE_USERGROUP_UID,
                                                                  ACTIVE_USERGROUP_NAMESPACE);
        Entity group = null;

        if (uid != null)
        {
            // get group from UID
            group = getGroup(uid);
        }

        if (group == null)
        {
            throw new ActiveUserGroupNotFoundException("No active usergroup Entity found in session!");
        }

        return(group);
    }

    /**
     * This method will set the active group in the session.
     *
     *@param session The <code>HttpSession</code> from which the active group can later be
     * pulled
     *@param group The <code>Entity</code> to be stored as the active group for the session.
     *@return void
     *@exception IllegalArgumentException if the group <code>Entity</code> or session is null.
     */
    public static void setActiveGroup(HttpSession session, Entity group)
    {
        if (session == null)
        {
            throw new IllegalArgumentException("EntityUtils.setActiveGroup: session was null!");
        }

        if (group == null)
        {
            throw new IllegalArgumentException("EntityUtils.setActiveGroup: group Entity was null!");
        }

        // The session stores the group's UID, not the entity itself.
        SessionUtils.setNamespacedAttribute(session,
                                            ACTIVE_USERGROUP_UID,
                                            ACTIVE_USERGROUP_NAMESPACE,
                                            group.getUID());
    }

    /**
     * This method will remove the active group from the session.
     *
     *@param session The <code>HttpSession</code> from which the active group will be
     * removed
     *@return void
     */
    public static void unsetActiveGroup(HttpSession session)
    {
        // The attribute name is built from the same key and namespace that getActiveGroup and
        // setActiveGroup pass to SessionUtils.
        String attribute =
            SessionUtils.getNamespacedAttributeName(ACTIVE_USERGROUP_UID,
                                                    ACTIVE_USERGROUP_NAMESPACE);
        session.removeAttribute(attribute);
    }

    /**
     * Checks if the specified user Entity is the guest user.
     * @param the <code>User</code> to check for guest status.
     * @exception IllegalArgumentException if the user Entity is null.
     * @returns <code>true</code> if the user Entity is the guest user,
     * otherwise <code>false</code>.
     */
    public static boolean isGuestUser(Entity user)
    {
        boolean isGuestUser = false;

        if (user != null)
        {
            EntityType entityType = user.getEntityType();
            // Only the exact type ID epi:user.guest counts. Group membership plays no part.
            isGuestUser = entityType.getID().equals("epi:user.guest");
            return(isGuestUser);
        }
        else
        {
            throw new IllegalArgumentException("EntityUtils.isGuestUser: user parameter was null");
        }
    }

    /**
     * Checks if the specified user Entity is an Adminstrator system user.
     * @param the <code>User</code> to check for administrator system user status.
     * @exception IllegalArgumentException if the user Entity is null.
     * @returns <code>true</code> if the user Entity is an administrator system user,
     * otherwise <code>false</code>.
     */
    public static boolean isSystemAdminUser(Entity user)
    {
        boolean isAdmin = false;

        if (user != null)
        {
            // Admins in nested subgroups also count, since isMember searches transitively. If the
            // admin group cannot be loaded it is null, and the result is false.
            isAdmin = isMember(user, getAdminSystemGroup());
            return(isAdmin);
        }
        else
        {
            throw new IllegalArgumentException("EntityUtils.isSystemAdminUser: user parameter was null");
        }
    }

    /**
     * This method will return the <code>MetaStoreFolder</code> corresponding to the
     * user's system folder within the Meta Store.
     *
     *@param user the user <code>Entity</code> from which to retrieve the MetaStoreFolder reference.
     *@param create <code>true</code> if the folder should be created in the store if not
     * present, otherwise <code>false</code>.
     *@return The <code>MetaStoreFolder</code> to the user system folder within the Meta Store.
     *@exception IllegalArgumentException if the user <code>Entity</code> is null.
     *@exception IllegalArgumentException if the user <code>Entity</code> is not a user Entity.
     */
    public static MetaStoreFolder getUserSystemFolder(Entity user, boolean create)
    {
        if (user == null)
        {
            throw new IllegalArgumentException("EntityUtils.getUserSystemFolder: user Entity was null!");
        }
        // Only standard users have a system folder, and the type ID must match exactly, so guests
        // are rejected here.
        if (! user.getEntityType().getID().equals("epi:user.standard"))
        {
            throw new IllegalArgumentException("EntityUtils.getUserSystemFolder: Entity was not a user!");
        }
        int oldUserID = -1;
        try
        {
            // The id property is expected to be an Integer.
            oldUserID = (Integer) user.getProperty( "id");
        }
        catch(Exception e)
        {
            LOG.error("[EntityUtils].[getUserSystemFolder] threw an exception during retrieval of the [USER_ID] property.", e);
            throw new IllegalArgumentException("EntityUtils.getUserSystemFolder: user id could not be read!");
        }
        // With id 42 the folder path is /users/user_42/.
        return getUserSystemFolder(oldUserID, create);
    }
    /**
     * The create flag is passed straight to MetaStore.getFolder.
     */
    public static MetaStoreFolder getUserSystemFolder(int user_id, boolean create)
    {
        MetaStore metaStore = MetaStore.getDefaultMetaStore();
        return metaStore.getFolder(USER_META_STORE_PATH + "user_" + user_id + "/", create);
    }

    /**
     * Root folder, /users/, under which every per-user folder is built.
     */
    public static MetaStoreFolder getUsersFolder(boolean create)
    {
        MetaStore metaStore = MetaStore.getDefaultMetaStore();
        return metaStore.getFolder(USER_META_STORE_PATH, create);
    }
/**
     * This method will return the <code>MetaStoreFolder</code> corresponding to the
     * user's system folder within the Meta Store.
     *
     *@param user the user <code>Entity</code> from which to retrieve the MetaStoreFolder reference.
     *@return The <code>MetaStoreFolder</code> to the user system folder within the Meta Store.
     *@exception IllegalArgumentException if the user <code>Entity</code> is null.
     *@exception IllegalArgumentException if the user <code>Entity</code> is not a user Entity.
     */
    public static MetaStoreFolder getUserSystemFolder(Entity user)
    {
        return getUserSystemFolder(user, true); // by default this will create the
                                                // folder if it does not exist
    }

    /**
     * This method will return the <code>MetaStoreFolder</code> corresponding to a
     * user's folder for a specific site.
     *
     *@param site the site <code>Site</code> specifying the current site for which to
     * retrieve the MetaStoreFolder reference.
     *@param user the user <code>Entity</code> from which to retrieve the MetaStoreFolder reference.
     *@param create <code>true</code> if the folder should be created in the store if not
     * present, otherwise <code>false</code>.
     *@return The <code>MetaStoreFolder</code> to the user site folder within the Meta Store.
     *@exception IllegalArgumentException if the site <code>Site</code> is null.
     *@exception IllegalArgumentException if the user <code>Entity</code> is null.
     *@exception IllegalArgumentException if the user <code>Entity</code> is not a user Entity.
     */
    public static MetaStoreFolder getUserSiteFolder(Site site, Entity user, boolean create)
    {

        if (site == null)
        {
            throw new IllegalArgumentException("EntityUtils.getUserSiteFolder: site was null!");
        }

        if (user == null)
        {
            throw new IllegalArgumentException("EntityUtils.getUserSiteFolder: user Entity was null!");
        }

        if (!user.getEntityType().getID().equals("epi:user.standard"))
        {
            throw new IllegalArgumentException("EntityUtils.getUserSiteFolder: Entity was not a user!");
        }

        String oldUserID = null;
        try
        {
            Object o = user.getProperty("id");
            // The id property may be stored as an Integer or as a String. Both become the same
            // text, so id 42 and "42" map to one folder.
            if(o instanceof Integer)
            {
                oldUserID = o.toString();
            }
            else
            {
                oldUserID = (String)o;
            }
        }
        catch (Exception e)
        {
            LOG.error("[EntityUtils].[getUserSiteFolder] threw an exception during retrieval of the [USER_ID] property.", e);
            throw new IllegalArgumentException("EntityUtils.getUserSiteFolder: user id could not be read!");
        }

        // With id 42 and site UID s1 the path is /users/user_42/sites/s1/.
        String folderPath = USER_META_STORE_PATH + "user_" + oldUserID + SITE_META_STORE_PATH + site.getUID() + "/";
        MetaStore metaStore = MetaStore.getDefaultMetaStore();
        return metaStore.getFolder(folderPath, create);
    }
/**
     * This method will return the <code>MetaStoreFolder</code> corresponding to a
     * user's folder for a specific site, if it does not exist, it will be created.
     *
     *@param site the site <code>Site</code> specifying the current site for which to
     * retrieve the MetaStoreFolder reference.
     *@param user the user <code>Entity</code> from which to retrieve the MetaStoreFolder reference.
     *@return The <code>MetaStoreFolder</code> to the user site folder within the Meta Store.
     *@exception IllegalArgumentException if the site <code>Site</code> is null.
     *@exception IllegalArgumentException if the user <code>Entity</code> is null.
     *@exception IllegalArgumentException if the user <code>Entity</code> is not a user Entity.
     */

    public static MetaStoreFolder getUserSiteFolder(Site site, Entity user)
    {
        return getUserSiteFolder(site, user, true);
    }


    /**
     * This method will return the full name of the user.
     *
     *@param user the user <code>Entity</code> from which to retrieve the name.
     *@return The <code>String</code> first name + last name of the user.
     */
    public static String getFullName(Entity user)
    {
        String name = null;

        // Both names are cast to String and joined with one space, so "First" and "Last" give
        // "First Last".
        name = (String)user.getProperty("firstname")
                + " "
                + (String)user.getProperty("lastname");

        return name;

    }

    /**
     * Returns the preferred type name value for the specified Entity. This
     * will typically the value of the Logon property in the case of a User
     * or UserGroup Entity; if the Entity is not a User or UserGroup Entity,
     * then or the logon property does not exist or is <code>null</code>,
     * then the value of the Title will be returned. 
     * @param entity the Entity for which the preferred name value will
     * be returned
     * @return the preferred type name value for the specified Entity,
     * <code>null</code> if a type name could not be retrieved 
     */
    public static String getLogName(Entity entity)
    {
        String name = null;

        // A null entity returns null.
        if (entity != null)
        {
            try
            {
                // assume it's a User or UserGroup
                name = (String) entity.getProperty("logon");
            }
            catch (PropertyNotFoundException e)
            {
                // nothing to do
            }

            if (name == null)
            {
                // if it's not a User or UserGroup or 
                // if the entity does not have a logon property
                try
                {
                    // Also reached when logon exists but holds null.
                    name = (String) entity.getProperty("title");
                }
                catch (PropertyNotFoundException e)
                {
                    // nothing to do
                }
            }
        }

        return(name);
    }

    /**
     * Returns the system "Administrators" UserGroup Entity.
     * @return the system "Administrators" UserGroup Entity
     */
    public static Entity getAdminSystemGroup()
    {
        Entity adminGroup = null;

        try
        {
            // A persistence failure is logged and null returned. isSystemAdminUser then gets false
            // from isMember.
            adminGroup = SystemUserGroupManager.getInstance().getAdminSystemUserGroup();
        }
        catch (EntityPersistenceException e)
        {
            LOG.error("EntityUtils.getAdminSystemGroup: unable to retrieve admin system group.",
                      e);
        }

        return(adminGroup);
    }

    /**
     * Returns the system "Everyone" UserGroup Entity.
     * @return the system "Everyone" UserGroup Entity
     */
    public static Entity getEveryoneSystemGroup()
    {
        Entity everyoneGroup = null;

        try
        {
            // A persistence failure is logged and null returned.
            everyoneGroup = SystemUserGroupManager.getInstance().getEveryoneSystemUserGroup();
        }
        catch (EntityPersistenceException e)
        {
            LOG.error("EntityUtils.getEveryoneSystemGroup: unable to retrieve everyone system group.",
                      e);
        }

        return(everyoneGroup);
    }

    /**
     * Returns the system "Registered Users" UserGroup Entity.
     * @return the system "Registered Users" UserGroup Entity
     */
    public static Entity getRegisteredUsersSystemGroup()
    {
        Entity registeredUsersGroup = null;

        try
        {
            // A persistence failure is logged and null returned.
            registeredUsersGroup =
                SystemUserGroupManager.getInstance().getRegisteredUsersSystemUserGroup();
        }
        catch (EntityPersistenceException e)
        {
            LOG.error("EntityUtils.getRegisteredUsersSystemGroup: unable to retrieve registered-users system group.",
                      e);
        }

        return(registeredUsersGroup);
    }

    /**
     * Returns the guest user.
     * @return the guest user
     */
    public static User getGuestUser()
    {
        try
        {
            // A persistence failure is logged and null returned.
            return(UserManager.getInstance().getGuestUser());
        }
        catch (EntityPersistenceException e)
        {
            LOG.error("EntityUtils.getGuestUser: unable to retrieve guest user from UserManager: ",
                      e);
            return(null);
        }
    }

    /**
     * Returns the user Entity with the specified logon and realm ID.
     * <code>null</code> if no such user exists.
     * @param logon the user's logon
     * @param realmID the user's realm ID
     * @return the user with the specified logon and realm ID
     */
    public static User getUserByLogonAndRealmID(String logon, String realmID)
    {
        if (logon == null)
        {
            throw new IllegalArgumentException("EntityUtils.getUserByLogonAndRealmID: logon parameter was null");
        }

        if (realmID == null)
        {
            throw new IllegalArgumentException("EntityUtils.getUserByLogonAndRealmID: realmID parameter was null");
        }

        User user = null;

        try
        {
            EntityManager usrMgr = EntityManager.getEntityManager("epi:user.standard");
            EntityType userType = usrMgr.getEntityType("epi:user.standard");
            EntityQueryManager queryMgr = usrMgr.getQueryManager(userType);
            EntityQuery query = queryMgr.createQuery(userType);
            QueryOperator exactMatchOperator = queryMgr.getQueryOperator(userType, "equals");
            // The realm ID is matched against the domain property, the same property userExists
            // compares with realm IDs.
            query.addTerm("logon", exactMatchOperator, logon);
            query.addTerm("domain", exactMatchOperator, realmID);

            EntityQueryResults results = new UserQueryResults(query.runQueryRawResults());

            try
            {
                // Only the first result is used, and any further matches are ignored.
                if (results.hasNext())
                {
                    user = (User) results.next();
                }
            }
            finally
            {
                // Results are closed once the first row has been read.
                results.close();
            }
        }
        catch (EntityManagementException e)
        {
            // Failure is logged, and null is returned, the same as when no user matches.
            LOG.error(new StringBuffer("EntityUtils.getUserByLogonAndRealmID: ")
                              .append("failed to locate user for logon, ")
                              .append(logon)
                              .append(", and realmID, ")
                              .append(realmID)
                              .append(": ")
                              .toString(),
                      e);
        }

        return(user);
    }

    /**
     * Returns a List representation of collection of User child Entites for the
     * specified UserGroup Entity.
     * @param group the group Entity for which to retrieve a List of user Entities 
     * @param recursive <code>true</code> if the entire group hierarchy should be searched
     * for users, <code>false</code> if only the immediate child users should be returned
     * @return a List of the user Entities in the group; the List will be empty if the 
     * group does not have child users or if a failure occurs
     */
    public static List getUsersFromGroup(Entity group, boolean recursive)
    {
        if (group == null)
        {
            throw new IllegalArgumentException("EntityUtils.getUsersFromGroup: group parameter was null");
        }

        List users = new ArrayList();

        try
        {
            EntityManager usrMgr = EntityManager.getEntityManager("epi:user.standard");
            EntityType userType = usrMgr.getEntityType("epi:user.standard");
            // group must be a ParentEntity. Any other kind makes this cast throw
            // ClassCastException, which is not caught. On EntityManagementException the list stays
            // empty.
            users.addAll(((ParentEntity) group).getChildren(userType, recursive)); // true/false: transitive
        }
        catch (EntityManagementException e)
        {
            LOG.error(new StringBuffer("EntityUtils.getUsersFromGroup: Unable to retrieve users")
                              .append(recursive ? " recursively" : "")
                              .append(" from group, ")
                              .append(ObjectUtils.getTitle(group))
                              .append(".")
                              .toString(),
                      e);
        }

        return(users);
    }

    /**
     * Returns a List of all user Entites that do not belong to any groups.
     * @return a List of all user Entites that do not belong to any groups
     */
    public static List getUngroupedUsers()
    {
        List users = new ArrayList();

        try
        {
            // get all the users
            users = getAllUsers();

            // remove the user if it belongs to any normal user groups
            EntityManager em = EntityManager.getEntityManager("epi:usergroup.standard");
            EntityType type =  em.getEntityType("epi:usergroup.standard");
            ChildEntity user = null;

            // getAllUsers returns a LinkedList, so removing through the iterator is supported and
            // cheap. Passing false asks only for groups the user belongs to directly.
            for (Iterator i = users.iterator(); i.hasNext();)
            {
                user = (ChildEntity) i.next();
                // if no parent user groups exist, the returned set will be empty
                if (! user.getParents(type, false).isEmpty())
                {
                    // is a member of a normal user group: remove from list
                    i.remove();
                }
            }

            // remove the user if it belongs to any system user groups
            em = EntityManager.getEntityManager("epi:usergroup.system.standard");
            type =  em.getEntityType("epi:usergroup.system.standard");

            // Second pass: only users left after the standard-group pass are checked against
            // system groups.
            for (Iterator i = users.iterator(); i.hasNext();)
            {
                user = (ChildEntity) i.next();
                if (! user.getParents(type, false).isEmpty())
                {
                    // is a member of a system user group: remove from list
                    i.remove();
                }
            }

        }
        catch (Exception e)
        {
            // Any exception caught here, even after getAllUsers has returned, empties the list,
            // so no partly filtered list is returned.
            LOG.error("EntityUtils.getUngroupedUsers: Unable to retrieve list of all user Entities in system.",
                      e);

            // don't return anything
            users.clear();
        }

        return(users);
    }

    /**
     * Returns a List of all user Entities.
     * @return a List of all user Entities
     */
    public static List getAllUsers()
    {
        List users = new LinkedList();

        try
        {
            // first get the Entity type for the User component.
            EntityManager em = EntityManager.getEntityManager("epi:user.standard");
            EntityType userEntityType = em.getEntityType("epi:user.standard");

            EntityQueryManager eqm = em.getQueryManager(userEntityType);
            // Every user entity is loaded into memory in one pass, with no paging.
            EntityQueryResults usersFound = eqm.getAllEntitiesOfType(userEntityType);

            try
            {
                // put all found in a list
                while (usersFound.hasNext())
                {
                    users.add(usersFound.next());
                }
            }
            finally
            {
                usersFound.close();
            }
        }
        catch (EntityManagementException e)
        {
            LOG.error("EntityUtils.getAllUsers: Unable to retrieve list of all User Entities in system.",
                      e);

            // don't return anything
            users.clear();
        }

        return(users);
    }

    /**
     * Returns a List of all property aliases for the specified
     * Entity type and its parent types.
     * @param type the type of the Entity that owns the property with
     * the specified property ID
     * @param propID the ID of the property for which aliases will be returned;
     *  if <code>null</code> then an empty List will be returned
     * @param includePropertyID <code>true</code> if the specified property ID
     * should be included with the aliases in the list
     * @return a List of all property aliases for the specified
     * Entity type and its parent types; will be empty if no aliases exist
     * for the property or if <code>null</code> was passed for the propID
     * parameter 
     */
    public static List getPropertyAliases(EntityType type,
                                          String propID,
                                          boolean includePropertyID)
    {
        if (type == null)
        {
            throw new IllegalArgumentException("EntityUtils.getPropertyAliases: type parameters was null");
        }

        List aliases = new LinkedList();
        String alias = null;

        if (propID != null)
        {
            EntityProperty prop = type.getProperty(propID);

            // Aliases come first. The property's own ID, if requested, is appended last.
            aliases.addAll(prop.getAliases());

            if (includePropertyID)
            {
                aliases.add(prop.getID());
            }
        }
        else
        {
            LOG.warning("EntityUtils.getPropertyAliases: propID parameter was null; no aliases to return");
        }

        return(aliases);
    }

    /**
     * Sets the specified properties on the specified Entity.
     * @param entity the Entity on which to set the properties specified in the
     * <code>properties</code> parameter
     * @param properties a Map of Entity properties to set on the Entity: 
     * keys correspond to property IDs, and values contain the propert values
     * @exception EntityManagementException if the specified properties could 
     * not be successfully set on the Entity
     */
    public static void setProperties(Entity entity, Map properties)
        throws EntityManagementException
    {
        if (entity == null)
        {
            throw new IllegalArgumentException("EntityUtils.setProperties: entity parameter was null");
        }

        if (properties == null)
        {
            throw new IllegalArgumentException("EntityUtils.setProperties: properties parameter was null");
        }

        EntityProperty prop = null;
        String propID = null;
        Object propValue = null;

        for (Iterator propIDs = properties.keySet().iterator(); propIDs.hasNext();)
        {
            propID = (String) propIDs.next();
            // Keys must be String property IDs of the entity's own type.
            prop = entity.getEntityType().getProperty(propID);
            propValue = properties.get(propID);

            // Properties that are not editable are skipped silently, so read-only keys in the map
            // raise no error. If setProperty throws, properties set for earlier keys stay set, in
            // the order of the map's key iteration.
            if (prop.isEditable())
            {
                entity.setProperty(propID, propValue);
            }
        }
    }

    /**
     * Returns the List of all displayable properties for the specified
     * Entity type.
     * @param type the type for which to return all the displayable
     * properties
     * @return a List of the displayable properties for 
     * specified Entity type
     * @exception IllegalArgumentException if the type parameter is null
     */
    public static List getDisplayableProperties(EntityType type)
    {
        return(getProperties(type, new DisplayableEntityPropertyFilter()));
    }

    /**
     * Returns the List of the IDs of all the displayable properties for the 
     * specified Entity type.
     * @param type the type for which to return the IDs of all the displayable
     * properties
     * @return a List of the IDs of the displayable properties for 
     * specified Entity type
     * @exception IllegalArgumentException if the type parameter is null
     */
    public static List getDisplayablePropertyIDs(EntityType type)
    {
        return(getPropertyIDs(type, new DisplayableEntityPropertyFilter()));
    }

    /**
     * Returns the List of all required properties for the specified
     * Entity type.
     * @param type the type for which to return all the required
     * properties
     * @return a List of the required properties for 
     * specified Entity type
     * @exception IllegalArgumentException if the type parameter is null
     */
    public static List getRequiredProperties(EntityType type)
    {
        return(getProperties(type, new RequiredEntityPropertyFilter()));
    }

    /**
     * Returns the List of the IDs of all the required properties for the 
     * specified Entity type.
     * @param type the type for which to return the IDs of all the required
     * properties
     * @return a List of the IDs of the required properties for 
     * specified Entity type
     * @exception IllegalArgumentException if the type parameter is null
     */
    public static List getRequiredPropertyIDs(EntityType type)
    {
        return(getPropertyIDs(type, new RequiredEntityPropertyFilter()));
    }

    /**
     * Returns the List of all the non-binary properties for the specified
     * Entity type.
     * @param type the type for which to return all the non-binary
     * properties
     * @return a List of the non-binary properties for 
     * specified Entity type
     * @exception IllegalArgumentException if the type parameter is null
     */
    public static List getStringProperties(EntityType type)
    {
        return(getProperties(type, new StringEntityPropertyFilter()));
    }

    /**
     * Returns the List of the IDs of all the non-binary properties for the 
     * specified Entity type.
     * @param type the type for which to return the IDs of all the non-binary
     * properties
     * @return a List of the IDs of the non-binary properties for 
     * specified Entity type
     * @exception IllegalArgumentException if the type parameter is null
     */
    public static List getStringPropertyIDs(EntityType type)
    {
        return(getPropertyIDs(type, new StringEntityPropertyFilter()));
    }

    /**
     * Returns the List of all unique properties for the specified
     * Entity type.
     * @param type the type for which to return all the unique
     * properties
     * @return a List of the unique properties for 
     * specified Entity type
     * @exception IllegalArgumentException if the type parameter is null
     */
    public static List getUniqueProperties(EntityType type)
    {
        return(getProperties(type, new UniqueEntityPropertyFilter()));
    }

    /**
     * Returns the List of the IDs of all the unique properties for the 
     * specified Entity type.
     * @param type the type for which to return the IDs of all the unique
     * properties
     * @return a List of the IDs of the unique properties for 
     * specified Entity type
     * @exception IllegalArgumentException if the type parameter is null
     */
    public static List getUniquePropertyIDs(EntityType type)
    {
        return(getPropertyIDs(type, new UniqueEntityPropertyFilter()));
    }

    /**
     * Returns the List of all properties for the specified
     * Entity type.
     * @param type the type for which to return all the
     * properties
     * @param filter an EntityPropertyFilter that will determine if a property
     * is returned in the final List
     * @return a List of all the properties for 
     * specified Entity type
     * @exception IllegalArgumentException if the type parameter is null
     */
    public static List getProperties(EntityType type, EntityPropertyFilter filter)
    {
        if (type == null)
        {
            throw new IllegalArgumentException("EntityUtils.getProperties: type parameter was null");
        }

        List props = new LinkedList();
        // A null filter returns every property of the type.
        Iterator propIterator = (filter == null)
                                ? type.propertyIterator()
                                : type.propertyIterator(filter);

        while (propIterator.hasNext())
        {
            props.add(propIterator.next());
        }

        return(props);
    }

    /**
     * Returns the List of the IDs of all properties for the specified
     * Entity type.
     * @param type the type for which to return the IDs of all the
     * properties
     * @param filter an EntityPropertyFilter that will determine if a property
     * is returned in the final List
     * @return a List of the IDs all the properties for 
     * specified Entity type
     * @exception IllegalArgumentException if the type parameter is null
     */
    public static List getPropertyIDs(EntityType type, EntityPropertyFilter filter)
    {
        if (type == null)
        {
            // Checked here as well, so that the exception names this method rather than
            // getProperties.
            throw new IllegalArgumentException("EntityUtils.getPropertyIDs: type parameter was null");
        }

        List props = getProperties(type, filter); // the List an EntityProperty elements
        // Presized because there is exactly one ID per property.
        List propIDs = new ArrayList(props.size()); // the List to return 

        for (Iterator i = props.iterator(); i.hasNext();)
        {
            propIDs.add(((EntityProperty) i.next()).getID());
        }

        return(propIDs);
    }
    /**
     * Returns null when the document is absent or holds anything other than a Hashtable. Reading
     * creates the user site folder if it is missing, and the user type rules of getUserSiteFolder
     * apply.
     */
    public static Hashtable getCustomSiteFontsAndColors(Site site, Entity user)
    {

        Hashtable customValuesHashtable = null;
        MetaStoreFolder folder = getUserSiteFolder(site, user, true);

        MetaStoreDocument customValuesMSD = folder.getDocument(CUSTOM_FONTS_AND_COLORS);

        if (customValuesMSD != null)
        {
            Object object = customValuesMSD.getObject();

            if (object instanceof Hashtable)
            {
                customValuesHashtable = (Hashtable)object;
            }
        }

        return customValuesHashtable;

    }

    public static void setCustomSiteFontsAndColors(Site site, Entity user, Hashtable args)
    {

        MetaStoreFolder folder = getUserSiteFolder(site, user, true);
        // Stored under the same document name that getCustomSiteFontsAndColors reads back.
        folder.storeDocument(CUSTOM_FONTS_AND_COLORS, args);

    }

    public static boolean useCustomSiteFontsAndColors(Site site, Entity user)
    {
        // A null site returns false without looking at user. Otherwise user must be non-null,
        // since isGuestUser throws on null. Guests are filtered out before the folder lookup
        // because getUserSiteFolder throws IllegalArgumentException for any type other than
        // epi:user.standard. Reading the flag creates the user site folder if it is missing.
        boolean retVal = false;

        //if site is null, then don't bother.  There is no current site.
        if(site != null)
        {
            //guests have no user site folder
            if(!isGuestUser(user))
            {
                MetaStoreFolder folder = EntityUtils.getUserSiteFolder(site, user, true);
                // Only the exact lowercase text "true" turns the feature on, which matches what
                // setUseCustomSiteFontsAndColors writes. Any other stored text reads as false,
                // because compareTo is case-sensitive.
                retVal = folder.getProperty(USE_CUSTOM_FONTS_AND_COLORS).compareTo("true")==0;
            }
        }
        return retVal;
    }

    public static void setUseCustomSiteFontsAndColors(Site site, Entity user, boolean value)
    {


        MetaStoreFolder folder = EntityUtils.getUserSiteFolder(site, user, true);
        // Written as lowercase text because the reader compares against "true" exactly.
        folder.setProperty(USE_CUSTOM_FONTS_AND_COLORS, value ? "true" : "false");
    }

    /*
     * Allows us to determine which user usergroups are granting a particular
     * permission to a particular user on a particular permissionable.
     */
    public static List getGroupsGrantingPermissionToUser(Permissionable p, String permID, Entity user)
    {
        // Only the user's direct parents of type epi:usergroup.standard are examined, so system
        // groups and groups reached through nesting are not. Each group is tested as the principal
        // for permID in SYSTEM_CONTEXT. user must be a ChildEntity.
        List grantingGroups = new LinkedList();

        // retrieve the user's parent user groups, if any
        EntityManager groupMgr = EntityManager.getEntityManager("epi:usergroup.standard");
        EntityType groupType = groupMgr.getEntityType("epi:usergroup.standard");
        Set groupSet = null;

        try
        {
            // Passing false limits this to groups the user belongs to directly.
            groupSet = ((ChildEntity) user).getParents(groupType, false);
        }
        catch (EntityManagementException e)
        {
            LOG.error(new StringBuffer("EntityUtils.getGroupsGrantingPermissionToUser: ")
                              .append("Unable to retrieve collection of user groups that user with id [")
                              .append(user.getUID())
                              .append("] is a member of.")
                              .toString(),
                      e);
            return(grantingGroups);
        }

        Iterator groups = groupSet.iterator();

        while (groups.hasNext())
        {
            Entity group = (Entity) groups.next();

            // this user group grants the permission
            if (AuthorizationUtils.isAuthorized(p,
                                                group,
                                                AuthorizationDictionary.SYSTEM_CONTEXT,
                                                permID))
            {
                // save the group that contributed the permission
                grantingGroups.add(group);
            }
        }

        return(grantingGroups);
    }
    /**
     * Converts a legacy com.ixrotia.users.User to its entity User. Null input gives null, and
     * so does a failed lookup, which is also logged.
     */
    public static User getUserEntityFromUser(com.ixrotia.users.User user)
    {
        User userEntity = null;
        if(user != null)
        {
            if(user.isGuest())
            {
                // Guests are mapped directly to the entity guest user rather than looked up by id.
                userEntity = EntityUtils.getGuestUser();
            }
            else
            {
                try
                {
                    // Legacy users are matched to entities through the "id" property, which holds
                    // the legacy numeric ID as an Integer, the same form getUserSystemFolder
                    // reads.
                    userEntity = UserManager.getInstance().getUser("id",new Integer(user.getID()));
                }
                catch (EntityManagementException e)
                {
                    LOG.error(new StringBuffer("EntityUtils.getUserEntity: Unable to retrieve entity from user.").toString(),
                      e);
                }
            }
        }
        return userEntity;
    }

    /**
     * Converts an entity back to its legacy user. Guests map to the legacy guest user. Others come
     * from the legacy_user property or, when that property is absent, from a lookup by the entity
     * UID. A null entity gives null.
     */
    public static com.ixrotia.users.User getUserFromUserEntity(Entity entity)
    {
        com.ixrotia.users.User user = null;
        if(entity != null)
        {
            com.ixrotia.users.UserManager userManager = com.ixrotia.users.UserManager.getDefaultUserManager();
            if(EntityUtils.isGuestUser(entity))
            {
                user = userManager.getGuestUser();
            }
            else
            {
                try
                {
                    String LEGACY_USER_PROPERTY_ID = "legacy_user";
                    // Catch order matters here. NumberFormatException and
                    // PropertyNotFoundException must stay ahead of the general Exception catch.
                    // Only PropertyNotFoundException falls back to the UID lookup; the other two
                    // log and leave user null.
                    user = (com.ixrotia.users.User)entity.getProperty(LEGACY_USER_PROPERTY_ID);
                }
                catch(NumberFormatException e)
                {
                    LOG.error(new StringBuffer("EntityUtils.getUserFromUserEntity: could not retrieve user from entity due to invalid user ID.").toString());
                }
                catch(PropertyNotFoundException e)
                {
                    // no legacy user property: look the user up by the entity's UID
                    String uid = entity.getUID();
                    user = userManager.getUserFromUniqueID(uid);
                }
                catch(Exception e)
                {
                    LOG.error(new StringBuffer("EntityUtils.getUserFromUserEntity: could not retrieve user from entity due to unexpected exception.").toString());
                }
            }
        }
        return user;
    }
}
