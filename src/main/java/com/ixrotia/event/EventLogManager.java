package com.ixrotia.event;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Hashtable;

/**
 * The Event Log Manager manages the event logging facility
 * in this application. Callers provide a message id and the 
 * logger looks up the messages and writes.
 *
 * The class name of the log utility may be provided in the
 * "event.log.classname" key. If this key is not provided, the 
 * com.ixrotia.event.FileEventLog class will be instantiated 
 * to write events.
 *
 */
public class EventLogManager {

	/** for logging IO */
	private static final LogWrapper LOG = new LogWrapper((
			EventLogManager.eventLogManagerClass == null
				? (eventLogManagerClass = classForName(
						"com.ixrotia.event.EventLogManager"))
				: EventLogManager.eventLogManagerClass), "com.ixrotia.event");

	/** initialization data. This defines valid the exsisting events and their text messages */
	final static String [][] eventInitializer = {
		{"100", "Runtime event."},
		{"199", ""},
		{"200", "Vignette Portal startup"},
		{"249", "Vignette Portal timed version license check."},
		{"250", "Vignette Portal timed version license expiration warning."},
		{"251", "Vignette Portal timed version license EXPIRED!"},
		{"400", "Module creation."},
		{"401", "Module added to layout."},
		{"402", "Module read in from serialized file."},
		{"403", "Module used."},
		{"500", "User count."},
		{"501", "User added."},
		{"502", "User removed."},
		{"503", "User updated."},
		{"999", "Undefined Event"}
		
		};
		
	/** runtime event */
	public static final int RUNTIME_EVENT = 100;
	/** 199 is an event with an empty event message */
	public static final int EMPTY_MSG_EVENT = 199;
	
	/** startup of app */
	public static final int PORTAL_STARTUP_EVENT = 200;
	
	/** license */
	public static final int LICENSE_CHECK_EVENT = 249;
	public static final int LICENSE_NEAR_EXPIRATION_EVENT = 250;
	public static final int LICENSE_EXPIRED_EVENT = 251;

	public static final int MODULE_CREATION_EVENT = 400;
	public static final int MODE_ADD_EVENT = 401;
	public static final int MODULE_READ_IN_EVENT = 402;
	public static final int MODULE_USED_EVENT = 403;

	public static final int USER_COUNT_EVENT = 500;
	public static final int USER_ADDED_EVENT = 501;
	public static final int USER_REMOVED_EVENT = 502;
	public static final int USER_UPDATED_EVENT = 503;
	
	final static int UNDEFINED_EVENT = 999;
	
	/** hash table keeping valid events */
	static Hashtable eventHash;
	
	/** single event log instance */
	static EventLog eventLog;
	
	/** convenience static class for logging just the event type */
	public static void logEvent(String caller, int eventId) {
		// Nothing is written when no log could be created.
		EventLog evLog = getEventLog();
		if (evLog != null) {
			String eventMsg = getEventMessage(eventId);
			evLog.logEvent(caller, eventId, eventMsg);
		}
	}

	/** convenience static class for logging the event type with an additional message */
	public static void logEvent(String caller, int eventId, String msg) {
		EventLog evLog = getEventLog();
		if (evLog != null) {
			String eventMsg = getEventMessage(eventId);
			if (!StringUtils.isEmpty(eventMsg)) {
				// An empty base text (id 199, or an unknown id) leaves just the extra text. For
				// example, id 403 with "x" gives "Module used. x", and id 199 with "x" gives "x".
				eventMsg = eventMsg + " " + msg;
			} else {
				eventMsg = msg;
			}
			evLog.logEvent(caller, eventId, eventMsg);
		}
	}
	
	/** return the message associated with an event Id */
	public static String getEventMessage(int eId) {
		// get the event id hash
		String event = (String)getEventIdHash().get(new Integer(eId));
		if (event == null) {
			// couldn't find it. return unknown event
			LOG.error("EventLogManager.getEventMessage() got unrecognized event id="+eId);
			// Unknown ids get an empty text rather than the 999 entry, so the three-argument
			// logEvent writes only the caller's text.
			return "";
		} else {
			return event;
		}
	}
	
	/** creates and returns a hash of the event messages keyed off their id */
	static Hashtable getEventIdHash() {
		// return the event hash
		if (eventHash == null) {
			initEventHash();
		}
		return eventHash;
	}
	
	
	/** initializes hash with event ids */
	static void initEventHash() {
		Hashtable hash = new Hashtable(eventInitializer.length);
		for (int i=0; i<eventInitializer.length; ++i) {
			try {
				// get the key
				Integer key = new Integer(eventInitializer[i][0]);
				// A non-numeric id is skipped with a console message, and the rest of the table
				// still loads.
				hash.put(key, eventInitializer[i][1]);
			} catch (Exception e) {
				// couldn't initialize - print error to System.out
				System.out.println("Could not initialize event key at index position " + i);
			}
		}
		eventHash = hash;
	}
	
	/** get event log instance */
	public static synchronized EventLog getEventLog() {
		if (eventLog == null) {
			String className = System.getProperty("event.log.classname");
			// A blank or whitespace-only property selects the default FileEventLog class.
			if (StringUtils.isEmptyIgnoreWhitespace(className)) {
				className = "com.ixrotia.event.FileEventLog";
			} else {
				className = className.trim();
			}
			try {
				Class logClass = Class.forName(className);
				// The class needs a public no-argument constructor. On any failure eventLog stays
				// null, so callers skip logging, and each later call retries and logs the error
				// again.
				eventLog = (EventLog)logClass.newInstance();
				
			} catch (Exception e) {
				LOG.error("Exception in EventLogManager.getEventLog() instantiating new instance of EventLog class ["+className+"]", e);
			}			
		}
		return eventLog;		
	}
	
	public static void shutdown() {
		if (eventLog != null) {
			eventLog.close();
			// Cleared so that the next getEventLog() builds a new instance.
			eventLog = null;
		}
	}
	
	/** cached class object used to create the logger */
	static Class eventLogManagerClass; 
	
	static Class classForName(String name) {
		try { 
			// Turns the checked exception into an Error so this can be called from the static LOG
			// initializer.
			return Class.forName(name); 
		} catch (java.lang.ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage()); 
		}
	}  
	

}
