/*
 * Holds one sign-in record (user ID, role code and event time), as read by SibSobStatistics. Each
 * setter stores the new value, then reports the change under a fixed property name to listeners
 * registered through the add and remove methods. PropertyChangeSupport sends nothing when the old
 * and new values are equal and non-null.
 */
package com.nortafen.wso.profservices.reports.usage.data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Date;

public class SignInBean implements Serializable {
	private static final String PROP_USER_ID = "UserID";
	private static final String PROP_USER_ROLE = "UserRole";
	private static final String PROP_EVENT_TIME="EventTime";
  

	private String userID;
	private String userRole;
	private Date   eventTime;

	/**
	 * Created with this bean as the source of every event it sends.
	 */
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
	public Date getEventTime() {
		return eventTime;
	}

	public void setEventTime(Date value) {
		Date oldValue = eventTime;
		this.eventTime = value;
		propertySupport.firePropertyChange(PROP_EVENT_TIME, oldValue,
				this.eventTime);
	}
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.removePropertyChangeListener(listener);
	}

}
