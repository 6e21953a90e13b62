/*
 * Builds the charge-entry screen of a billing-notes portlet for one request. initializeCreate
 * reads the request mode from the view helper and runs one action: adding patients to the day's
 * list, saving, copying or deleting charges, starting a new patient, or selecting one. It then
 * renders the patient list as HTML table rows and, when the selected patient has charges, a charge
 * table. Patient and charge records are read and written through BDO_ calls, and request state
 * moves through session values keyed by the namespace and view-helper constants.
 * getBillingPatientList picks the selected patient and fills mCodeList before prepareHtmlTable
 * turns that list into per-row HTML cells, so the list must be built before the table.
 */
package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.html.InputRenderer;
import com.nortafen.hef.html.LinkRenderer;
import com.nortafen.hef.html.NonSortHeaderRenderer;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.html.PortalHtmlTable;
import com.nortafen.hef.patient.PatientContext;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.portal.HPPPatient;
import com.nortafen.hef.portal.HPPPatientI;
import com.nortafen.hef.portlet.HPPPortletUtils;
import com.nortafen.hef.swing.table.BeanTableModel;

import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BillingNotesCreateView extends BillingNotesModule {

    /**
     * Display name of the patient marked as selected, set by getBillingPatientList when a list row
     * matches the current encounter or patient context.
     */
    public String selectedPatient = "";
    /**
     * Birth date parts shown in the new-patient form; addNewPatient fills them from session
     * values, and getBillingPatientList fills them from the selected patient's formatted date of
     * birth.
     */
    public String birthMonth = "";
    public String birthDay = "";
    public String birthYear = "";
    /**
     * Room and bed of the current encounter; left empty when there is no patient context or the
     * context has no MRN.
     */
    public String patientLocation = "";
    public String formattedBillingCodes;
    /**
     * HTML table rows for the patient list, as returned by getBillingPatientList or
     * createBillingPatientList.
     */
    public String patientListString = "";
    /**
     * Stays "disabled" so the new-patient inputs render read-only, until createNewPatient clears
     * it to an empty string.
     */
    public String readonly = "disabled";
    /**
     * Recomputed at the end of initializeCreate: true only when mCodeList has at least one charge
     * to show.
     */
    public boolean displaySaveImage = true;
    public boolean displaySaveImageForNewPatient = false;
    public String billingCodeString = "";
    /**
     * Count of charges for the selected patient, updated by getCurrentPatientBillingCodes and
     * getBillingPatientList.
     */
    public int numberOfCodes = 0;
    /**
     * Row indexes, as strings, appended by prepareHtmlTable for every charge row it renders; only
     * the view-helper constructor creates this Vector.
     */
    private Vector vOrders = null;
    private boolean initial = false;
    private boolean addDefault = false;
    private boolean codeAdded;
    private static Logger mLogger = Logger.getLogger(BillingNotesCreateView.class.getName());
    private PortalHtmlTable billingNotesTable;
    /**
     * The BillingNotesPatient that getBillingPatientList last marked as selected.
     */
    private BillingNotesPatient mPatient;
    /**
     * Charges that prepareHtmlTable renders; initializeCreate resets it, the add views prepend a
     * new row to it, and getBillingPatientList may replace it with the selected patient's stored
     * charges.
     */
    private ArrayList mCodeList;
    /**
     * One-element user array holding selectedUser, built in initializeCreate and used by
     * getBillingPatientList for its patient query, so that list is built only after
     * initializeCreate has set it.
     */
    private String[] listUsers; // users
    /**
     * Values of viewHelper.MODE that initializeCreate dispatches on, alongside the literal mode
     * strings checked there.
     */
    public static final String BILLING_NOTES_ADD_PATIENT = "addCurrentPatient";
    public static final String BILLING_NOTES_ADD_PATIENTS = "addAllPatients";
    public static final String BILLING_NOTES_CREATE_NEW_PATIENT = "createNewPatient";
    public static final String BILLING_NOTES_ADD_NEW_PATIENT = "addNewPatient";
    public static final String BILLING_NOTES_CLEAR_PATIENTS = "clearPatients";
    /**
     * Notice shown when any of the selected patient's charges has status "recorded"; empty
     * otherwise.
     */
    public String CANNOT_ADD_BILLING_CODE = "";
    /**
     * Button HTML for adding charges, built in initializeCreate; it is copied into
     * ADD_BILLING_CODE_TEXT only when getBillingPatientList finds a selected patient.
     */
    public String ADD_BILLING_CODE_IMAGES = "";
    public String ADD_BILLING_CODE_TEXT = "";
    /**
     * Time-of-save text set by saveBillingCodes when BDO_.update is true.
     */
    public String ADD_BILLING_CODE_CONFIRM_MESSGAE = "";
    /**
     * User ID for the current patient context's system, looked up once and cached in the session
     * under the namespace plus "SYSTEM_USER_ID".
     */
    public String SYSTEM_USER_ID = "";
    public String BN_CLASS_ID;
    /**
     * Star-delimited row indexes of charges in "review" status, built by prepareHtmlTable; for
     * example rows 0 and 2 give "*0*2*".
     */
    public String reviewIndexesStr = "";
    /**
     * Set by the add views; when true, prepareHtmlTable drops the saved sort column instead of
     * applying it.
     */
    public boolean isNewCode = false;
    /**
     * Suffix of the current patient context, used to look up SYSTEM_USER_ID and to build the
     * PatientContext in addNewPatient.
     */
    private String systemId = null;

    public BillingNotesCreateView() {
    }

    /**
     * Only this constructor creates vOrders; prepareHtmlTable adds to that Vector, so views that
     * render the charge table are built with a view helper.
     */
    public BillingNotesCreateView(BillingNotesViewHelper view) {
        super(view);
        codeAdded = false;
        vOrders = new Vector();
    }

    /**
     * Runs one request: sets up buttons and cached IDs, optionally auto-fills the patient list,
     * dispatches on viewHelper.MODE, then rebuilds the patient list and the charge table. Nothing
     * happens when viewHelper is null.
     */
    public void initializeCreate() {
        if (viewHelper != null) {
            // When default codes are enabled (compared case-insensitively), a second button for
            // adding a charge prefilled with the default codes is placed before the plain add
            // button.
            if (viewHelper.defaultCodeFlag != null && viewHelper.defaultCodeFlag.equalsIgnoreCase("true")) {
                ADD_BILLING_CODE_IMAGES = "<input type=\"button\" name=\"addDefault\" value=\"Add New Charge with Defaults\" title=\"Add default billing charge.\" onClick=\"javascript:"
                        + viewHelper.getNamespace() + "_addDefaultCodeRow()\">&nbsp;"
                        + "<input type=\"button\" name=\"addCode\" value=\"Add New Charge\" title=\"Add new billing charge.\" onClick=\"javascript:"
                        + viewHelper.getNamespace() + "_addBillingCodeRow()\">&nbsp;";

            } else {
                ADD_BILLING_CODE_IMAGES = "<input type=\"button\" name=\"addCode\" value=\"Add New Charge\" title=\"Add new billing charge.\" onClick=\"javascript:"
                        + viewHelper.getNamespace() + "_addBillingCodeRow()\">&nbsp;";
                        
            }
            // The class ID is cached per namespace in the session; on a miss it falls back to the
            // portlet preference and is cached only when that preference exists.
            BN_CLASS_ID = (String) viewHelper.getSessionValue(viewHelper.getNamespace() + "BNClassid");
            if (BN_CLASS_ID == null) {
                BN_CLASS_ID = viewHelper.getPreferences().getValue("BN_CLASS_ID", null);
                if (BN_CLASS_ID != null) {
                    viewHelper.putSessionValue(viewHelper.getNamespace() + "BNClassid", BN_CLASS_ID);
                }
            }

            // Starts each request with an empty charge list; the actions and getBillingPatientList
            // below may replace or extend it.
            mCodeList = new ArrayList();
            PatientContextI context = viewHelper.getCurrentPatientContext();
            String dob = null;
            if (context != null) {
                dob = context.getItemValue("patient.co.datetimeofbirth");
            }
            // Location is read only when the context has an MRN and an encounter exists; with a
            // context but no encounter the field keeps its current value.
            if ((context == null) || (context.getMRN() == null)) {
                patientLocation = "";
            } else {
                if (viewHelper.getCurrentPatientEncounter() != null) {
                    patientLocation = viewHelper.getCurrentPatientEncounter().getRoomBed();
                }
            }

            // Auto-filling is wanted only when the fill box was "checked" and the post date is
            // today, as HPPPortletUtils.getCurrentDate formats it.
            boolean fillPatient = false;
            if ((viewHelper.fillPatientChecked != null)
                    && (viewHelper.fillPatientChecked.equals("checked"))
                    && viewHelper.postDate.equals(HPPPortletUtils.getCurrentDate())) {
                fillPatient = true;
            } else if ((viewHelper.fillPatientChecked == null) || (viewHelper.fillPatientChecked.trim().equals(""))) {
                fillPatient = false;
            }
            // Once the list has been auto-created in this session, the session flag blocks any
            // further auto-fill.
            if ((viewHelper.getSessionValue(viewHelper.getNamespace() + "PatientListCreated") != null)
                    && viewHelper.getSessionValue(viewHelper.getNamespace() + "PatientListCreated").toString().equalsIgnoreCase("TRUE")) {
                fillPatient = false;
            }

            listUsers = new String[1];
            listUsers[0] = viewHelper.selectedUser;
            // create the page patient List only when there are nothing added to
            // billing list.
            if (fillPatient && (BDO_.getPatientData(listUsers, null, viewHelper.postDate).size() == 0)) {
                patientListString = createBillingPatientList();
                viewHelper.putSessionValue(viewHelper.getNamespace() + "PatientListCreated", "TRUE");
            }

            if (viewHelper.getCurrentPatientContext() != null) {
                systemId = viewHelper.getCurrentPatientContext().getSuffix();
            }
            // SYSTEM_USER_ID is resolved in two steps: the session cache first, then the portal
            // context for systemId, and the result is cached when found.
            if ((SYSTEM_USER_ID == null) || SYSTEM_USER_ID.equals("")) {
                SYSTEM_USER_ID = (String) viewHelper.getSessionValue(viewHelper.getNamespace() + "SYSTEM_USER_ID");
            }
            try {
                if (systemId != null && ((SYSTEM_USER_ID == null) || SYSTEM_USER_ID.equals(""))) {
                    SYSTEM_USER_ID = viewHelper.getHPPContext().getUserId(systemId);
                    if (SYSTEM_USER_ID != null) {
                        viewHelper.putSessionValue(viewHelper.getNamespace() + "SYSTEM_USER_ID", SYSTEM_USER_ID);
                    }
                }
            } catch (Exception ex) {
                // A lookup failure is only logged, so the rest of the request runs with
                // SYSTEM_USER_ID still empty or null.
                mLogger.log(Level.SEVERE, "BillingCodeCreateView initializeCreate() has exception when getting system user id");
            }
            // Exactly one branch runs per request; a null or unknown mode skips straight to the
            // rendering below.
            if (viewHelper.MODE != null && viewHelper.MODE.equals(BILLING_NOTES_ADD_PATIENT)) {
                addBillingPatient();
            } else if (viewHelper.MODE != null && viewHelper.MODE.equals(BILLING_NOTES_ADD_PATIENTS)) {
                createBillingPatientList();
            } else if (viewHelper.MODE != null
                    && viewHelper.MODE.equals("addDefaultCodes")) {

                // Pending edits stored in the session are written first, so adding the new default
                // row does not lose changes made on the page.
                saveBillingCodes();
                addDefaultCodesView();
            } else if (viewHelper.MODE != null
                    && viewHelper.MODE.equals("addCodes")) {

                saveBillingCodes();
                addBillingCodesView();
            } else if (viewHelper.MODE != null
                    && viewHelper.MODE.equals("saveCodes")) {

                saveBillingCodes();
            } else if (viewHelper.MODE != null
                    && viewHelper.MODE.equals("copyCodes")) {

                // Copy mode passes true, so each charge in the session list goes to
                // BDO_.copyBillingCode for all allowed users instead of being changed in place.
                saveBillingCodes(true);
            } else if (viewHelper.MODE != null && viewHelper.MODE.equals("No Charge")) {

                // "No Charge" and "Remove Review Flags" are handled the same as saveCodes here.
                saveBillingCodes();

            } else if (viewHelper.MODE != null && viewHelper.MODE.equals("Remove Review Flags")) {

                saveBillingCodes();
            } else if (viewHelper.MODE != null && viewHelper.MODE.equals(BILLING_NOTES_CREATE_NEW_PATIENT)) {
                createNewPatient();
            } else if (viewHelper.MODE != null && viewHelper.MODE.equals(BILLING_NOTES_ADD_NEW_PATIENT)) {
                addNewPatient();
            } else if (viewHelper.MODE != null && viewHelper.MODE.equals(BILLING_NOTES_CLEAR_PATIENTS)) {
                clearBillingPatientList(viewHelper.postDate);
            } else if (viewHelper.MODE != null && viewHelper.MODE.equals("selectNewPatient")) {
                selectNewPatient();
            } else if (viewHelper.MODE != null && viewHelper.MODE.equals(viewHelper.BILLING_NOTES_DELETE_PATIENT)) {

                // The encounter to delete comes from the session and also becomes the current
                // encounter; the patient entry and its charges for the post date are removed only
                // when that ID exists.
                String eid = (String) viewHelper.getSessionValue(viewHelper.ENCOUNTER_ID);
                viewHelper.currentEncounterID = eid;
                String pid = (String) viewHelper.getSessionValue(viewHelper.PATIENT_ID);
                String facility = (String) viewHelper.getSessionValue(viewHelper.FACILITY);

                if (eid != null) {

                    BDO_.deletePatientList(viewHelper.selectedUser, null, viewHelper.postDate, eid, pid, facility,
                            false, false);
                    BDO_.deleteBillingCode(eid, pid, facility, viewHelper.selectedUser, null, viewHelper.postDate);
                }
            } else if (viewHelper.MODE != null && viewHelper.MODE.equals(viewHelper.BILLING_NOTES_DELETE_CODE)) {

                deleteBillingCodes();
            }

            // The patient list is always rebuilt after the action, because that call also picks
            // the selected patient and may replace mCodeList.
            patientListString = getBillingPatientList(viewHelper.postDate);
            // The charge table is built only when there is at least one charge; otherwise the save
            // button is hidden.
            if (mCodeList != null && mCodeList.size() > 0) {
                prepareHtmlTable(mCodeList);
                displaySaveImage = true;

            } else {
                displaySaveImage = false;
            }

        }

    }

    /**
     * Prepends a new row to the charge list for the current encounter. The default diagnosis and
     * procedure codes, owner, dates and "new" status are filled only when the default-code flag is
     * exactly "true"; otherwise only the referring doctor and order are set.
     */
    public void addDefaultCodesView() {
        BillingNotesCodes bcodes = new BillingNotesCodes();
        if (viewHelper.defaultCodeFlag != null && viewHelper.defaultCodeFlag.equals("true")) {
            bcodes.setDX(viewHelper.defaultDxCode);
            bcodes.setProc(viewHelper.defaultPxCode);
            bcodes.setProcMod("");
            bcodes.setAuxiliary("");
            bcodes.setNote("");
            bcodes.setOwner(viewHelper.selectedUser);
            bcodes.setBillingDate(HPPPortletUtils.parse(viewHelper.postDate));
            bcodes.setServiceDate(HPPPortletUtils.getCurrentDate());
            bcodes.setStatus("new");
        }
        bcodes.setReferringDoctor("");
        // When the current encounter already has stored charges, they replace mCodeList, so the
        // new row is inserted at index 0 ahead of them.
        ArrayList currentCodes = getCurrentPatientBillingCodes(viewHelper.postDate);

        bcodes.setOrder(getNotesOrder());
        if (currentCodes != null && currentCodes.size() > 0) {
            initial = true;
            mCodeList = currentCodes;
        }
        if (bcodes != null) {
            mCodeList.add(0, bcodes);
            addDefault = true;
        }
        isNewCode = true;

    }

    /**
     * Same flow as addDefaultCodesView but with every code field blank, so the page shows an empty
     * editable row above the stored charges.
     */
    public void addBillingCodesView() {
        BillingNotesCodes bcodes = new BillingNotesCodes();
        bcodes.setDX("");
        bcodes.setProc("");
        bcodes.setAuxiliary("");
        bcodes.setDXMod("");
        bcodes.setDXSev("");
        bcodes.setNote("");
        bcodes.setReferringDoctor("");
        bcodes.setProcMod("");
        bcodes.setBillingDate(HPPPortletUtils.parse(viewHelper.postDate));
        bcodes.setServiceDate(HPPPortletUtils.getCurrentDate());
        bcodes.setOwner(viewHelper.selectedUser);
        bcodes.setStatus("new");

        ArrayList currentCodes = getCurrentPatientBillingCodes(viewHelper.postDate);
        // The new row takes the next note order from getNotesOrder, which BDO_ computes for the
        // current encounter and post date.
        bcodes.setOrder(getNotesOrder());

        if (currentCodes != null && currentCodes.size() > 0) {
            initial = true;
            mCodeList = currentCodes;
        }
        mCodeList.add(0, bcodes);
        isNewCode = true;

    }

    /**
     * Resolves the encounter in two ways. With a patient context, patient ID and facility come
     * from the context and the encounter from currentEncounterID or the ENCOUNTER_ID session
     * value; without one, only the CURRENT_ENCOUNTERID session value is used and patient ID and
     * facility stay null.
     */
    private int getNotesOrder() {
        String eid = null;
        String pid = null;
        String facility = null;
        String[] users = viewHelper.getAllowedUserArray(true, true);
        PatientContextI pc = viewHelper.getCurrentPatientContext();
        if (pc != null) {
            pid = pc.getPatientId();
            facility = pc.getFacility();
            eid = viewHelper.currentEncounterID;
            if (eid == null) {
                eid = (String) viewHelper.getSessionValue(viewHelper.ENCOUNTER_ID);
            }
        } else {
            eid = (String) viewHelper.getSessionValue(viewHelper.CURRENT_ENCOUNTERID_SESSION_NAME);
        }
        return BDO_.getNoteOrder(users, null, eid, pid, facility, viewHelper.postDate);
    }

    /**
     * Opens the new-patient form: inputs become editable, the add-charge buttons are hidden, and
     * the current encounter is cleared both on the helper and in the session, so no list row is
     * selected.
     */
    public void createNewPatient() {
        readonly = "";
        viewHelper.currentEncounterID = null;
        ADD_BILLING_CODE_TEXT = "";
        displaySaveImageForNewPatient = true;

        viewHelper.removeSessionValue(viewHelper.CURRENT_ENCOUNTERID_SESSION_NAME);

    }

    /**
     * Selects a list entry without a portal patient: the encounter comes from the ENCOUNTER_ID
     * session value, and breaking the clinical link stops getBillingPatientList from matching rows
     * against the portal context.
     */
    private void selectNewPatient() {
        viewHelper.currentEncounterID = (String) viewHelper.getSessionValue(viewHelper.ENCOUNTER_ID);
        try {
            if (viewHelper != null) {
                viewHelper.getHPPContext().breakClinicalLink();
            }
        } catch (Exception ex) {
            String msg = "Exceptions have been caught in BillingCodeCreateView selectNewPatient() "
                    + ex.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, ex);
        }
        // The encounter is stored for later requests only when it is not blank.
        if (viewHelper.currentEncounterID != null && !viewHelper.currentEncounterID.trim().equals("")) {
            viewHelper.putSessionValue(viewHelper.CURRENT_ENCOUNTERID_SESSION_NAME, viewHelper.currentEncounterID);

        }
    }

    /**
     * Creates a patient from the name and birth date parts that the new-patient form left in the
     * session. Nothing happens when no name is present.
     */
    public void addNewPatient() {

        String patientName = (String) viewHelper.getSessionValue(viewHelper.BILLING_NOTES_SELECTED_PATIENT);
        birthDay = (String) viewHelper.getSessionValue(viewHelper.BILLING_NOTES_SELECTED_BIRTH_DAY);
        birthMonth = (String) viewHelper.getSessionValue(viewHelper.BILLING_NOTES_SELECTED_BIRTH_MONTH);
        birthYear = (String) viewHelper.getSessionValue(viewHelper.BILLING_NOTES_SELECTED_BIRTH_YEAR);
        String birthdate = null;
        if (patientName != null) {
            // A birth date is built as month/day/year only when all three parts exist, with month
            // and day passed through addZeroes; otherwise all three fields are cleared.
            if ((birthMonth != null) && (birthDay != null) && (birthYear != null)) {
                birthMonth = HPPPortletUtils.addZeroes(birthMonth, 2);
                birthDay = HPPPortletUtils.addZeroes(birthDay, 2);
                birthdate = birthMonth + "/" + birthDay + "/" + birthYear;

            } else {
                birthMonth = "";
                birthDay = "";
                birthYear = "";
            }
            // parsing patient name
            String firstName = "";
            String lastName = "";
            String middleName = "";
            // The name is split on whitespace in last, first, middle order; for example "Last,
            // First Mid" gives last "Last," (the comma is stripped below), first "First", middle
            // "Mid". Four or more tokens leave all three names empty.
            StringTokenizer tokenizer = new StringTokenizer(patientName);
            ArrayList list = new ArrayList();
            while (tokenizer.hasMoreTokens()) {
                list.add(tokenizer.nextToken());
            }
            if (list.size() == 0) {
                lastName = "";
                firstName = "";
                middleName = "";

            } else if (list.size() == 1) {
                lastName = (String) list.get(0);
                firstName = "";
                middleName = "";
            } else if (list.size() == 2) {
                lastName = (String) list.get(0);
                firstName = (String) list.get(1);
                middleName = "";
            } else if (list.size() == 3) {
                lastName = (String) list.get(0);
                firstName = (String) list.get(1);
                middleName = (String) list.get(2);
            }
            if ((lastName).endsWith(",")) {
                lastName = lastName.substring(0, lastName.length() - 1);
            }

            BillingNotesPatient newPatient = new BillingNotesPatient();
            newPatient.setBillingDate(new Date());
            // The generated encounter ID is "*" plus a cleaned UID; it is also the account number
            // and current encounter, and is stored in the session so the next list build selects
            // this patient.
            String uid = new UID().toString();
            uid = HPPPortletUtils.cleanData(uid);
            newPatient.setEncounterID("*" + uid);

            newPatient.setFirstName(firstName);
            newPatient.setMiddleName(middleName);
            newPatient.setLastName(lastName);
            newPatient.setModuleID(null);
            newPatient.setOwner(viewHelper.selectedUser);
            // Conversion is attempted only for a 10-character date such as MM/DD/YYYY; a failure
            // is logged and the patient keeps no date of birth.
            if (birthdate != null && (birthdate.length() == 10)) {
                try {
                    java.util.Date dob = HPPPortletUtils.convertIntoDate(birthdate);

                    newPatient.setPatientDOB(dob);
                } catch (Exception ex) {
                    mLogger.log(
                            Level.WARNING,
                            "Exception has been caught in convert string " + birthdate + " to Date: "
                                    + ex.getLocalizedMessage(), ex);
                }
            }
            newPatient.setPatientName(patientName);
            viewHelper.currentEncounterID = "*" + uid;
            viewHelper.putSessionValue(viewHelper.CURRENT_ENCOUNTERID_SESSION_NAME, viewHelper.currentEncounterID);
            PatientContext newContext = new PatientContext(systemId);
            newContext.setAccountNumber("*" + uid);
            newContext.setName(firstName, middleName, lastName);
            newContext.setDateOfBirth(birthdate);
            newContext.setPatientId(newPatient.getPatientID());
            newContext.setFacility(newPatient.getFacility());
            newPatient.setContextData(newContext);
            // The patient is passed to BDO_.setPatientData only when the last name is not blank,
            // but the session form values are cleared in every case so they are not reused.
            if (lastName != null
                    && !((lastName).trim()).equals("")) {
                BDO_.setPatientData(newPatient);
            }
            viewHelper.removeSessionValue(viewHelper.BILLING_NOTES_SELECTED_PATIENT);
            viewHelper.removeSessionValue(viewHelper.BILLING_NOTES_SELECTED_BIRTH_DAY);
            viewHelper.removeSessionValue(viewHelper.BILLING_NOTES_SELECTED_BIRTH_MONTH);
            viewHelper.removeSessionValue(viewHelper.BILLING_NOTES_SELECTED_BIRTH_YEAR);
        }

    }

    /**
     * Normal save: changes the stored charges instead of copying them.
     */
    protected synchronized void saveBillingCodes() {
        saveBillingCodes(false);

    }

    /**
     * Writes the charges the page left in the session list. Each charge with an encounter ID first
     * gets its patient entry ensured through addBillingPatient with noPurge set, then is copied or
     * changed.
     */
    protected synchronized void saveBillingCodes(boolean copy) {
        mLogger.log(Level.FINE, "BillingNotesCreateView saveBillingCodes() Begin Method");

        ArrayList list = (ArrayList) viewHelper.getSessionValue(viewHelper.BILLING_CODE_LIST_SESSION_NAME);
        viewHelper.getCurrentPatientContext();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                BillingNotesCodes bcode = (BillingNotesCodes) list.get(i);
                // when add new charges to no context patient, save patient
                // information first
                if (bcode.getEncounterID() != null && !bcode.getEncounterID().trim().equals("")) {
                    addBillingPatient(bcode, true);
                }
                if (copy) {
                    BDO_.copyBillingCode(bcode, viewHelper.getAllowedUserArray(true, true));
                } else {
                    BDO_.changeBillingCode(bcode);
                }

            }
            // The confirmation shows wall-clock time with each part padded to two digits; for
            // example 9:05:03 becomes "Charges Last Saved: 09:05:03".
            if (BDO_.update) {

                Date now = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);

                ADD_BILLING_CODE_CONFIRM_MESSGAE = "Charges Last Saved: "
                        + (hour > 9 ? String.valueOf(hour) : "0" + String.valueOf(hour))
                        + ":"
                        + (minute > 9 ? String.valueOf(minute) : "0" + String.valueOf(minute))
                        + ":"
                        + (second > 9 ? String.valueOf(second) : "0" + String.valueOf(second));

            }
            // The session list is removed after saving so the same charges are not written again
            // on a later request.
            viewHelper.removeSessionValue(viewHelper.BILLING_CODE_LIST_SESSION_NAME);

        } else {
            mLogger.log(Level.INFO, "Billing Charge is null!");
        }
        mLogger.log(Level.FINE, "BillingNotesCreateView saveBillingCodes() End Method");

    }

    /**
     * Deletes each charge in the session list by encounter, patient, facility, owner, formatted
     * billing date and order; charges without an encounter ID or billing date are skipped. The
     * session list is then cleared.
     */
    protected void deleteBillingCodes() {
        ArrayList list = (ArrayList) viewHelper.getSessionValue(viewHelper.BILLING_CODE_LIST_SESSION_NAME);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                BillingNotesCodes bcode = (BillingNotesCodes) list.get(i);

                String eid = bcode.getEncounterID();
                String pid = bcode.getPatientID();
                String facility = bcode.getFacility();
                String order = (String.valueOf(bcode.getOrder()));
                String pdate = HPPPortletUtils.formatDate(bcode.getBillingDate());
                String owner = bcode.getOwner();
                if (order != null && eid != null && pdate != null) {
                    BDO_.deleteBillingCode(eid, pid, facility, owner, null, pdate, Integer.parseInt(order));
                }
            }

            viewHelper.removeSessionValue(viewHelper.BILLING_CODE_LIST_SESSION_NAME);
        }

    }

    /**
     * Adds every portal patient plus every non-patient-care context to the user's billing list.
     * Each is turned into a BillingNotesPatient and passed to BDO_.setPatientData; a failure on
     * one patient is logged and the rest continue. Returns an empty string, or a "List is empty"
     * row when there was nothing to add.
     */
    public synchronized String createBillingPatientList() {
        mLogger.log(Level.FINE, "BillingCodeModuleView createBillingPatientList() Begin Method");

        StringBuffer strB = new StringBuffer();
        HPPPatientI[] patients = viewHelper.getHPPPatients(null);
        viewHelper.getCurrentPatientContext();

        ArrayList patientList = new ArrayList();
        if (patients != null) {
            for (int i = 0; i < patients.length; i++) {
                patientList.add(patients[i]);
            }
        }
        PatientContextI[] tempPatients = viewHelper.nonPatientCareContexts;
        if (tempPatients != null) {
            for (int i = 0; i < tempPatients.length; i++) {
                HPPPatient patient = new HPPPatient();
                patient.setContextData(tempPatients[i]);
                PatientEncounterI encounterI = viewHelper.getPatientEncounter(tempPatients[i]);
                // The encounter identifier is used only when it is present and is not the literal
                // text "null".
                if (encounterI != null && encounterI.getEncounterIdentifier() != null
                        && !encounterI.getEncounterIdentifier().trim().equalsIgnoreCase("null")) {
                    patient.setEncounterID(encounterI.getEncounterIdentifier());
                } else {
                    // Without a usable encounter, the account number is used, or failing that "#"
                    // plus a cleaned UID; addNewPatient and addBillingPatient use "*" for their
                    // generated IDs.
                    String uid = new UID().toString();
                    uid = "#" + HPPPortletUtils.cleanData(uid);
                    if (tempPatients[i].getAccountNumber() != null) {
                        uid = tempPatients[i].getAccountNumber();
                    }
                    patient.setEncounterID(uid);
                }
                patient.setFacility(tempPatients[i].getFacility());
                String name = tempPatients[i].getName();
                String firstName = HPPPortletUtils.getFirstName(name);
                String lastName = HPPPortletUtils.getLastName(name);
                String middleName = HPPPortletUtils.getMiddleName(name);
                patient.setFirstName(firstName);
                patient.setMiddleName(middleName);
                patient.setLastName(lastName);
                patient.setModuleID(null);
                patient.setMRN(tempPatients[i].getMRN());
                Date birthDate = null;
                try {
                    // A date of birth that cannot be converted is logged and left null; the
                    // patient is still added.
                    birthDate = HPPPortletUtils.convertIntoDate(
                            tempPatients[i].getItemValue("patient.co.datetimeofbirth"));
                } catch (Exception ex) {
                    String msg = "Exception has been caught in converting date string "
                            + tempPatients[i].getItemValue("patient.co.datetimeofbirth") + " "
                            + ex.getLocalizedMessage();
                    mLogger.log(Level.SEVERE, msg, ex);
                }
                patient.setPatientDOB(birthDate);
                patient.setPatientID(tempPatients[i].getPatientId());
                patient.setPatientName(name);

                patientList.add(patient);
            }
        }

        if (patientList == null || (patientList.size() == 0)) {
            ADD_BILLING_CODE_TEXT = "";
            return "<tr colspan='2'><td>List is empty</td></tr>";
        }

        for (int i = 0; i < patientList.size(); i++) {
            try {
                HPPPatientI patientInfo = (HPPPatientI) patientList.get(i);
                patientInfo.setModuleID(null);
                BillingNotesPatient billingPatient = new BillingNotesPatient(viewHelper.selectedUser, null,
                        new Date(), patientInfo.getFirstName(), patientInfo.getMiddleName(), patientInfo.getLastName(),
                        patientInfo.getPatientDOB(), patientInfo.getFacility(), patientInfo.getPatientID(), patientInfo.getEncounterID(),
                        patientInfo.getMRN(), null, patientInfo.getContextData());
                BDO_.setPatientData(billingPatient);

            } catch (Exception e) {
                mLogger.log(Level.SEVERE, "BillingCodeModuleView createBillingPatientList() "
                        + e.getLocalizedMessage());

            }
        }

        return strB.toString();
    }

    /**
     * Deletes the user's whole patient list for postDate, then returns the list for today's date
     * rather than for postDate.
     */
    public synchronized String clearBillingPatientList(String postDate) {
        mLogger.log(Level.FINE, "BillingCodeModuleView clearBillingPatientList() Begin Method");
        BDO_.deletePatientList(viewHelper.selectedUser, null, postDate, true, false,
                false);
        return getBillingPatientList(HPPPortletUtils.getCurrentDate());
    }

    /**
     * Removes one patient from the list and all of that patient's charges for the user and post
     * date, then returns the list rendered for today.
     */
    public synchronized String removeBillingPatient(String encounterID, String patientID, String facility,
            String postDate) {
        mLogger.log(Level.FINE, "BillingCodeModuleView removeBillingPatient() Begin Method");
        // clean from patient list

        BDO_.deletePatientList(viewHelper.selectedUser, null, postDate, encounterID, patientID, facility, false, false);
        // clean from billing code list
        BDO_.deleteBillingCode(encounterID, patientID, facility, viewHelper.selectedUser, null, postDate);

        return getBillingPatientList(HPPPortletUtils.getCurrentDate());
    }

    /**
     * Adds the current patient using only the patient context, with no charge to take dates, owner
     * or IDs from.
     */
    public synchronized String addBillingPatient() {
        return addBillingPatient(null);
    }

    public synchronized String addBillingPatient(BillingNotesCodes bcode) {
        return addBillingPatient(bcode, false);
    }

    /**
     * Ensures a list entry exists for a patient and returns the patient list HTML. A context with
     * an MRN but no birth-date item builds the entry from the current encounter; otherwise the
     * entry is built from the context name, or, without a context, from the charge and stored
     * patient data. noPurge also asks BDO_ to keep the entry from being purged.
     */
    public synchronized String addBillingPatient(BillingNotesCodes bcode, boolean noPurge) {
        mLogger.log(Level.FINE, "BillingNotesCreateView addBillingPatient() Begin Method");

        BillingNotesPatient patient = null;
        PatientContextI pc = viewHelper.getCurrentPatientContext();
        String dob = null;
        if (pc != null) {
            dob = pc.getItemValue("patient.co.datetimeofbirth");
        }
        // This branch needs an encounter; when there is none, patient stays null and no entry is
        // written.
        if (pc != null && pc.getMRN() != null && dob == null) {
            dob = pc.getItemValue("patient.co.datetimeofbirth");
            PatientEncounterI encounter = viewHelper.getCurrentPatientEncounter();
            if (encounter != null) {
                try {
                    patient = new BillingNotesPatient();
                    patient.setContextData(pc);
                    // A charge's own encounter ID wins over the portal encounter's, so a charge
                    // saved for a chosen encounter stays attached to it.
                    if (bcode != null && bcode.getEncounterID() != null) {
                        patient.setEncounterID(bcode.getEncounterID());
                    } else {
                        patient.setEncounterID(encounter.getEncounterIdentifier());
                    }

                    patient.setFacility(pc.getFacility());
                    patient.setFirstName(encounter.getFirstName());
                    patient.setLastName(encounter.getLastName());
                    patient.setMiddleName(encounter.getMiddleName());
                    patient.setModuleID(null);
                    patient.setMRN(pc.getMRN());
                    if (bcode != null && bcode.getBillingDate() != null) {
                        patient.setBillingDate(bcode.getBillingDate());
                    } else {
                        patient.setBillingDate(new Date());
                    }
                    if (bcode != null && bcode.getOwner() != null) {
                        patient.setOwner(bcode.getOwner());
                    } else {
                        patient.setOwner(viewHelper.selectedUser);
                    }
                    patient.setPatientDOB(encounter.getBirthDate());
                    patient.setPatientID(encounter.getPatientIdentifier());
                    patient.setPatientType(encounter.getPatientType());
                } catch (Exception ex) {
                    String msg = "AttributeNotSupportedException or MethodNotSupportedException has been caught in BillingCodeModuleView addBillingPatient() "
                            + ex.getLocalizedMessage();
                    mLogger.log(Level.SEVERE, msg, ex);
                }

            }

        } else {
            patient = new BillingNotesPatient();
            if (bcode != null && bcode.getBillingDate() != null) {
                patient.setBillingDate(bcode.getBillingDate());
            } else {
                patient.setBillingDate(new Date());
            }
            // Default encounter ID "*" plus a cleaned UID, replaced by the context's account
            // number or by a stored patient's encounter ID when either is found.
            String uid = new UID().toString();
            uid = "*" + HPPPortletUtils.cleanData(uid);
            java.util.Date birthDate = null;
            if (pc != null) {
                patient.setContextData(pc);
                if (pc.getAccountNumber() != null) {
                    uid = pc.getAccountNumber();
                }
                patient.setFacility(pc.getFacility());
                String name = pc.getName();
                String firstName = HPPPortletUtils.getFirstName(name);
                String lastName = HPPPortletUtils.getLastName(name);
                String middleName = HPPPortletUtils.getMiddleName(name);
                patient.setFirstName(firstName);
                patient.setLastName(lastName);
                patient.setMiddleName(middleName);
                patient.setPatientID(pc.getPatientId());
                patient.setMRN(pc.getMRN());
            } else {
                // get user ID from bcode object
                String[] users = new String[1];
                users[0] = bcode.getOwner();
                String bcodePostDate = viewHelper.postDate;
                if (bcode != null && bcode.getBillingDate() != null) {
                    bcodePostDate = HPPPortletUtils.formatDate(bcode.getBillingDate());
                }

                // When the charge's owner already has this patient for the date, no new entry is
                // written: the method only optionally removes it from purge and returns the list
                // for that date.
                BillingNotesPatient patientData = BDO_.getPatientData(users, null, bcode.getEncounterID(),
                        bcode.getPatientID(), bcode.getFacility(), bcodePostDate);
                if (patientData != null && patientData.getEncounterID() != null) {
                    if (noPurge) {
                        BDO_.removePatientFromPurge(patientData);
                    }

                    return getBillingPatientList(bcodePostDate);
                }
                // Otherwise the selected user's stored entry for the same encounter supplies the
                // names, encounter ID and birth date for the new owner's entry.
                users = new String[1];
                users[0] = viewHelper.selectedUser;
                patientData = BDO_.getPatientData(users, null, bcode.getEncounterID(),
                        bcode.getPatientID(), bcode.getFacility(), bcodePostDate);
                if (patientData != null) {
                    bcode.setFirstName(patientData.getFirstName());
                    bcode.setLastName(patientData.getLastName());
                    bcode.setMiddleName(patientData.getMiddleName());
                    uid = patientData.getEncounterID();
                    birthDate = patientData.getPatientDOB();
                }
                patient.setFacility(bcode.getFacility());
                patient.setFirstName(bcode.getFirstName());
                patient.setLastName(bcode.getLastName());
                patient.setMiddleName(bcode.getMiddleName());
                patient.setPatientID(bcode.getPatientID());
                patient.setMRN(bcode.getMRN());

            }

            patient.setEncounterID(uid);
            patient.setModuleID(null);
            if (bcode != null && bcode.getOwner() != null) {
                patient.setOwner(bcode.getOwner());
            } else {
                patient.setOwner(viewHelper.selectedUser);
            }
            // With a context, the date of birth always comes from the context item; a conversion
            // failure is logged and leaves it null.
            try {
                if (pc != null) {
                    birthDate = HPPPortletUtils.convertIntoDate(
                            pc.getItemValue("patient.co.datetimeofbirth"));
                }
            } catch (Exception ex) {
                String msg = "Exception has been caught in converting date string "
                        + pc.getItemValue("patient.co.datetimeofbirth") + " "
                        + ex.getLocalizedMessage();
                mLogger.log(Level.SEVERE, msg, ex);
            }
            patient.setPatientDOB(birthDate);
        }
        // Owners containing "No_Changes" are never written, though the list is still returned.
        if (patient != null
                && patient.getOwner() != null
                && patient.getOwner().trim().indexOf("No_Changes") < 0) {
            BDO_.setPatientData(patient);
        }
        if (noPurge) {
            BDO_.removePatientFromPurge(patient);
        }
        // The returned list is for the charge's billing date when one is given, else the page's
        // post date.
        String billingDate = viewHelper.postDate;
        if (bcode != null && bcode.getBillingDate() != null) {
            billingDate = HPPPortletUtils.formatDate(bcode.getBillingDate());
        }
        String patientListHtml = getBillingPatientList(billingDate);
        mLogger.log(Level.FINE, "BillingNotesCreateView addBillingPatient() End Method");

        return patientListHtml;

    }

    /**
     * Returns the stored charges for the current encounter and post date across all allowed users.
     * Patient ID and facility are passed only when the context has an MRN; the encounter comes
     * from currentEncounterID or the ENCOUNTER_ID session value. With no encounter ID the result
     * is an empty list.
     */
    private synchronized ArrayList getCurrentPatientBillingCodes(String pDate) {

        ArrayList currentCodes = new ArrayList();
        String encounterId = null;
        String patientId = null;
        String facility = null;
        PatientContextI context = viewHelper.getCurrentPatientContext();
        PatientEncounterI encounter = null;
        if (context != null && context.getMRN() != null) {
            patientId = context.getPatientId();
            facility = context.getFacility();
        }

        if (encounter == null) {
            try {
                encounterId = viewHelper.currentEncounterID;
                if (encounterId == null) {
                    encounterId = (String) viewHelper.getSessionValue(viewHelper.ENCOUNTER_ID);
                }

            } catch (Exception ex) {

                String msg = "Exception has been caught in BillingCodeModuleView getCurrentPatientBillingCodes() : "
                        + ex.getLocalizedMessage();
                mLogger.log(Level.SEVERE, msg, ex);
            }

        } else {
            if (viewHelper.getSessionValue(viewHelper.CURRENT_ENCOUNTERID_SESSION_NAME) != null) {
                Object obj = viewHelper.getSessionValue(viewHelper.CURRENT_ENCOUNTERID_SESSION_NAME);
                if (obj == null) {
                    currentCodes = null;

                } else {
                    encounterId = (String) obj;

                }
            }

        }
        if (encounterId != null) {
            mLogger.log(Level.FINE, "get Billing Charges for user " + viewHelper.selectedUser + " postDate " + pDate
                    + " moduleID " + moduleID + " encounterId " + encounterId);
            currentCodes = BDO_.getBillingCode(viewHelper.getAllowedUserArray(true, true), viewHelper.selectedUser, pDate, null, encounterId,
                    patientId, facility);
            // numberOfCodes is updated only when charges were found, so an empty result keeps the
            // previous count.
            if (currentCodes != null && currentCodes.size() > 0) {
                numberOfCodes = currentCodes.size();
                mLogger.log(Level.FINE, "There are " + numberOfCodes + " Billing Charges returned");
            }
        }
        return currentCodes;
    }

    /**
     * Renders one table row per patient in listUsers' list for pDate and marks the selected one.
     * Each row shows a select link, a flag when any charge is in review, a charges-exist icon, and
     * a delete link. As side effects it sets currentEncounterID, mPatient, mCodeList,
     * numberOfCodes and the add-charge button text.
     */
    public synchronized String getBillingPatientList(String pDate) {
        mLogger.log(Level.FINE, "BillingCodeModuleView getBillingPatientList() Begin Method");
        StringBuffer strB = new StringBuffer();
        ArrayList patientList = BDO_.getPatientData(listUsers, null, pDate);

        PatientEncounterI encounter = null;
        PatientContextI context = null;
        // The portal context is consulted only while the clinical link is intact; selectNewPatient
        // breaks it so that list entries are matched by encounter ID alone.
        if (!viewHelper.getHPPContext().isClinicalLinkBroken()) {
            context = viewHelper.getCurrentPatientContext();
        }
        // set current encounter ID from extended context
        encounter = viewHelper.getCurrentPatientEncounter();

        // A portal encounter overrides the current encounter; the session value is used only when
        // neither gives an ID.
        if (encounter != null) {
            viewHelper.currentEncounterID = encounter.getEncounterIdentifier();

        }
        if (viewHelper.currentEncounterID == null || viewHelper.currentEncounterID.equals("")) {
            if (viewHelper.getSessionValue(viewHelper.CURRENT_ENCOUNTERID_SESSION_NAME) != null) {
                viewHelper.currentEncounterID = (String) viewHelper.getSessionValue(viewHelper.CURRENT_ENCOUNTERID_SESSION_NAME);

            }
        }

        String internalAcctNum = "";
        if (context != null) {
            // The internal account number must equal a row's encounter ID for a context match
            // below; a missing item becomes an empty string.
            internalAcctNum = context.getItemValue("patient.id.[mckhboc.com]internalaccountnumber."
                    + context.getSuffix());
            if (internalAcctNum == null) {
                internalAcctNum = "";
            }
        }
        if (patientList.size() == 0) {

            return "<tr colspan='2'><td>List is empty</td></tr>";

        }
        for (int i = 0; i < patientList.size(); i++) {
            BillingNotesPatient patient = (BillingNotesPatient) patientList.get(i);

            ArrayList codeList = BDO_.getBillingCode(viewHelper.getAllowedUserArray(true, true),
                    viewHelper.selectedUser, pDate, null, patient.getEncounterID(), patient.getPatientID(),
                    patient.getFacility());

            strB.append("<tr>");

            try {
                boolean selected = false;
                // A row is selected when its encounter ID matches the current one ignoring case,
                // or when it matches the context's patient ID and facility, the internal account
                // number, and the MRN either exactly or as a suffix (for example a row MRN
                // "000123" matches a context MRN "123").
                if (viewHelper.currentEncounterID != null
                        && patient.getEncounterID() != null
                        && viewHelper.currentEncounterID.equalsIgnoreCase(patient.getEncounterID())) {
                    selected = true;
                } else if (context != null
                        && patient.getMRN() != null
                        && patient.getPatientID() != null
                        && patient.getEncounterID() != null
                        && patient.getFacility() != null
                        && ((context.getMRN().equals(patient.getMRN())) || patient.getMRN().endsWith(context.getMRN()))
                        && (context.getPatientId().equals(patient.getPatientID()))
                        && context.getFacility().equals(patient.getFacility())
                        && internalAcctNum.equals(patient.getEncounterID())) {
                    selected = true;
                }
                // selected patient status
                if (selected) {
                    viewHelper.currentEncounterID = patient.getEncounterID();
                    ADD_BILLING_CODE_TEXT = ADD_BILLING_CODE_IMAGES;
                    mPatient = patient;
                    patient.setBillingNotesCodes(getCurrentPatientBillingCodes(pDate));
                    // In the add modes mCodeList already holds the new row plus existing charges,
                    // so it is replaced only when empty; in every other mode the selected
                    // patient's stored charges become mCodeList.
                    if (viewHelper.MODE != null
                            && (viewHelper.MODE.equals("addDefaultCodes") || viewHelper.MODE.equals("addCodes"))) {
                        if (mCodeList == null || mCodeList.size() == 0) {
                            mCodeList = patient.getBillingNotesCodes();
                        }
                    } else {
                        mCodeList = patient.getBillingNotesCodes();
                    }

                    numberOfCodes = mCodeList.size();
                    selectedPatient = patient.getPatientName();
                    String dob = HPPPortletUtils.formatDate(patient.getPatientDOB());
                    boolean recorded = false;
                    // One charge in "recorded" status is enough to show the read-only notice.
                    if (mCodeList != null && mCodeList.size() > 0) {
                        for (int m = 0; m < mCodeList.size(); m++) {
                            BillingNotesCodes code = (BillingNotesCodes) mCodeList.get(m);
                            if (code != null && code.getStatus() != null
                                    && code.getStatus().equals("recorded")) {
                                recorded = true;
                                break;
                            }

                        }

                    }

                    if (!recorded) {

                        CANNOT_ADD_BILLING_CODE = "";

                    } else {

                        CANNOT_ADD_BILLING_CODE = "If a charge has been recorded, it displays as read-only and you will be unable to edit that charge. If you need to edit a recorded charge, uncheck that charge\u2019s recorded setting on the Review Charges tab. ";

                    }
                    // A 10-character formatted date is split as two-digit month at 0-1, day at 3-4
                    // and year from 6, matching the month/day/year form addNewPatient builds.
                    if (dob.length() == 10) {
                        birthMonth = dob.substring(0, 2);
                        birthDay = dob.substring(3, 5);
                        birthYear = dob.substring(6);
                    }

                    strB.append("<td class=\"mck-ptLit\">");
                    strB.append("<input type=\"hidden\" name=\"" + viewHelper.getNamespace()
                            + "selectedPatientName\" value=\"" + escapeHtml(patient.getPatientName()) + "\">");
                    // The select link passes owner, patient ID, encounter ID, formatted billing
                    // date and facility joined by colons.
                    strB.append("<a href=\"javascript:"
                            + viewHelper.getNamespace() + "_selectPatient('" + patient.getOwner() + ":"
                            + patient.getPatientID() + ":" + patient.getEncounterID() + ":"
                            + HPPPortletUtils.formatDate(patient.getBillingDate()) + ":" + patient.getFacility() + "')\">");
                    strB.append(escapeHtml(patient.getLastName()) + ", " + escapeHtml(patient.getFirstName()) + " "
                            + escapeHtml(patient.getMiddleName() == null ? "" : patient.getMiddleName()));
                    // Patients without a patient ID, such as those created by addNewPatient, get a
                    // "*" after their birth date.
                    if (patient.getPatientID() != null) {
                        strB.append(" (" + HPPPortletUtils.formatDate(patient.getPatientDOB()) + ")</a>");
                    } else {
                        strB.append(" (" + HPPPortletUtils.formatDate(patient.getPatientDOB()) + ")*</a>");
                    }
                    strB.append("</td>");
                } else {
                    strB.append("<td>");
                    strB.append("<a href=\"javascript:" + viewHelper.getNamespace()
                            + "_selectPatient('" + patient.getOwner() + ":" + patient.getPatientID() + ":"
                            + patient.getEncounterID() + ":"
                            + HPPPortletUtils.formatDate(patient.getBillingDate()) + ":" + patient.getFacility()
                            + "')\">");

                    strB.append(escapeHtml(patient.getLastName()) + ", " + escapeHtml(patient.getFirstName()) + " "
                            + escapeHtml(patient.getMiddleName() == null ? "" : patient.getMiddleName()));

                    if (patient.getPatientID() != null) {
                        strB.append("<span class=mck-bnPtDate> (" + HPPPortletUtils.formatDate(patient.getPatientDOB())
                                + ")</span></a>");
                    } else {
                        strB.append("<span class=mck-bnPtDate> (" + HPPPortletUtils.formatDate(patient.getPatientDOB())
                                + ")*</span></a>");
                    }
                    strB.append("</td>");

                }
            } catch (Exception ex) {
                strB.append("<td>");
                strB.append("<a href=\"javascript:" + viewHelper.getNamespace()
                        + "_selectPatient('" + patient.getOwner() + ":" + patient.getPatientID() + ":" + patient.getEncounterID()
                        + ":" + HPPPortletUtils.formatDate(patient.getBillingDate()) + ":" + patient.getFacility() + "')\">");
                strB.append(escapeHtml(patient.getLastName()) + ", " + escapeHtml(patient.getFirstName()) + " "
                        + escapeHtml(patient.getMiddleName() == null ? "" : patient.getMiddleName()));

                if (patient.getPatientID() != null) {
                    strB.append("<span class=mck-bnPtDate> (" + HPPPortletUtils.formatDate(patient.getPatientDOB())
                            + ")</span></a>");

                } else {
                    strB.append("<span class=mck-bnPtDate> (" + HPPPortletUtils.formatDate(patient.getPatientDOB())
                            + ")*</span></a>");
                }

                strB.append("</td>");

                String msg = "AttributeNotSupportedException or MethodNotSupportedException has been caught in BillingCodeModuleView getBillingPatientList() "
                        + ex.getLocalizedMessage();
                mLogger.log(Level.SEVERE, msg, ex);
            }

            strB.append("<td align=right>");
            // The icons use the charges fetched for every row at the top of the loop, so each
            // patient costs one BDO_.getBillingCode call.
            if (codeList != null && codeList.size() > 0) {

                boolean review = false;
                for (int k = 0; k < codeList.size(); k++) {

                    BillingNotesCodes code = (BillingNotesCodes) codeList.get(k);
                    if ((code.getStatus() != null) && (code.getStatus().equals("review"))) {
                        review = true;
                        break;
                    }

                }

                if (review) {
                    strB.append("<img src=\"/portal/images/nortafen/general/bn_review_flag.gif\" alt=\"This patient has charges that need to be reviewed.\" width=\"12\" heigh=\"11\" border=\"0\">");
                }
                strB.append("<img src=\"/portal/images/nortafen/general/bn_charges_exist.gif\" alt=\"This patient has charges entered.\" width=\"11\" heigh=\"11\" border=\"0\">");
            }
            
            // The delete link passes owner, patient ID, encounter ID and billing date; unlike the
            // select link, it passes no facility.
            strB.append("<a href=\"javascript:"
                    + viewHelper.getNamespace() + "_deletePatient('" + patient.getOwner() + ":"
                    + patient.getPatientID() + ":" + patient.getEncounterID() + ":"
                    + HPPPortletUtils.formatDate(patient.getBillingDate())
                    + "')\">");
            strB.append("<img src=\"/portal/images/nortafen/buttons/bn_delete_x.gif\" alt=\"Delete this patient.\" width=\"16\" height=\"11\" title=\"Click this button to delete this patient from the list for this post date.\" border=0></a>");

            strB.append("</td>");

            strB.append("</tr>");
        }

        return strB.toString();
    }

    /**
     * Builds the charge table from the list: one HTML string per cell for each charge, renderers
     * for the referring-doctor and service-date columns, the sort column and direction kept in the
     * session, then the PortalHtmlTable itself. Any exception is logged and leaves
     * billingNotesTable as it was.
     */
    private void prepareHtmlTable(ArrayList bcList) {
        try {
            if (bcList != null && bcList.size() > 0) {
                BillingNotesCodes[] bcodes = new BillingNotesCodes[0];
                bcodes = (BillingNotesCodes[]) bcList.toArray(bcodes);

                if (bcodes != null && bcodes.length > 0) {
                    BeanTableModel tableModel = new BeanTableModel(bcodes);

                    Boolean[] checked = new Boolean[bcodes.length];
                    String[] servCodes = new String[bcodes.length];
                    String[] servProv = new String[bcodes.length];
                    String[] dxCodes = new String[bcodes.length];
                    String[] notes = new String[bcodes.length];
                    Date[] postDates = new Date[bcodes.length];
                    String[] lastUpdateBy = new String[bcodes.length];

                    Arrays.fill(checked, Boolean.FALSE);
                    ArrayList flagList = new ArrayList();
                    ArrayList recoredList = new ArrayList();
                    PortalColumnModel columnModel = getColumnModel();
                    // Selection, code, diagnosis, referring-doctor and note columns get plain
                    // headers, so only the remaining columns are sortable.
                    for (int i = 0; i < columnModel.getColumnCount(); i++) {
                        String column_id = (String) columnModel.getColumn(i).getIdentifier();
                        if (column_id.equals("servCode") || column_id.equals("dxCode")
                                || column_id.equals("notes") || column_id.equals("referringDoctor")
                                || column_id.equals("selected")) {
                            columnModel.getColumn(i).setHeaderRenderer(
                                    new NonSortHeaderRenderer());
                        }
                    }
                    // use selected charge's user as service provider
                    for (int i = 0; i < bcodes.length; i++) {
                        String disabled = "";
                        // Recorded charges render with every input disabled, no change-provider
                        // link and no code search, and their row index goes into the disabled list
                        // used by the renderers below.
                        if (bcodes[i].getStatus() != null
                                && bcodes[i].getStatus().equals("recorded")) {
                            disabled = "disabled";

                            recoredList.add(String.valueOf(i));
                        }
                        postDates[i] = bcodes[i].getBillingDate();
                        String pDate = HPPPortletUtils.formatDate(postDates[i]);

                        String proc = bcodes[i].getProc();
                        if (proc == null) {
                            proc = "";
                        }

                        String pxInfo = bcodes[i].getPxInfo();

                        if (pxInfo == null) {
                            pxInfo = "";
                        }
                        StringBuffer strB = new StringBuffer();
                        String no_charge_disable = "";
                        if (disabled.equalsIgnoreCase("disabled")) {
                            no_charge_disable = "disabled";
                        }

                        // A "No Charge" procedure disables the modifier, auxiliary and diagnosis
                        // fields and the search links, but leaves the procedure and note fields
                        // editable.
                        if (proc != null && proc.trim().equals("No Charge")) {
                            no_charge_disable = "disabled";
                        }
                        // The provider label holds the owner's full name; its ID ends with the row
                        // index so the change-provider script can address row i.
                        strB.append("<label title=\""
                                + viewHelper.getFullUserName(bcodes[i].getOwner())
                                + "\" id='"
                                + viewHelper.getNamespace()
                                + "_tableServProdLabel" + i + "'>"
                                + viewHelper.getFullUserName(bcodes[i].getOwner()) + "</label>");
                        if (!disabled.equalsIgnoreCase("disabled")) {
                            strB.append(
                                    "\n <a href='javascript:" + viewHelper.getNamespace()
                                    + "_changeProvider("
                                    + i + ")'>Change Provider</a>");
                        }
                        servProv[i] = strB.toString();
                        strB = new StringBuffer();
                        strB.append("<div class=insideTable>");
                        strB.append("<table border=\"0\" class=mck-bnInsideTable><tr><td><b>Code:</td>");
                        // The procedure input shows code and description together, for example
                        // proc "A" and info "B" give "A B".
                        strB.append(
                                "<td colspan=2 align=right></b><input type='text' name='" + viewHelper.getNamespace() + "proc" + i + "' id='"
                                + viewHelper.getNamespace() + "proc" + i + "' maxlength='25' size='12' value=\""
                                + escapeHtml(proc.trim() + " " + pxInfo.trim()) + "\"" + " " + disabled + " "
                                + "onChange=\"javscript:checkNoCharge(" + i + ")\" >");

                        if (!disabled.equals("disabled") && !no_charge_disable.equals("disabled")) {
                            strB.append("<a href=\"javascript:"
                                    + viewHelper.getNamespace() + "_openNewPxWindow('" + i + "')\">");
                            strB.append("<img src=\"/portal/images/nortafen/general/gen_search_icon.gif\" align=\"absmiddle\" border=\"0\"></a>");
                        }

                        strB.append("</td>");
                        strB.append("</tr><tr><td>Mod: </td>");
                        strB.append("<td align=left><input type='text' name='" + viewHelper.getNamespace() + "procmod" + i + "' id='"
                                + viewHelper.getNamespace() + "procmod" + i + "' size='2' maxlength='2' value=\""
                                + escapeHtml(bcodes[i].getProcMod()) + "\" " + no_charge_disable + ">"
                                + "</td>");
                        boolean foundSelected = false;
                        // The auxiliary select is shown only when auxiliary modifiers are enabled
                        // and configured; a blank option comes first.
                        if (viewHelper.useAuxMods && viewHelper.auxModCodes != null && viewHelper.auxModCodes.length > 0) {
                            int auxLength = viewHelper.auxModCodes.length;
                            strB.append("<td align=right>Aux:" + "<select name='" + viewHelper.getNamespace()
                                    + "auxSelection" + i + "' id='" + viewHelper.getNamespace() + "auxSelection" + i
                                    + "' " + no_charge_disable + ">");
                            String selected = "";
                            strB.append("<option value=''>&nbsp;</option>");
                            for (int n = 0; n < auxLength; n++) {
                                if (bcodes[i].getAuxiliary() != null && viewHelper.auxModCodes[n].equals(bcodes[i].getAuxiliary())) {
                                    selected = "selected";
                                    foundSelected = true;
                                } else {
                                    selected = "";
                                }
                                strB.append("<option value='" + viewHelper.auxModCodes[n] + "' "
                                        + selected + ">" + viewHelper.auxModCodes[n]
                                        + "</option>");
                            }
                            // A stored auxiliary value missing from the configured list is added
                            // as an extra selected option, so saving the row keeps it.
                            if (bcodes[i].getAuxiliary() != null && !bcodes[i].getAuxiliary().trim().equals("") && !foundSelected) {
                                //if the auxiliary value does not match anything in the list, this will show the value if it exists.
                                strB.append("<option value='" + escapeHtml(bcodes[i].getAuxiliary()) + "' selected>" + escapeHtml(bcodes[i].getAuxiliary())
                                        + "</option>");
                            }

                            strB.append("</select></td>");
                        } else {
                            strB.append("<td align=right>&nbsp</td>");
                        }
                        strB.append("</tr></table></div>");
                        servCodes[i] = strB.toString();
                        strB = new StringBuffer();
                        strB.append("<textarea name='" + viewHelper.getNamespace()
                                + "dxCode" + i + "' id='" + viewHelper.getNamespace() + "dxCode" + i
                                + "' cols=20 rows=3 wrap=\"VIRTUAL\" " + no_charge_disable + ">");
                        // The diagnosis text area holds codes and descriptions joined with
                        // newlines by getCodeDesc.
                        strB.append(escapeHtml(HPPPortletUtils.getCodeDesc(bcodes[i].getDX(), bcodes[i].getDxInfo(), "\n"))
                                + "</textarea>");

                        if (!disabled.equals("disabled") && !no_charge_disable.equals("disabled")) {
                            strB.append("<a href=\"javascript:"
                                    + viewHelper.getNamespace() + "_openNewDxWindow('" + i + "')\">");
                            strB.append("<img src=\"/portal/images/nortafen/general/gen_search_icon.gif\" align=\"absmiddle\" border=\"0\"></a>");
                        }
                        dxCodes[i] = strB.toString();

                        strB = new StringBuffer();
                        // The note stays editable for "No Charge" rows and is disabled only for
                        // recorded charges.
                        strB.append("<textarea name=" + viewHelper.getNamespace() + "note" + i + " cols=\"" + widthOfNote + "\" rows=\"" + lineOfNote + "\" wrap=\"VIRTUAL\" " + disabled + ">" + escapeHtml(bcodes[i].getNote()) + "</textarea>");
                        // Hidden fields carry row i's post date, order, status and provider, plus
                        // "_backup" copies of each editable value, which gives the page the
                        // original values to compare edits against; valueChanged starts empty.
                        strB.append("<input type=hidden name=" + viewHelper.getNamespace() + "postDate" + i + " value=\"" + escapeHtml(pDate) + "\">");
                        strB.append("<input type=hidden name=" + viewHelper.getNamespace() + "order" + i + " value=\"" + bcodes[i].getOrder() + "\">");
                        strB.append("<input type=hidden name=" + viewHelper.getNamespace() + "status" + i + " value=\"" + escapeHtml(bcodes[i].getStatus()) + "\">");
                        strB.append("<input type=hidden name=" + viewHelper.getNamespace() + "servProv" + i + " value=\"" + escapeHtml(bcodes[i].getOwner()) + "\">");
                        String temp = bcodes[i].getServiceDateInString();
                        strB.append("<input type=hidden name=" + viewHelper.getNamespace() + "servDate_backup" + i + " value=\"" + escapeHtml(temp) + "\">");
                        strB.append("<input type=hidden name=" + viewHelper.getNamespace() + "servProv_backup" + i + " value=\"" + escapeHtml(bcodes[i].getOwner()) + "\">");
                        strB.append("<input type=hidden name=" + viewHelper.getNamespace() + "proc_backup" + i + " value=\"" + escapeHtml(proc.trim() + " " + pxInfo.trim()) + "\" >");
                        strB.append("<input type=hidden name=" + viewHelper.getNamespace() + "procmod_backup" + i + " value=\"" + escapeHtml(bcodes[i].getProcMod()) + "\" >");
                        strB.append("<input type=hidden name=" + viewHelper.getNamespace() + "auxSelection_backup" + i + " value=\"" + escapeHtml(bcodes[i].getAuxiliary()) + "\">");
                        strB.append("<input type=hidden name=" + viewHelper.getNamespace() + "dxCode_backup" + i + " value=\"" + escapeHtml(HPPPortletUtils.getCodeDesc(bcodes[i].getDX(), bcodes[i].getDxInfo(), "\n")) + "\">");
                        temp = bcodes[i].getReferringDoctor();

                        strB.append("<input type=hidden name=" + viewHelper.getNamespace() + "referPhys_backup" + i + " value=\"" + escapeHtml(temp) + "\">");
                        strB.append("<input type=hidden name=" + viewHelper.getNamespace() + "note_backup" + i + " value=\"" + escapeHtml(bcodes[i].getNote()) + "\">");
                        strB.append("<input type=hidden name=" + viewHelper.getNamespace() + "valueChanged" + i + " value=\"\">");

                        notes[i] = strB.toString();
                        // Review-status rows are collected so the service-date column can show a
                        // flag image next to them.
                        if (bcodes[i].getStatus() != null && bcodes[i].getStatus().equals("review")) {
                            flagList.add(String.valueOf(i));

                        }

                        // The last-edit cell is the editor's full name, followed on a new line by
                        // the edit date when both exist.
                        if (bcodes[i].getLastUpdateBy() != null) {
                            lastUpdateBy[i] = viewHelper.getFullUserName(bcodes[i].getLastUpdateBy());
                        }
                        if (lastUpdateBy[i] != null && bcodes[i].getLastUpdateDateInString() != null) {
                            lastUpdateBy[i] = lastUpdateBy[i] + "\n" + bcodes[i].getLastUpdateDateInString();
                        }
                        // Indexes accumulate on this instance, so each call to prepareHtmlTable
                        // adds another run of indexes.
                        vOrders.add(String.valueOf(i));

                    }

                    InputRenderer renderer = new InputRenderer("text");
                    renderer.setSize(10);
                    renderer.setFieldName("referPhys");
                    if (recoredList != null && recoredList.size() > 0) {
                        renderer.setDisabledList(recoredList);
                    }
                    // Index 5 is the referring-doctor column and index 1 the service-date column
                    // in getColumnModel's order; changing that order changes which columns these
                    // renderers apply to.
                    columnModel.getColumn(5).setCellRenderer(renderer);
                    renderer = new InputRenderer("text");
                    renderer.setSize(10);
                    renderer.setFieldName("servDate");
                    if (flagList != null && flagList.size() > 0) {// following section is used to add flag image in date portion.
                        renderer.setImageIndex(flagList);
                        renderer.setImageColumn(1);
                        renderer.setAttachedImage("&nbsp;<img src=\"/portal/images/nortafen/general/bn_review_flag.gif\" alt=\"review flag\" width=\"12\" heigh=\"11\" border=\"0\">");
                        reviewIndexesStr = "*";
                        for (int i = 0; i < flagList.size(); i++) {
                            reviewIndexesStr = reviewIndexesStr + flagList.get(i) + "*";
                        }

                    }
                    if (recoredList != null && recoredList.size() > 0) {
                        renderer.setDisabledList(recoredList);
                    }
                    columnModel.getColumn(1).setCellRenderer(renderer);
                    // Sorting applies only when no new row was just added. A newly clicked column
                    // that was also the last sorted one flips direction; for example a stored
                    // option "Ascending" sorts ascending and stores "Descending" for the next
                    // click.
                    if (!isNewCode) {
                        String sortColumnParm = (String) viewHelper.getSessionValue(viewHelper.NEW_SORT_COLUMN);
                        if (sortColumnParm != null && !sortColumnParm.equals("")) {

                            int newSortColumn = Integer.parseInt(sortColumnParm);
                            // Column numbers past the column count are ignored, but the value is
                            // still stored as the sort column.
                            if (newSortColumn < columnModel.getColumnCount()) {
                                columnModel.setSortColumn(newSortColumn);
                            }
                            if (viewHelper.getSessionValue(viewHelper.SORT_COLUMN) != null && ((String) viewHelper.getSessionValue(viewHelper.SORT_COLUMN)).equals(sortColumnParm)) {
                                String sortOption = "Ascending";
                                if (viewHelper.getSessionValue(viewHelper.SORT_OPTION) != null) {
                                    sortOption = (String) viewHelper.getSessionValue(viewHelper.SORT_OPTION);
                                }
                                if (sortOption.equals("Ascending")) {
                                    columnModel.setAscending(true);
                                    viewHelper.putSessionValue(viewHelper.SORT_OPTION, "Descending");
                                } else if (sortOption.equals("Descending")) {
                                    columnModel.setAscending(false);
                                    viewHelper.putSessionValue(viewHelper.SORT_OPTION, "Ascending");
                                }
                            }

                            viewHelper.putSessionValue(viewHelper.SORT_COLUMN, sortColumnParm);
                            viewHelper.removeSessionValue(viewHelper.NEW_SORT_COLUMN);
                        } else if (viewHelper.getSessionValue(viewHelper.SORT_COLUMN) != null) {
                            sortColumnParm = (String) viewHelper.getSessionValue(viewHelper.SORT_COLUMN);

                            int newSortColumn = Integer.parseInt(sortColumnParm);
                            if (newSortColumn < columnModel.getColumnCount()) {
                                columnModel.setSortColumn(newSortColumn);
                            }
                            String sortOption = "Ascending";
                            if (viewHelper.getSessionValue(viewHelper.SORT_OPTION) != null) {
                                sortOption = (String) viewHelper.getSessionValue(viewHelper.SORT_OPTION);
                            }
                            if (sortOption.equals("Ascending")) {
                                columnModel.setAscending(false);
                            } else if (sortOption.equals("Descending")) {
                                columnModel.setAscending(true);
                            }

                        }
                    } else {
                        // After adding a row, the saved sort is cleared so the new row stays on
                        // top at index 0.
                        viewHelper.removeSessionValue(viewHelper.NEW_SORT_COLUMN);
                        viewHelper.removeSessionValue(viewHelper.SORT_COLUMN);
                    }
                    // Only these seven columns are supplied as arrays; serviceDate and
                    // referringDoctor are left to the bean model built from the charges.
                    tableModel.addColumn("selected", checked);
                    tableModel.addColumn("postDate", postDates);
                    tableModel.addColumn("servProv", servProv);
                    tableModel.addColumn("servCode", servCodes);
                    tableModel.addColumn("dxCode", dxCodes);
                    tableModel.addColumn("notes", notes);
                    tableModel.addColumn("lastEdit", lastUpdateBy);
                    columnModel.setModelIndexes(tableModel);
                    ((LinkRenderer) columnModel.getHeaderRenderer()).setClass("nav");
                    billingNotesTable = new PortalHtmlTable(tableModel, columnModel);
                    billingNotesTable.setNamespace(viewHelper.getNamespace());

                    billingNotesTable.setID("chargeTable");
                    billingNotesTable.setCellPadding("0");
                    billingNotesTable.setCellSpacing("0");
                    billingNotesTable.setBorder("0");
                    // When the list belongs to another provider, a bold red notice row spanning
                    // all columns is added above the charges before the table is built.
                    if (viewHelper.selectedUser.equals(viewHelper.userId)) {
                        billingNotesTable.build();
                    } else {
                        String msg = "The patient list and charges displayed below are being accessed from another provider's patient list.";
                        String style = "{font:bold;color:#FFFFFF; background-color:#FF0000;}";
                        billingNotesTable.addElement("<tr><td colspan=" + columnModel.getColumnCount()
                                + " style='" + style + "'>"
                                + msg + "</td></tr>");
                        billingNotesTable.build();
                    }

                }

            }

        } catch (Exception ex) {
            String msg = "Exception has been caught in prepareHtmlTable() of BillingNotesCreate "
                    + ex.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, ex);
        }

    }

    /**
     * Returns the built table, or an empty table tag with the same ID when prepareHtmlTable has
     * not built one.
     */
    public Object getBillingNotesTable() {
        Object obj = "<table id=chargeTable></table>";
        if (billingNotesTable != null) {
            obj = billingNotesTable;
        }
        return obj;
    }// end method getBillingNotesTable

    public Vector getOrders() {
        return vOrders;
    }

    private int[] getIndex() {
        // Reads the BILLING_NOTES_INDEX session value, which must be an int array or be absent.
        return (int[]) viewHelper.getSessionValue(viewHelper.BILLING_NOTES_INDEX);
    }// end getIndex()

    /**
     * Replaces the five HTML-special characters with entities; for example a<b & "c" becomes
     * a&lt;b &amp; &quot;c&quot;. Because of String.valueOf, a null value renders as the text
     * "null".
     */
    private static String escapeHtml(Object value) {
        String text = String.valueOf(value);
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&#39;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Defines the nine columns in a fixed order; prepareHtmlTable's renderers use indexes 1 and 5,
     * and stored sort column numbers index into this same order.
     */
    private PortalColumnModel getColumnModel() {
        PortalColumnModel columnModel = new PortalColumnModel();
        columnModel.addColumn("selected", "&nbsp;", null);
        columnModel.addColumn("serviceDate", "Service Date", null);
        columnModel.addColumn("servProv", "Service Provider", null);
        columnModel.addColumn("servCode", "Service Code", null);
        columnModel.addColumn("dxCode", "Diagnosis", null);
        columnModel.addColumn("referringDoctor", "Referring MD", null);
        columnModel.addColumn("notes", "Note", null);
        columnModel.addColumn("lastEdit", "Last Edited", null);
        columnModel.addColumn("postDate", "Post Date", null);
        return columnModel;

    }// end private method getColumn Model.
}
