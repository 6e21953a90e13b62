/*
 * Conditional body tag that shows its content only when its direct StatusMessageTag parent is
 * rendering the chosen message type and that type holds the named action.
 */
package com.ixrotia.portalbeans.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class StatusMessageActionTag extends TagSupport
{
  private int messageType;
  private String action;

  public int doStartTag()
    throws JspException
  {
    Tag tag = super.getParent();
    // Only the direct parent is checked, not further ancestors; returning 1 (EVAL_BODY_INCLUDE)
    // includes the body and 0 (SKIP_BODY) skips it.
    if ((tag != null) && ((tag instanceof StatusMessageTag)))
    {
      StatusMessageTag theTag = (StatusMessageTag)tag;
      if ((theTag.getCurrentMessageType() == messageType) && (theTag.containsAction(action))) {
        return 1;
      }
      return 0;
    }
    throw new JspException("A StatusMessageActionTag is not surrounded directly with a StatusMessageTag.");
  }

  public void release()
  {
    messageType = 0;
    action = null;
    super.release();
  }

  public void setMessageType(int messageType) {
    this.messageType = messageType;
  }

  public void setAction(String action) {
    this.action = action;
  }
}
