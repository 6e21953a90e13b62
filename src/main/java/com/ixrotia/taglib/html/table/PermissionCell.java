/*
 * Renders one cell per row of a permission grid, where each row's data is an object and the
 * permission fixed at construction is checked for one group over that object. The constructor gets
 * the authorization manager and resolves the group from its UID. getCellHtml stores the row object
 * in the uid field before calling getCheckedState and isPermissionStateInherited, which read it.
 * When an entity is given and lacks the permission over the object, a read-only icon replaces the
 * checkbox. A missing object or group renders a blank cell. In both cases group selection is
 * turned off.
 */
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
import com.ixrotia.common.website.ObjectUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class PermissionCell extends SelectableTableCellAdapter
{
  static Class permissionCellClass;
  private static final LogWrapper LOG = new LogWrapper((permissionCellClass == null) ? (permissionCellClass = loadClass("com.ixrotia.taglib.html.table.PermissionCell")) : permissionCellClass, "com.ixrotia.taglib.html.table");
  protected AuthorizationManager authMan;
  protected AuthorizationContext ctx;
  protected Permission permission;
  protected String groupID;
  protected Principal group;
  protected UniquelyIdentifiable uid;
  protected Entity entity;
  protected static String imagePath = HtmlUtils.getPath("portal.admin.image.path");
  /**
   * These image strings are built once from the image path and shared by every instance.
   */
  protected static String spacerImage = new StringBuffer().append(imagePath).append("/misc/spacer.gif").toString();
  protected static String enabledIcon = new StringBuffer().append("<img src=\"").append(imagePath).append("/icons/icon_permission_read_only_yes.gif\" border=\"0\" alt=\"\" width=\"18\" height=\"18\" />").toString();
  protected static String disabledIcon = new StringBuffer().append("<img src=\"").append(imagePath).append("/icons/icon_permission_read_only_no.gif\" border=\"0\" alt=\"\" width=\"18\" height=\"18\" />").toString();

  public PermissionCell(String cellPrefix, String groupID, Permission permission, AuthorizationContext ctx, Entity entity)
  {
    // Selectable by group, unchecked by default, and limited by the given entity's rights.
    this(cellPrefix, true, false, groupID, permission, ctx, entity);
  }

  public PermissionCell(String cellPrefix, boolean isGroupSelectable, boolean defaultState, String groupID, Permission permission, AuthorizationContext ctx)
  {
    // A null entity skips the entity check, so every row with a group and an object gets an
    // editable checkbox.
    this(cellPrefix, isGroupSelectable, defaultState, groupID, permission, ctx, null);
  }

  public PermissionCell(String cellPrefix, boolean isGroupSelectable, boolean defaultState, String groupID, Permission permission, AuthorizationContext ctx, Entity entity)
  {
    super(cellPrefix, isGroupSelectable, defaultState);
    this.authMan = AuthorizationManager.getAuthorizationManager();
    this.permission = permission;
    this.groupID = groupID;
    this.ctx = ctx;
    this.entity = entity;

    // "-1" is treated like an empty ID: no lookup happens and group stays null.
    if ((!StringUtils.isEmpty(groupID)) && (!groupID.equals("-1")))
    {
      try
      {
        this.group = ((Principal)UIDRegistry.getInstance().getObjectFromUID(groupID));
      }
      catch (UIDException uide)
      {
        // The failure is only logged; group stays null, so every row renders a blank cell.
        LOG.error(new StringBuffer().append("PermissionsCell.PermissionCell: Unable to retrieve Group Entity with UID, ").append(groupID).append(".").toString(), uide);
      }
    }
  }

  public String getCellHtml(Map args)
  {
    int row = ((Integer)args.get("numDisplayed")).intValue();
    // Overwritten on each row; the helpers below read this field, not an argument.
    this.uid = ((UniquelyIdentifiable)args.get("cellData"));
    String permID = this.permission.getID();
    StringBuffer buffer = new StringBuffer(150);
    buffer.append("<td align=\"center\">");
    // Both are needed for the authorization and inheritance checks; otherwise the else branch
    // renders a blank.
    if ((this.uid != null) && (this.group != null))
    {
      boolean isChecked = getCheckedState();
      boolean isInherited = isPermissionStateInherited(permID);
      buffer.append(new StringBuffer().append("<img src=\"").append(imagePath).toString());
      if (isInherited)
      {
        buffer.append("/icons/icon_permissions_yes.gif");
      }
      else
      {
        buffer.append("/icons/icon_permissions_no.gif");
      }
      buffer.append("\" width=\"13\" height=\"13\" alt=\"\">");
      // The checkbox is editable only when no entity was given or that entity holds this
      // permission over the row object.
      if ((this.entity == null) || (AuthorizationUtils.isAuthorized((Permissionable)this.uid, this.entity, this.ctx, permID)))
      {
        // For example, prefix "perm", an object UID shown as 42 and row 3 give the name
        // "perm_42_3".
        buffer.append(new StringBuffer().append("<input type=\"checkbox\" name=\"").append(this.cellPrefix).append("_").append(this.uid.getUID()).append("_").append(row).toString());
        buffer.append(new StringBuffer().append("\" value=\"").append(permID).append("\"").toString()).append(getOnClickHtml(row));
        buffer.append(new StringBuffer().append(isChecked ? " checked" : "").append(">").toString());
      }
      else
      {
        buffer.append(isChecked ? enabledIcon : disabledIcon);
        // Nothing in this class sets it back to true, so later rows stay out of group selection as
        // well.
        super.setGroupSelectable(false);
      }
    }
    else
    {
      buffer.append("&nbsp;");
      super.setGroupSelectable(false);
    }

    buffer.append("</td>");
    return buffer.toString();
  }

  /**
   * Unlike isPermissionStateInherited, this checks only the group for null and uses the permission
   * field.
   */
  protected boolean getPermissionInherited()
  {
    boolean isInherited = false;
    if (this.group != null)
    {
      isInherited = AuthorizationUtils.isPermissionInherited((Permissionable)this.uid, this.group, this.ctx, this.permission.getID());
    }
    return isInherited;
  }

  protected boolean isPermissionStateInherited(String permID)
  {
    return AuthorizationUtils.isPermissionInherited((Permissionable)this.uid, this.group, this.ctx, permID);
  }

  /**
   * Starts from defaultState. When a group exists, the authorization manager decides, and an
   * AuthorizationException gives false.
   */
  protected boolean getCheckedState()
  {
    boolean state = this.defaultState;
    if (this.group != null)
    {
      try
      {
        state = this.authMan.isAuthorized((Permissionable)this.uid, this.group, this.permission, this.ctx);
      }
      catch (AuthorizationException ae)
      {
        LOG.error(new StringBuffer().append("PermissionCell.getCheckedState: Unable to check ").append(this.permission.getFullyQualifiedID()).append(" authorization for Group, ").append(ObjectUtils.getTitle(this.group)).append(", over Permissionable object, ").append(ObjectUtils.getTitle(this.uid)).append(".").toString(), ae);

        state = false;
      }
    }
    return state;
  }

  /**
   * Checks the given permission ID rather than the permission field, passing the fixed flags
   * false, false, false, true, true to AuthorizationUtils.
   */
  protected boolean getPermissionState(String permID)
  {
    return AuthorizationUtils.isAuthorized((Permissionable)this.uid, this.group, this.ctx, permID, false, false, false, true, true);
  }

  public String getSelectAllCellHtml(Map args)
  {
    StringBuffer buffer = new StringBuffer(150);
    buffer.append("<td align=\"center\" nowrap>");
    // The 13 by 13 spacer matches the size of the row inheritance icons, keeping the header
    // checkbox aligned with the row checkboxes.
    buffer.append("<img src=\"").append(spacerImage).append("\" width=\"13\" height=\"13\" alt=\"\">");
    buffer.append("<input type=\"checkbox\" name=\"").append(getSelectAllCellName());
    buffer.append("\" onClick=\"groupSelect('").append(this.cellPrefix).append("')\"></td>");
    return buffer.toString();
  }

  // Resolves the class used to name the logger.
  static Class loadClass(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException classnotfoundexception)
    {
      // Because this runs from the LOG static initializer, the error makes class initialization
      // fail.
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
