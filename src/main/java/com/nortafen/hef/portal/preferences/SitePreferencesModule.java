/*
 * Reads and writes one site's portal preferences for the current user. The constructor gets the
 * user and site from the page context and binds each setting to one shared SitePreferences object
 * as a Preference with a key name and a string default. Requests arrive through doEdit or doAdmin,
 * which call doUpdate when an update parameter is present and then doReset when a reset parameter
 * is present. A request carrying both therefore applies the form values first and then resets
 * them. doUpdate and doReset each change values on the Preference objects and call store on the
 * shared SitePreferences once at the end.
 */
package com.nortafen.hef.portal.preferences;

import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.user.User;
import com.nortafen.hef.portal.HPPModule;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.PortalModuleException;

import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extends HPPModule, whose getMode, getQName, getViewURL and getPortalPageContext drive the mode
 * checks, naming and redirect below.
 */
public class SitePreferencesModule extends HPPModule {
    /**
     * Not static, because it is built from getQName on this module instance.
     */
    public final String FORM_ELEMENT_NAME = getQName("form");
    /**
     * Request parameter names that choose the action in doEdit and doAdmin; only the presence of
     * each is checked, never its value.
     */
    public static final String UPDATE_ELEMENT_NAME = "update";
    public static final String RESET_ELEMENT_NAME = "reset";
    public static final String CANCEL_ELEMENT_NAME = "cancel";
    
    public final static String FACILITY_CODE_SESSION_NAME = "facilityCode";

    /**
     * The store that every Preference below is bound to; the getters, doUpdate and doReset all
     * work through the same instance.
     */
    private SitePreferences mSitePreferences;
    public PreferenceI mSuspendTimeout;
    public PreferenceI mNavAllowUserChangePatData;
    public PreferenceI mNavAllowUserViewEncList;
    public PreferenceI mNavAllowUserAddRemoveEncList;
    public PreferenceI mNavAllowUserChangeEncData;
    /**
     * Stays null in ADMIN_MODE because the constructor creates it only outside that mode, so any
     * code that reads it must check the mode first.
     */
    public PreferenceI mNavUserViewEncList;
    public PreferenceI mNavDisplayMRN;
    public PreferenceI mNavDisplayPI;
    public PreferenceI mNavDisplayMPI;
    public PreferenceI mNavDisplayLocation;
    public PreferenceI mNavDisplayAdmitDiag;
    public PreferenceI mNavDisplayDiscDiag;
    public PreferenceI mNavDisplayPhy;
    public PreferenceI mNavDisplayRelation;
    public PreferenceI mNavDisplayRoomBed;
    public PreferenceI mHmiImageLinkName;
    public PreferenceI mHmiServerURL;
    public PreferenceI mHmiUserID;
    public PreferenceI mHmiFacility;
    public PreferenceI mHmiKillSwitch;
    public PreferenceI mHmiEncryptionKey;
    
    /**
     * Shared by all instances; getKey and doUpdate log their failures here at SEVERE.
     */
    private static Logger mLogger = Logger.getLogger(SitePreferencesModule.class.getName());

