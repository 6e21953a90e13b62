/*
 * A serializable holder for one owner's default personal worklist settings in one module, which
 * the data manager hands to and from its data object. Its seven string fields are filled either
 * all at once by the full constructor or one by one through the setters, and are read back through
 * the getters.
 */
package com.nortafen.hef.portlet.personalworklist;

import java.io.Serializable;

/**
 * This is the PersonalWorklistDefault class defining the Default Personalworklist for HE
 */
public class PersonalWorklistDefault implements Serializable
{
  /**
   * Owner and moduleID match the two keys under which the data manager reads and stores this
   * object.
   */
  private String owner;
  private String moduleID;
  private String defaultView;
  private String defaultGroup;
  private String linkTab;
  private String groups;
  private String allowedUsers;  

  /**
   * Constructor for the class PersonalWorklistDefault.
   * 
   * @param String - Owner
   * @param String - Module ID
   * @param String - Default View
   * @param String - Default Group
   * @param String - Link Tab
   * @param String - Groups
   * @param String - Allowed Users
   */
  public PersonalWorklistDefault(String owner, String moduleID, String defaultView, String defaultGroup, String linkTab, String groups, String allowedUsers)
  {
    this.owner = owner;
    this.moduleID = moduleID;
    this.defaultView = defaultView;
    this.defaultGroup = defaultGroup;
    this.linkTab = linkTab;
    this.groups = groups;
    this.allowedUsers = allowedUsers;
  }

  /**
   * This constructor sets no field, so every field stays null until a setter is called.
   */
  public PersonalWorklistDefault(){

  }

  public String toString() {
    // Each field is written as its name, a hyphen, its value and a newline. A null field prints as
    // "null". For example, owner "u1" with every other field null begins "owner-u1\n" and goes on
    // with "moduleID-null\n".
    StringBuffer SB_= new StringBuffer();
	SB_.append("owner-");
	SB_.append(owner);
	SB_.append("\n");
	SB_.append("moduleID-");
	SB_.append(moduleID);
	SB_.append("\n");
	SB_.append("defaultView-");
	SB_.append(defaultView);
	SB_.append("\n");
	SB_.append("defaultGroup-");
	SB_.append(defaultGroup);
	SB_.append("\n");
	SB_.append("linkTab-");
	SB_.append(linkTab);
	SB_.append("\n");
	SB_.append("groups-");
	SB_.append(groups);
	SB_.append("\n");
	SB_.append("allowedUsers-");
	SB_.append(allowedUsers);
	SB_.append("\n");
	return SB_.toString();
  }

  // Getter methods

  public String getOwner()
  {
    return owner;
  }

  public String getModuleID() {
    return moduleID;
  }

  public String getDefaultView() {
    return defaultView;
  }

  public String getDefaultGroup() {
    return defaultGroup;
  }

  public String getLinkTab() {
    return linkTab;
  }

  public String getGroups() {
    return groups;
  }

  public String getAllowedUsers() {
    return allowedUsers;
  }

  // Setter methods

  public void setOwner(String s)
  {
    // The setters store any value as given, null included, with no checks.
    this.owner = s;
  }

  public void setModuleID(String s) {
    this.moduleID = s;
  }

  public void setDefaultView(String s) {
    this.defaultView = s;
  }

  public void setDefaultGroup(String s) {
    this.defaultGroup = s;
  }

  public void setLinkTab(String s) {
    this.linkTab = s;
  }

  public void setGroups(String s) {
    this.groups = s;
  }

  public void setAllowedUsers(String s) {
    this.allowedUsers = s;
  }
}
