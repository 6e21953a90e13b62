/*
 * Header cell renderer that shows a column's value as plain text with no sort indicator, and
 * returns the same attributes for every cell.
 */
package com.nortafen.hef.html;

import org.apache.ecs.StringElement;

public class NonSortHeaderRenderer extends StringElement
    implements HtmlTableCellRenderer
{

    public NonSortHeaderRenderer()
    {
        mTableCellAttributes = new TDAttributes();
    }

    public TDAttributes getTableCellAttributes()
    {
        return mTableCellAttributes;
    }

    public void setTableCellAttributes(TDAttributes attr)
    {
        mTableCellAttributes = attr;
    }

    public TDAttributes getTableCellAttributes(HtmlTable table, Object value, int row, int column)
    {
        return mTableCellAttributes;
    }

    /**
     * Removes and re-adds the text under a class-specific key, so repeated calls leave only one
     * entry. It returns this shared instance, and a null value throws NullPointerException.
     */
    public Object getTableCellElement(HtmlTable table, Object value, int row, int column)
    {
        removeElement(SORT_INDICATOR_IMG_HASHCODE);
        addElement(SORT_INDICATOR_IMG_HASHCODE, value.toString());
        return this;
    }

    TDAttributes mTableCellAttributes;
    private static final String SORT_INDICATOR_IMG_HASHCODE = (new StringBuffer()).append(NonSortHeaderRenderer.class.getName()).append("SORT_INDICATOR_IMG_HASHCODE").toString();

}
