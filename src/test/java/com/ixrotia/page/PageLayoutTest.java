package com.ixrotia.page;

import static org.junit.Assert.assertEquals;

import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import org.junit.Test;

/**
 * A page's layout as its editor changes it: a cell added to a divider sets no limit on the width
 * of the modules placed in it.
 */
public class PageLayoutTest {

    @Test
    public void cellAddedToADividerTakesModulesOfAnyWidth() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        PageLayout layout = PageManager.getInstance().createPage("Lab", "the lab's page", null).getPageLayout();
        int cells = layout.getCellCount(0);
        layout.setCellCount(0, cells + 1);
        assertEquals(0, layout.getMaxModuleWidth(0, cells));
    }
}
