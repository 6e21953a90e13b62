package com.garderen.portal.website.form;

import java.util.Map;

public interface FormPopulationRequest {
	
	/**
	 * An implementing class must return the request parameter map, holding one entry (key)
	 * for each request parameter.
	 */
	public Map getParameterMap();

	/**
	 * Returns the request paramter for the specified name.  Returns null if there is no parameter
	 * of that name.
	 *
     * @see javax.servlet.ServletRequest#getParameter(java.lang.String)
     */
	public String getParameter(String name);

	/**
	 * Returns multiple values for the given request parameter name.
	 * 
	 * @see javax.servlet.ServletRequest#getParameterValues(java.lang.String)
	 */

	public String[] getParameterValues(String name);

}
