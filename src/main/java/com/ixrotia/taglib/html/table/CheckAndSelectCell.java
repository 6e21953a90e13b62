package com.ixrotia.taglib.html.table;

import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Cell that generates a row cell showing a leading check image (or a spacer), followed by a checkbox. The checkbox is checked if
 * the row's item is among the selected content. In read-only mode a check image is shown instead of the checkbox.
 * 
 * 
 */
public class CheckAndSelectCell extends SelectCell {

    /**
     * This class' logger object.
     */
    private static final LogWrapper LOG =
        new LogWrapper((CheckAndSelectCell.cachedClass == null) ? CheckAndSelectCell.cachedClass = CheckAndSelectCell
                .classForName("com.ixrotia.taglib.html.table.CheckAndSelectCell") : CheckAndSelectCell.cachedClass,
                "com.ixrotia.taglib.html.table");

    // begin class instance declarations section

    /**
     * List of UniquelyIdentifiable objects whose checkbox should be checked. Items are compared by UID.
     * 
     */
    protected List selectedContent;

    /**
     * A boolean specifying whether to display a check
     */
    protected boolean displayCheck;

    /**
     * An alt text attribute for use with the check image.
     */
    protected String altText;

    /**
     * Cached class reference used for the logger.
     */
    static Class cachedClass;

    // begin constructor section

    /**
     * Constructs a cell that generates a checkbox.
     * 
     * @param displayCheck
     *            true if a check image is displayed before the checkbox
     * @param altText
     *            a non-null string of alt text for the image
     * @param selectPrefix
     *            prefix for each checkbox to form a different group for select alls
     * @param selectedContent
     *            selected items, objects in this list will make their checkbox be checked
     */
    public CheckAndSelectCell(final boolean displayCheck, final String altText, final String selectPrefix, final List selectedContent) {

        // pass params along to super's constructor
        super(selectPrefix, true, false);

        // call top-level setter methods
        this.selectedContent = selectedContent;
        this.displayCheck = displayCheck;
        this.altText = altText;

    } // end CheckAndSelectCell(...) constructor

    /**
     * Constructs a cell that generates a checkbox, with no items initially selected.
     * 
     * @param displayCheck
     *            true if a check image is displayed before the checkbox
     * @param altText
     *            a non-null string of alt text for the image
     * @param selectPrefix
     *            prefix for each checkbox to form a different group for select alls
     */
    public CheckAndSelectCell(final boolean displayCheck, final String altText, final String selectPrefix) {

        // pass params along to other constructor
        this(displayCheck, altText, selectPrefix, new LinkedList());
    } // end CheckAndSelectCell(...) constructor

