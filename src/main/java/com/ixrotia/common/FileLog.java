package com.ixrotia.common;

import com.ixrotia.common.internal.Semaphore;
import com.ixrotia.mail.EmailMessage;
import com.ixrotia.mail.SMTPHost;
import com.garderen.portal.log.LogWrapper;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

/**
 * The <code>FileLog</code> merely accepts String representations and enters them in a log. This implementation places log entries in a file with
 * specialized rollover facilities to bound files or their time span.
 * 
 * <p>
 * This log may send E-mail to an administrator based upon the level of log entries received. This log may also redirect stdout and/or stderr for easy
 * general collection.
 */
public class FileLog implements LogInterface {
	/**
	 * The static field fileLogClass is declared further down, so it is still null here and
	 * classForName always runs once while the class initializes.
	 */
	private static final com.garderen.portal.log.LogWrapper LOG = new com.garderen.portal.log.LogWrapper(
			FileLog.fileLogClass == null
					? (FileLog.fileLogClass = classForName("com.ixrotia.common.FileLog"))
					: FileLog.fileLogClass, "com.ixrotia.common");

	private static final long MILLIS_IN_DAY = (1000L * 60 * 60 * 24);
	protected boolean logToFile = false;
	protected boolean redirectStdOut = false;
	protected boolean redirectStdErr = false;
	protected boolean useDateTimeStamp = false;
	protected boolean useThreadName = false;
	public boolean stackTrace;
	
	protected boolean useSeverityStamp = true;
	
	private static final char[] EMPTY_CHAR_ARRAY = new char[0];
	private static final char[] LINE_SEP = System.getProperty(
			"line.separator").toCharArray();
	private char[] sCritical = EMPTY_CHAR_ARRAY;
	private char[] sError = EMPTY_CHAR_ARRAY;
	private char[] sWarning = EMPTY_CHAR_ARRAY;
	private char[] sStatus = EMPTY_CHAR_ARRAY;
	private char[] sDebug = EMPTY_CHAR_ARRAY;
	private char[] sDevDebug = EMPTY_CHAR_ARRAY;

	protected String openFileExtension = "txt";
	protected String closedFileExtension = "txt";

	protected static PrintStream system_out = System.out;

	protected static PrintStream system_err = System.err;

	protected int paramLevel;

	protected int curLevel;

	/** What messages should be sent to the Administrator. */
	protected int adminLevel;
	/** Should messages be speciallly echo'd to the original stdout? */
	protected boolean echo;

	/** Administrator's E-mail address */
	protected String adminAddress;

	/** Maximum log file size. */
	protected long maxBytes;

	/** The maximum number of days to retain entries in a given file. */
	protected int maxDays;

	protected long startDate;

	/** Maximum number of log files to retain. */
	protected int maxFiles;

	/** The path that this log file is maintained in. */
	protected File curPath;

	/**
	 * The current output file.
	 */
	protected File curFile;

	/**
	 * After the log is closed, the log file may be renamed to carry the 'closedFileExtension' instead of the 'openFileExtension'.
	 */
	protected File renameToFile;

	protected PrintStream pstream;
	protected Semaphore semaphore = new Semaphore();
	/** Is the file open? */
	private boolean open;
	private char [] dateTimeStampSeparator =": ".toCharArray();
	private char [] threadNameSeparator =": ".toCharArray();

	protected CountingWriter writer;
	
	/**
	 * Builds a <code>FileLog</code> instance configured from properties.txt and the system properties.
	 */
	public FileLog() throws LogException {
		init(0);
	}
	
	public FileLog(Properties props) throws LogException {
		init(0, props);
	}
	
	public FileLog(String openFileExtension, String closedFileExtension)
		throws LogException {
		setOpenFileExtension(openFileExtension);
		setClosedFileExtension(closedFileExtension);
		init(0);
	}
	
	/**
	 * @param fileInstruction 1 to always log to a file, 2 to never log to a file, anything else to follow the log_to_file property
	 */
	public FileLog(int fileInstruction) throws LogException {
		// Any value other than 1 or 2 becomes 0, which means the log_to_file property decides.
		if (fileInstruction != 1 && fileInstruction != 2)
			fileInstruction = 0;
		init(fileInstruction);
	}
	
