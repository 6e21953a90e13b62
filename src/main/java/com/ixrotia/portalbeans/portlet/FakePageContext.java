/*
 * Implements a JSP PageContext outside a real JSP container, so portal code can run page logic,
 * write output and include resources against a given HTTP request and response. Page-scope
 * attributes live in a local Hashtable, while request and session scopes delegate to the wrapped
 * request and its session. Application scope is only read, by findAttribute and
 * getAttributesScope, through a servlet context looked up by name in the portal naming context;
 * every other application-scope operation throws. Output goes through a lazily created unbuffered
 * writer over the response, which close shuts. Includes resolve relative paths against the current
 * servlet path before dispatching through the request.
 */
package com.ixrotia.portalbeans.portlet;

import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;

public class FakePageContext extends PageContext
{
    /**
     * Built once per instance; the class passed in is resolved by name on first use and cached in
     * the static loggerClass, so later instances skip the Class.forName lookup.
     */
    private final LogWrapper LOG = new LogWrapper(
        (loggerClass == null ? (loggerClass = classForName("com.ixrotia.portalbeans.portlet.FakePageContext")) : loggerClass), "com.ixrotia.portalbeans.portlet");

    /**
     * Page-scope storage. Hashtable rejects null keys and values, so setAttribute with a null
     * value removes the entry instead of storing it.
     */
    Hashtable attributes = new Hashtable();

    // Fields
    HttpServletRequest servletRequest;

    HttpServletResponse servletResponse;

    /**
     * Created by the first successful getOut call and reused afterwards. Its type is the nested
     * unbuffered JspWriter below, not the JSP API class of the same simple name.
     */
    JspWriter out = null;

