package com.ixrotia.event;

/**
 * Interface class that any implementation of an event logging system 
 * must extend to get logging control from an application. 
 * At the time of this writing, only one specific implementation of
 * this class exists: <tt>FileEventLog</tt>.
 *
 * A constructor for instnatiating a specific type of EventLog class 
 * must be available.
 * 
 */
public interface EventLog {
	/** write the log event */
	void logEvent(String caller, int eventId, String eventMessage);
	/** close the log. This is different than shutting down this module */
	void close();
}
