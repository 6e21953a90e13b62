package com.ixrotia.portalbeans;

import static org.junit.Assert.assertEquals;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.answers;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.fake;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.Answer;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.website.enduser.PortalContext;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * A module's view requested of PortalBeanServlet (/binary/module/<uid>/<view>/, the binary URL of
 * a site's page) by a signed-in user of the started system.
 */
public class PortalBeanServletTest {

    private static String get(PortalBeanServlet servlet, final String path, Site site) throws Exception {
        Map attributes = answers(new Object[] {"portalContext", fake(PortalContext.class, answers(new Object[] {"getCurrentSite", site}))});
        HttpServletRequest request = new HttpServletRequestWrapper(PortletContainerFixture.servletRequest(new HashMap(), attributes)) {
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

    @Test
    public void aModuleViewIsServedOnlyToAUserItIsEnabledFor() throws Exception {
        PortletContainerFixture.start();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        com.ixrotia.users.User bea = com.ixrotia.users.UserManager.getDefaultUserManager().createUser("bea", "secret", "ou=portal");
        bea.save();
        User user = (User) UserManager.getInstance().getObjectFromUID(bea.getUniqueID());
        SessionUtils.setCurrentUser(PortletContainerFixture.portalSession, user);
        Site site = SiteManager.getInstance().createSite("Clinic", "clinic.example.org");
        PortalBean bean = PortalBeanManager.createFromDescriptorID("hef_sso_toolbar");
        PortalBeanServlet servlet = new PortalBeanServlet();
        servlet.init((ServletConfig) fake(ServletConfig.class, answers(new Object[] {
            "getServletContext", fake(ServletContext.class, answers(new Object[] {
                "getRealPath", (Answer) args -> new File("src/main/webapp", (String) args[0]).getPath(),
                "getServerInfo", "test"}))})));
        String path = "/" + bean.getUID() + "/MY_PORTAL_VIEW/";

        assertEquals("error 404", get(servlet, path, site));
        // A module's permissions are its portlet's: the module is registered as a portlet, and
        // enabled for the user.
        PortalBeanRegistry.getInstance().registerPortalBean(bean);
        AuthorizationManager.getAuthorizationManager().grant(bean, (Principal) user,
            bean.getAuthorizationSpace("std").getPermissionByID("enabled"), site);
        // The servlet's page context only writes: a JSP view says that it is not served here.
        assertEquals("Page could not be built -- module may not support this view.", get(servlet, path, site).trim());
        assertEquals("error 404", get(servlet, "/" + bean.getUID() + "/", site));
    }
}
