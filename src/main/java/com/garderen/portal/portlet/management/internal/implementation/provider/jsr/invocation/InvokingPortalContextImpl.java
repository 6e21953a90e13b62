package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.jsrcontainer.external.InvokingPortalContext;
import com.garderen.portal.portlet.management.external.invocationspi.PortalContext;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Adapts the management-side PortalContext to the container's InvokingPortalContext. Property
 * lookups pass straight through. Supported modes and window states are turned from objects into
 * their name strings.
 */
public final class InvokingPortalContextImpl
	implements InvokingPortalContext
{
	////////////////////////////////////////////////////////////
	//
	//	Fields
	//
	////////////////////////////////////////////////////////////

	// the portal context to which we delegate requests
	private PortalContext portalContext;
    	  
	////////////////////////////////////////////////////////////
	//
	//	Constructors
	//
	////////////////////////////////////////////////////////////

	public InvokingPortalContextImpl(PortalContext pPortalContext)
	{
		// The delegate is required up front so that no later call needs a null check; a null
		// argument fails here rather than on first use.
		if (pPortalContext == null)
		{
			throw new NullPointerException(
				"InvokingPortalContextImpl.CONSTRUCTOR(portalContext=NULL)");
		}
		
		// record the portal to which we delegate
		this.portalContext = pPortalContext;

	}

	////////////////////////////////////////////////////////////
	//
	//	Implementation of InvokingPortalContext
	//
	////////////////////////////////////////////////////////////

	/** 
	 * Returns information about the Portal hosting the portlet
     *
	 * @return String containing portal information 
	 */
	public String getPortalInfo()
	{
		// defer to the delegate
		return portalContext.getPortalInfo();
	}

	/** 
	 * Returns the value of the names portal context property as a String, or null if the property is not available 
	 *
	 * @param name a String object specifying the name of a property
	 * @return String The value of the portlet property or null if not defined
	 *
	 * @exception java.lang.NullPointerException if name passed as an argument is null
	 */
	public String getProperty(String name)
	{
		// A null name is rejected before the delegate sees it, so the documented
		// NullPointerException comes from this class whatever the delegate does with null.
		if (name == null)
		{
			throw new NullPointerException("InvokingPortalContextImpl.getProperty(name=NULL");
		}
		
		// defer to the delegate
		return portalContext.getProperty(name);
	}
    
	/** Returns an Enumeration of String objects containing the names of the portal context properties that are set */
	public Enumeration getPropertyNames()
	{
		// defer to the delegate
		return portalContext.getPropertyNames();
	}
    
	/** Returns an Enumeration of strings (String) indicating the portlet modes that the portal supports */
	public Enumeration getSupportedPortletModes()
	{
		// initialize
		Vector vector = new Vector();

		// defer to the delegate
		Enumeration e = portalContext.getSupportedPortletModes();
		// Every element must be a PortletMode, or the cast throws ClassCastException. Modes with a
		// null name are dropped, so the result can be shorter than the delegate's list. An empty
		// source gives an empty enumeration.
		while (e.hasMoreElements() == true)
		{
			// get the current element
			Object o = e.nextElement();
			PortletMode portletMode = (PortletMode) o;
			
			// store the string representation of this porlet mode
			String portletModeName = portletMode.getName();
			if (portletModeName !=  null)
			{
				vector.add(portletModeName);
			}
		}

		// The names are gathered in a new Vector, so the enumeration returned does not follow
		// later changes in the delegate's set of modes.
		return vector.elements();
	}

	/** Returns an Enumeration of strings (String) indicating the portlet window states that the portal supports */
	public Enumeration getSupportedWindowStates()
	{
		// initialize
		Vector vector = new Vector();

		// defer to the delegate
		Enumeration e = portalContext.getSupportedWindowStates();
		// Same rule as for modes: every element must be a PortletWindowState, and states with a
		// null name are left out.
		while (e.hasMoreElements() == true)
		{
			// get the current element
			Object o = e.nextElement();
			PortletWindowState portletWindowState = (PortletWindowState) o;
			
			// store the string representation of this window state
			String portletWindowStateName = portletWindowState.getName();
			if (portletWindowStateName !=  null)
			{
				vector.add(portletWindowStateName);
			}
		}

		return vector.elements();
	}
    
} // InvokingPortalContextImpl
