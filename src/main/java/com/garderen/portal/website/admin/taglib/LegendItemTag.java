/*
 * Turns its body into a nowrap table cell and passes it to the enclosing TableLegendTag for
 * rendering; outside such a tag the body is skipped.
 */
package com.garderen.portal.website.admin.taglib;

import com.garderen.portal.log.LogWrapper;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class LegendItemTag extends StyleAttributeSupport
{
  private TableLegendTag _legend;
  private LogWrapper _log;

  public LegendItemTag()
  {
    this._log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.taglib");
  }

  public int doStartTag()
    throws JspException
  {
    this._legend = ((TableLegendTag)TagSupport.findAncestorWithClass(this, TableLegendTag.class));

    if (this._legend == null) {
      this._log.debug("LegendItemTag: Must be child of TableLegendTag");
      return SKIP_BODY;
    }

    return EVAL_BODY_BUFFERED;
  }

  public int doAfterBody()
    throws JspException
  {
    // Runs once, since SKIP_BODY ends the body loop; the inherited style attributes go on the td.
    StringBuffer b = new StringBuffer();

    b.append("<td nowrap=\"nowrap\"");

    super.addAttributes(b);
    b.append(">");

    b.append(this.bodyContent.getString());

    b.append("</td>");

    this._legend.renderItem(b, this);

    return SKIP_BODY;
  }

  public int doEndTag()
    throws JspException
  {
    // Drops the legend reference so that a reused instance cannot render into an earlier legend.
    this._legend = null;

    return super.doEndTag();
  }
}
