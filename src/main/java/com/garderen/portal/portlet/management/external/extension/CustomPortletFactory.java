package com.garderen.portal.portlet.management.external.extension;

import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortletManager;
import com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortletManager;
import com.garderen.portal.portlet.management.external.extension.wsrp.WsrpPortletManager;

/**
 * This class is a factory for the various Portlet Managers. Portlet Managers are specific to an
 * extension framework such that the methods on a given Manager interface will be able to return
 * Portlets of a specific extension.
 */
public final class CustomPortletFactory  
{
	/**
	 * @return - a singleton instance of this class.
	 */
	public static synchronized CustomPortletFactory getInstance()
	{
		// The lock makes concurrent first calls create only one factory. The factory holds no
		// state of its own.
		if (instance == null)
			instance = new CustomPortletFactory();
        
		return instance;
	}
	
	/**
	 * @return the <code>PortalBeanPortletManager</code> instance for this extension
	 */
	public PortalBeanPortletManager getPortalBeanPortletManager()
	{
		// The first call loads PortalBeanPortletManager, which looks up its provider in a static
		// initializer. If the provider is not registered, that first call fails with an error.
		PortalBeanPortletManager portalbeanPortletManager =
			PortalBeanPortletManager.getInstance();
		
		return portalbeanPortletManager;
	}
	
	/**
	 * @return the <code>JsrPortletManager</code> instance for this extension
	 */
	public JsrPortletManager getJsrPortletManager()
	{
		JsrPortletManager jsrPortletManager =
			JsrPortletManager.getInstance();
		
		return jsrPortletManager;
	}
	
	/**
	 * @return the <code>WsrpPortletManager</code> instance for this extension
	 */
	public WsrpPortletManager getWsrpPortletManager()
	{
		// Every getter delegates to the manager's own singleton, so the result is the same object
		// as calling the manager's getInstance directly.
		WsrpPortletManager wsrpPortletManager =
			WsrpPortletManager.getInstance();
		
		return wsrpPortletManager;
	}
	
	private static CustomPortletFactory instance;
}
