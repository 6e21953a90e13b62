package com.ixrotia.common.website;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

/*
 * HTML utilities
 * 
 */
public class HtmlUtils {
	
	/******** CONSTANTS *****************************/

	private static final LogWrapper LOG = new LogWrapper(com.ixrotia.common.website.HtmlUtils.class, "com.ixrotia.common.website");
	
	/**
	 * DO NOT CHANGE THESE FIELD VALUES!
	 */
	public static final String ADMIN_CSS_PATH = "portal.admin.css.path"; 
	public static final String ADMIN_IMAGE_PATH = "portal.admin.image.path";
	public static final String ADMIN_JS_PATH = "portal.admin.jslib.path";
	public static final String END_USER_CSS_PATH = "portal.enduser.css.path";
	public static final String END_USER_IMAGE_PATH = "portal.enduser.image.path";
	public static final String JS_LIBRARY_PATH = "portal.jslib.path";
	
	public static final int UNKNOWN_BROWSER = -1;
	public static final int IE_BROWSER = 1;
	public static final int NAVIGATOR_BROWSER = 2;
	public static final int NAVIGATOR_4_BROWSER = 3;
	public static final int NAVIGATOR_6_BROWSER = 4;
	public static final int OPERA_BROWSER = 6;
	
	// Resource IDs used to access UI text strings
	public static final String END_USER_PAGE_TITLE = "ui.text.resource.enduser.pagetitle";
	public static final String ADMIN_PAGE_TITLE = "ui.text.resource.admin.pagetitle";
	public static final String ADMIN_TITLE = "ui.text.resource.admin.title";
	public static final String END_USER_HOME_VIEW = "ui.text.resource.enduser.home.view";
	public static final String END_USER_GENERIC_VIEW = "ui.text.resource.enduser.generic.view";
	public static final String SYSTEM_TITLE = "ui.text.resource.system.title";
	public static final String VAB_TITLE = "ui.text.resource.system.vap.title";
	public static final String END_USER_HOME_VIEW_POSSESSIVE = "ui.text.resource.enduser.home.view.possessive";	
	private static final String TEXT_RESOURCES_LOAD_STATE = "text_resources_load_state";
	public static final String TEXT_RESOURCE_PROPERTY_PREFIX = "ui.text.resource.";

	/**
	 * getPath runs during class initialisation here, so the image path and HTTP root are read
	 * once, when HtmlUtils is first loaded. Later changes are not reflected in these tags.
	 */
	public static final String ENABLED_ICON_IMG_TAG = "<img src=\"" +
			getPath("portal.admin.image.path") +
			"/icons/icon_permission_read_only_yes.gif" +
			"\" border=\"0\" alt=\"\" width=\"18\" height=\"18\" />&nbsp;";
	
	public static final String DISABLED_ICON_IMG_TAG = "<img src=\"" +
	getPath("portal.admin.image.path") +
			"/icons/icon_permission_read_only_no.gif" +
			"\" border=\"0\" alt=\"\" width=\"18\" height=\"18\" />&nbsp;";
	
	public static final String IN_PROGRESS_IMG_TAG = "<img src=\"" +
	getPath("portal.enduser.image.path") +
			"/misc/in_progress.gif" +
			"\" border=\"0\" alt=\"\" width=\"20\" height=\"18\" />";
	
	/******** STATIC VARIABLES ***********************/
	private static Map propertyCache = Collections.synchronizedMap(new HashMap());
	private static Object propertyCacheMutex = new Object();
	
	/******** CONSTRUCTORS ***************************/
	
	// Don't allow construction of objects of this class -- provide only static methods
	private HtmlUtils() {
		;
	}
	
	/******** PUBLIC METHODS *************************/

	/** 
	 * In the case that you have a checkbox that you want to have pre-checked based on the value
	 * of the parameter paramValue, call this method from within the INPUT tag as follows:
	 * <INPUT TYPE="checkbox" VALUE="<value>" <%= HtmlUtils.getInitialCheckboxState(paramValue, <value>) %>>
	 *  
	 * @param currentChoice
	 * @param actualChoice
	 * @return
	 */
	public static String getInitialCheckboxState(String currentChoice, String actualChoice) {
		// currentChoice must not be null; a null actualChoice just gives "". The spaces around the
		// keyword let the result sit between other attributes.
		return (currentChoice.equals(actualChoice) ? " checked " : "");
	}
	
	/** 
	 * In the case that you have a checkbox that you want to have pre-checked based on the value
	 * of the parameter paramValue, call this method from within the INPUT tag as follows:
	 * <INPUT TYPE="checkbox" VALUE="<value>" <%= HtmlUtils.getInitialCheckboxState(paramValue, <value>) %>>
	 *  
	 * @param currentChoice
	 * @param actualChoice
	 * @return
	 */
	public static String getInitialCheckboxState(int currentChoice, int actualChoice) {
		return (currentChoice == actualChoice ? " checked " : "");
	}
	
