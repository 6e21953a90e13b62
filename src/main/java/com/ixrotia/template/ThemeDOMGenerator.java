/*
 * Serializes a Theme into DOM elements of the document given to the DOMGenerator base class.
 * visitTheme appends one theme element to the inherited fragment and fills it with the theme's
 * UID, title, description, friendly ID and the registry's system and visible flags. It then adds
 * one child per font and color that has a non-blank value, and one per template that the theme
 * maps to a style. Fonts and colors come from ThemePropertyManager, templates from the
 * SQLTemplateManager. The generator only builds nodes and leaves saving or detaching the DOM to
 * its caller.
 */
package com.ixrotia.template;

import com.ixrotia.common.StringUtils;
import com.ixrotia.deployment.DOMGenerator;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.template.sqltemplatemanager.SQLTemplateManager;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The ThemeDOMGenerator is a generator that will visit components of the css architecture and
 * create DOM nodes that reflect the visited information. The generator does NOT save or detach
 * its DOM. The consumer of this generator is responsible for managing the generator's DOM.
 */
public class ThemeDOMGenerator extends DOMGenerator
{
    private static final LogWrapper LOG = new LogWrapper(ThemeDOMGenerator.class, "com.ixrotia.template");

    /**
     * These are the element names written by visitTheme. Constants that share a text, such as
     * name, description and value, are reused inside font and color elements, so both have the
     * same child layout.
     */
    public static final String THEME_LIST_NODE = "theme-list";
    public static final String THEME_NODE = "theme";
    public static final String UID_NODE = "uid";
    public static final String TITLE_NODE = "title";
    public static final String DESCRIPTION_NODE = "description";
    public static final String FRIENDLYID_NODE = "friendly-id";
    public static final String SYSTEM_NODE = "is-system";
    public static final String VISIBLE_NODE = "visible";

    public static final String FONT_NODE = "font";
    public static final String FONT_NAME = "name";
    public static final String FONT_DESCRIPTION = "description";
    public static final String FONT_DEFAULT_VALUE = "default-value";
    public static final String FONT_IS_DEFAULT = "is-default";
    public static final String FONT_VALUE = "value";

    public static final String COLOR_NODE = "color";
    public static final String COLOR_NAME = "name";
    public static final String COLOR_DESCRIPTION = "description";
    public static final String COLOR_DEFAULT_VALUE = "default-value";
    public static final String COLOR_IS_DEFAULT = "is-default";
    public static final String COLOR_VALUE = "value";

    /**
     * Extra child names written after the value in both font and color elements, in this order.
     */
    public static final String CONSOLE_DESCRIPTION = "console_description";
    public static final String END_USER_DESCRIPTION = "end_user_description";
    public static final String CONSOLE_GROUP = "console_group";
    public static final String END_USER_GROUP = "end_user_group";
    public static final String DISPLAY_TO_END_USERS = "display_to_end_users";

    /**
     * A style element pairs a template UID with the UID of the style this theme selects for that
     * template.
     */
    public static final String STYLE_NODE = "style";
    public static final String STYLE_TEMPLATE = "template-uid";
    public static final String STYLE_STYLE = "style-uid";

    /**
     * The document and logger are handed to DOMGenerator, which supplies the document and fragment
     * fields the visit methods write into.
     */
    public ThemeDOMGenerator(Document document, DeploymentLogger logger)
    {
        super(document, logger);
    }

    /**
     * Visit the Theme and capture its node.
     */
    public void visitTheme(Theme theme)
    {
        // The element is attached to the fragment before it is filled, so each call adds a new
        // sibling theme element in call order.
        Element node = this.document.createElement(THEME_NODE);
        this.fragment.appendChild(node);
        this.visitTheme(node, theme);
    }

