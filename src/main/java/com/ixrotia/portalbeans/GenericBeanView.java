package com.ixrotia.portalbeans;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebsiteUtils;
import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.common.website.RequestUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.doctype.DocumentType;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.servlet.MetaStoreServletMultipartRequest;
import com.ixrotia.permission.PermissionUtils;
import com.ixrotia.portalbeans.portlet.PortletPortalPageContext;
import com.ixrotia.portalbeans.viewutils.ViewToIsRootMapping;
import com.ixrotia.portalbeans.viewutils.ViewToUserLevelMapping;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.threadpool.JobManager;
import com.ixrotia.threadpool.SimpleJobManager;
import com.ixrotia.threadpool.ThreadPool;
import com.ixrotia.threadpool.ThreadPoolSource;
import com.ixrotia.threadpool.Ticket;
import com.ixrotia.users.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRequest;
import com.garderen.portal.portlet.website.external.uri.PortletURIParser;
import com.garderen.portal.portlet.website.external.uri.PortletURIParserFactory;
import com.garderen.portal.website.enduser.internal.requestprocessing.system.LegacyRequestProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * <p>A single view of the bean.  If a bean has two pages, there should be
 * two corresponding BeanViews.  Beans should subclass this class.
 * A BeanView can be instantiated for each portlet page.  Keep in 
 * mind that since one bean can be rendered by the application many times while
 * processing a single HTTP request, the bean code should be thread-safe!
 * Also, each bean should be quick about its business, since each page
 * renders many beans.</p>
 *
 * <p><b>Using GenericBeanView:</b><br>
 *
 * Here's some typical example code, which will be explained below:
 * <pre>
 * public class MyBeanView extends GenericBeanView
 * {
 *   public MyBeanView (PortalBean bean, PortalPageContext context)
 *   {
 *     super(bean, context);
 *
 *     if (request("source", "default").equals("db"))
 *       // Read data
 *   }
 *
 *   public void pageStart ()
 *   {
 *     for (int i=0; i < 10; i++)
 *       println("Do Re Mi");
 *
 *     print("Sew a needle ");
 *     println("pulling thread");
 *   }
 *
 *   public void serviceHTML ()
 *   {
 *     print("<A HREF=somewhere>");
 *     print(getBean().getTitle());
 *     println("</A>");
 *   }
 * }
 * </pre>
 *
 * <p>This class implements the PortalBeanView interface, which provides several
 * hooks we'll use in this example.</p>
 *
 * <p>The constructor will record the bean, pageContext,
 * and request parameter map.  You may need to build other data here.</p>
 *
 * <p>User-specific data is written to this bean's MetaStore folder,
 * which is available through getFolder().</p>
 *
 * <p><b>setAttribute and getAttribute</b></p>
 * <p>GenericBeanView maintains an internal map which can be used by your
 * bean to pass parameters to a JSP page.  getAttribute and setAttribute
 * are the accessor methods to get and retrieve parameters from the
 * internal map.  Those familiar with the getAttribute and setAttribute
 * pair from the pageContext or session objects can simply think of the
 * GenericBeanView as another place where these pairs can be used.</p>
 *
 * <p><b>Accessing Request Parameters</b></p>
 *
 * <p>GenericBeanView provides two methods for getting information from the incoming request:
 * request(name) and request(name, default).  Both read from the request parameter
 * map built for this view.  request(name) returns an empty string if the parameter
 * is missing; request(name, default) returns the given default instead.</p>
 *
 * @see PortalBean
 */
public abstract class GenericBeanView implements PortalBeanView {

  private static final LogWrapper LOG = new LogWrapper(GenericBeanView.class, "com.ixrotia.portalbeans");

  /**
   * All per-bean session keys share this prefix. getSessionKey, removeAllSessionValues and
   * getSessionValueNames each build "namespace:beanID:" themselves, so all three must keep the
   * same format.
   */
  private static final String SESSION_VALUE_NAMESPACE = "vignette:bean";
  private static final String CONTENT_CONTEXT_PARAMETERS_ATTR_NAME = "com.garderen.portal.portlet.contextparameters";
  private static ThreadPool threadPool = null;

  private PortalBean bean;
  private PortalPageContext pageContext;
  private MetaStoreFolder folder;
  private Hashtable attributes = new Hashtable();
  private JspWriter localWriter;
  private volatile boolean pageThreaded = false;
  private volatile boolean terminated = false;
  private ViewInfo viewInfo;
  private final Map requestParameterMap;

  public GenericBeanView(PortalBean bean, PortalPageContext pageContext) {
    this.bean = bean;
    this.pageContext = pageContext;
    // This must run after bean and pageContext are assigned. getRequestParameterMap reads both
    // fields directly, not only its argument.
    this.requestParameterMap = getRequestParameterMap(pageContext);
  }
  
  public GenericBeanView(PortalBean bean, PortalPageContext pageContext, ViewInfo viewInfo) {
    this(bean, pageContext);
    this.viewInfo = viewInfo;
  }
  
  private boolean isLegacyURL(HttpServletRequest servletRequest) {
    String requestURL = servletRequest.getRequestURL().toString();
    //need to know if this is a legacy page or not
    boolean valueToReturn = LegacyRequestProcessor.isLegacyURL(requestURL);
    // The request counts as legacy if its URL is a legacy URL, or if a "fromLegacyURL" request
    // parameter is present, or failing that a "fromLegacyURL" request attribute is present.
    if(!valueToReturn && !valueToReturn) {
      String legacyParameter = servletRequest.getParameter("fromLegacyURL");
      if(legacyParameter != null) {
        valueToReturn = true;
      } else {
        legacyParameter = (String) servletRequest.getAttribute("fromLegacyURL");
      }
      valueToReturn = (legacyParameter != null) ? true: false;
    }
    return valueToReturn;
  }

