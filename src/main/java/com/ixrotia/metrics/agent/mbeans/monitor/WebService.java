/*
 * Counts web-service views per domain, service and entitlement level, and turns those counts into
 * metrics log elements. record increments a Counter in a three-level map keyed by domain, web
 * service and level. getUsageMetricsLogElements and getAllMetricsLogElements walk the same map,
 * emit an element for each counter that passes their test, and clear it. Every read and write of
 * the map synchronizes on the map object itself, which is the only state callers share.
 * createMetricsLogSignature declares the same namespace and key names that each element carries.
 */
package com.ixrotia.metrics.agent.mbeans.monitor;

import com.ixrotia.common.internal.Counter;
import com.ixrotia.common.internal.DoubleMap;
import com.ixrotia.common.internal.TripleHashMap;
import com.ixrotia.common.internal.TripleMap;
import com.ixrotia.entitlement.EntitlementManager;
import com.ixrotia.metrics.MetricsLogSignature;
import com.ixrotia.metrics.MetricsLogSignatureException;
import com.ixrotia.metrics.WebServiceMonitor;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.metrics.data.IncrementalIntMetricsLogElement;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.metrics.data.StringMetricsLogElement;
import com.ixrotia.portalbeans.EntitlementUsage;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;

public class WebService implements WebServiceMBean, WebServiceMonitor
{
    /**
     * Logger for this class, built from the class object that classForName looks up by name and caches
     * in the static field below.
     */
    private static final LogWrapper LOG = new LogWrapper(
            WebService.webServiceClass == null ? (WebService.webServiceClass = classForName("com.ixrotia.metrics.agent.mbeans.monitor.WebService"))
                    : WebService.webServiceClass,
            "com.ixrotia.metrics.agent.mbeans.monitor");
    /**
     * Namespace shared by the signature and every element built here, so emitted elements match
     * the declared signature.
     */
    private static final String NAMESPACE = "com.ixrotia.metrics.webservice";
    /**
     * Key names in the order domain, web service, level; both element builders and the signature
     * use this same order.
     */
    private static final String KEY1ATTRIBUTE = "DomainName";
    private static final String KEY2ATTRIBUTE = "WebServiceName";
    private static final String KEY3ATTRIBUTE = "Level";
    private static final String ATTRIBUTE = "Views";
    /**
     * Extra attribute that getAllMetricsLogElements writes next to each count, carrying the
     * service's default entitlement level.
     */
    private static final String[] ADDTIONAL_ATTRIBUTES = new String[] {"DefaultLevel"};
    /**
     * Maps domain to web service to level to a Counter; record adds entries and nothing here
     * removes them, and every access synchronizes on this object.
     */
    private TripleMap webServiceUsages;

    /**
     * Cache for the class object used by LOG, filled through classForName when the static
     * initializer first runs.
     */
    static Class webServiceClass;

    public WebService()
    {
        webServiceUsages = new TripleHashMap();
    }

    public void record(String domain, EntitlementUsage usage)
    {
        // Lowercasing happens before the metrics-domain lookup, so domains that differ only in
        // case are looked up identically; a null domain throws NullPointerException here.
        domain = domain.toLowerCase();
        domain = SessionManager.getInstance().getMetricsDomain(domain);
        // Each entry pairs a web service name with the level it was used at, and counts as one
        // view of that triple.
        Map webServiceUsageMap = usage.getWebServiceMap();
        Iterator it = webServiceUsageMap.keySet().iterator();
        while (it.hasNext())
        {
            String webService = (String) it.next();
            String level = (String) webServiceUsageMap.get(webService);
            // The get-then-put must stay inside the lock, or two threads could each create a
            // Counter and one count would be lost; the lock is taken per entry, not around the
            // loop.
            synchronized (webServiceUsages)
            {
                Counter counter = (Counter) webServiceUsages.get(domain, webService, level);
                if (counter == null)
                {
                    counter = new Counter();
                    webServiceUsages.put(domain, webService, level, counter);
                }
                counter.increment();
            }
        }
    }

    /**
     * Emits only counters that reached the agent's persistence threshold and clears just those, so
     * smaller counts stay and keep growing; with a threshold of 5, a counter at 3 is skipped and
     * one at 7 yields an element valued 7.
     */
    public List getUsageMetricsLogElements()
    {
        List metricsLogElements = new ArrayList();

        synchronized (webServiceUsages)
        {
            Iterator it = webServiceUsages.keySet().iterator();
            while (it.hasNext())
            {
                String key1value = (String) it.next();
                DoubleMap webServiceUsageMap = webServiceUsages.get(key1value);
                Iterator iut = webServiceUsageMap.keySet().iterator();
                while (iut.hasNext())
                {
                    String key2value = (String) iut.next();
                    Map levelMap = webServiceUsageMap.get(key2value);
                    Iterator ilm = levelMap.keySet().iterator();
                    while (ilm.hasNext())
                    {
                        String key3value = (String) ilm.next();
                        Counter counter = (Counter) levelMap.get(key3value);
                        int numberValue = counter.getCount();
                        // The threshold is read again for every counter, and the comparison is
                        // inclusive, so a count equal to it is emitted.
                        if (numberValue >= MetricsAgent.getInstance().getPersistenceThreshold())
                        {
                            MetricsLogElement metricsLogElement = createIntMetricsLogElement(key1value, key2value, key3value,
                                    numberValue);
                            metricsLogElements.add(metricsLogElement);
                            // Reading and clearing under one lock means no view recorded by record
                            // can fall between the read and the clear.
                            counter.clear();
                        }
                    }
                }
            }
        }
        return metricsLogElements;
    }

