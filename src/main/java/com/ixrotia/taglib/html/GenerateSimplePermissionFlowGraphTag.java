/*
 * A JSP tag that renders a permission flow graph as HTML: a legend, then one table row per group,
 * with one icon column per permission showing whether that permission reaches the group directly,
 * by inheritance, both, or not at all. doStartTag checks the required attributes and calls
 * createPermissionFlowGraph, which writes the header rows and then three groups of rows. The first
 * rows come from a HierarchicalGroupDisplayTree built with flag true, next comes one row for
 * displayGroup itself, and the last rows come from a tree built with flag false. Every group row
 * gets its icon cells from createPermissionCols and createPermissionCol, which use
 * isPermissionInherited. The permission columns are either the permissionIDs attribute or every
 * catalog item returned for the empty prefix, and the same choice sizes the header so that cells
 * line up. The attributes live in instance fields between the setters and release.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.internal.HierarchicalGroupDisplayTree;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.permission.Permission;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogItem;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Each instance keeps its attributes in fields, so one tag instance serves one render at a time
 * until release clears it.
 */
public class GenerateSimplePermissionFlowGraphTag extends TagSupport {
  /**
   * Holds the lazily resolved Class for this tag, filled in the first time the LOG initializer
   * runs.
   */
  static Class generateSimplePermissionFlowGraphTagClass;
  
  /**
   * The class is resolved by name through loadClass, so a ClassNotFoundException during class
   * initialization surfaces as NoClassDefFoundError.
   */
  private static final LogWrapper LOG = new LogWrapper((generateSimplePermissionFlowGraphTagClass == null ? (generateSimplePermissionFlowGraphTagClass = loadClass("com.ixrotia.taglib.html.GenerateSimplePermissionFlowGraphTag")) : generateSimplePermissionFlowGraphTagClass), "com.ixrotia.taglib.html");
  /**
   * Source of the Permission object for each permission ID shown in a column; required, because a
   * null value makes doStartTag render nothing.
   */
  private PermissionContext permissionContext = null;
  
  /**
   * Supplies the full permission list through getItemsPrefixedBy("") whenever permissionIDs is
   * null; also required.
   */
  private PermissionCatalog permissionCatalog = null;
  
  /**
   * The group the graph centres on; it gets the highlighted row, and both display trees are built
   * from it.
   */
  private UserGroup displayGroup = null;
  
  /**
   * Optional explicit column list; when null, every catalog item becomes a column, in catalog
   * order.
   */
  private String[] permissionIDs = null;
  
  /**
   * Optional header labels, one th per entry; when null, the catalog item names are used, and the
   * labels line up with the icon columns only when their count matches the number of permission
   * columns.
   */
  private String[] permissionTitles = null;
  
  /**
   * Always returns SKIP_BODY, so any body content is ignored whether or not a graph was written.
   */
  public int doStartTag() throws JspException {
    HtmlUtils.getPath("portal.admin.image.path");
    StringBuffer output = null;
    // Any of the three required attributes missing renders nothing. The tag returns SKIP_BODY
    // so no body is evaluated.
    if (this.permissionContext == null || this.permissionCatalog == null || this.displayGroup == null)
      return SKIP_BODY; 
    try {
      output = createPermissionFlowGraph();
    } catch (Exception e) {
      // A failure anywhere in building the graph, including a null Permission or group lookup, is
      // printed and swallowed, so the page gets no graph rather than an error.
      e.printStackTrace();
      return SKIP_BODY;
    } 
    // output cannot be null here, because the only path that leaves it null returns early; an
    // empty buffer writes nothing.
    if (output.length() > 0)
      try {
        this.pageContext.getOut().println(output.toString());
      } catch (IOException e) {
        // Only the message of the IOException is carried into the JspException.
        throw new JspException(e.getMessage());
      }  
    return SKIP_BODY;
  }
  
  /**
   * Clears every attribute so that a container reusing this instance does not draw a later graph
   * with stale groups or permission lists.
   */
  public void release() {
    super.release();
    this.permissionContext = null;
    this.permissionCatalog = null;
    this.displayGroup = null;
    this.permissionIDs = null;
    this.permissionTitles = null;
  }
  
