/*
 * Builds the HTML for a billing-notes screen: a per-user, per-post-date list of patients and an
 * editable table of billing code rows for the selected encounter. initializeCreate is the
 * per-request entry point. It caches session values and preferences, may fill an empty patient
 * list from the portal's encounters, then runs the action named by cView.MODE: add patients, add
 * rows, save, delete or clear. Afterwards getBillingPatientList rebuilds the list and, for the
 * patient it highlights, fills formattedBillingCodes through getCurrentPatientBillingCodes and
 * formatBillingCodes; initializeCreate then copies the result into billingCodeString. Every form
 * input name ends with the code's order number, so each row's fields post together.
 */
package com.nortafen.hef.portal.billingcode;

import com.nortafen.hef.html.HtmlTableColumn;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.portal.HPPModuleUtils;
import com.nortafen.hef.portal.HPPPatient;
import com.nortafen.hef.portal.HPPPatientI;
import com.nortafen.hef.portal.preferences.PreferencesI;

import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class is used to create/search billing code
 * 
 * 
 */

public class BillingCodeCreateView extends BillingCodeModule {
    /**
     * Creates an instance with no controller; the button markup keeps its empty defaults and
     * vOrders stays null, and initializeCreate does nothing while cView is unset.
     */
    public BillingCodeCreateView() {
    }

    /**
     * The two buttons call JavaScript functions prefixed with the controller's namespace.
     * ADD_BILLING_CODE_TEXT starts as the same markup. Later it is blanked when the patient list
     * is empty or a new patient is being created, and replaced by CANNOT_ADD_BILLING_CODE for a
     * recorded patient.
     */
    public BillingCodeCreateView(final BillingCodeModuleViewController view) {
        super(view);
        this.ADD_BILLING_CODE_IMAGES = "<input type=\"button\" name=\"addDefault\" value=\"add row with defaults\" alt=\"Add default billing code.\" onClick=\"javascript:" + view.getNameSpace() + "_addDefaultCodeRow()\">&nbsp;" + "<input type=\"button\" name=\"addCode\" value=\"add row\" alt=\"Add billing code.\" onClick=\"javascript:" + view.getNameSpace() + "_addBillingCodeRow()\">&nbsp;";
        this.ADD_BILLING_CODE_TEXT = this.ADD_BILLING_CODE_IMAGES;
        this.vOrders = new Vector();
    }

    /**
     * Runs the whole request cycle in a fixed order: cache session state, resolve options, sync
     * the selection, load the current codes, perform the MODE action, then rebuild the patient
     * list and code table. The action must come before the rebuild so the page shows its effect.
     */
    public void initializeCreate() {
    	if(this.cView != null){
        // These cached fields are what selectPatient and addBillingPatient later read as session,
        // so they must be set before either runs.
        request = getRequest();
        response = getResponse();
        session = getSession();
        // The session key is namespaced. The bean property is read only on the first request that
        // finds nothing in the session; later requests reuse the stored value.
        BN_CLASS_ID = (String) session.getAttribute(getNamespace() + "BNClassid");
        if (BN_CLASS_ID == null) {
            BN_CLASS_ID = cView.getBean().getProperty("BN_CLASS_ID");
            session.setAttribute(getNamespace() + "BNClassid", BN_CLASS_ID);
        }
        String username = null;
        PatientContextI context = cView.getCurrentPatientContext();
        String dob = null;
        if (context != null) {
            dob = context.getItemValue("patient.co.datetimeofbirth");
        }

        // Without a context or MRN the location is blanked. With an MRN but no current encounter,
        // the value left from an earlier request is kept.
        if (context == null || context.getMRN() == null) {
            patientLocation = "";
        } else {
            if (cView.getCurrentPatientEncounter() != null) {
                patientLocation = cView.getCurrentPatientEncounter().getRoomBed();
            }
        }
        // Decision for auto-filling the list. "checked" with postDate equal to today gives true. A
        // null or blank preference gives false. Any other value, or "checked" on another date,
        // falls to setting.getFillPatient() plus the same today check.
        boolean fillPatient = false;
        if (cView.fillPatientChecked != null && cView.fillPatientChecked.equals("checked") && cView.postDate.equals(HPPModuleUtils.getCurrentDate())) { //if the preference is check        	
            fillPatient = true;
        } else if (cView.fillPatientChecked == null || cView.fillPatientChecked.trim().equals("")) { //when preference undefined
            fillPatient = false;
        } else if (cView.setting != null && cView.setting.getFillPatient() && cView.postDate.equals(HPPModuleUtils.getCurrentDate())) {
            fillPatient = true;
        }
        
        // Runs after the chain and can still turn fillPatient on. For example, with
        // fillPatientChecked "" the chain yields false, but setting null, aSetting fill enabled
        // and postDate today make it true here.
        if (cView.setting == null && cView.aSetting != null && cView.aSetting.getFillPatient() && cView.postDate.equals(HPPModuleUtils.getCurrentDate())) {
            fillPatient = true;
        }
        if (fillPatient) {
            // The list is built and stored only when the user has no patients for this post date
            // yet. The string it returns is later replaced by getBillingPatientList, so the stored
            // rows are what matters.
            ArrayList patientList = BDO_.getPatientData(HPPModuleUtils.getUserName(getSession()), moduleID, cView.postDate);
            if (patientList.size() == 0) { // if nobody is here yet
                this.patientListString = createBillingPatientList();
            }
        }

        String systemId = null;
        username = HPPModuleUtils.getUserName(getSession());

        // The context suffix selects which system's user id the HPP context looks up below.
        if (getCurrentPatientContext() != null) {
            systemId = getCurrentPatientContext().getSuffix();
        }

        // Resolution order: keep a non-blank value, else take the namespaced session copy, else
        // ask the HPP context. A successful lookup is written back to the session for later
        // requests. A failure is only logged and leaves the field as it was.
        if (SYSTEM_USER_ID == null || SYSTEM_USER_ID.equals("")) {
            this.SYSTEM_USER_ID = (String) session.getAttribute(getNamespace() + "SYSTEM_USER_ID");
        }

        try {
            if (systemId != null && (SYSTEM_USER_ID == null || SYSTEM_USER_ID.equals(""))) {
                this.SYSTEM_USER_ID = cView.getHPPContext().getUserId(systemId);

                if (this.SYSTEM_USER_ID != null) {
                    session.setAttribute(getNamespace() + "SYSTEM_USER_ID", SYSTEM_USER_ID);
                }
            }
        } catch (Exception ex) {
            mLogger.log(Level.SEVERE, "BillingCodeCreateView initializeCreate() has exception when getting system user id");
        }

        // A null or blank MODE counts as a select, so a plain page load also clears the stored
        // encounter selection. The null test comes before trim(), so trim() never runs on null.
        if ((cView.MODE != null && cView.MODE.equals(BILLING_NOTES_SELECT_PATIENT)) || (cView.MODE == null) || (cView.MODE.trim().equals(""))) {
            selectPatient();
        }

        // Loads currentCodes before the action. addDefaultCodesView and addBillingCodesView test
        // it to decide whether the header row has already been emitted.
        getCurrentPatientBillingCodes(cView.postDate);

        PreferencesI p = cView.prefI;
        BillingCodeModuleViewController hbmv = cView;
        // Note size comes from the user preference first (defaults "2" lines, "25" characters). A
        // non-blank value in cView.setting overrides it. The value is kept untrimmed and becomes
        // the textarea rows and cols in formatBillingCodes.
        lineOfNote = p.getValue("note_line_number", "2");

        PreferencesI p1 = cView.prefI;
        BillingCodeModuleViewController hbmv1 = cView;
        widthOfNote = p1.getValue("note_character_width", "25");

        if ((cView.setting != null) && (cView.setting.getNoteLine() != null)) {
            if (!cView.setting.getNoteLine().trim().equals("")) {
                lineOfNote = cView.setting.getNoteLine();
            }
        }

        if ((cView.setting != null) && (cView.setting.getNoteCharWidth() != null)) {
            if (!cView.setting.getNoteCharWidth().trim().equals("")) {
                widthOfNote = cView.setting.getNoteCharWidth();
            }
        }

        // Only the first matching MODE runs. The add-row modes first save the posted rows and
        // reload currentCodes, so the saved rows render with their stored values and the new row
        // follows them.
        if ((cView.MODE != null) && (cView.MODE.equals(BILLING_NOTES_ADD_PATIENT))) {
            addBillingPatient();
        } else if ((cView.MODE != null) && (cView.MODE.equals(BILLING_NOTES_ADD_PATIENTS))) {
            createBillingPatientList();
        } else if ((cView.MODE != null) && (cView.MODE.equals(BILLING_NOTES_ADD_DEFAULT_CODE))) {
            saveBillingCodes();
            getCurrentPatientBillingCodes(cView.postDate);
            addDefaultCodesView();
        } else if ((cView.MODE != null) && (cView.MODE.equals(BILLING_NOTES_ADD_BILLING_CODE))) {
            saveBillingCodes();
            getCurrentPatientBillingCodes(cView.postDate);
            addBillingCodesView();
        } else if ((cView.MODE != null) && (cView.MODE.equals(BILLING_NOTES_SAVE_BILLING_CODE))) {
            saveBillingCodes();
        } else if ((cView.MODE != null) && (cView.MODE.equals(BILLING_NOTES_CREATE_NEW_PATIENT))) {
            createNewPatient();
        } else if ((cView.MODE != null) && (cView.MODE.equals(BILLING_NOTES_ADD_NEW_PATIENT))) {
            addNewPatient();
        } else if ((cView.MODE != null) && (cView.MODE.equals(BILLING_NOTES_CLEAR_PATIENTS))) {
            clearBillingPatientList(cView.postDate);
        } else if ((cView.MODE != null) && (cView.MODE.equals(BILLING_NOTES_SELECT_NEW_PATIENT))) {
            selectNewPatient();
        } else if ((cView.MODE != null) && (cView.MODE.equals(cView.BILLING_NOTES_DELETE_PATIENT))) {
            // Removes the patient from the list for cView.postDate and deletes that encounter's
            // codes for the same date; nothing is deleted when the session holds no encounter id.
            String eid = (String) cView.getSessionAttribute(cView.ENCOUNTER_ID);
            cView.currentEncounterID = eid;
            String pid = (String) cView.getSessionAttribute(cView.PATIENT_ID);
            if (eid != null) {
                BDO_.deletePatientList(username, moduleID, cView.postDate, eid, false, false);
                BDO_.deleteBillingCode(eid, username, moduleID, cView.postDate); // delete associated billing code from this encounter id.
            }
        } else if ((cView.MODE != null) && (cView.MODE.equals(cView.BILLING_NOTES_DELETE_CODE))) {
            // A single code is deleted only when order, encounter id and post date are all
            // present. The date comes from the session value, not from cView.postDate. The order
            // must be numeric text for Integer.parseInt.
            String eid = (String) cView.getSessionAttribute(cView.ENCOUNTER_ID);
            String pid = (String) cView.getSessionAttribute(cView.PATIENT_ID);
            String order = (String) cView.getSessionAttribute(cView.NOTES_ORDER);
            String pdate = (String) cView.getSessionAttribute(cView.NOTES_POST_DATE);
            if (order != null) {
                if ((eid != null) && (pdate != null)) {
                    BDO_.deleteBillingCode(eid, username, moduleID, pdate, Integer.parseInt(order)); // delete associated billing code from this encounter id.
                }
            }
        }

        // Always rebuilt after the action. It also sets formattedBillingCodes for the highlighted
        // patient and overwrites any list string produced earlier in this request.
        patientListString = getBillingPatientList(cView.postDate);

        //this is for refresh the addDefault and addBilling page.
        cView.getSession().setAttribute("CURRENT_EDIT_VIEW", cView);

        // A null formattedBillingCodes leaves billingCodeString unchanged. addedBillingCodes holds
        // the extra row rendered by an add mode and is appended after the saved rows.
        if (getBillingCodeList() != null)
            billingCodeString = getBillingCodeList();

        if (addedBillingCodes != null)
            billingCodeString = billingCodeString + addedBillingCodes;

        //decide whether to display the Save button
        if ((billingCodeString != null) && (!billingCodeString.trim().equals("")))
            displaySaveImage = true;
        else
            displaySaveImage = false;
    	}
    }

