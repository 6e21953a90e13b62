/*
 * Renders the queued status messages as an HTML table in a JSP page, with one row per message
 * type: an icon cell, a text cell and, when actions are registered, a right-aligned cell that
 * holds the tag body. doStartTag finds the message store, either for the enclosing view tag's bean
 * or for the request, then opens the table and the first row. The buffered body supplies the
 * action markup. doInitBody and doAfterBody place it, and doAfterBody loops once for each further
 * type when every type is shown. doEndTag closes the last row and the table, then clears what was
 * shown. The static label and icon tables are filled once by innerSetup and are indexed by message
 * type 0 to 4.
 */
package com.ixrotia.portalbeans.taglib;

import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattableBundle;
import com.ixrotia.i18n.format.FormattableGroup;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.i18n.format.FormattableStyle;
import com.ixrotia.i18n.format.FormattingContext;
import com.ixrotia.portalbeans.PortalBeanView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

public class StatusMessageTag extends BodyTagSupport
{
  private StatusMessages messages;
  /**
   * -1 selects every type, and any other value selects that single type 0 to 4. It is set from the
   * page through setMessageType and reset to -1 by release.
   */
  private int messageType = -1;
  /**
   * Holds the type whose row is being rendered, so that body code can ask about it through
   * getCurrentMessageType and containsAction while the body runs.
   */
  private int currentMessageType;
  /**
   * Records whether doAfterBody ran. If the tag had no body, doEndTag must close the open row and
   * render the remaining types itself.
   */
  private boolean sawBody = false;
  private static final Object messagesSetupMutex = new Object();

  /**
   * These arrays are indexed by message type. In extraMessages, slots 0 and 4 are never filled, so
   * confirmation and question messages get no "Label: " prefix.
   */
  private static final Formattable[] extraMessages = new Formattable[5];
  private static final Formattable[] altMessages = new Formattable[5];
  private static final String[] images = new String[5];
  /**
   * It is volatile so that a thread seeing setup as true also sees the arrays filled before it was
   * set.
   */
  private static volatile boolean setup = false;
  // Lazily loaded ViewTag class used for the ancestor lookup.
  static Class viewTagClass;

  /**
   * Uses double-checked locking. setup is set only after every slot is filled, so threads skipping
   * the lock never read half-built tables.
   */
  private static void innerSetup() {
    if (!setup) {
      synchronized (messagesSetupMutex)
      {
        if (!setup) {
          FormattableBundle serverError = null;
          serverError = new FormattableBundle(I18nUtils.getSystemResourcesUID(), "message.server_error");
          serverError.setDefaultPattern("Server Error", Locale.US);
          FormattableBundle error = null;
          error = new FormattableBundle(I18nUtils.getSystemResourcesUID(), "message.error");
          error.setDefaultPattern("Error", Locale.US);
          FormattableBundle warning = null;
          warning = new FormattableBundle(I18nUtils.getSystemResourcesUID(), "message.warning");
          warning.setDefaultPattern("Warning", Locale.US);

          // Builds a prefix such as "Server Error: " in the attention style, which renderMessages
          // prints before the first line of each entry of that type.
          extraMessages[1] = new FormattableStyle(new FormattableGroup(new Formattable[] { serverError, new FormattableString(": ") }), "attention");
          extraMessages[2] = new FormattableStyle(new FormattableGroup(new Formattable[] { error, new FormattableString(": ") }), "attention");
          extraMessages[3] = new FormattableStyle(new FormattableGroup(new Formattable[] { warning, new FormattableString(": ") }), "attention");

          FormattableBundle confirmationAlt = null;
          confirmationAlt = new FormattableBundle(I18nUtils.getSystemResourcesUID(), "message.confirmation_alt");
          confirmationAlt.setDefaultPattern("Confirmation", Locale.US);
          FormattableBundle serverErrorAlt = null;
          serverErrorAlt = new FormattableBundle(I18nUtils.getSystemResourcesUID(), "message.server_error_alt");
          serverErrorAlt.setDefaultPattern("Server Error", Locale.US);
          FormattableBundle errorAlt = null;
          errorAlt = new FormattableBundle(I18nUtils.getSystemResourcesUID(), "message.error_alt");
          errorAlt.setDefaultPattern("Error", Locale.US);
          FormattableBundle warningAlt = null;
          warningAlt = new FormattableBundle(I18nUtils.getSystemResourcesUID(), "message.warning_alt");
          warningAlt.setDefaultPattern("Warning", Locale.US);
          FormattableBundle questionAlt = null;
          questionAlt = new FormattableBundle(I18nUtils.getSystemResourcesUID(), "message.question_alt");
          questionAlt.setDefaultPattern("Question", Locale.US);

          altMessages[0] = confirmationAlt;
          altMessages[1] = serverErrorAlt;
          altMessages[2] = errorAlt;
          altMessages[3] = warningAlt;
          altMessages[4] = questionAlt;

          images[0] = "icon_status_success_sm.gif";
          images[1] = "icon_status_system_error_sm.gif";
          images[2] = "icon_status_user_error_sm.gif";
          images[3] = "icon_status_warning_sm.gif";
          // The question type reuses the warning icon.
          images[4] = "icon_status_warning_sm.gif";

          setup = true;
        }
      }
    }
  }

