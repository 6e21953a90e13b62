/*
 * Serves a per-user patient worklist inside a portal page: users add, list, filter, sort, select
 * and delete patients grouped by owner and group, and keep follow-up dates and notes on each.
 * service picks one of three paths by module ID. Each path first runs processRequest, which copies
 * request parameters into fields and session values. The view path then resolves the owner and
 * group and renders the table. The process path runs one action and redirects back to the view.
 * The notes path renders the notes HTML. The rows shown are kept as an array in the session, and
 * row indices posted from the page are positions in that array, so selecting, updating and
 * deleting depend on the array stored by the previous request.
 */
package com.nortafen.hef.portal.personalworklist;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.html.CheckboxHeaderRenderer;
import com.nortafen.hef.html.ChooseDateCellRenderer;
import com.nortafen.hef.html.DateRenderer;
import com.nortafen.hef.html.DefaultHtmlTableCellRenderer;
import com.nortafen.hef.html.JavascriptUtil;
import com.nortafen.hef.html.LinkRenderer;
import com.nortafen.hef.html.LookupSelect;
import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.html.PortalHtmlTable;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.portal.Group;
import com.nortafen.hef.portal.HPPModuleUtils;
import com.nortafen.hef.portal.HPPPatientI;
import com.nortafen.hef.portal.Owner;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portal.preferences.ColumnPreferencesUtil;
import com.nortafen.hef.swing.table.BeanTableModel;

import java.beans.IntrospectionException;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.Element;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.TH;

/**
 * Most fields below are filled by processRequest and createFields at the start of a service call
 * and read by the action and rendering methods that follow in the same call.
 */
public class PersonalWorklistModule extends PersonalWorklistCommonModule {
	private static Logger mLogger = Logger.getLogger(PersonalWorklistModule.class.getName());
	
    /**
     * Group code taken from the request or the session; createFields replaces null with the
     * default group or the owner's first group.
     */
    private String selectedGroupCode;
    private String selectedRow;
    private String selectedColumn;
    /**
     * Follow-up filter mode from getSearchMode: 0 none, 1 single date, 2 days forward from today,
     * 3 from/to range.
     */
    private int searchMode;
    /**
     * Column index as a string; when non-empty, buildPatientTable sorts on it.
     */
    private String sortColumn;
    /**
     * Raw value of the action parameter, compared with the action constants below.
     */
    private String action;
    public Owner[] owners;
    /**
     * One group array per entry of owners, in the same order; an owner with no allowed groups has
     * a null entry.
     */
    private Group[][] groups;
    private String searchByFollowupdate = ""; 
    
    /**
     * Rows of the table as last built; also stored in the session under
     * PERSONAL_WORKLIST_SESSION_NAME so the next request can map posted row indices back to
     * patients.
     */
    private PersonalWorklistPatient[] mPersonalWorklist;
    /**
     * Session key holding the sort direction to apply on the next sorted render; the namespace
     * prefix keeps it apart per module instance.
     */
    private final String SORT_OPTION = getNamespace()+"_Sort_Option";

    public String selectedOwner = "";
    public String selectedOwnerCode = "";
    public String selectedGroup = "";
    public String selectedEncounterId = "";
    public String selectedFacility = "";
    public String selectedFollowupDate = "";
    /**
     * Owner and group dropdowns built by createFields; each change handler calls a namespaced
     * script function on the page.
     */
    public LookupSelect ownerSelect;
    public LookupSelect groupSelect;
    public Div searchResultDiv = new Div();
    
    public String noteString = "";
    
    /**
     * These hold "checked" or empty and let the page restore the follow-up checkbox and radio
     * buttons; getSearchMode sets them.
     */
    public String followupDateChecked = "";
    public String followupDateRadio = "";
    public String followupDateForwardRadio = "";
    public String followupDateFromToRadio = "";
	public String followupDaysForward = "";
	public String followupDateFrom = "";
	public String followupDateTo = "";
    /**
     * Starts true and becomes false in getPatientGroupsForAllOwners when some owner has a group or
     * the first branch there is skipped.
     */
    public boolean no_groups = true;
    public boolean display_list_info = true;
    /**
     * Set to false by createFields when the selected owner is not the logged-in user; add and
     * delete are then hidden.
     */
    public boolean isOwner = true;
    
    /**
     * Each name goes through getQName; processRequest uses the same strings both as request
     * parameter names and as session keys.
     */
    public String FORM_ELEMENT_NAME = getQName("personalWorklistForm");
    public String FORM_NOTES_ELEMENT_NAME = getQName("patientNotesForm");
    public String FOLLOWUP_DATE_ELEMENT_NAME = getQName("followUpDate");
    public String FOLLOWUP_DATE_CHECKBOX_ELEMENT_NAME = getQName("followUpDateCheckBox");
    public String FOLLOWUP_DATE_RADIO_ELEMENT_NAME = getQName("followUpDateRadio");
    public String FOLLOWUP_DATE_DAYSFORWARD_ELEMENT_NAME = getQName("followUpDateDaysFarward");
	public String FOLLOWUP_DATE_FROM_ELEMENT_NAME = getQName("followUpDateFrom");
	public String FOLLOWUP_DATE_TO_ELEMENT_NAME = getQName("followUpDateTo");
    public String OWNER_ELEMENT_NAME = getQName("owner");
    public String GROUP_ELEMENT_NAME = getQName("worklistGroup");
    public String SORT_COLUMN_ELEMENT_NAME = getQName("sortColumn");
    public String ACTION_ELEMENT_NAME = getQName("moduleAction");
    public String SELECTED_FACILITY_ELEMENT_NAME = getQName("selectedFacility");
    public String SELECTED_PATIENT_ID_ELEMENT_NAME = getQName("selectedPatientID");
    public String SELECTED_ENCOUNTER_ID_ELEMENT_NAME = getQName("selectedEncounterID");
    public String SELECTED_GROUP_ID_ELEMENT_NAME = getQName("selectedGroupID");    
    public String SELECTED_OWNER_ID_ELEMENT_NAME = getQName("selectedOwner");
    public String SELECTED_COLUMN_INDEX = getQName("selectedColumnIndex");
    public String SELECTED_ROW_ELEMENT_NAME = getQName("selectedRow");
    public String GROUPS_ATTRIBUTE_NAME = getQName("allAllowedGroups");
    public String OWNERS_ATTRIBUTE_NAME = getQName("allAllowedOwners");
    public String NOTE_ELEMENT_NAME = getQName("PatientNotes");
    public String PERSONAL_WORKLIST_SESSION_NAME = getQName("PersonalWorklist");
    
    /**
     * doAction and doNotes compare the action parameter to these labels with equals, so a match
     * must be exact, including case and spaces.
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
     * Request parameter for the row checkboxes, read without getQName; each value is parsed as a
     * row index into mPersonalWorklist.
     */
    public static final String PATIENT_SELECTION_CHECKBOX = "checkbox";
    
