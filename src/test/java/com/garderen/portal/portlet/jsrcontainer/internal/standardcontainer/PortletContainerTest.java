package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.answers;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.servletRequest;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.servletResponse;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.Answer;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortletApplicationManager;
import com.garderen.portal.portlet.management.internal.implementation.deployment.PortletDeploymentManager;
import com.garderen.portal.portlet.website.internal.admin.PortletInvocationServlet;
import com.garderen.portal.website.admin.internal.control.AdminRequestImpl;
import com.garderen.portal.website.admin.internal.control.AdminURLImpl;
import com.garderen.portal.website.admin.internal.control.ControlUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.user.UserManager;

import java.io.StringWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portal joins the container as its start does (JsrPortletApplicationManagerSpiImpl.initialize),
 * the portlet application of src/portletapp is announced as its web.xml listener does it and is
 * deployed as portlet types; a portlet is exported and imported, and previewed by the console; a
 * render and an action of its Bean portlet through
 * PortletContainerImpl, the cross-context include of /portletCommand and PortletCommandServlet
 * (PortletContainerFixture).
 */
public class PortletContainerTest {

    @BeforeClass
    public static void startPortalAndPortletApplication() throws Exception {
        PortletContainerFixture.start();
    }

    private static String render(String mode, Map responseAnswers) throws Exception {
        return PortletContainerFixture.render("Bean", mode, new HashMap(), new HashMap(), responseAnswers);
    }

    private static Map portletTypes() throws Exception {
        Map types = new TreeMap();
        List list = JsrPortletApplicationManager.getInstance().getJsrPortletApplicationByContext("portletapp")
            .getPortletTypes(100).nextPage();
        for (Iterator i = list.iterator(); i.hasNext();) {
            PortletType type = (PortletType) i.next();
            types.put(type.getTitle(), type);
        }
        return types;
    }

    @Test
    public void deploysThePortletApplicationAsPortletTypes() throws Exception {
        assertEquals("[Billing Notes, HPP Login, Patient Demographics, Personal Worklist, Portal Module]",
            portletTypes().keySet().toString());
    }

    /**
     * The console's PortletInvocationServlet renders a portlet through the portlet request broker,
     * with what the console's Controller leaves for it: the session's user, its URL and request.
     */
    @Test
    public void consolePreviewsAPortlet() throws Exception {
        Portlet portlet = PortletManager.getInstance().createPortlet((PortletType) portletTypes().get("Portal Module"));
        assertEquals("[/jsp/bean/view.jsp]", preview(servletRequest(Collections.singletonMap("javax.portlet.tpst", new String[] {portlet.getUID()}), new HashMap())));
        // The portlet's JSP sees the content type that the portlet set before it (HEFPortlet.include).
        assertEquals("text/html", PortletContainerFixture.jspResponse.getContentType());
    }

    /**
     * The request of a preview that a forward gave a render parameter of the portlet, after the
     * portlet's parameters were read before the forward: the portlet's JSP sees the parameter.
     */
    @Test
    public void consolePreviewsAPortletWithTheParameterThatAForwardAdded() throws Exception {
        Portlet portlet = PortletManager.getInstance().createPortlet((PortletType) portletTypes().get("Portal Module"));
        Map attributes = new HashMap();
        Map parameters = new HashMap(Collections.singletonMap("javax.portlet.tpst", new String[] {portlet.getUID()}));
        preview(servletRequest(parameters, attributes));
        Map forwarded = new HashMap(parameters);
        forwarded.put("javax.portlet.prp_" + portlet.getUID() + "_ward", new String[] {"46"});
        preview(servletRequest(forwarded, attributes));
        assertEquals("46", PortletContainerFixture.jspRequest.getParameter("ward"));
    }

    /** The console's preview of the request, with what the console's Controller leaves for it; answers its output. */
    private static String preview(HttpServletRequest request) throws Exception {
        SessionUtils.setCurrentUser(request.getSession(), UserManager.getInstance().getGuestUser());
        ControlUtils.setCurrentAdminURL(request, new AdminURLImpl());
        ControlUtils.setCurrentAdminRequest(request, new AdminRequestImpl(request));
        StringWriter out = new StringWriter();
        PortletInvocationServlet servlet = new PortletInvocationServlet();
        servlet.init();
        servlet.service(request, servletResponse(out));
        return out.toString();
    }

    /** A portlet exported to an archive, deleted, and imported back as the console's import does. */
    @Test
    public void exportsAndImportsAPortlet() throws Exception {
        Portlet portlet = PortletManager.getInstance().createPortlet((PortletType) portletTypes().get("Portal Module"));
        String uid = portlet.getUID();
        AbstractComponentArchive archive = PortletDeploymentManager.getInstance().getComponentArchive(portlet, 1, 0, "1");
        PortletManager.getInstance().deleteObjectFromUID(uid);
        try {
            PortletManager.getInstance().getObjectFromUID(uid);
            fail("deleted");
        } catch (UIDException e) {
        }
        ComponentDeploymentManager.getInstance().add(archive);
        Portlet imported = (Portlet) PortletManager.getInstance().getObjectFromUID(uid);
        assertEquals("Portal Module", imported.getPortletType().getTitle());
    }

    /** An archive imported over its portlet, which still exists and has changed, brings back its values. */
    @Test
    public void importsAPortletOverTheOneThatStillExists() throws Exception {
        Portlet portlet = PortletManager.getInstance().createPortlet((PortletType) portletTypes().get("Portal Module"));
        portlet.setTitle("Exported");
        portlet.setWidth(40);
        portlet.save();
        AbstractComponentArchive archive = PortletDeploymentManager.getInstance().getComponentArchive(portlet, 1, 0, "1");
        portlet.setTitle("Changed");
        portlet.setWidth(70);
        portlet.save();
        ComponentDeploymentManager.getInstance().add(archive);
        Portlet imported = (Portlet) PortletManager.getInstance().getObjectFromUID(portlet.getUID());
        assertEquals("Exported 40", imported.getTitle() + " " + imported.getWidth());
    }

    @Test
    public void rendersAndProcessesAnActionOfTheBeanPortlet() throws Exception {
        final Map title = new HashMap();
        Map responseAnswers = answers(new Object[] {"setTitle", (Answer) args -> title.put("title", args[0])});
        assertEquals("[/jsp/bean/view.jsp]", render("view", responseAnswers));
        assertEquals("Portal Module", title.get("title"));

        // An action in config mode sends the portlet back to config mode; the next render is there.
        final Map mode = new HashMap();
        PortletContainerFixture.action("Bean", "config", new HashMap(),
            answers(new Object[] {"setPortletMode", (Answer) args -> mode.put("mode", args[0])}));
        assertEquals("config", mode.get("mode"));
        assertTrue(render((String) mode.get("mode"), new HashMap()).endsWith("[/jsp/bean/admin_edit.jsp]"));
    }
}
