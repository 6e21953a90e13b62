/*
 * Adapts UID registration listeners onto a PropertyChangeSupport, so events reach every listener
 * or only those subscribed to one UID type, which serves as the property name. Each listener is
 * wrapped in a PassThroughListener, and each event carries the UIDRegistrationEvent as its source;
 * the wrapper reads that event's type code to choose the listener method.
 */
package com.ixrotia.uid.internal;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Provides property change event propagation for registration
 * and deregistration events.
 * 
 */
class UIDRegistrationSupport {
	
	/* PRIVATE */
	private PropertyChangeSupport _support = new PropertyChangeSupport(this);
	
	private class PassThroughListener implements PropertyChangeListener {
		
		/* PRIVATE */
		private UIDRegistrationListener _listener;
		
		private PassThroughListener(UIDRegistrationListener listener) {
			_listener = listener;
		}

		/**
		 * Events whose type code is neither of the two handled below are dropped without calling
		 * the listener.
		 */
		public void propertyChange(PropertyChangeEvent pce) {
			UIDRegistrationEvent uide = (UIDRegistrationEvent) pce.getSource();
			// 1 = registered, 2 = deregistered
			if (uide.getEventType() == 1) {
				_listener.uidRegistered(uide);
			} else if (uide.getEventType() == 2) {
				_listener.uidDeregistered(uide);
			}
		}	
		
		/* Override methods from Object */
		public int hashCode() {
			return _listener.hashCode();
		}
		
		public boolean equals(Object object) {
			if (object == null || !object.getClass().equals(this.getClass())) {
				return false;
			}
			
			// Equality uses the identity of the wrapped listener, and hashCode agrees with it, so
			// the remove methods still match the wrapper added earlier even though they build a
			// new one.
			return (((PassThroughListener) object)._listener == this._listener);
		}
	}
	
	/* PACKAGE */
	void addUIDRegistrationListener(UIDRegistrationListener listener) {
		_support.addPropertyChangeListener(new PassThroughListener(listener));
	}
	
	void addUIDRegistrationListener(String uidType, UIDRegistrationListener listener) {
		_support.addPropertyChangeListener(uidType, new PassThroughListener(listener));
	}
	
	void fireUIDRegistered(UIDRegistrationEvent event) {
		// Old and new values are both null, which PropertyChangeSupport still dispatches; the type
		// code rides inside the event, so this method and fireUIDDeregistered build identical
		// property events.
		PropertyChangeEvent pce = new PropertyChangeEvent(event, event.getUIDType(), null, null);
		_support.firePropertyChange(pce);
	}
	
	void fireUIDDeregistered(UIDRegistrationEvent event) {
		PropertyChangeEvent pce = new PropertyChangeEvent(event, event.getUIDType(), null, null);
		_support.firePropertyChange(pce);
	}
	
	void removeUIDRegistrationListener(UIDRegistrationListener listener) {
		_support.removePropertyChangeListener(new PassThroughListener(listener));
	}
	
	void removeUIDRegistrationListener(String uidType, UIDRegistrationListener listener) {
		_support.removePropertyChangeListener(uidType, new PassThroughListener(listener));
	}
	
}
