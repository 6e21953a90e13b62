package com.ixrotia.taglib.html.table;

import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * The ImageCell class extends NonSelectableTableCellAdapter.
 * Defining this custom cell displays an image of choice
 * in a table cell of a List tag.
 */
public class ImageCell extends NonSelectableTableCellAdapter {
    private static final LogWrapper LOG = new LogWrapper(ImageCell.class, "com.ixrotia.taglib.html.table");

    String imageName;
    String altText;
    String link;
    String linkTarget;
    int imageSize;
    
    /**
     * Constructs an ImageCell object
     *
     * @param imageName image to display
     * @param altText alt text for image
     * @param link link to append to href of the image
     * @param linkTarget target to append to href of the image
     * @param imageSize pixel size of the width and height of the image
     */
    public ImageCell(String imageName, String altText, String link, String linkTarget, int imageSize) {
        this.imageName = imageName;
        this.altText = altText;
        this.link = link;
        this.linkTarget = linkTarget;
        this.imageSize = imageSize;
    }
    
    /**
     * Constructs an ImageCell object, sets width and height to 18
     *
     * @param imageName image to display
     * @param altText alt text for image
     * @param link link to append to href of the image
     * @param linkTarget target to apend to href of the image
     */
    public ImageCell(String imageName, String altText, String link, String linkTarget) {
        // Default size is 18 by 18 pixels.
        this(imageName, altText, link, linkTarget, 18);
    }

    /**
     * Retrieves the html for the custom image cell
     *
     * @param args a Map containing the following key-value pair:
     *             "cellData" - a UniquelyIdentifiable object, used when a link is set
     * @return a String of HTML to represent the cell
     */
    public String getCellHtml(Map args) {
        Object cellData = args.get("cellData");
        
        StringBuffer buffer = new StringBuffer(150);
        buffer.append("<td align=\"center\" nowrap>");
        if (link != null) {
            buffer.append("<a href=\"").append(link);
            // With no "?" in the link, the placeholder "d=0" starts a query string so the "&"
            // below always joins onto one. For example "page.jsp" becomes
            // "page.jsp?d=0&epi_itemUID=<uid>".
            if (link.indexOf("?") == -1)
                buffer.append("?d=0");
            buffer.append("&").append("epi_itemUID").append("=");
            // When a link is set, cellData must be a UniquelyIdentifiable or this cast throws;
            // without a link, cellData is never read.
            buffer.append(((UniquelyIdentifiable)cellData).getUID()).append("\"");
            if (linkTarget != null)
                buffer.append(" target=\"").append(linkTarget).append("\"");
            buffer.append(">");
        }
        buffer.append("<img src=\"").append(imageName).append("\" border=\"0\"");
        if (altText != null)
            buffer.append(" alt=\"").append(altText).append("\"");
        // The one imageSize value fills both width and height, so the image is always square.
        buffer.append(" width=\"").append(imageSize).append("\" height=\"").append(imageSize).append("\" />");
        if (link != null)
            buffer.append("</a>");
        buffer.append("</td>");

        return buffer.toString();
    }
}
