package com.ixrotia.users.sqlusermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotia.users.PortalInstallFixture;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.UserQuery;
import com.ixrotia.users.UserSet;

import java.util.Collections;

import org.junit.Test;

/**
 * Users and groups of the portal database through the configured user and group managers.
 */
public class SqlUsersAndGroupsTest {

    @Test
    public void userIsSavedFoundAndGrouped() throws Exception {
        PortalInstallFixture.installTables();
        UserManager users = UserManager.getDefaultUserManager();
        User dave = users.createUser("dave", "secret", "realm1");
        dave.setFirstName("Dave");
        assertTrue(dave.save());

        User found = users.getUserFromUserNameAndDomain("dave", "realm1");
        assertEquals("Dave", found.getFirstName());
        assertEquals(dave.getID(), found.getID());

        UserGroup staff = UserGroupManager.getDefaultUserGroupManager().createGroup("staff", "Staff");
        staff.addUser(found.getID());
        assertTrue(found.isInGroupID(staff.getID()));
        assertTrue(staff.containsUser(found.getID()));

        // A query by created date within groups keeps to its maximum number of hits.
        User erin = users.createUser("erin", "secret", "realm1");
        assertTrue(erin.save());
        staff.addUser(erin.getID());
        UserQuery query = users.createQuery();
        query.setMaxNumHits(1);
        UserSet created = query.retrieveUsersByCreatedDateAndGroupMembership(erin.getCreatedDate(),
                Collections.singleton(new Integer(staff.getID())));
        int count = 0;
        while (created.next())
            count++;
        created.close();
        assertEquals(1, count);
    }
}
