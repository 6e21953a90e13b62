package com.ixrotia.metrics;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Class interface for a monitor that programmers can interact with
 * This class records session status to MetricsServer
 * @see com.ixrotia.metrics.proxy.SessionProxy
 */
public interface SessionMonitor {
    /**
     * Record session status to the metrics server and copy the session statistics to persistent domain
     * @param pageContext the page context passed in by JSP tag
     */
    public void record(PageContext pageContext);

    /**
     * Record session status to the metrics server and copy the session statistics to persistent domain
     * @param servletContext the servlet context
     * @param request the current HTTP request
     */
    public void record(ServletContext servletContext, HttpServletRequest request);
}
