/*
 * Version 1.0 response to a user configuration migration, returning a protocol descriptor, user
 * properties, cache invalidations and user documents. Getters create and keep an empty value when
 * the field is null, so they never return null. Setters store the reference given, and null only
 * leads to a fresh default on the next get.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.PropertySet;
import com.ixrotia.mws.model.ProtocolDescriptor;

public class UserConfigurationMigrationResponse extends com.ixrotia.mws.model.UserConfigurationMigrationResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Like the module response, the field is named protocol but is reached through the
     * ProtocolDescriptor accessors.
     */
    private ProtocolDescriptor protocol;
    /**
     * Only user-scope properties and documents come back; the admin sets in the request have no
     * counterpart here.
     */
    private PropertySet userProperties;
    private CacheInvalidationSet cacheInvalidationSet;
    private DocumentSet userDocuments;

    public ProtocolDescriptor getProtocolDescriptor() {

        if (protocol == null) {
            protocol = new ProtocolDescriptor();
        }

        return protocol;
    }

    public void setProtocolDescriptor(ProtocolDescriptor protocol) {
        this.protocol = protocol;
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

    public CacheInvalidationSet getCacheInvalidationSet() {

        if (cacheInvalidationSet == null) {
            cacheInvalidationSet = new CacheInvalidationSet();
        }

        return cacheInvalidationSet;
    }

    public void setCacheInvalidationSet(CacheInvalidationSet cacheInvalidationSet) {
        this.cacheInvalidationSet = cacheInvalidationSet;
    }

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
