package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.PropertySet;
import com.ixrotia.mws.model.ProtocolDescriptor;

/**
 * Represents the response to a configuration descriptor request.
 */
public class ConfigurationDescriptorResponse extends com.ixrotia.mws.model.ConfigurationDescriptorResponse {

	private static final long serialVersionUID = 1L;

	/** Default value used for the data refresh interval. */
	public static final long DEFAULT_REFRESH = (60 * 60 * 1000) * 24 * 5; // five days
	/** Default value used for the data refresh retry interval. */
	public static final long DEFAULT_RETRY = (60 * 60 * 1000) * 6; // six hours
	/** Default value used for the "false invalidation" retry interval. */
	public static final long DEFAULT_RECHECK = (60 * 1000) * 15; // 15 minutes
	/** Constant indicating that data should be used indefinitely.  Modules must be
     *  reactivated to refresh data.
	 */
	public static final long NEVER_REFRESH = Long.MAX_VALUE; // data is never updated

	/** The object used for protocol-level information. */
	private ProtocolDescriptor protocol;
	
	/** The localized name of the module configuration. */
	private String name;
	
	/** The localized description of the module configuration. */
	private String description;
	
	/** The keywords to help identify this module configuration to search queries. */
	private String keywords;
	
	/** The default URL of the WSRP producer that implements this configuration. */
	private String defaultViewURL;
	
	/** The URL of a WSRP producer that is the appropriate place to migrate a specific module instance. */
	private String alternativeModuleMigrationURL;
	
	/** The URL of a WSRP producer that is the appropriate place to migrate a specific user of a module. */
	private String alternativeUserMigrationURL;
	
	/** The base properties set. */
	private PropertySet baseProperties;
	
	/** The initial custom properties set for this configuration. */
	private PropertySet customProperties;
		
	/** The locale information. */
	private LocaleInfo localeInfo;
	
	/** The permissions info. */
	private PermissionSet permissions;
	
	/** The view information. */
	private ViewInfo viewInfo;
	
	/** The time between cache refreshes. */
	private long dataRefreshPeriod;

	/** The time between remote entitlement refresh attempts after a cache refresh fails. */
	private long dataRefreshRetryPeriod;

	/** The time between upgrade attempts after an upgrade failure. */
	private long upgradeRetryPeriod;

	/** The time between sequential service availability checks when a service is unavailable. */
	private long unavavailableRetryPeriod;

	/**
	 * Creates a new instance.
	 */
	public ConfigurationDescriptorResponse() {
		super();
		
		// Periods are in milliseconds. DEFAULT_REFRESH is 3,600,000 × 24 × 5 = 432,000,000,
		// DEFAULT_RETRY is 21,600,000 and DEFAULT_RECHECK is 900,000. These products are computed
		// in int and stay below 2,147,483,647. A factor of 25 days would overflow before widening
		// to long.
		this.dataRefreshPeriod = DEFAULT_REFRESH;
		this.dataRefreshRetryPeriod = DEFAULT_RETRY;
		// Upgrade retries use the same six-hour default as data refresh retries.
		this.upgradeRetryPeriod = DEFAULT_RETRY;
		this.unavavailableRetryPeriod = DEFAULT_RECHECK;
	}


	/**
	 * Gets the protocol descriptor.
	 * @return the protocol descriptor
	 */
	public ProtocolDescriptor getProtocolDescriptor() {
		// This getter and the other object getters below create an empty value on first access, so
		// they never return null. Passing null to a setter only leads to a fresh instance on the
		// next get.
		if (this.protocol == null)
			this.protocol = new ProtocolDescriptor();
		return this.protocol;
	}
	/**
	 * Sets the protocol descriptor.
	 * @param protocol the protocol descriptor
	 */
	public void setProtocolDescriptor(ProtocolDescriptor protocol) {
		this.protocol = protocol;
	}


