/*
 * Default cell renderer that returns a cell value unchanged for output and holds optional cell
 * attributes.
 */
package com.nortafen.hef.html;

/**
 * Passes values through unchanged. Null or whitespace-only values are replaced by the null marker,
 * "&nbsp;" by default, so empty cells still render.
 */
public class DefaultHtmlTableCellRenderer implements HtmlTableCellRenderer {

        private String NULL_VALUE = "&nbsp;";

  /**
   * Null until setTableCellAttributes or setTDStyle is called, so both attribute getters can
   * return null.
   */
  private TDAttributes mTableCellAttributes;

    public TDAttributes getTableCellAttributes(HtmlTable table, Object value, int row, int column) {
        return mTableCellAttributes;
    }

    public TDAttributes getTableCellAttributes() {
        return mTableCellAttributes;
    }

    public void setTableCellAttributes(TDAttributes attributes) {
        mTableCellAttributes = attributes;
    }

    public String getNullValue() {
        return NULL_VALUE;
    }

    public void setNullValue(String s) {
        NULL_VALUE = s;
    }

    public Object getTableCellElement(HtmlTable table, Object value, int row, int column) {
        // The check uses toString, so a value such as "  " also gives the marker.
        if (value == null || (value.toString().trim().length() == 0)) {
            return getNullValue();
        } else {
            return value;
        }
    }

    /**
     * Creates the attribute set on first use, then only sets its style.
     */
    public void setTDStyle(String tdStyle) {
        if (mTableCellAttributes == null) {
            mTableCellAttributes = new TDAttributes();
        }
        mTableCellAttributes.setStyle(tdStyle);
    }
}
