package com.ixrotia.taglib.html;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionDefinition;
import com.ixrotia.authorization.PermissionDefinitionList;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.HierarchicalGroupDisplayTree;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.ObjectUtils;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.site.Site;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Renders an HTML representation of the direct permissions to an item, as well as its
 * indirect ("inherited") permissions.
 */
public class GeneratePermissionFlowGraphTag extends TagSupport {
	private static final LogWrapper LOG =
		new LogWrapper(GeneratePermissionFlowGraphTag.class, "com.ixrotia.taglib.html");

	private Permissionable permissionable = null;
	private Principal principal = null;
	private Site site = null;
	private Entity user = null;
	private boolean includeHeaderGroups = false;


	/**
	 * Constructor
	 */
	public GeneratePermissionFlowGraphTag() {
		super();
	}

	/**
	 * Called when the JSP runtime encounters the start of this tag
	 */
	public int doStartTag() throws JspException {

		HtmlUtils.getPath("portal.admin.image.path");
		StringBuffer msgs = null;

		// make sure we have all we need

		if ((getPermissionable() == null) || (getPrincipal() == null) || (getSite() == null) || (getUser() == null)) {
			return SKIP_BODY;
		}

		// The whole graph is built into a buffer before anything is written, so any exception
		// during building leaves the page with no partial table. The exception is only printed,
		// not rethrown.
		try {
			msgs = createPermissionFlowGraph();
		} catch (Exception e) {
			e.printStackTrace();
			return SKIP_BODY;
		}

		if ((msgs != null) && (msgs.length() > 0)) {
			try {
				pageContext.getOut().println(msgs.toString());
			} catch (IOException ioe) {
				// Only the message of the IOException is carried into the JspException; the cause
				// is not attached.
				throw new JspException(ioe.getMessage());
			}
		}

		return SKIP_BODY;
	}


	/**
	 * Called by the JSP runtime when releasing this tag
	 */
	public void release() {
		// Every attribute is put back to its field default so a pooled instance reused by the
		// container does not keep values from an earlier use.
		super.release();
		permissionable = null;
		principal = null;
		site = null;
		user = null;
		includeHeaderGroups = false;
	}


	/**
	 * Generates the HTML for the column cells in a row
	 *
	 * @param authMgr the AuthorizationManager used in determining permissions
	 * @param authContext the context of the permission check
	 * @param authSpace the AuthorizationSpace we're looking at
	 * @param permDefList the PermissionDefinitionList of the AuthorizationSpace we're looking at
	 * @param principal the Principal that owns the row
	 * @param permissionable the Permissionable that we're navigating
	 * @param imagePath the image path
	 */
	StringBuffer createPermissionCols(AuthorizationManager authMgr, AuthorizationContext authContext,
		AuthorizationSpace authSpace, PermissionDefinitionList permDefList,
		Principal principal, Permissionable permissionable, String imagePath) throws Exception {

		StringBuffer buf = new StringBuffer();
		// Parents are fetched once per row, not once per permission. With no parents,
		// inheritedAccess stays false for every permission of this row.
		PrincipalSet parents = principal.getAllParentPrincipals(false);

		PermissionDefinition permDef = null;
		Permission perm = null;
		boolean directAccess = false;
		boolean inheritedAccess = false;

		// Cells must follow permDefList order, because the heading row iterates the same list and
		// the columns line up only by position. Each permission emits two cells (a 1-pixel divider
		// and the icon cell), then one trailing 6-pixel cell: 2 * n + 1 cells in all.
		for (Iterator it = permDefList.iterator(); it.hasNext();) {
			// figure out if the access is direct or inherited

			permDef = (PermissionDefinition)it.next();
			perm = authSpace.getPermissionByID(permDef.getID());

			directAccess = authMgr.isAuthorized(permissionable, principal, perm, authContext);

			if (parents.size() > 0) {
				inheritedAccess = authMgr.isAuthorized(permissionable, parents, perm, authContext);
			}

			buf.append("<td width=\"1\" align=\"center\" bgcolor=\"#FFFFFF\"><img src=\"" + imagePath +
				"/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n");

			// determine which icon to use to indicate access

			if ((!directAccess) && (!inheritedAccess)) {
				buf.append("<td align=\"center\"><img src=\"" + imagePath + "/permissions_flow/icon_permission_set_no.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n");
			} else if (directAccess && !inheritedAccess) {
				buf.append("<td align=\"center\"><img src=\"" + imagePath + "/permissions_flow/icon_permission_direct_only.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n");
			} else if (!directAccess && inheritedAccess) {
				buf.append("<td align=\"center\"><img src=\"" + imagePath + "/permissions_flow/icon_permission_indirect_only.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n");
			} else {
				buf.append("<td align=\"center\"><img src=\"" + imagePath + "/permissions_flow/icon_permission_direct_indirect.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n");
			}
		}

		// narrow column for vertical line (padding until screen width)
		buf.append("<td width=\"6\" align=\"center\"><img src=\"" + imagePath +
			"/misc/spacer.gif\" width=\"6\" height=\"1\" alt=\"\"></td>\n");

		return buf;
	}


