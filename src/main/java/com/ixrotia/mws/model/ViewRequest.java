package com.ixrotia.mws.model;

import java.io.Serializable;

/**
 * Provides a base class for all request messages.
 */
public abstract class ViewRequest implements Serializable {

	/**
	 * Kept fixed so serialized requests stay readable after recompiling. Changing it makes
	 * previously written streams fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/** The object used for protocol-level information. */
	private ProtocolDescriptor protocol;
	
	/** The module type the requester is using. */
	private ServiceVersionDescriptor moduleServiceVersionDescriptor;
	
	/** The user type being requested. */
	private ServiceVersionDescriptor userServiceVersionDescriptor;
	
	/**
	 * Creates a new instance.
	 */
	public ViewRequest() {
	}
	
	/**
	 * Gets the protocol descriptor.
	 * @return the protocol descriptor.
	 */
	public ProtocolDescriptor getProtocolDescriptor() {
		// Created on first access, so this getter never returns null, even after
		// setProtocolDescriptor(null).
		if (this.protocol == null)
			this.protocol = new ProtocolDescriptor();
		return this.protocol;
	}
	
	/**
	 * Sets the protocol descriptor.
	 * @param protocol the protocol descriptor.
	 */
	public void setProtocolDescriptor(ProtocolDescriptor protocol) {
		this.protocol = protocol;
	}
	
	/**
	 * Gets the module service version descriptor.
	 * @return the module service version descriptor
	 */
	public ServiceVersionDescriptor getModuleServiceVersionDescriptor() {
		// Unlike the protocol descriptor, this is not created on demand and may be null.
		return moduleServiceVersionDescriptor;
	}
	/**
	 * Sets the module service version descriptor.
	 * @param moduleServiceVersionDescriptor the module service version descriptor
	 */
	public void setModuleServiceVersionDescriptor(ServiceVersionDescriptor moduleServiceVersionDescriptor) {
		this.moduleServiceVersionDescriptor = moduleServiceVersionDescriptor;
	}

	/**
	 * Gets the user service version descriptor.
	 * @return the user service version descriptor
	 */
	public ServiceVersionDescriptor getUserServiceVersionDescriptor() {
		return userServiceVersionDescriptor;
	}
	/**
	 * Sets the user service version descriptor.
	 * @param userServiceVersionDescriptor the user service version descriptor
	 */
	public void setUserServiceVersionDescriptor(ServiceVersionDescriptor userServiceVersionDescriptor) {
		this.userServiceVersionDescriptor = userServiceVersionDescriptor;
	}
}
