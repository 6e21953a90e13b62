package com.ixrotia.deployment.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.answers;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.fake;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.Answer;
import com.garderen.portal.website.enduser.PortalContext;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * An archive asked of ComponentExportServlet (/binary/export/?uid=<uid>) by a signed-in user who may
 * reach the console of one site.
 */
public class ComponentExportServletTest {

    /** Exports the object of the UID on a request of the site; answers the response's status. */
    private static int export(Site site, String uid, final ByteArrayOutputStream bytes) throws Exception {
        Map parameters = new HashMap();
        parameters.put("uid", new String[] {uid});
        final int[] status = {HttpServletResponse.SC_OK};
        new ComponentExportServlet().doGet(PortletContainerFixture.servletRequest(parameters,
            answers(new Object[] {"portalContext", fake(PortalContext.class, answers(new Object[] {"getCurrentSite", site}))})),
            (HttpServletResponse) fake(HttpServletResponse.class, answers(new Object[] {
                "setStatus", (Answer) args -> status[0] = ((Integer) args[0]).intValue(),
                "getOutputStream", new ServletOutputStream() {
                    public void write(int b) { bytes.write(b); }
                }})));
        return status[0];
    }

    @Test
    public void aSiteConsoleUserExportsTheirSiteAndNoOther() throws Exception {
        PortletContainerFixture.start();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        com.ixrotia.users.User cam = com.ixrotia.users.UserManager.getDefaultUserManager().createUser("cam", "secret", "realm1");
        cam.save();
        User user = (User) UserManager.getInstance().getObjectFromUID(cam.getUniqueID());
        SessionUtils.setCurrentUser(PortletContainerFixture.portalSession, user);
        Site own = SiteManager.getInstance().createSite("Export Clinic", "export-clinic.example.org");
        Site other = SiteManager.getInstance().createSite("Export Ward", "export-ward.example.org");
        AuthorizationManager.getAuthorizationManager().grant(own, (Principal) user,
            own.getAuthorizationSpace("std").getPermissionByID("can_access_site_console"), AuthorizationDictionary.SYSTEM_CONTEXT);

        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        assertEquals(HttpServletResponse.SC_OK, export(own, own.getUID(), archive));
        assertTrue(archive.size() > 0);
        // Another site is refused, and nothing of it is written.
        ByteArrayOutputStream refused = new ByteArrayOutputStream();
        assertEquals(HttpServletResponse.SC_FORBIDDEN, export(own, other.getUID(), refused));
        assertEquals(0, refused.size());
    }
}
