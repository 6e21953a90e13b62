/*
 * Helpers for the controller servlet: they send a portal URI to the client as an HTTP redirect or
 * forward it inside the container, keep the portal request's URI context in step with a forward
 * target, and find custom request processors. The processors are loaded once from the services of
 * the "RequestProcessorService" manager, each service naming a class in its "className" property,
 * and the loaded set is cached in a static field. resolveRequestProcessor ties these together by
 * reading the selected menu item's plugin link reference and matching it case-insensitively
 * against each processor's key type.
 */
package com.garderen.portal.website.enduser.internal;

import com.ixrotia.common.website.MenuItemUtils;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.services.Controllable;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceController;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.services.ValueProperty;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.enduser.internal.requestprocessing.CustomRequestProcessor;
import com.garderen.portal.website.internal.InstancePool;
import com.garderen.portal.website.internal.uri.URIParser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ControllerUtils {
    
    private static final LogWrapper LOG = new LogWrapper(ControllerUtils.class, "com.garderen.portal.website.enduser.internal");  
    
    private static final String REQUESTPROCESSOR_SERVICE_ID = "RequestProcessorService";

    private static final String REQUESTPROCESSOR_CLASS_KEY = "className";
    
    /**
     * Filled on the first call to getCustomRequestProcessors and only assigned there, so the
     * processors found then serve all later requests.
     */
    private static Set _requestProcessors = null;

    
    /**
     * A null URI is ignored; otherwise uri.isRedirect() decides between an HTTP redirect and an
     * internal forward.
     */
    public static void redirect(PortalContext context, HttpServletResponse response, PortalURI uri)    {
        if(uri == null) {
            return;
        }

        try {
            if(uri.isRedirect()) {
                LOG.debug("Redirecting to " + uri.toString());
                response.sendRedirect(uri.toString());
            }
            else {
                HttpServletRequest request = context.getPortalRequest().getRequest();
                RequestDispatcher rd = request.getRequestDispatcher(uri.toString());

                // Removed before forwarding so the forward target does not see the value left by
                // the current pass.
                request.removeAttribute("epi_branding");
                // Re-parses the target into the portal request's URI context so that code running
                // after the forward reads the target's menu item, page and template rather than
                // the original ones.
                updatePortalURIContext(uri,context);                
                
                LOG.debug("Forwarding to " + uri.toString());
                rd.forward(context.getPortalRequest().getRequest(),response);
            }
        } catch (Exception e) {
        	LOG.error("Exception in redirect",e);
        	// Checked IOException and ServletException from the redirect or forward are wrapped,
        	// so callers such as ControllerServlet.service receive an unchecked exception.
        	throw new RuntimeException("Exception in redirect", e);
        }
    }


    /**
     * This method parses the URI and updates the PortalURIContext. It needs to
     * be called from components that do forwarding to be able to set the
     * correct values in the context.
     * 
     */
    public static void updatePortalURIContext(PortalURI uri, PortalContext portalContext) {

        // The portal request must be a PortalRequestImpl; any other implementation fails with a
        // ClassCastException.
        PortalURIContext uriContext = 
            (PortalURIContext)URIParser.parse(uri.toString(), new PortalURIContext(),null);
        ((PortalRequestImpl) portalContext.getPortalRequest()).setURIContext(uriContext);

        
    }
    
    public static boolean customRequestProcessorsExist() {
    	// Triggers the one-time load so the size check below never runs on a null set.
    	if(_requestProcessors == null){
    		getCustomRequestProcessors();
    	}    	
        return _requestProcessors.size() >0 ;
    }
    
    public static CustomRequestProcessor getCustomRequestProcessorByType(String type) {
    	// An empty type returns null before the processors are loaded; matching ignores case, and
    	// if several processors share a key type the HashSet's iteration order decides which one
    	// is returned.
    	if(!StringUtils.isEmpty(type) && customRequestProcessorsExist() ){
    		Iterator crpItr = getCustomRequestProcessors();
    		CustomRequestProcessor crp = null;
    		while(crpItr.hasNext()){
    			crp = (CustomRequestProcessor)crpItr.next();
    			if (crp != null && type.equalsIgnoreCase(crp.getKeyType())){
    				LOG.debug("ControllerUtils.getCustomRequestProcessorByType : Found matching RequestProcessor for " + crp.getKeyType());
    				return crp;
    			}
    		}
    	}
    	return null;
    }
    
    public static Iterator getCustomRequestProcessors() {
    	if (_requestProcessors == null) {
            
            Set tempSet = new HashSet();
    		CustomRequestProcessor rp = null;
    		// When this manager is missing, an empty set is cached and the lookup is not tried
    		// again.
    		ServiceManager sm = ServiceManager.getServiceManager(REQUESTPROCESSOR_SERVICE_ID);
            if (sm != null){
				 //For each one, get the classname and look up its instance.
				 String[] services = sm.getServices();
				 for(int i=0; i< services.length; i++){
					 Controllable cntrl = (Controllable)sm.getServiceByID(services[i]);
					 if (cntrl == null) {
						 LOG.error(
							 "No request processor service found for ID " + services[i]);
					 } 
					 else {
						 ServiceController sc = cntrl.getServiceController();
						 ServiceConfiguration scfg = sc.getServiceConfiguration();
						 // Each service's configuration names the processor class under
						 // "className"; services without it, or whose class yields no instance
						 // from InstancePool, add nothing new to the set.
						 ValueProperty vp = (ValueProperty)scfg.get(REQUESTPROCESSOR_CLASS_KEY);
						 String classname = null;
						 if(vp != null){
							 classname = (String)vp.getValue();
						 }
						 if(classname != null){
							 rp = (CustomRequestProcessor)InstancePool.get(classname); 
						 }
						 if (rp != null){
							 tempSet.add(rp);
						 }
					 }
				 }
			}
      		else {LOG.debug("Could not retrive service of type " + REQUESTPROCESSOR_SERVICE_ID + ". No request processors found.");}
            // The field is assigned only after the loop, once the set holds every processor found.
            _requestProcessors = tempSet;
    	}
    	return _requestProcessors.iterator();
    }
    
    
    /** Returns the custom request processor matching the selected plugin menu item, or null. */
    protected static CustomRequestProcessor resolveRequestProcessor(PortalContext portalContext){         
        if(!ControllerUtils.customRequestProcessorsExist()){
            return null;
        }
        String menuItemSubType = null;
        // Assumes getSelectedMenuItemNode returns a node; only the menu item inside it is
        // null-checked.
        MenuItem selectedItem = MenuItemUtils.getSelectedMenuItemNode(portalContext).getMenuItem();
        
        if(selectedItem != null){
            // Only plugin menu items select a processor, and their link reference is the key type;
            // a link reference "abc" matches a processor whose getKeyType() is "ABC". Other link
            // types leave the subtype null, which yields null below.
            if("linktype_plugin".equals(selectedItem.getLinkType())){
            	menuItemSubType = selectedItem.getLinkReference();
            }	
        }
        
    return ControllerUtils.getCustomRequestProcessorByType(menuItemSubType);         
    
    }
}