    /**
     * Returns the last string cached by a formatting call; it is null until one runs.
     */
    public String getBillingCodeList() {
        return formattedBillingCodes;
    }

    /**
     * Renders the patient's codes as saved rows, each with a delete link, and caches the result in
     * formattedBillingCodes. A null patient caches "".
     */
    public String getBillingCodeList(final BillingCodePatient billingPatient) {
        if (billingPatient != null) {
            formattedBillingCodes = formatBillingCodes(billingPatient.getBillingCodes(), true);
        } else {
            formattedBillingCodes = "";
        }

        return formattedBillingCodes;
    }

    /**
     * Adds one row prefilled with the controller's default DX and procedure codes, but only when
     * defaultCodeFlag is "true". The new order is the last entry of the session index plus one: an
     * index of {0, 1, 2} gives order 3, and a missing or empty index gives 0.
     */
    public void addDefaultCodesView() {
        int[] index = getIndex();
        BillingCodes bcodes = new BillingCodes();
        ArrayList list = null;
        if ((cView.defaultCodeFlag != null) && (cView.defaultCodeFlag.equals("true"))) {
            bcodes.setDX(cView.defaultDxCode);
            bcodes.setProc(cView.defaultPxCode);
            bcodes.setProcMod("");
            bcodes.setNote("");
            bcodes.setBillingDate(HPPModuleUtils.parse(HPPModuleUtils.getCurrentDate()));
            bcodes.setServiceDate(HPPModuleUtils.getCurrentDate());
            if ((index != null) && (index.length > 0)) {
                bcodes.setOrder(index[index.length - 1] + 1);
            } else
                bcodes.setOrder(0);
            list = new ArrayList();
            list.add(bcodes);
        }

        if (list != null) {
            // addDefault makes formatBillingCodes write an empty proc_backup for the row, so the
            // backup does not hold the prefilled default procedure.
            addDefault = true;
            // Setting initial when saved rows exist suppresses a second header row. Resetting it
            // afterwards lets the next table start with a header again.
            if ((currentCodes != null) && (currentCodes.size() > 0)) {
                initial = true;
            }

            addedBillingCodes = formatBillingCodes(list, false);
            initial = false;
        }
    }

    /**
     * Same row layout as addDefaultCodesView, but every code field is blank and a row is always
     * added. The order again comes from the last session index entry plus one, or 0 when there is
     * none.
     */
    public void addBillingCodesView() {
        int[] index = getIndex();
        BillingCodes bcodes = new BillingCodes();
        ArrayList list = new ArrayList();
        bcodes.setDX("");
        bcodes.setProc("");
        bcodes.setDXMod("");
        bcodes.setDXSev("");
        bcodes.setNote("");
        bcodes.setProcMod("");
        bcodes.setBillingDate(HPPModuleUtils.parse(HPPModuleUtils.getCurrentDate()));
        bcodes.setServiceDate(HPPModuleUtils.getCurrentDate());
        if ((index != null) && (index.length > 0)) {
            bcodes.setOrder(index[index.length - 1] + 1);
        } else
            bcodes.setOrder(0);
        list.add(bcodes);
        if ((currentCodes != null) && (currentCodes.size() > 0)) {
            initial = true;
        }

        addedBillingCodes = formatBillingCodes(list, false);
        initial = false;
    }

    /**
     * Hands the patient to BDO_.addBillingCode, then re-renders the patient's codes into
     * formattedBillingCodes.
     */
    public String addBillingCode(final BillingCodePatient billingPatient) {
        BDO_.addBillingCode(billingPatient);

        return getBillingCodeList(billingPatient);
    }

    /**
     * Deletes one code through BDO_, then re-renders the patient's remaining codes the same way.
     */
    public String deleteBillingCode(final BillingCodePatient billingPatient, final BillingCodes bCode) {
        BDO_.deleteBillingCode(billingPatient, bCode);

        return getBillingCodeList(billingPatient);
    }

    /**
     * Breaking the clinical link makes getBillingPatientList ignore the portal's current patient
     * context. A failure there is logged and the screen still switches to new-patient entry: the
     * inputs are enabled, codes are dropped, the add-row buttons are hidden and the new-patient
     * Save button is shown.
     */
    public void createNewPatient() {
        try {
            this.getView().getHPPContext().breakClinicalLink();
        } catch (Exception ex) {
            mLogger.log(Level.SEVERE, "Exceptions have been caught in BillingCodeCreateView createNewPatient() " + ex.getLocalizedMessage(), ex);
        }

        readonly = "";
        currentCodes = null;
        this.ADD_BILLING_CODE_TEXT = "";
        this.displaySaveImageForNewPatient = true;
    }

    /**
     * Takes the encounter id chosen on the page and breaks the clinical link so that selection,
     * not the portal context, drives highlighting. Only a non-blank id is stored in the session,
     * where getCurrentPatientBillingCodes and getBillingPatientList read it.
     */
    private void selectNewPatient() {
        cView.currentEncounterID = (String) cView.getSessionAttribute(cView.ENCOUNTER_ID);

        try {
            this.getView().getHPPContext().breakClinicalLink();
        } catch (Exception ex) {
            mLogger.log(Level.SEVERE, "Exceptions have been caught in BillingCodeCreateView selectNewPatient() " + ex.getLocalizedMessage(), ex);
        }

        if ((cView.currentEncounterID != null) && (!cView.currentEncounterID.trim().equals(""))) {
            getSession().setAttribute(CURRENT_ENCOUNTERID_SESSION_NAME, cView.currentEncounterID);
        }
    }

