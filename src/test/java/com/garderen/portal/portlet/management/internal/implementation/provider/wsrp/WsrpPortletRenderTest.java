package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletURLState;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation.WsrpResourceURLServlet;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oasis.names.tc.wsrp.v1.producer.WSRPProducerStandIn;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Renders a remote portlet of the producer stand-in through WsrpPortletSpiImpl and its request
 * broker, as a page does, sends it an action, and fetches its resource through the portal.
 */
public class WsrpPortletRenderTest {

    private static SimpleAxisServer producer;

    private static WsrpPortletSpiImpl portlet;

    private static Map parameters = new HashMap();

    private static Map requestAnswers = new HashMap();

    private static Object fake(Class type, Map answers) {
        return Proxy.newProxyInstance(WsrpPortletRenderTest.class.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
            if (answers.containsKey(method.getName())) {
                Object answer = answers.get(method.getName());
                return answer instanceof Function ? ((Function) answer).apply(args) : answer;
            }
            Class result = method.getReturnType();
            if (result == boolean.class) return Boolean.FALSE;
            if (result == int.class) return Integer.valueOf(0);
            if (result == java.util.Enumeration.class) return Collections.emptyEnumeration();
            if (result == List.class) return Collections.EMPTY_LIST;
            if (result == Map.class) return Collections.EMPTY_MAP;
            return null;
        });
    }

    @BeforeClass
    public static void consumeTheProducerAndPlaceItsPortlet() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        try {
            SystemManager.getSystemManager().waitForInitialization();
        } catch (NamingException otherPartFailed) {
            // the WSRP consumer needs only the database, caches and metastore
        }
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        producer = WSRPProducerStandIn.start(port);
        WsrpPortletApplicationSpiImpl application = (WsrpPortletApplicationSpiImpl) WsrpPortletApplicationManagerSpiImpl.getInstance()
            .consumeProducer("http://localhost:" + port + "/axis/services/", "Greetings " + port, "", new ArrayList());
        WsrpPortletTypeSpiImpl type = WsrpPortletTypeManagerSpiImpl.getInstance()
            .bindWsrpPortletType(application, application.getProducerOfferedPortlet("greeting"), true);
        portlet = new WsrpPortletSpiImpl(type);

        Map attributes = new HashMap();
        Map servlet = new HashMap();
        servlet.put("getSession", fake(HttpSession.class, Collections.singletonMap("getId", "session1")));
        servlet.put("getAttribute", (Function<Object[], Object>) args -> attributes.get(args[0]));
        servlet.put("setAttribute", (Function<Object[], Object>) args -> attributes.put(args[0], args[1]));
        servlet.put("getScheme", "http");
        servlet.put("getHeader", (Function<Object[], Object>) args -> "Host".equals(args[0]) ? "portal.test" : null);
        servlet.put("getServerPort", Integer.valueOf(80));
        servlet.put("getParameter", (Function<Object[], Object>) args -> parameters.get(args[0]));
        requestAnswers.put("getHttpServletRequest", fake(HttpServletRequest.class, servlet));
        requestAnswers.put("getUserID", "bob");
        requestAnswers.put("getPortletWindowID", "w7");
        requestAnswers.put("getPortletMode", PortletMode.VIEW);
        requestAnswers.put("getPortletWindowState", PortletWindowState.NORMAL);
        requestAnswers.put("getRenderTimeout", Integer.valueOf(20));
        requestAnswers.put("getParameter", (Function<Object[], Object>) args -> parameters.get(args[0]));
        requestAnswers.put("getParameterValues", (Function<Object[], Object>) args -> new String[] { (String) parameters.get(args[0]) });
        requestAnswers.put("getParameterNames", (Function<Object[], Object>) args -> Collections.enumeration(parameters.keySet()));
    }

    @AfterClass
    public static void stopTheProducer() {
        producer.stop();
    }

    @Test
    public void pageShowsRewrittenMarkupAndTheActionsResult() throws Exception {
        parameters.clear();
        String first = render();
        assertTrue(first, first.contains("<p>Hello bob (wsrp:view, wsrp:normal)</p><form method=\"post\" action=\"action:view:[wsrp-interactionState]\">"));
        assertTrue(first, first.contains("<input name=\"w7_message\"/>"));
        assertTrue(first, first.contains("<a href=\"render:help:[]\">Help</a>"));
        assertTrue(first, first.contains("<link rel=\"stylesheet\" href=\"http://portal.test/portal/binary/wsrpResourceURLServlet/?resourceURL=http%3A%2F%2Flocalhost%3A"));

        parameters.put("w7_message", "<hi>");
        parameters.put("wsrp-interactionState", "say");
        Map renderParameters = new HashMap();
        Map actionResponse = new HashMap();
        actionResponse.put("setRenderParameter", (Function<Object[], Object>) args -> renderParameters.put(args[0], args[1]));
        portlet.doAction((PortletActionRequest) fake(PortletActionRequest.class, requestAnswers),
            (PortletActionResponse) fake(PortletActionResponse.class, actionResponse));
        parameters.clear();
        parameters.putAll(renderParameters);
        String next = render();
        assertTrue(next, next.contains("<p>Last message: &lt;hi&gt;</p>"));
    }

    /**
     * The page's resource link, as the portal serves it under /binary, answers with the producer's
     * resource; a resource on another host is not fetched.
     */
    @Test
    public void resourceServletProxiesTheProducersResource() throws Exception {
        parameters.clear();
        Matcher link = Pattern.compile("/binary/wsrpResourceURLServlet/\\?resourceURL=([^\"]*)\"").matcher(render());
        assertTrue(link.find());
        parameters.put("resourceURL", URLDecoder.decode(link.group(1), "UTF-8"));
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        Map response = new HashMap();
        response.put("getOutputStream", new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }
        });
        response.put("setContentType", (Function<Object[], Object>) args -> parameters.put("contentType", args[0]));
        new WsrpResourceURLServlet().service((HttpServletRequest) requestAnswers.get("getHttpServletRequest"),
            (HttpServletResponse) fake(HttpServletResponse.class, response));
        assertEquals("text/css", parameters.get("contentType"));
        assertTrue(body.toString("UTF-8"), body.toString("UTF-8").startsWith("div.greeting {"));

        // an escape in the resource's URL is kept as the producer wrote it
        body.reset();
        parameters.put("resourceURL", parameters.get("resourceURL") + "?v=50%25");
        new WsrpResourceURLServlet().service((HttpServletRequest) requestAnswers.get("getHttpServletRequest"),
            (HttpServletResponse) fake(HttpServletResponse.class, response));
        assertTrue(body.toString("UTF-8"), body.toString("UTF-8").startsWith("div.greeting {"));

        // the same resource named by a host that no consumed producer has is not fetched
        body.reset();
        StringWriter error = new StringWriter();
        response.put("getWriter", new PrintWriter(error));
        parameters.put("resourceURL", ((String) parameters.get("resourceURL")).replace("//localhost:", "//127.0.0.1:"));
        new WsrpResourceURLServlet().service((HttpServletRequest) requestAnswers.get("getHttpServletRequest"),
            (HttpServletResponse) fake(HttpServletResponse.class, response));
        assertEquals("", body.toString("UTF-8"));
        assertTrue(error.toString(), error.toString().contains("The asset requested is currently unavailable."));
    }

    /**
     * The portlet's type lists the locales that the producer offers for its text markup.
     */
    @Test
    public void typeListsTheProducersLocales() throws Exception {
        assertEquals(Collections.singleton("en"), portlet.getPortletTypeSpi().getSupportedLocaleNames());
    }

    private static String render() throws Exception {
        StringWriter markup = new StringWriter();
        Map servletResponse = new HashMap();
        servletResponse.put("getWriter", new PrintWriter(markup));
        Map response = new HashMap();
        response.put("getHttpServletResponse", fake(HttpServletResponse.class, servletResponse));
        response.put("getNamespace", "w7");
        response.put("encodeURL", (Function<Object[], Object>) args -> args[0]);
        response.put("createActionURL", (Function<Object[], Object>) args -> "action:" + ((PortletURLState) args[0]).getPortletMode()
            + ":" + ((PortletURLState) args[0]).getParameterNames());
        response.put("createRenderURL", (Function<Object[], Object>) args -> "render:" + ((PortletURLState) args[0]).getPortletMode()
            + ":" + ((PortletURLState) args[0]).getParameterNames());
        PortletRenderRequest request = (PortletRenderRequest) fake(PortletRenderRequest.class, requestAnswers);
        PortletRenderResponse renderResponse = (PortletRenderResponse) fake(PortletRenderResponse.class, response);
        portlet.doPreRender(request, renderResponse);
        portlet.doRender(request, renderResponse);
        return markup.toString();
    }
}
