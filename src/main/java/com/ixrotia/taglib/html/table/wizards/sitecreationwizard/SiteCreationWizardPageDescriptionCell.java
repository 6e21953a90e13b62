/*
 * Renders the description column of the site creation wizard's page table. A wizard page flagged
 * editable gets a textarea named epi_description that holds its encoded description. Any other row
 * shows the encoded description as plain text, read from either a Page or a wizard page.
 */
package com.ixrotia.taglib.html.table.wizards.sitecreationwizard;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.wizards.sitecreationwizard.SiteCreationWizard;
import com.ixrotia.page.Page;
import com.ixrotia.taglib.html.table.NameCell;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class SiteCreationWizardPageDescriptionCell extends NameCell
{
    private String locationID;
    private static final LogWrapper LOG = new LogWrapper(SiteCreationWizardPageDescriptionCell.cachedClass == null ? (SiteCreationWizardPageDescriptionCell.cachedClass = loadClass("com.ixrotia.taglib.html.table.wizards.sitecreationwizard.SiteCreationWizardPageDescriptionCell")) : SiteCreationWizardPageDescriptionCell.cachedClass, "com.ixrotia.taglib.html.table.wizards.sitecreationwizard");
    
    public SiteCreationWizardPageDescriptionCell(String locationID)
    {
        // NameCell receives the bold list style, but getCellHtml writes its own class attributes.
        super(null, null, false, "font-list-item-bold");
        this.locationID = locationID;
    }

    public String getCellHtml(Map args)
    {
        // cellData must be a Page or a SiteCreationWizard.Page; any other type reaches a cast in
        // the read-only branch and throws ClassCastException.
        Object page = args.get("cellData");

        StringBuffer buffer = new StringBuffer(150); 

        if(page instanceof SiteCreationWizard.Page && ((SiteCreationWizard.Page)page).isEditable())
        {
            buffer.append("<td> <textarea");
            buffer.append(" class=\"").append("font-form-item").append("\"");
            // The textarea is 60 columns by 3 rows, with soft wrapping.
            buffer.append(" name=\"").append("epi_description").append("\" cols=\"60\" wrap= \"VIRTUAL\" rows=\"3\" >"); //rows hard coded to 3, cols to 60
            buffer.append(StringUtils.encodeXMLText(((SiteCreationWizard.Page)page).getDescription())).append("</textarea></td>");

            // Returns early because the textarea cell is already closed; the shared " &nbsp;</td>"
            // tail applies only to the read-only branch.
            return buffer.toString();        
        }
        else
        {
            buffer.append("<td");
            buffer.append(" class=\"").append("font-list-description").append("\"");
            buffer.append(">&nbsp;");

            // Page is tested first; everything else is treated as a wizard page.
            if(page instanceof Page)
            {
                buffer.append(StringUtils.encodeXMLText(((Page)page).getDescription()));
            }
            else
            {
                buffer.append(StringUtils.encodeXMLText(((SiteCreationWizard.Page)page).getDescription()));
            }
        }
        buffer.append(" &nbsp;</td>");

        return buffer.toString();        
    }



    static Class cachedClass;
    
    /**
     * Resolves the class for the logger, converting ClassNotFoundException into
     * NoClassDefFoundError.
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