	/**
	 * Builds a <code>FileLog</code> instance using the entries from a properties.txt to set up the log.
	 */

	void init(int overrideFileInstruction)
		throws LogException {
		Props.load("properties.txt");
		init(overrideFileInstruction, System.getProperties());
	}
	
	void init(int overrideFileInstruction, Properties props)
		throws LogException {
		setStackTrace(false);		
		open = false;
		// setLevel() only takes effect while paramLevel is -1, so it is reset before the level is
		// read.
		paramLevel = -1;
		// Log Level, status by default
		String s = props.getProperty("log_level");
		if (StringUtils.isEmpty(s)) {
			setLevel(4);
		} else {
			// Unknown names parse to -1, which checkLevel rejects. An unrecognised log_level
			// therefore makes the constructor throw LogException.
			setLevel(parseLevel(s.trim()));
		}
		if (curLevel > 4) {
			System.out.println("FileLog(): level = " + curLevel);
		}
		// Admin warnings, none by default
		s = props.getProperty("log_admin_level");
		if (StringUtils.isEmpty(s)) {
			setAdminNoticeLevel(0);
		} else {
			// An admin level of 0 means no mail is sent, because msg() never accepts level 0.
			// Higher levels are capped to critical by setAdminNoticeLevel().
			setAdminNoticeLevel(parseLevel(s.trim()));
		}
		String sSeveritySt = props.getProperty("log_severity_stamped", "true");
		if(sSeveritySt.equals("true")) useSeverityStamp = true;
		else							useSeverityStamp = false;
		// An empty severity text writes nothing, so the stamp stays invisible unless these
		// properties are set.
		sCritical = props.getProperty("log_severity_text_critical", "").toCharArray();
		sError = props.getProperty("log_severity_text_error", "").toCharArray();
		sWarning = props.getProperty("log_severity_text_warning", "").toCharArray();
		sStatus = props.getProperty("log_severity_text_status", "").toCharArray();
		sDebug = props.getProperty("log_severity_text_debug", "").toCharArray();
		sDevDebug = props.getProperty("log_severity_text_devdebug", "").toCharArray();
		// Echo
		s = props.getProperty("log_echo");
		if (StringUtils.isEmpty(s)) {
			setEcho(true);
		} else {
			setEcho(StringUtils.getBoolean(s.trim()));
		}
		// Log file directory
		s = props.getProperty("log_dir");
		if (StringUtils.isEmpty(s)) {
			setPath(Installation.logs_dir);
		} else {
			setPath(new File(s.trim()));
		}
		// Log file size
		s = props.getProperty("log_max_bytes");
		if (StringUtils.isEmpty(s)) {
			setRolloverSize(-1);
		} else {
			setRolloverSize(StringUtils.getInt(s.trim(), -1));
		}
		// Log file lifetime
		s = props.getProperty("log_max_days");
		if (StringUtils.isEmpty(s)) {
			setRolloverDays(-1);
		} else {
			setRolloverDays(StringUtils.getInt(s.trim(), -1));
		}
		// Log file count
		s = props.getProperty("log_max_files");
		if (StringUtils.isEmpty(s)) {
			setMaxFileCount(-1);
		} else {
			setMaxFileCount(StringUtils.getInt(s.trim(), -1));
		}
		// Admin address
		s = props.getProperty("log_admin_address");
		if (StringUtils.isEmpty(s)) {
			setAdminNoticeAddress("");
		} else {
			setAdminNoticeAddress(s);
		}
		if(overrideFileInstruction == 1) logToFile = true;
		else if(overrideFileInstruction == 2) logToFile = false;
		else{
			// If log_to_file is missing, logging to a file is on by default.
			s = props.getProperty("log_to_file","true");
			try{
				logToFile = StringUtils.getBoolean(s,true);
			} catch(Exception e){
				System.err.println("Could not read log_to_file property. Value="+s);
				e.printStackTrace();
				logToFile = false;
			}
		}
		s = props.getProperty("log_datetime_stamped");
		if (!StringUtils.isEmpty(s)) {
			try{
				setUseDateTimeStamp(new Boolean(s).booleanValue());
			}catch(Exception exc){
				System.err.println("Error handling log_datetime_stamped, value="+s);				
				exc.printStackTrace();
			}
		}
		s = props.getProperty("log_thread_name");
		if (!StringUtils.isEmpty(s)) {
			try{
				setUseThreadName(new Boolean(s).booleanValue());
			}catch(Exception exc){
				System.err.println("Error handling log_thread_name, value="+s);				
				exc.printStackTrace();
			}
		}
		// Both redirect flags are reset first, so a redirect does not carry over when the
		// properties omit it.
		redirectStdOut = false;
		s = props.getProperty("log_redirect_stdout");
		if (!StringUtils.isEmpty(s)) {
			try {
				redirectStdOut = new Boolean(s).booleanValue();
			} catch (Exception e) {
				System.err.println("Error handling log_redirect_stdout, value="
						+ s);
				e.printStackTrace();
			}
		}
		redirectStdErr = false;
		s = props.getProperty("log_redirect_stderr");
		if (!StringUtils.isEmpty(s)) {
			try {
				redirectStdErr = new Boolean(s).booleanValue();
			} catch (Exception e) {
				System.err.println("Error handling log_redirect_stderr, value="
						+ s);
				e.printStackTrace();
			}
		}
	}
	
