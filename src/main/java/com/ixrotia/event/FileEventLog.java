package com.ixrotia.event;

import com.ixrotia.common.FileExtensionFilter;
import com.ixrotia.common.FileLog;
import com.ixrotia.common.LogException;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.transmitter.FileTransmitter;
import com.ixrotia.common.transmitter.Transmitter;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;

/**
 * Class manages event log files for the event logger. 
 * It will create the requested event directory and archive directory
 * if they do not exist.<br><br>
 *
 * Event logs are divided up into files by size (using the FileLog object). Each 
 * file has a time-stamp. Event files are handed to a transmitter object, which
 * polls the event directory at a configurable interval. The transmitter class can
 * be set through the "event.transmitter.classname" property; by default a
 * FileTransmitter is used. The archive directory can be set through the
 * "event.archive.directory" property and defaults to an "archive" directory
 * inside the event directory.<br><br>
 *
 * All properties are optional with this class. The following defaults are used, where applicable. 
 * <ul>
 *  <li>The default directory for the event logs is "${log_dir}\event".</li>
 *  <li>The default interval (event.transmit.interval.seconds) is 300 seconds.</li>
 *  <li>The default rollover size (event.rollover.size) is 5000 bytes.</li>
 * </ul><br><br>
 *
 * Note that a close() method is defined and should be called during the power-down
 * of the application. 
 *
 * 
 */
public class FileEventLog implements EventLog {

	private static final LogWrapper LOG = new LogWrapper((
			FileEventLog.fileEventLogClass == null
				? (fileEventLogClass = classForName(
						"com.ixrotia.event.FileEventLog"))
				: FileEventLog.fileEventLogClass), "com.ixrotia.event");
				
	/** default sub-directory created off of ${log_dir} to write events to */
	public static String EVENT_SUBDIR = "\\event";

	/** default rollover size of the log files */
	public static int ROLLOVER_SIZE_BYTES = 5000;
	
	/** default interval to check for files to transmit, in seconds */
	public static int DEFAULT_INTERVAL_SECS = 300;
		
	/** delimiter in log string */
	public static String DELIMITER = "::";
	
	/** lower bound for the max file count when a limit is configured */
	private static int MIN_FILE_COUNT = 20;
				
	/** holds the file log used for writing to the file system */
	FileLog fileLog;
	
	/** transmitter for moving files from this machine to a server */
	Transmitter transmitter;
	
	/** Local host address */
	URL localHost;