	/** 
	 * In the case that you have a SELECT tag that you want to have pre-selected based on the value
	 * of the parameter paramValue, call this method from within an OPTION tag as follows:
	 * <OPTION VALUE="<value>" <%= HtmlUtils.getInitialSelectionState(paramValue, <value>) %>>
	 *  
	 * @param currentChoice
	 * @param actualChoice
	 * @return
	 */
	public static String getInitialSelectionState(String currentChoice, String actualChoice) {
		return (currentChoice.equals(actualChoice) ? " selected " : "");
	}
	
	/** 
	 * In the case that you have a SELECT tag that you want to have pre-selected based on the value
	 * of the parameter paramValue, call this method from within an OPTION tag as follows:
	 * <OPTION VALUE="<value>" <%= HtmlUtils.getInitialSelectionState(paramValue, <value>) %>>
	 *  
	 * @param currentChoice
	 * @param actualChoice
	 * @return
	 */
	public static String getInitialSelectionState(int currentChoice, int actualChoice) {
		return (currentChoice == actualChoice ? " selected " : "");
	}
	
	/** 
	 * Returns Javascript library for About box on Portal main page and/or login screen
	 * 
	 * @return About box JS library
	 */
	public static String getAboutPopupJavascript() {
		StringBuffer sb = new StringBuffer(1500);
		
		sb.append("<script language=\"JavaScript\">\n");
		sb.append("<!--\n");
		sb.append("// Pops up 'About' dialog box\n");
		sb.append("function aboutBox(theFile) {\n");
		// opener is set only where the browser left it null, so the about page can still refer
		// back to this window.
		sb.append("\tpopbox = window.open('help/about.jsp', 'About', 'width=385,height=500,directories=no,location=no,menubar=no,scrollbars=yes,toolbar=no,resizable=no');\n");
		sb.append("\tif (popbox != null) {\n");
		sb.append("\t\tif (popbox.opener == null) {\n");
		sb.append("\t\t\tpopbox.opener = self;\n");
		sb.append("\t\t}\n");
		sb.append("\t}\n");
		sb.append("}\n");
		sb.append("// -->\n");
		sb.append("</script>\n");
		
		return sb.toString();
	}
	
	/** 
	 * Returns Javascript library for Help pop-ups
	 * 
	 * @return Help JS library
	 */
	public static String getHelpPopupJavascript() {
		StringBuffer sb = new StringBuffer(1500);
		
		sb.append("<script type=\"text/javascript\">\n");
		sb.append("<!--\n");
		sb.append("// Pops up help window\n");
		sb.append("function helpBox(file) {\n");
		// Places the 385-pixel-wide window 425 pixels from the right edge of the screen, leaving
		// 40 pixels clear.
		sb.append("\tvar oS = screen.width - 425;");
		sb.append("\tvar hW = window.open(file, 'Help', 'width=385,height=500,menubar=no,toolbar=no,location=no,directories=no,status=yes,scrollbars=yes,screenX=' + oS + ',screenY=5,left=' + oS + ',top=5,resizable=yes');\n");
		sb.append("\thW.focus();\n");
		sb.append("}\n");
		sb.append("// -->\n");
		sb.append("</script>\n");
		
		return sb.toString();
	}
	
	/** 
	 * Returns an HTML hidden input field for each parameter in the map, so the parameters can
	 * be carried in a form body.
	 * 
	 * @param queryParms Map containing current HTTP GET request parameters and their values
	 * @return String containing one hidden field per parameter
	 */
	public static String buildHiddenFields(Map queryParms) {
		return buildHiddenFields(queryParms, false);
	}
	
	/** 
	 * Returns an HTML hidden input field for each parameter in the map, so the parameters can
	 * be carried in a form body.
	 * 
	 * @param queryParms Map containing current HTTP GET request parameters and their values
	 * @param encodeValues Boolean indicating whether to URL-encode parameter values
	 * @return String containing one hidden field per parameter
	 */
	public static String buildHiddenFields(Map queryParms, boolean encodeValues) {
		// The capacity allows about 75 characters per field. The map's keys and values must be
		// Strings.
		StringBuffer sb = new StringBuffer(queryParms.size() * 75);
		
		String key = null;
		String value = null;
		
		for (Iterator i = queryParms.keySet().iterator(); i.hasNext();) {
			key = (String)i.next();
			sb.append(createHiddenField(key, (String)queryParms.get(key), encodeValues)).append("\n");
		}
		
		return sb.toString();
	}
	
