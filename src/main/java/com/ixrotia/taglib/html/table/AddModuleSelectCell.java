/*
 * Selection column for a list of portal bean descriptors. A row gets a checkbox carrying the
 * descriptor UID when the current user is authorized for it and it needs no detail, "n/a*" when it
 * is authorized but requires detail, and a blank otherwise. The header gets a select-all checkbox.
 * Authorization uses the given permission collection and context, with the system context as the
 * default.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.PermissionCollection;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class AddModuleSelectCell extends SelectableTableCellAdapter
{
  private static final LogWrapper LOG = new LogWrapper(AddModuleSelectCell.class, "com.ixrotia.taglib.html.table");

  protected Entity currentUser;
  protected PermissionCollection permCollection;
  protected AuthorizationContext ctx;

  public AddModuleSelectCell(String checkboxPrefix, Entity currentUser, PermissionCollection permCollection)
  {
    // This constructor authorizes against AuthorizationDictionary.SYSTEM_CONTEXT.
    this(checkboxPrefix, currentUser, permCollection, AuthorizationDictionary.SYSTEM_CONTEXT);
  }

  public AddModuleSelectCell(String checkboxPrefix, Entity currentUser, PermissionCollection permCollection, AuthorizationContext ctx)
  {
    super(checkboxPrefix, true, false);

    this.currentUser = currentUser;
    this.permCollection = permCollection;
    this.ctx = ctx;
  }

  /**
   * args must hold a PortalBeanDescriptor under "cellData" and an Integer under "numDisplayed".
   * For example, prefix "add", row 2 and UID u give a checkbox named add_2 with value u.
   */
  public String getCellHtml(Map args)
  {
    PortalBeanDescriptor pbd = (PortalBeanDescriptor)args.get("cellData");
    int row = ((Integer)args.get("numDisplayed")).intValue();

    StringBuffer buffer = new StringBuffer(150);
    buffer.append("<td align=\"center\">");
    if (showCheckbox(pbd)) {
      // This is checked only after authorization, so an unauthorized descriptor shows a blank even
      // when it requires detail.
      if (pbd.requiresDetail()) {
        buffer.append("<span class=\"font-dimmed\">n/a*</span>");
      } else {
        buffer.append("<input type=\"checkbox\" name=\"");
        buffer.append(cellPrefix).append("_").append(row);
        buffer.append("\" value=\"");
        buffer.append(pbd.getUID());
        buffer.append("\"");
        buffer.append(getOnClickHtml(row));
        buffer.append(">");
      }
    } else {
      buffer.append("&nbsp;");
    }
    buffer.append("</td>");
    return buffer.toString();
  }

  /**
   * Subclasses can override this to change which rows get a checkbox or the n/a marker.
   */
  protected boolean showCheckbox(PortalBeanDescriptor pbd) {
    return AuthorizationUtils.isAuthorized(pbd, currentUser, this.ctx, permCollection);
  }

  public String getSelectAllCellHtml(Map args)
  {
    StringBuffer buffer = new StringBuffer(150);
    buffer.append("<td align=\"center\" nowrap>");
    buffer.append("<input type=\"checkbox\" name=\"");
    buffer.append(getSelectAllCellName());
    // On click the prefix is passed to groupSelect, which ties this box to the row boxes named
    // prefix_row.
    buffer.append("\" onClick=\"groupSelect('").append(cellPrefix).append("')\">");
    buffer.append("</td>");
    return buffer.toString();
  }
}