  private boolean isBinaryViewURL(HttpServletRequest servletRequest) {
    String servletPath = servletRequest.getServletPath();
    return servletPath != null && servletPath.startsWith("/binary");
  }
  
  private Map getRequestParameterMap(PortalPageContext portalPageContext) {
    Map mapToReturn;
    HttpServletRequest servletRequest = portalPageContext.getRequest();
    // Portlet page contexts are checked first, so for them the legacy and binary URL tests are
    // never consulted.
    if(pageContext instanceof PortletPortalPageContext) {
      mapToReturn = new PortletRequestParameterMap(((PortletPortalPageContext) getPortalPageContext()).getPortletRenderRequest());
    } else if(isLegacyURL(servletRequest) || isBinaryViewURL(servletRequest)) {
      mapToReturn = new LegacyBeanRequestParameterMap(pageContext.getRequest());
    } else {
      // On a normal portal URL the parameters come from parsing the URI for the portlet registered
      // for this bean.
      PortletURIParser portletURIParser = PortletURIParserFactory.getInstance().getPortletURIParser();
      try {
        Portlet portletFromBean = PortalBeanRegistry.getInstance().getPortletFromPortalBean(bean);
        mapToReturn = portletURIParser.parseURI(servletRequest).getParameterMap(portletFromBean);
      } catch (PortletResourceNotFoundException exception) {
        LOG.error(new StringBuffer().append("Failed to located portlet for portalbean with UID, ").append(bean.getUID()).toString(), exception);
        // If the portlet cannot be found or loaded, the error is logged and an empty map is used.
        // request() then returns "" and requestValues() returns null, and construction does not
        // fail.
        mapToReturn = new HashMap();
      } catch (PortletPersistenceException exception) {
        LOG.error(new StringBuffer().append("Persistence error while retreiving portlet for portalbean with UID, ").append(bean.getUID()).toString(), exception);
        mapToReturn = new HashMap();
      }
    }
    return mapToReturn;
  }
// ----------------------------------------------------------------------------
// Instance Properties
// ----------------------------------------------------------------------------

  /**
   * Returns the bean this BeanView corresponds to.
   * @return Bean
   *
   */
  public PortalBean getBean() {
    return bean;
  }

  /**
   * Returns the PortalPageContext associated with the servlet request.
   * @return PortalPageContext
   */
  public PortalPageContext getPortalPageContext() {
    return pageContext;
  }

// ----------------------------------------------------------------------------
// Page Output Methods
// ----------------------------------------------------------------------------

  /**
   * Optional hook that subclasses may override; does nothing by default.
   */
  public void pageStart() {
    // Nothing except a hook
  }

  /**
   * Prints the bean's HTML.
   */
  public abstract void serviceHTML();

  /**
   * Prints an Object to the page using the page's JspWriter.
   * @param o An Object; char arrays are printed as characters.
   */
  
  public void print(Object o) {
    try {
      // The page's writer is fetched on first output and reused for every later print and println
      // on this view.
      if (localWriter == null)
        localWriter = pageContext.getTruePageContext().getOut();
      // A char[] is cast so the char[] overload prints its characters. print(Object) would print
      // the array's default toString instead.
      if (isCharArray(o)) {
        localWriter.print((char[]) o);
      } else {
        localWriter.print(o);
      }
    } catch (IOException ioe) {
      // An IOException is logged, not thrown, so output that fails to write is dropped without
      // reaching the subclass. The stack trace is attached only when the logger reports level 5
      // enabled.
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        LOG.warning("Failure to print during view "+getID()+" for bean "+getBean().getTitle()+" ["+getBean().getUID()+"]", ioe);
      } else {
        LOG.warning("Failure to print during view "+getID()+" for bean "+getBean().getTitle()+" ["+getBean().getUID()+"]");
      }
    }
  }
  
  /**
   * Same as print, but adds a line separator.
   * @param o An Object; char arrays are printed as characters.
   */
  
  public void println(Object o) {
    try {
      if (localWriter == null)
        localWriter = pageContext.getTruePageContext().getOut();
      if (isCharArray(o)) {
        localWriter.println((char[]) o);
      } else {
        localWriter.println(o);
      }
    } catch (IOException ioe) {
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        LOG.warning("Failure to println during view "+getID()+" for bean "+getBean().getTitle()+" ["+getBean().getUID()+"]", ioe);
      } else {
        LOG.warning("Failure to println during view "+getID()+" for bean "+getBean().getTitle()+" ["+getBean().getUID()+"]");
      }
    }
  }
  
  private boolean isCharArray(Object o) {
    if (o != null) {
      Class clazz = o.getClass();
      return (clazz.isArray() && clazz.getComponentType().equals(Character.TYPE));
    } else {
      return false;
    }
  }
  
