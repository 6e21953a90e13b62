/*
 * Renders a table header cell as a plain title or, when the header is sortable and the title is
 * non-empty, as the sort content built by SortableHeader.buildCellContent. It uses the rowspan and
 * colspan set elsewhere and the sort field, sort direction and page size that GenerateTableTag
 * passes in args.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * TableHeader that generates a plain text header and provides sorting
 */
public class GenericSortableHeader extends SortableHeader {

   private static final LogWrapper LOG = new LogWrapper(GenericSortableHeader.class,
         "com.ixrotia.taglib.html.table");

   String title;
   String colWidth;
   boolean sortable;
   /**
    * Passed to buildCellContent to say whether sort icons are drawn.
    */
   boolean showSortIcons;
   /**
    * This column's sort key, compared with the table's current sort field by buildCellContent.
    */
   String sortType;

   public GenericSortableHeader(String title, String colWidth,
      boolean sortable, String link, int alignment, boolean showSortIcons,
      String sortType) {
      super(link, alignment);
      this.title = title;
      this.colWidth = colWidth;
      this.sortable = sortable;
      this.showSortIcons = showSortIcons;
      this.sortType = sortType;
   }

   public String getHeaderHtml(Map args) {
      StringBuffer buffer = new StringBuffer(250);

      buffer.append("<th nowrap class=\"").append("font-list-header")
            .append("\" valign=\"middle\" scope=\"col\" ")
            .append(getAlignmentHtml());

      // rowSpan and colSpan are inherited fields; for GenerateTableTag, rowSpan is set by
      // resolveRowSpans before rendering.
      buffer.append(" rowspan='").append(rowSpan).append("' colspan='")
            .append(colSpan).append("'");

      if (!StringUtils.isEmpty(colWidth)) {
         buffer.append(" width=\"").append(colWidth).append("\"");
      }

      // Non-breaking space precedes the title, also in an empty header
      buffer.append(">&nbsp;");

      // "epi_page_size" may be absent, so a null Integer can be passed; an empty title gives just
      // the non-breaking space.
      if (!StringUtils.isEmpty(title) && sortable) {
         buffer.append(buildCellContent(sortType, (String) args.get("epi_sort_field"),
            (String) args.get("epi_sort_direction"), title, showSortIcons,
            (Integer) args.get("epi_page_size")));
      }
      else if (!StringUtils.isEmpty(title)) {
         buffer.append(title);
      }

      buffer.append("</th>");

      return buffer.toString();
   }
}
