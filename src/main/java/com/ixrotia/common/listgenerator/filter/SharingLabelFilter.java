package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.category.Category;
import com.garderen.portal.log.LogWrapper;

/** 
 * This filter is used to determine whether to include or exclude an object
 * from a listing based on whether the object is available via a sharing label's
 * contents.
 */
public class SharingLabelFilter implements Filter{
	
	private final static LogWrapper LOG = new LogWrapper(SharingLabelFilter.class, "com.ixrotia.common.listgenerator.filter");
	
	protected Category sharingLabel;
	
	/**
	 * Create a new SharingLabelFilter instance.
	 * 
	 * @param sharingLabel The sharing label against which to filter these objects.
	 */
	public SharingLabelFilter(Category sharingLabel){
		this.sharingLabel = sharingLabel;
	}
	/**
	 * Tests whether an object is part of the sharing label
	 * 
	 * @param obj The object whose sharing label status is under test.
	 * @return true if obj is part of the sharing label, false if it is not.
	 */
	public boolean accept(Object obj){				
		// Membership is decided by Category.contains alone. The label is never checked for null,
		// so a filter built with null throws NullPointerException on the first call.
		return sharingLabel.contains(obj);
	}
	/**
	 * Return the sharing label against which these objects are being filtered.
	 * 
	 * @return A sharing label
	 */
	public Category getSharingLabel() {
		return sharingLabel;
	}
}
