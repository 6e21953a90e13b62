/*
 * Renders a portal bean's view by including a JSP named relative to the web application. The
 * constructor resolves that name against the web app folder into an absolute path, which
 * serviceHTML uses only to check that the file exists on disk. serviceHTML then either prints a
 * short message through println or publishes this view as the request attribute "view" and
 * includes the JSP. Portlet page contexts use the request's dispatcher, and every other context
 * includes through the underlying JSP PageContext. Output is written directly during serviceHTML,
 * so getHTML runs it for its side effect and returns null.
 */
package com.ixrotia.portalbeans.beans.jspbean;

import com.ixrotia.common.FileUtils;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.portalbeans.GenericBeanView;
import com.ixrotia.portalbeans.PageStartHandler;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.portlet.PortletPortalPageContext;
import com.ixrotia.servlets.ServletUtils;
import com.ixrotia.system.SystemManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public class JSPView extends GenericBeanView {

  //
  // Data members
  //

  // Cached class object used to create the logger
  static Class jspViewClass;

  /**
   * The class is looked up by name once and cached in jspViewClass; classForName turns a
   * ClassNotFoundException into NoClassDefFoundError, so a failed lookup stops class
   * initialisation.
   */
  private static final LogWrapper LOG = new LogWrapper(jspViewClass == null ? (jspViewClass = classForName("com.ixrotia.portalbeans.beans.jspbean.JSPView")) : jspViewClass, "com.ixrotia.portalbeans.beans.jspbean");

  String jsp_filename;
  /**
   * Stays null when the filename is blank or when resolving it threw in the constructor.
   */
  String absolute_jsp_filename;
  PageStartHandler page_start_handler;

  //
  // Constructor
  //

  public JSPView(PortalBean bean, PortalPageContext page_context, String jsp_filename) {
    this(bean, page_context, jsp_filename, null);
  }

  public JSPView(PortalBean bean, PortalPageContext page_context, String jsp_filename, PageStartHandler page_start_handler) {
    super(bean, page_context);
    this.jsp_filename = jsp_filename;
    this.page_start_handler = page_start_handler;
    // Blank or whitespace-only names skip resolution, and serviceHTML checks the same condition
    // before it reads absolute_jsp_filename.
    if (!StringUtils.isEmptyIgnoreWhitespace(jsp_filename))
      try {
        absolute_jsp_filename = getRealPath(jsp_filename);
      } catch (Exception e) {
        LOG.error("JSPView trying to get absolute JSP filename.",e);
      }
  }

  /**
   * With the three-argument constructor the handler is null and this does nothing.
   */
  public void pageStart() {
    if (page_start_handler != null)
      page_start_handler.pageStart(this);
  }

  public boolean supportsHTML() {
    return true;
  }

  public String getHTML() {
    serviceHTML();
    return null;
  }

  public void serviceHTML() {
    if (StringUtils.isEmptyIgnoreWhitespace(jsp_filename)) {
      println("No JSP file specified.");
    } else {
      PortalPageContext portalContext = getPortalPageContext();
      // The existence check uses the filesystem path, but the include below uses the
      // context-relative path from getIncludePath.
      if (!new File(absolute_jsp_filename).exists()) {
        println("JSP file doesn't exist -- module may not support this view.");
      } else if (portalContext instanceof PortletPortalPageContext) {
        final HttpServletRequest request = portalContext.getRequest();
        final HttpServletResponse response = portalContext.getResponse();
        try {
          // The attribute must be set before the include so the JSP can read this view back from
          // the request.
          ServletUtils.setAttribute(request, "view", this);
          request.getRequestDispatcher(getIncludePath()).include(request, response);
        } catch (ServletException e) {
          println("Page could not be built -- module may not support this view.");
          // For a ServletException the root cause, when present, is logged rather than the wrapper.
          LOG.error(new StringBuffer().append("JSP Inclusion Error [beanID ").append(getBean().getID()).append("]").toString(), e.getRootCause() != null ? e.getRootCause() : e);
        } catch (IOException e) {
          println("Page could not be built -- module may not support this view.");
          LOG.error(new StringBuffer().append("JSP Inclusion Error [beanID ").append(getBean().getID()).append("]").toString(), e);
        }
      } else {
        final PageContext context = portalContext.getTruePageContext();
        try {
          ServletUtils.setAttribute(ServletUtils.getRequest(context), "view", this);
          ServletUtils.include(context, getIncludePath());
        } catch (ServletException e) {
          println("Page could not be built -- module may not support this view.");
          LOG.error(new StringBuffer().append("JSP Inclusion Error [beanID ").append(getBean().getID()).append("]").toString(), e.getRootCause() != null ? e.getRootCause() : e);
        } catch (Exception e) {
          println("Page could not be built -- module may not support this view.");
          LOG.error(new StringBuffer().append("JSP Inclusion Error [beanID ").append(getBean().getID()).append("]").toString(), e);
        }
      }
    }
  }

  /**
   * Removes the last character of whatever stripFilename returns, so jsp_filename must be non-null
   * and that result non-empty, or substring(0, -1) throws.
   */
  public String getJSPDirectory() {
    String dir = FileUtils.stripFilename(jsp_filename);
    dir = dir.substring(0, dir.length() - 1);
    return dir;
  }

  public String getAbsoluteJSPDirectory() {
    return FileUtils.stripFilename(absolute_jsp_filename);
  }

  public String getJSPFilename() {
    return jsp_filename;
  }

  public String getAbsoluteJSPFilename() {
    return absolute_jsp_filename;
  }

  /**
   * Keeps both filename fields in step, but unlike the constructor it has no blank check and does
   * not catch exceptions.
   */
  protected void setJSPFilename(String jsp_filename) {
    this.jsp_filename = jsp_filename;
    absolute_jsp_filename = getRealPath(jsp_filename);
  }

  /**
   * Plain concatenation with no separator added, e.g. root "/portal" and filename "/jsp/view.jsp"
   * give "/portal/jsp/view.jsp".
   */
  public String getIncludePath() {
    final PortalServicesComponent portal_services = PortalServicesComponent.getInstance();
    return new StringBuffer().append(portal_services.getPortalServletContextRoot()).append(getJSPFilename()).toString();
  }


  /**
   * Resolves the name as a child of the web app folder and returns that File's absolute path.
   */
  private String getRealPath(String jsp_filename){
  	File webAppFolder = SystemManager.getWebAppFolder();
  	File realFile = new File(webAppFolder,jsp_filename);
  	return realFile.getAbsolutePath();
  }
  
  static Class classForName(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }

}
