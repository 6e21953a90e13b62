/*
 * Renders a centered cell holding two 18-pixel status icons for the module in "cellData": first
 * its selectable state, then its chrome state. A "No" state shows a distinct icon, while a "Yes"
 * state shows a spacer image with a matching alt text. Either way each slot gets one image, so the
 * icons line up in the same positions on every row.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.portalbeans.PortalBean;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class ModuleStatusCell extends NonSelectableTableCellAdapter {
    private static final LogWrapper LOG = new LogWrapper(ModuleStatusCell.class, "com.ixrotia.taglib.html.table");

    /**
     * The four icon tags are static and built once when the class loads, so the admin image path
     * is read only then and shared by all instances.
     */
    protected static final String noChromeIcon = new StringBuffer()
        .append("<img src='")
        .append(HtmlUtils.getPath("portal.admin.image.path"))
        .append("/icons/icon_chrome_no.gif' alt='Chrome: No' border='0' width='18' height='18' />")
        .toString();

    protected static final String notSelectableIcon = new StringBuffer()
        .append("<img src='")
        .append(HtmlUtils.getPath("portal.admin.image.path"))
        .append("/icons/icon_selectable_no.gif' alt='Selectable: No' border='0' width='18' height='18' />")
        .toString();

    protected static final String emptyChromeIcon = new StringBuffer()
        .append("<img src='")
        .append(HtmlUtils.getPath("portal.admin.image.path"))
        .append("/misc/spacer.gif' alt='Chrome: Yes' border='0' width='18' height='18' />")
        .toString();

    protected static final String emptySelectableIcon = new StringBuffer()
        .append("<img src='")
        .append(HtmlUtils.getPath("portal.admin.image.path"))
        .append("/misc/spacer.gif' alt='Selectable: Yes' border='0' width='18' height='18' />")
        .toString();

    /**
     * "cellData" must be a non-null PortalBean; each of its two flags picks exactly one icon for
     * its slot, for four possible combinations.
     */
    public String getCellHtml(Map args) {
        PortalBean bean = (PortalBean)args.get("cellData");

        String icons = "";
        boolean hasChrome = bean.isChromeDisplayed();
        boolean selectable = bean.isSelectable();
        // The selectable icon is appended before the chrome icon, which keeps each in the same
        // place across rows.
        if (!selectable) {
            icons += notSelectableIcon;
        } else {
            icons += emptySelectableIcon;
        }
        if (!hasChrome) {
            icons += noChromeIcon;
        } else {
            icons += emptyChromeIcon;
        }

        StringBuffer buffer = new StringBuffer(300);

        buffer.append("<td align=\"center\">")
              .append(icons)
              .append("</td>");

        return buffer.toString();
    }
}
