package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainer;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainerFactory;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletPreferencesProvider;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PortletPreferences;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferenceEntity;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.Preferences;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferencesSystem;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferencesSystemFactory;

/**
 * Holds the identity of one portlet invocation: application, portlet, persistent id, user, mode
 * and preference scope. It builds the container's preferences provider from these on demand. The
 * class is abstract, so only subclasses are instantiated.
 */
public abstract class JsrPortletRequestState
{
	////////////////////////////////////////////////////////////
	//
	//	Log
	//
	////////////////////////////////////////////////////////////

	// cached class of this type, loaded lazily by loadClass
	static Class portletRequestStateClass;

	/**
	 * The logger is built during class initialization. The class object is fetched by name through
	 * loadClass and cached in portletRequestStateClass, so a missing class surfaces as
	 * NoClassDefFoundError while the class loads.
	 */
	private static final LogWrapper LOG = new LogWrapper(
		// class literal resolved lazily through loadClass
		portletRequestStateClass == null ? (portletRequestStateClass = loadClass("com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation.JsrPortletRequestState")) : portletRequestStateClass,
		"com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation"/*NOTRANS*/);

	////////////////////////////////////////////////////////////
	//
	//	Fields
	//
	////////////////////////////////////////////////////////////
	
	
	// the application being invoked by the container
	private String appName;
	
	// the portlet name being invoked by the container
	private String portletName;
	
	// the persistent id of the portlet being invoked by the container
	private String portletID;
	
	// the user id
	private String userID;

	// a provider of preferences to the container
	private PortletPreferencesProvider preferencesProvider;
	
	// the portlet mode requested
	private PortletMode portletMode;
	
	// the preference scope requested
	private PreferenceScope preferenceScope;
		
	////////////////////////////////////////////////////////////
	//
	//	Constructors
	//
	////////////////////////////////////////////////////////////

	public JsrPortletRequestState(String pAppName, String pPortletName, String pPortletID, String pUserID, 
		PortletMode pPortletMode, PreferenceScope pPreferenceScope)
	{
		// record the application/portlet
		this.appName = pAppName;
		// Fields are assigned before the checks below. Any null argument still throws, so no
		// instance holding a null field leaves the constructor.
		this.portletName = pPortletName;
		this.portletID = pPortletID;
		this.userID = pUserID;
		this.portletMode = pPortletMode;
		this.preferenceScope = pPreferenceScope;

		// check the app name
		if (appName == null)
		{
			throw new NullPointerException("JsrPortletRequestState::CONSTRUCTOR(appName==NULL,portletName,portletID,userID,portletMode,preferenceScope)"); 
		}
		
		// check the porlet name
		if (portletName == null)
		{
			throw new NullPointerException("JsrPortletRequestState::CONSTRUCTOR(appName,portletName==NULL,portletID,userID,portletMode,preferenceScope)"); 
		}

		// check the portlet id
		if (portletID == null)
		{
			throw new NullPointerException("JsrPortletRequestState::CONSTRUCTOR(appName,portletName,portletID==NULL,userID,portletMode,preferenceScope)"); 
		}

		// check the user id
		if (userID == null)
		{
			throw new NullPointerException("JsrPortletRequestState::CONSTRUCTOR(appName,portletName,portletID,userID==NULL,portletMode,preferenceScope)"); 
		}

		// check the portlet mode
		if (portletMode == null)
		{
			throw new NullPointerException("JsrPortletRequestState::CONSTRUCTOR(appName,portletName,portletID,userID,portletMode==NULL,preferenceScope)"); 
		}

		// check the preference scope
		if (preferenceScope == null)
		{
			throw new NullPointerException("JsrPortletRequestState::CONSTRUCTOR(appName,portletName,portletID,userID,portletMode,preferenceScope==NULL){}"); 
		}

	}

	////////////////////////////////////////////////////////////
	//
	//	Implementation
	//
	////////////////////////////////////////////////////////////

