package com.ixrotia.taglib.html;

import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.servlets.ServletUtils;
import com.ixrotia.settings.Settings;
import com.ixrotia.site.Site;
import com.ixrotia.template.Branding;
import com.ixrotia.template.BrandingUtils;
import com.ixrotia.template.Style;
import com.ixrotia.template.TemplateManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.PortalContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag adds the template horizontal.jsp for navigaiton JSP
 * When adding this JSP the startLevel and endLevel req params ahve to be modified before including the JSP
 * The startLevel and endLevel have to determined based on the Menu navsplit and wether the menu is a primary or a secondary menu
 *
 */

public class IncludeNavigationTag extends TagSupport {

	private final static LogWrapper LOG = new LogWrapper(com.ixrotia.taglib.html.IncludeNavigationTag.class, "com.ixrotia.taglib.html");
	
	private Map args = null;
	private String friendlyID;
	/**
	 * indicated whether this TAG is used to generate a secondary/vertical navigation or primary/horizontal navigation 
	 */
	private boolean isSecondary = false; 
	
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		PortalContext portalContext = EndUserUtils.getPortalContext(pageContext);
		Site site  = portalContext.getCurrentSite();
		if (site == null) {
			LOG.error("In horizontal.jsp, could not get site from pageContext in horizontal.jsp");
		}
		Style style = (Style)ServletUtils.getAttribute(request, "_thisStyleObject");
		if (style == null) {
			LOG.error("In horizontal.jsp, could not get style from request");
		}
		Settings siteSettings = null;
		try {
			siteSettings = site.getSettings();
		}
		catch (Exception e) {
			LOG.error(e);
		}
		if (siteSettings == null) {
			LOG.error("In horizontal.jsp, the current site has no settings");
		}
		String navSplitString = (siteSettings == null) ? null : siteSettings.getSetting("Menu Navigation Split");
		if (navSplitString == null) {
			LOG.error("In horizontal.jsp, the navigation split information is missing");
		}
		// A setting that is present but not an integer makes parseInt throw NumberFormatException
		// out of the tag.
		int n = Integer.parseInt(StringUtils.toString(navSplitString, "0", true));
		int startLevel = 0; //means the "0" top level
		int endLevel = Integer.MAX_VALUE; //Integer.MAX_VALUE means no limit
		
		// derive the displayed level range from the navigation split
		if (isSecondary && n == 0) {
			// A secondary menu with split 0 gets startLevel = endLevel = Integer.MAX_VALUE, an
			// empty range, so no levels are shown.
			startLevel = endLevel;
		}
		else if (isSecondary) {
			// A secondary menu shows from the split level down with no lower limit. For example,
			// split 2 gives levels 2 to MAX_VALUE.
			startLevel = n;
		}
		else if (n > 0) {
			// A primary menu stops at the split level. For example, split 2 gives levels 0 to 2. A
			// split of 0 or less keeps the full 0 to MAX_VALUE range.
			endLevel = n;
		}
		//set request attr to enable styles to display the appropriate levels
		request.setAttribute("startLevel", String.valueOf(startLevel));
		// Both values are stored as strings, so "no limit" reaches the style as "2147483647".
		request.setAttribute("endLevel", String.valueOf(endLevel));

		Branding branding = BrandingUtils.getRequestBranding(portalContext);
		Style navStyle = null;
		if (branding != null) {
			navStyle = branding.getStyle(TemplateManager.getInstance().getTemplateByFriendlyID(getFriendlyID()));
		}
		if (navStyle != null) {
			// This runs after the level attributes are set, so the navigation style sees them.
			navStyle.execute(pageContext, args, null);
		}
		return SKIP_BODY;
	}

	public void setArgs(Map m) {
		args = m;
	}

	public Map getArgs() {
		return args;
	}

	public void setFriendlyID(String id) {
		friendlyID = id;
	}

	public String getFriendlyID() {
		return friendlyID;
	}
	
	public void setIsSecondary(boolean secondary) {
		isSecondary = secondary;
	}
	
	public boolean getIsSecondary() {
		return isSecondary;
	}
	
	/**
	 * Fields go back to their defaults so a pooled tag instance carries nothing into its next use.
	 */
	public void release() {
		super.release();
		args = null;
		friendlyID = null;
		isSecondary = false;
	}
}
