/*
 * Writes the content captured by the nearest enclosing RenderPortletTag to the page output, after
 * checking that both an OnRenderSuccessTag and a RenderPortletTag enclose it;
 * findAncestorWithClass searches all ancestors, not only the direct parent.
 */
package com.garderen.portal.portlet.website.internal;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <code>InsertPortletContentTag</code> is a tag that must always be nested
 * within a <code>WhenPortletRenderSucceededTag</code>, which, in turn,
 * must be nested within a <code>RenderPortletTag</code>.  It simply 
 * writes out the content of the portlet that was rendered by the 
 * <code>RenderPortletTag</code>.
 */
public class InsertPortletContentTag extends TagSupport {
    
    public InsertPortletContentTag() {}
    
    public int doStartTag() throws JspException {
        Tag whenRenderSucceededTag =
            findAncestorWithClass(this, OnRenderSuccessTag.class);
        // Requiring the success tag matters because that tag only evaluates its body after a
        // successful render, and getPortletContent throws IllegalStateException when the render
        // failed.
        if (whenRenderSucceededTag == null) {
            throw new JspException("InsertPortletContent tag must be nested " +
                                   "within a WhenPortletRenderSucceeded tag");
        }
        Tag displayPortletContentTag = 
            findAncestorWithClass(this, RenderPortletTag.class);
        if (displayPortletContentTag == null)  {
            StringBuffer errorMessage = 
                new StringBuffer("InsertPortletContent tag must be nested ");
            errorMessage.append("within a WhenPortletRenderSucceeded tag ");
            errorMessage.append("which, in turn, must be nested within a ");
            errorMessage.append("DisplayPortletContent tag.");
            throw new JspException(errorMessage.toString());
        }
        try {
            JspWriter jspWriter = pageContext.getOut();
            jspWriter.write(((RenderPortletTag)displayPortletContentTag).getPortletContent());
            // Flushing pushes the portlet content out immediately; an IOException from writing or
            // flushing is rethrown as JspException.
            jspWriter.flush();
        } catch (IOException exception) {
            throw new JspException("Failed to write content to output stream.", 
                                   exception);
        }
        // Any body of this tag is ignored.
        return SKIP_BODY;
    }
}
