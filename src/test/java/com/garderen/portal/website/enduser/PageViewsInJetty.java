package com.garderen.portal.website.enduser;

import static com.garderen.portal.website.internal.PortalWebAppTest.behind;
import static com.garderen.portal.website.internal.PortalWebAppTest.call;
import static com.garderen.portal.website.internal.PortalWebAppTest.find;
import static com.garderen.portal.website.internal.PortalWebAppTest.follow;
import static com.garderen.portal.website.internal.PortalWebAppTest.get;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import com.ixrotia.settings.Settings;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.Theme;
import com.ixrotia.template.ThemeManager;
import com.ixrotia.template.ThemePropertyManager;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.users.UserManager;
import com.nortafen.hef.portal.HealthcareInJetty;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The views that a site's pages lead to, in the running portal (PortalWebAppTest's container),
 * behind the licence check: the site's menu that the grid includes, a portlet's maximized window
 * (page type MAXIMIZE) and the error display at the portal's root.
 */
public class PageViewsInJetty {

    private static final String MENUS = "/site/menus29.example.org/";

    /**
     * In the container: the site "Menus" (enabled, open to guests) with the menu items Wards (for the
     * guest and registered users), its child Rounds and Staff (for registered users), each a page's
     * link, and its user menus29/secret; the site's navigation split is set to `split` when the
     * request gives one.
     */
    public static String menuSite(HttpServletRequest request) throws Exception {
        Site site = SiteManager.getInstance().getSiteFromDNSName("menus29.example.org");
        if (site == null) {
            site = SiteManager.getInstance().createSite("Menus", "menus29.example.org");
            AuthorizationManager authorization = AuthorizationManager.getAuthorizationManager();
            Permission enabled = authorization.getAuthorizationSpace("menu_item").getPermissionByID("enabled");
            Principal registered = (Principal) EntityUtils.getRegisteredUsersSystemGroup();
            Menu root = site.getMenu();
            Menu wards = root.createSubMenu("menus29-wards", "Wards", "the wards", "linktype_page", page(site, "Wards"));
            MenuItem rounds = wards.createMenuItem("menus29-rounds", "Rounds", "the round", "linktype_page", page(site, "Rounds"));
            MenuItem staff = root.createMenuItem("menus29-staff", "Staff", "the staff", "linktype_page", page(site, "Staff"));
            root.save();
            authorization.grant(wards, (Principal) EntityUtils.getGuestUser(), enabled, site);
            for (MenuItem item : new MenuItem[] {wards, rounds, staff})
                authorization.grant(item, registered, enabled, site);
            UserManager.getDefaultUserManager().createUser("menus29", "realm1").save();
            AuthenticationManager authentication = AuthenticationManager.getDefaultAuthenticationManager();
            authentication.changePassword("menus29", "secret", authentication.getRealmByID("realm1"));
            authorization.grant(site, (Principal) EntityUtils.getUserByLogonAndRealmID("menus29", "realm1"),
                authorization.getAuthorizationSpace("site").getPermissionByID("allow_login"), AuthorizationDictionary.SYSTEM_CONTEXT);
            Settings settings = site.getLocalSettings();
            settings.setSetting("Enabled", "true");
            settings.setSetting("Allow Guest Access", "true");
            settings.save();
        }
        if (request.getParameter("split") != null) {
            Settings settings = site.getLocalSettings();
            settings.setSetting("Menu Navigation Split", request.getParameter("split"));
            settings.save();
        }
        return site.getUID();
    }

    /** In the container: the site Menus drawn with a theme of its own, whose link colour is the request's `link`. */
    public static String menuTheme(HttpServletRequest request) throws Exception {
        Theme theme = ThemeManager.getInstance().getThemeByFriendlyID("menus29");
        if (theme == null)
            theme = ThemeManager.getInstance().createTheme(UniqueIDFactory.makeUID(), "Menus", "the site Menus' theme", "menus29");
        theme.setColorValue(ThemePropertyManager.getInstance().getColor("color.other.linkNormal"), request.getParameter("link"));
        theme.save();
        Site site = SiteManager.getInstance().getSiteFromDNSName("menus29.example.org");
        BrandingManager.getInstance().setSiteDefaultTheme(theme, site, false);
        BrandingManager.getInstance().setSiteDefaultTheme(theme, site, true);
        return "";
    }

    private static String page(Site site, String title) throws Exception {
        Page page = PageManager.getInstance().createPage(title, "a page of the menu", null);
        site.add(page);
        return page.getID();
    }

    private static String menuLink(String title, String page) {
        return find("<a href=\"([^\"]*)\"[^>]*>" + title + "</a>", page);
    }

    /**
     * The menu's first row holds the top items that the user may see, the next the children of the
     * selected one; a link leads to its page, which the menu then marks. A guest sees Wards only.
     */
    @Test
    public void theMenuLeadsTheUserFromPageToPageAndShowsAGuestHisItems() {
        PortalWebAppTest.cookie = null;
        call(PageViewsInJetty.class, "menuSite", null);
        String guest = follow("/portal" + MENUS, null);
        assertTrue(guest, guest.contains("<h1>Wards</h1>") && guest.contains("class=\"selected\">Wards</a>"));
        assertFalse(guest, guest.contains(">Staff</a>") || guest.contains(">Rounds</a>"));
        PortalWebAppTest.signIn(MENUS, "menus29", "secret");
        String wards = follow("/portal" + MENUS, null);
        assertTrue(wards, wards.matches("(?s).*<div class=\"epi-navigation\">\\s*<a [^>]*>Wards</a>\\s*<a [^>]*>Staff</a>\\s*</div>"
            + "\\s*<div class=\"epi-navigation\">\\s*<a [^>]*>Rounds</a>\\s*</div>.*"));
        String rounds = follow(menuLink("Rounds", wards), null);
        assertTrue(rounds, rounds.contains("<h1>Rounds</h1>") && rounds.contains("class=\"selected\">Rounds</a>"));
        String staff = follow(menuLink("Staff", rounds), null);
        assertTrue(staff, staff.contains("<h1>Staff</h1>") && staff.contains("class=\"selected\">Staff</a>") && !staff.contains(">Rounds</a>"));
    }

