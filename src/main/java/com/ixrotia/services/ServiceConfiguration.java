package com.ixrotia.services;

import com.ixrotia.services.internal.ServiceImplementationDefinition;
import com.ixrotia.services.internal.ValuePropertyDefinition;

import java.text.SimpleDateFormat;

/**
 * An instance of this class defines the configuration for a specific service instance.
 * Implementors and implementation-specific entities should extend this base class.
 * 
 */
public abstract class ServiceConfiguration extends PropertySet {
	/**
	 * Configurations are serializable through PropertySet. The fixed serialVersionUID lets stored
	 * instances deserialize across compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	public static final String I18N_TITLE_KEY = "title";
	public static final String I18N_DESCRIPTION_KEY = "description";
	static final SimpleDateFormat DATE_FORMAT = ValuePropertyDefinition.DATE_FORMAT;
	private static final char SEP = '.';
	private static final char SEQ = '/';

	protected String serviceKey;
	protected String serviceID;
	protected String typeID;
	protected String implementationID;
	protected String localeResourceKey;
	protected boolean enabled;
	protected boolean defaultInstance;

	/**
	 * This field is transient and is not serialized. After deserialization it is null until it is
	 * assigned again.
	 */
	protected transient ServiceImplementationDefinition serviceImplementationDefinition;

	/**
	 * Default constructor.
	 */
	protected ServiceConfiguration() {
	}

	/**
	 * Returns the corresponding ServiceImplementationDefinition to which this configuration refers.
	 * @return The ServiceImplementationDefinition to which this configuration refers.
	 */
	public ServiceImplementationDefinition getServiceImplementationDefinition() {
		return serviceImplementationDefinition;
	}

	/**
	 * Returns the ID of the ServiceImplementationDefinition to which this instance is associated.
	 * @return The ID of the ServiceImplementationDefinition to which this instance is associated.
	 */
	public String getImplementationID() {
		return implementationID;
	}

	/**
	 * Returns the ID of the ServiceTypeDefinition corresponding to the definition to which this instance relates.
	 * @return The ID of the ServiceTypeDefinition corresponding to the definition to which this instance relates.
	 */
	public String getTypeID() {
		return typeID;
	}

	/**
	 * Returns the ID of this service configuration.
	 * @return The ID of this service configuration.
	 */
	public String getID() {
		return serviceID;
	}

	/**
	 * Set the ID of this service configuration.
	 * @param id The new ID.
	 */
	public void setID(String id) {
		// Only serviceID changes here. serviceKey, typeID and implementationID are kept separately
		// and are not updated.
		serviceID = id;
	}

	/**
	 * Returns the serialized service code of this service configuration.
	 * @return The serialized service code of this service configuration.
	 */
	public String getServiceKey() {
		return serviceKey;
	}

	/**
	 * Returns true if this is the enabled instance of the service configuration <i>within a given type</i>.
	 * @return True if this is the enabled instance of the service configuration <i>within a given type</i>.
	 */
	public boolean isEnabled() {
		// enabled and defaultInstance are independent flags, so either may be true without the
		// other.
		return enabled;
	}

	/**
	 * Returns the key into a set of localized strings describing this service configuration.
	 * @return The key into a set of localized strings describing this service configuration.
	 */
	public String getLocaleResourceKey() {
		return localeResourceKey;
	}

	/**
	 * Returns true if this is the "default instance" for a given type. The default instance
	 * is not necessarily "enabled," rather it is the configuration that should be treated
	 * as the "default" if no instance ID is given to ServiceManager.getService().
	 * @return True if this is the "default instance" for a given type.
	 */
	public boolean isDefaultInstance() {
		return defaultInstance;
	}
}
