/*
 * Checks My Page lists end to end on a started system with installed tables. A user and a site are
 * created, and the list is obtained from a faked portal context as the navigation obtains it.
 * Pages are then created, reordered, retitled, capped and deleted. Clearing the MyPageManager
 * cache region before reloading makes the final reads come from the metastore rather than from the
 * objects already in memory, so the assertions check what was persisted.
 */
package com.ixrotia.mypage;

import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.answers;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalRequest;
import com.ixrotia.cache.CacheManager;
import com.ixrotia.common.website.MenuItemUtils;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.user.User;
import com.ixrotia.users.PortalInstallFixture;
import com.ixrotia.users.UserManager;

import java.util.HashMap;

import org.junit.Test;

/**
 * A user's My Pages in the started system, from the list that the navigation gets: created,
 * titled, reordered and deleted, and read back from the metastore after the cache is cleared.
 */
public class MyPageListTest {

    @Test
    public void myPagesAreKeptInTheUsersOrder() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        // The user is created and saved through the users package's manager, then read back by
        // unique ID as the user.User type that the My Page API takes.
        com.ixrotia.users.User mia = UserManager.getDefaultUserManager().createUser("mia", "secret", "realm1");
        mia.save();
        User user = (User) com.ixrotia.user.UserManager.getInstance().getObjectFromUID(mia.getUniqueID());
        Site site = SiteManager.getInstance().createSite("Mine", "mine.example.org");

        // as the navigation gets it for the request's site and user
        MyPageList list = MenuItemUtils.getMyPageList((PortalContext) fake(PortalContext.class, answers(new Object[] {
            "getCurrentSite", site, "getCurrentUser", user, "getPortalRequest", fake(PortalRequest.class, new HashMap())})));
        MyPage work = list.createMyPage("Work", MyPageList.LAYOUT_COLUMN_1_1_1);
        list.createMyPage("Play", MyPageList.LAYOUT_COLUMN_1_1);
        // The three-column layout constant is expected to give a page layout with three dividers.
        assertEquals(3, work.getPageLayout().getDividerCount());
        // Work was created before Play, so decreasing its position puts it behind Play, which is
        // why the reloaded list has Play first and Office second.
        list.decreasePosition(work);
        work.setTitle("Office");
        MyPage news = list.createMyPage("News", MyPageList.LAYOUT_COLUMN_1_1);
        try {
            // With Work, Play and News already in the list, a fourth page must throw
            // MyPageException, so the test assumes maxSize() is 3.
            list.createMyPage("One too many", MyPageList.LAYOUT_COLUMN_1_1);
            fail("more than " + MyPageList.maxSize() + " My Pages");
        } catch (MyPageException expected) {
        }
        // Deleting News leaves two pages, the count checked after the reload.
        list.deleteMyPage(news);

        // The region is named by a literal class-name string, so if the name stopped matching, the
        // invalidation would miss and the reads below would come from cache.
        CacheManager.getDefaultCacheFactory().getCacheRegion("com.ixrotia.mypage.internal.MyPageManager").invalidate();
        MyPageList read = MyPageList.getListForUser(user);
        assertEquals(2, read.size());
        assertEquals("Play", ((MyPage) read.get(0)).getTitle());
        assertEquals("Office", ((MyPage) read.get(1)).getTitle());
        // assertEquals compares with equals, so a page loaded from storage must equal the instance
        // created earlier in the test.
        assertEquals(work, read.getMyPage(work.getID()));
    }
}
