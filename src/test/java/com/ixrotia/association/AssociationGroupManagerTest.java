/*
 * Installs the portal tables, starts the system and waits for it, then creates a group with two
 * key types and one association through AssociationGroupManager. A second create with the same
 * query must throw DuplicateIDException. A fresh group loaded from storage by UID must show the
 * friendly ID and the association's value. After the association is deleted, a freshly loaded
 * group must list no associations.
 */
package com.ixrotia.association;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import org.junit.Test;

/**
 * Association groups of the started system: a group and its associations are stored in the
 * AssociationGroup and Association tables and read back from them.
 */
public class AssociationGroupManagerTest {

    @Test
    public void groupAndAssociationsAreReadBack() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        AssociationGroupManager manager = AssociationGroupManager.getInstance();
        AssociationGroupQuery groupQuery = new AssociationGroupQuery();
        groupQuery.setFriendlyID("test.colours");
        groupQuery.setKeyType("name");
        // setKeyType is called once for each key that the association below gives a value: name
        // and hex.
        groupQuery.setKeyType("hex");
        AssociationGroup group = manager.createAssociationGroup(groupQuery);
        AssociationQuery red = new AssociationQuery();
        red.setValue("name", "red");
        red.setValue("hex", "#f00");
        Association association = group.createAssociation(red);
        try {
            manager.createAssociationGroup(groupQuery);
            fail("the friendly ID is taken");
        } catch (DuplicateIDException e) {
        }

        // Built from the UID alone, so the friendly ID and associations checked below can only
        // come from update and retrieveAssociationsFromStorage, not from the created object.
        AssociationGroup read = new AssociationGroup(group.getUID(), null);
        read.update(false);
        read.retrieveAssociationsFromStorage();
        assertEquals("test.colours", read.getFriendlyID());
        assertEquals("#f00", read.getAssociationByID(association.getUID()).getValue("hex"));
        AssociationQuery byName = new AssociationQuery();
        byName.setValue("name", "red");
        // The lookup by name alone runs on the original group and must return the very same
        // object, not an equal copy.
        assertSame(association, group.getAssociationByQuery(byName));

        group.deleteAssociation(association);
        // Reloaded after the delete, so an empty iterator shows the association is gone from
        // storage, not only from the group object in memory.
        read = new AssociationGroup(group.getUID(), null);
        read.retrieveAssociationsFromStorage();
        assertFalse(read.getAllAssociations().hasNext());
    }
}
