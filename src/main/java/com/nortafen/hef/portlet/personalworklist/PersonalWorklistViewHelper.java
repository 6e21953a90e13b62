/*
 * Builds the model behind a personal worklist portlet page. A render call reads namespaced request
 * values into instance fields and then either renders a patient's notes or builds the owner and
 * group selectors and an HTML patient table. An action call applies the requested change (add
 * patients, delete checked rows, update a follow-up date, select a patient) and then redirects.
 * processRequest mirrors selections and filters into the session, and it reloads the worklist
 * array cached there so row indexes posted by the page map back to the patients shown. initialize
 * must run before processRequest because it sets the element names that processRequest reads.
 */
package com.nortafen.hef.portlet.personalworklist;

import com.nortafen.hef.html.CheckboxHeaderRenderer;
import com.nortafen.hef.html.ChooseDateCellRenderer;
import com.nortafen.hef.html.DateRenderer;
import com.nortafen.hef.html.DefaultHtmlTableCellRenderer;
import com.nortafen.hef.html.JavascriptUtil;
import com.nortafen.hef.html.LookupSelect;
import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.html.PortalHtmlTable;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.portal.Group;
import com.nortafen.hef.portal.HPPPatientI;
import com.nortafen.hef.portal.Owner;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portlet.HPPPortletUtils;
import com.nortafen.hef.swing.table.BeanTableModel;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.TH;

/**
 * Holds all per-request state in instance fields and is built around one portlet request and
 * response; the page reads the public fields and getters after doView has filled them.
 */
public class PersonalWorklistViewHelper extends PersonalWorklistHelper 
{
    //	 Named Parameters passed from the jsp's to control behavior
  private String selectedGroupCode;
  /**
   * Row index as a decimal string, taken only from the current request or derived in
   * processRequest from the selected encounter id; it indexes mPersonalWorklist.
   */
  private String selectedRow;
  /**
   * Column index into the column model, used by selectPatient to pick the link column;
   * selectPatient uses 1 when this is null.
   */
  private String selectedColumn;
  /**
   * Follow-up filter chosen by getSearchMode: 0 all patients, 1 exact date, 2 today through N days
   * forward, 3 from-to range.
   */
  private int searchMode;
  /**
   * Column index as a string; when non-empty, buildPatientTable sorts on that column and toggles
   * the direction.
   */
  private String sortColumn;
  /**
   * Submitted action, compared by equals against the *_ACTION constants below; null means no
   * action.
   */
  private String action;

  /**
   * Owners the user may view, sorted by lkc; the page reads it directly and getWorklistOptionArray
   * relies on its order.
   */
  public Owner[] owners;
  /**
   * groups[i] holds the sorted groups of owners[i], and an entry stays null when that owner has no
   * groups.
   */
  private Group[][] groups;
  
  /**
   * The value "YES" turns on follow-up date filtering in getSearchMode; any other value lists all
   * patients.
   */
  private String searchByFollowupdate = "";
  /**
   * Patients currently shown, reloaded from the session in processRequest, so that posted row
   * indexes and checkbox values resolve to the same objects the page listed.
   */
  private PersonalWorklistPatient[] mPersonalWorklist;
  /**
   * Session key for the next sort direction; it includes the namespace, so each portlet instance
   * toggles its own direction.
   */
  private final String SORT_OPTION;
  private final String MIGRATE_FROM_OLD_BEAN_ID = "migrate";

  /**
   * page to redirect to after an action has been processed.
   */
  private String targetPage;

  /** 
   * fields used to control page flow and enable/disable actions 
   */
  public boolean viewNote = false;
  /**
   * Display name (last, first) of selectedOwnerCode, resolved through userList.
   */
  public String selectedOwner = "";
  /**
   * User id of the worklist owner being viewed; it is compared with userId to decide whether
   * editing controls are shown.
   */
  public String selectedOwnerCode = "";
  /**
   * Group code used by the notes calls; copied from selectedGroupCode whenever a group is known.
   */
  public String selectedGroup = "";
  /**
   * Encounter id of the patient whose notes are handled; it also locates the row when no row index
   * was posted.
   */
  public String selectedEncounterId = "";
  public String selectedFacility = "";
  /**
   * Raw date string sent to the data manager unchanged for the exact-date filter (mode 1).
   */
  public String selectedFollowupDate = "";

  /**
   * UI components
   */
  public LookupSelect ownerSelect;
  /**
   * Group dropdown for the selected owner; changing it calls the namespaced doGroupUpdate script.
   */
  public LookupSelect groupSelect;
  /**
   * Receives either the built patient table or a no-results message.
   */
  public Div searchResultDiv = new Div();
  /**
   * HTML table rows of the selected patient's notes, built by viewPatientNotes; stays empty when
   * there are no notes or the identifiers are incomplete.
   */
  public String noteString = "";
  /**
   * Set to "checked" by getSearchMode so the page can restore the filter checkbox and the matching
   * radio button.
   */
  public String followupDateChecked = "";
  public String followupDateRadio = "";
  public String followupDateForwardRadio = "";
  public String followupDateFromToRadio = "";
  /**
   * Number of days for mode 2, parsed with Integer.parseInt; an empty value counts as 0.
   */
  public String followupDaysForward = "";
  /**
   * Range bounds for mode 3, parsed by HPPPortletUtils.convertIntoDate.
   */
  public String followupDateFrom = "";
  public String followupDateTo = "";
  /**
   * Stays true until getPatientGroupsForAllOwners finds at least one owner with groups, or uses a
   * cached groups array.
   */
  public boolean no_groups = true;
  /**
   * Page flags reset on every render; createViewFields clears the add and delete flags and isOwner
   * when another user's worklist is viewed, and viewList clears delete and list info when the list
   * is empty.
   */
  public boolean display_add_patient_buttons = true;
  public boolean display_delete_button = true;
  public boolean display_list_info = true;
  public boolean isOwner = true;
  
  /**
   * HTML element names
   */
  public String FORM_ELEMENT_NAME;
  public String FORM_NOTES_ELEMENT_NAME;
  public String FOLLOWUP_DATE_ELEMENT_NAME;
  public String FOLLOWUP_DATE_CHECKBOX_ELEMENT_NAME;
  public String FOLLOWUP_DATE_RADIO_ELEMENT_NAME;
  public String FOLLOWUP_DATE_DAYSFORWARD_ELEMENT_NAME;
  public String FOLLOWUP_DATE_FROM_ELEMENT_NAME;
  public String FOLLOWUP_DATE_TO_ELEMENT_NAME;
  public String OWNER_ELEMENT_NAME;
  public String GROUP_ELEMENT_NAME;
  public String SORT_COLUMN_ELEMENT_NAME;
  public String ACTION_ELEMENT_NAME;
  public String SELECTED_FACILITY_ELEMENT_NAME;
  public String SELECTED_PATIENT_ID_ELEMENT_NAME;
  public String SELECTED_ENCOUNTER_ID_ELEMENT_NAME;
  public String SELECTED_GROUP_ID_ELEMENT_NAME;
  public String SELECTED_OWNER_ID_ELEMENT_NAME;
  public String SELECTED_COLUMN_INDEX;
  public String SELECTED_ROW_ELEMENT_NAME;
  public String GROUPS_ATTRIBUTE_NAME;
  public String OWNERS_ATTRIBUTE_NAME;
  public String NOTE_ELEMENT_NAME;

  /**
   * session attribute names
   */
  public String PERSONAL_WORKLIST_SESSION_NAME;

  /**
   * Set to -999 in doProcessView to mark the action phase; processRequest then reads the filter
   * fields of a View Patient List action without consulting the session.
   */
  private int MODE = 0;
  /** 
   * Actions 
   */
  public static final String ADD_CURRENT_ACTION = "Add Current Patient";
  public static final String ADD_ALL_ACTION = "Add All Patients";
  public static final String VIEW_LIST_ACTION = "View Patient List";
  public static final String CHANGE_WORKLIST_ACTION = "Change Worklist";
  public static final String UPDATE_FOLLOWUP_ACTION = "Update Followup Date";
  public static final String ADD_NOTES_ACTION = "Add Notes";
  public static final String VIEW_NOTES_ACTION = "View Previous Notes";
  public static final String DELETE_PATIENT_ACTION = "Delete Patient";
  public static final String SELECT_PATIENT_ACTION = "Select Patient";
  public static final String SORT_PATIENT_TABLE_ACTION = "Sort Patient Table";

