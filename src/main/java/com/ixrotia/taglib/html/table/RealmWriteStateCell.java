package com.ixrotia.taglib.html.table;

import com.ixrotia.authentication.Realm;
import com.ixrotia.common.website.HtmlUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * A <code>TableCellAdapter</code> implementation that displays cell content
 * based on whether a {@link Realm} is "writeable" or not.
 * If the realm supports the feature "create-account"
 * and is not in SSO mode, a spacer image is shown, signifying that the realm
 * is "writeable".  Otherwise a check icon is shown, signifying that it is read-only.
 */
public class RealmWriteStateCell extends DescriptionCell {
    private static final LogWrapper LOG;
    protected static final String readOnlyIcon;
    protected static final String readWriteIcon;
    
    static Class realmWriteStateCellClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        LOG = new LogWrapper(realmWriteStateCellClass == null ? (realmWriteStateCellClass = loadClass("com.ixrotia.taglib.html.table.RealmWriteStateCell")) : realmWriteStateCellClass, "com.ixrotia.taglib.html.table");
        
        // Both icon paths are fixed at class initialisation from the admin image path.
        readOnlyIcon = HtmlUtils.getPath("portal.admin.image.path") + "/icons/icon_soft_check_yes.gif";
        readWriteIcon = HtmlUtils.getPath("portal.admin.image.path") + "/misc/spacer.gif";
    }
    
    /* (non-Javadoc)
     * @see com.ixrotia.taglib.html.table.TableCell#getCellHtml(java.util.Map)
     */
    public String getCellHtml(Map cellContext) {
        Realm realm = (Realm)cellContext.get("cellData");
        String cellContent = null;
        
        if (realm != null) {
            StringBuffer sb = new StringBuffer(100);
            sb.append("<img src=\"");
            // A realm counts as writeable only if it supports "create-account" and is not in SSO
            // mode. The spacer then leaves the cell visually blank, and the check icon marks a
            // read-only realm.
            if (realm.supportsFeature("create-account") && !realm.isSSO()) {
                sb.append(readWriteIcon);
            } else {
                sb.append(readOnlyIcon);
            }
            sb.append("\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" />");
            cellContent = sb.toString();
        } else {
            // A null realm renders a non-breaking space.
            cellContent = "&nbsp;";
        }

        return "<td align=\"center\">" + cellContent + "</td>";
    }

}
