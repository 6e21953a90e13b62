/*
 * Wraps one servlet request as the portal's request object. The constructor parses the path info
 * into a PortalURIContext, and the rest of the class reads URI values from that context. Whenever
 * the context is set or a dispatcher is built, the "template" path value is copied into the
 * "epi-content" request attribute. Form beans live in a per-request map that is mirrored into
 * session attributes, keyed by class name. Page-context parameter maps, parsed from the "ctx" path
 * values, are cached per context name for the life of this object.
 */
package com.garderen.portal.website.enduser.internal;

import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.common.website.Localizer;
import com.ixrotia.common.website.RequestUtils;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateUtils;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalRequest;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.enduser.components.EndUserFormBean;
import com.garderen.portal.website.form.FormBean;
import com.garderen.portal.website.form.FormPopulationException;
import com.garderen.portal.website.internal.uri.URIParser;
import com.garderen.portal.website.linking.internal.PageContextURIParser;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

public class PortalRequestImpl
implements PortalRequest
{
  private PortalURIContext _uriContext;
  private HttpServletRequestWrapper _request;
  private HttpSession _session;
  /**
   * Captured once at construction, so getContextPath keeps returning this value instead of asking
   * the wrapped request again.
   */
  private final String _savedContextPath;
  private Locale _locale;
  private static final LogWrapper LOG = new LogWrapper(PortalRequestImpl.class, "com.garderen.portal.website.enduser.internal");

  /**
   * Maps a context name to that context's parameter-name-to-value map.
   * getCachedPageContextParameters fills it one entry at a time; getPageParametersForAllContexts
   * replaces it wholesale.
   */
  Map _cachedPageContextParametersMaps = new HashMap();

  /**
   * Keyed by the bean's runtime class name; setForm and removeForm keep session attributes of the
   * same names in step with this map.
   */
  private Map forms;

  public PortalRequestImpl(HttpServletRequestWrapper request)
  {
    this._request = request;
    this._savedContextPath = request.getContextPath();
    init();
  }

  private void init()
  {
    // Must run before setTemplateFriendlyId, which reads the "template" value from the parsed
    // context.
    this._uriContext = ((PortalURIContext)URIParser.parse(this._request.getPathInfo(), new PortalURIContext(), null));
    setTemplateFriendlyId();

    this.forms = new HashMap(3);
  }

  public HttpServletRequest getRequest() {
    return this._request;
  }

  public HttpSession getSession()
  {
    // The session is fetched on first use and then reused. The no-argument getSession creates a
    // session if none exists yet.
    if (this._session == null) {
      this._session = this._request.getSession();
    }
    return this._session;
  }

  public Object getAttribute(String name) {
    return this._request.getAttribute(name);
  }

  public void removeAttribute(String name) {
    this._request.removeAttribute(name);
  }

  public void setAttribute(String name, Object attribute) {
    this._request.setAttribute(name, attribute);
  }

  public Enumeration getAttributeNames() {
    return this._request.getAttributeNames();
  }

  public String getParameter(String name) {
    String valueToReturn = null;

    valueToReturn = RequestUtils.getParameter(this._request, name);

    return valueToReturn;
  }

  public Map getParameterMap()
  {
    // Builds a new map from the request's parameter names. Each value comes through
    // getParameterValues, so it passes through RequestUtils, and a name whose values come back
    // empty maps to null.
    Map encodedParameterMap = new HashMap();
    Map requestParameterMap = this._request.getParameterMap();

    Iterator keys = requestParameterMap.keySet().iterator();
    while (keys.hasNext()) {
      String name = (String)keys.next();
      String[] newValues = getParameterValues(name);

      encodedParameterMap.put(name, newValues);
    }

    return encodedParameterMap;
  }

  public Enumeration getParameterNames() {
    return this._request.getParameterNames();
  }

  public String[] getParameterValues(String name) {
    String[] valuesToReturn = null;

    valuesToReturn = RequestUtils.getParameterValues(name, this._request);

    // An empty array becomes null, so callers check for null rather than zero length.
    if (valuesToReturn.length == 0) {
      valuesToReturn = null;
    }

    return valuesToReturn;
  }

  public String getServletPath()
  {
    return this._request.getServletPath();
  }

  public String getContextPath() {
    return this._savedContextPath;
  }

  public String getHeader(String header) {
    return this._request.getHeader(header);
  }

  public String getQueryString()
  {
    return this._request.getQueryString();
  }

  public StringBuffer getRequestURL()
  {
    return this._request.getRequestURL();
  }

  public Locale getLocale() {
    // The locale is taken from the Localizer on the first call and then cached, so later calls in
    // this request return the same value.
    Localizer localizer = I18nUtils.getLocalizer(this._session, this._request);
    if (this._locale == null) {
      this._locale = localizer.getLocale();
    }
    return this._locale;
  }

  public String getURIContextAttribute(String key)
  {
    String valueToReturn = null;

    // A null key returns null without consulting the URI context.
    if (key != null) {
      valueToReturn = this._uriContext.getPathInfoParameter(key);
    }

    return valueToReturn;
  }

  protected RequestDispatcher getRequestDispatcher(PortalURI uri)
  {
    // The "epi-content" attribute is refreshed and the URI is marked as a forward before it is
    // turned into the dispatcher path.
    setTemplateFriendlyId();
    RequestDispatcher result = null;
    if (!uri.isForward()) {
      uri.setForward(true);
    }
    result = this._request.getRequestDispatcher(uri.toString());

    return result;
  }

  public String getTemplateFriendlyId() {
    String valueToReturn = null;
    // Reads the "portalContext" request attribute. The result is null when TemplateUtils finds no
    // secondary page type for it.
    PortalContext portalContext = (PortalContext)this._request.getAttribute("portalContext");

    Template template = TemplateUtils.getRequestSecondaryPageType(portalContext);
    if (template == null) {
      valueToReturn = null;
    } else {
      valueToReturn = template.getFriendlyID();
    }
    return valueToReturn;
  }

  private void setTemplateFriendlyId()
  {
    // When there is no "template" path value, any existing "epi-content" attribute is left as it
    // was.
    if (getURIContextAttribute("template") != null)
      setAttribute("epi-content", getURIContextAttribute("template"));
  }

  public boolean isProcessRequest()
  {
    String actionID = getURIContextAttribute("action");
    if (actionID != null)
    {
      // The comparison ignores case, so "process" and "PROCESS" both give true. A missing or
      // different action gives false.
      if (actionID.equalsIgnoreCase("process")) {
        return true;
      }
      return false;
    }

    return false;
  }

  public boolean isDisplayRequest()
  {
    boolean isProcessRequest;
    // A request counts as a display request exactly when it is not a process request.
    if ((isProcessRequest = isProcessRequest()))
      return false;
    return true;
  }

  public PortalURIContext getURIContext()
  {
    return this._uriContext;
  }

  public void setURIContext(PortalURIContext uriContext)
  {
    this._uriContext = uriContext;
    // Replacing the context re-applies the template attribute from the new context.
    setTemplateFriendlyId();
  }

  public EndUserFormBean getForm(String formBeanClassName)
    throws FormPopulationException
  {
    EndUserFormBean form = null;

    if (formBeanClassName != null) {
      // Looks in the per-request map first, then in the session. A bean found in the session is
      // populated from this request and stored through setForm, which also rewrites the session
      // attribute. Later calls then hit the map, so population happens at most once per class name
      // per request. If neither holds the bean, the result is null.
      form = (EndUserFormBean)this.forms.get(formBeanClassName);

      if (form == null)
      {
        form = (EndUserFormBean)getSession().getAttribute(formBeanClassName);
        if (form != null) {
          form.populate(this);
          setForm(form);
        }
      }
    }
    return form;
  }

  public void setForm(FormBean formBean)
  {
    if (formBean != null) {
      // The key is the concrete class's full name, so getForm must be given that exact name to
      // find the bean again. A null bean is ignored.
      String formBeanClassName = formBean.getClass().getName();
      this.forms.put(formBeanClassName, formBean);

      getSession().setAttribute(formBeanClassName, formBean);
    }
  }

  public void removeForm(String formBeanClassName) {
    if (formBeanClassName != null) {
      // Removes the bean from both the per-request map and the session.
      this.forms.remove(formBeanClassName);
      getSession().removeAttribute(formBeanClassName);
    }
  }

  public String getPageContextParameter(String ctx, String param)
  {
    // Null arguments throw. An unknown context or parameter yields null.
    if ((ctx == null) || (param == null)) {
      throw new IllegalArgumentException("Arguments can not be null");
    }

    Map ctxMap = getCachedPageContextParameters(ctx);
    if (ctxMap != null) {
      return (String)ctxMap.get(param);
    }

    return null;
  }

  public Map getCachedPageContextParameters(String ctx)
  {
    Map ctxMap = (Map)this._cachedPageContextParametersMaps.get(ctx);
    if (ctxMap == null)
    {
      // On a cache miss, every "ctx" path value is parsed for this one context. A null result,
      // whether from no ctx values or from the parser, is not cached, so the parse is retried on
      // the next call.
      String[] pathInfoContextValues = getURIContext().getPathInfoParameterValues("ctx");

      if (pathInfoContextValues == null) {
        return null;
      }

      ctxMap = PageContextURIParser.parse(pathInfoContextValues, ctx);
      if (ctxMap == null)
      {
        return null;
      }

      this._cachedPageContextParametersMaps.put(ctx, ctxMap);
    }

    return ctxMap;
  }

  public Map getPageParametersForAllContexts()
  {
    String[] pathInfoContextValues = getURIContext().getPathInfoParameterValues("ctx");

    // The cache is replaced by a parse of all contexts. The returned read-only view is backed by
    // the new cache map.
    this._cachedPageContextParametersMaps = PageContextURIParser.parse(pathInfoContextValues);

    return Collections.unmodifiableMap(this._cachedPageContextParametersMaps);
  }
}
