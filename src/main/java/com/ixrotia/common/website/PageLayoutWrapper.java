package com.ixrotia.common.website;

import com.ixrotia.common.StringUtils;
import com.ixrotia.page.PageLayout;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;

/**
 * A wrapper for PageLayout that is Serializable and does not reference
 * any transient fields of PageLayout. It holds a copy of the layout for
 * editing tasks.
 */
public class PageLayoutWrapper implements Serializable {
    
	/**
	 * Holds this class once it has been looked up by name, so the LOG initializer below resolves
	 * it only on first use.
	 */
	static Class pageLayoutWrapperClass;

    /**
     * The class is found through classForName; if that lookup fails, class initialization ends
     * with NoClassDefFoundError.
     */
    private static final LogWrapper LOG = new LogWrapper(pageLayoutWrapperClass == null ? (pageLayoutWrapperClass = classForName("com.ixrotia.common.website.PageLayoutWrapper")) : pageLayoutWrapperClass, "com.ixrotia.common.website");

	/**
	 * Kept fixed so serialized wrappers stay readable; changing it makes earlier serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 7194097031921143605L;

    /**
     * The default cell width (used when it must be set).
     */
    static final int DEFAULT_CELL_WIDTH = 100;
    /**
     * The default non-module page areas width. (used when it must be set).
     */
    static final int DEFAULT_LAYOUT_WIDTH = 100;

    /**
	 * The TOTAL_RELATIVE_WIDTH of a page's page areas, used when layout wrapper
	 * is using percentages.
	 */
	static final int TOTAL_RELATIVE_WIDTH = 100;

	protected boolean _isVertical;
    /**
     * When true, the widths in each row are shares of TOTAL_RELATIVE_WIDTH, and resizing
     * rebalances them so they total 100.
     */
    protected boolean _usesPercentages;

    // 1st index is # of dividers
    // 2nd index is # of panels in each divider
    protected String[][] _panelTitles;
    /**
     * Each row here must stay as long as the matching _panelTitles and _panelWidths row;
     * cellOutOfRange checks only this array.
     */
    protected int[][] _maxModWidths;
    /**
     * One entry per divider, indexed like the first index of the cell arrays.
     */
    protected int[] _dividerWidths;

    // same indices as _panelTitles & _maxModWidths
    protected int[][] _panelWidths;

    ///////////////////Constructors/////////////////////////////////

    /**
     * Create a PageLayoutWrapper from the PageLayout.
     * Expects <code>layout</code> to be non-null.
     */
    public PageLayoutWrapper(PageLayout layout) {
        // A null layout fails here with NullPointerException. Every value is copied into new
        // arrays, so edits stay in this wrapper until executeChanges.
        int length = layout.getDividerCount();
        this._isVertical = layout.getIsVerticallyOriented();
        this._usesPercentages = layout.usesRelativeWidths();
        this._panelTitles = new String[length][];
        this._maxModWidths = new int[length][];
        this._panelWidths = new int[length][];
        this._dividerWidths = new int[length];

        for(int i=0; i<length; i++) {
            int width = layout.getCellCount(i);
            this._dividerWidths[i] = layout.getDividerWidth(i);
            this._panelTitles[i] = new String[width];
            this._maxModWidths[i] = new int[width];
            this._panelWidths[i] = new int[width];

            for(int j=0; j<width; j++) {
                this._panelTitles[i][j] = layout.getCellName(i, j);
                this._maxModWidths[i][j] = layout.getMaxModuleWidth(i, j);
                this._panelWidths[i][j] = layout.getCellWidth(i, j);
            }// end for each panel
        }// end for each divider
    }

    /////////////////Private helper methods ////////////////////////

    /**
     * The logical size of the array passed in are converted into percentages, and then stored in an array.
     * @param array of int's that will be converted.
     */
    private int[] absToPct(int[] array) {
        // Rewrites the array in place and returns the same array. Each entry except the last is
        // rounded to a percentage of the total, and the last gets 100 minus their sum so the row
        // totals exactly 100. Example: [200, 100, 100] gives [50, 25, 25]. A single entry becomes
        // 100, a zero total makes every rounded entry 0 and the last 100, and an empty array fails
        // at the last index.
        int len = array.length;
        int total = 0;
		int newTot = 0;

        for(int i=0; i<len; i++) {
            total += array[i];
        }

        for(int i=0; i<len-1; i++) {
            newTot += (array[i] = Math.round( ((float) array[i] / (float) total) * 100));
        }

        array[len-1] = 100 - newTot;
        return array;
    }

