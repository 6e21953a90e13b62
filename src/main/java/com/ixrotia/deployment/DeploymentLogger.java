package com.ixrotia.deployment;

import com.ixrotia.common.Log;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.i18n.format.FormattingContext;
import com.garderen.portal.log.LogWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Collects log messages.
 */

public class DeploymentLogger {

	/**
	 * The log is tagged with the DeploymentUtils class, cached in deploymentUtilsClass. A missing
	 * class surfaces as NoClassDefFoundError during class initialization.
	 */
	private static final LogWrapper LOG = 
		new LogWrapper(
				(DeploymentLogger.deploymentUtilsClass == null)
					? (DeploymentLogger.deploymentUtilsClass = classForName("com.ixrotia.deployment.DeploymentUtils"))
					: DeploymentLogger.deploymentUtilsClass, "com.ixrotia.deployment");
    
	/**
	 * getStatusLogs treats every level at or above SUCCESS as a status entry. SUCCESS and FAILURE
	 * must stay above all other levels.
	 */
	public static final int INFORMATION = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 3;
	public static final int CRITICAL = 4;
	
	public static final int SUCCESS = 7;
	public static final int FAILURE = 8;
	
	// list of DeploymentLogs in the logger
   	private DeploymentLogList messages = new DeploymentLogList();
   	
	// The current # of loops
    private int pass = 0;
    
    // The name of the logger
    private String name;
    
    // holds a default static reference
    private static DeploymentLogger defaultLogger = new DeploymentLogger("default");
    
	// a sorting comparator
	private ListComparator comparator = new ListComparator();
    
	//-------------------------------
	// Constructor(s)
	//-------------------------------
	
	// Public constructor
	public DeploymentLogger(String name) {
		this.name = name;
	}

	//-------------------------------
	// Public method(s)
	//-------------------------------
	public static DeploymentLogger getDefaultLogger(){
		return defaultLogger;
	}
	
	public String getName() {
        return name;
    }
	
	/**
	 * Converts the DeploymentLogger level constants to the corresponding level constants in the logger
	 * @return A log level
	 */
    private int getLogConstant(int level){
    	// Reverses the order into the underlying log levels: CRITICAL gives 1, ERROR and FAILURE
    	// give 2, WARNING gives 3, and INFORMATION, SUCCESS and unknown levels give 4.
    	switch (level) {
			case DeploymentLogger.INFORMATION: return 4;
			case DeploymentLogger.WARNING: return 3;
			case DeploymentLogger.ERROR: return 2;
			case DeploymentLogger.CRITICAL: return 1; 
			case DeploymentLogger.SUCCESS: return 4; 
			case DeploymentLogger.FAILURE: return 2;
			default: return 4;
		}
    }

    /**
     * Logs a generic message
     */
    public void log(int level, String componentType, String componentID, Formattable componentTitle, Formattable message) {
        DeploymentLog log = new DeploymentLog(level, componentType, componentID, componentTitle, message);
    	add(log);
    }

    /**
     * Logs a generic message from a AbstractComponentArchive
     */
    public void log(int level, AbstractComponentArchive archive, Formattable message) {
    	// A null archive records nothing. The string overload, by contrast, records an entry even
    	// with null fields.
    	if (archive == null)
    		return;
    	DeploymentLog log = new DeploymentLog(level, archive, message);
    	add(log);
    }
    
    /**
     * Logs the DeploymentLog
     */
    public void log(DeploymentLog log) {
    	add(log);
    }
    
    /**
     * Logs a generic message
     */
    public void log(int level, Throwable thrown, AbstractComponentArchive archive, Formattable message) {
    	if (archive == null)
    		return;
    	DescriptorID did = archive.getDescriptor().getDescriptorID();
    	// The title is wrapped even when null, so the constructor's fallback to the component ID
    	// does not apply here.
    	log(level, thrown, did.getComponentType(), did.getComponentID(), new FormattableString(did.getTitle(), Locale.US), message);
    }

