/*
 * Base helper for the personal worklist portlet, which the edit helper extends. The constructor
 * sets the table class, creates the column preference utility and takes the shared data manager
 * instance. doView renders through the parent and initializes. When an old bean ID preference is
 * present, it moves data stored under that ID to the current portletId. It then loads the worklist
 * defaults, reading portlet preferences first and the data manager second.
 */
package com.nortafen.hef.portlet.personalworklist;

import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portlet.HPPPatientNotesHelper;
import com.nortafen.hef.portlet.preferences.ColumnPreferencesUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class PersonalWorklistHelper extends HPPPatientNotesHelper {

    protected PersonalWorklistDataManager pwDataManager;
    protected PersonalWorklistDefault pwDefault;
    /**
     * Preference keys shared with subclasses: the edit helper writes all four in
     * setPersonalWorklistDefault, and getPersonalWorklistDefault reads them back.
     */
    protected final String DEFAULT_WORKLIST = "default_worklist";
    protected final String DEFAULT_LINKTAB = "default_linktab";
    protected final String WORKLIST_ARRAY = "worklist_array";
    protected final String ALLOWED_USERS = "allowed_users";

    private static Logger mLogger;
    static { mLogger = Logger.getLogger(PersonalWorklistViewHelper.class.getName()); }

    protected final String MIGRATE_FROM_PREVIOUS_RELEASE = "migrate";

    // Preference holding the bean ID of an earlier personal worklist, used for migration.
    private final String OLD_BEAN_ID = "old_bean_id";

    public PersonalWorklistHelper(GenericPortlet genericportlet, PortletRequest portletrequest,
                                  PortletResponse portletresponse)
    {
        super(genericportlet, portletrequest, portletresponse);
        setTableClass(getPersonalWorklistPatientClass());
        cpUtil = new ColumnPreferencesUtil(this);
        // The data manager is taken before any doView or edit call, because those calls read
        // defaults through it.
        pwDataManager = PersonalWorklistDataManager.getInstance();
    }

    public void doView(RenderRequest request, RenderResponse response) throws PortalModuleException
    {
        super.doView(request, response);
        initialize();

        // When an old bean ID is set as a preference, migrate the data stored under it to this portlet.
    String old_bean_id = getPreferences().getValue(OLD_BEAN_ID, null);
    // The preference is only read here, never removed, so the migration steps run on each view
    // while it stays set.
    if(old_bean_id != null)
    {
        String new_bean_id = portletId;
        String comment = "";

        mLogger.log(Level.INFO,"Updating PersonalWorklistPatientContext in database......");
        pwDataManager.migratePatientContextData();
        mLogger.log(Level.INFO,"Updating PersonalWorklistDefault data in database......");
        // The migration calls return status text that is only logged; any result they hold is not
        // checked before the next step.
        comment = pwDataManager.migratePersonalWorklistDefaultData(old_bean_id, new_bean_id);
        mLogger.log(Level.INFO,comment);

        comment = pwDataManager.updateModuleInfo(old_bean_id, new_bean_id);
        mLogger.log(Level.INFO,comment);

        pwDataManager.updatePersonalWorklistDateFormat("MMddyyyy", "MM/dd/yyyy");
        pwDataManager.convertAccessRightData(old_bean_id, portletId);

    }
        // Runs after any migration, so the data-manager fallback looks up defaults by userId and
        // the current portletId.
        pwDefault = getPersonalWorklistDefault();
        if (pwDefault == null) {
            pwDefault = pwDataManager.getPersonalWorklistDefault(userId, portletId);
        }
    }

    /**
     * Returns null unless the default worklist preference is a non-empty string, so callers then
     * fall back to the data manager; missing link tab, groups or users become "".
     */
    protected PersonalWorklistDefault getPersonalWorklistDefault() {
        String defaultGroup = prefI.getValue(DEFAULT_WORKLIST, null);
        String linkTab = prefI.getValue(DEFAULT_LINKTAB, "");
        String groups = prefI.getValue(WORKLIST_ARRAY, "");
        String users = prefI.getValue(ALLOWED_USERS, "");
        PersonalWorklistDefault pwd = null;
        if (defaultGroup != null && ! defaultGroup.equals(""))
            pwd = new PersonalWorklistDefault(username, portletId, "",
                                   defaultGroup, linkTab, groups, users);
        return pwd;
    }

    /**
     * Loads the class by name; if it is not found, logs at SEVERE and returns null, which the
     * constructor still passes to setTableClass.
     */
    private Class getPersonalWorklistPatientClass() {
        Class pwpClass = null;
        try {
            pwpClass =
                    Class.forName("com.nortafen.hef.portlet.personalworklist.PersonalWorklistPatient");
        }
        catch (ClassNotFoundException ex) {
            String msg = "" +
                    "com.nortafen.hef.portlet.personalworklist.PersonalWorklistPatient" + " class not found";
            mLogger.log(Level.SEVERE, msg, ex);
        }
        return pwpClass;
    }


}
