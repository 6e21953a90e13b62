/*
 * Builds an informational Message: bold inline styling with no CSS class, an info icon titled
 * through I18nHelper, and a horizontal rule before the text.
 */
package com.garderen.portal.website.admin.external.message;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

public class InfoMessage extends Message {

	private static final long serialVersionUID = 1L;

    /**
     * Creates a new InfoMessage
     * @param text - the text of the message
     */
    public InfoMessage (Formattable[] text) {
        super(text);
        // Null leaves the text with no CSS class, so only the inline style applies.
        this.setTextCssClass(null);
        this.setTextCssStyle("font-weight:bold; margin:3px 0px 5px;");
        this.setIcon(new Message.MessageIcon(I18nHelper.getSystemComponentFormattable("message.info.icon_title","Information",null),
        									 "images/icons/icon_status_info_sm.gif",
											 18, 20, null, "padding-right:.5em;", null));
        this.setShowHorizontalRule(true);
    }

}
