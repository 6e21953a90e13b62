package com.ixrotia.metrics.proxy;

/**
 * MBean interface for the user metric.
 * <p>
 * 
 * @see UserProxy
 */
public interface UserProxyMBean
{
    /**
     * Total users registered for a given Agent.
     * 
     * @return The number of Users currently registered in an Agent.
     */
    public Integer getUsers();
}
