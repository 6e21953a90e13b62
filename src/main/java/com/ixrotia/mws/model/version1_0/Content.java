package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.BillingEventSet;

import java.io.Serializable;

/**
 * Provides the data to hold a markup language or other unique-per-markup language data.
 */ 
public class Content implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/** Constant indicating that the content should not be cached. */
	public static final long CACHE_NEVER = 0;

	/** Constant indicating that the content should never be invalidated. */
	public static final long CACHE_FOREVER = Long.MAX_VALUE;


	/** The suggested length of time the content can safely be cached. */
	private long cacheTime;
	
	/** The redirect URL contained in the content. */
	private String redirectURL;
	
	/** The data contained in the content. */
	private String data;
	
	
	/** The billing events as required by the module or service. */
	private BillingEventSet billingEventSet;
	

	
	/**
	 * Creates a new Content object.
	 */
	public Content() {
		
		// Defaults are: not cached, no redirect, empty data. Because redirectURL starts empty, the
		// data is served by default.
		this.cacheTime = CACHE_NEVER;
		this.redirectURL = "";
		this.data = "";
	}
	
	/**
	 * Creates a new Content object.
	 * @param data	the content, such as HTML or VoiceXML
	 */
	public Content(String data) {
		this();
		setData(data);
	}
	
	/**
	 * Creates a new Content object with the specified attributes.
	 * @param data 			the data to be served
	 * @param cacheTime	the suggested caching period
	 */
	public Content(String data, long cacheTime) {
		// this(data) runs first, and the cache time then goes through setCacheTime and its
		// clamping, so -1 becomes CACHE_NEVER.
		this(data);
		setCacheTime(cacheTime);
	}
	
	/**
	 * Gets the cache time.
	 * @return the cache time
	 */
	public long getCacheTime() {
		return cacheTime;
	}
	/**
	 * Sets the cache time of the content.
	 *
	 * @param cacheTime the cache time of the content in milliseconds; values of
	 * zero or less are stored as <CODE>CACHE_NEVER</CODE>
	 */
	public void setCacheTime(long cacheTime) {
		// Negative values collapse to 0, so getCacheTime never returns a value below 0. Example:
		// -30000 is stored as 0. CACHE_FOREVER (Long.MAX_VALUE) is kept unchanged.
		if (cacheTime <= 0)
			this.cacheTime = CACHE_NEVER;
		else
			this.cacheTime = cacheTime;
	}
	
	/**
	 * Gets the data contained in the content, such as HTML or VoiceXML.
	 * @return the content of the body tags
	 */
	public String getData() {
		return data;
	}
	/**
	 * Sets the data contained in the content, such as HTML or VoiceXML.
	 * @param string the data to be served to the user agent
	 */
	public void setData(String string) {
		// No null check: setData(null) stores null and replaces the empty default.
		data = string;
	}
	
	/**
	 * Gets the redirect URL.  If the redirect URL is not an empty String,
	 * the data is ignored and the redirect URL is retrieved and served
	 * instead.
	 * @return the redirect URL
	 */
	public String getRedirectURL() {
		return redirectURL;
	}
	/**
	 * Sets the redirect URL.  If the redirect URL is not an empty String,
	 * the data is ignored and the redirect URL is retrieved and served
	 * instead.
	 * @param string the redirect URL
	 */
	public void setRedirectURL(String string) {
		redirectURL = string;
	}


	/**
	 * Gets the billing event set.
	 * @return the set of dynamically-created billing events
	 */
	public BillingEventSet getBillingEventSet() {
		// Created on first access, so this getter never returns null.
		if (billingEventSet == null)
			billingEventSet = new BillingEventSet();
		return this.billingEventSet;
	}
	/**
	 * Sets the billing event set.
	 * @param set the set of dynamically-created billing events
	 */
	public void setBillingEventSet(BillingEventSet set) {
		this.billingEventSet = set;
	}
}