	protected boolean isOpen()
		throws LogException {
		if (open)
			return true;
		if(!logToFile) return false;
		try {
			rollover();
			return true;
		} catch (IOException exc) {
			throw new LogException("FileLog(): failed to rollover. " + exc.toString());
		}
	}
	
	/**
	 * Garbage collector friendly method - closes the log file.
	 */
	protected void finalize()
		throws Throwable {
		super.finalize();
		close();
	}

	protected String toLevelString(int level)	throws LogException {
		checkLevel(level, true);
		String levelName;
		switch (level) {
			case -1:
				levelName = "Undefined";
				break;
			case 0:
				levelName = "None";
				break;
			case 1:
				levelName = "Critical";
				break;
			case 2:
				levelName = "Error";
				break;
			case 4:
				levelName = "Status";
				break;
			case 5:
				levelName = "Debug";
				break;
			case 6:
				levelName = "DevDebug";
				break;
			default:
				levelName = ("INVALID CODE " + level);
		}
		return (levelName);
	}

	protected int parseLevel(String levelName) {
		int level;
		levelName = levelName.toLowerCase();
		if (levelName.equals("none"))
			level = 0;
		else if (levelName.equals("critical"))
			level = 1;
		else if (levelName.equals("error"))
			level = 2;
		else if (levelName.equals("warning"))
			level = 3;
		else if (levelName.equals("status"))
			level = 4;
		else if (levelName.equals("debug"))
			level = 5;
		else if (levelName.equals("devdebug"))
			level = 6;
		else
			level = -1;
		return (level);
	}

	/** Closes the file after restoring stdout and stderr to the particular streams that were in place when this class was initialized. */

	public void close() {
		semaphore.getOwnership();
		try {
			// These are the streams captured when the class was loaded. A stream installed by
			// other code after that point is not restored.
			System.setOut(system_out);
			System.setErr(system_err);
			if (pstream != null) {
				try {
					writer.close();
				} catch (IOException ioe) {
					
				}
				writer = null;
				pstream.close();
				pstream = null;
				// renameToFile is null when the open and closed extensions are equal. The file
				// keeps its name if the target already exists.
				if (renameToFile != null) {
					if (renameToFile.exists()) {
						LOG.error("FileLog.close() could not rename "
								+ curFile.getName() + " to "
								+ renameToFile.getName()
								+ " because that filename already exists.");
					} else {
						curFile.renameTo(renameToFile);
					}
				}
				curFile = null;
			}
			open = false;
		} finally {
			semaphore.returnOwnership();
		}
	}

	protected File toCanonicalFile(String fileName)
		throws IOException {
		String pathName = curPath.getCanonicalPath();
		return (new File(pathName, fileName));
	}

	protected File toCanonicalFile(File file)
		throws IOException {
		return (toCanonicalFile(file.getName()));
	}

	/**
	 * Rolls over the log file. If the log file is open, it will be closed. A new file will be created using the new time as the name and opened for
	 * accepting log messages.
	 * 
	 * @throws IOException
	 *                     wraps Exceptions that occur during file activity
	 */

