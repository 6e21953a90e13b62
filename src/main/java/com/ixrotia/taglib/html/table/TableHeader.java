package com.ixrotia.taglib.html.table;

import java.util.List;
import java.util.Map;

/**
 * Defines an interface to be used to create HTML headers that support any number of subcolumns.
 * Provides methods to add additional information and retrieve HTML for creation.
 */
public interface TableHeader {

	// Alignment constants only
	public final static int ALIGN_LEFT = -1;
	/**
	 * Horizontal alignment values are -1 for left, 0 for centre and 1 for right; SortableHeader
	 * takes one of these and passes it to its superclass constructor.
	 */
	public final static int ALIGN_CENTER = 0;
	public final static int ALIGN_RIGHT = 1;

	public String getHeaderHtml(Map args);

	public void addSubHeader(TableHeader th);

	public void addCell(TableCell tc);
        
        public void addTopCell(TableCell tc);

	public List getSubHeaders();

	public int getSubHeaderDepth();

	public void setRowSpan(int i);

	public int getRowSpan();

	public int getColSpan();

	public List getCells();

	public List getAllCells();
        
        public List getTopCells();
        
        public List getAllTopCells();

}
