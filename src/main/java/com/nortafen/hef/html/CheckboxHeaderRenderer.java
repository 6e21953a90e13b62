/*
 * Builds a header cell with an optional label and two image links that call a page script named
 * from the namespace plus "CheckAll", passing true to select all boxes and false to clear them.
 * The same container is returned for every cell, together with one shared attributes object that
 * callers may replace.
 */
package com.nortafen.hef.html;

import org.apache.ecs.ElementContainer;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.A;
import org.apache.ecs.html.IMG;

public class CheckboxHeaderRenderer extends ElementContainer implements HtmlTableCellRenderer {
    TDAttributes mTableCellAttributes = new TDAttributes();
    
    public CheckboxHeaderRenderer(String namespace, String lbl) {
        if (lbl != null) {
            // The line break puts the links under the label, and a null label adds nothing.
            addElement(new StringElement(lbl + "<br>"));
        }
        init(namespace);
    }
    public CheckboxHeaderRenderer(String namespace) {
        init (namespace);
    }
    private void init(String namespace){
        A selectAllLink = new A();
            
        // For namespace "ns" the href is javascript:nsCheckAll(true), so the page must define a
        // function with that name.
        selectAllLink.setHref("javascript:" + namespace + "CheckAll(true)");
        IMG selectAllImage = new IMG("/portal/images/nortafen/general/gen_check.gif", 0);
        selectAllImage.setWidth(12);
        selectAllImage.setAlt("Select All");
        selectAllLink.addElement(selectAllImage);
        addElement(selectAllLink);
        
        A unselectAllLink = new A();
        unselectAllLink.setHref("javascript:" + namespace + "CheckAll(false)");
        IMG unselectAllImage = new IMG("/portal/images/nortafen/general/gen_notcheck.gif", 0);
        unselectAllImage.setWidth(12);
        unselectAllImage.setAlt("Unselect All"); 
        unselectAllLink.addElement(unselectAllImage);
        addElement(unselectAllLink);
    }
    public CheckboxHeaderRenderer() {
        // This constructor does not call init, so the header shows only the text, with no links.
        addElement(new StringElement("Add"));
    }
    public Object getTableCellElement(HtmlTable table, Object value, int row, int column) {
        // The arguments are ignored, because the renderer is itself the element to output.
        return this;
    }

  public TDAttributes getTableCellAttributes(HtmlTable table, Object value, int row, int column) {
    return mTableCellAttributes;
  }

  public TDAttributes getTableCellAttributes() {
    return mTableCellAttributes;
  }

  public void setTableCellAttributes(TDAttributes attributes) {
    mTableCellAttributes = attributes;
  }
}