	public void rollover()
		throws IOException {
		semaphore.getOwnership();
		try {
			// The continuation note is written into the old file before close() flushes and closes
			// it. Like the start note below, it is only written at status level (4) or above.
			if (writer != null && curLevel >= 4) {
					writer.write((new Date()).toString());
					writer.write(dateTimeStampSeparator);
					writer.write("FileLog.rollover(): continued in next log");
					writer.newLine();
			}
			// close() takes the semaphore again while this method holds it. It also puts stdout
			// and stderr back, so the redirects below must be redone for the new stream.
			close();
			curPath.mkdirs();
			// The file is named after the current time stamp. A second rollover that gets the same
			// stamp finds the file already present and throws instead of overwriting it.
			String fileName = DateUtils.getDateTimeStamp(new Date());
			String openFileName = (fileName + "." + openFileExtension);
			curFile = toCanonicalFile(openFileName);
			if (openFileExtension.equals(closedFileExtension))
				renameToFile = null;
			else
				renameToFile = toCanonicalFile(fileName + "."
						+ closedFileExtension);
			// Never overwrite an existing log file
			if (curFile.exists()) {
				throw (new IOException("FileLog.rollover(): file " + curFile
						+ " already exists!"));
			} else {
				FileUtils.create(curFile);
				FileOutputStream fos = new FileOutputStream(curFile);
				pstream = new PrintStream(fos);
				writer = new CountingWriter(new BufferedWriter(
						new OutputStreamWriter(pstream), 512));
				open = true;
				startDate = System.currentTimeMillis();
				if (writer != null && curLevel >= 4) {
					writer.write((new Date(startDate)).toString());
					writer.write(dateTimeStampSeparator);
					writer
							.write("FileLog.rollover(): start of new log file [level "
									+ curLevel + "]");
					writer.newLine();
				}
				// The redirect can only happen after pstream exists. Otherwise System.out and
				// System.err would be set to null.
				if (redirectStdOut)
					redirectStdOut();
				if (redirectStdErr)
					redirectStdErr();
				// Purging runs only after the new file has been created, so the new file is
				// counted among the retained files.
				purgeOldFiles();
			}
		} finally {
			semaphore.returnOwnership();
		}
	}

	protected void purgeOldFiles()
		throws IOException {
		semaphore.getOwnership();
		try {
			// -1 turns off the file-count limit. The same value turns off the size and age checks
			// in maybeRollover().
			if (maxFiles == -1) {
				return;
			}
			String[] fnames = getOutputFileNames();
			// All the files returned are the 'closed' files, therefore
			// treat them as such - kill the oldest
			// check to see if we have to kill anything
			int count;
			// When the extensions differ, the listing holds only closed files. One slot is then
			// reserved for the open file. Example: maxFiles 3 with 5 closed files gives count 6,
			// so 3 files are deleted. With equal extensions the open file is listed too, so 5 files
			// delete 2.
			if (openFileExtension.equals(closedFileExtension))
				count = fnames.length;
			else
				count = fnames.length + 1;
			if (count <= maxFiles) {
				return;
			}
			// We have too many files, kill the oldest files
			// file names are date based, so ensure that they're sorted

			Arrays.sort(fnames);
			for (int index = 0; index < (count - maxFiles); index++) {
				String fname = fnames[index];
				try {
					File file = toCanonicalFile(fname);
					if (curLevel > 4) {
						System.out.println("FileLog.purgeOldFiles(): deleting "
								+ fname);
					}
					boolean delP = file.delete();
					if ((false == delP) && (curLevel > 4))
						System.out
								.println("FileLog.purgeOldFiles(): failed to delete "
										+ fname);
				} catch (SecurityException exc) {
					System.err.println(exc);
				}
			}
		} finally {
			semaphore.returnOwnership();
		}
	}

	private String[] getOutputFileNames() {
		ArrayList fileNames = new ArrayList();
		// This runs after rollover() has called mkdirs on curPath, so the directory listing can be
		// taken. Subdirectories that match the extension are left out below.
		String[] entryNames = curPath.list(new FileExtensionFilter(closedFileExtension));
		for (int i = 0; i < entryNames.length; i++) {
			try {
				File file = toCanonicalFile(entryNames[i]);
				if (file.isFile()) {
					fileNames.add(entryNames[i]);
				}
			} catch (IOException ioExc) {
				System.err.println("FileLog() problem with log dir entry "
						+ entryNames[i]);
				ioExc.printStackTrace();
			}
		}
		return (String[]) fileNames.toArray(new String[fileNames.size()]);
	}

