/*
 * Renders a no-wrap cell holding the DNS name of the Site passed as "cellData", or a non-breaking
 * space when that name cannot be read.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.site.Site;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class SiteDNSNameCell extends NonSelectableTableCellAdapter {

	private static final LogWrapper LOG = new LogWrapper(loadClass("com.ixrotia.taglib.html.table.SiteDNSNameCell"), "com.ixrotia.taglib.html.table");
	  
 
    public String getCellHtml(Map parameters) {
        StringBuffer html = new StringBuffer(100);
        html.append("<td nowrap>");

        // Any exception, including one from a missing or non-Site value, is caught here and
        // replaced by the blank placeholder.
        try {
            html.append(((Site)parameters.get("cellData"))
                    .getDNSName());
        } catch (Exception e) {
            html.append("&nbsp;");
        }

        html.append("</td>");
        return html.toString();
    }
 
     static Class loadClass(String className){
   	 try{
   		 return Class.forName(className);
   	 } catch (ClassNotFoundException e){
   		 throw new NoClassDefFoundError(e.getMessage());
   	 }
    }
}
