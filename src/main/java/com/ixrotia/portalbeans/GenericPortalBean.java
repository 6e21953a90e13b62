/*
 * Base behaviour for portal modules: it holds a module's identity, display settings, string
 * properties and permission state, and builds URLs that lead to the module's views.
 * initFromDescriptor fills the bean from a PortalBeanDescriptor, and later lookups of views,
 * versions, categories and custom permissions go back to that descriptor through descriptorId. The
 * URL methods take one of two paths. When the shared static thread-local holds a
 * PortletPortalPageContext, they build portlet render URLs through PortletURLDataImpl and
 * PortletURLStateImpl. Otherwise they resolve a page through the static view-to-page and
 * page-to-URL mappings and append a query string. Custom permissions live in a
 * CustomAuthorizationSpaceState that runCustomPermissionSyncCheck creates and keeps in line with
 * the descriptor's catalog, and readObject repairs older serialized beans.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebUtils;
import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.common.website.RequestUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.doctype.DocumentType;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.mypage.MyPageConstants;
import com.ixrotia.permission.MultiCatalog;
import com.ixrotia.permission.Permission;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogFinder;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.PermissionsManager;
import com.ixrotia.permission.serializable.SerializablePermissionContext;
import com.ixrotia.portalbeans.portlet.PortletPortalPageContext;
import com.ixrotia.portalbeans.viewutils.MappingFactory;
import com.ixrotia.portalbeans.viewutils.PageIDToURLMapping;
import com.ixrotia.portalbeans.viewutils.ViewToPageMapping;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.threadpool.ThreadPoolSource;
import com.ixrotia.users.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.invocationspi.PortletURLState;
import com.garderen.portal.website.admin.components.c_portlet_management_common.internal.AdminInvocationContextURI;
import com.garderen.portal.website.admin.components.c_portlet_management_common.internal.AdminInvocationContextURIFactory;
import com.garderen.portal.website.enduser.PortalContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public abstract class GenericPortalBean
  implements PortalBean
{
  private static final LogWrapper LOG = new LogWrapper(GenericPortalBean.class, "com.ixrotia.portalbeans");
  /**
   * One holder shared by every bean on a thread. When it holds a PortletPortalPageContext, the URL
   * builders produce portlet render URLs; when it is empty, they use the page mappings. Anything
   * else stored here fails the casts in those methods.
   */
  private static ThreadLocal threadLocal = ThreadPoolSource.createThreadLocal();
  private static final float CURRENT_VERSION = 4.0F;
  /**
   * Together with viewToPageMapping, turns a view ID into a page ID and then into a URL. A view
   * counts as standard when viewToPageMapping yields a page ID for it.
   */
  private static PageIDToURLMapping pageIDToURLMapping = MappingFactory.getDefaultPageIDToURLMapping();
  private static ViewToPageMapping viewToPageMapping = MappingFactory.getDefaultViewToPageMapping();
  private static final long serialVersionUID = 1L;
  private static final String UNDEFINED = "(UNDEFINED)";
  private static final String DEFAULT_CATEGORY = "DEFAULT";
  private static final String ADMIN_CATEGORY = "ADMIN";
  private static final String MANAGER_CATEGORY = "MANAGER";
  public static final String PORTALBEAN_CLASS_IDENTIFIER = "epi:portalbean:epi";
  /**
   * Candidate path segments that getFrameViewURL swaps for "FRAME". The MyPageConstants entries
   * come first and the static block at the end of the class appends four more, so this order
   * decides which one is tried first.
   */
  private static Collection ALL_FRIENDLY_IDS = new ArrayList(MyPageConstants.MYPAGES_ALL_SECONDARY_PAGES);
  private int id;
  private String name;
  private String title;
  private String description;
  private boolean inDefaultProfile = false;
  private String descriptorId;
  /**
   * API version of the bean's layout. setVersion can change it, and syncInternalVersions sets it
   * back to 4.0.
   */
  private float version = 4.0F;
  int internalStateTransferredToDatabase = 1;
  /**
   * Stays -1 until syncInternalVersions copies the descriptor's version into it.
   */
  private int beanVersion = -1;
  /**
   * Created on demand by getPropertyHash, so it can still be null in a bean that has never had a
   * property.
   */
  private Hashtable propertyHash;
  private String category;
  /**
   * Written by setPermissionContext and read by getInternallyStoredPermissionContext.
   * getPermissionContext does not read it and asks PermissionsManager instead.
   */
  protected PermissionContext permissionContext;
  private int width;
  private String widthDescription;
  /**
   * Transient, so after deserialization servletConfig stays null until init is called again.
   */
  private transient PermissionCatalog fullPermissionCatalog;
  private transient ServletConfig servletConfig;
  private Date createdDate = new Date();
  private int ownerID = -1;
  private String ownerName = "";
  private String displayCategoryID = "";
  private String stringID;
  private String uid;
  private String guid;
  private boolean widthEditable = true;
  private boolean chromeDisplayed = true;
  private boolean selectable = true;
  /**
   * readObject uses a value below 1 to detect an older stream and apply a one-time flag repair.
   */
  private int __internalSerializationState = 1;
  /**
   * Null until runCustomPermissionSyncCheck creates it. getCustomAuthorizationSpace dereferences
   * it without a check, so the sync must run first.
   */
  private CustomAuthorizationSpaceState customAuthorizationSpaceState = null;
  private boolean editable = true;
  private boolean minimizable = true;
  private boolean required = false;
  private boolean enabled = false;

  public int getID()
  {
    return this.id;
  }

  /**
   * Logs a warning with a filled-in stack trace and leaves the id unchanged. Inside this class,
   * the id is assigned only through primeID.
   */
  public void setID(int id)
  {
    LOG.warning("[GenericPortalBean] PortalBean.setID(int) is no longer supported.", new UnsupportedOperationException("PortalBean.setID(int) is no longer supported.").fillInStackTrace());
  }

  public void setStringID(String id)
  {
    this.stringID = id;
  }

  public String getStringID()
  {
    return this.stringID;
  }

  /**
   * Returns the guid field, which primeUID sets. The uid field is not read here.
   */
  public String getUID()
  {
    return this.guid;
  }

  void primeUID(String uid)
  {
    this.guid = uid;
  }

  void primeID(int id)
  {
    this.id = id;
  }

  public String getUIDType() {
    return "Modules";
  }

  public void init(ServletConfig servletConfig) {
    this.servletConfig = servletConfig;
  }

  /**
   * Primes the UID only when the descriptor supplies a non-empty singleton UID. A failure to build
   * the string ID or to set up custom permissions is logged and not thrown, so the bean can finish
   * initialising with a null string ID or with no custom authorization state.
   */
  public void initFromDescriptor(PortalBeanDescriptor descriptor) throws PortalBeanObsoleteException {
    if (!StringUtils.isEmpty(descriptor.getSingletonUID()))
      primeUID(descriptor.getSingletonUID());
    this.name = descriptor.getName();
    this.title = descriptor.getTitle();
    this.description = descriptor.getDescription();
    this.widthEditable = descriptor.widthEditable();
    this.descriptorId = descriptor.getDescriptorID();
    this.chromeDisplayed = descriptor.getChromeDisplayed();
    this.selectable = descriptor.getSelectable();
    try {
      // Runs after descriptorId is set because the permission sync below reads the custom catalog
      // through getDescriptor, which needs descriptorId.
      setStringID(PortalBeanManager.createBeanStringID(this));
    } catch (SQLException e) {
      LOG.error("GenericPortalBean:cannot make uid", e);
    }
    try
    {
      // Passing save=false creates or aligns the custom authorization state in memory without
      // persisting the bean.
      runCustomPermissionSyncCheck(false, null);
    } catch (Exception e) {
      LOG.error("GenericPortalBean:cannot set up custom permissions", e);
    }

    this.descriptorId = descriptor.getDescriptorID();
    this.category = descriptor.getCategory();
    this.width = descriptor.getWidth();
    this.displayCategoryID = descriptor.getDisplayCategoryID();
    this.widthDescription = descriptor.getWidthDescription();
    descriptor.applyFields(this);
    descriptor.applyProperties(this);

    // Must run last and needs a resolvable descriptorId. getDescriptor returns null for an empty
    // ID, and calling getVersion on that null throws NullPointerException.
    syncInternalVersions();
  }

  public void destroy()
  {
  }

  public void sessionBegin(HttpSession session)
  {
  }

  public void sessionEnd(HttpSession session)
  {
  }

  public abstract PortalBeanView getView(PortalPageContext paramPortalPageContext);

  /**
   * A subclass supplies the view. Security is checked before any request data reaches the view,
   * and a failed check ends the call with its exception. The first value of each request parameter
   * is then copied into the view's attributes. A null view is returned as is, without a check.
   */
  public final PortalBeanView createView(PortalPageContext context)
    throws PortalBeanException
  {
    PortalBeanView view = getView(context);
    if (view != null) {
      view.checkSecurity();
      Enumeration names = RequestUtils.getParameterNames(context.getRequest());
      while (names.hasMoreElements()) {
        String name = (String) names.nextElement();
        String value = RequestUtils.getFirstParameterValue(context.getRequest(), name);
        if (value != null)
          view.setAttribute(name, value);
      }
    }
    return view;
  }

  public ServletConfig getServletConfig() {
    return this.servletConfig;
  }

  public void service(ServletRequest req, ServletResponse res)
    throws ServletException, IOException
  {
  }

  public String getServletInfo()
  {
    return null;
  }

  public String getName()
  {
    // A null name falls back to the overridable default, so callers never see null unless a
    // subclass default returns it.
    if (this.name == null) {
      return getDefaultName();
    }
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getTitle()
  {
    if (this.title == null) {
      return getDefaultTitle();
    }
    // A stored title is cut down to 255 characters, while a missing title comes from
    // getDefaultTitle without truncation.
    return com.garderen.portal.util.StringUtils.truncate(this.title, 255, true);
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getDescription()
  {
    if (this.description == null) {
      return getDefaultDescription();
    }
    return com.garderen.portal.util.StringUtils.truncate(this.description, 255, true);
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public int getWidth()
  {
    return this.width;
  }

  public String getWidthDescription()
  {
    return this.widthDescription;
  }

  public void setWidthDescription(String widthDescription)
  {
    this.widthDescription = widthDescription;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public String getClassName()
  {
    return getClass().getName();
  }

  public String getDescriptorID()
  {
    return this.descriptorId;
  }

  /**
   * Returns null when descriptorId is null or empty. getVersion, syncInternalVersions and toString
   * dereference the result without checking it.
   */
  public PortalBeanDescriptor getDescriptor()
  {
    PortalBeanDescriptor descriptor = null;
    if (!StringUtils.isEmpty(this.descriptorId))
      descriptor = PortalBeanDescriptor.getDescriptor(this.descriptorId);
    return descriptor;
  }

  /**
   * Returns null when no page can be found for the view.
   */
  public String getBaseViewURL(String viewID)
  {
    ViewInfo viewInfo = null;
    String pageID = null;
    String baseViewURL = null;

    // Non-portlet path. A view the descriptor declares uses its own preferred page. An undeclared
    // view falls back to the static mapping only when the descriptor declares no root views at
    // all.
    if (null == threadLocal.get())
    {
      if ((viewInfo = getViewInfo(viewID)) != null) {
        if ((pageID = viewInfo.getPreferredPageID()) != null)
          baseViewURL = getPageURL(pageID);
      }
      else if ((getRootViewInfos().length <= 0) && (isStandardView(viewID)))
      {
        baseViewURL = getPageURL(getPreferredPageID(viewID));
      }
    } else {
      // Portlet path: the mode comes from the render request, defaults to VIEW, and decides which
      // view a null viewID stands for.
      PortletPortalPageContext context = (PortletPortalPageContext)threadLocal.get();
      PortletMode portletMode = context.getPortletRenderRequest().getPortletMode();

      if (portletMode == null) {
        portletMode = PortletMode.VIEW;
      }
      viewID = getViewIDForPortletMode(viewID, portletMode);
      PortletWindowState windowState = getPortletWindowState(viewID);

      PortletURLDataImpl urlData = new PortletURLDataImpl(portletMode, windowState);
      // Of these views, only the three edit-related view IDs are carried as a viewID parameter on
      // the base render URL; other views rely on mode and window state alone.
      if (viewID.equals("ADMIN_BEAN_EDIT_PROCESS_VIEW"))
        urlData.setParameter("viewID", "ADMIN_BEAN_EDIT_PROCESS_VIEW");
      else if (viewID.equals("USER_BEAN_EDIT_VIEW"))
        urlData.setParameter("viewID", "USER_BEAN_EDIT_VIEW");
      else if (viewID.equals("USER_BEAN_EDIT_PROCESS_VIEW")) {
        urlData.setParameter("viewID", "USER_BEAN_EDIT_PROCESS_VIEW");
      }

      PortletURLState state = new PortletURLStateImpl(urlData);
      baseViewURL = context.getPortletRenderResponse().createRenderURL(state);
    }

    return baseViewURL;
  }

  public String getFullViewURL(String viewID)
  {
    return getFullViewURL(viewID, null, null);
  }

  public String getFullViewURL(String viewID, Hashtable getParams)
  {
    return getFullViewURL(viewID, getParams, null);
  }

  /**
   * Takes one of three branches. The first is a portlet render URL for this bean. The second is a
   * portlet URI for a different bean on the same portlet page. The third is a page URL with a
   * query string, used when no portlet context exists or the caller supplies nonPreferredPageURL.
   */
  public String getFullViewURL(String viewID, Hashtable getParams, String nonPreferredPageURL)
  {
    String baseViewURL = null;
    String fullViewURL = null;
    Hashtable fullParams = null;

    if ((null != threadLocal.get()) && (nonPreferredPageURL == null))
    {
      PortletPortalPageContext context = (PortletPortalPageContext)threadLocal.get();
      // The context's requested bean UID must not be null here. The comparison picks whether this
      // bean is the one being rendered.
      if (context.getRequestPortalBeanUID().equals(getUID())) {
        PortletWindowState windowState = null;
        PortletMode portletMode = context.getPortletRenderRequest().getPortletMode();
        portletMode = getPortletModeFromViewID(viewID, portletMode);

        // getParams is cloned, so the caller's table is not changed when viewID is added.
        if (getParams != null)
          fullParams = (Hashtable)getParams.clone();
        else {
          fullParams = new Hashtable();
        }

        viewID = getViewIDForPortletMode(viewID, portletMode);

        // A caller-supplied viewID parameter wins over the resolved view ID, although the window
        // state is still taken from the resolved view ID.
        if (!fullParams.containsKey("viewID"))
          fullParams.put("viewID", viewID);
        windowState = getPortletWindowState(viewID);
        PortletURLDataImpl urlData = new PortletURLDataImpl(portletMode, windowState);

        if (!"FRAME_VIEW".equals(viewID)) {
          Iterator i = fullParams.entrySet().iterator();
          while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            if ((entry.getKey() != null) && (entry.getValue() != null)) {
              urlData.setParameter(entry.getKey().toString(), entry.getValue());
            }
          }

          PortletURLStateImpl portletURLStateImpl = new PortletURLStateImpl(urlData);
          fullViewURL = context.getPortletRenderResponse().createRenderURL(portletURLStateImpl);
          return fullViewURL;
        }
        // Frame views return from getFrameViewURL, which rewrites the page segment of the path.
        fullViewURL = getFrameViewURL(fullParams, urlData);
      } else {
        fullParams = new Hashtable();

        // Hashtable values are never null, so toString is reached only for real values. Each value
        // is wrapped as a one-element String[], the shape createPortletURI receives.
        if (getParams != null) {
          Iterator entrySetIterator = getParams.entrySet().iterator();
          while (entrySetIterator.hasNext()) {
            Map.Entry nextEntry = (Map.Entry)entrySetIterator.next();
            String nextKey = (String)nextEntry.getKey();
            Object nextValue = nextEntry.getValue();
            if ((nextValue instanceof String[]))
              fullParams.put(nextKey, nextValue);
            else
            {
              fullParams.put(nextKey, new String[] { nextValue.toString() });
            }
          }
        }

        if (viewID == null)
          viewID = "MY_PORTAL_VIEW";
        if (!fullParams.containsKey("viewID")) {
          fullParams.put("viewID", new String[] { viewID });
        }
        // With no PortalContext on the page, the result is an empty string instead of a URL.
        PortalContext currentPortalContext = EndUserUtils.getPortalContext(context.getTruePageContext());
        if (currentPortalContext == null)
          fullViewURL = "";
        else
          fullViewURL = currentPortalContext.createPortletURI(getStringID(), "view", fullParams).toString();
      }
    }
    else
    {
      if (nonPreferredPageURL == null)
        baseViewURL = getBaseViewURL(viewID);
      else {
        baseViewURL = nonPreferredPageURL;
      }
      if (baseViewURL != null)
      {
        // The front door is the page mapped to MY_PORTAL_VIEW, compared without regard to case.
        // URLs that point there get no beanID.
        boolean isFrontDoor = baseViewURL.equalsIgnoreCase(getPageURL(getPreferredPageID("MY_PORTAL_VIEW")));

        if (getParams != null)
          fullParams = (Hashtable)getParams.clone();
        else
          fullParams = new Hashtable();
        // Standard views are identified by their page, so only non-standard views need a viewID
        // parameter. For example, a non-standard view "X" on base "/portal/page" with no params
        // gets viewID=X and beanID=<id> added.
        if ((!fullParams.containsKey("viewID")) && (!isStandardView(viewID)))
        {
          fullParams.put("viewID", viewID);
        }
        if ((!isFrontDoor) && (!fullParams.containsKey("beanID")))
        {
          fullParams.put("beanID", Integer.toString(this.id));
        }
        fullViewURL = WebUtils.addQueryString(baseViewURL, fullParams);
      }
      else {
        fullViewURL = WebUtils.addQueryString(baseViewURL, null);
      }
    }

    return fullViewURL;
  }

  private static boolean isStandardView(String viewID)
  {
    return getPreferredPageID(viewID) != null;
  }

  private static String getPageURL(String pageID)
  {
    return pageIDToURLMapping.getURL(pageID);
  }

  private static String getPreferredPageID(String viewID)
  {
    return viewToPageMapping.getPageID(viewID);
  }

  /**
   * Every parameter except one named "URL" (matched without regard to case) goes into the render
   * URL data. The result keeps only the path part of that render URL, before its '?', followed by
   * the URL parameter as its query, so the render URL must contain a '?'.
   */
  private String getFrameViewURL(Map fullParams, PortletURLDataImpl urlData)
  {
    Hashtable urlTable = new Hashtable();
    PortletPortalPageContext context = (PortletPortalPageContext)threadLocal.get();

    Iterator i = fullParams.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry entry = (Map.Entry)i.next();
      if ((entry.getKey() != null) && (entry.getValue() != null)) {
        if ("URL".equalsIgnoreCase(entry.getKey().toString()))
          urlTable.put(entry.getKey(), entry.getValue());
        else {
          urlData.setParameter(entry.getKey().toString(), entry.getValue());
        }
      }
    }

    PortletURLStateImpl portletURLStateImpl = new PortletURLStateImpl(urlData);
    String fullViewURL = context.getPortletRenderResponse().createRenderURL(portletURLStateImpl);

    String baseString = fullViewURL.substring(0, fullViewURL.indexOf("?"));
    fullViewURL.substring(fullViewURL.indexOf("?"), fullViewURL.length());

    // Swap the first friendly page ID found in the path for the frame page.
    Iterator friendlyIDs = ALL_FRIENDLY_IDS.iterator();
    boolean replaced = false;
    while ((friendlyIDs.hasNext()) && (!replaced)) {
      String friendlyID = (String)friendlyIDs.next();
      if ((friendlyID != null) && (friendlyID != "") && (baseString.indexOf(friendlyID) != -1)) {
        baseString = StringUtils.replace(baseString, friendlyID, "FRAME");
        replaced = true;
      }
    }

    fullViewURL = baseString;
    fullViewURL = WebUtils.addQueryString(fullViewURL, urlTable);

    return fullViewURL;
  }

  /**
   * The base is the portal's "binary" display URI. When no PortalContext exists, the admin
   * invocation URI for this context path and scheme is used instead, with admin_preview=true added
   * if a portlet context is rendering in VIEW mode.
   */
  public String getBinaryViewURL(PortalPageContext context, String viewID, String extraPathInfo, Hashtable getParams)
  {
    String portalBaseURI;
    PortalContext currentPortalContext = EndUserUtils.getPortalContext(context.getTruePageContext());
    if (currentPortalContext != null)
    {
      portalBaseURI = currentPortalContext.createDisplayURI("binary").toString();
    }
    else
    {
      AdminInvocationContextURIFactory adminInvocationContextFactory = AdminInvocationContextURIFactory.getInstance();
      HttpServletRequest servletRequest = (HttpServletRequest)context.getTruePageContext().getRequest();
      String contextRoot = servletRequest.getContextPath();
      boolean requestIsSecure = servletRequest.isSecure();
      AdminInvocationContextURI adminPortalBaseURI = adminInvocationContextFactory.getAdminInvocationContextURI(contextRoot, requestIsSecure);
      PortletPortalPageContext portletPortalPageContext = (PortletPortalPageContext)threadLocal.get();

      if (portletPortalPageContext != null) {
        PortletMode currentMode = portletPortalPageContext.getPortletRenderRequest().getPortletMode();
        if (PortletMode.VIEW.equals(currentMode)) {
          adminPortalBaseURI.setParameter("admin_preview", "true");
        }
      }
      portalBaseURI = adminPortalBaseURI.toString();
    }

    // Searches for '?' and finds the last character of the path. With no '?', the path ends before
    // ";jsessionid", or at the end of the string if that is absent too. A '?' at index 0 gives -1
    // and is treated like no '?'.
    int endOfPathInfoIndex = portalBaseURI.indexOf(63) - 1;
    if (endOfPathInfoIndex < 0) {
      int indexOfJSessionID = portalBaseURI.indexOf(";jsessionid");
      if (indexOfJSessionID != -1)
        endOfPathInfoIndex = indexOfJSessionID - 1;
      else {
        endOfPathInfoIndex = portalBaseURI.length() - 1;
      }
    }
    String nonQueryStringPortalBaseURI = portalBaseURI.substring(0, endOfPathInfoIndex + 1);

    StringBuffer binaryURL = new StringBuffer(nonQueryStringPortalBaseURI);
    if (!nonQueryStringPortalBaseURI.endsWith("/"))
    {
      binaryURL.append("/");
    }
    // The path is built as base, "/", the servlet's base URI, the UID, the view ID and then
    // extraPathInfo. Any session or query suffix is put back after it. For example,
    // "h/p/binary?a=1" becomes "h/p/binary/<base><uid>/<view>/<extra>?a=1", and getParams is added
    // after that.
    binaryURL.append(PortalBeanServlet.getBaseURI());
    binaryURL.append(getUID()).append('/');
    binaryURL.append(viewID).append('/');
    if (extraPathInfo != null)
    {
      binaryURL.append(extraPathInfo);
    }
    if (portalBaseURI.length() > endOfPathInfoIndex + 1) {
      binaryURL.append(portalBaseURI.substring(endOfPathInfoIndex + 1));
    }
    return WebUtils.addQueryString(binaryURL.toString(), getParams);
  }

  public String getViewURL(String viewID)
  {
    return getViewURL(viewID, null, new Hashtable());
  }

  public String getViewURL(String viewID, Hashtable extraVals)
  {
    return getViewURL(viewID, null, extraVals);
  }

  public String getViewURL(String viewID, String subViewID)
  {
    return getViewURL(viewID, subViewID, null);
  }

  /**
   * A non-null subViewID is stored as viewID in the caller's own table, which getFullViewURL then
   * keeps. For example, getViewURL("A", "B") yields a URL for view A that carries viewID=B.
   */
  public String getViewURL(String viewID, String subViewID, Hashtable extraVals)
  {
    String baseURL = null;
    String viewURL = null;

    if (extraVals == null)
    {
      extraVals = new Hashtable();
    }
    if (subViewID != null)
    {
      extraVals.put("viewID", subViewID);
    }
    // If the static holder itself is null, the base URL comes from the system property
    // "portal.view.<viewID>", and the result is null when that property is unset. Otherwise every
    // call goes through getFullViewURL.
    if (null == threadLocal)
    {
      if ((baseURL = System.getProperty(new StringBuffer().append("portal.view.").append(viewID).toString())) != null)
      {
        viewURL = WebUtils.addQueryString(baseURL, extraVals);
      }
    }
    else viewURL = getFullViewURL(viewID, extraVals);

    return viewURL;
  }

  public String getViewURLWithId(String viewID)
  {
    return getViewURLWithId(viewID, null, null);
  }

  public String getViewURLWithId(String viewID, Hashtable extraVals)
  {
    return getViewURLWithId(viewID, null, extraVals);
  }

  public String getViewURLWithId(String viewID, String subViewID)
  {
    return getViewURLWithId(viewID, subViewID, null);
  }

  public String getViewURLWithId(String viewID, String subViewID, Hashtable extraVals)
  {
    if (extraVals == null) {
      extraVals = new Hashtable();
    }
    // Always overwrites any beanID the caller supplied, and writes into the caller's table when
    // one is given. Because the key is present, getFullViewURL keeps it even for front-door URLs.
    extraVals.put("beanID", String.valueOf(getID()));
    return getViewURL(viewID, subViewID, extraVals);
  }

  public boolean isInDefaultProfile()
  {
    return this.inDefaultProfile;
  }

  public void setInDefaultProfile(boolean inDefaultProfile) {
    this.inDefaultProfile = inDefaultProfile;
  }

  public boolean isChromeDisplayed() {
    return this.chromeDisplayed;
  }

  public void setChromeDisplayed(boolean chromeDisplayed) {
    this.chromeDisplayed = chromeDisplayed;
  }

  public boolean isSelectable() {
    return this.selectable;
  }

  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }

  /**
   * Returns false when the permission ID is not in the bean's current permission context.
   */
  protected boolean getPermission(User user, String permissionID)
  {
    PermissionContext cont = getPermissionContext();
    Permission permission = cont.getPermission(permissionID);
    return (null != permission) && (permission.isPermitted(user));
  }

  /**
   * A groupID of -1 sets the everyone flag. Other IDs add or remove that group, and an unknown
   * permission ID is ignored without notice.
   */
  protected void setPermission(int groupID, String permissionID, boolean hasPerm)
  {
    PermissionContext cont = getPermissionContext();
    Permission permission = cont.getPermission(permissionID);
    if (null != permission)
      if (groupID == -1)
        permission.setEveryonePermitted(hasPerm);
      else if (hasPerm)
        permission.addGroup(groupID);
      else
        permission.removeGroup(groupID);
  }

  public String getDefaultName()
  {
    return "Unnamed";
  }

  public String getDefaultTitle()
  {
    return "Untitled";
  }

  public String getDefaultDescription()
  {
    return "";
  }

  /**
   * A null name or value is logged and skipped, since Hashtable would throw on either.
   */
  public void setProperty(String propertyName, String propertyValue)
  {
    if ((propertyName != null) && (propertyValue != null))
      getPropertyHash().put(propertyName, propertyValue);
    else
      LOG.error(new StringBuffer().append("ERROR: GenericPortalBean.setProperty():  name or value input is null.  Name: [").append(propertyName).append("].  Value: [").append(propertyValue).append("].").toString());
  }

  /**
   * Values are cast to String. A non-string entry placed through getPropertyHash makes the cast
   * fail, which is logged, and null is returned.
   */
  public String getProperty(String propertyName)
  {
    String propertyValue = null;
    if (propertyName != null) {
      try {
        propertyValue = (String)getPropertyHash().get(propertyName);
      } catch (Exception e) {
        LOG.error(new StringBuffer().append("Error in GenericPortalBean.getProperty(), property name: [").append(propertyName).append("].").toString(), e);
      }
    }
    return propertyValue;
  }

  public String removeProperty(String propertyName) {
    String propVal = null;
    if (propertyName != null) {
      try {
        propVal = (String)getPropertyHash().remove(propertyName);
      } catch (Exception e) {
        LOG.error(new StringBuffer().append("ERROR removing PortalBean property named [").append(propertyName).append("]").toString(), e);
      }

    }

    return propVal;
  }

  /**
   * Iterates over a sorted copy of the keys, so later property changes do not affect the
   * enumeration.
   */
  public Enumeration getPropertyNames() {
    SortedSet set = new TreeSet(getPropertyHash().keySet());
    return Collections.enumeration(set);
  }

  public int getNumProperties()
  {
    return getPropertyHash().size();
  }

  public int getVersion()
  {
    // Reads the descriptor's current version. It can differ from getInternalVersion, which holds
    // the version seen at the last sync.
    return getDescriptor().getVersion();
  }

  void syncInternalVersions()
  {
    this.beanVersion = getDescriptor().getVersion();
    this.version = 4.0F;
  }

  protected int getInternalVersion()
  {
    return this.beanVersion;
  }

  public void setVersion(float version)
  {
    this.version = version;
  }

  /**
   * A new MultiCatalog is built on each call from the standard catalog and this bean's custom
   * catalog. The custom catalog is null when no descriptor is found.
   */
  public PermissionCatalog getFullPermissionCatalog() {
    MultiCatalog catalog = new MultiCatalog();
    catalog.addCatalog(PortalBeanManager.getStandardPermissionCatalog());
    catalog.addCatalog(getCustomPermissionCatalog());
    return catalog;
  }

  public PermissionCatalog getCustomPermissionCatalog() {
    PortalBeanDescriptor descriptor = getDescriptor();
    if (descriptor != null) {
      return descriptor.getCustomPermissionCatalog();
    }
    return null;
  }

  /**
   * The finder asks the bean for its catalog on each lookup, so the context follows the
   * descriptor's current catalog.
   */
  protected PermissionContext makeDefaultPermissionContext() {
    PermissionCatalogFinder finder = new BeanCatalogFinder(this);
    return new SerializablePermissionContext(finder);
  }

  protected void setPermissionContext(PermissionContext pc) {
    this.permissionContext = pc;
  }

  public boolean supportsView(String viewID)
  {
    return supportsView(viewID, (DocumentType)null);
  }

  /**
   * A view the descriptor does not declare is unsupported. A null document type accepts any
   * declared view.
   */
  public boolean supportsView(String viewID, DocumentType documentType)
  {
    ViewInfo viewInfo = getViewInfo(viewID);
    if (viewInfo == null)
    {
      return false;
    }
    if (documentType == null)
    {
      return true;
    }
    return viewInfo.supportsDocumentType(documentType);
  }

  /**
   * Document type support is judged only against MY_PORTAL_VIEW.
   */
  public boolean supportsDocumentType(DocumentType documentType)
  {
    if (documentType == null)
    {
      return false;
    }
    return supportsView("MY_PORTAL_VIEW", documentType);
  }

  public Set getSupportedDocumentTypes()
  {
    ViewInfo viewInfo = getViewInfo("MY_PORTAL_VIEW");
    if (viewInfo == null)
    {
      return new HashSet();
    }
    return viewInfo.getSupportedDocumentTypes();
  }

  public MetaStoreFolder getAdminFolder()
  {
    MetaStore metastore = MetaStore.getDefaultMetaStore();
    MetaStoreFolder beansFolder = metastore.getBeanFolder();
    // The folder is keyed by the numeric ID, not by the UID or string ID.
    MetaStoreFolder adminFolder = beansFolder.getFolder(String.valueOf(getID()), true);

    return adminFolder;
  }

  public void save()
    throws PortalBeanPersistificationException
  {
    PortalBeanManager.saveBean(this);
  }

  public boolean isObsolete()
  {
    return false;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  /**
   * The category field set by setCategory and initFromDescriptor is not read here. The result is
   * the descriptor's non-empty category, or "DEFAULT".
   */
  public String getCategory() {
    PortalBeanDescriptor pbd = getDescriptor();
    if ((pbd != null) && (!StringUtils.isEmpty(pbd.getCategory())))
    {
      return pbd.getCategory();
    }
    return "DEFAULT";
  }

  public boolean isAdmin() {
    return getCategory().equalsIgnoreCase("ADMIN");
  }

  public boolean isManagerModule() {
    return getCategory().equalsIgnoreCase("MANAGER");
  }

  public boolean hasPermission(User user) {
    boolean permit = false;
    try {
      // Non-admin modules are open to every user without consulting the user, so a null user is
      // allowed. Admin modules require an admin user, and any exception, such as a null user,
      // yields false.
      permit = (!isAdmin()) || (user.isAdmin());
    } catch (Exception e) {
      LOG.error("GenericPortalBean.hasPermission()", e);
      permit = false;
    }
    return permit;
  }

  public PortalBean convertTo()
  {
    LOG.error(new StringBuffer().append("Bean did not require conversion, but convertTo() was called. ").append(toString()).toString());
    return this;
  }

  /**
   * Name, title and description go through the getters, so the target gets defaults and
   * 255-character truncation, not the raw fields. GenericPortalBean targets also get the UID, id
   * and internal state. The property table is copied into a new Hashtable, while the authorization
   * state and created date are shared by reference. descriptorId is not copied.
   */
  protected void copyInto(PortalBean bean)
  {
    bean.setName(getName());
    bean.setTitle(getTitle());
    bean.setDescription(getDescription());
    bean.setStringID(getStringID());
    bean.setDisplayCategoryID(getDisplayCategoryID());
    bean.setWidth(getWidth());
    bean.setWidthDescription(getWidthDescription());
    bean.setOwnerID(getOwnerID());
    bean.setOwnerName(getOwnerName());
    bean.setChromeDisplayed(isChromeDisplayed());
    bean.setSelectable(isSelectable());
    if ((bean instanceof GenericPortalBean))
    {
      GenericPortalBean gpb = (GenericPortalBean)bean;
      gpb.primeUID(getUID());
      gpb.primeID(getID());
      gpb.customAuthorizationSpaceState = this.customAuthorizationSpaceState;

      gpb.createdDate = this.createdDate;
      if (this.propertyHash != null)
      {
        gpb.propertyHash = new Hashtable(this.propertyHash);
      }
      gpb.widthEditable = this.widthEditable;
      gpb.internalStateTransferredToDatabase = this.internalStateTransferredToDatabase;
      gpb.__internalSerializationState = this.__internalSerializationState;
    }
    bean.setInDefaultProfile(isInDefaultProfile());

    LOG.info(new StringBuffer().append("Converted ").append(getClass().getName()).append(" to ").append(bean.toString()).toString());
  }

  public float getAPIVersion()
  {
    return this.version;
  }

  public void upgrade() throws PortalBeanObsoleteException
  {
  }

  public void upgradePermissionContext() {
    if (this.version < 3.0F);
  }

  public String toString()
  {
    // Calls getVersion, so it needs a resolvable descriptor, and convertTo and copyInto log
    // through it.
    return new StringBuffer().append("Bean id=").append(getID()).append(",class=").append(getClassName()).append(",name=").append(getName()).append(",title=").append(getTitle()).append(",version=").append(getVersion()).append(" ").append(getDescription()).toString();
  }

  /**
   * Lazily creates the table, so subclasses and property methods never receive null.
   */
  protected Hashtable getPropertyHash()
  {
    if (this.propertyHash == null) {
      this.propertyHash = new Hashtable();
    }
    return this.propertyHash;
  }

  /**
   * Looks the descriptor up directly from descriptorId, skipping the empty-ID check that
   * getDescriptor makes.
   */
  public ViewInfo[] getRootViewInfos()
  {
    return PortalBeanDescriptor.getDescriptor(this.descriptorId).getViewInfos();
  }

  public ViewInfo getViewInfo(String viewID)
  {
    return PortalBeanDescriptor.getDescriptor(this.descriptorId).getViewInfo(viewID);
  }

  /**
   * Returns null by default. createView calls the single-argument getView, not this overload.
   */
  public PortalBeanView getView(PortalPageContext context, ViewFilter filter)
  {
    return null;
  }

  public void setDisplayCategoryID(String id)
  {
    this.displayCategoryID = id;
  }

  public String getDisplayCategoryID()
  {
    return this.displayCategoryID;
  }

  public Date getCreatedDate()
  {
    return this.createdDate;
  }

  public void setOwnerID(int ownerID) {
    this.ownerID = ownerID;
  }

  public int getOwnerID() {
    return this.ownerID;
  }

  public void setOwnerName(String name) {
    this.ownerName = name;
  }

  public String getOwnerName() {
    return this.ownerName;
  }

  /**
   * Asked from PermissionsManager on each call, using the class identifier constant and the string
   * ID, with a newly built full catalog. A null string ID, as left by a failed initFromDescriptor,
   * is passed through unchanged.
   */
  public PermissionContext getPermissionContext()
  {
    PermissionsManager permissionsManager = PermissionsManager.getInstance();
    return permissionsManager.getPermissionContext(getFullPermissionCatalog(), "epi:portalbean:epi", getStringID());
  }

  public boolean widthEditable()
  {
    return this.widthEditable;
  }

  public SortedSet getAllLocalizationKeys()
  {
    SortedSet set = new TreeSet();
    set.add("title");
    set.add("description");
    return set;
  }

  public SortedSet getLocalizationKeysByView(String viewID)
  {
    // Returns null for an undeclared view and an empty set for a declared one.
    if (getViewInfo(viewID) == null) {
      return null;
    }
    return new TreeSet();
  }

  public boolean hasEndUserPermissions()
  {
    return true;
  }

  public AuthorizationSpace getAuthorizationSpace(String spaceType)
    throws AuthorizationSpaceException
  {
    // Only "std" (the shared "module" space) and "cst" (this bean's custom space) are accepted. A
    // null or other value throws IllegalArgumentException.
    if ((spaceType == null) || (!spaceType.equals("std")) && (!spaceType.equals("cst")))
    {
      throw new IllegalArgumentException("called getAuthorizationSpace(String) with a null or invalid parameter.");
    }

    AuthorizationSpace spaceToReturn = null;
    if (spaceType.equals("cst")) {
      spaceToReturn = getCustomAuthorizationSpace();
    } else {
      AuthorizationManager am = AuthorizationManager.getAuthorizationManager();
      try {
        spaceToReturn = am.getAuthorizationSpace("module");
      } catch (AuthorizationSpaceException e) {
        LOG.error(new StringBuffer().append("GenericPortalBean.getAuthorizationSpace() - error=").append(e.getMessage()).toString());
      }
    }
    // Errors caught below, and a null custom space, both end here as an
    // AuthorizationSpaceException naming the requested type.
    if (spaceToReturn == null) {
      StringBuffer errorMessage = new StringBuffer("Authorization space of type, ");

      errorMessage.append(spaceType);
      errorMessage.append(", does not exist for Portalbeans.");
      throw new AuthorizationSpaceException(errorMessage.toString());
    }
    return spaceToReturn;
  }

  public final boolean isAuthorized(PageContext pageContext, String permissionID)
  {
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    // getSession() creates a session if the request has none, and the site ID is resolved from it.
    HttpSession session = request.getSession();
    Site currentSite = SiteManager.getInstance().getSite(SessionUtils.getSiteID(session, request));
    try {
      // A JspException from the permission check is swallowed and reported as not authorized.
      return EndUserUtils.isPermitted(pageContext, this, permissionID, currentSite);
    } catch (JspException jspex) {
    }
    return false;
  }

  AuthorizationSpace getCustomAuthorizationSpace()
  {
    try
    {
      // Requires runCustomPermissionSyncCheck to have created the state. Otherwise this throws
      // NullPointerException, which the catch does not handle.
      return this.customAuthorizationSpaceState.getAuthorizationSpace();
    } catch (AuthorizationSpaceException ase) {
      LOG.error("[GenericPortalBean].[getCustomAuthorizationSpace] Error during authorization space retrieval.", ase);
    }return null;
  }

  public Collection getChildShareableRepositoryElements()
  {
    // Holds null when the descriptor cannot be resolved.
    return Collections.singleton(getDescriptor());
  }

  protected boolean customAuthorizationSpaceStateMatchesCurrentPermissionSet(CustomAuthorizationSpaceState customAuthorizationSpaceState)
    throws AuthorizationSpaceException
  {
    return customAuthorizationSpaceState.matchesPermissionSet(getDescriptor());
  }

  /**
   * Handles three cases. With no state yet, it creates one from the custom catalog. With a state
   * that no longer matches the descriptor's permission set, it builds a new one, carries over
   * matching permissions, installs it and destroys the old space. With a matching state, it does
   * nothing. The result is true only when save was requested and the state changed.
   */
  protected synchronized boolean runCustomPermissionSyncCheck(boolean save, PortalBeanManager.PortalBeanUIDManager uidManager)
    throws AuthorizationException, PortalBeanPersistificationException
  {
    boolean saved = false;
    if (this.customAuthorizationSpaceState == null) {
      this.customAuthorizationSpaceState = CustomAuthorizationSpaceState.createCustomAuthorizationSpaceState(getCustomPermissionCatalog());

      if (save) {
        // The new state is in place before saving, so the persisted bean already holds it. A
        // supplied uidManager saves in place of save().
        if (uidManager != null)
        {
          uidManager.save(this);
        } else {
          save();
        }
        saved = true;
      }
    }
    else if (!customAuthorizationSpaceStateMatchesCurrentPermissionSet(this.customAuthorizationSpaceState)) {
      synchronized (this) {
        LOG.info(new StringBuffer().append("[GenericPortalBean].[runCustomPermissionSyncCheck] Synchronizing permissions for bean [").append(getUID()).append("] of type [").append(getDescriptorID()).append("]").toString());

        CustomAuthorizationSpaceState oldCustomAuthorizationSpaceState = this.customAuthorizationSpaceState;

        CustomAuthorizationSpaceState newCustomAuthorizationSpaceState = CustomAuthorizationSpaceState.createCustomAuthorizationSpaceState(getCustomPermissionCatalog());

        // Permissions from the old space are copied into the new one before the swap, so grants
        // still present in the catalog survive the change.
        newCustomAuthorizationSpaceState.loadMatchingPermissionsFromPreviousSpace(this, oldCustomAuthorizationSpaceState);
        this.customAuthorizationSpaceState = newCustomAuthorizationSpaceState;
        if (save) {
          if (uidManager != null)
          {
            uidManager.save(this);
          } else {
            save();
          }
          saved = true;
        }
        // The old space is destroyed only after the new state is installed and, if requested,
        // saved.
        AuthorizationManager.getAuthorizationManager(); oldCustomAuthorizationSpaceState.destroySpace(this);
      }
    }
    return saved;
  }

  PermissionContext getInternallyStoredPermissionContext()
  {
    return this.permissionContext;
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();

    // Streams without a created date get the deserialization time.
    if (this.createdDate == null) {
      this.createdDate = new Date();
    }

    // For an older stream, the case where chrome and selection are both off is reset to both on.
    // The state is then marked current so later writes skip this repair.
    if (this.__internalSerializationState < 1)
    {
      if ((!this.chromeDisplayed) && (!this.selectable)) {
        this.chromeDisplayed = true;
        this.selectable = true;
      }

      this.__internalSerializationState = 1;
    }
  }

  /**
   * Gives callers access to the shared holder, which they fill with a PortletPortalPageContext to
   * switch this thread's URL building to portlet URLs.
   */
  public ThreadLocal getThreadLocal()
  {
    return threadLocal;
  }

  private PortletMode getPortletModeFromViewID(String viewID, PortletMode pm)
  {
    PortletMode portletMode = pm;
    // MY_PORTAL_VIEW always renders in VIEW mode, and a missing mode also becomes VIEW.
    if (("MY_PORTAL_VIEW".equals(viewID)) || (pm == null)) {
      portletMode = PortletMode.VIEW;
    }

    return portletMode;
  }

  /**
   * Maps a null viewID by mode: VIEW gives MY_PORTAL_VIEW, CONFIG or EDIT_DEFAULTS gives
   * ADMIN_BEAN_EDIT_VIEW, EDIT gives USER_BEAN_EDIT_VIEW, PREVIEW gives GENERIC_VIEW, and any
   * other mode falls through to MY_PORTAL_VIEW. A non-null viewID is returned unchanged, and
   * portletMode must be non-null only when viewID is null.
   */
  private String getViewIDForPortletMode(String viewID, PortletMode portletMode)
  {
    if (viewID == null) {
      if (portletMode.equals(PortletMode.VIEW)) {
        viewID = "MY_PORTAL_VIEW";
      } else if ((!portletMode.equals(PortletMode.CONFIG)) && (!portletMode.equals(PortletMode.EDIT_DEFAULTS)))
      {
        if (portletMode.equals(PortletMode.EDIT))
          viewID = "USER_BEAN_EDIT_VIEW";
        else if (portletMode.equals(PortletMode.PREVIEW)) {
          viewID = "GENERIC_VIEW";
        }
      }
      else viewID = "ADMIN_BEAN_EDIT_VIEW";
    }

    if (viewID == null) {
      viewID = "MY_PORTAL_VIEW";
    }
    return viewID;
  }

  /**
   * MY_PORTAL_VIEW is NORMAL and frame views are RAW. Other views follow their preferred page ID:
   * "raw", "solo" and "front_page" give RAW, SOLO and NORMAL, and anything else, an unknown view
   * included, is MAXIMIZED. For example, a view whose page is "solo" renders SOLO.
   */
  private PortletWindowState getPortletWindowState(String viewID)
  {
    PortletWindowState pws = null;
    if ("MY_PORTAL_VIEW".equals(viewID))
      pws = PortletWindowState.NORMAL;
    else if (("FRAME_VIEW".equals(viewID)) || ("frameSet".equalsIgnoreCase(viewID))) {
      pws = PortletWindowState.RAW;
    } else {
      ViewInfo viewInfo = getViewInfo(viewID);

      if (viewInfo != null) {
        String preferredPageId = viewInfo.getPreferredPageID();
        if (preferredPageId != null) {
          if ("raw".equalsIgnoreCase(preferredPageId))
            pws = PortletWindowState.RAW;
          else if ("solo".equalsIgnoreCase(preferredPageId))
            pws = PortletWindowState.SOLO;
          else if ("front_page".equalsIgnoreCase(preferredPageId))
            pws = PortletWindowState.NORMAL;
          else if (("user_bean_edit".equalsIgnoreCase(preferredPageId)) || ("generic".equalsIgnoreCase(preferredPageId)))
          {
            pws = PortletWindowState.MAXIMIZED;
          }
        }
      }
      if (pws == null) {
        pws = PortletWindowState.MAXIMIZED;
      }
    }
    return pws;
  }

  /**
   * Appends the four generic segments after the MyPageConstants entries, so those are checked
   * first.
   */
  static 
  {
    ALL_FRIENDLY_IDS.addAll(
      Arrays.asList(new String[] { 
      "PAGE", 
      "MAXIMIZE", 
      "RAW", 
      "SOLO", 
      }));
  }

  /**
   * Keeps a reference to the bean and fetches its full catalog on each getCatalog call, not a copy
   * taken once.
   */
  private static class BeanCatalogFinder
    implements PermissionCatalogFinder
  {
    static final long serialVersionUID = 1L;
    PortalBean bean;

    BeanCatalogFinder(PortalBean bean)
    {
      this.bean = bean;
    }

    public PermissionCatalog getCatalog()
    {
      return this.bean.getFullPermissionCatalog();
    }
  }

  /**
   * Exposes a PortletURLDataImpl to the render response through the PortletURLState interface.
   * Page parameters are always empty and a null data object is rejected.
   */
  private class PortletURLStateImpl
    implements PortletURLState
  {
    private GenericPortalBean.PortletURLDataImpl portletURLData;

    public PortletURLStateImpl(GenericPortalBean.PortletURLDataImpl portletURLData)
    {
      if (portletURLData == null) {
        throw new IllegalArgumentException("PortletURLStateImpl.CONSTRUCTOR(PortletURLData=NULL");
      }
      this.portletURLData = portletURLData;
    }

    public Map getParameterMap()
    {
      return this.portletURLData.getParameterMap();
    }

    public Map getPageParameterMap() {
      return Collections.EMPTY_MAP;
    }

    public Set getParameterNames()
    {
      HashSet names = new HashSet();
      Iterator it = this.portletURLData.getParameterNames();
      while (it.hasNext()) {
        String name = (String)it.next();
        names.add(name);
      }
      return names;
    }

    /**
     * Only names from getParameterNames should be asked for. An unknown name gives a null array,
     * and reading its length throws NullPointerException.
     */
    public List getParameterValues(String name)
    {
      String[] valueArray = this.portletURLData.getParameterValues(name);
      List values = new ArrayList(valueArray.length);

      for (int i = 0; i < valueArray.length; i++) {
        values.add(valueArray[i]);
      }

      return values;
    }

    public PortletMode getPortletMode()
    {
      // The mode and window state are rebuilt from the stored names on each call, and a null name
      // gives null.
      String portletMode = this.portletURLData.getPortletMode();
      PortletMode mode = null;
      if (portletMode != null) {
        mode = new PortletMode(portletMode);
      }
      return mode;
    }

    public PortletWindowState getWindowState()
    {
      String portletWindowState = this.portletURLData.getWindowState();
      PortletWindowState windowState = null;
      if (portletWindowState != null) {
        windowState = new PortletWindowState(portletWindowState);
      }
      return windowState;
    }

    public boolean isSecure()
    {
      return this.portletURLData.isSecure();
    }
  }

  /**
   * Stores mode and window-state names with a map from parameter name to String[]. isSecure stays
   * at its default false because nothing assigns it.
   */
  private class PortletURLDataImpl
  {
    private String portletModeName;
    private String windowStateName;
    private Map parameterMap = new HashMap();
    private boolean isSecure;

    private PortletURLDataImpl(PortletMode portletMode, PortletWindowState windowState)
    {
      this.portletModeName = portletMode.getName();
      this.windowStateName = windowState.getName();
    }

    public String getPortletMode()
    {
      return this.portletModeName;
    }

    public String getWindowState()
    {
      return this.windowStateName;
    }

    public boolean isSecure()
    {
      return this.isSecure;
    }

    public boolean isAction()
    {
      return false;
    }

    public Map getParameterMap()
    {
      // Returns a read-only view of the live map, so later setParameter calls show through it.
      return Collections.unmodifiableMap(this.parameterMap);
    }

    private void setParameter(String name, String value)
    {
      String[] valueToSet = { value };
      this.parameterMap.put(name, valueToSet);
    }

    /**
     * Dispatches by value type: a String[] is stored as is, any other non-null value is stored as
     * a one-element array of its toString(), and a null value is ignored without notice.
     */
    void setParameter(String name, Object value)
    {
      if (name == null) {
        throw new NullPointerException("Parameter Name cannot be null.");
      }
      if ((value instanceof String[]))
        setParameter(name, (String[])value);
      else if (value != null)
        setParameter(name, value.toString());
    }

    private void setParameter(String name, String[] value)
    {
      if (name == null) {
        throw new NullPointerException("Parameter Name cannot be null.");
      }
      this.parameterMap.put(name, value);
    }

    /**
     * Replaces the whole map with the caller's map by reference, dropping any parameters already
     * set.
     */
    void setParameters(Map map) {
      if (map == null) {
        throw new NullPointerException("Parameter Name cannot be null.");
      }
      this.parameterMap = map;
    }

    public Iterator getParameterNames() {
      return this.parameterMap.keySet().iterator();
    }

    public String[] getParameterValues(String name)
    {
      if (name == null) {
        throw new NullPointerException("Parameter Name cannot be null.");
      }
      return (String[])this.parameterMap.get(name);
    }
  }
}