  /**
   * Parameter name, without namespace, that carries the row indexes of checked rows to
   * deletePatient.
   */
  public static final String PATIENT_SELECTION_CHECKBOX = "checkbox";

  /** logging utility */
  private static Logger mLogger = Logger.getLogger(PersonalWorklistViewHelper.class.getName());


  /**
   * SORT_OPTION is assigned after super so that getNamespace can draw on the state the parent
   * constructor set up.
   */
  public PersonalWorklistViewHelper(GenericPortlet portlet,PortletRequest request,PortletResponse response) {
      super( portlet, request, response);
      SORT_OPTION = this.getNamespace() + "_Sort_Option";
    }

  /**
   * Generates the html needed to display the view mode.
   *
   * @param request parameters to generate html.
   * @param response Where the html is written.
   * @exception throws PortalModuleException exception if something fails.
   */
    public void doView(RenderRequest request, RenderResponse response) throws PortalModuleException {
      long start = (new Date()).getTime();

      // After the parent's render handling, initialize sets the element names and processRequest
      // fills the selection fields, which both branches below need.
      super.doView(request, response);

      initialize();

      processRequest();

      // Notes actions render the notes view instead of the list; viewNote tells the page which
      // view to show.
      if ((action != null) && ((action.equals(VIEW_NOTES_ACTION))||(action.equals(ADD_NOTES_ACTION)))){
        viewNote = true;  
        doNotes();
      }
      else {
        createViewFields();
        viewList();
      }
      long notes = (new Date()).getTime();

    }

    /**
     * Performs action from the last page.
     *
     * @param request parameters to generate html.
     * @param response Where the html is written.
     * @exception throws PortalModuleException exception if something fails.
     */
    public void doProcessView(ActionRequest request, ActionResponse response) throws PortalModuleException {

      // Element names must be set before processRequest reads the submitted parameters.
      initialize();

      // Marks the action phase for processRequest.
      MODE = -999;
      /**
       * Get the last saved Personal Worklist default setup for this user.
       */
      pwDefault = this.getPersonalWorklistDefault();

      // pwDefault supplies the saved default group, the saved group list and the link tab that the
      // later steps fall back on.
      if (pwDefault == null) {
        pwDefault = pwDataManager.getPersonalWorklistDefault(userId,portletId);
      }

      // doAction depends on the selections and the cached worklist that processRequest loads, so
      // this order is required.
      processRequest();
      doAction(request, response);

      // Only selectPatient sets targetPage; every other action redirects back to the view URL so
      // that the render phase redraws the list. A failed redirect is logged and not rethrown.
      if (targetPage == null) {
        targetPage = getViewURL();
      }
      if(targetPage != null) {
        try {
          response.sendRedirect(targetPage);
        }
        catch(Exception ex) {
          mLogger.log(Level.SEVERE, ex.getLocalizedMessage(), new PortalModuleException(ex));
        }
      }
    }
    /*
     * Retrieve namespace specific reference to the name of an attribute, session value or FORM ELEMENT NAME.
     */
    protected void initialize() {
      // The parent initializes first; the names below are then qualified through getQName.
      super.initialize();
      FORM_ELEMENT_NAME = getQName("personalWorklistForm");
      FORM_NOTES_ELEMENT_NAME = getQName("patientNotesForm");
      FOLLOWUP_DATE_ELEMENT_NAME         = getQName("followUpDate");
      FOLLOWUP_DATE_CHECKBOX_ELEMENT_NAME = getQName("followUpDateCheckBox");
      FOLLOWUP_DATE_RADIO_ELEMENT_NAME    = getQName("followUpDateRadio");
      FOLLOWUP_DATE_DAYSFORWARD_ELEMENT_NAME    = getQName("followUpDateDaysFarward");
      FOLLOWUP_DATE_FROM_ELEMENT_NAME    = getQName("followUpDateFrom");
      FOLLOWUP_DATE_TO_ELEMENT_NAME    = getQName("followUpDateTo");
      OWNER_ELEMENT_NAME         = getQName("owner");
      GROUP_ELEMENT_NAME          = getQName("worklistGroup");
      SORT_COLUMN_ELEMENT_NAME    = getQName("sortColumn");
      ACTION_ELEMENT_NAME         = getQName("moduleAction");
      SELECTED_FACILITY_ELEMENT_NAME  = getQName("selectedFacility");
      SELECTED_PATIENT_ID_ELEMENT_NAME  = getQName("selectedPatientID");
      SELECTED_ENCOUNTER_ID_ELEMENT_NAME  = getQName("selectedEncounterID");
      SELECTED_GROUP_ID_ELEMENT_NAME  = getQName("selectedGroupID");
      SELECTED_OWNER_ID_ELEMENT_NAME  = getQName("selectedOwner");
      SELECTED_COLUMN_INDEX  = getQName("selectedColumnIndex");
      SELECTED_ROW_ELEMENT_NAME  = getQName("selectedRow");
      GROUPS_ATTRIBUTE_NAME         = getQName("allAllowedGroups");
      OWNERS_ATTRIBUTE_NAME       = getQName("allAllowedOwners");
      NOTE_ELEMENT_NAME = getQName("PatientNotes");
      PERSONAL_WORKLIST_SESSION_NAME  = getQName("PersonalWorklist");
      
      // userList lets owner and author user names be turned into display names.
      userList = this.getUserList();        
    }

    private void processRequest() {
      // Values read below are written back into the session, and filter and sort values that come
      // back empty are removed from it, so the session holds the last non-empty selection.
      selectedOwnerCode = getParameter(OWNER_ELEMENT_NAME,true, null);
      // A posted owner is kept only if it is the user or one of the allowed owners; otherwise it
      // becomes null and createViewFields picks a default owner.
      if (selectedOwnerCode != null && !selectedOwnerCode.equals(userId) && !isAllowedOwner(selectedOwnerCode))
      {
        selectedOwnerCode = null;
      }
      if (selectedOwnerCode != null)
      {
        putSessionValue(OWNER_ELEMENT_NAME,selectedOwnerCode);
      }
      // An empty group code is neither stored nor copied, so the previous or default group stays
      // in effect.
      selectedGroupCode = getParameter(GROUP_ELEMENT_NAME,true, null);
      if (selectedGroupCode != null && !selectedGroupCode.equals(""))
      {
        putSessionValue(GROUP_ELEMENT_NAME,selectedGroupCode);
        selectedGroup = selectedGroupCode;
      }
      
      action = getParameter(ACTION_ELEMENT_NAME,true, null);
      if (action != null)
      {
        putSessionValue(ACTION_ELEMENT_NAME,action);
      }
      
      // In the action phase a View Patient List action reads the filter fields from the form
      // alone, so clearing a filter field removes its stored value instead of bringing it back
      // from the session.
      boolean checkSession = true;
      if(action !=null && action.equals(VIEW_LIST_ACTION) && MODE == -999) {
    	  checkSession = false;
      }
      searchByFollowupdate = getParameter(FOLLOWUP_DATE_CHECKBOX_ELEMENT_NAME, checkSession, "");
      if (searchByFollowupdate != null && !searchByFollowupdate.equals("")) {
        putSessionValue(FOLLOWUP_DATE_CHECKBOX_ELEMENT_NAME,searchByFollowupdate);
      } else {
    	  this.removeSessionValue(FOLLOWUP_DATE_CHECKBOX_ELEMENT_NAME);
      }
      selectedFollowupDate =  getParameter(FOLLOWUP_DATE_ELEMENT_NAME, checkSession, "");
      if (selectedFollowupDate != null && !selectedFollowupDate.equals("")) {
        putSessionValue(FOLLOWUP_DATE_ELEMENT_NAME,selectedFollowupDate);
      }else{
    	  this.removeSessionValue(FOLLOWUP_DATE_ELEMENT_NAME);
      }
      followupDaysForward = getParameter(FOLLOWUP_DATE_DAYSFORWARD_ELEMENT_NAME, checkSession, "");
      if (followupDaysForward != null && !followupDaysForward.equals("")) {
        putSessionValue(FOLLOWUP_DATE_DAYSFORWARD_ELEMENT_NAME,followupDaysForward);
      } else {
    	  this.removeSessionValue(FOLLOWUP_DATE_DAYSFORWARD_ELEMENT_NAME);
      }      
      followupDateFrom = getParameter(FOLLOWUP_DATE_FROM_ELEMENT_NAME, checkSession, "");
      if (followupDateFrom != null && !followupDateFrom.equals("")) {
        putSessionValue(FOLLOWUP_DATE_FROM_ELEMENT_NAME,followupDateFrom);
      } else {
    	  this.removeSessionValue(FOLLOWUP_DATE_FROM_ELEMENT_NAME);
      }      
      followupDateTo = getParameter(FOLLOWUP_DATE_TO_ELEMENT_NAME, checkSession, "");
      if (followupDateTo != null && !followupDateTo.equals("")) {
        putSessionValue(FOLLOWUP_DATE_TO_ELEMENT_NAME,followupDateTo);
      } else {
    	  this.removeSessionValue(FOLLOWUP_DATE_TO_ELEMENT_NAME);
      }      
      
      sortColumn  =  getParameter(SORT_COLUMN_ELEMENT_NAME, checkSession, "");
      if (sortColumn != null && !sortColumn.equals("")) {
        putSessionValue(SORT_COLUMN_ELEMENT_NAME,sortColumn);
      } else {
    	  this.removeSessionValue(SORT_COLUMN_ELEMENT_NAME);
      }
      
      // Row and column come only from this request and are never kept in the session.
      selectedRow =  getParameter(SELECTED_ROW_ELEMENT_NAME, false, "");
      selectedColumn =  getParameter(SELECTED_COLUMN_INDEX, false, "");
      selectedFacility = getParameter(SELECTED_FACILITY_ELEMENT_NAME,true, null);
      selectedEncounterId = getParameter(SELECTED_ENCOUNTER_ID_ELEMENT_NAME,true, null);
      if (selectedFacility != null)
      {
        putSessionValue(SELECTED_FACILITY_ELEMENT_NAME,selectedFacility);
      }
      if (selectedEncounterId != null)
      {
        putSessionValue(SELECTED_ENCOUNTER_ID_ELEMENT_NAME,selectedEncounterId);
      }

      // The worklist cached by the previous render or action is reloaded so that posted row
      // indexes refer to it.
      mPersonalWorklist = (PersonalWorklistPatient[]) getSessionValue(PERSONAL_WORKLIST_SESSION_NAME);
      
    	// With no posted row but a known encounter id, the row is looked up; for example an
    	// encounter found at index 2 gives "2", and setAnchor then scrolls to that row.
    	if((selectedRow == null || selectedRow.trim().equals("")) && selectedEncounterId != null) {
        	selectedRow = getSelectedRow(selectedEncounterId);
     }            
  
    }
    /* true if the given owner code is one of the owners this user may view */
    private boolean isAllowedOwner(String ownerCode) {
      // Linear scan by owner code; a null owners array yields false.
      Owner[] allowed = getAllowedOwners();
      for (int i = 0; allowed != null && i < allowed.length; i++) {
        if (ownerCode.equals(allowed[i].getCode()))
          return true;
      }
      return false;
    }