	/** lets programmer log events to the file system */
	public FileEventLog() throws LogException, IOException {
		super();
		
		/******* Building up Information for FileLog instance ****/
		
		/* determine where the directory from the system properties
		 * which contains data for this object */
		String eventDirName = System.getProperty("event.directory", 
												 (System.getProperty("log_dir")+EVENT_SUBDIR));
		// With log_dir unset, the default becomes "null\event", which is not empty, so only an
		// explicitly empty event.directory fails here.
		if (StringUtils.isEmpty(eventDirName)) {
			throw new LogException("Empty event.path property.");
		}		
			
		// has name, see if it is a real directory 
		File eventDirectory = null;
		// Any failure in this block, including the not-a-directory case, comes out as a single
		// LogException naming only the path.
		try {
			// create  file off the given directory name
			eventDirectory = new File(eventDirName);
			
			// see if it exists
			if (eventDirectory.exists()) {
				// see if it is a directory
				if (!eventDirectory.isDirectory()) {
					throw new LogException("FileEventLog() found event.directory "+eventDirName+" is not a directory.");
				}

				// already created. might have some .out files left over
				renameStuckEventLogs(eventDirectory);
			} else {
				// need to create it
				if (!eventDirectory.mkdirs()) {
					throw new LogException("FileEventLog() could not create event.directory "+eventDirName);
				}
			}
		} catch (Exception e) {
			// something happened
			throw new LogException("FileEventLog() trying to create "+eventDirName);
		}

			
		/* determine where the directory from the system properties
		 * should be that holds the files about to be transmitted to some external system.
		 * The default is off the document directory with an "archive" suffix. */
		String eventArchiveDirName = System.getProperty("event.archive.directory", 
												 (eventDirName+"\\archive\\"));

		// has name, see if it is a real directory 
		File eventArchiveDirectory = null;
		try {
			// create  file off the given directory name
			eventArchiveDirectory = new File(eventArchiveDirName);
			
			// see if it exists
			if (eventArchiveDirectory.exists()) {
				// see if it is a directory
				if (!eventArchiveDirectory.isDirectory()) {
					throw new LogException("FileEventLog() found event.archive.directory "+eventArchiveDirName+" is not a directory.");
				}
			} else {
				// need to create it
				eventArchiveDirectory.mkdir();
			}
		} catch (Exception e) {
			// something happened
			throw new LogException("FileEventLog() trying to create "+eventArchiveDirName);
		}
		
		// create the file log instance
		fileLog = new FileLog("out", "event");
		fileLog.setPath(eventDirName);
		fileLog.setUseDateTimeStamp(true);
		// Date-time stamps in file names use the same "::" delimiter as the records.
		fileLog.setDateTimeStampSeparator(DELIMITER);
	
		// set rollover
		int rolloverSize = ROLLOVER_SIZE_BYTES;
		String rolloverSizeString = null;
		try {
			rolloverSizeString = System.getProperty("event.rollover.size");
				
			if (!StringUtils.isEmpty(rolloverSizeString)) {
				// A non-numeric value logs an error and keeps the 5000-byte default.
				rolloverSize = new Integer(rolloverSizeString).intValue();
			}
		} catch (Exception e) {
			// whelp, couldn't get size. Use default and log it
			LOG.error("FileEventLog() could not create rollover size from event.rollover.size value "
				+rolloverSizeString+". Will use default size of "+rolloverSize);
		}
		fileLog.setRolloverSize(rolloverSize);
	
		// get max file count off of system properties. 
		int threshhold = -1;
		String threshholdString = System.getProperty("event.max.file.count");
		if (!StringUtils.isEmpty(threshholdString)) {
			try {
				threshhold = new Integer(threshholdString).intValue();
			} catch (Exception e) {
				LOG.error("FileEventLog() setting max.file.count to "+threshholdString, e);
			}
		}
		// -1 means no limit and is passed through unchanged; this includes an unset or unparsable
		// value. Any other value is raised to at least MIN_FILE_COUNT: 5 becomes 20, -3 becomes
		// 20, and 50 stays 50.
		if (threshhold != -1) {
			threshhold = Math.max(threshhold, MIN_FILE_COUNT);
		}
		fileLog.setMaxFileCount(threshhold);
		
		/******* Building up Information for Transmitter Instance ****/

		// determine how often the transmitter will check the logging directory
		// for files to transmit. 
		long intervalSecs = DEFAULT_INTERVAL_SECS;
		String intervalSecsString = null;
		try {
			intervalSecsString = System.getProperty("event.transmit.interval.seconds");
				
			if (!StringUtils.isEmpty(intervalSecsString)) {
				// A non-numeric value logs an error and keeps the 300-second default.
				intervalSecs = new Long(intervalSecsString).longValue();
			}
		} catch (Exception e) {
			// whelp, couldn't get size. Use default and log it
			LOG.error("FileEventLog() could not get transmitter polling interval from event.transmit.interval.seconds value "
				+intervalSecsString+". Will use default size of "+intervalSecs);
		}
		
		// get the transmitter class name and create. The URL used 
		// to send data can also be set.
		try {
				
			// get class name
			String transmitterClassName = System.getProperty("event.transmitter.classname",
					"com.ixrotia.common.transmitter.FileTransmitter");
	
			// default transmitter is FileTransmitter
			transmitter = new FileTransmitter();

			// instantiate the configured transmitter
			try {
				if (!StringUtils.isEmpty(transmitter)) {
					// If this fails, the FileTransmitter created above is kept.
					transmitter = (Transmitter)Class.forName( transmitterClassName).newInstance();
				}
			} catch (Exception e) {
				// could not create transmitter. Log error but continue
				LOG.error("FileEventLog() trying to instantiate transmitter of class "
						+transmitterClassName+"\nWill use FileTransmitter", e);
			}
				
			// The transmitter polls the event directory for ".event" files and is given the
			// archive directory; event.transmit.url may be unset. Any failure from here makes the
			// constructor throw, and EventLogManager is then left with no log.
			transmitter.init(eventDirectory,
					 new FileExtensionFilter(".event"),
					 System.getProperty("event.transmit.url"),
					 eventArchiveDirectory,
					 intervalSecs);
		} catch (Exception e) {
			// couldn't instantiate 
			String msg = "FileEventLog() building Transmitter.";
			LOG.error(msg, e);
			throw new LogException(msg);
		}
	}
	
	/** if .out files are found in the event directory, change them to event files. */
	private void renameStuckEventLogs(File eventDirectory) {
		// Leftover .out files are given the .event extension so the transmitter, which filters on
		// ".event", picks them up. Any rename failure is ignored.
		try {
			String [] stuckFiles = eventDirectory.list(new FileExtensionFilter(".out"));
			for (int i=0; i<stuckFiles.length; ++i) {

				// get file
				File stuckFile = new File(eventDirectory, stuckFiles[i]);
				
				// find . before "out" and take everything up to that
				String newName = stuckFiles[i];
				int ptr = stuckFiles[i].indexOf(".out");
				
				// Cuts at the first ".out". For example, "a.out" becomes "a.event", and
				// "a.outx.out" also becomes "a.event".
				newName = newName.substring(0, ptr) + ".event";
				stuckFile.renameTo(new File(eventDirectory, newName));
			} 
		} catch (Exception e) {
			// could not rename. whatever
		}
	}
							
	/** log event to file system */
	public void logEvent(String caller, int eId, String message) {
		StringBuffer stringBuff = new StringBuffer(getLocalHostIPAddress());
		stringBuff.append(DELIMITER);
		stringBuff.append(caller);
		stringBuff.append(DELIMITER);
		stringBuff.append(eId);
		stringBuff.append(DELIMITER);
		stringBuff.append(message);
		stringBuff.append(DELIMITER);
		fileLog.msg(stringBuff.toString());
	}
	
	/** close the file log instance and shut down the transmitter */
	public void close() {
		// The file log is closed before the transmitter is shut down.
		if (fileLog != null) {
			fileLog.close();
		}
		if (transmitter != null) {
			transmitter.shutdown();
		}
	}
	
	/** get the name and address of the local machine the Java process is running on */
	public String getLocalHostIPAddress() {
		try {
			return InetAddress.getLocalHost().toString();
		} catch (Exception e) {
			LOG.error("FileEventLog.getLocalHostIPAddress()", e);
			// If the local host cannot be resolved, records carry this placeholder instead of the
			// call failing.
			return "(Unknown IP Address)";
		} 
	}

	static Class fileEventLogClass;
	
	static Class classForName(String name) {
		try { 
			return Class.forName(name); 
		} catch (java.lang.ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage()); 
		}
	}
}
