/*
 * Renders a pagination bar for a paged list as HTML: a Prev link, the current item range and a
 * Next link. The setters supply the iterator, base URL, target and extra parameters before
 * doStartTag runs. doStartTag joins the base URL and extra parameters into one query string, then
 * adds a backward or forward flag to build each link. A link appears only when the iterator
 * reports a page in that direction; otherwise dimmed text takes its place.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.website.HtmlUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class PaginationControlsTag extends TagSupport {

    private static final LogWrapper LOG;

    static {
        // Resolves this class once, caching it in paginationControlsTagClass, and builds the
        // logger from it and the package name.
        LOG = new LogWrapper(PaginationControlsTag.paginationControlsTagClass == null ? (PaginationControlsTag.paginationControlsTagClass = classForName("com.ixrotia.taglib.html.PaginationControlsTag")) : PaginationControlsTag.paginationControlsTagClass, "com.ixrotia.taglib.html");
    }

    private PagedIterator pagedIterator = null;
    private String baseURL = "";
    private String target = "";
    private Map extraParams = new HashMap();

    public int doStartTag() throws JspException {

        JspWriter out = pageContext.getOut();

        StringBuffer sb = new StringBuffer(250);

        // A URL with no query gets a placeholder one, so the flags appended below with '&' follow
        // a query; for example "list.jsp" becomes "list.jsp?d=0".
        if (baseURL.indexOf('?') == -1) {
            // append dummy query
            baseURL = baseURL + "?d=0";
        }

        String baseQueryString = HtmlUtils.buildQueryString(extraParams, baseURL);

        // build previous button link
        StringBuffer previousUrl = new StringBuffer(baseQueryString.length() + 25); // buffer size is approximated
        // If buildQueryString returns "list.jsp?d=0", this link is
        // "list.jsp?d=0&epi_page_backward=true"; the +25 capacity only sizes the buffer, which
        // grows when exceeded.
        previousUrl.append(baseQueryString).append("&").append("epi_page_backward").append("=true");
        StringBuffer nextUrl = new StringBuffer(baseQueryString.length() + 25);
        nextUrl.append(baseQueryString).append("&").append("epi_page_forward").append("=true");


        if (pagedIterator != null && pagedIterator.hasPreviousPage()) {

            // build the previous page link
            sb.append("<a href=\"").append(previousUrl).append("\"");
            // The target attribute is written only for a non-empty target, so the default ""
            // leaves it off the link.
            if (target.length() > 0) sb.append(" target=\"").append(target).append("\"");
            sb.append(">&laquo; Prev</a>");
        } else {
            // don't provide a link
            sb.append("<span class=\"font-dimmed\">&laquo; Prev").append("</span>");
        }

        // build page range
        if (pagedIterator != null && pagedIterator.currentPageEndIndex() != -1) {

            // Reached only with an iterator whose end index is not -1; start 11 and end 20 give "
            // | 11-20 | ".
            sb.append(" | ");
            sb.append(pagedIterator.currentPageStartIndex());
            sb.append("-");
            sb.append(pagedIterator.currentPageEndIndex());
            sb.append(" | ");

        } else {

            // no page range
            sb.append(" | -- | ");
        }

        // build next page button
        if (pagedIterator != null && pagedIterator.hasNextPage()) {
            sb.append("<a href=\"").append(nextUrl).append("\"");
            if (target.length() > 0) sb.append(" target=\"").append(target).append("\"");
            sb.append(">Next &raquo;</a>");
        } else {
            sb.append("<span class=\"font-dimmed\">Next &raquo;").append("</span>");
        }

        // A write failure becomes a JspTagException carrying only the IOException's message,
        // prefixed with the method name.
        try {
            out.print(sb.toString());
        } catch (IOException ioe) {
            throw new JspTagException(new StringBuffer().append("PaginationControlsTag.doStartTag: ").append(ioe.getMessage()).toString());
        }


        return Tag.SKIP_BODY;
    }

    public void release() {
        super.release();
        pagedIterator = null;
        baseURL = "";
        target = "";
        // A fresh map is assigned instead of clearing the old one, so a map handed in through
        // setExtraParams is left untouched.
        extraParams = new HashMap();
    }

    public void setPagedIterator(PagedIterator iter) {
        pagedIterator = iter;
    }

    public PagedIterator getPagedIterator() {
        return pagedIterator;
    }

    public void setBaseURL(String url) {
        baseURL = url;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public void setExtraParams(Map params) {
        // Stores the caller's map by reference, so later changes to it show up in the next render.
        extraParams = params;
    }

    public Map getExtraParams() {
        return extraParams;
    }

    // --- static methods ---

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class paginationControlsTagClass;
}
