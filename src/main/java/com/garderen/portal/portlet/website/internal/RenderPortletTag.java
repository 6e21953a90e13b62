/*
 * JSP tag that obtains a portlet window, asks it for its content once in doStartTag, and records
 * either the content or the PortletRenderException. The window comes from a portlet looked up by
 * friendly ID and passed through site, enabled and authorization filters, from setPortletWindow,
 * or from the request-scoped portletWindow attribute. Nested OnRenderSuccessTag,
 * OnRenderFailureTag and InsertPortletContentTag read the recorded outcome through
 * renderSucceeded, getPortletContent and getPortletRenderException, and doEndTag clears all state.
 */
package com.garderen.portal.portlet.website.internal;

import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;
import com.garderen.portal.portlet.management.external.filter.filters.PortletEnabledFilter;
import com.garderen.portal.portlet.management.external.filter.filters.SiteContainmentPortletFilter;
import com.garderen.portal.portlet.management.external.filter.filters.UserAuthorizedForModePortletFilter;
import com.garderen.portal.portlet.website.PortletNotFoundException;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.PortletWindowBean;
import com.garderen.portal.portlet.website.external.PortletNotFoundPortletWindowBean;
import com.garderen.portal.portlet.website.external.UserUnauthorizedPortletWindowBean;
import com.garderen.portal.portlet.website.external.uri.PortletRequestURIContext;
import com.garderen.portal.portlet.website.internal.invocation.singleportlet.SinglePortletDisplayRequestContext;
import com.garderen.portal.portlet.website.internal.invocation.singleportlet.SinglePortletWindowBean;
import com.garderen.portal.portlet.website.internal.uri.PortletURIInterpreter;
import com.garderen.portal.website.enduser.PortalContext;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <code>RenderPortletTag</code> looks up a portlet instance object and 
 * invokes its {@link com.garderen.portal.portlet.website.PortletWindowBean#getContent}
 * method, capturing the content and status (succeeded or failed).
 */
public class RenderPortletTag extends TagSupport {
    protected static final LogWrapper LOG = 
        new LogWrapper(RenderPortletTag.class, 
                       "com.garderen.portal.portlet");
    
    private static final String PORTLET_WINDOW_ATTR_NAME = "portletWindow";
    
    private PortletWindowBean portletWindow;
    private String portletContent;
    /**
     * A non-null value marks the render as failed; renderSucceeded depends only on this field.
     */
    private PortletRenderException portletRenderException;
    /**
     * When set, it takes precedence over any window given through setPortletWindow or the request
     * attribute.
     */
    private String portletFriendlyID;
    
    public RenderPortletTag() {}
    
    public int doStartTag() throws JspException {
        if (this.portletFriendlyID != null) {
            PortletManager portletManager = PortletManager.getInstance();       
            Portlet portlet = null;
            try {
                // If the lookup throws, the failure is recorded as a PortletNotFoundException and
                // portlet stays null, so assignPortletWindow leaves the window unassigned; if it
                // returns null without throwing, nothing is recorded and the check below throws
                // unless a window was already set.
                portlet = portletManager.
                    getPortletByFriendlyID(this.portletFriendlyID);
            } catch (PortletException pex) {
                this.portletRenderException = 
                    new PortletNotFoundException(this.portletFriendlyID, true);
            }
            assignPortletWindow(portlet);
        } else if(this.portletWindow == null) {
            // The request-scoped attribute is used only when neither a friendly ID nor an explicit
            // window was given.
            this.portletWindow = 
                (PortletWindowBean)pageContext.getAttribute(PORTLET_WINDOW_ATTR_NAME, PageContext.REQUEST_SCOPE);
        }
        // A missing window is tolerated only when a not-found failure has already been recorded,
        // so the body can still run and the failure tag can report it.
        if (portletWindow == null && this.portletRenderException == null) {
            throw new JspException(
                "A PortletWindowBean instance must be provided.");
        }
        
        // a render failure is logged and recorded instead of thrown
        try {
            // A null window here means the friendly-ID lookup failed, so content stays null and
            // the recorded exception decides the outcome.
            if (this.portletWindow != null) {
                this.portletContent = portletWindow.getContent();
            }
        } catch (PortletRenderException exception) {
            // The message names the window's configured title and UID to identify which portlet
            // failed.
            StringBuffer errorMessage =
                new StringBuffer("The portlet with title, ");
            errorMessage.append(portletWindow.getConfiguredTitle());
            errorMessage.append(", and UID, ");
            errorMessage.append(portletWindow.getPortletUID());
            errorMessage.append(", failed to render.");
            LOG.error(errorMessage.toString(), exception);
            this.portletRenderException = exception;
        }
        // The body is always included; the nested success and failure tags decide what is shown.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Expects a PortalContext in the request attribute portalContext and an HttpServletRequest; a
     * null portlet leaves the current window unchanged.
     */
    private void assignPortletWindow(Portlet portlet) {
        if (portlet != null) {
          ServletRequest request = this.pageContext.getRequest();
          PortalContext portalContext = (PortalContext)request.getAttribute("portalContext");
          User currentUser = portalContext.getCurrentUser();
          Site currentSite = portalContext.getCurrentSite();
          PortletFilter siteContainmentPortletFilter = 
            new SiteContainmentPortletFilter(currentSite);
          PortletFilter portletEnabledFilter = 
            new PortletEnabledFilter(currentUser, currentSite);
          PortletFilter userAuthorizedForModePortletFilter = 
            new UserAuthorizedForModePortletFilter(portalContext);
          PortletRequestURIContext portletRequestURIContext = 
            new PortletURIInterpreter((HttpServletRequest)request);
          // Site containment is checked first, so a portlet outside the current site is reported
          // as not found rather than unauthorized; a contained portlet gets a real window only
          // when it passes both the enabled filter built from the user and site and the mode
          // authorization filter, and otherwise gets an unauthorized window.
          if (!siteContainmentPortletFilter.accept(portlet)) {
              this.portletWindow = 
                new PortletNotFoundPortletWindowBean(portlet.getUID());
            } else if (portletEnabledFilter.accept(portlet) && 
                       userAuthorizedForModePortletFilter.accept(portlet)) {
              SinglePortletDisplayRequestContext singlePortletDisplayRequestContext = 
                new SinglePortletDisplayRequestContext(portletRequestURIContext, 
                                                       portlet, portalContext);
              this.portletWindow = 
                new SinglePortletWindowBean(portlet, 
                                            singlePortletDisplayRequestContext);
            } else {
              this.portletWindow = new UserUnauthorizedPortletWindowBean(portlet);
            }
        }
    }
    
    /**
     * Clearing every field keeps a reused handler from carrying the previous portlet's window,
     * content, failure or friendly ID into its next use.
     */
    public int doEndTag() {
        this.portletWindow = null;
        this.portletContent = null;
        this.portletRenderException = null;
        this.portletFriendlyID = null;
        return EVAL_PAGE;
    }
        
    public void setPortletWindow(PortletWindowBean portletWindow) {
        this.portletWindow = portletWindow;
    }
    
    public void setPortletFriendlyID(String portletFriendlyID)
    {
        this.portletFriendlyID = portletFriendlyID;
    }
    
    boolean renderSucceeded() {
        return (this.portletRenderException == null);
    }
    
    String getPortletContent() {
        // Only valid after a successful render; callers are expected to check renderSucceeded
        // first, as the success tag does.
        if (! renderSucceeded()) {
            throw new IllegalStateException("getPortletContent() cannot be " +
                                            "called if render failed.");
        }
        return this.portletContent;
    }
    
    PortletRenderException getPortletRenderException() {
        // The reverse rule: only valid after a failed render, as checked by the failure tag.
        if (renderSucceeded()) {
            throw new IllegalStateException("getPortletRenderException() " +
                                            "cannot be called if render " +
                                            "succeeded.");
        }
        return this.portletRenderException;
    }
}
