package com.ixrotia.taglib.html.table;

import com.ixrotia.common.website.SiteUtils;
import com.ixrotia.site.Site;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * Cell class that generates a checkbox if there are no child sites for this site.
 * 
 * 
 */
public class DeleteSiteSelectCell extends SelectCell {

    /**
     * This class' logger object.
     */
    private static final LogWrapper LOG =
        new LogWrapper((DeleteSiteSelectCell.cachedClass == null) ? DeleteSiteSelectCell.cachedClass = DeleteSiteSelectCell
                .classForName("com.ixrotia.taglib.html.table.DeleteSiteSelectCell") : DeleteSiteSelectCell.cachedClass,
                "com.ixrotia.taglib.html.table");

    /**
     * Cached class reference used for the logger.
     */
    static Class cachedClass;

    /**
     * Constructs the cell.
     * 
     * @param prefix
     *            prefix for each checkbox
     */
    public DeleteSiteSelectCell(final String prefix) {

        // set groupable flag to true
        super(prefix, true, false);

    } // end DeleteSiteSelectCell(...) constructor

    /**
     * Produces the HTML that is the same for each row cell generated dynamically by this Cell class.
     * 
     * @param dynArgs
     *            arguments that are dynamically provided by the table tag for generating the row cells
     * 
     * @return HTML compliant string that can be inserted into output
     */
    public String getCellHtml(final Map dynArgs) {

        // declare output buffer and local variables
        StringBuffer output = new StringBuffer(150);

        // get the site from dynArgs
        Site site = (Site) dynArgs.get("cellData");
        // The cell data must be a Site. Sites with child sites get an empty cell with no checkbox,
        // so they cannot be selected here.
        if (SiteUtils.hasChildSites(site)) {

            output.append("<td align=\"center\">&nbsp;</td>");

        } else {

            // Sites without child sites get the standard SelectCell checkbox, built with groupable
            // true and default state false from the constructor.
            output.append(super.getCellHtml(dynArgs));

        } // end if/else
        // return the HTML string
        return output.toString();

    } // end getCellHtml method

    /**
     * Loads a class by name.
     * 
     * @param name
     *            class name for reference
     * 
     * @return the class object for the given name
     */
    static Class classForName(final String name) {

        // Turns the checked exception into an Error so the static LOG initializer can use this
        // without a try block.
        try {

            return Class.forName(name);

        } catch (ClassNotFoundException ex) {

            throw new NoClassDefFoundError(ex.getMessage());

        } // end try/catch

    } // end static classForName method

} // end DeleteSiteSelectCell class