    /**
     * Checks to see if the indices are out of range. If they are then we we cannot do our
     * actions on them.
     * @param div divider number
     * @param cell cell number
     * @return true = out of range, false = in range
     */
    private boolean cellOutOfRange(int div, int cell) {
        // Null arrays and rows count as out of range, so the getters return null or 0 instead of
        // throwing. Only _maxModWidths row lengths are checked; the other cell arrays are relied
        // on to match.
        return (null == this._maxModWidths) ||
        (div < 0) || (div >= this._maxModWidths.length) ||
        (null == this._maxModWidths[div]) ||
        (cell < 0) || (cell >= this._maxModWidths[div].length);
    }

    /**
     * Checks to see if the divider is within the number of dividers.
     * @param div divider number
     * @return true = out of range, false = in range
     */
    private boolean divOutOfRange(int div) {
        // Based on getDividerCount, which reads _panelTitles.
        return ((div < 0) || (div > getDividerCount()-1));
    }


    //////////////Public API////////////////////////////////////////////


    /**
     * Takes all of the changes that have been made to this, and sets them in <code> target </code>.
     * @param target
     * @return a PageLayout with the changed values.
     */
    public PageLayout executeChanges(PageLayout target) {
        // Order matters: the divider count and each row's cell count are set on target before the
        // per-index setters that address those indices.
        int length = getDividerCount();
        target.setIsVerticallyOriented(getIsVerticallyOriented());
        target.setUsesRelativeWidths(usesRelativeWidths());
        target.setUsesRelativeLayoutWidth(usesRelativeWidths());
        target.setDividerCount(length);
        // Runs on this wrapper, not on target. In relative mode it renormalizes this wrapper's own
        // widths to percentages before they are copied below.
        setUsesRelativeWidths(usesRelativeWidths());
        
        for (int i = 0; i < length; i++) {
            target.setDividerWidth(i, getDividerWidth(i));
            int width = getCellCount(i);
            target.setCellCount(i, width);
            for (int j = 0; j < width; j++) {
                target.setCellName(i, j, getCellName(i, j));
                target.setCellWidth(i, j, getCellWidth(i, j));
                target.setMaxModuleWidth(i, j, getMaxModuleWidth(i, j));
            }// end for each panel
        }// end for each divider
        // The same object that was passed in, now updated.
        return target;
    }

    /**
     * Get the number of cells in the indicated divider.
     * @param divider number
     * @return number of cells, 0 otherwise
     */
    public int getCellCount(int divider) {
        return divOutOfRange(divider) ? 0 : this._panelTitles[divider].length;
    }

    /**
     * Get the title of the cell giving <code>divider</code> and <code>cell</code>.
     * @param divider divider number
     * @param cell cell number
     * @return a string if in range, null otherwise.
     */
    public String getCellName(int divider, int cell) {
        return cellOutOfRange(divider, cell) ? null : this._panelTitles[divider][cell];
    }

    /**
     * Get the width of a cell.
     * @param divider divider number
     * @param cell cell number
     * @return the width of the cell, 0 otherwise.
     */
    public int getCellWidth(int divider, int cell) {
        return cellOutOfRange(divider, cell) ? 0 : this._panelWidths[divider][cell];
    }

    /**
     * Get the number of dividers in this layout.
     * @return number of dividers
     */
    public int getDividerCount() {
        return this._panelTitles.length;
    }

    /**
     * Get the divider width.
     * @param divider divider number
     * @return the divider width if inside the range, 0 otherwise.
     */
    public int getDividerWidth(int divider) {
        return divOutOfRange(divider) ? 0 : this._dividerWidths[divider];
    }
    
    /**
     * Get whether the pagelayout is Vertically oriented.
     */
    public boolean getIsVerticallyOriented() {
        return this._isVertical;
    }

    /**
     * Get the maximum module width.
     * @param divider divider number
     * @param cell cell number
     * @return the maximum module width if in range, 0 otherwise.
     */
    public int getMaxModuleWidth(int divider, int cell) {
        return cellOutOfRange(divider, cell) ? 0 : this._maxModWidths[divider][cell];
    }

