/*
 * Holds the admin preference values for billing codes as plain fields behind protected getters and
 * setters, so only subclasses and this package can read or change them. Setters overwrite values
 * with no checks.
 */
package com.nortafen.hef.portal.billingcode;

public class BillingCodeAdminPreferenceSettings extends BillingCodePreferenceSettings {
	private static final long serialVersionUID = 1L;
	protected String userType;
	/**
	 * By default all three tabs are shown, other users are allowed and recording is off; userType
	 * and dateToPurge stay null until set.
	 */
	protected boolean showCreateTab = true;
	protected boolean showReviewTab = true;
	protected boolean showPurgeTab = true;
	protected boolean recordable = false;
	protected boolean allowOtherUsers = true;
	/**
	 * Kept as the string passed in, with no date parsing.
	 */
	protected String dateToPurge;

	protected String getUserType() {
		return userType;
	}
	
	protected boolean getShowCreateTab() {
		return showCreateTab;
	}
	
	protected boolean getShowReviewTab() {
		return showReviewTab;
	}
	
	protected boolean getShowPurgeTab() {
		return showPurgeTab;
	}

	protected boolean isRecordable() {
		return recordable;
	}
	
	protected boolean allowOtherUsers() {
		return allowOtherUsers;
	}
	
	protected String getDateToPurge() {
		return dateToPurge;
	}

	protected void setUserType(String type) {
		userType = type;
	}

	protected void setShowCreateTab(boolean show) {
		showCreateTab = show;
	}

	protected void setShowReviewTab(boolean show) {
		showReviewTab = show;
	}

	protected void setShowPurgeTab(boolean show) {
		showPurgeTab = show;
	}

	protected void setRecordable(boolean record) {
		recordable = record;
	}

	protected void setAllowOtherUsers(boolean allow) {
		allowOtherUsers = allow;
	}

	protected void setDateToPurge(String dateStr) {
		this.dateToPurge = dateStr;
	}
}
