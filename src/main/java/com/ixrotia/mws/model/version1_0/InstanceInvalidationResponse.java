package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.ProtocolDescriptor;

/** 
 * Represents the response to a Content or other service request
 * instruction.  There are several possible causes of the instruction.
 */
public class InstanceInvalidationResponse extends com.ixrotia.mws.model.InstanceInvalidationResponse {

	private static final long serialVersionUID = 1L;

	/** Reason indicating that the service version specifed does not match the
     *  version of the instance.
	 */
	public static final String REASON_VERSION_MISMATCH = "VersionMismatch";
	/** Reason indicating that no rendering information can be provided and that
     *  a different service must be used instead.
	 */
	public static final String REASON_REQUIRES_ALTERNATIVE_SERVICE = "RequiresAlternativeService";
	/** Reason indicating that no rendering information can be provided and that
     *  a higher version of the service should be activated.
	 */
	public static final String REASON_REQUIRES_MODULE_UPGRADE = "RequiresModuleUpgrade";
	/** Reason indicating that no rendering information can be provided and that
     *  a user upgrade is required for the specified user identity.
	 */
	public static final String REASON_REQUIRES_USER_UPGRADE = "RequiresUserUpgrade";

	/** The protocol-level information. */
	private ProtocolDescriptor protocol;
	
	/** The URL or URLs of the alternative service modules. */
	private String alternativeServiceURI;

	/** The ID or IDs of the alternative service modules. */
	private String alternativeServiceID;


	/**
	 * Creates a new instance.
	 */
	public InstanceInvalidationResponse() {

		// Only the protocol descriptor is set up here; both alternative service fields start null.
		super();
		// Created eagerly, not on first access, so after setProtocolDescriptor(null) the getter
		// returns null.
		protocol = new ProtocolDescriptor();
	}


	/**
	 * Gets the protocol descriptor.
	 * @return the protocol information
	 */
	public ProtocolDescriptor getProtocolDescriptor() {
		// No lazy creation: this returns whatever was last set, including null.
		return this.protocol;
	}
	/**
	 * Sets the protocol descriptor.
	 * @param protocol the protocol information
	 */
	public void setProtocolDescriptor(ProtocolDescriptor protocol) {
		this.protocol = protocol;
	}


	/**
	 * Gets the URL or URLs of the alternative service modules.
	 * @return the list of alternative service module URLs
	 */
	public String getAlternativeServiceURI() {
		// One or several URLs are held in a single string; this class does not split them.
		return alternativeServiceURI;
	}
	/**
	 * Sets the URL or URLs of the alternative service modules.
	 * @param uri the list of alternative service module URLs
	 */
	public void setAlternativeServiceURI(String uri) {
		alternativeServiceURI = uri;
	}
	

	/** 
	 * Gets the ID or IDs of the alternative service modules.
	 * @return the list of alternative service module ids
	 */
	public String getAlternativeServiceID() {
		// Same single-string form for one or several IDs.
		return this.alternativeServiceID;
	}
	/** Sets the ID or IDs of the alternative service modules.
	 * @param id the list of alternative service module ids
	 */
	public void setAlternativeServiceID(String id) {
		this.alternativeServiceID = id;
	}
}
