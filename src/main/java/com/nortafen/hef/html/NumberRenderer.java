/*
 * Default cell renderer whose cells are right-aligned.
 */
package com.nortafen.hef.html;

public class NumberRenderer extends DefaultHtmlTableCellRenderer
{

    public NumberRenderer()
    {
        setTableCellAttributes(new TDAttributes());
        getTableCellAttributes().setAlign("right");
    }
}
