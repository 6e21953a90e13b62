package com.ixrotia.metrics.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotia.metrics.MetricsManager;
import com.ixrotia.metrics.data.MetricsReport;
import com.ixrotia.metrics.data.MetricsReportElement;
import com.ixrotia.users.PortalInstallFixture;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.junit.Test;

/**
 * A page request's session, recorded by the session monitor as the portal's request processor
 * records it, shows in the current metrics report under this server and the request's domain, and
 * in the report's printed XML.
 */
public class ReporterTest {

    /** The container's side of one request: its host header, its session and the server's name. */
    private static Object container(Class type) {
        final Map attributes = new HashMap();
        return Proxy.newProxyInstance(ReporterTest.class.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            public Object invoke(Object self, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("getSession"))
                    return attributes.computeIfAbsent("session", key -> container(HttpSession.class));
                if (name.equals("getHeader"))
                    return "Host".equals(args[0]) ? "portal.example.com:18080" : null;
                if (name.equals("getServerInfo"))
                    return "Test container/1.0";
                if (name.equals("getAttribute"))
                    return attributes.get(args[0]);
                if (name.equals("setAttribute")) {
                    attributes.put(args[0], args[1]);
                    if (args[1] instanceof HttpSessionBindingListener)
                        ((HttpSessionBindingListener) args[1]).valueBound(new HttpSessionBindingEvent((HttpSession) self, (String) args[0]));
                }
                if (method.getReturnType() == Enumeration.class)
                    return Collections.emptyEnumeration();
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }

    @Test
    public void aRecordedSessionShowsInTheReport() throws Exception {
        PortalInstallFixture.installTables();
        // The start makes the agent (through the portlet management system) before any request.
        MetricsAgent.getInstance();
        MetricsManager.getInstance().getSessionMonitor().record((ServletContext) container(ServletContext.class),
                (HttpServletRequest) container(HttpServletRequest.class));

        // The installation bean names the container that served it, as the session bean does.
        assertEquals("Test container/1.0", MetricsAgent.getInstance().getMBeanServer().getAttribute(
                new ObjectName("MetricsConfig:name=Installation"), "ServletEngine"));

        MetricsReport report = Reporter.getMetricsReport();
        MetricsReportElement cluster = (MetricsReportElement) report.get(0);
        MetricsReportElement server = (MetricsReportElement) cluster.getChildren("com.ixrotia.metrics.server").get(0);
        assertEquals(1, server.getAttribute("ConcurrentUsers"));
        assertEquals(1, server.getAttribute("TotalPageViews"));
        MetricsReportElement domain = (MetricsReportElement) cluster.getChildren("com.ixrotia.metrics.domain").get(0);
        assertEquals("portal.example.com", domain.getAttribute("DomainName"));
        assertEquals(1, domain.getAttribute("TotalPageViews"));
        // The printed report names them as the base metrics map says.
        String xml = report.toXML("  ");
        assertTrue(xml, xml.contains("<com.ixrotia.metrics.domain DomainName=\"portal.example.com\""));
        assertTrue(xml, xml.contains("ConcurrentUsers=\"1\""));
    }

    @Test
    public void aGroupNameWithQuotesAndAmpersandsStaysOneXMLAttribute() throws Exception {
        PortalInstallFixture.installTables();
        AttributeList keys = new AttributeList();
        keys.add(new Attribute("GroupId", "R&D"));
        MetricsReportElement group = new MetricsReportElement("com.ixrotia.metrics.usergroup", 1, keys);
        AttributeList attributes = new AttributeList();
        attributes.add(new Attribute("GroupName", "The \"A\" <team>"));
        group.setAttributes(attributes);
        String xml = group.toXML("");
        assertTrue(xml, xml.contains("GroupId=\"R&amp;D\"") && xml.contains("GroupName=\"The &quot;A&quot; &lt;team&gt;\""));
    }
}