    public SitePreferencesModule(PortalModuleBean moduleBean,
            PortalPageContext pageContext, String jspFile)
            throws PreferencesException {
        // The base constructor runs first, so getMode in the checks below already reflects this
        // module's mode.
        super(moduleBean, pageContext, jspFile);

        User user = pageContext.getCurrentUser();

        // The site ID is resolved from the session and the request, then looked up through the
        // SiteManager singleton.
        String siteID = SessionUtils.getSiteID(pageContext.getSession(),
                pageContext.getRequest());
        Site site = SiteManager.getInstance().getSite(siteID);

        // Built before any Preference because each one takes it as its store.
        mSitePreferences = new SitePreferences(this, site, user);
        // All values are held as strings; the flags below use "true" and "false", and this one
        // uses "10".
        mSuspendTimeout = new Preference("suspendTimeout", "10",
                mSitePreferences);
        
        mNavAllowUserChangePatData = new Preference("navAllowUserChangePatData",
                "true", mSitePreferences);
        mNavAllowUserViewEncList = new Preference("navAllowUserViewEncList",
                "true", mSitePreferences);
        mNavAllowUserAddRemoveEncList = new Preference("navAllowUserAddRemoveEncList",
                "false", mSitePreferences);
        mNavAllowUserChangeEncData = new Preference("navAllowUserChangeEncData",
                "true", mSitePreferences);
        // The per-user view flag exists only outside admin mode; in admin mode the four
        // navAllowUser flags above are edited instead.
        if (getMode() != ADMIN_MODE) {
            mNavUserViewEncList = new Preference("navUserViewEncList", "true",
                    mSitePreferences);
        }
        mNavDisplayMRN = new Preference("navDisplayMRN", "false",
                mSitePreferences);
        mNavDisplayPI = new Preference("navDisplayPI", "false",
                mSitePreferences);
        mNavDisplayMPI = new Preference("navDisplayMPI", "false",
                mSitePreferences);
        mNavDisplayLocation = new Preference("navDisplayLocation", "false",
                mSitePreferences);
        mNavDisplayAdmitDiag = new Preference("navDisplayAdmitDiag", "false",
                mSitePreferences);
        mNavDisplayDiscDiag = new Preference("navDisplayDiscDiag", "false",
                mSitePreferences);
        mNavDisplayPhy =
                new Preference("navDisplayPhy", "false", mSitePreferences);
        mNavDisplayRelation = new Preference("navDisplayRelation", "false",
                mSitePreferences);        
        mNavDisplayRoomBed = new Preference("navDisplayRoomBed", "false",
                mSitePreferences);
        // The hmi settings default to empty strings, except the image link flag, which defaults to
        // "false".
        mHmiImageLinkName = new Preference("display_hmi_image_link_default", "false", mSitePreferences);
        mHmiServerURL = new Preference("hmi_web_server_URL", "", mSitePreferences);
        mHmiUserID = new Preference("hmi_user_id", "", mSitePreferences);
        mHmiFacility = new Preference("hmi_facility", "", mSitePreferences);
        mHmiKillSwitch = new Preference("hmi_kill_switch", "", mSitePreferences);
        mHmiEncryptionKey = new Preference("hmi_key", "", mSitePreferences);        
    }

    public PreferencesI getSitePreferences() {
        return mSitePreferences;
    }

    public PreferenceI getSuspendTimeout() {
        return mSuspendTimeout;
    }

    public PreferenceI getNavAllowUserChangePatData() {
        return mNavAllowUserChangePatData;
    }

    public PreferenceI getNavAllowUserViewEncList() {
        return mNavAllowUserViewEncList;
    }

    /**
     * Returns null in ADMIN_MODE, since the field is never created there.
     */
    public PreferenceI getNavUserViewEncList() {
        return mNavUserViewEncList;
    }

    public PreferenceI getNavAllowUserAddRemoveEncList() {
        return mNavAllowUserAddRemoveEncList;
    }
    
    public PreferenceI getNavAllowUserChangeEncData() {
        return mNavAllowUserChangeEncData;
    }

    public PreferenceI getNavDisplayMRN() {
        return mNavDisplayMRN;
    }

    public PreferenceI getNavDisplayPI() {
        return mNavDisplayPI;
    }

    public PreferenceI getNavDisplayMPI() {
        return mNavDisplayMPI;
    }

    public PreferenceI getNavDisplayLocation() {
        return mNavDisplayLocation;
    }

    public PreferenceI getNavDisplayAdmitDiag() {
        return mNavDisplayAdmitDiag;
    }

    public PreferenceI getNavDisplayDiscDiag() {
        return mNavDisplayDiscDiag;
    }

    public PreferenceI getNavDisplayPhy() {
        return mNavDisplayPhy;
    }

    public PreferenceI getNavDisplayRelation() {
        return mNavDisplayRelation;
    }
    
    public PreferenceI getNavDisplayRoomBed() {
        return mNavDisplayRoomBed;
    }
    
    public PreferenceI getHmiImageLinkName() {
        return mHmiImageLinkName;
    }
    
