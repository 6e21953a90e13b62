package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionRequest;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionResponse;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderRequest;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderResponse;
import com.garderen.portal.portlet.jsrcontainer.external.InvokingPortalContext;
import com.garderen.portal.portlet.jsrcontainer.external.PortletPreferencesProvider;
import com.garderen.portal.portlet.jsrcontainer.internal.PortletCommandServlet;
import com.garderen.portal.portlet.jsrcontainer.internal.registry.PortletApplicationContextListener;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortletApplicationManager;
import com.garderen.portal.portlet.management.internal.implementation.deployment.PortletDeploymentManager;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletApplicationManagerSpiImpl;
import com.garderen.portal.portlet.website.internal.admin.PortletInvocationServlet;
import com.garderen.portal.website.admin.internal.control.AdminRequestImpl;
import com.garderen.portal.website.admin.internal.control.AdminURLImpl;
import com.garderen.portal.website.admin.internal.control.ControlUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.user.UserManager;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portal joins the container as its start does (JsrPortletApplicationManagerSpiImpl.initialize),
 * the portlet application of src/portletapp is announced as its web.xml listener does it and is
 * deployed as portlet types; a portlet is exported and imported, and previewed by the console; a
 * render and an action of its Bean portlet through
 * PortletContainerImpl, the cross-context include of /portletCommand and PortletCommandServlet.
 * The servlet container is played by proxies: a JSP include writes the JSP's path.
 */
public class PortletContainerTest {

    private static final File PORTLET_APP = new File("src/portletapp");
    private static final PortletCommandServlet commandServlet = new PortletCommandServlet();
    /** The portal's session, and the portlet application's: a cross-context include has its own. */
    private static final HttpSession portalSession = session(new HashMap(), "session1");
    private static final HttpSession portletAppSession = session(new HashMap(), "session2");

