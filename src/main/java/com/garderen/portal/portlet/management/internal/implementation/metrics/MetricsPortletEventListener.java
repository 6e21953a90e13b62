/*
 * Records portlet view metrics. getInstance lazily creates one listener, which holds a custom
 * monitor looked up for a fixed namespace. On each render event in normal window state and view
 * mode, onEvent stores the portlet's title and bumps a view counter, both keyed by the portlet
 * UID. If the monitor lookup fails, getInstance logs the error and returns null.
 */
package com.garderen.portal.portlet.management.internal.implementation.metrics;

import com.ixrotia.metrics.CustomMBeanFactory;
import com.ixrotia.metrics.CustomMonitor;
import com.ixrotia.metrics.NoSuchMBeanException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.event.PortletEvent;
import com.garderen.portal.portlet.management.external.event.PortletEventListener;
import com.garderen.portal.portlet.management.external.event.events.PortletRenderEvent;

import javax.management.AttributeNotFoundException;

public class MetricsPortletEventListener implements PortletEventListener {

    private static MetricsPortletEventListener INSTANCE;
    
    private static final LogWrapper LOG = new LogWrapper(MetricsPortletEventListener.class, "com.ixrotia.conversion");
    
    private CustomMonitor monitor = null;
    
    private static String NAMESPACE  = "com.garderen.metrics.portlets";
    private static String ATTRIBUTE1 = "title";
    private static String ATTRIBUTE2 = "views";

    
    static {
        INSTANCE = null;
    }
    
    private MetricsPortletEventListener() throws NoSuchMBeanException {
        monitor = CustomMBeanFactory.getCustomMonitor(NAMESPACE);
    }
    
    public static MetricsPortletEventListener getInstance() {
        if (INSTANCE == null) {
            try {
                // If the constructor throws, INSTANCE stays null, so the next call tries again.
                INSTANCE = new MetricsPortletEventListener();
            } catch (NoSuchMBeanException e) {
                LOG.error("Cannot create a new instance of MetricsPortletEventListener." , e);
            }
        }
        return INSTANCE;
    }
    
    public void onEvent(PortletEvent event) {
        // Checking the type string first guards the casts below; a null event or any other event
        // type is ignored.
        if ((event != null) && ("vgn.portlet.portlet-render-event".equals(event.getEventType()))) {
            Portlet portlet = event.getPortlet();
            PortletWindowState ws = ((PortletRenderEvent)event).getPortletWindowState();
            PortletMode mode = ((PortletRenderEvent)event).getPortletMode();
            
            // Only renders in NORMAL state and VIEW mode count; putting the constant first also
            // copes with a null state or mode.
            if ((PortletWindowState.NORMAL.equals(ws)) && (PortletMode.VIEW.equals(mode))) {

                try {
                    // The title is recorded under the UID before that UID's view count goes up by
                    // one; if this call throws, the increment is skipped.
                    monitor.recordStringValue(ATTRIBUTE1, portlet.getUID(), portlet.getTitle());
                    monitor.recordIncrementalNumberValue(ATTRIBUTE2, portlet.getUID());
                } catch (AttributeNotFoundException e) {
                    // A missing attribute is logged and the event is dropped, so the exception
                    // never reaches the caller.
                    LOG.error("Cannot find attribute for PortletMetrics." , e);
                }
            }
        }

    }
}
