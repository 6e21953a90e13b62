package com.ixrotia.taglib.html.table;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.ObjectUtils;
import com.ixrotia.common.website.SiteUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.site.Site;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * Provides logic to display a column of checkboxes to edit Group-specific Site permissions.
 */
public class SitePermissionCell extends SelectableTableCellAdapter {
    private static final LogWrapper LOG = new LogWrapper(SitePermissionCell.class, "com.ixrotia.taglib.html.table");

    /**
     * The manager is fetched once per cell instance and reused by getCheckedState for every row.
     */
    protected AuthorizationManager authMan = AuthorizationManager.getAuthorizationManager();
    protected AuthorizationContext ctx;
    protected Permission permission;
    protected Site site;
    /**
     * Set from each row's cellData in getCellHtml, so it holds the group of the row being
     * rendered; the helper methods read this field instead of taking a parameter.
     */
    protected Principal group;
    protected Entity currentUser;

    /* Path to system images */
    protected static String imagePath = HtmlUtils.getPath("portal.admin.image.path");

    /* Transparent image */
    protected static String spacerImage = imagePath + "/misc/spacer.gif";

    /* Icon for enabled state */
    protected static String enabledIcon = "<img src=\"" + imagePath + "/icons/icon_permission_read_only_yes.gif" +
        "\" border=\"0\" alt=\"\" width=\"18\" height=\"18\" />";

    /* Icon for disabled state */
    protected static String disabledIcon = "<img src=\"" + imagePath + "/icons/icon_permission_read_only_no.gif" +
        "\" border=\"0\" alt=\"\" width=\"18\" height=\"18\" />";

    /**
     * Instantiates new SitePermissionCell object
     * 
     * @param checkboxPrefix The prefix of the checkbox names
     * @param isGroupSelectable Whether the checkboxes can be toggled as a group or not
     * @param site Site the permission is edited over
     * @param permission Permission for that this Cell represents
     * @param ctx Context the Permission is checked for
     * @param currentUser The user viewing this cell
     */
    public SitePermissionCell(String checkboxPrefix, boolean isGroupSelectable, Site site,
        Permission permission, AuthorizationContext ctx, Entity currentUser)
    {

        // Passes false as the default checked state, which getCheckedState returns only when no
        // group is set.
        super(checkboxPrefix, isGroupSelectable, false);
        this.permission = permission;
        this.site = site;
        this.ctx = ctx;
        this.currentUser = currentUser;
    }

    /**
     * Returns HTML code for this Cell
     * 
     * @return HTML code for this Cell
     */
    public String getCellHtml(Map args) {
        int row = ((Integer) args.get("numDisplayed")).intValue();
        // Must be assigned before getCheckedState and isPermissionStateInherited run below, since
        // both read this field.
        group = (Principal) args.get("cellData");
        String permID = permission.getID();

        StringBuffer buffer = new StringBuffer(150);
        buffer.append("<td align=\"center\">");

        if (group != null) {
            /* Checked state, and whether the permission state is inherited */
            boolean isChecked = getCheckedState();
            boolean isInherited = isPermissionStateInherited(permID);

            buffer.append("<img src=\"").append(imagePath);
            // The small icon shows whether the group's state for this permission is inherited; it
            // is drawn on every row, editable or not.
            if (isInherited) {
                buffer.append("/icons/icon_permissions_yes.gif");
            } else {
                buffer.append("/icons/icon_permissions_no.gif");
            }
            buffer.append("\" width=\"13\" height=\"13\" alt=\"\">");

            /* Only admins can change state, otherwise display icon reflecting state */
            if (EntityUtils.isSystemAdminUser(currentUser) || SiteUtils.getSiteAdmins(site).contains(currentUser)) {
                // The checkbox name is prefix_groupUID_row, e.g. perm_42_3 for prefix perm, UID 42
                // and row 3; the value repeats the UID, so the form reports which group was
                // ticked.
                buffer.append("<input type=\"checkbox\" name=\"");
                buffer.append(cellPrefix).append("_").append(group.getUID()).append("_").append(row);
                buffer.append("\" value=\"").append(group.getUID()).append("\"").append(getOnClickHtml(row));
                buffer.append(isChecked ? " checked" : "").append(">");

            } else {
                // Once any row renders without a checkbox, group selection is switched off for
                // this cell and stays off for later rows, as nothing here turns it back on.
                buffer.append(isChecked ? enabledIcon : disabledIcon);
                super.setGroupSelectable(false);
            }

        } else {
            // A row with no group renders an empty cell and also switches off group selection.
            buffer.append("&nbsp;");
            super.setGroupSelectable(false);
        }

        buffer.append("</td>");

        return buffer.toString();
    }

    /**
     * Returns the state (true/false) of this Permission for this Group
     * 
     * @return the state (true/false) of this Permission for this Group
     */
    protected boolean getPermissionState(String permID) {
        // Checks by permission ID through AuthorizationUtils, unlike getCheckedState, which passes
        // the Permission object to the manager and handles its exception.
        return AuthorizationUtils.isAuthorized(site, group, ctx, permID);
    }

    /**
     * Returns the initial checked state of the checkbox associated with this cell
     * 
     * @return the initial checked state of the checkbox associated with this cell
     */
    protected boolean getCheckedState() {
        // defaultState is kept only when no group is set.
        boolean state = defaultState;

        if (group != null) {
            try {
                state = authMan.isAuthorized(site, group, permission, ctx);
            } catch (AuthorizationException e) {
                LOG.error(
                    "SitePermissionCell.getCheckedState: Unable to check " + permission.getFullyQualifiedID()
                        + " authorization for Group, " + ObjectUtils.getTitle(group)
                        + ", over Permissionable object, " + ObjectUtils.getTitle(site) + ".",
                    e);
                // An authorization failure is logged and shown as unchecked instead of being
                // thrown, so one bad row does not stop the table rendering.
                state = false;
            }
        }

        return state;
    }

    /**
     * Returns true if a permission state is inherited for a given group.
     * 
     * @param permID
     *            the permission ID
     * @return true if a permission is inherited for a given group.
     */
    protected boolean isPermissionStateInherited(String permID) {
        return AuthorizationUtils.isPermissionInherited(site, group, ctx, permID);
    }

    /**
     * Returns HTML to render a checkbox for this cell to allow check all/uncheck all functionality
     * 
     * @param args
     *            a map that contains parameters (eg. html form name) required to build the
     *            javascript function that is called when the checkbox is clicked.
     * @return HTML to render a checkbox for this cell to allow check all/uncheck all functionality
     */
    public String getSelectAllCellHtml(Map args) {
        StringBuffer buffer = new StringBuffer(150);
        buffer.append("<td align=\"center\" nowrap>");
        // The 13-pixel spacer lines the select-all checkbox up with the 13-pixel inheritance icon
        // in front of each row's checkbox; clicking it calls groupSelect with this cell's prefix.
        buffer.append("<img src=\"").append(spacerImage).append("\" width=\"13\" height=\"13\" alt=\"\">");
        buffer.append("<input type=\"checkbox\" name=\"").append(getSelectAllCellName());
        buffer.append("\" onClick=\"groupSelect('").append(cellPrefix).append("')\"></td>");

        return buffer.toString();
    }
}