// ----------------------------------------------------------------------------
// Bean Preferences Methods
// ----------------------------------------------------------------------------

  /**
   * Returns a user-specific MetaStoreFolder, whose values can be read or set.
   * @return A folder with some user data, or NULL if there is no page context.
   */
  
  public MetaStoreFolder getFolder() {
    // The folder is looked up once and cached. It stays null when there is no page context.
    if (folder == null && pageContext != null) {
      User user = pageContext.getUser();
      folder = PortalBeanUtils.getPreferences(user, getBean().getID());
    }
    return folder;
  }

  /**
   * Returns the local bean attribute stored with the current value, if any.
   * This should not be confused with getFolder() and getProperty(), which
   * gets global attributes that will be persisted across HTTP requests.
   *
   * @param name: The key of the Hashtable.
   */
  public Object getAttribute(String name) {
    return attributes.get(name);
  }

  /**
   * Sets a local bean attribute with the current key.  This should
   * not be confused with getFolder() and setProperty(), which sets global
   * attributes that will be persisted across HTTP requests.
   *
   * @param name: The key of the Hashtable.
   * @param object: The hash value.
   */
  public void setAttribute(String name, Object object) {
    // The attributes are a Hashtable, so a null name or null value throws NullPointerException.
    attributes.put(name, object);
  }


  /**
   * Returns true if the name of any local attribute starts with the given parameter name.
   * 
   * @param paramName The name of the parameter to test for.
   */    
  public boolean isFormElement(String paramName) {
    // Any String attribute key that starts with paramName counts. For example, "field12" matches
    // "field1", and an empty paramName matches every String key.
    Enumeration attrEnum = attributes.keys();
    while (attrEnum.hasMoreElements()) { 
      Object attr = attrEnum.nextElement();
      if (attr instanceof String) {
        String attrStr = (String) attr;
        if (attrStr != null && attrStr.startsWith(paramName)) {
          return true;
        }
      } 
    }
    return false;
  }

// ----------------------------------------------------------------------------
// URL-handling Methods
// ----------------------------------------------------------------------------

  /**
   * Fetches all values for a given request variable in a String array.
   * This is for situations where the element was a multiple-select in
   * an HTML form.
   * @param variableName The name of the request parameter.
   * @return  All values that match the variable name, or null if the name is empty.
   */

  public String[] requestValues (String variableName) {
    // Blank or whitespace-only names return null. Otherwise the stored array is returned as is,
    // and it is null when the parameter is absent.
    if (StringUtils.isEmptyIgnoreWhitespace(variableName))
      return null;
    else
      return (String[]) requestParameterMap.get(variableName);
  }

  /**
   *  Returns the keys of the incoming parameters.
   */

  public Enumeration requestNames() {
    return Collections.enumeration(requestParameterMap.keySet());
  }

  /**
   * Obtains the first value of an element from the parameters, if it exists.
   * @param variableName The key to look for.
   * @return The value, or an empty string if it's not there.
   */
  
  public String request(String variableName) {
    String variable = null;

    // A blank name and a missing parameter both end up as "".
    if (StringUtils.isEmptyIgnoreWhitespace(variableName))
      ; // Do nothing - all requests should be named
    else {
      // Only the first value of a multi-valued parameter is returned.
      if (requestParameterMap.containsKey(variableName)) {
        variable = ((String[]) requestParameterMap.get(variableName))[0];
      }
    }

    // Missing values are returned as an empty string
    if (variable == null)
      variable = "";
    return variable;
  }

  
  /**
   * Obtains a string from the request.
   * @param variableName The name of the request element.
   * @param default_value What to be returned if it doesn't appear in the request.
   * @return The string value, or default_value if value is empty or doesn't exist.
   */
  
  public String request (String variableName, String default_value) {
    String variable = request(variableName);
    // A parameter that is present but empty also yields default_value, so it cannot be told apart
    // from a missing one.
    if (StringUtils.isEmpty(variable))
      variable = default_value;
    return variable;
  }
 
  
  /**
   * Obtains a URL integer parameter.
   * @param variableName The name of the request element.
   * @param default_value What to be returned if it doesn't appear in the request.
   * @return The integer value, or default_value if missing or non-numeric.
   */
  
  public int requestInt (String variableName, int default_value) {
    int result = default_value;
    String variable = request(variableName);
    
	// Parsing and the fallback for non-numeric input are left to StringUtils.getInt. For example,
	// "?n=7" gives 7, and a missing or empty n gives default_value.
	if (StringUtils.isEmpty(variable))
      result  = default_value;
    else
      result = StringUtils.getInt(variable, default_value);
    
  	return result;
  }


  /**
   * Obtains a Integer from the request.
   * @param variableName The name of the request element.
   * @return The integer value, or 0 if missing or non-numeric.
   */

  public int requestInt (String variableName) {
    return requestInt(variableName, 0);
  }

// ---------------------------------------------------------------------------------
// Settings-handling Methods - Convenience functions for performing common tasks
// ---------------------------------------------------------------------------------

  /**
   * Use for determing if this is the first time through
   */
  
  public boolean firstTimeThrough () {
    // Setup
    MetaStoreFolder userFolder = getFolder();
    // Only the exact value "true" marks admin settings as loaded. A missing or any other value
    // means first time through.
    String adminSettingsLoaded = userFolder.getProperty("adminSettingsLoaded");
    if (adminSettingsLoaded == null)
      adminSettingsLoaded = "";

    // Evaluate    
    if (adminSettingsLoaded.equals("true"))
      return false;
    else
      return true;
  }

  /**
   * Use to handle bringing in admin default settings for this bean
   */
  
  public void handleAdminSettings () {
    // Setup
    MetaStoreFolder userFolder = getFolder();
    MetaStoreFolder adminFolder = getBean().getAdminFolder();

    // Fetch status    
    String adminSettingsLoaded = userFolder.getProperty("adminSettingsLoaded");
    if (adminSettingsLoaded == null)
      adminSettingsLoaded = "";
    
    // Evaluate and handle
    if (!adminSettingsLoaded.equals("true")) {
      // The copy runs before the flag is set. If copyInto throws, the flag stays unset and the
      // copy is attempted again on the next call.
      userFolder.copyInto(adminFolder);
      userFolder.setProperty("adminSettingsLoaded", "true");
    }
  }
  
