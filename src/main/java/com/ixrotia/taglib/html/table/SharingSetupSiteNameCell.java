/*
 * Renders the full-width name cell of the sharing setup table. A Site row shows its title with
 * HTML characters escaped, the server console entry shows a highlighted label with a fixed
 * warning, and any other value gives a blank cell. The opening td tag is left unclosed so each
 * branch can add its own attributes before closing it.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.site.Site;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class SharingSetupSiteNameCell extends NonSelectableTableCellAdapter {

	private static final LogWrapper LOG = new LogWrapper(loadClass("com.ixrotia.taglib.html.table.SharingSetupSiteNameCell"), "com.ixrotia.taglib.html.table");
	
    public String getCellHtml(Map parameters) {
        Object obj = parameters.get("cellData");
        StringBuffer html = new StringBuffer(150);
        html.append("<td width=\"100%\"");

        if (obj instanceof Site) {
        	html.append(">").append(escapeHtml(((Site)obj).getTitle()));
        }
        else if (obj == AuthorizationDictionary.SYSTEM_PERMISSIONABLE) {
        	// Matched by identity against the same constant the sharing setup select cell uses, so
        	// both cells highlight the same row.
        	html.append(" class=\"color-row-special\"");
            html.append("><span class=\"font-list-item-bold\">" +
            			"<span class=\"color-alert-rows\">Server Console</span></span><br />" +
                        "<span class=\"font-dimmed\"><b>Warning:</b> " +
                        "Components will be available to ALL existing" +
                        " and future sites on this server that have permission to add shared components. Unsharing a" +
                        " component from the server will NOT remove it from sites that have added it.</span>");
        }
        else {
        	html.append(">&nbsp;");
        }
        
        html.append("</td>");
        return html.toString();
      
    }

    /**
     * Escapes the five HTML-significant characters. For example, "A&B" becomes "A&amp;B". A null
     * input returns null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // Sixteen extra characters of headroom absorb a few escapes before the buffer must grow.
        // For example, "<b>" grows from 3 to 9 characters.
        StringBuffer out = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    /**
     * Converts a missing class into NoClassDefFoundError during static logger setup.
     */
    static Class loadClass(String className){
        try{
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
