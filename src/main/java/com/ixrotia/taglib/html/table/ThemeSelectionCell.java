package com.ixrotia.taglib.html.table;

import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.ComparatorUtils;
import com.ixrotia.common.website.RepositoryUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.site.Site;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.Template;
import com.ixrotia.template.Theme;
import com.garderen.portal.log.LogWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is used to create a table cell to allow Themes to be associated to
 * Templates.
 * 
 * 
 */
public class ThemeSelectionCell extends NonSelectableTableCellAdapter {

    /** Cached class reference used for the logger. */
    static Class themeSelectionCellClass;

    /** The log. */
    private static final LogWrapper LOG = new LogWrapper((themeSelectionCellClass == null) ? (themeSelectionCellClass = classForName("com.ixrotia.taglib.html.table.ThemeSelectionCell")) : themeSelectionCellClass, "com.ixrotia.taglib.html.table");

    /** The uid type. */
    protected String uidType;

    /** The current user. */
    protected Entity currentUser;

    /** The current site. */
    protected Site currentSite;

    /** The context. */
    protected String context;

    /** The site uid. */
    protected String siteUID = null;

    /** The sort. */
    protected boolean sort;

    /** The sort direction. */
    protected String sortDirection;

    /** The Constant TEMPLATE_UID_PREFIX. */
    public static final String TEMPLATE_UID_PREFIX = "theme_";

    /** The Constant THEME_INHERIT. */
    public static final String THEME_INHERIT = "Use default";

    /** The Constant SEPARATOR. */
    protected static final String SEPARATOR = "--------------------------------";

    /** The Constant NOT_AUTHORIZED_PLACEHOLDER. */
    protected static final String NOT_AUTHORIZED_PLACEHOLDER = "[Hidden Theme*]";

    /** The Constant VISIBLE_PERM_IDS. */
    protected static final String[] VISIBLE_PERM_IDS = new String[] { "visible" };

    /**
     * Instantiates a new theme selection cell.
     * 
     * @param currentUser the current user
     * @param currentSite the current site
     * @param context the context
     */
    public ThemeSelectionCell(Entity currentUser, Site currentSite, String context) {
	this.currentUser = currentUser;
	this.currentSite = currentSite;
	this.context = context;
	this.sort = true;
	this.sortDirection = "sort_ascending";

	// siteUID
	if (currentSite != null) {
	    this.siteUID = currentSite.getUID();
	}
    }

    /**
     * Instantiates a new theme selection cell.
     * 
     * @param currentUser the current user
     * @param currentSite the current site
     * @param context the context
     * @param sort the sort
     * @param sortDirection the sort direction
     */
    public ThemeSelectionCell(Entity currentUser, Site currentSite, String context, boolean sort, String sortDirection) {
	this.currentUser = currentUser;
	this.currentSite = currentSite;
	this.context = context;
	this.sort = sort;
	this.sortDirection = sortDirection;

	// siteUID
	if (currentSite != null) {
	    this.siteUID = currentSite.getUID();
	}
    }

    public String getCellHtml(Map cellData) {
	Object cellDataObj = cellData.get("cellData");
	Template template = null;
	Theme curTheme = null;
	java.util.List _themes = new LinkedList();
	StringBuffer html;
	String selectName = TEMPLATE_UID_PREFIX;
	String uidType = "Themes";

	if (cellDataObj instanceof Template) {
	    template = (Template) cellDataObj;
	    selectName += template.getUID();
	}

	// Retreive associated Theme
	BrandingManager brandingMgr = BrandingManager.getInstance();
	curTheme = this.context.equals("epi_context_system") ? brandingMgr.getSystemPageContentTheme(template, false) : brandingMgr.getSitePageContentTheme(currentSite, template, false);

	// get a list of themes
	try {
	    _themes = RepositoryUtils.getRepositoryItems(uidType, this.siteUID, this.context);
	} catch (RepositoryException re) {
	    LOG.error("ThemeSelectionCell.getCellHtml: Unable to get list of Themes.", re);
	}

	if (sort) {
	    Comparator comparator = ComparatorUtils.getComparator("sort_by_title", uidType, currentSite);
	    if (comparator != null) {
		Collections.sort(_themes, "sort_descending".equals(sortDirection) ? Collections.reverseOrder(comparator) : comparator);
	    }
	}

	html = new StringBuffer(150);

	// BEGIN CELL
	html.append("<td align=\"left\" nowrap>&nbsp;\n");

	if (AuthorizationUtils.isAuthorized(template, currentUser, AuthorizationDictionary.SYSTEM_CONTEXT, VISIBLE_PERM_IDS)) {

	    // BEGIN SELECT
	    html.append("  <select name=\"").append(selectName).append("\" class=\"font-form-item\">\n");

	    // BEGIN DEFAULT THEME OPTION
	    html.append("    <option value=\"").append(THEME_INHERIT).append("\"");
	    if (curTheme == null) {
		html.append(" selected");
	    }
	    if (this.context.equals("epi_context_system")) {
		html.append(">Use server default</option>\n");
	    } else {
		html.append(">Inherit</option>\n");
	    }
	    // END DEFAULT THEME OPTION

	    // ITERATE THEMES, BUILDING OPTION TAGS
	    Theme curTheme_ = null;
	    boolean separatorAdded = false;
	    for (int i = 0; i < _themes.size(); i++) {
		curTheme_ = (Theme) _themes.get(i);

		if (currentSite == null || this.context.equals("epi_context_system") || (currentSite.contains(curTheme_.getUID())) || (curTheme != null && curTheme.getUID().equals(curTheme_.getUID()))) {
		    if (!separatorAdded) {
			separatorAdded = true;
			html.append("    <option value=\"\">").append(SEPARATOR).append("</option>\n");
		    }
		    if (AuthorizationUtils.isAuthorized(curTheme_, currentUser, AuthorizationDictionary.SYSTEM_CONTEXT, VISIBLE_PERM_IDS)) {
			html.append("    <option value=\"").append(curTheme_.getUID()).append("\"");
			if (curTheme != null && curTheme.getUID().equals(curTheme_.getUID())) {
			    html.append(" selected");
			}
			html.append(">").append(StringUtils.encodeXMLText(curTheme_.getTitle())).append("</option>");

		    } else {
			// check to see if current item == selected
			// item, and "grandfather" it in
			if (curTheme != null && curTheme.getUID().equals(curTheme_.getUID())) {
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
	    if (curTheme != null) {
		if (AuthorizationUtils.isAuthorized(curTheme, currentUser, AuthorizationDictionary.SYSTEM_CONTEXT, VISIBLE_PERM_IDS)) {
		    html.append(StringUtils.encodeXMLText(curTheme.getTitle()));

		} else {
		    html.append(NOT_AUTHORIZED_PLACEHOLDER);
		}
	    } else {
		html.append(THEME_INHERIT);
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