// ---------------------------------------------------------------------------------
// Session-handling accessors
// ---------------------------------------------------------------------------------
  
  /**
   * Returns a key which can be used to lookup or set a session value.
   * This key is namespaced to the running portal bean.  It is used
   * by putSessionValue, getSessionValue, and removeSessionValue.
   * 
   * @param name the key for the value to lookup.
   * @return the namespaced key as a String.
   */  
  public String getSessionKey(String name) {
    // For example, bean ID 42 and name "apples" give "vignette:bean:42:apples". The bean ID keeps
    // the same name used by different beans in one session apart.
    return SESSION_VALUE_NAMESPACE + ":" + getBean().getID() + ":" + name;
  }
  
  /**
   * Returns session value for the current bean.  This method
   * can be used when a prior portal bean has set a session value in order
   * to carry data along from one page view (and maybe one bean) to another.
   * The value returned corresponds to a key intepreted relative to the current portal
   * bean.  Thus, you can have <code>String getSessionValue("apples")</code>
   * in one page view of your portal bean.  In another view of your portal bean,
   * serviced in a different HTTP request, you can get the value of <code>getSessionValue("apples")</code>.
   */
  public Object getSessionValue(String name) {
    String valueName = getSessionKey(name);
    return getPortalPageContext().getSession().getAttribute(valueName);
  }
  
  /**
   * Adds a session value for the current bean.  This method
   * can be used to carry data along from one page view (and maybe one bean) to another.
   * The value passed corresponds to a key interpreted relative to the current portal
   * bean.  Thus, you can have <code>putSessionValue("apples", "red");</code>
   * in one page view of your portal bean.  In another view of your portal bean,
   * serviced in a different HTTP request, you can get the value of <code>String getSessionValue("apples")</code>.
   * 
   * To remove a session property set this value to <code>null</code> or call {@link #removeSessionValue(String)}.
   */  
  public void putSessionValue(String name, Object value) {
    String valueName = getSessionKey(name);
    // if the value is null, remove the attribute from the session
    if (value == null) {
      getPortalPageContext().getSession().removeAttribute(valueName);
    } else {
      getPortalPageContext().getSession().setAttribute(valueName, value);
    }
  }
  
  /**
   * Removes a session value for the current bean.
   * The value passed corresponds to a key interpreted relative to the current portal
   * bean, as set with putSessionValue().
   */  
  public void removeSessionValue(String name) {
    String valueName = getSessionKey(name);
    getPortalPageContext().getSession().removeAttribute(valueName);
  }
  
  /**
   * Removes all session values for the current bean, that is all values
   * set with putSessionValue().
   */  
  public void removeAllSessionValues() {
    // The trailing colon makes the prefix match only this bean's keys. Bean 4 will not match keys
    // of bean 42.
    String nameStart = SESSION_VALUE_NAMESPACE + ":" + getBean().getID() + ":";
    HttpSession session = getPortalPageContext().getSession();
    Enumeration names = session.getAttributeNames();
    
    List nameList = new ArrayList();
    
    String name;
    
    while (names.hasMoreElements())
    {
      name = (String) names.nextElement();
      
      if (name.startsWith(nameStart))
        nameList.add(name);
    }
    
    
    // Names are collected first and removed afterwards, so the session is not modified while its
    // attribute names are being enumerated.
    Iterator removableNames = nameList.iterator();
    
    while (removableNames.hasNext())
    {
      name = (String) removableNames.next();
      session.removeAttribute(name);
    }
  }
  
  /**
   * Returns an array of all the portal bean's session value names.
   * 
   * @return an array of portal bean session value names (as a String), or an empty array if none are found.
   */
  public String[] getSessionValueNames() {
    String namespace = SESSION_VALUE_NAMESPACE + ":" + getBean().getID() + ":";
    LinkedList list = new LinkedList();
    try {
      Enumeration valueNames = getPortalPageContext().getSession().getAttributeNames();
      while (valueNames.hasMoreElements()) {
        String name = (String) valueNames.nextElement();
        if (name.startsWith(namespace)) {
          // The namespace prefix is stripped, so "vignette:bean:42:apples" is returned as
          // "apples", the same name that was passed to putSessionValue.
          list.add(name.substring(namespace.length()));
        }    
      }
    } catch (ClassCastException cce) {
      // If a name fails the String cast, the names gathered before it are still returned.
      LOG.error("GenericBeanView.getSessionValueNames: Unable to get session value names.", cce);
    }
    return (String[]) list.toArray(new String[list.size()]);
  }


