package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.jsrcontainer.external.PortletURLData;
import com.garderen.portal.portlet.management.external.invocationspi.PortletURLState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wraps the container's PortletURLData as the management-side PortletURLState. Maps and the secure
 * flag pass straight through. Mode and window state strings are turned into objects, and names and
 * values are copied into collections.
 */
public final class PortletURLStateImpl
	implements PortletURLState
{
	////////////////////////////////////////////////////////////
	//
	//	Fields
	//
	////////////////////////////////////////////////////////////
	
	// the underlying portlet URL data held by the container
	private PortletURLData portletURLData;
	    
	////////////////////////////////////////////////////////////
	//
	//	Constructors
	//
	////////////////////////////////////////////////////////////
	
	public PortletURLStateImpl(PortletURLData pPortletURLData)
	{
		// record the parameter
		this.portletURLData = pPortletURLData;
		
		// check the parameter
		if (pPortletURLData == null)
		{
			throw new NullPointerException("PortletURLStateImpl.CONSTRUCTOR(PortletURLData=NULL");
		}
	}
	
	////////////////////////////////////////////////////////////
	//
	//	Implementation
	//
	////////////////////////////////////////////////////////////
	
	public Map getParameterMap()
	{
		// get the underlying portlet URL data
		return portletURLData.getParameterMap();
	}
	
	public Map getPageParameterMap()
	{
		// get the underlying portlet URL data
		return portletURLData.getPageParameterMap();
	}
	
	/**
	 * Names are copied into a new HashSet, so duplicates collapse and the set does not follow
	 * later changes in the URL data. Every element must be a String, or the cast throws.
	 */
	public Set getParameterNames()
	{
		// create the set to return
		HashSet names = new HashSet();
	
		// collect the names from the iterator provided by the container
		Iterator underlyingIterator = portletURLData.getParameterNames();
		while (underlyingIterator.hasNext())
		{
			String name = (String) underlyingIterator.next();
			names.add(name);
		}
		
		return names;
	}
	
	/**
	 * Values are copied in their original order into a list sized to match. For example, {"a",
	 * null} gives a two-element list with null kept in place.
	 */
	public List getParameterValues(String name)
	{
		// get the values from the portlet URL data
		String[] parameterValues = portletURLData.getParameterValues(name);
		
		// create a list to hold them
		List values = new ArrayList(parameterValues.length);
		
		// iterate over the values
		for (int i = 0; i < parameterValues.length; i++)
		{
			String value = parameterValues[i];
			
			values.add(value);
		}
		
		return values;
	}
	
	public PortletMode getPortletMode()
	{
		// initialize 
		PortletMode mode = null;
		
		// get the string form of the mode from the portlet URL data
		String portletMode = portletURLData.getPortletMode();
		// A null mode string means no mode was set on the URL. It yields null, not a default mode.
		if (portletMode != null)
		{
			// convert to an internal struct that represents the mode
			mode = new PortletMode(portletMode);
		}
		
		return mode;
	}
	
	public PortletWindowState getWindowState()
	{
		// initialize 
		PortletWindowState windowState = null;
		
		// get the string form of the window state from the portlet URL data
		String portletWindowState = portletURLData.getWindowState();
		// A null window state string yields null, not a default state.
		if (portletWindowState != null)
		{
			// convert to an internal struct that represents the state
			windowState = new PortletWindowState(portletWindowState);
		}
		
		return windowState;		
	}
	
	public boolean isSecure()
	{
		// get the underlying portlet URL data
		return portletURLData.isSecure();
	}
	
}
