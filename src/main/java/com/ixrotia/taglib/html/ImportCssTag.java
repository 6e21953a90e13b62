/*
 * Writes a single stylesheet link chosen by the browser code that HtmlUtils.sniffBrowser returns
 * for the request. Code 3 links cssPath/navCss, codes 1 and 4 link cssPath/ieCss, and any other
 * code writes nothing. The three attributes default to empty strings, and release sets them back
 * to those defaults.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.website.HtmlUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ImportCssTag
        extends TagSupport {

    /**
     * With the defaults left in place, the link would point at "/".
     */
    private String cssPath = "";
    private String navCss = "";
    private String ieCss = "";

    public int doStartTag()
            throws JspException {
        JspWriter out = pageContext.getOut();

        try {
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

            // pick the stylesheet matching the sniffed browser type
            int browser = HtmlUtils.sniffBrowser(request);

            // For example, with cssPath "/css" and navCss "nav.css", code 3 writes
            // href="/css/nav.css".
            if (browser == 3) {
                out.println(
                        "<link rel=\"stylesheet\" href=\"" + cssPath + "/" + navCss + "\" type=\"text/css\" />"
                        );
            }
            else
            if (browser == 1 || browser == 4) {
                out.println(
                        "<link rel=\"stylesheet\" href=\"" + cssPath + "/" + ieCss + "\" type=\"text/css\" />"
                        );
            }

        }
        catch (ClassCastException cce) {
            // Raised if the request is not an HttpServletRequest; like the IOException below, it
            // is wrapped in a JspTagException that carries the tag's method name.
            throw new JspTagException("ImportCssTag.doStartTag: " + cce.getMessage());
        }
        catch (IOException ioe) {
            throw new JspTagException("ImportCssTag.doStartTag: " + ioe.getMessage());
        }

        // The tag body is never evaluated.
        return SKIP_BODY;
    }

    /**
     * The defaults are restored so that a pooled instance does not carry over paths from an
     * earlier use.
     */
    public void release() {
        super.release();

        cssPath = "";
        navCss = "";
        ieCss = "";
    }

    //--------------------------------------------------------------------------
    //  GETTERS AND SETTERS
    //--------------------------------------------------------------------------

    public void setCssPath(String x) {
        cssPath = x;
    }

    public String getCssPath() {
        return cssPath;
    }

    public void setNavCss(String x) {
        navCss = x;
    }

    public String getNavCss() {
        return navCss;
    }

    public void setIeCss(String x) {
        ieCss = x;
    }

    public String getIeCss() {
        return ieCss;
    }
}
