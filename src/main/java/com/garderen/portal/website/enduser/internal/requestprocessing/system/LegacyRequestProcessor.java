package com.garderen.portal.website.enduser.internal.requestprocessing.system;

import com.ixrotia.common.Props;
import com.ixrotia.common.website.MenuItemUtils;
import com.ixrotia.common.website.RequestUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.page.Page;
import com.ixrotia.template.Branding;
import com.ixrotia.template.BrandingUtils;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateUtils;
import com.ixrotia.template.sqltemplatemanager.SQLStyle;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.enduser.internal.ControllerUtils;
import com.garderen.portal.website.enduser.internal.PortalRequestImpl;
import com.garderen.portal.website.enduser.internal.PortalURIContext;
import com.garderen.portal.website.enduser.internal.PortalURIImpl;
import com.garderen.portal.website.enduser.internal.requestprocessing.RequestProcessor;
import com.garderen.portal.website.internal.InstancePool;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Request processor used to preserve compatibility with legacy URLs and legacy templates.
 * Legacy styles are executed directly; for other styles the epi-content & epi-process
 * request parameters are translated to the current URI structure before the request
 * is handed to the default request processor.
 */
public class LegacyRequestProcessor implements RequestProcessor {
    private static final LogWrapper LOG = new LogWrapper(
            com.garderen.portal.website.enduser.internal.requestprocessing.RequestProcessor.class,
			"com.garderen.portal.website.enduser.internal");

    /**
     * Variable used as query param name and attribute for holding the preDisplayPage to be displayed based
     * on preDisplay actions.
     */
    public static final String PREDISPLAY_PAGE_ATTRIBUTE = "predisplaypage";

    /**
     * Property setting used to determine if legacy URL support is needed or not at runtime
     */
    static {
        // The flag is read once, when the class loads. Only the exact value "4.x" enables legacy
        // support; null and any other value disable it. The flag is declared further down without
        // an initializer, so the value set here stands. An initializer added to that declaration
        // would run after this block and overwrite it.
        String versionSupport = Props.getProperty("portal.controller.version_support");
        if (versionSupport == null) {
                isLegacySupportRequired = false; //if null to start of, assume no support for legacy URL 
        } else {
                if (versionSupport.equals("4.x")) {
                        isLegacySupportRequired = true;
                } else {
                        isLegacySupportRequired = false;
                }
        }
    }

    /**
     *  Flag used to indicate if legacy URL support is needed or not
     */
    public static boolean isLegacySupportRequired;

    /**
     * Request attribute used to track if the request URL is a legacy URL or not.
     */
    public static final String IS_LEGACY_URL_ATTRIBUTE = "is_url_legacy";

    /**
     * Action param token name to be used for a legacy URL request.
     */
    public static final String IS_FROM_LEGACY_URL_TOKEN_NAME = "fromLegacyURL";


