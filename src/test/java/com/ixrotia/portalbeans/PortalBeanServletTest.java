package com.ixrotia.portalbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.answers;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.fake;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.Answer;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.internal.implementation.provider.portalbean.PortalBeanPortletSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.portalbean.PortalBeanPortletTypeManagerSpiImpl;
import com.garderen.portal.website.enduser.PortalContext;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.website.SessionInfo;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.sql.tools.TableInstaller;
import com.ixrotia.system.SystemManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.nortafen.wso.profservices.reports.ReportDatabase;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A module's view requested of PortalBeanServlet (/binary/module/<uid>/<view>/, the binary URL of
 * a site's page) by a signed-in user of the started system.
 */
public class PortalBeanServletTest {

    private static User user;

    private static Site site;

    /** A request of a page of the site, whose portal context the portal's request broker sets. */
    private static HttpServletRequest pageRequest() {
        return PortletContainerFixture.servletRequest(new HashMap(),
            answers(new Object[] {"portalContext", fake(PortalContext.class, answers(new Object[] {"getCurrentSite", site}))}));
    }

    private static String get(PortalBeanServlet servlet, final String path) throws Exception {
        return get(servlet, pageRequest(), path);
    }

    private static String get(PortalBeanServlet servlet, HttpServletRequest base, final String path) throws Exception {
        HttpServletRequest request = new HttpServletRequestWrapper(base) {
            public String getPathInfo() { return path; }
            public String getRequestURI() { return "/portal/binary/module" + path; }
            public StringBuffer getRequestURL() { return new StringBuffer("http://localhost" + getRequestURI()); }
        };
        StringWriter out = new StringWriter();
        servlet.service(request, (HttpServletResponse) fake(HttpServletResponse.class, answers(new Object[] {
            "getWriter", new PrintWriter(out, true),
            "getCharacterEncoding", "UTF-8",
            "sendError", (Answer) args -> out.append("error " + args[0])})));
        return out.toString();
    }

    @BeforeClass
    public static void signIn() throws Exception {
        PortletContainerFixture.start();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        com.ixrotia.users.User bea = com.ixrotia.users.UserManager.getDefaultUserManager().createUser("bea", "secret", "realm1");
        bea.save();
        user = (User) UserManager.getInstance().getObjectFromUID(bea.getUniqueID());
        SessionUtils.setCurrentUser(PortletContainerFixture.portalSession, user);
        site = SiteManager.getInstance().createSite("Clinic", "clinic.example.org");
        // The modules' own tables (site preferences), on the database of -Duma.datasourcename.
        new TableInstaller("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:reports;sql.syntax_ora=true", "sa", "",
            "install/system/dbSetup/tables.xml").createTables(new PrintWriter(new StringWriter(), true));
        ReportDatabase.open().close();
    }

    @Test
    public void aModuleViewIsServedOnlyToAUserItIsEnabledFor() throws Exception {
        PortalBean bean = PortalBeanManager.createFromDescriptorID("hef_sso_toolbar");
        PortalBeanServlet servlet = new PortalBeanServlet();
        servlet.init((ServletConfig) fake(ServletConfig.class, answers(new Object[] {
            "getServletContext", fake(ServletContext.class, answers(new Object[] {
                "getRealPath", (Answer) args -> new File("src/main/webapp", (String) args[0]).getPath(),
                "getServerInfo", "test"}))})));
        String path = "/" + bean.getUID() + "/MY_PORTAL_VIEW/";

        assertEquals("error 404", get(servlet, path));
        // The console's preview flag does not open the module to a user who is no console user.
        HashMap preview = new HashMap();
        preview.put(PortalBeanServlet.ADMIN_PREVIEW_FLAG_PARAM_NAME, new String[] {"true"});
        assertEquals("error 404", get(servlet, PortletContainerFixture.servletRequest(preview,
            answers(new Object[] {"portalContext", fake(PortalContext.class, answers(new Object[] {"getCurrentSite", site}))})), path));
        // A module's permissions are its portlet's: the module is registered as a portlet, and
        // enabled for the user.
        PortalBeanRegistry.getInstance().registerPortalBean(bean);
        AuthorizationManager.getAuthorizationManager().grant(bean, (Principal) user,
            bean.getAuthorizationSpace("std").getPermissionByID("enabled"), site);
        // The servlet's page context only writes: a JSP view says that it is not served here.
        assertEquals("Page could not be built -- module may not support this view.", get(servlet, path).trim());
        assertEquals("error 404", get(servlet, "/" + bean.getUID() + "/"));
        // The mapping itself, with no path info.
        assertEquals("error 404", get(servlet, null));
    }

