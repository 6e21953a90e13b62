package com.ixrotia.taglib.html.table;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.i18n.locale.LocaleWrapper;
import com.ixrotia.i18n.permissions.PermissionableWrapper;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Locale;
import java.util.Map;

/**
 * The <code>LanguagePermissionCell</code> class extends
 * <code>SelectableTableCellAdapter</code>.
 * Defining this (custom) cell creates a permission check box for a group
 * on each item, scoped to a locale.
 */
public class LanguagePermissionCell extends SelectableTableCellAdapter {
    private static final LogWrapper LOG = new LogWrapper(LanguagePermissionCell.class, "com.ixrotia.taglib.html.table");

    protected AuthorizationManager authMan = AuthorizationManager.getAuthorizationManager();
    protected AuthorizationContext ctx;
    protected String groupID;
    protected Principal group;
    protected UniquelyIdentifiable uid;
    protected String imagePath;
    protected LocaleWrapper locale;
    protected Permission permission;
    
    /**
     * Constructor
     *
     * @param checkboxPrefix string used to build the name of the check box
     * @param isGroupSelectable is the cell group selectable
     * @param defaultState the default state of the check box
     * @param groupID unique identifier of the group being edited
     * @param permission permission being checked on the UID in the
     * Map<code>cellData</code> as each cell is created
     * @param ctx the context for the above
     * @param locale the locale the permission applies to
     */
    public LanguagePermissionCell(String checkboxPrefix, boolean isGroupSelectable, boolean defaultState, String groupID, Permission permission, AuthorizationContext ctx, Locale locale) {
        super(checkboxPrefix, isGroupSelectable, defaultState);
        this.groupID = groupID;
        this.imagePath = HtmlUtils.getPath("portal.admin.image.path");
        this.permission = permission;
        this.ctx = ctx;

        EntityType userEntityType = null;
        Entity grantee = null;
        EntityManager em = null;
        // The locale is turned into a wrapper once; its UID scopes every row's permission check
        // through PermissionableWrapper.
        this.locale = LocaleManager.getInstance().getWrapperFromLocale(locale);

        // group stays null when groupID is empty or the lookup fails. The UIDException is logged
        // rather than thrown, so construction always completes and the cell falls back to
        // defaultState.
        if (!StringUtils.isEmpty(groupID)) {
            try {
                // The object registered under groupID must be a Principal, or this cast throws
                // ClassCastException.
                this.group = (Principal)UIDRegistry
                                 .getInstance().getObjectFromUID(groupID);
            } catch (UIDException ue) {
                LOG.error(
                    new StringBuffer().append(
                        "LanguagePermissionCell.LanguagePermissionCell: "
                        + "Unable to retrieve Group Entity with UID, ")
                            .append(groupID).append(".").toString(), ue);
            }
        }
    }
    
    /**
     * Retrieves the html for the administration listing.
     * @see TableCellAdapter#getCellHtml(Map)
     */
    public String getCellHtml(Map args) {
        // numDisplayed is required and makes each box name unique, e.g. prefix "perm" on row 3
        // gives "perm_3".
        int row = ((Integer)args.get("numDisplayed")).intValue();
        UniquelyIdentifiable ui = (UniquelyIdentifiable)args.get("cellData");
        // uid is replaced on every call, and getCheckedState and getPermissionInherited read it.
        // It must be set before them, and one instance can only render one row at a time.
        this.uid = new PermissionableWrapper(ui.getUID(), locale.getUID());
        
        StringBuffer buffer = new StringBuffer(150);
        String onClick = "";
        String name = cellPrefix;
        boolean checkedState = getCheckedState();

        String icon;
        // The icon shows whether the permission is inherited; the check box separately shows
        // whether it is granted.
        if (getPermissionInherited()) {
            icon = "/icons/icon_permissions_yes.gif";
        } else {
            icon = "/icons/icon_permissions_no.gif";
        }
        buffer.append("<td align=\"center\">");
        buffer.append("<img src=\"").append(this.imagePath).append(icon)
                .append("\" width=\"13\" height=\"13\" alt=\"\">");
        buffer.append("<input type=\"checkbox\" name=\"");
        buffer.append(this.cellPrefix).append("_").append(row);
        buffer.append("\" value=\"");
        // The box value is the plain item UID, not the locale-scoped wrapper used for the checks.
        buffer.append(ui.getUID());
        buffer.append("\"");
        buffer.append(getOnClickHtml(row));
        if (checkedState) {
            buffer.append(" checked");
        }
        buffer.append("></td>");
        return buffer.toString();
    }

    /**
     * With no group the box follows defaultState. Otherwise it shows the authorization result, and
     * an AuthorizationException is logged and leaves the box unchecked.
     */
    private boolean getCheckedState() {
        if (this.group == null) {
            return this.defaultState;
        } else {
            try {
                return authMan.isAuthorized(
                    (Permissionable)this.uid, this.group, this.permission,
                    this.ctx);
            } catch (AuthorizationException ae) {
                LOG.error("MultiGroupLanguagePermissionCell:getCheckedState:AuthorizationException=" + ae.getMessage());
                return false;
            }
        }
    }
    
    /**
     * Without a group nothing counts as inherited, so the "no" icon is shown.
     */
    private boolean getPermissionInherited() {
        if (this.group == null) {
            return false;
        } else {
            return AuthorizationUtils.isPermissionInherited(
                (Permissionable)this.uid, this.group, this.ctx,
                this.permission.getID());
        }
    }
    
    /**
     * Retrieves the html for the select all check box.
     * @see TableCellAdapter#getSelectAllCellHtml(Map)
     */
    public String getSelectAllCellHtml(Map args) {
        StringBuffer buffer = new StringBuffer(150);
        
        buffer.append("<td align=\"center\" nowrap><input type=\"checkbox\" name=\"");
        buffer.append(this.getSelectAllCellName());
        // The select-all box passes the same prefix the row boxes are named with to the
        // client-side groupSelect function.
        buffer.append("\" onClick=\"groupSelect('");
        buffer.append(this.cellPrefix).append("')\"></td>");
        
        return buffer.toString();
    }
}
