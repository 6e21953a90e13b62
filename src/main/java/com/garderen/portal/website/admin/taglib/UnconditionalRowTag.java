package com.garderen.portal.website.admin.taglib;

import javax.servlet.jsp.JspException;

/**
 * This class renders a row in an HTML table when the body of a table content tag (TableContentTag
 * or MultiTableContentTag) is evaluated.
 */
public class UnconditionalRowTag extends TableRowSupport {

  static final String CSS_TABLE_SPECIAL_ROW = "epi-rowSpecial1";

  public int doStartTag() throws JspException {
    // With no TableContentTag ancestor, no row is rendered and the body is skipped.
    if (super.doStartTag() == SKIP_BODY) {
      return SKIP_BODY;
    }
    // The special-row class is only a default; an explicit css attribute wins.
    if (super.getCss() == null) {
      super.setCss(CSS_TABLE_SPECIAL_ROW);
    }
    return EVAL_BODY_TAG;
  }

  public int doAfterBody() throws JspException {
    StringBuffer buffer = super.buildRow();
    // _table is non-null here, because the body runs only after the ancestor was found.
    _table.renderRow(buffer, this, true);

    // Returning SKIP_BODY renders the row once per tag.
    return SKIP_BODY;
  }

}
