package com.ixrotia.metrics.proxy;

import com.ixrotia.common.internal.TripleMap;

/**
 * MBean interface for the module metric.
 * <p>
 * 
 * @see ModuleProxy
 */
public interface ModuleProxyMBean 
{
    /**
     * Retrieves information for all modules run.
     * 
     * @return A TripleMap with data about all modules run by this metrics Agent.
     */
    public TripleMap getModuleUsages();
}
