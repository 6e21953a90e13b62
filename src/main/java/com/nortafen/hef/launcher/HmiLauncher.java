/*
 * Builds request URLs for an external image service, asks it whether a patient has studies, and
 * writes the logout URLs and HTML/JavaScript that close viewer sessions. Static factories cache
 * one instance per HTTP or portlet session. Constructors fill the fields from site preferences or
 * portlet preferences and then call init. getQueryUrl builds the arguments and encrypts them when
 * the site has a key; getUrl records each base URL it hands out so getLogoutUrls can later target
 * every one. The static mSiteId and mPreferences are shared by all instances and overwritten by
 * constructors and factories.
 */
package com.nortafen.hef.launcher;

import com.nortafen.hef.context.HPPContext;
import com.nortafen.hef.html.JavascriptUtil;
import com.nortafen.hef.portal.PortalInfo;
import com.nortafen.hef.portlet.HEFPreferencesDataObject;
import com.nortafen.hef.util.AesEncrypter;
import com.nortafen.hef.util.Base64Coder;
import com.nortafen.hef.util.HEFStringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpSession;

public class HmiLauncher {

	public static final String SHOW_STUDY_FUN = "ShowStudy";
	public static final String QUERY_PATIENT_FUN = "QueryPatient";
	public static final String LOGOUT_FUN = "Logout";
	public static final String URL_SESSION_NAME = "HmiActionURL";
	public static final String DEFAULT_SYSTEM_ID = "hmi";
	public static final String DEFAULT_USER_ID = "wso";
	public static final int KEY_SIZE = 256;

	public static final String DEMOGRAPHICS_WITH_MEDICAL_IMAGES_FOLDER_PATH = "/bean/shared/demographics_with_medical_images";

	public static final String DISPLAY_HMI_IMAGE_LINK_NAME = "display_hmi_image_link_default";
	public static final String HMI_WEB_SERVER_URL_NAME = "hmi_web_server_URL";
	public static final String HMI_USER_ID_NAME = "hmi_user_id";
	public static final String HMI_FACILITY_NAME = "hmi_facility";

	public static final String HMI_KEY = "hmi_key";
	public static final String HMI_KILL_SWITCH_NAME = "hmi_kill_switch";

	/**
	 * Kill switch modes as stored in site preferences: forceful writes the OCX window-closing
	 * calls, graceful writes the hmiLogout call, and both writes both.
	 */
	public static final int KILL_DISABLED = 0;
	public static final int KILL_FORCEFUL = 1;
	public static final int KILL_GRACEFUL = 2;
	public static final int KILL_BOTH = 3;

	// the descriptions that can be used for displaying values
	// to the user.  the int value will correspond to the index
	// of the value in this String array
	public static final String HMI_KILL_SWITCH[];
	static {
		// Indexed by the KILL_* values, so the length of 4 must cover KILL_BOTH = 3; a new mode
		// needs a larger array.
		HMI_KILL_SWITCH = new String[4];
		HMI_KILL_SWITCH[KILL_DISABLED] = "Disabled";
		HMI_KILL_SWITCH[KILL_FORCEFUL] = "Forceful";
		HMI_KILL_SWITCH[KILL_GRACEFUL] = "Graceful";
		HMI_KILL_SWITCH[KILL_BOTH] = "Graceful, then Forceful";
	}

	/**
	 * Separates the fields of the service reply. String.split reads it as a regex, but plain
	 * hyphens have no special meaning there.
	 */
	static final String DELIMITER = "-----";
	static final String NORMAL = "NORMAL";
	static final String SESSION_NAME="HmiLauncher";
	/**
	 * URL config format: entries split by ';', each entry "key,url", for example "F1,urlA;F2,urlB"
	 * maps F1 to urlA and F2 to urlB.
	 */
	static final String HMI_URL_CONFIG_DELIMITER1 = ";";
	static final String HMI_URL_CONFIG_DELIMITER2 = ",";
	static final String TRUE = "true";
	static final String FALSE = "false";

