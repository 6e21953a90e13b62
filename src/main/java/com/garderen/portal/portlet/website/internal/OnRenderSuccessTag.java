package com.garderen.portal.portlet.website.internal;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <code>OnRenderSuccessTag</code> is a tag that must always be nested
 * within a <code>RenderPortletTag</code>.  If a portlet instance renders 
 * successfully, its body will be processed.  If a portlet fails to
 * render, its body will be skipped.
 */
public class OnRenderSuccessTag extends TagSupport {
    public OnRenderSuccessTag() {}
    
    /**
     * The direct parent must be a RenderPortletTag. The body is included only after a successful
     * render, and InsertPortletContentTag relies on that to read the content.
     */
    public int doStartTag() throws JspException {
        Tag parentTag = this.getParent();
        if (! (parentTag instanceof RenderPortletTag)) {
            throw new JspException("WhenPortletRenderSucceeded tag must be " +
                                   "nested within a DisplayPortlet tag");
        }
        RenderPortletTag displayPortletParentTag = (RenderPortletTag)parentTag;
        int valueToReturn = SKIP_BODY;
        if (displayPortletParentTag.renderSucceeded()) {
            valueToReturn = EVAL_BODY_INCLUDE;
        }
        return valueToReturn;
    }    
}
