/*
 * Renders one table cell per permission for a group over an object, either as the permission's
 * title with a hidden ID field or as an inherited/not-inherited icon plus a checkbox. The
 * constructor resolves the group from its UID once. Each getCellHtml call then looks up the
 * permission for that row's cellData and stores it in the permission field. getCheckedState and
 * getPermissionInherited read that field, so they depend on the lookup having run first in the
 * same call. The checkbox state comes from the authorization manager when both group and object
 * are known, and from the default state otherwise.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionDefinition;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.ObjectUtils;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class ObjectPermissionCell extends SelectableTableCellAdapter
{
  static Class objectPermissionCellClass;
  /**
   * The logger is tied to this class and to the table package category; the authorization space
   * used to look up permissions is declared on the same line.
   */
  private static final LogWrapper LOG = new LogWrapper((objectPermissionCellClass == null) ? (objectPermissionCellClass = loadClass("com.ixrotia.taglib.html.table.ObjectPermissionCell")) : objectPermissionCellClass, "com.ixrotia.taglib.html.table"); protected AuthorizationSpace authSpace;
  protected AuthorizationContext ctx;
  protected Permission permission;
  protected String groupID;
  protected Principal group;
  protected UniquelyIdentifiable uid;
  protected static String imagePath = HtmlUtils.getPath("portal.admin.image.path");
  protected String mode;
  public static final String MODE_NAME_ONLY = "name_only";
  public static final String MODE_CHECKBOX = "checkbox";

  public ObjectPermissionCell(String cellPrefix, boolean isGroupSelectable, boolean defaultState, String groupID, UniquelyIdentifiable uid, AuthorizationSpace authSpace, AuthorizationContext ctx, String mode)
  {
    super(cellPrefix, isGroupSelectable, defaultState);
    this.groupID = groupID;
    this.uid = uid;
    this.mode = mode;
    this.authSpace = authSpace;
    this.ctx = ctx;

    // An empty groupID leaves group null, which later makes every cell fall back to the default
    // checked state and a not-inherited icon.
    if (!StringUtils.isEmpty(groupID))
    {
      try
      {
        // The registry result is cast to Principal; a UIDException is only logged, so the cell is
        // still built with a null group.
        this.group = ((Principal)UIDRegistry.getInstance().getObjectFromUID(groupID));
      }
      catch (UIDException uide)
      {
        LOG.error(new StringBuffer().append("ObjectPermissionsCell.ObjectPermissionCell: Unable to retrieve Group Entity with UID, ").append(groupID).append(".").toString(), uide);
      }
    }
  }

  public String getCellHtml(Map args)
  {
    // numDisplayed must be present as an Integer; it numbers the checkbox so each row posts a
    // distinct field, e.g. prefix perm and row 3 give the name perm_3.
    int row = ((Integer)args.get("numDisplayed")).intValue();
    String permissionID = (String)args.get("cellData");
    PermissionDefinition permissionDefinition = null;
    try
    {
      // Overwrites the shared permission field, so the checked and inherited checks below test
      // this row's permission.
      this.permission = this.authSpace.getPermissionByID(permissionID);
      permissionDefinition = this.authSpace.getDefinitionByID(permissionID);
    }
    catch (AuthorizationSpaceException ase) {
      LOG.error(new StringBuffer().append("ObjectPermissionCell.getCellHtml: Unable to retrieve permission data from authorization space, ").append(this.authSpace.getID()).append(".").toString(), ase);
      // On lookup failure the cell renders empty instead of throwing, so the row keeps its cell.
      return "<td nowrap>&nbsp;</td>";
    }
    StringBuffer buffer = new StringBuffer(150);
    String onClickHtml = "";

    String cellName = this.cellPrefix;
    // Computed before the mode test, so the authorization check runs even when only the name is
    // shown.
    boolean checkedState = getCheckedState();

    String permImage = "/icons/icon_permissions_no.gif";
    if (getPermissionInherited())
    {
      permImage = "/icons/icon_permissions_yes.gif";
    }

    // Same literal as MODE_NAME_ONLY; any other mode, including null, renders the checkbox form.
    if ("name_only".equals(this.mode)) {
      buffer.append("<td class=\"font-list-item-bold\" nowrap>");
      buffer.append(permissionDefinition.getTitle());
      buffer.append("<input type=\"hidden\" name=\"permissionID\" value=\"");
      buffer.append(permissionDefinition.getID()).append("\"></td>");
    } else {
      buffer.append("<td align=\"center\" nowrap>");
      buffer.append("<img src=\"").append(imagePath).append(permImage).append("\" width=\"13\" height=\"13\" alt=\"\">");
      buffer.append("<input type=\"checkbox\" name=\"");
      buffer.append(this.cellPrefix).append("_").append(row);
      buffer.append("\" value=\"");
      buffer.append(permissionDefinition.getID());
      buffer.append("\"");
      buffer.append(getOnClickHtml(row));

      if (checkedState)
      {
        buffer.append(" checked");
      }
      buffer.append("></td>");
    }
    return buffer.toString();
  }

  private boolean getCheckedState()
  {
    boolean isChecked = this.defaultState;
    if ((this.group != null) && (this.uid != null))
    {
      try
      {
        // uid is cast to Permissionable here, so an object that does not implement it fails with
        // ClassCastException.
        isChecked = AuthorizationManager.getAuthorizationManager().isAuthorized((Permissionable)this.uid, this.group, this.permission, this.ctx);
      }
      catch (AuthorizationException ae)
      {
        LOG.error(new StringBuffer().append("ObjectPermissionCell.getCheckedState: Unable to check ").append(this.permission.getFullyQualifiedID()).append(" authorization for Group, ").append(ObjectUtils.getTitle(this.group)).append(", over Permissionable object, ").append(ObjectUtils.getTitle(this.uid)).append(" in context, ").append(this.ctx).append(".").toString(), ae);

        // A failed check shows the box unchecked rather than at the default state.
        isChecked = false;
      }
    }

    return isChecked;
  }

  private boolean getPermissionInherited()
  {
    boolean inherited = false;

    if ((this.group != null) && (this.uid != null))
    {
      // Only the permission ID is passed here, not the Permission object used by getCheckedState.
      inherited = AuthorizationUtils.isPermissionInherited((Permissionable)this.uid, this.group, this.ctx, this.permission.getID());
    }

    return inherited;
  }

  public String getSelectAllCellHtml(Map args)
  {
    StringBuffer buffer = new StringBuffer(150);
    buffer.append("<td align=\"center\" nowrap><input type=\"checkbox\" name=\"");
    buffer.append(getSelectAllCellName());
    // The onClick passes the cell prefix to the page's groupSelect function; that prefix also
    // starts every row checkbox name built in getCellHtml.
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
      // Turns a missing class into an error, so the logger's static initializer fails instead of
      // leaving LOG unset.
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
