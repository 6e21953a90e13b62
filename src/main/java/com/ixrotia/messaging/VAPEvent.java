/*
 * Defines the contract shared by events: the names used for root attributes, HTTP form fields, the
 * Event element and its namespace, plus the XML, attribute and digest accessors that senders rely
 * on.
 */
package com.ixrotia.messaging;

import java.io.Serializable;

public interface VAPEvent extends Serializable
{
	
	static final long serialVersionUID = 5494357428466590309L;
	
	public static final String ATTRIBUTE_EVENTTYPE = "type";
	public static final String ATTRIBUTE_ORIGINATIONID = "originationID";
	public static final String ATTRIBUTE_VERSION = "version";
	public static final String ATTRIBUTE_MESSAGE_DIGEST = "messageDigest";
	public static final String ATTRIBUTE_RETRY_TIME = "retryTime";
	/**
	 * Same string as ATTRIBUTE_VERSION, so both names address one attribute.
	 */
	public static final String ATTRIBUTE_EVENT_VERSION = "version";
	public static final String ATTRIBUTE_TIMESTAMP = "timestamp";
    
	public static final String EVENT_HTTP_PARAMETER = "event";
	public static final String KEY_HTTP_PARAMETER = "key";
	public static final String EVENTTYPE_HTTP_PARAMETER = "eventtype";

	public static final String ELEMENT_EVENT_NAME = "Event";

	public static final String NAMESPACE_URI = "http://www.ixrotia.com/events/";
	public static final String NAMESPACE_ALIAS = "EPSEvents";
	/**
	 * The alias followed by a colon, put in front of element and attribute names when XML is
	 * written.
	 */
	public static final String NAMESPACE_PREFIX = "EPSEvents:";
    public static final String XML_VERSION_PI = "<?xml version=\"1.0\"?>";


    public String toXMLString();
    
    public String getAttribute(String attributeName);
    
    public String getMessageDigest();
}
