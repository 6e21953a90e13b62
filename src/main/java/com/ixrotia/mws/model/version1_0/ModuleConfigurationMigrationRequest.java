/*
 * Version 1.0 request carrying what a module configuration migration needs: server and module
 * identity, admin, custom and base property sets, the permissions before and after the change, and
 * admin documents. Each getter creates an empty value on first access when its field is null and
 * keeps it, so callers may fill the returned object in place without calling the setter. Setters
 * replace the held reference; passing null makes the next getter build a fresh empty value.
 * Getters therefore never return null.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.PropertySet;

public class ModuleConfigurationMigrationRequest extends com.ixrotia.mws.model.ModuleConfigurationMigrationRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Every reference field stays null until its getter or setter runs, so a new request holds no
     * sub-objects until they are asked for.
     */
    private ServerInfo serverInfo;
    private ModuleInfo moduleInfo;

    private PropertySet adminProperties;
    private PropertySet customProperties;
    /**
     * Both the earlier and the new permission sets travel in one request, so a handler can compare
     * the two.
     */
    private PermissionSet previousPermissions;

    private PermissionSet newPermissions;

    private PropertySet baseProperties;

    private DocumentSet adminDocuments;

    /**
     * Lazy creation with no locking: two threads calling this at once on a fresh request could
     * each create and return a different ServerInfo, and only the last one assigned is kept.
     */
    public ServerInfo getServerInfo() {

        if (serverInfo == null) {
            serverInfo = new ServerInfo();
        }

        return serverInfo;
    }

    /**
     * The object passed in is stored as is, not copied, so later changes made through the caller's
     * reference also show up in this request.
     */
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

    public PropertySet getAdminProperties() {

        if (adminProperties == null) {
            adminProperties = new PropertySet();
        }

        return adminProperties;
    }

    public void setAdminProperties(PropertySet adminProperties) {
        this.adminProperties = adminProperties;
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

    public PermissionSet getPreviousPermissions() {

        if (previousPermissions == null) {
            previousPermissions = new PermissionSet();
        }

        return previousPermissions;
    }

    public void setPreviousPermissions(PermissionSet previousPermissions) {
        this.previousPermissions = previousPermissions;
    }

    public PermissionSet getNewPermissions() {

        if (newPermissions == null) {
            newPermissions = new PermissionSet();
        }

        return newPermissions;
    }

    public void setNewPermissions(PermissionSet newPermissions) {
        this.newPermissions = newPermissions;
    }

    public PropertySet getBaseProperties() {

        if (baseProperties == null) {
            baseProperties = new PropertySet();
        }

        return baseProperties;
    }

    public void setBaseProperties(PropertySet baseProperties) {
        this.baseProperties = baseProperties;
    }

    /**
     * Same lazy pattern as the other getters; an empty DocumentSet is kept after the first call.
     */
    public DocumentSet getAdminDocuments() {

        if (adminDocuments == null) {
            adminDocuments = new DocumentSet();
        }

        return adminDocuments;
    }

    public void setAdminDocuments(DocumentSet adminDocuments) {
        this.adminDocuments = adminDocuments;
    }
}