    /** A page of the site links the stylesheet of the request's theme (/css/), which gives the site theme's link colour. */
    @Test
    public void aPageLinksTheStylesheetOfItsSitesTheme() {
        PortalWebAppTest.cookie = null;
        call(PageViewsInJetty.class, "menuSite", null);
        call(PageViewsInJetty.class, "menuTheme", "link=%23aa0000");
        String page = follow("/portal" + MENUS, null);
        String css = get(find("<link rel=\"stylesheet\" type=\"text/css\" href=\"/portal(/css/[^\"]*)\">", page), null);
        assertTrue(css, css.startsWith("200 text/css") && css.contains("a:link { color: #aa0000; }"));
    }

    /** The clinician signed in at the clinic (HealthcareInJetty's), its Welcome page seen; answers the Chart. */
    private static String chart() {
        String[] pages = call(HealthcareInJetty.class, "clinic", null).split("\n");
        PortalWebAppTest.cookie = null;
        PortalWebAppTest.signIn("/site/clinic25.example.org/", "aokafor", "secret1");
        follow("/portal/site/clinic25.example.org/template.PAGE/menuitem." + pages[0] + "/", null);
        return follow("/portal/site/clinic25.example.org/template.PAGE/menuitem." + pages[1] + "/", null);
    }

    /**
     * Station Census's Edit link opens its edit view in the maximized window (template.MAXIMIZE), the
     * page to link patients to is saved there, and the census on the page links them to it.
     */
    @Test
    public void aModulesEditLinkOpensItsMaximizedEditViewWhoseSavedPreferenceThePageShows() {
        String chart = chart();
        String edit = follow(find("<div class=\"portlet-title\">Station Census\\s*<a href=\"([^\"]*)\">Edit</a>", chart), null);
        assertTrue(edit, edit.contains("template.MAXIMIZE") && edit.contains("value=\"Results\"") && !edit.contains("Patient Navigator"));
        String saved = follow(find("<form method=\"post\" action=\"([^\"]*)\">\\s*Page that a patient", edit), "DEFAULT_TARGET_PAGE=Orders");
        assertTrue(saved, saved.contains("Patient names link to the page Orders."));
        chart = follow(find("<a href=\"([^\"]*)\">Back</a>", saved), null);
        String census = find("name=\"(\\w+)facility\"", chart);
        chart = follow(find("<form name=\"" + census + "form\" method=\"post\" action=\"([^\"]*)\"", chart),
            census + "facility=CGH&" + census + "station=3N");
        assertTrue(chart, chart.contains("handleTableCell(0,0,'Orders','null')"));
        assertTrue(follow(find("<a href=\"([^\"]*)\">Back to the page</a>", edit), null).contains("<h1>Chart</h1>"));
    }

    /**
     * The Personal Worklist (a JSR-168 portlet) maximized: its Edit view there saves the worklists
     * through the portlet's action, which leads back to the page, where the worklist shows.
     */
    @Test
    public void aJsrPortletsMaximizedWindowSavesItsEditAndThePageShowsIt() throws Exception {
        String chart = chart();
        String maximized = follow(find("<div class=\"portlet-title\">Personal Worklist\\s*<a href=\"[^\"]*\">Edit</a>\\s*<a href=\"([^\"]*)\">Maximize</a>", chart), null);
        String ns = find("<form name=\"(\\w+)personalWorklistForm\"", maximized);
        assertFalse(maximized, maximized.contains("Station Census"));
        String edit = follow(find("<div class=\"portlet-title\">Personal Worklist\\s*<a href=\"([^\"]*)\">Edit</a>", maximized), null);
        String action = find("<form method=\"post\" action=\"([^\"]*)\">\\s*Worklists", edit);
        assertTrue(action, action.contains("template.MAXIMIZE") && action.contains("/action.process/"));
        follow(action, ns + "worklistGroups=icu&" + ns + "defaultWorklist=icu&" + ns + "action_option=Save");
        String page = follow(new java.net.URL(PortalWebAppTest.location).getFile(), null);
        assertTrue(page, page.contains("<option selected value='icu' label='icu'>icu</option>"));
    }

    /**
     * A navigation split that is not a number makes the grid's view throw: the style's failure is
     * left in the session and the response leads to /error_display.jsp, which shows it once.
     */
    @Test
    public void aStyleViewThatThrowsReachesTheErrorDisplayWithItsMessage() {
        PortalWebAppTest.cookie = null;
        call(PageViewsInJetty.class, "menuSite", "split=two");
        try {
            String failed = behind(MENUS, null);
            assertTrue(failed, failed.contains("/portal/error_display.jsp"));
            String error = get("/error_display.jsp", null);
            assertTrue(error, error.startsWith("200") && error.contains("Primary file [grid.jsp]") && error.contains("For input string: &quot;two&quot;"));
            assertFalse(get("/error_display.jsp", null).contains("Primary file"));
        } finally {
            call(PageViewsInJetty.class, "menuSite", "split=0");
        }
    }
}