    /**
     * Process the request during controller
     *
     * @param request the http servlet request.
     * @param response the http servlet response.
     * @param servletContext the servlet context
     * @return null if the request should be forwarded or redirected.
     * @throws IOException io error
     * @throws ServletException servlet error
     */
    public PortalURI process(HttpServletRequest request,
                             HttpServletResponse response,
                             ServletContext servletContext) throws IOException, ServletException {
                
        // The "portalContext" request attribute must already be set; this method does not create
        // one.
        PortalContext portalContext = (PortalContext) request.getAttribute("portalContext"); 
        PortalRequestImpl portalRequest = (PortalRequestImpl) portalContext.getPortalRequest();

    	HttpSession session = portalRequest.getSession();
    	String URL = portalRequest.getRequestURL().toString();
        Style style = null;
		PortalURIImpl uri = null;

        // This must run before the template lookups below, so that a legacy menu item or my-page
        // id is already in the path info parameters they read.
        setLegacyMenuItemAndMyPageID(request, portalContext);

    	TemplateUtils.requestSecondaryPageTypeCleanUp(portalContext);
        String templateFriendlyID = portalRequest.getParameter("epi-content");
    	// The legacy template "GENERIC" becomes MAXIMIZE. If a my-page id is stored in the
    	// session, it becomes MY_PAGES_MAXIMIZE instead.
    	if (templateFriendlyID != null && templateFriendlyID.equals("GENERIC")) {
    		if (SessionUtils.getNamespacedAttribute(session, "epi_mypage_id", null) == null) {
    			portalRequest.getURIContext().setPathInfoParameter("template", "MAXIMIZE");
    		} else {
    			portalRequest.getURIContext().setPathInfoParameter("template", "MY_PAGES_MAXIMIZE");
    		}
    	}

    	// The menu session cache is reset only when the URI names no template and the URL is not a
    	// legacy one.
    	if (TemplateUtils.getURITemplate(portalContext) == null && !isLegacyURL(URL)) {
    		// If no template is available and not a legacy URL then 
    		// the MenuItemUtils.sessionCleanup method is called to reset the
    		// session cache.
    		MenuItemUtils.sessionCleanUp(portalContext);
    	}
    	
    	Template template = TemplateUtils.getRequestSecondaryPageType(portalContext);
		if (template != null) {
			PortalURIContext uriContext = portalRequest.getURIContext();
			// The chosen secondary page type is written into the path info, so the default
			// processor reads the same template.
			uriContext.setPathInfoParameter("template", template.getFriendlyID());
		}

		Branding cpb = BrandingUtils.getRequestBranding(portalContext);

		//if request secondary page ( secondary page selection for display / process ) is present
		//pick up the style corresponding to it, handle process / display
		if (template != null) {
				// The branding is used without a null check whenever a template was found.
				style = cpb.getPageContentStyle(template);
		}

		// This is reached when no secondary page type was found, or when the branding has no
		// content style for it.
		if(style == null){
				LOG.error("LegacyRequestProcessor.process: no secondary page for processing.");
				PortalURI frontDoorURI = portalContext.createDisplayURI("PAGE");
				ControllerUtils.redirect(portalContext, response, frontDoorURI);
		 		return null;	
		}
    	
		//if the selected secondary page is a legacy SQL Style, add URL parameters if this
		//request is coming directly as a legacy URL. Execute the
		//SQL Style. 
		if(isLegacyStyle((SQLStyle) style)) {
			// Legacy styles are executed here, and the method returns without handing off to the
			// default processor.
			if(isLegacyURL(URL)){
				// Add fromLegacyUrl action param & attribute as true
				addFromLegacyURLParameter(uri, portalRequest);
				// if epi_process is present, execute the style with that process page
				if (isActionProcess(request)) {
                            			// The epi-process value is passed as the process page, so
                            			// the style runs that process page directly.
                            			style.execute(portalContext, null, request.getParameter("epi-process"));
				// include the grid style which includes the legacy style through include mechanism
				} else {
					style = cpb.getGridStyle();
					style.execute(portalContext, null, null);
				}
			}else{
				// Legacy style accessed through a non-legacy URL
				style = cpb.getGridStyle();
				style.execute(portalContext, null, null);
			}
			return null; //done
		}

		//if the style is not a legacy style, build the appropriate request parameters from
		//legacy display / process URL and then forward / do redirect.. 
		
		if (isLegacyURL(URL)) {
			
                	// A legacy display has epi-content and no epi-process. Its URI context is
                	// rewritten in place instead of redirecting.
                	if(isActionDisplay(request)){ //if it is a legacy display action, update the URI context to the new PORTAL URI
				uri = createURI(portalContext, "display", template.getFriendlyID());
				// Add fromLegacyUrl action param & attribute as true
				addFromLegacyURLParameter(uri, portalRequest);
				ControllerUtils.updatePortalURIContext(uri, portalContext);
                    	} else if (isActionProcess(request)) { //if it is process request...	
						String processPage = RequestUtils.getParameter(request, "epi-process");
						// processPage is non-empty here because isActionProcess checked it. A
						// value such as "foo.jsp", which does not start with "process", turns into
						// a redirect to the display view that carries the request parameters
						// along.
						if (!processPage.startsWith("process")) {
							// Redirect to display and include the process template
							uri = createURI(portalContext, "display", template.getFriendlyID());
							transferRequestParameters(portalRequest, uri);
							// Add fromLegacyUrl action param & attribute as true
							addFromLegacyURLParameter(uri, portalRequest);
							String contentType = request.getContentType();
							// A multipart body cannot travel in a redirect URL, so this URI is
							// marked to be forwarded instead.
							if ((contentType != null) && contentType.startsWith("multipart/form-data")) {
								uri.setForward(true);
							}
							ControllerUtils.redirect(portalContext, response, uri);
							return null;
						} else {
							uri = createURI(portalContext, "process", template.getFriendlyID());
							// Add fromLegacyUrl action param & attribute as true
							addFromLegacyURLParameter(uri, portalRequest);
							// A process page that starts with "process" replaces the URI context
							// instead of redirecting. The default processor below then handles it
							// within this same request.
							ControllerUtils.updatePortalURIContext(uri, portalContext);
						}
                    	}              
		}
        
		RequestProcessor rp;
        // Every non-legacy style ends up here. If the pool has no default processor, nothing is
        // written. Its return value is ignored, and this method always returns null.
        rp = (RequestProcessor) InstancePool.get(DefaultRequestProcessor.class.getName());
		if (rp != null) {
				rp.process(request, response, servletContext);
		}
        return null;
    }

