/*
 * Stands in for a portlet that could not be located. Its content always fails with
 * PortletNotFoundException, which carries the requested UID when one was given to the constructor.
 */
package com.garderen.portal.portlet.website.external;

import com.garderen.portal.portlet.website.PortletNotFoundException;
import com.garderen.portal.portlet.website.PortletRenderException;

public class PortletNotFoundPortletWindowBean extends BaseErrorPortletWindowBean
{
	public PortletNotFoundPortletWindowBean()
	{
		super();
	}
	
	public PortletNotFoundPortletWindowBean(String portletUID)
	{
		super(portletUID);
	}

	public String getContent() throws PortletRenderException
	{
		String portletUID = getPortletUID();
		
		if(portletUID != null)
		{
			throw new PortletNotFoundException(portletUID);
		}
		else
		{
			throw new PortletNotFoundException();
		}
	}
}
