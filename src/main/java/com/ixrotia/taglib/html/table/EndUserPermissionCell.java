package com.ixrotia.taglib.html.table;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 *
 *       A cell for html tables that renders a permission.  Compares the
 *       permission against a group and object, and if the group has that permission
 *       on the object, the state of the form field is checked.
 *
 */

public class EndUserPermissionCell extends PermissionCell {

  /**
   * The Class object is looked up by name once and then reused; if the class cannot be found, this
   * fails with NoClassDefFoundError.
   */
  private static final LogWrapper LOG
      = new LogWrapper
      (EndUserPermissionCell.cachedClass == null ? (cachedClass = classForName("com.ixrotia.taglib.html.table.EndUserPermissionCell")) : EndUserPermissionCell.cachedClass,
      "com.ixrotia.taglib.html.table");

  protected String uidType;
  protected static String imagePath = HtmlUtils.getPath("portal.admin.image.path");
  protected static String spacerImage = imagePath+"/misc/spacer.gif";

  /**
   *
   * cellPrefix - The prefix for generating form field and element at the row and column
   * groupID - The group whose permission on the object passed to this cell is shown
   * permission  - The permission to determine if a group has been granted on an object
   * ctx - AuthorizationContext we're checking permissions against
   * entity - The end user we're checking permissions for
   */
  public EndUserPermissionCell( String cellPrefix, String groupID, Permission permission,
      AuthorizationContext ctx, Entity entity, String uidType ) {
    super( cellPrefix, groupID, permission, ctx, entity );
    this.uidType = uidType;
  }

  /**
   *
   * Determines if the end user should have the right
   * to change the permission state of the object or not and generates the appropriate
   * html accordingly
   */

  public String getCellHtml(Map args) {
    // numDisplayed must be present and an Integer, or this line throws. It is the row index added
    // to the checkbox name so that each row's field is distinct.
    int row = ((Integer)args.get("numDisplayed")).intValue();
    // uid is stored in the field before getCheckedState runs, because that method reads it.
    uid = (UniquelyIdentifiable) args.get("cellData");
    String permID = permission.getID();
    StringBuffer html = new StringBuffer(150);

    html.append("<td align=\"center\">");
    // With no row object or no group there is nothing to compare, so the cell shows only a blank
    // space.
    if (uid == null || group == null) {
      html.append("&nbsp;");
    } else {
      boolean checkedState = getCheckedState();
      boolean permissionState = isPermissionStateInherited(permID);
      // permissionState determines which icon will show to the right to let the
      // end user know what the current permission state is
      html.append("<img src=\"").append(imagePath);
      if (permissionState) {
        html.append("/icons/icon_permissions_yes.gif");
      } else {
        html.append("/icons/icon_permissions_no.gif");
      }
      html.append("\" width=\"13\" height=\"13\" alt=\"\">");

      boolean isPermissionChangeable = false;
      // Only Modules, and MenuItems whose context is a Site, can produce an editable checkbox. Any
      // other uidType always gets the two static icons.
      if ("Modules".equals(uidType)) {
        // If the user has the right to change permissions, we'll generate a
        // form element for him, otherwise, just show two static icons
        isPermissionChangeable = AuthorizationUtils.isAuthorized((Permissionable)uid, entity, AuthorizationDictionary.SYSTEM_CONTEXT, "can_edit_end_user_permissions");
      } else if ("MenuItems".equals(uidType) && ctx instanceof Site) {
        isPermissionChangeable = AuthorizationUtils.isAuthorized((Site)ctx, entity, AuthorizationDictionary.SYSTEM_CONTEXT, "can_edit_site_navigation_tree");
      }
      if (isPermissionChangeable) {
        html.append("<input type=\"checkbox\" name=\"");
        // The field name is the prefix, UID and row joined by underscores. For example, prefix
        // "perm", UID "abc" and row 3 give "perm_abc_3".
        html.append(cellPrefix).append("_").append(uid.getUID()).append("_").append(row);
        html.append("\" value=\"");
        html.append(permID).append("\"").append(getOnClickHtml(row));
        html.append(checkedState ? " checked" : "").append(">");
      } else {
        // take the current group check status
        html.append("<img src=\"").append(imagePath).append("/icons/");
        html.append(checkedState ? "icon_soft_check_yes.gif" : "icon_soft_check_no.gif");
        html.append("\" alt=\"\">");
      }
    }
    html.append("</td>");
    return html.toString();
  }


  /**
   *
   * Returns true if the form field that is placed in the cell would
   * be checked.
   */

  protected boolean getCheckedState() {
    // Without a group, the configured default state is returned unchanged.
    boolean checked = defaultState;
    if (group != null) {
      checked = AuthorizationUtils.isAuthorized((Permissionable)uid, group, ctx, permission.getID(), false, true, true, true, true);
    }
    return checked;
  }

static Class cachedClass;
static Class classForName(String className) { try { return Class.forName(className); } catch (ClassNotFoundException classnotfoundexception) { throw new NoClassDefFoundError(classnotfoundexception.getMessage()); } }
}
