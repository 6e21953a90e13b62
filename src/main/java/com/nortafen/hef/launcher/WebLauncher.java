/*
 * Loads a launcher configuration held as a JDOM document and checks its signature and version. It
 * then exposes the global settings, kept as attributes on the root element, and the
 * per-application settings, kept in APPLICATION children that each hold a WIN and a WEB child
 * element. initConfiguration must run first, because it stores the document and root that every
 * lookup and edit uses and creates the store that updateFile writes through. Lookups go through
 * getAttributeValue, which finds an application by its NAME attribute. Edits change the live
 * document in place, and updateFile then hands the whole document to the store, keyed by the
 * desktop id.
 */
package com.nortafen.hef.launcher;

import com.ixrotia.metastore.MetaStoreFolder;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class WebLauncher
{
	/**
	 * The VERSION attribute must equal this text exactly, so a value such as "2.0" is rejected by
	 * initConfiguration.
	 */
	private static final String _CURRENT_VERSION = "2";
	/**
	 * The ID attribute on the root must match this text exactly, with case counted.
	 */
	private static final String _ID_SIGNATURE = "Northwind Clinical Software";

	// Static definition for elements
	public static final String _WEB_LAUNCHER = "WEB_LAUNCHER";
	public static final String _ID = "ID";
	public static final String _VERSION = "VERSION";
	public static final String _TITLE = "TITLE";
	public static final String _DESKTOP_ID = "DESKTOP_ID";
	public static final String _CONFIG_FILE = "CONFIG_FILE";
	public static final String _CLASS_PATH = "CLASS_PATH";
	public static final String _DEFAULT_BROWSER = "DEFAULT_BROWSER";
	public static final String _DEBUG_FLAG = "DEBUG_FLAG";
	public static final String _APPLICATION = "APPLICATION";
	public static final String _APP_ID = "APP_ID";
	public static final String _DESCRIPTION = "DESCRIPTION";
	public static final String _NAME = "NAME";
	public static final String _TYPE = "TYPE";
	public static final String _WIN = "WIN";
	public static final String _COMMAND_LINE = "COMMAND_LINE";
	public static final String _EXECUTABLE = "EXECUTABLE";
	public static final String _NEW_INSTANCE = "NEW_INSTANCE";
	public static final String _WINDOW_TEXT = "WINDOW_TEXT";
	public static final String _WEB = "WEB";
	public static final String _URL = "URL";
	private static final String _URL_PARAMS = "URL_PARAMS";
	private static final boolean SETTING_DEFAULT_VALUE_Enable_Logging = true;
	/**
	 * Written after every field, including the last, in the string built by
	 * getApplicationSettings, so the result always ends with it.
	 */
	private static final String DELIMITER = " &@@@&*@ ";


	/**
	 * Starts true and is switched off only in initConfiguration when DEBUG_FLAG is exactly "0";
	 * any other value, or no attribute at all, leaves it on.
	 */
	private boolean m_IsLoggingEnabled = SETTING_DEFAULT_VALUE_Enable_Logging;

	private String m_Id = "", m_Version = "", m_Titile = "", m_Desktop_Id = "",
	m_Config_File = "", m_Class_Path = "", m_Default_Browser = "",
	m_Debug_Flag = "";

	private MetaStoreFolder m_MSFolder = null;
	public void setMetaStoreFolder (MetaStoreFolder msf) {
		this.m_MSFolder = msf;
	}

	public MetaStoreFolder getMetaStoreFolder () {
		return this.m_MSFolder;
	}

	/**
	 * Both are set by initConfiguration; until then m_Root is null, and every lookup, listing or
	 * edit method dereferences it.
	 */
	private Document m_Doc;
	private Element m_Root;

	/**
	 * A new store is created on each initConfiguration call, and updateFile writes through it.
	 */
	private LauncherSettingStore m_LauncherStore = null;
	public String m_FileURI = "";
	public boolean firstTime = false;
	public String desktopIdFromWeb = "";
	/**
	 * Set only after every check in initConfiguration passes; getApplicationSettings reads it to
	 * decide whether to load the document first.
	 */
	public boolean isInitialized = false;

	/**
	 * Reads the global settings and requires a matching ID signature and VERSION. Any exception
	 * raised inside the try, including the two checks below, is passed on to the caller. Fields
	 * read before it keep their values, and isInitialized stays false.
	 */
	public void initConfiguration(Document doc) throws Exception
	{
		m_Doc = doc;
		m_LauncherStore = new LauncherSettingStore();

		try
		{ // Reads the global settings from the root element of the configuration document
			m_Root = m_Doc.getRootElement();
			m_Desktop_Id = getAttributeValue(
					WebLauncher._WEB_LAUNCHER, 
					WebLauncher._DESKTOP_ID,
			"");

			m_Id = getAttributeValue(
					WebLauncher._WEB_LAUNCHER, WebLauncher._ID,
			"");
			if (!m_Id.equals(_ID_SIGNATURE)) {
				throw new Exception("Invalid Identifying Signature");
			}
			m_Version = getAttributeValue(
					WebLauncher._WEB_LAUNCHER, 
					WebLauncher._VERSION,
			"");
			if (!m_Version.equals(_CURRENT_VERSION)) {
				throw new Exception("Applet/Configuration Version Mismatch");
			}
			m_Titile = getAttributeValue(
					WebLauncher._WEB_LAUNCHER, 
					WebLauncher._TITLE,
			"");
			m_Desktop_Id = getAttributeValue(
					WebLauncher._WEB_LAUNCHER, 
					WebLauncher._DESKTOP_ID,
			"");
			m_Config_File = getAttributeValue(
					WebLauncher._WEB_LAUNCHER, 
					WebLauncher._CONFIG_FILE,
			"");
			m_Class_Path = getAttributeValue(
					WebLauncher._WEB_LAUNCHER, 
					WebLauncher._CLASS_PATH,
			"");
			m_Default_Browser = getAttributeValue(
					WebLauncher._WEB_LAUNCHER, 
					WebLauncher._DEFAULT_BROWSER,
			"");
			m_Debug_Flag = getAttributeValue(
					WebLauncher._WEB_LAUNCHER, 
					WebLauncher._DEBUG_FLAG,
			"");
			// Only the exact string "0" turns logging off; for example, "false" or "00" keep it
			// on.
			if ("0".equals(m_Debug_Flag))
			{
				m_IsLoggingEnabled = false;
			}
			if (!m_IsLoggingEnabled)
			{
			}
		}
		catch (JDOMException e0)
		{
			throw e0;
		}
		catch (Throwable t0)
		{
			// Errors and other non-Exception throwables are rewrapped so callers handle a single
			// type and still get the original text.
			if (t0 instanceof Exception) throw (Exception)t0;
			throw new Exception(t0.toString());
		}
		this.isInitialized  = true;
	}



	/**
	 * Looks up one attribute value. For the WEB_LAUNCHER tag it reads straight from the root and
	 * ignores item. For any other tag it finds the APPLICATION whose NAME equals item and reads
	 * either that element's own attribute or the attribute of its child named by tag.
	 */
	public String getAttributeValue(String tag, String attr, String item)
	{ // Returns the value of a specific attribute
		String attrValue = "";
		String itemName = WebLauncher._NAME;
		String itemValue = "";
		List appList = null;
		Element appElement = null, element = null;
		boolean found = false;


		if (tag.equals(WebLauncher._WEB_LAUNCHER))
		{
			// Returned as-is from JDOM, which gives null for a missing attribute, so the empty
			// default above does not apply on this path.
			attrValue = m_Root.getAttributeValue(attr);
			return attrValue;
		}

		appList = m_Root.getChildren(WebLauncher._APPLICATION);
		for (Iterator i = appList.iterator(); !found && i.hasNext() ;)
		{
			while(i.hasNext()) {
				appElement = (Element)i.next();
				itemValue = appElement.getAttributeValue(itemName);
				// An application with no NAME attribute gives null here, so the call to equals on
				// it throws.
				if (itemValue.equals(item))
				{
					// The APPLICATION tag means the attribute sits on the application element
					// itself, while WIN or WEB name a child element that holds it.
					if (tag.equals(WebLauncher._APPLICATION))
					{
						attrValue = appElement.getAttributeValue(attr);
						found = true;
						continue;
					}
					element = appElement.getChild(tag);
					attrValue = element.getAttributeValue(attr);
					found = true;
				}
			}

		}
		// Stays "" when no application's NAME equals item, so an unknown name reads as empty
		// settings rather than an error.
		return attrValue;
	}

	//get applications from here
	public List getApplications(){
		// JDOM hands back the live child list, so callers that add, set or remove entries change
		// the document directly.
		return m_Root.getChildren(WebLauncher._APPLICATION);

	}

	/**
	 * Collects the NAME attribute of each application in document order, and setApplication uses
	 * this list to reject duplicate names.
	 */
	public Vector getApplicationNames(){
		String itemName = WebLauncher._NAME, itemValue = "";
		Vector appicationNames = new Vector();
		Element appElement = null;
		
		List applications = this.getApplications();
		Iterator iterator = applications.iterator();
		while (iterator.hasNext()) {
			appElement = (Element)iterator.next();
			itemValue = appElement.getAttributeValue(itemName);
			appicationNames.addElement(itemValue);			
		}
		return appicationNames;
	}

	/**
	 * Loads the document on first use; if that load fails, the result is "ERROR" followed by the
	 * exception text, with no delimiters.
	 */
	public String getApplicationSettings(Document doc, String appNameFromApplet){
		if (!this.isInitialized ){
			try {
				this.initConfiguration(doc);
			} catch (Exception e) {
				return "ERROR" +  e.toString();			
			}
		}
		
		StringBuffer sb = new StringBuffer();
		
		//builds application settings string
		sb.append("NORMAL" + this.DELIMITER);
		sb.append(this.m_Default_Browser + this.DELIMITER );
		sb.append(this.getAttributeValue(WebLauncher._APPLICATION, WebLauncher._APP_ID , appNameFromApplet) + this.DELIMITER );
		sb.append(this.getAttributeValue(WebLauncher._APPLICATION, WebLauncher._NAME , appNameFromApplet) + this.DELIMITER );
		sb.append(this.getAttributeValue(WebLauncher._APPLICATION, WebLauncher._TYPE , appNameFromApplet) + this.DELIMITER );
		sb.append(this.getAttributeValue(WebLauncher._WIN, WebLauncher._EXECUTABLE , appNameFromApplet) + this.DELIMITER );
		sb.append(this.getAttributeValue(WebLauncher._WIN, WebLauncher._COMMAND_LINE , appNameFromApplet) + this.DELIMITER );
		sb.append(this.getAttributeValue(WebLauncher._WIN, WebLauncher._NEW_INSTANCE , appNameFromApplet) + this.DELIMITER );
		sb.append(this.getAttributeValue(WebLauncher._WIN, WebLauncher._WINDOW_TEXT , appNameFromApplet) + this.DELIMITER );
		sb.append(this.getAttributeValue(WebLauncher._WEB, WebLauncher._URL , appNameFromApplet) + this.DELIMITER );
		sb.append(this.getAttributeValue(WebLauncher._WEB, WebLauncher._URL_PARAMS , appNameFromApplet) + this.DELIMITER );

		return sb.toString();
	}



	public boolean setGlobalSettings(
			String browserExecutable,
			String desktopId,
			String debugFlag
	){
		// Edits are accepted only for the desktop id already loaded, compared without case; for
		// example, "desk1" matches "DESK1", while a different id returns false and leaves the
		// document unchanged.
		if (!desktopId.equalsIgnoreCase(WebLauncher.this.m_Desktop_Id)) {
			return false;
		}

		// Only the document is changed here; the cached fields behind getDefaultBrowser and the
		// other getters keep the values read at initialization.
		m_Root.setAttribute(_DEFAULT_BROWSER,browserExecutable);
		m_Root.setAttribute(_DESKTOP_ID,desktopId);
		m_Root.setAttribute(_DEBUG_FLAG,debugFlag);	

		updateFile();
		return true;
	}

	public boolean setGlobalSettings(
			String browserExecutable,
			String configFile,
			String desktopId,
			String debugFlag,
			String classPath
	){
		if (!desktopId.equalsIgnoreCase(WebLauncher.this.m_Desktop_Id)) {
			return false;
		}

		// Same gate and write path as the three-argument form, but the config file and class path
		// attributes are also written.
		m_Root.setAttribute(_DEFAULT_BROWSER,browserExecutable);
		m_Root.setAttribute(_CONFIG_FILE,configFile);
		m_Root.setAttribute(_DESKTOP_ID,desktopId);
		m_Root.setAttribute(_DEBUG_FLAG,debugFlag);
		m_Root.setAttribute(_CLASS_PATH,classPath);	

		updateFile();
		return true;
	}

	public boolean setApplication(
			String processType, 		//new or existing
			String app_id,
			String app_name,
			String app_description,
			String app_type,
			String app_executable,
			String app_command_line,
			String app_new_instance,
			String app_window_text,
			String app_url,
			String app_url_parameters
	){
		// A "new" entry is refused when another application already has this name; an "existing"
		// update skips the check, so it can replace an entry in place.
		if (processType.equalsIgnoreCase("new") && getApplicationNames().contains(app_name)) return false;

		// Builds a complete APPLICATION element with its WIN and WEB children, so the new entry
		// has the same shape that getAttributeValue expects.
		Element winElement  = new Element(WebLauncher._WIN);
		winElement.setAttribute(WebLauncher._EXECUTABLE, app_executable);
		winElement.setAttribute(WebLauncher._COMMAND_LINE, app_command_line);
		winElement.setAttribute(WebLauncher._NEW_INSTANCE, app_new_instance);
		winElement.setAttribute(WebLauncher._WINDOW_TEXT, app_window_text);

		Element webElement  = new Element(WebLauncher._WEB);
		webElement.setAttribute(WebLauncher._URL, app_url);
		webElement.setAttribute(WebLauncher._URL_PARAMS, app_url_parameters);

		Element appElement  = new Element(WebLauncher._APPLICATION);
		appElement.setAttribute(WebLauncher._APP_ID, app_id);
		appElement.setAttribute(WebLauncher._DESCRIPTION, app_description);
		appElement.setAttribute(WebLauncher._NAME, app_name);
		appElement.setAttribute(WebLauncher._TYPE, app_type);
		appElement.addContent(winElement);
		appElement.addContent(webElement);

		List appList = this.getApplications();
		if (processType.equalsIgnoreCase("new")) appList.add(appElement);
		// APP_ID is treated as a 1-based position in the child list. For example, app_id "3"
		// replaces the third APPLICATION element, and a non-numeric id throws
		// NumberFormatException.
		if (processType.equalsIgnoreCase("existing")) 
			appList.set(Integer.parseInt(app_id) - 1, appElement);

		boolean updated = updateFile();	

		if (updated){
			if (processType.equalsIgnoreCase("new")) {
			}
			if (processType.equalsIgnoreCase("existing")) {
			}
		}

		return updated;
	}


	/**
	 * Removes the application with the given name, using its APP_ID as a 1-based position, then
	 * renumbers the rest so the ids stay 1..n in document order.
	 */
	public boolean removeApplication(String appName){
		String nameValue = "", itemName = WebLauncher._NAME;
		List appList = null;
		Element appElement = null, element = null;
		int num = 0;
		boolean found = false;
		
		appList = this.getApplications();
		for (Iterator i = appList.iterator(); i.hasNext() ;)
		{
			appElement = (Element)i.next();
			nameValue = appElement.getAttributeValue(itemName);
			if (nameValue.equals(appName)){
				num = Integer.parseInt(appElement.getAttributeValue(WebLauncher._APP_ID));
				// Removing by index rather than through the iterator is followed by break, so the
				// iterator is not advanced after the list has changed.
				appList.remove(num - 1);
				break;
			}
		}

		// maintain integrity of APP_ID numbers in the xml doc.
		int index = 0;
		// Iterates a copy so that set calls on the live JDOM list do not disturb the walk. For
		// example, after removing id 2 of 1,2,3, the remaining two are renumbered 1 and 2.
		for (Iterator j = new Vector(appList).iterator(); j.hasNext() ;)
		{
			Element subAppElement = (Element)j.next();
			Integer.parseInt(subAppElement.getAttributeValue(WebLauncher._APP_ID));
			// JDOM's setAttribute returns the same element, so the set below puts each element
			// back at its own index.
			Element newSubAppElement = subAppElement.setAttribute(WebLauncher._APP_ID, String.valueOf(index + 1));			
			appList.set(index++, newSubAppElement); 
		}
		
		return updateFile();
	}


	/**
	 * Hands the folder, the current desktop id and the full document to the store created in
	 * initConfiguration, so it must not be called before initialization.
	 */
	public boolean updateFile(){
		m_LauncherStore.setDocument(this.m_MSFolder, this.m_Desktop_Id, this.m_Doc);

		return true;
	}



	//Prints the name and description of every application.
	public void printApps(){
		int i = 0;
		Vector Apps = new Vector(); 
		Apps = this.getApplicationNames();

		// Each name is looked up again through getAttributeValue to fetch its NAME and
		// DESCRIPTION, with blank lines printed between applications.
		for (i = 0; i < Apps.size(); i++){
			System.out.println(this.getAttributeValue("APPLICATION", "NAME" , (String)Apps.elementAt(i))); 
			System.out.println(this.getAttributeValue("APPLICATION", "DESCRIPTION" , (String)Apps.elementAt(i))); 
			System.out.println("\n\n");
		}
	}



	public void appendLogFile (String content){
		
	}

	// get()'s  Global Variables
	public String getId() { return this.m_Id ;}
	public String getVersion() { return this.m_Version; }
	public String getTitle() { return this.m_Titile; }
	public String getDesktopId() { return this.m_Desktop_Id; }
	public String getConfigFile() { return this.m_Config_File; }
	public String getClassPath() { return this.m_Class_Path; }
	public String getDefaultBrowser() { return this.m_Default_Browser; }
	public String getDebugFlag() { return this.m_Debug_Flag; }

	//	 get()'s  Application Variables
	public String getApplicationId(String applicationName) { 
		// These accessors pass the application name as the item for getAttributeValue, so each
		// returns "" when no application has that NAME.
		return this.getAttributeValue("APPLICATION", "APP_ID", applicationName);
	}
	
	public String getApplicationName(String applicationName) { 
		return this.getAttributeValue("APPLICATION", "NAME", applicationName);
	}
	
	public String getApplicationDescription(String applicationName) {
		return this.getAttributeValue("APPLICATION", "DESCRIPTION", applicationName);
	}
	
	public String getApplicationType(String applicationName) { 
		return this.getAttributeValue("APPLICATION", "TYPE", applicationName);
	}
	
	public String getWinExecutable(String applicationName) { 
		return this.getAttributeValue("WIN", "EXECUTABLE", applicationName);
	}
	
	public String getWinCommandLine(String applicationName) { 
		return this.getAttributeValue("WIN", "COMMAND_LINE", applicationName);
	}
	
	public String getWinNewInstance(String applicationName) { 
		return this.getAttributeValue("WIN", "NEW_INSTANCE", applicationName);
	}
	
	public String getWinWindowText(String applicationName) { 
		return this.getAttributeValue("WIN", "WINDOW_TEXT", applicationName);
	}
	
	public String getWebUrl(String applicationName) { 
		return this.getAttributeValue("WEB", "URL", applicationName);
	}
	
	public String getWebUrlParams(String applicationName) { 
		return this.getAttributeValue("WEB", "URL_PARAMS", applicationName);
	}
	
	
	/**
	 * Reflects DEBUG_FLAG as read by the last initConfiguration, not values later written by
	 * setGlobalSettings.
	 */
	public boolean isLoggingEnabled(){
		return m_IsLoggingEnabled;
	}

}