    private void visitTheme(Element node, Theme theme)
    {
        // Child order is fixed: uid, title, description, friendly-id, is-system, visible, then
        // fonts, colors and styles. getTitle and getDescription return empty text when unset, so
        // those two elements are written even when empty.
        Element item = this.document.createElement(UID_NODE);
        item.appendChild(this.document.createTextNode(theme.getUID()));
        node.appendChild(item);

        item = this.document.createElement(TITLE_NODE);
        item.appendChild(this.document.createTextNode(theme.getTitle()));
        node.appendChild(item);

        item = this.document.createElement(DESCRIPTION_NODE);
        item.appendChild(this.document.createTextNode(theme.getDescription()));
        node.appendChild(item);

        item = this.document.createElement(FRIENDLYID_NODE);
        item.appendChild(this.document.createTextNode(theme.getFriendlyID()));
        node.appendChild(item);

        item = this.document.createElement(SYSTEM_NODE);
        // The flags are written as the text true or false, from String.valueOf on the registry's
        // boolean answers.
        item.appendChild(this.document.createTextNode(String.valueOf(UIDRegistry.getInstance().isSystem(theme))));
        node.appendChild(item);

        item = this.document.createElement(VISIBLE_NODE);
        item.appendChild(this.document.createTextNode(String.valueOf(UIDRegistry.getInstance().isVisible(theme))));
        node.appendChild(item);

        // Fonts, colors and styles are appended directly under the theme element, after the
        // single-valued children.
        this.visitFont(node, theme);
        this.visitColor(node, theme);
        this.visitStyle(node, theme);
    }

    /**
     * Visit all the theme-font that have a value.
     */
    private void visitFont(Element node, Theme theme)
    {
        // Each font known to ThemePropertyManager is checked against this theme. getFontValue
        // reads the theme's association key built from the Font class name and the font name.
        for (Enumeration e = ThemePropertyManager.getInstance().getAllFonts(); e.hasMoreElements();)
        {
            Font font = (Font) e.nextElement();
            String value = theme.getFontValue(font);
            // Values that StringUtils.isEmptyIgnoreWhitespace reports as empty skip the font, so
            // only fonts the theme gives a value produce an element.
            if (!StringUtils.isEmptyIgnoreWhitespace(value)) // only capture font's that have values
            {
                Element element = this.document.createElement(FONT_NODE);
                node.appendChild(element);

                Element item = this.document.createElement(FONT_NAME);
                item.appendChild(this.document.createTextNode(font.getName()));
                element.appendChild(item);

                item = this.document.createElement(FONT_DESCRIPTION);
                item.appendChild(this.document.createTextNode(font.getDescription()));
                element.appendChild(item);

                // Both the font's default value and this theme's value are written, together with
                // the is-default flag, so a reader sees the theme's value next to the default.
                item = this.document.createElement(FONT_DEFAULT_VALUE);
                item.appendChild(this.document.createTextNode(font.getDefaultValue()));
                element.appendChild(item);

                item = this.document.createElement(FONT_IS_DEFAULT);
                item.appendChild(this.document.createTextNode(String.valueOf(font.isDefault())));
                element.appendChild(item);

                item = this.document.createElement(FONT_VALUE);
                // The value written is the one already read for the emptiness check, not read
                // again from the theme.
                item.appendChild(this.document.createTextNode(value));
                element.appendChild(item);

                item = this.document.createElement(CONSOLE_DESCRIPTION);
                item.appendChild(this.document.createTextNode(font.getConsoleDescription()));
                element.appendChild(item);

                item = this.document.createElement(END_USER_DESCRIPTION);
                item.appendChild(this.document.createTextNode(font.getEndUserDescription()));
                element.appendChild(item);

                item = this.document.createElement(CONSOLE_GROUP);
                item.appendChild(this.document.createTextNode(font.getConsoleGroup()));
                element.appendChild(item);

                item = this.document.createElement(END_USER_GROUP);
                item.appendChild(this.document.createTextNode(font.getEndUserGroup()));
                element.appendChild(item);

                item = this.document.createElement(DISPLAY_TO_END_USERS);
                item.appendChild(this.document.createTextNode(String.valueOf(font.displayToEndUsers())));
                element.appendChild(item);
            }
        }
    }

