package com.ixrotia.template;

import com.ixrotia.common.website.EndUserUtils;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.linking.internal.PortalURIFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Helpers for working with the current style.
 */

public class StyleUtils
{
	/**
	 * Returns the style that last set "_thisStyleObject" during Style.execute on this request.
	 * Returns null if none has run.
	 */
	public static Style getCurrentStyle( HttpServletRequest request )
	{
		return (Style) request.getAttribute("_thisStyleObject");
	}

	public static Style getCurrentGrid( PageContext pageContext, String pageContentType )
	{
		// Null when no branding is cached for the page.
		Branding branding = EndUserUtils.getCachedBranding(pageContext);

		if ( branding == null )
		{
			return null;
		}

		return branding.getGridStyle();
	}

	/**
	 * Creates a link to a css file in the current style structure.
	 * 
	 * @param portalContext A <code>PortalContext</code> object
	 *                         representing the current request.
	 * 						   This needs to be set by the style developer to the portalContext of the request.
	 * @param styleObj A <code>Style</code> object
	 *                         representing the current style.
	 *                         This needs to be set by the style developer to the current style.
	 * @param cssFilename The name of a non-default file in the Style
	 *                         to include (must be in the css sub-directory of style directory).
	 * @param prefix String to use to replace the friendly ID.  Allows for the link to the css file
	 * 						   to be processed as part of the dynamic branding engine
	 * 						   by reassigning the friendly ID to something else.
	 * 						   If empty or null the friendly ID assigned to the style is used.
	 */
	public static String createCSSStyleSheetLink( PortalContext portalContext, Style styleObj, String cssFilename, String prefix)
	{
		if( portalContext == null || styleObj == null || cssFilename == null )
		{
			throw new IllegalArgumentException("StyleUtils.createCSSStyleSheetLink: parameters should not be null.");
		}

		// A null or empty prefix falls back to the style's friendly ID.
		if ( StringUtils.isEmpty(prefix) ) {
			prefix = styleObj.getFriendlyID();
		}

		StringBuffer cssLink = new StringBuffer(portalContext.getPortalHttpRoot());
		cssLink.append("css/").append(styleObj.getUrlSafeRelativePath()).append(cssFilename).append("/");
		cssLink.append(prefix);
		// Example: root "/portal/", path "templates/T1/S1/", file "main", prefix "BLUE" and
		// timestamp "42" give "/portal/css/templates/T1/S1/main/BLUE42.css". The request branding
		// must be a CascadingPrecedenceBranding.
		cssLink.append(((CascadingPrecedenceBranding)BrandingUtils.getRequestBranding(portalContext)).getTimeStampValue());
		cssLink.append(".css");

		return PortalURIFactory.safeEncodeURL(cssLink.toString(), portalContext.getPortalResponse().getResponse());
	}
}