	/** 
	 * Returns an HTML hidden input field for each parameter in the query string, so the
	 * parameters can be carried in a form body.
	 * 
	 * @param queryString String containing current HTTP GET request query string
	 * @return String containing one hidden field per parameter
	 */
	public static String buildHiddenFields(String queryString) {
		return buildHiddenFields(queryString, false);
	}
	
	/** 
	 * Returns an HTML hidden input field for each parameter in the query string, so the
	 * parameters can be carried in a form body.
	 * 
	 * @param queryString String containing current HTTP GET request query string
	 * @param encodeValues Boolean indicating whether to URL-encode parameter values
	 * @return String containing one hidden field per parameter
	 */
	public static String buildHiddenFields(String queryString, boolean encodeValues) {
		StringBuffer sb = new StringBuffer(queryString.length() * 3);
		StringTokenizer st = null;
		String token = null;
		String key = null;
		String value = null;
		int index = -1;
		int index2 = -1;
		
		// The first pair after a leading '?' is cut out by hand so the '?' does not end up in the
		// key. "?d=0&a=1" yields key "d" and value "0", and the tokenizer then sees only "a=1".
		if (queryString.startsWith("?")) {
			// First parameter follows the leading '?'; handle it as a special case...
			index = queryString.indexOf("=");
			index2 = queryString.indexOf("&");
			
			if (index2 == -1) {
				index2 = queryString.length();
			}
			
			if (index == -1 || index > index2) {
				index = index2;
			}
			key = queryString.substring(1, index);
			value = (index < index2 ? queryString.substring(index + 1, index2) : "");
			
			sb.append(createHiddenField(key, value, encodeValues)).append("\n");
			
			if (index2 < queryString.length()) {
				queryString = queryString.substring(index2 + 1);
			}
			else {
				queryString = "";
			}
		}
		
		st = new StringTokenizer(queryString, "&");
		
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			
			// The key is everything before the first '=' and the value is everything after it, so
			// "a=b=c" gives key "a" and value "b=c".
			index2 = token.indexOf("=");
			if (index2 == -1) {
				index2 = token.length();
			}
			index = Math.min(index2 + 1, token.length());
			
			key = token.substring(0, index2);
			value = token.substring(index);
			
			sb.append(createHiddenField(key, value, encodeValues)).append("\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * @param name
	 * @param value
	 * @param encodeValues
	 * @return
	 */
	private static String createHiddenField(String name, String value, boolean encodeValues) {
		// A null name or value yields an empty string, so that field is dropped, although callers
		// still append a newline.
		if (name != null && value != null) {
			StringBuffer buff = new StringBuffer(100);
			buff.append("<input type=\"hidden\" name=\"").append(escapeAttribute(name));
			buff.append("\" value=\"");
			if (encodeValues) {
				// The value is URL-encoded first and then escaped for the attribute, so the
				// escaping applies to the encoded text.
				buff.append(escapeAttribute(com.ixrotia.common.WebUtils.encodeURL(value)));
			}
			else {							
				buff.append(escapeAttribute(value));
			}
			buff.append("\">");
			
			return buff.toString();
		}
		else {
			return "";
		}
	}
	
	/**
	 * Encodes characters with special meaning in an HTML attribute value.
	 * @param s
	 * @return
	 */
	private static String escapeAttribute(String s) {
		// Both quote characters are escaped, so the value cannot close an attribute delimited by
		// either. Each input character is handled exactly once, so an '&' is never escaped twice.
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns path to resource as defined in the Portal properties, prefixed
	 * with the Portal HTTP root.
	 * @param resourceKey key in Portal properties that maps to a path, or
	 * directory, name relative to the Portal document root
	 * @return Resource path prefixed with the Portal HTTP root
	 */
	public static String getPath(String resourceKey) {
		String path = "";
		
		if (resourceKey != null) {
			path = com.ixrotia.common.Props.getProperty(resourceKey, "").trim();
			
			// Blank, "/", "\" and "." all mean the document root itself and add nothing. Any other
			// path gets a leading '/', so "images" becomes the root followed by "/images". A null
			// key returns the root alone.
			if (path.equals("") || path.equals("/") || path.equals("\\") || path.equals(".")) {
				path = "";
			}
			else if (!path.startsWith("/")) {
				path = "/" + path;
			}
		}
		
		return com.ixrotia.components.PortalServicesComponent._getPortalHttpRoot() + path;
	}
	
	/**
	 * Returns the type of browser running against the Portal.
	 * @param request the servlet request.
	 * @return the type of browser, or <code>UNKNOWN_BROWSER</code> if not known.
	 */
	public static int sniffBrowser(HttpServletRequest request) {
		// A missing user-agent header also yields UNKNOWN_BROWSER; only a null request throws.
		int browser = UNKNOWN_BROWSER;
		
		if (request == null) {
			throw new IllegalArgumentException("HtmlUtils.sniffBrowser: request object was null; can't parse USER-AGENT header!");
		}
		
		String userAgent = request.getHeader("user-agent");
		if (userAgent != null) {
			
			userAgent = userAgent.toLowerCase();
			
			int mozillaIndex = userAgent.indexOf("mozilla/");
			
			// Order matters here. Opera is tested first, then IE, whose agent strings also start
			// with "Mozilla/". Only the remaining agents reach the Mozilla version parse.
			if (userAgent.indexOf("opera") != -1) {
				// We might as well check now for Opera so we don't have to do it twice later
				browser = OPERA_BROWSER;
			} 
			else if (userAgent.indexOf("msie") != -1 || userAgent.indexOf("microsoft") != -1) {
				// Look for MSIE/ in the user agent string if we didn't do this first, someone
				// might be tricking us by using Mozilla in the user agent string!
				browser = IE_BROWSER;
			}
			else if (mozillaIndex != -1) {
				// Look for Mozilla / and parse following string to determine whether version 4/5/(other)
				int endVersionIndex = userAgent.indexOf(' ', mozillaIndex);
				if (endVersionIndex == -1) {
					endVersionIndex = userAgent.length();
				}
				// Skips the eight characters of "mozilla/" and reads up to the next space.
				// "mozilla/5.0 (x11...)" gives "5.0", major version 5 and NAVIGATOR_6_BROWSER.
				// "mozilla/4.76 [en]" gives 4 and NAVIGATOR_4_BROWSER. Anything that is not a
				// number ends as UNKNOWN_BROWSER.
				String versionString = userAgent.substring(mozillaIndex + 8, endVersionIndex);
				
				try {
					Float versionFloat = new Float(versionString);
					int majorVersion = versionFloat.intValue();
					
					if (majorVersion == 4) {
						browser = NAVIGATOR_4_BROWSER;
					}
					else if (majorVersion == 5)  {
						browser = NAVIGATOR_6_BROWSER;
					}
					else {
						browser = NAVIGATOR_BROWSER;
					}
				}
				catch (NumberFormatException nfe) {
					browser = UNKNOWN_BROWSER; // Not in expected format for Mozilla...
				}
			}
		}
		
		return browser;
	}
	
	/**
	* Checks whether the requesting browser supports DHTML; true for
	* IE and Navigator 6 (Mozilla 5) browsers.
	* @param request
	* @return boolean
	*/
	
	public static boolean browserSupportsDHTML(HttpServletRequest request) {
	
		int clientBrowser = sniffBrowser(request);
		
		if(clientBrowser == IE_BROWSER  || clientBrowser == NAVIGATOR_6_BROWSER) 
			return true;
			
		else return false;
	}

	public static int getUsersDisplayCutoff() {
		Integer value = (Integer)propertyCache.get("ui.users.display.cutoff");
		
		// The first call reads the system property. A missing, non-numeric or negative value
		// becomes -1; the missing and non-numeric cases are also logged. The result is cached for
		// the life of the JVM.
		if (value == null) {
			int i = -1;

			String prop = System.getProperty("ui.users.display.cutoff");
			
			try {
				i = Integer.parseInt(prop);
			}
			catch (NumberFormatException nfe) {
				LOG.error("HtmlUtils.getUsersDisplayCutoff: unable to parse " + 
						"ui.users.display.cutoff" + " property; property value was [" + 
						(prop != null ? prop : "") + "].  Value set to -1");
			}

			value = new Integer((i < 0 ? -1 : i));
			
			// Only the first value cached is kept. A caller that raced here still returns the
			// value it computed itself.
			if (propertyCache.get("ui.users.display.cutoff") == null) {
				synchronized(propertyCacheMutex) {
					if (propertyCache.get("ui.users.display.cutoff") == null) {
						propertyCache.put("ui.users.display.cutoff", value);
					}
				}
			}
		}
		
		return value.intValue();
	}
	
	public static int getGroupsUsersDisplayCutoff() {
		// Uses the same caching and -1 fallback as getUsersDisplayCutoff, for its own property.
		Integer value = (Integer)propertyCache.get("ui.groups.users.display.cutoff");
		
		if (value == null) {
			int i = -1;
			
			String prop = System.getProperty("ui.groups.users.display.cutoff");
			
			try {
				i = Integer.parseInt(prop);
			}
			catch (NumberFormatException nfe) {
				LOG.error("HtmlUtils.getGroupsUsersDisplayCutoff: unable to parse " + 
						"ui.groups.users.display.cutoff" + " property; property value was [" + 
						(prop != null ? prop : "") + "].  Value set to -1");
			}

			value = new Integer((i < 0 ? -1 : i));
						
			if (propertyCache.get("ui.groups.users.display.cutoff") == null) {
				synchronized(propertyCacheMutex) {
					if (propertyCache.get("ui.groups.users.display.cutoff") == null) {
						propertyCache.put("ui.groups.users.display.cutoff", value);
					}
				}
			}
		}
		
		return value.intValue();
	}
	
	public static int getDropdownDisplayCutoff() {
		// Uses the same caching and -1 fallback as getUsersDisplayCutoff, for its own property.
		Integer value = (Integer)propertyCache.get("ui.dropdown.display.cutoff");
		
		if (value == null) {
			int i = -1;
			
			String prop = System.getProperty("ui.dropdown.display.cutoff");
			
			try {
				i = Integer.parseInt(prop);
			}
			catch (NumberFormatException nfe) {
				LOG.error("HtmlUtils.getDropdownDisplayCutoff: unable to parse " + 
						"ui.dropdown.display.cutoff" + " property; property value was [" + 
						(prop != null ? prop : "") + "].  Value set to -1");
			}	
								
			value = new Integer((i < 0 ? -1 : i));
			
			if (propertyCache.get("ui.dropdown.display.cutoff") == null) {
				synchronized(propertyCacheMutex) {
					if (propertyCache.get("ui.dropdown.display.cutoff") == null) {
						propertyCache.put("ui.dropdown.display.cutoff", value);
					}
				}
			}
		}
		
		return value.intValue();
	}
	
	
	/**
	 * Pulls all ui.text.resource* system properties into the property cache, to be returned by 
	 * getTextResource(String resourceID).
	 */
	private static void loadTextResources() {
		// This is checked again inside the lock so that concurrent first callers load only once.
		if (propertyCache.get(TEXT_RESOURCES_LOAD_STATE) == null) {
			synchronized(propertyCacheMutex) {
				if (propertyCache.get(TEXT_RESOURCES_LOAD_STATE) == null) {
					Properties props = System.getProperties();
					String key = null;
					String value = null;
					int index = -1;
					
					// Find all keys that start with "ui.text.resource."
					for (Enumeration e = props.propertyNames(); e.hasMoreElements(); ) {
						key = ((String)e.nextElement());
						
						if (key.startsWith(TEXT_RESOURCE_PROPERTY_PREFIX)) {
							value = props.getProperty(key);
							
							// Use lowercase key...
							key = key.toLowerCase();
							
							// Store key properties; store key
							propertyCache.put(key, value);
							
							// Store key.properties without prefix; users can choose how to refer to UI text
							key = key.substring(TEXT_RESOURCE_PROPERTY_PREFIX.length());
							// Each resource is stored twice, so "ui.text.resource.system.title"
							// can also be found as "system.title".
							propertyCache.put(key, value);
						}
					}

					// The defaults only fill IDs that no system property supplied.
					if (propertyCache.get(END_USER_PAGE_TITLE) == null ) {
						propertyCache.put(END_USER_PAGE_TITLE, "Main View");
					}
					
					if (propertyCache.get(ADMIN_PAGE_TITLE) == null ) {
						propertyCache.put(ADMIN_PAGE_TITLE, "Vignette Portal Administrator");
					}
					
					if (propertyCache.get(ADMIN_TITLE) == null ) {
						propertyCache.put(ADMIN_TITLE, "Server Administrator");
					}
					
					if (propertyCache.get(END_USER_HOME_VIEW) == null ) {
						propertyCache.put(END_USER_HOME_VIEW, "Main View");
					}
					
					if (propertyCache.get(END_USER_HOME_VIEW_POSSESSIVE) == null ) {
						propertyCache.put(END_USER_HOME_VIEW_POSSESSIVE, "My Main View");
					}
					
					if (propertyCache.get(END_USER_GENERIC_VIEW) == null ) {
						propertyCache.put(END_USER_GENERIC_VIEW, "site");
					}
					
					if (propertyCache.get(SYSTEM_TITLE) == null ) {
						propertyCache.put(SYSTEM_TITLE, "Vignette Portal");
					}
					
					if (propertyCache.get(VAB_TITLE) == null ) {
						propertyCache.put(VAB_TITLE, "Vignette Application Builder");
					}
					
					// The marker is written last. Once it is set, the load never runs again, so
					// system properties changed later are not picked up. If the load throws before
					// this point, the next call tries again.
					propertyCache.put(TEXT_RESOURCES_LOAD_STATE, new Boolean(true));
				}
			}
		}
	}
	
	
	/**
	 * Looks up and returns value for UI text resource.
	 * @param resourceID String representing ID of text resource to be looked up.
	 * @return UI text resource associated with resourceID, or null if not found
	 */
	public static String getTextResource(String resourceID) {
		if (resourceID == null) {
			throw new IllegalArgumentException("HtmlUtils.getTextResource: resourceID parameter was null!");
		}
		
		loadTextResources();
		
		String resource = (String)propertyCache.get(resourceID);
		
		if (resource == null) {
			LOG.error("HtmlUtils.getTextResource: unable to locate text resource for resourceID [" + 
					resourceID + "]!");
		}
		
		return resource;
	}
	
	/**
	 * Builds query string from instruction (e.g., ?d=0) and values in parameters HashMap.
	 * @param parameters HashMap containing key/value pairs, where key is parameter name;
	 * value will be either String, String[], or Collection.
	 * @param queryInstruction Query instruction String, such as ?d=0 
	 * @return newly constructed query string including "?" and "&" as necessary
	 */
	public static String buildQueryString(Map parameters, String queryInstruction) {
		// Returns null only when there is neither an instruction nor any parameter. Without an
		// instruction, the string starts with "?d=0".
		if (queryInstruction == null && (parameters == null || parameters.size() == 0)) {
			return null;
		}
		
		StringBuffer queryString = new StringBuffer(500);
		
		if (queryInstruction != null) {
			queryString.append(queryInstruction);
		}
		else {
			queryString.append("?d=0");
		}
		
		if (parameters != null && !(parameters.isEmpty())) {
			String key = null;
			Object value = null;
			
			String[] strValues = null;
			Collection colValues = null;
			Iterator valueIt = null;
			Map.Entry nextEntry = null;
			for (Iterator i = parameters.entrySet().iterator(); i.hasNext(); ) {
				nextEntry = (Map.Entry)i.next();
				
				key = (String)nextEntry.getKey();
				value = nextEntry.getValue();

				if (value != null) {
					// Null values and blank strings are left out. Names are appended as given;
					// only values are URL-encoded.
					if (value instanceof String && ((String)value).trim().length() > 0) {
						queryString.append("&").append(key).append("=").append(com.ixrotia.common.WebUtils.encodeURL((String)value));
					}
					else if (value instanceof String) {
						// blank string; don't add '&x=' to query string (no value)
					}
					else if (value instanceof String[]) {
						strValues = (String[])value;
						
						// Arrays and collections repeat the name once per element, giving one
						// "&name=value" pair each. Collection elements must be Strings.
						for (int ii = 0; ii < strValues.length; ii++) {
							queryString.append("&").append(key).append("=").append(com.ixrotia.common.WebUtils.encodeURL(strValues[ii]));
						}
					}
					else if (value instanceof Collection) {
						colValues = (Collection)value;
						valueIt = colValues.iterator();
						
						while (valueIt.hasNext()) {
							queryString.append("&").append(key).append("=").append(com.ixrotia.common.WebUtils.encodeURL((String)valueIt.next()));
						}
					}
					else {
						// A value of any other type is logged and left out.
						HtmlUtils.LOG.warning("HtmlUtils.buildQueryString: Unexpected type, " + value.getClass().getName() + 
								", for value associated with key, " + key + ".");
					}
				}
			}
		}
		
		return queryString.toString();
	}
	
	/**
	 * Builds query string from initial query string (e.g., ?d=0) followed by all
	 * parameters in the request.
	 * @param request ServletRequest used to retrieve parameters and their values
	 * @param queryInstruction Query instruction String, such as ?d=0
	 * @return newly constructed query string including "?" and "&" as necessary
	 */
	public static String buildQueryStringFromRequest(HttpServletRequest request, String queryInstruction) {
		if (queryInstruction == null && request == null) {
			return null;
		}
		
		Map parameters = new HashMap();
		
		// Add all parameters from request...
		String paramName = null;
		Enumeration paramValues = null;
		
		for (Enumeration en = RequestUtils.getParameterNames(request); en.hasMoreElements(); ) {
			paramName = (String)en.nextElement();
			
			paramValues = RequestUtils.getParameterValues(request, paramName);
			
			// Every value goes into a list so that buildQueryString writes one pair per value. The
			// collection branch does not skip blanks, so an empty request value still appears as
			// "&name=".
			if (paramValues != null) {
				LinkedList valueList = new LinkedList();
				
				while (paramValues.hasMoreElements()) {
					valueList.add(paramValues.nextElement());
				}
				
				parameters.put(com.ixrotia.common.WebUtils.encodeURL(paramName), valueList);
			}
		}
		
		return HtmlUtils.buildQueryString(parameters, queryInstruction);
	}
	
	/**
	 * Returns query string with additional parameter
	 * @param queryString
	 * @param parameterName
	 * @param parameterValue
	 * @return
	 */
	public static String addParameter(StringBuffer queryString, String parameterName, String parameterValue) {
		if (queryString != null && parameterName != null && parameterValue != null) {
			// Appends to the caller's buffer in place. The string must already carry its
			// instruction, because only '&' is added here. A null name or value leaves the buffer
			// unchanged.
			queryString.append("&").append(parameterName).append("=").append(com.ixrotia.common.WebUtils.encodeURL(parameterValue));
		}
		return (queryString != null ? queryString.toString() : null);
	}
	
	/**
	 * Returns query string with additional parameter
	 * @param queryString
	 * @param parameterName
	 * @param parameterValue
	 * @return
	 */
	public static String addParameter(String queryString, String parameterName, String parameterValue) {
		StringBuffer buff = new StringBuffer(queryString);
		
		return HtmlUtils.addParameter(buff, parameterName, parameterValue);
	}
	
	/**
	 * Returns query string with additional parameters; assumes parameters map contains one-to-one map of keys
	 * as parameter names to Strings for values
	 * @param queryString
	 * @param parameters Map containing parameters
	 * @return
	 */
	public static String addParameters(StringBuffer queryString, Map parameters) {
		if (queryString != null && parameters != null) {
			String parameterName = null;
			
			for (Iterator i = parameters.keySet().iterator(); i.hasNext(); ) {
				parameterName = (String)i.next();
				
				// The values must be Strings; a null value is skipped by addParameter.
				addParameter(queryString, parameterName, (String)parameters.get(parameterName));
			}
		}
		return (queryString != null ? queryString.toString() : null);
	}
	
	/**
	 * Returns query string with additional parameters; assumes parameters map contains one-to-one map of keys
	 * as parameter names to Strings for values
	 * @param queryString
	 * @param parameters Map containing parameters
	 * @return
	 */
	public static String addParameters(String queryString, Map parameters) {
		StringBuffer buff = new StringBuffer(queryString);
		
		return HtmlUtils.addParameters(buff, parameters);
	}
	
	/**
	 * Replaces value of parameter in query string with new value; if parameter does not exist in
	 * query string, then parameter and new value will be added to query string.
	 * @param queryString
	 * @param parameterName
	 * @param newParameterValue
	 * @return
	 */
	public static String replaceParameterValue(StringBuffer queryString, String parameterName, String newParameterValue) {
		if (queryString != null && parameterName != null && newParameterValue != null) {
			String tmp = queryString.toString();
			int index = -1;
			
			// Replace...
			index = tmp.indexOf(new StringBuffer("?").append(parameterName).append("=").toString());
			
			if (index == -1) {
				index = tmp.indexOf(new StringBuffer("&").append(parameterName).append("=").toString());
			}
			
			if (index != -1) {
				// Skips the leading '?' or '&' and the '=' after the name. For "?d=0&a=1" and name
				// "a", index is 4, so the replacement spans 7 to 8 and covers just "1". Only the
				// first match is replaced.
				int startReplace = index + parameterName.length() + 2;
				int endReplace = tmp.indexOf("&", startReplace);
				
				endReplace = (endReplace > -1 ? endReplace : tmp.length());
				
				queryString.replace(startReplace, endReplace, com.ixrotia.common.WebUtils.encodeURL(newParameterValue));
			}
			else {
				HtmlUtils.addParameter(queryString, parameterName, newParameterValue);
			}
		}
		
		return (queryString != null ? queryString.toString() : null);
	}
	
	/**
	 * Replaces value of parameter in query string with new value; if parameter does not exist in
	 * query string, then parameter and new value will be added to query string.
	 * @param queryString
	 * @param parameterName
	 * @param newParameterValue
	 * @return
	 */
	public static String replaceParameterValue(String queryString, String parameterName, String newParameterValue) {
		StringBuffer buff = new StringBuffer(queryString);
		
		return HtmlUtils.replaceParameterValue(buff, parameterName, newParameterValue);
	}
	
	/**
	 * Removes parameter from query string.  New query string may be void of any parameters 
	 * (query string is just instruction, such as ?d=0.)
	 * @param queryString
	 * @param parameterName
	 * @return
	 */
	public static String removeParameter(StringBuffer queryString, String parameterName) {
		if (queryString != null && parameterName != null) {
			String tmp = queryString.toString();
			int index = -1;
			
			index = tmp.indexOf(new StringBuffer("?").append(parameterName).append("=").toString());
			
			if (index != -1) {
				int startDelete = index;
				// The end stops before the next '&', so that separator stays and now starts the
				// following parameter.
				int endDelete = tmp.indexOf("&", startDelete + parameterName.length() + 2);
				
				endDelete = (endDelete > -1 ? endDelete : tmp.length());
				
				queryString.delete(startDelete, endDelete);
				// Deleting the first parameter would also remove the '?', so "?d=0" takes its
				// place: "?x=1&a=2" without x becomes "?d=0&a=2".
				queryString.insert(startDelete, "?d=0");
			}			
			else {
				index = tmp.indexOf(new StringBuffer("&").append(parameterName).append("=").toString());
				
				if (index != -1) {
					int startDelete = index;
					// Deletes from this '&' up to the next one. For "?d=0&a=2&b=3" and name "a",
					// the range is 4 to 8 and the result is "?d=0&b=3". Only the first match is
					// removed.
					int endDelete = tmp.indexOf("&", startDelete + parameterName.length() + 2);
					
					endDelete = (endDelete > -1 ? endDelete : tmp.length());
					
					queryString.delete(startDelete, endDelete);					
				}
			}
		}		
		return (queryString != null ? queryString.toString() : null);
	}
	
	/**
	 * Removes parameter from query string.  New query string may be void of any parameters 
	 * (query string is just instruction, such as ?d=0.)
	 * @param queryString
	 * @param parameterName
	 * @return
	 */
	public static String removeParameter(String queryString, String parameterName) {
		StringBuffer buff = new StringBuffer(queryString);
		
		return HtmlUtils.removeParameter(buff, parameterName);
	}
	
	/**
	 * Writes string to webpage followed by a line break. Swallows any IOException.
	 * @param out JspWriter to write output to
	 * @param s String to be output
	 */
	public static void println(JspWriter out, String s) {
		// Writes s, then "<BR>", then the newline that print adds.
		HtmlUtils.print(out, new StringBuffer().append(s).append("<BR>").toString());
	}
	
	/**
	 * Writes string to webpage. Swallows any IOException.
	 * @param out JspWriter to write output to
	 * @param s String to be output
	 */
	public static void print(JspWriter out, String s) {
		try {
			// An IOException is ignored, so output to a closed writer is lost without notice.
			out.print(new StringBuffer().append(s).append("\n").toString());
		}
		catch (IOException e) { ; } 
		
	}
	
	/**
	 * Used to obtain SimpleDateFormat using DateFormat.SHORT and default Locale;
	 * a two-digit 'yy' year in the pattern is expanded to 'yyyy'.  
	 * @return
	 */
	public static SimpleDateFormat getStandardDateFormatInstance() {
		return HtmlUtils.getStandardDateFormatInstance(Locale.getDefault());
	}
	
	/**
	 * Used to obtain SimpleDateFormat using DateFormat.SHORT and the given Locale;
	 * a two-digit 'yy' year in the pattern is expanded to 'yyyy'.  
	 * @return
	 */
	public static SimpleDateFormat getStandardDateFormatInstance(Locale locale) {
		int format = DateFormat.SHORT;
		// The cast relies on the JDK returning a SimpleDateFormat for this style. Each call gets
		// its own instance.
		SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateInstance(format, locale);
		
		String pattern = sdf.toPattern();
		
		// Widens a two-digit year so dates are read and printed with four digits; for example,
		// "M/d/yy" becomes "M/d/yyyy". A pattern that already has "yyyy" is left as it is.
		if (pattern.indexOf("yyyy") == -1) {
			pattern = StringUtils.replaceNext(pattern, "yy", "yyyy", 0);
			sdf.applyPattern(pattern);
		}
		
		// Strict parsing rejects out-of-range fields, such as day 30 of February, instead of
		// rolling them into the next month.
		sdf.setLenient(false);
		
		return sdf;
	}
	
	/**
	 * @return UID for text resources keys 
	 */
	public static String getTextResourcesUID() {
		return "TextResources";
	}
	
	/**
	 * Some portal servlets are used to admin more than one type of portal element.  This method
	 * returns the component type passed in the request; if none was passed, the 
	 * first shareable component type is returned. 
	 * @param request Request passed to servlet
	 * @return non-null component type
	 */
	public static String getComponentType(HttpServletRequest request) {
		String componentType = RequestUtils.getParameter(request, "epi_component_type");
		
			if (componentType == null) {
				// Falls back to the first shareable type, so the result is never null as long as
				// that array is not empty and its first entry is set.
				componentType = ElementUtils.SHAREABLE_COMPONENT_TYPES[0];
			}
		
		return componentType;
	}
}
