/*
 * Writes stylesheet markup when the tag starts and never evaluates the tag body. If no template
 * CSS file is set, it prints a <link> tag. Its href is the portal HTTP root, then css/portal, then
 * a file name built from the request branding's time stamp. Otherwise it prints a <style> element
 * and includes the template file's output inside it. Before either branch runs, any override map
 * is stored as a request attribute, so later code in the same request can read it.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.servlets.ServletUtils;
import com.ixrotia.template.BrandingUtils;
import com.ixrotia.template.CascadingPrecedenceBranding;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.linking.internal.PortalURIFactory;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes the portal stylesheet link, or an inline <STYLE> block holding a
 * template CSS file.
 */
public class StyleBlockTag extends TagSupport {

    private final static LogWrapper LOG = new LogWrapper(StyleBlockTag.class, "com.ixrotia.taglib.html");

    /**
     * Only two things matter here: null selects the link branch, and any other value is passed to
     * ServletUtils.include as the resource path.
     */
    private String templateCSSFile = null;
    
    /**
     * Set as the CustomFontsAndColors request attribute before output starts. A null map leaves
     * any existing attribute untouched.
     */
    private Hashtable customFontsAndColors = null;
    
    
    public int doStartTag() throws JspException {
        try {
            HttpServletRequest request = (HttpServletRequest)(pageContext.getRequest());
            PortalContext context = (PortalContext)request.getAttribute("portalContext");
            HttpServletResponse response = (HttpServletResponse)(pageContext.getResponse());
            JspWriter out;
            
            if (customFontsAndColors != null) {
                request.setAttribute("CustomFontsAndColors", customFontsAndColors);
            }
            
            if (templateCSSFile == null) {
                // Request branding attached to the portal context
                CascadingPrecedenceBranding branding = (CascadingPrecedenceBranding)BrandingUtils.getRequestBranding(context);
                
                // The file name is the branding time-stamp value followed by .css, so the href
                // changes whenever that value changes.
                StringBuffer fileName = new StringBuffer(branding.getTimeStampValue());
                fileName.append(".css");
                StringBuffer output = new StringBuffer("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
                output.append(context.getPortalHttpRoot()).append("css/portal");
                // Only the file name goes through safeEncodeURL; the root and the css/portal
                // prefix are appended unencoded. For time stamp T, the href ends in
                // css/portalT.css plus anything the encoding adds.
                output.append(PortalURIFactory.safeEncodeURL(fileName.toString(), response)).append("\">\n");
                    
                out = pageContext.getOut();
                
                out.print(output.toString());
            } else {                
                out = pageContext.getOut();
                out.print("<style type=\"text/css\">\n");
                // The included resource writes through the same page context, so its output lands
                // between the opening and closing style tags.
                ServletUtils.include(pageContext, templateCSSFile);
                out.print("</style>\n");
            }

         
        } catch (Exception ex) {
            // Any failure is logged and then rethrown with only its message. Examples are a
            // missing portalContext attribute or a null branding in the link branch.
            LOG.error(ex);
            throw new JspException(ex.getMessage());
        }
        return SKIP_BODY;
    }

    public String getTemplateCSSFile() {
        return templateCSSFile;
    }

    public void setTemplateCSSFile(String templateCSSFile) {
        this.templateCSSFile = templateCSSFile;
    }

    public void setOverride(Hashtable override) {
        this.customFontsAndColors = override;
    }

    public Hashtable getOverride() {
        return this.customFontsAndColors;
    }
    
    public void release() {
        this.customFontsAndColors = null;
        super.release();        
    }

}