	private boolean mDisplayLink = false;
	private String mUrlConfig;
	/**
	 * Null means a single URL, held in mUrlConfig, serves every key.
	 */
	private Map mUrlMap;
	private String mUserId;
	private String mFacility;
	/**
	 * Every base URL returned by getUrl, each kept once, later used to build logout URLs.
	 */
	private HashSet mRequestUrls = new HashSet();
	private byte[] mEncrypt;
	/**
	 * Static, so it is shared by every instance. Each site-aware constructor overwrites it, and
	 * the no-argument getEncryptKey reads whichever site was set last.
	 */
	private static String mSiteId = "hpp";
	/**
	 * Copies the static site at construction time; the constructors that take a siteId overwrite
	 * it afterwards.
	 */
	private String mSite = mSiteId;
	private static PortletPreferences mPreferences;

	protected static Logger mLogger = Logger.getLogger(HmiLauncher.class.getName());

	public HmiLauncher(boolean displayLink, String urlConfig, String userId, String facility) {
		// getEncryptKey() reads the static site, so the key comes from whichever site a
		// constructor set last.
		init(displayLink, urlConfig, userId, facility, getKillSwitch(), getEncryptKey());
	}

	public HmiLauncher(String userId) {
		mLogger.log(Level.SEVERE, "Do not call HmiLauncher using (String userId) constructor! Using default of \"hpp\" for site preferences!", new Throwable());
		mSite = "hpp";
		// Fields are filled from the preferences before init, and a preference user id wins; the
		// argument is used only when that preference is empty.
		getHmiSitePreferences("hpp");
		if (mUserId == null || mUserId.trim().equals(""))
			mUserId = userId;
		init(mDisplayLink, mUrlConfig, mUserId, mFacility, getKillSwitch(), getEncryptKey(mSite));
	}

	public HmiLauncher(boolean displayLink, String urlConfig, String userId, String facility, int killSwitch, byte[] encrypt)
	{
		// Kill switch and key come from the caller, so nothing is read from site preferences here.
		init(displayLink, urlConfig, userId, facility, killSwitch, encrypt);
	}

	public HmiLauncher(String userId, String siteId) {
		// Also changes the static site seen by every later no-argument getEncryptKey call and by
		// new instances.
		mSiteId = siteId;
		mSite = siteId;
		getHmiSitePreferences(siteId);
		if (mUserId == null || mUserId.trim().equals(""))
			mUserId = userId;
		if (mUserId == null)
			mUserId = "";
		init(mDisplayLink, mUrlConfig, mUserId, mFacility, getKillSwitch(), getEncryptKey(mSite));
	}

	public HmiLauncher(String userId, PortletPreferences pref, String siteId)
	{
		mSiteId = siteId;
		mSite = siteId;
		mPreferences = pref;

		// Only "true", in any case, turns the link on; any other stored value leaves it off.
		String displayLinkPref = pref.getValue(DISPLAY_HMI_IMAGE_LINK_NAME, FALSE);
		boolean displayLink = false;

		if (TRUE.equalsIgnoreCase(displayLinkPref))
			displayLink = true;

		String urlConfig = pref.getValue(HMI_WEB_SERVER_URL_NAME, "");
		// Guards against a stored null, since parseConfig calls indexOf on the config.
		if (urlConfig == null) urlConfig = "";

		String userIdPref = pref.getValue(HMI_USER_ID_NAME, null);
		// A non-empty user id preference replaces the argument.
		if (userIdPref != null && userIdPref.length() > 0)
			userId = userIdPref;

		String facility = pref.getValue(HMI_FACILITY_NAME, null);

		// Kill switch and key still come from the site preferences of siteId, not from pref.
		init(displayLink, urlConfig, userId, facility, getKillSwitch(), getEncryptKey(mSite));
	}

	/**
	 *
	 * @param session HTTP session (should not be null)
	 * @param pref portlet preferences
	 * @return HmiLauncher
	 */
	public static HmiLauncher getHmiLauncher(HttpSession session, PortletPreferences pref) {
		// Overwrites the static preferences shared by all instances.
		mPreferences = pref;
		HPPContext hppConext;
		String msg;
		String userId = null;

		try {
			hppConext = HPPContext.getHPPContext(session);
			// Any failure while reading the user id is logged, and the default user is used below.
			userId = hppConext.getUserId(DEFAULT_SYSTEM_ID);
		} catch (Exception e) {
			msg = "Failure getting HMI userId from HPPContext.";
			mLogger.log(Level.SEVERE, msg, e);
		}

		// Force to use the default user wso when there are no hmi user id and password defined yet.
		if (userId == null) {
			userId = DEFAULT_USER_ID;
		}

		return getHmiLauncher(session, pref, userId);
	}

