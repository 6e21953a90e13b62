/*
 * Builds request URLs for an external HMI web server, asks it over HTTP whether a patient has
 * imaging studies, and produces logout and kill-switch HTML for the portal page. The static
 * factories keep one instance per HTTP session under a session attribute, and the preferences
 * constructor reads the display flag, URL config, user and facility overrides. Every base URL
 * handed out by getUrl is remembered so that getLogoutUrls can later append a logout call to each
 * one and drop the cached instance. Query arguments are encrypted and Base64-encoded whenever the
 * preference key is nonzero. The kill switch and key are read from a static preferences field that
 * holds whichever preferences object was last passed to the factories or the preferences
 * constructor, shared by all instances.
 */
package com.nortafen.hef.portlet.launcher;

import com.nortafen.hef.context.HPPContext;
import com.nortafen.hef.html.JavascriptUtil;
import com.nortafen.hef.util.Base64Coder;
import com.nortafen.hef.util.HEFStringUtils;
import com.nortafen.hef.util.SimpleEncryption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpSession;

/**
 * HMI launcher for HPP portlets.
 */
public class PortletHmiLauncher {

    /**
     * Function names sent as the fun argument; QUERY_PATIENT_FUN is also expected back as the
     * second field of the query reply.
     */
    public static final String SHOW_STUDY_FUN = "ShowStudy";
    public static final String QUERY_PATIENT_FUN = "QueryPatient";
    public static final String LOGOUT_FUN = "Logout";
    public static final String URL_SESSION_NAME = "HmiActionURL";
    /**
     * System id passed to HPPContext.getUserId when looking up the HMI login name.
     */
    public static final String DEFAULT_SYSTEM_ID = "hmi";
    /**
     * Fallback login name used when the context lookup fails or returns null.
     */
    public static final String DEFAULT_USER_ID = "wso";
    
    // possible kill switch values
    public static final int KILL_DISABLED = 0;
    /**
     * KILL_BOTH switches on both the forceful object and the graceful logout call in
     * printKillSwitches.
     */
    public static final int KILL_FORCEFUL = 1;
    public static final int KILL_GRACEFUL = 2;
    public static final int KILL_BOTH = 3;
    
    // human readable kill switch descriptions
    public static final String HMI_KILL_SWITCH[] = new String[4]; 
    static {
        // Indexes equal the KILL_ constants, so a kill switch value of 0 to 3 selects its label
        // here.
        HMI_KILL_SWITCH[KILL_DISABLED] = "Disabled";
        HMI_KILL_SWITCH[KILL_FORCEFUL] = "Forceful";
        HMI_KILL_SWITCH[KILL_GRACEFUL] = "Graceful (req. HMI WS 10)";
        HMI_KILL_SWITCH[KILL_BOTH] = "Graceful, then forceful";
    }

    /**
     * Separator between the fields of the HMI query reply parsed in isImageAvailable.
     */
    static final String DELIMITER = "-----";
    /**
     * Status the first reply field must equal, ignoring case, for the reply to count.
     */
    static final String NORMAL = "NORMAL";
    /**
     * Session attribute under which the per-session launcher is cached and later removed.
     */
    static final String SESSION_NAME = "HmiLauncher";
    static final String HMI_URL_CONFIG_DELIMITER1 = ";";
    static final String HMI_URL_CONFIG_DELIMITER2 = ",";
    static final String TRUE = "true";
    static final String FALSE = "false";

    private boolean mDisplayLink = false;
    /**
     * Set only when the link is displayed and the config holds no key/URL pairs; then it serves as
     * the URL for every key.
     */
    private String mUrlConfig;
    /**
     * Null when the link is hidden or the config is a single URL.
     */
    private Map mUrlMap;
    private String mUserId;
    private String mFacility;
    private int mEncrypt;
    /**
     * Base URLs returned by getUrl; repeats collapse, so each server appears once in the logout
     * list.
     */
    private HashSet mRequestUrls = new HashSet();
    /**
     * Static and shared across all sessions, so each factory call or preferences constructor
     * replaces it for every instance.
     */
    private static PortletPreferences mPreferences;

    /** Logger. */
    protected static Logger mLogger = Logger.getLogger(
            PortletHmiLauncher.class.getName());

    /** Constructor. */
    public PortletHmiLauncher (boolean displayLink, String urlConfig,
        String userId, String facility, int killSwitch, int encrypt) {
        init (displayLink, urlConfig, userId, facility, killSwitch, encrypt);    
    }
    