	protected void maybeRollover()
		throws IOException {
		semaphore.getOwnership();
		try {
			boolean rollP = false;
			/*
			 * 1) How long has the file been open? If that exceed the maxDays, then roll over. 2) How large has the file become? If it exceeds
			 * maxBytes, roll over.
			 */
			if (maxDays > -1L) {
				long time = System.currentTimeMillis() - startDate;
				// maxDays is widened to long before the multiplication, so large day counts do not
				// overflow. For example, 2 days is 172,800,000 ms.
				if (time > (maxDays * MILLIS_IN_DAY)) {
					rollP = true;
				}
			}
			if (maxBytes > -1L) {
				// The limit is compared with the count of characters passed through
				// CountingWriter, not with bytes on disk. The count includes the rollover notes.
				long size = writer.getLength();
				if (size > maxBytes)
					rollP = true;
			}
			if (rollP) {
				rollover();
			}
		} finally {
			semaphore.returnOwnership();
		}
	}

	/** Valid levels run from 0 (none) to 6 (devdebug). */

	protected void checkLevel(int level, boolean allowNone)
		throws LogException {
		// Level 3 (warning) is accepted here even though toLevelString() has no name for it.
		boolean validP = ((level == 0) || (level == 1) || (level == 2) || (level == 3)
				|| (level == 4) || (level == 5) || (level == 6));
		if (false == validP) {
			throw (new LogException("FileLog.checkLevel(): invalid level "
					+ level));
		}
		// allowNone is false only for message levels, because a message cannot be logged at level
		// "none".
		if ((false == allowNone) && (level == 0)) {
			throw (new LogException("FileLog.checkLevel(): 'none' not allowed"));
		}
	}

	/** Critical (1) and error (2) are error levels. */

	protected boolean isErrorLevel(int level) {
		return ((level == 1) || (level == 2));
	}

	/**
	 * Used to control whether messages are echoed to standard out and standard error when they are logged.
	 * 
	 * @param b
	 *                True if messages should be echoed, false otherwise.
	 */

	public void setEcho(boolean b) {
		this.echo = b;
	}

	public void setStackTrace(boolean b) {
		this.stackTrace = b;
	}
	
	/**
	 * Sets the path where log entries are written.
	 * 
	 * @param path
	 * @throws IOException
	 */

	public void setPath(String path)
		throws IOException {
		semaphore.getOwnership();
		try {
			curPath = new File(path);
		} finally {
			semaphore.returnOwnership();
		}
	}
	
	public void setPath(File path) {
		semaphore.getOwnership();
		try {
			curPath = path;
		} finally {
			semaphore.returnOwnership();
		}
	}

	/**
	 * Sets the level for logging - messages receive a level. If a message has a higher (i.e. more verbose) level, then it will not be written to
	 * the log
	 * 
	 * @param level
	 */

	public void setLevel(int level)
		throws LogException {
		checkLevel(level, true);
		if (paramLevel == -1) {
			curLevel = level;
			if (curLevel > 4) {
				System.out.println("FileLog.setLevel(): new level = "
						+ toLevelString(level));
			}
		} else {
			System.err
					.println("FileLog.setLevel(): WARNING: ignoring level - properties.txt overrides.");
		}
	}

	/**
	 * Returns the current level for logging - messages receive a level. If a message has a higher (i.e. more verbose) level, then it will not be
	 * written to the log
	 * 
	 * @return level The current log level.
	 */

	public int getLevel() {
		return (curLevel);
	}

	/** Returns the configured severity text for the given level. */
	private char[] getLevelText(int level) {
		char[] text = EMPTY_CHAR_ARRAY;
		switch (level) {
			case 1:
				text = sCritical;
				break;
			case 2:
				text = sError;
				break;
			case 3:
				text = sWarning;
				break;
			case 4:
				text = sStatus;
				break;
			case 5:
				text = sDebug;
				break;
			case 6:
				text = sDevDebug;
				break;
			default:
				break;
		}
		return text;
	}

	public void setRolloverSize(int bytes) {
		this.maxBytes = bytes;
	}

