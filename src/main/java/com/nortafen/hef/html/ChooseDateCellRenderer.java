/*
 * Renders a cell as a read-only text input that shows a Date as MM/dd/yyyy, optionally followed by
 * a calendar link. The HTML is stored in this element under a fixed key, and the element itself is
 * returned. One instance serves every row, so each call first drops the markup left by the
 * previous row, and only the current row's input is output.
 */
package com.nortafen.hef.html;

import com.nortafen.hef.swing.table.SortTableModelInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.ecs.StringElement;

public class ChooseDateCellRenderer extends StringElement implements HtmlTableCellRenderer {

  private String NULL_VALUE = "&nbsp;";
  static final String VALUE_HASHCODE = ChooseDateCellRenderer.class.getName() + "VALUE_HASHCODE";

  private TDAttributes mTableCellAttributes;
  private boolean showCalendar = true;
  
  public ChooseDateCellRenderer(boolean showCalendarFlag) {
    super();
    mTableCellAttributes = new TDAttributes();
    showCalendar = showCalendarFlag;
  }

  public Object getTableCellElement(HtmlTable table, Object value, int row, int column) {
    String display = "";
    // Any value that is not a Date, null included, leaves the field empty.
    if (value instanceof Date) {
      SimpleDateFormat formater = new SimpleDateFormat("MM/dd/yyyy");
      display = formater.format(value);
    } 
    // Drops the markup that the previous call stored under the same key.
    removeElement(VALUE_HASHCODE); 
    // The field and the script take the model row (the row of the list behind the table), as the
    // table's checkboxes and links do, so that a sorted table's date goes to the row's patient.
    row = ((SortTableModelInterface) table.getModel()).getModelRow(row);
    // For namespace "ns" and model row 4 the field is nsFollowupDate_row4, and changeFollowupDate
    // gets the same row number.
    String textboxName = table.getNamespace() + "FollowupDate_row"  + row;
  	String newElement = "<input type=text size=10 name=\"" + textboxName + "\" value=\"" + display + "\" readonly ";
  	  if (showCalendar) {
        // The calendar script gets a path such as document.form1.nsFollowupDate_row4, so the
        // table's form name must match the page's form.
        String calFieldRef = table.getHtmlFormName() + "." + textboxName;
        newElement += "onFocus=\"javascript:" + table.getNamespace() + "changeFollowupDate(this, " + row + ")\" "
                      + ">&nbsp;&nbsp;<a tabindex=-1 href=\"javascript:calendarShow('document." + calFieldRef + "')\";>"
                      + "<img src=\"/portal/" + "images/nortafen/general/gen_small_calendar.gif\" width=\"20\" height=\"15\" border=\"0\" align=\"absmiddle\""
                      + "alt=\"Click to select a follow-up date.\"></a>";
      } else {
        // Without the calendar, the tag is closed with no handlers, and the read-only date cannot
        // be changed on the page.
        newElement += ">";
      }
      
    addElement(VALUE_HASHCODE, newElement); 

    return this;
  }

  public TDAttributes getTableCellAttributes(HtmlTable table, Object value, int row, int column) {
    return mTableCellAttributes;
  }

 
}