    public PortletHmiLauncher (boolean displayLink, String urlConfig,
        String userId, String facility, int killSwitch) {
        // The key comes from the static preferences, giving 0 (no encryption) if none have been
        // set yet.
        init (displayLink, urlConfig, userId, facility, killSwitch,
            getEncryptKey());
    }
    
    public PortletHmiLauncher (String userId, PortletPreferences pref) {
        // Assigned before init below, so getKillSwitch and getEncryptKey read these preferences
        // and not earlier ones.
        mPreferences = pref;

        // display HMI image link?
        String displayLinkPref = pref.getValue (
            "display_hmi_image_link_default", FALSE);
        boolean displayLink = false;
        // Any case of "true" enables the link; every other value leaves it off.
        if (TRUE.equalsIgnoreCase (displayLinkPref))
            {
            displayLink = true;
            }
            
        // HMI URL config string
        String urlConfig = pref.getValue ("hmi_web_server_URL", "");
        // Keeps parseConfig from calling indexOf on null.
        if (urlConfig == null) urlConfig = "";
        
        // overridden HMI user id
        String userIdPref = pref.getValue ("hmi_user_id", null);
        // An empty override is ignored and the caller's user id kept.
        if (userIdPref != null && userIdPref.length() > 0) {
            userId = userIdPref;
        }
        
        // overridden HMI facility
        init (displayLink, urlConfig, userId, pref.getValue ("hmi_facility", null), getKillSwitch(),
            getEncryptKey());
    }
    
    //
    // static function to create HMI launcher
    //
    
    public static PortletHmiLauncher getHmiLauncher (HttpSession session,
        PortletPreferences pref)
    {
        mPreferences = pref;
        
        String userId = null;
        try {
            // Any failure here is only logged, so the default user id below applies.
            HPPContext hppConext = HPPContext.getHPPContext (session);
            userId = hppConext.getUserId (DEFAULT_SYSTEM_ID);
        } catch (Exception e) {
            mLogger.log (Level.SEVERE, "Failure getting HMI userId from HPPContext.", e);
        }

        if (userId == null)
            userId = DEFAULT_USER_ID;

        return getPortletHmiLauncher (session, pref, userId);        
    }
    
    public static PortletHmiLauncher getPortletHmiLauncher (HttpSession session,
        PortletPreferences pref, String userId)
    {
        mPreferences = pref;

        // A cached instance is returned as is, ignoring the userId and preferences passed now
        // except for the static field set above.
        PortletHmiLauncher instance = (PortletHmiLauncher)session.getAttribute (SESSION_NAME);
        if (instance == null) {
            instance = new PortletHmiLauncher (userId, pref);
            // Cached so the same URL set collects requests for the whole session.
            session.setAttribute (SESSION_NAME, instance);
        }
        return instance;
    }

    //
    // constructor helper
    // 
    
    protected void init (boolean displayLink, String urlConfig, String userId,
        String facility, int killSwitch, int encrypt) {
        // log parameters
        if (mLogger.isLoggable (Level.FINE)) {
            String msg = new StringBuffer ("displayLink = ").append (displayLink)
                    .append (", ").append ("urlConfig = ").append (urlConfig)
                    .append (", ").append ("userId = ").append (userId)
                    .append (", ").append ("facility = ").append (facility)
                    .append (", ").append ("killSwitch = ").append (killSwitch)
                    .append (".")
                    .append ("encrypt = ").append (encrypt)
                    .append (".")
                    .toString();
            mLogger.fine (msg);
        }
        
        mDisplayLink = displayLink;
        // When the link is hidden both the map and the single URL stay null, so getUrl returns
        // null and logs for every key.
        if (mDisplayLink) {
            mUrlMap = parseConfig (urlConfig);
            // A config without key/URL pairs is kept whole as the one URL.
            if (mUrlMap == null) {
                mUrlConfig = urlConfig;
            }
        }
        mUserId = userId;
        mFacility = facility;
        mEncrypt = encrypt;
    }

    // true if the portlet should display an HMI image link
    public boolean getDisplayLink() {
        return mDisplayLink;
    }