  public int doStartTag() throws JspException
  {
    innerSetup();
    sawBody = false;
    PortalBeanView view = null;
    // The ViewTag class is resolved once and cached. loadClass turns a missing class into
    // NoClassDefFoundError.
    ViewTag tag = (ViewTag)TagSupport.findAncestorWithClass(this, viewTagClass == null ? (viewTagClass = loadClass("com.ixrotia.portalbeans.taglib.ViewTag")) : viewTagClass);

    if (tag != null) {
      view = tag.getView();
    }
    // Without an enclosing view, the request-wide store is used. With one, the store is kept apart
    // per bean.
    if (view == null)
      messages = StatusMessages.getStatusMessages((HttpServletRequest)pageContext.getRequest());
    else {
      messages = StatusMessages.getStatusMessages(view);
    }
    try
    {
      // For -1 this is true if any type has messages. When it is false, nothing is written and the
      // body is skipped, but doEndTag still runs.
      if (messages.containsMessages(messageType))
      {
        JspWriter out = pageContext.getOut();

        out.println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"3\" width=\"100%\">");

        out.println("  <tr>");
        // Picks the lowest non-empty type first. For example, with messages only in types 2 and 3,
        // type 2 is rendered now and type 3 later in doAfterBody or doEndTag.
        if (messageType == -1) {
          for (int i = 0; i < 5; i++) {
            if (messages.containsMessages(i)) {
              currentMessageType = i;
              break;
            }
          }
        }
        else currentMessageType = messageType;

        renderMessages(out, FontMap.getFontMap(pageContext), currentMessageType);
        // 2 is EVAL_BODY_BUFFERED: the body goes into a BodyContent, and the row stays open until
        // the body methods or doEndTag finish it.
        return 2;
      }
      // 0 is SKIP_BODY.
      return 0;
    }
    catch (IOException ioe) {
      pageContext.getServletContext().log("Exception during statusMessage tag rendering.", ioe);
      throw new JspException("IOException: " + ioe.getMessage());
    }
  }

  public void doInitBody() throws JspException {
    try {
      // The action cell is opened only when actions exist for messageType. For -1, actions of any
      // type count.
      if (messages.containsActions(messageType)) {
        // getPreviousOut is the writer outside the body buffer, so this markup reaches the page
        // directly rather than being captured with the body.
        JspWriter out = getPreviousOut();
        out.println("    <td align=\"right\" valign=\"bottom\" nowrap>");
      }
    }
    catch (IOException ioe) {
      pageContext.getServletContext().log("Exception during statusMessage tag rendering.", ioe);
      throw new JspException("IOException: " + ioe.getMessage());
    }
  }

  public int doAfterBody() throws JspException {
    sawBody = true;
    try {
      JspWriter out = getPreviousOut();
      if (messages.containsActions(messageType)) {
        // The body is copied into the action cell only when actions exist. It is cleared either
        // way, so a repeated evaluation starts empty and unused body text is dropped.
        getBodyContent().writeOut(out);
        out.println("    </td>");
      }
      getBodyContent().clearBody();
      out.println("  </tr>");

      // Finds the next non-empty type after the current one, writes a spacer row and a new row for
      // it, and returns 2 (EVAL_BODY_AGAIN) so the body is evaluated again for that type.
      if (messageType == -1) {
        FontMap fontMap = FontMap.getFontMap(pageContext);
        for (int i = currentMessageType + 1; i < 5; i++) {
          if (messages.containsMessages(i)) {
            currentMessageType = i;

            out.print("  <tr><td colspan=\"");
            // With an action column the spacer spans icon, text and action cells (3); otherwise it
            // spans icon and text (2).
            if (messages.containsActions(messageType))
              out.print(3);
            else {
              out.print(2);
            }
            out.println("\">&nbsp;</td></tr>");

            out.println("  <tr>");
            renderMessages(out, fontMap, currentMessageType);

            if (messages.containsActions(messageType)) {
              // doInitBody is not called again on repeated evaluation, so the action cell for the
              // new row is opened here instead.
              out.println("    <td align=\"right\" valign=\"bottom\" nowrap>");
            }
            return 2;
          }
        }
      }
    }
    catch (IOException ioe) {
      pageContext.getServletContext().log("Exception during statusMessage tag rendering.", ioe);
      throw new JspException("IOException: " + ioe.getMessage());
    }
    // 0 (SKIP_BODY) ends the body loop, and doEndTag follows.
    return 0;
  }

  /**
   * Closes the row left open by doStartTag when the body never ran. In that case the
   * remaining types for -1 are rendered here, each with an empty action cell. After that the table
   * is closed and messageType's messages and actions are cleared, so they show only once.
   */
  public int doEndTag()
    throws JspException
  {
    try
    {
      JspWriter out = pageContext.getOut();
      // Uses the same test as doStartTag, which opened this row only when it held.
      if ((!sawBody) && messages.containsMessages(messageType)) {
        out.println("  </tr>");
      }

      if ((!sawBody) && (messageType == -1)) {
        FontMap fontMap = FontMap.getFontMap(pageContext);
        for (int i = currentMessageType + 1; i < 5; i++) {
          if (messages.containsMessages(i)) {
            currentMessageType = i;

            out.print("  <tr><td colspan=\"");
            if (messages.containsActions(messageType))
              out.print(3);
            else {
              out.print(2);
            }
            out.println("\">&nbsp;</td></tr>");

            out.println("  <tr>");
            renderMessages(out, fontMap, currentMessageType);

            // Writes an empty action cell so rows keep the same column count as when actions
            // exist.
            if (messages.containsActions(messageType)) {
              out.println("    <td align=\"right\" valign=\"bottom\" nowrap>");
              out.println("    </td>");
            }
            out.println("  </tr>");
          }
        }

      }

      // Messages are not yet cleared at this point, so this matches the condition under which
      // doStartTag opened the table.
      if (messages.containsMessages(messageType)) {
        pageContext.getOut().println("</table>");
      }
    } catch (IOException ioe) {
      pageContext.getServletContext().log("Exception during statusMessage tag rendering.", ioe);
      throw new JspException("IOException: " + ioe.getMessage());
    }
    // Runs whether or not anything was rendered. For -1 it empties every type, which also removes
    // the session copy.
    messages.clearStatus(messageType);
    return super.doEndTag();
  }

  /**
   * Resets the page-set attribute for tag reuse. messages and currentMessageType are overwritten
   * by the next doStartTag.
   */
  public void release()
  {
    messageType = -1;
    sawBody = false;
    super.release();
  }

  public void setMessageType(int messageType) {
    this.messageType = messageType;
  }

  public int getCurrentMessageType() {
    return currentMessageType;
  }
  public boolean containsAction(String action) {
    return messages.containsAction(getCurrentMessageType(), action);
  }

  private void renderMessages(JspWriter out, FontMap fontMap, int messageType) throws IOException
  {
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    FormattingContext formattingContext = FormattingContext.getFormattingContext(request);
    String imagePath = HtmlUtils.getPath("portal.enduser.image.path");

    // Only confirmation (type 0) uses the success style, and every other type uses the attention
    // style.
    String fontStyle = messageType == 0 ? fontMap.getSuccessStyle() : fontMap.getAttentionStyle();

    out.print("    <td valign=\"top\" width=\"17\">");
    // The alt text is formatted through an attribute context. The text it reports is printed
    // before and after the image tag.
    AttributeFormattingContext afc = new AttributeFormattingContext(formattingContext);
    String altMessage = altMessages[messageType].format(afc);
    out.print(afc.getPreLocaleChangeText());
    out.print("<img border=\"0\" height=\"18\" width=\"20\" alt=\"");
    out.print(altMessage);
    out.print("\" src=\"");
    out.print(imagePath); out.print("/icons/"); out.print(images[messageType]); out.print("\" />");
    out.print(afc.getPostLocaleChangeText());
    out.println("    </td>");

    out.print("    <td class=\"");
    out.print(fontMap.getNoteStyle()); out.print("\" width=\"100%\">");

    List messageList = messages.getMessages(messageType);
    for (Iterator iter = messageList.iterator(); iter.hasNext(); ) {
      Formattable[] lines = (Formattable[])iter.next();
      // A null or empty entry writes nothing itself, but a following entry is still preceded by
      // the separator.
      if ((lines != null) && (lines.length > 0)) {
        out.print("<span class=\""); out.print(fontStyle); out.print("\">");
        if (extraMessages[messageType] != null) {
          extraMessages[messageType].format(out, formattingContext);
        }
        lines[0].format(out, formattingContext);
        out.print("</span>");

        if (lines.length > 1) {
          out.println("<br />");
          lines[1].format(out, formattingContext);
        }
        if (lines.length > 2) {
          out.println("<br /><br />");
          lines[2].format(out, formattingContext);

          for (int i = 3; i < lines.length; i++) {
            out.println("<br />");
            lines[i].format(out, formattingContext);
          }
        }
      }

      if (iter.hasNext()) {
        out.println("<br /><br />");
      }
    }
    out.println("    </td>");
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Maps style roles to CSS class names. The two shared instances are chosen by whether the
   * request belongs to the end-user site.
   */
  private static class FontMap
  {
    private static final FontMap END_USER_FONT_MAP = new FontMap(true);

    private static final FontMap ADMIN_FONT_MAP = new FontMap(false);

    private boolean isEndUserSite = false;

    private FontMap(boolean isEndUserSite) {
      this.isEndUserSite = isEndUserSite;
    }

    public static FontMap getFontMap(PageContext pageContext)
    {
      if (EndUserUtils.isEndUserSite((HttpServletRequest)pageContext.getRequest())) {
        return END_USER_FONT_MAP;
      }
      return ADMIN_FONT_MAP;
    }

    public String getSuccessStyle()
    {
      if (isEndUserSite) {
        return "epi-ok";
      }
      return "font-success";
    }

    public String getAttentionStyle()
    {
      if (isEndUserSite) {
        return "epi-error";
      }
      return "font-attention";
    }

    public String getNoteStyle()
    {
      if (isEndUserSite) {
        return "epi-fontSm";
      }
      return "font-note";
    }
  }
}
