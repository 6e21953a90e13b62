/*
 * Wraps its body in an HTML label element unless the field is read-only, in which case only the
 * body is written. doStartTag writes any locale-change prefix and the opening tag, and stores the
 * matching suffix. doAfterBody writes that suffix after the closing tag, so both calls must run on
 * the same instance. LabelTei validates the read-only and title attributes.
 */
package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.AttributeFormattingContext;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagSupport;

public class LabelTag extends InputElementSupport
{
  private String _for;
  private String _postSpan;

  public int doStartTag()
    throws JspException
  {
    // Requires an enclosing InitDisplayTag, whose admin request supplies the formatting context.
    InitDisplayTag init = (InitDisplayTag)TagSupport.findAncestorWithClass(this, InitDisplayTag.class);

    super.determineReadOnlyProperty();

    AttributeFormattingContext attributeFormattingContext = init.getAdminRequest().getAttributeFormattingContext();

    String preSpan = "";
    // Reset on each start so that a reused instance does not append a stale suffix.
    this._postSpan = "";

    // The pre- and post-text wrap the label only when this check returns true.
    if (super.determineTitleProperty(attributeFormattingContext)) {
      preSpan = attributeFormattingContext.getPreLocaleChangeText();
      this._postSpan = attributeFormattingContext.getPostLocaleChangeText();
    }

    if (!super.isReadonly()) {
      StringBuffer b = new StringBuffer();

      b.append(preSpan);
      b.append("<label");
      TagUtils.appendAttributes(b, new String[] { "for" }, new String[] { this._for });

      super.addAttributes(b);

      b.append(">");

      JspWriter out = this.pageContext.getOut();

      try {
        out.print(b.toString());
      } catch (IOException ioe) {
        throw new JspTagException("LabelTag: " + ioe.getMessage());
      }
    }

    // EVAL_BODY_INCLUDE writes the body straight to the output between the opening and closing
    // markup.
    return EVAL_BODY_INCLUDE;
  }

  public int doAfterBody()
    throws JspException
  {
    if (!super.isReadonly()) {
      StringBuffer b = new StringBuffer();

      b.append("</label>");
      b.append(this._postSpan);

      JspWriter out = this.pageContext.getOut();
      try {
        out.print(b.toString());
      } catch (IOException ioe) {
        throw new JspTagException("LabelTag: " + ioe.getMessage());
      }

    }

    return SKIP_BODY;
  }

  public String getFor()
  {
    return this._for;
  }

  public void setFor(String forValue) {
    this._for = forValue;
  }

  public static class LabelTei extends InputElementSupport.InputElementExtraInfo
  {
    public boolean isValid(TagData data)
    {
      boolean isValid = true;

      // &= evaluates both checks, so the second still runs after the first fails.
      isValid &= super.isReadOnlyPropertyValid(data);
      isValid &= super.isTitlePropertyValid(data);

      return isValid;
    }
  }
}