    /**
     * Produces the HTML that is the same for each row cell generated dynamically by this Cell class.
     * 
     * @param dynArgs
     *            arguments that are dynamically provided by the table tag for generating the row cells
     * 
     * @return HTML compliant string that can be inserted into output
     */
    public String getCellHtml(final Map dynArgs) {

        // retrieve the dynamic arguments
        int rowCount = ((Integer) dynArgs.get("numDisplayed")).intValue();
        // The cell data must implement UniquelyIdentifiable. Its UID is both the checkbox value
        // and the key matched against selectedContent.
        String uniqueId = ((UniquelyIdentifiable) dynArgs.get("cellData")).getUID();
        // isReadOnly must be present as a Boolean, or the unboxing throws NullPointerException.
        boolean isReadOnly = ((Boolean) dynArgs.get("isReadOnly")).booleanValue();

        // declare local variables
        StringBuffer output = new StringBuffer(150);
        String imagePath = HtmlUtils.getPath("portal.admin.image.path");

        // determine if the checkbox should be "checked" in the HTML
        boolean checked = false;
        // Every entry must be UniquelyIdentifiable. Matching compares UIDs, not instances, so a
        // different object with the same UID still checks the box. An empty list leaves every row
        // unchecked.
        Iterator iter = selectedContent.iterator();
        while (iter.hasNext()) {
            String unique = ((UniquelyIdentifiable) iter.next()).getUID();

            if (uniqueId.equals(unique)) {
                checked = true;
            } // end if

        } // end while loop

        // A 13x13 leading image is always written, either the check icon or a spacer, so rows line
        // up whether or not displayCheck is set.
        output.append("<td align=\"center\" nowrap>");
        output.append("<img src=\"").append(imagePath);
        if (displayCheck) {
            output.append("/icons/icon_soft_check_yes.gif\"");
            // altText is written between quotes exactly as given.
            output.append(" alt=").append("\"").append(altText).append("\"");
        } else {
            output.append("/misc/spacer.gif\"");
            output.append(" alt=\"\"");
        }

        // This image is self-closed, so the image or checkbox that follows is a separate element.
        output.append(" border=\"0\" width=\"13\" height=\"13\" />");

        // Read-only rows write no form field, so nothing for this row is submitted.
        if (isReadOnly) {

            /*
             * Just show an img
             */
            output.append("<img src=\"").append(imagePath).append("/icons/");

            if (checked) {
                output.append("icon_soft_check_yes.gif");
            } else {
                output.append("icon_soft_check_no.gif");
            } // end if/else

            // The img tag is left open here. The shared closing bracket below ends it.
            output.append("\" alt=\"\"");

        } else {

            /*
             * Add a checkbox if not read only
             */
            output.append("<input type=\"checkbox\" name=\"");
            // The name has the form prefix_row, for example "sel_4". The prefix also links the box
            // to the select-all group.
            output.append(cellPrefix).append("_").append(rowCount);
            output.append("\" value=\"").append(uniqueId).append("\"");

            // append the actual JavaScript that fires for the onClick event of each checkbox
            output.append(getOnClickHtml(rowCount));

            // determine if this item was previously selected
            if (checked) {

                /*
                 * add hidden field so that unchecking a previously selected item can be detected
                 */
                output.append(" checked>");
                // The hidden field is named by row only, for example "wasSelected_4", and carries
                // the UID. Comparing it with the submitted checkboxes shows which selected items
                // were unchecked.
                output.append("<input type=\"hidden\" name=\"wasSelected_");
                output.append(rowCount).append("\" value=\"").append(uniqueId).append("\"");

            }// end if previously selected

        }

        // Closes whichever tag is still open: the read-only image, the unchecked checkbox, or the
        // hidden field.
        output.append(">"); // close off the last tag
        output.append("</td>");
        // return the HTML string
        return output.toString();

    } // end getCellHtml method

    /**
     * Produces HTML for the "select all" cell for this cell type.
     * 
     * @param dynArgs
     *            arguments that are dynamically provided by the table tag for generating the row cells
     * 
     * @return HTML compliant string that can be inserted into output
     */
    public String getSelectAllCellHtml(final Map dynArgs) {

        // declare output buffer
        StringBuffer output = new StringBuffer(150);

        // generate the HTML
        output.append("<td align=\"center\" nowrap><img src=\"");
        // This uses the same 13x13 spacer as the row cells so the select-all box lines up with the
        // row checkboxes.
        output.append(HtmlUtils.getPath("portal.admin.image.path"));
        output.append("/misc/spacer.gif\" alt=\"\" border=\"0\" width=\"13\" height=\"13\" />");
        output.append("<input type=\"checkbox\" name=\"");
        output.append(getSelectAllCellName());
        // groupSelect receives cellPrefix, the same prefix used in the row checkbox names.
        output.append("\" onClick=\"groupSelect('").append(cellPrefix).append("')\">");
        output.append("</td>");

        // return the HTML
        return output.toString();

    } // end getSelectAllCellHtml method

    /**
     * Loads a class by name.
     * 
     * @param name
     *            class name for reference
     * 
     * @return the class object for the given name
     */
    static Class classForName(final String name) {

        try {

            return Class.forName(name);

        } catch (ClassNotFoundException ex) {

            // Turns the checked exception into an Error so the static LOG initializer can use this
            // without a try block.
            throw new NoClassDefFoundError(ex.getMessage());

        } // end try/catch

    } // end static classForName method

} // end CheckAndSelectCell
