package com.ixrotia.taglib.html;

import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.template.Style;
import com.ixrotia.template.StyleUtils;
import com.ixrotia.template.TemplateStoreException;
import com.ixrotia.template.TemplateUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Executes a grid template for the page, passing args through to it. args may be null.
 */
public class IncludeGridTag
        extends TagSupport {

    private Map args = null;

    public int doStartTag()
            throws JspException {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        Style style = null;

        //---------- determine if we're in the admin or end-user:
        //----------     if there's a "console" request attribute, assume we're in the admin interface
        String console = (String) request.getAttribute("console");
        String pageContentType = EndUserUtils.getPageContentType(pageContext);
        // A "console" request attribute selects the admin grid "admin_grid1", except on LOGIN
        // pages, which always use the current grid.
        if (console != null && !"LOGIN".equals(pageContentType)) {
            try {
                style = TemplateUtils.getDefaultSystemGridTemplate().getStyleByFriendlyID("admin_grid1");
            }
            catch (TemplateStoreException e) {
                throw new JspException("Unable to load admin grid template", e);
            }
        }
        else {
            style = StyleUtils.getCurrentGrid(pageContext, pageContentType);
        }

        //---------- execute the grid template:
        if (style != null) {
            style.execute(pageContext, args, null);
        }

        return SKIP_BODY;
    }

    //--------------------------------------------------------------------------
    //  GETTERS AND SETTERS
    //--------------------------------------------------------------------------

    /**
     * @param x       Grid arguments available to the grid.
     */
    public void setArgs(Map x) {
        args = x;
    }

    /**
     * @return        Grid arguments available to the grid.      
     */
    public Map getArgs() {
        return args;
    }

    /**
     * Clears args so a pooled instance does not pass old arguments to the next grid.
     */
    public void release() {
        super.release();
        args = null;
    }
}
