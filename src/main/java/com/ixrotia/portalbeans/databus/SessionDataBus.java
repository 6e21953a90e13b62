/*
 * Keeps one message map per HTTP session, in which callers store, read and remove named objects.
 * getSessionDataBus looks for the bus first in the request, then in the session, creates one only
 * when neither has it, and caches it in the request. Each send or clear writes the bus back into
 * the session, so the instance must come from getSessionDataBus, which sets its session field.
 */
package com.ixrotia.portalbeans.databus;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Static utility class that will return the SessionDataBus instance local
 * to a single user session.  If messages are to be passed long-term, their
 * values should be transferred to another DataBus.
 */
class SessionDataBus implements DataBus, Serializable {

	private static final long serialVersionUID = 1L;

	private static final String SESSION_DATA_BUS_NAME = "epi:databus:session" ;
	private SessionDataBus() {
		super() ;
	}

	/**
	 * Not serialized, so it is null after the bus is restored from a session until
	 * getSessionDataBus sets it again.
	 */
	private transient HttpSession session;

	static DataBus getSessionDataBus(HttpServletRequest request) {
		SessionDataBus result = null;
		result = (SessionDataBus) request.getAttribute(SESSION_DATA_BUS_NAME);
		if (result == null) {
			// Rechecks under locks on the request and then the session so concurrent calls share
			// one bus.
			synchronized(request) {
				result = (SessionDataBus) request.getAttribute(SESSION_DATA_BUS_NAME);
				if (result == null) {
					HttpSession session = request.getSession();
					synchronized(session) {
						result = (SessionDataBus) session.getAttribute(SESSION_DATA_BUS_NAME);
						if (result == null) {
							// Only create the SessionDataBus one time
							result = new SessionDataBus();
							session.setAttribute(SESSION_DATA_BUS_NAME, result);
						}
					}
					result.session = session;
					request.setAttribute(SESSION_DATA_BUS_NAME, result);
				}
			}
		}
		return result;
	}

	public Object retrieveMessage(String name) {
		if (name == null) throw new IllegalArgumentException("null is an invalid name") ;
		return attributes.get(name);
	}

	public java.util.Iterator getMessageNames() {
		// Iterates a copy of the keys, so later sends or clears do not change it.
		HashSet iteratorCopy = new HashSet(attributes.keySet()) ;
		return Collections.unmodifiableSet(iteratorCopy).iterator();
	}

	public Object clearMessage(String name) {
		if (name == null) throw new IllegalArgumentException("null is an invalid name") ;

		Object oldValue = attributes.remove(name) ;
		session.setAttribute(SESSION_DATA_BUS_NAME, this);
		return oldValue ;
	}

	public void sendMessage(String name, Object value) {
		if (name == null) throw new IllegalArgumentException("null is an invalid name") ;
		// A null value removes the name rather than storing null, which Hashtable rejects.
		if (value == null) clearMessage(name) ;
		else {
			attributes.put(name, value) ;
			session.setAttribute(SESSION_DATA_BUS_NAME, this);
		}
	}

	private Map attributes = new Hashtable();
}