    /**
     * Makes a default name for a cell based on its position in the layout.
     * @param div - the divider containing the cell.
     * @param cell - which cell. Like makeCellName(4,3) -> "Panel 5.4".
     * @return the default cell name
     */
    private String makeCellName(int div, int cell) {
        StringBuffer sb = new StringBuffer(10);
        sb.append("Panel ");
        sb.append(div+1);
        sb.append(".");
        sb.append(cell+1);
        return sb.toString();
    }

    /**
     * Sets the number of cells in a divider. When adding with relative widths,
     * the new cells get an equal share and the existing cells are scaled into
     * the remaining width. Does nothing if <code>newCount</code> is less than 1.
     *
     * @param divider divider number
     * @param newCount new number of cells in divider
     */
    public void setCellCount(int divider, int newCount) {
        String[] newCellNames;
        int[] newMaxModWidths, newWidths;
        int diff, curCount;

        // Counts below 1 are ignored, so a divider never drops below one cell here.
        if(divOutOfRange(divider) || (newCount < 1)) {
            return;
        }

        // fix the cell sizes.
        int[] widths = this._panelWidths[divider];
        curCount = widths.length;
        diff = newCount - curCount;
        if(0 == diff) {
            return;
        }

        newWidths = new int[newCount];

        // diff is never 0 at this point, so this branch handles growth only.
        if(diff >= 0) {

            // Each new cell takes round(100 / newCount), the existing cells are scaled into what
            // remains, and the last new cell takes the rounding remainder. Existing widths are
            // read as percentages of 100. Example: [60, 40] grown to 3 gives newSize 33 and
            // sizeLeft 67, scales to [40, 27], and the last cell gets 33.
            if(this._usesPercentages) {

                //newsize = 1/n * 100
                int newSize = Math.round(((float) TOTAL_RELATIVE_WIDTH / (float) newCount));
                for(int i=curCount; i<newCount-1; i++) {
                    newWidths[i] = newSize;
                }

                //sizeLeft = 100 - (diff * newSize);
                int sizeLeft = TOTAL_RELATIVE_WIDTH - (newSize * diff);
                int total = 0;

                for(int i=0; i<curCount; i++) {
                    float pct = (float) widths[i] / (float) 100;
                    newWidths[i] = Math.round((float)sizeLeft * pct);
                    total += newWidths[i];
                }

                total = 0;

                // The sum is taken again over every cell but the last, so that cell absorbs
                // rounding and the row totals 100.
                for(int i=0; i<newCount-1; i++) {
                    total += newWidths[i];
                }

                int remaining = 100 - total;

                newWidths[newWidths.length-1] = remaining;

            } else { // not relative; new cells get the default width.
                // just copy the old ones to the new one
                System.arraycopy(widths, 0, newWidths, 0, curCount);

                for(int i=curCount; i<newCount; i++) {
                    newWidths[i] = DEFAULT_CELL_WIDTH;	// the default panel size
                }
            }// end if percentages

        } else {

            // The widths of removed cells are pooled and split evenly, with rounding, onto the
            // kept cells. The last kept cell ignores its old width and takes 100 minus the others.
            // Example: [40, 30, 20, 10] shrunk to 2 gives leftover 30 and sizeChange 15, so the
            // result is [55, 45].
            if(this._usesPercentages) {

                int leftover = 0;

                for(int i=newCount; i<curCount; i++) {
                    leftover += widths[i];
                }

                int sizeChange = Math.round((float) leftover / (float) newCount);

                for(int i=0; i<newCount-1; i++) {
                    newWidths[i] = widths[i] + sizeChange;
                }

                int calcTotal = 0;

                for(int i=0; i<newCount-1; i++) {
                   calcTotal += newWidths[i];
                }

                newWidths[newWidths.length-1] = TOTAL_RELATIVE_WIDTH - calcTotal;

            } else {
                // In absolute mode the widths of removed cells are simply dropped.
                System.arraycopy(widths, 0, newWidths, 0, newCount);
            }
        }

        // Names and max widths are resized below to the same length, keeping all three rows of
        // this divider equal.
        this._panelWidths[divider] = newWidths;

        // fix the names, etc.
        newCellNames = new String[newCount];
        newMaxModWidths = new int[newCount];


        if(diff >= 0) {
            System.arraycopy(this._panelTitles[divider], 0, newCellNames, 0, curCount);
            System.arraycopy(this._maxModWidths[divider], 0, newMaxModWidths, 0, curCount);
			
			// New cells get default names from their 1-based position; existing titles and limits
			// are kept.
			for(int i = curCount; i < newCount; i++) {
                    newCellNames[i] = makeCellName(divider, i);
                    newMaxModWidths[i] = 0; // unlimited, except module max size
            }
        } else {
            // Shrinking keeps the first newCount titles and limits and drops the rest.
            System.arraycopy(this._panelTitles[divider], 0, newCellNames, 0, newCount);
            System.arraycopy(this._maxModWidths[divider], 0, newMaxModWidths, 0, newCount);
        }

        this._panelTitles[divider] = newCellNames;
        this._maxModWidths[divider] = newMaxModWidths;
    }

