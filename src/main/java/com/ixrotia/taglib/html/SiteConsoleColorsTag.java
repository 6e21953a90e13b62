/*
 * Writes an inline CSS style block that recolours admin console links, table headers, accents and
 * trail backgrounds from a theme. Nothing is written unless a site has been set. The theme is the
 * site's own console theme when AdminDisplayUtils reports a custom admin appearance for that site,
 * otherwise the system console theme. Each colour is found by a ThemePropertyManager key, resolved
 * through the theme, then written after a '#'. A non-blank epi-content request parameter widens
 * the selector lists to cover more table, link and button classes.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.website.RequestUtils;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.Theme;
import com.ixrotia.template.ThemePropertyManager;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.util.display.AdminDisplayUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class SiteConsoleColorsTag extends TagSupport {

	private com.ixrotia.site.Site currentSite;
    private String context;

	public int doStartTag() throws JspException {

        if (currentSite == null) {
            // no current site selected, do nothing.
            return Tag.SKIP_BODY;
        }

        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        // isModuleDetailsView is set from the request below; either flag adds the extended
        // selector lists.
        boolean isModuleDetailsView = false;
        boolean isModuleMenuHost = false;

        // The flag is set only when StringUtils.isEmptyIgnoreWhitespace rejects the epi-content
        // value.
        if (!StringUtils.isEmptyIgnoreWhitespace(RequestUtils.getParameter(request, "epi-content"))) {
            isModuleDetailsView = true;
        }
        StringBuffer overrides = new StringBuffer(200);

        BrandingManager bMgr = BrandingManager.getInstance();
        ThemePropertyManager tpMgr = ThemePropertyManager.getInstance();
        Theme currentTheme = null;

        // The site theme is used only when the site opts into a custom admin console appearance;
        // any other site falls back to the system-wide console theme.
        if(currentSite!=null && AdminDisplayUtils.usesCustomAdminConsoleAppearance(currentSite)){
            // use custom admin console branding
            currentTheme = bMgr.getSiteConsoleTheme(currentSite);
        } else{
            currentTheme = bMgr.getSystemConsoleTheme();
        }

        // Each colour is a two-step lookup: the key names a colour property in
        // ThemePropertyManager and the theme supplies its value. Without a theme the buffer stays
        // empty and nothing is written.
        if (currentTheme != null) {

            // table headers
            String tableHeaderColor = currentTheme.getColorValue(tpMgr.getColor("admin_console_table_header_color"));

            // accent 1
            String accentColorOne = currentTheme.getColorValue(tpMgr.getColor("admin_console_accent_color_one"));

            // accent 2
            String accentColorTwo = currentTheme.getColorValue(tpMgr.getColor("admin_console_accent_color_two"));

            // trail background color
            String trailBackgroundColor = currentTheme.getColorValue(tpMgr.getColor("admin_console_trail_background"));

            // shading colors
            String shaddowLineColor = currentTheme.getColorValue(tpMgr.getColor("admin_console_shadow_line"));

            // link colors
            String linkColor = currentTheme.getColorValue(tpMgr.getColor("admin_console_link_color"));

            overrides.append("<style type=\"text/css\">\n");            
            overrides.append("a:link,\n");
            overrides.append("a:visited,\n");
            overrides.append("a:hover");
            // Extended selectors start with a comma and newline so they continue the list already
            // opened by a:hover.
            if(isModuleDetailsView || isModuleMenuHost) {
                overrides.append(",\n");
                overrides.append(".epi-dataTable TD a,\n.epi-dataTableLite TH a,\n.epi-dataTableLite TD a,\n");
                overrides.append("A.epi-link:link,\n");
                overrides.append("A.wsui:link,\n");
                overrides.append("A.epi-link:visited,\n");
                overrides.append("A.wsui:visited,\n");
                overrides.append("A.epi-link:active,\n");
                overrides.append("A.wsui:active,\n");
                overrides.append("A.epi-link:hover,\n");
                overrides.append("A.wsui:hover");
            }
            // Values go straight after '#', so the theme must return bare hex digits; with link
            // colour 336699 and no flag this rule reads a:link, a:visited, a:hover
            // {color:#336699}, joined by newlines.
            overrides.append(" {color:#").append(linkColor).append("}\n");
            
            overrides.append(".color-row-header");
            // The two identical checks in a row build one comma-separated selector list for the
            // header background; without either flag only .color-row-header gets it.
            if(isModuleDetailsView || isModuleMenuHost) {
                overrides.append(",\n");
                overrides.append(".wsui-table-row-header");
            }
            if(isModuleDetailsView || isModuleMenuHost) {
                overrides.append(",\n");
                overrides.append(".epi-rowHeadSorted,\n.wsui-rowHeadSorted,\n.epi-rowHead,\n.wsui-rowHead,\n.epi-dataTable TH,\n.wsui-dataTable TH,\n");
                overrides.append(".wsui-dataTable TD a,\n.wsui-dataTableLite TH a,\n.wsui-dataTableLite TD a,\n");
                overrides.append(".epi-dataTree TH,\n.wsui-dataTree TH,\n.epi-dataTable TH.epi-rowHeadSorted,\n.wsui-dataTable TH.wsui-rowHeadSorted,\n");
                overrides.append(".epi-dataTree TH.epi-rowHeadSorted,\n.wsui-dataTree TH.wsui-rowHeadSorted");
            }
            overrides.append(" {background-color:#").append(tableHeaderColor).append("}\n");

            if(isModuleDetailsView || isModuleMenuHost) {
                // override common link buttons selector
                overrides.append(".epi-menu,\n.wsui-menu,\n.epi-nextPrev,\n.wsui-nextPrev,\n.epi-menu:visited,\n.wsui-menu:visited,\n");
                overrides.append(".epi-nextPrev:visited,\n.wsui-nextPrev:visited,\n.epi-menu:hover,\n.wsui-menu:hover,\n");
                overrides.append(".epi-nextPrev:hover,\n.wsui-nextPrev:hover,\n");
                overrides.append(".epi-buttonLink:link,\n.epi-buttonLink:active,\n.epi-buttonLink:visited,\n");
                overrides.append(".wsui-buttonLink:link,\n.wsui-buttonLink:active,\n.wsui-buttonLink:visited,\n");
                overrides.append(".epi-buttonLinkSm:link,\n.epi-buttonLinkSm:active,\n.epi-buttonLinkSm:visited,\n");
                overrides.append(".wsui-buttonLinkSm:link,\n.wsui-buttonLinkSm:active,\n.wsui-buttonLinkSm:visited");
                // !important lets these menu and button colours win over other rules for the same
                // classes, and the hover rule after it forces black text.
                overrides.append(" {color:#").append(accentColorTwo).append(" !important}\n");
                overrides.append(".epi-buttonLink:hover,\n.wsui-buttonLink:hover,\n.epi-buttonLinkSm:hover,\n.wsui-buttonLinkSm:hover");
                overrides.append(" {color:#000000 !important}\n");
            }

            // These four accent and trail rules are written whenever a theme exists, regardless of
            // the flags.
            overrides.append(".color-accent-1 {background-color:#").append(accentColorOne).append("}\n");
            overrides.append(".color-accent-2 {background-color:#").append(accentColorTwo).append("}\n");
            overrides.append(".color-trail-1 {background-color:#").append(trailBackgroundColor).append("}\n");
            overrides.append(".color-trail-2 {background-color:#").append(shaddowLineColor).append("}\n");

            overrides.append("</style>\n");
            
        }

        // do we have any overrides?
        if (overrides.length() > 0) {
            // build request overrides style
            try {
                // Reached with content only when a theme was found, since the buffer is empty
                // otherwise.
                JspWriter out = pageContext.getOut();
                out.println(overrides.toString());
            } catch (IOException e) {
                // Only the IOException's message is kept in the JspException.
                throw new JspException(e.getMessage());
            }
        }

        return Tag.SKIP_BODY;
	}

	// --- Bean setter/getter methods ----

    public void release() {
        // Clearing the site makes a reused handler write nothing until a new site is set.
        super.release();
        currentSite = null;
        context = null;
    }

    public void setCurrentSite(com.ixrotia.site.Site currentSite) {
		this.currentSite = currentSite;
	}

	public com.ixrotia.site.Site getCurrentSite() {
		return currentSite;
	}

    public void setContext(String context) {
        this.context = context;
	}

    public String getContext() {
        return context;
	}
}
