package com.ixrotia.portalbeans.explorer;

import com.ixrotia.common.Log;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.portalbeans.PageContextTunnelling;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.servlets.ServletHost;
import com.ixrotia.servlets.ServletUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.jsp.PageContext;

/**
 * Flattens a collection hierarchy into rows once, at construction. It then carries the display
 * settings that the JSP included by render() reads.
 */
public class ExplorerTree implements Serializable {
	static final long serialVersionUID = 1L;

	public static final String UID = "41f2c812df957f77f46029218528efa0";

	/**
	 * Starts at 1 because the main collection's children sit at depth 1, even when there are none.
	 */
	private int maxTreeDepth = 1;
	/**
	 * The largest getCells() length among the rows built. Items inside collapsed collections are
	 * never visited, so they don't count.
	 */
	private int maxCellDepth = 0;
	private java.util.List rows = new java.util.LinkedList();
	//determines zebra-striping of rows
	private String[] bgcolors = {"#FFFFFF", "#F3F3F3"};
	/**
	 * rowClasses replace bgcolors only when useRowClasses is true. Both are expected to hold two
	 * entries.
	 */
	private String[] rowClasses = {"epi-rowOdd", "epi-rowEven"};
	private boolean useRowClasses = false;
	
	/* Images for the expand and collapse controls of the tree */
	private String imageExpandMiddle = null;
	private String imageExpandLast = null;
	private String imageCollapseMiddle = null;
	private String imageCollapseLast = null;

	private ExplorerTreeState eState = null;
	private boolean displayCollectionsAsLinks = false;
	private boolean displayItemsAsLinks = false;
	private boolean displayItemImages = false;
	private Hashtable htStyles = null;
	private Hashtable htImages = null;

	/**
	 * Rows are built only here, so later changes to the collection or the expansion set don't
	 * reach them. expansionSet must be non-null.
	 */
	public ExplorerTree(ExplorerCollection mainCollection, Set expansionSet) {
		this.appendToList(mainCollection, expansionSet, 1);
	}

	/**
	 * For use when displaying the ExplorerTree.  The Explorer Tree allows
	 * you to pre-configure a Hash-type structure that the viewing JSP page
	 * will retrieve and use for defining styles.
	 * @param set A Hashtable of styles for the viewing JSP page.
	 */
	public void setStyles(Hashtable set) {
		this.htStyles = set;
	}

	public Hashtable getStyles() {
		// Created lazily, so callers never get null.
		if (htStyles == null) {  
			htStyles = new Hashtable();
		}
		return this.htStyles;
	}
	
	/**
	 * For use when displaying the ExplorerTree.  The Explorer Tree allows
	 * you to pass the CSS class names to use instead of the
	 * rows having an alternate background color.
	 * @param rowClasses Array of size 2, containing the CSS class names to use for the rows.
	 */
	public void setRowClasses( String[] rowClasses )
	{
		this.rowClasses = rowClasses;
	}
	
	public String[] getRowClasses()
	{
		return rowClasses;
	}

	public void setUseRowClasses( boolean useRowClasses )
	{
		this.useRowClasses = useRowClasses;
	}
	
	public boolean getUseRowClasses()
	{
		return useRowClasses;
	}

	/**
	 * For use when displaying the ExplorerTree.  The Explorer Tree allows
	 * you to pass a Hashtable keyed on what could come as the Name of the
	 * image on an object that implements HasImage.
	 * 
	 * @param images A Hashtable of images keyed by image name.
	 */
	public void setItemImages(Hashtable images) {
		this.htImages = images;
	}
	

	/**
	 * returning the full Hashtable pointed to by htImages
	 * @return a Hashtable filled with images indexed by String keys
	 */
	public Hashtable getItemImages() {
		if (htImages == null) {  
			htImages = new Hashtable();
		}
		return this.htImages;
	}

	public String[] getBackgroundColors() {
		return bgcolors;
	}
	public void setBackgroundColors(String[] bgcolors) {
		this.bgcolors = bgcolors;
	}

	/**
	 * Sets the images to use for expand operations.
	 * @param imageExpandMiddle Image to use for Expand operation with middle-of-list row.
	 * @param imageExpandLast Image to use for Expand operation with end-of-list row.
	 */
	public void setImageExpand(String imageExpandMiddle, String imageExpandLast) {
		this.imageExpandMiddle = imageExpandMiddle;
		this.imageExpandLast = imageExpandLast;
	}
	public String getImageExpandMiddle() {
		return this.imageExpandMiddle;
	}
	public String getImageExpandLast() {
		return this.imageExpandLast;
	}

	/**
	 * Sets the images to use for collapse operations.
	 * @param imageCollapseMiddle Image to use for Collapse operation with middle-of-list row.
	 * @param imageCollapseLast Image to use for Collapse operation with end-of-list row.
	 */
	public void setImageCollapse(String imageCollapseMiddle, String imageCollapseLast) {
		this.imageCollapseMiddle = imageCollapseMiddle;
		this.imageCollapseLast = imageCollapseLast;
	}
	public String getImageCollapseMiddle() {
		return this.imageCollapseMiddle;
	}
	public String getImageCollapseLast() {
		return this.imageCollapseLast;
	}


