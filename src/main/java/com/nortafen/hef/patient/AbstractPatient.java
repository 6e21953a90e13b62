/*
 * Base for patient types that derives a read-only display name from the first, middle and last
 * name getters.
 */
package com.nortafen.hef.patient;

public abstract class AbstractPatient implements PatientI {

	/**
	 * E.g. ("John", "Q", " Doe ") gives "Doe, John Q"; a null last name yields "", and a null
	 * first name also drops the middle name.
	 */
	public static String formatName(String firstName, String middleName, String lastName) {
		StringBuffer name = new StringBuffer();
		if (lastName != null) {
			name.append(lastName.trim());
			if (firstName != null) {
				name.append(", " + firstName.trim());
				if (middleName != null) {
					name.append(" " + middleName);
				}
			}
		}
		return name.toString();
	}
	public String getName() {
		return formatName(getFirstName(), getMiddleName(), getLastName());
	}
	public void setName(String name) {
		throw new UnsupportedOperationException("Method setName() not supported.");
	}
}
