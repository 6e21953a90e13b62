package com.garderen.portal.website.enduser.internal.requestprocessing.system;

import com.ixrotia.common.website.MenuItemNode;
import com.ixrotia.common.website.MenuItemUtils;
import com.ixrotia.metrics.MetricsManager;
import com.ixrotia.metrics.SessionMonitor;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.template.Branding;
import com.ixrotia.template.BrandingUtils;
import com.ixrotia.template.Style;
import com.ixrotia.template.sqltemplatemanager.SQLStyle;
import com.ixrotia.uid.internal.alias.AliasManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalRequest;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.enduser.components.Action;
import com.garderen.portal.website.enduser.components.ActionException;
import com.garderen.portal.website.enduser.internal.ControllerUtils;
import com.garderen.portal.website.enduser.internal.PortalContextImpl;
import com.garderen.portal.website.enduser.internal.requestprocessing.RequestProcessor;
import com.garderen.portal.website.internal.InstancePool;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Default request processor, used for requests whose secondary page is not a legacy style.
 */
public class DefaultRequestProcessor implements RequestProcessor {
    private static final LogWrapper LOG = new LogWrapper(
            com.garderen.portal.website.enduser.internal.requestprocessing.RequestProcessor.class,
            "com.garderen.portal.website.enduser.internal");

	private static final String MENU_REDIRECTION_ACTION =
               "com.garderen.portal.website.enduser.components.MenuItemRedirectionAction";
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

