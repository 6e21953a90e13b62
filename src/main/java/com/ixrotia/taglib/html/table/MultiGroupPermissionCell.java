package com.ixrotia.taglib.html.table;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * This class constructs an HTML cell
 * that allows the user to toggle the permission of the specified group (cell data) on an object whose UID
 * (or Permissionable implementation) that is specified in the constructor. The cell prefix must be passed as well
 * as the isSelectable and isGroupSelectable properties.
 */
public class MultiGroupPermissionCell extends SelectableTableCellAdapter {
	private final static LogWrapper LOG = new LogWrapper(MultiGroupPermissionCell.class, "com.ixrotia.taglib.html.table");
	protected AuthorizationManager authMan = AuthorizationManager.getAuthorizationManager();
	protected AuthorizationContext ctx;
	protected Permission permission;
	protected UniquelyIdentifiable uid;
	protected String imagePath;
	protected Principal principal;

	public MultiGroupPermissionCell(final String prefix, final boolean selectable, final boolean selectAll, final UniquelyIdentifiable uid, final Permission permission, final AuthorizationContext ctx) {
		super(prefix, selectable, selectAll);
		// Stored as given; the casts to Permissionable below fail with ClassCastException unless
		// the object implements it.
		this.uid = uid;
		this.permission = permission;
		this.ctx = ctx;
		this.imagePath = HtmlUtils.getPath("portal.admin.image.path");
	}

	/**
	 * Requires "numDisplayed" (Integer), "cellData" (Principal) and "isReadOnly" (Boolean) in
	 * args; a missing number or flag throws NullPointerException on unboxing.
	 */
	public String getCellHtml(Map args) {
		final int numDisplayed = ((Integer) args.get("numDisplayed")).intValue();
		this.principal = (Principal) args.get("cellData");
		final boolean isReadOnly = ((Boolean) args.get("isReadOnly")).booleanValue();
		StringBuffer html = new StringBuffer(150);
		String onClick = "";
		String name = cellPrefix;
		// Both checks read this.principal, so the assignment from cellData must come first.
		boolean state = getCheckedState();
		String icon = getPermissionInherited() ? "/icons/icon_permissions_yes.gif" : "/icons/icon_permissions_no.gif";

		html.append("<td align=\"center\">");
		// icon showing whether the permission is inherited
		html.append("<img src=\"").append(imagePath).append(icon);
		html.append("\" width=\"13\" height=\"13\" alt=\"\">");

		// Read-only rows show an icon for the current state instead of a checkbox, so the row
		// submits no value. The closing "></td>" below ends either the image tag or the input tag.
		if (isReadOnly) {
			// These names carry no directory; "/icons/" is added when the tag is written.
			icon = state ? "icon_soft_check_yes.gif" : "icon_soft_check_no.gif";

			// create an icon override
			html.append("<img src=\"").append(imagePath);
			html.append("/icons/").append(icon).append("\" alt=\"\"");
		} else {
			html.append("<input type=\"checkbox\" name=\"");
			html.append(cellPrefix).append("_").append(numDisplayed);
			html.append("\" value=\"");
			html.append(principal.getUID());
			html.append("\"");
			html.append(getOnClickHtml(numDisplayed));
			if (state) html.append(" checked");
		}
		html.append("></td>");
		return html.toString();
	}

	/**
	 * Return if the current principal holds the permission on the uid.
	 * Authorization errors are logged and treated as not authorized.
	 */
	private boolean getCheckedState() {
		try {
			return authMan.isAuthorized((Permissionable) uid, principal, permission, ctx);
		} catch (AuthorizationException e) {
			LOG.error("PermissionCell:getCheckedState:AuthorizationException=" + e.getMessage());
			return false;
		}
	}

	private boolean getPermissionInherited() {
		boolean inherit = false;
		// A null principal is reported as not inherited without querying authorization.
		if (principal != null) {
			inherit = AuthorizationUtils.isPermissionInherited((Permissionable) uid, principal, ctx, permission.getID());
		}
		return inherit;
	}

	public String getSelectAllCellHtml(Map args) {
		StringBuffer retVal = new StringBuffer(150);
		// groupSelect receives the bare prefix, which all row checkboxes named prefix_N share.
		retVal.append("<td align=\"center\" nowrap><input type=\"checkbox\" name=\"").append(getSelectAllCellName()).append("\" onClick=\"groupSelect('");
		retVal.append(cellPrefix).append("')\"></td>");
		return retVal.toString();
	}
}
