package com.ixrotia.metrics.proxy;

import com.ixrotia.common.internal.TripleMap;

/**
 * MBean interface for the web service metric.
 * <p>
 * 
 * @see WebServiceProxy
 */
public interface WebServiceProxyMBean 
{
    /**
     * Retrieves information for all web service usages (web services and
     * their web service methods).
     * 
     * @return A TripleMap with data about all web service usages.
     */
    public TripleMap getWebServiceUsages();
}