    /**
     * Flushes every non-zero counter regardless of threshold, and after each count adds a
     * DefaultLevel string element when the service has a known default level.
     */
    public List getAllMetricsLogElements()
    {
        List metricsLogElements = new LinkedList();

        // Default levels are fetched before this method takes the lock; a service first recorded
        // after this call gets no DefaultLevel element in this pass.
        Map defaultLevelMap = getDefaultLevels();

        synchronized (webServiceUsages)
        {
            Iterator it = webServiceUsages.keySet().iterator();
            while (it.hasNext())
            {
                String key1value = (String) it.next();
                DoubleMap webServiceUsageMap = webServiceUsages.get(key1value);
                Iterator iut = webServiceUsageMap.keySet().iterator();
                while (iut.hasNext())
                {
                    String key2value = (String) iut.next();
                    Map levelMap = webServiceUsageMap.get(key2value);
                    Iterator ilm = levelMap.keySet().iterator();
                    while (ilm.hasNext())
                    {
                        String key3value = (String) ilm.next();
                        Counter counter = (Counter) levelMap.get(key3value);
                        int numberValue = counter.getCount();
                        if (numberValue > 0)
                        {
                            MetricsLogElement metricsLogElement = createIntMetricsLogElement(key1value, key2value, key3value,
                                    numberValue);
                            metricsLogElements.add(metricsLogElement);
                            counter.clear();

                            // A null here, whether the service is missing from the map or its
                            // lookup returned null, suppresses the extra element.
                            String defaultLevel = (String) defaultLevelMap.get(key2value);
                            if (defaultLevel != null)
                            {
                                MetricsLogElement additionalLogElement = createStringMetricsLogElement(key1value, key2value,
                                        key3value, ADDTIONAL_ATTRIBUTES[0], defaultLevel);
                                metricsLogElements.add(additionalLogElement);
                            }
                        }
                    }
                }
            }
        }
        return metricsLogElements;
    }

    public List getMetricsLogSignatures()
    {
        List metricsLogSignatures = new ArrayList();
        metricsLogSignatures.add(createMetricsLogSignature());
        return metricsLogSignatures;
    }

    /**
     * Returns the live map rather than a copy; callers that iterate it must synchronize on it, as
     * this class does.
     */
    public TripleMap getWebServiceUsages()
    {
        return webServiceUsages;
    }

    /**
     * Utility to retrieve the default entitlement level for all web services that
     * had been accessed up until this point in time in this VM.  The set of targeted
     * web services are derived from the web service usages map exposed in this class.
     */
    public Map getDefaultLevels()
    {
        String dummyURL = "127.0.0.1";
        EntitlementManager em = EntitlementManager.getInstance();
        Set webServices = new HashSet();

        synchronized (webServiceUsages)
        {
            // Names go into a set under the lock, so a service used in several domains is looked
            // up once, and the entitlement calls run after the lock is released.
            Iterator it = webServiceUsages.keySet().iterator();
            while (it.hasNext())
            {
                String key1value = (String) it.next();
                DoubleMap webServiceUsageMap = webServiceUsages.get(key1value);
                Iterator iut = webServiceUsageMap.keySet().iterator();
                while (iut.hasNext())
                {
                    String key2value = (String) iut.next();
                    webServices.add(key2value);
                }
            }
        }

        Map defaultLevels = new HashMap();
        Iterator itws = webServices.iterator();
        while (itws.hasNext())
        {
            String webService = (String) itws.next();
            String defaultLevel = em.getWebServiceLevel(dummyURL, webService);
            defaultLevels.put(webService, defaultLevel);
        }
        return defaultLevels;
    }

    /**
     * Keys follow the order declared in createMetricsLogSignature, and the count is stored under
     * the Views attribute.
     */
    private MetricsLogElement createIntMetricsLogElement(String key1value, String key2value, String key3value, int numberValue)
    {
        AttributeList keys = new AttributeList();
        Attribute key = new Attribute(KEY1ATTRIBUTE, key1value);
        keys.add(key);
        key = new Attribute(KEY2ATTRIBUTE, key2value);
        keys.add(key);
        key = new Attribute(KEY3ATTRIBUTE, key3value);
        keys.add(key);

        return new IncrementalIntMetricsLogElement(NAMESPACE, keys, ATTRIBUTE, numberValue);
    }

    private MetricsLogElement createStringMetricsLogElement(String key1value, String key2value, String key3value, String attrib,
            String stringValue)
    {
        AttributeList keys = new AttributeList();
        Attribute key = new Attribute(KEY1ATTRIBUTE, key1value);
        keys.add(key);
        key = new Attribute(KEY2ATTRIBUTE, key2value);
        keys.add(key);
        key = new Attribute(KEY3ATTRIBUTE, key3value);
        keys.add(key);

        return new StringMetricsLogElement(NAMESPACE, keys, attrib, stringValue);
    }

    /**
     * If a MetricsLogSignatureException occurs, it is logged and the signature is still returned,
     * possibly with its keys or attributes unset.
     */
    private MetricsLogSignature createMetricsLogSignature()
    {
        MetricsLogSignature metricsLogSignature = new MetricsLogSignature(NAMESPACE);
        try
        {
            String[] keys = {KEY1ATTRIBUTE, KEY2ATTRIBUTE, KEY3ATTRIBUTE};
            metricsLogSignature.setKeys(keys);

            String attributes[] = {ATTRIBUTE};
            metricsLogSignature.addAttributes(attributes);
        }
        catch (MetricsLogSignatureException ex)
        {
            LOG.error("[monitor].[WebService].createMetricsLogSignature " + ex.getMessage(), ex);
        }
        return metricsLogSignature;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so that the lookup can
     * run inside the static initializer of LOG.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
