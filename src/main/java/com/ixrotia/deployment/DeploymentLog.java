/*
 * Holds one deployment status entry: a level code, the component's type, ID and display title, a
 * formattable message, descriptor version numbers, a creation timestamp, an optional cause and a
 * pass number. One constructor takes the component fields directly; the other reads them from an
 * archive's descriptor. Both store a fixed "Successful" message for SUCCESS entries. The getters
 * for title and message return an empty formattable string instead of null. Equality depends only
 * on component type and ID.
 */
package com.ixrotia.deployment;

import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattableString;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * A DeploymentLog message
 */
public class DeploymentLog implements Serializable {

    private static final long serialVersionUID = 8004320097063308019L;


    // The level of the event that needs to be displayed in the UI
	private int level = DeploymentLogger.INFORMATION;

	private String componentType = null;
    private String componentID = null;
    private Formattable componentTitle = null;

	// The message to be formatted
    private Formattable message = null;
    
    // DescriptorID information
    private int major = 1;
    /**
     * The version stays 1.0 with an empty build when the archive-based constructor gets a null
     * archive.
     */
    private int minor = 0;
    private String build = "";
    
    // Timestamp of the log
    private Date timestamp = new Date();
    
	// Throwable of the cause of this log
	private Throwable thrown = null;
		

	// Possible Level strings 
    public static final String LEVEL_INFORMATION = "Info";
    public static final String LEVEL_WARNING = "Warning";
    public static final String LEVEL_ERROR = "Error";
    public static final String LEVEL_CRITICAL = "Critical";
    public static final String LEVEL_DEPLOYED = "Deployed";
    public static final String LEVEL_NOTDEPLOYED = "Not Deployed";
    

    /**
     * Starts at 1, but the logger's recording paths overwrite it with the logger's current pass.
     */
    private int pass = 1;

	//-------------------------------
	// Constructor(s)
	//-------------------------------
    
    public DeploymentLog(int level, String componentType, String componentID, Formattable componentTitle, Formattable message) {
    	this.level = level;
    	this.componentType = componentType;
    	this.componentID = componentID;
    	// Falls back to the component ID as the title, so a null title with ID "abc" shows "abc".
    	this.componentTitle = (componentTitle != null) ? componentTitle : new FormattableString(componentID, Locale.US);
    	// A SUCCESS entry ignores the given message, which is why success calls can pass null.
    	this.message = (level == DeploymentLogger.SUCCESS) 
				? new FormattableString("Successful", Locale.US) // no need to make a long message for success
				: message;
    }
    
	public DeploymentLog(int level, AbstractComponentArchive archive, Formattable message) {		
		this.level = level;		
		// With a null archive, type, ID and title stay null, and getComponentTitle then returns an
		// empty string.
		if (archive != null) {
		    DescriptorID did = archive.getDescriptor().getDescriptorID();
		    this.componentType = did.getComponentType();
			this.componentID = did.getComponentID();
            // Uses the descriptor's component ID as the title when the descriptor has no title.
            this.componentTitle = (did.getTitle() == null) ? new FormattableString(did.getComponentID(), Locale.US) : new FormattableString(did.getTitle(), Locale.US);
            this.major = did.getMajorVersion();
            this.minor = did.getMinorVersion();
            this.build = did.getBuild();
    	}
		this.message = (level == DeploymentLogger.SUCCESS) 
				? new FormattableString("Successful", Locale.US) // no need to make a long message for success
				: message;
	}

	//-------------------------------
	// Public method(s)
	//-------------------------------

	public void setThrowable(Throwable thrown){
		this.thrown = thrown;
	}
	
	public Throwable getThrowable(){
		return thrown;
	}
	
    protected void setPass(int pass) {
        this.pass = pass;
    }
	
	public int getPass() {
		return pass;
	}
    
    public int getLevel() {
        return level;
    }
    
    /**
     * Maps the level code to its display label. SUCCESS maps to "Deployed" and FAILURE to "Not
     * Deployed". Unknown codes, such as 5 or 6, fall back to "Info".
     */
    public String getLevelInString(){
    	switch (level) {
			case DeploymentLogger.INFORMATION: return LEVEL_INFORMATION;
    		case DeploymentLogger.WARNING: return LEVEL_WARNING;
    		case DeploymentLogger.ERROR: return LEVEL_ERROR;
    		case DeploymentLogger.CRITICAL: return LEVEL_CRITICAL;
    		case DeploymentLogger.SUCCESS: return LEVEL_DEPLOYED;
    		case DeploymentLogger.FAILURE: return LEVEL_NOTDEPLOYED;
    		default: return LEVEL_INFORMATION;
    	}
    }
    
    public String getComponentType() {
		return componentType;
	}

    public String getComponentID() {
        return componentID;
    }
    
    public int getMajorVersion(){
    	return major;
    }
    
    public int getMinorVersion(){
    	return minor;
    }
    
    public Formattable getBuild(){
    	// Wraps the stored build string in a new formattable string on each call.
    	return new FormattableString(this.build, Locale.US);
    }
    
	public Formattable getComponentTitle() {
		return (componentTitle != null) ? componentTitle : new FormattableString("", Locale.US);
	}
	
    public Formattable getMessage() {
    	// The message is null only for a non-success entry built with a null message.
    	return (message != null) ? message : new FormattableString("", Locale.US);
    }
    
    public Date getTimestamp(){
    	// Returns the stored Date object set at construction, which the logger's comparator uses
    	// to order entries.
    	return this.timestamp;
    }
    
    /**
     * Compares only componentType and componentID, each null-safely. Level, message, pass and
     * timestamp are ignored, so a failure and a later success for the same component are equal.
     */
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            final DeploymentLog other = (DeploymentLog) o;
            // Two nulls count as a match. For example, type null vs null plus ID "x" vs "x" gives
            // true, while type null vs "A" gives false.
            result = ((componentType == null && other.componentType == null)
                || (componentType != null && componentType.equals(other.componentType)))
                && ((componentID == null && other.componentID == null)
						|| (componentID != null && componentID.equals(other.componentID)));
        }

        return result;
    }
}
