package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer;

import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionRequest;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionResponse;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderRequest;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderResponse;
import com.garderen.portal.portlet.jsrcontainer.external.InvokingPortalContext;
import com.garderen.portal.portlet.jsrcontainer.external.PortletPreferencesProvider;
import com.garderen.portal.portlet.jsrcontainer.external.PreferenceDescriptor;
import com.garderen.portal.portlet.jsrcontainer.internal.PortletCommandServlet;
import com.garderen.portal.portlet.jsrcontainer.internal.registry.PortletApplicationContextListener;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletApplicationManagerSpiImpl;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The portal joined to the container as its start does (JsrPortletApplicationManagerSpiImpl.initialize),
 * and the portlet application of src/portletapp announced as its web.xml listener does it. The
 * servlet container is played by proxies: the cross-context include of /portletCommand runs
 * PortletCommandServlet, a JSP include writes the JSP's path and keeps the request it was given.
 */
public final class PortletContainerFixture {

    private static final File PORTLET_APP = new File("src/portletapp");
    private static final PortletCommandServlet commandServlet = new PortletCommandServlet();
    /** The portal's session, and the portlet application's: a cross-context include has its own. */
    public static final HttpSession portalSession = session(new HashMap(), "session1");
    public static final HttpSession portletAppSession = session(new HashMap(), "session2");
    /** The request of the last JSP include, with what the portlet put in it for its JSP. */
    public static HttpServletRequest jspRequest;
    /** The response of the last JSP include. */
    public static ServletResponse jspResponse;
    /** The window state of the next requests. */
    public static String windowState = "normal";
    /** The preferences that the portlets set, by window and name. */
    private static final Map preferences = new HashMap();
    private static boolean started;

    private PortletContainerFixture() {
    }

    /** An interface implemented by a map of method name to answer; other methods answer null. */
    public static Object fake(Class type, final Map answers) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            Object answer = answers.get(method.getName());
            if (answer instanceof Answer) return ((Answer) answer).answer(args);
            if (answer != null || !method.getReturnType().isPrimitive()) return answer;
            return method.getReturnType() == boolean.class ? (Object) Boolean.FALSE : (Object) Integer.valueOf(0);
        });
    }

    public interface Answer {
        Object answer(Object[] args) throws Exception;
    }

    public static Map answers(Object[] pairs) {
        Map map = new HashMap();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    public static synchronized void start() throws Exception {
        if (started) return;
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
                    else {
                        jspRequest = (HttpServletRequest) include[0];
                        jspResponse = (ServletResponse) include[1];
                        ((ServletResponse) include[1]).getWriter().print("[" + args[0] + "]");
                    }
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
        started = true;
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

    public static HttpServletRequest servletRequest(final Map parameters, final Map attributes) {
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

    public static HttpServletResponse servletResponse(StringWriter out) {
        return (HttpServletResponse) fake(HttpServletResponse.class, answers(new Object[] {
            "getWriter", new PrintWriter(out, true),
            "getCharacterEncoding", "UTF-8",
            "encodeURL", (Answer) args -> args[0],
        }));
    }

    /**
     * A request of the portal to the portlet's window (named as the portlet) with its parameters;
     * the preferences are those that portlet.xml gives the portlet, as the portlets set them.
     */
    public static Map containerRequest(final String window, String mode, Map parameters) {
        InvokingPortalContext portalContext = (InvokingPortalContext) fake(InvokingPortalContext.class, answers(new Object[] {
            "getPortalInfo", "portal/1.0",
            "getPropertyNames", (Answer) args -> Collections.enumeration(Collections.EMPTY_LIST),
        }));
        return answers(new Object[] {
            "getPortletMode", mode,
            "getWindowState", windowState,
            "getResponseContentTypes", (Answer) args -> Collections.enumeration(Collections.singletonList("text/html")),
            "getParameterMap", parameters,
            "getPageParameterMap", new HashMap(),
            "getLocales", Collections.singletonList(Locale.ENGLISH),
            "getPortletWindowID", window,
            "getPortalContext", portalContext,
            "getPreferencesProvider", fake(PortletPreferencesProvider.class, answers(new Object[] {
                "getValues", (Answer) args -> {
                    PreferenceDescriptor preference = PortletContainerImpl.getInstance().getApplicationInfo("portletapp")
                        .getDescriptor().getPortletDescriptor(window).getPortletPreferenceDescriptor((String) args[0]);
                    Object stored = preferences.get(window + "." + args[0]);
                    return stored != null ? stored : preference == null ? args[1] : preference.getValues();
                },
                "setValues", (Answer) args -> preferences.put(window + "." + args[0], args[1]),
                "canSetReadWritePreferences", Boolean.TRUE,
                "getNames", (Answer) args -> Collections.enumeration(Collections.EMPTY_LIST),
                "getPreferencesMap", Collections.EMPTY_MAP})),
            "getPropertyNames", (Answer) args -> Collections.enumeration(Collections.EMPTY_LIST),
            "getProperties", (Answer) args -> Collections.enumeration(Collections.EMPTY_LIST),
            "isPortletModeAllowed", Boolean.TRUE,
            "isWindowStateAllowed", Boolean.TRUE,
        });
    }

    /** Renders the portlet in the given mode, with portal request attributes; returns its output. */
    public static String render(String portlet, String mode, Map parameters, Map attributes, Map responseAnswers)
            throws Exception {
        StringWriter out = new StringWriter();
        responseAnswers.putAll(answers(new Object[] {
            "getNamespace", portlet + "_",
            "getCharacterEncoding", "UTF-8",
            "getResponseLocale", Locale.ENGLISH,
            "createPortletURL", "/portal/url",
            "encodeURL", (Answer) args -> args[0],
        }));
        PortletContainerImpl.getInstance().executeRenderRequest("portletapp", portlet,
            servletRequest(Collections.EMPTY_MAP, attributes), servletResponse(out),
            (ContainerRenderRequest) fake(ContainerRenderRequest.class, containerRequest(portlet, mode, parameters)),
            (ContainerRenderResponse) fake(ContainerRenderResponse.class, responseAnswers));
        return out.toString();
    }

    public static String render(String portlet, String mode, Map parameters) throws Exception {
        return render(portlet, mode, parameters, new HashMap(), new HashMap());
    }

    public static void action(String portlet, String mode, Map parameters, Map responseAnswers) throws Exception {
        PortletContainerImpl.getInstance().executeProcessActionRequest("portletapp", portlet,
            servletRequest(Collections.EMPTY_MAP, new HashMap()), servletResponse(new StringWriter()),
            (ContainerActionRequest) fake(ContainerActionRequest.class, containerRequest(portlet, mode, parameters)),
            (ContainerActionResponse) fake(ContainerActionResponse.class, responseAnswers));
    }
}