	/**
	 * Returns a reversal of the specified source list
	 *
	 * @param sourceList the source list
	 * @return the reversal of <code>sourceList</code>
	 */
	public List getReverseList(List sourceList) {
		// Inserting at index 0 is constant time on a LinkedList, which keeps the reversal linear.
		List reverseList = new LinkedList();

		for (Iterator it = sourceList.iterator(); it.hasNext();) {
			reverseList.add(0, it.next());
		}

		return reverseList;
	}


	/**
	 * Returns the index of the first entry whose value is 1 to 5, or -1 if none is. Example: [0,
	 * 0, 3, 4] gives 2. Every entry must be an Integer, or the cast throws.
	 */
	public int getFirstLevelMarkerColumn(List reverseLevelMarkers) {
		int column = 0;

		for (Iterator it = reverseLevelMarkers.iterator(); it.hasNext();) {

			switch (((Integer)it.next()).intValue()) {
				// found a level marker - this is the first column with a graphic

				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					return column;

				default:
					++column;
					break;
			}
		}

		// no level marker was found

		return -1;
	}


	/**
	 * Sets the permissionable whose permissions we want to see
	 *
	 * @param permissionable the permissionable whose permissions we want to see
	 */
	public void setPermissionable(Permissionable permissionable) {
		this.permissionable = permissionable;
	}


	/**
	 * Returns the permissionable whose permissions we want to see
	 *
	 * @return the permissionable whose permissions we want to see
	 */
	public Permissionable getPermissionable() {
		return permissionable;
	}


	/**
	 * Sets the principal we are viewing
	 *
	 * @param principal the principal we are viewing
	 */
	public void setPrincipal(Principal principal) {
		this.principal = principal;
	}


	/**
	 * Returns the principal we are viewing
	 *
	 * @return the principal we are viewing
	 */
	public Principal getPrincipal() {
		return principal;
	}


	/**
	 * Sets the site context
	 *
	 * @param site site the site context
	 */
	public void setSite(Site site) {
		this.site = site;
	}


	/**
	 * Returns the site context
	 *
	 * @return the site context
	 */
	public Site getSite() {
		return site;
	}


	/**
	 * Sets the current user
	 *
	 * @param user the current user
	 */
	public void setUser(Entity user) {
		this.user = user;
	}


	/**
	 * Returns the current user
	 *
	 * @return the current user
	 */
	public Entity getUser() {
		return user;
	}


	/**
	 * Sets whether or not "everyone" and "registered users" should appear in the tree
	 *
	 * @param includeHeaderGroups whether or not "everyone" and "registered users" should appear in the tree
	 */
	public void setIncludeHeaderGroups(boolean includeHeaderGroups) {
		this.includeHeaderGroups = includeHeaderGroups;
	}


	/**
	 * Returns whether or not "everyone" and "registered users" should appear in the tree
	 *
	 * @return whether or not "everyone" and "registered users" should appear in the tree
	 */
	public boolean getIncludeHeaderGroups() {
		return includeHeaderGroups;
	}


