package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Generates an HTML table using a given list of TableHeader objects.
 * The headers are rendered along the top of the table and the
 * content is rendered in the order it is retrieved from the list.
 */
public class GenerateTableTag extends TagSupport {

   private static final LogWrapper LOG = new LogWrapper(GenerateTableTag.class,
         "com.ixrotia.taglib.html.table");

   List headers;
   List content;
   List topCellContent;
   String sortType;
   String sortDir;
   String formName;
   String noContentMessage;
   String width = DEFAULT_WIDTH; //use default width of 100%
   int pageSize = -1; //only passed to the headers when positive

   boolean needsSelectAllRow; //remains false if no "group selectable" cells exist
   /**
    * The 1-based position, within a row, of the first group-selectable cell. 0 means none has been
    * found yet.
    */
   int firstGroupSelectableCellIndex;
   /**
    * Holds the names of generated selection-group functions, which the select-all script calls per
    * column. doStartTag starts a new list for each render, so names from earlier renders are not
    * kept.
    */
   List groupSelectionFunctionNames = new ArrayList(10);

   StringBuffer buffer = null;
   StringBuffer scriptBuffer = null;
   Boolean isReadOnly; //treated as false when null
   
   private static final String DEFAULT_WIDTH = "100%";

   /**
    * Main function that does the work of the tag.
    */
   public int doStartTag() throws JspException {

      JspWriter out = pageContext.getOut();

      // Capacity estimate is headers × rows × 350 characters. For example, 4 headers and 20 rows
      // give 28000. With no content, one row is assumed. headers must be set before the tag runs,
      // because its size is read here.
      buffer = new StringBuffer(headers.size() * (content != null ? content.size() : 1) * 350); // Multiply total headers by total rows by 350 chars for best estimate of size.
      scriptBuffer = new StringBuffer(1024);
      groupSelectionFunctionNames = new ArrayList(10);
      needsSelectAllRow = false;
      firstGroupSelectableCellIndex = 0;

      Map selectableCells = new HashMap(19);

      buffer.append("<table border=\"0\" cellpadding=\"2\" cellspacing=\"1\"");
      if (!StringUtils.isEmpty(width)) {
         buffer.append(" width=\"").append(width).append("\"");
      }
      buffer.append(">\n");

      Iterator commonIter = null;

      // Resolve the row spans for the headers to proper vertical alignment
      resolveRowSpans();

      // First generate all the column headers with appropriate rowspan, colspan
      List currentRowHeaders = headers;

      List nextRowHeaders = null;
      TableHeader header = null;
      
      // HashMap of common args
      Map headerArgs = new HashMap(7);
      // Sortable headers read these keys for the current sort. epi_page_size is left out when
      // pageSize is not positive, so headers then get null for it.
      headerArgs.put("epi_sort_field", sortType);
      headerArgs.put("epi_sort_direction", sortDir);
      if (pageSize > 0)
         headerArgs.put("epi_page_size", new Integer(pageSize));

      // Each pass emits one header row and gathers the subheaders of all its headers as the next
      // row, so headers are laid out breadth-first. Row spans must already be resolved, since
      // header HTML reads them.
      while (!currentRowHeaders.isEmpty()) {
         nextRowHeaders = new LinkedList();

         buffer.append("   <tr class=\"").append("color-row-header").append("\" valign=\"middle\">\n");

         for (commonIter = currentRowHeaders.iterator(); commonIter.hasNext();) {
            header = (TableHeader) commonIter.next();

            buffer.append("      ").append(header.getHeaderHtml(headerArgs)).append("\n");
            nextRowHeaders.addAll(header.getSubHeaders());
         }
         
         buffer.append("   </tr>\n");
         currentRowHeaders = nextRowHeaders;
      }

      // Now we generate any special "topCellContent" rows ( optional )
      Map cellArgs;

      boolean hasTopCellContent = (topCellContent != null) && (!topCellContent.isEmpty());
      boolean hasContent = (content != null) && (content.size() > 0);

      cellArgs = new HashMap(7);
      
      generateTopCells(topCellContent);

      // Now generate each row of data if there is content
      if (hasContent || !hasTopCellContent) {
         generateCells(content);
      }

      // If the display is read-only, we're not going to generate the "Select All" row
      if ((isReadOnly != null) && isReadOnly.booleanValue()) {
         needsSelectAllRow = false;
      }

      if (needsSelectAllRow) {

         // For the last row, generate the selectAll checkboxes for each column.
         // The selectableCells Map is used to generate the selectAll Javascript
         // function after we're done with this loop

         int index = 1;
         TableCell cell = null;
         String selectAllName = null;

         buffer.append("   <tr>\n");
         // The label cell spans every column before the first group-selectable cell, whose
         // position is 1-based. If that cell is third in the row, the index is 3 and the label
         // spans 2 columns. When that cell is first in the row, no label cell is generated.
         if (firstGroupSelectableCellIndex > 1) {
            buffer.append("      <td colspan=\"").append(firstGroupSelectableCellIndex - 1).append("\" class=\"font-list-item-bold\"");
            buffer.append(" align=\"right\">Select All:</td>\n");
         }

         // re-use HashMap
         cellArgs.clear();
         
         for (commonIter = headers.iterator(); commonIter.hasNext();) {
            header = (TableHeader) commonIter.next();

            for (Iterator j = header.getAllCells().iterator(); j.hasNext();) {
               cell = (TableCell) j.next();

               // Cells before the first group-selectable one are covered by the label's colspan,
               // so they only advance the index. Every later cell gets a select-all checkbox or an
               // empty cell to keep the columns aligned.
               if (index < firstGroupSelectableCellIndex) {
                  index++;
                  continue; //nothing generated until checkbox cell is reached
               }
               if (cell.isGroupSelectable()) {
                  selectAllName = cell.getSelectAllCellName();
                  // Keyed by cell prefix, so group-selectable cells sharing a prefix keep only the
                  // last select-all name.
                  selectableCells.put(cell.getCellPrefix(), selectAllName);
                  
                  // add single arg to HashMap
                  cellArgs.put("name", selectAllName);
                  
                  buffer.append("      ").append(cell.getSelectAllCellHtml(cellArgs)).append("\n");
               }
               else {
                  buffer.append("      ").append(cell.getEmptyCellHtml()).append("\n");
               }
               index++;
            }
         }
         buffer.append("   </tr>\n");
      }

      buffer.append("</table>\n");

      // If we have any selectAll javascript functions, generate them and append the out buffer.
      if (needsSelectAllRow) {
         // The select-all function is named groupSelect and takes a column's cell prefix as its
         // argument.
         scriptBuffer.append(generateSelectAllScript(
                                                     selectableCells,
                                                     groupSelectionFunctionNames,
                                                     formName,
                                                     "groupSelect"));
      }

      // If there are selectionGroup functions, wrap them in HTML
      if (scriptBuffer.length() > 0) {
         // Inserting at position 0 places the script block before the table in the output.
         scriptBuffer.insert(0, "<script language=\"JavaScript\">");
         scriptBuffer.append("</script>\n\n");
         buffer.insert(0, scriptBuffer.toString());
      }

      try {
         // The whole table is written in one print, preceded by any script. An IOException is
         // rethrown as a JspTagException carrying only its message.
         out.print(buffer.toString());
      }
      catch (IOException ioe) {
         throw new JspTagException("GenerateTableTag.doStartTag: " + ioe.getMessage());
      }

      return SKIP_BODY;
   }