    /**
     * Set the cell name (title).
     * @param divider divider number
     * @param cell cell number
     * @param name cell name
     */
    public void setCellName(int divider, int cell, String name) {
        String error = "[Website]PageLayoutWrapper.setCellName(): the name [name] is too long.";

        // Out-of-range indices return before the length check, so they never throw.
        if(cellOutOfRange(divider, cell)) {
           return;
        }

        // Names over 255 characters throw IllegalArgumentException. A name for which
        // StringUtils.isEmpty is true skips the check and is stored as given.
        if(!StringUtils.isEmpty(name) && (name.length() > 255)) {
            throw new IllegalArgumentException(error);
        }

        this._panelTitles[divider][cell] = name;
    }

    /**
     * Set the cell width.
     * @param divider divider number
     * @param cell cell number
     * @param width cell width
     */
    public void setCellWidth(int divider, int cell, int width) {
        // Zero or negative widths and bad indices are ignored. Nothing is rebalanced, so in
        // relative mode the row may no longer total 100.
        if(!cellOutOfRange(divider, cell) && (width > 0))
            this._panelWidths[divider][cell] = width;
    }

    /**
     * Sets the number of dividers.
     * @param newCount the new number of dividers for this layout.
     */
    public void setDividerCount(int newCount) {
        // Counts below 1 are ignored, so this never cuts the layout below one divider.
        if(newCount < 1){
            return;
        }

        int curCount = getDividerCount();
        int diff = newCount - curCount;
        if(0 == diff){
			return;
        }

        int[] newDivWidths = new int[newCount];
        int[][] newCellWidths = new int[newCount][];
        String[][] newCellNames = new String[newCount][];
        int[][] newMaxModuleWidths = new int[newCount][];

        if(diff >= 0) {
            // Uses the same growth rebalancing as setCellCount, applied to divider widths. It
            // reads _dividerWidths, which is replaced only at the end.
            if(this._usesPercentages) {
                //newsize = 1/n * 100
                int newSize = Math.round(((float) TOTAL_RELATIVE_WIDTH / (float) newCount));

                for(int i = curCount; i < newCount-1; i++) {
                    newDivWidths[i] = newSize;
                }

                //sizeLeft = 100 - (diff * newSize);
                int sizeLeft = TOTAL_RELATIVE_WIDTH - (newSize * diff);
                int total = 0;

                for(int i = 0; i < curCount; i++) {
                    float pct = (float) _dividerWidths[i] / (float) 100;
                    newDivWidths[i] = Math.round((float)sizeLeft * pct);
                    total += newDivWidths[i];
                }

                total = 0;

                for(int i = 0; i < newCount-1; i++) {
                    total += newDivWidths[i];
                }

                int remaining = 100 - total;
                newDivWidths[newDivWidths.length-1] = remaining;

            } else {
                // just copy the old ones to the new one
                System.arraycopy(_dividerWidths, 0, newDivWidths, 0, curCount);

                for(int i = curCount; i < newCount; i++) {
                    newDivWidths[i] = DEFAULT_LAYOUT_WIDTH;	// the default divider width
                }
            }// end if percentages

        } else {

            // As in setCellCount, removed dividers' widths are pooled onto the kept ones, and the
            // last kept divider gets 100 minus the rest.
            if(_usesPercentages) {
                int leftover = 0;

                for(int i = newCount; i < curCount; i++) {
                    leftover += _dividerWidths[i];
                }

                int sizeChange = Math.round((float)leftover / (float)newCount);

                for(int i = 0; i < newCount-1; i++) {
                    newDivWidths[i] = _dividerWidths[i] + sizeChange;
                }

                int calcTotal = 0;

                for(int i = 0; i < newCount-1; i++) {
                   calcTotal += newDivWidths[i];
                }

                newDivWidths[newDivWidths.length-1] = TOTAL_RELATIVE_WIDTH - calcTotal;
            } else {
                System.arraycopy(_dividerWidths, 0, newDivWidths, 0, newCount);
            }
        }

        // The kept dividers number min(newCount, curCount); their rows are copied into fresh
        // arrays.
        int lim = (diff < 0) ? newCount : curCount;

        for(int i = 0; i < lim; i++) {
            newCellWidths[i] = new int[_panelWidths[i].length];
            System.arraycopy(_panelWidths[i], 0, newCellWidths[i], 0, _panelWidths[i].length);

            newCellNames[i] = new String[_panelTitles[i].length];
            System.arraycopy(_panelTitles[i], 0, newCellNames[i], 0, _panelTitles[i].length);

            newMaxModuleWidths[i] = new int[_maxModWidths[i].length];
            System.arraycopy(_maxModWidths[i], 0, newMaxModuleWidths[i], 0, _maxModWidths[i].length);
        }

        // Each added divider starts with one cell of DEFAULT_CELL_WIDTH, which in relative mode is
        // the whole 100.
        if(diff > 0) {
            for(int i = curCount; i < newCount; i++) {
                newCellWidths[i] = new int[1];
                newCellWidths[i][0] = DEFAULT_CELL_WIDTH;
                newCellNames[i] = new String[1];
                newCellNames[i][0] = makeCellName(i, 0);
                newMaxModuleWidths[i] = new int[1];
                newMaxModuleWidths[i][0] = 0; // unlimited, except module max size.
            }
        }

        // All four arrays are swapped together at the end. getDividerCount reads _panelTitles, so
        // it reports the old count until then.
        this._dividerWidths = newDivWidths;
        this._panelWidths = newCellWidths;
        this._panelTitles = newCellNames;
        this._maxModWidths = newMaxModuleWidths;
    }

