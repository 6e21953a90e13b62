/*
 * Text cell that writes a Locale's display name into a td, with optional nowrap, width, CSS class,
 * alignment and an alert span around the text. The no-argument constructor turns every option off
 * and passes alignment -1, which renders as left.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Locale;
import java.util.Map;

public class AvailableLocaleNamesCell extends TextCell
{
  private static final LogWrapper LOG = new LogWrapper(AvailableLocaleNamesCell.class, "com.ixrotia.taglib.html.table");

  String note;
  String width;
  boolean nowrap;
  String cellCss;
  String alertCss;
  int alignment;

  public AvailableLocaleNamesCell()
  {
    this(null, null, false, null, null, -1);
  }

  public AvailableLocaleNamesCell(String note, String width, boolean nowrap, String cellCss, String alertCss, int alignment)
  {
    this.note = note;
    this.width = width;
    this.nowrap = nowrap;
    this.cellCss = cellCss;
    this.alertCss = alertCss;
    this.alignment = alignment;
  }

  public String getCellHtml(Map args) {
    StringBuffer buffer = new StringBuffer(150);

    // args must carry a Boolean under "topCells"; if the entry is missing, booleanValue throws
    // NullPointerException.
    boolean top = ((Boolean)args.get("topCells")).booleanValue();

    Locale locale = (Locale)args.get("cellData");
    // getDisplayName() names the locale in the JVM's default display locale, for example "French
    // (Canada)" in an English JVM.
    String text = locale.getDisplayName();

    buffer.append("<td");

    if (nowrap) {
      buffer.append(" nowrap");
    }
    if (width != null) {
      buffer.append(" width=\"").append(width).append("\"");
    }
    if (cellCss != null) {
      buffer.append(" class=\"").append(cellCss).append("\"");
    }
    // 0 gives center, 1 gives right, and anything else, including the default -1, gives left.
    switch (alignment) {
    case 0:
      buffer.append(" align=\"center\""); break;
    case 1:
      buffer.append(" align=\"right\""); break;
    default:
      buffer.append(" align=\"left\"");
    }
    buffer.append(">");
    if (alertCss != null) {
      buffer.append("<span class=\"").append(alertCss).append("\">");
    }
    // An empty name writes &nbsp; so the cell still has content.
    if (StringUtils.isEmpty(text))
      buffer.append("&nbsp;");
    else {
      buffer.append(text);
    }
    if (alertCss != null) {
      buffer.append("</span>");
    }
    buffer.append("</td>");
    return buffer.toString();
  }
}