   private void generateTopCells(List content) {
      if ((content != null) && (!content.isEmpty())) {
         String rowClass = "color-row-special";
         int numDisplayed = 0;
         Object cellData = null;

         for (Iterator contentIter = content.iterator(); contentIter.hasNext();) {
            cellData = contentIter.next();

            generateCell(cellData, rowClass, numDisplayed, true);

            numDisplayed++;
         }
      }
   }

   private void generateCells(List content) {
      if ((content != null) && (content.size() > 0)) {
         String rowEvenString      = "color-row-even";
         String rowOddString       = "color-row-odd";
         String rowClass           = rowEvenString;
         // numDisplayed is the 0-based row number passed to each cell. It is also the row suffix
         // in checkbox names used by the selection-group script. Top rows count from 0 as well.
         int    numDisplayed       = 0;
         Object cellData           = null;

         for (Iterator contentIter = content.iterator(); contentIter.hasNext();) {
            cellData = contentIter.next();

            generateCell(cellData, rowClass, numDisplayed, false);

            numDisplayed++;
            // The first row gets the even class, then classes alternate.
            rowClass                        = rowClass.equals(rowEvenString) ? rowOddString : rowEvenString;
         }
      }
      else {
         generateNoContentMessage();
      }
   }

   private void generateCell(Object cellData, String rowClass, int numDisplayed, boolean topCells)
   {
      Map cellArgs;
      // Counts cells across all headers of this row from 1, matching the numbering of
      // firstGroupSelectableCellIndex.
      int index = 1;
      
      cellArgs = new HashMap(7);
      Boolean readOnly = (isReadOnly == null) ? new Boolean(false) : isReadOnly;

      cellArgs.put("cellData", cellData);
      cellArgs.put("numDisplayed", new Integer(numDisplayed));
      cellArgs.put("topCells", new Boolean(topCells));
      cellArgs.put("isReadOnly", readOnly);
      
      buffer.append("   <tr class=\"").append(rowClass).append("\">\n");
      
      for (Iterator headerIter = headers.iterator(); headerIter.hasNext();) {
         
         Iterator topCellIter = null;
         
         if (topCells) {
            // Top rows use each header's top cells instead of its regular cells.
            topCellIter = (((TableHeader) headerIter.next()).getAllTopCells()).iterator();
         }
         else {
            topCellIter = (((TableHeader) headerIter.next()).getAllCells()).iterator();
         }
         
         while (topCellIter.hasNext()) {
            TableCell cell = (TableCell) topCellIter.next();
            
            if (cell.isGroupSelectable()) {
               needsSelectAllRow = true;
               // Only the first group-selectable cell since doStartTag reset the value to 0 sets
               // it. Later cells and rows leave it unchanged.
               firstGroupSelectableCellIndex = firstGroupSelectableCellIndex != 0 ? firstGroupSelectableCellIndex : index; // First group selectable cell sets value.
            }

            buffer.append("      ").append(cell.getCellHtml(cellArgs)).append("\n");

            if (!cell.getSelectionGroups().isEmpty()) {
               scriptBuffer.append(generateSelectionGroupJavascript(cell, numDisplayed, groupSelectionFunctionNames));
            }
            index++;
         }
      }
      buffer.append("   </tr>\n");
   }
   
