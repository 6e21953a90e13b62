/*
 * Runs PortletCommandServlet on proxies that record every call in calls and keep request
 * attributes in attributes. Every proxy answers hashCode with 7. The tests expect the token "7" to
 * let the command run and "8" to be refused with 403 before any portlet is created. When the
 * created portlet's execute throws UnavailableException, the test expects it in a request
 * attribute and the portlet destroyed.
 */
package com.garderen.portal.portlet.jsrcontainer.internal;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.Portlet;
import javax.portlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * /portletCommand runs a command only when the request carries the command's token, as the
 * portal's include sets it, and hands a portlet's failure back in a request attribute.
 */
public class PortletCommandServletTest {

    private final List calls = new ArrayList();
    private final Map attributes = new HashMap();

    private Object fake(Class type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            // Records the method name plus the first argument, so sendError(403) reads "sendError
            // 403".
            calls.add(method.getName() + (args == null || args.length == 0 ? "" : " " + args[0]));
            if (method.getName().equals("getAttribute")) return attributes.get(args[0]);
            if (method.getName().equals("setAttribute")) return attributes.put(args[0], args[1]);
            if (method.getName().equals("getPortletName")) return "p";
            // Each created portlet is another recording proxy; any method named execute throws.
            if (method.getName().equals("instantiatePortlet")) return fake(Portlet.class);
            if (method.getName().equals("execute")) throw new UnavailableException("down");
            return method.getName().equals("hashCode") ? (Object) Integer.valueOf(7) : null;
        });
    }

    private void service(String token) throws Exception {
        // The command and its token are found through these attribute names.
        attributes.put("portlet_command", fake(PortletCommand.class));
        attributes.put("portlet_command_tag", token);
        new PortletCommandServlet().service((HttpServletRequest) fake(HttpServletRequest.class),
            (HttpServletResponse) fake(HttpServletResponse.class));
    }

    @Test
    public void refusesARequestWithoutTheCommandsToken() throws Exception {
        service("8");
        assertEquals("sendError 403", calls.get(calls.size() - 1));
        // The token was rejected before a portlet was created.
        assertEquals(-1, calls.indexOf("instantiatePortlet"));
    }

    @Test
    public void handsAnUnavailablePortletBackAndDropsIt() throws Exception {
        service("7");
        assertEquals("down", ((UnavailableException) attributes.get("com.garderen.portal.portlet.portlet_exception")).getMessage());
        // The unavailable portlet was destroyed.
        assertEquals(true, calls.contains("destroy"));
    }
}
