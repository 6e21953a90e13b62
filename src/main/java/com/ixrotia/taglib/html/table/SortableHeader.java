package com.ixrotia.taglib.html.table;

import com.ixrotia.common.website.HtmlUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * Provides basic logic to display any AbstractTableHeader object having links that can re-sort content
 */
public abstract class SortableHeader extends AbstractTableHeader {
    private static final LogWrapper LOG = new LogWrapper(SortableHeader.class, "com.ixrotia.taglib.html.table");

    String link;
    protected final static String sortImageUp = "<img src=\"" + HtmlUtils.getPath("portal.admin.image.path") + "/widgets/sort_up.gif\" border=\"0\" width=\"13\" height=\"6\" alt=\"\"/>";
    protected final static String sortImageDown = "<img src=\"" + HtmlUtils.getPath("portal.admin.image.path") + "/widgets/sort_down.gif\" border=\"0\" width=\"13\" height=\"6\" alt=\"\"/>";

    /**
     * Instantiates new with AbstractHeader
     * 
     * @param linkTo
     *                the link to follow when a header is selected
     * @param align
     *                values for horizontal alignment
     */
    public SortableHeader(String linkTo, int align) {
        super(align);
        this.link = linkTo;
    }

    /**
     * This method needs to also add any sorted columns to the list of columns that can currently be
     * selected. They will need to be re-evaluated for appropriate sorting before being added to
     * this list
     */
    public abstract String getHeaderHtml(Map args);

    /**
     * 
     * buildCellContent
     * 
     * @param mySortType
     * @param sortType
     * @param sortDir
     * @param content
     * @param showIcons
     * @return String content string
     */
    protected String buildCellContent(String mySortType, String sortType, String sortDir, String content, boolean showIcons) {
        return buildCellContent(mySortType, sortType, sortDir, content, showIcons, null);
    }

    /**
     * 
     * This method builds an anchor element enclosed in HTML. This anchor link off query string
     * parameters to sort (and increase/decrease) the tableContent.
     * 
     * @param mySortType
     * @param sortType
     * @param sortDir
     * @param content
     * @param showIcons
     * @param currentPageSize
     * @return String anchor link
     */
    protected String buildCellContent(String mySortType, String sortType, String sortDir, String content, boolean showIcons, Integer currentPageSize) {
        StringBuffer buffer = new StringBuffer(250);
        // link must already carry a query string, since parameters are appended with & rather than
        // ?.
        buffer.append("<a href=\"").append(link).append("&").append("epi_sort_field").append("=").append(mySortType);
        // Clicking the column that is currently ascending asks for descending; any other column,
        // or a descending one, asks for ascending. For example, mySortType title with sortType
        // title and sort_ascending gives epi_sort_field=title&epi_sort_direction=sort_descending.
        // sortType and sortDir must not be null.
        if (sortType.equals(mySortType) && sortDir.equals("sort_ascending")) {
            buffer.append("&").append("epi_sort_direction").append("=").append("sort_descending");
        } else {
            buffer.append("&").append("epi_sort_direction").append("=").append("sort_ascending");
        }
        // Page size is carried only when given, so the overload without it leaves page size out of
        // the link.
        if (currentPageSize != null) {
            buffer.append("&").append("epi_page_size").append("=").append(currentPageSize.toString());
        }
        buffer.append("\" class=\"table-header\">").append(content);
        // The arrow is drawn only on the column currently sorted, and only for the two known
        // direction values.
        if (showIcons && sortType.equals(mySortType) && sortDir.equals("sort_ascending")) {
            buffer.append(sortImageUp);
        } else if (showIcons && sortType.equals(mySortType) && sortDir.equals("sort_descending")) {
            buffer.append(sortImageDown);
        }
        buffer.append("</a>");
        return buffer.toString();
    }

}