    /* creates the required html elements to support the built tables */
    private void createViewFields()
    {
      // Owner default order: a valid posted owner, then the user when a saved default exists, then
      // the first allowed owner. Group default order: posted group, then the saved default group,
      // then the first group of the chosen owner.
      owners = getAllowedOwners();
      groups = getPatientGroupsForAllOwners(owners);

      if (selectedOwnerCode == null && pwDefault != null)
      {
        selectedOwnerCode = userId;
      }

      if (selectedOwnerCode == null && owners != null && owners.length > 0)
      {
        selectedOwnerCode = owners[0].getCode();
      }

      if(selectedOwnerCode != null) {
        selectedOwner = com.nortafen.hef.portlet.HPPPortletUtils.getLastNameFirstNamefromUserName(selectedOwnerCode, this.userList);
      }
      
      ownerSelect         = new LookupSelect(OWNER_ELEMENT_NAME, owners, selectedOwnerCode);
      ownerSelect.setOnChange("javascript:"+getNamespace()+"doChangeOwner()");

      // This local array holds only the selected owner's groups and hides the groups field inside
      // this method.
      Group[] groups = getGroups(selectedOwnerCode);
      if (selectedGroupCode == null && pwDefault != null)
      {
        selectedGroupCode = pwDefault.getDefaultGroup();
      }
      if (selectedGroupCode == null && groups != null && groups.length > 0)
      {
        selectedGroupCode = groups[0].getCode();
      }

      groupSelect         = new LookupSelect(GROUP_ELEMENT_NAME, groups, selectedGroupCode);
      groupSelect.setOnChange("javascript:"+getNamespace()+"doGroupUpdate()");

      if(selectedGroupCode != null) {
        selectedGroup = selectedGroupCode;
      }

      display_add_patient_buttons = true;
      display_delete_button = true;
      display_list_info = true;

      // Viewing another owner's list hides the add and delete controls and marks the user as not
      // the owner.
      if ((selectedOwnerCode != null) && !(this.userId.equals(selectedOwnerCode))) {
        display_add_patient_buttons = false;
        display_delete_button = false;
        isOwner = false;
      } 
    }

    /**
     * A numeric row sets the anchor named by PortalHtmlTable.getRowName for that row; a
     * non-numeric row is logged and no anchor is set; no row calls the parameterless
     * setPageAnchor.
     */
    private void setAnchor() {
      if(selectedRow != null && !selectedRow.equals(""))
      {
          try {
              int row = Integer.parseInt(selectedRow);
              setPageAnchor(com.nortafen.hef.html.PortalHtmlTable.getRowName(getNamespace(), row));
          }
          catch(Exception ex) {
            mLogger.log(Level.WARNING,"exception has been caught in parse string to integer in PersonalWorklistModule doAction() "+ ex.getLocalizedMessage());
          }
      }
      else
      {
        setPageAnchor();
      }

    }

    /**
     * Performs notes related action
     *
     */
    private void doNotes()
    {
      // Scrolls back to the patient's row before producing the notes.
      setAnchor();
      if(action != null && action.equals(VIEW_NOTES_ACTION)) {
        viewPatientNotes();
      }
      else if(action != null && action.equals(ADD_NOTES_ACTION)) {
        // The note is added first, so the refreshed notes list already contains it.
        addPatientNotes();
        viewPatientNotes();
      }
    }

    /**
     * Performs worklist related action
     *
     */
    private void doAction(ActionRequest request, ActionResponse response) {
      // Actions that change or re-filter the list reload it through getViewList, which also
      // refreshes the session copy. Updating a follow-up date and selecting a patient work on the
      // cached array without reloading it. A null action does nothing.
      if (action == null) {}
      else if(action.equals(ADD_ALL_ACTION)) {
        setPageAnchor();
        addAllPatients();
        mPersonalWorklist = getViewList();
      }
      else if(action.equals(ADD_CURRENT_ACTION)) {
        setPageAnchor();
        addCurrentPatient();
        mPersonalWorklist = getViewList();
      }
      else if(action.equals(DELETE_PATIENT_ACTION)) {
        setPageAnchor();
        deletePatient(request);
        mPersonalWorklist = getViewList();
      }
      else if(action.equals(UPDATE_FOLLOWUP_ACTION)) {
        setAnchor();
        updateFollowupDate();
      }
      else if(action.equals(SELECT_PATIENT_ACTION)) {
        setAnchor();
        selectPatient();
      }
      else if(action.equals(VIEW_LIST_ACTION) || action.equals(SORT_PATIENT_TABLE_ACTION)) {
        setPageAnchor();
        mPersonalWorklist = getViewList();
      }
      else if(action.equals(CHANGE_WORKLIST_ACTION)) {
        setPageAnchor();
        mPersonalWorklist = getViewList();
      }
    }

    /* gets the search mode from the request parameters */
    private int getSearchMode()
    {
      // Mode comes from the radio value: "D" gives 1, "F" gives 2, "FT" gives 3, and anything
      // else, or the filter turned off, gives 0. A posted radio value is also stored in the
      // session, and the matching radio field is set to "checked".
      if(searchByFollowupdate != null && searchByFollowupdate.equals("YES")){
        followupDateChecked = "checked";
        String followupdateoption = getParameter(FOLLOWUP_DATE_RADIO_ELEMENT_NAME, true, null);
        if(followupdateoption != null ) {
          putSessionValue(FOLLOWUP_DATE_RADIO_ELEMENT_NAME, followupdateoption);
        }
        if(followupdateoption != null && followupdateoption.equals("D")){
          searchMode = 1;
          followupDateRadio="checked";
        }else if(followupdateoption != null && followupdateoption.equals("F")) {
          searchMode = 2;
          followupDateForwardRadio="checked";
        }else if(followupdateoption != null && followupdateoption.equals("FT")) {
          searchMode = 3;
          followupDateFromToRadio="checked";
        }else{ 
          searchMode=0;
        }
      } 
      else
      {
        searchMode = 0;
      }
      return searchMode;
    }