    /**
     * Logs a generic message
     */
    public void log(int level, Throwable thrown, String componentType, String componentID, Formattable componentTitle, Formattable message) {
        // Unlike add, this writes to messages directly and passes the throwable to Log instead of
        // a level constant.
        DeploymentLog log = new DeploymentLog(level, componentType, componentID, componentTitle, message);
    	log.setPass(pass);
    	log.setThrowable(thrown);
        messages.add(log);
        // log the error to the Vignette logs
        Log.message(thrown, "[pass: "+log.getPass()+"].[" + log.getComponentType() + "].[" + log.getComponentTitle().format(FormattingContext.getDefaultFormattingContext()) + "]: " + log.getMessage().format(FormattingContext.getDefaultFormattingContext()) );
    }

    /**
     * Logs a generic Success
     */
    public void logSuccess(AbstractComponentArchive archive) {
    	// The null message is fine because SUCCESS entries replace it.
    	log(SUCCESS, archive, null);
    }
    
    /**
     * Logs a generic Success 
     */
    public void logSuccess(String componentType, String componentID, Formattable componentTitle) {
        log(SUCCESS, componentType, componentID, componentTitle, null);
    }
    
    /**
     * Logs a generic failure
     */
    public void logFailure(AbstractComponentArchive archive, Formattable message) {
    	log(FAILURE, archive, message);
    }

    /**
     * Logs a generic failure
     */
    public void logFailure(Throwable thrown, AbstractComponentArchive archive, Formattable message) {
    	log(FAILURE, thrown, archive, message);
    }
    
    /**
     * Logs a generic failure
     */
    public void logFailure(String componentType, String componentID, Formattable componentTitle, Formattable message) {
        log(FAILURE, componentType, componentID, componentTitle, message);
    }

    /**
     * Logs a generic failure
     */
    public void logFailure(Throwable thrown, String componentType, String componentID, Formattable componentTitle, Formattable message) {
        log(FAILURE, thrown, componentType, componentID, componentTitle, message);
    }

    /**
     * Following methods are used to update the logger status
     * 
     * add updates the logger status, writing details to the log
     */
    private void add(DeploymentLog log) {
    	// A null log is ignored. The current pass overwrites any pass already set on the entry.
    	if (log != null){
    		log.setPass(pass);
        	messages.add(log);
            // log the status message to the Vignette logs
            Log.message(getLogConstant(log.getLevel()), "[pass: "+log.getPass()+"].[" + log.getComponentType() + "].[" + log.getComponentTitle().format(FormattingContext.getDefaultFormattingContext()) + "] " + log.getMessage().format(FormattingContext.getDefaultFormattingContext()) );
    	}
    }

    /**
     * Returns a new List of the logger messages sorted by timestamp
     */
	public DeploymentLogList getLogs() { 
        // Sorting a copy leaves the logger's own insertion order unchanged; the entries themselves
        // are shared.
        DeploymentLogList output = (DeploymentLogList)this.messages.clone();
        Collections.sort(output, comparator);
        return output;
    }

	/**
	 * Adds logs to the logger's existing list
	 */
	public void addLogs(DeploymentLogList logs){
		// Anything other than a DeploymentLogList is silently refused by addAll. Added entries
		// keep the pass they already carry.
		this.messages.addAll(logs);
	}
	
	/**
     * Resets the logger, clearing all entries.
     */
    void reset() {
        // Entries logged after reset and before newPass carry pass 0.
        this.messages.clear();
        this.pass = 0;
    }

    /**
     * Increments the current pass.
     */
    void newPass() {
        this.pass += 1;
    }

    /**
     * Gets the number of loops.
     */
    int getPass() {
        return this.pass;
    }
    
    /**
     * Sets the number of loops.
     */
    void setPass(int pass) {
        this.pass = pass;
    }
    
    // Utility method
    static Class classForName(String className) {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
    
    //-------------------------------
    // Sorting comparator for the log entries
    //-------------------------------    
    private static class ListComparator implements Comparator{
    	/**
    	 * Orders by creation timestamp, not insertion. Entries with equal timestamps keep their
    	 * relative order because Collections.sort is stable.
    	 */
    	public int compare(Object o1, Object o2){
   			DeploymentLog log1 = (DeploymentLog)o1;
   			DeploymentLog log2 = (DeploymentLog)o2;
   			Date date1 = log1.getTimestamp();
   			Date date2 = log2.getTimestamp();
   			return date1.compareTo(date2);
    	}
    }
    
    //-------------------------------
    // Static fields
    //-------------------------------
    static Class deploymentUtilsClass;
    
}