    /**
     * Visit all the theme-color elements that have a value.
     */
    private void visitColor(Element node, Theme theme)
    {
        // Colors follow the same pattern as fonts: each color from ThemePropertyManager is read
        // through getColorValue, and blank values are skipped.
        for (Enumeration e = ThemePropertyManager.getInstance().getAllColors(); e.hasMoreElements();)
        {
            Color color = (Color) e.nextElement();
            String value = theme.getColorValue(color);
            if (!StringUtils.isEmptyIgnoreWhitespace(value)) // only capture Color's that have values
            {
                // Child elements mirror the font layout in the same order, so name, description,
                // default-value, is-default, value and the display fields appear the same way for
                // colors.
                Element element = this.document.createElement(COLOR_NODE);
                node.appendChild(element);

                Element item = this.document.createElement(COLOR_NAME);
                item.appendChild(this.document.createTextNode(color.getName()));
                element.appendChild(item);

                item = this.document.createElement(COLOR_DESCRIPTION);
                item.appendChild(this.document.createTextNode(color.getDescription()));
                element.appendChild(item);

                item = this.document.createElement(COLOR_DEFAULT_VALUE);
                item.appendChild(this.document.createTextNode(color.getDefaultValue()));
                element.appendChild(item);

                item = this.document.createElement(COLOR_IS_DEFAULT);
                item.appendChild(this.document.createTextNode(String.valueOf(color.isDefault())));
                element.appendChild(item);

                item = this.document.createElement(COLOR_VALUE);
                item.appendChild(this.document.createTextNode(value));
                element.appendChild(item);

                item = this.document.createElement(CONSOLE_DESCRIPTION);
                item.appendChild(this.document.createTextNode(color.getConsoleDescription()));
                element.appendChild(item);

                item = this.document.createElement(END_USER_DESCRIPTION);
                item.appendChild(this.document.createTextNode(color.getEndUserDescription()));
                element.appendChild(item);

                item = this.document.createElement(CONSOLE_GROUP);
                item.appendChild(this.document.createTextNode(color.getConsoleGroup()));
                element.appendChild(item);

                item = this.document.createElement(END_USER_GROUP);
                item.appendChild(this.document.createTextNode(color.getEndUserGroup()));
                element.appendChild(item);

                item = this.document.createElement(DISPLAY_TO_END_USERS);
                item.appendChild(this.document.createTextNode(String.valueOf(color.displayToEndUsers())));
                element.appendChild(item);
            }
        }
    }

    /**
     * Walks every template the SQLTemplateManager knows and writes a style element for each
     * template the theme maps to a style.
     */
    private void visitStyle(Element node, Theme theme)
    {
        TemplateManager mgr = TemplateManager.getInstance();
        // Without an SQLTemplateManager no style elements are written; the error is logged and the
        // theme element keeps its fonts and colors.
        if ((mgr == null) || !(mgr instanceof SQLTemplateManager)) 
        {
            LOG.error("ThemeDOMGenerator.visitStyle: There is no SQLTemplateManager in the system.");
            return;
        }
        SQLTemplateManager sqlManager = (SQLTemplateManager)mgr;
        /*
         * get all templates in the system and for each get the style associated 
         * by this theme.
         */
        Enumeration e = sqlManager.getAllSQLTemplates();
        while (e.hasMoreElements())
        {
            Template template = (Template) e.nextElement();
            // getStyle resolves the style UID stored under the theme's Template-class key for this
            // template. Templates with no stored style, or whose lookup finds none, are skipped.
            Style style = theme.getStyle(template);
            if (style != null)
            {
                Element element = this.document.createElement(STYLE_NODE);
                node.appendChild(element);

                Element item = this.document.createElement(STYLE_TEMPLATE);
                // The template UID comes from the template itself, not from the style, which pairs
                // the two UIDs the theme stores.
                item.appendChild(this.document.createTextNode(template.getUID()));
                element.appendChild(item);
    
                item = this.document.createElement(STYLE_STYLE);
                item.appendChild(this.document.createTextNode(style.getUID()));
                element.appendChild(item);
            }
        }
    }
}