    public PersonalWorklistModule( PortalModuleBean theBean, PortalPageContext theContext, String jspFilename )  {
        super( theBean, theContext, jspFilename );
        // The table class comes from loading PersonalWorklistPatient by name; it is null if that
        // class cannot be found.
        setTableClass(getPersonalWorklistPatientClass());
        cpUtil = new ColumnPreferencesUtil(this);
        
        
        // The block runs only when this bean property, trimmed, equals "true" in any case. It then
        // runs the data manager migrations in order and finally removes the property, so later
        // constructions skip the block.
        String migrate_from_old_bean_id = getBean().getProperty("MIGRATE_FROM_OLD_BEAN_ID");
        if (migrate_from_old_bean_id != null && migrate_from_old_bean_id.trim().equalsIgnoreCase("true")) {
        	// The bean's numeric ID, as a string, is passed as the new ID to both migrations.
        	String new_bean_id = String.valueOf(getBean().getID());
        	mLogger.log(Level.INFO, "Updating PersonalWorklistPatientContext in database......");
        	String comment = pwDataManager.migratePatientContextData(migrate_from_old_bean_id, new_bean_id);
        	mLogger.log(Level.INFO, comment);

        	mLogger.log(Level.INFO, "Updating PersonalWorklistDefault data in database......");
        	comment = pwDataManager.migratePersonalWorklistDefaultData(migrate_from_old_bean_id, new_bean_id);
        	mLogger.log(Level.INFO, comment);
        	
        	// Hands the data manager the old and the new date pattern for stored worklist dates.
        	pwDataManager.updatePersonalWorklistDateFormat("MMddyyyy", "MM/dd/yyyy");
        	pwDataManager.getOnwerList(username, user.getDisplayName(), moduleID);
        	pwDataManager.convertAccessRightData();
        	getBean().removeProperty("MIGRATE_FROM_OLD_BEAN_ID");
        } 

    }

    public void service (HttpServletRequest request, HttpServletResponse response) throws PortalModuleException {    	

        // MY_PORTAL_VIEW renders the list, process_view runs an action and redirects, note renders
        // notes; any other ID does nothing.
        String  id = getID();
        if ( "MY_PORTAL_VIEW".equals(id)) {
            doView( request, response );
        } else if ("process_view".equals(id)) {
            doProcessView( request, response );
        } else if ("note".equals(id)) {
            doCustom( request, response );
        }
    }

    /**
     * Order matters: processRequest loads parameters, createFields resolves owner and group
     * defaults from them, and viewList queries with the resolved values.
     */
    public void doView ( HttpServletRequest request, HttpServletResponse response ) throws PortalModuleException {
       super.doView( request, response );
       processRequest();
       createFields();
       viewList();
    }

    /**
     * Post-then-redirect path: the action runs here and the redirect sends the browser to the view
     * URL, where doView renders the result. createFields is not called here, so selectedOwnerCode
     * and selectedGroupCode are only what processRequest found. A failed redirect is logged and
     * nothing is rendered.
     */
    public void doProcessView ( HttpServletRequest request, HttpServletResponse response ) throws PortalModuleException {
       super.doView( request, response );
       processRequest();
       doAction(request);
       try {
    	   getPortalPageContext().sendRedirect(getViewURL());
    	   
       } catch (Exception ex) {
       	   mLogger.log(Level.SEVERE, "Wrong URL to redirect the page "+getViewURL()+" "+ex.getLocalizedMessage(), ex);
       }
       
    }
    
    /**
     * Notes path: createFields runs before doNotes because addPatientNotes and viewPatientNotes
     * read selectedGroup, which only createFields sets.
     */
    public void doCustom ( HttpServletRequest request, HttpServletResponse response ) throws PortalModuleException {
        super.doCustom( request, response );
        processRequest();
        createFields();
        doNotes();
    }
    
    /**
     * A numeric selectedRow puts the page anchor on that table row, for example "4" gives the row
     * name for index 4 in this namespace. A non-numeric value is logged and no anchor is set; a
     * null or empty value uses the default anchor.
     */
    private void setAnchor() {
    	if ( selectedRow != null && !selectedRow.equals( "" )) {
    		try {
    			int row = Integer.parseInt(selectedRow);
    			setPageAnchor(PortalHtmlTable.getRowName(getNamespace(), row));
    		} catch (Exception ex) {
    			mLogger.log(Level.WARNING, "exception has been caught in parse string to integer in PersonalWorklistModule doAction() "+ex.getLocalizedMessage());
    		}
    	} else {
    		setPageAnchor();
    	}
    }
    
    /**
     * Add stores the note and then views, so the new note shows in the same response.
     */
    private void doNotes() {
    	setAnchor();
        // view notes
        if ( action != null && action.equals(VIEW_NOTES_ACTION)) {
            viewPatientNotes();
        // add notes
        } else if ( action != null && action.equals(ADD_NOTES_ACTION)) {
            addPatientNotes();      
            viewPatientNotes();
        }    	
    }

    /**
     * Add and delete set the default anchor, while update and select anchor on the posted row.
     * Whatever the action, the method ends by reloading the list, which also stores it in the
     * session for the redirected view.
     */
    private void doAction(HttpServletRequest request) {
        
        // Do Actions based on Selected buttons
        if (action != null) {
        	// Add All and Add Current store patients for selectedGroupCode, which at this point
        	// comes only from the request or the session.
        	if (action.equals(ADD_ALL_ACTION)) {
        		setPageAnchor();
        		addAllPatients();
 			} else if (action.equals(ADD_CURRENT_ACTION)) {
 				setPageAnchor();
 				addCurrentPatient();
 			} else if (action.equals(DELETE_PATIENT_ACTION)) {
 				setPageAnchor();
 				// The request is passed on so deletePatient can read the checkbox values, which
 				// processRequest does not store.
 				deletePatient(request);  
 		    } else if (action.equals(UPDATE_FOLLOWUP_ACTION)) {
 		    	setAnchor();
 		    	updateFollowupDate();  	
             } else if (action.equals(SELECT_PATIENT_ACTION)) {
            	 setAnchor();
            	 selectPatient();
             } else if (action.equals(VIEW_LIST_ACTION) || action.equals(SORT_PATIENT_TABLE_ACTION)) {
                 // the list only: the view that follows builds the table (and turns the sort order once)
                 mPersonalWorklist = getViewList();
             } else if (action.equals(CHANGE_WORKLIST_ACTION)) {
                mPersonalWorklist = getViewList();                                      
             } 
        }
        
//		create array				  	
			mPersonalWorklist = getViewList();		
    }

