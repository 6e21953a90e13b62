package com.ixrotia.taglib.html.table;

import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * Cell class for generating the table column header that will represent item creation date; it answers the question : "When did
 * it get created?".
 * 
 * 
 */
public class CreatedDateHeader extends SortableHeader {

    /**
     * This class' logger object.
     */
    private static final LogWrapper LOG =
        new LogWrapper(
                (CreatedDateHeader.cachedClass == null) ? CreatedDateHeader.cachedClass = CreatedDateHeader
                        .classForName("com.ixrotia.taglib.html.table.CreatedDateHeader") : CreatedDateHeader.cachedClass,
                "com.ixrotia.taglib.html.table");

    // begin class instance declarations section

    /**
     * Specifies whether cell is sortable
     * 
     */
    boolean sortable = true;

    /**
     * Cached class reference used for the logger.
     */
    static Class cachedClass;

    // begin constructor section

    /**
     * Constructs the cell.
     * 
     * @param sortable
     *            true if this column is sortable, false if not sortable
     * @param url
     *            link to sort field
     */
    public CreatedDateHeader(final boolean sortable, final String url) {

        // pass params along to super's constructor
        super(url, 0);

        // remember which field is sortable
        this.sortable = sortable;

    } // end CreatedDateHeader(...) constructor

    // begin abstract method override section

    /**
     * Generates the HTML output representing the object's header column.
     * 
     * @param dynArgs
     *            arguments the dynamic arguments specified by table tag when generating the row cells
     * 
     * @return string needed to generate cell header, dynamic per call
     */
    public String getHeaderHtml(final Map dynArgs) {

        // declare output buffer
        StringBuffer output = new StringBuffer(250);

        // parse the map
        String currSort = (String) dynArgs.get("epi_sort_field");
        // When the column is sortable, both the sort field and the direction must be in dynArgs,
        // because equals is called on them. A non-sortable header never reads them.
        String dir = (String) dynArgs.get("epi_sort_direction");

        // begin constructing the header html string
        output.append("<th nowrap class=\"font-list-header\"");

        output.append(" valign=\"middle\"");
        // rowSpan and colSpan are inherited values.
        output.append(" rowspan=\"").append(rowSpan).append("\" colspan=\"").append(colSpan).append("\" ");
        output.append(getAlignmentHtml());
        output.append(">");

        // add a non-breaking space before the field name
        output.append("&nbsp;");

        // link is extended with "&", so it must already carry a query string. Clicking switches to
        // descending only when this column is currently sorted ascending. Any other state, another
        // column or descending, links to ascending.
        if (sortable) {

            // create the link for that field
            output.append("<a href=\"").append(link).append("&").append("epi_sort_field").append("=");
            // The comparisons below use this same key, which is how the header recognizes its own
            // column as the current sort.
            output.append("sort_by_creation_date");

            // create ascending or descending order depending on last sorting
            // done
            if (currSort.equals("sort_by_creation_date") && dir.equals("sort_ascending")) {

                // sort in descending order
                output.append("&").append("epi_sort_direction").append("=").append("sort_descending");

            } else {

                // sort in ascending order
                output.append("&").append("epi_sort_direction").append("=").append("sort_ascending");

            } // end if

            // check if pagination is involved and if so, append the page size
            Integer iPageSize = (Integer) dynArgs.get("epi_page_size");

            // add the page size if pagination used
            if (iPageSize != null) {
                // The page size is passed along so that re-sorting keeps the current page size. It
                // is left out when there is no pagination.
                output.append("&").append("epi_page_size").append("=").append(iPageSize.toString());
            } // end if

            // close off and display the link to the sorting action
            output.append("\" class=\"table-header\">Created");

            // show an image for the sort descending and ascending field
            if (currSort.equals("sort_by_creation_date") && dir.equals("sort_ascending")) {

                // sorted by this field in ascending with cursor on it
                output.append(SortableHeader.sortImageUp);

            } else if (currSort.equals("sort_by_creation_date") && dir.equals("sort_descending")) {

                // sorted by this field in descending mode with cursor on it
                output.append(SortableHeader.sortImageDown);

            } // end if

            // An arrow appears only when this column is the current sort field. Otherwise the link
            // text shows no arrow.
            output.append("</a>");

        } else {

            // display just the name of the column if not sortable
            output.append("Created");

        }

        // close off the HTML cell
        output.append("&nbsp;<br /><span class=\"font-table-header-tip\">&nbsp;");
        // The format tip is shown whether or not the column is sortable.
        output.append("mm/dd/yy");
        output.append("&nbsp;</span>");
        output.append("</th>");

        // return the generated HTML
        return output.toString();

    } // end getHeaderHtml method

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

} // end CreatedDateHeader class
