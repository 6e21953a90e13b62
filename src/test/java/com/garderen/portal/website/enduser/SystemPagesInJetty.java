package com.garderen.portal.website.enduser;

import static com.garderen.portal.website.internal.PortalWebAppTest.behind;
import static com.garderen.portal.website.internal.PortalWebAppTest.call;
import static com.garderen.portal.website.internal.PortalWebAppTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.display.DisplayState;
import com.garderen.portal.website.admin.internal.control.AdminRequestImpl;
import com.garderen.portal.website.admin.internal.control.AdminURLImpl;
import com.garderen.portal.website.admin.internal.control.ControlUtils;
import com.garderen.portal.website.admin.taglib.InitDisplayTag;
import com.garderen.portal.website.enduser.components.MenuItemRedirectionAction;
import com.garderen.portal.website.enduser.internal.PortalContextImpl;
import com.garderen.portal.website.enduser.internal.PortalRequestImpl;
import com.garderen.portal.website.internal.PortalWebAppTest;
import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.settings.Settings;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.taglib.HelpAccessControlTag;
import com.ixrotia.taglib.html.ErrorTag;
import com.ixrotia.user.User;
import com.ixrotia.users.UserManager;

import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system pages of the running portal (PortalWebAppTest's container): sign-out (LOGOUT), the
 * error page (ERROR) and the site picker (SITE_PICKER), for a user of three wards that
 * {@link #wards} makes in the container. Every page but the site picker and the sign-in is
 * reached behind the licence check.
 */
public class SystemPagesInJetty {

    /**
     * Sites "Ward A" and "Ward B" (guests may see A's pages) that the new user `logon` may enter, and
     * "Ward C", disabled; each with the page "Rounds" and the link "Records". Answers the link's UID on Ward A.
     */
    public static String wards(HttpServletRequest request) throws Exception {
        String logon = request.getParameter("logon");
        UserManager.getDefaultUserManager().createUser(logon, "realm1").save();
        AuthenticationManager authentication = AuthenticationManager.getDefaultAuthenticationManager();
        authentication.changePassword(logon, "secret", authentication.getRealmByID("realm1"));
        AuthorizationManager authorization = AuthorizationManager.getAuthorizationManager();
        String recordsOfWardA = null;
        for (String ward : new String[] {"A", "B", "C"}) {
            Site site = SiteManager.getInstance().createSite("Ward " + ward + " of " + logon, logon + "-" + ward.toLowerCase() + ".example.org");
            Page page = PageManager.getInstance().createPage("Rounds", "the ward round", null);
            site.add(page);
            MenuItem item = site.getMenu().createMenuItem(logon + "-rounds-" + ward, "Rounds", "to the ward round", "linktype_page", page.getID());
            site.getMenu().save();
            // and a link to the records, written relative to the page, that climbs above the server's root
            MenuItem records = site.getMenu().createMenuItem(logon + "-records-" + ward, "Records", "to the records", "linktype_url",
                "../../../../../../records/");
            site.getMenu().save();
            if (ward.equals("A"))
                recordsOfWardA = records.getUID();
            for (Object group : new Object[] {EntityUtils.getEveryoneSystemGroup(), EntityUtils.getRegisteredUsersSystemGroup()}) {
                authorization.grant(item, (Principal) group, authorization.getAuthorizationSpace("menu_item").getPermissionByID("enabled"), site);
                authorization.grant(records, (Principal) group, authorization.getAuthorizationSpace("menu_item").getPermissionByID("enabled"), site);
            }
            if (!ward.equals("C")) {
                authorization.grant(site, (Principal) EntityUtils.getUserByLogonAndRealmID(logon, "realm1"),
                    authorization.getAuthorizationSpace("site").getPermissionByID("allow_login"), AuthorizationDictionary.SYSTEM_CONTEXT);
                Settings settings = site.getLocalSettings();
                settings.setSetting("Enabled", "true");
                settings.setSetting("Allow Guest Access", String.valueOf(ward.equals("A")));
                settings.save();
            }
        }
        return recordsOfWardA;
    }

    /** Opens a session in which nobody has been signed in yet. */
    public static String newSession(HttpServletRequest request) {
        return request.getSession().getId();
    }

    /** The logon of the session's user, or "guest". */
    public static String signedIn(HttpServletRequest request) {
        User user = SessionUtils.getCurrentUser(request.getSession());
        return user.isGuestUser() ? "guest" : (String) user.getProperty(User.LOGON_PROPERTY_ID);
    }

    /** A new auto-login id for the user `logon`, as a sign-in that remembers the user makes it. */
    public static String autoLoginID(HttpServletRequest request) throws Exception {
        return AuthenticationManager.getDefaultAuthenticationManager().getAutoLoginManager().generateAutoLoginID(request.getParameter("logon"), "realm1");
    }

    /** Leaves the `message` in the session as an action that fails does (BaseAction.getErrorURI). */
    public static String actionFails(HttpServletRequest request) {
        new MenuItemRedirectionAction().getErrorURI(request.getParameter("message"),
            new PortalContextImpl(new PortalRequestImpl(new HttpServletRequestWrapper(request)), null));
        return "";
    }

    /** A page of the request in the container's JSP runtime. */
    private static PageContext page(HttpServletRequest request) {
        ServletConfig config = (ServletConfig) Proxy.newProxyInstance(ServletConfig.class.getClassLoader(), new Class[] {ServletConfig.class},
            (proxy, method, args) -> method.getName().equals("getServletContext") ? request.getSession().getServletContext() : null);
        return JspFactory.getDefaultFactory().getPageContext(new HttpServlet() {
            public ServletConfig getServletConfig() { return config; }
        }, request, null, null, true, 8192, true);
    }

    /** One handler for every page, as the container's tag pool hands one out again. */
    private static final ErrorTag pooledErrorTag = new ErrorTag();

    /**
     * A page of the session with the tag `error` (html.tld) or `helpAccessControl` (framework.tld)
     * in the container's JSP runtime; answers what the tag wrote, and whether the rest of the page followed.
     */
    public static String tagPage(HttpServletRequest request) throws Exception {
        PageContext page = page(request);
        StringWriter out = new StringWriter();
        page.pushBody(out);
        Tag tag = "error".equals(request.getParameter("tag")) ? (Tag) pooledErrorTag : new HelpAccessControlTag();
        tag.setPageContext(page);
        tag.doStartTag();
        boolean rest = tag.doEndTag() == Tag.EVAL_PAGE;
        page.popBody();
        return out + (rest ? "[rest of the page]" : "");
    }

    /** The session's dump as HTML (SessionUtils), after the request chose its context (`epi_context`). */
    public static String sessionDump(HttpServletRequest request) {
        SessionUtils.getContext(request.getSession(), request);
        return SessionUtils.getSessionDumpAsHtml(request.getSession());
    }

    /** The display state of a console display, as the console's request gives it. */
    private static final DisplayState displayState = new DisplayState() {
        public void update(AdminRequest request, AdminResponse response) {
        }
    };

    /**
     * A console page of a display with a state, with the tag `initDisplay` (admin.tld) around its body, in the container's
     * JSP runtime; answers whether its variable `displayState`, read from the page as the runtime reads it, holds the
     * state in the body and after the tag.
     */
    public static String initDisplayPage(HttpServletRequest request) throws Exception {
        SessionUtils.setCurrentUser(request.getSession(), com.ixrotia.user.UserManager.getInstance().getGuestUser());
        ControlUtils.setCurrentAdminURL(request, new AdminURLImpl());
        ControlUtils.setCurrentAdminRequest(request, new AdminRequestImpl(request) {
            public DisplayState getDisplayState() {
                return displayState;
            }
        });
        PageContext page = page(request);
        InitDisplayTag tag = new InitDisplayTag();
        tag.setPageContext(page);
        tag.doStartTag();
        boolean inBody = page.findAttribute("displayState") == displayState;
        tag.doAfterBody();
        tag.doEndTag();
        return inBody + " " + (page.findAttribute("displayState") == displayState);
    }

    private static final String WARD_A = "/site/mensah-a.example.org/";

    private static String recordsOfWardA;

    @BeforeClass
    public static void wardsOfMensah() {
        PortalWebAppTest.cookie = null;
        recordsOfWardA = call(SystemPagesInJetty.class, "wards", "logon=mensah");
    }

    private static void signIn() {
        PortalWebAppTest.cookie = null;
        PortalWebAppTest.signIn(WARD_A, "mensah", "secret");
    }

    private static String signedIn() {
        return call(SystemPagesInJetty.class, "signedIn", null);
    }

    /**
     * A new session carrying the auto-login cookie asks for the page; answers the cookie that the
     * browser keeps afterwards, and leaves the session's cookie in PortalWebAppTest.cookie.
     */
    private static String pageWithAutoLoginCookie(String autoLoginCookie) {
        PortalWebAppTest.cookie = null;
        call(SystemPagesInJetty.class, "newSession", null);
        String session = PortalWebAppTest.cookie;
        PortalWebAppTest.cookie = session + "; " + autoLoginCookie;
        String page = behind(WARD_A, null);
        assertTrue(page, page.startsWith("200") && !page.contains("name=\"password\""));
        String kept = PortalWebAppTest.cookie;
        PortalWebAppTest.cookie = session;
        return kept;
    }

    @Test
    public void signOutMakesTheSessionsUserTheGuestAndTheAutoLoginCookieSignsNoOneIn() {
        String remembered = pageWithAutoLoginCookie("ixrotia=" + call(SystemPagesInJetty.class, "autoLoginID", "logon=mensah"));
        assertEquals("mensah", signedIn());
        // The page renewed the auto-login id in the browser's cookie.
        assertTrue(remembered, remembered.startsWith("ixrotia="));

        String signOut = behind(WARD_A + "template.LOGOUT/", null);
        assertTrue(signOut, signOut.contains("URL=/portal/site/mensah-a.example.org/") && signOut.contains("?epi-content=LOGIN\""));
        // The same page, now in a new session of the guest (the sign-out ended the session; Ward A lets guests in).
        String page = behind(WARD_A, null);
        assertTrue(page, page.startsWith("200") && !page.contains("name=\"password\""));
        assertEquals("guest", signedIn());
        // A sign-out of the guest (a second tab's, after the first tab's) ends at the sign-in too.
        signOut = behind(WARD_A + "template.LOGOUT/", null);
        assertTrue(signOut, signOut.contains("URL=/portal/site/mensah-a.example.org/") && signOut.contains("?epi-content=LOGIN\""));
        assertTrue(get(WARD_A + "?epi-content=LOGIN", null).contains("name=\"password\""));

        pageWithAutoLoginCookie(remembered);
        assertEquals("guest", signedIn());
    }

    @Test
    public void aFailingRequestReachesTheErrorPage() {
        signIn();
        // The link climbs above the server's root: the menu item's redirect throws, and the
        // request processor sends the browser to the error page.
        assertTrue(behind(WARD_A + "template.PAGE/menuitem." + recordsOfWardA + "/", null).startsWith("302"));
        String error = behind(WARD_A + "template.ERROR/", null);
        assertTrue(error, error.startsWith("200") && error.contains("The request could not be completed."));
    }

    @Test
    public void errorPageShowsTheMessageThatAFailingActionLeftOnce() {
        signIn();
        call(SystemPagesInJetty.class, "actionFails", "message=The+ward+list+is+out+of+date.");
        assertTrue(behind(WARD_A + "template.ERROR/", null).contains("The ward list is out of date."));
        assertFalse(behind(WARD_A + "template.ERROR/", null).contains("The ward list is out of date."));
    }

    /** The site picker passes the licence check. */
    @Test
    public void sitePickerListsTheSitesThatTheUserMayEnter() {
        signIn();
        String picker = get(WARD_A + "?epi-content=SITE_PICKER", null);
        assertTrue(picker, picker.startsWith("200") && picker.contains("<a href=\"/portal/site/mensah-a.example.org/\">Ward A of mensah</a>")
            && picker.contains("<a href=\"/portal/site/mensah-b.example.org/\">Ward B of mensah</a>") && !picker.contains("Ward C"));
    }

    @Test
    public void aDisabledSiteSendsTheUserToTheSitePickerWithItsMessageOnce() {
        signIn();
        assertTrue(behind("/site/mensah-c.example.org/", null).startsWith("302"));
        String picker = behind("/system/template.SITE_PICKER/", null);
        assertTrue(picker, picker.contains("Ward C of mensah is currently not allowing Users to log in.") && picker.contains("Ward A of mensah"));
        assertFalse(behind("/system/template.SITE_PICKER/", null).contains("not allowing"));
    }

    /**
     * An action's message shows on the next page of its session once, and on no other session's
     * page; a help page sends a guest to the sign-in and shows him nothing more.
     */
    @Test
    public void aPagesTagsShowTheSessionsMessageOnlyToItAndKeepAHelpPageFromAGuest() {
        signIn();
        call(SystemPagesInJetty.class, "actionFails", "message=The+ward+list+is+out+of+date.");
        assertTrue(call(SystemPagesInJetty.class, "tagPage", "tag=error").contains("The ward list is out of date."));
        assertEquals("[rest of the page]", call(SystemPagesInJetty.class, "tagPage", "tag=error"));
        PortalWebAppTest.cookie = null;
        assertEquals("[rest of the page]", call(SystemPagesInJetty.class, "tagPage", "tag=error"));
        String help = call(SystemPagesInJetty.class, "tagPage", "tag=help");
        assertTrue(help, help.contains("index.jsp?epi-content=LOGIN") && !help.endsWith("[rest of the page]"));
    }

    /** A context named with an ampersand, which the session keeps, shows as text in the session's HTML dump. */
    @Test
    public void sessionDumpShowsTheContextAsText() {
        PortalWebAppTest.cookie = null;
        String dump = call(SystemPagesInJetty.class, "sessionDump", "epi_context=R%26D");
        assertTrue(dump, dump.contains("epi:session:epi_context -&gt; {R&amp;D}<br>"));
    }

    /** The variable displayState that the console's tag initDisplay gives a page still holds the display's state after the tag. */
    @Test
    public void initDisplayKeepsTheDisplayStateForTheRestOfThePage() {
        PortalWebAppTest.cookie = null;
        assertEquals("true true", call(SystemPagesInJetty.class, "initDisplayPage", null));
    }
}
