/*
 * Tracks the sort column and direction for a table and installs a SortHeaderRenderer that reads
 * them; -1 means unsorted.
 */
package com.nortafen.hef.html;

public class SortColumnModel extends BasicColumnModel {

	private int mSortColumn = -1;
	private boolean mAscendingInitialValue = true;
	private boolean mAscending = true;
	private boolean mToggleAscending = true;

	public SortColumnModel() {
		super();
		setHeaderRenderer(new SortHeaderRenderer(this));
	}

	public int getSortColumn() {
		return mSortColumn;
	}

	public void setSortColumn(int aSortColumn) {

		// Picking the current column again flips direction if toggling is on; any other pick
		// resets to the initial value, e.g. column 2 ascending, then 2 gives descending, then 4
		// gives ascending.
		if (aSortColumn == mSortColumn && mToggleAscending)
			mAscending = !mAscending;
		else
			mAscending = mAscendingInitialValue;

		mSortColumn = aSortColumn;
	}

	public void setAscendingInitialValue(boolean aAscendingInitialValue) {
		mAscendingInitialValue = aAscendingInitialValue;
	}

	public boolean isAscendingInitialValue() {
		return mAscendingInitialValue;
	}

	public void setAscending(boolean aAscending) {
		mAscending = aAscending;
	}

	public boolean isAscending() {
		return mAscending;
	}

	public void setToggleAscending(boolean aToggleAscending) {
		mToggleAscending = aToggleAscending;
	}

	public boolean isToggleAscending() {
		return mToggleAscending;
	}
}
