package com.nortafen.hef.portlet.personalworklist;

import com.nortafen.hef.html.LookupSelect;
import com.nortafen.hef.portal.Group;
import com.nortafen.hef.portal.Owner;
import com.nortafen.hef.portal.PageLookup;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portlet.HPPPortletUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class PersonalWorklistEditHelper extends PersonalWorklistHelper
{
    private static Logger mLogger;
    private String mDefaultGroup;
    private String mLinktab;
    private String mManageGroupList;
    private String mShareGroup;
    private String mAllowedUsers;
    private String mAction;
    private String selectedAvailableUser;
    private ArrayList allowedowners;
    public LookupSelect defaultList;
    public LookupSelect linkTabs;
    public LookupSelect manageGroupList;
    public LookupSelect shareGroupList;
    public LookupSelect availableUserList;
    public LookupSelect allowedUserList;
    public String findUser = "";

    public String DEFAULT_WORKLIST_SELECT;
    public String DEFAULT_LINKTAB_SELECT;
    public String MANAGEMENT_WORKLIST_SELECT;
    public String WORKLIST_GROUPS;
    public String SHARE_WORKLIST_SELECT;
    public String AVAILABLE_USER_LIST;
    public String ALLOWED_USER_LIST;
    /**
     * This hides the inherited ALLOWED_USERS constant. Inside this class the name means the
     * qualified form name set by initizalize, including where setPersonalWorklistDefault uses it
     * as a preference key.
     */
    public String ALLOWED_USERS;
    public String FIND_USER_ELEMENT_NAME;
    public String ACTION_ELEMENT_NAME;
    public String GROUP_ELEMENT_NAME;
    public static final String SAVE_ACTION = "Save";
    public static final String APPLY_ACTION = "Apply";
    public static final String CANCEL_ACTION = "Cancel";


    public static final String SWITCH_LIST_ACTION = "Switch";
    static {
        mLogger = Logger.getLogger(PersonalWorklistEditHelper.class
                .getName());
    }
    public PersonalWorklistEditHelper(GenericPortlet genericportlet, PortletRequest portletrequest,
                                      PortletResponse portletresponse)
    {
        super(genericportlet, portletrequest, portletresponse);
    }

    public void doEdit(RenderRequest request, RenderResponse response) throws PortalModuleException {
        super.doEdit(request, response);
        initizalize();
        mShareGroup = getParameter(SHARE_WORKLIST_SELECT, true, null);
        mDefaultGroup = getParameter(DEFAULT_WORKLIST_SELECT, false, null);
        mLinktab = getParameter(DEFAULT_LINKTAB_SELECT, false, null);
        mManageGroupList = getParameter(WORKLIST_GROUPS, false, "");
        mAllowedUsers = getParameter(ALLOWED_USERS, false, "");
        selectedAvailableUser = getParameter(AVAILABLE_USER_LIST, false, "");
        findUser = getParameter(FIND_USER_ELEMENT_NAME, false, "");
        // Preference values win, and the data manager is asked only when the preferences hold no
        // non-empty default group.
        pwDefault = getPersonalWorklistDefault();
        if (pwDefault == null) {
            pwDefault = pwDataManager.getPersonalWorklistDefault(userId, portletId);
        }
        //Set the pageAnchor value for the returned page from a action performed on portal site
        setPageAnchor();

        createFields();
    }

    /** doProcessEdit
     *
     *  This method is called when the user enters PreferencesEdit
     *   mode and clicks a button.
     *
     */
    public void doProcessEdit(ActionRequest request, ActionResponse response) throws PortalModuleException {
        initizalize();
        mDefaultGroup =  getParameter(DEFAULT_WORKLIST_SELECT, false, null);
        mLinktab = getParameter(DEFAULT_LINKTAB_SELECT, false, null);
        mManageGroupList = getParameter(WORKLIST_GROUPS, false, "");
        mAllowedUsers = getParameter(ALLOWED_USERS, false, "");
        selectedAvailableUser = getParameter(AVAILABLE_USER_LIST, true,"");
        findUser = getParameter(FIND_USER_ELEMENT_NAME, true,"");
        mShareGroup= getParameter(SHARE_WORKLIST_SELECT, false, null);
        // clear out any old values of GROUP_ELEMENT_NAME
        removeSessionValue(GROUP_ELEMENT_NAME);
        mAction = getParameter(ACTION_ELEMENT_NAME, false,null);
        // A blank or missing action saves nothing and reloads the defaults from preferences. Any
        // other value besides Save and Apply, such as Switch, also saves nothing but leaves
        // pwDefault as it was.
        if (mAction != null && ! mAction.trim().equals("")) {
            if (mAction.equals(SAVE_ACTION) || mAction.equals(APPLY_ACTION)) {

                if (mShareGroup != null) {
                    putSessionValue(SHARE_WORKLIST_SELECT, mShareGroup);
                }
                // Allowed users are written for the share group before the defaults are stored. A
                // null share group is still passed on to the data manager.
                setAllowedUsers(mShareGroup, mAllowedUsers);
                setPersonalWorklistDefault("", mDefaultGroup, mLinktab, mManageGroupList, mAllowedUsers);
                // This reloads pwDefault from the preferences just stored, because
                // setPersonalWorklistDefault builds its own local copy and leaves the field
                // unchanged.
                if (mAction.equals(APPLY_ACTION))
                    pwDefault = getPersonalWorklistDefault();
            }
        }
        else {
            mAction = null;
            pwDefault = getPersonalWorklistDefault();
        }
        //set response to view mode
        try {
            //Set the pageAnchor value for the returned page from a action performed on portal site
            setPageAnchor();
            //set the response to view mode url.
            String target = getViewURL();
            // Only Apply redirects back to edit mode; Save, Cancel, Switch and a missing action
            // all end in view mode.
            if (APPLY_ACTION.equals(mAction))
               target=getEditURL(); //when click on Apply
            response.sendRedirect(target);
        } catch (Exception e) {
            // Any failure while building the URL or redirecting reaches the caller only as a
            // PortalModuleException.
            throw new PortalModuleException(e);
        }
    }

    /** initizalize
     *
     *  Initialize instance variables. This method is called when doEdit() or doProcessEdit()
     *   is called.
     *
     */
    protected void initizalize() {
        // Every element name field below is null until this runs, so it has to come before any
        // getParameter call that uses them.
        super.initialize();
        DEFAULT_WORKLIST_SELECT = getQName("defaultWorklist");
        DEFAULT_LINKTAB_SELECT = getQName("defaultLinktabs");
        MANAGEMENT_WORKLIST_SELECT = getQName("manageWorklist");
        WORKLIST_GROUPS = getQName("worklistGroups");
        SHARE_WORKLIST_SELECT = getQName("shareWorklist");
        AVAILABLE_USER_LIST = getQName("availableUsers");
        ALLOWED_USER_LIST = getQName("allowedUserList");
        ALLOWED_USERS = getQName("allowedUsers");
        FIND_USER_ELEMENT_NAME = getQName("finaUser");
        ACTION_ELEMENT_NAME = getQName("action_option");
        GROUP_ELEMENT_NAME = getQName("worklistGroup");
        userList = getUserList();
    }

    /** createFields
     *
     *  Create the various fields to be used in the view and edit pages.
     *
     */
    private void createFields() {
        mLogger.log(Level.FINE, "PersonalWorklistEdit createFields() Begin Method");
        PageLookup[] pages = getPageLookups();
        Group[] groups = null;
        if (pwDefault != null) {
            // A value posted with the request wins over the stored default, for both the default
            // group and the link tab.
            if (mDefaultGroup == null)
                mDefaultGroup = pwDefault.getDefaultGroup();
            groups = getGroups();
            defaultList = new LookupSelect(DEFAULT_WORKLIST_SELECT, groups,
                    mDefaultGroup);
            if (mLinktab == null)
                mLinktab = pwDefault.getLinkTab();
        }
        else {
            // With no stored defaults the only group offered is the requested one or "Worklist",
            // so groups has exactly one entry in this branch.
            if (mDefaultGroup == null)
                mDefaultGroup = "Worklist";
            groups = new Group[1];
            groups[0] = new Group(mDefaultGroup, mDefaultGroup);
            defaultList = new LookupSelect(DEFAULT_WORKLIST_SELECT, groups,
                    mDefaultGroup);
            // the default link tab is the first page in the list, if there are any pages
            if (mLinktab == null && pages !=null)
                mLinktab = pages[0].getCode();
            else if (mLinktab == null)
                mLinktab = "";
        }
        linkTabs = new LookupSelect(DEFAULT_LINKTAB_SELECT, pages, mLinktab);
        manageGroupList = new LookupSelect(MANAGEMENT_WORKLIST_SELECT, groups,
                mDefaultGroup);
        manageGroupList.setSize(5);


        // mShareGroup is null when no share worklist was selected; use the default group,
        // or else the first item in the group list.
        if (mShareGroup == null && pwDefault != null) {
                mShareGroup = pwDefault.getDefaultGroup();
        }

        // The share group falls back in this order: the request value, then the stored default
        // group, then the first group. getGroups returns null rather than an empty array, so
        // groups[0] exists whenever groups is not null.
        if (mShareGroup == null && groups != null)
            mShareGroup = groups[0].getCode();

        shareGroupList = new LookupSelect(SHARE_WORKLIST_SELECT, groups,
                mShareGroup);
        shareGroupList.setOnChange("javascript:doSwitch()");

        // This must run before getAvailablePortalUsers, which reads the allowedowners list set by
        // this call.
        allowedUserList = new LookupSelect(ALLOWED_USER_LIST, getAllowedUsers(), "");
        allowedUserList.setSize(15);

        Owner[] availableUsers = getAvailablePortalUsers();
        availableUserList = new LookupSelect(AVAILABLE_USER_LIST,
                availableUsers, selectedAvailableUser);
        availableUserList.setSize(15);

        mLogger.log(Level.FINE, "PersonalWorklistEdit createFields() End Method");
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////////    Helper Methods /////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /** getGroups
     *
     *  Get the group list from the personal worklist defaults.
     *
     *  @return Group[]
     */
    private Group[] getGroups() {
        mLogger.log(Level.FINE, "PersonalWorklistEdit getDefaultGroup() Begin Method");
        // Groups are stored as one colon-separated string; "ICU:Ward 3" gives two groups whose
        // code and name are both the text. This is only called when pwDefault is not null, and it
        // returns null, not an empty array, when no names are found.
        ArrayList gList = HPPPortletUtils.convertStringToArrayList(pwDefault.getGroups(), ":");
        Group[] groups = null;
        if (gList != null && gList.size() >0) {
            groups = new Group[gList.size()];
            for (int i=0; i < gList.size(); i++) {
                groups[i] = new Group((String)gList.get(i), (String)gList.get(i));
            }
        }
        // sort the groups
        if (groups != null)
            Arrays.sort(groups, lkc);
        return groups;
    }

    /** getAllowedUsers
     *
     * Get the users who have permission to access the share list, according to the "share_Group" provided.
     *
     * @return Owner[]
     */
    private Owner[] getAllowedUsers() {
        mLogger.log(Level.FINE, "PersonalWorklistEdit getAllowedUsers() Begin Method");
        Owner[] owners = null;
        // allowedowners is reset here so that a list from an earlier call is never reused for the
        // current share group.
        allowedowners = null;
        if (pwDataManager != null) {
            allowedowners = pwDataManager.getAllowedUsers(userId, portletId, mShareGroup);
            }
        if (allowedowners != null && allowedowners.size() > 0 ) {
            mLogger.log(Level.FINE, "PersonalWorklistModule getAllowedOwners() number of owners = " + allowedowners.size());
            owners = new Owner[allowedowners.size()];
            for (int i=0; i < allowedowners.size(); i++){
                String ownerName = ((String)allowedowners.get(i));
                owners[i] = new Owner(ownerName, HPPPortletUtils.getLastNameFirstNamefromUserName(ownerName,userList));
            }
        }
        else {
            // When nothing is stored for the share group, the current user is listed as the only
            // allowed owner.
            owners = new Owner[1];
            // to make sure there is one user for this personal worklist.
            owners[0] = new  Owner(userId, HPPPortletUtils.getLastNameFirstNamefromUserName(userId,userList));
        }

        // sort the owners, moved the current owner to the top.
        if (owners != null) {
            Arrays.sort(owners, lkc);
            // Slot 0 is reserved for the current user, and every other owner follows in sorted
            // order. The array is sized for the current user plus every other owner; for
            // example, sorted [user1, me, user2] becomes [me, user1, user2].
            int others = 0;
            for (int i=0; i<owners.length; i++) {
                if ( ! userId.equals(owners[i].getCode()))
                    ++others;
            }
            Owner [] temp = new Owner[others + 1];

            temp[0] = new Owner(userId, HPPPortletUtils.getLastNameFirstNamefromUserName(userId,userList));

            int num = 0;
            for (int i=0; i<owners.length; i++) {
                if ( ! userId.equals(owners[i].getCode())) {
                    ++num;
                    temp[num] = owners[i];
                }
            }
            owners = temp;
        }
        return owners;
    }

    /** getAvailablePortalUsers
     *
     *  Takes the complete list of portal users and removes the sharer users. What is left
     *   will be the list of available users that can be added to the share list.
     *
     * @return Owner[]
     */
    private synchronized Owner[] getAvailablePortalUsers() {
        mLogger.log(Level.FINE, "PersonalWorklistEdit getAvailablePortalUsers() Begin Method");
        // This reuses the list that getAllowedUsers left in allowedowners, so createFields has to
        // call getAllowedUsers first. The data manager is queried again only when that list is
        // still null.
        if (allowedowners == null && pwDataManager != null) {
            allowedowners = pwDataManager.getAllowedUsers(userId, portletId, mShareGroup);
        }
        else if(allowedowners == null && pwDataManager == null) {
            allowedowners = new ArrayList();
            allowedowners.add(userId);
        }
        return HPPPortletUtils.getAvailableUsers(userList, allowedowners);
    }

    /** setAllowedUsers
     *
     *  Helper method that takes the serialized user string that has been passed in from the form
     *   and converts it into a list of allowed users for the share list.
     *
     *  @param allowedUsers
     */
    private void setAllowedUsers(String groupID, String allowedUsers) {
        // The form posts users as one colon-separated string; for example, "user1:user2" becomes a
        // two-entry list.
        pwDataManager.setAllowedUsers(userId, portletId, groupID, HPPPortletUtils.convertStringToArrayList(allowedUsers, ":"));
   }

   public synchronized void setPersonalWorklistDefault(String defaultView, String defaultGroup,
                                          String linkTab, String groups, String allowedUsers) {
        mLogger.log(Level.FINE, "PersonalWorklistEdit setPersonalWorklistDefault() Begin Method");
        try {
            // Preferences are stored before the data manager is updated, so if store fails the
            // data manager is not written either. Failures are logged and not rethrown, so
            // doProcessEdit still redirects as if the save succeeded.
            prefI.setValue(DEFAULT_WORKLIST, defaultGroup);
            prefI.setValue(DEFAULT_LINKTAB, linkTab);
            prefI.setValue(WORKLIST_ARRAY, groups);
            prefI.setValue(ALLOWED_USERS, allowedUsers);
            prefI.store();

            // This local variable hides the pwDefault field, which this method leaves untouched.
            PersonalWorklistDefault pwDefault = new PersonalWorklistDefault();
            pwDefault.setModuleID(portletId);
            pwDefault.setOwner(userId);
            pwDefault.setDefaultView("M");
            pwDefault.setDefaultGroup(defaultGroup);
            pwDefault.setLinkTab(linkTab);
            pwDefault.setGroups(groups);
            pwDefault.setAllowedUsers(allowedUsers);

            pwDataManager.setPersonalWorklistDefault(userId, portletId, pwDefault);
        }
        catch (Exception ex) {
            mLogger.log(Level.SEVERE, "Exception has been caught in PerosnalWorklistEdit " +
            		"setPersonalWorklistDefault() method:"+ex.getLocalizedMessage(), ex);
        }
        mLogger.log(Level.FINE, "PersonalWorklistEdit setPersonalWorklistDefault() End Method");
    }

    ///////////////////////////////////////////////////////////////////////////
    //      GETTERS and SETTERS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return Returns the defaultList.
     */
    public LookupSelect getDefaultList() {
        return defaultList;
    }
    /**
     * @return Returns the linkTabs.
     */
    public LookupSelect getLinkTabs() {
        return linkTabs;
    }
    /**
     * @return Returns the manageGroupList.
     */
    public LookupSelect getManageGroupList() {
        return manageGroupList;
    }
    /**
     * @return Returns the shareGroupList.
     */
    public LookupSelect getShareGroupList() {
        return shareGroupList;
    }
    /**
     * @return Returns the availableUserList.
     */
    public LookupSelect getAvailableUserList() {
        return availableUserList;
    }
    /**
     * @return Returns the allowedUserList.
     */
    public LookupSelect getAllowedUserList() {
        return allowedUserList;
    }
    /**
     * @param defaultList The defaultList to set.
     */
    public void setDefaultList(LookupSelect defaultList) {
        this.defaultList = defaultList;
    }
    /**
     * @param linkTabs The linkTabs to set.
     */
    public void setLinkTabs(LookupSelect linkTabs) {
        this.linkTabs = linkTabs;
    }
    /**
     * @param manageGroupList The manageGroupList to set.
     */
    public void setManageGroupList(LookupSelect manageGroupList) {
        this.manageGroupList = manageGroupList;
    }
    /**
     * @param shareGroupList The shareGroupList to set.
     */
    public void setShareGroupList(LookupSelect shareGroupList) {
        this.shareGroupList = shareGroupList;
    }
    /**
     * @param availableUserList The availableUserList to set.
     */
    public void setAvailableUserList(LookupSelect availableUserList) {
        this.availableUserList = availableUserList;
    }
    /**
     * @param allowedUserList The allowedUserList to set.
     */
    public void setAllowedUserList(LookupSelect allowedUserList) {
        this.allowedUserList = allowedUserList;
    }
}