    // get URL for facility context
    public String getUrl (String key) {
        String url = null;
        // Single-URL config: the same URL is returned for any key.
        if (mUrlMap == null) {
            url = mUrlConfig;
        } else {
            url = (String)mUrlMap.get (key);
        }
        if (url != null) {
            // Recorded so getLogoutUrls can send a logout to every server used in this session.
            mRequestUrls.add (url);
        } else {
            String msg = new StringBuffer ("HMI URL not found for key '")
                    .append (key).append ("'.").toString();
            // A new Exception is logged only to capture the stack of the caller that asked for an
            // unknown key.
            mLogger.log (Level.SEVERE, msg, new Exception (msg));
        }

        return url;
    }
    
    // parse config string to map
    protected Map parseConfig (String config) {
        Map map = null;
        
        // Parsing happens only if a comma occurs after the first character; otherwise null is
        // returned and the string is used as one URL.
        if (config.indexOf (HMI_URL_CONFIG_DELIMITER2) > 0) {
            // parse config into key/url map
            try {
                map = new HashMap();
                // Each ';' entry is split on ','; the first token is the key, the second the URL,
                // later tokens are ignored, and a repeated key keeps its last URL.
                StringTokenizer tokenizer1 = new StringTokenizer (config,
                    HMI_URL_CONFIG_DELIMITER1);
                while (tokenizer1.hasMoreTokens()) {
                    StringTokenizer tokenizer2 = new StringTokenizer
                        (tokenizer1.nextToken(), HMI_URL_CONFIG_DELIMITER2);
                    String key = tokenizer2.nextToken().trim();
                    map.put (key, tokenizer2.nextToken().trim());
                }
            } catch (Exception e) {
                // If an entry lacks a second token the tokenizer throws, and the map holding the
                // entries parsed so far is still returned.
                String msg = new StringBuffer ("Failed parsing config  '")
                        .append (config)
                        .append ("'.").toString();
                mLogger.log (Level.SEVERE, msg, e);
            }
        }
        
        return map;
    }
    
