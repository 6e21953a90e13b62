/*
 * Version 1.0 request for migrating one user's configuration: server, module, user and group
 * identity, admin, user, custom and base property sets, a permission set, and admin and user
 * documents. Every getter creates an empty value when its field is null and keeps it, so getters
 * never return null and callers can fill the returned objects in place. Setters store the given
 * reference; null resets the field so the next getter builds a fresh default. The getters do no
 * locking.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.PropertySet;

public class UserConfigurationMigrationRequest extends com.ixrotia.mws.model.UserConfigurationMigrationRequest {

    private static final long serialVersionUID = 1L;

    private ServerInfo serverInfo;
    private ModuleInfo moduleInfo;
    /**
     * UserInfo here is this package's version1_0 class, whose no-argument constructor sets
     * authority level 1 and empty group sets.
     */
    private UserInfo userInfo;
    private GroupInfo groupInfo;

    private PropertySet adminProperties;
    /**
     * The user-level properties and documents sit beside the admin ones, so one request carries
     * both scopes.
     */
    private PropertySet userProperties;
    private PropertySet customProperties;
    /**
     * A single permission set, whereas the module request keeps previous and new permissions
     * apart.
     */
    private PermissionSet permissions;

    private PropertySet baseProperties;

    private DocumentSet adminDocuments;
    private DocumentSet userDocuments;

    public ServerInfo getServerInfo() {

        if (serverInfo == null) {
            serverInfo = new ServerInfo();
        }

        return serverInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public ModuleInfo getModuleInfo() {

        if (moduleInfo == null) {
            moduleInfo = new ModuleInfo();
        }

        return moduleInfo;
    }

    public void setModuleInfo(ModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    /**
     * The UserInfo built on first access has a null id and password until they are set on it.
     */
    public UserInfo getUserInfo() {

        if (userInfo == null) {
            userInfo = new UserInfo();
        }

        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public GroupInfo getGroupInfo() {

        if (groupInfo == null) {
            groupInfo = new GroupInfo();
        }

        return groupInfo;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public PropertySet getAdminProperties() {

        if (adminProperties == null) {
            adminProperties = new PropertySet();
        }

        return adminProperties;
    }

    public void setAdminProperties(PropertySet adminProperties) {
        this.adminProperties = adminProperties;
    }

    public PropertySet getUserProperties() {

        if (userProperties == null) {
            userProperties = new PropertySet();
        }

        return userProperties;
    }

    public void setUserProperties(PropertySet userProperties) {
        this.userProperties = userProperties;
    }

    public PropertySet getCustomProperties() {

        if (customProperties == null) {
            customProperties = new PropertySet();
        }

        return customProperties;
    }

    public void setCustomProperties(PropertySet customProperties) {
        this.customProperties = customProperties;
    }

    /**
     * Returns the kept PermissionSet; permissions added through it stay in this request without a
     * setter call.
     */
    public PermissionSet getPermissions() {

        if (permissions == null) {
            permissions = new PermissionSet();
        }

        return permissions;
    }

    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions;
    }

    public PropertySet getBaseProperties() {

        if (baseProperties == null) {
            baseProperties = new PropertySet();
        }

        return baseProperties;
    }

    /**
     * The set is stored by reference, so the caller and the request share it.
     */
    public void setBaseProperties(PropertySet baseProperties) {
        this.baseProperties = baseProperties;
    }

    public DocumentSet getAdminDocuments() {

        if (adminDocuments == null) {
            adminDocuments = new DocumentSet();
        }

        return adminDocuments;
    }

    public void setAdminDocuments(DocumentSet adminDocuments) {
        this.adminDocuments = adminDocuments;
    }

    /**
     * Same lazy creation as getAdminDocuments, but it keeps its own separate DocumentSet field.
     */
    public DocumentSet getUserDocuments() {

        if (userDocuments == null) {
            userDocuments = new DocumentSet();
        }

        return userDocuments;
    }

    public void setUserDocuments(DocumentSet userDocuments) {
        this.userDocuments = userDocuments;
    }
}