    /**
     * A request under /binary has no portal context: the module's site is the one held for the
     * session, that of its last site request; in a session that holds none, the one that a request
     * naming no site resolves to (here the system's default site).
     */
    @Test
    public void aBinaryRequestTakesTheSessionsSite() throws Exception {
        PortalBean bean = PortalBeanManager.createFromDescriptorID("hef_sso_toolbar");
        PortalBeanRegistry.getInstance().registerPortalBean(bean);
        AuthorizationManager.getAuthorizationManager().grant(bean, (Principal) user,
            bean.getAuthorizationSpace("std").getPermissionByID("enabled"), site);
        SessionInfo sessionInfo = (SessionInfo) PortletContainerFixture.portalSession.getAttribute(SessionInfo.SESSION_INFO_NAME);
        sessionInfo.setSite(null);
        PortalBeanServlet servlet = new PortalBeanServlet();
        servlet.init((ServletConfig) fake(ServletConfig.class, answers(new Object[] {
            "getServletContext", fake(ServletContext.class, answers(new Object[] {"getServerInfo", "test"}))})));
        HttpServletRequest binaryRequest = PortletContainerFixture.servletRequest(new HashMap(), new HashMap());
        String path = "/" + bean.getUID() + "/MY_PORTAL_VIEW/";
        assertEquals("error 404", get(servlet, binaryRequest, path));
        SiteManager.getInstance().setDefaultSite(site);
        assertEquals("Page could not be built -- module may not support this view.", get(servlet, binaryRequest, path).trim());
        SiteManager.getInstance().setDefaultSite(null);
        sessionInfo.setSite(site);
        assertEquals("Page could not be built -- module may not support this view.", get(servlet, binaryRequest, path).trim());
    }

    /**
     * On a page each module is a portlet (the PORTALBEAN provider's types): its view includes its
     * JSP, after the message of a module whose clinical service has no healthcare sign-in here.
     */
    @Test
    public void eachModuleOnAPageIncludesItsViewJsp() throws Exception {
        for (Iterator i = PortalBeanPortletTypeManagerSpiImpl.getVisiblePortalBeanDescriptors().iterator(); i.hasNext();) {
            PortalBeanDescriptor descriptor = (PortalBeanDescriptor) i.next();
            Object dir = descriptor.getFieldValue("JSPDirName");
            String page = render(PortalBeanManager.createFromDescriptorID(descriptor.getDescriptorID()));
            assertTrue(descriptor.getDescriptorID() + page, page.endsWith("[/beans/" + dir + "/jsp/view.jsp]"));
        }
    }

    private static String render(PortalBean bean) throws Exception {
        final StringWriter out = new StringWriter();
        final HttpServletResponse response = (HttpServletResponse) fake(HttpServletResponse.class, answers(new Object[] {
            "getWriter", new PrintWriter(out, true), "getCharacterEncoding", "UTF-8"}));
        final HttpServletRequest request = new HttpServletRequestWrapper(pageRequest()) {
            public RequestDispatcher getRequestDispatcher(final String jsp) {
                return (RequestDispatcher) fake(RequestDispatcher.class, answers(new Object[] {
                    "include", (Answer) args -> out.append("[" + jsp + "]")}));
            }
        };
        PortletRenderRequest render = (PortletRenderRequest) fake(PortletRenderRequest.class, answers(new Object[] {
            "getHttpServletRequest", request, "getPortletWindowState", PortletWindowState.NORMAL,
            "getPortletMode", PortletMode.VIEW, "getUser", user, "getPortletWindowID", "w1", "getParameterMap", new HashMap()}));
        PortletRenderResponse rendered = (PortletRenderResponse) fake(PortletRenderResponse.class, answers(new Object[] {
            "getHttpServletResponse", response}));
        PortalBeanPortletSpiImpl portlet = new PortalBeanPortletSpiImpl(bean);
        portlet.doPreRender(render, rendered);
        portlet.doRender(render, rendered);
        return out.toString();
    }
}