	/**
	 *	This method adds the fromLegacyURL token to the uri passed. This
	 *	token is a uri action parameter used to track if the url being 
	 *	generated is a "legacy url".
	 */
	private void addFromLegacyURLParameter(PortalURI uri, PortalRequestImpl portalRequest) {
		// uri is null on the legacy-style path, but the request attribute is still set there.
		if (uri != null)
			uri.addParameter(LegacyRequestProcessor.IS_FROM_LEGACY_URL_TOKEN_NAME, "true");
		portalRequest.setAttribute(LegacyRequestProcessor.IS_FROM_LEGACY_URL_TOKEN_NAME, "true");
	}

    /**
     * transfers request parameters to the PortalURI for a display action
     * 
     * @param portalRequest
     * @param portalURI
     */
    private void transferRequestParameters(PortalRequestImpl portalRequest, PortalURI portalURI) {

            Enumeration queryParameters = portalRequest.getParameterNames();

            while (queryParameters.hasMoreElements()) {
                    String nextParameterName = (String) queryParameters.nextElement();
                    // The legacy controller parameters are dropped, so the new display URI does
                    // not carry them again. Every other parameter is copied with all of its
                    // values.
                    if (nextParameterName.equals("epi-process") || nextParameterName.equals("epi-content"))
                            continue;
                    String[] parameterValues = portalRequest.getParameterValues(nextParameterName);

                    portalURI.addParameter(nextParameterName, parameterValues);
            }
    }

    /**
     * When the request is of legacy style with a menu item provided using "epi_menuItemID"
     * attribute, that menu item is added to the menupath part of the request as later, the
     * default request processor would look for the menu item from the menu path.. Similarly,
     * if "epi_mypage_id" is present in the request, it is updated as the page path parameter
     * for the request so that default request processor looks for the corresponding page.
     * Flags to update URI context as required..
     *
     * @param request http servlet request
     * @param portalContext the portal context
     */
    private void setLegacyMenuItemAndMyPageID(HttpServletRequest request, PortalContext portalContext) {
            // The legacy parameters are applied only when no menu item is already selected.
            if (portalContext.getSelectedMenuItemId() == null) {
                    boolean updateURIContext = false;
    		PortalURIContext uriContext = ((PortalRequestImpl) portalContext.getPortalRequest()).getURIContext();
    		String menuItemID = request.getParameter("epi_menuItemID");
    		if (menuItemID != null) {
                            uriContext.setPathInfoParameter("menuitem", menuItemID);
    			    // Remove the selectedMenuItem from the request
    			    // as it might change because we came in through the menuItem
    			    // branch
           			request.removeAttribute("epi_selectedMenuItem");
                            // The URI context is written back only if one of the legacy parameters
                            // was present.
                            updateURIContext = true;
    		}
    		String myPageID = request.getParameter("epi_mypage_id");
    		if (myPageID != null) {
                            uriContext.setPathInfoParameter("page", myPageID);
                            updateURIContext = true;
    		}
                    if (updateURIContext) {
                            ((PortalRequestImpl) portalContext.getPortalRequest()).setURIContext(uriContext);
                    }
            }
    }

