/*
 * Raised by GenericSettings.setSetting and setSecondarySetting when a key is longer than the
 * sink's maximum.
 */
package com.ixrotia.settings;

public class MaxKeyLengthExceededException extends SettingsRuntimeException {

	public MaxKeyLengthExceededException() {
		super();
	}

	public MaxKeyLengthExceededException(String message) {
		super(message);
	}
}
