/*
 * Holds one sign-out record with a user ID, a role code and a session length in milliseconds,
 * whose mean SibSobStatistics takes. The ID and role setters notify registered property listeners
 * in JavaBean style, while setMillis parses its text argument and fires no event.
 */
package com.nortafen.wso.profservices.reports.usage.data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Date;

public class SignOutBean implements Serializable {
	private static final String PROP_USER_ID = "UserID";

	private static final String PROP_USER_ROLE = "UserRole";

	private static final String PROP_TIME_PERIOD = "TimePeriod";

	private String userID;

	private String userRole;

	private Date eventStart;

	private Date eventEnd;

	/**
	 * Keeps its previous value, which is zero for a new bean, when setMillis gets text that
	 * Long.parseLong rejects, including null.
	 */
	private long millis;

	private PropertyChangeSupport propertySupport = new PropertyChangeSupport(
			this);

	public String getUserID() {
		return userID;
	}

	public void setUserID(String value) {
		String oldValue = userID;
		this.userID = value;
		propertySupport.firePropertyChange(PROP_USER_ID, oldValue, this.userID);
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String value) {
		String oldValue = userRole;
		this.userRole = value;
		propertySupport.firePropertyChange(PROP_USER_ROLE, oldValue,
				this.userRole);
	}

	public long getMillis() {
		return this.millis;
	}

	public void setMillis(String inMillis) {
		try {
			this.millis = Long.parseLong(inMillis);
		} catch (NumberFormatException e) {
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.removePropertyChangeListener(listener);
	}

}
