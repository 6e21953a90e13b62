/*
 * Builds a user-error Message: epi-error text class, bold inline styling, a user-error icon and a
 * horizontal rule shown before the message.
 */
package com.garderen.portal.website.admin.external.message;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

public class UserErrorMessage extends Message {

	private static final long serialVersionUID = 1L;

	/**
     * Creates a new UserErrorMessage
     * @param text - the text of the message
     */
    public UserErrorMessage (Formattable[] text) {
        // Message's check runs first, so null, empty or null-first-line text throws
        // IllegalArgumentException before any styling is set.
        super(text);
        this.setTextCssClass("epi-error");
        this.setTextCssStyle("font-weight:bold; margin:3px 0px 5px;");
        this.setIcon(new Message.MessageIcon(I18nHelper.getSystemComponentFormattable("message.usererror.icon_title","User error",null),
        									 "images/icons/icon_status_user_error_sm.gif",
		 									 18, 20, null, "padding-right:.5em;", null));
        this.setShowHorizontalRule(true);
    }

}
