package com.ixrotia.common.website;

import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 *	Flattens the levels of a menu into the list of MenuItemNodes shown
 *	in a vertical menu: every node of a level is listed, and the next
 *	level is listed below each selected node.
 */
public class VerticalMenuItemNode {

    private static final LogWrapper LOG = new LogWrapper(VerticalMenuItemNode.class, "com.ixrotia.common.website");

    private static boolean DEBUG = false;

    private MenuItemNode[][] aryNodes = null;
    private List colNodes = null;
    private MenuItemNode node = null;
    private int level = 0;
    private int rows = 0;
    private int cols = -1;

    /**
     * Builds the grid first, since walk reads the rows, cols, aryNodes and colNodes that convert
     * sets. For an empty allLevels the grid is never created and null is returned.
     */
    public static List getAll(List allLevels, int startLevel, int endLevel) {
        VerticalMenuItemNode start = new VerticalMenuItemNode();
        start.convert(allLevels);
        start.walk(startLevel, endLevel);
        return start.colNodes;
    }

    public MenuItemNode getNode() { return node; }
    public int getLevel() { return level; }

    private VerticalMenuItemNode() {}

    private VerticalMenuItemNode(MenuItemNode node, int level) {
        if (node == null) { LOG.error("In VerticalMenuItemNode, MenuItemNode should not be null"); }
        this.node = node;
        this.level = level;
    }

    /**
     *	converts the List of Lists (rows composed of columns) into an array
     */
    private void convert(List allLevels) {
        List nodesVector = null;
        MenuItemNode cell = null;
        Iterator nodesEnum = null;
        Iterator levels = allLevels.iterator();
        rows = allLevels.size();       // count the levels/rows
        cols = -1;

        int row = 0;	// index for level
        int col = 0;	// index for menu/column
        while (levels.hasNext()) {
            nodesVector = (List) levels.next();
            // The grid is sized once, on the first level, to the widest level. Shorter levels
            // leave trailing null cells, which walk skips.
            if (cols < 0) {
                cols = getMaxCols(allLevels);
                aryNodes = new MenuItemNode[rows][cols];
                if (DEBUG) { LOG.debug ("Creating aryNodes["+rows+"]["+cols+"]"); }
                colNodes = new ArrayList(rows * cols);
            }
            nodesEnum = nodesVector.iterator();
            while (nodesEnum.hasNext()) {
                cell = (MenuItemNode)nodesEnum.next();
                if (DEBUG) { LOG.debug ("row = "+row+", rows = "+rows+", col = "+col+", cols = "+cols); }
                if (row < rows & col < cols) {
                    aryNodes[row][col] = cell;
                    // Null entries are kept in the grid and only logged.
                    if (cell == null) {
                        LOG.error ("A null node has been found at level "+row+", menu "+col);
                    } else {
                        if (DEBUG) LOG.debug ("Converting " + cell.getTitle());
                    }
                }
                col ++;
            }
            row ++;
            col = 0;
        }
    }


    /**
     *	counts the most columns in a row
     */
    private int getMaxCols(List allLevels) {
        Iterator levels = allLevels.iterator();
        List nodes = null;
        int size = 0;
        int retVal = 0;
        while (levels.hasNext()) {
            nodes = (List) levels.next();
            size = nodes.size();
            if (size > retVal) {
                retVal = size;
            }
        }
        return retVal;
    }

    /**
     *	adds the nodes of startLevel to colNodes and descends into the
     *	next level after each selected node, stopping before endLevel
     */
    private void walk (int startLevel, int endLevel) {
        // Clamping keeps aryNodes[startLevel] in range when endLevel exceeds the number of levels.
        if (endLevel > rows) {
            endLevel = rows;
        }
        if (DEBUG) { LOG.debug ("Entering walk" + " startLevel = " + startLevel + " and endLevel = " + endLevel + " and cols = " + cols); }
        int col = 0;
        MenuItemNode cell = null;
        // Depth first: the next level is inserted right after a selected node, before its later
        // siblings. With level 0 = [A, B], level 1 = [C, D] and A selected, walk(0, 2) yields A,
        // C, D, B. The whole next level is listed under each selected node, once per selected
        // node.
        for (col = 0; col < cols & startLevel < endLevel; col ++) {
            cell = aryNodes[startLevel][col];
            if (cell != null) {
                if (DEBUG) { LOG.debug ("adding cell " + cell.getTitle()); }
                colNodes.add (cell);
                if (cell.isSelected() || cell.wasSelected()) {
                    walk(startLevel + 1, endLevel);
                }
            } else {
                if (DEBUG) LOG.debug ("aryNodes["+startLevel+"]["+col+"] is null");
            }
        }
        if (DEBUG) LOG.debug ("Exiting walk");
    }
}