    public PreferenceI getHmiServerURL() {
        return mHmiServerURL;
    }
    
    public PreferenceI getHmiUserID() {
        return mHmiUserID;
    }
    
    public PreferenceI getHmiFacility() {
        return mHmiFacility;
    }
    
    public PreferenceI getHmiKillSwitch() {
        return mHmiKillSwitch;
    }
    
    public PreferenceI getHmiEncryptionKey() {
        return mHmiEncryptionKey;
    }
    
    /**
     * Each call makes a new random 256-bit AES key (32 bytes) and stores it nowhere. Each byte
     * maps to one character under ISO-8859-1, and that string is URL-encoded with the same
     * charset. For example, byte 0x41 stays "A", a space byte becomes "+", and byte 0xFF becomes
     * "%FF". Any exception is logged, and null is returned.
     */
    public String getKey() {
        String urlEnKey = null;
        String key = null;
        StringBuffer sb = null;
        byte[] raw = null;
        int rawLength = 0;
        SecretKey skey = null;
        KeyGenerator kgen = null;
        int keySize = 256;

        try{  //Generate a random AES key
             kgen = KeyGenerator.getInstance("AES");
             sb = new StringBuffer();
             kgen.init(keySize);
             skey = kgen.generateKey();
             raw = skey.getEncoded();
             rawLength = raw.length;
             for(int i = 0; i < rawLength; i++)
                      sb.append(raw[i]);
             // ISO-8859-1 maps each of the 256 byte values to exactly one character, so the string
             // keeps every key byte.
             key = new String(raw, "ISO-8859-1");
             // URL-encoding makes the raw key text safe to place in a URL or form value.
             urlEnKey = URLEncoder.encode(key, "ISO-8859-1");
        }
        catch(Exception e)
        {
        	// urlEnKey is still null here, so callers receive null on failure.
        	mLogger.log(Level.SEVERE, "In SitePreferencesModule.java...... getKey()", e);
        }

        return  urlEnKey;
    }

    // Handle the request
    public void doView(HttpServletRequest req, HttpServletResponse res)
            throws PortalModuleException {
        // Viewing adds nothing to the base module's handling.
        super.doView(req, res);
    }

    public void setProperties(HttpServletRequest req) {
    }

    public void doDefault() throws PortalModuleException {
    }

    /**
     * Handles edit-mode submissions. Any exception, including a PortalModuleException from
     * doUpdate or doReset, is wrapped in a new PortalModuleException with an empty message.
     */
    public void doEdit(HttpServletRequest req, HttpServletResponse res)
            throws PortalModuleException {
        try {
            // The update runs before the reset check, so with both parameters present the reset
            // wins.
            if (req.getParameter(UPDATE_ELEMENT_NAME) != null) {
                doUpdate(req);
            }
            
            // Cancel takes no action here, unlike in doAdmin.
            if (req.getParameter(RESET_ELEMENT_NAME) != null) {
                doReset(req);
            } else if (req.getParameter(CANCEL_ELEMENT_NAME) != null) {
                // do nothing
            }
        } catch (Exception e) {
            // Exception occurred
            throw new PortalModuleException("", e);
        }
    }

