/*
 * Builds the per-render view state for the billing charges portlet. It reads portlet preferences
 * and session values into fields that control which tabs show, the default codes, the quick pick
 * lists and the auxiliary modifier options, and it assembles the list of users whose charges the
 * current user may view. The constructor sets the table class, the column preferences utility, the
 * quick list limit and the shared data object. doView must run before the namespaced key fields,
 * such as DEFAULT_DISPLAY_TAB, hold anything but null, because doView calls initialize to build
 * them. The allowedUsers array is loaded from the data object, gains an entry for the current
 * user, is labelled with display names and sorted, and is then rendered either as HTML option
 * markup or as an array of ids.
 */
package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.portal.Owner;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portal.PortalUser;
import com.nortafen.hef.portal.preferences.ColumnPreferences;
import com.nortafen.hef.portlet.HPPPatientNotesHelper;
import com.nortafen.hef.portlet.HPPPortletUtils;
import com.nortafen.hef.portlet.preferences.ColumnPreferencesUtil;
import com.nortafen.hef.shared.LookupComparator;

import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Builds on inherited state from HPPPatientNotesHelper: prefI for preferences, userId for the
 * current user, userList for portal users, cpUtil, and the session and namespace helpers used
 * throughout.
 */
public class BillingNotesHelper extends HPPPatientNotesHelper {
    public final static String USER_TYPE 			  ="UserType";
    // The following constnats are the tabs shown in the Biiling Notes Portlet Modes
    public static final String CREATE_NOTES_TAB 	  = "createNotes";
    public static final String REVIEW_NOTES_TAB 	  = "reviewNotes";
    public static final String PURGE_NOTES_TAB 		  = "purgeNotes";
    public static final String SEND_NOTES_TAB		  = "sendNotes";

    /**
     * The &nbsp; entity keeps each two-word caption on one line when the caption is written into
     * HTML.
     */
    public static final String CREATE_NOTES_TAB_CAPTION 	= "Create&nbsp;Charges";
    public static final String REVIEW_NOTES_TAB_CAPTION 	= "Review&nbsp;Charges";
    public static final String PURGE_NOTES_TAB_CAPTION 		= "Purge&nbsp;Charges";
    public static final String SEND_NOTES_TAB_CAPTION		= "Send&nbsp;Charges";

    // The following constants are preference keys
    public static final String PATIENT_RECORDABLE 	  = "recordable";
    public static final String ALLOW_OTHER_USERS  	  = "allowOthers";
    public static final String ALLOW_EXTRACT_TO_FILE     = "allowExtractToFile";
    public static final String USE_AUX_MODS  		  = "useAuxMods";
    public static final String AUX_MOD_CODES 		  = "auxModCodes";
    public static final String DEFAULT_PROCEDURE_CODE = "defaultPxCode";
    public static final String DEFAULT_DIAGNOSIS_CODE = "defaultDxCode";
    public static final String QUICK_PX_LIST 		  = "quickPxList";
    public static final String QUICK_DX_LIST 		  = "quickDxList";
    public static final String PURGE_MONTH 			  = "purgeMonth";
    public static final String PURGE_DAY 			  = "purgeDay";
    public static final String PURGE_YEAR 			  = "purgeYear";
    public static final String PURGE_DATE 			  = "purgeDate";
    public static final String AUTO_FILL_PATIENT 	  = "fillPatients";
    public static final String DATE_RANGE_DAYS 		  = "dateRangeDays";
    public static final String NOTE_CHARACTER_WIDTH	  = "note_character_width";
    public static final String NOTE_LINE_NUMBER		  = "note_line_number";
	public static final String PURGE_NOTES		      = "purgeNote";
	public static final String POST_DATE     = "Post Date";
	public static final String SERVICE_DATE  = "Service Date";
	public static final String UPLOAD_CODES  = "Upload";
	
    /**
     * The upper-case instance fields are namespaced session or preference key names; they stay
     * null until initialize builds them from the namespace.
     */
    public String RECORDABLE 		  		  = null;
    public String BILLING_NOTES_COLUMN_MODEL;
    public String DEFAULT_DISPLAY_TAB;
    public String DATE_RANGE_ON;
    public String DEFAULT_DATE_TYPE;
    public String DEFAULT_DATE_TYPE_SEND;
    public String DEFAULT_DATE_TYPE_REVIEW;
    public String DATE_RANGE;
    public String DATE_RANGE_SEND;
    public String DATE_RANGE_REVIEW;
    public String ALLOWED_USERS;
    public String SELECTED_USER;
    public String SELECTED_USER_ALLOW_EDIT;
    
