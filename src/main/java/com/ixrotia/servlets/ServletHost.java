/*
 * Hosts servlets in-process and serves as their single shared ServletContext. The first
 * getInstance call builds the host, which calls Props.load and then scans system properties named
 * "servlet.<name>.<property>" into per-name configurations and a name-to-class alias table.
 * loadServlet and getServlet create a servlet class reflectively, init it with its configuration
 * and cache it by name. runServlet only runs servlets already in that cache and writes a short
 * HTML note to the response when one is missing or fails. getRequestDispatcher sends "/servlet/"
 * and "/servlets/" paths to cached servlets and every other path through PageCompiler, whose paths
 * getRealPath resolves against a root directory found by a naming lookup.
 */
package com.ixrotia.servlets;

import com.ixrotia.common.Props;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebUtils;
import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingException;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class encapsulates the control of a servlet host environment.
 */
public class ServletHost implements ServletContext
{
  private static final LogWrapper LOG = new LogWrapper(ServletHost.class, "com.ixrotia.servlets");

  /**
   * Holds the one host; getInstance creates it lazily while holding the class lock, so concurrent
   * first calls still yield a single instance.
   */
  static ServletHost servlet_host = null;
  /**
   * Maps servlet name to the configuration built from properties; only init() adds entries, and
   * configurations made later for unconfigured names are never stored here.
   */
  Hashtable servlet_configs;
  /**
   * Maps name to an initialized servlet; loadServlet, getServlet and unloadServlet also
   * synchronize on the host around their check-then-act sequences.
   */
  Hashtable servlets;
  Hashtable attributes;
  /**
   * Maps servlet name to the class name from its "code" property, so unaliasType lets callers pass
   * a configured name in place of a class name.
   */
  Hashtable code_alias_table;
  /**
   * Returned by every ServletConfiguration.getServletContext, so each hosted servlet sees this
   * host as its context.
   */
  ServletContext context = this;

  private ServletHost()
  {
    servlet_configs = new Hashtable();
    servlets = new Hashtable();
    attributes = new Hashtable();
    code_alias_table = new Hashtable();
    // Properties are read only here, once per process; "servlet." properties set after the host
    // exists are never picked up.
    init();
  }
  
  public static synchronized ServletHost getInstance() {
	  if (servlet_host == null) servlet_host = new ServletHost();
	  return servlet_host;
  }
  
  private void init()
  {
    Props.load("properties.txt");
    Properties props = System.getProperties();
    Enumeration e = props.propertyNames();
    while (e.hasMoreElements())
    {
      String property_name = (String) e.nextElement();
      if (property_name.startsWith("servlet."))
      {
        String property_value = props.getProperty(property_name);
        // Names have the form "servlet.<name>.<property>". For example, "servlet.gnujsp.code"
        // gives name "gnujsp" and property "code". A name with fewer than three tokens is
        // skipped. Tokens after the third are ignored, and
        // StringTokenizer skips empty segments.
        StringTokenizer tokenizer = new StringTokenizer(property_name, ".");
        if (tokenizer.countTokens() < 3)
          continue;
        // the "servlet" token
        tokenizer.nextToken();
        // the servlet id token
        String servlet_name = tokenizer.nextToken();
        String servlet_property = tokenizer.nextToken();

        LOG.info("Processing servlet property: " + servlet_name + ":" + servlet_property + " = " + property_value);
        if (StringUtils.isEmpty(servlet_name))
          continue;

        // Several properties of one name share one configuration, created by whichever is
        // enumerated first; the order is unspecified, so "code" and "initArgs" may arrive either
        // way round.
        ServletConfiguration config = (ServletConfiguration) servlet_configs.get(servlet_name);
        if (config == null)
        {
          config = new ServletConfiguration(servlet_name);
          servlet_configs.put(servlet_name, config);
        }

        if ("code".equals(servlet_property))
        {
          config.setType(property_value);
          // E.g. "servlet.gnujsp.code=org.gjt.jsp.JspServlet" sets the type and maps "gnujsp" to
          // "org.gjt.jsp.JspServlet".
          code_alias_table.put(servlet_name, property_value);
        }
        else if ("initArgs".equals(servlet_property))
        {
          // Because tokens after the third are ignored, "servlet.x.initArgs" and
          // "servlet.x.initArgs.more" both land here; each load adds to the same Properties, so a
          // repeated key keeps the value loaded last.
          config.setInitParameters(property_value);
        }
        else
        {
          LOG.info("WARNING: property [" + servlet_property + "] is not a valid servlet property.  Full property name: [" + property_name + "]");
        }
      }
    }
  }