    public FakePageContext(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
    {
        super();
        // The request is wrapped so getContextPath keeps returning the value read at this point;
        // initialize later replaces this field with the unwrapped request it is given.
        this.servletRequest = new ParallelInvocationRequestWrapper(servletRequest);
        this.servletResponse = servletResponse;
    }

    public Object getAttribute(String paramString)
    {
        return attributes.get(paramString);
    }

    public ServletResponse getResponse()
    {
        return servletResponse;
    }

    public Enumeration getAttributeNamesInScope(int paramInt)
    {
        // PAGE_SCOPE and any scope value not listed here both return the page-scope keys.
        switch (paramInt)
        {
            case PAGE_SCOPE:
                return attributes.keys();
            case REQUEST_SCOPE:
                return getRequest().getAttributeNames();
            case SESSION_SCOPE:
                return getSession().getAttributeNames();
            case APPLICATION_SCOPE:
                throw new UnsupportedOperationException("Not full implementation");
        }

        return attributes.keys();
    }

    public void removeAttribute(String paramString)
    {
        attributes.remove(paramString);
    }

    public void removeAttribute(String paramString, int paramInt)
    {
        // Page scope and any unrecognised scope value both remove from the local table through the
        // one-argument overload.
        switch (paramInt)
        {
            case REQUEST_SCOPE:
                getRequest().removeAttribute(paramString);
                break;
            case SESSION_SCOPE:
                getSession().removeAttribute(paramString);
                break;
            case APPLICATION_SCOPE:
                throw new UnsupportedOperationException("Not full implementation");
            default:
                removeAttribute(paramString);
                break;
        }
    }

    public void handlePageException(Exception paramException) throws ServletException, IOException
    {
        handlePageException((Throwable) paramException);
    }

    /**
     * Logs the throwable and records it on the request so getException can return it, then
     * rethrows it. IOException, ServletException and unchecked exceptions go out unchanged. A
     * JspException becomes a ServletException carrying its root cause where one exists, and
     * anything else, including Errors, is wrapped in a ServletException.
     */
    public void handlePageException(Throwable paramThrowable) throws ServletException, IOException
    {
        // Generate warning... can't forward from PortalBeans
        StringBuffer errorMessage = new StringBuffer("Exception thrown by JSP.");
        errorMessage.append("  Will not be able to forward to error page if one is defined.");
        LOG.warning(errorMessage.toString(), paramThrowable);
        // Set request parameter
        servletRequest.setAttribute("javax.servlet.jsp.jspException", paramThrowable);
        if (paramThrowable instanceof IOException)
        {
            throw (IOException) paramThrowable;
        }
        else if (paramThrowable instanceof ServletException)
        {
            throw (ServletException) paramThrowable;
        }
        else if (paramThrowable instanceof RuntimeException)
        {
            throw (RuntimeException) paramThrowable;
        }
        else if (paramThrowable instanceof JspException)
        {
            Throwable rootCause = ((JspException) paramThrowable).getRootCause();
            if (rootCause == null)
            {
                throw new ServletException(paramThrowable);
            }
            else
            {
                // Keeps the JspException's message but makes its root cause the cause of the new
                // ServletException.
                throw new ServletException(paramThrowable.getMessage(), rootCause);
            }
        }
        else
        {
            throw new ServletException(paramThrowable);
        }
    }

    public Exception getException()
    {
        return (Exception) servletRequest.getAttribute("javax.servlet.jsp.jspException");
    }

    public void setAttribute(String paramString, Object paramObject, int paramInt)
    {
        switch (paramInt)
        {
            case REQUEST_SCOPE:
                getRequest().setAttribute(paramString, paramObject);
                break;
            case SESSION_SCOPE:
                getSession().setAttribute(paramString, paramObject);
                break;
            case APPLICATION_SCOPE:
                throw new UnsupportedOperationException("Not full implementation");
            default:
                setAttribute(paramString, paramObject);
                break;
        }
    }

    /**
     * Looked up afresh on each call. A NamingException becomes an IllegalStateException, which
     * findAttribute and getAttributesScope pass on when their search reaches application scope.
     */
    public ServletContext getServletContext()
    {
        try
        {
            PortalInitialContext ic = new PortalInitialContext();
            ExternalWebAppEnvironment env = (ExternalWebAppEnvironment) ic.lookup("com.garderen.portal.config.WebAppEnvironment");
            return env.getServletContext();
        }
        catch (NamingException e)
        {
            throw new IllegalStateException("WebApp Environment was not available: " + e.toString());
        }
    }

    public BodyContent pushBody()
    {
        throw new UnsupportedOperationException("Not full implementation");
    }

    public javax.servlet.jsp.JspWriter getOut()
    {
        if (out == null)
        {
            try
            {
                try
                {
                    // getWriter throws IllegalStateException when the response's output stream has
                    // already been taken, and the fallback below then writes characters onto that
                    // stream instead.
                    out = new JspWriter(this, servletResponse.getWriter());
                }
                catch (IllegalStateException ise)
                {
                    Writer w = null;
                    try
                    {
                        // Encodes with the response's character encoding; if the JVM does not
                        // support that encoding, UTF-8 is used instead.
                        w = new OutputStreamWriter(servletResponse.getOutputStream(), servletResponse.getCharacterEncoding());
                    }
                    catch (UnsupportedEncodingException uee)
                    {
                        try
                        {
                            w = new OutputStreamWriter(servletResponse.getOutputStream(), "UTF-8");
                        }
                        catch (UnsupportedEncodingException uee2)
                        {
                            // We should never get here since UTF-8 is supported for all JVM's
                        }
                    }
                    // Auto-flush is on, so each println reaches the output stream without an
                    // explicit flush.
                    out = new JspWriter(this, new PrintWriter(w, true));
                }
            }
            catch (IOException ioe)
            {
            }
        }

        // Still null when obtaining the response writer or stream threw an IOException; a later
        // call then tries again, because the null check repeats on every call.
        return out;
    }

    /**
     * Only closes when getOut has created a writer; closing it also closes the response writer or
     * stream underneath. The field is not reset, so a later getOut returns the closed writer.
     * IOException is ignored.
     */
    public void close()
    {
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (IOException ioe)
            {
                // Do nothing
            }
        }
    }

