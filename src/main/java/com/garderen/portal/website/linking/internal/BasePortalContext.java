package com.garderen.portal.website.linking.internal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What every portal context offers for building links: the web application's context path and
 * the request and response being served.
 */
public interface BasePortalContext
{
    public String getContextPath();

    public HttpServletRequest getHttpServletRequest();

    public HttpServletResponse getHttpServletResponse();
}
