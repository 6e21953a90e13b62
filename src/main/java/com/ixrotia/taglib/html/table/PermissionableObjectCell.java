/*
 * Renders one table cell per permission definition, either as the permission's escaped title plus
 * a hidden field with its ID, or as an icon and checkbox showing whether a principal holds that
 * permission on a permissionable object. The constructor resolves the principal from its UID only
 * in checkbox mode, and switches any unknown mode to name mode. getCellHtml looks up the
 * definition from the row's cell data. In checkbox mode it combines getPermissionState and
 * isPermissionStateInherited to pick icons, and offers an editable checkbox only when the current
 * user is authorized for that permission.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.PermissionDefinition;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class PermissionableObjectCell extends SelectableTableCellAdapter {
    private static final LogWrapper LOG;
    protected AuthorizationSpace space;
    protected Permissionable permissionable;
    protected Principal principal;
    protected Entity currentUser;
    protected int mode;
    public static final int SHOW_NAME = 1;
    public static final int SHOW_CHECKBOX = 2;
    protected static String imagePath;
    protected static AuthorizationContext ctx;
    protected static String enabledIcon;
    protected static String disabledIcon;
    
    static Class permissionableObjectCellClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // The class object is loaded once by name and cached in permissionableObjectCellClass; if
        // the class cannot be found, loadClass rethrows it as NoClassDefFoundError.
        LOG = new LogWrapper(permissionableObjectCellClass == null ? (permissionableObjectCellClass = loadClass("com.ixrotia.taglib.html.table.PermissionableObjectCell")) : permissionableObjectCellClass, "com.ixrotia.taglib.html.table");
        imagePath = HtmlUtils.getPath("portal.admin.image.path");
        ctx = AuthorizationDictionary.SYSTEM_CONTEXT;
        // Both icon strings embed imagePath, so they must be built after imagePath is assigned
        // above.
        enabledIcon = "<img src=\"" + imagePath + "/icons/icon_permission_read_only_yes.gif" + "\" border=\"0\" alt=\"\" width=\"18\" height=\"18\" />";
        disabledIcon = "<img src=\"" + imagePath + "/icons/icon_permission_read_only_no.gif" + "\" border=\"0\" alt=\"\" width=\"18\" height=\"18\" />";
    }
    
    /**
     * Creates a <code>PermissionableObjectCell</code>.
     *
     * @param cellPrefix The name space prefix for the cells within this selection column.
     * @param principalUID The UID for the principal used in cell state determination;
     * <code>null</code> or "-1" for none.
     * @param permissionable The permissionable object used
     * in cell state determination.
     * @param currentUser The currently logged-in user whose
     * permissions determine access to the checkbox control.
     * @param space The authorization space.
     * @param mode <code>SHOW_NAME</code> or <code>SHOW_CHECKBOX</code>.
     */
    public PermissionableObjectCell(String cellPrefix, String principalUID, Permissionable permissionable, Entity currentUser, AuthorizationSpace space, int mode) {
        super(cellPrefix, false, false);
        
        this.permissionable = permissionable;
        this.currentUser = currentUser;
        this.space = space;
        this.mode = mode;

        if (mode == SHOW_CHECKBOX) {
            // A null or "-1" UID, or a failed lookup, leaves principal null, and getCellHtml then
            // renders checkbox cells as a blank space.
            if (principalUID != null && !principalUID.equals("-1")) {
                try {
                    principal = (Principal)UIDRegistry.getInstance().getObjectFromUID(principalUID);
                } catch (UIDException ue) {
                    LOG.error("PermissionableObjectCell: Unable to retrieve Principal with UID, " + principalUID + ".", ue);
                }
            }
        } else if (mode != SHOW_NAME) {
            LOG.error("PermissionableObjectCell: mode passed to constructor, " + mode + " was unrecognized; default to SHOW_NAME mode.");
            // For example, mode 3 is logged and rendered as SHOW_NAME; no principal lookup is done
            // for it.
            this.mode = SHOW_NAME;
        }
    }
    
    /* (non-Javadoc)
     * @see com.ixrotia.taglib.html.table.TableCell#getCellHtml(java.util.Map)
     */
    public String getCellHtml(Map cellContext) {
        // The context must hold an Integer under "numDisplayed" and the permission ID String under
        // "cellData". The row number keeps each checkbox name unique and is passed to
        // getOnClickHtml.
        int row = ((Integer)cellContext.get("numDisplayed")).intValue();
        String permID = (String)cellContext.get("cellData");
        PermissionDefinition permDef = null;
        try {
            permDef = space.getDefinitionByID(permID);
        } catch (AuthorizationSpaceException ase) {
            LOG.error("PermissionableObjectCell.getCellHtml: " + "Unable to retrieve permission definition from" +
                    "authorization space, " + space.getID() + ".", ase);
            // A failed definition lookup yields an empty cell instead of propagating the
            // exception.
            return "<td nowrap>&nbsp;</td>";
        }

        StringBuffer buffer = new StringBuffer(200);
        if (mode == SHOW_NAME) {
            buffer.append("<td class=\"font-list-item-bold\" nowrap>")
                  .append(escapeHtml(permDef.getTitle()));
            // Every name cell uses the same field name, cellPrefix, so the form submits one
            // permission ID per displayed row under that name.
            buffer.append("<input type=\"hidden\" name=\"").append(cellPrefix).append("\" value=\"");
            buffer.append(permDef.getID()).append("\"></td>");
        } else {
            buffer.append("<td align=\"center\" nowrap>");
            
            // Without both a permissionable object and a principal, no permission state can be
            // computed.
            if (permissionable != null && principal != null) {
                boolean isChecked = getPermissionState(permID);
                boolean isInherited = isPermissionStateInherited(permID);
                
                buffer.append("<img src=\"").append(imagePath);
                // The "yes" icon appears only when the permission is granted and also counted as
                // inherited. A permission that is granted but not inherited shows the "no" icon
                // together with a checked box.
                if (isChecked && isInherited) {
                    buffer.append("/icons/icon_permissions_yes.gif");
                } else {
                    buffer.append("/icons/icon_permissions_no.gif");
                }
                buffer.append("\" width=\"13\" height=\"13\" alt=\"\">");

                // Editing rights come from the current user, not the displayed principal. Users
                // without them get a read-only icon in place of the checkbox.
                if (AuthorizationUtils.isAuthorized(permissionable, currentUser, ctx, permID)) {
                    // Checkbox names take the form cellPrefix_row, for example perm_3 for row 3.
                    buffer.append("<input type=\"checkbox\" name=\"").append(cellPrefix).append("_").append(row);
                    buffer.append("\" value=\"").append(permDef.getID()).append("\"").append(getOnClickHtml(row));
                    buffer.append((isChecked) ? " checked" : "").append(">");
                } else {
                    buffer.append((isChecked) ? enabledIcon : disabledIcon);
                }
            } else {
                buffer.append("&nbsp;");
            }
                
            buffer.append("</td>");
        }
        return buffer.toString();
    }
    
    /**
     * Replaces the five HTML-special characters with entities, for example "A & <B>" becomes "A
     * &amp; &lt;B&gt;"; null input returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Uses the short isAuthorized overload, which is the same default lookup used for the current
     * user in getCellHtml.
     */
    protected boolean getPermissionState(String permID) {
        // Checks the principal's permission using the default lookup behavior.
        return AuthorizationUtils.isAuthorized(permissionable, principal, ctx, permID);
    }

    /**
     * Runs the nine-argument lookup first, so getPermissionState is called only when that lookup
     * denies the permission. The result is true only for a permission denied there but granted by
     * the default lookup.
     */
    protected boolean isPermissionStateInherited(String permID) {
        // Inherited when the permission is granted by default lookup but not
        // by the restricted lookup.
        return  !AuthorizationUtils.isAuthorized(permissionable, principal, ctx, permID, false, false, false, true, true)
                && getPermissionState(permID);
    }

    /* (non-Javadoc)
     * @see com.ixrotia.taglib.html.table.TableCell#getSelectAllCellHtml(java.util.Map)
     */
    public String getSelectAllCellHtml(Map cellContext) {
        StringBuffer buffer = new StringBuffer(150);

        buffer.append("<td align=\"center\" nowrap><input type=\"checkbox\" name=\"");
        buffer.append(getSelectAllCellName());
        // The select-all box passes cellPrefix to groupSelect, matching the cellPrefix_row names
        // given to the row checkboxes.
        buffer.append("\" onClick=\"groupSelect('").append(cellPrefix).append("')\"></td>");

        return buffer.toString();
    }
}
