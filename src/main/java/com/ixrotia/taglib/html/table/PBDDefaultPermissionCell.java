/*
 * Renders a centered table cell showing a check icon when one chosen flag of a portal bean
 * descriptor is set, and a spacer image of the same 11 by 11 size when it is not. The flag is
 * fixed per instance by the setting passed to the constructor, so one column can show enabled,
 * another editable and another minimizable. Cell data that is not a descriptor, and any setting
 * outside the three constants, yield the spacer.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class PBDDefaultPermissionCell extends NonSelectableTableCellAdapter
{
  static Class pbdDefaultPermissionCellClass;
  private static final LogWrapper LOG = new LogWrapper((pbdDefaultPermissionCellClass == null) ? (pbdDefaultPermissionCellClass = loadClass("com.ixrotia.taglib.html.table.PBDDefaultPermissionCell")) : pbdDefaultPermissionCellClass, "com.ixrotia.taglib.html.table");
  /**
   * Holds one of ENABLED_SETTING, EDITABLE_SETTING or MINIMIZABLE_SETTING; it selects which
   * descriptor flag the cell displays.
   */
  protected int setting;
  public static final int ENABLED_SETTING = 1;
  public static final int EDITABLE_SETTING = 2;
  public static final int MINIMIZABLE_SETTING = 3;

  public PBDDefaultPermissionCell(int setting)
  {
    // No range check is made; an unknown value shows as the spacer at render time.
    this.setting = setting;
  }

  public String getCellHtml(Map args)
  {
    Object cellData = args.get("cellData");
    StringBuffer buffer = new StringBuffer(200);
    buffer.append("<td align=\"center\">");

    // Also false for null or missing cellData, which falls to the spacer branch below.
    if ((cellData instanceof PortalBeanDescriptor))
    {
      PortalBeanDescriptor pbd = (PortalBeanDescriptor)cellData;
      // The image path is read on each call rather than kept in a static field.
      buffer.append("<img src=\"").append(HtmlUtils.getPath("portal.admin.image.path"));
      switch (this.setting)
      {
      case ENABLED_SETTING:
        if (pbd.getEnabled())
        {
          buffer.append("/icons/icon_check.gif\" border=\"0\" alt=\"\" width=\"11\" height=\"11\" />");
        }
        else
        {
          buffer.append("/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"11\" height=\"11\" />");
        }
        break;
      case EDITABLE_SETTING:
        if (pbd.getEditable())
        {
          buffer.append("/icons/icon_check.gif\" border=\"0\" alt=\"\" width=\"11\" height=\"11\" />");
        }
        else
        {
          buffer.append("/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"11\" height=\"11\" />");
        }
        break;
      case MINIMIZABLE_SETTING:
        if (pbd.getMinimizeable())
        {
          buffer.append("/icons/icon_check.gif\" border=\"0\" alt=\"\" width=\"11\" height=\"11\" />");
        }
        else
        {
          buffer.append("/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"11\" height=\"11\" />");
        }

        break;
      // Reached for any setting other than 1, 2 or 3, e.g. 0, and renders the spacer.
      default:
        buffer.append("/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"11\" height=\"11\" />");
      }
    }
    else
    {
      buffer.append("<img src=\"").append(HtmlUtils.getPath("portal.admin.image.path"));
      buffer.append("/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"11\" height=\"11\" />");
    }

    buffer.append("</td>");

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
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
