package com.garderen.portal.website.enduser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletField;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.PortletTypeManager;
import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortletApplicationManager;
import com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortletManager;
import com.garderen.portal.website.internal.PortalWebAppTest;
import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.page.PageModuleSet;
import com.ixrotia.settings.Settings;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.user.UserManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Site pages in the running web application (PortalWebAppTest's container), behind the licence
 * check: the site "wardpages" has the pages Rounds (the portlet application's "Portal Module" and
 * the module "Reason for Record Access") and Census (the portlet application's "Patient
 * Demographics", which fails without the healthcare sign-in), placed through the portal's API in
 * the container; its user signs in on the site's sign-in page.
 */
public class SitePagesInJetty {

    private static final String SITE = "/site/wardpages.example.org/";

    /** Each page's menu item UID and the UIDs of its portlets. */
    private static String[][] pages;

    private static String cookie;

    @BeforeClass
    public static void makeSiteAndSignIn() {
        PortalWebAppTest.cookie = null;
        String[] lines = PortalWebAppTest.call(SitePagesInJetty.class, "makeSite",
            "name=wardpages&rounds=Portal+Module,Reason+for+Record+Access&census=Patient+Demographics").split("\n");
        pages = new String[][] {lines[0].split(" "), lines[1].split(" ")};
        PortalWebAppTest.signIn(SITE, "wardpages", "secret");
        cookie = PortalWebAppTest.cookie;
    }

    /** A page of the signed-in user, from the portal's own link to it (/portal/site/…). */
    private static String page(String link, String form) {
        PortalWebAppTest.cookie = cookie;
        String page = PortalWebAppTest.follow(link, form);
        assertTrue(page, page.startsWith("200"));
        return page;
    }

    @Test
    public void aPageShowsTheWindowsOfTheJsrAndModulePortletsPlacedOnIt() {
        String rounds = page("/portal" + SITE, null);
        assertTrue(rounds, rounds.contains("<h1>Rounds</h1>"));
        // The Portal Module's view (src/portletapp/jsp/bean/view.jsp), rendered in /portletapp.
        assertTrue(rounds, rounds.contains("<div class=\"portlet-section-header\">Portal Module</div>\n<div class=\"portlet-font\">Version 1.0</div>"));
        // The module's view (beans/hef_reasonforaccess/jsp/view.jsp).
        assertTrue(rounds, rounds.contains("<th>Reason for record access</th>"));
        assertTrue(rounds, rounds.contains("<a href=\"/portal/site/wardpages.example.org/template.LOGOUT/\">Sign out</a>"));
    }

    /** A flag without '=' in the page's query (?print) leaves the page and its module to show. */
    @Test
    public void aPageWhoseQueryHoldsAFlagWithoutAValueShows() {
        String rounds = page("/portal" + SITE + "?print", null);
        assertTrue(rounds, rounds.contains("<h1>Rounds</h1>") && rounds.contains("<th>Reason for record access</th>"));
    }

    /**
     * The Portal Module's edit page posts to the portlet's action URL, a process request of the page;
     * the portlet's action sends it back to its view, which the next render shows.
     */
    @Test
    public void aJsrPortletsActionOnThePageLeadsToItsNextRender() throws Exception {
        String edit = page(PortalWebAppTest.find("<div class=\"portlet-title\">Portal Module\\s*<a href=\"([^\"]*)\">Edit</a>", page("/portal" + SITE, null)), null);
        assertFalse(edit, edit.contains("Version 1.0"));
        String action = PortalWebAppTest.find("<form method=\"post\" action=\"([^\"]*)\"><input type=\"submit\" value=\"Done\">", edit);
        assertTrue(action, action.contains("/action.process/") && action.contains("javax.portlet.tpst=" + pages[0][1] + "_pm_ED"));
        String next = redirect(action);
        assertTrue(next, next.contains("javax.portlet.tpst=" + pages[0][1]) && !next.contains("_pm_ED"));
        String view = page(next, null);
        assertTrue(view, view.contains("Version 1.0") && !view.contains("value=\"Done\""));
    }

    /** Census's portlet fails to render (no healthcare sign-in): its window says so, the page shows. */
    @Test
    public void aPortletThatFailsShowsItsFailureWindow() {
        String census = page("/portal" + SITE + "template.PAGE/menuitem." + pages[1][0] + "/", null);
        assertTrue(census, census.contains("<h1>Census</h1>"));
        assertTrue(census, census.contains("<div class=\"epi-error\">This portlet failed to render (invocation_failed_error).</div>"));
    }

    /**
     * An action URL of Census that targets the Portal Module, which is not on Census, does not run
     * the portlet's action on that page (which would lead back to the page).
     */
    @Test
    public void anActionOfAPortletThatIsNotOnThePageIsRefused() throws Exception {
        String next = redirect("/portal" + SITE + "template.PAGE/menuitem." + pages[1][0] + "/action.process/?javax.portlet.action=true&javax.portlet.tpst=" + pages[0][1]);
        assertFalse(next, next.contains("template.PAGE"));
    }

    /** POSTs to the portal's link behind the licence check; answers where the portal redirects ("" for none). */
    private static String redirect(String link) throws Exception {
        PortalWebAppTest.cookie = cookie;
        PortalWebAppTest.behind(link.substring("/portal".length()), "submit=Done");
        return PortalWebAppTest.location == null ? "" : new URL(PortalWebAppTest.location).getFile();
    }

    /**
     * In the container: the site `name` (DNS name `name.example.org`) with the pages "Rounds"
     * (the portlets of the titles `rounds`, comma-separated) and "Census" (those of `census`), each
     * a menu item enabled for registered users, the portlets enabled and editable for them in the
     * site, and the user `name`/secret. Answers a line for each page: its menu item's UID and those
     * of its portlets.
     */
    public static String makeSite(HttpServletRequest request) throws Exception {
        String name = request.getParameter("name");
        Site site = SiteManager.getInstance().createSite(name, name + ".example.org");
        Menu menu = site.getMenu();
        AuthorizationManager authorization = AuthorizationManager.getAuthorizationManager();
        Permission enabled = authorization.getAuthorizationSpace("menu_item").getPermissionByID("enabled");
        Principal registered = (Principal) EntityUtils.getRegisteredUsersSystemGroup();
        StringBuffer uids = new StringBuffer();
        String[] pages = {"Rounds", "Census"};
        for (int i = 0; i < pages.length; i++) {
            Page page = PageManager.getInstance().createPage(pages[i], "a ward page", null);
            site.add(page);
            MenuItem item = menu.createMenuItem(name + "-" + pages[i].toLowerCase(), pages[i], "to " + pages[i], "linktype_page", page.getID());
            authorization.grant(item, registered, enabled, site);
            uids.append(item.getUID());
            PageModuleSet modules = page.getPageModuleSet();
            String[] titles = request.getParameter(pages[i].toLowerCase()).split(",");
            for (int j = 0; j < titles.length; j++) {
                Portlet portlet = PortletManager.getInstance().createPortlet(type(titles[j]));
                site.add(portlet);
                authorization.grant(portlet, registered, PortletPermission.ENABLED.getPermission(), site);
                authorization.grant(portlet, registered, PortletPermission.EDITABLE.getPermission(), site);
                // One portlet in each column of the page's layout.
                modules.addPortlet(j % page.getPageLayout().getDividerCount(), 0, portlet.getUID());
                uids.append(' ').append(portlet.getUID());
            }
            modules.save();
            uids.append('\n');
        }
        menu.save();
        user(name, null);
        // The site lets the user in: it is enabled and grants the user allow_login.
        authorization.grant(site, (Principal) EntityUtils.getUserByLogonAndRealmID(name, "realm1"),
            authorization.getAuthorizationSpace("site").getPermissionByID("allow_login"), AuthorizationDictionary.SYSTEM_CONTEXT);
        Settings settings = site.getLocalSettings();
        settings.setSetting("Enabled", "true");
        settings.save();
        return uids.toString();
    }

    /** In the container: the user `logon`/secret, account in the realm and profile as the healthcare user import makes them, with the role given. */
    public static void user(String logon, String role) throws Exception {
        AuthenticationManager authentication = AuthenticationManager.getDefaultAuthenticationManager();
        authentication.createAccount(logon, "secret", new HashMap(), authentication.getRealmByID("realm1"));
        Map profile = new HashMap();
        profile.put("logon", logon);
        profile.put("domain", "realm1");
        profile.put("email", logon + "@example.org");
        if (role != null)
            profile.put("role", role);
        UserManager.getInstance().createUser(profile);
    }

    /**
     * In the container: the site `title` (DNS name `dns`), enabled and letting registered users in,
     * with a page of each title pages[i][0] holding the portlets of the titles pages[i][1…], its menu
     * item enabled for registered users, its portlets granted `granted` in the site for the site's
     * admin group on the first `adminPages` pages, for registered users on the others. Answers each
     * page's menu item UID, a line each.
     */
    public static String site(String title, String dns, String[][] pages, int adminPages, PortletPermission[] granted) throws Exception {
        Site site = SiteManager.getInstance().createSite(title, dns);
        AuthorizationManager authorization = AuthorizationManager.getAuthorizationManager();
        Principal registered = (Principal) EntityUtils.getRegisteredUsersSystemGroup();
        StringBuffer uids = new StringBuffer();
        for (int i = 0; i < pages.length; i++) {
            Page page = PageManager.getInstance().createPage(pages[i][0], "a page", null);
            site.add(page);
            MenuItem item = site.getMenu().createMenuItem(dns + "-" + i, pages[i][0], pages[i][0], "linktype_page", page.getID());
            authorization.grant(item, registered, authorization.getAuthorizationSpace("menu_item").getPermissionByID("enabled"), site);
            PageModuleSet modules = page.getPageModuleSet();
            for (int j = 1; j < pages[i].length; j++) {
                Portlet portlet = PortletManager.getInstance().createPortlet(type(pages[i][j]));
                site.add(portlet);
                for (int k = 0; k < granted.length; k++)
                    authorization.grant(portlet, i < adminPages ? (Principal) site.getAdminGroup() : registered, granted[k].getPermission(), site);
                modules.addPortlet(0, 0, portlet.getUID());
            }
            modules.save();
            uids.append(item.getUID()).append('\n');
        }
        site.getMenu().save();
        authorization.grant(site, registered, authorization.getAuthorizationSpace("site").getPermissionByID("allow_login"), AuthorizationDictionary.SYSTEM_CONTEXT);
        Settings settings = site.getLocalSettings();
        settings.setSetting("Enabled", "true");
        settings.save();
        return uids.toString();
    }

    /** The portlet type of the title: one of the portlet application /portletapp, else a module's; "<title> (module)" is the module's. */
    public static PortletType type(String title) throws Exception {
        boolean module = title.endsWith(" (module)");
        title = title.replace(" (module)", "");
        List types = new ArrayList(JsrPortletApplicationManager.getInstance().getJsrPortletApplicationByContext("portletapp")
            .getPortletTypes(1000).nextPage());
        types.addAll(PortletTypeManager.getInstance().getPortletTypeList(PortletField.TITLE, true, Collections.EMPTY_LIST, 1000).nextPage());
        for (Iterator i = types.iterator(); i.hasNext();) {
            PortletType type = (PortletType) i.next();
            if (type.getTitle().equals(title) && (!module || type.getPortletServiceProvider().getName().equals(PortalBeanPortletManager.PROVIDER.getName())))
                return type;
        }
        throw new IllegalArgumentException("no portlet type " + title);
    }
}