    public final String NO_TAB_MESSAGE  = " There is no tab enabled for this module, please have your Administrator to enable some tabs.";

    /**
     * Replaced in the constructor by the BILLINGNOTES_QUICK_LIST_LIMIT preference, which itself
     * defaults to "500".
     */
    public int QUICK_LIST_LIMIT 		  = 500;
    
    /**
     * Multi-valued preferences read with a null default, so each array is null when its key is not
     * configured.
     */
    public String[]         auxModCodes;
    /**
     * Shared by every user-list method here; it is replaced whenever a method reloads it and grows
     * when initializeAllowedUsers appends the current user.
     */
    public UserPermission[] allowedUsers;
    public String[]         selectedPxCodes;  	// Quick Pick list of procedure codes
    public String[]         selectedDxCodes;  	// Quick Pick list of diagnosis codes

    public String defaultDxCode 			 	= ""; 	
    public String defaultPxCode 			 	= "";
    /**
     * doView overwrites this with the session or preference value, which can be null, so this
     * initial value holds only before the first render.
     */
    public String defaultTab                 	= CREATE_NOTES_TAB;
    private String cTab                      	= null;	// the current tab
    /**
     * Set to "checked" by doView only when the allowOthers preference is exactly "True"; otherwise
     * it keeps its existing value, which is empty on a new instance.
     */
    public String allowUsers                 	= "";
    public String allowUserDisabled          	= "";
    protected Vector authorizedUsers;

    protected String  nameSpace;
    public String selectedUser            	 	= "";    
    public String selectedUserAllowEdit 	 	= "";
    /**
     * The four display flags are recomputed on every doView from the tab preferences.
     */
    public boolean displayCreateTab            	= true; 
    public boolean displayReviewTab            	= true; 
    public boolean displayPurgeTab            	= true; 
    public boolean displaySendTab            	= true; 
    protected String createTab               	= null; 
    protected String reviewTab               	= null; 
    protected String purgeTab               	= null; 
    protected String sendTab               	    = null;
    public boolean   recordable                 = false;

    /**
     * Holds the checkbox attribute text, either "checked" or empty, rather than a boolean.
     */
    public String fillPatientChecked            = "checked"; // default is "fill patient info to the left panel"
    protected boolean allowExtractToFile             = false; // default is do not allow extract to file
    public boolean useAuxMods                        = false; // default is not use auxiliary modifier codes

    /**
     * Obtained once in the constructor through BillingNotesDataObject.getInstance and used for
     * every allowed-user lookup.
     */
    private BillingNotesDataObject bcdo         = null; 
    
    private String bnTitle = null;

	static Class billingNotesHelperClass;
	/**
	 * classForName turns a missing class into NoClassDefFoundError, so a failed lookup stops class
	 * initialization. Otherwise the logger is named after the class's fully qualified name.
	 */
	private static Logger mLogger = Logger.getLogger(billingNotesHelperClass == null ? (billingNotesHelperClass = classForName("com.nortafen.hef.portlet.billingnotes.BillingNotesHelper")).getName() : billingNotesHelperClass.getName());
	
    public BillingNotesHelper(GenericPortlet portlet, PortletRequest request, PortletResponse response) {
        super(portlet, request, response);
        
        // getBillingCodeClass logs and returns null when the class cannot be loaded, so the table
        // class can end up null.
        setTableClass(getBillingCodeClass());
        cpUtil = new ColumnPreferencesUtil(this);

        // parseInt throws NumberFormatException for text that is not a whole number, for example
        // "abc", and that exception propagates out of the constructor.
        String limit = request.getPreferences().getValue("BILLINGNOTES_QUICK_LIST_LIMIT", "500");
        if (limit != null) {
            QUICK_LIST_LIMIT = Integer.parseInt(limit);
        }

        bcdo = BillingNotesDataObject.getInstance();   
        
    }