    /**
    * Determine if HMI has imaging data available for this
    * patient.
    * @param facilityContextCode Facility -- user's facilityContext
    * @param patientPublicID Patient -- PatientPublicID
    * @param accession Accession         
    */
    public boolean isImageAvailable (String facilityContextCode,
        String patientPublicID,
        String accession) 
    {
        // Stays false whenever the connection, read, validation or count parsing fails.
        boolean isImageAvailable = false;
        
        String queryUrl = getQueryUrl (QUERY_PATIENT_FUN, facilityContextCode,
            patientPublicID, accession);
        // Chosen the same way as in getQueryUrl, since the reply echoes the facility that was
        // sent.
        String facility = (mFacility == null) ? facilityContextCode : mFacility;
      
        // Create connection
        URLConnection conn = getConnection (queryUrl); 
        
        // Initialize
        String returnedLine = null;
        BufferedReader in = null;
        StringBuffer sb = new StringBuffer();
        String returnSettings = null;

        // Get the response
        try {
            if (conn == null) {
                // Sends a failed connection to the same logged path as a failed read.
                throw new IOException ("No connection to HMI.");
            }
            in = new BufferedReader (new InputStreamReader(conn.getInputStream()));
            while ((returnedLine = in.readLine()) != null) {
                // Lines are trimmed and joined with no separator, so the reply is read as one
                // string.
                sb.append (returnedLine.trim());
            }
            returnSettings = sb.toString().trim(); 
        } catch (IOException ex) {
            mLogger.log (Level.SEVERE, "Failed reading/parsing return from HMI function call.", ex);
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) {}
            }
        }

        // Validate output from HMI
        try {
            if (returnSettings.startsWith("ERROR")) {
               throw new Exception (returnSettings);
            } 
            if (returnSettings.equals("")) {
               throw new Exception ("the returned string is empty.");
            }
            // Parse the results
            String[] tokens = returnSettings.split(DELIMITER);
            // Fewer than six tokens leave trailing slots null, which makes the match below fail.
            String[] settings = new String[6];
            int i = 0;
            while(i < tokens.length) {
               settings[i] =  tokens[i].trim(); 
               i++;
            }
            int totalStudies = -1;

            // Query return parameters should match request
            if (settings[0] != null && settings[0].equalsIgnoreCase(NORMAL) &&
                settings[1] != null && settings[1].equalsIgnoreCase(QUERY_PATIENT_FUN) &&
                settings[2] != null && settings[2].equalsIgnoreCase(mUserId) &&
                settings[3] != null && settings[3].equalsIgnoreCase(patientPublicID) &&
                settings[4] != null && settings[4].equalsIgnoreCase(facility)) {

                // Return message from query  
                if (settings[5] != null) {
                    // A non-numeric count throws and is logged, leaving the result false.
                    totalStudies = Integer.parseInt(settings[5]);
                }
            } else {
                throw new Exception ("The returned query paremeters don't match the inputs.");
            }

            // Check if results exist
            if (totalStudies > 0) {
                isImageAvailable = true;
            }
        } catch (Exception e) {
            mLogger.log (Level.SEVERE, "Unexpected return from HMI function call.", e);
        }
        
        return isImageAvailable;
    }

    /**
     * Return array of URLs requested during this session.
     */
    public static String[] getLogoutUrls(HttpSession session) 
    {
        String[] logoutUrls = null;
        PortletHmiLauncher instance = (PortletHmiLauncher)session.getAttribute (SESSION_NAME);
        // Plain arguments follow "?"; with encryption they become the value of a single arg
        // parameter.
        String funORarg = "?";

        String urlArgs = "fun=" + LOGOUT_FUN; 
        String eStr = null;
        String eUrl = null;
        // Read from the static preferences, not from the session instance.
        int key = getEncryptKey();
        if (key != 0) {
            funORarg = "?arg=";
            SimpleEncryption senc = new SimpleEncryption(key);
            eStr = senc.encrypt (urlArgs);
            try {
                eUrl = Base64Coder.encode (eStr);
                urlArgs = eUrl;
            } catch (Exception e) {
                mLogger.log (Level.SEVERE, "Base64 encode failed", e);
            }
        }

        // With no cached instance the result is null and nothing is removed.
        if (instance != null) {
            // construct array of HMI URLs that were requested during
            // this session
            logoutUrls = new String[instance.mRequestUrls.size()];
            int i = 0;
            for (Iterator iter = instance.mRequestUrls.iterator(); iter.hasNext(); ) {
                String urlString = (String)iter.next(); 
                urlString = urlString + funORarg + urlArgs;
                mLogger.fine ("HMI logout URL: " + urlString);
                logoutUrls[i++] = urlString;
            }
            // Removing the instance makes the next factory call build a fresh one with an empty
            // URL set.
            session.removeAttribute (SESSION_NAME);
        }
        return logoutUrls;
    }

    /**
     * Create URL connection to HMI query service.
     */
    protected static URLConnection getConnection (String queryUrl)
    {
        URLConnection conn = null;
        try {
            // Create connection
            URL url = new URL(queryUrl);
            conn = url.openConnection();
            // Caching is turned off so each query reaches the HMI server.
            conn.setDefaultUseCaches(false);
            conn.setUseCaches(false);
                
            // Open connection
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Connecting here makes connection failures surface in this method, where they are
            // logged.
            conn.connect();
        } catch (MalformedURLException ex) {
            String msg = new StringBuffer ("invalid url format: ")
                .append (queryUrl).toString();
            mLogger.log (Level.SEVERE, msg, ex);
        } catch (Exception e) {
            mLogger.log (Level.SEVERE, "Failed creating connection to HMI.", e);
        }
        // Null after any failure; isImageAvailable then treats the query as failed.
        return (conn);
    }
        
    /**
     * Construct a show study URL for HMI.
     *
     */
    public String getShowStudyUrl (String facilityContext,
        String patientPublicID, String accession) {
        return getQueryUrl (SHOW_STUDY_FUN, facilityContext, patientPublicID,
            accession);
    }
    
    /**
     * Construct a query URL for HMI.
     */
    public String getQueryUrl (String fun, String facilityContext,
        String patientPublicID, String accession) {
        // A configured facility overrides the context's facility in the query, while the URL
        // lookup below still uses the context.
        String facility = (mFacility == null) ? facilityContext : mFacility;

        // patient id, facility and accession are URL-encoded.

        String patientIdString = (System.getProperty ("hmi.no.mrn") == null ?
            new StringBuffer ("&forPatientPublicID=").append (HEFStringUtils.encode (patientPublicID)).toString() : 
            "");

        String eStr = null;
        String eUrl = null;
        // The token is the current time in whole seconds; patient id, facility and accession are
        // URL-encoded but the login name is appended as is.
        String urlArgs =
            new StringBuffer ("fun=")
                .append (fun)
                .append ("&forLoginName=")
                .append (mUserId)
                .append (patientIdString)
                .append ("&forFacilityContext=")
                .append (HEFStringUtils.encode (facility))
                .append ("&forAccession=")
                .append (HEFStringUtils.encode (accession))
                .append ("&forToken=")
                .append (Long.toString (System.currentTimeMillis() / 1000 ))
                .toString();
        // Plain arguments follow "?", encrypted ones go in a single arg parameter.
        String funORarg = "?";
        mLogger.fine ("HMI URL args: " + urlArgs);

        // The key is re-read from the static preferences on each call.
        int key = getEncryptKey();
        if (key != 0) {
            mLogger.fine ("HMI encryption is enabled.");
            funORarg = "?arg=";
            SimpleEncryption senc = new SimpleEncryption(key);
            eStr = senc.encrypt (urlArgs);
            try {
                eUrl = Base64Coder.encode(eStr);
                urlArgs = eUrl;
            } catch (Exception e) {
                mLogger.log (Level.SEVERE, "Base64 encode failed", e);
            }
        }

        // getUrl is keyed by the context facility and also records the base URL for logout.
        String queryUrl =
            new StringBuffer ()
                .append (getUrl (facilityContext))
                .append (funORarg)
                .append (urlArgs)
                .toString();

        // Logged at fine level only, like the argument string above.
        mLogger.fine ("HMI URL Request: " + queryUrl);
        return queryUrl;
    }

    public static String printKillSwitches (HttpSession session) {
        // Reading the logout URLs also removes the session's launcher.
        return printKillSwitches(JavascriptUtil.toArray(getLogoutUrls(session), true));
    }

    public static String printKillSwitches (String hmiLogoutUrls) {

        StringBuffer retval = new StringBuffer ("");

        // One value chooses both the object and the script contents below.
        int killSwitch = getKillSwitch();

        // Forceful and both modes embed the object that the script below calls by its id.
        if (killSwitch == KILL_FORCEFUL || killSwitch == KILL_BOTH) {
            retval.append (
               "<OBJECT ID=\"mckntauth\" height=\"250\" width=\"310\"\n");
            retval.append("CLASSID=\"clsid:EB29B81A-7351-4890-8BCE-58127C3545F9\"\n");
            retval.append("CODEBASE=\"/portal/applets/mckntauth.ocx#version=1,0,0,2\">\n");
            retval.append("</OBJECT>\n\n");
        }

        retval.append ("<script language=\"javascript\">\n");
        retval.append ("   try {\n");

        // The graceful logout is skipped when the URL array text is the literal "null".
        if ((killSwitch == KILL_GRACEFUL ||
            killSwitch == KILL_BOTH) && !hmiLogoutUrls.equals("null")) {
            retval.append (
                "        hmiLogout(" + hmiLogoutUrls + ");\n");
        }

        if (killSwitch == KILL_FORCEFUL ||
            killSwitch == KILL_BOTH) {
            // Asks the embedded object to close the two viewer windows by title.
            retval.append (
                "        mckntauth.KillWindow(\"DX View\",1000);\n");
            retval.append (
                "        mckntauth.KillWindow(\"MI View\",1000);\n");
        }

        // Script errors are swallowed so the rest of the page still runs.
        retval.append ("   } catch (e) {}\n");
        retval.append ("</script>\n\n");

        mLogger.finest (retval.toString());

        return retval.toString();
    }

    public static int getKillSwitch() {
        // Stays disabled when no preferences are set or the value isn't numeric; values outside 0
        // to 3 yield only the empty script wrapper.
        int killSwitch = KILL_DISABLED;

        if (mPreferences != null) {
            try {
                killSwitch = new Integer (mPreferences.getValue ("hmi_kill_switch", "0"));
                System.out.println ("killSwitch from Site Preferences is " + killSwitch);
            }
            catch (NumberFormatException nfe) {
            }
        }

        return killSwitch;
    } 

    public static int getEncryptKey() {
        // Zero means no encryption; a non-numeric preference also gives zero.
        int encryptKey = 0;
        if (mPreferences != null) {
            try {
                encryptKey = new Integer (mPreferences.getValue ("hmi_key", "0"));
                System.out.println ("Hmi encryption key read from Site Preferences.");
            }
            catch (NumberFormatException nfe) {
            }
        }

        return encryptKey; 
    } 
}
