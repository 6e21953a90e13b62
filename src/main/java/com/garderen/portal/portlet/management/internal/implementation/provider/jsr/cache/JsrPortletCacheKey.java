/*
 * Builds a cache key from a portlet request's user, portlet ID, mode, window state, parameters,
 * page parameters, window ID, secure flag, locales and response content types, so two requests
 * share a key only when all of these match. The constructor copies the maps and the locale list
 * into new collections and drains the content-type enumeration into a set. It then builds the
 * inner invalidation key from the user and portlet ID alone, so that key matches every cache key
 * for the same user and portlet, whatever the other fields hold.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.cache;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * JSR Portlet Cache Key
 * This cache key will create equals and hashcode values based on the amount of state available
 * It may also provide a cache invalidation key
 */
public class JsrPortletCacheKey implements Serializable
{
	
	
	private static final long serialVersionUID = 1L;
	
	private String userUID;
	private String portletspID;
	private PortletMode portletMode;
	private PortletWindowState portletWindowState;
	private Map parameterMap;
	private Map pageParameterMap;
	private boolean isRequestSecure;
	private List requestLocales;
	/**
	 * Created here because the constructor only adds to it. As a set, the order and duplicates of
	 * the request's enumeration do not affect equality.
	 */
	private Set responseContentTypes = new HashSet();
	private String windowID;
	
	private InvalidationKey invalidationKey;
	
	
	/**
	 * 
	 * Create key and generate invalidation key
	 */
	public JsrPortletCacheKey(String jsrPortletUID, PortletRequest portletRequest)
	{
		super();
		
		this.userUID = portletRequest.getUserID();
		this.portletspID = jsrPortletUID;
		this.portletMode = portletRequest.getPortletMode();
		this.portletWindowState = portletRequest.getPortletWindowState();
		// A shallow copy: entries later added to or removed from the request's map do not change
		// this key's hash, but the values themselves are shared.
		this.parameterMap = new HashMap(portletRequest.getParameterMap());
		this.pageParameterMap = new HashMap(portletRequest.getPageParameterMap());
		this.windowID = portletRequest.getPortletWindowID();
		this.isRequestSecure = portletRequest.isSecure();
		// A list keeps locale order, so the same locales in a different order give a different
		// key.
		this.requestLocales = new ArrayList(portletRequest.getLocales());
		Enumeration enumeratedResponseContentTypes = portletRequest.getResponseContentTypes();
		while (enumeratedResponseContentTypes.hasMoreElements()) 
		{
			Object enumeratedResponseContentType = enumeratedResponseContentTypes.nextElement();
			this.responseContentTypes.add(enumeratedResponseContentType);	
		}
		// Must stay last, because InvalidationKey reads userUID and portletspID, which would still
		// be null if this ran earlier.
		this.invalidationKey = new InvalidationKey(this);
	}


	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object objectToTest)
	{
		boolean equal = false;
		if (objectToTest == null || (objectToTest instanceof JsrPortletCacheKey) == false) 
		{
			equal = false;
		}
		else if(objectToTest == this)
		{
			equal = true;
		}
		else
		{
			JsrPortletCacheKey cacheKeyToTest = (JsrPortletCacheKey)objectToTest;
			// Every field is dereferenced, so a key built from a request with a null user ID,
			// mode, window state or window ID throws NullPointerException here.
			equal = 	this.userUID.equals(cacheKeyToTest.userUID)
						&& this.portletspID.equals(cacheKeyToTest.portletspID)
						&& this.portletMode.equals(cacheKeyToTest.portletMode)
						&& this.portletWindowState.equals(cacheKeyToTest.portletWindowState)
						&& this.parameterMap.equals(cacheKeyToTest.parameterMap)
						&& this.pageParameterMap.equals(cacheKeyToTest.pageParameterMap)
						&& this.windowID.equals(cacheKeyToTest.windowID)
						&& this.isRequestSecure == cacheKeyToTest.isRequestSecure
						&& this.requestLocales.equals(cacheKeyToTest.requestLocales)
						&& this.responseContentTypes.equals(cacheKeyToTest.responseContentTypes);
		}
		return equal;
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Sums the hashes of exactly the fields equals compares, which keeps the two consistent.
		// Addition ignores field order, and int overflow wraps without error.
		int hashCode = 0;
		hashCode += this.userUID.hashCode();
		hashCode += this.portletspID.hashCode();
		hashCode += this.portletMode.hashCode();
		hashCode += this.portletWindowState.hashCode();
		hashCode += this.parameterMap.hashCode();
		hashCode += this.pageParameterMap.hashCode();
		hashCode += this.windowID.hashCode();
		// Boolean.hashCode gives 1231 for true and 1237 for false.
		hashCode += new Boolean(this.isRequestSecure).hashCode();
		hashCode += this.requestLocales.hashCode();
		hashCode += this.responseContentTypes.hashCode();
		
		return hashCode;
	}
	
	/**
	 * @return InvalidationKey
	 */
	public InvalidationKey getInvalidationKey() 
	{ 
		return this.invalidationKey; 
	}
	
	/**
	 * InvalidationKey
	 * <p>
	 * This is a cache-invalidation key which may be used to invalidate all
	 * cache entries pertaining to a particular resource or user
	 *
	 */
	public class InvalidationKey implements Serializable
	{

		private String userID;
		private String jsrPortletUID;


		/**
		 * A non-static inner class, so each instance also holds its enclosing cache key, and
		 * serializing it serializes that key too.
		 */
		public InvalidationKey(JsrPortletCacheKey cacheKey) 
		{
			super();
			this.userID = cacheKey.userUID;
			this.jsrPortletUID = cacheKey.portletspID;
		}


		/**
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object objectToTest)
		{
			boolean equal = false;
			if (objectToTest == null || (objectToTest instanceof InvalidationKey) == false) 
			{
				equal = false;
			}
			else if(objectToTest == this)
			{
				equal = true;
			}
			else
			{
				// Compares only user and portlet, so keys that differ in mode, parameters or
				// locales share one invalidation key.
				equal = this.userID.equals(((InvalidationKey)objectToTest).userID) && this.jsrPortletUID.equals(((InvalidationKey)objectToTest).jsrPortletUID);
			}
			return equal;
		}
		
		/**
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode()
		{
			// Addition makes swapped values collide: with user "a" (97) and portlet "b" (98), the
			// hash is 195, the same as for user "b" and portlet "a". equals still tells them
			// apart.
			int hashCode = 0;
			hashCode += this.userID.hashCode();
			hashCode += this.jsrPortletUID.hashCode();
			
			return hashCode;
		}
	}

}