	/**
	 * Gets the localized name of the module configuration.
	 * @return the name
	 */
	public String getName() {
		// The string fields (name, description, keywords and URLs) are not created on demand and
		// may be null.
		return this.name;
	}
	/**
	 * Sets the localized name of the module configuration.
	 * @param displayName the name
	 */
	public void setName(String displayName) {
		this.name = displayName;
	}

	/**
	 * Gets the description localized for the user locale.
	 * @return the description
	 */
	public String getDescription() {
		return this.description;
	}
	/**
	 * Sets the description of the module.
	 * @param description the description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the keywords to help identify this module configuration to search queries.
	 * @return the keywords
	 */
	public String getKeywords() {
		return this.keywords;
	}
	/**
	 * Sets the keywords to help identify this module configuration to search queries.
	 * @param keywords the keywords
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * Gets the default URL of the server this module was fetched from.
	 * 
	 * @return the default view URL
	 */
	public String getDefaultViewURL() {
		return this.defaultViewURL;
	}
	/**
	 * Sets the default URL of the server this module was fetched from.
	 * @param value the default view URL
	 */
	public void setDefaultViewURL(String value) {
		this.defaultViewURL = value;
	}

	/**
	 * Gets the URL of a WSRP producer that is the appropriate place to
	 * migrate individual module instances.
	 * @return the alternative module migration URL
	 */
	public String getAlternativeModuleMigrationURL() {
		return alternativeModuleMigrationURL;
	}
	/**
	 * Sets the URL of a WSRP producer that is the appropriate place to
	 * migrate individual module instances.
	 * @param uri the alternative module migration URL
	 */
	public void setAlternativeModuleMigrationURL(String uri) {
		this.alternativeModuleMigrationURL = uri;
	}

	/**
	 * Gets the URL of a WSRP producer that is the appropriate place to
	 * migrate individual users of a module.
	 * @return the alternative user migration URL
	 */
	public String getAlternativeUserMigrationURL() {
		return alternativeUserMigrationURL;
	}
	/**
	 * Sets the URL of a WSRP producer that is the appropriate place to
	 * migrate individual users of a module.
	 * @param uri the alternative user migration URL
	 */
	public void setAlternativeUserMigrationURL(String uri) {
		this.alternativeUserMigrationURL = uri;
	}

	/**
	 * Gets the base properties set for the module.
	 * @return the base properties
	 */
	public PropertySet getBaseProperties() {
		if (this.baseProperties == null)
			this.baseProperties = new PropertySet();
		return this.baseProperties;
	}
	/**
	 * Sets the base properties set for the module.
	 * @param baseProperties the base properties
	 */
	public void setBaseProperties(PropertySet baseProperties) {
		this.baseProperties = baseProperties;
	}
	/**
	 * Gets the initial custom string properties for this configuration.
	 * @return the custom properties
	 */
	public PropertySet getCustomProperties() {
		if (this.customProperties == null)
			this.customProperties = new PropertySet();
		return this.customProperties;
	}
	/**
	 * Sets the initial custom properties for this configuration.
	 * @param properties the custom properties
	 */
	public void setCustomProperties(PropertySet properties) {
		this.customProperties = properties;
	}


	/**
	 * Gets the locale information about the portal at the time the configuration was delivered.
	 * @return the locale information
	 */
	public LocaleInfo getLocaleInfo() {
		if (this.localeInfo == null)
			this.localeInfo = new LocaleInfo();
		return this.localeInfo;
	}
	/**
	 * Sets the locale information about the portal at the time the configuration was delivered.
	 * @param localeInfo the locale information
	 */
	public void setLocaleInfo(LocaleInfo localeInfo) {
		this.localeInfo = localeInfo;
	}


	/**
	 * Gets a list of permissions required by the configuration.
	 * @return the required permissions
	 */
	public PermissionSet getPermissions() {
		if (this.permissions == null)
			this.permissions = new PermissionSet();
		return this.permissions;
	}
	/**
	 * Sets a list of the permissions required by the configuration.
	 * @param permissions the required permissions
	 */
	public void setPermissions(PermissionSet permissions) {
		this.permissions = permissions;
	}