    /**
     * this method is invoked when user click on patient link to display billing codes for this patient
     */
    private void selectPatient() {
        // The previous selection is always cleared first, so a select with no usable id leaves
        // nothing selected.
        session.removeAttribute(CURRENT_ENCOUNTERID_SESSION_NAME);
        cView.currentEncounterID = null;

        if ((cView.MODE != null) && (cView.MODE.equals(BILLING_NOTES_SELECT_PATIENT))) {
            String eid = (String) cView.getSessionAttribute(cView.ENCOUNTER_ID);
            if (eid != null) {
                // Only ids containing "#" are kept in the session. These include the ids this
                // class builds as "#" plus a UID for contexts without an encounter. Other ids are
                // matched through the patient context set below.
                if (eid.indexOf("#") > -1) {
                    getSession().setAttribute(CURRENT_ENCOUNTERID_SESSION_NAME, eid);
                }
            }
            String pid = (String) cView.getSessionAttribute(cView.PATIENT_ID);
            String order = (String) cView.getSessionAttribute(cView.NOTES_ORDER);
            String pdate = (String) cView.getSessionAttribute(cView.NOTES_POST_DATE);
            // The stored patient is looked up by owner, module, encounter id and the posted date.
            // Its context data, when present, becomes the current patient context.
            BillingCodePatient patient = BDO_.getPatientData(HPPModuleUtils.getUserName(session), moduleID, eid, pdate);
            if (patient != null) {
                if (patient.getContextData() != null) {
                    setPatientContext(patient);
                }
            }
        }
    }

    /**
     * Adds a manually entered patient. The birth date parts are zero-padded to two digits, so
     * month "3" and day "7" with year "1980" give "03/07/1980". If any part is missing, all three
     * are cleared and no date is built.
     */
    public void addNewPatient() {
        String patientName = (String) cView.getSessionAttribute(cView.BILLING_NOTES_SELECTED_PATIENT);
        birthDay = (String) cView.getSessionAttribute(cView.BILLING_NOTES_SELECTED_BIRTH_DAY);
        birthMonth = (String) cView.getSessionAttribute(cView.BILLING_NOTES_SELECTED_BIRTH_MONTH);
        birthYear = (String) cView.getSessionAttribute(cView.BILLING_NOTES_SELECTED_BIRTH_YEAR);
        String birthdate = null;
        if ((birthMonth != null) && (birthDay != null) && (birthYear != null)) {
            birthMonth = HPPModuleUtils.addZeroes(birthMonth, 2);
            birthDay = HPPModuleUtils.addZeroes(birthDay, 2);
            birthdate = birthMonth + "/" + birthDay + "/" + birthYear;
        } else {
            birthMonth = "";
            birthDay = "";
            birthYear = "";
        }

        String firstName = "";
        String lastName = "";
        String middleName = "";
        if (patientName == null) {
            patientName = "";
            lastName = "";
            firstName = "";
            middleName = "";
        } else {
            // The name is split on whitespace as last, first, middle. For example, "Smith, John A"
            // gives last "Smith" (after the trailing comma is removed below), first "John" and
            // middle "A". Four or more tokens match no branch and leave every part blank.
            StringTokenizer tk = new StringTokenizer(patientName);
            ArrayList list = new ArrayList();
            while (tk.hasMoreTokens()) {
                list.add(tk.nextToken());
            }

            if (list.size() == 0) {
                lastName = "";
                firstName = "";
                middleName = "";
            } else if (list.size() == 1) {
                lastName = ((String) list.get(0));
                firstName = "";
                middleName = "";
            } else if (list.size() == 2) {
                lastName = ((String) list.get(0));
                firstName = ((String) list.get(1));
                middleName = "";
            } else if (list.size() == 3) {
                lastName = ((String) list.get(0));
                firstName = ((String) list.get(1));
                middleName = ((String) list.get(2));
            }

            if (lastName.endsWith(",")) {
                lastName = lastName.substring(0, lastName.length() - 1);
            }
        }

        BillingCodePatient newPatient = new BillingCodePatient();
        newPatient.setBillingDate(new Date());
        // The "*" prefix marks encounter ids created here for manual patients, in contrast to the
        // "#" ids made from contexts without an encounter.
        String uidText = new UID().toString();
        uidText = HPPModuleUtils.cleanData(uidText);
        newPatient.setEncounterID("*" + uidText);
        newPatient.setFirstName(firstName);
        newPatient.setMiddleName(middleName);
        newPatient.setLastName(lastName);
        newPatient.setModuleID(moduleID);
        newPatient.setOwner(HPPModuleUtils.getUserName(getSession()));
        // Only a ten-character date such as "03/07/1980" is converted. A conversion failure is
        // logged and leaves the date of birth unset.
        if ((birthdate != null) && (birthdate.length() == 10)) {
            try {
                newPatient.setPatientDOB(HPPModuleUtils.convertIntoDate(birthdate));
            } catch (Exception ex) {
                mLogger.log(Level.WARNING, "Exception has been caught in convert string " + birthdate + " to Date: " + ex.getLocalizedMessage(), ex);
            }
        }
        newPatient.setPatientName(patientName);
        // The new id is selected in the field and the session before the blank-name check, so it
        // stays selected even when the patient is not stored.
        cView.currentEncounterID = "*" + uidText;
        getSession().setAttribute(CURRENT_ENCOUNTERID_SESSION_NAME, cView.currentEncounterID);

        // If lastName is blank ignore.
        if ((lastName == null) || (lastName.trim().equals(""))) {
            return;
        }

        BDO_.setPatientData(newPatient);
    }

    /**
     * Sends each row in the session's code list to BDO_.changeBillingCode. When BDO_.update is set
     * afterwards, the confirmation message shows the local time with two-digit parts, so 9:05:07
     * becomes "Notes Last Saved: 09:05:07". A null or empty list only prints to standard output
     * and leaves the message unchanged.
     */
    protected synchronized void saveBillingCodes() {
        ArrayList list = (ArrayList) cView.getSessionValue(cView.BILLING_CODE_LIST_SESSION_NAME);

        if ((list != null) && (list.size() > 0)) {
            for (int i = 0; i < list.size(); i++) {
                BDO_.changeBillingCode((BillingCodes) list.get(i));
            }

            if (BDO_.update) {
                Date now = new Date();
                Calendar cl = Calendar.getInstance();
                cl.setTime(now);
                int hour = cl.get(Calendar.HOUR_OF_DAY);
                int minute = cl.get(Calendar.MINUTE);
                int second = cl.get(Calendar.SECOND);
                this.ADD_BILLING_CODE_CONFIRM_MESSGAE = "Notes Last Saved: " + (hour >= 10 ? String.valueOf(hour) : ("0" + String.valueOf(hour))) + ":" + (minute >= 10 ? String.valueOf(minute) : ("0" + String.valueOf(minute))) + ":" + (second >= 10 ? String.valueOf(second) : ("0" + String.valueOf(second)));
            }
        } else {
            System.out.println("Billing code is null!");
        }
    }

    /**
     * Clears the codes held by billingPatient before handing it to BDO_.addBillingCode.
     */
    protected synchronized void saveBillingCodes(final BillingCodePatient billingPatient) {
        billingPatient.deleteBillingCodes();
        BDO_.addBillingCode(billingPatient);
    }

