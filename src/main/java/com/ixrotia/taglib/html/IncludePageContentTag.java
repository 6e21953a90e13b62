/*
 * Renders the request branding's page-content style, passing the tag's args and the "epi-process"
 * request parameter. When the selected menu item is a URL link and the secondary page style is
 * absent or "PAGE", it first handles the link: a popup item gets a script opening the URL in a new
 * window. A non-popup item with no secondary style gets a redirect that ends the page.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.common.website.RequestUtils;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.template.Branding;
import com.ixrotia.template.BrandingUtils;
import com.ixrotia.template.Style;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.PortalContext;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class IncludePageContentTag extends TagSupport {
	
	private final static LogWrapper LOG = new LogWrapper(com.ixrotia.taglib.html.IncludePageContentTag.class, "com.ixrotia.taglib.html");
	
	private Map args = null;

	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		// The portal context is read straight from the "portalContext" request attribute.
		PortalContext context = (PortalContext)request.getAttribute("portalContext");

		Branding branding = BrandingUtils.getRequestBranding(context);
		Style style = null;
		if (branding != null) {
			MenuItem selectedItem = EndUserUtils.getSelectedMenuItem(pageContext);
			if (selectedItem != null) {
				Style secondaryPageStyle = context.getCurrentSecondaryPage();
				String secondaryPageStyleFFID = null;
				if (secondaryPageStyle != null) {
					secondaryPageStyleFFID = secondaryPageStyle.getTemplateFriendlyID();
				}
				//In case there is no secondary page style to be included OR the PAGE style itself is being included
				if ("PAGE".equals(secondaryPageStyleFFID) || secondaryPageStyleFFID == null) {
					String linkType = selectedItem.getLinkType();
					if (linkType.equals("linktype_url")) {
						String linkRef = selectedItem.getLinkReference();

						boolean shouldOpenInPopup = selectedItem.getInPopup();
						if (shouldOpenInPopup) {
							StringBuffer str = new StringBuffer();
							str.append("<script language=\"JavaScript\">\n");  //NOI18N
							str.append("window.open(\"");
							
							// The target URL is the item's "menuitem_setting_url_prefix" setting
							// followed by its link reference.
							str.append(selectedItem.getSettings().getSetting("menuitem_setting_url_prefix")+linkRef);
							str.append("\", \"_blank\");\n");
							str.append("</script>\n");
							JspWriter out = pageContext.getOut();
							if (out != null) {
								try {
									out.print(str.toString());
								}
								catch (IOException e) {
									// A write failure is only logged, and rendering of the page
									// content still goes ahead.
									LOG.error(e);
								}
							}
						}
						else if (secondaryPageStyleFFID == null) {
							RedirectUtils.printRedirect(pageContext.getOut(), selectedItem.getSettings().getSetting("menuitem_setting_url_prefix")+linkRef);
							// SKIP_PAGE stops the rest of the JSP, so the redirect is the only
							// output and no content style runs.
							return SKIP_PAGE;
						}
					}
				}
			}
			// Popup items and "PAGE" non-popup items fall through to here, so any popup script
			// comes before the page content.
			style = branding.getPageContentStyle();
		}
		if (style != null) {
		    String eppParameter = RequestUtils.getParameter(request, "epi-process");
			style.execute(pageContext, args, eppParameter);
		}
		return SKIP_BODY;
	}

	public void setArgs(Map m) {
		args = m;
	}

	public Map getArgs() {
		return args;
	}

	public void release() {
		super.release();
		// Clearing args keeps a reused tag instance from carrying arguments into its next use.
		args = null;
	}

}
