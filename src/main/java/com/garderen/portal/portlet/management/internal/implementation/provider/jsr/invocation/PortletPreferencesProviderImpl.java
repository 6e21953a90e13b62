package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.jsrcontainer.external.PortletPreferencesProvider;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PortletPreferences;
import com.garderen.portal.portlet.management.internal.implementation.util.IteratorEnumerator;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Presents one PortletPreferences set to the JSR-168 container. Persistence failures in set, get,
 * names, reset and map are logged and swallowed, and reads then fall back to empty results. Only
 * store reports a failure to the caller, as IOException.
 */
public final class PortletPreferencesProviderImpl
	implements PortletPreferencesProvider
{
	////////////////////////////////////////////////////////////
	//
	//	Log
	//
	////////////////////////////////////////////////////////////

	// cached class of this type, loaded lazily by loadClass
	static Class portletPreferencesProviderImplClass;

	/**
	 * The logger is built during class initialization, with the class object fetched by name
	 * through loadClass and cached in the static field above.
	 */
	private static final LogWrapper LOG = new LogWrapper(
		// class literal resolved lazily through loadClass
		portletPreferencesProviderImplClass == null ? (portletPreferencesProviderImplClass = loadClass("com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation.PortletPreferencesProviderImpl")) : portletPreferencesProviderImplClass,
		"com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation"/*NOTRANS*/);
	
	////////////////////////////////////////////////////////////
	//
	//	Fields
	//
	////////////////////////////////////////////////////////////

	// the portlet preferences for which we provide a view
	private PortletPreferences portletPreferences;
	
	// the scope of the preferences that we provide
	private PreferenceScope preferenceScope;
	
	// the portlet mode that has been invoked
	private PortletMode portletMode;
		
	////////////////////////////////////////////////////////////
	//
	//	Constructors
	//
	////////////////////////////////////////////////////////////

	public PortletPreferencesProviderImpl(PortletPreferences pPortletPreferences, PreferenceScope pPreferenceScope, 
		PortletMode pPortletMode)
	{
		// check the portlet preferences
		if (pPortletPreferences == null)
		{
			throw new NullPointerException("PortletPreferencesProviderImpl.PortletPreferencesProviderImpl(portletPreferences==NULL,preferenceScope,portletMode){}");
		}
		
		// check the preference scope
		if (pPreferenceScope == null)
		{
			throw new NullPointerException("PortletPreferencesProviderImpl.PortletPreferencesProviderImpl(portletPreferences,preferenceScope==NULL){}");
		}
		
		// check the portlet mode
		if (pPortletMode == null)
		{
			throw new NullPointerException("PortletPreferencesProviderImpl.PortletPreferencesProviderImpl(portletPreferences,preferenceScope,portletMode==NULL){}");
		}
		
		// record the parameters
		this.portletPreferences = pPortletPreferences;
		// The scope limits which keys getNames lists, and the mode decides whether read-only
		// preferences may be set.
		this.preferenceScope = pPreferenceScope;
		this.portletMode = pPortletMode;
	}

	////////////////////////////////////////////////////////////
	//
	//	Implementation
	//
	////////////////////////////////////////////////////////////

	/**
	 * Sets the values for a specific preference. Persistence errors are logged.
	 *
	 * @param key a {@link String} specifying the key of the preference.
	 * @param values a {@link String} array specifying the values of the preference. 
	 *
	 * @exception java.lang.NullPointerException if key passed as an argument is null 
	 */
	public void setValues(String key, String[] values)
	{
		// check the key
		if (key == null)
		{
			// runtime error
			throw new NullPointerException("PortletPreferencesProviderImpl.setValues(key==NULL,values){}");
		}
		
		// A persistence failure here is only logged. The caller gets no sign that the values were
		// not set.
		try
		{
			// forward the request
			portletPreferences.set(key, values);
		}
		catch (PortletPersistenceException ppex)
		{
			// log the error
			LOG.error(ppex);
		}
	}

	/**
	 * Returns the values connected with this preference key.
	 *
	 * @param key - key whose associated values are to be returned
	 * @param def - the default values passed to the underlying preferences
	 *
	 * @return a String[] array of values associated with the preference, or an empty array if they cannot be read
	 *
	 * @exception java.lang.NullPointerException if key passed as an argument is null
	 */
	public String[] getValues(String key, String[] def) 
	{
		// check the key
		if (key == null)
		{
			// runtime error
			throw new NullPointerException("PortletPreferencesProviderImpl.getValues(key==NULL,defs){}");
		}
		
		// initialize
		String[] prefrenceValues = new String[0];
		
		// After a persistence failure this empty array is returned, not def, so a caller cannot
		// tell a failed read from a preference with no values.
		try
		{
			// defer to the portlet preferences
			prefrenceValues = portletPreferences.get(key, def);
		}
		catch (PortletPersistenceException ppex)
		{
			// log the error
			LOG.error(ppex);
		}
		
		return prefrenceValues;
	}

    /**
     * Returns an enumeration of the preference keys in this provider's scope.
     * The enumeration is empty if the keys cannot be read.
     *
     * @return an enumeration of the preference keys
     */
	public Enumeration getNames()
	{
		// build the key set
		Set keySet = null;
		// Only the keys of this provider's scope are listed. A failed read, or a null set, becomes
		// an empty set, so the enumeration returned is never null.
		try
		{
			// defer to the preferences
			keySet = portletPreferences.keySet(preferenceScope);
		}
		catch (PortletPersistenceException ppex)
		{
			// log the error
			LOG.error(ppex);
		}
		
		// check for errors getting the names
		if (keySet == null)
		{
			// an empty set of names
			keySet = new HashSet();
		}
		
		// give back an enumeration over the set
		return new IteratorEnumerator(keySet.iterator());
	}

	/**
	 * Resets the preference with the given key. Persistence errors are logged.
	 *
	 * @param key the key whose preference entry is to be reset
	 *
	 * @exception java.lang.NullPointerException if key passed as an argument is null
	 */
	public void reset(String key)
	{
		// check the key
		if (key == null)
		{
			// runtime error
			throw new NullPointerException("PortletPreferencesProviderImpl.reset(key==NULL){}");
		}
		
		try
		{
			// defer to the portlet preferences
			portletPreferences.reset(key);
		}
		catch (PortletPersistenceException ppex)
		{
			// log the error
			LOG.error(ppex);
		}
	}

	/*
	 * @see com.garderen.portal.portlet.jsrcontainer.external.PortletPreferencesProvider#getPreferencesMap()
	 */
	public Map getPreferencesMap()
	{
		// intialize
		Map preferencesMap = null;
		// A failed read, or a null map, becomes a new empty HashMap, so callers never receive
		// null.
		try
		{
			// defer to the portlet preferences
			preferencesMap = portletPreferences.getPreferencesMap();
		}
		catch (PortletPersistenceException ppex)
		{
			// log the error
			LOG.error(ppex);
		}

		// check for errors
		if (preferencesMap == null)
		{
			// an empty map
			preferencesMap = new HashMap();
		}
		
		return preferencesMap;
	}

	/**
	 * @see com.garderen.portal.portlet.jsrcontainer.external.PortletPreferencesProvider
	 */
	public boolean canSetReadOnlyPreferences()
	{
		// Read-only preferences may be changed only when the invoked mode equals CONFIG; in every
		// other mode this returns false.
		return portletMode.equals(PortletMode.CONFIG);
	}

	/**
	 * @see com.garderen.portal.portlet.jsrcontainer.external.PortletPreferencesProvider
	 */
	public boolean canSetReadWritePreferences()
	{
		// Read-write preferences may be set in every mode.
		return true;
	}

	/**
	 * @see com.garderen.portal.portlet.jsrcontainer.external.PortletPreferencesProvider
	 */
	public void store()
		throws IOException
	{
		// Only the message of the persistence failure is carried into the IOException; the
		// original exception is not attached as its cause.
		try
		{
			// defer to the portlet preferences
			portletPreferences.save();
		}
		catch (PortletPersistenceException ppex)
		{
			// convert to IO exception
			throw new IOException(ppex.getMessage());
		}
	}

    /**
     * Loads a class by name, turning a missing class into a NoClassDefFoundError.
     */
    static Class loadClass(String className)
    {
        // Class.forName also initializes the named class. The checked ClassNotFoundException
        // becomes an Error so that this works inside a static field initializer.
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

} // PortletPreferencesProviderImpl
