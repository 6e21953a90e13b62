package com.garderen.portal.portlet.invocation.internal;

/**
 * Factory used to obtain the appropriate PortletInvocationAgent. The
 * PortletInvocationAgent is in general the entity that performs Portlet
 * invocations.
 * 
 * 
 */
public class PortletInvocationAgentFactory {

    private final PortletInvocationAgent portletInvocationAgent;
    
    /**
     * Created eagerly at class load. Its constructor builds the agent once, so every caller gets
     * the same StandardPortletInvocationAgent.
     */
    private final static PortletInvocationAgentFactory singletonInstance = new PortletInvocationAgentFactory();
    
    static PortletInvocationAgentFactory getInstance() {
        return singletonInstance;
    }
    
    private PortletInvocationAgentFactory() {
        this.portletInvocationAgent = new StandardPortletInvocationAgent();
    }
    
    /**
     * Gets a coordinator to be used when processing Portlet related requests.
     * 
     * @return The coordinator.
     */
    public PortletInvocationAgent getPortletInvocationAgent() {
    	return this.portletInvocationAgent;
    }
}
