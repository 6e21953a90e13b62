/*
 * Provides a process-wide static logging front end over one lazily created LogInterface held in
 * instance. The first call that needs a logger runs initClass. That method builds a NewLogLogger,
 * writes the banner lines at status level and only then publishes it, so every static method
 * reaches the same object through getInstance. Setup and file-control methods are synchronized on
 * the class, while the message methods are not and read the volatile field directly. Log-file
 * contents and size come from the portal log package's static methods, not from the instance.
 */
package com.ixrotia.common;

import java.io.IOException;
import java.util.Properties;

public class Log
	implements LogConstants
{
		
	private Log() {};

	/**
	 * Volatile so the unsynchronized reads in getInstance and isLoaded see a logger published by
	 * the synchronized initializers.
	 */
	protected static volatile LogInterface instance = null;
	
	public static synchronized void initClass(Properties props, String[] logBanner) {
		try {
			if(instance != null)
				return;
			NewLogLogger log = new NewLogLogger();;
		
			int i;
			for(i = 0; i < logBanner.length; i++)
				log.msg(kStatus, logBanner[i]);
		
			// Published last, so readers see null until the banner is written; a null banner array
			// throws at its length check and ends the JVM with exit code 1.
			instance = log;
		} catch(Exception exc) {
			exc.printStackTrace();
			System.exit(1);
		}
	}

	public static void initClass() {
		String[] logBanner = new String[] {
			"##",
			"## Vignette Portal log started",
			"##"
		};

		Properties props = System.getProperties();
		initClass(props, logBanner);
	}
	
		
	public static synchronized void forceFileLogging() {
		try {
			// With no logger yet, one is created without a banner; otherwise logToFile is called
			// and rollover runs only if it returns false.
			if(instance == null)
				instance = new NewLogLogger();
			else if(!instance.logToFile())
				instance.rollover();
		} catch(Exception except) {
			System.out.println("\nError: Log could not be opened.");
			except.printStackTrace();
		}
	}

	public static synchronized void suppressFileLogging() {
		try {
			// Mirrors forceFileLogging: close runs only when logToFile reports true.
			if(instance == null) {
				instance = new NewLogLogger();
			} else if(instance.logToFile()) {
				instance.close();
			}
		} catch(Exception except) {
			System.out.println("\nError while trying to create a log with no file output.");
			except.printStackTrace();
		}
	}

	public static synchronized void rolloverLogFile() {
		try {
			// getInstance may create the logger first, writing the banner before the rollover.
			getInstance().rollover();
		} catch(IOException ioExc) {
			System.out.println("Could not roll over log file");
			ioExc.printStackTrace();
		}	
	}	

	public static synchronized int getLogFileContents(
		int maxLines,
		int fromChar,
		StringBuffer sb) {
		return com.garderen.portal.log.Log.getLogFileContents(maxLines, fromChar, sb);
	}
	
	public static synchronized String getLogFileContents() {
		StringBuffer sb = new StringBuffer();
		// The int result is discarded; how maxLines 0 and fromChar 10000 are read is up to the
		// portal log class.
		com.garderen.portal.log.Log.getLogFileContents(0, 10000, sb);
		return sb.toString();
	}	
	
	public static synchronized int getSize() {
		return com.garderen.portal.log.Log.getSize();
	}	

	//
	// methods which proxy into LogInterface
	//
	
	public static boolean willLogAtLevel(int level) {
		// Passes when the level is numerically no greater than the current threshold, which
		// getLevel maps back from the backend level.
		return (level <= getInstance().getLevel());
	}	
	
	/** 
	 * log an object. The object's 'toString()' is used to provide a String
	 */
	public static void message(int level, Object obj) {
		// A null obj throws NullPointerException here, before the logger is reached.
		getInstance().msg(level, obj.toString());	
	}

	public static void message(String str) {
		message(kStatus, str);
	}

	public static void message(Throwable thr, String str) {
		message(kError, thr, str);
	}

	public static void message(int level, Throwable thr, String str) {
		getInstance().msg(level, str, thr);
	}	

	public static void debugMessage(boolean on, String str) {
		if(on)
			message(kDevDebug, str);
	}
	
	public static void debugMessage(boolean on, Throwable exc, String str) {
		if(on)
			message(kDevDebug, exc, str);
	}	 
	
	public static void errorMessage(Throwable exc) {
		// The throwable's own toString becomes the text, and the throwable is passed along with
		// it.
		message(kError, exc, exc.toString());
	}
	
	public static void errorMessage(String str) {
		message(kError, str);
	}
	
	
	//
	// methods which proxy into LogInterface
	//
	public static void setTrace(boolean b) {
		getInstance().setStackTrace(b);
	}

	public static void setUseDateTimestamp(boolean useDateTimeStamp) {
		getInstance().setUseDateTimeStamp(useDateTimeStamp);
	}

	public static boolean usingDateTimestamp() {
		return getInstance().usingDateTimeStamp();
	}

	private static LogInterface getInstance() {
		// This first check takes no lock; initClass checks again under the lock, so racing callers
		// create only one logger.
		if(instance == null)
			initClass();
		return instance;
	}
	
	public static LogInterface getLog() {
		return getInstance();
	}
	 
	public static boolean isLoaded() {
		 return (instance != null);
	}
	
}
