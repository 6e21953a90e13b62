package com.ixrotia.taglib.html.table;

import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * An <code>TableCell</code> implementation that displays a link and an image (typically an icon).
 * When the image is clicked, a popup window is opened.  The content of the popup window
 * is generated through a dynamic URL which takes as arguments the UID of a
 * {@link UniquelyIdentifiable} object and, for "permDef" cells, the permission ID.
 * <p>
 * For "ui" and "userGroup" cells the cell data is the <code>UniquelyIdentifiable</code>
 * whose UID is passed.  For "permDef" cells the cell data is the permission ID and the
 * <code>UniquelyIdentifiable</code> given to the constructor supplies the UID.
 */
public class PopupLinkImageCell extends NonSelectableTableCellAdapter {
    private static final LogWrapper LOG;
    public static final String TYPE_UI = "ui";
    public static final String TYPE_USER_GROUP = "userGroup";
    public static final String TYPE_PERMDEF = "permDef";
    protected String imageName;
    protected String altText;
    protected int imageSize;
    protected String popupName;
    protected String popupBodyURL;
    protected String cellDataType;
    protected UniquelyIdentifiable ui;
    
    static Class popupLinkImageCellClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    static {
        LOG = new LogWrapper(popupLinkImageCellClass == null ? (popupLinkImageCellClass = loadClass("com.ixrotia.taglib.html.table.PopupLinkImageCell")) : popupLinkImageCellClass, "com.ixrotia.taglib.html.table");
    }

    /**
     * Creates an <code>PopupLinkImageCell</code> whose content includes a link
     * and an accompanying image of the specified size that opens a popup window.
     * The window content is resolved through the dynamic URL provided.  Uses an "ui" cell data
     * type and a null {@link UniquelyIdentifiable} argument.
     *
     * @param imageName The name of the image used in the cell content.
     * @param altText The alt text accompanying the image.
     * @param imageSize The square size of the image (in pixels).
     * @param popupName The name of the popup window to be opened by this cell.
     * @param popupBodyURL The non-<code>null</code> URL supplying the contents
     * of the popup window to be opened by this cell.
     */
    public PopupLinkImageCell(String imageName, String altText, int imageSize,
        String popupName, String popupBodyURL) {
        // Defaults to the "ui" type with no fixed object, so each row's cell data supplies the
        // UID.
        this(imageName, altText, imageSize, popupName, popupBodyURL, TYPE_UI, null);
    }
    
    /**
     * Creates an <code>PopupLinkImageCell</code> whose content includes a link
     * and an accompanying image that opens a popup window.
     * The cell anchor is displayed with an image of size 18 pixels.
     * The window
     * content is resolved through the dynamic URL provided.  Uses an "ui" cell data
     * type and a null {@link UniquelyIdentifiable} argument.
     *
     * @param imageName The name of the image used in the cell content.
     * @param altText The alt text accompanying the image.
     * @param popupName The name of the popup window to be opened by this cell.
     * @param popupBodyURL The non-<code>null</code> URL supplying the contents
     * of the popup window to be opened by this cell.
     */
    public PopupLinkImageCell(String imageName, String altText, String popupName,
        String popupBodyURL) {
        // The image size defaults to 18 pixels square.
        this(imageName, altText, 18, popupName, popupBodyURL);
    }
    
    /**
     * Creates an <code>PopupLinkImageCell</code> whose content includes a link
     * and an accompanying image of the specified size that opens a popup window.
     * The window content is resolved through the dynamic URL provided. 
     *
     * @param imageName The name of the image used in the cell content.
     * @param altText The alt text accompanying the image.
     * @param imageSize The square size of the image (in pixels).
     * @param popupName The name of the popup window to be opened by this cell.
     * @param popupBodyURL The non-<code>null</code> URL supplying the contents
     * of the popup window to be opened by this cell.
     * @param cellDataType The type of data object used ("ui",
     * "userGroup" or "permDef").
     * @param ui The data object supplying the UID for "permDef" cells.
     */
    public PopupLinkImageCell(String imageName, String altText, int imageSize,
        String popupName, String popupBodyURL, String cellDataType, UniquelyIdentifiable ui) {
        this.imageName = imageName;
        this.altText = altText;
        this.imageSize = imageSize;
        this.popupName = popupName;
        this.popupBodyURL = popupBodyURL;
        this.cellDataType = cellDataType;
        this.ui = ui;
    }
    
    /* (non-Javadoc)
     * @see com.ixrotia.taglib.html.table.TableCell#getCellHtml(java.util.Map)
     */
    public String getCellHtml(Map cellContext) {
        // Picks the object that supplies the UID: the row data for "ui" and "userGroup", the
        // constructor's object for "permDef". For any other type uiObj stays null and no ID
        // parameter is appended.
        UniquelyIdentifiable uiObj = null;
        Object cellData = cellContext.get("cellData");
        if (TYPE_UI.equals(cellDataType)) {
            uiObj = (UniquelyIdentifiable)cellData;
        } else if (TYPE_USER_GROUP.equals(cellDataType)) {
            uiObj = (UniquelyIdentifiable)cellData;
        } else if (TYPE_PERMDEF.equals(cellDataType)) {
            uiObj = ui;
        }
        StringBuffer buffer = new StringBuffer(150);

        buffer.append("<td align=\"center\" nowrap>");
        
        buffer.append("<a href=\"#\" onClick=\"showPopup('");
        buffer.append(popupName);
        buffer.append("', '");
        buffer.append(popupBodyURL);
        
        // Starts a query string when the URL has none, so every parameter below can begin with
        // "&". For example, "popup.jsp" becomes "popup.jsp?d=0&epi_itemUID=..." .
        if (popupBodyURL.indexOf("?") == -1) {
            buffer.append("?d=0");
        }
        
        if (TYPE_UI.equals(cellDataType)) {
            buffer.append("&").append("epi_itemUID").append("=").append(uiObj.getUID());
        } else if (TYPE_USER_GROUP.equals(cellDataType)) {
            buffer.append("&").append("epi_groupUID").append("=").append(uiObj.getUID());
        } else if (TYPE_PERMDEF.equals(cellDataType)) {
            // For "permDef" the row data is the permission ID string, sent alongside the fixed
            // object's UID.
            buffer.append("&").append("epi_itemUID").append("=").append(uiObj.getUID());
            buffer.append("&").append("epi_permission_id").append("=").append((String)cellData);
        }
        
        // Returning false keeps the "#" href from navigating after the popup opens.
        buffer.append("'); return false;\">");
        buffer.append("<img src=\"").append(imageName).append("\" border=\"0\"");
        // The alt attribute is left out entirely when altText is null.
        if (altText != null) {
            buffer.append(" alt=\"").append(altText).append("\"");
        }
        // Width and height both use imageSize, so the image is always square.
        buffer.append(" width=\"").append(imageSize).append("\" height=\"").append(imageSize).append("\" />");
        buffer.append("</a>");
        buffer.append("</td>");
        
        return buffer.toString();
    }
}
