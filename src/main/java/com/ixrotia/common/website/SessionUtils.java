/*
 * Static helpers around the HTTP session. They dump its attributes as text or HTML, read and
 * replace the current user through the SessionInfo stored under ixrotia_session_info, pick the
 * active site ID and epi_context from the request and session, and build namespaced attribute
 * keys. Keys take the form epi:session[:namespace]:name, and the set, get and remove helpers all
 * build them through getNamespacedAttributeName, so a value stored by one is found by the others.
 * getContext prefers the request, falls back to the session and writes its result back to the
 * session.
 */
package com.ixrotia.common.website;

import com.ixrotia.common.StringUtils;
import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.enduser.PortalContext;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionUtils
{
  /**
   * Logger keyed by this class, which loadClass resolves once by name and caches in
   * sessionUtilsClass.
   */
  private static final LogWrapper LOG = new LogWrapper(SessionUtils.sessionUtilsClass == null ? SessionUtils.sessionUtilsClass = loadClass("com.ixrotia.common.website.SessionUtils") : SessionUtils.sessionUtilsClass, "com.ixrotia.common.website");
  
  public static final String DEFAULT_ATTRIBUTE_NAMESPACE = "epi:session";
  private static final String CURRENT_USER_NAMESPACE = "current_user";
  public static final String NAV_ITEM_NAMESPACE = "epi:nav_item_namespace";

  // Cached class reference used to build the logger.
  static Class sessionUtilsClass;
  
  /**
   * Produces one line per attribute in the form name -> {value}, with [null] for a null value; for
   * example an attribute a holding 5 gives "a -> {5}" and a newline. An empty session gives an
   * empty string.
   */
  public static String getSessionDump(HttpSession session) {
    if (session == null) {
      throw new IllegalArgumentException("SessionUtils.getSessionDump: session was null!");
    }
    
    StringBuffer buff = new StringBuffer(1024);
    String name = null;
    Object value = null;
    Enumeration e = session.getAttributeNames();
    while (e.hasMoreElements()) {
      name = (String)e.nextElement();
      value = session.getAttribute(name);
      buff.append(name).append(" -> {");
      buff.append((value == null) ? "[null]" : value.toString()).append("}\n");
    } 
    
    return buff.toString();
  }
  
  public static String getSessionDumpAsHtml(HttpSession session) {
    // A null session fails inside getSessionDump with IllegalArgumentException.
    String dump = getSessionDump(session);
    StringBuffer buff = new StringBuffer(dump.length() + 20);
    if (!StringUtils.isEmpty(dump)) {
      // Each newline starts a new HTML line, so a value whose toString spans several lines spreads
      // over several <br> lines, each escaped as HTML text. An empty dump gives an empty string.
      StringTokenizer tokenizer = new StringTokenizer(dump, "\n");
      // StringTokenizer merges consecutive newlines, so a blank line in the dump produces no empty
      // <br> line.
      while (tokenizer.hasMoreElements()) {
        buff.append(StringUtils.encodeXMLText(tokenizer.nextToken())).append("<br>\n");
      }
    } 
    
    return buff.toString();
  }
  
  /**
   * Lists each attribute name as given, one per <br> line, with no values.
   */
  public static String getSessionKeysAsHtml(HttpSession session) {
    StringBuffer buff = new StringBuffer(1024);
    Enumeration e = session.getAttributeNames();
    while (e.hasMoreElements()) {
      buff.append((String)e.nextElement()).append("<br>\n");
    }
    
    return buff.toString();
  }
  
  /**
   * A null session gives an empty enumeration rather than an error. The values are copied into a
   * local Vector, so later session changes do not alter the returned enumeration.
   */
  public static Enumeration getSessionValues(HttpSession session) {
    Vector v = new Vector(20);
    if (session != null) {
      Enumeration e = session.getAttributeNames();
      while (e.hasMoreElements()) {
        v.addElement(session.getAttribute((String)e.nextElement()));
      }
    } 
    
    return v.elements();
  }
  
  /**
   * Escapes each value's toString with encodeXMLText and ends it with <br>; a null session gives
   * an empty string through getSessionValues.
   */
  public static String getSessionValuesAsHtml(HttpSession session) {
    StringBuffer buff = new StringBuffer(1024);
    Enumeration e = getSessionValues(session);
    while (e.hasMoreElements()) {
      buff.append(StringUtils.encodeXMLText(e.nextElement().toString())).append("<br>\n");
    }
    
    return buff.toString();
  }
  
  /**
   * Returns null when no SessionInfo is stored. Otherwise the user is resolved from its UID, which
   * switches the session to the guest user if that UID no longer resolves.
   */
  public static User getCurrentUser(HttpSession session) {
    if (session == null) {
      throw new IllegalArgumentException("SessionUtils.getCurrentUser: session was null!");
    }
    
    SessionInfo sessionInfo = (SessionInfo)session.getAttribute("ixrotia_session_info");
    User user = null;
    if (sessionInfo != null) {
      user = sessionInfo.getUser();
    }
    return user;
  }
  
  /**
   * Creates the SessionInfo on first use or updates the existing one.
   */
  public static void setCurrentUser(HttpSession session, User user) { if (session == null) {
      throw new IllegalArgumentException("SessionUtils.setCurrentUser: session parameter was null!");
    }
    if (user == null) {
      throw new IllegalArgumentException("SessionUtils.setCurrentUser: user parameter was null!");
    } 
    
    SessionInfo sessionInfo = (SessionInfo)session.getAttribute("ixrotia_session_info");
    if (sessionInfo == null) {
      sessionInfo = new SessionInfo(user);
    } else {
      
      sessionInfo.setUser(user);
    } 
    
    // The attribute is set again even when the object was already stored under this key.
    session.setAttribute("ixrotia_session_info", sessionInfo); }
  
  /**
   * The portal request's current site wins; without one, the admin console's site, then the site
   * held for the session (that of its last site request, as on a /binary request), and then the
   * one that a request naming no site resolves to (SiteUtils.resolveSite). Returns null when none
   * is found.
   */
  public static String getSiteID(HttpSession session, HttpServletRequest request) {
    // Both arguments are required; a missing one raises IllegalArgumentException before any
    // lookup.
    if (session == null) {
      throw new IllegalArgumentException("SessionUtils.getSiteID: session parameter was null!");
    }
    if (request == null) {
      throw new IllegalArgumentException("SessionUtils.getSiteID: request parameter was null!");
    } 
    
    String siteID = null; PortalContext portalContext = (PortalContext)request.getAttribute("portalContext");
    Site currentSite = null;
    if (portalContext != null) {
      currentSite = portalContext.getCurrentSite();
    }
    if (currentSite != null) {
      siteID = currentSite.getUID();
    }
    if (siteID == null) {
      AdminContext adminContext = (AdminContext)session.getAttribute("EPI-ADMIN_CONTEXT");
      if (adminContext != null) {
        siteID = adminContext.getConsole().getSiteForConsole().getUID();
      }
    } 
    if (siteID == null) {
      SessionInfo sessionInfo = (SessionInfo)session.getAttribute("ixrotia_session_info");
      if (sessionInfo != null && sessionInfo.getSite() != null) {
        siteID = sessionInfo.getSite().getUID();
      }
    }
    if (siteID == null) {
      // Example: a request with no portal context, a session with no admin context, and a
      // SessionInfo whose site is null all reach resolveSite; a null result there makes the method
      // return null.
      Site site = SiteUtils.resolveSite(request);
      if (site != null) {
        siteID = site.getUID();
      }
    }

    
    return siteID;
  }
  
  /**
   * The epi_context request parameter wins over a request attribute of the same name, and either
   * wins over the value in the session. Because the chosen value is always written back, a call
   * with neither source removes the session entry. Example: with A in the session and B as the
   * parameter, epi_groupUID is removed, and B is stored and returned.
   */
  public static String getContext(HttpSession session, HttpServletRequest request) {
    if (session == null) {
      throw new IllegalArgumentException("SessionUtils.getContext: session parameter was null!");
    }
    
    if (request == null) {
      throw new IllegalArgumentException("SessionUtils.getContext: request parameter was null!");
    } 
    
    String context = null;
    String requestContext = RequestUtils.getParameter(request, "epi_context");
    if (requestContext == null) {
      requestContext = (String)request.getAttribute("epi_context");
    }
    // Reads the namespaced key epi:session:epi_context, not the raw name.
    String sessionContext = (String)getNamespacedAttribute(session, "epi_context", null);
    
    if (requestContext != null) {
      context = requestContext;
      if (sessionContext != null && !requestContext.equals(sessionContext)) {
        
        handleContextSwitch(session);
      }
    } else if (sessionContext != null) {
      context = sessionContext;
    } 

    
    setContext(session, context);
    return context;
  }
  
  /**
   * Removes epi_groupUID by its raw attribute name, not through the namespaced key form.
   */
  private static void handleContextSwitch(HttpSession session) {
    session.removeAttribute("epi_groupUID");
  }
  
  /**
   * Null removes the namespaced epi_context entry instead of storing a null value.
   */
  public static void setContext(HttpSession session, String context) {
    if (session == null) {
      throw new IllegalArgumentException("SessionUtils.setContext: session parameter was null!");
    }
    
    if (context == null) {
      removeNamespacedAttribute(session, "epi_context", null);
    } else {
      
      setNamespacedAttribute(session, "epi_context", null, context);
    } 
  }
  
  /**
   * Example: name foo with namespace bar gives epi:session:bar:foo, and a null namespace gives
   * epi:session:foo. An empty namespace is not null, so it gives epi:session::foo.
   */
  public static String getNamespacedAttributeName(String name, String namespace) {
    if (name == null) {
      throw new IllegalArgumentException("SessionUtils.getNamespacedAttributeName: name parameter was null!");
    }
    
    StringBuffer buffer = new StringBuffer(100);
    buffer.append("epi:session");
    if (namespace != null) {
      buffer.append(":").append(namespace);
    }
    buffer.append(":").append(name);
    
    return buffer.toString();
  }
  
  /**
   * A null name raises IllegalArgumentException from getNamespacedAttributeName before anything is
   * stored.
   */
  public static void setNamespacedAttribute(HttpSession session, String name, String subNamespace, Object value) {
    if (session == null) {
      throw new IllegalArgumentException("SessionUtils.setNamespacedAttribute: session was null!");
    }
    
    session.setAttribute(getNamespacedAttributeName(name, subNamespace), value);
  }
  
  /**
   * Returns null when nothing is stored under the built key.
   */
  public static Object getNamespacedAttribute(HttpSession session, String name, String subNamespace) {
    if (session == null) {
      throw new IllegalArgumentException("SessionUtils.getNamespacedAttribute: session was null!");
    }
    
    return session.getAttribute(getNamespacedAttributeName(name, subNamespace));
  }
  
  /**
   * Removes only the entry under the built key; attributes under other namespaces keep their
   * values.
   */
  public static void removeNamespacedAttribute(HttpSession session, String name, String subNamespace) {
    if (session == null) {
      throw new IllegalArgumentException("SessionUtils.removeNamespacedAttribute: session was null!");
    }
    
    session.removeAttribute(getNamespacedAttributeName(name, subNamespace));
  }
  
  /**
   * Turns a missing class into a NoClassDefFoundError, so a failure while building LOG surfaces as
   * an Error.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
}