	/**
	 * Creates the HTML representation of the permission flow graph
	 *
	 * @return the HTML representation of the permission flow graph
	 */
	private StringBuffer createPermissionFlowGraph() throws Exception {
		// get the group whose descendants are what we're interested in

		Entity baseGroup = (Entity)getPrincipal();

		// determine the dimensions of the groups hierarchy - first the parent side, then the child side

		HierarchicalGroupDisplayTree parentTree = new HierarchicalGroupDisplayTree(baseGroup, true);
		HierarchicalGroupDisplayTree childTree = new HierarchicalGroupDisplayTree(baseGroup, false);

		// The hierarchy area holds one spacer column per ancestor level plus one per descendant
		// level. centerCol is where the base group's title starts. Example: parent max level 3 and
		// child max level 2 give numSpacerCols 5 and centerCol 3.
		int numSpacerCols = parentTree.getMaxLevel() + childTree.getMaxLevel();
		int centerCol = parentTree.getMaxLevel();

		// determine information about the permissions

		getUser();
		Site site = getSite();
		String context = "epi_context_system";

		AuthorizationManager authMgr = AuthorizationManager.getAuthorizationManager();
		AuthorizationContext authContext = null;
		String permissionCategory = "end_user";
		AuthorizationSpace authSpace = null;		// will be set based on permissionable's UID type

		// determine the authorization context

		if ("epi_context_system".equals(context)) {
			authContext = AuthorizationDictionary.SYSTEM_CONTEXT;
		} else {
			authContext = site;
		}

		// determine which AuthorizationSpace to use

		authSpace = ObjectUtils.getAuthorizationSpaceForUIDType((getPermissionable()).getUIDType());

		// determine what permissions are handled by the authorization space

		PermissionDefinitionList permDefList = authSpace.getAllDefinitions();
		// numPermissionCols sizes every colspan on the permission side (numPermissionCols * 2 and
		// its variants), so it must match permDefList as iterated below.
		int numPermissionCols = permDefList.size();

		String imagePath = HtmlUtils.getPath("portal.admin.image.path");
		StringBuffer buf =  new StringBuffer();

		// display key

		buf.append("\t\t<table border=\"0\" cellpadding=\"3\" cellspacing=\"0\">\n");
		buf.append("\t\t\t<tr>\n");

		buf.append("\t\t\t\t<td ><img src=\"" + imagePath + "/permissions_flow/icon_permission_set_no.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n");
		buf.append("\t\t\t\t<td nowrap >NOT set</td>\n");
		buf.append("\t\t\t\t<td nowrap ><img src=\"" + imagePath + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"10\" height=\"15\" /></td>\n");

		buf.append("\t\t\t\t<td nowrap ><img src=\"" + imagePath + "/permissions_flow/icon_permission_direct_only.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n");
		buf.append("\t\t\t\t<td nowrap >Set DIRECTLY</td>\n");
		buf.append("\t\t\t\t<td ><img src=\"" + imagePath + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"10\" height=\"15\" /></td>\n");

		buf.append("\t\t\t\t<td ><img src=\"" + imagePath + "/permissions_flow/icon_permission_indirect_only.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n");
		buf.append("\t\t\t\t<td>INHERITED</td>\n");
		buf.append("\t\t\t\t<td><img src=\"" + imagePath + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"10\" height=\"15\" /></td>\n");

		buf.append("\t\t\t\t<td><img src=\"" + imagePath + "/permissions_flow/icon_permission_direct_indirect.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n");
		buf.append("\t\t\t\t<td nowrap>Set DIRECTLY &amp; INHERITED.</td>\n");

		buf.append("\t\t\t</tr>\n");
		buf.append("\t\t</table>\n");

		// begin outmost table

		buf.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"> \n");

		// ===== SET COLUMN WIDTHS =====

		// set column widths

		buf.append("<!-- empty row to set column widths - begins -->\n");
		// This invisible row fixes the column grid. Every later row must produce the same column
		// count: 1 left border + numSpacerCols + 1 title column on the hierarchy side, then the
		// permission cells.
		buf.append("<tr>\n");

		// 'Group Hierarchy' column - create as many spacers as needed to handle both parent and child groups

		buf.append("<td width=\"4\"><img src=\"" + imagePath +
			"/misc/spacer.gif\" width=\"4\" height=\"1\"></td>\n");

		for (int i = 0; i < numSpacerCols; ++i) {
			buf.append("<td width=\"10\"><img src=\"" + imagePath +
				"/misc/spacer.gif\" width=\"10\" height=\"1\"></td>\n");
		}

