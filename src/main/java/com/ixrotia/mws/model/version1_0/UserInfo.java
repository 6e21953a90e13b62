/*
 * Holds one user's account record: id, encrypted password, display name, authority level, primary
 * group, locale, and two string sets of group IDs, the groups the user belongs to and the groups
 * the user may administer. Both constructors fill the same defaults: empty name, guest level, no
 * primary group and empty sets. Group methods delegate to the StringSet held in each field. Every
 * other property is a plain getter and setter pair.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.StringSet;

public class UserInfo implements com.ixrotia.mws.model.UserInfo {

    private static final long serialVersionUID = 1L;

    private String id;
    private String encryptedPassword;
    private String name;
    private int authorityLevel;
    private String primaryGroup;
    private StringSet groupIds;
    private StringSet adminsterableGroupIds;
    private String locale;

    /**
     * Applies the same defaults as the no-argument constructor first, then assigns id and password
     * through their setters, so both group sets already exist before any group method is called.
     */
    public UserInfo(String id, String encryptedPassword) {

        name = "";
        authorityLevel = UserInfo.LEVEL_GUEST;
        groupIds = new StringSet();
        primaryGroup = UserInfo.PRIMARY_GROUP_NONE;
        adminsterableGroupIds = new StringSet();

        setID(id);
        setEncryptedPassword(encryptedPassword);
    }

    /**
     * Id, encrypted password and locale stay null until their setters are called.
     */
    public UserInfo() {
        super();

        name = "";
        authorityLevel = UserInfo.LEVEL_GUEST;
        groupIds = new StringSet();
        primaryGroup = UserInfo.PRIMARY_GROUP_NONE;
        adminsterableGroupIds = new StringSet();
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAuthorityLevel() {
        return authorityLevel;
    }

    public void setAuthorityLevel(int authorityLevel) {
        this.authorityLevel = authorityLevel;
    }

    public String getPrimaryGroup() {
        return primaryGroup;
    }

    public void setPrimaryGroup(String primaryGroup) {
        this.primaryGroup = primaryGroup;
    }

    public void addGroupID(String groupId) {
        groupIds.add(groupId);
    }

    public void removeGroupID(String id) {
        groupIds.remove(id);
    }

    public String[] getGroupIDs() {
        return groupIds.get();
    }

    /**
     * Fills the StringSet created in the constructor through its own set method rather than
     * assigning a new field value.
     */
    public void setGroupIDs(String[] groupIds) {
        this.groupIds.set(groupIds);
    }

    public void addAdministerableGroupID(String group) {
        adminsterableGroupIds.add(group);
    }

    public void removeAdministerableGroupID(String id) {
        adminsterableGroupIds.remove(id);
    }

    public String[] getAdministerableGroupIDs() {
        return adminsterableGroupIds.get();
    }

    /**
     * Like setGroupIDs, this passes the array to the existing administerable set and keeps that
     * set object in place.
     */
    public void setAdministerableGroupIDs(String[] groupIds) {
        adminsterableGroupIds.set(groupIds);
    }

    /**
     * Returns null until setLocale is called, since neither constructor assigns a locale.
     */
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
