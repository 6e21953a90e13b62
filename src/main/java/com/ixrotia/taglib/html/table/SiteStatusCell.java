package com.ixrotia.taglib.html.table;

import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.settings.Settings;
import com.ixrotia.site.Site;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * This class provides logic to display whether a Site is enabled or disabled.
 */
public class SiteStatusCell extends NonSelectableTableCellAdapter {
    private static final LogWrapper LOG = new LogWrapper(SiteStatusCell.class, "com.ixrotia.taglib.html.table");
    
    public SiteStatusCell() {
    }
    
    /**
     * Provides the HTML rendering of the contents of this cell. This includes an enabled/disabled icon
     * that represents whether the Site is enabled.
     * 
     * @param args Parameters needed for rendering this TableCell
     * @return the HTML rendering of the contents of this cell. This includes an enabled/disabled icon
     * that represents whether the Site is enabled.
     */
    public String getCellHtml(Map args) {
        Site site = (Site) args.get("cellData");
        // Stays false for a null site, a missing setting or any failure while reading settings, so
        // all of these show the disabled icon.
        boolean enabled = false;
        
        if (site != null) {
            try {
                Settings siteSettings = site.getSettings();
                // Boolean.valueOf gives true only for "true" in any letter case; null or any other
                // text counts as disabled.
                enabled = Boolean.valueOf(siteSettings.getSetting("Enabled")).booleanValue();
            } catch (Exception e) {
                LOG.error("Unable to check if Site, " + site.getTitle() + " is enabled.", e);
            }
        }
        
        StringBuffer buffer = new StringBuffer(150);
        buffer.append("<td align=\"center\">");
        buffer.append(enabled ? HtmlUtils.ENABLED_ICON_IMG_TAG : HtmlUtils.DISABLED_ICON_IMG_TAG);
        buffer.append("</td>");

        return buffer.toString();
    }
}