   private void generateNoContentMessage()
   {
      int colspan = 0;

      buffer.append("   <tr>\n");
      for (Iterator  commonIter = headers.iterator(); commonIter.hasNext();) {
         // The message spans the total count of regular cells over all headers, giving the full
         // table width.
         for (Iterator  j = ((TableHeader) commonIter.next()).getAllCells().iterator(); j.hasNext();) {
            j.next();
            colspan++;
         }
      }
      buffer.append("   </tr>\n");
      buffer.append("   <tr class=\"").append("color-row-odd").append("\">\n");
      buffer.append("      <td align=\"center\" nowrap colspan=\"").append(colspan).append("\">");
      buffer.append("<br/>").append(noContentMessage).append("<br/><br/>").append("</td>\n");
      buffer.append("   </tr>\n");
   }

   /**
    * Javascript-generating function to be called whenever the status of a
    * checkbox changes.
    */
   public String generateSelectionGroupJavascript(TableCell cell, int row,
      List functionNames) {
      List groups = cell.getSelectionGroups();
      StringBuffer buffer = new StringBuffer(750);

      if (!groups.isEmpty()) {
         SelectionGroup group = null;
         List slaves = null;
         TableCell slaveCell = null;

         // Checkbox names are the cell prefix, an underscore and the row; prefix "sel" in row 2
         // gives "sel_2".
         String masterCellName = cell.getCellPrefix() + "_" + row;
         String slaveCellName = null;
         String functionName = null;
         String form = "document." + formName;

         for (Iterator iter = groups.iterator(); iter.hasNext();) {
            group = (SelectionGroup) iter.next();
            slaves = group.getSlaveCells();

            // Only groups with slave cells get a function. Its name is recorded so the select-all
            // script can call it. The function checks slaves when the master is checked and never
            // unchecks them.
            if (!slaves.isEmpty()) {
               functionName = group.getFunctionName(row);
               functionNames.add(functionName);
               buffer.append("\n").append("function ").append(functionName).append("(ignore) {\n");
               // The select-all script calls these functions with ignore set when its column is being unchecked
               buffer.append("   if (!ignore) {\n");
               for (Iterator j = slaves.iterator(); j.hasNext();) {
                  slaveCell = (TableCell) j.next();
                  slaveCellName = slaveCell.getCellPrefix() + "_" + row;
                  buffer.append("      if (").append(form).append(".").append(masterCellName).append(".checked) {\n");
                  buffer.append("         ")
                  .append(form).append(".").append(slaveCellName).append(".checked = true;\n");
                  buffer.append("      }\n");
               }
               buffer.append("   }\n");
               buffer.append("}\n");
            }
         }
      }

      return buffer.toString();
   }

