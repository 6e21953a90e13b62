package com.nortafen.hef.portal.servicemanager;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.portal.PortalModule;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.service.ServiceManager;
import com.nortafen.hef.service.ServiceProvider;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service manager module provides on a set of basic capabilities shared
 * across services.  System id is meaningful to all services.
 * 
 * This module supports the management of a Service Provider.  In particular, it
 * allows administrators to:
 * 
 * - EDIT the properties of an existing service provider
 */
public class ServiceManagerModule extends PortalModule {

	/**
	 *  CONSTANTS
	 */
 
	// The parameter names for the page level attributes.
    public static final String VIEW_FORM_ELEMENT_NAME = "form";
    public static final String SYSTEM_ID_ELEMENT_NAME = "systemId";
    public static final String EDIT_SUBMIT_ELEMENT_NAME = "editSubmitButton";        
    public static final String EDIT_CANCEL_ELEMENT_NAME = "editCancelButton";        
        
    // Service provider property prefix.  Those parameters in the request that
    // have this prefix are considered service provider properties.
    public static final String SERVICE_PROVIDER_PROPERTY_PREFIX = "serviceProviderProperty";

	/**
	 *  MEMBER DATA
	 */

	// Identifies the service provider.
    private String mSystemId;    
    
    // The service provider.
    private ServiceProvider mServiceProvider;
    
    /**
     * Create. 
     * Delegates the initialization to PortalModule.
     */    	
    public ServiceManagerModule(PortalModuleBean bean, PortalPageContext context, String jspFilename)
    {
        super(bean, context, jspFilename);

        // nothing to do, just call the base class       
    }
    
    /**
     * Edit.
     * 
     * Note: We use the editSubmitButton element to decide on the action
     * to take.  Other edit elements are not used in managing the behavior
     * of the edit.
     */    	
 	public void doEdit(HttpServletRequest hsr, HttpServletResponse response) throws PortalModuleException
    {
		try {

			// Must run first so that getSystemId returns the id posted with this request before
			// the provider lookup below.
			setProperties(hsr);

			// Get the service provider.
			ServiceManager sm = ServiceManager.getInstance();
			// The provider is looked up again on every edit call, so the held provider always
			// matches the id from the current request.
			setServiceProvider( sm.getServiceProvider(getSystemId()) );

			// Only a submitted edit updates the service provider.
	        if (hsr.getParameter(EDIT_SUBMIT_ELEMENT_NAME) != null) {
	            // Only the presence of the submit parameter matters, not its value; a cancel or
	            // plain view just loads the provider.
	            doEditUpdate(hsr);
	        }			
		}
		catch (Exception e) {
			// Any failure, checked or runtime, reaches the caller wrapped in
			// PortalModuleException.
			throw new PortalModuleException( e );
		}
    }


	/**
	 *  ACCESSOR/MUTATOR (SHOULD BE IN BEAN)
	 */

    public String getSystemId() {
		return mSystemId;
	}

    public void setSystemId(String systemId) {
		mSystemId = systemId;
	}

    public ServiceProvider getServiceProvider() {
		return mServiceProvider;
	}

    public void setServiceProvider(ServiceProvider sp) {
		mServiceProvider = sp;
	}

    /**
     * Only the system id is read here; if the parameter is absent the id becomes null.
     */
    public void setProperties(HttpServletRequest hsr) {

    	// Pull the parameters from the request and initialize properties.
		setSystemId( hsr.getParameter(SYSTEM_ID_ELEMENT_NAME) );
	}

	
	/**
	 *  HELPER
	 */
	 
	 /**
	  * Update service provider.
	  */
	 public void doEditUpdate(HttpServletRequest hsr) throws PortalModuleException
	 {
	 	try {
			// Retrieve the properties and update the service provider.
			Properties props = getServiceProviderProperties( hsr );
			// Receives only the prefixed parameters, and an empty Properties when none were
			// posted.
			getServiceProvider().updateProperties( props );
	 	}
	 	catch (Exception e) {
	 		throw new PortalModuleException( e );
	 	}
	 }
	 
	 /**
	  * Retrieve the properties from the request.
	  *
	  * The property name is munged with a prefix.
	  * If the property has this prefix, then it will be treated as a
	  * service provider property and assigned to the provider.  The prefix
	  * is removed.
	  */
	 public Properties getServiceProviderProperties(HttpServletRequest hsr) {
	 	
	 	// Create new properties object.
	 	Properties props = new Properties();
	 	
	 	// Extract the properties from the request and then add them
	 	// to the properties object.
	 	int prefixLength = SERVICE_PROVIDER_PROPERTY_PREFIX.length();
	 	// The enumeration order does not matter, because each parameter name maps to a distinct
	 	// property name.
	 	Enumeration names = hsr.getParameterNames();
	 	while ( names.hasMoreElements() ) {
	 		
	 		// Get the parname.  If it startsWith the service provider prefix,
	 		// then add the property.
	 		String parmName = (String) names.nextElement();
	 		// The match is case-sensitive, so for example "serviceProviderPropertyhost" becomes
	 		// property "host".
	 		if ( parmName.startsWith(SERVICE_PROVIDER_PROPERTY_PREFIX) ) {
	 		
	 			// Extract parm name and get the value, and then
	 			// set the property.  Note that only the first value
	 			// of the parameter is used.
	 			String propertyName = parmName.substring(prefixLength);
	 			props.setProperty(propertyName, hsr.getParameter(parmName));
	 		}
	 	}
	 	
	 	// Return properties.
	 	return props;
	 }
}
