/*
 * Holds a portal user's id and name. The name is given either as first, middle and last parts or
 * as a ready display name, and getDisplayName builds one from the parts when none was given.
 */
package com.nortafen.hef.portal;

public class PortalUser 
{
	private String mUserId;
	private String mFirstname;
	private String mMiddlename;
	private String mLastname;
	private String mDisplayname;

	/**
	 * Parameter order is id, first, middle, last.
	 */
	public PortalUser(String uid, String fname, String mname, String lname) {
		
		this.mUserId = uid;
		this.mFirstname = fname;
		this.mMiddlename = mname;
		this.mLastname = lname;
	}

	public PortalUser(String uid, String displayName) {
		
		this.mUserId = uid;
		this.mDisplayname = displayName;
	}


	public String getUserId() {
		
		return this.mUserId;
	}

	public String getFirstname() {
		
		return this.mFirstname;
	}

	public String getLastname() {
		
		return this.mLastname;
	}

	public String getMiddlename() {
		
		return this.mMiddlename;
	}

	public String getDisplayName() {
		
		// The built name is cached, so later setter calls do not change it. For example, last
		// Smith, first Ann, middle Lee gives "Smith, Ann Lee". A null part appears as the text
		// null.
		if (this.mDisplayname == null) {
			this.mDisplayname = this.mLastname + ", " + this.mFirstname;
			
			if (this.mMiddlename != null && ! this.mMiddlename.equals(""))
				mDisplayname += " " + this.mMiddlename;
		}
		
		return this.mDisplayname;
	}
	
	public void setUserId(String uid) {
		
		this.mUserId = uid;
	}

	public void setFirstname(String fname) {
		
		this.mFirstname = fname;
	}

	public void setLastname(String lname) {
		
		this.mLastname = lname;
	}

	public void setMiddlename(String mname) {
		
		this.mMiddlename = mname;
	}

}
