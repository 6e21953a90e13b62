package com.garderen.portal.portlet.website.internal;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * <code>OnRenderFailureTag</code> is a tag that must always be nested
 * within a <code>RenderPortletTag</code>.  If a portlet instance fails
 * to render, its body will be invoked.  If a portlet renders 
 * successfully, its body will be skipped.  <code>OnRenderFailureTag</code>
 * makes a <code>PortletRenderException</code> available for the duration
 * of the body.
 */
public class OnRenderFailureTag extends TagSupport {
    /**
     * Must stay equal to the variable name below. The JSP container fills the scripting variable
     * from the page attribute of that name.
     */
    private static final String PORTLET_RENDER_EXCEPTION_ATTR_NAME = 
        "portletRenderException";
    private static final String PORTLET_RENDER_EXCEPTION_VAR_NAME = 
        "portletRenderException";
    
    /**
     * Declares a new portletRenderException scripting variable of type PortletRenderException. It
     * is visible from the start tag onward and takes the value stored by doStartTag.
     */
    public static class TEI extends TagExtraInfo {
        private static final VariableInfo[] VARIABLE_INFO = 
            {new VariableInfo(OnRenderFailureTag.PORTLET_RENDER_EXCEPTION_VAR_NAME, 
                              "com.garderen.portal.portlet.website.PortletRenderException", 
                              true, VariableInfo.AT_BEGIN)};
        
        public VariableInfo[] getVariableInfo(TagData tagData) {
            return VARIABLE_INFO;
        }
    }
    
    public OnRenderFailureTag() {}
    
    public int doStartTag() throws JspException {
        Tag parentTag = this.getParent();
        // Only the direct parent is accepted; InsertPortletContentTag searches all ancestors.
        if (! (parentTag instanceof RenderPortletTag)) {
            throw new JspException("WhenPortletRenderFailed tag must be " +
                                   "nested within a DisplayPortlet tag");
        }
        RenderPortletTag displayPortletParentTag = (RenderPortletTag)parentTag;
        int valueToReturn = SKIP_BODY;
        if (! displayPortletParentTag.renderSucceeded()) {
            // Set only on failure, because getPortletRenderException() throws
            // IllegalStateException once the render has succeeded.
            pageContext.setAttribute(
                              PORTLET_RENDER_EXCEPTION_ATTR_NAME, 
                              displayPortletParentTag.getPortletRenderException());
            valueToReturn = EVAL_BODY_INCLUDE;
        }
        return valueToReturn;
    }
}