  /** Returns the single servlet host instance. */
  public static ServletHost getServletHost() { return getInstance(); }

  /**
   * Gives the mapped class name when the argument is a configured servlet name, else the argument
   * itself: "gnujsp" becomes its code class, "com.x.Foo" stays unchanged.
   */
  private String unaliasType(String alias)
  {
    String real = (String) code_alias_table.get(alias);
    if (null == real)
      real = alias;
    return real;
  }

  /**
   * Loads a servlet with the specified name and real type.
   */
  public synchronized Servlet loadServlet(String name, String aliasType)
  {
    // An already loaded name returns its cached servlet and the type argument is ignored; the
    // alias lookup uses the untrimmed type, so a padded name is taken as a class name and then
    // trimmed.
    Servlet servlet = (Servlet) servlets.get(name.trim());
    String realType = unaliasType(aliasType);
    if (servlet == null)
    {
      try
      {
        name = name.trim();
        String type = realType.trim();
        Class servletClass = Class.forName(type);
        Object servletObj = servletClass.newInstance();
        servlet = (Servlet) servletObj;
        if (servlet != null)
        {
          ServletConfiguration config =
              (ServletConfiguration) servlet_configs.get(name);
          // A servlet with no "servlet." properties gets a fresh configuration with no init
          // parameters, used only for this init call.
          if (config == null)
          {
            config = new ServletConfiguration(name);
            config.setType(type);
          }
          // The servlet is cached only after init returns, so the cache holds only servlets that
          // finished init.
          servlet.init(config);
          servlets.put(name, servlet);
        }
      }
      catch (Exception e)
      {
        // Exceptions are logged, not rethrown; if the class cannot be found or instantiated the
        // caller gets null.
        LOG.info("Error in instantiating servlet: " + realType + ": " + e);
      }
    }
    return servlet;
  }

  /** Runs the specified servlet using the given page context. */
  public void runServlet(String name, PageContext context)
  {
    runServlet(name, context.getRequest(), context.getResponse());
  }

  /** Runs the specified servlet using the given request data. */
  public void runServlet(String name, ServletRequest req, ServletResponse res)
  {
    // Looks only in the cache and never loads, so the servlet must be loaded first through
    // loadServlet or getServlet, as PageCompiler's constructor does for its JSP servlet.
    Servlet servlet = (Servlet) servlets.get(name);
    if (servlet != null)
    {
      try
      {
        servlet.service(req, res);
      }
      catch (Exception e)
      {
        // A service exception is logged, a short error note goes into the response body as HTML,
        // and it is not propagated to the caller.
        try
        {
          // getWriter throws IllegalStateException when the servlet already used getOutputStream;
          // the inner catch logs that case.
          PrintWriter out = res.getWriter();
          out.println("<p><font face=\"Verdana\" size=\"1\"><b>" + "Error running servlet." + "</b></font></p>");
          out.println("<br>");
          // The exception detail goes only to the log; the response shows just the fixed message.
          LOG.error("ServletHost.runServlet(): servlet [" + name + "] failed.", e);
          out.println("<br>");
          out.flush();
        }
        catch (Exception ex)
        {
          LOG.error("ServletHost.runServlet(): Error writing error message to HTTP response stream.", ex);
        }
      }
    }
    else
    {
      LOG.info("WARNING: ServletHost.runServlet(): servlet [" + name + "] not found.");
      try
      {
        PrintWriter out = res.getWriter();
        out.println("<p><font face=\"Verdana\" size=\"1\"><b>" + "Servlet [" + name + "] not found.</b></font></p>");
        out.flush();
      }
      catch (Exception ex)
      {
        LOG.error("ServletHost.runServlet(): Error writing error message to HTTP response stream.", ex);
      }
    }
  }

  /** Unloads the specified servlet. */
  public synchronized void unloadServlet(String name)
  {
    // Removal comes before destroy so no lookup can return the servlet while it is being
    // destroyed; an unknown name does nothing.
    Servlet servlet = (Servlet) servlets.get(name);
    if (servlet != null)
    {
      servlets.remove(name);
      servlet.destroy();
    }
  }