    /**
     * Owner rule: a requested owner other than the user is kept only if isAllowedOwner accepts it;
     * otherwise it is set to null and createFields picks a default. An accepted owner and any
     * posted group are stored in the session.
     */
    private void processRequest() {
        
        // Process all request parameters and store in members for future use.

    	selectedOwnerCode = getParameter(OWNER_ELEMENT_NAME, true, false, null);
    	if (selectedOwnerCode != null && !selectedOwnerCode.equals(username) && !isAllowedOwner(selectedOwnerCode)) {
    		selectedOwnerCode = null;
    	}
    	if (selectedOwnerCode != null) {
    		putSessionValue(OWNER_ELEMENT_NAME, selectedOwnerCode);
    	}
    	
        selectedGroupCode = getParameter( GROUP_ELEMENT_NAME, true, false, null );
        if (selectedGroupCode != null ) {
        	putSessionValue( GROUP_ELEMENT_NAME, selectedGroupCode );
        }
    	        
        action = getParameter(ACTION_ELEMENT_NAME, false, false, null);
        
        //if view_list action selected, regenerate person worklist patient list
        boolean checkSession = true;
        if (action !=null && action.equals(VIEW_LIST_ACTION)) {
        	checkSession = false;
        } 
        
        // For each filter value below, a non-empty value is saved in the session and an empty one
        // removes the session key, so a cleared field also clears the filter.
        searchByFollowupdate = getParameter(FOLLOWUP_DATE_CHECKBOX_ELEMENT_NAME,checkSession, false, "");
        if (searchByFollowupdate != null && !searchByFollowupdate.equals("")) {
        	putSessionValue(FOLLOWUP_DATE_CHECKBOX_ELEMENT_NAME, searchByFollowupdate);
        } else {
        	removeSessionValue(FOLLOWUP_DATE_CHECKBOX_ELEMENT_NAME);
        }
        
        selectedFollowupDate = getParameter(FOLLOWUP_DATE_ELEMENT_NAME,checkSession, false, "");
        if(selectedFollowupDate != null && !selectedFollowupDate.equals("")) {
        	putSessionValue(FOLLOWUP_DATE_ELEMENT_NAME,selectedFollowupDate);
        } else {
        	removeSessionValue(FOLLOWUP_DATE_ELEMENT_NAME);
        }
        
        followupDaysForward = getParameter(FOLLOWUP_DATE_DAYSFORWARD_ELEMENT_NAME,checkSession, false, "");
        if(followupDaysForward != null && !followupDaysForward.equals("")) {
        	putSessionValue(FOLLOWUP_DATE_DAYSFORWARD_ELEMENT_NAME, followupDaysForward);
        } else {
        	removeSessionValue(FOLLOWUP_DATE_DAYSFORWARD_ELEMENT_NAME);
        }
        
		followupDateFrom = getParameter(FOLLOWUP_DATE_FROM_ELEMENT_NAME,checkSession, false, "");
		if(followupDateFrom != null && !followupDateFrom.equals("")) {
			putSessionValue(FOLLOWUP_DATE_FROM_ELEMENT_NAME, followupDateFrom);
		} else {
			removeSessionValue(FOLLOWUP_DATE_FROM_ELEMENT_NAME);
		}
 
		followupDateTo = getParameter(FOLLOWUP_DATE_TO_ELEMENT_NAME,checkSession, false, "");
		if(followupDateTo != null && !followupDateTo.equals("")) {
			putSessionValue(FOLLOWUP_DATE_TO_ELEMENT_NAME, followupDateTo);
		} else {
			removeSessionValue(FOLLOWUP_DATE_TO_ELEMENT_NAME);
		}     
        
        sortColumn = getParameter(SORT_COLUMN_ELEMENT_NAME,checkSession, false, "");
		if(sortColumn != null && !sortColumn.equals("")) {
			putSessionValue(SORT_COLUMN_ELEMENT_NAME, sortColumn);
		} else {
			removeSessionValue(SORT_COLUMN_ELEMENT_NAME);
		}        
        //The following rows stores the state of the action perfroming last time
        
        selectedRow = getParameter( SELECTED_ROW_ELEMENT_NAME, false, false, "" );
        
        selectedColumn = getParameter(SELECTED_COLUMN_INDEX, false, false, "");

	    // Facility and encounter identify the patient for the notes methods and for the row lookup
	    // below.
	    selectedFacility = getParameter(SELECTED_FACILITY_ELEMENT_NAME, true, false, null);

        selectedEncounterId = getParameter(SELECTED_ENCOUNTER_ID_ELEMENT_NAME, true, false, null);
        
        // Array stored by the previous getViewList; selectPatient, updateFollowupDate and
        // getSelectedPatients index into it.
        mPersonalWorklist = (PersonalWorklistPatient[]) getSessionValue(PERSONAL_WORKLIST_SESSION_NAME);
        
        // When no row was posted but an encounter ID was, the row is found by matching encounter
        // ID; it stays null if no row matches.
        if ((selectedRow == null || selectedRow.trim().equals("")) && selectedEncounterId != null) {
        	selectedRow = getSelectedRow(selectedEncounterId);
        }
    }
    
    /**
     * Mode is nonzero only when the checkbox value is exactly "YES". Then the radio value maps D
     * to 1, F to 2 and FT to 3, and any other value, or none, gives 0. For example, YES with F
     * gives 2 and marks followupDateForwardRadio checked. A posted radio value is also saved in
     * the session.
     */
    private int getSearchMode() {
    	if (searchByFollowupdate != null && searchByFollowupdate.equals("YES")) {
    		followupDateChecked = "checked";
	    	//put selected followup date selection option into session
	    	String followupdateoption = getParameter(FOLLOWUP_DATE_RADIO_ELEMENT_NAME, true, false, null);
	    	if (followupdateoption != null) {
	    		putSessionValue(FOLLOWUP_DATE_RADIO_ELEMENT_NAME, followupdateoption);	
	    	}
	    	if (followupdateoption != null && followupdateoption.equals("D")) {
	    		searchMode = 1;
	    		followupDateRadio = "checked";
	    	} else if (followupdateoption != null && followupdateoption.equals("F")) {
	    		searchMode = 2;
	    		followupDateForwardRadio = "checked";
	    	} else if (followupdateoption != null && followupdateoption.equals("FT")) {
	    		searchMode = 3;
	    		followupDateFromToRadio = "checked";
	    	} else {
	    		searchMode = 0;
	    	}
	    } else {
	    	searchMode = 0;
	    }
    	     
    	return searchMode;  
    }
    
    /**
     * Owner fallback order: the posted or session owner, else the user when personal defaults
     * exist, else the first allowed owner. Group fallback: the posted or session group, else the
     * default group, else the first group of that owner. Viewing another owner's list hides the
     * add and delete buttons.
     */
    private void createFields() {
        
        // Build Owner option controls

    	owners = getAllowedOwners(); 

//      Build Groups data
        groups = getPatientGroupsForAllOwners(owners);
        
        if (selectedOwnerCode == null && pwDefault != null) {
        	selectedOwnerCode = username;
        }
        
        if ( selectedOwnerCode == null && owners != null && owners.length > 0 ) {
            selectedOwnerCode = owners[0].getCode();
        }

        if (selectedOwnerCode != null) {
        	selectedOwner = HPPModuleUtils.getLastNameFirstNamefromUserName(selectedOwnerCode);
        }
        
        ownerSelect = new LookupSelect(OWNER_ELEMENT_NAME, owners, selectedOwnerCode);
        ownerSelect.setOnChange("javascript:"+getNamespace()+"doChangeOwner()");
        
        // This local array shadows the groups field: it lists only the selected owner's groups for
        // the dropdown, while the field keeps the groups of every owner for the script array.
        Group[] groups = getGroups(selectedOwnerCode);

        if (selectedGroupCode == null && pwDefault != null) {
        	selectedGroupCode = pwDefault.getDefaultGroup();
        }
        if (selectedGroupCode == null && groups != null && groups.length > 0) {
            selectedGroupCode = groups[0].getCode();
        }
        
        groupSelect = new LookupSelect( GROUP_ELEMENT_NAME, groups, selectedGroupCode);
        groupSelect.setOnChange("javascript:"+getNamespace()+"doGroupUpdate()");
        
        if (selectedGroupCode != null) {
        	// selectedGroup, not selectedGroupCode, is what the notes methods use.
        	selectedGroup = selectedGroupCode;
        }
        
        if (selectedOwnerCode != null) {
        	if (!username.equals(selectedOwnerCode)) {
        		display_add_patient_buttons = false;
        		display_delete_button = false;
        		isOwner = false;
        	}
        }
    }
    
    
    /**
     * Patients from getHPPPatients keep their own owner, module and group. When they number fewer
     * than the context's patient list and non-patient-care contexts exist, each such context with
     * a birth date string is added too, under the current user, module and selected group. All
     * records are saved in one data manager call.
     */
    public synchronized void addAllPatients(){
    	
    	HPPPatientI[] patients = getHPPPatients(selectedGroupCode);
    	ArrayList pwpList = new ArrayList();
    	if (patients != null &&patients.length>0){    		
    		for (int i=0; i<patients.length; i++) { 
    			PersonalWorklistPatient pwp = new PersonalWorklistPatient(patients[i].getOwner(),patients[i].getModuleID(),
    					patients[i].getGroupID(), patients[i].getFirstName(), patients[i].getMiddleName(), patients[i].getLastName(), 
    					patients[i].getFacility(), patients[i].getPatientID(), patients[i].getEncounterID(), patients[i].getPatientDOB(), null, "", patients[i].getContextData());
    			pwpList.add(pwp);
    		}    		
    	} 
    	
    	// add non-patientCare patients
    	List pcList = getHPPContext().getPatientList();
    	if (pwpList.size() < pcList.size() && nonPatientCareContexts != null){ 
    		PatientContextI[] pcs = nonPatientCareContexts;
    		for (int i=0; i<pcs.length; i++) {
    			PatientContextI context = pcs[i];
    			// A birth date that fails to convert leaves b_date null but the patient is still
    			// added, because the check below is on the string, not the date.
    			String dob = context.getItemValue("patient.co.datetimeofbirth");
    			Date b_date = null;
    	        try {
    	        	b_date = HPPModuleUtils.convertIntoDate(dob);
    	        	
    	        } catch (Exception ex) {
    				// date conversion error, ignore
    				mLogger.log(Level.SEVERE, "Exception has been caught trying to convert date string "+dob+" to java.util.Date Object."+ex.getLocalizedMessage(), ex);
    			}
    	        
    			if (dob != null){
		            String name = context.getName();
		            String first_name = HPPModuleUtils.getFirstName(name);
		            String last_name = HPPModuleUtils.getLastName(name);
		            String middle_name = HPPModuleUtils.getMiddleName(name);
		            String facility = context.getFacility();
		            String pid = context.getPatientId();
		            PatientEncounterI encounterI = getPatientEncounter(context);
		            String eid = null;
		            // Encounter ID choice: the encounter's identifier unless it is null or the
		            // text "null", else the context's account number, else "#" followed by a
		            // cleaned fresh UID string.
		            if (encounterI != null && encounterI.getEncounterIdentifier() != null && !encounterI.getEncounterIdentifier().trim().equalsIgnoreCase("null")) {
		            	eid = encounterI.getEncounterIdentifier();
		            } else {
		            	 String uid = new UID().toString();
		                 uid = "#"+HPPModuleUtils.cleanData(uid);
		                 if (context.getAccountNumber() != null) {
		                	 uid = context.getAccountNumber();
		                 }
		            	eid = uid;
		            }
		            pwpList.add(new PersonalWorklistPatient(username, moduleID, selectedGroupCode, first_name, middle_name, last_name, facility, pid, eid, b_date, null, "", context));
    			}
    		}    		
    	}
    	
    	pwDataManager.addPatientData(pwpList);    		
    	
    }

