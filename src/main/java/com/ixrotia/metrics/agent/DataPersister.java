/*
 * Hooks onto the metrics Timer MBean so that periodic notifications trigger copying of metrics log
 * elements from MBeans into the database through MetricsDBAgent, followed by a purge. The
 * constructor schedules a repeating notification whose type is this class's name and registers
 * this object as both listener and filter. The filter passes only that type, and each accepted
 * tick runs a usage-only pass. The full pass, which also covers the config domain, runs only when
 * a subclass or package caller invokes persist().
 */
package com.ixrotia.metrics.agent;

import com.ixrotia.metrics.MetricsConstants;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * Data persister scheduled by agent.
 */
public class DataPersister implements NotificationListener,
    NotificationFilter {

    private final static LogWrapper LOG =
        new LogWrapper(DataPersister.class,
                       "com.ixrotia.metrics.agent");

    /**
     * Type selectors for persist(String): only PERSIST_USAGE selects the usage attribute, and any
     * other value, null included, selects the "All" attribute.
     */
    public final static String PERSIST_USAGE = "Usage";
    public final static String PERSIST_ALL = "All";

    /**
     * Constructor for the DataPersister.
     */
    public DataPersister() {
        MBeanServer server = null;
        ObjectName timerName = null;

        server = MetricsAgent.getInstance().getMBeanServer();

        try {
            // Any JMException here, including a missing Timer MBean, is logged and swallowed, so
            // the object is still constructed but nothing is scheduled.
            timerName = new ObjectName(MetricsConstants.METRICS_TIMER);

            // persistence interval is in minutes; the timer period is in milliseconds
            Object[] pams =
                { getClass().getName(), "Message", null, new Date(),
                  new Long(60000L * MetricsAgent.getInstance().getPersistenceInterval()) };
            // The order must match the Timer's addNotification parameters: type, message, user
            // data, start date and period. An interval of 15 minutes gives a period of 900000 ms,
            // and a start date of now makes the first tick due at once.
            String[] signatures = {
                "java.lang.String", "java.lang.String", "java.lang.Object",
                "java.util.Date", "long" };

            server.invoke(timerName, "addNotification", pams, signatures);
            // This object serves as both listener and filter, so isNotificationEnabled decides
            // which Timer notifications reach handleNotification.
            server.addNotificationListener(timerName, this, this, null);
            echo("[agent].[DataPersister] Added listener to the Metrics Timer MBean...");
        } catch (JMException e) {
            LOG.error("[agent].[DataPersister].constructor " + e.getMessage(), e);
        }

    }

    /**
     * Notification is fired to delegate to persist().
     */
    public void handleNotification(Notification notification, Object obj) {
        // Timer ticks persist only usage data; config MBeans are skipped on this path.
        persist(DataPersister.PERSIST_USAGE);
    }

    /**
     * Persists all the log elements in the Metrics MBean.
     */
    protected void persist() {
        persist(DataPersister.PERSIST_ALL);
    }

    /**
     * Persists the log elements in the Metrics MBean based on the type passed in.
     */
    protected void persist(String type) {
        Iterator it = null;
        MBeanServer server = null;

        String attribute = "AllMetricsLogElements";
        if (DataPersister.PERSIST_USAGE.equals(type)) {
            attribute = "UsageMetricsLogElements";
        }
        try {
            server = MetricsAgent.getInstance().getMBeanServer();
            Set mbeans = null;

            // The "All" pass adds the config domain to the usage and custom domains.
            if ("AllMetricsLogElements".equals(attribute)) {
                mbeans = server.queryNames
                    (new ObjectName(MetricsConstants.METRICS_USAGE_DOMAIN+":*"), null);
                Set tempMbeans = server.queryNames
                    (new ObjectName(MetricsConstants.METRICS_CONFIG_DOMAIN+":*"), null);
                mbeans.addAll(tempMbeans);
                tempMbeans = server.queryNames
                    (new ObjectName(MetricsConstants.METRICS_CUSTOM_DOMAIN+":*"), null);
                mbeans.addAll(tempMbeans);
            } else {
                mbeans = server.queryNames
                    (new ObjectName(MetricsConstants.METRICS_USAGE_DOMAIN+":*"), null);
                Set tempMbeans = server.queryNames
                    (new ObjectName(MetricsConstants.METRICS_CUSTOM_DOMAIN+":*"), null);
                mbeans.addAll(tempMbeans);
            }

            ObjectName objName = null;
            it = mbeans.iterator();
            while (it.hasNext()) {
                objName = (ObjectName)it.next();
                // Each queried MBean must expose this attribute as a List of MetricsLogElement. A
                // JMException on any MBean ends the loop, so later MBeans and the purge are
                // skipped for that pass.
                List metricsLogElements =
                    (List)server.getAttribute(objName, attribute);

                Iterator it2 = metricsLogElements.iterator();
                while (it2.hasNext()) {
                    MetricsLogElement element = (MetricsLogElement)it2.next();
                    MetricsDBAgent.persistMetricsElement(element);

                }
            }
            // Purge runs only after every element has been handed to MetricsDBAgent without a
            // JMException.
            MetricsDBAgent.purgeServer();

        } catch (JMException e) {
            LOG.error("[agent].[DataPersister].persist " + e.getMessage(), e);
        }

    }

    private static void echo(String msg) {
        LOG.debug(msg);
    }

    public boolean isNotificationEnabled(Notification notification) {
        boolean enabled = false;
        // Matches on the exact class name also used as the scheduled type in the constructor, so a
        // subclass schedules and accepts its own type and ignores others.
        if (notification != null &&
            notification.getType().equals(getClass().getName())) {
            enabled = true;
        }
        return enabled;
    }
}
