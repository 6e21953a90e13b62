/*
 * Shared style constants for content-management pages: title sizes, hex colour strings for text,
 * menus, trail and table rows, a ready-made horizontal rule tag, and background colours for
 * content containers.
 */
package com.ixrotia.portalbeans.beans.contentmanagement.util;

public class CMStyles {
	public static final int PAGE_TITLE_SIZE = 3;
	public static final int SUB_TITLE_SIZE = 2;
	public static final String COLOR_PAGE_TITLE = "#000000";
	public static final String COLOR_SUB_TITLE = "#000000";
	public static final String COLOR_IMPORTANT = "#ff0000";
	public static final String COLOR_TRAIL = "#666666";
	public static final String COLOR_TRAIL_ON = "#000000";
	public static final String COLOR_MENU = "#3333cc";
	public static final String COLOR_MENU_ON = "#000000";
	public static final String COLOR_DIMMED = "#666666";
	/**
	 * Unlike the other constants, this is a complete HTML tag that can be printed as it is.
	 */
	public static final String HR_TAG = "<hr color=\"#cccccc\" size=\"1\">";

	// Table styles
	public static final String COLOR_LINEBREAK = "#cccccc";
	/**
	 * The odd and even row backgrounds differ, so alternating table rows can be told apart.
	 */
	public static final String COLOR_ROW_BG_ODD = "#fafafa";
	public static final String COLOR_ROW_BG_EVEN = "#f3f3f3";
	public static final String COLOR_ROW_BG_HEAD = "#dddddd";
	/**
	 * Sorted and unsorted header cells share both background and text colour, so colour alone does
	 * not mark the sorted column.
	 */
	public static final String COLOR_ROW_BG_HEAD_SORT = "#dddddd";
	public static final String COLOR_ROW_BG_ALT = "#cccccc";

	public static final String COLOR_ROW_TEXT_HEAD = "#000000";
	public static final String COLOR_ROW_TEXT_HEAD_SORT = "#000000";

	public static final String COLOR_BORDER = "#ffffff";

	// HTML container styles
	public static final String COLOR_CONTENT_BG = "#f3f3f3";
	public static final String COLOR_CONTENT_BG2 = "#ffffff";

}