    public void doView(RenderRequest request, RenderResponse response) throws PortalModuleException {
        // Only VIEW mode runs the inherited doView. Other modes still set the namespace from the
        // response so that initialize and getFullName build their keys with it.
        if (getPortletMode().equals(PortletMode.VIEW)) {
            super.doView(request,response);
        } else {
            super.setNamespace(response.getNamespace());
        }
        
        bnTitle = super.getBean().getTitle(request);
        
        // Must precede the session lookups below, because DEFAULT_DISPLAY_TAB and RECORDABLE are
        // null until initialize sets them.
        initialize();
        
        // Each tab preference is null when the key is not configured, and the flag logic below
        // treats null specially.
        createTab = prefI.getValue(CREATE_NOTES_TAB, null);
        reviewTab = prefI.getValue(REVIEW_NOTES_TAB, null);
        purgeTab  = prefI.getValue(PURGE_NOTES_TAB,  null);
        sendTab   = prefI.getValue(SEND_NOTES_TAB,   null);
        
        String record   = prefI.getValue(PATIENT_RECORDABLE,   null);
        // Reloaded on every render for the current user. If this returns null, the next
        // getAllowedUsers or getAllowedUserArray call fetches the list again.
        allowedUsers = bcdo.getAllowedDoctorsToView(userId, null); 
        
        defaultPxCode = prefI.getValue(DEFAULT_PROCEDURE_CODE,  "");
        defaultDxCode = prefI.getValue(DEFAULT_DIAGNOSIS_CODE,  "");
                
        // A tab already stored in the session wins over the preference. The preference value is
        // copied into the session so later renders reuse it. When both are null, defaultTab stays
        // null and the current view is left unchanged.
        defaultTab = (String) this.getSessionValue(DEFAULT_DISPLAY_TAB);
        if (defaultTab == null) {
            defaultTab =  prefI.getValue(DEFAULT_DISPLAY_TAB,  null);
            if (defaultTab != null) {
                setCurrentView(defaultTab);
                this.putSessionValue(DEFAULT_DISPLAY_TAB, defaultTab);
            } 
        } else {
            setCurrentView(defaultTab);
        }
        String fillPatient = prefI.getValue(AUTO_FILL_PATIENT, "Yes"); 
        String allowOthers = prefI.getValue(ALLOW_OTHER_USERS, null);
        // Only the exact text "True" enables these flags, and doView never sets them back to
        // false, so once set on an instance they stay true.
        if ("True".equals(prefI.getValue(ALLOW_EXTRACT_TO_FILE, "False"))) {
            allowExtractToFile = true;
        }        
        if ("True".equals(prefI.getValue(USE_AUX_MODS, "False"))) {
            useAuxMods = true;
        } 
        auxModCodes = prefI.getValues(AUX_MOD_CODES, null);
        selectedPxCodes = prefI.getValues(QUICK_PX_LIST,  null);
        selectedDxCodes = prefI.getValues(QUICK_DX_LIST,  null);
        
        // The create, review and purge tabs are shown unless their preference holds something
        // other than "True", so a missing preference shows them. For example, createTab null gives
        // displayCreateTab true, while createTab "False" gives false.
        if (createTab != null && !createTab.equals("True")) {
            displayCreateTab = false;
        } else {
            displayCreateTab = true;
        }         
        
        if (reviewTab != null && !reviewTab.equals("True")) {
            displayReviewTab = false;
        } else {
            displayReviewTab = true;
            // Unlike the tab checks, this comparison trims, so " True " counts as true, and a
            // missing preference also makes the list recordable. The value is computed only when
            // the review tab shows; otherwise recordable keeps its earlier value.
            if (record != null && !record.trim().equals("True")) {
                recordable = false;
            } else {
            	recordable = true;
            }
            // The raw preference text goes into the session under the namespaced RECORDABLE key
            // only when the preference exists.
            if(record != null)
            this.putSessionValue(RECORDABLE, record);
        }   
        
        if (purgeTab != null && !purgeTab.equals("True")) {
            displayPurgeTab = false;            
        } else {
            displayPurgeTab = true;
        }         
       
        // The send tab uses the opposite rule from the other tabs: it shows only when the
        // preference is exactly "True", so a missing preference hides it.
        if (sendTab != null && sendTab.equals("True")) {
            displaySendTab = true;
        } else {
            displaySendTab = false;
        }      
        // The default "Yes" means a missing preference leaves the checkbox attribute as "checked".
        if (fillPatient != null && fillPatient.equals("Yes")) {
            fillPatientChecked = "checked";
        } else {
            fillPatientChecked = "";
        }
        if (allowOthers != null && allowOthers.equals("True")) {
            allowUsers = "checked";
        }
    }
    