  /** Returns the specified servlet. */
  public synchronized Servlet getServlet(String name)
  {
    // Three paths: a cached servlet; a configured name, loaded by its "code" class; otherwise the
    // name itself used as a class name, e.g. "com.x.Foo" cached under key "com.x.Foo".
    Servlet servlet = (Servlet) servlets.get(name);
    if (servlet == null)
    {
      ServletConfiguration config = (ServletConfiguration) servlet_configs.get(name);
      if (config != null)
      {
        // A name configured only by "initArgs" has type "", so Class.forName fails inside
        // loadServlet and null comes back.
        servlet = loadServlet(name, config.type);
      }
      else
      {
        try
        {
          servlet = (Servlet) Class.forName(name).newInstance();
          if (servlet != null)
          {
            config = new ServletConfiguration(name);
            config.setType(name);
            servlet.init(config);
            servlets.put(name, servlet);
          }
        }
        catch (Exception e)
        {
          LOG.error("Error in instantiating servlet of class: [" + name + "].", e);
        }
      }
    }
    return servlet;
  }

  /** Returns an enumeration of all loaded servlets. */
  public Enumeration getServlets()
  {
    // These enumerations run over the live tables; Hashtable enumerations are not fail-fast, so
    // loads or unloads during iteration throw no ConcurrentModificationException.
    return servlets.elements();
  }

  /** Returns an enumeration of all servlet names. */
  public Enumeration getServletNames()
  {
    return servlets.keys();
  }

  public void log(String msg)
  {
    LOG.info(msg);
  }

  public void log(Exception exception, String msg)
  {
    LOG.error(exception);
    LOG.info(msg);
  }

  public void log(String message, Throwable throwable)
  {
    // Only the throwable's string form is logged, without its stack trace.
    LOG.info(throwable.toString());
    LOG.info(message);
  }

  public String getServletRoot()
  {
    try
    {
      // A new naming context and lookup happen on every call, so each getRealPath repeats the
      // lookup; a naming failure becomes an unchecked IllegalStateException.
      PortalInitialContext context = new PortalInitialContext();
      ExternalWebAppEnvironment env = (ExternalWebAppEnvironment)context.lookup("com.garderen.portal.config.WebAppEnvironment");

      return env.getRootDirectory().getAbsolutePath();

    }
    catch (NamingException e)
    {
      throw new IllegalStateException("WebApp Environment was unavailable: " + e.toString());
    }
  }

  public String getRealPath(String path)
  {
    // When WebUtils.getURL returns a URL only its file part is kept; slashes become the platform
    // separator, the root is prefixed and doubled separators are passed to StringUtils.replace to
    // collapse, e.g. root "/srv/app" with "/pages/a.jsp" gives "/srv/app/pages/a.jsp".
    URL url = WebUtils.getURL(path);
    if (url != null)
      path = url.getFile();
    if (!StringUtils.isEmpty(path))
    {
      String real_path = getServletRoot() + path.replace('/', File.separatorChar);
      return StringUtils.replace(real_path, (File.separator + File.separator), File.separator);
    }
    return null;
  }

  public String getMimeType(String file)
  {
    return null;
  }

  public String getServerInfo()
  {
    return "Vignette Servlet Host";
  }

  public Object getAttribute(String name)
  {
    return attributes.get(name);
  }

  public void setAttribute(String name, Object attribute)
  {
    attributes.put(name, attribute);
  }

  public Enumeration getAttributeNames()
  {
    return attributes.keys();
  }

  public void removeAttribute(String name)
  {
    attributes.remove(name);
  }

  public URL getResource(String path)
  {
    return null;
  }

  public InputStream getResourceAsStream(String path)
  {
    return null;
  }

  /**
   * With the minor version below, reports Servlet API 2.2 to hosted servlets.
   */
  public int getMajorVersion()
  {
    return 2;
  }

  public int getMinorVersion()
  {
    return 2;
  }

  public ServletContext getContext(String uripath)
  {
    return null;
  }

  public RequestDispatcher getNamedDispatcher(String name)
  {
    // Goes through getServlet, so asking for a dispatcher can load and init the servlet.
    Servlet servlet = getServlet(name);
    return servlet != null ? new ServletDispatcher(servlet) : null;
  }