    /**
     * Builds the list from the portal's encounter list plus the non-patient-care contexts, stores
     * each patient through BDO_, and returns one table row per patient. Synchronized with the
     * other list and format methods because they share instance fields.
     */
    public synchronized String createBillingPatientList() {
        mLogger.log(Level.FINE, "BillingCodeModuleView createBillingPatientList() Begin Method");

        HttpSession session = getSession();
        StringBuffer strB = new StringBuffer();
        HPPPatientI[] patients = getPatientEncounterList();
        PatientContextI context = cView.getCurrentPatientContext();
        ArrayList patientList = new ArrayList();
        if (patients != null) {
            for (int i = 0; i < patients.length; i++) {
                patientList.add(patients[i]);
            }
        }

        PatientContextI[] tempPatients = cView.nonPatientCareContexts;

        // add non-patient care context into the list.
        if (tempPatients != null) {
            for (int i = 0; i < tempPatients.length; i++) {
                HPPPatient patient = new HPPPatient();
                patient.setContextData(tempPatients[i]);
                PatientEncounterI encounterI = cView.getPatientEncounter(tempPatients[i]);
                // A context without a usable encounter identifier (null, or the text "null" in any
                // case) uses its account number. Failing that, it gets "#" plus a cleaned UID,
                // which selectPatient recognises by the "#".
                if ((encounterI == null) || (encounterI.getEncounterIdentifier() == null) || (encounterI.getEncounterIdentifier().trim().equalsIgnoreCase("null"))) {
                    String uidText = new UID().toString();
                    uidText = "#" + HPPModuleUtils.cleanData(uidText);
                    if (tempPatients[i].getAccountNumber() != null) {
                        uidText = tempPatients[i].getAccountNumber();
                    }

                    patient.setEncounterID(uidText);
                } else {
                    patient.setEncounterID(encounterI.getEncounterIdentifier());
                }
                patient.setFacility(tempPatients[i].getFacility());
                String name = tempPatients[i].getName();
                String firstName = HPPModuleUtils.getFirstName(name);
                String lastName = HPPModuleUtils.getLastName(name);
                String middleName = HPPModuleUtils.getMiddleName(name);
                patient.setFirstName(firstName);
                patient.setMiddleName(middleName);
                patient.setLastName(lastName);
                patient.setModuleID(moduleID);
                patient.setMRN(tempPatients[i].getMRN());
                Date b_date = null;
                try {
                    // An unparsable birth date is logged and stored as null rather than stopping
                    // the list.
                    b_date = HPPModuleUtils.convertIntoDate(tempPatients[i].getItemValue("patient.co.datetimeofbirth"));
                } catch (Exception ex) {
                    mLogger.log(Level.SEVERE, "Exception has been caught in converting date string " + tempPatients[i].getItemValue("patient.co.datetimeofbirth") + " " + ex.getLocalizedMessage(), ex);
                }
                patient.setPatientDOB(b_date);
                patient.setPatientID(tempPatients[i].getPatientId());
                patient.setPatientName(name);
                patientList.add(patient);
            }
        }

        // An empty list returns a single placeholder row and blanks ADD_BILLING_CODE_TEXT, so no
        // add-row buttons appear.
        if ((patientList == null) || (patientList.size() == 0)) {
            // return patient list is empty...
            this.ADD_BILLING_CODE_TEXT = "";
            return "<tr colspan='2'><td>List is empty</td></tr>";
        } else {
            // add all patients in the patient list into database...
            for (int i = 0; i < patientList.size(); i++) { // for each patient

                try {
                    HPPPatientI patientInfo = (HPPPatientI) patientList.get(i);

                    // The owner is the session user's "logon" property, and the billing date is
                    // the current time.
                    BillingCodePatient billingPatient = new BillingCodePatient((String) HPPModuleUtils.getUser(session).getProperty("logon"), moduleID, new Date(), patientInfo.getFirstName(), patientInfo.getMiddleName(), patientInfo.getLastName(), patientInfo.getPatientDOB(), patientInfo.getFacility(), patientInfo.getPatientID(), patientInfo.getEncounterID(), patientInfo.getMRN(), // MRN
                            null, patientInfo.getContextData());

                    BDO_.setPatientData(billingPatient);

                    strB.append("<tr>");

                    // The current patient is highlighted when the patient ids match ignoring case
                    // and the facilities match exactly. Their formatted date of birth feeds the
                    // birth fields: "07/04/1980" gives month "07", day "04" and year "1980". Any
                    // other length leaves those fields unchanged.
                    if ((context != null) && (patientInfo.getPatientID().equalsIgnoreCase(context.getPatientId())) && (context.getFacility().equals(patientInfo.getFacility()))) {
                        selectedPatient = billingPatient.getPatientName();
                        String dob = HPPModuleUtils.formatDate(billingPatient.getPatientDOB());
                        if (dob.length() == 10) {
                            birthMonth = dob.substring(0, 2);
                            birthDay = dob.substring(3, 5);
                            birthYear = dob.substring(6);
                        }

                        // highlight currently selected patient in a bold font.
                        strB.append("<td class=\"mck-ptLit\">");
                        strB.append("<input type=\"hidden\" name=\"" + this.getNamespace() + "selectedPatientName\" value=\"" + escapeHtml(patientInfo.getPatientName()) + "\">");
                        // The select and delete links pass user, patient id, encounter id and
                        // today's date as one colon-separated argument.
                        strB.append("<a href=\"javascript:" + this.getNamespace() + "_selectPatient('" + HPPModuleUtils.getUserName(session) + ":" + patientInfo.getPatientID() + ":" + patientInfo.getEncounterID() + ":" + HPPModuleUtils.getCurrentDate() + "')\">");
                        strB.append(escapeHtml(patientInfo.getLastName()) + ", " + escapeHtml(patientInfo.getFirstName()) + " " + (patientInfo.getMiddleName() == null ? "" : escapeHtml(patientInfo.getMiddleName())));
                        strB.append(" (" + HPPModuleUtils.formatDate(patientInfo.getPatientDOB()) + ")</a>");
                        strB.append("</td>");
                    } else { // not selected yet
                        strB.append("<td>");
                        strB.append("<a href=\"javascript:" + this.getNamespace() + "_selectPatient('" + HPPModuleUtils.getUserName(session) + ":" + patientInfo.getPatientID() + ":" + patientInfo.getEncounterID() + ":" + HPPModuleUtils.getCurrentDate() + "')\">");
                        strB.append(escapeHtml(patientInfo.getLastName()) + ", " + escapeHtml(patientInfo.getFirstName()) + " " + (patientInfo.getMiddleName() == null ? "" : escapeHtml(patientInfo.getMiddleName())));
                        strB.append("<span class=mck-bnPtDate> (" + HPPModuleUtils.formatDate(patientInfo.getPatientDOB()) + ")</span></a>");
                        strB.append("</td>");
                    }

                    // add "Delete" button to the patient name...
                    strB.append("<td>");
                    strB.append("<a href=\"javascript:" + this.getNamespace() + "_deletePatient('" + HPPModuleUtils.getUserName(session) + ":" + patientInfo.getPatientID() + ":" + patientInfo.getEncounterID() + ":" + HPPModuleUtils.getCurrentDate() + "')\">");
                    strB.append("<img src=\"/portal/images/nortafen/buttons/but_small_delete_x.gif\" alt=\"delete\" width=\"14\" height=\"11\" title=\"Click this button to delete this patient from the list for this post date.\" border=0></a>");
                    strB.append("</td>");
                    strB.append("</tr>");
                } catch (Exception e) {
                    // A failure for one patient is logged and the loop moves on. Markup already
                    // appended for that row stays in the output.
                    mLogger.log(Level.SEVERE, "BillingCodeModuleView createBillingPatientList() " + e.getLocalizedMessage());
                }
            } // end for

        } // end else

        return strB.toString();
    }

    /*
     * clear all patients in the patient list...
     */
    public synchronized String clearBillingPatientList(final String postDate) {
        // Deletes the whole list for the given post date, but the returned markup is the list for
        // today's date.
        mLogger.log(Level.FINE, "BillingCodeModuleView clearBillingPatientList() Begin Method");

        BDO_.deletePatientList(HPPModuleUtils.getUserName(getSession()), moduleID, postDate, true, false);
        return getBillingPatientList(HPPModuleUtils.getCurrentDate());
    }

    /**
     * Removes one encounter from the list and deletes its codes for postDate, then returns today's
     * list markup.
     */
    public synchronized String removeBillingPatient(final String encounterID, final String postDate) {
        mLogger.log(Level.FINE, "BillingCodeModuleView removeBillingPatient() Begin Method");

        BDO_.deletePatientList(HPPModuleUtils.getUserName(getSession()), moduleID, postDate, encounterID, false, false); // remove patients from the list
        BDO_.deleteBillingCode(encounterID, HPPModuleUtils.getUserName(getSession()), moduleID, postDate); // delete associated billing code from this encounter id.
        return getBillingPatientList(HPPModuleUtils.getCurrentDate());
    }

    /**
     * Stores the portal's current patient in the list for today and returns today's list markup. A
     * null context stores nothing.
     */
    public synchronized String addBillingPatient() {
        mLogger.log(Level.FINE, "BillingCodeModuleView addBillingPatient() Begin Method");

        // add encounter into database...
        PatientContextI pc = cView.getCurrentPatientContext();
        String dob = pc == null ? null : pc.getItemValue("patient.co.datetimeofbirth");
        // With an MRN and no birth-date item, the patient is built from the current encounter's
        // fields. Without a current encounter nothing is stored. Any exception from the encounter
        // accessors is logged.
        if (pc != null && pc.getMRN() != null && dob == null) {
            dob = pc.getItemValue("patient.co.datetimeofbirth");
            PatientEncounterI encounter = cView.getCurrentPatientEncounter();
            if (encounter != null) {
                try {
                    BillingCodePatient patient = new BillingCodePatient();
                    patient.setBillingDate(new Date());
                    patient.setContextData(pc);
                    patient.setEncounterID(encounter.getEncounterIdentifier());
                    patient.setFacility(pc.getFacility());
                    patient.setFirstName(encounter.getFirstName());
                    patient.setLastName(encounter.getLastName());
                    patient.setMiddleName(encounter.getMiddleName());
                    patient.setModuleID(moduleID);
                    patient.setMRN(encounter.getMedicalRecordNumber());
                    patient.setOwner(HPPModuleUtils.getUserName(session));
                    patient.setPatientDOB(encounter.getBirthDate());
                    patient.setPatientID(encounter.getPatientIdentifier());

                    BDO_.setPatientData(patient);
                } catch (Exception ex) {
                    mLogger.log(Level.SEVERE, "AttributeNotSupportedException or MethodNotSupportedException has been caught in BillingCodeModuleView addBillingPatient() " + ex.getLocalizedMessage(), ex);
                }
            }
        } else if (pc != null) {
            BillingCodePatient patient = new BillingCodePatient();
            patient.setBillingDate(new Date());
            patient.setContextData(pc);
            String uidText = new UID().toString();
            uidText = "#" + HPPModuleUtils.cleanData(uidText);
            if (pc.getAccountNumber() != null) {
                uidText = pc.getAccountNumber();
            }

            patient.setEncounterID(uidText);
            patient.setFacility(pc.getFacility());
            String name = pc.getName();
            String firstName = HPPModuleUtils.getFirstName(name);
            String lastName = HPPModuleUtils.getLastName(name);
            String middleName = HPPModuleUtils.getMiddleName(name);
            patient.setFirstName(firstName);
            patient.setLastName(lastName);
            patient.setMiddleName(middleName);
            patient.setModuleID(moduleID);
            patient.setMRN(pc.getMRN());
            patient.setOwner(HPPModuleUtils.getUserName(session));
            Date b_date = null;
            try {
                b_date = HPPModuleUtils.convertIntoDate(pc.getItemValue("patient.co.datetimeofbirth"));
            } catch (Exception ex) {
                mLogger.log(Level.SEVERE, "Exception has been caught in converting date string " + pc.getItemValue("patient.co.datetimeofbirth") + " " + ex.getLocalizedMessage(), ex);
            }
            patient.setPatientDOB(b_date);
            patient.setPatientID(pc.getPatientId());
            BDO_.setPatientData(patient);
        }
        return getBillingPatientList(HPPModuleUtils.getCurrentDate());
    }