    /**
     * Returns early without a current context. When the context has an MRN but no birth date, the
     * selected encounter is tried first; otherwise, or if that gives null, the encounter is looked
     * up from the context. A usable encounter supplies the name, patient ID and birth date;
     * without one they come from the context, using the same account-number or UID fallback for
     * the encounter ID as addAllPatients.
     */
    public synchronized void addCurrentPatient(){
    	mLogger.log(Level.FINE,"PersonalWorklistModule addCurrentPatient() start to add current patients.");    	
    	PatientEncounterI encounter = null;
    	PatientContextI pci = getCurrentPatientContext();
    	if (pci == null) {
    		mLogger.log(Level.FINE, "PersonalWorklistModule addCurrentPatient() no current patient context.");
    		return;
    	}
    	String dob = pci.getItemValue("patient.co.datetimeofbirth");
    	try {
    		if (pci != null && pci.getMRN() != null && dob == null) {
    			encounter = getHPPContext().getSelectedEncounter();    		
    		}     	              
    		if (encounter == null) {
    			encounter = getPatientEncounter(pci);
    		}          		
        } catch ( Exception ex ) {
        	// A lookup failure is only logged; encounter then stays as it was, and with null the
        	// context branch below is used.
        	mLogger.log( Level.SEVERE, "Exception has been caught in PersonalWorklistModule addCurrentPatient(): "+ex.getLocalizedMessage(), ex );
        }
    	
    	if ( encounter != null && encounter.getEncounterIdentifier()!=null && !encounter.getEncounterIdentifier().trim().equalsIgnoreCase("null")) {
    		mLogger.log( Level.FINE,"PersonalWorklistModule doAddCurrentPatient() before get personal worklist patient.");    			
			System.out.println("encounter.getEncounterIdentifier() = "+encounter.getEncounterIdentifier());
			String facility = "";
			if (pci != null) {
				facility = pci.getFacility();
			}
			PersonalWorklistPatient pwp = new PersonalWorklistPatient(username, moduleID, selectedGroupCode, encounter.getFirstName(), encounter.getMiddleName(), encounter.getLastName(), 
					facility, encounter.getPatientIdentifier(), encounter.getEncounterIdentifier(), encounter.getBirthDate(), null, "", pci);
			mLogger.log( Level.FINE,"PersonalWorklistModule doAddCurrentPatient() after get personal worklist patient.");
			pwDataManager.addPatientData(pwp);
    	} else {
    		mLogger.log( Level.FINE,"PersonalWorklistModule doAddCurrentPatient() before get non-patient care patient.");
            // The context name is split into first, last and middle parts by HPPModuleUtils.
            String name = pci.getName(); 	            
            String firstname = HPPModuleUtils.getFirstName(name);
            String lastname = HPPModuleUtils.getLastName(name);
            String middlename = HPPModuleUtils.getMiddleName(name);
            Date b_date = null;
            try {
            	b_date = HPPModuleUtils.convertIntoDate(dob);
            	
            } catch (Exception ex) {
				// date conversion error, ignore
				mLogger.log(Level.SEVERE, "Exception has been caught trying to convert date string "+dob+" to java.util.Date Object."+ex.getLocalizedMessage(), ex);
			}
            
            String uid = new UID().toString();
            uid = "#"+HPPModuleUtils.cleanData(uid);
            if (pci.getAccountNumber() != null) {
           	   uid = pci.getAccountNumber();
            }
            PersonalWorklistPatient pwp = new PersonalWorklistPatient(username, moduleID, selectedGroupCode, firstname, middlename, lastname, pci.getFacility(), 
            		pci.getPatientId(), uid, b_date, null, "", pci);
            mLogger.log( Level.FINE,"PersonalWorklistModule doAddCurrentPatient() after get personal worklist patient.");
            pwDataManager.addPatientData(pwp);         
    	}
    	mLogger.log( Level.FINE,"PersonalWorklistModule doAddCurrentPatient() end method");
    }
    
	/**
	 * Each checked row is mapped to its patient through the session array. Only rows owned by the
	 * current user are deleted; rows of other owners are skipped without notice.
	 */
	public synchronized void deletePatient(HttpServletRequest request) {

		mLogger.log(Level.FINE, "PersonalWorklistModule deletePatient() begin method");

		ArrayList pwpList = getSelectedPatients(request.getParameterValues(PATIENT_SELECTION_CHECKBOX));

		if (pwpList != null && pwpList.size() > 0) {
			for (int i = 0; i < pwpList.size(); i++) {
				PersonalWorklistPatient pwp = (PersonalWorklistPatient) pwpList.get(i);
				if (username.equals(pwp.getOwner()))
					pwDataManager.deletePatientData(pwp);
			}
		}
		mLogger.log(Level.FINE, "PersonalWorklistModule deletePatient() leave method");
	}
    
	/**
	 * Removes every stored patient for this user, module and selected group; errors are only
	 * logged.
	 */
	public synchronized void deleteAll() {
		mLogger.log( Level.FINE, "PersonalWorklistModule deleteAll() begin method");
		try {
			pwDataManager.deleteAllPatientData(username, moduleID, selectedGroupCode);	        
	    } catch ( Exception e ) {
	    	mLogger.log( Level.SEVERE, "PersonalWorklistModule deleteAll()"+e.getLocalizedMessage(), e );
	    }
	    mLogger.log( Level.FINE, "PersonalWorklistModule deleteAll() leave method");
	}
	
