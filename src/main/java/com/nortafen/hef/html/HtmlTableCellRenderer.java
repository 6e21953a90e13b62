/*
 * Per-cell contract HtmlTable calls: the element whose text fills a cell, and its optional td
 * attributes.
 */
package com.nortafen.hef.html;

public interface HtmlTableCellRenderer {

    Object getTableCellElement(
        HtmlTable table,
        Object value,
        int row,
        int column);

    TDAttributes getTableCellAttributes(
        HtmlTable table,
        Object value,
        int row,
        int column);
}
