package com.ixrotia.taglib.html.table;

import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * <p>
 * Title: DynamicPermissionCell
 * </p>
 * <p>
 * If the current user is authorized for the permission on the object, display the inherited permission state as an image.
 * Otherwise, display a <CODE>PermissionCell</CODE> cell.
 * </p>
 * 
 * 
 */
public class DynamicPermissionCell extends com.ixrotia.taglib.html.table.PermissionCell {

    /**
     * This class' logger object.
     */
    private static final LogWrapper LOG = new LogWrapper(
            (DynamicPermissionCell.cachedClass == null) ? DynamicPermissionCell.cachedClass = DynamicPermissionCell
                    .classForName("com.ixrotia.taglib.html.table.DynamicPermissionCell")
                    : DynamicPermissionCell.cachedClass, "com.ixrotia.taglib.html.table");

    /**
     * Object that represents user who is currently logged in
     */
    protected com.ixrotia.entity.Entity currentUser = null;

    /**
     * Cached class reference used for the logger.
     */
    static Class cachedClass;

    /**
     * Class constructor
     * 
     * @param prefix
     *            prefix for each checkbox
     * @param groupable
     *            true if the checkboxes in this cell are grouped (i.e. has select all), false if not
     * @param defState
     *            specifies whether the items are initially checked
     * @param context
     *            context (system or group) defining the permissions
     * @param p
     *            permission object
     * @param authCtx
     *            authorization context to define permissions into
     * @param currentUser
     *            the user that is currently logged on
     */
    public DynamicPermissionCell(final String prefix, final boolean groupable, final boolean defState, final String context,
            final com.ixrotia.authorization.Permission p, final com.ixrotia.authorization.AuthorizationContext authCtx,
            final com.ixrotia.entity.Entity currentUser) {

        // All permission settings go to PermissionCell. This class only adds the user used for the
        // authorization check.
        super(prefix, groupable, defState, context, p, authCtx);
        this.currentUser = currentUser;

    } // end DynamicPermissionCell constructor

    /**
     * Produces the HTML that is the same for each row cell generated dynamically by this Cell class.
     * 
     * @param dynArgs
     *            arguments that are dynamically provided by the table tag for generating the row cells
     * 
     * @return HTML compliant string that can be inserted into output
     */
    public String getCellHtml(final Map dynArgs) {

        UniquelyIdentifiable cellData = (UniquelyIdentifiable) dynArgs.get("cellData");
        StringBuffer output = new StringBuffer(150);
        // The cell data must implement Permissionable, or the cast throws ClassCastException.
        // Permitted users get the inherited state as images, and everyone else gets the
        // PermissionCell output.
        if (isUserPermitted((com.ixrotia.authorization.Permissionable) cellData)) {

            // The row's item is stored in the inherited uid field before the inherited permission
            // state is read.
            uid = cellData;
            int rowCount = ((Integer) dynArgs.get("numDisplayed")).intValue();
            boolean isChecked = getPermissionInherited();
            // The inherited state picks the yes or no check icon shown in place of a form field.
            String isChecked2 = isChecked ? "/icons/icon_soft_check_yes.gif" : "/icons/icon_soft_check_no.gif";
            output.append("<td align=\"center\">");
            // A 13x13 spacer comes first so this cell lines up with the spacer in the select-all
            // cell.
            output.append("<img src=\"").append(PermissionCell.spacerImage).append("\" width=\"13\" height=\"13\" alt=\"\">");

            output.append("<img src=\"").append(PermissionCell.imagePath).append(isChecked2).append("\" width=\"13\" height=\"13\" alt=\"\">");

            output.append("</td>");

        } else {

            // The superclass receives the same dynArgs unchanged.
            output.append(super.getCellHtml(dynArgs));

        } // end if/else

        // return the HTML string
        return output.toString();

    } // end getCellHtml method

    /**
     * Predicate to determine if the current user is authorized for this cell's permission on the item
     * 
     * @param item
     *            item whose permissions will potentially be changed
     * @return true if the current user is authorized for the permission on the item
     */
    protected boolean isUserPermitted(final com.ixrotia.authorization.Permissionable item) {

        boolean permitted = false;
        // The check always uses the system context and the ID of this cell's permission.
        // Exceptions from isAuthorized are not caught here and leave getCellHtml.
        permitted = com.ixrotia.common.website.AuthorizationUtils.isAuthorized(
                item, currentUser,
                com.ixrotia.common.AuthorizationDictionary.SYSTEM_CONTEXT, permission.getID());
        return permitted;

    }

    /**
     * Produces HTML for the "select all" cell for this cell type.
     * 
     * @param dynArgs
     *            arguments that are dynamically provided by the table tag for generating the row cells
     * 
     * @return HTML compliant string that can be inserted into output
     */
    public String getSelectAllCellHtml(final Map dynArgs) {

        StringBuffer output = new StringBuffer(150);

        // generate the HTML for the checkbox
        output.append("<td align=\"center\" nowrap>");
        // A leading spacer keeps the select-all checkbox in line with the row images.
        output.append("<img src=\"").append(PermissionCell.spacerImage).append("\" width=\"13\" height=\"13\" alt=\"\">");

        output.append("<input type=\"checkbox\" name=\"").append(getSelectAllCellName());
        // groupSelect receives cellPrefix, the same prefix the row checkboxes use.
        output.append("\" onClick=\"groupSelect('").append(cellPrefix).append("')\">");
        output.append("</td>");

        // return the HTML generated
        return output.toString();

    } // end getSelectAllCellHtml method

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

} // end DynamicPermissionCell class