		buf.append("<td><img src=\"" + imagePath +
			"/misc/spacer.gif\" width=\"100\" height=\"1\"></td>\n");

		// permission columns - each a 1-pixel vertical line followed by the permission column

		for (int i = 0; i < numPermissionCols; ++i) {
			// 1-pixel vertical line - light

			buf.append("<td width=\"1\" bgcolor=\"#FFFFFF\"><img src=\"" + imagePath +
				"/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n");

			// 50-pixel permission column

			buf.append("<td width=\"50\"><img src=\"" + imagePath +
				"/misc/spacer.gif\" width=\"50\" height=\"1\" alt=\"\"></td>\n");
		}

		buf.append("<td width=\"6\" align=\"center\"><img src=\"" + imagePath +
			"/misc/spacer.gif\" width=\"6\" height=\"1\" alt=\"\"></td>\n");

		buf.append("</tr>\n");

		// ===== GROUP HEADINGS - ROW 1 =====

		buf.append("<tr class=\"color-row-header\">\n");
		// rowspan="5" keeps this heading over the hierarchy columns for all five heading rows, so
		// rows 2 to 5 emit only permission-side cells. colspan numSpacerCols + 2 covers the
		// 4-pixel border, the spacers and the 100-pixel title column.
		buf.append("<th rowspan=\"5\" colspan=\"" + (numSpacerCols + 2) + "\" class=\"font-list-header\" align=\"left\" scope=\"col\" >&nbsp;Permissions</th>\n");

		// vertical 1-pixel line

		buf.append("<td width=\"1\" bgcolor=\"#FFFFFF\"><img src=\"" + imagePath +
			"/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n");

		// 'basic permissions' heading

		buf.append("<td colspan=\"" + (numPermissionCols * 2) + "\" class=\"font-list-header\" nowrap align=\"center\">Basic Permissions</td>\n");

		// closing column at the end of the permissions

		buf.append("<td width=\"6\" bgcolor=\"#FFFFFF\"><img src=\"" + imagePath +
			"/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n");

		buf.append("</tr>\n");

		// ===== GROUP HEADINGS - ROW 2 =====

		buf.append("<tr class=\"color-row-header\">  \n");

		// horizontal line separating the 'basic permissions' heading from the permission headings

		buf.append("<td colspan=\"" + (numPermissionCols * 2 + 2) + "\" bgcolor=\"#FFFFFF\"><img src=\"" + imagePath +
			"/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n");

		buf.append("</tr>\n");

		// ===== PERMISSION HEADINGS - ROW 3 =====

		// column headings for permissions

		buf.append("<tr class=\"color-row-header\"> \n");

		for (int i = 0; i < numPermissionCols; ++i) {
			// 1-pixel vertical line - light

			buf.append("<td width=\"1\" bgcolor=\"#FFFFFF\"><img src=\"" + imagePath +
				"/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n");
			buf.append("<td><img src=\"" + imagePath +
				"/misc/spacer.gif\" width=\"20\" height=\"3\" alt=\"\"></td>\n");
		}

		// spacers

		buf.append("<td><img src=\"" + imagePath +
			"/misc/spacer.gif\" width=\"6\" height=\"3\" alt=\"\"></td>\n");
		buf.append("</tr>\n");

		// ======= PERMISSION HEADINGS - ROW 4 =====

		// column headings for permissions

		buf.append("<!-- permission headers -->\n");

		buf.append("<tr class=\"color-row-header\"> \n");

		for (Iterator it = permDefList.iterator(); it.hasNext();) {
			PermissionDefinition permDef = (PermissionDefinition)it.next();
			String permTitle = permDef.getTitle();

			buf.append("<td width=\"1\" bgcolor=\"#FFFFFF\"><img src=\"" + imagePath + "/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n");
			buf.append("<th class=\"font-list-header\" scope=\"col\">" + permTitle + "</th>\n");
		}

		buf.append("<td><img src=\"" + imagePath +
			"/misc/spacer.gif\" width=\"6\" height=\"3\" alt=\"\"></td>\n");

		buf.append("</tr>\n");

		// ====== PERMISSION HEADINGS - ROW 5 =====

		// column headings for permissions

		buf.append("<!-- spacers for permission columns -->\n");

		buf.append("<tr class=\"color-row-header\"> \n");

