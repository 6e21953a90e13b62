package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.deployment;

import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletApplicationManagerSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletApplicationSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletManagerSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferencesSystem;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferencesSystemFactory;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;

import java.io.Serializable;

/**
 * This class manages instantiating the PortletPreferences and then exporting the PortletPreferences.
 *
 */
public final class JsrPortletExportState implements Serializable
{	
	private static final long serialVersionUID = 1L;
	
	private String appName;
	private String typeName;
	private String portletID;
	private byte[] byteArrayView;
	
	public JsrPortletExportState(String appName, String typeName, String portletID) throws PortletPersistenceException
	{
		this.appName = appName;
		this.typeName = typeName;
		this.portletID = portletID;
		
		PreferencesSystem preferencesSystem = PreferencesSystemFactory.getInstance().getPreferencesSystem();
		// Preferences are captured when this object is built, not at import. The result may be
		// null, which importPortlet treats as no stored preferences.
		this.byteArrayView = preferencesSystem.exportPreferences(portletID);
	}
	
	
	public String getPortletAppName()
	{
		return this.appName;	
	}
	
	public String getPortletTypeName()
	{
		return this.typeName;	
	}
	
	public String getPortletID()
	{
		return this.portletID;	
	}
	
	
	/**
	 * Replaces any portlet with this ID: the old one is deleted, then a new one is imported under
	 * the same ID with the saved preferences.
	 */
	public PortletSpi importPortlet() throws PortletPersistenceException, PortletResourceNotFoundException
	{
		JsrPortletManagerSpiImpl portletManagerSpi = JsrPortletManagerSpiImpl.getInstance();
		PortletSpi portletSpi = null;
		try
		{
			// Check to see if the portlet exists
			portletSpi = portletManagerSpi.getPortlet(this.portletID);
			if(portletSpi != null)
			{
				// Cleanup the portlet
				portletSpi.delete();	
			}			
		}
		catch(PortletResourceNotFoundException prnfex)
		{
			// Portlet not found; it is created below
		}
		// Reached once the old portlet is gone or was never there; a PortletPersistenceException
		// from getPortlet or delete leaves before anything is imported over it.
		PortletTypeSpi portletTypeSpi = getJsrPortletType(this.appName, this.typeName);
		portletSpi = portletManagerSpi.importPortlet(this.portletID, portletTypeSpi);
	
		if(this.byteArrayView == null)
		{
			// If we have NULL then we should treat it a simple "create" call and not import it
			PreferencesSystemFactory preferencesSystemFactory = PreferencesSystemFactory.getInstance();
			PreferencesSystem preferencesSystem = preferencesSystemFactory.getPreferencesSystem();
			preferencesSystem.createPreferences(this.portletID, null);
		}
		else
		{
			// There was state associated with this portlet so we should import it
			PreferencesSystem preferencesSystem = PreferencesSystemFactory.getInstance().getPreferencesSystem();
			preferencesSystem.importPreferences(this.portletID, this.byteArrayView);
		}
		return portletSpi;
	}
	
	
	/**
	 * Throws NullPointerException on a null name. The application found must be a
	 * JsrPortletApplicationSpiImpl, or the cast fails.
	 */
	private PortletTypeSpi getJsrPortletType(String appName, String typeName) throws PortletResourceNotFoundException {
		if (appName == null) {
			throw new NullPointerException("JsrPortletExportState.getJsrPortletType(){}");
		}
		if (typeName == null) {
			throw new NullPointerException("JsrPortletExportState.getJsrPortletType(){}");
		}
		JsrPortletApplicationManagerSpiImpl portletApplicationManagerSpi = JsrPortletApplicationManagerSpiImpl.getInstance();
		PortletApplicationSpi portletApplcationSpi = portletApplicationManagerSpi.getPortletApplicationByName(appName);
		return ((JsrPortletApplicationSpiImpl)portletApplcationSpi).getPortletTypeByName(typeName);
	}
}
