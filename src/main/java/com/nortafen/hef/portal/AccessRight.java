/*
 * Holds an access right linking an owner to a module ID and a group ID, with an optional allowed
 * user.
 */
package com.nortafen.hef.portal;

public class AccessRight {

	private String owner;
	private String moduleID; 
	private String groupID;
	private String allowedUser;
	
	/**
	 * The constructor sets only owner, module and group. The allowed user stays null until
	 * setAllowedUser is called.
	 */
	public AccessRight(String owner, String moduleID, String groupID){
		this.owner =owner;
		this.moduleID = moduleID;
		this.groupID = groupID;
	}
	
	
	public String getOwner() {
		return owner;
	}
	public String getGroupID() {
		return groupID;
	}
	public String getModuleID() {
		return moduleID;
	}
	
	
	public String getAllowedUser() {
		return allowedUser;
	}
	
	// Setters
	
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public void setModuleID(String moduleID) {
		this.moduleID = moduleID;
	}
	

	public void setAllowedUser(String allowedUser) {
		this.allowedUser = allowedUser;
	}
}
