/*
 * Raised by GenericSettings when a primary or secondary value is longer than the sink's limit.
 */
package com.ixrotia.settings;

public class MaxSettingLengthExceededException extends SettingsRuntimeException {

	public MaxSettingLengthExceededException() {
		super();
	}

	public MaxSettingLengthExceededException(String message) {
		super(message);
	}
}
