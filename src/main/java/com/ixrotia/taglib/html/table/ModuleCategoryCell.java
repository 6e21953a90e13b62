/*
 * Renders a centered table cell with the display category title of the module given as "cellData".
 * The category is looked up either server-wide or within one site, depending on the context string
 * set at construction. Modules found in the optional faded list are shown with a dimmed style
 * class.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.categories.DisplayCategory;
import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import com.garderen.portal.log.LogWrapper;

import java.util.List;
import java.util.Map;

public class ModuleCategoryCell extends NonSelectableTableCellAdapter {
    private static final LogWrapper LOG = new LogWrapper(ModuleCategoryCell.class, "com.ixrotia.taglib.html.table");

    /**
     * Site whose categories are searched; it is only read in the "epi_context_site" context, and
     * an empty value there yields no category.
     */
    protected String siteID;
    protected String context;

    /**
     * Modules to render dimmed, matched with List.contains and so by the module's equals; null
     * means no module is dimmed.
     */
    protected List fadedList;
    
    public ModuleCategoryCell(String siteID, String context) {
        this(siteID, context, null);
    }
    
    public ModuleCategoryCell(String siteID, String context, List fadedList) {
        this.siteID = siteID;
        this.context = context;
        this.fadedList = fadedList;
    }
    
    
    public String getCellHtml(Map args) {
        PortalBean module = (PortalBean)args.get("cellData");
        DisplayCategory cat = null;

        if (module != null) {
            // The system context is checked first, so the site ID plays no part whenever the
            // context is "epi_context_system".
            if ("epi_context_system".equals(this.context)) {
                cat = DisplayCategoryManager.getInstance().getCategoryInServerByModuleID(module.getUID());
            } else if (!StringUtils.isEmpty(siteID) && "epi_context_site".equals(this.context)) {
                cat = DisplayCategoryManager.getInstance().getCategoryByModuleID(module.getUID(), siteID);
            }
        }
        
        // no category is found for a missing module, an unknown context or an empty site
        String catTitle = cat != null ? cat.getTitle() : "";
        
        StringBuffer buffer = new StringBuffer(150);
        buffer.append("<td align=\"center\"");
        if (fadedList != null && fadedList.contains(module)) {
            buffer.append(" class=\"font-dimmed\"");
        }

        // The title is XML-encoded, so characters such as < or & in a category title show as text;
        // an empty title gives an empty cell.
        buffer.append(">").append(StringUtils.encodeXMLText(catTitle)).append("</td>");
        return buffer.toString();
    }
}