	/**
	 * Row defaults to 0 and column to 1 when null. The row's stored patient context, if any,
	 * becomes the portal's current patient; then the clicked column's target is set to the default
	 * link tab, or "Results", and the browser is redirected to that column's URL.
	 */
	private void selectPatient() {
		
        	int row_index = 0;
        	if (selectedRow != null) {
        		row_index = Integer.parseInt(selectedRow);
        	}
        	int column_index = 1;
        	if (selectedColumn != null) {
        		column_index = Integer.parseInt(selectedColumn);
        	}
        	
        	if (mPersonalWorklist != null) {
				PersonalWorklistPatient pwp = mPersonalWorklist[row_index];
				PatientContextI pc = pwp.getContextData(); 
				if (pc != null){
					try {
						getHPPContext().setPatientContext(pc);
					} catch (Exception ex) {
					    mLogger.log(Level.SEVERE, "PersonalWorklistModule selectPatient() has exception when set patientcontext: "+ex.getLocalizedMessage(), ex); 
					}
				}
			}

			String targetPage = "Results";
			PortalColumnModel columnModel = (PortalColumnModel) getSessionValue( SESSION_NAME_COLUMN_MODEL );
			
			if ( columnModel == null ) {
			    columnModel = getDefaultColumnModel();
			}
	
			// Column indices count the Delete checkbox column when it is present: for the owner,
			// index 1 is the patient name column, and for other viewers it is index 0.
			PortalColumn column = (PortalColumn) columnModel.getColumn( column_index );
			
			if (pwDefault != null && pwDefault.getLinkTab() != null) {
				targetPage = pwDefault.getLinkTab();			
			}						
			column.setTarget(targetPage);
			targetPage = getRedirectURL(column);
			
		    try {
		    	getPortalPageContext().sendRedirect(targetPage);
		    } catch (Exception ex) {
            	mLogger.log(Level.SEVERE, "Wrong URL to redirect the page "+targetPage+" "+ex.getLocalizedMessage(), ex);
            }
        

	}
	
    /**
     * Guards against storing the same note twice. The key joins owner, group, facility, encounter
     * and text with "|", for example "u1|G1|F1|E9|call back". When it equals the key saved in the
     * session under "new_notes", the note is skipped. The key is saved even for a blank text,
     * which is never stored.
     */
    private void addPatientNotes() {
        
    	String newNotes = getParameter(NOTE_ELEMENT_NAME, false, false, null);
    	String test = (String) getSessionValue("new_notes");
    	String noteKey = selectedOwnerCode + "|" + selectedGroup + "|" + selectedFacility + "|" + selectedEncounterId + "|" + newNotes;
    	boolean add = true;
    	
    	if ( test != null && newNotes != null && test.equals(noteKey) ) {
    		add = false;
    	} else if (newNotes != null) {
    		putSessionValue("new_notes", noteKey);
    	}
    	
    	// Every identifying value must be non-null and the text non-blank before anything is
    	// written.
    	if ( add && selectedFacility != null && selectedGroup != null && selectedEncounterId != null && selectedOwnerCode != null  && newNotes != null && !newNotes.trim().equals("")){
    		pwDataManager.addPatientNotes(selectedOwnerCode, selectedGroup, moduleID, selectedEncounterId, selectedFacility, newNotes, username);
    	}
    }
    
    /**
     * Builds noteString as two HTML table rows per note: a header with date and author display
     * name, then the note text, both escaped. Notes are ordered by NoteComparator. A note dated on
     * or before 12/31/2004, or with no date, gets a label instead of its date. A failure in that
     * step leaves the header cell without text. noteString is set only when at least one note
     * exists.
     */
    private void viewPatientNotes() {
        
        if ( selectedFacility != null && selectedGroup != null && selectedEncounterId != null && selectedOwnerCode != null ){
    		ArrayList mNotes = pwDataManager.getPatientNotes( selectedOwnerCode, moduleID, selectedGroup, selectedEncounterId, selectedFacility);
    		StringBuffer bf = new StringBuffer();
    		
    		if (mNotes != null && mNotes.size() > 0) {
    			Notes[] notes = new Notes[mNotes.size()];
    			for (int i=0; i<mNotes.size(); i++) {
    				notes[i] = (Notes) mNotes.get(i);
    			}
    			Arrays.sort(notes, new NoteComparator());
    			for (int i=0; i<notes.length; i++) {
    				bf.append("<tr>");
	    			bf.append("<td style=\"padding-left:10px; \" class=\"epi-rowOdd\">");
        			try {
        				Date date = HPPModuleUtils.convertIntoDate("12/31/2004");
	    				if (notes[i].getNoteDate() != null && notes[i].getNoteDate().after(date)) {
	    					bf.append(notes[i].getNoteDate()+" - "+escapeHtml(HPPModuleUtils.getDisplayNamefromUserName(notes[i].getAuthor())));
	    				} else {
	    					bf.append("Notes from previous release of Portal - "+escapeHtml(HPPModuleUtils.getDisplayNamefromUserName(notes[i].getAuthor())));
	    				}
        			} catch (Exception ex) {
        			}
	    			bf.append("</td>");
    				bf.append("</tr>");
    				bf.append("<tr>");
	    			bf.append("<td style=\"padding-left:20px; padding-bottom:10px; \">");
	    			bf.append(escapeHtml(notes[i].getNotes()));
	    			bf.append("</td>");
    				bf.append("</tr>");
    			}
    			noteString = bf.toString();
    		} 
    	}	    	
	}
    
    /**
     * Replaces & < > " and ' with HTML entities and returns null for null; for example a<b&c
     * becomes a&lt;b&amp;c.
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
     * Owner and group come from the current selection, so createFields or processRequest must have
     * set them first.
     */
    public synchronized void addPatientNotes(String facility, String patientId, String encounterId, String notes) {
    	mLogger.log(Level.FINE, "PersonalWorklistModule addPatientNotes() begin method");
    	
    	// create PersonalWorlistPatient object to pass data to DataManager
    	PersonalWorklistPatient pwp = new PersonalWorklistPatient();
    	pwp.setEncounterID(encounterId);
    	pwp.setPatientID(patientId);
    	pwp.setFacility(facility);
    	pwp.setOwner(selectedOwnerCode);
    	pwp.setGroupID(selectedGroupCode);
    	pwp.setModuleID(moduleID);
    	
    	// Send note to DataManager
		pwDataManager.addPatientNotes(pwp, notes, username);
	    	
    	mLogger.log(Level.FINE, "PersonalWorklistModule addPatientNotes() leave method");
    }
    
    /**
     * The date comes from a parameter named from the namespace, "FollowupDate_row" and the row
     * index, for example row 3 gives the namespace followed by FollowupDate_row3. A date that
     * fails to convert keeps the row's old follow-up date, and the row is still sent to the data
     * manager.
     */
    private void updateFollowupDate() {
    	String followupDate = getParameter(getNamespace()+"FollowupDate_row"+selectedRow, false, false, null);
    	int rowIndex = Integer.parseInt(selectedRow);

    	if (mPersonalWorklist != null) {
    		PersonalWorklistPatient pwp = mPersonalWorklist[rowIndex];
    		if (followupDate != null){
    			try {
    				pwp.setFollowUpDate(HPPModuleUtils.convertIntoDate(followupDate));
    				
    			}catch (Exception ex) {
    				// date conversion error, ignore
    				mLogger.log(Level.SEVERE, "Exception has been caught in PersonalWorklistModule updateFollowupDate(): "+ex.getLocalizedMessage(), ex);
    			}
    		}
    		pwDataManager.updateFollowupDate(pwp);    		
    	}

    }
    