    /* creates html fields, components */
    private void createFields()
    {
      // Performs the same owner and group defaulting as createViewFields, except that isOwner is
      // left unchanged.
      owners = getAllowedOwners();
      groups = getPatientGroupsForAllOwners(owners);

      if (selectedOwnerCode == null && pwDefault != null)
      {
        selectedOwnerCode = userId;
      }

      if (selectedOwnerCode == null && owners != null && owners.length > 0)
      {
        selectedOwnerCode = owners[0].getCode();
      }

      if(selectedOwnerCode != null) {
        selectedOwner = com.nortafen.hef.portlet.HPPPortletUtils.getLastNameFirstNamefromUserName(selectedOwnerCode, userList);
      }
      
      ownerSelect         = new LookupSelect(OWNER_ELEMENT_NAME, owners, selectedOwnerCode);
      ownerSelect.setOnChange("javascript:"+getNamespace()+"doChangeOwner()");

      Group[] groups = getGroups(selectedOwnerCode);
      if (selectedGroupCode == null && pwDefault != null)
      {
        selectedGroupCode = pwDefault.getDefaultGroup();
      }
      if (selectedGroupCode == null && groups != null && groups.length > 0)
      {
        selectedGroupCode = groups[0].getCode();
      }

      groupSelect         = new LookupSelect(GROUP_ELEMENT_NAME, groups, selectedGroupCode);
      groupSelect.setOnChange("javascript:"+getNamespace()+"doGroupUpdate()");

      if(selectedGroupCode != null) {
        selectedGroup = selectedGroupCode;
      }

      display_add_patient_buttons = true;
      display_delete_button = true;
      display_list_info = true;

      if ((selectedOwnerCode != null) && !(this.userId.equals(selectedOwnerCode))) {
          // Current user is not the same as selected owner. Delete and add patient(s) buttons and functionality should be disabled.
        display_add_patient_buttons = false;
        display_delete_button = false;
      }
    }

   /* Selects a worklist patient */
    private void selectPatient()
    {
      // Row defaults to 0 and column to 1; Integer.parseInt throws NumberFormatException for
      // non-numeric input, and this method does not catch it.
      int row_index = 0;
      if(selectedRow != null) {
        row_index = Integer.parseInt(selectedRow);
      }

      int column_index = 1;
      if(selectedColumn != null) {
        column_index = Integer.parseInt(selectedColumn);
      }

      if(mPersonalWorklist != null) {
        // Makes the chosen row's patient the current patient context; a failure there is logged
        // and the redirect is still prepared.
        PersonalWorklistPatient pwp = mPersonalWorklist[row_index];

        PatientContextI pc = pwp.getContextData();
        if(pc != null) {
          try {
            this.getHPPContext().setPatientContext(pc);
          }
          catch(Exception ex) {
            mLogger.log(Level.SEVERE,"PersonalWorklistModule selectPatient() has exception when set patientcontext: " + ex.getLocalizedMessage(),ex);
          }
        }
      }
      // The target tab is "Results" unless the saved default names a link tab. It is set on the
      // chosen column, and getRedirectURL then turns that column into the URL that doProcessView
      // redirects to.
      targetPage = "Results";
      com.nortafen.hef.html.PortalColumnModel columnModel = (com.nortafen.hef.html.PortalColumnModel) getSessionValue(SESSION_NAME_COLUMN_MODEL);
      if (columnModel == null)
      {
        // use the default view
        columnModel = getDefaultColumnModel();
      }
      com.nortafen.hef.html.PortalColumn column = (com.nortafen.hef.html.PortalColumn) columnModel.getColumn(column_index);
      if(pwDefault != null && pwDefault.getLinkTab() != null) {
        targetPage = pwDefault.getLinkTab();
      }
      column.setTarget(targetPage);

      //redirect to URL defined for this column:
      targetPage = this.getRedirectURL(column);


    }

    /* adds patient notes */
    private void addPatientNotes()
    {
      // The key joins owner, group, facility, encounter and note text with "|"; if it equals the
      // key stored under "new_notes", the same note was just added and is skipped, so resubmitting
      // the same form does not add it twice.
      String newNotes = getParameter(NOTE_ELEMENT_NAME, false, null);
      String test = (String) getSessionValue("new_notes");
      String noteKey = selectedOwnerCode + "|" + selectedGroup + "|" + selectedFacility + "|" + selectedEncounterId + "|" + newNotes;
 
      boolean add = true;
      if(test != null && newNotes != null && test.equals(noteKey)) {
        add = false;
      }
      else if (newNotes != null) {
          putSessionValue("new_notes", noteKey);
      }

      // don't add notes unless all fields exist
      if(add && selectedFacility != null && selectedGroup != null && selectedEncounterId != null && selectedOwnerCode != null && newNotes != null && !newNotes.trim().equals(""))  {
         pwDataManager.addPatientNotes(selectedOwnerCode, selectedGroup, portletId, selectedEncounterId, selectedFacility, newNotes, userId);
      }
    }

    private void viewPatientNotes()
    {
      // Notes are loaded only when facility, group, encounter and owner are all known; otherwise
      // noteString keeps its previous value.
      if(selectedFacility != null && selectedGroup != null && selectedEncounterId != null && selectedOwnerCode != null) {
          ArrayList mNotes = pwDataManager.getPatientNotes(selectedOwnerCode, portletId, selectedGroup, selectedEncounterId, selectedFacility);

          StringBuffer bf = new StringBuffer();

          if(mNotes != null && mNotes.size() > 0) {
              Notes[] notes = new Notes[mNotes.size()];
              for(int i = 0; i < mNotes.size(); i++) {
                  notes[i] = (Notes) mNotes.get(i);
              }

              // NoteComparator defines the order in which the notes appear.
              Arrays.sort(notes, new NoteComparator());

              for(int i = 0; i < notes.length; i++) {

                  bf.append("<tr>");
                  bf.append("<td style=\"padding-left:10px; \" class=\"epi-rowOdd\">");
                  try {
                    // Notes dated after the fixed cutoff date show their date and author; undated
                    // or older notes show the legacy label with the author. Any exception is
                    // ignored, which leaves the header cell empty.
                    java.util.Date date = HPPPortletUtils.convertIntoDate("12/31/2004");
                    if(notes[i].getNoteDate() != null  && notes[i].getNoteDate().after(date)) {
                      bf.append(notes[i].getNoteDate() + " - " + escapeHtml(com.nortafen.hef.portlet.HPPPortletUtils.getLastNameFirstNamefromUserName(notes[i].getAuthor(), userList)));
                    }
                    else {
                      bf.append("Notes from previous release of Portal - " + escapeHtml(com.nortafen.hef.portlet.HPPPortletUtils.getLastNameFirstNamefromUserName(notes[i].getAuthor(), userList)));
                    }
                  }
                  catch(Exception ex) {}
                  bf.append("</td>");
                  bf.append("</tr>");
                  bf.append("<tr>");
                  bf.append("<td style=\"padding-left:20px; padding-bottom:10px; \">");
                  // Note text and author names are escaped before being added to the HTML.
                  bf.append(escapeHtml(notes[i].getNotes()));
                  bf.append("</td>");
                  bf.append("</tr>");

              }

              noteString = bf.toString();
          }
      }

    }

