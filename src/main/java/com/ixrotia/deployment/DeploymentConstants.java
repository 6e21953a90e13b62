package com.ixrotia.deployment;

/**
 * Shared constants for deployment types, file-type grouping, listener stages and notification
 * keys.
 */
public interface DeploymentConstants {

	/**
	 *	NO_DEPLOYMENT signifies that the files for the component require no 
	 *	deployment.
	 */
	public final static int NO_DEPLOYMENT = 0;

	/**
	 *	DEPLOY_BY_HISTORY signifies that the TableList contains a complete
	 *	history of all files ever deployed for a given component.
	 */
	public final static int DEPLOY_BY_HISTORY = 1;

	/**
	 *	DEPLOY_BY_FILE signifies that the TableList contains entries for
	 *	each file deployed for the component, but that it may not
	 *	be a complete history.  Entries which are not found in a call
	 *	to getJarDeployEntries() represent files no longer deployed.
	 */
	public final static int DEPLOY_BY_FILE = 2;

	/**
	 *	Constants which indicate the file type being deployed.
	 */
	
	public final static String[] CLASS_EXT = 	
		new String[]{ ".class" };
	
	/**
	 * ".zip" files are handled the same way as ".jar".
	 */
	public final static String[] JAR_EXT =	
		new String[]{ ".jar", ".zip" };
	
	/**
	 * Markup, script, style, XML and text files are grouped with JSPs.
	 */
	public final static String[] JSP_EXT = 									
		new String[]{ ".jsp", ".html", ".htm", ".inc", ".tld", ".asp",
									".js", ".css", ".xml", ".xsl", ".txt" };
	
	/**
	 * Image and video files.
	 */
	public final static String[] WEB_EXT = 
		new String[]{ ".jpg", ".gif", ".png", ".bmp", ".mov", ".mpg", ".avi" };
	
	
	/**
	 *	This constant is used by components when they attempt to pull
	 *	resources out of the database.  When a resource is being shipped 
	 *	out of the database, it is matched against this pattern to see 
	 *	if it should be considered a locale file or not.  Since many 
	 *	components store something called 'i18n' in their archive, this 
	 *	constant is necessary to see which files from this i18n are 
	 *	locale files and which aren't. 
	 */
	
	public final static String LOCALE_PATTERN = "i18n";

	/**
	 *	The system state constants represent a system state for which a
	 *	given DeploymentListener or ArchiveChangeListener would like to be
	 *	notified
	 */
	public final static int STAGE_DURING_STARTUP = 1;
	/**
	 * The stage values are separate bits, so a set of stages fits in one int. For example,
	 * STAGE_DURING_STARTUP | STAGE_DURING_RUNTIME = 5.
	 */
	public final static int STAGE_AFTER_STARTUP = 2;
	public final static int STAGE_DURING_RUNTIME = 4;
	
	
	/**
	 * 	Attribute keys for ComponentDescriptor
	 */

	public final static String ARCHIVE_CHANGE_LISTENER_FLAG = "com:epi:deployment:archivechange";
	/**
	 * Uses the same colon-separated key form as the archive change flag above.
	 */
	public final static String RESOURCE_CHANGE_LISTENER_FLAG = "com:epi:deployment:resourcechange";

	/** Key for archiveID during notification of changes */
	public final static String ARCHIVE_ID = "archiveid";

	/** Key for res name during notification of changes */
	public final static String RESOURCE_NAME = "resourcename";

	/** Key for res type during notification of changes */
	public final static String RESOURCE_TYPE = "resourcetype";	
	
	/** Makes publish events trigger a deployment operation */
	
	public static final	String VERSION_GOLD = "gold";


}