	public boolean getDisplayItemImages() {
		return this.displayItemImages;
	}
	public void setDisplayItemImages(boolean set) {
		this.displayItemImages = set;
	}
	public boolean getDisplayCollectionsAsLink() {
		return this.displayCollectionsAsLinks;
	}
	public void setDisplayCollectionsAsLink(boolean set) {
		this.displayCollectionsAsLinks = set;
	}
	public boolean getDisplayItemsAsLink() {
		return this.displayItemsAsLinks;
	}
	public void setDisplayItemsAsLink(boolean set) {
		this.displayItemsAsLinks = set;
	}

	// Flattens the collection into rows, descending into collections whose ID is in the expansion set
	private void appendToList(ExplorerCollection expCollection, Set expansionSet, int depth) {

		// Tracks the deepest level reached. For example, a collection expanded two levels below
		// the top raises this to 3.
		if (depth > maxTreeDepth) maxTreeDepth = depth;
		Iterator iterItems = expCollection.getContents();

		if (iterItems != null) {
			while (iterItems.hasNext()) {
				ExplorerItem cItem = (ExplorerItem) iterItems.next();
				
				if (cItem instanceof ExplorerCollection) {
					ExplorerCollection cItemCol = (ExplorerCollection) cItem;
					// getCells() is read for collections as well, so they widen the cell count
					// too.
					maxCellDepth = (maxCellDepth < cItemCol.getCells().length) ? cItemCol.getCells().length : maxCellDepth;
					if (expansionSet.contains(cItemCol.getID())) {
						// Computed before recursing, while the iterator still refers to this
						// sibling level.
						boolean lastInBranch = !(iterItems.hasNext());
						// The parent row goes in before its children, giving a depth-first,
						// parent-first order.
						rows.add(new ExplorerRow(cItemCol, depth, true, lastInBranch));
						appendToList(cItemCol, expansionSet, depth+1);
					} else {
						rows.add(new ExplorerRow(cItemCol, depth, !(iterItems.hasNext()) ));
					}
				} else {
					maxCellDepth = (maxCellDepth < cItem.getCells().length) ? cItem.getCells().length : maxCellDepth;
					rows.add(new ExplorerRow(cItem, depth, !(iterItems.hasNext()) ));
				}
			}
		}
	}

	/**
	 * The list iterator is backed by the row list itself, so remove() or set() through it changes
	 * this tree's rows.
	 */
	public java.util.Iterator getRows() {
		return (java.util.Iterator)rows.listIterator();
	}
	public int getMaxTreeDepth() { return this.maxTreeDepth; }
	public int getMaxCellDepth() { return this.maxCellDepth; }
	public ExplorerTreeState getState() {
		return this.eState;
	}
	public void setState(ExplorerTreeState etreeState) {
		this.eState = etreeState;
	}
	public void render(PortalPageContext ppc, PageContext pc){
		String jsp_filename="/beanutils/explorer/generic_explorer.jsp";
		String absolute_jsp_filename = ServletHost.getInstance().getRealPath(jsp_filename);

		// The JSP is checked on disk first, so a missing view prints a message instead of failing
		// inside the include.
		if (!(new File(absolute_jsp_filename).exists())) {
			this.println("JSP file doesn't exist -- module may not support this view.", ppc);
			return;
		}

		try {
			// The included JSP reads this tree from the request attribute "etree".
			ServletUtils.setAttribute(ServletUtils.getRequest(pc), "etree", this);
			// The include uses the portal servlet context root plus the JSP path, while the
			// existence check used the real file path.
			ServletUtils.include(pc, this.getIncludePath(jsp_filename));
		}catch (Exception e){
			this.println("Page could not be built -- module may not support this view.", ppc);
			Log.message(e, "JSP Inclusion Error - ExplorerTree.render()");
		}

	}
	
	/**
	 * out must not be null. A tunnelled context writes through the true page's JspWriter;
	 * otherwise output goes straight to the response writer.
	 */
	public void println(Object out, PortalPageContext ppc) {
		try {
			java.io.Writer writer;
			if (ppc instanceof PageContextTunnelling ) writer = ppc.getTruePageContext().getOut();
			else writer = ppc.getResponse().getWriter();
			java.io.PrintWriter pw = new java.io.PrintWriter(writer);
			if (out.getClass().isArray()) {
				// A char[] prints as its characters; any other array prints its object string.
				if (out.getClass().getComponentType().equals(char.class)) pw.println((char[])out);
				else pw.println(out);
			} else pw.println(out);
				
			// Flushed but not closed, so the underlying writer stays open for the rest of the
			// page.
			pw.flush();
		} catch (java.io.IOException ioe) {
			Log.message(ioe, "While bean was writing to HTTP response stream.");
		}
	}
	
	public String getIncludePath(String jsp_filename){
		PortalServicesComponent portal_services = PortalServicesComponent.getInstance();
		return portal_services.getPortalServletContextRoot() + jsp_filename;
	}
}
