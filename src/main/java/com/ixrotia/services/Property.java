package com.ixrotia.services;

import com.ixrotia.i18n.format.Formattable;

import java.io.Serializable;

/**
 * A service configuration property.
 * 
 */
public class Property implements Serializable {
	private static final long serialVersionUID = 1L;
	private String key;
	/**
	 * This stays null until setErrorReason is called.
	 */
	private Formattable errorReason;

	/**
	 * (Protected) Default constructor - for persistence.
	 */
	protected Property() {
	}

	/**
	 * Default contructor.
	 * 
	 * @param key The key of this property.
	 */
	Property(String key) {
		// This is package-private, so subclasses outside this package must use the protected
		// no-argument constructor, which leaves key null.
		this.key = key;
	}

	/**
	 * Access the key of this property.
	 * 
	 * @return The key of this property.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Get the user-facing formatted error message to describe
	 * the error that occurred that prevents this property from
	 * reflecting the configuration's current property value.
	 * @return The reason / error message.
	 */
	public Formattable getErrorReason() {
		return errorReason;
	}

	/**
	 * Set the user-facing formatted error message to describe
	 * an error that occurred that prevents this property from
	 * reflecting the configuration's current property value.
	 * @param errorReason The reason / error message.
	 */
	public void setErrorReason(Formattable errorReason) {
		this.errorReason = errorReason;
	}
}