    protected void initialize() {
        // Each key is the namespace followed by a fixed suffix. For example, the namespace "p1_"
        // gives "p1_defaultTab" and "p1_recordable". The column model key alone inserts an
        // underscore before its suffix.
        super.initialize();
        BILLING_NOTES_COLUMN_MODEL = new StringBuffer().append(getNamespace()).append("_ColumnModel").toString();
        DEFAULT_DISPLAY_TAB        = new StringBuffer().append(getNamespace()).append("defaultTab").toString();
        DATE_RANGE_ON              = new StringBuffer().append(getNamespace()).append("dateRangeON").toString();
        DEFAULT_DATE_TYPE          = new StringBuffer().append(getNamespace()).append("defaultDateType").toString();
        ALLOWED_USERS              = new StringBuffer().append(getNamespace()).append("allowedUsers").toString();
        SELECTED_USER              = new StringBuffer().append(getNamespace()).append("selectedUser").toString();
        SELECTED_USER_ALLOW_EDIT   = new StringBuffer().append(getNamespace()).append("selectedUserAllowEdit").toString();
        RECORDABLE                 = new StringBuffer().append(getNamespace()).append(PATIENT_RECORDABLE).toString();
        DATE_RANGE                 = new StringBuffer().append(getNamespace()).append( "DATE_RANGE").toString();
        DEFAULT_DATE_TYPE_SEND	   = new StringBuffer().append(getNamespace()).append("date_type_send").toString();
        DEFAULT_DATE_TYPE_REVIEW   = new StringBuffer().append(getNamespace()).append("date_type_review").toString();
        DATE_RANGE_SEND	    	   = new StringBuffer().append(getNamespace()).append("DATE_RANGE_send").toString();
        DATE_RANGE_REVIEW  		   = new StringBuffer().append(getNamespace()).append("DATE_RANGE_review").toString();
    }

    protected void setUserDisplayName() {
        // Adds the current user to allowedUsers first, so that user's entry is labelled and sorted
        // with the rest.
        initializeAllowedUsers();
        if (userList != null && !userList.isEmpty() && allowedUsers != null && allowedUsers.length > 0) {
            PortalUser user = null;
            for (int i = 0; i < allowedUsers.length; i++) {
                String userid = allowedUsers[i].getCode();
                // Entries whose id is missing from userList, or maps to null, keep their existing
                // description.
                if (userList.containsKey(userid)) {
                    user = (PortalUser) userList.get(userid); 
                    if (user != null) {
                        allowedUsers[i].setDescription(user.getDisplayName());
                    }
                }
            }
            if (allowedUsers != null) {
                // Sorts with LookupComparator, but only when both userList and allowedUsers are
                // non-empty; otherwise the order returned by the data object is kept.
                Arrays.sort(allowedUsers,new LookupComparator());
            }
        }
    }
    
    public String getAllowUserDisplayName(String id) {
        String display = null;
        // A linear search that returns the description of the first entry with a matching code, or
        // null when there is no match or no list.
        if (allowedUsers != null  && allowedUsers.length >0) {
            for(int i=0; i < allowedUsers.length; i++) {
                if ( allowedUsers[i].getCode().equals(id) ) {
                    display = allowedUsers[i].getDescription();
                    break;
                }
            }
        }
        return display;
    }
    
    /*
    * The following method simulates a saved values for the current user is in the allow user list.
    * In other words, the current user will be displayed in the allow user list
    * we can assume his/her display  priviledges without saving into DB. 
    */
    private void initializeAllowedUsers() {
        // For example, codes [a, b] with userId c become [a, b, c], where c gets edit permission
        // "Yes". If the list already contains c, it is left unchanged, so repeated calls never add
        // a duplicate.
        if (allowedUsers != null) {
            boolean found = false;
            int len = allowedUsers.length;
            for(int i=0; i < len; i++) {
                String userid = allowedUsers[i].getCode();
                if (userid.equals(userId)) {
                    found = true;
                    break;
                }
            }      
            
            // there is no code for current user id, manually add it.
            if (!found) {
                // A new array one slot longer holds the existing entries in their original order
                // plus the appended current-user entry; the field is then pointed at the new
                // array.
                UserPermission[] temp = new UserPermission[len+1];
                for(int i=0; i < len+1; i++) {
                    if (i < len) {
                        temp[i] = allowedUsers[i];
                    } else {
                        temp[i] = new UserPermission();
                        temp[i].setCode(userId); // manaually set current user id into the list
                        temp[i].setAllowEdit("Yes");
                    }
                }
                allowedUsers = temp;
            }
        } else {                    // currently no user is allowed to view as self, need to add self to the list
            // A null list becomes a one-element list that holds only the current user, with edit
            // permission "Yes".
            allowedUsers =  new UserPermission[1];
            allowedUsers[0] = new UserPermission();
            allowedUsers[0].setCode(userId);
            allowedUsers[0].setAllowEdit("Yes");
        }
    }

