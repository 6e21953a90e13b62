/*
 * Passes its body text unchanged to the enclosing TableLegendTag as a legend space, adding no
 * markup of its own; outside such a tag the body is skipped.
 */
package com.garderen.portal.website.admin.taglib;

import com.garderen.portal.log.LogWrapper;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class LegendSpaceTag extends StyleAttributeSupport
{
  private TableLegendTag _legend;
  private LogWrapper _log;

  public LegendSpaceTag()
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
    // Called once per tag, because SKIP_BODY stops further evaluation of the body.
    this._legend.renderSpace(this.bodyContent.getString(), this);

    return SKIP_BODY;
  }

  public int doEndTag()
    throws JspException
  {
    // Drops the legend reference so that a reused instance starts without one.
    this._legend = null;

    return super.doEndTag();
  }
}
