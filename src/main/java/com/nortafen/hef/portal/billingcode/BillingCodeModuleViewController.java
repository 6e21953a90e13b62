/*
 * Serves as the controller for a billing-code portal module with three tabs: create, review and
 * purge notes. service sends a request to doView or doProcessView, and both call processRequest.
 * processRequest picks the current tab from the request, the session and the two preference
 * objects, then reads the mode, the recorded flag and the sort column. doProcessView next copies
 * the active tab's form fields into namespaced session attributes, parses posted code rows on the
 * create tab, and redirects back to the view URL. Form-field names sit in mutable fields that
 * initializeReview, initializeCreate or initializePurge bind, so one of these must run before
 * those names are read. The other methods render tab headers and HTML option lists of procedure
 * and diagnosis codes.
 */
package com.nortafen.hef.portal.billingcode;

import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.user.User;
import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.portal.HPPModuleUtils;
import com.nortafen.hef.portal.PortalModuleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BillingCodeModuleViewController extends BillingCodePreferenceView {

    /**
     * Built during static initialization through loadClass, so a class that cannot be found stops
     * this class from loading at all.
     */
    private static Logger mLogger = Logger.getLogger(loadClass("com.nortafen.hef.portal.billingcode.BillingCodeModuleViewController").getName());

    /**
     * Holds the shared instance returned by BillingCodeDataObject.getInstance(); the
     * getAll*CodeOptions methods read the per-site code tables from it.
     */
    protected BillingCodeDataObject BDO_;
    protected boolean addCodes = false;
    protected User user;
    /**
     * Unlike the other session keys, this one has no namespace prefix, so every module in the same
     * session reads and writes the same attribute.
     */
    public static final String CURRENT_ENCOUNTERID_SESSION_NAME = "current_encounter_id";

    public String BILLING_CODE_LIST_SESSION_NAME;
    /**
     * Field initializers like this run after the superclass constructor returns, so getNameSpace()
     * already sees whatever state super(...) set.
     */
    public String FORM_NAME = "BillingCodeCreateViewForm" + getNameSpace();
    public final String BILLING_NOTES_POST_DAY = getNameSpace() + "postDay";
    public final String BILLING_NOTES_POST_MONTH = getNameSpace() + "postMonth";
    public final String BILLING_NOTES_POST_YEAR = getNameSpace() + "postYear";
    public final String BILLING_NOTES_SELECTED_PATIENT = getNameSpace() + "selectedPatient";
    public final String BILLING_NOTES_SELECTED_BIRTH_MONTH = getNameSpace() + "birthMonth";
    public final String BILLING_NOTES_SELECTED_BIRTH_DAY = getNameSpace() + "birthDay";
    public final String BILLING_NOTES_SELECTED_BIRTH_YEAR = getNameSpace() + "birthYear";
    public final String BILLING_NOTES_SELECTED_PATIENT_LOCATION = getNameSpace() + "location";
    public final String BILLING_NOTES_DELETE_PATIENT = getNameSpace() + "DELETE_PATIENT";
    public final String BILLING_NOTES_DELETE_CODE = getNameSpace() + "DELETE_CODE";
    public final String BILLING_NOTES_SET_ANCHORING = getNameSpace() + "SET_ANCHORING";
    public String NEW_SORT_COLUMN, SORT_COLUMN;
    /**
     * These parameter and session names stay null until initializeReview or initializePurge
     * assigns them; SELECT_POST_DATE and SAVE_CHANGE are rebound to different names by each of the
     * two.
     */
    public String START_MONTH,START_DAY,START_YEAR,END_MONTH,END_DAY,END_YEAR,
    START_DATE, END_DATE, SELECT_POST_DATE, PATIENT_NAME, SELECT_PATIENT_TYPE,
    SAVE_CHANGE, RECORDED_NOTES_INDEX, BILLING_NOTES_INDEX, HIDE_RECORDED_NOTES, CHECK_DATE_RANGE;
    /**
     * Assigned only by initializeCreate; processCreateRequest calls it first so these names are
     * set before they are read.
     */
    public String PATIENT_ID,ENCOUNTER_ID,NOTES_ORDER,NOTES_POST_DATE;
    public String MODE, postMonth, postDay, postYear, postDate;
	/**
	 * Kept as a string; processRequest only ever sets it to "true", so once set it stays set for
	 * this instance.
	 */
	public String defaultCodeFlag = "false";
	public String currentEncounterID ;
	public String dateRangeOn = "", postDateDisabled = "", postDateChecked = "",
	serviceDateDisabled = "", serviceDateChecked = "";
	/**
	 * Controls whether the "Recorded" column and the hide-recorded filter apply; processRequest
	 * recomputes it on every request.
	 */
	public boolean recorded = true;
	public boolean isToday = false;

    public BillingCodeModuleViewController(BillingCodeBeanController bean, PortalPageContext context, String jspFilename) {
        super(bean, context, jspFilename);

        // The sort and index keys use getNamespace() while other keys use getNameSpace(); they are
        // different methods, so both spellings must be kept as they are.
        BDO_ = BillingCodeDataObject.getInstance();
        BILLING_CODE_LIST_SESSION_NAME = getNameSpace() + "_billing_code_list";
        SORT_COLUMN = getNamespace() + "sortColumn";
        NEW_SORT_COLUMN = getNamespace() + "newsortColumn";
        BILLING_NOTES_INDEX = getNamespace() + "billingnotesIndex";
    }

    public PortalColumnModel getDefaultColumnModel(Class theClass){
        PortalColumnModel columnModel = new PortalColumnModel();

        try {
            // Depends on recorded, so the column set changes once processRequest has run; before
            // that the field keeps its initial true.
            if (recorded) columnModel.addColumn("selected", "Recorded", null);
            columnModel.addColumn("patientName", "Patient Name", null);
            columnModel.addColumn("patientDOB", "DOB", null);
            columnModel.addColumn(new PortalColumn("proc", theClass, null));
            columnModel.addColumn(new PortalColumn("procMod", theClass, null));
            columnModel.addColumn(new PortalColumn("DX", theClass, null));
            columnModel.addColumn(new PortalColumn("note", theClass, null));
            columnModel.addColumn(new PortalColumn("serviceDate", theClass, null));

        }
        catch (Exception ex) {
			System.out.println("Exception in getDefaultColumnModel(): " + ex.toString());
        }


        return columnModel;
    }

    public PortalColumn[] getDefaultPortalColumn(Class theClass) {

        // Fixed at five slots; if a constructor throws, the remaining slots stay null and the
        // partly filled array is still returned.
        PortalColumn[] columns = new PortalColumn[5];
        try {

            columns[0] = new PortalColumn("proc", theClass, null);
            columns[1] = new PortalColumn("procMod", theClass, null);
            columns[2] = new PortalColumn("DX", theClass, null);
            columns[3] = new PortalColumn("note", theClass, null);
            columns[4] = new PortalColumn("serviceDate", theClass, null);
        }
        catch (Exception ex) {
	  		System.out.println("Exception in getDefaultPortalColumn(): " + ex.toString());
        }

		return columns;
    }


     public void service(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException {

		// The superclass handles the request first; the view ID it leaves decides the branch, and
		// any other ID does nothing more here.
		super.service(request, response);
        String id = getID();

        if ("MY_PORTAL_VIEW".equals(id)) {
            doView(request, response);
        }
        else if ("process_view".equals(id)) {
            doProcessView(request, response);
        }
            }



     public void doView(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException {

		// Renders without changing session state, apart from the tab and sort values that
		// processRequest stores.
		super.doView(request, response);
		processRequest();

	}


    public void doProcessView(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException {

		// Reuses super.doView and then processRequest, so the current view is settled before the
		// tab-specific handler below is chosen.
		super.doView(request, response);
		processRequest();

		if (getCurrentView() != null && getCurrentView().equals("reviewNotes")){
		    processReviewRequest();
		}
		else if (getCurrentView() != null && getCurrentView().equals("purgeNotes")){
		    processPurgeRequest();
		}
		else if (getCurrentView() != null && getCurrentView().equals("createNotes")){
			processCreateRequest(request);
		}

 		// Only the exact value "YES", after trimming, asks the superclass to set a page anchor.
 		String setAnchor = getParameter(this.BILLING_NOTES_SET_ANCHORING, false, null);
 		if (setAnchor != null && setAnchor.trim().equals("YES")) setPageAnchor();
 		try {
 			int anchorIndex = -1;
 			String target = getViewURL();

 			if (target != null) anchorIndex = target.indexOf("#");

 			// The mode is spliced in before the fragment so it reaches the server; for example
 			// "view?tab=1#top" becomes "view?tab=1&<namespace>MODE=edit#top". A URL with no '#',
 			// or with '#' at index 0, is sent unchanged.
 			if (anchorIndex > 0)
 				target = target.substring(0, anchorIndex) + "&"+ getNameSpace() + "MODE=" + this.MODE +
 					target.substring(anchorIndex);
			getPortalPageContext().sendRedirect(target);
        }
        catch (Exception ex) {
			// Any failure, including a null view URL, is logged and the redirect is skipped.
			mLogger.log(Level.SEVERE, "Wrong URL to redirect the page " + getViewURL() + " " + ex.getLocalizedMessage(), ex);
        }
	}


	private void processRequest() {
		// A non-blank tab parameter wins and is remembered in the session; without one, the tab
		// stored earlier in the session is used.
		String displayTab = getParameter(DEFAULT_DISPLAY_TAB, false, null);
		if ( displayTab != null &&
	     	    !displayTab.trim().equals("")) {
		    setCurrentView(displayTab);
		    getSession().setAttribute(DEFAULT_DISPLAY_TAB, displayTab);

		}
        else {
			displayTab = (String)getSession().getAttribute(DEFAULT_DISPLAY_TAB);
			if (displayTab != null) setCurrentView(displayTab);
		}



		// When no tab is known yet, the fallbacks apply in this order: defaultTab, then the
		// setting's default tab filtered by aSetting's visibility flags, then aSetting's own
		// default tab, and finally defaultTab again.
		if (getCurrentView() == null && defaultTab != null)
		    setCurrentView(defaultTab);
		else if (getCurrentView() == null && setting != null){

		    if (setting.getDefaultTab() != null && setting.getDefaultTab().equals("reviewNotes"))
				displayTab = "reviewNotes";
 		    else if (setting.getDefaultTab() != null && setting.getDefaultTab().equals("purgeNotes"))
				displayTab = "purgeNotes";
 		    else
				displayTab = "createNotes";

		    // Example: setting prefers "purgeNotes" but aSetting hides purge and shows create, so
		    // the view becomes "createNotes". If the preferred tab is hidden and neither
		    // alternative is shown, the view stays null.
		    if (aSetting != null){
				if (displayTab.equals("createNotes") &&
					!aSetting.showCreateTab){
					if (aSetting.showReviewTab)
					    setCurrentView("reviewNotes");
					else if (aSetting.showPurgeTab)
						setCurrentView("purgeNotes");
				}
				else if (displayTab.equals("createNotes") &&
					aSetting.showCreateTab){
					setCurrentView("createNotes");
				}

				if (displayTab.equals("reviewNotes") &&
					!aSetting.showReviewTab ){
					if (aSetting.showCreateTab)
					    setCurrentView("createNotes");
					else if (aSetting.showPurgeTab)
						setCurrentView("purgeNotes");
				}
				else if (displayTab.equals("reviewNotes") &&
					aSetting.showReviewTab ){
					setCurrentView("reviewNotes");
				}

				if (displayTab.equals("purgeNotes") &&
					!aSetting.showPurgeTab){
					if (aSetting.showCreateTab)
					    setCurrentView("createNotes");
					else if (aSetting.showReviewTab)
						setCurrentView("reviewNotes");
				}
				else if (displayTab.equals("purgeNotes") &&
					aSetting.showPurgeTab ){
					setCurrentView("purgeNotes");
				}
		    }
		    else
				this.setCurrentView(displayTab);
		}
	    else if (getCurrentView() == null && aSetting != null) {

		    if (aSetting.getDefaultTab() != null && aSetting.getDefaultTab().equals("reviewNotes"))
				setCurrentView("reviewNotes");
 		    else if (aSetting.getDefaultTab() != null && aSetting.getDefaultTab().equals("purgeNotes"))
				setCurrentView("purgeNotes");
		    else
				setCurrentView("createNotes");
		}
	    else if (getCurrentView() == null )
			setCurrentView(defaultTab);


		// The flag turns on when either the fields or either settings object supplies both a
		// non-blank diagnosis code and a non-blank procedure code.
		if (defaultDxCode != null && defaultPxCode != null &&
			!defaultPxCode.equals("") && !defaultDxCode.equals(""))
			defaultCodeFlag = "true";

		if (setting != null && setting.getDefaultDxCode() != null && setting.getDefaultPxCode() != null &&
			!setting.getDefaultDxCode().trim().equals("") && !setting.getDefaultPxCode().trim().equals("") ||
			aSetting != null && aSetting.getDefaultDxCode() != null && aSetting.getDefaultPxCode() != null &&
			!aSetting.getDefaultDxCode().trim().equals("") && !aSetting.getDefaultPxCode().trim().equals("") )
			defaultCodeFlag = "true";

		// Any fragment is cut off, so "edit#row3" gives "edit"; a value that starts with '#' is
		// kept whole, because the check needs an index above 0.
		MODE = getParameter(getNameSpace() + "MODE", false, "");
		int anchorIndex = MODE.indexOf("#");
 		if (anchorIndex > 0)
 			MODE = MODE.substring(0, anchorIndex) ;

		// aSetting, when present, overrides the bean-level recordable value.
		recorded = this.recordable;
		if (aSetting != null)
			recorded = aSetting.isRecordable();

		 // An empty or missing sort parameter clears the stored sort, so only the request that
		 // carries the column sees it.
		 String sortColumnParm = getParameter(SORT_COLUMN, false, null);
		 if ( sortColumnParm != null &&
			!sortColumnParm.equals("")) {

			setSessionAttribute(NEW_SORT_COLUMN, sortColumnParm);
		 }
		 else removeSessionValue(NEW_SORT_COLUMN);



	}

	private void processReviewRequest(){

     	// Must come first: the parameter names read below are null until initializeReview binds
     	// them to review-tab names.
     	initializeReview();


		// When the date-range checkbox is absent, the hidden CHECK_DATE_RANGE field is tried; if
		// both are missing, the session flag is removed.
		String dateRangeOnChecked = getParameter(DATE_RANGE_ON, false, null);
		if ( dateRangeOnChecked != null) {

		    setSessionAttribute(DATE_RANGE_ON, dateRangeOnChecked);
		}
		else {
			dateRangeOnChecked = getParameter(CHECK_DATE_RANGE, false, null);
		}

		if (dateRangeOnChecked != null)
		    setSessionAttribute(DATE_RANGE_ON, dateRangeOnChecked);
		else
		    removeSessionValue(DATE_RANGE_ON);

		String defaultDateType = getParameter(DEFAULT_DATE_TYPE, false, null);
		if (defaultDateType != null)
		    setSessionAttribute(DEFAULT_DATE_TYPE, defaultDateType);
		else
			removeSessionValue(DEFAULT_DATE_TYPE);

		String startMonth = getParameter(START_MONTH, false, "");
		String startDay = getParameter(START_DAY, false, "");
		String startYear = getParameter(START_YEAR, false, "");
		String endMonth = getParameter(END_MONTH, false, "");
		String endDay = getParameter(END_DAY, false, "");
		String endYear = getParameter(END_YEAR, false, "");


		String startDate = null;
		String endDate = null;

		// A start date is kept only when month, day and year are all present, joined as
		// month/day/year; a partial date clears the stored value.
		if (!startMonth.equals("") &&
			!startDay.equals("") &&
			!startYear.equals("") ){
			startDate = startMonth + "/" + startDay + "/" + startYear;
		}
		else
		    startDate = null;

		if (startDate != null )
		    setSessionAttribute(START_DATE, startDate);
		else
			removeSessionValue(START_DATE);

		if (!endMonth.equals("") &&
			!endDay.equals("") &&
			!endYear.equals("")){
			endDate = endMonth + "/" + endDay + "/" + endYear;
		}
		else
		    endDate = null;

		if (endDate != null )
		    setSessionAttribute(END_DATE, endDate);
		else
			removeSessionValue(END_DATE);

		postDate = getParameter(SELECT_POST_DATE, false, null);
		if (postDate != null && !postDate.equals(""))
		    setSessionAttribute(SELECT_POST_DATE, postDate);
		else
			removeSessionValue(SELECT_POST_DATE);

		String patientName = getParameter(PATIENT_NAME, false, null);
		if (patientName != null && !patientName.equals(""))
		    setSessionAttribute(PATIENT_NAME, patientName);
		else
			removeSessionValue(PATIENT_NAME);
		String selectPatientType = getParameter(SELECT_PATIENT_TYPE, false, null);
		if (selectPatientType != null && !selectPatientType.equals(""))
		    setSessionAttribute(SELECT_PATIENT_TYPE, selectPatientType);
		else
			removeSessionValue(SELECT_PATIENT_TYPE);
		String saveChange = getParameter(SAVE_CHANGE, false, null);
		if (saveChange != null && !saveChange.equals(""))
		    setSessionAttribute(SAVE_CHANGE, saveChange);
		else
			removeSessionValue(SAVE_CHANGE);

		// Checked row indexes are stored only when the save flag is exactly "Yes"; on other
		// requests the previously stored indexes stay in place.
		if (saveChange != null && saveChange.equals("Yes")) {

			String[] records = getParameterValues("checkbox", false);

			if (records != null && records.length > 0)
			    setSessionAttribute(RECORDED_NOTES_INDEX, records);
			else
			    removeSessionValue(RECORDED_NOTES_INDEX);
		}

     	// The hide-recorded filter is only read while recording is enabled; otherwise its session
     	// value is left untouched.
     	if (recorded) {
			String hideRecorded = getParameter(HIDE_RECORDED_NOTES, false, null);
			System.out.println("hideRecorded = " + hideRecorded);
			if (hideRecorded != null && !hideRecorded.equals(""))
			    setSessionAttribute(HIDE_RECORDED_NOTES, hideRecorded);
			else
			    removeSessionValue(HIDE_RECORDED_NOTES);
		}

}

	private void processPurgeRequest(){

     	// Rebinds SAVE_CHANGE and SELECT_POST_DATE to purge-tab names, so the same fields address
     	// other parameters than on the review tab.
     	initializePurge();


		String saveChange = getParameter(SAVE_CHANGE, false, null);
		if (saveChange != null && !saveChange.equals(""))
		    setSessionAttribute(SAVE_CHANGE, saveChange);
		else
			removeSessionValue(SAVE_CHANGE);

		postDate = getParameter(SELECT_POST_DATE, false, null);
		if (postDate != null && !postDate.equals(""))
		    setSessionAttribute(SELECT_POST_DATE, postDate);
		else
			removeSessionValue(SELECT_POST_DATE);

}


    private void processCreateRequest(HttpServletRequest request){
    	// Binds the create-tab names and fixes postDate; parseBillingCodes below reads that
    	// postDate, so this call has to come first.
    	initializeCreate();


    	String eid = getParameter(this.ENCOUNTER_ID, false, null);
    	if (eid != null && !eid.equals("")) {
    	    setSessionAttribute(ENCOUNTER_ID,eid);
    	}
    	else
    	    removeSessionValue(ENCOUNTER_ID);

    	String pid = getParameter(this.PATIENT_ID, false, null);
    	if (pid != null && !pid.equals("")) {
    	    setSessionAttribute(PATIENT_ID,pid);
    	}
    	else
    	    removeSessionValue(PATIENT_ID);

    	// "-1" marks a missing order: the default passed in is "-1", and that value clears the
    	// session entry instead of storing it.
    	String order = getParameter(this.NOTES_ORDER, false, "-1");
    	if (order != null && !order.equals("-1")) {
    	    setSessionAttribute(NOTES_ORDER,order);
    	}
    	else
    	    removeSessionValue(NOTES_ORDER);

    	String pdate = getParameter(this.NOTES_POST_DATE, false, null);
    	if (pdate != null && !pdate.equals("")) {
    	    setSessionAttribute(NOTES_POST_DATE,pdate);
    	}
    	else
    	    removeSessionValue(NOTES_POST_DATE);


		// The patient and birth fields come straight from the servlet request rather than through
		// getParameter.
		String patientName = request.getParameter(this.BILLING_NOTES_SELECTED_PATIENT);

		if (patientName != null && !patientName.equals("")){
		   setSessionAttribute(BILLING_NOTES_SELECTED_PATIENT, patientName);
		}
		else
			removeSessionValue(BILLING_NOTES_SELECTED_PATIENT);
		String birthDay = request.getParameter(this.BILLING_NOTES_SELECTED_BIRTH_DAY);

		if (birthDay != null && !birthDay.equals("")){
		    setSessionAttribute(BILLING_NOTES_SELECTED_BIRTH_DAY, birthDay);
		}
		else
			removeSessionValue(BILLING_NOTES_SELECTED_BIRTH_DAY);
		String birthMonth = request.getParameter(this.BILLING_NOTES_SELECTED_BIRTH_MONTH);

		if (birthMonth != null && !birthMonth.equals("")){
		    setSessionAttribute(BILLING_NOTES_SELECTED_BIRTH_MONTH, birthMonth);
		}
		else
			removeSessionValue(BILLING_NOTES_SELECTED_BIRTH_MONTH);
		String birthYear = request.getParameter(this.BILLING_NOTES_SELECTED_BIRTH_YEAR);

		if (birthYear != null && !birthYear.equals("")){
		    setSessionAttribute(BILLING_NOTES_SELECTED_BIRTH_YEAR, birthYear);
		}
 		else
			removeSessionValue(BILLING_NOTES_SELECTED_BIRTH_YEAR);

    	// Only a non-empty list replaces the stored one; a null or empty result leaves the
    	// previous session list in place.
    	ArrayList list = parseBillingCodes(request);

    	if (list != null && list.size() > 0) {
    	    putSessionValue(BILLING_CODE_LIST_SESSION_NAME, list);
    	}
    }


	public void includeJSP(){
	    try{
	    	// Each branch binds its tab's field names before the JSP is included, because the
	    	// pages read those fields. Create is the fallback whenever it is enabled, whatever the
	    	// current view.
	    	if (displayReviewTab &&
			getCurrentView() != null &&
			getCurrentView().equals("reviewNotes") ){

		    initializeReview();
		    pagecontext.include("/beans/nortafen/billingcode/jsp/reviewNotes.jsp");
		}
		else if (displayPurgeTab &&
			getCurrentView() != null &&
			getCurrentView().equals("purgeNotes") ){

		    initializePurge();
		    pagecontext.include("/beans/nortafen/billingcode/jsp/purgeNotes.jsp");
		}
		else if (displayCreateTab){

 		    initializeCreate();
		    pagecontext.include("/beans/nortafen/billingcode/jsp/createNotes.jsp");
		}
		else if (!displayCreateTab && !displayPurgeTab && !displayReviewTab) {
		    println(" There is no tab enabled for this module, please have your Administrator to enable some tabs.");
		}
	    }
	    catch (Exception ex) {
			mLogger.log(Level.SEVERE, "Exception has been caught in BillingCodeModuleViewController includeJSP(): " + ex.getLocalizedMessage(), ex);
	    }
	}

    public String getBillingNotesTabHtmlString() {
    StringBuffer SBF = new StringBuffer();
    if (displayCreateTab) {
	// The create tab shows as the highlighted current tab when the view is null or "createNotes",
	// and as a link otherwise.
	if ( getCurrentView() != null && (getCurrentView() == null || !getCurrentView().equals("createNotes") ))
				SBF.append("<td><a class=\"nav\" href=\"javascript:" + this.getNameSpace() +
				"_changeTab(0)\">Create&nbsp;Notes</a></td>");
	else
				SBF.append("<td class=\"lit\"><b>Create&nbsp;Notes</b></td>");
    }
    if (this.displayReviewTab){
	if (getCurrentView() != null &&
	    getCurrentView().equals("reviewNotes"))
		    SBF.append("<td class=\"lit\"><b>Review&nbsp;Notes</b></td>");
	else SBF.append("<td><a class=\"nav\" href=\"javascript:" + this.getNameSpace() +
				"_changeTab(1)\">Review&nbsp;Notes</a></td>");
    }
    if (this.displayPurgeTab){
		if (getCurrentView() != null &&
		    getCurrentView().equals("purgeNotes"))
			    SBF.append("<td class=\"lit\"><b>Purge&nbsp;Notes</b></td>");
		else SBF.append("<td><a class=\"nav\" href=\"javascript:" + this.getNameSpace() +
					"_changeTab(2)\">Purge&nbsp;Notes</a></td>");
    }
	// A filler cell always closes the row, so the result is never empty, even when no tab is
	// enabled.
	SBF.append("<td class=\"noTab\">&nbsp;</td>");

        return SBF.toString();
	}

	private void initializeReview(){
     	// Only the instance fields below are used by other methods; this local name does not leave
     	// the method.
     	String FORM_NAME = "BillingCodeReviewViewForm" + getNameSpace();
		START_MONTH = getNameSpace() + "startMonth";
		START_DAY = getNameSpace() + "startDay";
		START_YEAR = getNameSpace() + "startYear";
		END_MONTH = getNameSpace() + "endMonth";
		END_DAY = getNameSpace() + "endDay";
		END_YEAR = getNameSpace() + "endYear";
		START_DATE = getNameSpace() + "startDate";
		END_DATE = getNameSpace() + "endDate";
	    SELECT_POST_DATE = getNameSpace() + "selectReviewPostDate";
	    PATIENT_NAME = getNameSpace() + "Patient Name";
	   	SELECT_PATIENT_TYPE = getNameSpace() + "selectPatientType";
	   	SAVE_CHANGE = getNameSpace() + "saveReviewChange";
	   	RECORDED_NOTES_INDEX = getNameSpace() + "recordedIndex";
	   	HIDE_RECORDED_NOTES = getNameSpace() + "hideRecordedNotes";
	   	CHECK_DATE_RANGE = getNameSpace() + "checkDataRange";

}

	private void initializeCreate(){
     	String FORM_NAME = "BillingCodeCreateViewForm" + getNameSpace();
     	PATIENT_ID = getNameSpace() + "PID";
     	ENCOUNTER_ID = getNameSpace() + "EID";
     	NOTES_ORDER = getNameSpace() + "ORDER";
     	NOTES_POST_DATE = getNameSpace() + "PDATE";

		// Post date source order: three complete request fields, then the value saved in the
		// session, then today's date from HPPModuleUtils.
		postDay = getParameter(BILLING_NOTES_POST_DAY, false, "");
		postMonth = getParameter(BILLING_NOTES_POST_MONTH, false, "");
		postYear = getParameter(BILLING_NOTES_POST_YEAR, false, "");

		if (!postDay.trim().equals("") &&
	            !postMonth.trim().equals("") &&
	            !postYear.trim().equals("")){
			// The joined value is saved in the session so later requests without date fields keep
			// the same post date.
			postDate = postMonth + "/" + postDay + "/" + postYear;
			getSession().setAttribute(getNameSpace() + "Post Date", postDate);

		}
		 else if ( getSession().getAttribute(getNameSpace() + "Post Date") != null) {
			postDate = (String) getSession().getAttribute(getNameSpace() + "Post Date");
	        // Splitting by fixed positions assumes the layout MM/DD/YYYY with two-digit month and
	        // day; a date typed as "3/5/2024" and stored above would be split at the wrong places.
	        postMonth = postDate.substring(0,2);
			postDay = postDate.substring(3,5);
 			postYear = postDate.substring(6) ;
		}
		else {
			postDate = HPPModuleUtils.getCurrentDate();
	        postMonth = postDate.substring(0,2);
			postDay = postDate.substring(3,5);
 			postYear = postDate.substring(6) ;
		}

		String today = HPPModuleUtils.formatDate(new Date());
		// Compared as strings against HPPModuleUtils.formatDate of now; the flag is only ever set
		// to true here, never cleared.
		if (postDate != null && postDate.equals(today)) isToday = true;

}


	private void initializePurge(){
     	String FORM_NAME = "BillingCodePurgeViewForm" + getNameSpace();
	    // Purge-tab names for the post-date filter and save flag; initializeReview assigns
	    // different names to the same fields.
	    SELECT_POST_DATE = getNameSpace() + "selectPurgePostDate";
	   	SAVE_CHANGE = getNameSpace() + "savePurgeChange";


}

    public String getPxOptions() {
		String[] pxCodes = null;

		// Code source priority: selectedPxCodes, then setting, then aSetting, each used only if
		// the earlier ones gave null.
		pxCodes = selectedPxCodes ;
		if (pxCodes == null &&
		    setting != null && setting.getProcedureCodes() != null)
		    pxCodes = setting.getProcedureCodes();
		else if (pxCodes == null && aSetting != null && aSetting.getProcedureCodes() != null)
		    pxCodes = aSetting.getProcedureCodes();

		StringBuffer strB = new StringBuffer();

		if (pxCodes != null && pxCodes.length > 0) {

			for (int i = 0; i < pxCodes.length; i++) {
			    // Each entry must contain a space: the code is the text before the first space,
			    // and an entry with no space makes substring throw. Example: "A1 first+item" gives
			    // value "A1" and label "A1 first item".
			    String code = pxCodes[i].substring(0, pxCodes[i].indexOf(" "));

	        	strB.append("<option value=\"" + code + "\">" + removeDelimiter(pxCodes[i], '+') + "</option>");
		    }
		}

		return strB.toString();
    }

    public String getPxOptions(String criteria) {
		String[] pxCodes = null;

		pxCodes = selectedPxCodes ;
		if (pxCodes == null &&
		    setting != null && setting.getProcedureCodes() != null)
		    pxCodes = setting.getProcedureCodes();
		else if (pxCodes == null && aSetting != null && aSetting.getProcedureCodes() != null)
		    pxCodes = aSetting.getProcedureCodes();

		StringBuffer strB = new StringBuffer();

		if (pxCodes != null && pxCodes.length > 0) {

			for (int i = 0; i < pxCodes.length; i++) {
			    String code = pxCodes[i].substring(0, pxCodes[i].indexOf(" "));
                String description = pxCodes[i].substring(pxCodes[i].indexOf(" ") + 1) ;

			    	// The filter is a case-insensitive substring match on the description only,
			    	// tested before '+' becomes a space. A null or empty criterion keeps every
			    	// entry.
			    	if (criteria == null || criteria.equals("") || description.toLowerCase().indexOf(criteria.toLowerCase()) > -1)
			    	strB.append("<option value=\"" + code + "\">" + removeDelimiter(pxCodes[i], '+') + "</option>");
		    }
		}

		return strB.toString();
    }

    public String getDxOptions(String criteria) {
		String[] dxCodes = null;

		// Same source priority and "code description" entry format as the procedure lists, using
		// the diagnosis arrays.
		dxCodes = selectedDxCodes ;
		if (dxCodes == null &&
		    setting != null && setting.getDiagnosisCodes() != null)
		    dxCodes = setting.getDiagnosisCodes();
		else if (dxCodes == null && aSetting != null && aSetting.getDiagnosisCodes() != null)
		    dxCodes = aSetting.getDiagnosisCodes();

		StringBuffer strB = new StringBuffer();

		if (dxCodes != null && dxCodes.length > 0) {

			for (int i = 0; i < dxCodes.length; i++) {
			    String code = dxCodes[i].substring(0, dxCodes[i].indexOf(" "));
                String description = dxCodes[i].substring(dxCodes[i].indexOf(" ")+1) ;

			    	if (criteria == null || criteria.equals("") || description.toLowerCase().indexOf(criteria.toLowerCase()) > -1)

	        	    strB.append("<option value=\"" + code  + "\">" + removeDelimiter(dxCodes[i], '+') + "</option>");
		    }
		}

		return strB.toString();
    }

    public String getDxOptions() {
		String[] dxCodes = null;

		dxCodes = selectedDxCodes ;
		if (dxCodes == null &&
		    setting != null && setting.getDiagnosisCodes() != null)
		    dxCodes = setting.getDiagnosisCodes();
		else if (dxCodes == null && aSetting != null && aSetting.getDiagnosisCodes() != null)
		    dxCodes = aSetting.getDiagnosisCodes();

		StringBuffer strB = new StringBuffer();

		if (dxCodes != null && dxCodes.length > 0) {

			for (int i = 0; i < dxCodes.length; i++) {
			    String code = dxCodes[i].substring(0, dxCodes[i].indexOf(" "));

        	    strB.append("<option value=\"" + code  + "\">" + removeDelimiter(dxCodes[i], '+') + "</option>");
		    }
		}

		return strB.toString();
    }


    /**
     * Swaps every occurrence of d for a space; a null or empty input gives "".
     */
    private String removeDelimiter(String s, char d) {

		StringBuffer strB = new StringBuffer();
		if (s != null && s.length() > 0) {

		    for (int i=0; i<s.length(); i++) {
				if (s.charAt(i) == d)
				    strB.append(" ");
				else
				    strB.append(s.charAt(i));
		    }
		}

		return strB.toString();
    }



    /**
     * Lasts only until the next processRequest, which reassigns recorded from recordable and
     * aSetting.
     */
    public void setRecorded(boolean v){
     	recorded = v;
    }


	public String getAllPxCodeOptions(String criteria) {

		 // Unlike getPxOptions, this lists the site's full code table, and the criterion is
		 // matched against the trimmed code as well as the description.
		 ProcedureCode[] pxCodes = BDO_.getProcedureCodes(siteID);
		 StringBuffer SB_ = new StringBuffer();

		 if (pxCodes != null && pxCodes.length > 0) {
		     for (int i=0; i < pxCodes.length; i++) {
				 String codeString = pxCodes[i].getCode().trim() + " " + pxCodes[i].getDescription();
				 if (criteria == null || criteria.equals("") || codeString.toLowerCase().indexOf(criteria.toLowerCase()) > -1) {
					// The option value uses the code as stored, without the trimming applied for
					// matching.
					SB_.append("<option value=\"" + pxCodes[i].getCode() + "\">" + pxCodes[i].getCode() + " " + pxCodes[i].getDescription() + "</option>");
				 }
				 String contain = "" ;
		     }

		 }

		 return SB_.toString();
}


	public String getAllDxCodeOptions(String criteria) {
		 // Same matching as getAllPxCodeOptions: a case-insensitive substring of trimmed code, a
		 // space and the description.
		 DiagnosisCode[] dxCodes = this.BDO_.getDiagnosisCodes(siteID);
		 StringBuffer SB_ = new StringBuffer();

		 if (dxCodes != null && dxCodes.length > 0) {
		     for (int i=0; i < dxCodes.length; i++) {
				 String codeString = dxCodes[i].getCode().trim() + " " + dxCodes[i].getDescription();
				 if (criteria == null || criteria.equals("") || codeString.toLowerCase().indexOf(criteria.toLowerCase()) > -1)
				    SB_.append("<option value=\"" + dxCodes[i].getCode() + "\">" + dxCodes[i].getCode() + " " + dxCodes[i].getDescription() + "</option>");
		     }

       	 }

     return SB_.toString();
    }


    /**
     * The encounter is looked up only when the patient context has an MRN.
     */
    private synchronized ArrayList parseBillingCodes(HttpServletRequest request) {
         PatientEncounterI encounter = null ;
 		PatientContextI context = getCurrentPatientContext();

		 if (context != null &&
		    context.getMRN() != null)
		    encounter = getCurrentPatientEncounter();

         String encounterId = null ;
         // An encounter ID already in the session wins over the live encounter. With neither
         // available the method returns null, which processCreateRequest treats as nothing to
         // store.
         if (getSession().getAttribute(CURRENT_ENCOUNTERID_SESSION_NAME) == null && encounter != null){
            try {
			   // The ID taken from the encounter is not written back to the session here.
			   if (encounter != null) encounterId = encounter.getEncounterIdentifier();
             }
             catch (Exception ex) {
			mLogger.log(Level.SEVERE, "Exception has been caught in BillingCodeModuleView saveBillingCodes() : " + ex.getLocalizedMessage(), ex);
            }
         }
         else {
		    Object obj = getSession().getAttribute(CURRENT_ENCOUNTERID_SESSION_NAME);
		    if (obj == null) return null ;
		    else encounterId = ((String) obj);
         }

     	  ArrayList billingCodes = new ArrayList();

          mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() begin method");

          // Row indexes come from the posted "order" parameter suffixes, sorted ascending, so rows
          // are built in index order whatever order the parameters arrived in.
          int[] index = getIndex(request);

          if (index != null && index.length > 0) {

	     	  for (int i=0; i<index.length; i++) {

			// Each row's fields are named namespace + field + index, for example <namespace>proc3
			// and <namespace>dx3 for row 3.
			String proc = request.getParameter(getNameSpace() + "proc" + index[i]);
			mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() proc = " + proc);

			String procMod = request.getParameter(getNameSpace() + "procmod" + index[i]);
			mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() procMod = " + procMod);

			String DX = request.getParameter(getNameSpace() + "dx" + index[i]);
			mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() DX = " + DX);

      		String DXMod = request.getParameter(getNameSpace() + "dxmod" + index[i]);
			mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() DXMod = " + DXMod);

       		String DXSev = request.getParameter(getNameSpace() + "dxsev" + index[i]);
			mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() DXSev = " + DXSev);

			String note = request.getParameter(getNameSpace() + "note" + index[i]);
			mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() note = " + note);

			String bdate = request.getParameter(getNameSpace() + "bdate" + index[i]);
			mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() bdate = " + bdate);

			String delete = request.getParameter(getNameSpace() + "delete" + index[i]);
			mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() delete = " + delete);

			String pxInfo = request.getParameter(getNameSpace() + "pxInfo" + index[i]);
			mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() pxInfo = " + pxInfo);

			String dxInfo = request.getParameter(getNameSpace() + "dxInfo" + index[i]);
			mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() dxInfo = " + dxInfo);

			String order = request.getParameter(getNameSpace() + "order" + index[i]);
			mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() order = " + order);

			String sdate = request.getParameter(getNameSpace() + "sdate" + index[i]);
			mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() sdate = " + sdate);

			BillingCodes BC_ = new BillingCodes(proc, procMod, DX, DXMod, DXSev, note, bdate, sdate, delete);

	        // The first index without an "order" value ends the loop, and all later rows are
	        // dropped.
	        if (order != null) {
				// Sits outside the try block, so a non-numeric order throws out of this method.
				BC_.setOrder(Integer.parseInt(order));

				try {
					BC_.setEncounterID(encounterId) ;
					BC_.setOwner( HPPModuleUtils.getUserName(this.getSession()) );
					BC_.setModuleID(moduleID) ;
					BC_.setPxInfo(pxInfo);
					BC_.setDxInfo(dxInfo);

					// postDate comes from initializeCreate, so every row in one request gets the
					// same billing date.
					if (postDate != null && !postDate.equals("")) {
						 BC_.setBillingDate(HPPModuleUtils.convertIntoDate(postDate) );
					}
				}
				catch (Exception ex) {
					mLogger.log(Level.SEVERE, "Exception has been caught in BillingCodeCreateView parseBillingCodes(): " + ex.getLocalizedMessage(), ex);
				}

				mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() Parsed BC Object -" + BC_.toString());
				billingCodes.add(BC_);
			}
			else
				break;
	     }
	}

       mLogger.log(Level.FINE, "BillingCodeModuleView parseBillingCodes() leaving method");
       return billingCodes;
}


     // Collects the numeric suffixes of all "order" request parameters, sorted ascending.
     private int[] getIndex(HttpServletRequest request) {

		// Matching is case-sensitive and takes the text after the first "order" in the name, so
		// "<namespace>order12" yields 12; the create tab's "ORDER" key does not match.
		Enumeration pnames = request.getParameterNames();
     	Vector temp = new Vector();
     	String name = null;
     	String[] index = new String[0];

     	if (pnames != null) {
     		while (pnames.hasMoreElements()) {
     			name = (String) pnames.nextElement();

     			if (name.indexOf("order") > -1)
     				if (name.length() > 5)
     					temp.add(name.substring(name.indexOf("order") + 5));
     		}
     	}

	    // No matching names gives null rather than an empty array, and the session entry is then
	    // removed.
	    if (temp.size() > 0 )
			index = (String[]) temp.toArray(index);
		else
		    index = null;

	    int[] ind = null;
		if (index != null && index.length > 0) {
	    	ind = new int[index.length] ;
	    	for (int i=0; i<index.length; i++) {
	    		ind[i] = Integer.parseInt( index[i]);
	    	}
	    	Arrays.sort(ind);
		}

	    if (ind != null && ind.length > 0) {
	    	// Stores the sorted indexes so they outlast the request.
	    	setSessionAttribute(BILLING_NOTES_INDEX, ind);
	    }
	    else
	    	removeSessionValue(BILLING_NOTES_INDEX);
		return ind;
	}
	static Class billingCodeModuleViewControllerClass; /* synthetic field */

	/**
	 * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the static
	 * logger initializer can call it without a try block.
	 */
	static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
