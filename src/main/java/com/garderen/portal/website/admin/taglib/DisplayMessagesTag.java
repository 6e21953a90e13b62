package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattingContext;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.WindowState;
import com.garderen.portal.website.admin.external.message.Message;
import com.garderen.portal.website.admin.external.message.MessageQueue;
import com.garderen.portal.website.admin.internal.control.AdminRequestImpl;
import com.garderen.portal.website.admin.internal.control.ControlUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This is a displayMessages tag
 */
public class DisplayMessagesTag extends TagSupport {

    /**
     * This is a doEndTag method.
     * It gets all messages saved in the Queue and marks these message up in some appropriate way    
     */
    public int doEndTag() throws JspException {
        // Both contexts come from the same servlet request. The attribute context is used for text
        // placed inside HTML attribute values, and the plain context for message body text.
        AdminRequestImpl adminRequest = ControlUtils.getCurrentAdminRequest((HttpServletRequest) this.pageContext.getRequest());
        FormattingContext formattingContext = FormattingContext.getFormattingContext((HttpServletRequest) this.pageContext.getRequest());
        AttributeFormattingContext attrFormattingContext = new AttributeFormattingContext(formattingContext);

        // The queue belongs to this admin request. It is read here and cleared only after it has
        // been written out.
        List queue = MessageQueue.getInstance().getMessageQueue(adminRequest);
        // The capacity guesses about 600 characters per message, so three messages start at 1800.
        // An empty queue gives 0, and the buffer stays empty.
        StringBuffer buffer = new StringBuffer((600 * queue.size()));
        // outer div (wrapper for whole messages area)
        if (!queue.isEmpty()) {
            // The wrapper div and table open only when there is at least one message. An empty
            // queue renders nothing at all.
            buffer.append("<div style=\"\" id=\"messageArea\">\n");
            buffer.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n");
        }
        Iterator messages = queue.iterator();
        // display all messages
        while (messages.hasNext()) {
            Message mssg = (Message) messages.next();
            // Every message must carry an icon, because its getters are called without a null
            // check.
            Message.MessageIcon icon = mssg.getIcon();
            // get the MessageIcon icon to be in the ROW as TD AND marked up it properly
            buffer.append("<tr>\n");
            buffer.append("<td valign=\"top\" ");
            if(icon.getIconCssClass() != null) {
                buffer.append("class=\"").append(icon.getIconCssClass()).append("\" ");
            }
            if(icon.getIconCssStyle() != null) {
                buffer.append("style=\"").append(icon.getIconCssStyle()).append("\" ");
            }
            buffer.append(">\n");
            buffer.append(getImageMarkup(attrFormattingContext, icon, adminRequest));
            buffer.append("</td>\n");
            // get the Formattable MessageText text to be in the ROW as TD AND marked up it properly
            buffer.append("<td width=\"100%\">\n");
            buffer.append(getTextMarkup(formattingContext, mssg));
            // get the MessageLinks for this message, in the same TD as the text
            // also these elements must be separated via '&nbsp;'
            if (!mssg.getLinks().isEmpty()) {
                buffer.append("<br />\n");
            }
            Iterator i = mssg.getLinks().iterator();
            while(i.hasNext()) {
                buffer.append(getLinkMarkup( attrFormattingContext, (Message.MessageLink)i.next(), adminRequest));
                // The separator goes only between items, so three links get two non-breaking
                // spaces.
                if(i.hasNext()) {
                    buffer.append("&nbsp;");
                }
            }
            buffer.append("</td>\n");
            // get the MessageButtons for this message in their own TD
            // also these elements must be separated via '&nbsp;'
            buffer.append("<td align=\"right\" nowrap=\"nowrap\">\n");
            Iterator i1 = mssg.getButtons().iterator();
            while (i1.hasNext()) {
                // get the buttons
                buffer.append(getButtonMarkup(  attrFormattingContext,
                        (Message.MessageButton) i1.next()) );
                if(i1.hasNext()) {
                    buffer.append("&nbsp;");
                }
            }
            buffer.append("</td>\n");
            buffer.append("</tr>\n");
            // at this point the Message text, links and buttons displayed
        }
        // now wrap everything up with outer markup tags. (Table and DIV tags)
        if (!queue.isEmpty()) {
            buffer.append("</table>\n");
            buffer.append("<hr size=\"1\" noshade=\"noshade\" />\n");
            buffer.append("</div>\n");
        }
        // Nothing is printed and the queue is left alone when no markup was built. The queue is
        // cleared only after print returns, so messages stay queued if writing throws.
        if (buffer.length() > 0) {
            try {
                JspWriter out = this.pageContext.getOut();
                out.print(buffer.toString());
                //clear the Queue of messages
                MessageQueue.getInstance().clearMessageQueue(adminRequest);
            } catch (java.io.IOException e) {
                // Only the message text of the IOException is carried into the JspException.
                throw new JspException(e.getMessage());
            }
        } // close if (buffer.length > 0)
        return EVAL_PAGE;
    } // close parent doEndTag method

