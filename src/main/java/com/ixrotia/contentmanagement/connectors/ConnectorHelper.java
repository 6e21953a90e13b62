package com.ixrotia.contentmanagement.connectors;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;

/**
 * Resolves a path to a URL without a ConnectorDocument. Its URL_TYPE values equal
 * ContentURLAwareDocument's, 1 to 3, so keep both sets alike.
 */
public interface ConnectorHelper {

	/**
	 * Returns the URL for a type of document and a path.
	 * @param urlType Constant for the type of URL required,
	 * should be one of URL_TYPE_VIEW, URL_TYPE_DOWNLOAD or URL_TYPE_INDEXING.
	 * @param path path that we want the URL for.
	 * @param request
	 * @return URL for the resource.
	 */
	public URL getContentURL(String path, HttpServletRequest request, int urlType);

	/** Constant for view type URLs */
	public static final int URL_TYPE_VIEW = 1;
	/** Constant for Download type URLs */
	public static final int URL_TYPE_DOWNLOAD = 2;
	/** Constant for Indexing type URLs */
	public static final int URL_TYPE_INDEXING = 3;
}