   protected String generateSelectAllScript(Map checkboxes, List functionNames,
      String form, String name) {
      StringBuffer buffer = new StringBuffer(100 + (checkboxes.size() * 50));

      // Returns an empty string unless form, checkbox map and name are all non-empty. form and
      // name must not be null.
      if ((form.length() > 0) && (checkboxes.size() > 0) && (name.length() > 0)) {
         String cbName = null;
         String selectAllName = null;
         String funcName = null;

         form = "document." + form;
         buffer.append("function ").append(name).append("(column) {\n");
         // Each column's select-all state is captured in a variable before the loop changes any
         // checkbox.
         for (Iterator i = checkboxes.keySet().iterator(); i.hasNext();) {
            cbName = (String) i.next();
            selectAllName = (String) checkboxes.get(cbName);

            buffer.append("   var ").append(cbName).append("_isChecked = ")
                  .append(form).append(".").append(selectAllName)
                  .append(".checked;\n");
         }
         buffer.append("   var elems_length = ").append(form)
               .append(".elements.length;\n");
         buffer.append("   for (var i = 0; i < elems_length; i++) {\n");
         buffer.append("      var checkbox = ").append(form)
               .append(".elements[i];\n");
         for (Iterator i = checkboxes.keySet().iterator(); i.hasNext();) {
            cbName = (String) i.next();
            selectAllName = (String) checkboxes.get(cbName);

            buffer.append("\n");
            buffer.append("         if (column == \"").append(cbName)
                  .append("\") {\n");
            // Elements belong to a column when their name starts with its prefix.
            buffer.append("            if (checkbox.name.substring(0, ")
                  .append(cbName.length()).append(") == \"").append(cbName)
                  .append("\") {\n");
            buffer.append("               checkbox.checked = ")
                  .append(cbName).append("_isChecked;\n");
            for (Iterator j = functionNames.iterator(); j.hasNext();) {
               funcName = (String) j.next();

               // Only functions whose names begin with this column's prefix are called. The
               // argument is true when the column is being unchecked.
               if (funcName.startsWith(cbName))
               {
                  buffer.append("               ").append(funcName)
                        .append("(!").append(cbName)
                        .append("_isChecked);\n");
               }
            }
            buffer.append("            }\n");
            buffer.append("         }\n");
         }
         buffer.append("   }\n");
         buffer.append("}\n");
      }
      return buffer.toString();
   }

   /*
    * Method that does the calculation for how many "rows" each cell in the header row
    * will span vertically for this table. Default is 1, but in the case of subheaders
    * calculates the number of rows of children to span over.
    */
   protected void resolveRowSpans() {
      // The first pass counts header levels; a flat list of headers gives maxDepth 1.
      List rowQueue = headers;
      List nextRow = null;
      TableHeader header = null;
      int maxDepth = 0;

      // We need to find the max nesting depth in the tree of headers
      while (!rowQueue.isEmpty()) {
         nextRow = new LinkedList();

         for (Iterator i = rowQueue.iterator(); i.hasNext();) {
            header = (TableHeader) i.next();

            nextRow.addAll(header.getSubHeaders());
         }

         rowQueue = nextRow;
         maxDepth++;
      }

      // Now that we know the max depth, we can go through again and level off the header cells
      int currentDepth = maxDepth;
      rowQueue = headers;
      nextRow = null;
      header = null;

      while (!rowQueue.isEmpty()) {
         nextRow = new LinkedList();

         for (Iterator i = rowQueue.iterator(); i.hasNext();) {
            header = (TableHeader) i.next();

            // Spans the rows left below the header's own subheaders, at least one. In a
            // three-level tree, a top-level header whose getSubHeaderDepth() is 0 gets rowspan 3,
            // and one whose depth is 2 gets 1.
            header.setRowSpan(Math.max(currentDepth - header
                  .getSubHeaderDepth(), 1));

            // Iterate the next row
            nextRow.addAll(header.getSubHeaders());
         }

         rowQueue = nextRow;
         currentDepth--;
      }
   }

   public void release() {
      super.release();

      headers = null;
      content = null;
      sortType = null;
      sortDir = null;
      formName = null;
      noContentMessage = null;
      // width, pageSize and topCellContent keep their values here.
      groupSelectionFunctionNames = new ArrayList(10);
      buffer = null;
      scriptBuffer = null;
      isReadOnly = null;
   }

   public void setHeaders(List headers) {
      this.headers = headers;
   }

   public List getHeaders() {
      return headers;
   }

   public void setContent(List content) {
      this.content = content;
   }

   public List getContent() {
      return content;
   }

   public void setTopCellContent(List topCellContent) {
      this.topCellContent = topCellContent;
   }

   public List getTopCellContent() {
      return topCellContent;
   }

   public void setSortType(String sortType) {
      this.sortType = sortType;
   }

   public String getSortType() {
      return sortType;
   }

   public void setSortDir(String sortDir) {
      this.sortDir = sortDir;
   }

   public String getSortDir() {
      return sortDir;
   }

   public void setFormName(String formName) {
      this.formName = formName;
   }

   public String getFormName() {
      return formName;
   }

   public void setNoContentMessage(String noContentMessage) {
      this.noContentMessage = noContentMessage;
   }

   public String getNoContentMessage() {
      return noContentMessage;
   }

   public void setWidth(String width) {
      this.width = width;
   }

   public String getWidth() {
      return width;
   }

   public void setPageSize(int pageSize) {
      this.pageSize = pageSize;
   }

   public int getPageSize() {
      return pageSize;
   }

   public void setReadOnly(Boolean isReadOnly) {
      this.isReadOnly = isReadOnly;
   }

   public Boolean getReadOnly() {
      return isReadOnly;
   }
}
