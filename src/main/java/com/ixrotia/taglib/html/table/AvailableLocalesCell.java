package com.ixrotia.taglib.html.table;

import com.garderen.portal.log.LogWrapper;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows available locales for this system.
 * 
 * 
 */
public class AvailableLocalesCell extends SystemLanguageCell {

    /**
     * This class' logger object.
     */
    private static final LogWrapper LOG =
        new LogWrapper((AvailableLocalesCell.cachedClass == null) ? AvailableLocalesCell.cachedClass = AvailableLocalesCell
                .classForName("com.ixrotia.taglib.html.table.AvailableLocalesCell")
                : AvailableLocalesCell.cachedClass, "com.ixrotia.taglib.html.table");

    // begin class instance declarations section

    /**
     * List of selected content
     */
    protected List selectedContent = new LinkedList();

    /**
     * Cached class reference used for the logger.
     */
    static Class cachedClass;

    // begin constructor section

    /**
     * Constructs the cell.
     * 
     * @param checkPrefix
     *            prefix for each checkbox
     * @param groupSelect
     *            true if includes select all, false if not
     * @param defaultState
     *            specifies whether the items are initially checked
     */
    public AvailableLocalesCell(final String checkPrefix, final boolean groupSelect, final boolean defaultState) {

        // pass params along to super's constructor
        super(checkPrefix, groupSelect, defaultState);

    } // end AvailableLocalesCell constructor

    // begin abstract method overrides section

    /**
     * Produces the HTML that is the same for each row cell generated dynamically by this Cell class.
     * 
     * @param dynArgs
     *            arguments that are dynamically provided by the table tag for generating the row cells
     * 
     * @return HTML compliant string that can be inserted into output
     */
    public String getCellHtml(final Map dynArgs) {

        // The cell data for this column must be a Locale. Its toString form, such as "en_US",
        // becomes the checkbox value that is submitted.
        Locale locale = (Locale) dynArgs.get("cellData");
        StringBuffer output = new StringBuffer(150);
        // numDisplayed must be present as an Integer, or the unboxing throws NullPointerException.
        // It makes each checkbox name unique under the prefix: prefix "loc" on row 3 gives
        // "loc_3".
        int rowCount = ((Integer) dynArgs.get("numDisplayed")).intValue();
        String isChecked = "";
        String cellName = cellPrefix;

        output.append("<td align=\"center\"><input type=\"checkbox\" name=\"");
        output.append(cellPrefix).append("_").append(rowCount);
        output.append("\" value=\"");
        output.append(locale.toString());
        output.append("\"");
        // The superclass onClick attribute goes inside the input tag, so it must come before the
        // closing bracket below.
        output.append(getOnClickHtml(rowCount));
        output.append(">");
        output.append("</td>");

        // return the HTML string
        return output.toString();

    } // end getCellHtml method

    /**
     * Turns the checked ClassNotFoundException into an Error so the LOG field initializer can call
     * this without a try block.
     */
    static Class classForName(final String name) {

        try {

            return Class.forName(name);

        } catch (ClassNotFoundException ex) {

            throw new NoClassDefFoundError(ex.getMessage());

        } // end try/catch

    } // end static classForName method

} // end AvailableLocalesCell class