    /**
     * A non-empty list is rendered as the table; with no rows the delete button and list
     * information are hidden instead.
     */
    private void viewList() {
 	
    	mPersonalWorklist = (PersonalWorklistPatient[]) getSessionValue(PERSONAL_WORKLIST_SESSION_NAME);
    	if (mPersonalWorklist == null || mPersonalWorklist.length > 0) {
    		mPersonalWorklist = getViewList();    	
    	}
    	
    	if ( mPersonalWorklist != null && mPersonalWorklist.length > 0) {
    			buildPatientTable(mPersonalWorklist);
    			
    	} else {
    		display_delete_button = false;
    		display_list_info = false;
    	}
    	
    	mLogger.log( Level.INFO, "PersonalWorklistModule viewList() leave method");
    }

	/**
	 * Clears the stored array, then stores the newly read one only when it has rows. It returns
	 * null and sets the field to null when the query finds nothing.
	 */
	private PersonalWorklistPatient[] getViewList() {
		mLogger.log(Level.INFO, "PersonalWorklistModule getViewList() begin method");

		ArrayList aList = getPersonalWorklistPatientsFromDB();
		removeSessionValue(PERSONAL_WORKLIST_SESSION_NAME);

		if ((aList != null) && (aList.size() > 0)) {
			mPersonalWorklist = new PersonalWorklistPatient[aList.size()];

			for (int i = 0; i < aList.size(); i++) {
				mPersonalWorklist[i] = (PersonalWorklistPatient) aList.get(i);
			}

			if (mPersonalWorklist != null) {
				putSessionValue(PERSONAL_WORKLIST_SESSION_NAME, mPersonalWorklist);
			}

		} else {
			mPersonalWorklist = null;
		}

		mLogger.log(Level.INFO, "PersonalWorklistModule getViewList() leave method");

		return mPersonalWorklist;
	}
	
    /**
     * searchMode is recomputed here, so the filter follows the values processRequest just read.
     * Mode 0 reads the whole group, mode 1 passes the single date to the data manager, and modes 2
     * and 3 filter by range. A failure in modes 2 or 3 is logged and yields null.
     */
    private ArrayList getPersonalWorklistPatientsFromDB() {
        mLogger.log(Level.FINE, "PersonalWorklistModule getPersonalWorklistPatientsFromDB() begin method");

        
        searchMode = getSearchMode();
		ArrayList pwpList = null;
		
		switch(searchMode) {
			case 0:
				pwpList = pwDataManager.getPatientData(selectedOwnerCode, moduleID, selectedGroupCode);
				break;
			case 1:
				pwpList = pwDataManager.getPatientData(selectedOwnerCode, moduleID, selectedGroupCode,selectedFollowupDate);
				break;			    
			case 2:
			    try {
			    	int daysForward = 0;
			    	if (followupDaysForward != null && !followupDaysForward.trim().equals("")) {
			    		daysForward = Integer.parseInt(followupDaysForward);
			    	}
			    	// Range for mode 2 runs from today's midnight to midnight daysForward days
			    	// later, both inclusive. For example 7 covers today through the seventh day,
			    	// and a blank value gives 0, which means today's midnight only.
			    	Calendar cl = Calendar.getInstance();
			    	cl.set(Calendar.HOUR_OF_DAY, 0);
			    	cl.set(Calendar.MINUTE, 0);
			    	cl.set(Calendar.SECOND, 0);
			    	cl.set(Calendar.MILLISECOND, 0);
			    	Date currentDate = cl.getTime();
			    	cl.add(Calendar.DATE, daysForward);
			    	pwpList = selectFromToPatients(currentDate,cl.getTime(),pwpList);
				} catch (Exception ex) {
				mLogger.log(Level.SEVERE, "PersonalWorklistModule getPersonalWorklistPatientsFromDB()has exception: "+ex.getLocalizedMessage(), ex);
				}
				break;
			case 3:
				try {
		    		Date inputFromDate = HPPModuleUtils.convertIntoDate(followupDateFrom);
		    		pwpList = selectFromToPatients(inputFromDate,HPPModuleUtils.convertIntoDate(followupDateTo),pwpList);
				} catch (Exception ex) {
					mLogger.log(Level.SEVERE, "PersonalWorklistModule getPersonalWorklistPatientsFromDB()has exception: "+ex.getLocalizedMessage(), ex);
				} 
				break;
			default :
				break;
		}
		 
		return pwpList;
	}
    
    /**
     * The table is built in three steps: prepare the rows, set up the columns, then style the
     * header.
     */
    private void buildPatientTable(PersonalWorklistPatient[] pwps) {
    	
        try {
            if (pwps != null && pwps.length > 0) {
            	
            	for (int i=0; i<pwps.length; i++) {
            		String note = pwps[i].getNote();
            		// Rewrites viewNotes script calls inside each note so they call the namespaced
            		// function defined for this module.
            		note = note.replaceAll("javascript:viewNotes", "javascript:"+ getNamespace()+"viewNotes");
            		pwps[i].setNote(note);
            	}
                
            	searchResultDiv.setClass("tableGeneratorSection");
                
                BeanTableModel tableModel = new BeanTableModel(pwps);
                
                PortalColumnModel columnModel = (PortalColumnModel) getSessionValue( SESSION_NAME_COLUMN_MODEL );
                
                if ( columnModel == null ) {
                    columnModel = getDefaultColumnModel();
                }
                
                // The owner view adds an all-false "selected" column with a checkbox header at
                // column 0, so the follow-up date sits at column 3 and the note at column 4. Other
                // viewers have no checkbox column, so the follow-up date sits at column 2 and the
                // note at column 3, and the date renderer gets false instead of true.
                String note_displayname = "";
                if (username.equals(selectedOwnerCode)) { // owner
	        		Boolean[] selected = new Boolean[pwps.length];
	        		Arrays.fill(selected, Boolean.FALSE);
	                tableModel.addColumn("selected", selected);
	                
	                CheckboxHeaderRenderer col0renderer = new CheckboxHeaderRenderer(getNamespace());
	                columnModel.getColumn(0).setHeaderRenderer(col0renderer);
	                
	                columnModel.getColumn(3).setCellRenderer(new ChooseDateCellRenderer(true));
	                columnModel.getColumn(4).setHeaderRenderer(new DefaultHtmlTableCellRenderer());
	                note_displayname = columnModel.getColumn(4).getHeaderValue().toString().trim();
	            } else {	            
	                columnModel.getColumn(2).setCellRenderer(new ChooseDateCellRenderer(false));
	                columnModel.getColumn(3).setHeaderRenderer(new DefaultHtmlTableCellRenderer());
	                note_displayname = columnModel.getColumn(3).getHeaderValue().toString().trim();
	            }
                
                // Runs after the "selected" column is added to the table model, so every column is
                // bound to the model as it will be rendered.
                columnModel.setModelIndexes(tableModel);
                
                ((LinkRenderer)columnModel.getHeaderRenderer()).setClass("nav");
                
                // The direction flips on each render that has a sort column. With nothing stored
                // it sorts ascending and stores "Descending", the next render sorts descending and
                // stores "Ascending", and so on.
                if (sortColumn != null && !sortColumn.equals("")) {
	                columnModel.setSortColumn(Integer.parseInt(sortColumn));
	                String sortOption = "Ascending";
	                if (getSessionValue(SORT_OPTION) != null) {
	                	sortOption = (String)getSessionValue(SORT_OPTION);
	                }
	                
	                if (sortOption.equals("Ascending")) {
	                	columnModel.setAscending(true);
	                	putSessionValue(SORT_OPTION, "Descending");
	                } else if (sortOption.equals("Descending")) {
	                	columnModel.setAscending(false);
	                	putSessionValue(SORT_OPTION, "Ascending");
	                }
                }
                columnModel.setLinkRendererStyle("{white-space:nowrap;}");
                PortalHtmlTable patientTable = new PortalHtmlTable(tableModel, columnModel);
                patientTable.setNamespace( getNamespace());
                patientTable.setHtmlFormName(FORM_ELEMENT_NAME);
                patientTable.setCellPadding( "0" );
                patientTable.setCellSpacing( "0" );
                patientTable.setBorder( "1" );
                
                patientTable.setDefaultRenderer( Date.class, new DateRenderer());
                
                patientTable.build();
            	// After build, every header cell is centered, and each header except the one
            	// showing the note title gets a narrow no-wrap width.
            	Enumeration e = patientTable.getThTr().elements();
            	while(e.hasMoreElements()) {
            		Object obj = e.nextElement();
            		boolean found = false;
            		if (obj instanceof TH){
            			TH th = (TH)obj;
            			Enumeration te = th.elements();
            			while (te.hasMoreElements()) {
            				Element ele = (Element)te.nextElement();
            				if (ele != null && ele.toString().trim().equals(note_displayname)) {
            					found = true;
            					break;
            				}
            			}
            			if (!found) {
            				th.setStyle("{width:1%; white-space:nowrap;}");
            			}            			
            			th.setAlign("center");
            		}	
            	}

                searchResultDiv.addElement(patientTable);
            } else {	
                searchResultDiv.addElement(new StringElement("No patients found that meet input criteria."));
            }
        } catch(IntrospectionException e) {
        	String msg = "java.beans.IntrospectionException in buildPatientTable().";
        }
    }
    
