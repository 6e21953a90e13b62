package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * Cell class for generating the table row that will display item creation date; it answers the question : "When did it get
 * created?".
 * 
 * 
 */
public class CreatedDateCell extends NonSelectableTableCellAdapter {

    /**
     * This class' logger object.
     */
    private static final LogWrapper LOG =
        new LogWrapper((CreatedDateCell.cachedClass == null) ? CreatedDateCell.cachedClass = CreatedDateCell
                .classForName("com.ixrotia.taglib.html.table.CreatedDateCell") : CreatedDateCell.cachedClass,
                "com.ixrotia.taglib.html.table");

    /**
     * Cached class reference used for the logger.
     */
    static Class cachedClass;

    /**
     * Produces the HTML that is the same for each row cell generated dynamically by this Cell class.
     * 
     * @param dynArgs
     *            arguments that are dynamically provided by the table tag for generating the row cells
     * 
     * @return HTML compliant string that can be inserted into output
     */
    public String getCellHtml(final Map dynArgs) {

        StringBuffer output = new StringBuffer(150);
        UniquelyIdentifiable bean = (UniquelyIdentifiable) dynArgs.get("cellData");
        String creationDate = null;

        output.append("<td align=\"center\">");

        // Only beans with a created-date field are formatted. Other beans, and an empty formatted
        // date, fall through to a non-breaking space so the cell is never empty.
        if (com.ixrotia.common.website.ObjectUtils.hasCreatedDateField(bean)) {
            // The header column shows the format tip mm/dd/yy above these values.
            creationDate = com.ixrotia.common.DateUtils.dateTommddyy(com.ixrotia.common.website.ObjectUtils
                    .getCreatedDate(bean));
        }
        if (StringUtils.isEmpty(creationDate)) {
            creationDate = "&nbsp;";
        }

        output.append(creationDate).append("</td>");

        // return the HTML string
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

} // end CreatedDateCell class
