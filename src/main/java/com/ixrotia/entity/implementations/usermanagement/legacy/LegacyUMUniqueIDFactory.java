package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.jndiusermanager.JNDIUser;
import com.ixrotia.users.jndiusermanager.JNDIUserGroup;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUser;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserGroup;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager.JNDIMappedReadOnlyUser;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager.JNDIMappedReadOnlyUserGroup;
import com.ixrotia.users.system.SystemUserGroup;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;

/**
 * This is a helper class to generate Unique ID's for jndiusermanager sub-class
 * User Objects and UserGroup Objects.  This class handles both mapped and non-mapped
 * objects.
 */
public class LegacyUMUniqueIDFactory
{
    //this class, resolved by name and cached on first use
    static Class cachedClass;

    private static final LogWrapper LOG = new LogWrapper((cachedClass == null ? cachedClass = classForName("com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUMUniqueIDFactory") : cachedClass), "com.ixrotia.entity.implementations.usermanagement.legacy");

    /**
     * This method will try to build a unique ID for the <code>objectToIdentify</code>
     * value.  The value can represent a User or a UserGroup or a SystemUserGroup.
     * if the value passed in is not of the one of those three classes, an
     * <code>IllegalArgumentException</code> will be thrown.
     *
     * @param objectToIdentify The <code>Object</code> that we wish to create
     * a unique ID for.
     *
     * @return The String repesentation of the unique ID for the given <code>objectToIdentify</code>.
     *
     * @throws IllegalArgumentException If anything other than a User or UserGroup or SystemUserGroup is passed in.
     */
    public static String makeUID(Object objectToIdentify)
    {
        String uidToReturn = null;

        // The mapped classes are tested before plain JNDIUser and JNDIUserGroup. If they are also
        // instances of those, moving these branches down would give them database-ID UIDs instead
        // of DN digests.
        if((objectToIdentify instanceof JNDIMappedUser)||
		  (objectToIdentify instanceof JNDIMappedReadOnlyUser))
        {
            uidToReturn = buildJNDIMappedUserUID((JNDIUser) objectToIdentify);
        }
        else if((objectToIdentify instanceof JNDIMappedUserGroup)||
        		(objectToIdentify instanceof JNDIMappedReadOnlyUserGroup))
        {
            uidToReturn = buildJNDIUserMappedGroupUID((JNDIUserGroup) objectToIdentify);
        }
        else if(objectToIdentify instanceof JNDIUser)
        {
            // For ID 42 in domain "corp" this gives "epi:user.standard;42;corp".
            uidToReturn = buildJNDIUserUID((JNDIUser) objectToIdentify);
        }
        else if(objectToIdentify instanceof JNDIUserGroup)
        {
            // For ID 42 this gives "epi:usergroup.standard;42". Unlike the user form, no realm is
            // appended.
            uidToReturn = buildJNDIUserGroupUID((JNDIUserGroup) objectToIdentify);
        }
        else
        {
            //not a JNDI object - the UID is the entity type ID plus a generated unique ID
            String entityTypeID = null;

            // This is reached only for objects outside the JNDI classes. The type ID chosen here
            // becomes the UID prefix.
            if(objectToIdentify instanceof User)
            {
                entityTypeID = "epi:user.standard";
            }
            else if(objectToIdentify instanceof SystemUserGroup)
            {
                //must check for SystemUserGroup before regular UserGroup, or all SystemUserGroups
                //will be turned into regular UserGroups
                entityTypeID = "epi:usergroup.system.standard";
            }
            else if(objectToIdentify instanceof UserGroup)
            {
                entityTypeID = "epi:usergroup.standard";
            }
            else
            {
                //the class of objectToIdentify is unknown
                StringBuffer logMessage = new StringBuffer();
                logMessage.append("objectToIdentify class unknown: ");
                // A null argument matches no branch and fails here with a NullPointerException
                // rather than the IllegalArgumentException.
                logMessage.append(objectToIdentify.getClass());

                throw new IllegalArgumentException(logMessage.toString());
            }

            //now we want all those types to end with a GUID
            String uniqueID = com.ixrotia.uid.UniqueIDFactory.makeUID();

            //use a delimeter to separate
            //so long as we're using this format, then should be able to
            //parse the factory string and find the type OK
            StringBuffer uidBuffer = new StringBuffer();
            // The type ID must come before the first ";", because LegacyUserEntityManager takes
            // everything before that delimiter as the entity type ID.
            uidBuffer.append(entityTypeID);
            uidBuffer.append(";");
            uidBuffer.append(uniqueID);

            uidToReturn = uidBuffer.toString();
        }

        return uidToReturn;
    }