    protected Owner[] getAllAuthorizedUsers() {
        // Builds the owners from the inherited userList, not from allowedUsers, so it ignores view
        // permissions.
        return HPPPortletUtils.getAllUsers(userList);
    }
    
    public String getCurrentView() {
        // Holds the tab chosen in doView from the session or preference default; it is null if
        // neither is set.
        return cTab;
    }

    public void setCurrentView(String v) {
        cTab = v;
    }
    
    public String getFullName(String name) {
        // Uses the same namespace-plus-suffix scheme as initialize, so getFullName("defaultTab")
        // equals DEFAULT_DISPLAY_TAB.
        return new StringBuffer().append(getNamespace()).append(name).toString();
    }
    
    public synchronized String getAllowedUsers() {
        // The default excludes the current user, keeps entries that are not editable, and does not
        // reload.
        return getAllowedUsers(false, false, false);
    }
    
    public synchronized String getAllowedUsers(boolean plusself) {
        return getAllowedUsers(plusself, false, false);
    }

    public String getFullUserName(String userid) { 
        String fullName = null;
        // Looks the permission up twice; the result is null when the id is blank or not in
        // allowedUsers.
        if (getUserPermission(userid) != null) {
            fullName = getUserPermission(userid).getDescription();
        }
        return fullName;
    }
    
    protected UserPermission getUserPermission(String userid) {
        UserPermission permission = null;
        // A null or blank id returns null without scanning the list.
        if (userid != null && !userid.trim().equals("") && allowedUsers != null  && allowedUsers.length > 0) {
            for(int i=0; i < allowedUsers.length; i++) {
                if (allowedUsers[i].getCode().equals(userid)) {
                    permission = allowedUsers[i];
                    break;
                }
            }
        }
        return permission;
    }

    public synchronized String getAllowedUsers(boolean plusself, boolean editable) {
        // Filters against the inherited userId and uses the cached list without reloading.
        return getAllowedUsers(userId, plusself, editable, false);
    }
     

    public synchronized String getAllowedUsers(String username, boolean plusSelf, boolean editable, boolean reload) {
        StringBuffer strB = new StringBuffer();
        // A reload fetches the list for the given username, but setUserDisplayName adds the
        // inherited userId, so the two can differ when username is not the current user.
        if (allowedUsers == null || reload) {
            allowedUsers = bcdo.getAllowedDoctorsToView(username, null); 
            setUserDisplayName();
        }
        if (allowedUsers != null  && allowedUsers.length > 0) {
            for(int i=0; i < allowedUsers.length; i++) { 
                // The current user is skipped unless plusSelf is set, and an editable request
                // keeps only entries whose allowEdit is "Yes". For example, with entries [self
                // Yes, u2 No], plusSelf false and editable true produce an empty string, while
                // editable false produces one option for u2.
                if ((plusSelf || !allowedUsers[i].getCode().equals(username))&& 
                       (!editable || allowedUsers[i].getAllowEdit().equals("Yes"))) {
                    strB.append("<option value='");
                    // The value attribute is quoted with single quotes, so escaping the apostrophe
                    // here keeps a code from ending the attribute early.
                    strB.append(escapeHtml(allowedUsers[i].getCode()));
                    strB.append("'");
                    // Marks the option that matches the selectedUser field, giving output such as
                    // "<option value='u2' selected >Dr A</option>".
                    if (selectedUser != null && selectedUser.equals(allowedUsers[i].getCode())) {
                        strB.append(" selected ");
                    }
                    strB.append(">");
                    strB.append(escapeHtml(allowedUsers[i].getDescription()));
                    strB.append("</option>\n");
                }
            }
        }       
        return strB.toString();
    }

