/*
 * Shared constants for the metrics code: a disabled flag, JMX domain names, ObjectName strings
 * built from those domains, a notification type, system and configuration property keys, report
 * status labels and one date formatter. Interface fields are implicitly public, static and final,
 * so code can use them by qualified name or by implementing the interface.
 */
package com.ixrotia.metrics;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Metrics constants
 */
public interface MetricsConstants {
    /**
     * Sentinel of -1, kept apart from any zero or positive setting, so code must compare against
     * this constant rather than against zero.
     */
    public final static int METRICS_DISABLED                  = -1;

    // major domains
    public final static String METRICS_DEFAULT_DOMAIN         = "Metrics";
    /**
     * Usage, config and custom domains are the ones DataPersister searches with a "domain:*"
     * pattern to find MBeans whose log elements it persists.
     */
    public final static String METRICS_USAGE_DOMAIN           = "MetricsUsage";
    public final static String METRICS_CONFIG_DOMAIN          = "MetricsConfig";
    public final static String METRICS_PROXY_DOMAIN           = "MetricsProxy";
    public final static String METRICS_WRAPPER_DOMAIN         = "MetricsWrapper";
    public final static String METRICS_STATISTIC_DOMAIN       = "MetricsStatistic";
    /**
     * Must stay equal to the "Custom" prefix that CustomMBeanFactory writes directly into its
     * ObjectName strings, or the persister's custom-domain query will not find those MBeans.
     */
    public final static String METRICS_CUSTOM_DOMAIN          = "Custom";

    // MBeans on the metrics server
    public final static String METRICS_TIMER                  = METRICS_DEFAULT_DOMAIN + ":name=Timer";
    public final static String METRICS_COUNTER                = METRICS_DEFAULT_DOMAIN + ":name=Counter";
    public final static String METRICS_GAUGE                  = METRICS_DEFAULT_DOMAIN + ":name=Gauge";

    /**
     * Each name is a domain plus a ":name=" key property; for example USAGE_MODULE resolves to
     * "MetricsUsage:name=Module".
     */
    public final static String USAGE_MODULE                   = METRICS_USAGE_DOMAIN + ":name=Module";
    public final static String USAGE_WEBSERVICE               = METRICS_USAGE_DOMAIN + ":name=WebService";
    public final static String USAGE_USER                     = METRICS_USAGE_DOMAIN + ":name=User";
    public final static String USAGE_SESSION                  = METRICS_USAGE_DOMAIN + ":name=Session";

    /**
     * These MBeans sit in the config domain, so only DataPersister's "All" pass reads them, never
     * its timer-driven usage pass.
     */
    public final static String CONFIG_CLUSTER                 = METRICS_CONFIG_DOMAIN + ":name=Cluster";
    public final static String CONFIG_INSTALLATION            = METRICS_CONFIG_DOMAIN + ":name=Installation";
    public final static String CONFIG_SERVER                  = METRICS_CONFIG_DOMAIN + ":name=Server";
    public final static String CONFIG_TEMPLATE                = METRICS_CONFIG_DOMAIN + ":name=Template";
    public final static String CONFIG_USERGROUP               = METRICS_CONFIG_DOMAIN + ":name=UserGroup";

    public final static String NOTIFICATION_FOR_PERSISTENCE   = "vignette.notification.log";

    // System properties
    public final static String PROP_OS_NAME                   = "os.name";
    /**
     * Standard JVM system property keys, usable with System.getProperty.
     */
    public final static String PROP_OS_VERSION                = "os.version";
    public final static String PROP_JVM_NAME                  = "java.vm.name";
    public final static String PROP_JVM_VERSION               = "java.vm.version";

    // PropertySourceFile Properties
    public final static String PROP_METRICS_LOG_THRESHOLD     = "metrics.log.threshold";
    public final static String PROP_METRICS_LOG_TIMEINTERVAL  = "metrics.log.timeinterval";

    // Metrics Report Status
    public final static String REPORT_NOT_SUBMITTED           = "Not Submitted";
    /**
     * Status labels are plain strings, so comparisons must use equals rather than ==.
     */
    public final static String REPORT_SUBMITTED               = "Submitted";
    public final static String REPORT_SUBMITTING              = "Submitting";

    /**
     * Locale.US fixes month, zone and digit output regardless of the JVM default locale; this one
     * instance is created when the interface is initialized and is shared by every caller.
     */
    public final static SimpleDateFormat DATE_FORMATTER       = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z", Locale.US);
}
