/*
 * Holds the result of rendering a view: a protocol descriptor, content, admin, user and custom
 * property sets, permissions, cache invalidations, and admin and user document sets. Each getter
 * creates an empty object when its field is null, so callers can add to any part without a null
 * check. Setters replace the object, and storing null just makes the next get create a fresh empty
 * one. Several field types and names match those in ViewRequest.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.PropertySet;
import com.ixrotia.mws.model.ProtocolDescriptor;

public class ViewResponse extends com.ixrotia.mws.model.ViewResponse {
    private static final long serialVersionUID = 1L;	

	/**
	 * Exposed as getProtocolDescriptor and setProtocolDescriptor, not under the field name.
	 */
	private ProtocolDescriptor protocol;
	private Content content;
    private PropertySet adminProperties;
    private PropertySet userProperties;
    private PropertySet customProperties;
	private PermissionSet permissions;
	/**
	 * Filled through getCacheInvalidationSet, which creates an empty set on first access.
	 */
	private CacheInvalidationSet cacheInvalidationSet;
	private DocumentSet adminDocuments;
	private DocumentSet userDocuments;

    public ViewResponse() {
    }

	/**
	 * The first call creates and keeps a default ProtocolDescriptor, so later calls return the
	 * same object.
	 */
	public ProtocolDescriptor getProtocolDescriptor() {
		if (protocol == null) {
			protocol = new ProtocolDescriptor();
		}
		return protocol;
	}

	public void setProtocolDescriptor(ProtocolDescriptor protocol) {
		this.protocol = protocol;
	}

	/**
	 * Callers add to the returned Content, because repeated calls return the same instance.
	 */
	public Content getContent() {
		if (content == null) {
			content = new Content();
		}
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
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
     * Created lazily like the other sets, so a response that never calls this getter keeps the
     * field null.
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

    /**
     * The admin and user document sets are separate objects, and each is created on its own first
     * access.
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

    /**
     * Setting null through setUserDocuments makes this getter return a new, empty DocumentSet next
     * time.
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
