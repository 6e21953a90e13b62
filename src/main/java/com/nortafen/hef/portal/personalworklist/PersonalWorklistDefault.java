/*
 * Serializable holder for one user's default worklist settings within a module: owner, module id,
 * default view, default group, link tab, and the groups and allowed-users strings. It is built
 * either with all seven values or empty and filled through setters. No field is checked, so any of
 * them may be null, and getters return the values as stored.
 */
package com.nortafen.hef.portal.personalworklist;

import java.io.Serializable;

public class PersonalWorklistDefault implements Serializable {

    private String owner;
	private String moduleID;
	private String defaultView; 
	private String defaultGroup;
    private String linkTab;
    private String groups;
    private String allowedUsers;
    
    /**
     * All seven parameters are Strings, so order matters: owner, module, view, group, link tab,
     * groups, allowed users; swapping two still compiles.
     */
    public PersonalWorklistDefault(String owner, String moduleID, String defaultView, String defaultGroup, String linkTab, String groups, String allowedUsers) {
     this.owner=owner;
     this.moduleID=moduleID;
     this.defaultView=defaultView;
     this.defaultGroup= defaultGroup;
     this.linkTab = linkTab;
     this.groups =groups;
     this.allowedUsers = allowedUsers;
    }
    /**
     * Leaves every field null until the setters run.
     */
    public PersonalWorklistDefault() {
    }
    /**
     * Writes each field as name-dash-value on its own line; a null field prints as the text null,
     * so an empty instance begins with owner-null.
     */
    public String toString() {
      StringBuffer SB_ = new StringBuffer();
      SB_.append("owner-");
      SB_.append(this.owner);
      SB_.append("\n");
      SB_.append("moduleID-");
      SB_.append(this.moduleID);
      SB_.append("\n");
      SB_.append("defaultView-");
      SB_.append(this.defaultView);
      SB_.append("\n");
      SB_.append("defaultGroup-");
      SB_.append(this.defaultGroup);
      SB_.append("\n");
      SB_.append("linkTab-");
      SB_.append(this.linkTab);
      SB_.append("\n");
      SB_.append("groups-");
      SB_.append(this.groups);
      SB_.append("\n");
      SB_.append("allowedUsers-");
      SB_.append(this.allowedUsers);
      SB_.append("\n");
      return SB_.toString();
    }
    public String getOwner() {
      return this.owner;
    }
    public String getModuleID() {
      return this.moduleID;
    }
    public String getDefaultView() {
      return this.defaultView;
    }
    public String getDefaultGroup() {
      return this.defaultGroup;
    }
    public String getLinkTab(){
      return this.linkTab;
    }
    /**
     * Returns the stored string with no parsing; the module fills it from the worklist_array
     * preference.
     */
    public String getGroups(){
      return this.groups;
    }
    /**
     * Filled from the allowed_users preference by the module and returned unparsed.
     */
    public String getAllowedUsers(){
      return this.allowedUsers;
    }
    public void setOwner(String o) {
      this.owner = o;
    }
    public void setModuleID(String o) {
      this.moduleID = o;
    }
    public void setDefaultView(String o) {
      this.defaultView = o;
    }
    public void setDefaultGroup(String o) {
      this.defaultGroup = o;
    }
    public void setLinkTab(String o) {
      this.linkTab = o;
    }
    public void setGroups(String o) {
      this.groups = o;
    }
    public void setAllowedUsers(String o) {
      this.allowedUsers = o;
    }

}
