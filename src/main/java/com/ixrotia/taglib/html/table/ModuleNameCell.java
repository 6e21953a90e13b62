/*
 * Builds the HTML for one table cell that shows a module's title, set in bold and kept from
 * wrapping. When a base details link is set and the row is detailable, the title is wrapped in a
 * link that carries the item's UID. Modules that lack the admin edit view also get an extra query
 * parameter on that link.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.ObjectUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class ModuleNameCell extends NameCell {
    private static final LogWrapper LOG = new LogWrapper(ModuleNameCell.class, "com.ixrotia.taglib.html.table");

    protected Entity user;

    public ModuleNameCell(String baseDetailsLink, String baseDetailsTarget, boolean detailable, Entity user) {
        super(baseDetailsLink, baseDetailsTarget, detailable);
        this.user = user;
    }

    public String getCellHtml(Map args) {
        // The "cellData" entry must be a PortalBean as well as UniquelyIdentifiable; any other
        // object fails the cast below with a ClassCastException.
        UniquelyIdentifiable ui = (UniquelyIdentifiable)args.get("cellData");
        StringBuffer buffer = new StringBuffer(150);
        
        PortalBean bean = (PortalBean)ui;

        // modules without an admin edit view hide the module detail view
        String repressDetails = "";
        boolean supportsView = bean.supportsView("ADMIN_BEAN_EDIT_VIEW");
        if (!supportsView) {
            repressDetails = "&repressView=module_detail";
        }

        buffer.append("<td class=\"font-list-item-bold\" nowrap>&nbsp;");
        // This same condition is checked again before the closing tag, so the anchor element
        // always opens and closes as a pair.
        if (baseDetailsLink != null && detailable) {
            buffer.append("<a href=\"");
            buffer.append(HtmlUtils.replaceParameterValue(baseDetailsLink, "epi_itemUID", ui.getUID()));
            buffer.append(repressDetails);
            buffer.append("\" class=\"list\"");
            if(baseDetailsTarget != null)
                buffer.append(" target=\"").append(baseDetailsTarget).append("\"");            
            buffer.append(">");
        }
        String title = ObjectUtils.getTitle(ui);
        // The title is XML-encoded before output; a null title leaves the cell with only its
        // padding spaces.
        buffer.append(title != null ? StringUtils.encodeXMLText(title) : "");
        if (baseDetailsLink != null && detailable) 
            buffer.append("</a>");
        buffer.append(" &nbsp;</td>");
        return buffer.toString();
    }
}
