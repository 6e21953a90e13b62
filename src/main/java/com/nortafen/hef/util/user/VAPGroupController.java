/*
 * Finds, creates and assigns portal user groups, identifying each group by its "title" property.
 * Membership is a parent-child link: a group gains or loses the user as a child, and a user's
 * groups are read back as its parents of the user-group entity type. The constructor fetches the
 * UserGroupManager and UserManager singletons once. The by-name overloads resolve a group by title
 * and a user by logon, then delegate to the object versions.
 */
package com.nortafen.hef.util.user;

import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserGroup;
import com.ixrotia.user.UserGroupManager;
import com.ixrotia.user.UserManager;

import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Class to maintain Vignette user groups.</p>
 */

public class VAPGroupController {

    private UserGroupManager userGroupManager = null;
    private UserManager userManager = null;
    private static Logger logger = null;

    public VAPGroupController() {
        
        logger = Logger.getLogger(getClass().getName());

        if(logger.getLevel()==null){
            logger.setLevel(Level.INFO);
        }

        // The returned service manager is not kept; the call comes before the manager singletons
        // are fetched.
        ServiceManager.getServiceManager("usermanager");
        userGroupManager = UserGroupManager.getInstance();
        userManager = UserManager.getInstance();
    }
    
    /**
     * Looks the group up by title; when none exists, a new group is created whose only attribute
     * is that title.
     */
    public UserGroup getOrCreateUserGroup(String groupname)
    throws
        UniquePropertyValueConflictException,
        EntityPersistenceException,
        EntityNotFoundException
    {
        if(userGroupExists(groupname)){
            logger.fine(groupname + " group exists");
            return getUserGroup(groupname);
        } else {
            logger.fine(groupname + " group doesn't exist. Creating now.");
            return createUserGroup(groupname);
        }
    }

    private UserGroup createUserGroup(String groupname)
    throws
        UniquePropertyValueConflictException,
        EntityPersistenceException
    {
        logger.fine("Creating group: " + groupname);
        HashMap attributes = new HashMap(1);
        attributes.put("title", groupname);

        return userGroupManager.createUserGroup(attributes);
    }

    public UserGroup getUserGroup(String groupname)
    throws
        EntityNotFoundException,
        EntityPersistenceException
    {
        // Takes the first group whose title matches; further groups sharing that title are
        // ignored.
        return (UserGroup)userGroupManager.getUserGroups("title", groupname).next();
    }

    public boolean userGroupExists(String groupname)
    throws
        EntityPersistenceException
    {
        return userGroupManager.getUserGroups("title", groupname).hasNext();
    }


    /**
     * Leaves the user in exactly one group: all current groups are removed before the new one is
     * added.
     */
    public void setUserGroup(UserGroup userGroup,User user)
    throws
        EntityPersistenceException,
        EntityNotFoundException
    {
        removeAllUserGroups(user);
        addGroupToUser(userGroup, user);
    }

    public void setUserGroup(String groupname, String logon)
    throws
        EntityPersistenceException,
        EntityNotFoundException
    {
        setUserGroup(getUserGroup(groupname),userManager.getUser("logon",logon));
    }

    public void addGroupToUser(UserGroup userGroup,User user)
    throws
        EntityPersistenceException,
        EntityNotFoundException
    {
        // Compared by identity with Level.FINE, so the message is built only when the level is
        // exactly FINE, not FINER or finer.
        if(logger.getLevel()==Level.FINE){
            logger.fine("Adding user: " + user.getProperty("logon") + " to " +
                          "group: " + userGroup.getProperty("title"));
        }
        userGroup.addChild(user);
    }

    public void addGroupToUser(String groupname, String logon)
    throws
        EntityPersistenceException,
        EntityNotFoundException
    {
        addGroupToUser(getUserGroup(groupname),userManager.getUser("logon",logon));
    }

    public void removeAllUserGroups(User user) throws EntityPersistenceException {

        String username = "";
        // Same exact-FINE test; otherwise username stays empty in the log lines below.
        if(logger.getLevel()==Level.FINE){
            username = (String)user.getProperty("logon");
        }

        logger.fine("Removing all existing groups from user: " + username);
        Set userGroups = user.getParents(userGroupManager.getUserGroupEntityType(), false);
        // Copied into an array first, so removing the user from a group does not happen while
        // iterating the set that getParents returned.
        Object[] groupArray = userGroups.toArray();
        for (int i = 0; i < groupArray.length; i++) {
            UserGroup oldUserGroup = (UserGroup)groupArray[i];
            if(logger.getLevel()==Level.FINE){
                logger.fine("Removing group: " + oldUserGroup.getProperty("title") + " from user: " + username);
            }
            oldUserGroup.removeChild(user);
        }
    }
        
}
