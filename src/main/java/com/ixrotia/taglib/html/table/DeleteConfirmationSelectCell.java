package com.ixrotia.taglib.html.table;

import com.ixrotia.authorization.Permissionable;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * Cell class that generates a checkbox if the current user is permitted to edit/delete the item. Otherwise, a red "*" is
 * displayed instead.
 * 
 * 
 */
public class DeleteConfirmationSelectCell extends SelectableTableCellAdapter {

    /**
     * This class' logger object.
     */
    private static final LogWrapper LOG =
        new LogWrapper((DeleteConfirmationSelectCell.cachedClass == null) ? DeleteConfirmationSelectCell.cachedClass = DeleteConfirmationSelectCell
                .classForName("com.ixrotia.taglib.html.table.DeleteConfirmationSelectCell") : DeleteConfirmationSelectCell.cachedClass,
                "com.ixrotia.taglib.html.table");

    /**
     * Constructs the cell.
     * 
     * @param prefix
     *            prefix for each checkbox
     * @param currentUser
     *            user who is currently logged in
     */
    public DeleteConfirmationSelectCell(final String prefix, final Entity currentUser) {

        // set groupable flag and default state to true
        super(prefix, true, true);
        // super receives defaultState true, so every checkbox this cell shows starts checked.
        // currentUser is the entity that showCheckbox authorizes.
        this.currentUser = currentUser;

    } // end DeleteConfirmationSelectCell(...) constructor

    /**
     * Produces the HTML that is the same for each row cell generated dynamically by this Cell class.
     * 
     * @param dynArgs
     *            arguments that are dynamically provided by the table tag for generating the row cells
     * 
     * @return HTML compliant string that can be inserted into output
     */
    public String getCellHtml(final Map dynArgs) {

        /*
         * Retrieve dynamic arguments
         */
        int rowCount = ((Integer) dynArgs.get("numDisplayed")).intValue();
        // Null cell data gets the asterisk without calling showCheckbox.
        UniquelyIdentifiable cellData = (UniquelyIdentifiable) dynArgs.get("cellData");

        /*
         * Declare output buffer and local variables
         */
        StringBuffer output = new StringBuffer(150);

        /*
         * Open <TD> cell
         */
        output.append("<td align=\"center\">");

        /*
         * Decide whether to show the checkbox or an asterisk (*)
         */
        if (cellData != null && showCheckbox(cellData)) {

            /*
             * Show checkbox
             */
            output.append("<input type=\"checkbox\" name=\"");
            // The name includes both the UID and the row: prefix "del", UID "abc", row 2 gives
            // "del_abc_2". The prefix matches the one passed to groupSelect.
            output.append(cellPrefix).append("_").append(cellData.getUID()).append("_").append(rowCount);
            output.append("\" value=\"").append(cellData.getUID()).append("\"").append(getOnClickHtml(rowCount));

            /*
             * Decide whether to show the checkbox checked
             */
            output.append((defaultState ? " checked" : "")).append(">");

        } else {

            /*
             * Show red asterisk (*)
             */
            output.append("<span class=\"color-alert\">*</span>");

        } // end if/else

        /*
         * Close the <TD> cell
         */
        output.append("</td>");

        /*
         * return the HTML string
         */
        return output.toString();

    } // end getCellHtml method

    /**
     * Determine whether this cell should be shown
     * 
     * @param item
     *            item that will be deleted
     * 
     * @return true if cell should show checkbox
     */
    protected boolean showCheckbox(final UniquelyIdentifiable item) {

        /*
         * Declare return value
         */
        boolean show = false;

        // Items that are not Permissionable skip the check and always get a checkbox.
        if (item instanceof Permissionable) {

            // Any exception from the check is logged and leaves show false, so that row shows the
            // asterisk instead of a checkbox.
            try {

                /*
                 * Determine if user is allowed or not allowed to edit/delete the item
                 */
                show = AuthorizationUtils.isAuthorized((Permissionable) item, currentUser,
                        AuthorizationDictionary.SYSTEM_CONTEXT, "can_edit_delete");

            } catch (Exception ex) {

                // The message names the user and the item UID so the failed check can be traced.
                DeleteConfirmationSelectCell.LOG.error(new StringBuffer().append("DeleteConfirmationSelectCell.showCheckbox: ")
                        .append("Unable to determine if User, ").append(EntityUtils.getLogName(currentUser))
                        .append(", is permitted to delete item with UID, ").append(item.getUID()).append(".").toString(), ex);

            } // end try/catch

        } else {

            /*
             * Show checkbox for non-permissionable items
             */
            show = true;

        } // end if/else

        /*
         * Return outcome
         */
        return show;

    } // end showCheckbox method

    /**
     * Produces HTML for the "select all" cell for this cell type.
     * 
     * @param dynArgs
     *            arguments that are dynamically provided by the table tag for generating the row cells
     * 
     * @return HTML compliant string that can be inserted into output
     */
    public String getSelectAllCellHtml(final Map dynArgs) {

        // declare output buffer and local variables
        StringBuffer output = new StringBuffer(150);

        // generate the HTML for the checkbox
        output.append("<td align=\"center\" nowrap>");
        // The select-all box passes the same cellPrefix to groupSelect as the row checkbox names
        // use.
        output.append("<input type=\"checkbox\" name=\"").append(getSelectAllCellName());
        output.append("\" onClick=\"groupSelect('").append(cellPrefix).append("')\">");
        output.append("</td>");

        // return the HTML generated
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

        // Turns the checked exception into an Error so the static LOG initializer can use this
        // without a try block.
        try {

            return Class.forName(name);

        } catch (ClassNotFoundException ex) {

            throw new NoClassDefFoundError(ex.getMessage());

        } // end try/catch

    } // end static classForName method

    /**
     * Set only by the constructor and read by showCheckbox.
     */
    protected Entity currentUser;

    protected static String imagePath;

    protected static String spacerImage;

    /**
     * Cached class reference used for the logger.
     */
    static Class cachedClass;

    static {
        // This runs once when the class loads. The path is shared by all instances and is not read
        // again.
        DeleteConfirmationSelectCell.imagePath = HtmlUtils.getPath("portal.admin.image.path");
        // The spacer path is the image path plus "/misc/spacer.gif": "/images" gives
        // "/images/misc/spacer.gif".
        DeleteConfirmationSelectCell.spacerImage = new StringBuffer().append(DeleteConfirmationSelectCell.imagePath)
                .append("/misc/spacer.gif").toString();
    } // end static initializer

} // end DeleteConfirmationSelectCell class
