/*
 * Builds a system-error Message with bold styling and a preceding horizontal rule; it shares the
 * epi-error CSS class with UserErrorMessage and differs only in its icon and icon title.
 */
package com.garderen.portal.website.admin.external.message;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

public class SystemErrorMessage extends Message {

	private static final long serialVersionUID = 1L;

    /**
     * Creates a new SystemErrorMessage
     * @param text - the text of the message
     */
    public SystemErrorMessage (Formattable[] text) {
        super(text);
        this.setTextCssClass("epi-error");
        this.setTextCssStyle("font-weight:bold; margin:3px 0px 5px;");
        // The icon is 18 high and 20 wide, with no CSS class or align value.
        this.setIcon(new Message.MessageIcon(I18nHelper.getSystemComponentFormattable("message.systemerror.icon_title","System error",null),
        									 "images/icons/icon_status_system_error_sm.gif",
											 18, 20, null, "padding-right:.5em;", null));
        this.setShowHorizontalRule(true);
    }

}
