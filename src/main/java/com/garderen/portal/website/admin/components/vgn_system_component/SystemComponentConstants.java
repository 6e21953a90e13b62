/*
 * Holds the system component's localized texts as shared Formattable constants, each built once
 * when the class loads from a key of the "vgn_system_component" component and an English default
 * text.
 */
package com.garderen.portal.website.admin.components.vgn_system_component;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

/**
 * Texts of the console's system component that other components' actions and displays use.
 */
public class SystemComponentConstants
{
    /**
     * Only the static fields are used; no instance is ever created.
     */
    private SystemComponentConstants()
    {
    }

    /**
     * Index 0 is the short title, which MessagesDisplay shows as the page title for
     * d_system_error; index 1 is the full sentence.
     */
    public static final Formattable[] SYSTEM_ERROR_MESSAGE = {
        I18nHelper.getComponentFormattable("vgn_system_component", "system_error.message_1", "System error", null),
        I18nHelper.getComponentFormattable("vgn_system_component", "system_error.message_2", "The request could not be completed because of a system error.", null) };

    public static final Formattable[] INSUFFICIENT_AUTHORIZATION_ERROR_MESSAGE = {
        I18nHelper.getComponentFormattable("vgn_system_component", "insufficient_authorization_error.message_1", "Insufficient authorization", null),
        I18nHelper.getComponentFormattable("vgn_system_component", "insufficient_authorization_error.message_2", "You do not have sufficient authorization to complete this request.", null) };

    public static final Formattable HELP_TRAIL_MENU_ITEM_TITLE =
        I18nHelper.getComponentFormattable("vgn_system_component", "help_trail_menu_item.title", "Help", null);
}
