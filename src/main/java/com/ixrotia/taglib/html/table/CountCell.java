package com.ixrotia.taglib.html.table;

import com.ixrotia.common.website.RepositoryUtils;
import com.ixrotia.navigation.Menu;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.site.Site;
import com.ixrotia.template.Template;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * Displays count for relevant objects (templates, menus and portal bean descriptors).
 * 
 * 
 */
public class CountCell extends NonSelectableTableCellAdapter {

    /**
     * This class' logger object.
     */
    private static final LogWrapper LOG = new LogWrapper((CountCell.cachedClass == null) ? CountCell.cachedClass = CountCell
            .classForName("com.ixrotia.taglib.html.table.CountCell") : CountCell.cachedClass, "com.ixrotia.taglib.html.table");

    // begin class instance declarations section

    /**
     * Site object where search repository is scoped.
     */
    Site site = null;

    /**
     * Context for search repository.
     */
    String context = null;

    /**
     * Cached class reference used for the logger.
     */
    static Class cachedClass;

    // begin constructor section

    /**
     * Constructs the cell with no site and the system context.
     */
    public CountCell() {

        // call other constructor with default args
        this(null, "epi_context_system");

    } // end CountCell() constructor

    /**
     * 
     * @param site
     *            site object to scope search repository if site-level
     * @param context
     *            context for the search repository
     */
    public CountCell(final Site site, final String context) {

        // passing in site object is optional
        this.site = site;
        // site may be null. The no-argument constructor passes null with "epi_context_system".
        this.context = context;

    }

    /**
     * Generates the HTML used to populate <TD> cell of each row in the table.
     * 
     * @param dynArgs
     *            arguments that are dynamically provided by the table tag for generating the row cells
     * 
     * @return HTML compliant string that can be inserted into output
     * 
     * @see com.ixrotia.taglib.html.table.NonSelectableTableCellAdapter#getCellHtml(java.util.Map)
     * 
     */
    public String getCellHtml(final Map dynArgs) {

        // get the count based on the type of the cell data
        Object cellData = dynArgs.get("cellData");
        // Cell data that is none of the three types, including null, shows a count of 0.
        int count = 0;
        if (cellData instanceof Template) {
            // Template counts are scoped by the site and context given to the constructor.
            count = RepositoryUtils.getStyleCount(((Template) cellData).getUID(), site, context);
        } else if (cellData instanceof Menu) {
            // The menu item count uses only the UID. Site and context do not apply.
            count = RepositoryUtils.getMenuItemCount(((Menu) cellData).getUID());
        } else if (cellData instanceof PortalBeanDescriptor) {
            count = RepositoryUtils.getModuleCount(((PortalBeanDescriptor) cellData).getUID(), site, context);
        } // end if/else

        // generate and return the HTML
        StringBuffer output = new StringBuffer();
        output.append("<td align=\"center\">").append(count).append("</td>");
        return output.toString();

    } // end getCellHtml method

    /**
     * Turns the checked exception into an Error so the static LOG initializer can use this without
     * a try block.
     */
    static Class classForName(final String name) {

        try {

            return Class.forName(name);

        } catch (ClassNotFoundException ex) {

            throw new NoClassDefFoundError(ex.getMessage());

        } // end try/catch

    } // end static classForName method

} // end CountCell class