  /**
   * Builds the fourth header row as a pair of cells (a 1px white divider and a th) for each
   * column, followed by a 6px closing cell. For example, three titles give seven cells, matching
   * the 2n+1 layout of the width row.
   */
  private StringBuffer createPermissionTitleCols(PermissionContext permContext, PermissionCatalog permCatalog, UserGroup group, String imagePath, String[] permissionTitles) {
    StringBuffer output = new StringBuffer();
    output.append("<!-- permission headers -->\n");
    output.append("<tr class=\"color-row-header\"> \n");
    PermissionCatalogItem[] permissions = permCatalog.getItemsPrefixedBy("");
    // Explicit titles take precedence over catalog names, whether or not permissionIDs is set.
    if (permissionTitles != null) {
      for (int i = 0; i < permissionTitles.length; i++) {
        output.append(new StringBuffer().append("<td width=\"1\" bgcolor=\"#FFFFFF\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n").toString());
        output.append(new StringBuffer().append("<th class=\"font-list-header\" scope=\"col\" style=\"padding-left:5px;padding-right:5px\">").append(permissionTitles[i]).append("</th>\n").toString());
      } 
    } else if (permissions != null) {
      for (int i = 0; i < permissions.length; i++) {
        output.append(new StringBuffer().append("<td width=\"1\" bgcolor=\"#FFFFFF\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n").toString());
        output.append(new StringBuffer().append("<th class=\"font-list-header\" scope=\"col\" style=\"padding-left:5px;padding-right:5px\">").append(permissions[i].getName()).append("</th>\n").toString());
      } 
    } 
    output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"6\" height=\"3\" alt=\"\"></td>\n").toString());
    output.append("</tr>\n");
    return output;
  }
  
  /**
   * Builds the permission cells for one group row in the same 2n+1 shape as the header: a divider
   * and an icon cell per permission, then a trailing 6px cell. Lookups run in permIDs order, or in
   * catalog order when permIDs is null, which is the same source createPermissionFlowGraph uses to
   * count columns. Exceptions from the lookups propagate up to doStartTag.
   */
  private StringBuffer createPermissionCols(PermissionContext permContext, PermissionCatalog permCatalog, UserGroup group, String imagePath, String[] permIDs) throws Exception {
    StringBuffer output = new StringBuffer();
    if (permIDs != null) {
      for (int i = 0; i < permIDs.length; i++) {
        Permission perm = permContext.getPermission(permIDs[i]);
        output.append(createPermissionCol(perm, group, imagePath));
      } 
    } else {
      PermissionCatalogItem[] permissions = permCatalog.getItemsPrefixedBy("");
      if (permissions != null)
        for (int i = 0; i < permissions.length; i++) {
          Permission perm = permContext.getPermission(permissions[i].getID());
          output.append(createPermissionCol(perm, group, imagePath));
        }  
    } 
    output.append(new StringBuffer().append("<td width=\"6\" align=\"center\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"6\" height=\"1\" alt=\"\"></td>\n").toString());
    return output;
  }
  
  /**
   * Picks one of four icons from two independent tests. direct is true when the permission lists
   * the group's own ID; inherited comes from isPermissionInherited. For example, a group not
   * listed itself but with a listed ancestor gets the indirect_only icon, and a group listed both
   * ways gets direct_indirect.
   */
  private String createPermissionCol(Permission perm, UserGroup group, String imagePath) {
    boolean groupsPermission = perm.containsGroup(group.getID());
    boolean inheritedPermission = isPermissionInherited(perm, group);
    StringBuffer output = new StringBuffer();
    output.append(new StringBuffer().append("<td width=\"1\" align=\"center\" bgcolor=\"#FFFFFF\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n").toString());
    if (!groupsPermission && !inheritedPermission) {
      output.append(new StringBuffer().append("<td align=\"center\"><img src=\"").append(imagePath).append("/permissions_flow/icon_permission_set_no.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n").toString());
    } else if (groupsPermission && !inheritedPermission) {
      output.append(new StringBuffer().append("<td align=\"center\"><img src=\"").append(imagePath).append("/permissions_flow/icon_permission_direct_only.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n").toString());
    } else if (!groupsPermission && inheritedPermission) {
      output.append(new StringBuffer().append("<td align=\"center\"><img src=\"").append(imagePath).append("/permissions_flow/icon_permission_indirect_only.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n").toString());
    } else {
      output.append(new StringBuffer().append("<td align=\"center\"><img src=\"").append(imagePath).append("/permissions_flow/icon_permission_direct_indirect.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n").toString());
    } 
    return output.toString();
  }
  
  /**
   * Inserting each element at index 0 builds the list back to front, so [a, b, c] becomes [c, b,
   * a]. The input list is not modified, and LinkedList keeps each front insertion cheap.
   */
  public List getReverseList(List origList) {
    List reverseList = new LinkedList();
    for (Iterator i = origList.iterator(); i.hasNext(); reverseList.add(0, i.next()));
    return reverseList;
  }
  
  /**
   * Returns the index of the first marker whose value is between 1 and 5, counting every earlier
   * entry, or -1 when there is no such marker. For example, [0, 0, 4, 1] gives 2.
   */
  public int getFirstLevelMarkerColumn(List reverseLevelMarkers) {
    int spacerCount = 0;
    for (Iterator i = reverseLevelMarkers.iterator(); i.hasNext(); ) {
      int levelMarker = ((Integer)i.next()).intValue();
      switch (levelMarker) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
          return spacerCount;
      } 
      spacerCount++;
    } 
    return -1;
  }
  
  /**
   * A permission that reports everyone as permitted always counts as inherited, so a group that is
   * also listed directly shows the direct_indirect icon. Otherwise the result is true only when
   * some ancestor group ID appears in the permission's group IDs.
   */
  public static boolean isPermissionInherited(Permission perm, UserGroup group) {
    if (perm.isEveryonePermitted())
      return true; 
    int[] permGroupIDs = perm.getGroupIDs();
    int[] ancestorGroupIDs = ArrayUtils.setToIntArray(UserGroupManager.getDefaultUserGroupManager().getAncestorGroupIDs(group));
    if (ancestorGroupIDs != null) {
      // The ancestor IDs are sorted in place before the intersection test, while the permission's
      // own ID array is passed as returned.
      Arrays.sort(ancestorGroupIDs);
      return ArrayUtils.intersects(ancestorGroupIDs, permGroupIDs);
    } 
    // Reached when the ancestor set converts to null; such a group is treated as inheriting
    // nothing.
    return false;
  }
  
  public PermissionContext getPermissionContext() {
    return this.permissionContext;
  }
  
  public void setPermissionContext(PermissionContext permContext) {
    this.permissionContext = permContext;
  }
  
  public PermissionCatalog getPermissionCatalog() {
    return this.permissionCatalog;
  }
  
  public void setPermissionCatalog(PermissionCatalog permCatalog) {
    this.permissionCatalog = permCatalog;
  }
  
  public UserGroup getDisplayGroup() {
    return this.displayGroup;
  }
  
  public void setDisplayGroup(UserGroup displayGroup) {
    this.displayGroup = displayGroup;
  }
  
  public String[] getPermissionIDs() {
    return this.permissionIDs;
  }
  
  public void setPermissionIDs(String[] permissionIDs) {
    this.permissionIDs = permissionIDs;
  }
  
  public String[] getPermissionTitles() {
    return this.permissionTitles;
  }
  
  public void setPermissionTitles(String[] permissionTitles) {
    this.permissionTitles = permissionTitles;
  }
  
  /**
   * Writes the whole graph into one buffer. The layout rests on two numbers. numSpacerCols is the
   * sum of both trees' maximum levels, and groupCol is the upward tree's maximum level. For
   * example, maximum levels 2 and 3 give 5 spacer columns, with the current group's name starting
   * after 2 of them. Every row must total 1 + (numSpacerCols + 1) + (2 * numPermissionCols + 1)
   * columns so that the icon cells stay under their headers.
   */
  private StringBuffer createPermissionFlowGraph() throws Exception {
    UserGroup displayGroup = getDisplayGroup();
    HierarchicalGroupDisplayTree groupPTree = new HierarchicalGroupDisplayTree(displayGroup, true);
    HierarchicalGroupDisplayTree groupCTree = new HierarchicalGroupDisplayTree(displayGroup, false);
    int numSpacerCols = groupPTree.getMaxLevel() + groupCTree.getMaxLevel();
    int groupCol = groupPTree.getMaxLevel();
    PermissionContext permContext = getPermissionContext();
    PermissionCatalog permCatalog = getPermissionCatalog();
    int numPermissionCols = 0;
    // Font list used in the font tags that wrap group names.
    String fontFace = "verdana, arial, helvetica";
    // Every image URL below is prefixed with this configured path.
    String imagePath = HtmlUtils.getPath("portal.admin.image.path");
    StringBuffer output = new StringBuffer();
    // The column count uses the same source as createPermissionCols, so the width row and the
    // header spans match the cells written for each group.
    if (this.permissionIDs != null) {
      numPermissionCols = this.permissionIDs.length;
    } else {
      PermissionCatalogItem[] permissions = permCatalog.getItemsPrefixedBy("");
      if (permissions != null)
        numPermissionCols += permissions.length; 
    } 
    // The legend is a separate table that shows the four icons createPermissionCol can choose,
    // each next to its label.
    output.append("\t\t<table width=\"100%\" border=\"0\" cellpadding=\"3\" cellspacing=\"0\">\n");
    output.append("\t\t\t<tr>\n");
    output.append(new StringBuffer().append("\t\t\t\t<td ><img src=\"").append(imagePath).append("/permissions_flow/icon_permission_set_no.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n").toString());
    output.append("\t\t\t\t<td nowrap >NOT set</td>\n");
    output.append(new StringBuffer().append("\t\t\t\t<td nowrap ><img src=\"").append(imagePath).append("/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"10\" height=\"15\" /></td>\n").toString());
    output.append(new StringBuffer().append("\t\t\t\t<td nowrap ><img src=\"").append(imagePath).append("/permissions_flow/icon_permission_direct_only.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n").toString());
    output.append("\t\t\t\t<td nowrap >Set DIRECTLY</td>\n");
    output.append(new StringBuffer().append("\t\t\t\t<td ><img src=\"").append(imagePath).append("/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"10\" height=\"15\" /></td>\n").toString());
    output.append(new StringBuffer().append("\t\t\t\t<td ><img src=\"").append(imagePath).append("/permissions_flow/icon_permission_indirect_only.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n").toString());
    output.append("\t\t\t\t<td>INHERITED</td>\n");
    output.append(new StringBuffer().append("\t\t\t\t<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"10\" height=\"15\" /></td>\n").toString());
    output.append(new StringBuffer().append("\t\t\t\t<td><img src=\"").append(imagePath).append("/permissions_flow/icon_permission_direct_indirect.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n").toString());
    output.append("\t\t\t\t<td nowrap>Set DIRECTLY &amp; INHERITED.</td>\n");
    output.append("\t\t\t</tr>\n");
    output.append("\t\t</table>\n");
    output.append("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"> \n");
    output.append("<!-- empty row to set column widths - begins -->\n");
    // An invisible row that fixes the column widths: a 4px cell, numSpacerCols 10px cells, a name
    // column taking the remaining width, a 1px and 50px pair per permission, and a 6px end cell.
    output.append("<tr>\n");
    output.append(new StringBuffer().append("<td width=\"4\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"4\" height=\"1\"></td>\n").toString());
    for (int i = 0; i < numSpacerCols; i++)
      output.append(new StringBuffer().append("<td width=\"10\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"10\" height=\"1\"></td>\n").toString()); 
    output.append(new StringBuffer().append("<td width=\"100%\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"100\" height=\"1\"></td>\n").toString());
    for (int j = 0; j < numPermissionCols; j++) {
      output.append(new StringBuffer().append("<td width=\"1\" bgcolor=\"#FFFFFF\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n").toString());
      output.append(new StringBuffer().append("<td width=\"50\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"50\" height=\"1\" alt=\"\"></td>\n").toString());
    } 
    output.append(new StringBuffer().append("<td width=\"6\" align=\"center\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"6\" height=\"1\" alt=\"\"></td>\n").toString());
    output.append("</tr>\n");
    output.append("<tr class=\"color-row-header\">\n");
    // The Permissions th covers the 4px cell, the spacer columns and the name column
    // (numSpacerCols + 2). It spans the five header rows written next, so those rows only emit
    // cells for the permission side.
    output.append(new StringBuffer().append("<th rowspan=\"5\" colspan=\"").append(numSpacerCols + 2).append("\" class=\"font-list-header\" align=\"left\" scope=\"col\" >&nbsp;Permissions</th>\n").toString());
    output.append(new StringBuffer().append("<td width=\"1\" bgcolor=\"#FFFFFF\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n").toString());
    // Spans both cells of every permission pair; the 1px and 6px cells around it complete the 2n+2
    // cells to the right of the th.
    output.append(new StringBuffer().append("<td colspan=\"").append(numPermissionCols * 2).append("\" class=\"font-list-header\" nowrap align=\"center\">Basic Permissions</td>\n").toString());
    output.append(new StringBuffer().append("<td width=\"6\" bgcolor=\"#FFFFFF\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n").toString());
    output.append("</tr>\n");
    output.append("<tr class=\"color-row-header\">  \n");
    // A single white line across all 2n+2 permission-side cells.
    output.append(new StringBuffer().append("<td colspan=\"").append(numPermissionCols * 2 + 2).append("\" bgcolor=\"#FFFFFF\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n").toString());
    output.append("</tr>\n");
    output.append("<tr class=\"color-row-header\"> \n");
    for (int k = 0; k < numPermissionCols; k++) {
      output.append(new StringBuffer().append("<td width=\"1\" bgcolor=\"#FFFFFF\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n").toString());
      output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"20\" height=\"3\" alt=\"\"></td>\n").toString());
    } 
    output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"6\" height=\"3\" alt=\"\"></td>\n").toString());
    output.append("</tr>\n");
    output.append(createPermissionTitleCols(permContext, permCatalog, displayGroup, imagePath, this.permissionTitles).toString());
    output.append("<!-- spacers for permission columns -->\n");
    output.append("<tr class=\"color-row-header\"> \n");
    for (int m = 0; m < numPermissionCols; m++) {
      output.append(new StringBuffer().append("<td width=\"1\" bgcolor=\"#FFFFFF\"><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n").toString());
      output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"20\" height=\"3\" alt=\"\"></td>\n").toString());
    } 
    output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"6\" height=\"3\" alt=\"\"></td>\n").toString());
    output.append("</tr>\n");
    // The row counter alternates the odd and even row classes. It carries across the upward and
    // downward rows, but the current group row does not advance it.
    int row = 1;
    List list = groupPTree.getDisplayList();
    Hashtable orderedHash = null;
    UserGroup currentGroup = null;
    int spacerCount = -1;
    // Entries are removed from the display list as they are read, and each one is a Hashtable
    // holding a group, its level and its level markers.
    while (!list.isEmpty()) {
      orderedHash = (Hashtable)list.remove(0);
      currentGroup = (UserGroup)orderedHash.get("group");
      spacerCount = ((Integer)orderedHash.get("level")).intValue();
      List levelMarkers = (List)orderedHash.get("level markers");
      // Group names are escaped both inside this HTML comment and in the visible cell.
      output.append(new StringBuffer().append("<!-- ancestor row for group [").append(escapeHtml(currentGroup.getName())).append("] - begins -->\n").toString());
      if ((row & 0x1) == 1) {
        output.append("<tr class=\"color-row-odd\">\n");
      } else {
        output.append("<tr class=\"color-row-even\">\n");
      } 
      output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"4\" height=\"22\"></td>\n").toString());
      // The right-aligned name cell covers groupCol - spacerCount + 1 columns, so deeper levels
      // start further left. For example, groupCol 2 at level 1 spans 2 columns, and the marker
      // cells then start at column 1.
      output.append(new StringBuffer().append("<td colspan=\"").append(groupCol - spacerCount + 1).append("\" align=\"right\">\n").toString());
      output.append(new StringBuffer().append("<font face=\"").append(fontFace).append("\" size=\"1\">\n").toString());
      output.append(new StringBuffer().append("<nobr>").append(escapeHtml(currentGroup.getName())).append("</nobr>\n").toString());
      output.append("</font></td>\n");
      // Markers are drawn in reverse list order. firstLevelMarkerColumn is taken from the same
      // reversed list, so the two agree on where the first drawn connector sits.
      List reverseLevelMarkers = getReverseList(levelMarkers);
      int firstLevelMarkerColumn = getFirstLevelMarkerColumn(reverseLevelMarkers);
      // currentColumn counts spacer-area columns already used, so the padding loop below knows how
      // many cells remain.
      int currentColumn = groupCol - spacerCount;
      Iterator it = reverseLevelMarkers.iterator();
      while (it.hasNext()) {
        int levelMarker = ((Integer)it.next()).intValue();
        // Values 1 to 5 each draw a connector image in one cell, and any other value draws a plain
        // spacer.
        switch (levelMarker) {
          case 3:
            output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/permissions_flow/joint_down.gif\" width=\"15\" height=\"23\"></td>\n").toString());
            break;
          case 5:
            output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/permissions_flow/joint_down_arrow.gif\" width=\"15\" height=\"23\"></td>\n").toString());
            break;
          case 1:
            output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/permissions_flow/elbow_down.gif\" width=\"15\" height=\"23\"></td>\n").toString());
            break;
          case 2:
            output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/permissions_flow/elbow_down_arrow.gif\" width=\"15\" height=\"23\"></td>\n").toString());
            break;
          case 4:
            output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/permissions_flow/line_straight.gif\" width=\"15\" height=\"23\"></td>\n").toString());
            break;
          default:
            // leading spacers before the first marker are skipped without advancing the column
            if (currentColumn < firstLevelMarkerColumn)
              continue; 
            output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"10\" height=\"1\"></td>\n").toString());
            break;
        } 
        currentColumn++;
      } 
      // Pads with 10px spacers until currentColumn reaches numSpacerCols. Together with the name
      // colspan, this gives numSpacerCols + 1 columns before the permission cells. For example,
      // with groupCol 2, level 1, 5 spacer columns and two marker cells, the name spans 2 and the
      // columns used run 1 to 4, which totals 6.
      for (; currentColumn < numSpacerCols; currentColumn++)
        output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"10\" height=\"1\"></td>\n").toString()); 
      output.append(createPermissionCols(permContext, permCatalog, currentGroup, imagePath, this.permissionIDs).toString());
      output.append("</tr>\n");
      row++;
    } 
    output.append("<!-- current group row - begins -->\n");
    // The current group row uses the accent class and is not counted by row, so the odd and even
    // alternation continues unbroken from the last upward row.
    output.append("<tr class=\"color-accent-1\">\n");
    output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"4\" height=\"22\"></td>\n").toString());
    // groupCol spacer cells, then a name cell spanning the remaining numSpacerCols - groupCol + 1
    // columns. For example, 2 + 4 = 6 when numSpacerCols is 5.
    for (int n = 0; n < groupCol; n++)
      output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"8\" height=\"26\"></td>\n").toString()); 
    output.append(new StringBuffer().append("<td colspan=\"").append(numSpacerCols - groupCol + 1).append("\">\n").toString());
    output.append(new StringBuffer().append("<font face=\"").append(fontFace).append("\" size=\"").append("2").append("\" color=").append("#ffffff").append(">\n").toString());
    output.append(new StringBuffer().append("<nobr><b>").append(escapeHtml(displayGroup.getName())).append("</b></nobr>\n").toString());
    output.append("</font>\n");
    output.append("</td>\n");
    output.append(createPermissionCols(permContext, permCatalog, displayGroup, imagePath, this.permissionIDs).toString());
    output.append("</tr>\n");
    output.append("<!-- current group row - ends -->\n");
    // The downward tree's display list is consumed the same way, reusing spacerCount and the row
    // counter.
    list = groupCTree.getDisplayList();
    Hashtable hashTable = null;
    UserGroup childGroup = null;
    String align = "";
    while (!list.isEmpty()) {
      hashTable = (Hashtable)list.remove(0);
      childGroup = (UserGroup)hashTable.get("group");
      spacerCount = ((Integer)hashTable.get("level")).intValue();
      List levelMarkers = (List)hashTable.get("level markers");
      output.append(new StringBuffer().append("<!-- descendant row for group [").append(escapeHtml(childGroup.getName())).append("] - begins -->\n").toString());
      if ((row & 0x1) == 1) {
        output.append("<tr class=\"color-row-odd\">\n");
      } else {
        output.append("<tr class=\"color-row-even\">\n");
      } 
      output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"4\" height=\"22\"></td>\n").toString());
      // Downward rows first skip the groupCol columns used by the upward side, so their connectors
      // start under the current group's name.
      for (int p = 0; p < groupCol; p++)
        output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"10\" height=\"1\"></td>\n").toString()); 
      int levelMarkerColumn = 0;
      // Markers are read in list order here, unlike the reversed order used for the upward rows;
      // each marker takes exactly one cell.
      for (Iterator it = levelMarkers.iterator(); it.hasNext(); levelMarkerColumn++) {
        int levelMarker = ((Integer)it.next()).intValue();
        // Only the first marker cell is right-aligned, and spacer cells from the default case
        // never take the alignment.
        align = (levelMarkerColumn == 0) ? " align=\"right\"" : "";
        switch (levelMarker) {
          case 3:
            output.append(new StringBuffer().append("<td").append(align).append("><img src=\"").append(imagePath).append("/permissions_flow/line_joint_arrow_right.gif\" width=\"10\" height=\"22\"></td>\n").toString());
            break;
          case 1:
            output.append(new StringBuffer().append("<td").append(align).append("><img src=\"").append(imagePath).append("/permissions_flow/line_joint_arrow_right.gif\" width=\"10\" height=\"22\"></td>\n").toString());
            break;
          case 5:
            output.append(new StringBuffer().append("<td").append(align).append("><img src=\"").append(imagePath).append("/permissions_flow/line_elbow_down_arrow.gif\" width=\"10\" height=\"22\"></td>\n").toString());
            break;
          case 2:
            output.append(new StringBuffer().append("<td").append(align).append("><img src=\"").append(imagePath).append("/permissions_flow/line_elbow_down_arrow.gif\" width=\"10\" height=\"22\"></td>\n").toString());
            break;
          case 4:
            output.append(new StringBuffer().append("<td").append(align).append("><img src=\"").append(imagePath).append("/permissions_flow/line_vertical.gif\" width=\"10\" height=\"22\"></td>\n").toString());
            break;
          default:
            output.append(new StringBuffer().append("<td><img src=\"").append(imagePath).append("/misc/spacer.gif\" width=\"10\" height=\"1\"></td>\n").toString());
            break;
        } 
      } 
      // The name colspan subtracts the level, so the row totals numSpacerCols + 1 spacer-area
      // columns when the entry has one marker per level. For example, groupCol 2, level 2 and
      // numSpacerCols 5 give 2 + 2 + 2.
      output.append(new StringBuffer().append("<td colspan=\"").append(numSpacerCols - groupCol - spacerCount + 1).append("\">\n").toString());
      output.append(new StringBuffer().append("<font face=\"").append(fontFace).append("\" size=\"1\">\n").toString());
      output.append(new StringBuffer().append("<nobr>").append(escapeHtml(childGroup.getName())).append("</nobr>\n").toString());
      output.append("</font></td>\n");
      output.append(createPermissionCols(permContext, permCatalog, childGroup, imagePath, this.permissionIDs).toString());
      output.append("</tr>\n");
      row++;
    } 
    output.append("</table>\n");
    return output;
  }
  
  /**
   * Returns null for null input and replaces only the five characters below; for example a<b
   * becomes a&lt;b.
   */
  private static String escapeHtml(String text) {
    if (text == null)
      return null; 
    // The buffer starts at the input length and grows as entities lengthen the text.
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '&':
          sb.append("&amp;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '\'':
          sb.append("&#39;");
          break;
        default:
          sb.append(c);
          break;
      } 
    } 
    return sb.toString();
  }
  
  /**
   * Converts the checked ClassNotFoundException into an Error, because the static field
   * initializer that calls this method cannot throw a checked exception.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException classNotFoundException) {
      throw new NoClassDefFoundError(classNotFoundException.getMessage());
    } 
  }
}