    /**
     * The encounter id comes from the portal encounter when the context has an MRN, otherwise from
     * the session selection. When no id is found, currentCodes keeps its previous value. numCodes
     * changes only when the loaded list is non-empty.
     */
    private synchronized void getCurrentPatientBillingCodes(String postDate) {
        PatientContextI context = cView.getCurrentPatientContext();
        PatientEncounterI encounter = null;
        String encounterId = null;
        if (context == null || context.getMRN() == null) {
            encounter = null;
        } else {
            encounter = cView.getCurrentPatientEncounter();
        }
        if (encounter != null) {
            try {
                encounterId = encounter.getEncounterIdentifier();
            } catch (Exception ex) {
                mLogger.log(Level.SEVERE, "Exception has been caught in BillingCodeModuleView getCurrentPatientBillingCodes() : " + ex.getLocalizedMessage(), ex);
            }
        } else {
            if ((getSession().getAttribute(CURRENT_ENCOUNTERID_SESSION_NAME)) != null) {
                Object obj = getSession().getAttribute(CURRENT_ENCOUNTERID_SESSION_NAME);
                if (obj == null) {
                    currentCodes = null;
                } else {
                    encounterId = (String) obj;
                }
            }
        }
        if (encounterId != null) {
            currentCodes = BDO_.getBillingCode(HPPModuleUtils.getUserName(getSession()), postDate, moduleID, encounterId);
            if ((currentCodes != null) && (currentCodes.size() > 0))
                numCodes = currentCodes.size();
        }
    }

    /**
     * Renders the stored list for postDate and, as a side effect, loads and formats the codes of
     * the patient it highlights. The portal context is ignored while the clinical link is broken.
     * An empty list returns a placeholder and hides the add-row buttons.
     */
    public synchronized String getBillingPatientList(final String postDate) {
        mLogger.log(Level.FINE, "BillingCodeModuleView getBillingPatientList() Begin Method");

        StringBuffer strB = new StringBuffer();
        ArrayList patientList = BDO_.getPatientData(HPPModuleUtils.getUserName(getSession()), moduleID, postDate);
        PatientEncounterI encounter = null;
        PatientContextI context = null;
        if (!(cView.getHPPContext().isClinicalLinkBroken()))
            context = cView.getCurrentPatientContext();

        if (context == null || context.getMRN() == null) {
            encounter = null;
        } else {
            encounter = cView.getCurrentPatientEncounter();
        }

        // A blank in-memory selection is filled from the session, so a selection made on an
        // earlier request still highlights its patient.
        if (((cView.currentEncounterID == null) || (cView.currentEncounterID.equals(""))) && (getSession().getAttribute(CURRENT_ENCOUNTERID_SESSION_NAME)) != null) {
            cView.currentEncounterID = (String) getSession().getAttribute(CURRENT_ENCOUNTERID_SESSION_NAME);
            encounter = null;
        }

        if (cView.currentEncounterID != null) {
            encounter = null;
        }

        if (patientList.size() == 0) {
            this.ADD_BILLING_CODE_TEXT = "";
            return "<tr colspan='2'><td>List is empty</td></tr>";
        }

        for (int i = 0; i < patientList.size(); i++) { // for each patient
            BillingCodePatient patient = (BillingCodePatient) patientList.get(i);

            strB.append("<tr>");

            try {
                // highlight currently selected patient in a bold font.				
                if ((context != null && context.getMRN().equals(patient.getMRN()) && (context.getPatientId().equals(patient.getPatientID())) && (context.getFacility().equals(patient.getFacility()))) || ((patient.getEncounterID() != null) && (cView.currentEncounterID != null) && (cView.currentEncounterID.equalsIgnoreCase(patient.getEncounterID())))) {
                    getCurrentPatientBillingCodes(postDate);
                    patient.setBillingCodes(this.currentCodes);
                    selectedPatient = patient.getPatientName();
                    String dob = HPPModuleUtils.formatDate(patient.getPatientDOB());
                    this.setCurrnetHPPPatient(patient);
                    // A patient whose readytopurge is "Yes" gets the CANNOT_ADD_BILLING_CODE text
                    // in place of the add-row buttons.
                    if ((patient.getReadytopurge() != null) && (patient.getReadytopurge().trim().equals("Yes"))) {
                        this.ADD_BILLING_CODE_TEXT = CANNOT_ADD_BILLING_CODE;
                    }

                    if (dob.length() == 10) {
                        birthMonth = dob.substring(0, 2);
                        birthDay = dob.substring(3, 5);
                        birthYear = dob.substring(6);
                    }

                    // This is where formattedBillingCodes is set for the page. initializeCreate
                    // copies it into billingCodeString after this method returns.
                    formattedBillingCodes = formatBillingCodes(patient.getBillingCodes(), true);

                    strB.append("<td class=\"mck-ptLit\">");
                    strB.append("<input type=\"hidden\" name=\"" + this.getNamespace() + "selectedPatientName\" value=\"" + escapeHtml(patient.getPatientName()) + "\">");
                    strB.append("<a href=\"javascript:" + this.getNamespace() + "_selectPatient('" + patient.getOwner() + ":" + patient.getPatientID() + ":" + patient.getEncounterID() + ":" + HPPModuleUtils.formatDate(patient.getBillingDate()) + "')\">");
                    strB.append(escapeHtml(patient.getLastName()) + ", " + escapeHtml(patient.getFirstName()) + " " + (patient.getMiddleName() == null ? "" : escapeHtml(patient.getMiddleName())));
                    // The trailing asterisk after the date marks rows with no patient id.
                    if (patient.getPatientID() != null)
                        strB.append(" (" + HPPModuleUtils.formatDate(patient.getPatientDOB()) + ")</a>");
                    else // comes from non-patient care context
                        strB.append(" (" + HPPModuleUtils.formatDate(patient.getPatientDOB()) + ")*</a>");
                    strB.append("</td>");
                } else { // not selected yet
                    strB.append("<td>");

                    strB.append("<a href=\"javascript:" + this.getNamespace() + "_selectPatient('" + patient.getOwner() + ":" + patient.getPatientID() + ":" + patient.getEncounterID() + ":" + HPPModuleUtils.formatDate(patient.getBillingDate()) + "')\">");
                    strB.append(escapeHtml(patient.getLastName()) + ", " + escapeHtml(patient.getFirstName()) + " " + (patient.getMiddleName() == null ? "" : escapeHtml(patient.getMiddleName())));
                    if (patient.getPatientID() != null)
                        strB.append("<span class=mck-bnPtDate> (" + HPPModuleUtils.formatDate(patient.getPatientDOB()) + ")</span></a>");
                    else // comes from non-patient care context
                        strB.append("<span class=mck-bnPtDate> (" + HPPModuleUtils.formatDate(patient.getPatientDOB()) + ")*</span></a>");
                    strB.append("</td>");
                }
            } catch (Exception ex) {
                // On any exception the row is rendered without highlighting, using a plain
                // selectPatient link without the namespace prefix, and the error is logged.
                strB.append("<td>");
                strB.append("<a href='javascript:selectPatient(" + patient.getOwner() + ":" + patient.getPatientID() + ":" + patient.getEncounterID() + ":" + HPPModuleUtils.formatDate(patient.getBillingDate()) + ")'>");
                strB.append(escapeHtml(patient.getLastName()) + ", " + escapeHtml(patient.getFirstName()) + " " + (patient.getMiddleName() == null ? "" : escapeHtml(patient.getMiddleName())));
                if (patient.getPatientID() != null)
                    strB.append("<span class=mck-bnPtDate> (" + HPPModuleUtils.formatDate(patient.getPatientDOB()) + ")</span></a>");
                else // comes from non-patient care context
                    strB.append("<span class=mck-bnPtDate> (" + HPPModuleUtils.formatDate(patient.getPatientDOB()) + ")*</span></a>");
                strB.append("</td>");
                mLogger.log(Level.SEVERE, "AttributeNotSupportedException or MethodNotSupportedException has been caught in BillingCodeModuleView getBillingPatientList() " + ex.getLocalizedMessage(), ex);
            }

            // add delete button here.
            strB.append("<td>");
            // The delete link is built from the stored owner and billing date, not from the
            // session user and today.
            strB.append("<a href=\"javascript:" + getNamespace() + "_deletePatient('" + patient.getOwner() + ":" + patient.getPatientID() + ":" + patient.getEncounterID() + ":" + HPPModuleUtils.formatDate(patient.getBillingDate()) + "')\">");
            strB.append("<img src=\"/portal/images/nortafen/buttons/but_small_delete_x.gif\" alt=\"delete\" width=\"14\" height=\"11\" title=\"Click this button to delete this patient from the list for this post date.\" border=0></a>");
            strB.append("</td>");
            strB.append("</tr>");
        }

        return strB.toString();
    }

