package com.ixrotia.template.sqltemplatemanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotia.template.internal.ActionConfig;
import com.ixrotia.users.PortalInstallFixture;

import org.junit.Test;

/**
 * A template's actions, kept in the PortalActions table.
 */
public class SQLActionsWrapperTest {

    @Test
    public void actionsThatCannotBeReadGiveAnEmptyListAndNoSave() throws Exception {
        // No tables are installed, so reading PortalActions fails.
        PortalInstallFixture.start();
        SQLActionsWrapper actions = new SQLTemplate("title", "description", "type").getActionsWrapper();
        actions.addActionConfigToTheList(new ActionConfig("a1", SQLActionsWrapper.ACTIONTYPE_PROCESS, "com.example.Act"));
        assertTrue(actions.getActionsList().isEmpty());
        assertFalse(actions.save());
    }
}
