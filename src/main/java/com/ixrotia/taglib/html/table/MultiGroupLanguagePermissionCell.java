/*
 * Renders one table cell holding a checkbox that grants or revokes a permission for the row's
 * principal on an object tied to one locale. The constructor pairs the object's UID with the
 * locale's UID in a PermissionableWrapper, so every authorization check runs against that
 * object/locale pair. getCellHtml reads the row index and principal from args and stores the
 * principal in a field. getCheckedState and getPermissionInherited then read that field, so each
 * render depends on that order. getSelectAllCellHtml renders the matching header checkbox.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.i18n.locale.LocaleWrapper;
import com.ixrotia.i18n.permissions.PermissionableWrapper;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Locale;
import java.util.Map;

public class MultiGroupLanguagePermissionCell extends SelectableTableCellAdapter {
	private static final LogWrapper LOG = new LogWrapper(MultiGroupLanguagePermissionCell.class, "com.ixrotia.taglib.html.table");
	protected AuthorizationManager authMan = AuthorizationManager.getAuthorizationManager();
	protected AuthorizationContext ctx;
	protected UniquelyIdentifiable uid;
	/**
	 * Resolved once per instance from the configured admin image path; it is prepended to the
	 * inherited-permission icon path in getCellHtml.
	 */
	protected String imagePath = HtmlUtils.getPath("portal.admin.image.path");
	protected LocaleWrapper locale;
	protected Permission permission;
	protected Principal principal;
	protected boolean topCell;

	public MultiGroupLanguagePermissionCell(final String prefix, final boolean selectable, final boolean selectAll, final UniquelyIdentifiable uid, final Permission permission, final AuthorizationContext ctx, final Locale _locale, boolean isTopCell) {
		super(prefix, selectable, selectAll);
		LocaleWrapper wrapper = LocaleManager.getInstance().getWrapperFromLocale(_locale);
		// Only the UIDs are kept, so later checks see the wrapper rather than the object passed
		// in.
		this.uid = new PermissionableWrapper(uid.getUID(), wrapper.getUID());
		this.permission = permission;
		this.ctx = ctx;
		this.topCell = isTopCell;
	}

	public String getCellHtml(Map args) {
		int numDisplayed = ((Integer) args.get("numDisplayed")).intValue();
		// Stored before the two helper calls below, because both read this field; calling them
		// first would check the previous row's principal.
		this.principal = (Principal) args.get("cellData");
		StringBuffer html = new StringBuffer(150);
		String onClick = "";
		String name = cellPrefix;
		boolean state = getCheckedState();
		// The icon marks whether the permission is inherited, which is separate from the checkbox
		// state: an inherited permission shows the yes icon.
		String icon = getPermissionInherited() ? "/icons/icon_permissions_yes.gif" : "/icons/icon_permissions_no.gif";

		html.append("<td align=\"center\">");
		// icon showing whether the permission is inherited
		html.append("<img src=\"" + imagePath + icon + "\" width=\"13\" height=\"13\" alt=\"\">");
		html.append("<input type=\"checkbox\" name=\"");
		// The name is prefix, underscore and row index, e.g. prefix "perm" at row 3 gives
		// "perm_3"; the value is the principal's UID, so each submitted box identifies its
		// principal.
		html.append(cellPrefix).append("_").append(numDisplayed);
		html.append("\" value=\"");
		html.append(principal.getUID());
		html.append("\"");
		// Supplied by SelectableTableCellAdapter with the row index.
		html.append(getOnClickHtml(numDisplayed));
		if (state) html.append(" checked");
		html.append("></td>");
		return html.toString();
	}

	/**
	 * Return if the current principal holds the permission on the wrapped uid.
	 * Authorization errors are logged and treated as not authorized.
	 */
	private boolean getCheckedState() {
		try {
			return authMan.isAuthorized((Permissionable) uid, principal, permission, ctx);
		} catch (AuthorizationException e) {
			LOG.error("MultiGroupLanguagePermissionCell:getCheckedState:AuthorizationException=" + e.getMessage());
			return false;
		}
	}

	/**
	 * Asks AuthorizationUtils with the permission's ID, not the Permission object, using the
	 * principal set in getCellHtml.
	 */
	private boolean getPermissionInherited() {
		return AuthorizationUtils.isPermissionInherited((Permissionable) uid, principal, ctx, permission.getID());
	}

	public String getSelectAllCellHtml(Map args) {
		StringBuffer retVal = new StringBuffer(150);
		// The onClick passes cellPrefix to groupSelect, the same prefix that starts every row
		// checkbox name, which ties this box to that column's rows.
		retVal.append("<td align=\"center\" nowrap><input type=\"checkbox\" name=\"").append(getSelectAllCellName()).append("\" onClick=\"groupSelect('");
		retVal.append(cellPrefix).append("')\"></td>");
		return retVal.toString();
	}
}
