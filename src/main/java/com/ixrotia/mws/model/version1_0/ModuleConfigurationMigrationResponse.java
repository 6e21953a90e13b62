/*
 * Version 1.0 response to a module configuration migration, returning a protocol descriptor, admin
 * and custom properties, one permission set, cache invalidations and admin documents. Each getter
 * builds an empty value when its field is null and keeps it, so the result is never null and can
 * be filled in place. Setters store the given reference, and a null argument only means the next
 * getter makes a new empty value.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.PropertySet;
import com.ixrotia.mws.model.ProtocolDescriptor;

public class ModuleConfigurationMigrationResponse extends com.ixrotia.mws.model.ModuleConfigurationMigrationResponse {

    private static final long serialVersionUID = 1L;

    /**
     * The field is named protocol, but its bean accessors are getProtocolDescriptor and
     * setProtocolDescriptor, so the bean property name differs from the field name.
     */
    private ProtocolDescriptor protocol;
    private PropertySet adminProperties;
    private PropertySet customProperties;
    /**
     * Unlike the request, which carries both previous and new permission sets, the response holds
     * a single permission set.
     */
    private PermissionSet permissions;
    private CacheInvalidationSet cacheInvalidationSet;
    private DocumentSet adminDocuments;

    public ProtocolDescriptor getProtocolDescriptor() {

        if (protocol == null) {
            protocol = new ProtocolDescriptor();
        }

        return protocol;
    }

    public void setProtocolDescriptor(ProtocolDescriptor protocol) {
        this.protocol = protocol;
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

    public PermissionSet getPermissions() {

        if (permissions == null) {
            permissions = new PermissionSet();
        }

        return permissions;
    }

    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions;
    }

    /**
     * Returns the kept CacheInvalidationSet, creating an empty one on first access; entries added
     * through the returned object stay in this response.
     */
    public CacheInvalidationSet getCacheInvalidationSet() {

        if (cacheInvalidationSet == null) {
            cacheInvalidationSet = new CacheInvalidationSet();
        }

        return cacheInvalidationSet;
    }

    public void setCacheInvalidationSet(CacheInvalidationSet cacheInvalidationSet) {
        this.cacheInvalidationSet = cacheInvalidationSet;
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
}