    /**
     * Replaces &, <, >, double and single quotes with entities and copies other characters as they
     * are; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null returns null.
     */
    private static String escapeHtml(String text) {
      if (text == null) {
        return null;
      }
      StringBuffer sb = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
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
     * add patient notes to database
     *
     * @param facility
     * @param patientId
     * @param encounterId
     * @param notes
     *
     */
    public synchronized void addPatientNotes(String facility, String patientId, String encounterId, String notes) {
        // Builds a record from the arguments plus the current owner, group and portlet id, then
        // passes it to the data manager overload that takes a patient record.
        mLogger.log(Level.FINE,"PersonalWorklistModule addPatientNotes() begin method");

        PersonalWorklistPatient pwp = new PersonalWorklistPatient();
        pwp.setEncounterID(encounterId);
        pwp.setPatientID(patientId);
        pwp.setFacility(facility);
        pwp.setOwner(selectedOwnerCode);
        pwp.setGroupID(selectedGroupCode);
        pwp.setModuleID(portletId);

        pwDataManager.addPatientNotes(pwp, notes, userId);

        mLogger.log(Level.FINE,"PersonalWorklistModule addPatientNotes() leave method");
    }

   /** update the followup date of patient
    *
    */
   private void updateFollowupDate()
   {
     // Each row posts its own date field, for example row 3 uses the namespace followed by
     // FollowupDate_row3. A date that cannot be parsed is logged and the old date kept, but the
     // record is still written.
     String followupDate = getParameter(getNamespace() + "FollowupDate_row" + selectedRow,false, null);
     int rowIndex = Integer.parseInt(selectedRow);
     if(mPersonalWorklist != null) {
       PersonalWorklistPatient pwp = mPersonalWorklist[rowIndex];
       if(followupDate != null) {
          try{
            pwp.setFollowUpDate(HPPPortletUtils.convertIntoDate(followupDate));
          }
          catch(Exception ex) {
            mLogger.log(Level.SEVERE, "Exception has been caught in PersonalWorklistModule updateFollowupDate(): " + ex.getLocalizedMessage(), ex);
          }
       }

      pwDataManager.updateFollowupDate(pwp);
     }

   }

    private void viewList()
    {
      // The list is reloaded from the database when the session holds no list or a non-empty one.
      mPersonalWorklist = (PersonalWorklistPatient[]) getSessionValue(PERSONAL_WORKLIST_SESSION_NAME);

      // set the table
      if ((mPersonalWorklist == null) || (mPersonalWorklist.length > 0)) {
        
       mPersonalWorklist = getViewList();
      }
      searchResultDiv.setClass("tableGeneratorSection");

      if (mPersonalWorklist != null && mPersonalWorklist.length > 0 ) {
        buildPatientTable(mPersonalWorklist);
      }
      else {
        // An empty list hides the delete button and the list information.
        display_delete_button = false;
        display_list_info = false;
        searchResultDiv.addElement(new org.apache.ecs.StringElement("<b>No patients found that meet search criteria.</b>"));
      }

      mLogger.log(Level.INFO, "PersonalWorklistModule viewList() leave method");
    }






    /**
     * The session copy is removed first so that an empty result leaves no old list behind; each
     * loaded patient receives userList for resolving names.
     */
    private PersonalWorklistPatient[] getViewList()
    {
      mLogger.log(Level.INFO, "PersonalWorklistModule getViewList() begin method");

      ArrayList aList = getPersonalWorklistPatientsFromDB();

      removeSessionValue(PERSONAL_WORKLIST_SESSION_NAME);

      if(aList != null && aList.size() > 0) {
        mPersonalWorklist = new PersonalWorklistPatient[aList.size()];
        for(int i=0; i < aList.size(); i++) {
          mPersonalWorklist[i] = (PersonalWorklistPatient) aList.get(i);
          mPersonalWorklist[i].setUserList(userList);
        }
        if (mPersonalWorklist != null) {
          putSessionValue(PERSONAL_WORKLIST_SESSION_NAME, mPersonalWorklist);
        }
       }
      else {
        mPersonalWorklist = null;
      }

      mLogger.log(Level.INFO, "PersonalWorklistModule getViewList() leave method");

      return mPersonalWorklist;
    }
    
    /** Returns Personal Worklist Patients from DB
     * @return personal worklist patients
     */
    private ArrayList getPersonalWorklistPatientsFromDB() {
        mLogger.log(Level.FINE, "PersonalWorklistModule getPersonalWorklistPatientsFromDB() begin method");

        // getSearchMode also sets the checked flags the page uses to restore the filter controls.
        searchMode = getSearchMode();
       
        ArrayList pwpList = null;
        switch(searchMode) {
          case 0: // all patients of the worklist
            pwpList = pwDataManager.getPatientData(selectedOwnerCode, portletId, selectedGroupCode);
            break;
          case 1: // select the pateints that have same followUpDate of this day
           	
            // The exact-date string is passed to the data manager as entered.
            pwpList = pwDataManager.getPatientData(selectedOwnerCode, portletId, selectedGroupCode, selectedFollowupDate);
           	
            break;
          case 2: // select the pateints that have followUpDate forward this value
            try{
              // The range runs from today at midnight through midnight N days later, both ends
              // inclusive; for example N=7 covers follow-ups from today's midnight to midnight
              // seven days on. An empty N gives 0, matching only today's midnight. A non-numeric N
              // is logged and the list stays null.
              int daysForward = 0;
              if(followupDaysForward != null && !followupDaysForward.trim().equals("")) {
                daysForward = Integer.parseInt(followupDaysForward);
               }
              java.util.Calendar cl = java.util.Calendar.getInstance();
              cl.set(java.util.Calendar.HOUR_OF_DAY, 0);
              cl.set(java.util.Calendar.MINUTE, 0);
              cl.set(java.util.Calendar.SECOND, 0);
              cl.set(java.util.Calendar.MILLISECOND, 0);
              java.util.Date currentDate = cl.getTime();
              cl.add(java.util.Calendar.DATE, daysForward);
  		        java.util.Date forwardDate = cl.getTime();
  		        
              // selectFromToPatients loads the worklist itself and filters it by the two dates.
              pwpList = selectFromToPatients(currentDate,forwardDate,pwpList);
  		        
            }catch(Exception ex){
               mLogger.log(Level.SEVERE, "PersonalWorklistModule getPersonalWorklistPatientsFromDB()has exception: " + ex.getLocalizedMessage(),ex);

            }
            break;
          case 3: 
            try{
              // A from or to value that cannot be parsed is logged and leaves the list null, so no
              // patients are shown.
              java.util.Date inputFromDate = com.nortafen.hef.portlet.HPPPortletUtils.convertIntoDate(followupDateFrom);
  		        pwpList = selectFromToPatients(inputFromDate,com.nortafen.hef.portlet.HPPPortletUtils.convertIntoDate(followupDateTo),pwpList);

              
            }catch(Exception ex){
               mLogger.log(Level.SEVERE, "PersonalWorklistModule getPersonalWorklistPatientsFromDB()has exception: " + ex.getLocalizedMessage(),ex);

            }
            break;
          }

      return pwpList;  
  }
    
    
    
    
    /** Builds patient table
     * @param pwps Personal Worklist Patients
     */
    private void buildPatientTable(PersonalWorklistPatient[] pwps) {
    	// Each note's viewNotes script call is rewritten to the namespaced function, so the links
    	// call this portlet instance's script.
    	try {
            int i;
            
            if(pwps != null && pwps.length > 0) {
            	for(i = 0; i < pwps.length; i++) {
            		String note = pwps[i].getNote();
            		note = note.replaceAll("javascript:viewNotes","javascript:" + getNamespace() + "viewNotes");
            		pwps[i].setNote(note);
            	}
                
                // set the table
          		BeanTableModel tableModel = new BeanTableModel(pwps);
          		
          		// A column model stored in the session is used if present; otherwise the default
          		// model is built.
          		com.nortafen.hef.html.PortalColumnModel columnModel = (com.nortafen.hef.html.PortalColumnModel) getSessionValue(SESSION_NAME_COLUMN_MODEL);
          		if (columnModel == null)
          		{
          			// use the default view
          			columnModel = getDefaultColumnModel();
          		}
          		
                  String note_displayname = "";
          		// With the default model, the owner gets a checkbox column at index 0, so
          		// follow-up date is column 3 (shown with a date chooser) and note is column 4. For
          		// other users follow-up date is column 2 (chooser built with false) and note is
          		// column 3.
          		if(userId.equals(selectedOwnerCode)) {
          			Boolean[] selected = new Boolean[pwps.length];
                      Arrays.fill(selected, Boolean.FALSE);
                      // Adds an unchecked "selected" value for every row to back the delete
                      // checkboxes.
                      tableModel.addColumn("selected", selected);

                      CheckboxHeaderRenderer col0renderer = new CheckboxHeaderRenderer(getNamespace());
                      columnModel.getColumn(0).setHeaderRenderer(col0renderer);
                      
                ChooseDateCellRenderer chooseDCellRenderer1 = new ChooseDateCellRenderer(true);
                columnModel.getColumn(3).setCellRenderer(chooseDCellRenderer1);

                      columnModel.getColumn(4).setHeaderRenderer(new DefaultHtmlTableCellRenderer());
                      // The note header text is remembered so that only the note column is left
                      // out of the narrowing step below.
                      note_displayname = columnModel.getColumn(4).getHeaderValue().toString().trim();
          		}
          		else {
                      ChooseDateCellRenderer chooseDCellRenderer2 = new ChooseDateCellRenderer(false);
                columnModel.getColumn(2).setCellRenderer(chooseDCellRenderer2);
                
                columnModel.getColumn(3).setHeaderRenderer(new DefaultHtmlTableCellRenderer());
                      note_displayname = columnModel.getColumn(3).getHeaderValue().toString().trim();
          		}
              
          		// Maps each column of the model to its index in tableModel before the table is
          		// built.
          		columnModel.setModelIndexes(tableModel);

          		((com.nortafen.hef.html.LinkRenderer) columnModel.getHeaderRenderer()).setClass("nav");
              
              // Handle sort logic
              if ((sortColumn != null) && !(sortColumn.equals("")))
              {
                // The direction alternates through the session: the first sort is ascending and
                // stores "Descending", the next is descending and stores "Ascending", and so on.
                columnModel.setSortColumn(Integer.parseInt(sortColumn));
                String sortOption = "Ascending";
                if (getSessionValue(SORT_OPTION) != null)
                  sortOption = (String)getSessionValue(SORT_OPTION);
        
                if (sortOption.equals("Ascending"))
                {
                  columnModel.setAscending(true);
                  this.putSessionValue(SORT_OPTION, "Descending");
                }
                else if (sortOption.equals("Descending"))
                {
                  columnModel.setAscending(false);
                  this.putSessionValue(SORT_OPTION, "Ascending");
                }
              }
              
              columnModel.setLinkRendererStyle("{white-space:nowrap;}");
          	
          		PortalHtmlTable patientTable = new PortalHtmlTable(tableModel, columnModel);
          		patientTable.setNamespace(getNamespace());
          	patientTable.setHtmlFormName(FORM_ELEMENT_NAME);
          		patientTable.setCellPadding("0");
          		patientTable.setCellSpacing("0");
          		patientTable.setBorder("1");
                  patientTable.setDefaultRenderer(Date.class, new DateRenderer());
          		// Header cells exist only after build, so they are adjusted afterwards.
          		patientTable.build();
              
              // Every header except the note column gets 1% width and no wrapping, leaving the
              // remaining width to the note column; every header is centered.
              Enumeration e = patientTable.getThTr().elements();
              while (e.hasMoreElements()) {
            	  Object obj = e.nextElement();
            	  boolean found = false;
            	  if(obj instanceof TH) {
            		  TH th = (TH) obj;
                      Enumeration te = th.elements();
                      while(te.hasMoreElements()) {
                    	  Element ele = (Element) te.nextElement();
                          if(ele != null && ele.toString().trim().equals(note_displayname)) {
                        	  found = true;
                        	  break;
                          }
                      }
                      if(found==false) {
                    	  th.setStyle("{width:1%; white-space:nowrap;}");
                      }
                      th.setAlign("center");
            	  }
              }
          		searchResultDiv.addElement(patientTable);    
              
            }
            else
            {
              searchResultDiv.addElement(new org.apache.ecs.StringElement("No patients found that meet input criteria."));
            }
        }
        catch(IntrospectionException e)
        {
          String msg = "java.beans.IntrospectionException in buildPatientTable().";
        }
    }

    /**
    * override PersonalWorklistModule setPersonalWorklistDefault() method
    * save the default group.
    *
    * @param personalWorklistDefault a personalWorklistDefault instance
    */
    public synchronized void setPersonalWorklistDefault(PersonalWorklistDefault personalWorklistDefault) {
        // Saves the default for this user and portlet id.
        mLogger.log(Level.FINE, "PersonalWorklistModule setPersonalWorklistDefault() Begin Method");
        pwDataManager.setPersonalWorklistDefault(userId, portletId, personalWorklistDefault);
    }

    /** get the default default group
    *
    * @return a configured personalWorklistDefault
    */
    public synchronized PersonalWorklistDefault getPersonalWorklistDefault()
    {
        mLogger.log(Level.FINE, "PersonalWorklistModule getPersonalWorklistDefault() Begin Method");
        // The parent's default is used first, and the data manager is asked only when the parent
        // returns null.
        PersonalWorklistDefault pwd = super.getPersonalWorklistDefault();
        
        if(pwd == null) {
          pwd = pwDataManager.getPersonalWorklistDefault(userId,portletId);
        }
       
        return pwd;
    }
    

   /** according to check boxs selected to Delete the selected patients
    * @param request  ActionRequest
    */
    public synchronized void deletePatient(ActionRequest request) {
      mLogger.log(Level.FINE, "PersonalWorklistModule deletePatient() begin method");

      // Checkbox values are row indexes into the cached worklist; only rows owned by the current
      // user are deleted.
      ArrayList pwpList = getSelectedPatients(request.getParameterValues(PATIENT_SELECTION_CHECKBOX));

      if(pwpList != null && pwpList.size() > 0) {
        for(int i=0; i<pwpList.size(); i++) { 
          PersonalWorklistPatient pwp = (PersonalWorklistPatient)pwpList.get(i); 
          if (userId.equals(pwp.getOwner()))
            pwDataManager.deletePatientData(pwp);            
        }
      }

      mLogger.log(Level.FINE, "PersonalWorklistModule deletePatient() leave method");
    }


    /** delete all the patients belong to this owner and group
    *
    */
    public synchronized void deleteAll() {
       mLogger.log(Level.FINE, "PersonalWorklistModule deleteAll() begin method");
       try{
         // Deletes the current user's entries for the selected group; any failure is logged.
         pwDataManager.deleteAllPatientData(userId, portletId, selectedGroupCode);
        }
      catch(Exception e) {
        mLogger.log(Level.SEVERE, "PersonalWorklistModule deleteAll()" + e.getLocalizedMessage(),e);
      }
      mLogger.log(Level.FINE, "PersonalWorklistModule deleteAll() leave method");
    }

    /** gets the worklist patients at the given row indexes
     * @param rows String rows to delete
     * @return pwpList to delete patients list
     */
    private ArrayList getSelectedPatients(String[] rows) {
      // Each non-null value is parsed as an index into mPersonalWorklist, and null values are
      // skipped.
      ArrayList pwpList = new ArrayList();
      String groupId = this.selectedGroupCode;
      if (mPersonalWorklist != null && rows != null && rows.length > 0) {
        for(int i =0; i<rows.length; i++) {
          int row_index = 1000;
          if(rows[i] != null) {
            row_index =  Integer.parseInt(rows[i]);
            pwpList.add(mPersonalWorklist[row_index]);
          }
        }
      }
      return pwpList;
    }

    /** Add all patients to the selected worklist for this owner
    *
    */
    public synchronized void addAllPatients() {
      // Copies every patient of the selected group into a worklist record with no follow-up date
      // and an empty note.
      HPPPatientI[] patients = this.getHPPPatients(selectedGroupCode);
      PersonalWorklistPatient pwp = null;
      ArrayList pwpList = new ArrayList();
      if(patients != null && patients.length > 0) {
        for( int i = 0; i < patients.length; i++) {
           pwp = new PersonalWorklistPatient(patients[i].getOwner(), patients[i].getModuleID(), patients[i].getGroupID(),
                                             patients[i].getFirstName(), patients[i].getMiddleName(), patients[i].getLastName(),
                                             patients[i].getFacility(), patients[i].getPatientID(), patients[i].getEncounterID(),
                                             patients[i].getPatientDOB(), null, "", patients[i].getContextData());
           pwpList.add(pwp);
        }
      }
      // Check if any of the non-patient care patients need to be added.
      List pcList =  this.getHPPContext().getPatientList();
      // Extra patients are added only when fewer records were collected than the context's patient
      // list holds and non-patient-care contexts exist; among them, only contexts with a
      // birth-date item are added.
      if(pwpList.size() < pcList.size() && this.nonPatientCareContexts != null) {
        String name, first_name, last_name, middle_name, facility, pid, eid, uid;
        PatientContextI context;
        java.util.Date b_date;
        PatientContextI[] pcs = this.nonPatientCareContexts;
        for(int i=0; i < pcs.length; i++) {
          context = pcs[i];
          String dob = context.getItemValue("patient.co.datetimeofbirth");
          b_date = null;
          try {
            b_date = HPPPortletUtils.convertIntoDate(dob);
          }
          catch(Exception ex) {
            mLogger.log(Level.SEVERE, "Exception has been caught trying to convert date string " + dob + " to java.util.Date Object." + ex.getLocalizedMessage(), ex);
          }
          
          if (dob != null) {
            name = context.getName();
             first_name = HPPPortletUtils.getFirstName(name);
             last_name = HPPPortletUtils.getLastName(name);
             middle_name = HPPPortletUtils.getMiddleName(name);
            facility = context.getFacility();
            pid = context.getPatientId();
            
            PatientEncounterI encounterI = this.getPatientEncounter(context);
            
            // Uses the encounter id unless it is missing or the text "null". Otherwise it uses the
            // account number, or when there is none a new UID passed through cleanData and
            // prefixed with "#".
            if(encounterI != null && encounterI.getEncounterIdentifier() != null && !(encounterI.getEncounterIdentifier().trim().equalsIgnoreCase("null"))) {
              eid = encounterI.getEncounterIdentifier();
            } else {
              // no usable encounter: use the account number, or a generated id
              uid = (new java.rmi.server.UID()).toString();
              uid = "#" + HPPPortletUtils.cleanData(uid);
              if(context.getAccountNumber() != null) {
                uid = context.getAccountNumber();
              }
              eid = uid;
            }
            // These records are owned by the current user and filed under the selected group.
            pwpList.add(new PersonalWorklistPatient(userId, portletId, selectedGroupCode, first_name, middle_name, last_name, facility, pid, eid, b_date, null,"", context));
          }
        }
        
      }
      // All collected records are passed in one call.
      pwDataManager.addPatientData(pwpList);
    }

    /** Add current Patian to the selected worklist for this owner
    *
    */
    public synchronized void addCurrentPatient() {
          mLogger.log(Level.FINE, "PersonalWorklistModule addCurrentPatient() start to add current patients.");
          PatientContextI pci;
          PatientEncounterI encounter = null;
          // Without a current patient nothing is added.
          pci = this.getCurrentPatientContext();
          if (pci == null) {
            mLogger.log(Level.FINE, "PersonalWorklistModule addCurrentPatient() no current patient context.");
            return;
          }
          String dob = pci.getItemValue("patient.co.datetimeofbirth"); 
          try {
            // A context with an MRN and no birth-date item takes the encounter selected in the
            // context; otherwise, or if that is null, getPatientEncounter is used.
            if( pci != null && pci.getMRN() != null && dob == null) {
              // patient-care encounter
              encounter = this.getHPPContext().getSelectedEncounter();
            }
          if(encounter == null) {
            encounter = this.getPatientEncounter(pci);
          }
        } catch(Exception ex) {
            mLogger.log(Level.SEVERE, "Exception has been caught in PersonalWorklistModule addCurrentPatient(): " + ex.getLocalizedMessage(), ex);
        }
        PersonalWorklistPatient pwp;

        // With a usable encounter, names, ids and birth date come from the encounter and the
        // facility from the context. Otherwise the name is split from the context name, and the
        // encounter id is the account number or a "#"-prefixed generated UID.
        if (encounter != null && encounter.getEncounterIdentifier() != null 
            && !(encounter.getEncounterIdentifier().trim().equalsIgnoreCase("null"))) {
            mLogger.log(Level.FINE, "PersonalWorklistModule doAddCurrentPatient() before get personal worklist patient.");
            String facility ="";
            if(pci != null) {
                facility = pci.getFacility();
            }
            pwp = new PersonalWorklistPatient(userId, portletId, selectedGroupCode, encounter.getFirstName(), encounter.getMiddleName(), encounter.getLastName(), facility, encounter.getPatientIdentifier(), encounter.getEncounterIdentifier(), encounter.getBirthDate(), null, "", pci);
            mLogger.log(Level.FINE, "PersonalWorklistModule doAddCurrentPatient() after get personal worklist patient.");
            pwDataManager.addPatientData(pwp);
        } else {
            mLogger.log(Level.FINE, "PersonalWorklistModule doAddCurrentPatient() before get non-patient care patient.");
          String name, firstname, lastname, middlename;
          java.util.Date b_date = null;
          String uid;
          name = pci.getName();
          firstname = HPPPortletUtils.getFirstName(name);
          lastname = HPPPortletUtils.getLastName(name);
          middlename = HPPPortletUtils.getMiddleName(name);
          
          try {
            b_date = HPPPortletUtils.convertIntoDate(dob);
          }
          catch(Exception ex) {
            mLogger.log(Level.SEVERE, "Exception has been caught trying to convert date string " + dob + " to java.util.Date Object." + ex.getLocalizedMessage(), ex);
          }

          uid = (new java.rmi.server.UID()).toString();
          uid = "#" + HPPPortletUtils.cleanData(uid);
          if(pci.getAccountNumber() != null) {
              uid = pci.getAccountNumber();
          }
          pwp = new PersonalWorklistPatient(userId, portletId, selectedGroupCode, firstname, middlename, lastname, pci.getFacility(), pci.getPatientId(),uid,b_date,null,"", pci);
          mLogger.log(Level.FINE, "PersonalWorklistModule doAddCurrentPatient() after get personal worklist patient.");
            pwDataManager.addPatientData(pwp);
        }
        mLogger.log(Level.FINE, "PersonalWorklistModule doAddCurrentPatient() end method");
    }
    
    /** selects the worklist patients whose follow-up date lies within the given range
    * @param personalWorklistPatients
    * @return selected pateints
    */
    private ArrayList selectFromToPatients(java.util.Date inputFromDate, java.util.Date inputToDate, java.util.ArrayList personalWorklistPatients ) {
      // Loads the owner's whole group and keeps patients whose follow-up date lies from
      // inputFromDate through inputToDate, both inclusive; for example a range from the 1st to the
      // 7th keeps a 7th date and drops an 8th. Null dates are excluded, and an empty database
      // result returns null.
      ArrayList selectePatients = null;
      // get all person worklist patients from db 
      ArrayList pwpList = pwDataManager.getPatientData(this.selectedOwnerCode, this.portletId, this.selectedGroupCode);
      if(pwpList != null && pwpList.size() > 0) {
       try{
            selectePatients = new ArrayList();
        	for (int i=0 ;i<pwpList.size();i++) {
        		PersonalWorklistPatient pwp =(PersonalWorklistPatient)pwpList.get(i);
  	        	
  	        	
  	        	java.util.Date dbFollowUpDate = pwp.getFollowUpDate();
  	        	  		        	
  	        	if (dbFollowUpDate != null && inputToDate !=null && inputFromDate != null &&
  	        		(dbFollowUpDate.before(inputToDate) || dbFollowUpDate.equals(inputToDate) )
  	        		&& (dbFollowUpDate.after(inputFromDate) || dbFollowUpDate.equals(inputFromDate))) {
  	        		selectePatients.add(pwp);
            }
  	        	
          }
          }catch(Exception e){
            e.printStackTrace();
          }
        }
        return selectePatients;
  }

    /**
    * @copydoc PersonalWorklistHelper
    */
    private Owner[] getAllowedOwners() {
        mLogger.log(Level.FINE, "PersonalWorklistModule getAllowedOwners() begin method");

        // Owners are rebuilt only when none are cached. Each allowed user id becomes an owner
        // labelled with its display name; when no allowed users are returned, the current user is
        // the only owner. The result is sorted with lkc and stored in the session.
        owners = (Owner[]) getAttribute(OWNERS_ATTRIBUTE_NAME);

        if (owners == null) {
            ArrayList allowedowners = pwDataManager.getAllowedUsersToView(this.userId, this.portletId);

            if (allowedowners != null && allowedowners.size() > 0) {
                mLogger.log(Level.FINE, "PersonalWorklistModule getAllowedOwners() number of owners = " + allowedowners.size());
                owners = new Owner[allowedowners.size()];
                for(int i=0; i < allowedowners.size(); i++) {
                  String ownerName = (String) allowedowners.get(i);
                  try{
                     // If the display name cannot be resolved, the user id is used as the label.
                     owners[i] = new Owner(ownerName, com.nortafen.hef.portlet.HPPPortletUtils.getLastNameFirstNamefromUserName(ownerName,userList));
                  }
                  catch(Exception e) {
                     owners[i] = new Owner(ownerName, ownerName);
                  }
                }
              }
              else {
                owners = new Owner[1];
                owners[0] = new Owner(userId, com.nortafen.hef.portlet.HPPPortletUtils.getLastNameFirstNamefromUserName(userId,userList));
              }
            }
            if(owners != null) {
              Arrays.sort(owners, this.lkc);
              putSessionValue(OWNERS_ATTRIBUTE_NAME, owners);
            }
            mLogger.log(Level.FINE, "PersonalWorklistModule getAllowedOwners() end method");

            return owners;
    }

    /**
     * @copydoc PersonalWorklistHelper
     */
    private Group[] getGroups(String ownerName)
    {
       mLogger.log(Level.FINE, "PersonalWorklistModule getGroups begin method");
       // For the current user with a saved default, groups come from its colon-separated list, for
       // example "A:B" gives groups A and B. Other owners' groups come from the data manager. Code
       // and label are the same string. A null owner yields null.
       if(ownerName != null) {
         ArrayList groupsArrayListForThisOwner = null;
         if(ownerName.equals(this.userId) && pwDefault != null)
         {
           groupsArrayListForThisOwner = HPPPortletUtils.convertStringToArrayList(pwDefault.getGroups(), ":");
         }
         else {
              groupsArrayListForThisOwner = pwDataManager.getAllowedGroupsToView(ownerName, userId, portletId);
         }
         Group groupsForThisOwner[] = null;
         if(groupsArrayListForThisOwner != null && groupsArrayListForThisOwner.size() > 0) {
           groupsForThisOwner = new Group[groupsArrayListForThisOwner.size()];
           for(int i=0; i < groupsArrayListForThisOwner.size(); i++) {
             groupsForThisOwner[i] = new Group((String) groupsArrayListForThisOwner.get(i), (String) groupsArrayListForThisOwner.get(i));
           }
         }
         if(groupsForThisOwner != null) {
           Arrays.sort(groupsForThisOwner, this.lkc);
         }
             return groupsForThisOwner;
       }
       mLogger.log(Level.FINE, "PersonalWorklistModule getGroups() end method");

       return null;
   }

    /**
    * @copydoc PersonalWorklistHelper
     */
    public synchronized Group[][] getPatientGroupsForAllOwners(Owner[] owners)
    {
      mLogger.log(Level.FINE, "PersonalWorklistModule getPatientGroupsForAllOwners() begin method");

      // A cached groups array is returned as it is; otherwise each owner's groups are loaded in
      // owners order, so the indexes of groups match owners.
      groups = (Group[][]) getAttribute(GROUPS_ATTRIBUTE_NAME);

      if (groups == null && owners != null)
      {
        groups = new Group[owners.length][];

        for (int i=0; i<owners.length; i++)
        {
          ArrayList eachOwnerGroups = pwDataManager.getAllowedGroupsToView(owners[i].getCode(), this.userId, portletId);
          if (eachOwnerGroups != null && eachOwnerGroups.size() > 0)
          {
            groups[i] = new Group[eachOwnerGroups.size()];
            for (int j=0; j<eachOwnerGroups.size(); j++)
            {
              groups[i][j] = new Group((String)eachOwnerGroups.get(j), (String)eachOwnerGroups.get(j));
            }
            if (groups[i] != null)
            {
              Arrays.sort(groups[i], this.lkc);
            }
            no_groups = false;
          }
        }
      }
      else {
        no_groups = false;
      }

      if (groups != null)
      {
        putSessionValue(GROUPS_ATTRIBUTE_NAME, groups);
      }
      mLogger.log(Level.FINE, "PersonalWorklistWorklistView getPatientGroupsForAllOwners() end method");

      return groups;
    }

    /**
    * @copydoc PersonalWorklistHelper
    */
    public String getWorklistOptionArray()
    {
      // Returns a JavaScript array with one entry per owner, in owners order, each listing that
      // owner's group codes. An owner without groups gets a single "No Worklist" option with an
      // empty value.
      if (owners == null)
      {
        owners = getAllowedOwners();
      }
      int len = owners.length;

      if (groups == null)
      {
        groups = getPatientGroupsForAllOwners(owners);
      }
      String[] grpOptions = new String[len];
      for (int i=0; i<len; i++)
      {
        // owners without any group have no entry in groups
        String[] temp = new String[groups[i] == null ? 0 : groups[i].length];
        for (int j=0; j<temp.length;j++)
          temp[j]= groups[i][j].getCode();
        grpOptions[i] = JavascriptUtil.toJavaScriptArray(temp, false, "\"");
        if (grpOptions[i].equals("new Array()"))
        {
            grpOptions[i] = "new Array(new Option(\"No Worklist\", \"\"))";
        }
      }
      return JavascriptUtil.toArray(grpOptions);
    }

    /**
    * @return Div displays the search results
     */
    public Div getSearchResultDiv()
    {
        return searchResultDiv;
    }

    /**
     * @return LookupSelect  contains owners to select
     */
    public LookupSelect getOwnerSelect()
    {
      return ownerSelect;
    }


    /**
     * @return LookupSelect contains worklists to select
     */
    public LookupSelect getGroupSelect()
    {
      return groupSelect;
    }

    /** sets the resuls div at the end of search page it Displays the search results.
    * @param dv new Div that displays the search results
     */
    public void setSearchResultDiv(Div dv)
    {
      searchResultDiv = dv;
    }

    /** sets owner to select
     * @param select new LookupSelect contains owners to select
    */
    public void setOwnerSelect(LookupSelect select)
    {
      ownerSelect = select;
    }

    /** sets worklist to select
     * @param select new LookupSelect contains worklists to select
     */
    public void setGroupSelect(LookupSelect select)
    {
      groupSelect = select;
    }

    /**
     * gets the patient's name from the worklist.
     *
     * @param eid patient's encounter id
     * @return name
     */
    public String getSelectedPatientName(String eid) {
      // Returns the name of the first row whose encounter id equals eid, or null when there is no
      // match or no list.
      String patientName = null;
      if(mPersonalWorklist != null && mPersonalWorklist.length >0) {
        int i =0;
        for(i =0; i<mPersonalWorklist.length;i++) {
          if(mPersonalWorklist[i].getEncounterID() != null && mPersonalWorklist[i].getEncounterID().equals(eid)) {
            patientName = mPersonalWorklist[i].getPatientName();
            break;
          }
        }
      }

      return patientName;
    }

    /**
     * gets the patient's row index from the worklist.
     *
     * @param eid patient's encounter id
     * @return index of row from @mPersonalWorklist with matching encounteId
     */
    private String getSelectedRow(String eid) {
      // Same search as getSelectedPatientName, but returns the matching index as a string, or
      // null.
      String index = null;
      if(mPersonalWorklist != null && mPersonalWorklist.length >0) {
        int i =0;
        for(i =0; i<mPersonalWorklist.length;i++) {
          if(mPersonalWorklist[i].getEncounterID() != null && mPersonalWorklist[i].getEncounterID().equals(eid)) {
            index =String.valueOf(i);
            break;
          }
        }
      }

      return index;
    }

    /** Creates view column model for the patient list
     * @return PortalColumnModel to view patient list
     */
    private PortalColumnModel getDefaultColumnModel()
    {
      // Column order is selection checkbox (owner only), name, birth date, follow-up date and
      // note; buildPatientTable's fixed column indexes depend on this order. The name column links
      // to the saved link tab, or to "" when none is set. A failure is logged and the columns
      // added so far are returned.
      mLogger.log(Level.FINE, "PersonalWorklistWorklistView getDefaultColumnModel() Begin Method");
      PortalColumnModel columnModel = new PortalColumnModel();
      try{

        String targetPage = "";
        if (pwDefault != null && pwDefault.getLinkTab() != null)
        {
          targetPage = pwDefault.getLinkTab();
        }
        if (userId.equals(selectedOwnerCode)) 
        		{
          columnModel.addColumn("selected", "Delete", null);
        		}
      
        Class theClass = Class.forName("com.nortafen.hef.portlet.personalworklist.PersonalWorklistPatient");
          columnModel.addColumn(new PortalColumn("patientName", theClass, targetPage));
          columnModel.addColumn(new PortalColumn("patientDOB", theClass, null));
          columnModel.addColumn(new PortalColumn("followUpDate", theClass, null));
          columnModel.addColumn(new PortalColumn("note", theClass, null));
      }
      catch(Exception e)
      {
        mLogger.log(Level.WARNING,"Exception has been caught in PersonalWorklistModule getDefaultColumnModel() " + e.getLocalizedMessage());
      }
      return columnModel;
    }
}
