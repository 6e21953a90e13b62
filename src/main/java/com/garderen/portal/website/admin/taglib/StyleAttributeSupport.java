/*
 * Base body tag that holds css and style values and renders them, with the tag id, as id, class
 * and style attributes into either a buffer or a page writer. doEndTag clears both values so a
 * reused instance starts empty.
 */
package com.garderen.portal.website.admin.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class StyleAttributeSupport extends BodyTagSupport
{
    private String _style;
    private String _css;

    protected void addAttributes(StringBuffer html)
    {
       TagUtils.appendAttributes(html, new String[]{"id","class","style"}, new String[]{this.id, _css, _style});
    }

    protected void addAttributes(JspWriter writer) throws IOException
    {
       TagUtils.appendAttributes(writer, new String[]{"id","class","style"}, new String[]{this.id, _css, _style});
    }
    
    public int doEndTag() throws JspException
    {
       _style = null;
       _css = null;
       return super.doEndTag();
    }

    public String getStyle()
    {
       return _style;
    }

    public void setStyle(String style)
    {
       _style = style;
    }

    public String getCss()
    {
       return _css;
    }

    public void setCss(String css)
    {
       _css = css;
    }
}
