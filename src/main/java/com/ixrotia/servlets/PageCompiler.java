package com.ixrotia.servlets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PageCompiler provides a mechanism to construct and run pages off the file system using the JSP
 * servlet.
 */
public class PageCompiler
{
  /**
   * One shared instance. Creating it loads the JSP servlet into the host, so the first call pays
   * for that load.
   */
  private static PageCompiler page_compiler;
  /** Returns the default page compiler, creating one if necessary. */
  public static synchronized PageCompiler getPageCompiler()
  {
    if (page_compiler == null)
    {
      page_compiler = new PageCompiler();
    }
    return page_compiler;
  }

  private ServletHost servlet_host = ServletHost.getServletHost();
  private String jsp_servlet_name;

  /**
   * This constructor initializes the current page compiler by loading the JSP servlet into the servlet host.
   */
  public PageCompiler()
  {
    String jsp_servlet_classname = null;
    jsp_servlet_name = "gnujsp";
    // The class name comes from the key "servlet.gnujsp.code", the same key ServletHost.init()
    // reads. Without that property the default class name is used.
    jsp_servlet_classname = System.getProperty("servlet." + jsp_servlet_name + ".code", "org.gjt.jsp.JspServlet");
    // If loading fails, the failure is only logged. Every later runServlet() for this name then
    // writes a "not found" message into the response.
    servlet_host.loadServlet(jsp_servlet_name, jsp_servlet_classname);
  }

  /** Returns the associated servlet host. */
  public ServletHost getServletHost()
  {
    return servlet_host;
  }

  /** Calls the JSP page, localized with respect to the servlet root directory since the getRealPath() method is used on the real servlet. */
  public void callPage(String path, PageContext page_context)
  {
    callPage(path, page_context.getRequest(), page_context.getResponse());
  }

  public void callPage(String path, HttpServletRequest req, HttpServletResponse res)
  {
    FilteredHttpServletRequest filtered_request = new FilteredHttpServletRequest(req);

    // getRealPath() returns null for an empty path. Null here leaves the wrapped request's
    // translated path in effect.
    String real_path = servlet_host.getRealPath(path);
    filtered_request.setPathTranslated(real_path);
    // Path info and servlet path both carry the same page path, for example "/login.jsp",
    // whichever one the JSP servlet reads.
    filtered_request.setPathInfo(path);
    filtered_request.setServletPath(path);

    servlet_host.runServlet(jsp_servlet_name, filtered_request, res);
  }

  /**
   * Calls a JSP page specified by absolute path (not necessarily relative to the servlet root directory) using the
   * specified request and response.
   *
   * <p>If you know the absolute path name of the JSP page, use this method instead of callPage() which is localized
   * with respect to the servlet root directory since the getRealPath() method is used on the real servlet.
   */
  public void callAbsolutePage(String path, HttpServletRequest req, HttpServletResponse res)
  {
    FilteredHttpServletRequest filtered_request = new FilteredHttpServletRequest(req);

    // The path is used exactly as given. The servlet path is not overridden, so getServletPath()
    // still reports the wrapped request's value.
    filtered_request.setPathTranslated(path);
    filtered_request.setPathInfo(path);

    servlet_host.runServlet(jsp_servlet_name, filtered_request, res);
  }
}