//-------------------------------------------------------------------------------------
// Accessors for View Info on this page.
//-------------------------------------------------------------------------------------

  /**
   * Gets the ID from the corresponding ViewInfo instance.  If the corresponding
   * ViewInfo instance cannot be found (perhaps because this bean's view was not
   * registered by the system), this method looks in the request for a "viewID" request
   * parameter, and returns that if found.  Without the ViewInfo instance or "viewID" request parameter,
   * this method returns an empty string.
   * 
   * This method can be used by portal beans that are not registered with the system,
   * but are used to render different views.
   * 
   * @return the ID of this bean's view as a String, or an empty string if the view ID cannot be found.
   */
  public String getID() {
    String id = null;
    
    // The lookup is done lazily, because the constructor that takes no ViewInfo leaves viewInfo
    // null.
    if (viewInfo == null) {
      getViewInfoFromPortalBean();
    }
    
    if (viewInfo != null) {
      id = viewInfo.getID();
    }
    
    // This falls back to the "viewID" request parameter. Since request() never returns null, the
    // result is "" rather than null when nothing is found.
    if (id == null) {
      id = request("viewID");
    }
    
    return id;
  }

  /**
   * Gets the Title from the corresponding ViewInfo instance.  If the corresponding
   * ViewInfo instance cannot be found (perhaps because this bean's view was not
   * registered by the system), this method returns <code>null</code>.
   * 
   * @return the Title of this bean's view as a String, or null if the view ID cannot be found.
   */
  public String getTitle() {

    if (viewInfo == null) {
      getViewInfoFromPortalBean();
    }
    
    if (viewInfo != null) {
      return viewInfo.getTitle();
    }
    
    return null;
  }
  
  /**
   * Gets the Preferred Page ID from the corresponding ViewInfo instance.  If the corresponding
   * ViewInfo instance cannot be found (perhaps because this bean's view was not
   * registered by the system), this method returns <code>null</code>.
   * 
   * @return the Preferred Page ID of this bean's view as a String, or null if the Preferred Page ID cannot be found.
   */
  public String getPreferredPageID() {

    if (viewInfo == null) {
      getViewInfoFromPortalBean();
    }
    
    if (viewInfo != null) {
      return viewInfo.getPreferredPageID();
    }
    
    return null;
  }

  /**
   * Indicates if this bean's current view is an admin view.  If the corresponding
   * ViewInfo instance cannot be found (perhaps because this bean's view was not
   * registered by the system), this method checks the ViewToUserLevelMapping service
   * if an entry exists for the current view ID.  If found, it returns whether the view ID
   * is an admin view, otherwise, this method returns <code>false</code>.
   * 
   * @return <code>true</code> if this view is an admin view, otherwise <code>false</code>.
   */
  public boolean isAdmin() {

    if (viewInfo == null) {
      getViewInfoFromPortalBean();
    }

    if (viewInfo != null) {
      return viewInfo.isAdmin();
    } else {
      // fall back to the view-to-user-level mapping service
      String userLevel = null;
      ViewToUserLevelMapping viewToUserLevelMapping = (ViewToUserLevelMapping) ServiceManager.getServiceManager("view_to_user_level_mapping").getService("default");
      if ((userLevel = viewToUserLevelMapping.getUserLevel(pageContext.getViewID())) != null) {
        // The user level string is compared case-insensitively, so "Admin" and "ADMIN" both count.
        return "admin".equalsIgnoreCase(userLevel);
      }
    }
    
    return false;
  }
 
  /**
   * Indicates if this bean's current view is a guest view.  If the corresponding
   * ViewInfo instance cannot be found (perhaps because this bean's view was not
   * registered by the system), this method checks the ViewToUserLevelMapping service
   * if an entry exists for the current view ID.  If found, it returns whether the view ID
   * is a guest view, otherwise, this method returns <code>false</code>.
   * 
   * @return <code>true</code> if this view is a guest view, otherwise <code>false</code>.
   */
  public boolean isGuest() {
    
    if (viewInfo == null) {
      getViewInfoFromPortalBean();
    }

    if (viewInfo != null) {
      return viewInfo.isGuest();
    } else {
      // fall back to the view-to-user-level mapping service
      String userLevel = null;
      ViewToUserLevelMapping viewToUserLevelMapping = (ViewToUserLevelMapping) ServiceManager.getServiceManager("view_to_user_level_mapping").getService("default");
      if ((userLevel = viewToUserLevelMapping.getUserLevel(pageContext.getViewID())) != null) {
        return "guest".equalsIgnoreCase(userLevel);
      }
    }
    
    return false;
  }   
  
  /**
   * Indicates if this bean's current view is a navigation root.  If the corresponding
   * ViewInfo instance cannot be found (perhaps because this bean's view was not
   * registered by the system), this method checks the ViewToIsRootMapping service
   * if an entry exists for the current view ID.  If found, it returns whether the view ID
   * is a navigation root view, otherwise, this method returns <code>true</code>.
   * 
   * Builders can use this method from inside a portal bean's custom view to determine if
   * the current view can serve as a jump page in navigation.
   * 
   * @return <code>true</code> if this view is a navigation root, otherwise <code>false</code>.
   */
  public boolean isNavigationRoot() {
    if (viewInfo == null) {
      getViewInfoFromPortalBean();
    }

    if (viewInfo != null) {
      return viewInfo.isNavigationRoot();
    } else {
      // fall back to the view-to-is-root mapping service
      String isNavigationRoot = null;
      ViewToIsRootMapping viewToIsRootMapping = (ViewToIsRootMapping) ServiceManager.getServiceManager("view_to_is_root_mapping").getService("default");
      if ((isNavigationRoot = viewToIsRootMapping.isNavigationRoot(pageContext.getViewID())) != null) {
        return "true".equalsIgnoreCase(isNavigationRoot);
      }
    }
    
    // The default here is true, unlike isAdmin and isGuest, which default to false when neither
    // viewInfo nor a mapping entry exists.
    return true;
  }

  /** 
   * Checks if the view can support a document type.
   * 
   * @param documentType the type to be supported
   * 
   * @return true if the document type is supported, false otherwise
   */
  public boolean supportsDocumentType(DocumentType documentType) {
    // Unlike getID, getTitle and the is* methods, this does not look up viewInfo itself. It
    // answers false unless viewInfo came from the constructor or was loaded by an earlier call to
    // one of those methods.
    if (viewInfo == null) {
      return false;
    }
    
    return viewInfo.supportsDocumentType(documentType);
  }

  /** 
   * Gets a <code>Set</code> of all document types supported by the current view,
   * as specified by ViewInfo.  If there is no matching ViewInfo, null is returned.
   * 
   * @return a <code>Set</code> of the supported document types or null
   */ 
  public Set getSupportedDocumentTypes() {
    // Same rule as supportsDocumentType: without a loaded viewInfo this returns null, not an empty
    // set.
    if (viewInfo == null) {
      return null;
    }
    
    return viewInfo.getSupportedDocumentTypes();
  }
  
  /**
   * Gets a <code>SortedSet</code> of the strings that may be localized for this view,
   * as given by the portal bean's descriptor.  If this PortalBeanView has no
   * ViewInfo, then an empty set is returned.
   */
  public SortedSet getI18NKeys() {
    // An empty TreeSet is returned instead of null, so callers can iterate without a check.
    if (viewInfo == null) {
      return new TreeSet();
    }
    
    PortalBeanDescriptor descriptor = getBean().getDescriptor();
    return descriptor.getLocalizationKeysByView(viewInfo.getID());
  }


  /**
   * A null result is not remembered, so every accessor retries the lookup while viewInfo stays
   * null.
   */
  private void getViewInfoFromPortalBean() {
    viewInfo = bean.getViewInfo(pageContext.getViewID());
  }
