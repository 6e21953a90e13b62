package com.garderen.portal.website.internal;

import com.ixrotia.common.website.CharacterEncodingUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Internal class that will yank the character set from the request and use that
 * to properly translate the request parameters.  This is necessary because 
 * the character set where the request parameters where originally set might 
 * be different from what is in the request.
 */
public class ParameterCharsetSensitiveRequestWrapper extends HttpServletRequestWrapper
{
	/**
	 * Request attribute under which the converted map is shared, so every wrapper around the same
	 * request reuses the first conversion while the request's parameters stay the same.
	 */
	private static final String CACHED_PROCESSES_PARAMETERS_ATTR_NAME = "com.garderen.portlet.cachedprocessesparameters";
	/**
	 * Request attribute holding a copy of the raw parameters that the shared map was converted from.
	 */
	private static final String CACHED_RAW_PARAMETERS_ATTR_NAME = "com.garderen.portlet.cachedrawparameters";
	private Map processedParameters;
	
	/**
	 * Constructor
	 * 
	 * @param servletRequest The wrapped request
	 */
	public ParameterCharsetSensitiveRequestWrapper (HttpServletRequest servletRequest)
	{
		super(servletRequest);
	}
	
	/**
	 * Returns the names of all parameters in this request, taken from the processed parameter map.
	 * 
	 * @return an Enumeration over the String names of the request parameters.
	 */
	public Enumeration getParameterNames()
	{
		// Names come from the converted keys, so they can differ from the wrapped request's names.
		return Collections.enumeration(getParameterMap().keySet());
	}
	
	/**
	 * Returns a java.util.Map of the parameters of this request.  Request parameters are extra information sent with the request.  
     * Request parameters are contained in the query string or posted form data.  Each key in the parameter map is of type String,
     * and the value is an String array that was correctly converted to the character set set in the wrapped request.
     * The processed map is cached as a request attribute.
	 * @return an Map whose keys are strings containing the parameter
	 *         names and values are string arrays of parameter values
	 */
	public Map getParameterMap()
	{
		if (this.processedParameters == null)
		{
			HttpServletRequest servletRequest = (HttpServletRequest)getRequest();
			Map rawParameters = servletRequest.getParameterMap();
			// Another wrapper of this request may already have converted the parameters. A forward
			// or include that changed them since, such as one with added query parameters, has
			// them converted again.
			if (sameParameters(rawParameters, (Map)servletRequest.getAttribute(CACHED_RAW_PARAMETERS_ATTR_NAME)))
			{
				this.processedParameters = (Map)servletRequest.getAttribute(CACHED_PROCESSES_PARAMETERS_ATTR_NAME);
			}
			
			if (this.processedParameters == null)
			{
				// A plain HashMap shared through the attribute, so changes made by any caller are
				// seen by every wrapper of this request.
				this.processedParameters = new HashMap(rawParameters.size());
				
				for (Iterator rawParameterIterator = rawParameters.entrySet().iterator(); rawParameterIterator.hasNext();)
				{
					Map.Entry nextRawParameter = (Map.Entry)rawParameterIterator.next();
					String nextRawKey = (String)nextRawParameter.getKey();
					String[] rawValues = (String[])nextRawParameter.getValue();
					
					// Keys are converted as well. If two raw names convert to the same string, the
					// one iterated later replaces the other's values.
					String processedKey = CharacterEncodingUtils.accountForCharset(servletRequest, nextRawKey);
					String[] processedValues = new String[rawValues.length];
					for (int i=0; i<rawValues.length; i++)
					{
						processedValues[i] = CharacterEncodingUtils.accountForCharset(servletRequest, rawValues[i]);
					}
					
					this.processedParameters.put(processedKey, processedValues);
				}
				
				// Stored even when there are no parameters, so an empty map is reused too.
				servletRequest.setAttribute(CACHED_PROCESSES_PARAMETERS_ATTR_NAME, this.processedParameters);
				servletRequest.setAttribute(CACHED_RAW_PARAMETERS_ATTR_NAME, new HashMap(rawParameters));
			}
		}
		
		return this.processedParameters;
	}
	
	/**
	 * Whether the raw parameters have the same names and values as the cached copy; false when
	 * there is no copy.
	 */
	private static boolean sameParameters(Map rawParameters, Map cachedRawParameters)
	{
		if (cachedRawParameters == null || cachedRawParameters.size() != rawParameters.size())
		{
			return false;
		}
		for (Iterator rawParameterIterator = rawParameters.entrySet().iterator(); rawParameterIterator.hasNext();)
		{
			Map.Entry nextRawParameter = (Map.Entry)rawParameterIterator.next();
			if (!Arrays.equals((String[])nextRawParameter.getValue(), (String[])cachedRawParameters.get(nextRawParameter.getKey())))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns an array of String objects containing all of the values the given request parameter has, or null if the parameter does not exist.
	 * If the parameter has a single value, the array has a length of 1.
	 * 
	 * @param name Name of the parameter
	 * @return array of parameter values
	 */
	public String[] getParameterValues(String name)
	{
		// Lookup is by converted name, so a name given in its raw, unconverted form may not be
		// found.
		return (String[])getParameterMap().get(name);
	}
	
	/**
	 * Returns the value of a request parameter as a String, or null if the parameter does not exist. 
	 * Request parameters are extra information sent with the request. For HTTP servlets, parameters are contained in the query string or posted form data.
	 * You should only use this method when you are sure the parameter has only one value. If the parameter might have more than one value, use getParameterValues(java.lang.String).
	 * If you use this method with a multivalued parameter, the value returned is equal to the first value in the array returned by getParameterValues. 
	 * 
	 * @param name Name of the parameter
	 * @return parameter value
	 */
	public String getParameter(String name)
	{
		String valueToReturn = null;
		
		String[] values = getParameterValues(name);
		if (values != null)
		{
			valueToReturn = values[0];
		}
		
		return valueToReturn;
	}
}