    /**
     * Get the MessageIcon-specific markup
     */
    private String getImageMarkup(AttributeFormattingContext attrFormattingContext,
                                  Message.MessageIcon icon,
                                  AdminRequestImpl adminRequest) {
        StringBuffer buffer = new StringBuffer(200);
        // The title is formatted with the attribute context because it ends up inside the title
        // and alt values. A null title yields an empty alt and no title.
        String titleText = (icon.getIconTitle() != null) ? icon.getIconTitle().format(attrFormattingContext) : null;
        // The locale-change text brackets the whole img tag rather than the attribute values that
        // hold the formatted title.
        buffer.append(attrFormattingContext.getPreLocaleChangeText());
        buffer.append("<img src=\"");
        buffer.append(adminRequest.getPathToSystemFileAsset(icon.getIconPath())).append("\" border=\"0\" ");
        // A width or height of -1 means unset, and the attribute is then omitted.
        if(icon.getIconWidth() != -1) {
            buffer.append("width=\"").append(icon.getIconWidth()).append("\" ");
        }
        if(icon.getIconHeight() != -1) {
            buffer.append("height=\"").append(icon.getIconHeight()).append("\" ");
        }
        if (titleText == null) {
            buffer.append("alt=\"\" ");
        } else {
            buffer.append("title=\"").append(titleText)
                    .append("\" alt=\"").append(titleText).append("\" ");
        }
        if(icon.getIconAlign() != null) {
            buffer.append("align=\"").append(icon.getIconAlign()).append("\" ");
        }
        buffer.append("/>");
        buffer.append( attrFormattingContext.getPostLocaleChangeText() );
        return buffer.toString();
    }

    /**
     * This is a getTextMarkup method.
     * It is meant to handle the SPECIFIC markup for the text message
     */
    private String getTextMarkup(FormattingContext formattingContext, Message mssg) {
        StringBuffer buffer = new StringBuffer(300);
        //get the array of formatable strings that make up the text for this message
        //we need to control what markup goes in between each formatable text line.
        //the assumption that we need control over this makes us format each line and
        //not the entire array of lines.  this way we can insert things like <br> between lines.
        Formattable[] lines = mssg.getText();
        buffer.append("<div ");
        if(mssg.getTextCssClass() != null) {
            buffer.append("class=\"").append(mssg.getTextCssClass()).append("\" ");
        }
        if(mssg.getTextCssStyle() != null) {
            buffer.append("style=\"").append(mssg.getTextCssStyle()).append("\" ");
        }
        buffer.append(">\n");
        //always make first line a div
        buffer.append(lines[0].format(formattingContext));
        buffer.append("</div>\n");
        for (int i = 1; i < lines.length; i++) {
            buffer.append(lines[i].format(formattingContext)).append("<br />\n");
        }
        return buffer.toString();
    }

