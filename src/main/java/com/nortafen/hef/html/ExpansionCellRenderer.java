/*
 * Renders the expand/collapse cell of a parent-child table by picking a state for the row from the
 * table's model and mapping that state to an image path and tooltip. Parent rows in state '0' or
 * '1' get this object back as a clickable image, a matching child row gets ACTIVE_VALUE, and every
 * other row gets NULL_VALUE. One instance serves every cell and is reset on each call, so its
 * result must be turned into text before the next cell is asked for, as HtmlTable.buildRow does.
 */
package com.nortafen.hef.html;

import com.nortafen.hef.swing.table.SortParentChildTableModel;

import org.apache.ecs.html.IMG;

public class ExpansionCellRenderer extends IMG implements HtmlTableCellRenderer {

    private String indicator = "";
    private int mainrowcount = 0;
    private String NULL_VALUE = "&nbsp;";
    private String ACTIVE_VALUE = "<font color='#006600'>a</font>";

    /**
     * Key of the anchor element added to expanded rows; removing it by this key on each call keeps
     * one row's anchor from reaching later rows.
     */
    static final String VALUE_HASHCODE =
        ExpansionCellRenderer.class.getName() + "VALUE_HASHCODE";

    private TDAttributes mTableCellAttributes;

    public ExpansionCellRenderer() {
        super("", 0);
        mTableCellAttributes = new TDAttributes();
        setWidth(12);
    }

    public Object getTableCellElement(
        HtmlTable table,
        Object value,
        int row,
        int column) {

        int w = 21;
        int h = 15;
        
        int sIdx;

        SortParentChildTableModel tblmdl = (SortParentChildTableModel) table.getModel();

        char state = '0';

        sIdx = tblmdl.getSortedModelRow(row);
        int mIdx = tblmdl.getModelRow(row);
        String tip = "";

        int[] significantChilds = tblmdl.getSignificantChildIndex(sIdx);

        // A child row gets state '3' when its model row equals its parent's model row plus a
        // positive offset from the list; with parent row 10 and offsets {0, 3}, the 0 is skipped
        // and row 13 matches. A child row with no match keeps '0', and a child row with no offsets
        // falls through to the checks below.
        if ( tblmdl.isChildRow(mIdx) && (significantChilds != null) && (significantChilds.length > 0) ) {

            int parentMIdx = tblmdl.getParentModelRow(row);
        
            for (int i=0;i<significantChilds.length;i++) {
                if (significantChilds[i] > 0) {
                    if (mIdx == (parentMIdx + significantChilds[i]) ) {
                        //currentRow is the row wh should have an indicator
                        state = '3';
                        break;
                    }
                }
            }

        }
        else if (tblmdl.isExpanded(sIdx)) {
            state = '1';
        }
        else if (tblmdl.getExpandedIndex(sIdx) == 2) {
            state = '2';
        }
        else {
            state = '0';
        }

        switch (state) {
            //collapsed
            case '0' : {
                indicator = "/portal/images/nortafen/general/gen_plus.gif";
                tip = "Click to display previous encounters if available.";
                break;
            }
            //expanded
            case '1' : {
                indicator = "/portal/images/nortafen/general/gen_minus.gif";
                tip = "Click to hide previous encounters.";
                break;
            }
            case '2' : {
                indicator = "/portal/images/nortafen/general/gen_white_alert.jpg";
                break;
            }
            case '3' : {
                indicator = "/portal/images/nortafen/general/gen_white_alert.jpg";
                break;
            }
            default : {
                indicator = "/portal/images/nortafen/general/gen_plus.gif";
                state = '0';
                break;
            }
        }

        removeElement(VALUE_HASHCODE);

        if (tblmdl.isChildRow(mIdx) && (state == '3')) {
            this.setSrc(indicator);
            this.setWidth(0);
            mainrowcount++;
            return ACTIVE_VALUE;
        }
        else if (!tblmdl.isChildRow(mIdx) && (state != '2')) {

            this.setClass("tableGeneratorSection");

            this.setSrc(indicator);
            this.setWidth(w);
            this.setHeight(h);
            this.setAlt(tip);

            // With namespace t, state '1', sorted row 4 and model row 7, the handler reads
            // javascript:texpand(1, 4, 7).
            this.setOnClick("javascript:" + table.getNamespace()+"expand("+state+", "+sIdx+", "+mIdx+")");

            if (state == '1') {
                addElement(VALUE_HASHCODE, "<a name=ROW></a>");
            }

            return this;
        }
        else {
            this.setSrc(indicator);
            this.setWidth(0);

            mainrowcount++;
            return NULL_VALUE;
        }

    }
    
    public TDAttributes getTableCellAttributes(
        HtmlTable table,
        Object value,
        int row,
        int column) {
        return mTableCellAttributes;
    }

    public TDAttributes getTableCellAttributes() {
        return mTableCellAttributes;
    }

    public void setTableCellAttributes(TDAttributes tableCellAttributes) {
        mTableCellAttributes = tableCellAttributes;
    }
    
}