	/**
	 * Gets a provider of portlet preferences to the JSR-168 container.
	 */
	public PortletPreferencesProvider getPreferencesProvider()
	{
		// check to see if we need to build the preferences provider
		if (preferencesProvider == null)
		{
			// utility to get a preferences system
			PreferencesSystemFactory preferencesSystemFactory = PreferencesSystemFactory.getInstance();
			
			// get the preferences system
			PreferencesSystem preferencesSystem = preferencesSystemFactory.getPreferencesSystem();
			
			// the preferences for the request
			Preferences preferences = null;
			
			// remember if there was an expcetion
			Exception e = null;
			
			// The provider is built once and cached. Only PortletPersistenceException is caught.
			// It is logged and leaves preferences null, so nothing is cached and this call returns
			// null, while the next call tries again. Other exceptions propagate.
			try
			{
				// get the preferences
				PreferenceEntity preferenceEntity = new PreferenceEntity();
				// User scope keys the entity by both user id and portlet id, so each user gets a
				// separate set for the same portlet. Every other scope keys it by portlet id
				// alone, which gives one set shared by all users.
				if (preferenceScope == PreferenceScope.USER)
				{
					// deal with user scope preferences
					preferenceEntity.putProperty(PreferenceScope.USER, userID);
					preferenceEntity.putProperty(PreferenceScope.PORTLET, portletID);
					
					// get the preferences
					preferences = preferencesSystem.getOrCreatePreferences(preferenceEntity);
				}
				else
				{	
					// deal with portlet scope preferences
					preferenceEntity.putProperty(PreferenceScope.PORTLET, portletID);

					// get the preferences
					preferences = preferencesSystem.getOrCreatePreferences(preferenceEntity);
				}
			}
			catch (PortletPersistenceException ppex)
			{
				// The exception is kept so the finally block can log it and clear any partial
				// result. On the normal path e stays null and preferences are kept.
				e = ppex;
			}
			finally
			{
				// check for an error retrieving the preferences
				if (e != null)
				{
					// log the exception
					LOG.error(e);
					
					// forget preferences
					preferences = null;
				}
			}

			// check for successful preferences
			if (preferences != null)
			{
				// get the descriptor for the portlet being invoked
				PortletDescriptor portletDescriptor = getPortletDescriptor();
			
				// build the JSR-168 persistent preferences from the retrieved preferences
				PortletPreferences portletPreferences = new PortletPreferences(portletDescriptor, preferences);
				
				// build the preferences provider that will tell the container how to manipulate the preferences
				preferencesProvider = new PortletPreferencesProviderImpl(portletPreferences, preferenceScope, portletMode);
			}
		}
		
		// give back the resulting provider
		return preferencesProvider;
	}

	/** Utility to get the portlet descriptor for the portlet associated with the request */
	private PortletDescriptor getPortletDescriptor()
	{
		// from the JSR-168 container...

		// get the container
		PortletContainerFactory portletContainerFactory = PortletContainerFactory.getInstance();
		// The descriptor is found in two steps: the deployed application by appName, then the
		// portlet within it by portletName.
		PortletContainer portletContainer = portletContainerFactory.getPortletContainer();
		
		// get the application information for the application being invoked
		PortletApplicationInfo portletApplicationInfo = portletContainer.getApplicationInfo(appName);
		
		// get the application descriptor
		PortletApplicationDescriptor portletApplicationDescriptor = portletApplicationInfo.getDescriptor();
		
		// get the portlet descriptor
		PortletDescriptor portletDescriptor = portletApplicationDescriptor.getPortletDescriptor(portletName);
		
		return portletDescriptor;

	}
	
    /**
     * Loads a class by name, turning a missing class into a NoClassDefFoundError.
     */
    static Class loadClass(String className)
    {
        try
        {
            // Class.forName also initializes the named class. The checked ClassNotFoundException
            // is turned into an Error so that this can be called from a static field initializer.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
