package com.ixrotia.taglib.html.table;

import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * This TableCell is like the NameCell that it extends, only it is used to display a site name. Therefore it attempts to retrieve a UID from the table and get the name of a site object with said UID.
 */
public class SiteNameCell extends NameCell {

	private static final LogWrapper LOG = new LogWrapper(loadClass("com.ixrotia.taglib.html.table.SiteNameCell"), "com.ixrotia.taglib.html.table");
	 
	/**
	 * A details link is rendered only when baseDetailsLink is non-null and detailable is true.
	 */
	public SiteNameCell(String baseDetailsLink, String targetFrame, boolean detailable) {
        super(baseDetailsLink, targetFrame, detailable, null);
    }
    
    /**
     * No link target and not detailable, so only the plain title is shown.
     */
    public SiteNameCell() {
        this(null, null, false);
    }
    
    public String getCellHtml(Map parameters) {
        // cellData here is a Map.Entry whose value is a String array, and its first element is the
        // site UID. An empty array throws ArrayIndexOutOfBoundsException.
        Map.Entry entry = (Map.Entry)parameters.get("cellData");
        
        String siteId = ((String[])entry.getValue())[0];
        String siteTitle = null;
        
        try {
        	// Only UIDException is caught. A UID that resolves to a non-Site object throws
        	// ClassCastException.
        	siteTitle = ((Site)UIDRegistry.getInstance().getObjectFromUID(siteId)).getTitle();
        } catch(UIDException uide) {
        	LOG.info("could not retrieve the site object from its UID: " + siteId);
            // An unresolvable UID returns an empty string, so no td is written for this row.
            return "";
        }

        StringBuffer html = new StringBuffer(150);
        // "topCells" must be present as a Boolean, or unboxing throws NullPointerException.
        boolean firstCell = ((Boolean)parameters.get("topCells")).booleanValue();
        
        html.append("<td");

        if (cellCss != null) {
            html.append(" class=\"").append(cellCss).append("\"");
        }
        
        html.append(" nowrap>");
        html.append("&nbsp;");
        
        if (baseDetailsLink != null && detailable) {
            // As in NameCell, the site UID is set as the epi_itemUID parameter of the escaped link.
            html.append("<a href=\"").append(escapeHtml(HtmlUtils.replaceParameterValue(baseDetailsLink, "epi_itemUID", siteId))).append("\" class=\"list\"");

            if (baseDetailsTarget != null) {
                html.append(" target=\"").append(baseDetailsTarget).append("\"");
            }

            html.append(">");
        }
        
        html.append(escapeHtml(siteTitle));
        
        if (baseDetailsLink != null && detailable) {
            html.append("</a>");
        }    
        
        html.append(" &nbsp;</td>");

        return html.toString();
    }

    /**
     * Escapes the five HTML-significant characters. For example, "It's" becomes "It&#39;s". A null
     * input returns null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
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
    static Class loadClass(String className){
        try{
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
