/*
 * Builds a success-style Message: the caller's text lines get the epi-ok CSS class, bold inline
 * styling, a success icon and a horizontal rule drawn before the message.
 */
package com.garderen.portal.website.admin.external.message;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

public class ConfirmationMessage extends Message {

	private static final long serialVersionUID = 1L;

	/**
     * Creates a new ConfirmationMessage
     * @param text - the text of the message
     */
    public ConfirmationMessage (Formattable[] text) {
        // Message rejects a null or empty array, or a null first line, with
        // IllegalArgumentException.
        super(text);
        this.setTextCssClass("epi-ok");
        this.setTextCssStyle("font-weight:bold; margin:3px 0px 5px;");
        this.setIcon(new Message.MessageIcon(I18nHelper.getSystemComponentFormattable("message.confirmation.icon_title","OK",null),
        									 "images/icons/icon_status_success_sm.gif",
        		  							 18, 20, null, "padding-right:.5em;", null));
        this.setShowHorizontalRule(true);
    }

}