	public static HmiLauncher getHmiLauncher(HttpSession session, PortletPreferences pref, String userId) {
		mPreferences = pref;
		// A cached instance is returned unchanged, so later calls with other preferences or user
		// ids have no effect on it.
		HmiLauncher instance = (HmiLauncher) session.getAttribute(SESSION_NAME);

		if (instance == null) {
			String siteId = null;
			try {
				siteId = PortalInfo.getPortalInfo(session).getSiteId();
			} catch(Exception e) {
				mLogger.fine("PortalInfo is null, using hpp as default site");
			}
			if (siteId != null) {
				instance = new HmiLauncher(userId, pref, siteId);
				// Only an instance with a known site is cached; the "hpp" fallback is rebuilt on
				// every call.
				session.setAttribute(SESSION_NAME, instance);
			} else {
				mLogger.fine("PortalInfo.getSiteId() is null, using hpp as default site");
				instance = new HmiLauncher(userId, pref, "hpp");
			}
		}
		return instance;
	}

	public static HmiLauncher getHmiLauncher(HttpSession session) {
		HPPContext hppConext;
		String msg;
		String userId = null;

		try {
			hppConext = HPPContext.getHPPContext(session);
			userId = hppConext.getUserId(DEFAULT_SYSTEM_ID);
		} catch (Exception e) {
			msg = "Failure getting HMI userId from HPPContext.";
			mLogger.log(Level.FINE, msg, e);
		}

		// Force to use the default user wso when there are no hmi user id and password defined yet.
		if (userId == null) {
			userId = DEFAULT_USER_ID;
		}

		return getHmiLauncher(session, userId);
	}

	public static HmiLauncher getHmiLauncher(PortletSession session) {
		HPPContext hppConext;
		String msg;
		String userId = null;
		HmiLauncher hmi = null;

		try {
			hppConext = HPPContext.getHPPContext(session);
			userId = hppConext.getUserId(DEFAULT_SYSTEM_ID);
		} catch (Exception e) {
			msg = "Failure getting HMI userId from HPPContext.";
			mLogger.log(Level.FINE, msg, e);
		}

		// Force to use the default user wso when there are no hmi user id and password defined yet.
		if (userId == null) {
			userId = DEFAULT_USER_ID;
		}

		hmi = getHmiLauncher(session, userId);

		return hmi;
	}

	public static HmiLauncher getHmiLauncher(PortletSession session, String userId) {
		// Application scope lets other portlets of the same application in this user session share
		// the instance.
		HmiLauncher instance = (HmiLauncher) session.getAttribute(SESSION_NAME, PortletSession.APPLICATION_SCOPE);
		if (instance == null) {
			String siteId = null;
			try {
				siteId = PortalInfo.getPortalInfo(session).getSiteId();
			} catch(Exception e) {
				mLogger.fine("PortalInfo is null, using hpp as default site");
			}
			if (siteId != null) {
				// Unlike the preference-based factory, this path loads everything from site
				// preferences.
				instance = new HmiLauncher(userId, siteId);
				session.setAttribute(SESSION_NAME, instance, PortletSession.APPLICATION_SCOPE);
			} else {
				mLogger.fine("PortalInfo.getSiteId() is null, using hpp as default site");
				instance = new HmiLauncher(userId, "hpp");
			}
		}
		return instance;
	}

	public static HmiLauncher getHmiLauncher(HttpSession session, String userId) {
		HmiLauncher instance = (HmiLauncher) session.getAttribute(SESSION_NAME);
		if (instance == null) {
			String siteId = null;
			try {
				siteId = PortalInfo.getPortalInfo(session).getSiteId();
			} catch(Exception e) {
				mLogger.fine("PortalInfo is null, using hpp as default site");
			}
			if (siteId != null) {
				instance = new HmiLauncher(userId, siteId);
				session.setAttribute(SESSION_NAME, instance);
			} else {
				mLogger.fine("PortalInfo.getSiteId() is null, using hpp as default site");
				instance = new HmiLauncher(userId, "hpp");
			}
		}
		return instance;
	}

	protected void init(boolean displayLink, String urlConfig, String userId, String facility)
	{
		// Reads kill switch and key for this instance's own site.
		init(displayLink, urlConfig, userId, facility, getKillSwitch(), getEncryptKey(mSite));
	}

