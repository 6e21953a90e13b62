package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.PropertySet;

/**
 * Represents the information provided in a module configuration descriptor request.
 */
public class ConfigurationDescriptorRequest extends com.ixrotia.mws.model.ConfigurationDescriptorRequest {

	private static final long serialVersionUID = 1L;

	/** The server information to provide to the module that describes the configuration. */
	private ServerInfo serverInfo;
	
	/** The base properties requested by the application. */
	private PropertySet baseProperties;
	
	/**
	 * Creates a new instance.
	 */
	public ConfigurationDescriptorRequest() {
		super();
	}

	/**
	 * Gets the server information to provide to the module that describes the configuration.
	 * @return the server information
	 */
	public ServerInfo getServerInfo() {
		// Created on first access, so this getter never returns null, even after
		// setServerInfo(null).
		if (this.serverInfo == null)
			this.serverInfo = new ServerInfo();
		return this.serverInfo;
	}
	/**
	 * Sets the server information to provide to the module that describes the configuration.
	 * @param serverInfo the server information
	 */
	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}


	/**
	 * Gets the base properties requested by the application.
	 * @return the base properties
	 */
	public PropertySet getBaseProperties() {
		// Same rule: an empty PropertySet is created when none is set, so callers can add to it
		// without a null check.
		if (this.baseProperties == null)
			this.baseProperties = new PropertySet();
		return this.baseProperties;
	}
	/**
	 * Sets the base properties requested by the application.
	 * @param baseProperties the base properties
	 */
	public void setBaseProperties(PropertySet baseProperties) {
		this.baseProperties = baseProperties;
	}
}
