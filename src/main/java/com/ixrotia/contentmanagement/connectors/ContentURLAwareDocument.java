/*
 * Lets a document give different content URLs by type; the three constants equal ConnectorHelper's
 * values 1, 2 and 3.
 */
package com.ixrotia.contentmanagement.connectors;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public interface ContentURLAwareDocument extends ConnectorDocument {

	public URL getContentURL(ConnectorContext context, HttpServletRequest request, int urlType);
	
	public static final int URL_TYPE_VIEW = 1;
	
	public static final int URL_TYPE_DOWNLOAD = 2;
	
	public static final int URL_TYPE_INDEXING = 3;
}