//-------------------------------------------------------------------------------------
// Routines for ensuring safe execution of various portal bean tasks
//-------------------------------------------------------------------------------------
  
  /**
   * Checks whether the current user may see this view.
   * Throws a PortalBeanSecurityException for edit views without edit permission,
   * for guests on non-guest views and for non-admins on admin views.
   */
  public void checkSecurity() throws PortalBeanSecurityException {
    String errMsg = null;
    com.ixrotia.user.User currentUser = getPortalPageContext().getCurrentUser();
    User user = getPortalPageContext().getUser();

    boolean isUserGuest = currentUser.isGuestUser();

    boolean isUserAdmin = false;
    // A persistence error while checking admin status is treated as "not admin". On an admin view
    // the user must then hold "sys.admn.edit_details" on the bean to pass.
    try {
      isUserAdmin = currentUser.isSystemAdminUser();
    } catch (EntityPersistenceException epe) {
      LOG.error("[PortalBeans]GenerivBeanView.checkSecurity: Persistence error while checking if user is an admin.", epe);
      isUserAdmin = false;
    }

    // The checks run in a fixed order: edit permission first, then guest users on non-guest views,
    // then admin views. The first failing check decides which message is logged and thrown.
    boolean isViewGuest = isGuest();
    boolean isViewEdit = getID().equals("USER_BEAN_EDIT_VIEW") || getID().equals("USER_BEAN_EDIT_PROCESS_VIEW");
    boolean isViewAdmin = isAdmin();

    // Handle edit security
    if (isViewEdit && !EndUserUtils.isEditable(getPortalPageContext(), getBean())) {
      errMsg = "Unable to display page, user [" + user.getID() + "] does not have edit permission for bean [" +getBean().getID() +"]";
      LOG.warning(errMsg);
      throw new PortalBeanSecurityException(errMsg);        
    }        

    // Handle restricted operations by guests
    if (isUserGuest && !isViewGuest) {
      errMsg ="Unable to display page, your session might have timed out please log in again.";
      LOG.warning(errMsg);
      throw new PortalBeanSecurityException(errMsg);
    }

    // Handle view security permission
    if (isViewAdmin && !isUserAdmin && !PermissionUtils.isPermitted(user, "sys.admn.edit_details", getBean())) {
      errMsg = "Attempted non-admin access by user [" + user.getID() + "] to admin view [" + getID() + "] of bean [" + getBean().getID() +"]";
      LOG.warning(errMsg);
      throw new PortalBeanSecurityException(errMsg);        
    }
    return;
  }

  /**
   * Returns whether or not the user is authorized to perform the specified operation
   * @param permissionID the operation as a string
   * @return true if the user is permitted, or false the user is not permitted or if a security error has occurred.
   */
  public final boolean isAuthorized(String permissionID) {
    HttpServletRequest request = pageContext.getRequest();
    HttpSession session = request.getSession();

    // Now get the site.
    Site currentSite = SiteManager.getInstance().getSite(SessionUtils.getSiteID(session,request));
    // A JspException from the permission check is reported as "not permitted".
    try {
      return EndUserUtils.isPermitted(pageContext.getTruePageContext(), bean, permissionID, currentSite);
    } catch (JspException jspex) {
      return false;
    }      
  }



  /**
   * Runs the job contained in the provided Runnable object in a thread
   * of the shared portal bean thread pool, managed by a job manager
   * with the given timeout.
   *
   * @param r the job to run
   * @param timeout number of milliseconds to wait for the code to finish
   *   executing
   * @param interruptOnTimeout whether the thread should be interrupted
   *   when the timeout expires
   * @return the Ticket responsible for the execution of the job
   */
  protected Ticket executeInThread(Runnable r, long timeout, boolean interruptOnTimeout)
  {
      // Each call gets its own job manager, so the timeout and interrupt choice apply only to this
      // job.
      final JobManager jobMgr = new SimpleJobManager(timeout, interruptOnTimeout);
      // The pool is created on first use and kept in a static field, so every view of every bean
      // shares it.
      if (threadPool == null)
      {
        threadPool = ThreadPoolSource.getThreadPool("portalbean", Integer.MAX_VALUE);
      }
      return threadPool.addJob(jobMgr, r);
  }

  
  /**
   * Read-only parameter map for legacy and binary URLs. Values are the referrer-data value arrays,
   * and every mutator throws UnsupportedOperationException.
   */
  private class LegacyBeanRequestParameterMap implements Map {

    private final HttpServletRequest servletRequest;
    private Map internalParameterMap;

    private LegacyBeanRequestParameterMap(HttpServletRequest servletRequest) {
      this.servletRequest = servletRequest;
    }

    /**
     * Returns the number of parameters.
     */
    public int size() {
      return getInternalParameterMap().size();
    }

    /**
     * Returns <tt>true</tt> if there are no parameters.
     */
    public boolean isEmpty() {
      return getInternalParameterMap().isEmpty();
    }

    /**
     * Returns <tt>true</tt> if a parameter with the given name exists.
     */
    public boolean containsKey(Object key) {
      return getInternalParameterMap().containsKey(key);
    }

    /**
     * Returns <tt>true</tt> if any parameter has the given value.
     */
    public boolean containsValue(Object value) {
      return getInternalParameterMap().containsValue(value);
    }

    /**
     * Returns the referrer data values for the given parameter name.
     */
    public Object get(Object key) {
      // get reads through to WebsiteUtils on every call instead of using the cached snapshot. All
      // other operations go through the snapshot that is built on first use.
      return WebsiteUtils.getReferrerDataValues(servletRequest, (String) key);
    }

    // Modification Operations

    /**
     * Not supported; the map is read-only.
     *
     * @throws UnsupportedOperationException always.
     */
    public Object put(Object key, Object value) {
      throw new UnsupportedOperationException("Map cannot be modified");
    }

    /**
     * Not supported; the map is read-only.
     *
     * @throws UnsupportedOperationException always.
     */
    public Object remove(Object key) {
      throw new UnsupportedOperationException("Map cannot be modified");
    }


    // Bulk Operations

    /**
     * Not supported; the map is read-only.
     *
     * @throws UnsupportedOperationException always.
     */
    public void putAll(Map t) {
      throw new UnsupportedOperationException("Map cannot be modified");
    }

    /**
     * Not supported; the map is read-only.
     *
     * @throws UnsupportedOperationException always.
     */
    public void clear() {
      throw new UnsupportedOperationException("Map cannot be modified");
    }


    // Views

    /**
     * Returns the parameter names.
     */
    public Set keySet() {
      return getInternalParameterMap().keySet();
    }

    /**
     * Returns the parameter values.
     */
    public Collection values() {
      return getInternalParameterMap().values();
    }

    /**
     * Returns the parameter entries.
     */
    public Set entrySet() {
      return getInternalParameterMap().entrySet();
    }


    /**
     * Compares the underlying parameter map with the given object.
     */
    public boolean equals(Object o) {
      return getInternalParameterMap().equals(o);
    }


    /**
     * Returns the hash code of the underlying parameter map.
     */
    public int hashCode() {
      return getInternalParameterMap().hashCode();
    }

    private Map getInternalParameterMap() {
      // The snapshot is filled once, name by name, from the referrer data and then reused for
      // size, keys, values and entries.
      if (internalParameterMap == null) {
        internalParameterMap = new HashMap();
        Enumeration parameterNames = WebsiteUtils.getReferrerDataNames(servletRequest);
        while (parameterNames.hasMoreElements()) {
          String nextParameterName = (String) parameterNames.nextElement();
          internalParameterMap.put(nextParameterName, WebsiteUtils.getReferrerDataValues(servletRequest, nextParameterName));
        }
      }
      return internalParameterMap;
    }
  }

  /**
   * Read-only parameter map for portlet render requests. Values are String arrays, and every
   * mutator throws UnsupportedOperationException.
   */
  private class PortletRequestParameterMap implements Map {

    private final PortletRequest portletRequest;
    private Map internalParameterMap;


    private PortletRequestParameterMap(PortletRequest portletRequest) {
      this.portletRequest = portletRequest;
    }

    /**
     * Returns the number of parameters.
     */
    public int size() {
      return getInternalParameterMap().size();
    }

    /**
     * Returns <tt>true</tt> if there are no parameters.
     */
    public boolean isEmpty() {
      return getInternalParameterMap().isEmpty();
    }

    /**
     * Returns <tt>true</tt> if a parameter with the given name exists.
     */
    public boolean containsKey(Object key) {
      return getInternalParameterMap().containsKey(key);
    }

    /**
     * Returns <tt>true</tt> if any parameter has the given value.
     */
    public boolean containsValue(Object value) {
      return getInternalParameterMap().containsValue(value);
    }

    /**
     * Returns the values of the parameter with the given name, or
     * <tt>null</tt> if there is none.
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    public Object get(Object key) {
      return getInternalParameterMap().get((String) key);
    }

    // Modification Operations

    /**
     * Not supported; the map is read-only.
     *
     * @throws UnsupportedOperationException always.
     */
    public Object put(Object key, Object value) {
      throw new UnsupportedOperationException("Map cannot be modified");
    }

    /**
     * Not supported; the map is read-only.
     *
     * @throws UnsupportedOperationException always.
     */
    public Object remove(Object key) {
      throw new UnsupportedOperationException("Map cannot be modified");
    }


    // Bulk Operations

    /**
     * Not supported; the map is read-only.
     *
     * @throws UnsupportedOperationException always.
     */
    @SuppressWarnings("unchecked")
    public void putAll(Map t) {
      throw new UnsupportedOperationException("Map cannot be modified");
    }

    /**
     * Not supported; the map is read-only.
     *
     * @throws UnsupportedOperationException always.
     */
    public void clear() {
      throw new UnsupportedOperationException("Map cannot be modified");
    }


    // Views

    /**
     * Returns the parameter names.
     */
    public Set keySet() {
      return getInternalParameterMap().keySet();
    }

    /**
     * Returns the parameter values.
     */
    public Collection values() {
      return getInternalParameterMap().values();
    }

    /**
     * Returns the parameter entries.
     */
    public Set entrySet() {
      return getInternalParameterMap().entrySet();
    }


    /**
     * Compares the underlying parameter map with the given object.
     */
    public boolean equals(Object o) {
      return getInternalParameterMap().equals(o);
    }


    /**
     * Returns the hash code of the underlying parameter map.
     */
    public int hashCode() {
      return getInternalParameterMap().hashCode();
    }

    private boolean isMultiPartRequest() {
      boolean valueToReturn = false;
      HttpServletRequest servletRequest = portletRequest.getHttpServletRequest();
      String contentType = servletRequest.getContentType();
      // A request counts as multipart only when its content type starts with "multipart/form-data"
      // and the portlet is in MAXIMIZED, RAW or SOLO window state. In any other state the
      // multipart body is ignored.
      if (contentType != null) {
        //is multi-part request
        if (contentType.startsWith("multipart/form-data")) {
          //only in maximized, raw or solo window state
          PortletWindowState  ws = portletRequest.getPortletWindowState();
          if(PortletWindowState.MAXIMIZED.equals(ws) ||
             PortletWindowState.RAW.equals(ws) ||
             PortletWindowState.SOLO.equals(ws)) {
            valueToReturn = true;
          }
        }
      }
      return valueToReturn;
    }

    private MetaStoreServletMultipartRequest getMultiPartRequest() {
      // Callers must have checked isMultiPartRequest first; otherwise this throws
      // IllegalStateException.
      if(!isMultiPartRequest()) {
        throw new IllegalStateException("This is not a multipart request.");
      }
      HttpServletRequest servletRequest = portletRequest.getHttpServletRequest();
      return RequestUtils.getMetaStoreServletMultipartRequest(servletRequest);
    }

    private Map getInternalParameterMap() {
      // The map is built once, on first use, and cached for the life of this view. Changes to the
      // request made afterwards are not seen.
      if (internalParameterMap == null) {
        Map contextParameters;
        // Only the multipart form's own fields are used when the request is multipart and the
        // portlet parameters are empty, or when the window state is not MAXIMIZED.
        // isMultiPartRequest already limits the state to MAXIMIZED, RAW or SOLO. So RAW and SOLO
        // always take this branch, and MAXIMIZED takes it only when the portlet request carries no
        // parameters.
        if(isMultiPartRequest() && (portletRequest.getParameterMap().isEmpty() || !portletRequest.getPortletWindowState().equals(PortletWindowState.MAXIMIZED))) {
          //take only the parameters from the multi-part form

          internalParameterMap = new HashMap();
          portletRequest.getHttpServletRequest();
          //get the parameters from the servlet multi-part request
          MetaStoreServletMultipartRequest multipartRequest = getMultiPartRequest();
          Enumeration multipartParameterNames = multipartRequest.getParameterNames();
          while (multipartParameterNames.hasMoreElements()) {
            String nextParameterName = (String) multipartParameterNames.nextElement();
            internalParameterMap.put(nextParameterName, multipartRequest.getParameterValues(nextParameterName));
          }
        } else {
          internalParameterMap = portletRequest.getParameterMap();

          //context parameters are kept as a request attribute; request parameters override them
          contextParameters = (Map)portletRequest.getHttpServletRequest().getAttribute(CONTENT_CONTEXT_PARAMETERS_ATTR_NAME);
          // Context parameters are layered under the request parameters, so on a duplicate name
          // the request value wins. For example, context {a:[1], b:[2]} plus request {b:[3]} gives
          // {a:[1], b:[3]}.
          if ((contextParameters != null) && (!contextParameters.isEmpty())) {
            // The merge goes into a new HashMap, so the map held in the request attribute is never
            // written to.
            Map actualMapToReturn = new HashMap(contextParameters);
            actualMapToReturn.putAll(internalParameterMap);
            internalParameterMap = actualMapToReturn;
          }
        }
      }
      return internalParameterMap;
    }
  }
}
