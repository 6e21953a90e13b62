/*
 * Response calls for the render phase. It builds portlet URL strings from PortletURLData, reports
 * whether a secure URL can be built, and exposes the content type, title, locale, namespace,
 * character encoding and cache expiration time.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import java.util.Locale;

public interface ContainerRenderResponse extends ContainerResponse {
	
	public String createPortletURL(PortletURLData urlData);

	public boolean canCreateSecurePortletURL();
	
	public String getContentType();

	public void setContentType(String contentType);

	public void setTitle(String title);

	public Locale getResponseLocale();

	public String getNamespace();
	
	public String getCharacterEncoding();
	
	public void setCacheExpirationTime(int time);
	
}