    /**
     * We're going to use the realm ID and the DB value for the User.
     *
     * The scheme is: epi:user.standard;<DB ID>;<realm ID>
     */
    private static String buildJNDIUserUID(JNDIUser userToIdentify)
    {
        String realmID = userToIdentify.getDomain();
        int entityID = userToIdentify.getID();
        StringBuffer uidBuffer = new StringBuffer();
        uidBuffer.append("epi:user.standard");
        uidBuffer.append(";");
        uidBuffer.append(entityID);
        uidBuffer.append(";");
        uidBuffer.append(realmID);
        return uidBuffer.toString();
    }

    /**
     * Uses the DB value for the UserGroup.
     *
     * The scheme is: epi:usergroup.standard;<DB ID>
     */
    private static String buildJNDIUserGroupUID(JNDIUserGroup userGroupToIdentify)
    {
        int entityID = userGroupToIdentify.getID();
        StringBuffer uidBuffer = new StringBuffer();
        uidBuffer.append("epi:usergroup.standard");
        uidBuffer.append(";");
        uidBuffer.append(entityID);
        return uidBuffer.toString();
    }

    /**
     * Uses the MD5 generated from the fully qualified DN of the User.
     *
     * The scheme is: epi:user.standard;<MD5 of DN>
     */
    private static String buildJNDIMappedUserUID(JNDIUser userToIdentify)
    {
        // The string form of the DN is hashed. The UID is therefore the same for every call with
        // the same DN text, and it changes if that text changes, even in spelling alone.
        String userDN = userToIdentify.getDN().toString();
        String md5 = com.garderen.portal.util.DigestUtils.getMD5(userDN);
        String userName;
        if(userToIdentify instanceof JNDIMappedUser)
        {
            // The user name is read only for the debug message below. Mapped users supply it
            // through directGetUserName and read-only mapped users through getUserName.
            userName = ((JNDIMappedUser)userToIdentify).directGetUserName();
        }
        else
        {
            userName = userToIdentify.getUserName();
        }
        LOG.debug("LegacyUMUniqueIDFactory:buildJNDIUserUID user(" + userName + ") DN(" + userDN + ") MD5(" + md5 + ")");
        StringBuffer uidBuffer = new StringBuffer();
        uidBuffer.append("epi:user.standard");
        uidBuffer.append(";");
        uidBuffer.append(md5);
        return uidBuffer.toString();
    }

    /**
     * Uses the MD5 generated from the fully qualified DN of the UserGroup.
     *
     * The scheme is: epi:usergroup.standard;<MD5 of DN>
     */
    private static String buildJNDIUserMappedGroupUID(JNDIUserGroup userGroupToIdentify)
    {
        // Here getDN() is used directly as the string to hash, whereas the user variant calls
        // toString() on it.
        String groupDN = userGroupToIdentify.getDN();
        String md5 = com.garderen.portal.util.DigestUtils.getMD5(groupDN);
        // Mapped group UIDs share the "epi:usergroup.standard" prefix with plain JNDI groups. Only
        // the digest versus the numeric ID tells them apart.
        LOG.debug("LegacyUMUniqueIDFactory:buildJNDIUserGroupUID group(" + userGroupToIdentify.getName() + ") DN(" + groupDN + ") MD5(" + md5 + ")");
        StringBuffer uidBuffer = new StringBuffer();
        uidBuffer.append("epi:usergroup.standard");
        uidBuffer.append(";");
        uidBuffer.append(md5);
        return uidBuffer.toString();
    }

    //loads a class by name, turning a missing class into a NoClassDefFoundError
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // The checked exception becomes an Error so this method is usable from the LOG field
            // initializer.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
