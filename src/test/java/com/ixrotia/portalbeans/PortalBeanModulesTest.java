package com.ixrotia.portalbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.answers;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.fake;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.Answer;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.internal.implementation.provider.portalbean.PortalBeanPortletSpiImpl;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalRequest;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;
import com.ixrotia.portalbeans.beans.metricsbean.MetricsBean;
import com.ixrotia.portalbeans.beans.mwsbean.MWSBean;
import com.ixrotia.portalbeans.beans.mwsbean.stringexchange.StringCorrelator;
import com.ixrotia.site.SiteManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import mwsserver.ModuleServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal's own module types, each named by a descriptor (.pbd) in WEB-INF/config/beans/defs of
 * a web application folder of this test's own, and rendered on a page as its portlet: a metrics module (MetricsBean,
 * a JSPBean) includes its JSP, a remote module (MWSBean) shows what its MWS server renders.
 */
public class PortalBeanModulesTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static ModuleServer server;

    private static User user;

    private static Object site;

    @BeforeClass
    public static void start() throws Exception {
        server = new ModuleServer(0);
        server.start();
        File webapp = tmp.newFolder("webapp");
        File defs = Files.createDirectories(new File(webapp, "WEB-INF/config/beans/defs").toPath()).toFile();
        Files.copy(new File("src/main/webapp/WEB-INF/system/vfn.dat").toPath(),
            Files.createDirectories(new File(webapp, "WEB-INF/system").toPath()).resolve("vfn.dat"));
        Files.createDirectories(new File(webapp, "beans/metrics/jsp").toPath()).resolve("view.jsp").toFile().createNewFile();
        descriptor(defs, "metrics", MetricsBean.class, "<FIELD NAME=\"JSPDirName\" VALUE=\"metrics\"/>");
        descriptor(defs, "echo", MWSBean.class, "<FIELD NAME=\"MWSAddress\" TYPE=\"com.ixrotia.mws.service.MWSAddress\" VALUE=\"http://localhost:"
            + server.getPort() + "/mws|" + ModuleServer.SERVICE_NAME + "\"/>");
        Files.write(new File(PortalInstallFixture.start(), "config/properties.txt").toPath(),
            ("\ncom.garderen.portal.webappdir.path=" + webapp.getAbsolutePath() + "\n").getBytes("UTF-8"), StandardOpenOption.APPEND);
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        com.ixrotia.users.User bea = com.ixrotia.users.UserManager.getDefaultUserManager().createUser("bea", "secret", "realm1");
        bea.save();
        user = (User) UserManager.getInstance().getObjectFromUID(bea.getUniqueID());
        site = SiteManager.getInstance().createSite("Clinic", "clinic.example.org");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static void descriptor(File defs, String id, Class type, String field) throws Exception {
        Files.write(new File(defs, id + ".pbd").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PORTALBEAN ID=\"" + id + "\" CLASS=\""
            + type.getName() + "\" VERSION=\"1\" ENABLED=\"true\" EDITABLE=\"false\" CATEGORY=\"DEFAULT\"><TITLE>" + id + "</TITLE><NAME>" + id
            + "</NAME><VIEW ID=\"MY_PORTAL_VIEW\"/><SERVER>" + field + "</SERVER></PORTALBEAN>").getBytes("UTF-8"));
    }

    @Test
    public void metricsModuleIncludesItsViewJsp() throws Exception {
        PortalBean bean = PortalBeanManager.createFromDescriptorID("metrics");
        assertTrue(bean instanceof MetricsBean);
        String page = render(bean);
        assertTrue(page, page.endsWith("[/beans/metrics/jsp/view.jsp]"));
    }

    @Test
    public void remoteModuleShowsTheViewItsServerRenders() throws Exception {
        PortalBean bean = PortalBeanManager.createFromDescriptorID("echo");
        String page = render(bean);
        assertTrue(page, page.contains("<dl class=\"echo\">"));
    }

    /** MWSView's correlator replaces a placeholder that ends its server's content. */
    @Test
    public void aPlaceholderThatEndsARemoteViewIsReplaced() throws Exception {
        StringCorrelator correlator = new StringCorrelator();
        correlator.addMapping("<epi:font type=\"defaultEnd\"/>", "</font>");
        correlator.setReader(new StringReader("<b>Hello</b><epi:font type=\"defaultEnd\"/>"));
        char[] cbuf = new char[128];
        assertEquals("<b>Hello</b></font>", new String(cbuf, 0, correlator.read(cbuf)));
        assertEquals(-1, correlator.read(cbuf));
    }

    /** A view ID names a JSP in the module's own jsp folder only. */
    @Test
    public void viewIdOutsideTheModuleFolderIsRefused() throws Exception {
        JSPBean bean = (JSPBean) PortalBeanManager.createFromDescriptorID("metrics");
        assertEquals("/beans/metrics/jsp/summary.jsp", bean.getJspFilename("summary"));
        assertFalse(bean.supportsView("../../../WEB-INF/web"));
        try {
            bean.getJspFilename("../x");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** A permission that the module's editor sets is saved and read back. */
    @Test
    public void permissionSetOnAModuleIsKept() throws Exception {
        PortalBean bean = PortalBeanManager.createFromDescriptorID("metrics");
        bean.getPermissionContext().getPermission(BeanPermission.EDIT).setEveryonePermitted(true);
        assertTrue(bean.getPermissionContext().getPermission(BeanPermission.EDIT).isEveryonePermitted());
    }

    private static String render(PortalBean bean) throws Exception {
        final StringWriter out = new StringWriter();
        final HttpServletResponse response = (HttpServletResponse) fake(HttpServletResponse.class, answers(new Object[] {
            "getWriter", new PrintWriter(out, true), "getCharacterEncoding", "UTF-8"}));
        final HttpServletRequest[] portalRequest = new HttpServletRequest[1];
        final HttpServletRequest request = new HttpServletRequestWrapper(PortletContainerFixture.servletRequest(new HashMap(),
            answers(new Object[] {"portalContext", fake(PortalContext.class, answers(new Object[] {"getCurrentSite", site,
                "getPortalRequest", fake(PortalRequest.class, answers(new Object[] {"getRequest", (Answer) args -> portalRequest[0],
                    "getSession", PortletContainerFixture.portalSession}))}))}))) {
            public RequestDispatcher getRequestDispatcher(final String jsp) {
                return (RequestDispatcher) fake(RequestDispatcher.class, answers(new Object[] {
                    "include", (Answer) args -> out.append("[" + jsp + "]")}));
            }
        };
        portalRequest[0] = request;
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
