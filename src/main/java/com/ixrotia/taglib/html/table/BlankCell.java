package com.ixrotia.taglib.html.table;

import java.util.Map;

/**
 * Blank Cell.
 * 
 * 
 */
public class BlankCell extends NonSelectableTableCellAdapter {

    /**
     * True if cell displays two dashes rather than &nbsp, false if not.
     */
    boolean showDashes = false;

    /**
     * Constructs this cell
     * 
     */
    public BlankCell() {

        // perform default construction
        this(false);

    } // end BlankCell() constructor

    /**
     * Constructs this cell
     * 
     * @param showDashes
     *            if true, displays two dashes instead of a non-breaking space
     */
    public BlankCell(final boolean showDashes) {

        // initialize OIVs
        this.showDashes = showDashes;

    } // end BlankCell(...) constructor

    /**
     * Produces the HTML that is the same for each row cell generated dynamically by this Cell class.
     * 
     * @param dynArgs
     *            arguments that are dynamically provided by the table tag for generating the row cells
     * 
     * @return HTML compliant string that can be inserted into output
     */
    public String getCellHtml(final Map dynArgs) {

        // generate and return the HTML
        return new StringBuffer().append("<td align=\"center\">").append(showDashes ? "--" : "&nbsp;").append("</td>")
                .toString();

    } // end getCellHtml method

} // end BlankCell class