	public void setRolloverDays(int days) {
		this.maxDays = days;
	}

	public void setMaxFileCount(int count) {
		this.maxFiles = count;
	}

	public void setOpenFileExtension(String openFileExtension) {
		this.openFileExtension = openFileExtension;
	}

	public void setClosedFileExtension(String closedFileExtension) {
		this.closedFileExtension = closedFileExtension;
	}

	public void setAdminNoticeAddress(String adr) {
		this.adminAddress = adr;
	}

	/** Admin notices are capped at the critical level (1). */
	public void setAdminNoticeLevel(int level)
		throws LogException {
		checkLevel(level, true);
		// Example: error (2) or status (4) become critical (1), so only critical messages are ever
		// mailed.
		if (level > 1) {
			level = 1;
		}
		adminLevel = level;
	}
	
	protected String getStackPosition() {
		StringBuffer msg = new StringBuffer();
		PrintStackTraceException exc = new PrintStackTraceException();
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		PrintWriter ps = new PrintWriter(bs);
		exc.printStackTrace(ps);
		ps.flush();
		String trace = new String(bs.toByteArray());
		// The depth counts the newlines in a fresh stack trace: the header line plus one per
		// frame. A result looks like "[main 12]".
		int depth = StringUtils.countChar(trace, '\n');
		msg.append("[");
		msg.append(Thread.currentThread().getName());
		msg.append(' ');
		msg.append(depth);
		msg.append(']');
		return(msg.toString());
	}
	
	public String getLocalEmailAddress() {
		StringBuffer buf = new StringBuffer("portal-log@");
		try {
			InetAddress addr = InetAddress.getLocalHost();
			buf.append(addr.getHostAddress());
		} catch (UnknownHostException exc) {
			buf.append("UNKNOWN-HOST");
		}
		return(buf.toString());
	}
	
	protected void sendAdminNotice(int level, String msg) {
		try {
			// Will retrieve 'from' from the properties.txt file properties
			Properties props = System.getProperties();
			StringBuffer buf = new StringBuffer(
					"Portal Log Notice from host: ");
			try {
				InetAddress addr = InetAddress.getLocalHost();
				buf.append(addr.getHostAddress());
			} catch (UnknownHostException exc) {
				buf.append("UNKNOWN-HOST");
			}
			// The sender address comes from the portal.admin.email system property. Delivery
			// failures are only logged, never rethrown.
			EmailMessage email = new EmailMessage(adminAddress, props
					.getProperty("portal.admin.email"), buf.toString(), msg);
			SMTPHost.getSMTPServerFromProperties().deliver(email);
		} catch (Exception exc) {
			LOG.error(exc);
		}
	}

	/**
	 * Restores stdout and stderr to the standard streams, turns on echoing of messages and closes the log file.
	 */
	public void forceLogToStandardOut() {
		restoreStdOut();
		restoreStdErr();
		setEcho(true);
		close();
	}

	public void redirectStdOut() {
		System.setOut(pstream);
	}

	public void redirectStdErr() {
		System.setErr(pstream);
	}

	public void restoreStdOut() {
		System.setOut(system_out);
	}

	public void restoreStdErr() {
		System.setErr(system_err);
	}

	public void msg(String msg) {
		// A message without a level is logged as an error (2).
		this.msg(2, msg, null);
	}

	public void msg(int level, String msg) {
		this.msg(level, msg, null);
	}

