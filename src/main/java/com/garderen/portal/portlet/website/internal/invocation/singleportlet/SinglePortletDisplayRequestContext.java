package com.garderen.portal.portlet.website.internal.invocation.singleportlet;

import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.invocation.external.BasePortletRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletRequestData;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;
import com.garderen.portal.portlet.website.external.uri.EndUserInvocationContextURI;
import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;
import com.garderen.portal.portlet.website.external.uri.PortletRequestURIContext;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Display context for exactly one portlet. Every method that lists, counts or looks up portlets
 * answers with the portlet passed to the constructor.
 */
public class SinglePortletDisplayRequestContext
        extends BasePortletRequestContext
        implements PortletDisplayRequestContext {

  /**
   * Portlet modes that can be in this context.
   */
  private static final Set ALLOWED_PORTLET_MODES = new HashSet();

  static {
        // Any mode not added here is refused by isPortletModeAllowedInContext.
        ALLOWED_PORTLET_MODES.add(PortletMode.VIEW);
        ALLOWED_PORTLET_MODES.add(PortletMode.EDIT);
        ALLOWED_PORTLET_MODES.add(PortletMode.HELP);
        ALLOWED_PORTLET_MODES.add(PortletMode.PREVIEW);
  }

  /**
   * Map containing the valid window state to template friendly id mappings.
   * Only the normal window state is supported in this context.
   */
  private static final Map WINDOW_STATE_TO_PAGE_TEMPLATE_MAP;

  static {
          // NORMAL is the only key, so getBaseDisplayURI rejects every other window state.
          WINDOW_STATE_TO_PAGE_TEMPLATE_MAP = new HashMap();
          /** Windows in Normal state are rendered inside the PAGE Template. */
          WINDOW_STATE_TO_PAGE_TEMPLATE_MAP.put(PortletWindowState.NORMAL, "PAGE");
  }

  /**
   * URI context for the current request
   */
  private PortletRequestURIContext portletURIContext;

  private Portlet portlet;

  /**
   * Added with value "true" to the process URI so the request is handled as a portlet action.
   */
  private static final String IS_PORTLET_ACTION_PARAM_NAME = "javax.portlet.action";

  /**
   * Constructor.
   * The targeted portlet in the incoming PortletRequestURI is determined to be the
   * specified portlet.
   * @param portletURIContext The URI context from the current request.
   * @param portlet The portlet to display.
   * @param portalContext The current portal context.
   */
  public SinglePortletDisplayRequestContext(PortletRequestURIContext portletURIContext, Portlet portlet, PortalContext portalContext) {

          super(portalContext);
          this.portletURIContext = portletURIContext;
          this.portlet = portlet;
          // portalContext is inherited from the base class. It is also assigned here, and every
          // method below reads it.
          this.portalContext = portalContext;
  }

  /** @see com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext#getBaseDisplayURI(PortletWindowState) */
  public InvocationContextURI getBaseDisplayURI(PortletWindowState portletWindowState) {
      // Checked first because the getName call in the error message below would otherwise throw
      // NullPointerException.
      if (portletWindowState == null) {
          throw new IllegalArgumentException("SinglePortletDisplayRequestContext.getBaseDisplayURI(windowState==NULL)");
      }

      if (!WINDOW_STATE_TO_PAGE_TEMPLATE_MAP.containsKey(portletWindowState)) {
        StringBuffer errorMessage = new StringBuffer("Unknown portlet window state for Page: ");
        errorMessage.append(portletWindowState.getName());
        throw new IllegalArgumentException(errorMessage.toString());
      }

      String templateIDToReturn = (String) WINDOW_STATE_TO_PAGE_TEMPLATE_MAP.get(portletWindowState);
      // The display URI is the current page rendered through the "PAGE" template, the only entry
      // in the map.
      PortalURI portletURI = portalContext.getCurrentPageURI(templateIDToReturn);
      // Both calls add to portletURI in place, so they must run before it is wrapped below.
      addDynamicPortal2xParameters(portletURI);
      setPageParametersInURI(portletURI);
      return new EndUserInvocationContextURI(portletURI, supportsSecureURLs());
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestContext#getBaseActionURI()
   */
  public InvocationContextURI getBaseActionURI() {
          // Unlike the display URI, the action URI keeps the template of the current request.
          String currentTemplateID = portalContext.getPortalRequest().getTemplateFriendlyId();

          /** Create the base action URI */
          PortalURI portletURI = portalContext.createProcessURI(currentTemplateID);
          portletURI.addParameter(IS_PORTLET_ACTION_PARAM_NAME, "true");
          addDynamicPortal2xParameters(portletURI);
          setPageParametersInURI(portletURI);
          return new EndUserInvocationContextURI(portletURI, supportsSecureURLs());
  }

  /**
   * Secure URLs are supported when the current request is secure.
   */
  public boolean supportsSecureURLs() {
          // Follows the incoming request: an HTTPS request yields secure URLs, plain HTTP does
          // not.
          return portalContext.getPortalRequest().getRequest().isSecure();
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestContext#isPortletTargeted()
   */
  public boolean isPortletTargeted() {
          // The single portlet is always the target of this context.
          return true;
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestContext#getAllURIStateWithoutPortlet(Portlet)
   */
  public String getAllURIStateWithoutPortlet(Portlet excludedPortlet) {
          // There are no other portlets whose URI state must be kept, so null is returned.
          return null;
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestContext#getPortletsToRender()
   */
  public Iterator getPortletsToRender() {

          // One-element iterator, matching getNumberOfPortletsToRender returning 1.
          return Collections.singleton(this.portlet).iterator();
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestContext#getNumberOfPortletsToRender()
   */
  public int getNumberOfPortletsToRender() {

            return 1;
    }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestContext#getCurrentUser()
   */
  public User getCurrentUser() {

          return portalContext.getCurrentUser();
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestContext#getLocales()
   */
  public List getLocales() {

          // Only the request's own locale is offered, as a one-element list.
          return Collections.singletonList(portalContext.getPortalRequest().getLocale());
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestContext#getCurrentSite()
   */
  public Site getCurrentSite() {

          return portalContext.getCurrentSite();
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestContext#getPortletRequestData()
   */
  public Iterator getPortletRequestData() {

    // A new data object is built on each call, so mode and state are read from the URI context
    // every time.
    PortletRequestData requestData = new SinglePortletRequestData(this.portlet, this.portletURIContext, portalContext);

    return Collections.singletonList(requestData).iterator();
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext#getHttpServletResponse()
   */
  public HttpServletResponse getHttpServletResponse() {

          return portalContext.getPortalResponse().getResponse();
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext#getHttpServletRequest()
   */
  public HttpServletRequest getHttpServletRequest() {

          return portalContext.getPortalRequest().getRequest();
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestContext#isPortletModeAllowedInContext(PortletMode)
   */
  public boolean isPortletModeAllowedInContext(PortletMode portletMode) {

          return ALLOWED_PORTLET_MODES.contains(portletMode);
  }

  /**
   * Checks if the currently logged in user is authorized for the
   * <code>portletMode</code>.
   * @param portlet The portlet.
   * @param portletMode The portlet mode in question.
   * @return TRUE if the current user is authorized for the supplied
   * portlet mode, FALSE otherwise.
   */
  public boolean isUserAuthorizedForPortletMode(Portlet portlet, PortletMode portletMode) {

         // Checks the portlet passed in, not the one held by this context.
         return portlet.isAuthorized(getCurrentUser(), portletMode, getCurrentSite());
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestContext#isWindowStateAllowedInContext(PortletWindowState)
   */
  public boolean isWindowStateAllowedInContext(PortletWindowState portletWindowState) {

          // Matches the single NORMAL entry of the template map. A null state throws
          // NullPointerException here.
          return portletWindowState.equals(PortletWindowState.NORMAL);
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestContext#getPortletRequestDataOfTarget()
   */
  public PortletRequestData getPortletRequestDataOfTarget() {
      /*
       * Must always return a non-null PortletRequestData
       * as that is why are here.
       */
    return new SinglePortletRequestData(this.portlet, this.portletURIContext, portalContext);
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext#getPortletRequestData(com.garderen.portal.portlet.management.external.Portlet)
   */
  public PortletRequestData getPortletRequestData(Portlet portlet) {

    PortletRequestData portletRequestData = null;
    // Null or any other portlet yields null, because only the held portlet has request data.
    if ( this.portlet.equals(portlet)) {
      portletRequestData = new SinglePortletRequestData(portlet, this.portletURIContext, portalContext);
    }

    return portletRequestData;
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext#getPreferenceScope(com.garderen.portal.portlet.management.external.Portlet)
   */
  public PreferenceScope getPreferenceScope(Portlet portlet) {
          // Preferences are always user-scoped, whatever portlet is passed.
          return PreferenceScope.USER;
  }
}