    /** An interface implemented by a map of method name to answer; other methods answer null. */
    private static Object fake(Class type, final Map answers) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            Object answer = answers.get(method.getName());
            if (answer instanceof Answer) return ((Answer) answer).answer(args);
            if (answer != null || !method.getReturnType().isPrimitive()) return answer;
            return method.getReturnType() == boolean.class ? (Object) Boolean.FALSE : (Object) Integer.valueOf(0);
        });
    }

    private interface Answer {
        Object answer(Object[] args) throws Exception;
    }

    private static Map answers(Object[] pairs) {
        Map map = new HashMap();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    @BeforeClass
    public static void startPortalAndPortletApplication() throws Exception {
        PortalInstallFixture.start();
        final ServletContext portletApp = (ServletContext) fake(ServletContext.class, answers(new Object[] {
            "getInitParameter", (Answer) args -> "contextPath".equals(args[0]) ? "portletapp" : null,
            "getResourceAsStream", (Answer) args -> {
                File file = new File(PORTLET_APP, (String) args[0]);
                return file.isFile() ? new FileInputStream(file) : null;
            },
            "getRealPath", (Answer) args -> new File(PORTLET_APP, (String) args[0]).getPath(),
            "getRequestDispatcher", (Answer) args -> fake(RequestDispatcher.class, answers(new Object[] {
                "include", (Answer) include -> {
                    if ("/portletCommand".equals(args[0]))
                        commandServlet.service(new HttpServletRequestWrapper((HttpServletRequest) include[0]) {
                            public HttpSession getSession() { return portletAppSession; }
                            public HttpSession getSession(boolean create) { return portletAppSession; }
                        }, (ServletResponse) include[1]);
                    else
                        ((ServletResponse) include[1]).getWriter().print("[" + args[0] + "]");
                    return null;
                }})),
            "getAttributeNames", Collections.enumeration(Collections.EMPTY_LIST),
            "getInitParameterNames", Collections.enumeration(Collections.EMPTY_LIST),
        }));
        ServletContext portal = (ServletContext) fake(ServletContext.class, answers(new Object[] {
            "getContext", (Answer) args -> "/portletapp".equals(args[0]) ? portletApp : null,
            "getRealPath", (Answer) args -> new File("src/main/webapp", (String) args[0]).getPath(),
            "getServerInfo", "test",
        }));
        ExternalWebAppEnvironment.primeEnvironment(portal);
        PortalInstallFixture.installTables();
        JsrPortletApplicationManagerSpiImpl.getInstance().initialize();
        new PortletApplicationContextListener().contextInitialized(new ServletContextEvent(portletApp));
    }

    private static HttpSession session(final Map attributes, String id) {
        return (HttpSession) fake(HttpSession.class, answers(new Object[] {
            "getAttribute", (Answer) args -> attributes.get(args[0]),
            "setAttribute", (Answer) args -> attributes.put(args[0], args[1]),
            "removeAttribute", (Answer) args -> attributes.remove(args[0]),
            "getAttributeNames", (Answer) args -> Collections.enumeration(new ArrayList(attributes.keySet())),
            "getId", id,
        }));
    }

    private static HttpServletRequest servletRequest() {
        return servletRequest(Collections.EMPTY_MAP);
    }

    private static HttpServletRequest servletRequest(final Map parameters) {
        final Map attributes = new HashMap();
        return (HttpServletRequest) fake(HttpServletRequest.class, answers(new Object[] {
            "getAttribute", (Answer) args -> attributes.get(args[0]),
            "setAttribute", (Answer) args -> attributes.put(args[0], args[1]),
            "removeAttribute", (Answer) args -> attributes.remove(args[0]),
            "getAttributeNames", (Answer) args -> Collections.enumeration(new ArrayList(attributes.keySet())),
            "getSession", portalSession,
            "getLocale", Locale.ENGLISH,
            "getLocales", (Answer) args -> Collections.enumeration(Collections.singletonList(Locale.ENGLISH)),
            "getParameterMap", parameters,
            "getParameterNames", (Answer) args -> Collections.enumeration(parameters.keySet()),
            "getParameterValues", (Answer) args -> parameters.get(args[0]),
            "getParameter", (Answer) args -> parameters.containsKey(args[0]) ? ((String[]) parameters.get(args[0]))[0] : null,
            "getHeaderNames", (Answer) args -> Collections.enumeration(Collections.EMPTY_LIST),
            "getContextPath", "/portal",
            "getCharacterEncoding", "UTF-8",
            "getScheme", "http",
        }));
    }

    private static HttpServletResponse servletResponse(StringWriter out) {
        return (HttpServletResponse) fake(HttpServletResponse.class, answers(new Object[] {
            "getWriter", new PrintWriter(out, true),
            "getCharacterEncoding", "UTF-8",
            "encodeURL", (Answer) args -> args[0],
        }));
    }

    private static Map containerRequest(String mode) {
        InvokingPortalContext portalContext = (InvokingPortalContext) fake(InvokingPortalContext.class, answers(new Object[] {
            "getPortalInfo", "portal/1.0",
            "getPropertyNames", (Answer) args -> Collections.enumeration(Collections.EMPTY_LIST),
        }));
        return answers(new Object[] {
            "getPortletMode", mode,
            "getWindowState", "normal",
            "getResponseContentTypes", (Answer) args -> Collections.enumeration(Collections.singletonList("text/html")),
            "getParameterMap", new HashMap(),
            "getPageParameterMap", new HashMap(),
            "getLocales", Collections.singletonList(Locale.ENGLISH),
            "getPortletWindowID", "w1",
            "getPortalContext", portalContext,
            "getPreferencesProvider", fake(PortletPreferencesProvider.class, answers(new Object[] {
                "getValues", (Answer) args -> args[1],
                "getNames", (Answer) args -> Collections.enumeration(Collections.EMPTY_LIST),
                "getPreferencesMap", Collections.EMPTY_MAP})),
            "getPropertyNames", (Answer) args -> Collections.enumeration(Collections.EMPTY_LIST),
            "getProperties", (Answer) args -> Collections.enumeration(Collections.EMPTY_LIST),
            "isPortletModeAllowed", Boolean.TRUE,
            "isWindowStateAllowed", Boolean.TRUE,
        });
    }

    private static String render(String mode, Map responseAnswers) throws Exception {
        StringWriter out = new StringWriter();
        responseAnswers.putAll(answers(new Object[] {
            "getNamespace", "w1_",
            "getCharacterEncoding", "UTF-8",
            "getResponseLocale", Locale.ENGLISH,
            "createPortletURL", "/portal/url",
            "encodeURL", (Answer) args -> args[0],
        }));
        PortletContainerImpl.getInstance().executeRenderRequest("portletapp", "Bean", servletRequest(), servletResponse(out),
            (ContainerRenderRequest) fake(ContainerRenderRequest.class, containerRequest(mode)),
            (ContainerRenderResponse) fake(ContainerRenderResponse.class, responseAnswers));
        return out.toString();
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
        HttpServletRequest request = servletRequest(Collections.singletonMap("javax.portlet.tpst", new String[] {portlet.getUID()}));
        SessionUtils.setCurrentUser(request.getSession(), UserManager.getInstance().getGuestUser());
        ControlUtils.setCurrentAdminURL(request, new AdminURLImpl());
        ControlUtils.setCurrentAdminRequest(request, new AdminRequestImpl(request));
        StringWriter out = new StringWriter();
        PortletInvocationServlet servlet = new PortletInvocationServlet();
        servlet.init();
        servlet.service(request, servletResponse(out));
        assertEquals("[/jsp/bean/view.jsp]", out.toString());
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

    @Test
    public void rendersAndProcessesAnActionOfTheBeanPortlet() throws Exception {
        final Map title = new HashMap();
        Map responseAnswers = answers(new Object[] {"setTitle", (Answer) args -> title.put("title", args[0])});
        assertEquals("[/jsp/bean/view.jsp]", render("view", responseAnswers));
        assertEquals("Portal Module", title.get("title"));

        // An action in config mode sends the portlet back to config mode; the next render is there.
        final Map mode = new HashMap();
        PortletContainerImpl.getInstance().executeProcessActionRequest("portletapp", "Bean", servletRequest(),
            servletResponse(new StringWriter()),
            (ContainerActionRequest) fake(ContainerActionRequest.class, containerRequest("config")),
            (ContainerActionResponse) fake(ContainerActionResponse.class,
                answers(new Object[] {"setPortletMode", (Answer) args -> mode.put("mode", args[0])})));
        assertEquals("config", mode.get("mode"));
        assertTrue(render((String) mode.get("mode"), new HashMap()).endsWith("[/jsp/bean/admin_edit.jsp]"));
    }
}