	/**
	 * Gets the view information about this configuration, if any.
	 * @return the view information for this configuration
	 */
	public ViewInfo getViewInfo() {
		if (this.viewInfo == null)
			this.viewInfo = new ViewInfo();
		return this.viewInfo;
	}
	/**
	 * Sets the view information about this configuration, if any.
	 * @param viewInfo the view information for this configuration
	 */
	public void setViewInfo(ViewInfo viewInfo) {
		this.viewInfo = viewInfo;
	}


	/**
	 * Gets an array of all views for this configuration, even if they
	 * will not be seen at this level of use.
	 * @return the list of views
	 */
	public com.ixrotia.mws.model.View[] getAllViews() {
		// getViewInfo never returns null, so this call cannot fail on a missing ViewInfo.
		return getViewInfo().getViews();
	}
	

	/**
	 * Gets the maximum amount of time data should be used before it is refreshed. 
	 * @return the data refresh period
	 */
	public long getDataRefreshPeriod() {
		// A stored value of zero or less reads back as the default, so a period of 0 cannot mean
		// "refresh every time". NEVER_REFRESH (Long.MAX_VALUE) passes the check unchanged.
		// Example: after setDataRefreshPeriod(-1) this returns 432,000,000.
		return (this.dataRefreshPeriod > 0) ? this.dataRefreshPeriod : DEFAULT_REFRESH;
	}
	/**
	 * Sets the maximum amount of time data should be used before it is refreshed.
	 * @param period the data refresh period
	 */
	public void setDataRefreshPeriod(long period) {
		// Stored without checks; the fallback to the default happens only on read.
		this.dataRefreshPeriod = period;
	}

	/**
	 * Gets the recommended amount of time to wait before the next data refresh attempt
	 * after a data refresh fails.
	 * @return the data refresh retry period
	 */
	public long getDataRefreshRetryPeriod() {
		// Falls back to DEFAULT_RETRY (21,600,000 ms) when the stored value is 0 or less.
		return (this.dataRefreshRetryPeriod > 0) ? this.dataRefreshRetryPeriod : DEFAULT_RETRY;
	}
	/**
	 * Sets the recommended amount of time to wait before the next data refresh attempt
	 * after a data refresh fails.
	 * @param period the data refresh retry period
	 */
	public void setDataRefreshRetryPeriod(long period) {
		this.dataRefreshRetryPeriod = period;
	}

	/**
	 * Gets the recommended amount of time to wait before the next upgrade attempt.
	 * @return the upgrade retry period
	 */
	public long getUpgradeRetryPeriod() {
		// Same fallback as the data refresh retry period.
		return (this.upgradeRetryPeriod > 0) ? this.upgradeRetryPeriod : DEFAULT_RETRY;
	}
	/**
	 * Sets the recommended amount of time to wait before the next upgrade attempt.
	 * @param period the upgrade retry period
	 */
	public void setUpgradeRetryPeriod(long period) {
		this.upgradeRetryPeriod = period;
	}

	/**
	 * Gets the recommended time to wait before performing a service availability check
	 * after the service is first unavailable.
	 * @return the unavailable retry period
	 */
	public long getUnavavailableRetryPeriod() {
		// Falls back to DEFAULT_RECHECK (900,000 ms, 15 minutes) when the stored value is 0 or
		// less.
		return (this.unavavailableRetryPeriod > 0) ? this.unavavailableRetryPeriod : DEFAULT_RECHECK;
	}
	/**
	 * Sets the recommended time to wait before performing a service availability check
	 * after the service is first unavailable.
	 * @param period the unavailable retry period
	 */
	public void setUnavavailableRetryPeriod(long period) {
		this.unavavailableRetryPeriod = period;
	}
}
