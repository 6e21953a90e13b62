/*
 * Wraps the end-user permission cell so that, for the "editable" permission, a module without a
 * user edit view gets a blank cell instead of the inherited rendering. Every other permission, and
 * any module that has that view, is passed straight to the superclass.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.Permission;
import com.ixrotia.entity.Entity;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class ModuleEndUserPermissionCell extends EndUserPermissionCell {
    private static final LogWrapper LOG = new LogWrapper(ModuleEndUserPermissionCell.class, "com.ixrotia.taglib.html.table");

    public ModuleEndUserPermissionCell(String checkboxPrefix, String groupID, Permission perm, AuthorizationContext ctx, Entity entity, String uidType) {
        super(checkboxPrefix, groupID, perm, ctx, entity, uidType);
    }
    
    /*
     * Modules without a user edit view get an empty cell for the "editable" permission.
     */
    public String getCellHtml(Map args) {
        int row = ((Integer)args.get("numDisplayed")).intValue();
        // Stores the row's item in the inherited uid field before the check; "cellData" must be a
        // PortalBean or the cast below throws ClassCastException.
        uid = (UniquelyIdentifiable)args.get("cellData");
        String permID = permission.getID();
        StringBuffer buffer = new StringBuffer(150);

        PortalBean portalBean = (PortalBean)uid;
        // Both conditions must hold: any permission other than "editable" renders the normal cell
        // even for a module without a user edit view.
        if ("editable".equals(permID) && !portalBean.supportsView("USER_BEAN_EDIT_VIEW")) {
            buffer.append("<td align=\"center\">&nbsp;</td>");
        } else {
            buffer.append(super.getCellHtml(args));
        }
        return buffer.toString();
    }
}
