/*
 * Renders a status message as an HTML table with an icon, the message lines, an optional link and
 * a trailing rule. The message comes from the errorMessage attribute or, when none is set, from
 * the session key "epi_errorMessage", which is then removed so a session message is shown once. A
 * message is written only when its type is at least maxSeverity, and only system errors are also
 * sent to the log.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.website.ErrorMessage;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.SessionUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ErrorTag
  extends TagSupport
{
  private static final LogWrapper LOG = new LogWrapper(ErrorTag.class, "com.ixrotia.taglib.html");
  /**
   * Message supplied through the tag attribute; null means the session message is used.
   */
  ErrorMessage errorMessage = null;
  /**
   * Lowest message type that is rendered; the default 0 lets types 0 to 5 all through.
   */
  int maxSeverity = 0;
  boolean suppressHorizontalRule = false;
  
  public ErrorTag() {}
  
  public int doStartTag()
    throws JspException
  {
    HttpSession session = pageContext.getSession();
    boolean gotErrorFromSession = false;
    ErrorMessage errorMessage = this.errorMessage;
    
    // The session copy is removed before the severity check, so a session message filtered out
    // below is still gone afterwards.
    if (errorMessage == null) {
      errorMessage = getErrorMessageFromSession(session);
      gotErrorFromSession = true;
      SessionUtils.removeNamespacedAttribute(session, "epi_errorMessage", null);
    }
    // For example, with maxSeverity 3 a warning (type 3) or confirmation (type 4 or 5) is shown,
    // while a user error (type 2) is not.
    if ((errorMessage != null) && (errorMessage.getType() >= maxSeverity)) {
      StringBuffer buffer = new StringBuffer(700);
      StringBuffer logBuffer = new StringBuffer(400);
      String imagePath = HtmlUtils.getPath("portal.enduser.image.path");
      String fontStyle = "font-attention";
      String iconPath = imagePath + "/icons/";
      String alt = "";
      String intro = "";
      int errorType = errorMessage.getType();
      // Types 0 and 1 share the system error look and 4 and 5 share the confirmation look; any
      // other type keeps the "font-attention" style, an empty alt and an icon path ending in the
      // folder only.
      if ((errorType == 1) || (errorType == 0))
      {
        iconPath = iconPath + "icon_status_system_error_sm.gif";
        alt = alt + "Server Error";
        fontStyle = "font-attention";
      }
      else if (errorType == 2)
      {
        iconPath = iconPath + "icon_status_user_error_sm.gif";
        alt = alt + "User Error";
        fontStyle = "font-attention";
      }
      else if (errorType == 3)
      {
        iconPath = iconPath + "icon_status_warning_sm.gif";
        alt = alt + "Warning";
        fontStyle = "font-list-item-bold";
      }
      else if ((errorType == 4) || (errorType == 5))
      {
        iconPath = iconPath + "icon_status_success_sm.gif";
        alt = alt + "Confirmation";
        fontStyle = "font-success";
      }
      buffer.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"3\" width=\"100%\">\n");
      buffer.append("   <tr>\n");
      buffer.append("      <td valign=\"top\" width=\"17\">");
      buffer.append("<img border=\"0\" height=\"18\" width=\"20\" alt=\"").append(alt).append("\" src=\"");
      buffer.append(iconPath).append("\" /></td>\n");
      buffer.append("      <td class=\"font-note\" width=\"100%\">\n");
      buffer.append("         <span class=\"").append(fontStyle).append("\">").append(intro);
      
      // Only the first line sits inside the styled span, and lines are joined by breaks: three
      // messages give m0</span><br />m1<br />m2. Every line also goes to the log buffer, one per
      // line.
      String[] mssgs = errorMessage.getMessages();
      int numMssgs = mssgs.length;
      
      for (int i = 0; i < numMssgs; i++) {
        buffer.append(mssgs[i]);
        logBuffer.append(mssgs[i]).append("\n");
        
        if (i == 0) {
          buffer.append("</span>");
        }
        if (i < numMssgs - 1)
        {
          buffer.append("<br />");
        }
      }
      buffer.append("</td>\n");
      buffer.append("   <td align=\"right\" nowrap>&nbsp;</td>\n");
      buffer.append("   </tr>\n");
      
      // The link row is added only when link text is present; the href is used as given.
      if (errorMessage.getLinkText() != null) {
        buffer.append("   <tr>\n");
        buffer.append("      <td align=\"right\" nowrap>\n");
        buffer.append("<a href=\"" + errorMessage.getLinkHref() + "\">");
        buffer.append(errorMessage.getLinkText());
        buffer.append("</a>");
        buffer.append("</td>\n");
        buffer.append("   </tr>\n");
      }
      
      buffer.append("</table>\n");
      
      // The rule is omitted when suppressHorizontalRule is set, for pages that place their own
      // separator.
      if (!suppressHorizontalRule) {
        buffer.append("<hr size=\"1\">\n");
      }
      
      // Only SYSTEM_ERROR is written to the error log; the other types are only displayed.
      if (errorMessage.getType() == ErrorMessage.SYSTEM_ERROR) {
        LOG.error(logBuffer.toString());
      }
      try {
        JspWriter out = pageContext.getOut();
        out.print(buffer.toString());
      }
      catch (IOException e)
      {
        // Only the IOException's message is carried over; its stack trace is not kept.
        throw new JspException(e.getMessage());
      }
    }

    return SKIP_BODY;
  }
  
  /**
   * Reads the session message without removing it, unlike doStartTag.
   */
  protected static ErrorMessage getErrorMessageFromSession(HttpSession session) {
    return (ErrorMessage)SessionUtils.getNamespacedAttribute(session, "epi_errorMessage", null);
  }
  
  /**
   * Lets callers test for a pending session message without consuming it.
   */
  public static boolean containsErrorMessage(HttpSession session)
  {
    return (getErrorMessageFromSession(session) != null);
  }
  
  /**
   * Resets the fields.
   */
  public void release()
  {
    super.release();
    errorMessage = null;
    maxSeverity = 0;
    suppressHorizontalRule = false;
  }
  
  public void setErrorMessage(ErrorMessage errorMessage)
  {
    this.errorMessage = errorMessage;
  }
  
  public ErrorMessage getErrorMessage()
  {
    return errorMessage;
  }
  
  public void setMaxSeverity(int maxSeverity)
  {
    this.maxSeverity = maxSeverity;
  }
  
  public int getMaxSeverity()
  {
    return maxSeverity;
  }
  
  public void setSuppressHorizontalRule(boolean suppressHorizontalRule)
  {
    this.suppressHorizontalRule = suppressHorizontalRule;
  }
  
  public boolean getSuppressHorizontalRule()
  {
    return suppressHorizontalRule;
  }
}