    /**
     * Copies the submitted form into the preferences and stores them. Text fields change only when
     * their parameter is present, while checkbox flags are set to "true" when present and "false"
     * when absent.
     */
    public void doUpdate(HttpServletRequest req)
            throws PortalModuleException {
        String stParm;
        String url = null;
               
        try {
            // The timeout is stored as the raw submitted text; no number check is done here.
            stParm = req.getParameter(mSuspendTimeout.getName());
            if (stParm != null) {
                mSuspendTimeout.setValue(stParm);
            }
            
            // Checkbox values: a missing parameter means the box is unchecked.
            if (getMode() == ADMIN_MODE)
            {
	            // Only admin mode sets the four navAllowUser flags; outside it they keep their
	            // stored values.
	            stParm = req.getParameter(mNavAllowUserChangePatData.getName());
	            if (stParm != null) {
	                mNavAllowUserChangePatData.setValue("true");
	            }
	            else {
	                mNavAllowUserChangePatData.setValue("false");
	            }

	            stParm = req.getParameter(mNavAllowUserViewEncList.getName());
	            if (stParm != null) {
	                mNavAllowUserViewEncList.setValue("true");
	            }
	            else {
	                mNavAllowUserViewEncList.setValue("false");
	            }

	            stParm = req.getParameter(mNavAllowUserAddRemoveEncList.getName());
	            if (stParm != null) {
	                mNavAllowUserAddRemoveEncList.setValue("true");
	            }
	            else {
	                mNavAllowUserAddRemoveEncList.setValue("false");
	            }	            
	            
	            stParm = req.getParameter(mNavAllowUserChangeEncData.getName());
	            if (stParm != null) {
	                mNavAllowUserChangeEncData.setValue("true");
	            }
	            else {
	                mNavAllowUserChangeEncData.setValue("false");
	            }
            }
            else {
            	// Outside admin mode the per-user view flag is set from its checkbox; this field
            	// is only non-null in that mode.
            	stParm = req.getParameter(mNavUserViewEncList.getName());
            	if (stParm != null) {
            		mNavUserViewEncList.setValue("true");
            	}
            	else {
            		mNavUserViewEncList.setValue("false");
            	}
            	
            	// If user has access to the 'user need to view encounter' but not to the 'allow user to add/remove encounters', then
            	// user needs to have access to the 'user need to view encounter' in order to have access to see encounter.
            	if (mNavAllowUserViewEncList.getValue().equals("true") && mNavAllowUserAddRemoveEncList.getValue().equals("false")) {
            		// The admin flags are not changed in this branch, so their stored values
            		// decide the result. If viewing is allowed ("true") and add/remove is not
            		// ("false"), the user flag is forced to "true" even when its box was
            		// unchecked.
            		mNavUserViewEncList.setValue("true");
            	}
            	
            }

            // The display flags and the hmi settings below are applied in every mode.
            stParm = req.getParameter(mNavDisplayMRN.getName());
            if (stParm != null) {
                mNavDisplayMRN.setValue("true");
            }
            else {
                mNavDisplayMRN.setValue("false");
            }
            
            stParm = req.getParameter(mNavDisplayPI.getName());
            if (stParm != null) {
                mNavDisplayPI.setValue("true");
            }
            else {
                mNavDisplayPI.setValue("false");
            }

            stParm = req.getParameter(mNavDisplayMPI.getName());
            if (stParm != null) {
                mNavDisplayMPI.setValue("true");
            }
            else {
                mNavDisplayMPI.setValue("false");
            }
            
            stParm = req.getParameter(mNavDisplayLocation.getName());
            if (stParm != null) {
                mNavDisplayLocation.setValue("true");
            }
            else {
                mNavDisplayLocation.setValue("false");
            }

            stParm = req.getParameter(mNavDisplayAdmitDiag.getName());
            if (stParm != null) {
                mNavDisplayAdmitDiag.setValue("true");
            }
            else {
                mNavDisplayAdmitDiag.setValue("false");
            }

            stParm = req.getParameter(mNavDisplayDiscDiag.getName());
            if (stParm != null) {
                mNavDisplayDiscDiag.setValue("true");
            }
            else {
                mNavDisplayDiscDiag.setValue("false");
            }

            stParm = req.getParameter(mNavDisplayPhy.getName());
            if (stParm != null) {
                mNavDisplayPhy.setValue("true");
            }
            else {
                mNavDisplayPhy.setValue("false");
            }

            stParm = req.getParameter(mNavDisplayRelation.getName());
            if (stParm != null) {
                mNavDisplayRelation.setValue("true");
            }
            else {
                mNavDisplayRelation.setValue("false");
            }
            
            stParm = req.getParameter(mNavDisplayRoomBed.getName());
            if (stParm != null) {
                mNavDisplayRoomBed.setValue("true");
            }
            else {
                mNavDisplayRoomBed.setValue("false");
            }
            
            // This is a flag despite its name, set to "true" or "false" like the checkboxes above.
            stParm = req.getParameter(mHmiImageLinkName.getName());
            if (stParm != null) {
                mHmiImageLinkName.setValue("true");
            }
            else {
                mHmiImageLinkName.setValue("false");
            }
            
            // A missing parameter keeps the current value, while an empty parameter sets it to an
            // empty string.
            stParm = req.getParameter(mHmiServerURL.getName());
            if (stParm != null) {
                mHmiServerURL.setValue(stParm);
            }
       
            stParm = req.getParameter(mHmiUserID.getName());
            if (stParm != null) {
                mHmiUserID.setValue(stParm);
            }
            
            stParm = req.getParameter(mHmiFacility.getName());
            if (stParm != null) {
               mHmiFacility.setValue(stParm);
            }
            
            stParm = req.getParameter(mHmiKillSwitch.getName());
            if (stParm != null) {
               mHmiKillSwitch.setValue(stParm);
            }

            stParm = req.getParameter(mHmiEncryptionKey.getName());
            if (stParm != null) {
               mHmiEncryptionKey.setValue(stParm);
            }                                    
            // store is reached only if every step above succeeds; an exception skips it.
            mSitePreferences.store();
            if (getMode() != ADMIN_MODE) {
        
                url = getViewURL();
            }
        }
        catch (Exception ex) {
           // The localized message of the cause is added to the text, logged with the stack trace,
           // and rethrown as a PortalModuleException.
           String msg = "Unable to update site preferences "+ ex.getLocalizedMessage();
           mLogger.log(Level.SEVERE, msg , ex);    
           throw new PortalModuleException(msg, ex);
        }
    }

