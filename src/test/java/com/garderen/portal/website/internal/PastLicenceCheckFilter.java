package com.garderen.portal.website.internal;

import com.garderen.portal.website.enduser.internal.PortalContextImpl;
import com.garderen.portal.website.enduser.internal.PortalRequestImpl;
import com.garderen.portal.website.enduser.internal.PortalResponseImpl;
import com.ixrotia.common.website.InitUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Tests only (src/test/resources/behind-licence-check-web.xml, served by PortalWebAppTest's
 * container): hands a request on past InitPortalContextFilter's licence check, which stays in
 * force on every other request. `/portal/behind/site/…` is forwarded to `/portal/site/…`; on that
 * forward this filter does what AuthenticationFilter does and what InitPortalContextFilter sets
 * up before its check, and then the portal's ControllerServlet takes the request.
 */
public class PastLicenceCheckFilter implements Filter {

    private static final String HANDED_ON = PastLicenceCheckFilter.class.getName();

    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String behind = request.getContextPath() + "/behind";
        if (request.getAttribute(HANDED_ON) == null && request.getRequestURI().startsWith(behind + "/")) {
            request.setAttribute(HANDED_ON, Boolean.TRUE);
            // The forward keeps the request's query: a query given to it again would add each parameter's values a second time.
            request.getRequestDispatcher(request.getRequestURI().substring(behind.length())).forward(request, resp);
        } else if (request.getAttribute(HANDED_ON) == Boolean.TRUE) {
            request.setAttribute(HANDED_ON, Boolean.FALSE);
            InitUtils.initSession(request, (HttpServletResponse) resp);
            request.setAttribute("portalContext", new PortalContextImpl(new PortalRequestImpl(new HttpServletRequestWrapper(request)),
                new PortalResponseImpl(new HttpServletResponseWrapper((HttpServletResponse) resp))));
            String query = request.getQueryString();
            request.setAttribute("epi_requested_location", request.getRequestURI() + (query == null ? "" : "?" + query));
            chain.doFilter(request, resp);
        } else {
            chain.doFilter(request, resp);
        }
    }

    public void init(FilterConfig filterConfig) {
    }

    public void destroy() {
    }
}
