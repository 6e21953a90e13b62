package com.ixrotia.mws.model.version1_0;

import com.ixrotia.soap.QName;

/**
 * Summarizes a configuration descriptor response.
 */
public class ConfigurationSummary implements com.ixrotia.mws.model.ConfigurationSummary {

	private static final long serialVersionUID = 1L;

	/** The full response represented by this object. */
	private ConfigurationDescriptorResponse response;
	
	/**
	 * Creates a new instance.
	 * @param response the full response represented by this object
	 */
	public ConfigurationSummary(ConfigurationDescriptorResponse response) {
		// Keeps a reference to the response, not a copy. Every getter reads it live, so later
		// changes to the response show up here. A null response makes every getter throw
		// NullPointerException.
		this.response = response;
	}

	/**
	 * Gets the unique service QName.
	 * @return the unique QName.
	 */
	public QName getUniqueQName() {
		return response.getServiceVersionDescriptor().getUniqueQName(); 
	}

	/**
	 * Gets the module name in the base locale.
	 * @return the module name
	 */
	public String getName() {
		return this.response.getName();
	}

	/**
	 * Gets the module description in the base locale.
	 * @return the module description
	 */
	public String getDescription() {
		return this.response.getDescription();
	}

	/**
	 * Gets the keywords to help identify this module configuration to search queries.
	 * @return the keywords
	 */
	public String getKeywords() {
		return this.response.getKeywords();
	}

	/**
	 * Gets the number of base properties provided in the response.
	 * @return the number of properties
	 */
	public int getBasePropertyCount() {
		// The response getters create missing sets on demand, so these counts never hit a null set
		// or info object.
		return this.response.getBaseProperties().getPropertyCount();
	}

	/**
	 * Gets the number of custom properties provided in the response.
	 * @return the number of properties
	 */
	public int getCustomPropertyCount() {
		return this.response.getCustomProperties().getPropertyCount();
	}

	/**
	 * Gets the number of custom portal permissions required by the configuration.
	 * @return the number of permissions
	 */
	public int getCustomPermissionCount() {
		return this.response.getPermissions().getPermissions().length;
	}

	/**
	 * Gets the number of views provided by the configuration, whether the user
	 * is likely to see the view or not.
	 * @return the number of views
	 */
	public int getViewCount() {
		return this.response.getViewInfo().getViews().length;
	}
}
