package com.ixrotia.taglib.html.table;

import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.ComparatorUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.site.Site;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.garderen.portal.log.LogWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class provides logic to render a show a menu containing all Styles that can be applied to
 * the Template parsed for this cell.
 */
public class StyleSelectionCell extends NonSelectableTableCellAdapter {
    private static final LogWrapper LOG = new LogWrapper(StyleSelectionCell.class, "com.ixrotia.taglib.html.table");

    protected String uidType;
    protected Entity currentUser;
    protected Site currentSite;
    protected String context;
    protected boolean sort;
    protected String sortDirection;

    /* Prefix for this cell */
    public static final String TEMPLATE_UID_PREFIX = "style_";

    /**
     * The option value submitted for the Inherit choice, which differs from the label shown.
     */
    public static final String STYLE_INHERIT = "Use default";

    protected static final String SEPARATOR = "--------------------------------";

    /* Disguise for Styles that are hidden from users */
    protected static final String NOT_AUTHORIZED_PLACEHOLDER = "[Hidden Style*]";

    /* Visible action */
    protected static final String[] VISIBLE_PERM_IDS = { "visible" }; //$NON-NLS-1$

    /**
     * Instantiate a new StyleSelectionCell under current authenticated user and Site context
     * 
     * @param typeUID
     *                uid of the parsed HTML table
     */
    public StyleSelectionCell(Entity currentUser, Site currentSite, String typeUID, String context) {
        // Sorting defaults to on and ascending.
        this.currentUser = currentUser;
        this.currentSite = currentSite;
        this.context = context;
        this.uidType = typeUID;
        this.sort = true;
        this.sortDirection = "sort_ascending";
    }

    public StyleSelectionCell(Entity currentUser, Site currentSite, String typeUID, String context,
        boolean sort, String sortDirection)
    {
        this.currentUser = currentUser;
        this.currentSite = currentSite;
        this.context = context;
        this.uidType = typeUID;
        this.sort = sort;
        this.sortDirection = sortDirection;
    }

