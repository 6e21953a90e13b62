/*
 * Runs a fixed chain for end-user portal requests: it sets a no-cache header and a text/html
 * content type, follows a front-page forwarding URI if one exists, runs the authorization action,
 * and then offers the request to a custom request processor chosen from the selected menu item.
 * Any non-null URI returned along the way ends the chain with a redirect or forward through
 * ControllerUtils.redirect. When no custom processor applies, or one returns null without
 * committing the response, the legacy or the default processor handles the request, chosen by a
 * static flag on LegacyRequestProcessor.
 */
package com.garderen.portal.website.enduser.internal;

import com.ixrotia.common.Props;
import com.ixrotia.common.website.MenuItemUtils;
import com.ixrotia.common.website.RedirectUtils;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.enduser.components.Action;
import com.garderen.portal.website.enduser.components.ActionException;
import com.garderen.portal.website.enduser.internal.requestprocessing.RequestProcessor;
import com.garderen.portal.website.enduser.internal.requestprocessing.system.LegacyRequestProcessor;
import com.garderen.portal.website.internal.InstancePool;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The ControllerServlet handles end-user portal requests: it authorizes the
 * request, then hands it to a custom request processor if one matches, and
 * otherwise to the legacy or default request processor.
 * 
 */
public class ControllerServlet extends HttpServlet
{
    private static final LogWrapper LOG = new LogWrapper(ControllerServlet.class, "com.garderen.portal.website.enduser.internal");
    
    
    /**
     * Property key read on every request; when the property is absent, DEFAULT_CONTENT_TYPE is
     * used.
     */
    private static final String DEFAULT_CONTENT_TYPE_SETTING = "portal.character.encoding.default";
    
    private static final String DEFAULT_CONTENT_TYPE = "UTF-8";
    
    private static final String CACHE_CONTROL_HEADER = "Cache-Control";
    
    private static final String CACHE_CONTROL_HEADER_VALUE = "no-cache";

    /**
     * Prefix for the Content-Type header, so with the default encoding the header becomes
     * "text/html; charset=UTF-8".
     */
    private static final String CHAR_ENCODING_STRING = "text/html; charset=";

    private static String _characterEncoding = null;
    
    private static final String LEGACY_REQUEST_PROCESSOR = "com.garderen.portal.website.enduser.internal.requestprocessing.system.LegacyRequestProcessor";

    private static final String DEFAULT_REQUEST_PROCESSOR = "com.garderen.portal.website.enduser.internal.requestprocessing.system.DefaultRequestProcessor";

    private static final String AUTHORIZATION_ACTION = "com.garderen.portal.website.enduser.components.AuthorizationAction";

    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        response.setHeader(CACHE_CONTROL_HEADER, CACHE_CONTROL_HEADER_VALUE); 

        String characterEncoding = Props.getProperty(DEFAULT_CONTENT_TYPE_SETTING);
        if (characterEncoding == null)
        {
            characterEncoding = DEFAULT_CONTENT_TYPE;            
        }
        _characterEncoding = characterEncoding;
        response.setContentType(CHAR_ENCODING_STRING + characterEncoding);

        // An earlier step must have stored a PortalContext under "portalContext"; it is used below
        // without a null check, including in the error path.
        PortalContext portalContext = (PortalContext) request.getAttribute("portalContext");

        PortalURI URI = null;
        //friendly idForwarding
        URI = MenuItemUtils.getForwardingURIOnFrontPage(portalContext);
        if (URI != null)
        {
        	// ControllerUtils.redirect chooses between sendRedirect and a RequestDispatcher
        	// forward from uri.isRedirect(), so the forward flag is set before the call.
        	URI.setForward(true);
        	ControllerUtils.redirect(portalContext, response, URI);
            return;
        }
        else 
        {
	        Action action = (Action) InstancePool.get(AUTHORIZATION_ACTION);
	        try
	        {
	            // A non-null URI from the authorization action sends the request there instead of
	            // processing it; null lets processing continue.
	            URI = action.execute(portalContext);
	        }
	        catch (ActionException ae) 
	        {
	            LOG.error("Authorization error in controller",ae);
	            //Redirect to Error page
	            PortalURI errrorURI = portalContext.createDisplayURI("ERROR");
	            // An authorization failure goes to the ERROR display URI through RedirectUtils
	            // rather than through ControllerUtils.redirect.
	            RedirectUtils.sendRedirect(request, response, errrorURI.toString());
	            return;            
	        }      
        }
        
        if (URI != null)
        {                
            ControllerUtils.redirect(portalContext, response, URI);                    
            return;
        }
     
        // Null when no custom processors are configured or none matches the selected menu item's
        // plugin reference.
        RequestProcessor rp = ControllerUtils.resolveRequestProcessor(portalContext);        

        if (rp != null) {
	        	        
	        URI = rp.process(request, response, getServletContext());	        
	        
	        // Once the processor has committed the response, a redirect or forward could no longer
	        // be issued, so the servlet stops here.
	        if (response.isCommitted() ) {           
	            LOG.debug("Controller: response already committed. Exiting...");
	            return;
	        }
	        // If the custom processor returns null without committing, control falls through and
	        // the legacy or default processor below also handles the request.
	        if (URI != null) { 
	            LOG.debug("Controller: Redirecting to..." + URI.toString());
	            ControllerUtils.redirect(portalContext, response , URI);
	            return;
	        }                        
        }
              
        if (LegacyRequestProcessor.isLegacySupportRequired) 
        {
        		rp = (RequestProcessor) InstancePool.get(LEGACY_REQUEST_PROCESSOR);
        }
        else 
        {
        	rp = (RequestProcessor) InstancePool.get(DEFAULT_REQUEST_PROCESSOR);        	
        }         
        
        if (rp != null)
        {
	        // Unlike the custom processor path, any URI this processor returns is ignored.
	        rp.process(request, response, getServletContext());	        	        
        }
        else
        {
        	// Without a processor, the response carries only the headers set at the start of this
        	// method.
        	LOG.error("Could not get CPSRequestProcessor instance.");
        }
 	      
    }
}