		for (int i = 0; i < numPermissionCols; ++i) {
			// 1-pixel vertical line - light

			buf.append("<td width=\"1\" bgcolor=\"#FFFFFF\"><img src=\"" + imagePath +
				"/misc/spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n");
			buf.append("<td><img src=\"" + imagePath +
				"/misc/spacer.gif\" width=\"20\" height=\"3\" alt=\"\"></td>\n");
		}

		// spacers

		buf.append("<td><img src=\"" + imagePath +
			"/misc/spacer.gif\" width=\"6\" height=\"3\" alt=\"\"></td>\n");

		buf.append("</tr>\n");

		// ===== SPECIAL GROUPS (?)  - ROW 6 =====

		// row for "everyone" and "registered users" groups

		if (includeHeaderGroups) {
			Entity everyoneGroup = null;
			Entity registeredUsersGroup = null;
			// Both groups are cast to Entity and then to Principal. If either lookup yields null,
			// createPermissionCols throws, and doStartTag renders nothing at all.
			UIDRegistry registry = UIDRegistry.getInstance();

			everyoneGroup = (Entity)registry.getObjectFromUID("epi:usergroup.system.everyone");
			registeredUsersGroup = (Entity)registry.getObjectFromUID("epi:usergroup.system.registered");

			// row for "Everyone" group

			buf.append("<!-- row for \"Everyone\" group - begins -->\n");
			buf.append("<tr class=\"color-row-special\" align=\"left\">\n");
			buf.append("<td><img src=\"" + imagePath +
				"/misc/spacer.gif\" width=\"4\" height=\"22\"></td>\n");

			// numSpacerCols + 1 plus the 4-pixel cell before it fills the hierarchy side, matching
			// the width row.
			buf.append("<td colspan=\"" + (numSpacerCols + 1) + "\"><span class=\"color-alert-rows\">&nbsp;System Permission (All Users)</span></td>\n");
			buf.append((createPermissionCols(authMgr, authContext, authSpace, permDefList, (Principal)everyoneGroup, getPermissionable(), imagePath)).toString());

			buf.append("</tr>\n");
			buf.append("<!-- row for \"Everyone\" group - ends -->\n");

			// ===== SPECIAL GROUPS (?) - ROW 7 =====

			// row for "Registered Users" group

			buf.append("<!-- row for \"Registered Users\" group - begins -->\n");
			buf.append("<tr class=\"color-row-special\" align=\"left\">\n");

			buf.append("<td><img src=\"" + imagePath +
				"/misc/spacer.gif\" width=\"4\" height=\"22\"></td>\n");
			buf.append("<td colspan=\"" + (numSpacerCols + 1) + "\"><span class=\"color-alert-rows\">&nbsp;Registered Users</span></td>\n");
			buf.append((createPermissionCols(authMgr, authContext, authSpace, permDefList, (Principal)registeredUsersGroup, getPermissionable(), imagePath)).toString());

			buf.append("</tr>\n");
			buf.append("<!-- row for \"Registered Users\" group - ends -->\n");
		}

		// ===== ANCESTOR GROUPS - ROW 8 =====

		int row = 1;
		List displayList = parentTree.getDisplayList();
		Hashtable displayHash = null;
		ParentEntity parent = null;
		int level = -1;