	public void msg(int level, String msg, Throwable thrown) {
		try {
			checkLevel(level, false);
			// DEBUG trace is a 'high valued' number, so a large level (or 'low' named level) suggests that we should
			// not write the value down.
			if (level <= curLevel) {
				CharArrayWriter buf = new CharArrayWriter();
				if(stackTrace) buf.write(getStackPosition());
				if(useDateTimeStamp) {
					buf.write((new Date().toString()));
					buf.write(dateTimeStampSeparator);
				}
				if (useSeverityStamp) {
					buf.write(this.getLevelText(level));
				}
				// The thread name is followed by the full Thread.toString() form, which repeats
				// the name.
				if (useThreadName) {
					buf.write(Thread.currentThread().getName());
					buf.write(":"); 
					buf.write(Thread.currentThread().toString());
					buf.write(threadNameSeparator);
				}
				buf.write(msg);
				buf.write(LINE_SEP);
				if (thrown != null) {
					thrown.printStackTrace(new PrintWriter(buf));
					buf.write(LINE_SEP);
				}
				// The whole entry is built in a private buffer before the semaphore is taken, so
				// the lock is held only for the echo and the file write.
				char [] messageToWrite = buf.toCharArray();
				semaphore.getOwnership();
				try {
					if (echo) {
						// The identity checks against pstream stop a message from being written
						// twice when stdout or stderr has been redirected into this same file. The
						// stream is chosen from curLevel, not from the message level.
						if (isErrorLevel(curLevel) && (System.err != pstream)) {
							System.err.print(messageToWrite);
						} else {
							if(System.out != pstream)	System.out.print(messageToWrite);
						}
					}
					// The file is opened lazily here: the first message that passes the level
					// check triggers rollover(), which creates the first file. With logToFile
					// false this stays false and messages only reach the echo streams.
					if (isOpen()) {
						writer.write(messageToWrite);
						writer.flush();
						if (pstream.checkError()) {
							throw new LogException("FileLog.msg(): error writing to file!");
						}
						try {
							maybeRollover();
						} catch (IOException exc) {
							throw new LogException("FileLog.msg(): " + exc.toString());
						}
					}
				} finally {
					semaphore.returnOwnership();
				}
				// The admin mail is sent after the semaphore is released, so a slow mail server
				// does not block other threads that are logging.
				if (level <= adminLevel) {
					sendAdminNotice(level, new String(messageToWrite));
				}
			}
		} catch (LogException exc) {
			System.err.println(exc);
			System.err.println(msg);
		} catch (Exception exc) {
			System.err.println(exc);
			System.err.println(msg);
		}
	}

	/**
	 * Returns true if stdout has been redirected to this log file.
	 * 
	 * @return True if stdout has been redirected to this log file
	 */

	public boolean isStdOutRedirected() {
		return (redirectStdOut);
	}

	/**
	 * Returns true if stderr has been redirected to this log file.
	 * 
	 * @return True if stderr has been redirected to this log file
	 */

	public boolean isStdErrRedirected() {
		return (redirectStdErr);
	}
	public boolean logToFile() {
		return logToFile;
	}
	/**
	 * sets whether messages should write out their datetime
	 */
	public void setUseDateTimeStamp(boolean useDateTimeStamp){
		this.useDateTimeStamp = useDateTimeStamp;
	}
	public boolean usingDateTimeStamp() {
		return this.useDateTimeStamp;
	}
	public void setDateTimeStampSeparator(String separator) {
		// A null separator writes nothing between the fields.
		if(separator == null) dateTimeStampSeparator = EMPTY_CHAR_ARRAY;
		else dateTimeStampSeparator = separator.toCharArray();
	}
	public String getDateTimeStampSeparator() {
		return new String(dateTimeStampSeparator);
	}

	
	/**
	 * sets whether messages should write out their thread name
	 */
	public void setUseThreadName(boolean useThreadName){
		this.useThreadName = useThreadName;
	}
	public boolean usingThreadName() {
		return this.useThreadName;
	}
	public void setThreadNameSeparator(String separator) {
		if(separator == null) threadNameSeparator = EMPTY_CHAR_ARRAY;
		else threadNameSeparator = separator.toCharArray();
	}
	public String getThreadNameSeparator() {
		return new String(threadNameSeparator);
	}
	
	static Class fileLogClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Writer that keeps track of the number of written characters.
	 */
	private static class CountingWriter extends FilterWriter {

		private int length = 0;

		public CountingWriter(BufferedWriter target) {
			super(target);
		}

		public void write(int c) throws IOException {
			super.write(c);
			length++;
		}

		public int getLength() {
			return length;
		}

		/**
		 * newLine() goes straight to the wrapped writer, so the line separator it writes is not
		 * added to the length.
		 */
		public void newLine() throws IOException {
			((BufferedWriter)out).newLine();
		}

		public void write(char [] values, int off, int len) throws IOException {
			super.write(values, off, len);
			length += len;
		}
		
		public void write(String text, int off, int len) throws IOException {
			super.write(text, off, len);
			length += len;
		}
	
	}	
}
