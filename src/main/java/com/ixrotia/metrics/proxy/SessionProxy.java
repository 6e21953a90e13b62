package com.ixrotia.metrics.proxy;

import com.ixrotia.metrics.SessionMonitor;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.metrics.agent.mbeans.monitor.SessionManager;
import com.garderen.portal.log.LogWrapper;

import java.util.HashMap;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Implementation for interfaces "SessionProxyMBean" and "SessionMonitor".
 * <p>
 * 
 * @see SessionProxyMBean
 * @see SessionMonitor
 */
public class SessionProxy implements SessionProxyMBean, SessionMonitor
{
    private static final LogWrapper LOG = new LogWrapper(SessionProxy.class,"com.ixrotia.metrics.proxy");
    /**
     * Used only by the getters. Both record methods hand off to SessionManager directly, without
     * the MBean server.
     */
    private ObjectName sessionName = null;

    /**
     * Creates an instance of this Proxy.
     */
    public SessionProxy()
    {
        try
        {
            sessionName = new ObjectName("MetricsUsage:name=Session");
        }
        catch (OperationsException e)
        {
        	LOG.error("[proxy].[SessionProxy].constructor "+e.getMessage(),e);
        }
    }
    
    /**
     * Stores user session information.
     * <p>
     * 
     * @param pageContext The PageContext supplying the servlet context and request.
     */
    public void record(PageContext pageContext)
    {
        // A null context is logged and ignored rather than thrown.
        if (pageContext==null)
        {
             LOG.error("[SessionProxy] passing null PageContext to metrics API");
             return;
        }
        // The request is cast to HttpServletRequest, so a page serving a non-HTTP request throws
        // ClassCastException here.
        SessionManager.getInstance().record(pageContext.getServletContext(), (HttpServletRequest)pageContext.getRequest());
    }

    /**
     * Stores user session information.
     * <p>
     * 
     * @param servlet The ServletContext of the application.
     * @param request The current HttpServletRequest.
     */
    public void record(ServletContext servlet, HttpServletRequest request)
    {
        // Only the context is checked. The request goes to SessionManager as given, null included.
        if (servlet==null)
        {
        	LOG.error("[SessionProxy] passing null ServletContext to metrics API");
            return;
        }
        
        SessionManager.getInstance().record(servlet, request);
    }

    /**
     * Total front page views for a given Agent.
     * 
     * @return The number of front page views for this Agent; 0 if it cannot be read.
     */
    public Integer getFrontPageViews()
    {
        // Reported as 0 when the name is missing or the read fails.
        Integer fpv = new Integer(0);
        if (sessionName==null)
        {
             LOG.error( "[SessionProxy] ObjectName Sessions is null");
             return fpv;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            // Each getter reads the attribute of its own name from the MBean registered under
            // sessionName. The cast must match the type that MBean returns.
            if (server != null)
                fpv = (Integer)server.getAttribute (sessionName, "FrontPageViews");
        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[SessionProxy].getFrontPageViews "+e.getMessage(),e);
        }
        return fpv;
    }
    
    /**
     * Total page views for a given Agent.
     * 
     * @return The number of page views for this Agent; 0 if it cannot be read.
     */
    public Integer getTotalPageViews()
    {
        Integer tpv = new Integer(0);
        if (sessionName==null)
        {
        	LOG.error("[SessionProxy] ObjectName Sessions is null");
            return tpv;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            if (server != null)
                tpv = (Integer)server.getAttribute (sessionName, "TotalPageViews");
        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[SessionProxy].getTotalPageViews "+e.getMessage(),e);
        }
        return tpv;
    }
    
    
    /**
     * Total front page views by domain for a given Agent.
     * 
     * @return A Map containing front page views per domain; empty if it cannot be read. 
     */
    public Map getFrontPageViewsByDomain()
    {
        // An empty map is the fallback. On success the server's own map is returned, not a copy
        // made here.
        Map fpvd = new HashMap();
        if (sessionName==null)
        {
       	    LOG.error("[SessionProxy] ObjectName Sessions is null");
            return fpvd;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            if (server != null)
                fpvd = (Map)server.getAttribute (sessionName, "FrontPageViewsByDomain");
        }
        catch (JMException e)
        {
        	 LOG.error("[proxy].[SessionProxy].getFrontPageViewsByDomain "+e.getMessage(),e);
        }
        return fpvd;
    }

    /**
     * Total page views by domain for a given Agent.
     * 
     * @return A Map containing total page views per domain; empty if it cannot be read.
     */
    public Map getTotalPageViewsByDomain()
    {
        Map tpvd = new HashMap();
        if (sessionName==null)
        {
        	 LOG.error("[SessionProxy] ObjectName Sessions is null");
             return tpvd;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            if (server != null)
                tpvd = (Map)server.getAttribute (sessionName, "TotalPageViewsByDomain");
        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[SessionProxy].getTotalPageViewsByDomain "+e.getMessage(),e);
        }
        return tpvd;
    }


    /**
     * Information for the servlet container that is running vignette portal.
     * 
     * @return The servlet container that is running vignette portal, if found; null otherwise.
     */
    public String getServletEngine()
    {
        // Unlike the numeric getters, this defaults to null, so callers must handle a missing
        // value.
        String servletEngine = null;
        if (sessionName==null)
        {
       	    LOG.error("[SessionProxy] ObjectName Sessions is null");
            return servletEngine;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            if (server != null)
                servletEngine = (String)server.getAttribute (sessionName, "ServletEngine");
        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[SessionProxy].getServletEngine "+e.getMessage(),e);
        }
        return servletEngine;
    }

    /**
     * Current number of users accessing vignette portal.
     * 
     * @return The number of users currently accessing vignette portal; 0 if it cannot be read.
     */
    public Integer getConcurrentUsers()
    {
    	// Reported as 0 when unreadable.
    	Integer cu = new Integer(0);
        if (sessionName==null)
        {
        	LOG.error("[SessionProxy] ObjectName Sessions is null");
            return cu;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            if (server != null)
                cu = (Integer)server.getAttribute (sessionName, "ConcurrentUsers");
        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[SessionProxy].getConcurrentUsers "+e.getMessage(),e);
        }
        return cu;
    }

    /**
     * Maximum concurrent users for vignette portal, as stored by this Agent.
     * 
     * @return The maximum concurrent users for this Agent; 0 if it cannot be read.
     */
    public Integer getMaxConcurrentUsers()
    {
        // The maximum and minimum share this pattern and both default to 0. A failed read of the
        // minimum cannot be told apart from a real minimum of zero.
        Integer mcu = new Integer(0);
        if (sessionName==null)
        {
        	LOG.error("[SessionProxy] ObjectName Sessions is null");
            return mcu;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            if (server != null)
                mcu = (Integer)server.getAttribute (sessionName, "MaxConcurrentUsers");
        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[SessionProxy].getMaxConcurrentUsers "+e.getMessage(),e);
        }
        return mcu;
    }

    /**
     * Minimum concurrent users for vignette portal, as stored by this Agent.
     * 
     * @return The minimum concurrent users for this Agent; 0 if it cannot be read.
     */
    public Integer getMinConcurrentUsers()
    {
        Integer mcu = new Integer(0);
        if (sessionName==null)
        {
        	LOG.error("[SessionProxy] ObjectName Sessions is null");
            return mcu;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            if (server != null)
                mcu = (Integer)server.getAttribute (sessionName, "MinConcurrentUsers");
        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[SessionProxy].getMinConcurrentUsers "+e.getMessage(),e);
        }
        return mcu;
    }
}
