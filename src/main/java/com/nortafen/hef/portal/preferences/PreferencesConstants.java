package com.nortafen.hef.portal.preferences;

/**
 * Common preferences constants.
 */
public class PreferencesConstants {
    /** The name of the portlet preference: display HMI image link */
    public static final String DISPLAY_HMI_IMAGE_LINK_NAME = "display_hmi_image_link_default";
    /** The name of the portlet preference: HMI web server url */
    public static final String HMI_WEB_SERVER_URL_NAME = "hmi_web_server_URL";
    /** The name of the portlet preference: HMI user id */
    public static final String HMI_USER_ID_NAME = "hmi_user_id";
    /** The name of the portlet preference: HMI facility */
    public static final String HMI_FACILITY_NAME = "hmi_facility";
    /** The name of the portlet preference: HMI kill switch */
    public static final String HMI_KILL_SWITCH_NAME = "hmi_kill_switch";
    
    public static final String HMI_KEY = "hmi_key";
    
    /**
     * Each code is also the index of its label in HMI_KILL_SWITCH. The array holds exactly 4
     * entries, so a new code needs a larger array.
     */
    public static final int KILL_DISABLED = 0;
    public static final int KILL_FORCEFUL = 1;
    public static final int KILL_GRACEFUL = 2;
    public static final int KILL_BOTH = 3;
    public static final String[] HMI_KILL_SWITCH = new String[4];
    /**
     * Fills each label at the index of its code when the class is initialised.
     */
    static
    {
        HMI_KILL_SWITCH[KILL_DISABLED] = "Disabled";
        HMI_KILL_SWITCH[KILL_FORCEFUL] = "Forceful";
        HMI_KILL_SWITCH[KILL_GRACEFUL] = "Graceful (req. HMI WS 10)";
        HMI_KILL_SWITCH[KILL_BOTH] = "Graceful, then forceful";
    }
}