    /**
     * isLegacyStyle
     * @param style the style
     * @return if the style is a legacy style
     */
    protected static boolean isLegacyStyle(SQLStyle style) {
    	// processing type 1 is the non-legacy coding style
    	if (style.getProcessingType() == SQLStyle.STYLE_ACTION_BASED) {
    		// Any processing type other than 1, including 0 and negative values, counts as legacy.
    		return false;
    	}
    	return true;    	
     }
   
   /**
   * getLegacyProcessJSP
   * fetch the process jsp name if there's one, if no process jsp then return null
   * @param request
   */    
    protected static String getLegacyProcessJSP(HttpServletRequest request) {
            String processPage =  RequestUtils.getParameter(request, "epi-process");
            // An empty or whitespace-only epi-process is treated as absent, giving null.
            if(!StringUtils.isEmptyIgnoreWhitespace(processPage)){
				return processPage;
			}
            return null;
     }
      
    /**
    * Check it it's a legacy style URL
    * @param URL the request URI
    * @return whether it's  a legacy style URL
    */
    public static boolean isLegacyURL(String URL){
        // This is a plain substring test, so either text anywhere in the URL marks it as legacy.
        if ((URL.indexOf("index.jsp") != -1) || (URL.indexOf("epi-content") != -1)) {
            return true;
	}
	return false;
     }
     
    /**
     * if not contains this parameter, it's not a "process" request
     * @param request servlet request
     * @return whether the request is a "process request"
     */      
     protected static boolean isActionProcess(HttpServletRequest request){
            String processPage = RequestUtils.getParameter(request, "epi-process");
		// An empty value is not a process request, but a whitespace-only value is.
		if( processPage != null && !processPage.equals("") )
			return true;
		else 
			return false;
	}
	
   /**
    * Legacy display request signature
    * If contains "epi-content", but doesn't contain "epi-process"
	* @param request servlet request
    */
	protected static boolean isActionDisplay(HttpServletRequest request){
            String templateID = RequestUtils.getParameter(request, "epi-content");
		String processPage = RequestUtils.getParameter(request, "epi-process");
		if (templateID != null) {
			// Any epi-process, even an empty one, rules out a display. So epi-content with an
			// empty epi-process is neither a display nor a process request.
			if (processPage != null) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Create a new URI based on the original incoming request
	 */
	private PortalURIImpl createURI(PortalContext portalContext, String action, String templateFriendlyID) {
		HttpServletRequest request = portalContext.getPortalRequest().getRequest();
		PortalURIImpl uri = new PortalURIImpl(portalContext);
		uri.setTemplateID(templateFriendlyID);
		uri.setAction(action);
		// The new URI starts from the incoming request's query parameters, with the legacy
		// controller parameters stripped out.
		setPathInfoAndQueryStringParameters(uri.getPortalURIContext(), request);
		return uri;
	}

	/**
	 * This method sets the pathinfo, query parameters from the supplied
	 * HttpServletRequest into the PortalURIContext. As required, these need
	 * to be updated to PortalURIContext before done to URL.
	 */
	private void setPathInfoAndQueryStringParameters(PortalURIContext uri, HttpServletRequest request) {
		String queryString = request.getQueryString();
		Enumeration paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String paramName = (String) paramNames.nextElement();
			// Only parameters whose name occurs in the query string text are copied, so parameters
			// that arrive only in a form body are left out. The test is a substring match on that
			// text.
			if (queryString != null && queryString.indexOf(paramName) != -1) {
				String paramValue = request.getParameter(paramName);
				// Only the first value of each parameter is copied. Names the URI context accepts
				// as sub-components go there; all others go into the query string.
				if (uri.isURISubComponentAllowed(paramName)) {                                       
					uri.setURISubComponent(paramName, paramValue);
				} else {
					uri.addQueryStringParameter(paramName, paramValue);
				}
			}
		}
		//this controller specific query parameters :-
		uri.removeQueryStringParameter("epi-content");
		uri.removeQueryStringParameter("epi-process");
	}

	/*
	 * (non-Javadoc)
	 * @see com.garderen.portal.website.enduser.internal.requestprocessing.RequestProcessor#resolvePage(com.garderen.portal.website.enduser.PortalContext)
	 */
	public Page resolvePage(PortalContext portalContext) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.garderen.portal.website.enduser.internal.requestprocessing.RequestProcessor#getKeyType()
	 */
	public String getKeyType() {
		return null;
	}
}