    /**
     * Sets the divider width.
     * @param divider divider number
     * @param width of the the divider
     */
    public void setDividerWidth(int divider, int width) {

        if(divOutOfRange(divider)) 
            return;

        // Zero or negative widths are ignored, and the other dividers are not rebalanced.
        if(width > 0)
            this._dividerWidths[divider] = width;
    }

    /**
     * Sets whether the page is vertically oriented.
     * @param isVertical if true sets the page to be vertical.
     */
    public void setIsVerticallyOriented(boolean isVertical) {
        this._isVertical = isVertical;
    }

    /**
     * Sets the maximum widths for a module in this Layout after checking the boundaries and scrubbing <code>size</code>.
     * @param divider divider number
     * @param cell cell number
     * @param size maximum width for a module
     */
   public void setMaxModuleWidth(int divider, int cell, int size) {
        if(!cellOutOfRange(divider, cell)) {
            this._maxModWidths[divider][cell] = Math.max(0, size); // just in case it was a negative number.
        }
    }

    /**
     * Sets whether or not this PageLayout uses relative widths.
     * @param isRelative whether or not this PageLayout uses relative widths.
     */
    public void setUsesRelativeWidths(boolean isRelative) {
        // Turning relative mode on converts the current widths to percentages in place. Turning it
        // off keeps the numbers as they are, so former percentages are then read as absolute
        // widths. Enabling needs at least one divider and one cell in each, since absToPct writes
        // the last entry.
        this._usesPercentages = isRelative;

        if(this._usesPercentages) {
            this._dividerWidths = absToPct(this._dividerWidths);

           // Iterates by _panelTitles length, relying on _panelWidths having the same number of
           // rows.
           for(int i=0; i<this._panelTitles.length; i++) {
               this._panelWidths[i] = absToPct(this._panelWidths[i]);
           }
        }// end if percentages
    }

    /**
     * Checks whether or not this PageLayout uses relative widths.
     * @return whether or not this PageLayout uses relative widths.
     */
    public boolean usesRelativeWidths() {
        return this._usesPercentages;
    }
    
    /**
     * Turns the checked ClassNotFoundException into an Error so the lookup can sit in a static
     * field initializer.
     */
    static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
