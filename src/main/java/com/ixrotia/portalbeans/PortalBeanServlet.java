/*
 * Serves one portal bean view over HTTP for a path of the form beanUID/viewID/..., and builds the
 * base URL or URI that such paths are appended to. service resolves the bean by UID, checks access
 * through either the admin preview parameter or the bean's enabled state, wraps the request and
 * response in a FakePageContext, and has the bean's view write its HTML through that context's
 * writer. getBaseURL and getBaseURI share the static registered flag: while it is false each call
 * tries to register this servlet as "module" with ServletDispatcherServlet, and the prefix uses
 * "module" once that has succeeded, or the full class name if it has not. FakePageContext
 * implements just enough of PageContext to hand out a JspWriter and to resolve attributes across
 * page, request, session and application scopes.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.entity.Entity;
import com.ixrotia.servlets.stackable.ServletDispatcherServlet;
import com.ixrotia.servlets.stackable.ServletRegistrationException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.user.User;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;

public class PortalBeanServlet extends HttpServlet {

    /**
     * Name this servlet is registered under with the dispatcher, and the path segment placed after
     * the foundation servlet URL once registration has succeeded.
     */
    static final String SERVLET_NAME = "module";

    /**
     * Only the value "true", in any case, is honored, and only for a logged-on system admin or a
     * user who can reach the site console; it then shows a module that is not enabled.
     */
    public static final String ADMIN_PREVIEW_FLAG_PARAM_NAME = "admin_preview";

    /**
     * Shared by getBaseURL and getBaseURI; it stays false while registration keeps failing, so
     * each call tries again until one succeeds.
     */
    private static boolean registered = false;

    /**
     * Every path that fails a check falls through to the 404 at the end; only a fully rendered
     * view returns early.
     */
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String path = req.getPathInfo();
        if (path == null) {
            path = "";
        }
        // For "/abc/v1/x" this leaves "abc/v1/x", so slash is 3, beanUID is "abc" and slash2 is 6.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // must have at least a component uid and view uid
        int slash = path.indexOf('/');
        // slash > 0 demands a non-empty bean UID, so "/v1/x" (slash 0) and "abc" (slash -1) both
        // end in 404.
        if (slash > 0) {
            String beanUID = path.substring(0, slash);
            // get the PortalBean
            Object bean = null;
            try {
                // A UIDException leaves bean null, so an unknown UID gives 404.
                bean = PortalBeanManager.getUniquelyIdentifiableManager().getObjectFromUID(beanUID);
            } catch (UIDException ignore) {
            }
            // A UID that resolves to anything other than a PortalBean also gives 404.
            if (bean != null && bean instanceof PortalBean) {
                PortalBean pbean = (PortalBean) bean;
                // check for view uid
                int slash2 = path.indexOf('/', slash + 1);
                // The search starts after the first slash, so a hit is always past it; "abc/v1"
                // with no slash after the view ID gives -1 and a 404, while "abc//x" yields an
                // empty view ID.
                if (slash2 > 0) {
                    String viewID = path.substring(slash + 1, slash2);
                    // look up the requested view; the result is not used
                    pbean.getViewInfo(viewID);
                    PortalServicesComponent psc = PortalServicesComponent.getInstance();
                    // need this to create a portal page context
                    Entity currentLoggedOnUser = SessionUtils.getCurrentUser(req.getSession());
                    // get a fake page context for this request
                    FakePageContext pageContext = getFakePageContext(req, res);
                    // check access to this module; the console's preview flag counts only for a console user
                    try {
                        // A current user who is not a system admin is cast to User for the site
                        // console check, so here that entity must be a User.
                        if (("true".equalsIgnoreCase(req.getParameter(ADMIN_PREVIEW_FLAG_PARAM_NAME)) && currentLoggedOnUser != null
                                && (EntityUtils.isSystemAdminUser(currentLoggedOnUser)
                                    || EndUserUtils.canUserAccessSiteConsole((User) currentLoggedOnUser, EndUserUtils.getSite(pageContext))))
                                || EndUserUtils.isEnabled(pageContext, pbean)) {
                            // create the portal page context which we will be servicing
                            PortalPageContext portalPageContext = psc.getPortalPageContext(viewID, currentLoggedOnUser, pageContext);
                            // get the view
                            try {
                                // pageStart runs before serviceHTML; a PortalBeanException from
                                // createView or from either call is swallowed and ends in 404.
                                PortalBeanView pbv = pbean.createView(portalPageContext);
                                pbv.pageStart();
                                pbv.serviceHTML();
                                // Closes the writer only if getOut created one; the return then
                                // skips sendError.
                                pageContext.close();
                                return;
                            } catch (PortalBeanException ignore) {
                            }
                        }
                    } catch (JspException ignore) {
                    }
                }
            }
        }
        // Reached on every failed check, including a swallowed PortalBeanException or
        // JspException.
        res.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    /**
     * Returns the request's foundation servlet URL followed by "module/" when registered, else by
     * the full class name and "/".
     */
    static String getBaseURL(HttpServletRequest req) {
        if (!registered) {
            try {
                // The class is looked up once and cached in portalBeanServletClass; getName gives
                // "com.ixrotia.portalbeans.PortalBeanServlet".
                ServletDispatcherServlet.registerServlet(SERVLET_NAME, (portalBeanServletClass == null ? (portalBeanServletClass = classForName("com.ixrotia.portalbeans.PortalBeanServlet")) : portalBeanServletClass).getName());
                registered = true;
            } catch (ServletRegistrationException ignore) {
            }
        }
        if (registered) {
            // Segments are appended with no separator, so the dispatcher URL must already end in a
            // slash for the result to form a path.
            return new StringBuffer().append(ServletDispatcherServlet.getFoundationServletURL(req)).append(SERVLET_NAME).append("/").toString();
        }
        return new StringBuffer().append(ServletDispatcherServlet.getFoundationServletURL(req)).append((portalBeanServletClass == null ? (portalBeanServletClass = classForName("com.ixrotia.portalbeans.PortalBeanServlet")) : portalBeanServletClass).getName()).append("/").toString();
    }

    /**
     * Same rule as getBaseURL but built from getFoundationServletURI, so it needs no request.
     */
    static String getBaseURI() {
        if (!registered) {
            try {
                ServletDispatcherServlet.registerServlet(SERVLET_NAME, (portalBeanServletClass == null ? (portalBeanServletClass = classForName("com.ixrotia.portalbeans.PortalBeanServlet")) : portalBeanServletClass).getName());
                registered = true;
            } catch (ServletRegistrationException ignore) {
            }
        }
        StringBuffer valueToReturnBuffer = new StringBuffer(ServletDispatcherServlet.getFoundationServletURI());
        if (registered) {
            valueToReturnBuffer.append(SERVLET_NAME);
        } else {
            valueToReturnBuffer.append((portalBeanServletClass == null ? (portalBeanServletClass = classForName("com.ixrotia.portalbeans.PortalBeanServlet")) : portalBeanServletClass).getName());
        }
        // Both branches end in "/" so callers can append beanUID/viewID/ directly.
        valueToReturnBuffer.append("/");
        return valueToReturnBuffer.toString();
    }

    /**
     * Gets a fake page context that essentially supports a MINIMUM of what a
     * JSPWriter needs; that is backed by the request/response object and a
     * local hashtable.
     */
    private FakePageContext getFakePageContext(HttpServletRequest req, HttpServletResponse res) {
        FakePageContext fPageContext = new FakePageContext();
        // initialize here stores only the servlet, request and response; the null error page,
        // session flag, NO_BUFFER size and autoflush flag are not kept.
        fPageContext.initialize(this, req, res, null, false, javax.servlet.jsp.JspWriter.NO_BUFFER, false);
        return fPageContext;
    }

    /**
     * The following class is a private imbedded class to satisfy the
     * PageContext methods required for initializing the JSPWriter. The methods
     * that throw unsupported exceptions aren't. We just don't care about being
     * correct or about the environment for these since, for our purposes, they
     * aren't necessary. This page context only gets looked at to create a
     * JSPWriter.
     */
    private static class FakePageContext extends PageContext {

        /**
         * Page-scope store; as a Hashtable it throws NullPointerException for a null name or
         * value.
         */
        Hashtable attributes = new Hashtable();

        HttpServlet servlet;

        HttpServletRequest servletRequest;

        HttpServletResponse servletResponse;

        /**
         * Created lazily by getOut and closed by close.
         */
        javax.servlet.jsp.JspWriter out = null;

        public Object getAttribute(String name) {
            return attributes.get(name);
        }

        public ServletResponse getResponse() {
            return servletResponse;
        }

        /**
         * Any scope other than application, session or request, including PAGE_SCOPE, lists the
         * local page attributes.
         */
        public Enumeration getAttributeNamesInScope(int scope) {
            Enumeration attNames = null;
            switch (scope) {
                case PageContext.APPLICATION_SCOPE:
                attNames = getServletContext().getAttributeNames();
                break;
                case PageContext.SESSION_SCOPE:
                attNames = getSession().getAttributeNames();
                break;
                case PageContext.REQUEST_SCOPE:
                attNames = getRequest().getAttributeNames();
                break;
                default:
                attNames = attributes.keys();
                break;
            }
            return attNames;
        }

        public void removeAttribute(String name) {
            attributes.remove(name);
        }

        public void removeAttribute(String name, int scope) {
            switch (scope) {
                case PageContext.APPLICATION_SCOPE:
                getServletContext().removeAttribute(name);
                break;
                case PageContext.SESSION_SCOPE:
                getSession().removeAttribute(name);
                break;
                case PageContext.REQUEST_SCOPE:
                getRequest().removeAttribute(name);
                break;
                default:
                // Delegates to the one-argument overload, which removes from the page map only.
                removeAttribute(name);
                break;
            }
        }

        /**
         * Both handlePageException overloads throw, since this context has no error page handling.
         */
        public void handlePageException(Exception e) throws ServletException, IOException {
            throw new UnsupportedOperationException("Not full implementation");
        }

        public void handlePageException(Throwable t) throws ServletException, IOException {
            throw new UnsupportedOperationException("Not full implementation");
        }

        public Exception getException() {
            // Always null, as no page exception is tracked.
            return null;
        }

        public void setAttribute(String name, Object attribute, int scope) {
            switch (scope) {
                case PageContext.APPLICATION_SCOPE:
                getServletContext().setAttribute(name, attribute);
                break;
                case PageContext.SESSION_SCOPE:
                getSession().setAttribute(name, attribute);
                break;
                case PageContext.REQUEST_SCOPE:
                getRequest().setAttribute(name, attribute);
                break;
                default:
                setAttribute(name, attribute);
                break;
            }
        }

        public ServletContext getServletContext() {
            // Needs initialize to have run first, since servlet is set only there.
            return servlet.getServletContext();
        }

        public BodyContent pushBody() {
            throw new UnsupportedOperationException("Not full implementation");
        }

        public javax.servlet.jsp.JspWriter getOut() {

            // getWriter throws IllegalStateException once the output stream is in use, so the
            // fallback wraps that stream in the response's character encoding, or UTF-8 if that
            // encoding is unsupported.
            if (out == null) {
                try {
                    try {
                        out = new JspWriter(this, servletResponse.getWriter());
                    } catch (IllegalStateException ise) {
                        Writer writer = null;
                        try {
                            writer = new java.io.OutputStreamWriter(servletResponse.getOutputStream(), servletResponse.getCharacterEncoding());
                        } catch (java.io.UnsupportedEncodingException uee) {
                            try {
                                writer = new java.io.OutputStreamWriter(servletResponse.getOutputStream(), "UTF-8");
                            } catch (java.io.UnsupportedEncodingException uee2) {
                            }
                        }
                        // Autoflush is on, so each println reaches the stream at once.
                        out = new JspWriter(this, new java.io.PrintWriter(writer, true));
                    }

                } catch (IOException ioe) {
                }
            }
            return out;
        }

        /**
         * Does nothing if getOut was never called.
         */
        public void close() {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                }
            }
        }

        /**
         * Simple writer implementation that wraps an internal print writer
         */
        private static class JspWriter extends javax.servlet.jsp.JspWriter {

            private PrintWriter targetWriter;

            private final FakePageContext pageContext;

            /**
             * super(0, true) declares a zero-size buffer with autoflush, and each print goes
             * straight to targetWriter.
             */
            public JspWriter(FakePageContext pageContext, PrintWriter targetWriter) {
                super(0, true);
                this.pageContext = pageContext;
                this.targetWriter = targetWriter;
            }

            public void close() throws IOException {
                targetWriter.close();
            }

            public void print(boolean x) {
                targetWriter.print(x);
            }

            public void print(char x) {
                targetWriter.print(x);
            }

            public void print(char[] x) {
                targetWriter.print(x);
            }

            public void print(double x) {
                targetWriter.print(x);
            }

            public void print(float x) {
                targetWriter.print(x);
            }

            public void print(int x) {
                targetWriter.print(x);
            }

            public void print(long x) {
                targetWriter.print(x);
            }

            public void print(Object x) {
                targetWriter.print(x);
            }

            public void print(String x) {
                targetWriter.print(x);
            }

            public void println() {
                targetWriter.println();
            }

            public void println(boolean x) {
                targetWriter.println(x);
            }

            public void println(char x) {
                targetWriter.println(x);
            }

            public void println(char[] x) {
                targetWriter.println(x);
            }

            public void println(double x) {
                targetWriter.println(x);
            }

            public void println(float x) {
                targetWriter.println(x);
            }

            public void println(int x) {
                targetWriter.println(x);
            }

            public void println(long x) {
                targetWriter.println(x);
            }

            public void println(Object x) {
                targetWriter.println(x);
            }

            public void println(String x) {
                targetWriter.println(x);
            }

            public void newLine() {
                targetWriter.println();
            }

            /**
             * clear, flush and clearBuffer do nothing because this class buffers nothing; output
             * reaches the response when targetWriter flushes or on close.
             */
            public void clear() throws IOException {
            }

            public void flush() throws IOException {
            }

            /**
             * Zero, matching the buffer size given to super.
             */
            public int getRemaining() {
                return 0;
            }

            public void clearBuffer() {
            }

            /**
             * Writes z chars from array x, starting at offset y.
             */
            public void write(char[] x, int y, int z) throws IOException {
                targetWriter.write(x, y, z);
            }
        }

        /**
         * Checks page, request, session and application in that order and returns the first scope
         * holding a non-null value, or 0 when none does.
         */
        public int getAttributesScope(String name) {
            if (getAttribute(name) != null) {
                return PageContext.PAGE_SCOPE;
            }

            if (getRequest().getAttribute(name) != null) {
                return PageContext.REQUEST_SCOPE;
            }

            if (getSession().getAttribute(name) != null) {
                return PageContext.SESSION_SCOPE;
            }

            if (getServletContext().getAttribute(name) != null) {
                return PageContext.APPLICATION_SCOPE;
            }
            return 0;
        }

        public ServletRequest getRequest() {
            return servletRequest;
        }

        public Object getPage() {
            throw new UnsupportedOperationException("Not full implementation");
        }

        public void forward(String relativeURL) throws ServletException, IOException {
            throw new ServletException("Cannot execute due to fake servlet.");
        }

        /**
         * The casts require HTTP objects; a non-HTTP request or response throws
         * ClassCastException.
         */
        public void initialize(Servlet servlet, ServletRequest request, ServletResponse response, String errorPageURL, boolean needsSession,
                int bufferSize, boolean autoFlush) {
            this.servlet = (HttpServlet) servlet;
            servletRequest = (HttpServletRequest) request;
            servletResponse = (HttpServletResponse) response;
        }

        /**
         * HttpServletRequest.getSession() creates a session if none exists, so any session-scope
         * lookup here can start one.
         */
        public HttpSession getSession() {
            return servletRequest.getSession();
        }

        /**
         * The default branch covers PAGE_SCOPE and any unknown scope value.
         */
        public Object getAttribute(String name, int scope) {
            switch (scope) {
                case PageContext.APPLICATION_SCOPE:
                return getServletContext().getAttribute(name);
                case PageContext.SESSION_SCOPE:
                return getSession().getAttribute(name);
                case PageContext.REQUEST_SCOPE:
                return getRequest().getAttribute(name);
                default:
                return getAttribute(name);
            }
        }

        /**
         * Same search order as getAttributesScope, returning the value rather than the scope.
         */
        public Object findAttribute(String name) {
            Object a = null;
            a = getAttribute(name);
            if (a != null) {
                return a;
            }
            a = getRequest().getAttribute(name);
            if (a != null) {
                return a;
            }
            a = getSession().getAttribute(name);
            if (a != null) {
                return a;
            }
            a = getServletContext().getAttribute(name);
            if (a != null) {
                return a;
            }
            return null;
        }

        public ServletConfig getServletConfig() {
            return servlet.getServletConfig();
        }

        public void setAttribute(String name, Object o) {
            attributes.put(name, o);
        }

        /**
         * Throws; cleanup goes through close instead.
         */
        public void release() {
            throw new UnsupportedOperationException("Not full implementation");
        }

        public javax.servlet.jsp.JspWriter popBody() {
            throw new UnsupportedOperationException("Not full implementation");
        }

        /**
         * Throws, as does the two-argument overload that delegates here.
         */
        public void include(String relativeURL) throws ServletException, IOException {
            throw new ServletException("Cannot execute due to fake servlet.");
        }

        // JSP 2.0 members: this context includes nothing and has no EL.
        public void include(String relativeURL, boolean flush) throws ServletException, IOException { include(relativeURL); }
        /**
         * No expression language support, so both EL accessors return null.
         */
        public javax.servlet.jsp.el.ExpressionEvaluator getExpressionEvaluator() { return null; }
        public javax.servlet.jsp.el.VariableResolver getVariableResolver() { return null; }
    }

    /**
     * Static cache filled on first need by classForName and then reused.
     */
    static Class portalBeanServletClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the call can sit
     * inside expressions and field initializers.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
