/*
 * Renders a centered table cell showing whether the row's object, read from "cellData" as a
 * UniquelyIdentifiable, is used in sites other than the configured one. The icon markup is built
 * once when the class loads, from the admin image path, and all instances share it. getCellHtml
 * starts from a blank spacer and switches to the other-sites icon only when the repository lookup
 * answers yes. A failed lookup is logged and leaves the spacer.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.RepositoryUtils;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class SharingCell extends NonSelectableTableCellAdapter {

	private static final LogWrapper LOG = new LogWrapper (loadClass("com.ixrotia.taglib.html.table.SharingCell"), "com.ixrotia.taglib.html.table");
	     
    protected Site site;
    
    /**
     * Built during class initialization, so the image path is read once per class load rather than
     * on each render.
     */
    protected static final String otherSitesIcon =
        new StringBuffer()
        .append("<img src='")
        .append(HtmlUtils.getPath("portal.admin.image.path"))
        .append("/icons/icon_used_yes.gif' border='0' width='18' height='18' alt='Used in Other Sites'/>")
        .toString();
    
    protected static final String inIcon =
        new StringBuffer()
        .append("<img src='")
        .append(HtmlUtils.getPath("portal.admin.image.path"))
        .append("/icons/icon_used_in.gif' border='0' width='18' height='18' alt='Shared: In'/>")
        .toString();
    
    protected static final String outIcon =
        new StringBuffer()
        .append("<img src='")
        .append(HtmlUtils.getPath("portal.admin.image.path"))
        .append("/icons/icon_used_out.gif' border='0' width='18' height='18' alt='Shared: Out'/>")
        .toString();
    
    protected static final String inOutIcon =
        new StringBuffer()
        .append("<img src='")
        .append(HtmlUtils.getPath("portal.admin.image.path"))
        .append("/icons/icon_used_in_out.gif' border='0' width='18' height='18' alt='Shared: In & Out'/>")
        .toString();
    
    protected static final String emptyIcon =
        new StringBuffer()
        .append("<img src='")
        .append(HtmlUtils.getPath("portal.admin.image.path"))
        .append("/misc/spacer.gif' border='0' width='18' height='18' alt=''/>")
        .toString();

    /**
     * A null site is accepted. It makes the cell ask whether the object is used in any site at
     * all.
     */
    public SharingCell(Site site) {
        this.site = site;
    }
    
    public String getCellHtml(Map parameters) {
        UniquelyIdentifiable obj = (UniquelyIdentifiable)parameters.get("cellData");
        
        // The spacer is the result both when the answer is no and when the repository lookup
        // fails.
        String iconImg = emptyIcon;
        
        try {
	        // With a site, usage is checked relative to that site. Without one, the next branch
	        // checks usage anywhere, so only one lookup runs per call.
	        if (site != null && RepositoryUtils.isUsedInOtherSites(obj.getUID(), site)) {
	            iconImg = otherSitesIcon;
	        } else if (site == null && RepositoryUtils.isUsedInAnySite(obj.getUID())) {
	            iconImg = otherSitesIcon;
	        }
        } catch (RepositoryException re) {
        		// The exception is logged and then swallowed, so one failed lookup still produces
        		// a cell instead of breaking the whole table.
        		LOG.warning(new StringBuffer()
						.append("SharingCell.getCellHtml: Unable to check Site usage for object with UID, ")
	                    .append(obj.getUID())
	                    .append(".").toString());
        }

        StringBuffer html = new StringBuffer(200);
        html.append("<td align=\"center\">");
        html.append(iconImg);
        html.append("</td>");

        return html.toString();
    }
     /**
      * Turns a missing class into NoClassDefFoundError, which then surfaces while the static
      * logger field is being initialized.
      */
     static Class loadClass(String className){
           try{
               return Class.forName(className);
           } catch (ClassNotFoundException e){
               throw new NoClassDefFoundError(e.getMessage());
           }
       }
}