    /**
     * Handle link markup specifically
     */
    private String getLinkMarkup(   AttributeFormattingContext attrFormattingContext,
                                    Message.MessageLink link,
                                    AdminRequestImpl adminRequest) {
        StringBuffer buffer = new StringBuffer(50);
        Message.MessageIcon icon = link.getLinkIcon();
        AdminURL linkURL = link.getLinkURL();
        WindowState ws = linkURL.getWindowState();
        // A detached window state puts a showPopup definition before the anchor. The function
        // centres the popup: on a 1024-wide screen a 480-wide window gets left = (1024 - 480) / 2
        // = 272.
        if(ws != null && ws.isDetached()) {
            buffer.append("\n<script language=\"JavaScript\">\n")
                .append("function showPopup(url, myname, w, h, chrome) {\n")
                .append("\tvar winl = (screen.width - w) / 2;\n")
                .append("\tvar wint = (screen.height - h) / 2;\n")
                .append("\twinprops = 'height=' + h + ',width=' + w + ',top=' + wint + ',left=' + winl + ',' + chrome;\n")
                .append("\twin = window.open(url, myname, winprops);\n")
                .append("\tif (parseInt(navigator.appVersion) >= 4) {\n")
                .append("\t\twin.window.focus();\n")
                .append("\t}\n")
                .append("}\n")
                .append("</script>\n");
        }
        buffer.append("<a href=\"");
        buffer.append( linkURL.toString() ).append("\" ");
        if(link.getLinkCssClass() != null) {
            buffer.append("class=\"").append(link.getLinkCssClass()).append("\" ");
        }
        if(link.getLinkCssStyle() != null) {
            buffer.append("style=\"").append(link.getLinkCssStyle()).append("\" ");
        }
        // Detached links open through onClick. Otherwise a frame name from the window state sets
        // the target, and links with no frame name go to bodyFrame.
        if(ws != null && ws.isDetached()) {
            buffer.append("onClick=\"showPopup(this.href, '")
                .append(ws.getWindowName())
                .append("', '").append(ws.getWidth())
                .append("', '").append(ws.getHeight())
                .append("', '").append(ws.getChromeSpec())
                .append("'); return false;\" ");
        } else if(ws != null && ws.getFrameName() != null) {
            buffer.append("target=\"").append(ws.getFrameName()).append("\" ");
        } else {
            buffer.append("target=\"bodyFrame\" ");
        }
        buffer.append(">");
        if(icon != null) {
             buffer.append( getImageMarkup(attrFormattingContext,
                                            icon,
                                            adminRequest));
        }
        // Link text is formatted with the attribute context, like the icon title.
        buffer.append( link.getLinkText().format(attrFormattingContext) );
        buffer.append("</a>");
        return buffer.toString();
    }

    /**
     * Handle buttons markup specifically
     */
    private String getButtonMarkup(    AttributeFormattingContext attrFormattingContext,
                                        Message.MessageButton button) {
        StringBuffer buffer = new StringBuffer(50);
        // The label is formatted before the pre-locale text is appended, because it is placed
        // inside the value attribute.
        String buttonText = button.getButtonText().format(attrFormattingContext);
        buffer.append( attrFormattingContext.getPreLocaleChangeText() );
        buffer.append("<input type=\"button\" ");
        buffer.append("id=\"").append(button.getButtonName()).append("\" name=\"")
            .append(button.getButtonName()).append("\" ");
        if(button.getButtonCssClass() != null) {
            buffer.append("class=\"").append(button.getButtonCssClass()).append("\" ");
        }
        if(button.getButtonCssStyle() != null) {
            buffer.append("style=\"").append(button.getButtonCssStyle()).append("\" ");
        }
        buffer.append("value=\"");
        // print padding before and after if needed ...
        for(int i = 0; i < button.getPadding(); i++) {
            buffer.append( "&nbsp;" );
        }
        buffer.append( buttonText );
        for(int i = 0; i < button.getPadding(); i++) {
            buffer.append( "&nbsp;" );
        }
        buffer.append( "\" " );
        // print the javascript, if any
        if(button.getButtonScript() != null) {
            // The script is appended as raw attribute text, so it must be a complete attribute
            // such as onclick="...".
            buffer.append( button.getButtonScript() ).append( " " );
        }
        buffer.append( "/>" );
        // finish off
        buffer.append( attrFormattingContext.getPostLocaleChangeText() );
        return buffer.toString();
    }

}