    /**
     * Column order here fixes the indices used by buildPatientTable and selectPatient: the
     * "Delete" checkbox column only for the owner, then name, birth date, follow-up date and note.
     * The name column links to the default link tab, or to an empty target when no default is set.
     * A failure is logged and yields the columns added so far.
     */
    private PortalColumnModel getDefaultColumnModel(){
    	mLogger.log(Level.FINE, "PersonalWorklistWorklistView getDefaultColumnModel() Begin Method");

        PortalColumnModel columnModel = new PortalColumnModel();
        
        try {
            String targetPage = "";
            
            if (pwDefault != null && pwDefault.getLinkTab() != null) {
            	targetPage = pwDefault.getLinkTab();			
            }
            if (username.equals(selectedOwnerCode)) { // owner
            	columnModel.addColumn("selected", "Delete", null);
            }
            Class theClass = Class.forName("com.nortafen.hef.portal.personalworklist.PersonalWorklistPatient");
            
            columnModel.addColumn(new PortalColumn("patientName", theClass, targetPage));
            columnModel.addColumn(new PortalColumn("patientDOB", theClass, null));
            columnModel.addColumn(new PortalColumn("followUpDate", theClass, null));        
            
            columnModel.addColumn(new PortalColumn("note", theClass, null));        }
         catch (Exception e) {
        	 mLogger.log(Level.WARNING, "Exception has been caught in PersonalWorklistModule getDefaultColumnModel() "+e.getLocalizedMessage());
        }
        return columnModel;
    }

    
    public synchronized void setPersonalWorklistDefault(PersonalWorklistDefault personalWorklistDefault) {
    	mLogger.log(Level.FINE, "PersonalWorklistModule setPersonalWorklistDefault() Begin Method");

    	// Saves the defaults under the current user and module.
    	pwDataManager.setPersonalWorklistDefault(username, moduleID, personalWorklistDefault);
    }
    
    public synchronized PersonalWorklistDefault getPersonalWorklistDefault() {
    	mLogger.log(Level.FINE, "PersonalWorklistModule getPersonalWorklistDefault() Begin Method");
    	
    	// The defaults from the superclass are used when present; otherwise they are read from the
    	// data manager.
    	PersonalWorklistDefault pwd = super.getPersonalWorklistDefault();
    	if (pwd == null) {
    		pwd = pwDataManager.getPersonalWorklistDefault(username, moduleID);
    	}
    	return pwd;
    }
    
//For Delete        
    private ArrayList getSelectedPatients(String[] rows) {
    	// Each checkbox value is parsed as a row index into the session array, so the indices must
    	// come from the same array as the rendered table. A null array or no checked rows gives an
    	// empty list.
    	ArrayList pwpList = new ArrayList();
       	String groupId = selectedGroupCode;
       	if (mPersonalWorklist != null &&rows != null &&rows.length>0) {    		
       		for(int i=0; i<rows.length; i++) {
       			int row_index = 1000;
       			if (rows[i] != null) {
       				row_index = Integer.parseInt(rows[i]);
    			      pwpList.add(mPersonalWorklist[row_index]);
       			}
			}
        }   
       	return pwpList;
    }
        
//For search followup time            
    private ArrayList selectFromToPatients(Date inputFromDate,Date inputToDate,ArrayList personalWorklistPatients) {   
      // Reloads the whole group from the data manager and keeps the rows whose follow-up date lies
      // between the two dates, both ends inclusive. Rows with no follow-up date, or any null
      // bound, are left out. The result is null when the group has no rows, and an empty list when
      // none match.
      ArrayList selectePatients = null;
      ArrayList pwpList = pwDataManager.getPatientData(selectedOwnerCode, moduleID, selectedGroupCode);
      if (pwpList != null && pwpList.size()>0){
        	try {
        		selectePatients = new ArrayList();
        		for (int i=0; i<pwpList.size(); i++) { 
        			PersonalWorklistPatient pwp = (PersonalWorklistPatient) pwpList.get(i);
        			Date dbFollowUpDate = pwp.getFollowUpDate();
        			if (dbFollowUpDate != null && inputToDate != null && inputFromDate != null && 
        				(dbFollowUpDate.before(inputToDate) || dbFollowUpDate.equals(inputToDate)) &&
        					(dbFollowUpDate.after(inputFromDate) || dbFollowUpDate.equals(inputFromDate))) {
        				selectePatients.add(pwp);
        			}
        		}
        	} catch (Exception e) {
				e.printStackTrace();
			} 
      }
      return selectePatients; 
  }        

    // true if the given owner code is one of the owners this user may view
    private boolean isAllowedOwner(String ownerCode) {
        // Also refreshes the owners field as a side effect, since getAllowedOwners assigns it.
        Owner[] allowed = getAllowedOwners();
        for (int i = 0; allowed != null && i < allowed.length; i++) {
            if (ownerCode.equals(allowed[i].getCode()))
                return true;
        }
        return false;
    }

    /**
     * First looks up an attribute under OWNERS_ATTRIBUTE_NAME. If none is found, each allowed user
     * name becomes an owner labeled with its last-first display name, or with the raw name when
     * that lookup throws. When no users are allowed, the only owner is the current user. The
     * result is sorted with lkc, saved in the session and assigned to owners.
     */
    private Owner[] getAllowedOwners() {
        mLogger.log(Level.FINE, "PersonalWorklistModule getAllowedOwners() begin method");
        
        owners = (Owner[]) getAttribute(OWNERS_ATTRIBUTE_NAME);
        
        if (owners == null) {
        	ArrayList allowedowners = pwDataManager.getAllowedUsersToView(username, moduleID);

        	if (allowedowners != null && allowedowners.size() > 0){
            	mLogger.log(Level.FINE, "PersonalWorklistModule getAllowedOwners() number of owners = "+allowedowners.size());
            	owners = new Owner[allowedowners.size()];
            	
	        	for (int i=0; i<allowedowners.size(); i++) {
	        		String ownerName = (String)allowedowners.get(i);

	        		try {
	        			owners[i] = new Owner(ownerName, HPPModuleUtils.getLastNameFirstNamefromUserName(ownerName));
	        		} catch (Exception e) {
	        			owners[i] = new Owner(ownerName, ownerName);
	        		}
	        	}
        	} else {
        	owners = new Owner[1];
        	owners[0] = new Owner(username, HPPModuleUtils.getLastNameFirstNamefromUserName(username));
        	}	  
        }
    	
    	if (owners != null) {
    		Arrays.sort(owners, lkc);    		
    		putSessionValue(OWNERS_ATTRIBUTE_NAME, owners);
    	}
        	
        mLogger.log(Level.FINE, "PersonalWorklistModule getAllowedOwners() end method");
        return owners;

    }
    