		while (!displayList.isEmpty()) {
			// Entries are taken from the front, so rows come out in list order, and the loop ends
			// only when the list is empty. Each entry must hold "group", "level" (an Integer) and
			// "level markers" (a List of Integer).
			displayHash = (Hashtable)displayList.remove(0);
			parent = (ParentEntity)displayHash.get("group");
			level = ((Integer)displayHash.get("level")).intValue();

			List levelMarkers = (List)displayHash.get("level markers");

			// ancestor rows - the row alternates in color

			buf.append("<!-- ancestor row for group [" + escapeHtml(ObjectUtils.getTitle(parent)) + "] - begins -->\n");

			if ((row & 1) == 1) {
				buf.append("<tr class=\"color-row-odd\">\n");
			} else {
				buf.append("<tr class=\"color-row-even\">\n");
			}

			// left border

			buf.append("<td><img src=\"" + imagePath +
				"/misc/spacer.gif\" width=\"4\" height=\"22\"></td>\n");

			// 'Group Hierarchy' column

			buf.append("<td colspan=\"" + (centerCol - level + 1) + "\" align=\"right\">\n");
			buf.append("<font face=\"verdana, arial, helvetica\" size=\"1\">\n");
			buf.append("<nobr>" + escapeHtml(ObjectUtils.getTitle(parent)) + "</nobr>\n");
			buf.append("</font></td>\n");

			// 'Group Hierarchy' tree graphic

			List reverseLevelMarkers = getReverseList(levelMarkers);
			// A result of -1 means no marker has a graphic. No column is then below it, so no
			// leading marker is skipped.
			int firstLevelMarkerColumn = getFirstLevelMarkerColumn(reverseLevelMarkers);
			int column = centerCol - level;

			for (Iterator it = reverseLevelMarkers.iterator(); it.hasNext();) {
				// Values 1 to 5 each pick a tree-graphic image; any other value is a blank
				// 10-pixel spacer.
				switch (((Integer)it.next()).intValue()) {
					default:
						// leading markers without a graphic are skipped
						if (column < firstLevelMarkerColumn) {
							// continue goes to the next marker and also skips ++column, so a
							// skipped leading marker takes up no table column.
							continue;
						}

						buf.append("<td><img src=\"" + imagePath +
							"/misc/spacer.gif\" width=\"10\" height=\"1\"></td>\n");
						break;

					case 1:
						buf.append("<td><img src=\"" + imagePath +
							"/permissions_flow/elbow_down.gif\" width=\"15\" height=\"23\"></td>\n");
						break;

					case 2:
						buf.append("<td><img src=\"" + imagePath +
							"/permissions_flow/elbow_down_arrow.gif\" width=\"15\" height=\"23\"></td>\n");
						break;

					case 3:

						buf.append("<td><img src=\"" + imagePath +
							"/permissions_flow/joint_down.gif\" width=\"15\" height=\"23\"></td>\n");
						break;

					case 4:
						buf.append("<td><img src=\"" + imagePath +
							"/permissions_flow/line_straight.gif\" width=\"15\" height=\"23\"></td>\n");
						break;

					case 5:
						buf.append("<td><img src=\"" + imagePath +
							"/permissions_flow/joint_down_arrow.gif\" width=\"15\" height=\"23\"></td>\n");
						break;
				}

				++column;
			}

			// Pads the rest of the hierarchy area, so the row reaches numSpacerCols spacer columns
			// whatever the markers supplied.
			for (; column < numSpacerCols; ++column) {
				buf.append("<td><img src=\"" + imagePath +
					"/misc/spacer.gif\" width=\"10\" height=\"1\"></td>\n");
			}

			// permission columns

			buf.append((createPermissionCols(authMgr, authContext, authSpace, permDefList, (Principal)parent, getPermissionable(), imagePath)).toString());

			buf.append("</tr>\n");

			++row;
		}

		// ===== CURRENT GROUP - ROW 9 =====

		// current group's row - display it in a dark color, whether or not its gray or white

		buf.append("<!-- current group row - begins -->\n");
		buf.append("<tr class=\"color-accent-1\">\n");
		buf.append("<td><img src=\"" + imagePath +
			"/misc/spacer.gif\" width=\"4\" height=\"22\"></td>\n");

		// One spacer for each ancestor column, so the base group's title starts at centerCol.
		for (int i = 0; i < centerCol; ++i) {
			buf.append("<td><img src=\"" + imagePath +
				"/misc/spacer.gif\" width=\"8\" height=\"26\"></td>\n");
		}

		// 'Group Hierarchy' column

		buf.append("<td colspan=\"" + (numSpacerCols - centerCol + 1) + "\">\n");
		buf.append("<font face=\"verdana, arial, helvetica\" size=\"2\" color=#ffffff>\n");
		buf.append("<nobr><b>" + escapeHtml(ObjectUtils.getTitle(baseGroup)) + "</b></nobr>\n");
		buf.append("</font>\n");
		buf.append("</td>\n");

		// permission columns

		buf.append((createPermissionCols(authMgr, authContext, authSpace, permDefList, (Principal)baseGroup, getPermissionable(), imagePath)).toString());
		buf.append("</tr>\n");
		buf.append("<!-- current group row - ends -->\n");

