/*
 * Renders the title column of the site creation wizard's page table. An editable wizard page gets
 * a text field named epi_title, holding its encoded title, and a hidden epi_vmguid field carrying
 * the page key. Other rows show the encoded title as bold, non-wrapping text.
 */
package com.ixrotia.taglib.html.table.wizards.sitecreationwizard;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.wizards.sitecreationwizard.SiteCreationWizard;
import com.ixrotia.page.Page;
import com.ixrotia.taglib.html.table.NameCell;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class SiteCreationWizardPageTitleCell extends NameCell
{
    private String locationID;
    private static final LogWrapper LOG = new LogWrapper(SiteCreationWizardPageTitleCell.cachedClass == null ? (SiteCreationWizardPageTitleCell.cachedClass = loadClass("com.ixrotia.taglib.html.table.wizards.sitecreationwizard.SiteCreationWizardPageTitleCell")) : SiteCreationWizardPageTitleCell.cachedClass, "com.ixrotia.taglib.html.table.wizards.sitecreationwizard");
    
    public SiteCreationWizardPageTitleCell(String locationID)
    {
        // No style is passed to NameCell; getCellHtml writes its own class attributes.
        super(null, null, false, null);
        this.locationID = locationID;
    }

    public String getCellHtml(Map args)
    {
        // cellData must be a Page or a SiteCreationWizard.Page; any other type fails at a cast.
        Object page = args.get("cellData");

        StringBuffer buffer = new StringBuffer(150);

        if(page instanceof SiteCreationWizard.Page && ((SiteCreationWizard.Page)page).isEditable())
        {
            buffer.append("<td> <input");
            buffer.append(" class=\"").append("font-form-item").append("\"");
            // The field displays 30 characters and accepts at most 150.
            buffer.append(" type=\"text\" name=\"").append("epi_title").append("\" size=\"30\" value=\"");
            buffer.append(StringUtils.encodeXMLText(((SiteCreationWizard.Page)page).getTitle())).append("\" maxlength=\"150\" /> ");
            // The hidden field sends the wizard page key along with the edited title when the form
            // is submitted.
            buffer.append("<input type=\"hidden\" name=\"").append("epi_vmguid").append("\" value=\"").append(((SiteCreationWizard.Page)page).getKey()).append("\" /> </td>");
            
            // Returns early because this cell is already closed; only the read-only branch gets
            // the shared tail.
            return buffer.toString();        
        }
        else
        {

            buffer.append("<td");
            buffer.append(" class=\"").append("font-list-item-bold").append("\"");
            buffer.append(" nowrap>&nbsp;");
            // Page is checked first; anything else is cast to a wizard page.
            if(page instanceof Page)
            {
                buffer.append(StringUtils.encodeXMLText(((Page)page).getTitle()));
            }
            else
            {
                buffer.append(StringUtils.encodeXMLText(((SiteCreationWizard.Page)page).getTitle()));
            }
        }

        buffer.append(" &nbsp;</td>");

        return buffer.toString();        
    }

    static Class cachedClass;
    
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError while initializing the logger.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