    /**
     * Calls reset on the listed preferences and then stores once. hmi_key is not in the list, so
     * it keeps its value through a reset.
     */
    public void doReset(HttpServletRequest req)
            throws PortalModuleException {
        try {
            mSuspendTimeout.reset();
            mNavAllowUserChangePatData.reset();
            mNavAllowUserViewEncList.reset();
            mNavAllowUserAddRemoveEncList.reset();
            mNavAllowUserChangeEncData.reset();
            // This checks EDIT_MODE, while the field exists in every mode other than ADMIN_MODE.
            if (getMode() == EDIT_MODE) {
                mNavUserViewEncList.reset();
            }
            mNavDisplayMRN.reset();
            mNavDisplayPI.reset();
            mNavDisplayMPI.reset();
            mNavDisplayLocation.reset();
            mNavDisplayAdmitDiag.reset();
            mNavDisplayDiscDiag.reset();
            mNavDisplayPhy.reset();
            mNavDisplayRelation.reset();
            mNavDisplayRoomBed.reset();
            mHmiImageLinkName.reset();
            mHmiServerURL.reset();
            mHmiUserID.reset();
            mHmiFacility.reset();
            mHmiKillSwitch.reset();
            
            // As in doUpdate, store runs once after all resets, and any exception is wrapped with
            // an empty message.
            mSitePreferences.store();

            if (getMode() != ADMIN_MODE) {
            }
        } catch (Exception e) {
            // Exception occurred
            throw new PortalModuleException("", e);
        }
    }

    /**
     * Handles admin-mode submissions the same way as doEdit, except that cancel redirects to the
     * view URL when the mode is not ADMIN_MODE.
     */
    public void doAdmin(HttpServletRequest req, HttpServletResponse res)
            throws PortalModuleException {
        try {
            if (req.getParameter(UPDATE_ELEMENT_NAME) != null) {
                doUpdate(req);
            }
            
            // Reset follows any update in the same request, and cancel is checked only when no
            // reset parameter is present.
            if (req.getParameter(RESET_ELEMENT_NAME) != null) {
                doReset(req);
            } else if (req.getParameter(CANCEL_ELEMENT_NAME) != null
                && getMode() != ADMIN_MODE) {
                // redirect to doView mode
                getPortalPageContext().sendRedirect(getViewURL());
            }
        } catch (Exception e) {
            // Exception occurred
            throw new PortalModuleException("", e);
        }
    }
}
