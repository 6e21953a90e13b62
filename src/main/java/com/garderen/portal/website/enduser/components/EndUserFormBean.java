package com.garderen.portal.website.enduser.components;

import com.garderen.portal.website.form.FormBean;

/**
 * This class accomodates bundleID for each FormBean that gets generated on Endscreen.
 */
public abstract class EndUserFormBean extends FormBean 
{
	private static final long serialVersionUID = 1L;
		/**
		 * Starts empty rather than null; Validator sets it from the current secondary page's UID.
		 */
		private String _bundleID = "";
	
	protected void setBundleId(String bundleID){
		this._bundleID = bundleID;
	}
	
	public String getBundleId() {
		return _bundleID;
	}
}
