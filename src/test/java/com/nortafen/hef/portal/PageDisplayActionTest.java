/*
 * Builds a site with two pages in freshly installed portal tables, signs a user into a fake
 * session, and drives the portal's default request processor with fake display requests for the
 * site's pages. The session attributes live in one static map that every request shares. Each
 * display() call gets its own request attribute map and returns it, so the test can see what the
 * pre-display action put on the request and what it left in the session between the first page and
 * the second.
 */
package com.nortafen.hef.portal;

import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.answers;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.Answer;
import com.garderen.portal.website.enduser.internal.PortalContextImpl;
import com.garderen.portal.website.enduser.internal.PortalRequestImpl;
import com.garderen.portal.website.enduser.internal.PortalResponseImpl;
import com.garderen.portal.website.enduser.internal.requestprocessing.system.DefaultRequestProcessor;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.SessionInfo;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;
import com.ixrotia.users.UserManager;
import com.nortafen.hef.context.HPPContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * The page type PAGE of the bootstrap archive portal-pages.car: its page style names
 * PageDisplayAction as its pre-display action, which the portal's request processor runs before the
 * page shows. The requests are those that pass the portal's filters (the licence check among
 * them), in a signed-in user's session; the portal context takes the site from the URI.
 */
public class PageDisplayActionTest {

    /**
     * Shared by every request of the test, so what the first display stores in the session is
     * still there for the second.
     */
    private static final Map sessionAttributes = new HashMap();

    /**
     * Answers getAttribute, setAttribute and removeAttribute from the shared map, and getId with a
     * fixed session id.
     */
    private static final HttpSession session = (HttpSession) fake(HttpSession.class, answers(new Object[] {
        "getAttribute", (Answer) args -> sessionAttributes.get(args[0]),
        "setAttribute", (Answer) args -> sessionAttributes.put(args[0], args[1]),
        "removeAttribute", (Answer) args -> sessionAttributes.remove(args[0]),
        "getId", "page1"}));

    /** A display request of the page type PAGE in the site, for the menu item or the first one. */
    private static Map display(Site site, String menuItem) throws Exception {
        // A fresh map for each request, returned at the end so the caller sees the request
        // attributes that the processing left.
        final Map attributes = new HashMap();
        // The path info is /<DNS name>/template.PAGE/, with menuitem.<UID>/ appended when a menu
        // item is given, for example /clinic.example.org/template.PAGE/menuitem.<UID>/.
        HttpServletRequest request = (HttpServletRequest) fake(HttpServletRequest.class, answers(new Object[] {
            "getAttribute", (Answer) args -> attributes.get(args[0]),
            "setAttribute", (Answer) args -> attributes.put(args[0], args[1]),
            "removeAttribute", (Answer) args -> attributes.remove(args[0]),
            "getSession", session,
            "getContextPath", "/portal",
            "getServletPath", "/site",
            "getPathInfo", "/" + site.getDNSName() + "/template.PAGE/" + (menuItem == null ? "" : "menuitem." + menuItem + "/"),
            "getRequestURL", new StringBuffer("http://localhost/portal/site/"),
            "getMethod", "GET",
            "getParameterMap", new HashMap(),
            "getParameterNames", (Answer) args -> Collections.enumeration(Collections.EMPTY_LIST)}));
        // The page's output goes to a StringWriter that is never read.
        HttpServletResponse response = (HttpServletResponse) fake(HttpServletResponse.class, answers(new Object[] {
            "getWriter", new PrintWriter(new StringWriter())}));
        PortalContextImpl portalContext = new PortalContextImpl(new PortalRequestImpl(new HttpServletRequestWrapper(request)),
            new PortalResponseImpl(new HttpServletResponseWrapper(response)));
        // The processor runs with this portal context already on the request under portalContext.
        attributes.put("portalContext", portalContext);
        new DefaultRequestProcessor().process(request, response, (ServletContext) fake(ServletContext.class, new HashMap()));
        return attributes;
    }

    @Test
    public void pageStyleRunsPageDisplayActionBeforeThePageShows() throws Exception {
        PortalInstallFixture.installTables();
        // System initialization is started and awaited before any site or page is created.
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        Site site = SiteManager.getInstance().createSite("Clinic", "clinic.example.org");
        Menu menu = site.getMenu();
        Page welcome = PageManager.getInstance().createPage("Welcome", "the front page", null);
        site.add(welcome);
        menu.createMenuItem("welcome", "Welcome", "to the front page", "linktype_page", welcome.getID());
        Page census = PageManager.getInstance().createPage("Census", "the station census", null);
        site.add(census);
        MenuItem censusItem = menu.createMenuItem("census", "Census", "to the census", "linktype_page", census.getID());
        // Two menu items, Welcome and then Census; this count of two is what getPageNodes()
        // returns later.
        menu.save();
        // The menu items are enabled for registered users, as a site's administrator leaves them.
        AuthorizationManager authorization = AuthorizationManager.getAuthorizationManager();
        Permission enabled = authorization.getAuthorizationSpace("menu_item").getPermissionByID("enabled");
        Principal registered = (Principal) EntityUtils.getRegisteredUsersSystemGroup();
        authorization.grant(menu.getMenuItemByStringID("welcome"), registered, enabled, site);
        authorization.grant(censusItem, registered, enabled, site);
        UserManager.getDefaultUserManager().createUser("okafor", "secret", "realm1").save();
        // The session's SessionInfo belongs to okafor, so every display runs as that signed-in
        // user.
        sessionAttributes.put("ixrotia_session_info", new SessionInfo(EntityUtils.getUserByLogonAndRealmID("okafor", "realm1")));

        // The site's front page, whose menu item is "Welcome": the sign-in's context for the
        // healthcare portlets, and the portal's pages to be read on the next page.
        Map attributes = display(site, null);
        // The processor set the session's site from the DNS name in the path.
        assertEquals(site, ((SessionInfo) sessionAttributes.get("ixrotia_session_info")).getSite());
        assertTrue(attributes.get("com.garderen.portal.attribute.portlet.hpplogin.HPPContext") instanceof HPPContext);
        // The action keeps the portal info in the session and puts the same object on the request,
        // as assertSame checks; after the first page it is not yet initialized.
        VignettePortalInfo portalInfo = (VignettePortalInfo) sessionAttributes.get(PortalInfo.SESSION_NAME);
        assertSame(portalInfo, attributes.get("com.garderen.portal.attribute.portlet.hpplogin.PortalInfo"));
        assertFalse(portalInfo.isInitialized());

        // The second display reuses the session, so the same portal info now holds the user, the
        // census item's UID as the current node, and both page nodes.
        display(site, censusItem.getUID());
        assertEquals("okafor", portalInfo.getCurrentUserId());
        assertEquals(censusItem.getUID(), portalInfo.getCurrentNodeId());
        assertEquals(2, portalInfo.getPageNodes().size());
    }
}
