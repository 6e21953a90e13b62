package com.ixrotia.taglib.html.table;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.PermissionCollection;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * Extends {@link SelectableTableCellAdapter SelectableTableCellAdapter} to provide
 * a table cell whose displayed contents depend upon a currently logged-in
 * user's permissions.
 */
public class PermissionableSelectCell extends SelectableTableCellAdapter {
    private static final LogWrapper LOG;
    protected Entity currentUser;
    protected PermissionCollection permCollection;
    protected AuthorizationContext ctx;
    /**
     * When set, this one object is checked for every row instead of the row's own item.
     */
    protected Permissionable defaultPermissionable;
    protected static String imagePath;
    protected static String spacerImage;
    
    static Class permissionableSelectCellClass;

    /**
     * Resolves a class by name for the logger; a missing class surfaces as NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        LOG = new LogWrapper(permissionableSelectCellClass == null ? (permissionableSelectCellClass = loadClass("com.ixrotia.taglib.html.table.PermissionableSelectCell")) : permissionableSelectCellClass, "com.ixrotia.taglib.html.table");
        imagePath = HtmlUtils.getPath("portal.admin.image.path");
        spacerImage = imagePath + "/misc/spacer.gif";
    }
    
    /**
     * Creates a <code>PermissionableSelectCell</code>.
     *
     * @param prefix The name space prefix for the select controls within
     * this cell.
     * @param currentUser The currently logged-in user whose permissions
     * determine which objects to select.
     * @param permCollection The permission collection to be
     * used in the default permissionable objects' permission checks.
     */
    public PermissionableSelectCell(String prefix, Entity currentUser, PermissionCollection permCollection) {
        // Defaults: system context, no default permissionable, group-selectable, and unchecked.
        this(prefix, currentUser, permCollection, AuthorizationDictionary.SYSTEM_CONTEXT, null, true, false);
    }
    
    /**
     * Creates a <code>PermissionableSelectCell</code>.
     *
     * @param prefix The name space prefix for the select controls within
     * this cell.
     * @param currentUser The currently logged-in user whose permissions
     * determine which objects to select.
     * @param permCollection The permission collection to be
     * used in the default permissionable objects' permission checks.
     * @param ctx The context in which the permission should be evaluated.
     * @param isGroupSelectable <code>true</code> if the cells shall be
     * group-selectable; otherwise <code>false</code>.
     * @param defaultState <code>true</code> if the checkboxes within the cells
     * shall be checked by default; otherwise <code>false</code>.
     */
    public PermissionableSelectCell(String prefix, Entity currentUser, PermissionCollection permCollection, AuthorizationContext ctx, boolean isGroupSelectable, boolean defaultState) {
        // Same as the full constructor, with each row's item used for the permission check.
        this(prefix, currentUser, permCollection, ctx, null, isGroupSelectable, defaultState);
    }
    
    /**
     * Creates a <code>PermissionableSelectCell</code>.
     *
     * @param prefix The name space prefix for the select controls within
     * this cell.
     * @param currentUser The currently logged-in user whose permissions
     * determine which objects to select.
     * @param permCollection The permission collection to be
     * used in the default permissionable objects' permission checks.
     * @param ctx The context in which the permission should be evaluated.
     * @param defaultPermissionable The permissionable object to be used for
     * all cells' permission checks.
     * @param isGroupSelectable <code>true</code> if the cells shall be
     * group-selectable; otherwise <code>false</code>.
     * @param defaultState <code>true</code> if the checkboxes within the cells
     * shall be checked by default; otherwise <code>false</code>.
     */
    public PermissionableSelectCell(String prefix, Entity currentUser, PermissionCollection permCollection, AuthorizationContext ctx, Permissionable defaultPermissionable, boolean isGroupSelectable, boolean defaultState) {
        super(prefix, isGroupSelectable, defaultState);
        
        this.currentUser = currentUser;
        this.permCollection = permCollection;
        this.ctx = ctx;
        this.defaultPermissionable = defaultPermissionable;
    }
    
    /* (non-Javadoc)
     * @see com.ixrotia.taglib.html.table.TableCell#getCellHtml(java.util.Map)
     */
    public String getCellHtml(Map cellContext) {
        // "numDisplayed" must be an Integer, and "cellData" must be a UniquelyIdentifiable or
        // null.
        int row = ((Integer)cellContext.get("numDisplayed")).intValue();
        UniquelyIdentifiable item = (UniquelyIdentifiable)cellContext.get("cellData");
        
        StringBuffer buffer = new StringBuffer(150);
        
        buffer.append("<td align=\"center\">");
        
        // determine whether the user has the specified permission for the
        // default permissionable object (or the item if none is specified)
        if (item != null && showCheckbox(defaultPermissionable == null ? item : defaultPermissionable)) {
            buffer.append("<input type=\"checkbox\" name=\"");
            // The name joins prefix, item UID and row, e.g. "sel_abc_2", so the same item shown in
            // two rows still gets distinct names.
            buffer.append(cellPrefix).append("_").append(item.getUID()).append("_").append(row);
            buffer.append("\" value=\"").append(item.getUID()).append("\"").append(getOnClickHtml(row));
            // Every checkbox shown starts in the same state, set by defaultState, whatever the
            // item's permissions.
            buffer.append((defaultState) ? " checked" : "").append(">");
        } else {
            buffer.append("&nbsp;");
        }
        
        buffer.append("</td>");
        
        return buffer.toString();
    }
    
    /**
     * Returns <code>true</code> if the current user has the requisite permission
     * on the specified item. Default implementation assumes each item
     * is a Permissionable and checks the current user's permission on each item.
     *
     * @param item The object whose permissions must be checked.
     * @return <code>true</code> if the current user has the requisite permission
     * on the specified item; otherwise <code>false</code>.
     */
    protected boolean showCheckbox(UniquelyIdentifiable item) {
        // Casts to Permissionable, so a non-Permissionable item throws ClassCastException unless a
        // subclass overrides this check.
        return AuthorizationUtils.isAuthorized((Permissionable)item, currentUser, ctx, permCollection);
    }

    /* (non-Javadoc)
     * @see com.ixrotia.taglib.html.table.TableCell#getSelectAllCellHtml(java.util.Map)
     */
    public String getSelectAllCellHtml(Map cellContext) {
        StringBuffer buffer = new StringBuffer(150);
        
        buffer.append("<td align=\"center\" nowrap>");
        buffer.append("<input type=\"checkbox\" name=\"").append(getSelectAllCellName());
        // The header checkbox calls groupSelect with this cell's prefix.
        buffer.append("\" onClick=\"groupSelect('").append(cellPrefix).append("')\"></td>");
        
        return buffer.toString();
    }

}