    /**
     * Returns the identifiers of the user's preferred columns as strings. With no preference it
     * falls back to the default columns for BillingCodes, and it returns null when neither yields
     * any columns.
     */
    private ArrayList getColumnIDs() {
        PortalColumnModel pcm = cView.cpUtil.getColumnModelFromColumnPreferences();
        HtmlTableColumn[] portalColumns = pcm.getHtmlTableColumns();
        ArrayList list = null;

        if ((portalColumns == null) || (portalColumns.length == 0)) {
            try {
                portalColumns = cView.getDefaultPortalColumn(Class.forName("com.nortafen.hef.portal.billingcode.BillingCodes"));
            } catch (Exception ex) {
                mLogger.log(Level.SEVERE, "java.lang.ClassNotFoundException has been caught in BillingCodeCreateView formatBillingCodes(). " + ex.getLocalizedMessage(), ex);
            }
        }

        if ((portalColumns != null) && (portalColumns.length > 0)) {
            list = new ArrayList();
            for (int i = 0; i < portalColumns.length; i++) {
                list.add(portalColumns[i].getIdentifier().toString());
            }
        }
        return list;
    }

    /**
     * Renders a recorded code as text. Each shown column also carries a hidden input with the same
     * name the editable row would use, so a submit posts the same fields for both row kinds. The
     * column array must be non-null, and no delete link is added.
     */
    protected synchronized String makeBillingCodesReadonly(final BillingCodes bCode, final HtmlTableColumn[] portalColumns) {
        mLogger.log(Level.FINE, "BillingCodeModuleView makeBillingCodesReadonly() begin method");

        StringBuffer strB = new StringBuffer();
        getColumnIDs();
        String pxInfo = "";
        String dxInfo = "";
        if (bCode != null) {
            strB.append("<tr>");
            boolean procIn = false;
            boolean procModIn = false;
            boolean dxIn = false;
            boolean noteIn = false;
            boolean sdIn = false;
            for (int j = 0; j < portalColumns.length; j++) {
                if (portalColumns[j].getIdentifier().toString().equals("proc")) {
                    strB.append("<td>");
                    strB.append("&nbsp" + escapeHtml(bCode.getProc()));
                    strB.append("<input type='hidden' name='" + getNamespace() + "proc" + bCode.getOrder() + "' maxlength='10' size='5' value=\"" + escapeHtml(bCode.getProc()) + "\" onChange=\"document." + cView.FORM_NAME + "." + getNamespace() + "pxInfo" + bCode.getOrder() + ".value='No';\">");
                    // The info icon and the pxInfo value are used only when pxInfo is non-empty
                    // and not "No". Otherwise the hidden field posts "".
                    if ((bCode.getPxInfo() != null) && (!bCode.getPxInfo().equals("")) && (!bCode.getPxInfo().equals("No"))) {
                        pxInfo = bCode.getPxInfo();
                        strB.append("<img src=\"/portal/images/nortafen/general/gen_info_icon.gif\" alt=\"" + escapeHtml(pxInfo) + "\" width=\"13\" height=\"13\" align=\"absmiddle\">");
                    } else
                        pxInfo = "";

                    strB.append("<input type=\"hidden\" name=\"" + getNamespace() + "pxInfo" + bCode.getOrder() + "\" value=\"" + escapeHtml(pxInfo) + "\">");

                    strB.append("</td>");
                    procIn = true;
                }

                // The *_backup inputs are written once, during the first column, whatever that
                // column is, so every row carries exactly one backup of each field.
                if (j == 0) {
                    strB.append("<input type='hidden' name='" + getNamespace() + "proc_backup" + bCode.getOrder() + "' maxlength='10' size='5' value=\"" + escapeHtml(bCode.getProc()) + "\">");
                }

                if (portalColumns[j].getIdentifier().toString().equals("procMod")) {
                    strB.append("<td>");
                    strB.append("&nbsp" + escapeHtml(bCode.getProcMod()));
                    strB.append("<input type='hidden' name='" + getNamespace() + "procmod" + bCode.getOrder() + "' size='2' maxlength='2' value=\"" + escapeHtml(bCode.getProcMod()) + "\">");
                    strB.append("</td>");
                    procModIn = true;
                }

                if (j == 0) {
                    strB.append("<input type='hidden' name='" + getNamespace() + "procmod_backup" + bCode.getOrder() + "' size='2' maxlength='2' value=\"" + escapeHtml(bCode.getProcMod()) + "\">");
                }

                if (portalColumns[j].getIdentifier().toString().equals("DX")) {
                    strB.append("<td>");
                    strB.append("&nbsp" + escapeHtml(bCode.getDX()));
                    strB.append("<input type='hidden' name=\"" + getNamespace() + "dx" + bCode.getOrder() + "\" value=\"" + escapeHtml(bCode.getDX()) + "\">");
                    if ((bCode.getDxInfo() != null) && (!bCode.getDxInfo().equals("")) && (!bCode.getDxInfo().equals("No"))) {
                        dxInfo = bCode.getDxInfo();
                        strB.append("<img src=\"/portal/images/nortafen/general/gen_info_icon.gif\" alt=\"" + escapeHtml(dxInfo) + "\" width=\"13\" height=\"13\" align=\"absmiddle\"></a>");

                    } else
                        dxInfo = "";

                    strB.append("<input type=\"hidden\" name=\"" + getNamespace() + "dxInfo" + bCode.getOrder() + "\" value=\"" + escapeHtml(dxInfo) + "\">");
                    strB.append("</td>");
                    dxIn = true;
                }

                if (j == 0) {
                    strB.append("<input type='hidden' name=\"" + getNamespace() + "dx_backup" + bCode.getOrder() + "\" value=\"" + escapeHtml(bCode.getDX()) + "\">");
                }

                if (portalColumns[j].getIdentifier().toString().equals("note")) {
                    strB.append("<td>");
                    strB.append("&nbsp" + escapeHtml(bCode.getNote()));
                    strB.append("<input type='hidden' name=\"" + getNamespace() + "note" + bCode.getOrder() + "\" value=\"" + escapeHtml(bCode.getNote()) + "\">");
                    strB.append("</td>");
                    noteIn = true;
                }

                if (j == 0) {
                    strB.append("<input type='hidden' name=\"" + getNamespace() + "note_backup" + bCode.getOrder() + "\" value=\"" + escapeHtml(bCode.getNote()) + "\">");
                }

                if (portalColumns[j].getIdentifier().toString().equals("serviceDate")) {
                    strB.append("<td>");
                    strB.append("&nbsp" + escapeHtml(bCode.getServiceDateInString()));
                    strB.append("<input type='hidden' name='" + getNamespace() + "sdate" + bCode.getOrder() + "' size='10' maxlength='10' value=\"" + escapeHtml(bCode.getServiceDateInString()) + "\">");
                    strB.append("</td>");
                    sdIn = true;
                }

                if (j == 0) {
                    strB.append("<input type='hidden' name='" + getNamespace() + "sdate_backup" + bCode.getOrder() + "' size='10' maxlength='10' value=\"" + escapeHtml(bCode.getServiceDateInString()) + "\">");
                }

            } // end for

            // Fields whose column is not shown still get a hidden input after the loop, so proc,
            // procmod, dx, note and sdate are always posted for every order number.
            if (!procIn) {
                strB.append("<input type='hidden' name='" + getNamespace() + "proc" + bCode.getOrder() + "' maxlength='10' size='5' value=\"" + escapeHtml(bCode.getProc()) + "\">");
            }

            if (!procModIn) {
                strB.append("<input type='hidden' name='" + getNamespace() + "procmod" + bCode.getOrder() + "' size='2' maxlength='2' value=\"" + escapeHtml(bCode.getProcMod()) + "\">");
            }

            if (!dxIn) {
                strB.append("<input type='hidden' name=\"" + getNamespace() + "dx" + bCode.getOrder() + "\" value=\"" + escapeHtml(bCode.getDX()) + "\">");
            }

            if (!noteIn) {
                strB.append("<input type='hidden' name=\"" + getNamespace() + "note" + bCode.getOrder() + "\" value=\"" + escapeHtml(bCode.getNote()) + "\">");
            }

            if (!sdIn) {
                strB.append("<input type='hidden' name='" + getNamespace() + "sdate" + bCode.getOrder() + "' size='10' maxlength='10' value=\"" + escapeHtml(bCode.getServiceDateInString()) + "\">");
            }

            strB.append("<td align=\"center\">");
            // The billing date and order travel as hidden inputs in the last cell, in place of the
            // delete link an editable saved row would have.
            strB.append("<input type='hidden' name='" + getNamespace() + "bdate" + bCode.getOrder() + "' size='10' maxlength='10' value=\"" + HPPModuleUtils.formatDate(bCode.getBillingDate()) + "\" readonly>");
            strB.append("<input type='hidden' name='" + getNamespace() + "order" + bCode.getOrder() + "' value=\"" + bCode.getOrder() + "\" readonly>");
            strB.append("&nbsp");
            strB.append("</td>");
            strB.append("</tr>");
        }

        mLogger.log(Level.FINE, "BillingCodeModuleView makeBillingCodesReadonly() " + strB.toString());

        return strB.toString();
    }

