package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.ObjectUtils;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * Cell that displays the description of the item
 * 
 * 
 */
public class DescriptionCell extends NonSelectableTableCellAdapter {

    /**
     * This class' logger object.
     */
    private static final LogWrapper LOG = new LogWrapper((DescriptionCell.cachedClass == null) ? DescriptionCell.cachedClass = DescriptionCell
            .classForName("com.ixrotia.taglib.html.table.DescriptionCell") : DescriptionCell.cachedClass, "com.ixrotia.taglib.html.table");

    /**
     * Cached class reference used for the logger.
     */
    static Class cachedClass;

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
     * 
     */
    public String getCellHtml(final Map dynArgs) {

        // get description based on the interface passed in
        final UniquelyIdentifiable uniquelyIdentifiable = (UniquelyIdentifiable) dynArgs.get("cellData");
        
        String description = ObjectUtils.getDescription(uniquelyIdentifiable);
        // Empty or whitespace-only descriptions become a non-breaking space. Only non-blank text
        // is escaped, so the &nbsp; entity is written as is.
        description = StringUtils.isEmptyIgnoreWhitespace(description) ? "&nbsp;" : escapeHtml(description);

        // generate and return the HTML
        StringBuffer output = new StringBuffer();
        // The cell takes width 100% so the description column absorbs the spare table width.
        output.append("<td width=\"100%\" class=\"font-list-description\">").append(description).append("</td>");
        return output.toString();

    } // end getCellHtml method

    /**
     * Encodes the HTML special characters of a plain text value.
     * 
     * @param text
     *            text to encode
     * 
     * @return the encoded text
     */
    private static String escapeHtml(final String text) {

        // Escaping only grows the text: "a<b" (3 chars) becomes "a&lt;b" (6). The extra 16 covers
        // a few expansions before the buffer grows.
        StringBuffer buf = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    buf.append("&amp;");
                    break;
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '"':
                    buf.append("&quot;");
                    break;
                // The apostrophe is encoded too, so the text can also sit inside single-quoted
                // attributes.
                case '\'':
                    buf.append("&#39;");
                    break;
                // All other characters, including non-ASCII, pass through unchanged.
                default:
                    buf.append(c);
            }
        }
        return buf.toString();

    } // end escapeHtml method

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

} // end DescriptionCell class
