/*
 * Builds a warning Message with bold inline styling, a warning icon and a preceding horizontal
 * rule, leaving the text without a CSS class as InfoMessage does.
 */
package com.garderen.portal.website.admin.external.message;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

public class WarningMessage extends Message {
    
	private static final long serialVersionUID = 1L;

	/**
     * Creates a new WarningMessage
     * @param text - the text of the message
     */
    public WarningMessage (Formattable[] text) {
        super(text);
        this.setTextCssClass(null);
        this.setTextCssStyle("font-weight:bold; margin:3px 0px 5px;");
        // The icon title comes from I18nHelper under message.warning.icon_title, and the icon is
        // 18 by 20.
        this.setIcon(new Message.MessageIcon(I18nHelper.getSystemComponentFormattable("message.warning.icon_title","Warning",null),
        									 "images/icons/icon_status_warning_sm.gif",
											 18, 20, null, "padding-right:.5em;", null));
        this.setShowHorizontalRule(true);
    }

}