    /**
     * Renders a header row, then one row per code. Recorded codes (recorded "Yes") go through
     * makeBillingCodesReadonly; all others get inputs named with the namespace, the field name and
     * the order, such as "proc3" and "proc_backup3" after the namespace for order 3. saved adds a
     * delete link per row. An empty or null list returns "".
     */
    protected synchronized String formatBillingCodes(final ArrayList billingCodes, final boolean saved) {
        mLogger.log(Level.FINE, "BillingCodeModuleView formatBillingCodes() begin method");

        StringBuffer strB = new StringBuffer();

        BillingCodes bCode;
        boolean procIn, procModIn, dxIn, noteIn, sdIn;
        getColumnIDs();
        // The user's column preferences decide both which cells appear and their left-to-right
        // order; the same default-column fallback as getColumnIDs applies.
        PortalColumnModel columnModel = cView.cpUtil.getColumnModelFromColumnPreferences();
        HtmlTableColumn[] portalColumns = columnModel.getHtmlTableColumns();
        String pxInfo = "";
        String dxInfo = "";

        if ((billingCodes != null) && (billingCodes.size() > 0)) {
                        
            if ((portalColumns == null) || (portalColumns.length == 0)) {
                try {
                    portalColumns = cView.getDefaultPortalColumn(Class.forName("com.nortafen.hef.portal.billingcode.BillingCodes"));
                } catch (Exception ex) {
                    mLogger.log(Level.SEVERE, "Exception has been caught in BillingCodeCreateView formatBillingCodes(). " + ex.getLocalizedMessage(), ex);
                }
            }

            if ((portalColumns != null) && (portalColumns.length > 0)) {

                // The header is emitted only while initial is false, and initial then stays true.
                // Later calls omit the header until a caller resets the flag, as the add-row views
                // do.
                if (!initial) {
                    strB.append("<tr>");
                    for (int i = 0; i < portalColumns.length; i++) {
                        strB.append("<th>" + portalColumns[i].getHeaderValue().toString() + "</th>");
                    }
                    strB.append("<th>Delete</th>");
                    strB.append("</tr>");
                    initial = true;
                }

                for (int i = 0; i < billingCodes.size(); i++) { // for each billing code
                    bCode = (BillingCodes) billingCodes.get(i);
                    // Every rendered order is recorded in vOrders, including read-only rows. The
                    // vector is never cleared here, so it grows across calls on the same instance.
                    vOrders.add(String.valueOf(bCode.getOrder()));

                    if ((bCode.getRecorded() != null) && (bCode.getRecorded().trim().equals("Yes"))) {
                        strB.append(makeBillingCodesReadonly(bCode, portalColumns));
                    } else {

                        strB.append("<tr>");
                        procIn = false;
                        procModIn = false;
                        dxIn = false;
                        noteIn = false;
                        sdIn = false;

                        for (int j = 0; j < portalColumns.length; j++) {
                            if (portalColumns[j].getIdentifier().toString().equals("proc")) {
                                strB.append("<td>");
                                strB.append("<a href=\"javascript:" + getNamespace() + "_openNewPxWindow('" + bCode.getOrder() + "')\">");
                                strB.append("<img src=\"/portal/images/nortafen/general/gen_search_icon.gif\" align=\"absmiddle\" border=\"0\"></a>");
                                // Editing the procedure sets the row's hidden pxInfo to "No", so
                                // the info shown for the old code is not posted with the new one.
                                strB.append("<input type='text' name='" + getNamespace() + "proc" + bCode.getOrder() + "' maxlength='10' size='5' value=\"" + escapeHtml(bCode.getProc()) + "\" onChange=\"document." + cView.FORM_NAME + "." + getNamespace() + "pxInfo" + bCode.getOrder() + ".value='No';\">");

                                if ((bCode.getPxInfo() != null) && (!bCode.getPxInfo().equals("")) && (!bCode.getPxInfo().equals("No"))) {
                                    pxInfo = bCode.getPxInfo();
                                    strB.append("<img src=\"/portal/images/nortafen/general/gen_info_icon.gif\" alt=\"" + escapeHtml(pxInfo) + "\" width=\"13\" height=\"13\" align=\"absmiddle\">");
                                } else
                                    pxInfo = "";
                                strB.append("<input type=\"hidden\" name=\"" + getNamespace() + "pxInfo" + bCode.getOrder() + "\" value=\"" + escapeHtml(pxInfo) + "\">");

                                strB.append("</td>");
                                procIn = true;
                            }

                            // When addDefault is set the procedure backup is written empty, so the
                            // posted procedure differs from its backup.
                            if (addDefault && (j == 0)) {
                                strB.append("<input type='hidden' name='" + getNamespace() + "proc_backup" + bCode.getOrder() + "' maxlength='10' size='5' value=\"\">");
                            } else if (j == 0) {
                                strB.append("<input type='hidden' name='" + getNamespace() + "proc_backup" + bCode.getOrder() + "' maxlength='10' size='5' value=\"" + escapeHtml(bCode.getProc()) + "\">");
                            }

                            if (portalColumns[j].getIdentifier().toString().equals("procMod")) {
                                strB.append("<td>");
                                strB.append("<input type='text' name='" + getNamespace() + "procmod" + bCode.getOrder() + "' size='2' maxlength='2' value=\"" + escapeHtml(bCode.getProcMod()) + "\">");
                                strB.append("</td>");
                                procModIn = true;
                            }

                            if (j == 0) {
                                strB.append("<input type='hidden' name='" + getNamespace() + "procmod_backup" + bCode.getOrder() + "' size='2' maxlength='2' value=\"" + escapeHtml(bCode.getProcMod()) + "\">");
                            }

                            if (portalColumns[j].getIdentifier().toString().equals("DX")) {
                                strB.append("<td>");
                                strB.append("<a href=\"javascript:" + getNamespace() + "_openNewDxWindow('" + bCode.getOrder() + "')\">");
                                strB.append("<img src=\"/portal/images/nortafen/general/gen_search_icon.gif\" align=\"absmiddle\" border=\"0\"></a>");
                                // Editing the diagnosis sets the row's hidden dxInfo to "No", in
                                // the same way as the procedure field.
                                strB.append("<textarea name=\"" + getNamespace() + "dx" + bCode.getOrder() + "\" cols=\"10\" rows=\"2\" wrap=\"VIRTUAL\" onChange=\"document." + cView.FORM_NAME + "." + getNamespace() + "dxInfo" + bCode.getOrder() + ".value='No';\">" + escapeHtml(bCode.getDX()) + "</textarea>");

                                if ((bCode.getDxInfo() != null) && (!bCode.getDxInfo().equals("")) && (!bCode.getDxInfo().equals("No"))) {
                                    dxInfo = bCode.getDxInfo();
                                    strB.append("<img src=\"/portal/images/nortafen/general/gen_info_icon.gif\" alt=\"" + escapeHtml(dxInfo) + "\" width=\"13\" height=\"13\" align=\"absmiddle\"></a>");

                                } else
                                    dxInfo = "";
                                strB.append("<input type=\"hidden\" name=\"" + getNamespace() + "dxInfo" + bCode.getOrder() + "\" value=\"" + escapeHtml(dxInfo) + "\">");

                                strB.append("</td>");
                                dxIn = true;
                            }

                            if (j == 0) {
                                strB.append("<input type='hidden' name=\"" + getNamespace() + "dx_backup" + bCode.getOrder() + "\" value=\"" + escapeHtml(bCode.getDX()) + "\">");
                            }

                            if (portalColumns[j].getIdentifier().toString().equals("note")) {
                                strB.append("<td>");

                                // The textarea size comes from the note width and line count
                                // resolved in initializeCreate; before that they are "20" and "2".
                                strB.append("<textarea name=\"" + getNamespace() + "note" + bCode.getOrder() + "\" cols=\"" + widthOfNote + "\" rows=\"" + lineOfNote + "\" wrap=\"VIRTUAL\">" + escapeHtml(bCode.getNote()) + "</textarea>");
                                strB.append("</td>");
                                noteIn = true;
                            }

                            if (j == 0) {
                                strB.append("<input type='hidden' name=\"" + getNamespace() + "note_backup" + bCode.getOrder() + "\" value=\"" + escapeHtml(bCode.getNote()) + "\">");
                            }

                            if (portalColumns[j].getIdentifier().toString().equals("serviceDate")) {
                                strB.append("<td>");
                                strB.append("<input type='text' name='" + getNamespace() + "sdate" + bCode.getOrder() + "' size='10' maxlength='10' value=\"" + escapeHtml(bCode.getServiceDateInString()) + "\">");
                                strB.append("</td>");
                                sdIn = true;
                            }

                            // The hidden billing date and order are attached during the first
                            // column, so every editable row posts them once.
                            if (j == 0) {
                                strB.append("<input type='hidden' name='" + getNamespace() + "sdate_backup" + bCode.getOrder() + "' size='10' maxlength='10' value=\"" + escapeHtml(bCode.getServiceDateInString()) + "\">");
                                strB.append("<input type='hidden' name='" + getNamespace() + "bdate" + bCode.getOrder() + "' size='10' maxlength='10' value=\"" + HPPModuleUtils.formatDate(bCode.getBillingDate()) + "\" readonly>");
                                strB.append("<input type='hidden' name='" + getNamespace() + "order" + bCode.getOrder() + "' value=\"" + bCode.getOrder() + "\" readonly>");
                            }

                        } // end for

                        // Saved rows get a delete link whose argument is encounter id, owner,
                        // billing date and order joined by colons. Rows not yet saved get an empty
                        // cell.
                        if (saved) {
                            strB.append("<td align=\"center\">");
                            strB.append("<a href=\"javascript:" + getNamespace() + "_deleteBillingCode('" + bCode.getEncounterID() + ":" + bCode.getOwner() + ":" + HPPModuleUtils.formatDate(bCode.getBillingDate()) + ":" + bCode.getOrder() + "')\">");
                            strB.append("<img src=\"/portal/images/nortafen/buttons/but_delete_x.gif\"  align=\"absmiddle\" border=\"0\">");
                            strB.append("</a>");
                        } else {
                            strB.append("<td align=\"center\">&nbsp;&nbsp;");
                        }
                        strB.append("</td>");

                        if (!procIn) {
                            strB.append("<input type='hidden' name='" + getNamespace() + "proc" + bCode.getOrder() + "' maxlength='10' size='5' value=\"" + escapeHtml(bCode.getProc()) + "\">");
                        }

                        if (!procModIn) {
                            strB.append("<input type='hidden' name='" + getNamespace() + "procmod" + bCode.getOrder() + "' size='2' maxlength='2' value=\"" + escapeHtml(bCode.getProcMod()) + "\">");
                        }

                        if (!dxIn) {
                            strB.append("<input type='hidden' name=\"" + getNamespace() + "dx" + bCode.getOrder() + "\" value=\"" + escapeHtml(bCode.getDX()) + "\">");
                        }

                        if (!noteIn) {
                            strB.append("<input type='hidden' name=\"" + getNamespace() + "note" + bCode.getOrder() + "\" value=\"" + escapeHtml(bCode.getNote()) + "\">");
                        }

                        if (!sdIn) {
                            strB.append("<input type='hidden' name='" + getNamespace() + "sdate" + bCode.getOrder() + "' size='10' maxlength='10' value=\"" + escapeHtml(bCode.getServiceDateInString()) + "\">");
                        }

                        strB.append("</tr>");
                    }
                } // end for
            } // end if
        } // end if
        mLogger.log(Level.FINE, "BillingCodeModuleView formatBillingCodes() " + strB.toString());
        return strB.toString();
    }

