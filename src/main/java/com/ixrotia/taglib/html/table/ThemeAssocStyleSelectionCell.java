package com.ixrotia.taglib.html.table;

import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.ComparatorUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.site.Site;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.Theme;
import com.garderen.portal.log.LogWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is used to create a table cell to allow Styles to be associated to
 * Templates.
 * 
 * 
 * 
 */
public class ThemeAssocStyleSelectionCell extends NonSelectableTableCellAdapter {

    /** Cached class reference used for the logger. */
    static Class themeAssocStyleSelectionCellClass;

    /** The log. */
    private static final LogWrapper LOG = new LogWrapper((themeAssocStyleSelectionCellClass == null) ? (themeAssocStyleSelectionCellClass = classForName("com.ixrotia.taglib.html.table.ThemeAssocStyleSelectionCell")) : themeAssocStyleSelectionCellClass,
	    "com.ixrotia.taglib.html.table");

    /** The theme. */
    protected Theme theme;

    /** The current user. */
    protected Entity currentUser;

    /** The current site. */
    protected Site currentSite;

    /** The sort. */
    protected boolean sort;

    /** The sort direction. */
    protected String sortDirection;

    /** The Constant TEMPLATE_UID_PREFIX. */
    public static final String TEMPLATE_UID_PREFIX = "template_";

    /** The Constant STYLE_INHERIT. */
    public static final String STYLE_INHERIT = "Use default";

    /** The Constant SEPARATOR. */
    protected static final String SEPARATOR = "----------------------------------------";

    /** The Constant NOT_AUTHORIZED_PLACEHOLDER. */
    protected static final String NOT_AUTHORIZED_PLACEHOLDER = "[Hidden Style*]";

    /** The Constant VISIBLE_PERM_IDS. */
    protected static final String[] VISIBLE_PERM_IDS = new String[] { "visible" };

    /**
     * Instantiates a new theme assoc style selection cell.
     * 
     * @param theme the theme
     * @param currentUser the current user
     * @param currentSite the current site
     */
    public ThemeAssocStyleSelectionCell(Theme theme, Entity currentUser, Site currentSite) {
	this.theme = theme;
	this.currentUser = currentUser;
	this.currentSite = currentSite;
	this.sort = true;
	this.sortDirection = "sort_ascending";
    }

    /**
     * Instantiates a new theme assoc style selection cell.
     * 
     * @param theme the theme
     * @param currentUser the current user
     * @param currentSite the current site
     * @param sort the sort
     * @param sortDirection the sort direction
     */
    public ThemeAssocStyleSelectionCell(Theme theme, Entity currentUser, Site currentSite, boolean sort, String sortDirection) {
	this.theme = theme;
	this.currentUser = currentUser;
	this.currentSite = currentSite;
	this.sort = sort;
	this.sortDirection = sortDirection;
    }

    public String getCellHtml(Map cellData) {
	Object cellDataObj = cellData.get("cellData");
	Template template = null;
	Style associatedStyle = null;
	Enumeration styles;
	java.util.List _styles = new LinkedList();
	Style curStyle;
	StringBuffer html;
	String selectName = TEMPLATE_UID_PREFIX;

	if (cellDataObj instanceof Template) {
	    template = (Template) cellDataObj;
	    selectName += template.getUID();
	}

	// Retreive associated Style
	if (theme != null) {
	    associatedStyle = theme.getStyle(template);
	}

	html = new StringBuffer(150);

	// BEGIN CELL
	html.append("<td align=\"left\" nowrap>&nbsp;\n");

	if (AuthorizationUtils.isAuthorized(template, currentUser, AuthorizationDictionary.SYSTEM_CONTEXT, VISIBLE_PERM_IDS)
		&& AuthorizationUtils.isAuthorized(theme, currentUser, AuthorizationDictionary.SYSTEM_CONTEXT, "can_edit_delete")) {
	    styles = template.getAllStyles();
	    while (styles.hasMoreElements()) {
		_styles.add(styles.nextElement());
	    }

	    if (sort) {
		Comparator comparator = ComparatorUtils.getComparator("sort_by_title", "Styles", currentSite);
		if (comparator != null) {
		    Collections.sort(_styles, "sort_descending".equals(sortDirection) ? Collections.reverseOrder(comparator) : comparator);
		}
	    }

	    // BEGIN SELECT
	    html.append("  <select name=\"").append(selectName).append("\" class=\"font-form-item\">\n");
	    html.append("    <option value=\"").append(STYLE_INHERIT).append("\"");
	    if (associatedStyle == null) {
		html.append(" selected");
	    }
	    html.append(">").append(STYLE_INHERIT).append("</option>\n");
	    html.append("    <option value=\"\">").append(SEPARATOR).append("</option>\n");

	    // ITERATE STYLES, BUILDING OPTION TAGS
	    curStyle = null;
	    for (int i = 0; i < _styles.size(); i++) {
		curStyle = (Style) _styles.get(i);

		if (currentSite == null || (currentSite.contains(curStyle.getUID())) || (associatedStyle != null && associatedStyle.getUID().equals(curStyle.getUID()))) {
		    if (AuthorizationUtils.isAuthorized(curStyle, currentUser, AuthorizationDictionary.SYSTEM_CONTEXT, VISIBLE_PERM_IDS)) {
			html.append("    <option value=\"").append(curStyle.getUID()).append("\"");
			if ((associatedStyle != null) && (associatedStyle.getUID().equals(curStyle.getUID()))) {
			    html.append(" selected");
			}
			html.append(">").append(StringUtils.encodeXMLText(curStyle.getTitle())).append("</option>");
		    } else {
			// check currentStyle == selected style
			if ((associatedStyle != null) && (associatedStyle.getUID().equals(curStyle.getUID()))) {
			    html.append("    <option value=\"\"");
			    html.append(" selected");
			    html.append(">").append(NOT_AUTHORIZED_PLACEHOLDER).append("</option>");
			}
		    }

		}
	    }
	    // END SELECT
	    html.append("  </select>\n");
	} else {
	    if (associatedStyle != null) {
		if (AuthorizationUtils.isAuthorized(associatedStyle, currentUser, AuthorizationDictionary.SYSTEM_CONTEXT, VISIBLE_PERM_IDS)) {
		    html.append(StringUtils.encodeXMLText(associatedStyle.getTitle()));

		} else {
		    html.append(NOT_AUTHORIZED_PLACEHOLDER);
		}
	    } else {
		html.append(STYLE_INHERIT);
	    }
	}
	// END CELL
	html.append(" &nbsp;</td>\n");

	return html.toString();
    }

    /**
     * Class for name.
     * 
     * @param className the class name
     * @return the class
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
