/*
 * Adapts LogInterface calls to the shared LogConfiguration singleton and to a LogWrapper bound to
 * its default subsystem. setLevel and msg translate LogConstants levels into LogWrapper levels,
 * and getLevel translates them back. The configuration setters forward to the singleton, so all
 * instances share the same settings. Calls kept for the older API, such as stdout redirection, the
 * admin address, date stamps and close, do nothing or return fixed values.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * LogInterface implementation that delegates to the portal's LogConfiguration
 * and LogWrapper.
 */
class NewLogLogger
	implements LogInterface
{

	private LogConfiguration logConfiguration = LogConfiguration.getInstance();
	/**
	 * The subsystem is read once, when the instance is constructed, and all msg calls log through
	 * this wrapper.
	 */
	private LogWrapper LOG = new LogWrapper(NewLogLogger.class, logConfiguration.getDefaultSubsystem());

	public NewLogLogger() {
 
	}


	/**
	 *  Provides generic behavior for obtaining vignette-log.
	 * @return String vignette-log@host
	 */

	public String getLocalEmailAddress() {

		StringBuffer buf = new StringBuffer();
		buf.append("vignette-log@");
		try{
			// The result is the fixed prefix plus the local host's IP address text, or the
			// placeholder when the host cannot be resolved.
			InetAddress addr = InetAddress.getLocalHost();
			buf.append(addr.getHostAddress()); 
		}catch (UnknownHostException exc){
			buf.append("UNKNOWN-HOST"); 
		}
		return buf.toString();
	}

    
    public void setPath(String s) throws IOException {
    	Properties p = new Properties();
    	// The given string becomes the configuration property of the Log4J transport, and
    	// setOutputTransport switches output to that transport.
    	p.setProperty("log4j.configuration", s);
    	logConfiguration.setOutputTransport("Log4J", p);
    	
    	
    }

    public void setLevel(int i)
		throws LogException  {

		final int prefLevel;
    	
		// kNone and kCritical both become FATAL, and kDevDebug and kDebug both become DEBUG; any
		// other value throws LogException before the configured level is touched.
		switch(i) {
			// helpfully, these are listed in ascending order
			case kNone:
			case kCritical:
				prefLevel = LogWrapper.FATAL;
				break;			
			case kError:
				prefLevel = LogWrapper.ERROR;
				break;			
			case kWarning:			
				prefLevel = LogWrapper.WARNING;
				break;
			case kStatus:
				prefLevel = LogWrapper.INFO;
				break;
			case kDevDebug:
			case kDebug:
				prefLevel = LogWrapper.DEBUG;
				break;
			default:
				throw new LogException("Level " + i + " not recognized.");
		}

		logConfiguration.setLevel(prefLevel, logConfiguration.getDefaultSubsystem());
	}

    
    public int getLevel() {
    	// INFO and any unmatched backend level give kStatus, and DEBUG gives kDebug. So kDevDebug
    	// reads back as kDebug, and kNone reads back as kCritical.
    	switch(logConfiguration.getLevel(logConfiguration.getDefaultSubsystem())) {
    		case LogWrapper.FATAL:
    			return kCritical;
    		case LogWrapper.ERROR:
    			return kError;
    		case LogWrapper.WARNING:
    			return kWarning;
    		case LogWrapper.DEBUG:
    			return kDebug;
    		case LogWrapper.INFO:
    			  
    		default:
    			return kStatus;
    	}
    }
    
    
    public void setRolloverSize(int i) {
    	// Failures here are printed to stdout and swallowed, so the caller is not told; the same
    	// holds for rollover days and max file count.
    	try {
    		logConfiguration.setRolloverSize(i);
    	} catch(Exception anyExc) {
    		System.out.println(anyExc.getMessage());
    	}	
    }

    
    public void setRolloverDays(int days) {
    	try {
    		logConfiguration.setRolloverDays(days);
    	} catch(Exception anyExc) {
    		System.out.println(anyExc.getMessage());
    	}	
    }    

    
    public void setMaxFileCount(int i) {
    	try {
   			logConfiguration.setMaxFileCount(i);
    	} catch(Exception anyExc) {
    		System.out.println(anyExc.getMessage());
    	}	
    }

    
    public void setAdminNoticeAddress(String s) {
    	/* no-op */
    }

    
    public void setAdminNoticeLevel(int i)
		throws LogException {
    	try {
    		/* old and new numeric levels are the same */
    		logConfiguration.setAdminNoticeLevel(i);
    	} catch(Exception anyExc) {
    		// Only the message is carried over, so the original exception's stack is not kept.
    		throw new LogException(anyExc.getMessage());
    	}	
    	
    }
	
        
    public void setEcho(boolean on) {
    	logConfiguration.setEcho(on);
    }
    
    
    public void forceLogToStandardOut() {
    	logConfiguration.useStdOut();
    }

    /* these are no-ops provided for API compat with old logging */
    public void redirectStdOut() { /* no-op */ }
    public void redirectStdErr() throws LogException { /* no-op */ }
    public void restoreStdOut() { /* no-op */ }
    public void restoreStdErr() { /* no-op */ }
	
	public void msg(int level, String text) {
		// Unmatched levels, kNone among them, are logged at info.
		switch(level) {
			case kCritical:
				LOG.fatal(text);
				break;
			case kError:
				LOG.error(text);
				break;
			case kWarning:
				LOG.warning(text);
				break;
			case kStatus:
				LOG.info(text);
				break;
			case kDebug:
			case kDevDebug:
				LOG.debug(text);
				break;
			default:
				LOG.info(text);
				break;
		}
    }

    /**
     * Same level mapping as msg(int, String), with the throwable passed along to the wrapper.
     */
    public void msg(int level, String text, Throwable except) {
		switch(level) {
			case kCritical:
				LOG.fatal(text,except);
				break;
			case kError:
				LOG.error(text,except);
				break;
			case kWarning:
				LOG.warning(text,except);
				break;
			case kStatus:
				LOG.info(text,except);
				break;
			case kDebug:
			case kDevDebug:
				LOG.debug(text,except);
				break;
			default:
				LOG.info(text,except);
				break;
		}
    }

    
    public void msg(String text) {
    	msg(kStatus, text);
    }

    public boolean isStdOutRedirected() { return false; }    
    public boolean isStdErrRedirected() { return false; }
    /**
     * Date stamping is ignored and usingDateTimeStamp always returns false, so
     * Log.usingDateTimestamp reports false too.
     */
    public void setUseDateTimeStamp(boolean useDate) { return; }
    public boolean usingDateTimeStamp() { return false; }

    public void close() {
    	/* no-op */
    }

	
	public boolean logToFile() {
    	/* resets output to the default Log4J transport */
    	logConfiguration.setOutputTransport("Log4J", new Properties());
		// The transport is reset with empty properties, which replaces any path set through
		// setPath, and the method always returns true. So Log.forceFileLogging skips rollover and
		// Log.suppressFileLogging calls the no-op close.
		return true;
	}
	
	
	public void rollover() throws IOException {
		// Rolls the log over through the shared configuration, so the effect is the same whichever
		// instance makes the call.
		logConfiguration.rolloverLog();
	}

	
	public void setStackTrace(boolean on) {
		logConfiguration.setTrace(on);
	}	

}
