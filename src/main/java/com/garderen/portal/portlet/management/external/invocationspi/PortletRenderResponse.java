/*
 * Declares the response a render invocation fills: content type, title, locale, namespace and
 * encoding, the generated markup through getContent, action and render URLs built from a
 * PortletURLState, and a cache expiration in seconds.
 */
package com.garderen.portal.portlet.management.external.invocationspi;

import java.util.Locale;

public abstract interface PortletRenderResponse extends PortletResponse
{
	/**
	 * These are sentinel values for the expiration setting, and INFINITE equals Integer.MAX_VALUE,
	 * the largest int.
	 */
	public static final int EXPIRATION_TIME_UNDEFINED = -1;
	public static final int EXPIRATION_TIME_INFINITE = 2147483647;

	public abstract String createActionURL(PortletURLState urlState);

	public abstract String createRenderURL(PortletURLState urlState);

	public abstract boolean canCreateSecureURL();

	public abstract String encodeURL(String url);

	public abstract String getContentType();

	public abstract void setContentType(String contentType);

	public abstract void setTitle(String title);

	public abstract Locale getResponseLocale();

	public abstract String getNamespace();

	public abstract String getCharacterEncoding();

	public abstract String getContent();

	public abstract int getCacheExpirationTimeInSeconds();

	public abstract void setCacheExpirationTime(int seconds);
}
