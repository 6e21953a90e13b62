package com.garderen.portal.portlet.management.external.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.event.events.PortletCreatedEvent;
import com.garderen.portal.portlet.management.external.event.events.PortletUpdatedEvent;
import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortletApplicationManager;
import com.garderen.portal.portlet.website.internal.admin.PortletInvocationServlet;
import com.garderen.portal.website.admin.internal.control.AdminRequestImpl;
import com.garderen.portal.website.admin.internal.control.AdminURLImpl;
import com.garderen.portal.website.admin.internal.control.ControlUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.system.SystemManager;
import com.ixrotia.user.UserManager;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A portlet rendered by the console's preview in the started system fires a render event, which
 * the topic manager hands to the listeners of its type: a test's listener and the metrics listener
 * that the portlet management system registers at the start.
 */
public class PortletEventManagerTest {

    @BeforeClass
    public static void startSystem() throws Exception {
        PortletContainerFixture.start();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
    }

    @Test
    public void aRenderedPortletFiresARenderEvent() throws Exception {
        final BlockingQueue events = new LinkedBlockingQueue();
        PortletEventManager.getInstance().addPortletEventListener("vgn.portlet.portlet-render-event", new PortletEventListener() {
            public void onEvent(PortletEvent event) {
                events.add(event);
            }
        });
        Portlet portlet = PortletManager.getInstance().createPortlet(portalModule());

        HttpServletRequest request = PortletContainerFixture.servletRequest(
            Collections.singletonMap("javax.portlet.tpst", new String[] {portlet.getUID()}), new HashMap());
        SessionUtils.setCurrentUser(request.getSession(), UserManager.getInstance().getGuestUser());
        ControlUtils.setCurrentAdminURL(request, new AdminURLImpl());
        ControlUtils.setCurrentAdminRequest(request, new AdminRequestImpl(request));
        PortletInvocationServlet servlet = new PortletInvocationServlet();
        servlet.init();
        servlet.service(request, PortletContainerFixture.servletResponse(new StringWriter()));

        PortletInvokedEvent event = (PortletInvokedEvent) events.poll(30, TimeUnit.SECONDS);
        assertEquals(portlet.getUID(), event.getPortlet().getUID());
        // and the metrics listener that the start subscribed counts the view
        List views = new ArrayList();
        for (long end = System.currentTimeMillis() + 30000; views.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(100))
            for (Iterator i = ((List) MetricsAgent.getInstance().getMBeanServer().getAttribute(
                    new ObjectName("Custom:name=com.garderen.metrics.portlets"), "AllMetricsLogElements")).iterator(); i.hasNext();) {
                MetricsLogElement element = (MetricsLogElement) i.next();
                if (element.getAttributeName().equals("views"))
                    views.add(((Attribute) element.getKeys().get(0)).getValue() + "=" + element.getAttribute());
            }
        assertEquals(Collections.singletonList(portlet.getUID() + "=1"), views);
    }

    /** A listener for created and updated portlets hears one created event, then one updated event. */
    @Test
    public void aPortletCreatedAndThenChangedFiresACreatedThenAnUpdatedEvent() throws Exception {
        final List events = Collections.synchronizedList(new ArrayList());
        PortletEventListener listener = new PortletEventListener() {
            public void onEvent(PortletEvent event) {
                events.add(event.getEventType() + " " + event.getPortlet().getUID());
            }
        };
        PortletEventManager.getInstance().addPortletEventListener(PortletCreatedEvent.TYPE, listener);
        PortletEventManager.getInstance().addPortletEventListener(PortletUpdatedEvent.TYPE, listener);
        Portlet portlet = PortletManager.getInstance().createPortlet(portalModule());
        List expected = new ArrayList(Collections.singletonList(PortletCreatedEvent.TYPE + " " + portlet.getUID()));
        for (long end = System.currentTimeMillis() + 30000; !events.containsAll(expected) && System.currentTimeMillis() < end; Thread.sleep(100));
        portlet.setTitle("Changed");
        portlet.save();
        expected.add(PortletUpdatedEvent.TYPE + " " + portlet.getUID());
        for (long end = System.currentTimeMillis() + 30000; !events.containsAll(expected) && System.currentTimeMillis() < end; Thread.sleep(100));
        Thread.sleep(500);
        events.retainAll(expected);
        assertEquals(expected, events);
    }

    /** A listener removed from a type hears none of its later events; one still added hears them. */
    @Test
    public void aRemovedListenerHearsNoMoreEvents() throws Exception {
        final List kept = Collections.synchronizedList(new ArrayList());
        final List removed = Collections.synchronizedList(new ArrayList());
        PortletEventListener removedListener = new PortletEventListener() {
            public void onEvent(PortletEvent event) {
                removed.add(event.getPortlet().getUID());
            }
        };
        PortletEventManager.getInstance().addPortletEventListener(PortletCreatedEvent.TYPE, removedListener);
        PortletEventManager.getInstance().addPortletEventListener(PortletCreatedEvent.TYPE, new PortletEventListener() {
            public void onEvent(PortletEvent event) {
                kept.add(event.getPortlet().getUID());
            }
        });
        PortletEventManager.getInstance().removePortletEventListener(PortletCreatedEvent.TYPE, removedListener);
        String uid = PortletManager.getInstance().createPortlet(portalModule()).getUID();
        for (long end = System.currentTimeMillis() + 30000; !kept.contains(uid) && System.currentTimeMillis() < end; Thread.sleep(100));
        Thread.sleep(500);
        assertTrue(kept.contains(uid));
        assertFalse(removed.contains(uid));
    }

    private static PortletType portalModule() throws Exception {
        PortletType portalModule = null;
        for (Iterator i = JsrPortletApplicationManager.getInstance().getJsrPortletApplicationByContext("portletapp")
                .getPortletTypes(100).nextPage().iterator(); i.hasNext();) {
            PortletType type = (PortletType) i.next();
            if (type.getTitle().equals("Portal Module"))
                portalModule = type;
        }
        return portalModule;
    }
}