    // escapes text written into the option markup
    private static String escapeHtml(String text) {
        // A null input comes back as null, which the calling StringBuffer writes as the text
        // "null". For example, "O'Neil & Co" becomes "O&#39;Neil &amp; Co".
        if (text == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer();
        // Each character is mapped on its own, so text that already holds entities is escaped
        // again; for example, "&lt;" becomes "&amp;lt;".
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '&':
                    escaped.append("&amp;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }
    
    public synchronized String getAllowedUsers(boolean plusSelf, boolean editable, boolean reload) {
        // Like the other overloads, this delegates to the four-argument version with the inherited
        // userId and holds the instance lock while building the markup.
        return getAllowedUsers(userId, plusSelf, editable, reload);
    }

    public String[] getAllowedUserArray(boolean plusself, boolean editable) {
        // Uses the cached list without reloading.
        return getAllowedUserArray(userId, plusself, editable, false);
    }
    
    public String[] getAllowedUserArray(String username, boolean plusself, boolean editable, boolean reload) {
        String[] users = new String[0];
        Vector v = new Vector();
        boolean foundSelf = false;

        if (allowedUsers == null || reload) {
            allowedUsers = bcdo.getAllowedDoctorsToView(username, null); 
            // initializeAllowedUsers runs again inside setUserDisplayName, but the second call
            // finds the entry that the first call added, so no duplicate appears.
            initializeAllowedUsers();
            setUserDisplayName();
        }
        if (allowedUsers != null  && allowedUsers.length > 0) {
            for(int i=0; i < allowedUsers.length; i++) {
                // Uses the same self and editable filters as the option markup, but collects ids
                // instead of markup. Given [u1 Yes, u2 No] with username u1 and editable true,
                // plusself true gives ["u1"] and plusself false gives [].
                if (plusself || !allowedUsers[i].getCode().equals(username)) {
                    if (allowedUsers[i].getCode().equals(username)) {
                        foundSelf = true;
                    }
                    if (!editable || allowedUsers[i].getAllowEdit().equals("Yes")) {
                        v.add(allowedUsers[i].getCode());
                    }
                }
            }          
            // Appends username only when no entry carries that code; if self exists but fails the
            // editable filter, it stays out. An empty or null list skips this step and returns an
            // empty array.
            if (plusself && !foundSelf) { // plusself is true, but self is not yet added (the current user is not in the allowedUserList)
                v.add(username);        
            }
            
        }

        // Passing the zero-length array makes toArray allocate a new String array sized to the
        // collected ids.
        users = (String[])v.toArray(users);
        return users;
    }
        
    protected Class getBillingCodeClass() {
        Class bcClass = null;
        try {
            // Loads the code table class by name at run time; on any exception the error is logged
            // and null is returned.
            bcClass = Class.forName("com.nortafen.hef.portlet.billingnotes.BillingNotesCodes");
        } catch(Exception ex) {
            mLogger.log(Level.SEVERE, new StringBuffer().append("Exception has been caught in BillingNoteHelper doView() method ").append(ex.getLocalizedMessage()).toString());
        }
       return bcClass;
    }

    public PortletPreferences getDefaultColumnPreferences() {
        PortletPreferences pp = null;
        try {
            ColumnPreferences cp = new ColumnPreferences(getPreferences());  
            // Nine columns are added in display order. Some labels come from getDisplayName and
            // others are fixed text, and the last argument of each column is "R" or "S".
            cp.addColumn("serviceDate", getDisplayName("serviceDate"), null, null,"R");
            cp.addColumn("serviceProvider", getDisplayName("serviceProvider"), null, null,"S");        
            cp.addColumn("procedure", "Service Code", null, null,"R");
            cp.addColumn("diagnosis", "Diagnosis", null, null, "R");
            cp.addColumn("referringDoctor", getDisplayName("referringDoctor"), null, null, "S");
            cp.addColumn("flag", "Flag",  null, null, "S"); 
            cp.addColumn("newNote", "Note", null, null, "S"); 
            cp.addColumn("lastEdit", "Last Edited", null, null, "S"); 
            cp.addColumn("bdates", "Post Date", null, null, "S"); 
            pp = cp.getPreferences();
        } catch(Exception ex) {
            // Any exception is logged with its stack trace, and the method then returns null
            // instead of throwing.
            mLogger.log(Level.SEVERE, new StringBuffer().append("Exception has been thrown when creating default ColumnPreferences ").append(ex.getLocalizedMessage()).toString(), ex);
        }
        return pp;
    }
    
    public String getTitle() {
        // Set in doView from the bean's title for the request; it is null before the first render.
        return bnTitle;
    }
    
    static Class classForName(String className) {
        // Rethrowing ClassNotFoundException as NoClassDefFoundError lets the static logger
        // initializer call this method without a checked-exception handler.
        try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }

}