	protected void init(boolean displayLink, String urlConfig, String userId, String facility, int killSwitch, byte[] encrypt)
	{

		if (mLogger.isLoggable(Level.FINE)) {
			// only the key length is logged, never the key itself
			String msg = new StringBuffer()
				.append("displayLink = ").append(displayLink).append(", ")
				.append("urlConfig = ").append(urlConfig).append(", ")
				.append("userId = ").append(userId).append(", ")
				.append("facility = ").append(facility).append(", ")
				.append("killSwitch = ").append(killSwitch).append(",")
				.append("encrypt = ").append(encrypt == null ? "null" : "[" + encrypt.length + " bytes]").append(".")
				.toString();
			mLogger.fine(msg);
		}

		mDisplayLink = displayLink;
		// The config is parsed only when the link is on; otherwise getUrl falls back to whatever
		// mUrlConfig already holds, which stays null unless site preferences were loaded first.
		if (mDisplayLink) {
			mUrlMap = parseConfig(urlConfig);
			// A config without a usable comma yields no map. For example "urlA" gives mUrlMap null
			// and mUrlConfig "urlA", so every key maps to urlA.
			if (mUrlMap == null) {
				mUrlConfig = urlConfig;
			}
		}
		mUserId = userId;
		mFacility = facility;
		mEncrypt = encrypt;
	}

	/**
	 * Reads the kill switch mode of the current site from the site preferences.
	 */
	public int getKillSwitch(){
		// Stays KILL_DISABLED when the preference is missing or not an integer. Only the first
		// array element is read, and no range is checked: a value of 7 matches no mode, so only an
		// empty script block is written.
		int killSwitch = KILL_DISABLED;
		HEFPreferencesDataObject hpdo = new HEFPreferencesDataObject();
		HashMap map = hpdo.getSitePreferencesData(mSite);
		String[] kill_switch = (String [])map.get(HMI_KILL_SWITCH_NAME);
		try {
			if (kill_switch != null) {
				killSwitch = Integer.parseInt(kill_switch[0]);
			}
		} catch (Exception e) {}
		return killSwitch;
	}

	/**
	 * Get HMI Encrypt Key of the current site.
	 */
	public static byte[] getEncryptKey(){
		// The static site may belong to a different launcher than the caller's.
		return getEncryptKey(mSiteId);
	}

	private static byte[] getEncryptKey(String siteId){
		HEFPreferencesDataObject hpdo = new HEFPreferencesDataObject();
		HashMap map = hpdo.getSitePreferencesData(siteId);
		String[] encryptKey = null;
		String dcdKey = null;
		byte[] encryptionKey = null;
		try{
			encryptKey = (String [])map.get(HMI_KEY);
			if (encryptKey != null) {
				// The key is stored URL-encoded, and ISO-8859-1 maps each character 0 to 255 to
				// one byte; for example "%01%FF" decodes to the two bytes 0x01 and 0xFF.
				dcdKey = encryptKey[0].toString();
				// If decoding fails, the key stays null and callers send plain-text arguments.
				// getBytes uses the same charset as the decoding.
				encryptionKey = URLDecoder.decode(dcdKey,"ISO-8859-1").getBytes("ISO-8859-1");
			}
		}catch(Exception e){
			// The logged length is 0 whenever the failure happens before the key is assigned.
			mLogger.log(Level.SEVERE, "getEncryptKey site: " + siteId + " encryptionkey.length: " + (encryptionKey == null ? 0 : encryptionKey.length), e);
		}

		return encryptionKey;
	}

	public boolean getDisplayLink() {
		return mDisplayLink;
	}

	public String getUrl(String key) {
		String url = null;
		// A single-URL config ignores the key and returns the same URL for every facility.
		if (mUrlMap == null) {
			url = mUrlConfig;
		} else {
			url = (String)mUrlMap.get(key);
		}
		if (url != null) {
			// The set keeps each URL once, however often it is requested.
			mRequestUrls.add(url);
		} else {
			String msg = new StringBuffer()
				.append("HMI URL not found for key '").append(key).append("'.")
				.toString();
			// A missing URL is logged with a stack trace and returned as null; callers append it,
			// so the URL they build starts with "null".
			mLogger.log(Level.SEVERE, msg, new Exception(msg));
		}

		return url;
	}