		// ===== DESCENDANT GROUPS - ROW 10 =====

		displayList = childTree.getDisplayList();

		Hashtable group = null;
		ChildEntity child = null;
		level = -1;

		while (!displayList.isEmpty()) {
			group = (Hashtable)displayList.remove(0);
			child = (ChildEntity)group.get("group");
			level = ((Integer)group.get("level")).intValue();

			List levelMarkers = (List)group.get("level markers");

			// descendant rows - the row alternates in color

			buf.append("<!-- descendant row for group [" + escapeHtml(ObjectUtils.getTitle(child)) + "] - begins -->\n");

			if ((row & 1) == 1) {
				buf.append("<tr class=\"color-row-odd\">\n");
			} else {
				buf.append("<tr class=\"color-row-even\">\n");
			}

			// left border

			buf.append("<td><img src=\"" + imagePath +
				"/misc/spacer.gif\" width=\"4\" height=\"22\"></td>\n");

			// add spacers for parent side of the hierarchy - doesn't matter that there are no graphics

			for (int i = 0; i < centerCol; ++i) {
				buf.append("<td><img src=\"" + imagePath +
					"/misc/spacer.gif\" width=\"10\" height=\"1\"></td>\n");
			}

			// 'Group Hierarchy' tree graphic

			int column = 0;
			String align = "";

			for (Iterator it = levelMarkers.iterator(); it.hasNext();) {
				// Only the first graphic cell is right-aligned, so it meets the spacers of the
				// ancestor side with no gap.
				align = (column == 0) ? " align=\"right\"" : "";

				switch (((Integer)it.next()).intValue()) {
					case 1:
						buf.append("<td" + align + "><img src=\"" + imagePath +
							"/permissions_flow/line_joint_arrow_right.gif\" width=\"10\" height=\"22\"></td>\n");
						break;

					case 2:
						buf.append("<td" + align + "><img src=\"" + imagePath +
							"/permissions_flow/line_elbow_down_arrow.gif\" width=\"10\" height=\"22\"></td>\n");
						break;

					case 3:
						buf.append("<td" + align + "><img src=\"" + imagePath +
							"/permissions_flow/line_joint_arrow_right.gif\" width=\"10\" height=\"22\"></td>\n");
						break;

					case 4:
						buf.append("<td" + align + "><img src=\"" + imagePath +
							"/permissions_flow/line_vertical.gif\" width=\"10\" height=\"22\"></td>\n");
						break;

					case 5:
						buf.append("<td" + align + "><img src=\"" + imagePath +
							"/permissions_flow/line_elbow_down_arrow.gif\" width=\"10\" height=\"22\"></td>\n");
						break;

					default:
						buf.append("<td><img src=\"" + imagePath +
							"/misc/spacer.gif\" width=\"10\" height=\"1\"></td>\n");
				}

				++column;
			}

			// 'Group Hierarchy' column

			buf.append("<td colspan=\"" + (numSpacerCols - centerCol - level + 1) + "\">\n");
			buf.append("<font face=\"verdana, arial, helvetica\" size=\"1\">\n");
			buf.append("<nobr>" + escapeHtml(ObjectUtils.getTitle(child)) + "</nobr>\n");
			buf.append("</font></td>\n");

			// permission columns

			buf.append((createPermissionCols(authMgr, authContext, authSpace, permDefList, (Principal)child, getPermissionable(), imagePath)).toString());

			buf.append("</tr>\n");
			++row;
		}

		buf.append("</table>\n");
		return buf;
	}


	/**
	 * Encodes plain text for inclusion in HTML content
	 *
	 * @param text the text to encode
	 * @return the HTML-encoded text
	 */
	private static String escapeHtml(String text) {
		// A null title stays null, and string concatenation then writes the text "null" into the
		// page.
		if (text == null) {
			return null;
		}

		StringBuffer out = new StringBuffer(text.length());

		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);

			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				// Hyphens are encoded because titles are also written inside HTML comments ("<!--
				// ... [title] ... -->"), where a raw "--" would end or break the comment. Example:
				// "a--b" becomes "a&#45;&#45;b".
				case '-': out.append("&#45;"); break;
				default: out.append(c);
			}
		}

		return out.toString();
	}
}
