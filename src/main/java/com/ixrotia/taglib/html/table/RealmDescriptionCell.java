/*
 * Renders a Realm's title in a full-width description cell. The title is escaped before it goes
 * into markup, and a non-breaking space is used when the cell data is null.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.authentication.Realm;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * A TableCellAdapter that displays the title of a Realm object in a description cell.
 */
public class RealmDescriptionCell extends DescriptionCell {
    private static final LogWrapper LOG;
    
    static Class realmDescriptionCellClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so the static initializer needs no
     * checked handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        LOG = new LogWrapper(realmDescriptionCellClass == null ? (realmDescriptionCellClass = loadClass("com.ixrotia.taglib.html.table.RealmDescriptionCell")) : realmDescriptionCellClass, "com.ixrotia.taglib.html.table");
    }
    
    /* (non-Javadoc)
     * @see com.ixrotia.taglib.html.table.TableCell#getCellHtml(java.util.Map)
     */
    public String getCellHtml(Map cellContext) {
        Realm realm = (Realm)cellContext.get("cellData");
        // If the realm exists but its title is null, escapeHtml returns null and the concatenation
        // writes the text "null".
        String desc = (realm == null) ? "&nbsp;" : escapeHtml(realm.getTitle());
        
        return "<td width=\"100%\" class=\"font-list-description\">" + desc + "</td>";
    }

    /**
     * Escapes the five HTML special characters and returns null for null; for example, R&D becomes
     * R&amp;D.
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