         // Only an SQLStyle secondary page is kept. Any other Style type leaves this null and
         // takes the no-secondary-page redirect below.
         SQLStyle style = null;
		 PortalContext portalContext = null;
        try {
                        portalContext = (PortalContext) request.getAttribute("portalContext");
                        // The page is resolved before the secondary page is read, so every later
                        // step can take it from the portal context instead of resolving it again.
                        resolvePage(portalContext);
                        Style tempStyle = ((PortalContextImpl) portalContext).getCurrentSecondaryPage(true);
                        if (tempStyle != null && tempStyle instanceof SQLStyle) {
                                style = (SQLStyle) tempStyle;
                        }
            if (style == null) {
                LOG.error("DefaultRequestProcessor.process: no secondary page for processing.");
                PortalURI frontPageURI = portalContext.createDisplayURI("PAGE");
                ControllerUtils.redirect(portalContext, response, frontPageURI);
                 return null;
             }
			 
			 
			//execute the menu item redirect action
            Action action = (Action) InstancePool.get(MENU_REDIRECTION_ACTION);
             // The menu redirection action is optional and is skipped when the pool has none. If
             // it fails, the request is sent to the ERROR display and nothing else runs.
             if (action != null) {
                 try {
                         action.execute(portalContext);
                 } catch (ActionException ae) {
                        LOG.error(ae);
                        PortalURI errrorURI = portalContext.createDisplayURI("ERROR");
                        ControllerUtils.redirect(portalContext, response, errrorURI);
                         return null;
                 }
             }
             
			 // If an earlier action already committed the response, it has been answered, and
			 // writing or redirecting again would fail.
			 if (response.isCommitted()) {
                    return null;
             }
            //if the request is not a process do the display
            if (!portalContext.getPortalRequest().isProcessRequest()) {
                // This stays null when the style declares no pre-display actions, and then the
                // whole pre-display block is skipped.
                Action[] preDisplayActions = null;
                if (style != null && style.hasPreDisplayActions()) {
                    preDisplayActions = style.getPreDisplayActions();
                }

                PortalURI uri = null; //null return means continue
                if (preDisplayActions != null) {
                    try {
                        // Actions run in array order. The first one that returns a URI or commits
                        // the response ends the loop, and later actions are not run.
                        for (int i=0; i<preDisplayActions.length; i++) {
                                   uri = preDisplayActions[i].execute(portalContext);
                                   if (uri != null || response.isCommitted()) {
                                           break;
                                   }
                           }
                   } catch (ActionException ae) {
                          // When an action throws, uri is still null, because any earlier non-null
                          // result would already have ended the loop.
                          LOG.error("Controller PreDisplay error", ae);
                          PortalURI errrorURI = portalContext.createDisplayURI("ERROR");
                          ControllerUtils.redirect(portalContext, response, errrorURI);
                    }
                    // The committed check must come before the uri redirect, because a committed
                    // response cannot take a second redirect.
                    if (response.isCommitted()) {
                           return null;
				    }
                    if (uri != null) {
                           ControllerUtils.redirect(portalContext, response, uri);
                           return null;
                    }
                }
                
				//if there is a grid style to execute in the request branding, execute it
				 executeStyle(portalContext);

                //record any session information related to the metrics summary
                MetricsManager metrics = MetricsManager.getInstance();
                // Session metrics are recorded only on the display path that reached the grid
                // style. Process requests always end in a redirect and are not recorded.
                SessionMonitor sessionMonitor = metrics.getSessionMonitor();
                sessionMonitor.record(servletContext, request);
                 //done, return null
                return null;
            } else {
                 //do the process call, if portalURI returned redirect to that URI
                PortalURI portalURI = null;
                // Unlike pre-display actions, an ActionException thrown by a process action is not
                // caught here. It reaches the outer catch and goes to the ERROR display.
                Action[] processActions = null;
                if (style.hasProcessActions()) {
                    processActions = style.getProcessActions();
                    for(int i = 0; i < processActions.length; i++){
                            portalURI = processActions[i].execute(portalContext);

                            if(portalURI != null || response.isCommitted()){
                                    break;
                            }
                    }
                }

                // No URI but a committed response means the action wrote the response itself, so
                // no redirect is sent.
                if (portalURI == null && response.isCommitted()) {
                    return null;
                }

                // When no action gave a target, the browser is sent back to the display of the
                // template id the request already carried.
                if (portalURI == null) {
                    LOG.info("No process action is returning a valid PortalURI for component" + " of type " + style.getTemplateFriendlyID());

                    //do a redirect to display for the original URI when there is nothing returned
                    ControllerUtils.redirect(portalContext, response, portalContext.createDisplayURI(portalContext.getPortalRequest().getTemplateFriendlyId()));

                    return null;
                }
                ControllerUtils.redirect(portalContext, response, portalURI);
                return null;
            }

        } catch (Exception e) {
           // Every exception from the steps above ends here, including failures in the redirects
           // themselves. Each path of this method returns null.
           LOG.error("Controller exception", e);
			if (!response.isCommitted()) {
				PortalURI errrorURI = portalContext.createDisplayURI("ERROR");
				ControllerUtils.redirect(portalContext, response, errrorURI);
			}
            return null;
        }
    }

    /**
     * Executes the grid style of the request branding, if there is one.
     *
     * @param portalContext the portal context
     */
    private void executeStyle(PortalContext portalContext) {
            // A missing branding and a branding without a grid style are treated alike: nothing
            // runs and only a debug line is logged.
            Branding cpb = BrandingUtils.getRequestBranding(portalContext);
            Style style = null;
            if (cpb != null) {
                    style = cpb.getGridStyle();
            }
            if (style != null) {
                    style.execute(portalContext, null, null);
            } else {
                    LOG.debug("No style to execute !");
            }
    }

    /**
     * This method resolves the resolved page from the current portal request when available.
     * It sets it into portal context when needed so that during the execution it can just
     * be referred by portal context. Sets it only for PAGE, MAXIMIZE, RAW and SOLO display calls.
     *
     * @param portalContext The portal context
     */
    private void resolvePage(PortalContext portalContext) {
            PortalRequest portalRequest = portalContext.getPortalRequest();
            String templateFriendlyID = portalRequest.getTemplateFriendlyId();
            // With no template id, or with any template other than the four listed below, the
            // portal context is left unchanged.
            if (templateFriendlyID == null) {
                    return;
            }
            if ("PAGE".equals(templateFriendlyID) || "MAXIMIZE".equals(templateFriendlyID) || "RAW".equals(templateFriendlyID) ||
                    "SOLO".equals(templateFriendlyID)) {
                    // Get it from URI context
                    String pageFriendlyID = portalRequest.getURIContextAttribute("page");
                    if (pageFriendlyID != null) {
                            // The page id from the URI is an alias. It is mapped alias to UID to
                            // Page, and a page found this way replaces any page already in the
                            // context.
                            String pageUid = AliasManager.getInstance().getUIDFromAlias(null, "Pages", pageFriendlyID);
                            if (pageUid != null) {
                                    Page page = PageManager.getInstance().getPage(pageUid);
                                    if (page != null) {
                                            ((PortalContextImpl) portalContext).setResolvedPortletPage(page);
                                            return;
                                    }
                            }
                    }
                    // Keep the one in portal context if it is already set
                    if (portalContext.getResolvedPortletPage() != null) {
                            return;
                    }

                    // Get it from the selected menu item node
                    MenuItemNode menuItemNode = MenuItemUtils.getSelectedMenuItemNode(portalContext);
                    // The menu fallback applies only when the selected node is a page node that
                    // has a page.
                    if (menuItemNode != null && menuItemNode.isPage()) {
                            Page page = menuItemNode.getPage();
                            if (page != null) {
                                    ((PortalContextImpl) portalContext).setResolvedPortletPage(page);
                            }
                    }
            }
    }
}
