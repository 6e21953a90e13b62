package com.ixrotia.portalbeans.explorer;

import java.io.Serializable;

/**
 * Every item becomes one row. getCells must not return null, since ExplorerTree reads its length.
 * getID is matched against the expansion set, so it must be unique among siblings.
 */
public interface ExplorerItem extends Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * ExplorerItem must be unique with respect to its siblings.
	 * It should be a combination of the type of item plus its key
	 * from the database.  For example:  "sec-123" for a section
	 * with identifying key of 123.
	 * @return the identifier of this item
	 */
	public String getID();


	/**
	 * The rendering engine will call this method for each individual
	 * item in the table.  All objects must override this method.
	 * @return the displayed name of an instance of ExplorerItem as a String.
	 */
	public String getDisplayName();

	/**
	 * The rendering engine will call this method for each individual
	 * item in the table.  All objects must override this method.
	 * @return an array of cells that are inserted into the row.
	 */
	public ExplorerCell[] getCells();

	/**
	 * The style that will wrap the displayName.  One such use could be the
	 * formatting of an icon that goes in front of the title.
	 * @return a String of HTML that goes in front of the object's title.
	 */
	public String getStyleStart();

	/**
	 * The style that will follow the displayed name.  Can be used to close an
	 * html tag.
	 * @return a String of HTML that goes after the object's title.
	 */
	public String getStyleEnd();

}
