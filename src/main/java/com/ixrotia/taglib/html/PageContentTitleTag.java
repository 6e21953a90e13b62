/*
 * Writes the page's HTML title element, taking the text from either the selected menu item or the
 * page-content style. The portal context and branding are read from request attributes. The
 * request's secondary page template decides which source is used. The chosen title is localized
 * through I18nUtils and wrapped in title tags.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.common.website.MenuItemNode;
import com.ixrotia.common.website.MenuItemUtils;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.template.Branding;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateUtils;
import com.garderen.portal.website.enduser.PortalContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class PageContentTitleTag extends TagSupport {



    public int doStartTag() throws JspException {

        HttpSession session = pageContext.getSession();
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        String titleValue = "";

        PortalContext portalContext = (PortalContext) request.getAttribute("portalContext");
        MenuItemNode menuItemNode = MenuItemUtils.getSelectedMenuItemNode(portalContext);
        Template t = com.ixrotia.template.TemplateUtils.getRequestSecondaryPageType(portalContext);

        Branding cpb = (Branding) request.getAttribute("epi_branding");
        // Falls back to the grid style when the branding has no page-content style.
        Style s = cpb.getPageContentStyle();
        if(s == null)
            s = cpb.getGridStyle();

        // lookup the title
        if ("JSP_INCLUDE_PAGE".equals(t.getFriendlyID()) || "PAGE".equals(t.getFriendlyID())) {
            if ("linktype_plugin".equals(menuItemNode.getLinkType())) {
                // use style title
                titleValue = I18nUtils.getValue(s.getUID(), "title", s.getTitle(), "<title>", "</title>", session, request);
            } else {
                // use menu item title
                MenuItem selectedMenuItem = menuItemNode.getMenuItem();

                if (selectedMenuItem != null) {

                    // The lookup UID is the menu item node's ID, and the item's own title serves
                    // as the default text.
                    titleValue = I18nUtils.getValue(menuItemNode.getID(), "title", selectedMenuItem.getTitle(), "<title>", "</title>", session, request);

                }
                else {
                    // empty title
                    titleValue = "<title></title>";
                }
            }
        } else {
            // use style title
            titleValue = I18nUtils.getValue(s.getUID(), "title", s.getTitle(), "<title>", "</title>", session, request);
        }


        try {
            JspWriter out = pageContext.getOut();
            out.println(titleValue);

        } catch (IOException e) {
            throw new JspException(e.getMessage());
        }

        // The tag's output is complete, so any body is skipped.
        return Tag.SKIP_BODY;
    }

    public void release() {
        super.release();
    }
}
