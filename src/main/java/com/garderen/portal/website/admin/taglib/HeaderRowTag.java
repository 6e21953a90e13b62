package com.garderen.portal.website.admin.taglib;

import javax.servlet.jsp.JspException;

/**
 * Builds a table header row from the body of this tag and hands it to the
 * enclosing table for rendering.
 */
public class HeaderRowTag extends TableRowSupport {
    /**
     * Builds and composes the header rows associated with this tag
     * 
     * @return int the next action this JSP page will take
     */
    public int doAfterBody() throws JspException {
        // Builds the row markup from the body, then hands it to the enclosing table for rendering.
        StringBuffer html = super.buildRow();

        _table.renderHeader(html, this);

        // The body is cleared once it has been used, and SKIP_BODY stops after one pass.
        bodyContent.clearBody();
        return SKIP_BODY;
    }
}
