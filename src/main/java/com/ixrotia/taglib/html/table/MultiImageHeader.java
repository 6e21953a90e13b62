package com.ixrotia.taglib.html.table;

import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * Class used in one of the cell construction mechanisms.
 * This tag is always associated with one column in the table. Extra parameters needed by this class include an array of
 * image names and alt tags associated with each image. Sortable is initialized in much the same way as the
 * table and it determines whether this column is sortable. There is an optional argument for specifying the types of
 * sorts allowed for each image. If this is not specified, the images are shown without sort links.
 */
public class MultiImageHeader extends SortableHeader {
	private static final LogWrapper LOG = new LogWrapper(MultiImageHeader.class, "com.ixrotia.taglib.html.table");
	String[] imageNames;
	String[] altTexts;
	String[] sortTypes;
	boolean sortable;

	/**
	 * Stores the header settings; no validation is done.
	 */
	public MultiImageHeader(final String[] _imageNames, final String[] _altTexts, final String[] _sortTypes, final boolean _sortable, final String columnName, final int horizontalAlignment) {
		super(columnName, horizontalAlignment);
		this.imageNames = _imageNames;
		this.altTexts = _altTexts;
		this.sortTypes = _sortTypes;
		this.sortable = _sortable;
	}

	/**
	 * To build this header we loop through all the arrays that we were given to initialize the header.
	 * Then we depend on the parent class (SortableHeader) to produce additional code if the associated cell is
	 * sortable.
	 */
	public String getHeaderHtml(Map args) {
		// Reserves 250 characters per image, e.g. 3 images give 750. A null imageNames throws
		// here.
		StringBuffer html = new StringBuffer(250 * imageNames.length);
		String sortField = (String) args.get("epi_sort_field");
		String sortDirection = (String) args.get("epi_sort_direction");
		String image = null;

		html.append("<th nowrap class=\"font-list-header\" valign=\"middle\" scope=\"col\" ");
		html.append(getAlignmentHtml());
		html.append(" rowspan=\"").append(rowSpan).append("\" colspan=\"").append(colSpan).append("\">");

		// altTexts and sortTypes, when non-null, are indexed in step with imageNames and must be
		// at least as long, or ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < imageNames.length; i++) {
			// A null altTexts gives every image an empty alt. Sort links appear only when the
			// column is sortable and sortTypes is given; otherwise the images are plain.
			image = "<img src=\"" + imageNames[i] + "\" border=\"0\" width=\"18\" height=\"18\" alt=\"" + (altTexts != null ? altTexts[i] : "") + "\" />";
			// each image sorts by its own sort type
			if (sortable && sortTypes != null) html.append(buildCellContent(sortTypes[i], sortField, sortDirection, image, false));
			else html.append(image);
		}


		html.append("</th>");

		return html.toString();
	}
}