    /**
     * Returns the order numbers, as strings, of every row this instance has formatted so far.
     */
    public Vector getOrders() {
        return vOrders;
    }

    /**
     * Reads the int array from the controller's session attribute. The add-row views treat its
     * last element as the highest order in use.
     */
    private int[] getIndex() {
        return (int[]) cView.getSessionAttribute(cView.BILLING_NOTES_INDEX);
    }

    /**
     * Escapes the five HTML-special characters. For example, a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. String.valueOf turns null into the text "null", which is then written out as
     * is.
     */
    private static String escapeHtml(final Object value) {
        String text = String.valueOf(value);
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Textarea rows and columns for notes; initializeCreate replaces both from preferences and
     * settings.
     */
    private String lineOfNote = "2";
    private String widthOfNote = "20";
    /**
     * Size of the last non-empty code list loaded by getCurrentPatientBillingCodes.
     */
    private int numCodes = 0;
    /**
     * Codes of the selected encounter for the post date. It is null until loaded and reset to null
     * by createNewPatient.
     */
    private ArrayList currentCodes = null;
    private Vector vOrders = null;
    /**
     * True once a header row has been written, which stops formatBillingCodes from writing
     * another.
     */
    private boolean initial = false;
    /**
     * Set by addDefaultCodesView and nothing here clears it, so the empty procedure backup applies
     * to later formatted rows as well.
     */
    private boolean addDefault = false;

    /**
     * Markup of the row added by an add mode; initializeCreate appends it after the saved rows.
     */
    private String addedBillingCodes = "";
    
    public String formattedBillingCodes;

    /**
     * Name and birth-date parts of the highlighted patient, filled while the list is rendered or
     * by addNewPatient.
     */
    public String selectedPatient = "";
    public String birthMonth = "";
    public String birthDay = "";
    public String birthYear = "";
    /**
     * Room and bed of the current encounter, or "" when there is no context or MRN.
     */
    public String patientLocation = "";

    public String patientListString = "";

    /**
     * Starts as "disabled"; createNewPatient clears it to "".
     */
    public String readonly = "disabled";

    /**
     * Whether the page shows Save; initializeCreate sets it from billingCodeString.
     */
    public boolean displaySaveImage = true;
    public boolean displaySaveImageForNewPatient = false;

    public String billingCodeString = "";
    /**
     * Cached per request by initializeCreate; selectPatient and addBillingPatient read session
     * from here.
     */
    private HttpSession session = null;
    private HttpServletRequest request = null;
    private HttpServletResponse response = null;

    /**
     * The logger name is this class's fully qualified name. The Class object is resolved once and
     * cached in billingCodeCreateViewClass.
     */
    private static Logger mLogger = Logger.getLogger(BillingCodeCreateView.billingCodeCreateViewClass == null ? (billingCodeCreateViewClass = loadClass("com.nortafen.hef.portal.billingcode.BillingCodeCreateView")) .getName() : BillingCodeCreateView.billingCodeCreateViewClass.getName());

    /**
     * Values of cView.MODE that initializeCreate dispatches on.
     */
    public static final String BILLING_NOTES_ADD_PATIENT = "addCurrentPatient";
    public static final String BILLING_NOTES_ADD_PATIENTS = "addAllPatients";
    public static final String BILLING_NOTES_ADD_DEFAULT_CODE = "addDefaultCodes";
    public static final String BILLING_NOTES_ADD_BILLING_CODE = "addCodes";
    public static final String BILLING_NOTES_SAVE_BILLING_CODE = "saveCodes";
    
    public static final String BILLING_NOTES_CREATE_NEW_PATIENT = "createNewPatient";
    public static final String BILLING_NOTES_ADD_NEW_PATIENT = "addNewPatient";
    public static final String BILLING_NOTES_CLEAR_PATIENTS = "clearPatients";
    public static final String BILLING_NOTES_SELECT_NEW_PATIENT = "selectNewPatient";
    public static final String BILLING_NOTES_SELECT_PATIENT = "selectPatient";
    
    /**
     * Session key under which the selected encounter id is kept between requests.
     */
    public static final String CURRENT_ENCOUNTERID_SESSION_NAME = "current_encounter_id";
    /**
     * Shown in place of the add-row buttons when the highlighted patient's readytopurge is "Yes".
     */
    public static final String CANNOT_ADD_BILLING_CODE = "This patient is recorded, you cannot add notes. If you still want to add notes, go to Review Notes tab to undo recorded.";

    public String ADD_BILLING_CODE_IMAGES = "";
    public String ADD_BILLING_CODE_TEXT = "";
    /**
     * Set by saveBillingCodes when BDO_.update is true, holding the save time as HH:MM:SS.
     */
    public String ADD_BILLING_CODE_CONFIRM_MESSGAE = "";

    /**
     * Resolved in initializeCreate from the session or the HPP context, and cached in the session
     * under the namespace.
     */
    public String SYSTEM_USER_ID = "";

    /**
     * Read from the namespaced session attribute, or on first use from the bean property
     * "BN_CLASS_ID".
     */
    public String BN_CLASS_ID;
        
    /**
     * Filled on first use when the logger is created.
     */
    static Class billingCodeCreateViewClass;
    
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a failure during static
     * initialization surfaces as an Error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }  catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