	protected Map parseConfig(String config) {
		Map map = null;
		// A comma is required after the first character, or no map is built.
		if (config.indexOf(HMI_URL_CONFIG_DELIMITER2) > 0) {
			try {
			    map = new HashMap();
			    StringTokenizer tokenizer1 = new StringTokenizer(config, HMI_URL_CONFIG_DELIMITER1);
			    while (tokenizer1.hasMoreTokens()) {
					// Each entry needs a key and a URL. An entry without a comma makes the second
					// nextToken throw; this is logged, and entries already read stay in the
					// returned map because it was created before parsing.
					StringTokenizer tokenizer2 = new StringTokenizer(tokenizer1.nextToken(), HMI_URL_CONFIG_DELIMITER2);
					String key = tokenizer2.nextToken().trim();
					map.put(key, tokenizer2.nextToken().trim());
			    }
			} catch(Exception e) {
			    String msg = new StringBuffer()
				.append("Failed parsing config  '").append(config).append("'.")
				.toString();
			    mLogger.log(Level.SEVERE, msg, e);
			}
		}
		return map;
	}

	public boolean isImageAvailable(String facilityContextCode, String patientPublicID, String accession) {
		boolean isImageAvailable = false;
		// Builds the same encrypted QueryPatient request that getQueryUrl uses for any function.
		String queryUrl = getQueryUrl(QUERY_PATIENT_FUN, facilityContextCode, patientPublicID, accession);

		// Uses the same facility override as getQueryUrl, so the facility echoed in the reply can
		// be compared.
		String facility = facilityContextCode;
		if (mFacility != null) {
			facility = mFacility;
		}

		// Null when connecting fails. Then getInputStream throws and is caught, returnSettings
		// stays null, startsWith throws in the second try, and the result is false.
		URLConnection conn = getConnection(queryUrl);

		String returnedLine = null;
		BufferedReader in = null;
		StringBuffer sb= new StringBuffer();
		String returnSettings = null;

		try {
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			while( (returnedLine = in.readLine()) != null) {
				sb.append(returnedLine.trim());
			}
			returnSettings = sb.toString().trim();
		} catch (Exception ex) {
			mLogger.log(Level.SEVERE, "Failed reading/parsing return from HMI function call.", ex);
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) {}
			}
		}

		try {
			if (returnSettings.startsWith("ERROR")) {
				throw new Exception(returnSettings);
			} else if (returnSettings.equals("")) {
				throw new Exception("the returned string is empty.");
			}

			// The reply is split on the whole DELIMITER string. For example
			// "NORMAL-----QueryPatient-----wso-----123-----F1-----2" gives six fields and a count
			// of 2.
			String[] tokens = returnSettings.split(DELIMITER);
			// Holds exactly six fields. A reply with more fields overruns the array, and a reply
			// with fewer leaves nulls that the checks below reject; both end in false.
			String settings[] = new String[6];
			int i = 0;
			while(i < tokens.length) {
				settings[i] = tokens[i].trim();
				i++;
			}

			int totalStudies = -1;

			// The reply must echo the status, function, user, patient and facility, ignoring case,
			// before its count is believed.
			if (
				settings[0] == null || !settings[0].equalsIgnoreCase(NORMAL) ||
				settings[1] == null || !settings[1].equalsIgnoreCase(QUERY_PATIENT_FUN) ||
				settings[2] == null || !settings[2].equalsIgnoreCase(mUserId) ||
				settings[3] == null || !settings[3].equalsIgnoreCase(patientPublicID) ||
				settings[4] == null || !settings[4].equalsIgnoreCase(facility)
				) {
				throw new Exception("The returned query paremeters don't match the inputs.");
			}
			// Without a sixth field the count stays -1, so the result is false.
			if (settings[5] != null) {
				totalStudies = Integer.parseInt(settings[5]);
			}
			// A count of zero or less means no images. A non-numeric count throws
			// NumberFormatException, which is caught, so the result is false.
			if (totalStudies > 0) {
				isImageAvailable = true;
			}
		} catch(Exception e) {
			mLogger.log(Level.SEVERE, "Unexpected return from HMI function call.", e);
		}
		return isImageAvailable;
	}

	/**
	 * Builds one logout URL per base URL this session's launcher has handed out, all carrying the
	 * same "fun=Logout" argument, encrypted when the site has a key. The array is empty if no URL
	 * has been requested yet.
	 */
	public static String[] getLogoutUrls(HttpSession session) {
		String[] logoutUrls = null;
		HmiLauncher instance = null;
		String funORarg = "?";
		String eUrl = null;
		String urlArgs = "fun=" + LOGOUT_FUN;
		String urlString = null;
		String eStr = null;
		AesEncrypter aes = null;
		byte[] key = null;
		int i = 0;

		instance = getHmiLauncher(session);

		// Check if the hmi instance exists first.
		if (instance != null) {
			// The key is read again here, from the site of this launcher.
			key = getEncryptKey(instance.mSite);

			// Without an encryption key the arguments are sent in plain text, without the "arg" attribute.
			if (key == null || key.length == 0) {
				eUrl = urlArgs;
			} else {
				funORarg = "?arg=";
				aes = new AesEncrypter(key);
				eStr = aes.encrypt2(urlArgs);
				try {
					eUrl = Base64Coder.encode(eStr);
				} catch (RuntimeException e) {
					mLogger.log(Level.SEVERE, "Base64 encode failed", e);
				}
			}

			// HashSet iteration order is unspecified, so the order of the URLs is not fixed.
			logoutUrls = new String[instance.mRequestUrls.size()];
			Iterator iter = instance.mRequestUrls.iterator();
			while (iter.hasNext()) {
				urlString = (String)iter.next();
				urlString = new StringBuffer()
					.append(urlString)
					.append(funORarg).append(eUrl)
					.toString();
				mLogger.fine(new StringBuffer().append("HMI logout URL: ").append(urlString).toString());
				logoutUrls[i++] = urlString;
			}
		}

		return logoutUrls;
	}

	/**
	 * Caching is turned off so each query reaches the server. Any failure is logged and null is
	 * returned, which isImageAvailable turns into false.
	 */
	protected static URLConnection getConnection(String queryUrl) {
		URLConnection conn = null;

		try {
			conn = new URL(queryUrl).openConnection();

			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.connect();
		} catch (Exception e) {
			mLogger.log(Level.SEVERE, "Failed creating connection to HMI.", e);
		}

		return conn;
	}

	public String getShowStudyUrl(String facilityContext, String patientPublicID, String accession) {
		return getQueryUrl(SHOW_STUDY_FUN, facilityContext, patientPublicID, accession);
	}

	public String getQueryUrl(String fun, String facilityContext, String patientPublicID, String accession) {
		String facility = facilityContext;
		String patientIdString = null;
		String eUrl = null;
		String urlArgs = null;
		String funORarg = null;

		byte[] key = null;

		String eStr = null;
		String queryUrl = null;
		AesEncrypter aes = null;

		if (mFacility != null) {
			facility = mFacility;
		}

		// When the system property hmi.no.mrn is set to any value, the patient id parameter is
		// left out.
		patientIdString = System.getProperty("hmi.no.mrn") == null ?
			new StringBuffer().append("&forPatientPublicID=").append(HEFStringUtils.encode(patientPublicID)).toString() : "";

		// Patient id, facility and accession are URL encoded. The token is the current time in
		// whole seconds, with milliseconds truncated.
		urlArgs = new StringBuffer()
			.append("fun=").append(fun)
			.append("&forLoginName=").append(mUserId)
			.append(patientIdString)
			.append("&forFacilityContext=").append(HEFStringUtils.encode(facility))
			.append("&forAccession=").append(HEFStringUtils.encode(accession))
			.append("&forToken=").append(Long.toString(System.currentTimeMillis() / 1000))
			.toString();

		// For example fun ShowStudy, user wso, patient 123, facility F1 and accession A9 give
		// "fun=ShowStudy&forLoginName=wso&forPatientPublicID=123&forFacilityContext=F1&forAccession=A9&forToken="
		// plus the seconds. The login name is appended without URL encoding, unlike the other
		// values.
		funORarg = "?";
		mLogger.fine(new StringBuffer()
			.append("HMI URL args: ").append(urlArgs).toString());

		// The key is read again on each call, so a changed site key takes effect without a new
		// launcher; the stored mEncrypt is not consulted.
		key = getEncryptKey(mSite);

		// Without an encryption key the arguments are sent in plain text, without the "arg" attribute.
		if (key == null || key.length == 0) {
			eUrl = urlArgs;
		} else {
			funORarg = "?arg=";
			aes = new AesEncrypter(key);
			eStr = aes.encrypt2(urlArgs);
			try {
				eUrl = Base64Coder.encode(eStr);
			} catch (RuntimeException e) {
				mLogger.log(Level.SEVERE, "Base64 encode failed", e);
			}
		}

		// The base URL is looked up by the facilityContext argument, even when mFacility overrides
		// the facility sent in the arguments. getUrl also records this URL for logout.
		queryUrl = new StringBuffer()
			.append(getUrl(facilityContext)).append(funORarg)
			.append(eUrl)
			.toString();

		mLogger.fine(new StringBuffer().append("HMI URL Request: ").append(queryUrl).toString());

		return queryUrl;
	}

	public static String printKillSwitches(HttpSession session) {
		HmiLauncher instance = null;
		instance = getHmiLauncher(session);
		// Turns the logout URLs into JavaScript array text; the instance method skips the logout
		// call when that text equals "null".
		return instance.printKillSwitches(JavascriptUtil.toArray(getLogoutUrls(session), true));
	}

	public String printKillSwitches(String hmiLogoutUrls) {
		StringBuffer retval = new StringBuffer("");
		// Reads the mode fresh from site preferences rather than using any value passed to init.
		int killSwitch = this.getKillSwitch();

		if ((killSwitch == KILL_FORCEFUL) || (killSwitch == KILL_BOTH)) {
			// Insert KillSwitch OCX
			retval.append("<OBJECT ID=\"mckntauth\" height=\"250\" width=\"310\"\n");
			retval.append("CLASSID=\"clsid:EB29B81A-7351-4890-8BCE-58127C3545F9\"\n");
			retval.append("CODEBASE=\"/portal/applets/mckntauth.ocx#version=1,0,0,2\">\n");
			retval.append("</OBJECT>\n\n");
		}

		// The calls sit inside try/catch, so a failure in them, such as an undefined function or
		// object, is swallowed in the page.
		retval.append("<script language=\"javascript\">\n");
		retval.append("   try {\n");

		// The graceful logout is written before the forceful window closing, so the viewers get
		// their logout calls before their windows are closed.
		if (((killSwitch == KILL_GRACEFUL) || (killSwitch == KILL_BOTH)) && !hmiLogoutUrls.equals("null")) {
			// Call the javascript function hmiLogout to clear the session
			retval.append(new StringBuffer().append("        hmiLogout(").append(hmiLogoutUrls).append(");\n").toString());
		}
		if ((killSwitch == KILL_FORCEFUL) || (killSwitch == KILL_BOTH)) {
			// Close the viewer windows through the OCX
			retval.append("        mckntauth.KillWindow(\"DX View\",1000);\n");
			retval.append("        mckntauth.KillWindow(\"MI View\",1000);\n");
			retval.append("        mckntauth.KillWindow(\"Horizon Cardiology\",1000);\n");
			retval.append("        mckntauth.KillWindow(\"HorizonCardiology\",1000);\n");
		}

		retval.append("   } catch (e) {}\n");
		retval.append("</script>\n\n");

		mLogger.finest(retval.toString());
		return retval.toString();
	}

	/** Loads the HMI preferences of the given site into this launcher.
	 */
	private void getHmiSitePreferences(String siteId){
		HEFPreferencesDataObject hpdo = new HEFPreferencesDataObject();
		HashMap map = hpdo.getSitePreferencesData(siteId);
		try{
			String[]display_hmi = (String []) map.get(DISPLAY_HMI_IMAGE_LINK_NAME);
			try{
				if (display_hmi != null) {
					if (TRUE.equalsIgnoreCase(display_hmi[0]))
						mDisplayLink = true;
				}
			}catch(Exception e){}

			String[]url = (String [])map.get(HMI_WEB_SERVER_URL_NAME);
			try{
				if (url != null) {
					mUrlConfig = url[0];
				}
			}catch(Exception e){}
			String[]user_id = (String []) map.get(HMI_USER_ID_NAME);
			try{
				if (user_id != null) {
					mUserId = user_id[0];
				}
			}catch(Exception e){}
			String[]facility = (String [])map.get(HMI_FACILITY_NAME);
			try{
				if (facility != null) {
					mFacility = facility[0];
				}
			}catch(Exception e){}
		}catch(Exception ex){
			mLogger.log(Level.SEVERE, "Exception has been caught in getHmiSitePreferences() HmiLauncher "+ex.getLocalizedMessage(), ex);
		}
	}

}