    /**
     * Checks page, request, session and then application scope, returning the first that holds a
     * non-null value. It returns 0 when none does, and 0 matches none of the scope constants.
     */
    public int getAttributesScope(String paramString)
    {
        Object o = getAttribute(paramString);
        if (o != null)
        {
            return PAGE_SCOPE;
        }
        o = getRequest().getAttribute(paramString);
        if (o != null)
        {
            return REQUEST_SCOPE;
        }
        o = getSession().getAttribute(paramString);
        if (o != null)
        {
            return SESSION_SCOPE;
        }
        o = getServletContext().getAttribute(paramString);
        if (o != null)
        {
            return APPLICATION_SCOPE;
        }

        return 0;
    }

    public ServletRequest getRequest()
    {
        return servletRequest;
    }

    public Object getPage()
    {
        throw new UnsupportedOperationException("Not full implementation");
    }

    public void forward(String paramString) throws ServletException, IOException
    {
        throw new ServletException("Cannot execute due to fake servlet.");
    }

    /**
     * Only the request and response are kept; every other argument is ignored. The request is
     * stored as given, without the context-path wrapper. A writer already made by getOut keeps
     * writing to the previous response.
     */
    public void initialize(Servlet paramServlet, ServletRequest pRequest, ServletResponse pResponse, String paramString, boolean paramBoolean1, int paramInt,
        boolean paramBoolean2)
    {
        servletRequest = (HttpServletRequest) pRequest;
        servletResponse = (HttpServletResponse) pResponse;
    }

    public HttpSession getSession()
    {
        // The no-argument getSession creates a session when the request has none, so session-scope
        // reads, writes and searches always have one to use.
        return servletRequest.getSession();
    }

    public Object getAttribute(String paramString, int paramInt)
    {
        // Any scope value not listed here is treated as page scope.
        switch (paramInt)
        {
            case PAGE_SCOPE:
                return getAttribute(paramString);
            case REQUEST_SCOPE:
                return getRequest().getAttribute(paramString);
            case SESSION_SCOPE:
                return getSession().getAttribute(paramString);
            case APPLICATION_SCOPE:
                throw new UnsupportedOperationException("Not full implementation");
        }

        return getAttribute(paramString);
    }

    /**
     * Uses the same search order as getAttributesScope but returns the value instead of its scope.
     * It returns null when no scope has a non-null value.
     */
    public Object findAttribute(String paramString)
    {
        Object o = getAttribute(paramString);
        if (o != null)
            return o;
        o = getRequest().getAttribute(paramString);
        if (o != null)
            return o;
        o = getSession().getAttribute(paramString);
        if (o != null)
            return o;
        o = getServletContext().getAttribute(paramString);
        if (o != null)
            return o;
        return null;
    }

    public ServletConfig getServletConfig()
    {
        throw new UnsupportedOperationException("Not full implementation");
    }

    /**
     * Page scope only. The scoped overload sends PAGE_SCOPE and unknown scope values here.
     */
    public void setAttribute(String paramString, Object paramObject)
    {
        if (paramObject == null)
        {
            attributes.remove(paramString);
            return;
        }
        attributes.put(paramString, paramObject);
    }

    public void release()
    {
        throw new UnsupportedOperationException("Not full implementation");
    }

    public javax.servlet.jsp.JspWriter popBody()
    {
        throw new UnsupportedOperationException("Not full implementation");
    }

    public void include(String paramString) throws ServletException, IOException
    {
        // Relative paths are first resolved against the current servlet path, then dispatched with
        // this context's request and response.
        RequestDispatcher rd = servletRequest.getRequestDispatcher(getContextRelativePath(paramString));
        rd.include(servletRequest, servletResponse);
    }

    // JSP 2.0 members: the include flushes first where asked; this context has no EL.
    public void include(String relativeURL, boolean flush) throws ServletException, IOException { if (flush) getOut().flush(); include(relativeURL); }
    public javax.servlet.jsp.el.ExpressionEvaluator getExpressionEvaluator() { return null; }
    public javax.servlet.jsp.el.VariableResolver getVariableResolver() { return null; }