  public String getInitParameter(String name)
  {
    return null;
  }

  public Enumeration getInitParameterNames()
  {
    return new Vector().elements();
  }

  public java.util.Set getResourcePaths(String path)
  {
    return java.util.Collections.EMPTY_SET;
  }

  /** Returns the servlet context name. */
  public String getServletContextName()
  {
    return "ServletHost";
  }

  /**
   * Returns a dispatcher with the specified name.
   *
   * <p>Naming conventions currently supported:</p>
   *
   * <pre>
   * For a servlet named "security":
   *   "/servlet/security" or "/servlets/security"
   * For a JSP page named "login.jsp":
   *   "/login.jsp"
   * </pre>
   */
  public RequestDispatcher getRequestDispatcher(String name)
  {
    // The name must be non-null. "/servlet/security" resolves to servlet "security"; an unknown
    // servlet falls through to null, while every other path, "/servlet" without a trailing slash
    // included, gets a page dispatcher without any check that the page exists.
    if (name.startsWith("/servlet/"))
    {
      String servlet_name = name.substring("/servlet/".length());
      Servlet servlet = getServlet(servlet_name);
      if (servlet != null)
        return new ServletDispatcher(servlet);
    }
    else if (name.startsWith("/servlets/"))
    {
      String servlet_name = name.substring("/servlets/".length());
      Servlet servlet = getServlet(servlet_name);
      if (servlet != null)
        return new ServletDispatcher(servlet);
    }
    else
    {
      return new JSPDispatcher(PageCompiler.getPageCompiler(), name);
    }
    return null;
  }

  /**
   * Non-static so getServletContext can return the enclosing host's context field.
   */
  class ServletConfiguration implements ServletConfig
  {
    String name = "";
    String type = "";
    Properties init_parameters = new Properties();

    ServletConfiguration(String name)
    {
      this.name = name;
    }

    void setType(String type)
    {
      this.type = type;
    }

    void addInitParameter(String name, String value)
    {
      init_parameters.put(name, value);
    }

    void setInitParameters(String initArgs)
    {
      try
      {
        // Properties.load(Reader) reads the characters of the string as given.
        Reader stream = new StringReader(initArgs);
        // The string is read in properties format, so parameters are separated by line breaks:
        // "a=1\nb=2" gives two, but "a=1,b=2" gives key "a" with value "1,b=2".
        init_parameters.load(stream);
      }
      catch (IOException e)
      {
        LOG.error("Loading initParameters of servlet [" + name + "]", e);
      }
    }

    public ServletContext getServletContext()
    {
      return context;
    }

    public String getInitParameter(String name)
    {
      return init_parameters.getProperty(name);
    }

    public Enumeration getInitParameterNames()
    {
      return init_parameters.propertyNames();
    }

    public String getServletName()
    {
      return name;
    }
  }

  /**
   * Only include works: it calls service directly with the caller's request and response
   * unchanged, while forward always throws.
   */
  static class ServletDispatcher implements RequestDispatcher
  {
    Servlet servlet;

    public ServletDispatcher(Servlet servlet)
    {
      this.servlet = servlet;
    }

    public void forward(ServletRequest req, ServletResponse res)
        throws ServletException, IOException
    {
      throw new ServletException("Forward Not Supported");
    }

    public void include(ServletRequest req, ServletResponse res)
        throws ServletException, IOException
    {
      servlet.service(req, res);
    }
  }

  /**
   * Runs a page through PageCompiler.callPage, so the page path is resolved against the servlet
   * root; include casts to HTTP types and throws ClassCastException for other request kinds.
   */
  static class JSPDispatcher implements RequestDispatcher
  {
    PageCompiler compiler;
    String page;

    public JSPDispatcher(PageCompiler compiler, String page)
    {
      this.compiler = compiler;
      this.page = page;
    }

    public void forward(ServletRequest req, ServletResponse res)
        throws ServletException, IOException
    {
      throw new ServletException("Forward Not Supported");
    }

    public void include(ServletRequest req, ServletResponse res)
        throws ServletException, IOException
    {
      compiler.callPage(page, (HttpServletRequest) req, (HttpServletResponse) res);
    }
  }
}
