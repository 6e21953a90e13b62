package com.ixrotia.users.sqlusermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrotia.users.PortalInstallFixture;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;

import org.junit.Test;

/**
 * Users and groups of the portal database through the configured user and group managers.
 */
public class SqlUsersAndGroupsTest {

    @Test
    public void userIsSavedFoundGroupedAndDeleted() throws Exception {
        PortalInstallFixture.installTables();
        UserManager users = UserManager.getDefaultUserManager();
        User dave = users.createUser("dave", "secret", "ou=portal");
        dave.setFirstName("Dave");
        assertTrue(dave.save());

        User found = users.getUserFromUserNameAndDomain("dave", "ou=portal");
        assertEquals("Dave", found.getFirstName());
        assertEquals(dave.getID(), found.getID());
        assertTrue(users.validatePassword(found, "secret"));
        assertFalse(users.validatePassword(found, "wrong"));

        UserGroup staff = UserGroupManager.getDefaultUserGroupManager().createGroup("staff", "Staff");
        staff.addUser(found.getID());
        assertTrue(found.isInGroupID(staff.getID()));
        assertTrue(staff.containsUser(found.getID()));

        assertTrue(found.delete());
        assertNull(users.getUserFromUserNameAndDomain("dave", "ou=portal"));
    }
}