    /**
     * Absolute paths pass through unchanged. Otherwise the directory of the servlet path is
     * prefixed, and during an include the included servlet's path, taken from the standard include
     * attribute, wins over the request's own servlet path.
     */
    private String getContextRelativePath(String includePath)
    {
        if (includePath.startsWith("/"))
        {
            return includePath;
        }


        String servletPath = (String) servletRequest.getAttribute("javax.servlet.include.servlet_path");
        if (servletPath == null)
        {
            servletPath = servletRequest.getServletPath();
        }
        // For servlet path /beans/view.jsp and footer.jsp, lastIndexOf gives 6, so the result is
        // /beans/footer.jsp. A servlet path of /view.jsp gives index 0, and one with no slash
        // gives -1, which Math.max raises to 0. Both therefore yield /footer.jsp.
        return servletPath.substring(0, Math.max(0, servletPath.lastIndexOf('/'))) + '/' + includePath;
    }

    // Inner Classes
    private static class JspWriter extends javax.servlet.jsp.JspWriter
    {
        /**
         * Unbuffered pass-through. clear and clearBuffer do nothing, flush flushes the target
         * writer, and getRemaining is always 0, because every print goes straight to the target
         * writer.
         */
        private PrintWriter targetWriter;

        private final FakePageContext pageContext;

        public JspWriter(FakePageContext pageContext, PrintWriter targetWriter)
        {
            // NO_BUFFER with auto-flush matches the pass-through writing below, since nothing is
            // held back in this writer.
            super(JspWriter.NO_BUFFER, true);
            this.pageContext = pageContext;
            this.targetWriter = targetWriter;
        }

        public void clear() throws IOException
        {
            // Nothing can be done with this.
        }

        public void clearBuffer()
        {
            // Nothing can be done with this.
        }

        /**
         * Closes the response writer or stream underneath, so nothing more reaches the response
         * through it.
         */
        public void close() throws IOException
        {
            targetWriter.close();
        }

        public void flush() throws IOException
        {
            targetWriter.flush();
        }

        public int getRemaining()
        {
            return 0;
        }

        public void newLine()
        {
            // Writes the platform line separator through println.
            targetWriter.println();
        }

        public void print(boolean b)
        {
            targetWriter.print(b);
        }

        public void print(char c)
        {
            targetWriter.print(c);
        }

        public void print(char[] s)
        {
            targetWriter.print(s);
        }

        public void print(double d)
        {
            targetWriter.print(d);
        }

        public void print(float f)
        {
            targetWriter.print(f);
        }

        public void print(int i)
        {
            targetWriter.print(i);
        }

        public void print(long l)
        {
            targetWriter.print(l);
        }

        public void print(Object obj)
        {
            targetWriter.print(obj);
        }

        public void print(String s)
        {
            targetWriter.print(s);
        }

        public void println()
        {
            targetWriter.println();
        }

        public void println(boolean x)
        {
            targetWriter.println(x);
        }

        public void println(char x)
        {
            targetWriter.println(x);
        }

        public void println(char[] x)
        {
            targetWriter.println(x);
        }

        public void println(double x)
        {
            targetWriter.println(x);
        }

        public void println(float x)
        {
            targetWriter.println(x);
        }

        public void println(int x)
        {
            targetWriter.println(x);
        }

        public void println(long x)
        {
            targetWriter.println(x);
        }

        public void println(Object x)
        {
            targetWriter.println(x);
        }

        public void println(String x)
        {
            targetWriter.println(x);
        }

        /**
         * This is the abstract write; java.io.Writer's other write overloads route into it by
         * default.
         */
        public void write(char[] cbuf, int off, int len) throws IOException
        {
            targetWriter.write(cbuf, off, len);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so the call can sit in the LOG field
     * initializer.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Shared by all instances; the first LOG initialisation sets it, and later ones reuse it.
     */
    static Class loggerClass;

    /**
     * Pins the context path to the value read at construction; every other call goes to the
     * wrapped request.
     */
    private class ParallelInvocationRequestWrapper extends HttpServletRequestWrapper
    {

        private String contextPath;

        private ParallelInvocationRequestWrapper(HttpServletRequest request)
        {
            super(request);
            contextPath = request.getContextPath();
        }

        public String getContextPath()
        {
            return contextPath;
        }
    }
}
