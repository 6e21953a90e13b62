package com.ixrotia.page;

import static org.junit.Assert.assertNotNull;

import com.ixrotia.system.SystemManager;
import com.ixrotia.user.User;
import com.ixrotia.users.PortalInstallFixture;
import com.ixrotia.users.UserManager;

import org.junit.Test;

/**
 * A user's own arrangement of a page, under the default storage pattern: its stored rows are
 * removed while the page is locked, and it is stored anew once the page is unlocked.
 */
public class UserModuleSetTest {

    @Test
    public void setRemovedWhileThePageWasLockedIsStoredAgainOnceUnlocked() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        com.ixrotia.users.User ada = UserManager.getDefaultUserManager().createUser("ada", "secret", "realm1");
        ada.save();
        User user = (User) com.ixrotia.user.UserManager.getInstance().getObjectFromUID(ada.getUniqueID());
        PageModuleSet pms = PageManager.getInstance().createPage("Ward", "the ward's page", null).getPageModuleSet();
        UserModuleSet ums = pms.getUserModuleSet(user);
        ums.save();

        Thread.sleep(10);
        pms.setPageLocked(true);
        pms.save();
        ums.updateArrays();
        pms.setPageLocked(false);
        pms.save();
        ums.save();

        assertNotNull(UserModuleSet.loadUserModuleSet(pms, user));
    }
}
