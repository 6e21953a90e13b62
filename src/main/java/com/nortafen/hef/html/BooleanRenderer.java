/*
 * Renders each table cell as one shared checkbox input whose value is the row number and whose
 * checked state follows a Boolean cell value.
 */
package com.nortafen.hef.html;

import org.apache.ecs.html.Input;

public class BooleanRenderer extends Input implements HtmlTableCellRenderer {

  private TDAttributes mTableCellAttributes;

    
  public BooleanRenderer() {
    super("CHECKBOX", "CHECKBOX", 0);

    TDAttributes tdAttributes = new TDAttributes();
    tdAttributes.setAlign("middle");
    setTableCellAttributes(tdAttributes);
  }

  /**
   * Creates a checkbox renderer that is disabled when the flag is set.
   */
  public BooleanRenderer(boolean disabled) {
    this();
    setDisabled(disabled);
  }

  public Object getTableCellElement(HtmlTable table, Object value, int row, int column) {
    // The row index becomes the checkbox value, so a submitted form reports which rows were
    // ticked.
    setValue(row);
    // Null or any non-Boolean value leaves the box unchecked.
    if (value instanceof Boolean) {
      setChecked((value != null) && (((Boolean)value).booleanValue()));
    } else {
      setChecked(false);
    }
    return this;
  }

  public TDAttributes getTableCellAttributes(HtmlTable table, Object value, int row, int column) {
    // Fetching the attributes also sets an ID on the shared element, such as tblcheck3 for
    // namespace tbl and row 3.
    setID(table.getNamespace() + "check" + row);
    return mTableCellAttributes;
  }

  public TDAttributes getTableCellAttributes() {
    return mTableCellAttributes;
  }

  public void setTableCellAttributes(TDAttributes attributes) {
    mTableCellAttributes = attributes;
  }
}
