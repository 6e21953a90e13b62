package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/** The ImageHeader class extends the SortableHeader class.
  * This class sets up an image to be a List header. 
  */
public class ImageHeader extends SortableHeader {
    private static final LogWrapper LOG = new LogWrapper(ImageHeader.class, "com.ixrotia.taglib.html.table");
    
    String imageName;
    String altText;
    String colWidth;
    boolean sortable;
    String sortType;
    
    /** Constructs an ImageHeader object, sorting by title
      * 
      * @param imageName Name of the image to display for the header
      * @param altText Alt text for the image
      * @param colWidth Width of the column.
      * @param sortable Can the header sort.
      * @param link     The name of the JSP page to link the sorting functionality to.
      * @param alignment Alignment of the header
      */
    public ImageHeader(String imageName, String altText, String colWidth, boolean sortable, String link, int alignment) {
        // The title sort is the default sort type.
        this(imageName, altText, colWidth, sortable, link, alignment, "sort_by_title");
    }
    
    /** Constructs an ImageHeader object
      * 
      * @param imageName Name of the image to display for the header
      * @param altText Alt text for the image
      * @param colWidth Width of the column.
      * @param sortable Can the header sort.
      * @param link     The name of the JSP page to link the sorting functionality to.
      * @param alignment Alignment of the header
      * @param sortType The sort type used when the header is sortable
      */
    public ImageHeader(String imageName, String altText, String colWidth, boolean sortable, String link, int alignment, String sortType) {
        super(link, alignment);
        this.imageName = imageName;
        this.altText = altText;
        this.colWidth = colWidth;
        this.sortable = sortable;
        this.sortType = sortType;
    }

    /** Retrieve the html for the image header
      *
      * @param args a Map containing the following key-value pairs:
      *             "epi_sort_field" - the current sort field
      *             "epi_sort_direction" - the current sort direction
      * @return a String of HTML to represent the header
      */
    public String getHeaderHtml(Map args) {
        StringBuffer buffer = new StringBuffer(250);
        buffer.append("<th scope=\"col\" ")
            .append(" rowspan=\"").append(rowSpan).append("\"")
            .append(" colspan=\"").append(colSpan).append("\"").append(" ")
            .append(this.getAlignmentHtml());
        
        // When colWidth is empty, no width attribute is written and the browser sizes the column.
        if (!StringUtils.isEmpty(colWidth))
            buffer.append(" width=\"").append(colWidth).append("\"");
        
        buffer.append(">");
        
        // The header image is always 18 by 18 pixels whatever the column width. altText is always
        // written here, unlike ImageCell, which leaves out a null alt.
        String imgtag = new StringBuffer()
            .append("<img src=\"").append(imageName).append("\" border=\"0\" alt=\"").append(altText).append("\" width=\"18\" height=\"18\" />")
            .toString();
            
        // Only sortable headers pass through buildCellContent, with the image tag as the visible
        // content. The current sort field and direction come from args and are null when the keys
        // are absent.
        if (sortable) {
            buffer.append(this.buildCellContent(sortType, (String)args.get("epi_sort_field"), (String)args.get("epi_sort_direction"), imgtag, false));
        } else {
            // Non-sortable headers show the bare image with no sorting link.
            buffer.append(imgtag);
        }
        buffer.append("</th>");
        return buffer.toString();
    }
}
