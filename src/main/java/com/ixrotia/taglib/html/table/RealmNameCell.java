package com.ixrotia.taglib.html.table;

import com.ixrotia.authentication.Realm;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * A TableCellAdapter for displaying the title of a
 * realm, optionally linked to the realm's details.
 */
public class RealmNameCell extends NameCell {
    private static final LogWrapper LOG;
    
    static Class realmNameCellClass;
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        LOG = new LogWrapper(realmNameCellClass == null ? (realmNameCellClass = loadClass("com.ixrotia.taglib.html.table.RealmNameCell")) : realmNameCellClass, "com.ixrotia.taglib.html.table");
    }
    
    /**
     * Creates a <code>RealmNameCell</code> without a details link.
     */
    public RealmNameCell() {
        // No link, no target, and the default "font-list-item-bold" class.
        this(null, null, false);
    }
    
    /**
     * Creates a <code>RealmNameCell</code> using the "font-list-item-bold" CSS class.
     *
     * @param baseDetailsLink An optional non-<code>null</code> URL used for anchors on
     * this cell's content.  If the <code>detailable</code> argument is <code>false</code>,
     * this value is ignored.
     * @param baseDetailsTarget The anchor target for the above link.
     * @param detailable A flag indicating whether this cell's contents should
     * contain a link to the object's details.
     */
    public RealmNameCell(String baseDetailsLink, String baseDetailsTarget, boolean detailable) {
        this(baseDetailsLink, baseDetailsTarget, detailable, "font-list-item-bold");
    }

    /**
     * Creates a <code>RealmNameCell</code>.
     *
     * @param baseDetailsLink An optional non-<code>null</code> URL used for anchors on
     * this cell's content.  If the <code>detailable</code> argument is <code>false</code>,
     * this value is ignored.
     * @param baseDetailsTarget The anchor target for the above link.
     * @param detailable A flag indicating whether this cell's contents should
     * contain a link to the object's details.
     * @param cellCss If not <code>null</code>,
     * this value determines the CSS style to be used on the name cell.
     */
    public RealmNameCell(String baseDetailsLink, String baseDetailsTarget, boolean detailable, String cellCss) {
        super(baseDetailsLink, baseDetailsTarget, detailable, cellCss);
    }

    /* (non-Javadoc)
     * @see com.ixrotia.taglib.html.table.TableCell#getCellHtml(java.util.Map)
     */
    public String getCellHtml(Map cellContext) {
        // cellData must be a non-null Realm; its title and ID are read without a null check.
        Realm realm = (Realm)cellContext.get("cellData");
        StringBuffer buffer = new StringBuffer(150);
        boolean isTopCell = ((Boolean)cellContext.get("topCells")).booleanValue();
    
        buffer.append("<td");
        // A null cellCss leaves out the class attribute entirely.
        if (cellCss != null) {
            buffer.append(" class=\"").append(cellCss).append("\"");
        }
        buffer.append(" nowrap>");
        buffer.append("&nbsp;");
        
        // Links only when detailable and a base link is given. The realm ID is appended after "&",
        // so the base link is expected to carry a query string already: "details.jsp?x=1" gives
        // "details.jsp?x=1&epi_itemUID=<realm ID>".
        if (baseDetailsLink != null && detailable) {
            buffer.append("<a href=\"").append(baseDetailsLink);
            buffer.append("&").append("epi_itemUID");
            buffer.append("=").append(realm.getID());
            buffer.append("\" class=\"list\"");
            if (baseDetailsTarget != null) {
                buffer.append(" target=\"").append(baseDetailsTarget).append("\"");
            }
            buffer.append(">");
        }
        
        // The escaped title sits between non-breaking spaces that pad it inside the cell.
        buffer.append(escapeHtml(realm.getTitle()));
        
        if (baseDetailsLink != null && detailable) {
            buffer.append("</a>");
        }
        
        buffer.append(" &nbsp;</td>");
        
        return buffer.toString();
    }

    /**
     * Escapes the five HTML-special characters; null passes through as null.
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
}