    /**
     * For the current user with defaults, group names come from the defaults' group string
     * converted with ":" as separator; otherwise from the data manager's allowed groups. Each name
     * serves as both code and label. Returns null for a null owner or when there are no groups.
     */
    private Group[] getGroups(String ownerName) {
        mLogger.log(Level.FINE, "PersonalWorklistModule getGroups begin method");
            
       //get the group names for the owner, from the defaults or the database
       if (ownerName != null){
           
           ArrayList groupsArrayListForThisOwner = null;
           if (ownerName.equals(username) && pwDefault != null) {
        	   groupsArrayListForThisOwner = HPPModuleUtils.convertStringToArrayList(pwDefault.getGroups(),":");
           } else {
        	   groupsArrayListForThisOwner = pwDataManager.getAllowedGroupsToView(ownerName, username, moduleID);
           }
           // copy the new array to group array
           Group[] groupsForThisOwner = null;
           if (groupsArrayListForThisOwner != null && groupsArrayListForThisOwner.size()>0){
               groupsForThisOwner = new Group[groupsArrayListForThisOwner.size()];
               for (int i=0; i<groupsArrayListForThisOwner.size(); i++) {
                   groupsForThisOwner[i] = new Group((String)groupsArrayListForThisOwner.get(i), (String)groupsArrayListForThisOwner.get(i));
               }
           }
           
           if (groupsForThisOwner != null) {
			Arrays.sort(groupsForThisOwner, lkc);
           }
           return groupsForThisOwner;
       }
       mLogger.log(Level.FINE, "PersonalWorklistModule getGroups() end method");
       return null;
 }
     
    /**
     * Looks up an attribute under GROUPS_ATTRIBUTE_NAME first. Otherwise it builds one sorted
     * group array per owner, in the owners' order, leaving null entries for owners without groups.
     * no_groups becomes false once any owner has a group. The result is saved in the session.
     */
    public synchronized Group[][] getPatientGroupsForAllOwners(Owner[] owners) {
		mLogger.log(Level.FINE, "PersonalWorklistModule getPatientGroupsForAllOwners() begin method");
		groups = (Group[][]) getAttribute(GROUPS_ATTRIBUTE_NAME);
		if (groups == null && owners != null) {
			groups = new Group[owners.length][];
			for (int i = 0; i < owners.length; i++) {
				ArrayList eachOwnerGroups = pwDataManager.getAllowedGroupsToView(owners[i].getCode(), username, moduleID);
				if (eachOwnerGroups != null && eachOwnerGroups.size() > 0) {
					groups[i] = new Group[eachOwnerGroups.size()];
					for (int j = 0; j < eachOwnerGroups.size(); j++) {
						groups[i][j] = new Group((String) eachOwnerGroups.get(j), (String) eachOwnerGroups.get(j));
					}
					
					if (groups[i] != null) {
						Arrays.sort(groups[i], lkc);					
					}
					no_groups = false;
				}
			}
		} else {
			no_groups = false;
		}
		if (groups != null) {
			putSessionValue(GROUPS_ATTRIBUTE_NAME, groups);
		}
		mLogger.log(Level.FINE, "PersonalWorklistWorklistView getPatientGroupsForAllOwners() end method");
		return groups;
	}

	/**
	 * Produces a script array of arrays, one inner array of group codes per owner in the same
	 * order as the owner dropdown, so the page can refill the group list when the owner changes.
	 * An owner with no groups gets a single "No Worklist" option with an empty value.
	 */
	public String getWorklistOptionArray() {
		   String options;
		   int len;
		   String[] grpOptions;
	
		   if(owners == null) {
		   	   owners = getAllowedOwners(); 
		   }
		   // owners must be non-null here; getAllowedOwners only returns null when the cached
		   // attribute is absent and no array is built, which its code never leaves unset.
		   len = owners.length;
	
		   if (groups == null) {
		   	   groups = getPatientGroupsForAllOwners(owners);
		   }
		   
		   grpOptions = new String[len];
		   for (int i=0; i<len; i++) {
		       // owners without any group have no entry in groups
		       String[] temp = new String[groups[i] == null ? 0 : groups[i].length];
		          for (int j = 0; j < temp.length; j++) {
		              temp[j] = groups[i][j].getCode();
		          }
		          grpOptions[i] = JavascriptUtil.toJavaScriptArray(temp, false, true);
		   		  if (grpOptions[i].equals("new Array()")) {
		   			  grpOptions[i] = "new Array(new Option('No Worklist', ''))";
		   		  }
		   }
		   options = JavascriptUtil.toArray(grpOptions);
		   return options;
		}
    /**
     * Returns null, after logging, when the class cannot be loaded.
     */
    private Class getPersonalWorklistPatientClass(){
    	Class pwpClass = null;
    	
    	try {
    		pwpClass = Class.forName("com.nortafen.hef.portal.personalworklist.PersonalWorklistPatient");
    	} catch (ClassNotFoundException ex) {
    		mLogger.log(Level.SEVERE, "com.nortafen.hef.portal.personalworklist.PersonalWorklistPatient class not found", ex);			
    	}
    	return pwpClass;		
    }
    
    public Div getSearchResultDiv() {
    	return searchResultDiv;
    }
    
    public LookupSelect getOwnerSelect() {
    	return ownerSelect;		
    }
    
    public LookupSelect getGroupSelect() {
    	return groupSelect;		
    }    
    
    public void setSearchResultDiv(Div dv) {
    	this.searchResultDiv = dv;	
    }
    
    public void setOwnerSelect(LookupSelect select) {
    	this.ownerSelect = select;		
    }
    
    public void setGroupSelect(LookupSelect select) {
    	this.groupSelect = select;		
    }
    
    /**
     * Returns the name of the first row with this encounter ID, or null when there is no list or
     * no row matches.
     */
    public String getSelectedPatientName(String eid) {
    	String patientName = null;
    	if (mPersonalWorklist != null && mPersonalWorklist.length > 0) {
			for (int i=0; i<mPersonalWorklist.length; i++) {
				if (mPersonalWorklist[i].getEncounterID() != null && mPersonalWorklist[i].getEncounterID().equals(eid)) {
					patientName = mPersonalWorklist[i].getPatientName();
					break;
				}
			}
		}
    	return patientName;
    }
    
    /**
     * Returns the index, as a string, of the first row with this encounter ID, or null;
     * processRequest uses it when no row was posted.
     */
    private String getSelectedRow(String eid) {
    	String index = null;
    	if (mPersonalWorklist != null && mPersonalWorklist.length > 0) {
			for (int i=0; i<mPersonalWorklist.length; i++) {
				if (mPersonalWorklist[i].getEncounterID() != null && mPersonalWorklist[i].getEncounterID().equals(eid)) {
					index = String.valueOf(i);
					break;
				}
			}
		}
    	return index;
    }
}