    /**
     * Return HTML for this Cell
     * 
     * @param args
     *                parameters needed for rendering this cell
     */
    public String getCellHtml(Map args) {
        Object object = args.get("cellData");
        // The form field name is style_ plus the template UID, e.g. style_123; without a Template
        // it stays style_.
        String selectName = TEMPLATE_UID_PREFIX;
        List styles = new LinkedList();
        Template template = null;
        if (object instanceof Template) {
            template = (Template) object;
            selectName += template.getUID();
        }

        /* Get existing Style association with this Template in this context */
        BrandingManager brandingMgr = BrandingManager.getInstance();
        // Any context other than epi_context_system reads the site-level association. context must
        // not be null, as equals is called on it.
        Style associatedStyle = (template == null) ? null
            : (context.equals("epi_context_system")) ? brandingMgr
            .getSystemPageContentStyle(template, false)
            : brandingMgr.getSitePageContentStyle(currentSite, template, false);

        /* Build menu options for select statement */
        StringBuffer buffer = new StringBuffer(150);
        // Styles are copied into a list so they can be sorted and read by index below.
        if (template != null) {
            Enumeration en = template.getAllStyles();
            while (en.hasMoreElements()) {
                styles.add(en.nextElement());
            }
        }

        if (sort) {
            /* Sort by title */
            Comparator comparator = ComparatorUtils.getComparator("sort_by_title", uidType,
                currentSite);
            // Sorting is skipped when no title comparator exists for uidType, which keeps the
            // enumeration order.
            if (comparator != null) {
                if ("sort_descending".equals(sortDirection)) {
                    comparator = Collections.reverseOrder(comparator);
                }
                Collections.sort(styles, comparator);
            }
        }

        buffer.append("<td align=\"left\" nowrap>&nbsp;\n");

        // With no styles, neither a menu nor the current association is shown.
        if (styles.size() == 0) {
            buffer.append("<span class=\"font-dimmed\">None available</span>");
        } else {
            /* Does the user have 'visible' permission to the template */
            if (AuthorizationUtils.isAuthorized(template, currentUser,
                AuthorizationDictionary.SYSTEM_CONTEXT, VISIBLE_PERM_IDS)) {
                // The menu is offered only when the user may see the template itself; otherwise
                // the current association is shown as plain text.
                buffer.append("  <select name=\"").append(selectName).append(
                    "\" class=\"font-form-item\">\n");

                /* Display 'Use default' option if only applying style to a Site Template */
                if (context.equals("epi_context_site")) {
                    // Inherit is preselected when the site has no style of its own for this
                    // template.
                    buffer.append("    <option value=\"").append(STYLE_INHERIT).append("\"");
                    if (associatedStyle == null) {
                        buffer.append(" selected");
                    }
                    buffer.append(">Inherit</option>\n");
                }

                /* Add any other associated Styles */
                Style style = null;
                for (int i = 0; i < styles.size(); i++) {
                    // A style is listed if no site is given, if the site contains it, or if it is
                    // the current association, so an association outside the site still shows.
                    style = (Style) styles.get(i);
                    /* Only if it is contained on Site */
                    if ((currentSite == null || currentSite.contains(style.getUID()))
                        || (associatedStyle != null && associatedStyle.getUID().equals(style.getUID())))
                    {
                        // In site context, a separator option with an empty value goes before the
                        // style at index 1, provided that style passes the filter above.
                        if (i == 1 && context.equals("epi_context_site")) {
                            buffer.append("    <option value=\"\">").append(SEPARATOR).append(
                                "</option>\n");
                        }

                        if (AuthorizationUtils.isAuthorized(style, currentUser,
                            AuthorizationDictionary.SYSTEM_CONTEXT, VISIBLE_PERM_IDS))
                        {

                            buffer.append("    <option value=\"").append(style.getUID())
                                .append("\"");
                            /* Set it if currently associated */
                            if (associatedStyle != null
                                && associatedStyle.getUID().equals(style.getUID()))
                            {
                                buffer.append(" selected");
                            }
                            buffer.append(">").append(escapeHtml(style.getTitle())).append("</option>");
                        } else if (associatedStyle != null
                            && associatedStyle.getUID().equals(style.getUID()))
                        {
                            /* If it is currently associated but hidden to the user */
                            buffer.append("    <option value=\"").append("").append("\"");
                            // A current association the user may not see stays selected under a
                            // placeholder with an empty value, so its title is never written out.
                            buffer.append(" selected");
                            buffer.append(">").append(NOT_AUTHORIZED_PLACEHOLDER).append(
                                "</option>");
                        }
                    }
                } /* end for */

                /*
                 * If a system style is currently being parsed, then at the very bottom of the
                 * selection list, display a separator
                 */
                if (!context.equals("epi_context_site")) {
                    // In system context the trailing separator also serves as the empty choice,
                    // selected when no style is associated.
                    buffer.append("    <option value=\"").append("").append("\"");
                    if (associatedStyle == null) {
                        buffer.append(" selected");
                    }
                    buffer.append(">").append(SEPARATOR).append("</option>\n");
                }
                buffer.append("  </select>\n");
            } else {
                /*
                 * If hidden, display the Style associated to the Site. Otherwise, display 'Use
                 * default'.
                 */
                if (associatedStyle != null) {
                    // The text-only view shows the associated style's title only if the user has
                    // visible permission on that style.
                    if (AuthorizationUtils.isAuthorized(associatedStyle, currentUser,
                        AuthorizationDictionary.SYSTEM_CONTEXT, VISIBLE_PERM_IDS))
                    {
                        buffer.append(escapeHtml(associatedStyle.getTitle()));
                    } else {
                        buffer.append(NOT_AUTHORIZED_PLACEHOLDER);
                    }
                } else {
                    buffer.append("Use default");
                }
            }
        }
        buffer.append(" &nbsp;</td>\n");

        return buffer.toString();
    }

    /**
     * Encodes plain text for inclusion in HTML element content or attribute values.
     */
    private static String escapeHtml(String text) {
        // Null passes through as null. Example: Tom's "A&B" becomes Tom&#39;s &quot;A&amp;B&quot;.
        if (text == null) {
            return null;
        }
        // The 16 extra characters leave room for a few entities before the buffer has to grow.
        StringBuffer out = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
