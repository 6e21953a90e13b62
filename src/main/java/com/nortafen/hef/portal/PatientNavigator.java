/*
 * Builds the patient navigator for each request: an Apache ECS form with a patient drop-down,
 * previous and next image buttons and, when preferences allow, an encounter drop-down, plus a
 * hidden reason-for-access panel. getPatientNavigator creates one instance per request, and its
 * constructor reads the site and user preferences once. service applies posted patient and
 * encounter indexes, audit requests and reason choices to the session's HPPContext. The render
 * methods read the current selection back from that same context, so rendering after service shows
 * what was just posted. The display checks decide which fields appear in each option label.
 */
package com.nortafen.hef.portal;

import com.ixrotia.common.WebsiteUtils;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.StyleUtils;
import com.ixrotia.user.User;
import com.nortafen.hef.context.ContextException;
import com.nortafen.hef.context.HPPContext;
import com.nortafen.hef.patient.PatientContext;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.portal.preferences.Preference;
import com.nortafen.hef.portal.preferences.PreferenceI;
import com.nortafen.hef.portal.preferences.SitePreferences;
import com.nortafen.hef.portal.reasonforaccess.ReasonForRecordAccess;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceManager;
import com.nortafen.hef.user.UserI;
import com.nortafen.hef.user.UserServiceI;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/***
 * Patient Navigator class
 */
public class PatientNavigator
{
    private static Logger mLogger = Logger.getLogger(PatientNavigator.class.getName());

    /**
     * Prefix for every element name and id below, and also the request attribute key under which
     * the instance is cached.
     */
    public final static String NAMESPACE = "PatientNavigator";
	
    public final static String REQUEST_NAME = NAMESPACE;

    public final static String DIV_ID = REQUEST_NAME+"div";

    /**
     * These names and ids are shared with page script: the buttons and drop-downs emit calls to
     * the two select functions, and service reads the hidden index fields by these names.
     */
    public final static String FORM_ELEMENT_NAME = REQUEST_NAME+"form";
    public final static String PATIENT_SELECT_ELEMENT_NAME = REQUEST_NAME+"patientSelect";
    public final static String PATIENT_INDEX_ELEMENT_NAME = REQUEST_NAME+"patientIndex";
    public final static String ENCOUNTER_INDEX_ELEMENT_NAME = REQUEST_NAME+"encounterIndex";
    public final static String ENCOUNTER_SELECT_ELEMENT_NAME = REQUEST_NAME+"encounterSelect";
    public final static String SELECT_PATIENT_FUNC_NAME = REQUEST_NAME+"selectPatient";
    public final static String SELECT_ENCOUNTER_FUNC_NAME = REQUEST_NAME+"selectEncounter";

    public final static String CLASS = "mck-patientNavigator";

    /**
     * Name of the hidden field that service checks; an audit runs only when its posted value is
     * exactly "true".
     */
    public final static String AUDIT_ACCESS_ELEMENT_NAME = REQUEST_NAME+"auditaccess";

  public final static String REASONS_DIV_ID = REQUEST_NAME+"reasonsDiv";
  public final static String REASONS_CLASS = "mck-patientNavReasons";

  public final static String REASONS_FORM_NAME = REQUEST_NAME+"reasonsForm";
  public final static String REASONS_SELECT_ELEMENT_NAME = REQUEST_NAME+"reasonsSelect";

  public final static String REASON_FUNCTION_NAME = REQUEST_NAME+"selectReason";

  public final static String AUDIT_MESSAGE_NAME = REQUEST_NAME+"auditMessage";
  public final static String SUBMIT_ELEMENT_NAME = REQUEST_NAME+"submit";
  public final static String CANCEL_ELEMENT_NAME = REQUEST_NAME+"cancel";

    public final static String REASON_INDEX_ELEMENT_NAME = REQUEST_NAME+"reasonIndex";

    /**
     * Differs from AUDIT_ACCESS_ELEMENT_NAME only in letter case, so the two names do not match
     * the same parameter.
     */
    public final static String AUDIT_ACCESS = REQUEST_NAME+"auditAccess";
	
    public final static String DEFAULT_PREV_TITLE = "Click to return to previous patient";
    public final static String DEFAULT_PREV_ALT = "Prev";

    public final static String DEFAULT_NEXT_TITLE = "Click to go to next patient";
    public final static String DEFAULT_NEXT_ALT = "Next";

  public final static String REASON_FOR_ACCESS_FOLDERNAME = "/bean/shared/SERIES/reasons";

  private HttpServletRequest mRequest;
  private HPPContext mHPPContext;
  /**
   * The same list instance is handed to getAuthEncounterIs on every getEncounterSelect call and is
   * exposed by getAuditLevelList.
   */
  private ArrayList mTmpAuditLevelList = new ArrayList();
  /**
   * Holds one entry per encounter, in the order the drop-down shows them. It stays null until
   * getEncounterSelect finds encounters, and each such call replaces it.
   */
  private String[] mShowReasons;

    // user preferences for patient navigator site scoped
  private SitePreferences mSitePreferences;
  /**
   * Allow flags. When the patient-data or encounter-data flag reads "false", the matching display
   * checks reset their preference before reading it.
   */
  public PreferenceI mNavAllowUserChangePatData;
  public PreferenceI mNavAllowUserViewEncList;
  public PreferenceI mNavAllowUserAddRemoveEncList;
  public PreferenceI mNavAllowUserChangeEncData;
  private PreferenceI mNavDisplayMRN;
  private PreferenceI mNavDisplayPI;
  private PreferenceI mNavDisplayMPI;
  private PreferenceI mNavDisplayLocation;
  private PreferenceI mNavUserViewEncList;
  private PreferenceI mNavDisplayAdmitDiag;
  private PreferenceI mNavDisplayDiscDiag;
  private PreferenceI mNavDisplayPhy;
  private PreferenceI mNavDisplayRelation;
  private PreferenceI mNavDisplayRoomBed;

    // user preference for reason for record access
  private ReasonForRecordAccess mReasonForRecordAccess;
  // is reason for record access wanted?
  private PreferenceI mNavDisplayReasons;

  /**
   * Any exception is logged and swallowed. Fields not yet assigned at that point stay null, and
   * later calls that use them would then fail.
   */
  private PatientNavigator(HttpServletRequest request) {
    try {
      mRequest = request;
      mHPPContext = HPPContext.getHPPContext(request.getSession());

      // get user preferences
      User user = SessionUtils.getCurrentUser(request.getSession());
      String siteID = SessionUtils.getSiteID(request.getSession(), request);
      Site site = SiteManager.getInstance().getSite(siteID);

      mSitePreferences = new SitePreferences(PortalModule.EDIT_MODE,
        site, user);

      // Get the preference names for the location
      mSitePreferences.getNames();

      // get the value of each Preference out of the data
      mNavAllowUserChangePatData = new Preference("navAllowUserChangePatData",
        "true", mSitePreferences);

      mNavAllowUserViewEncList = new Preference("navAllowUserViewEncList",
        "true", mSitePreferences);

      mNavAllowUserAddRemoveEncList = new Preference("navAllowUserAddRemoveEncList",
        "true", mSitePreferences);

      mNavAllowUserChangeEncData = new Preference("navAllowUserChangeEncData",
        "true", mSitePreferences);

      mNavDisplayMRN = new Preference("navDisplayMRN",
        "true", mSitePreferences);
      mNavDisplayPI = new Preference("navDisplayPI",
          "true", mSitePreferences);
      mNavDisplayMPI = new Preference("navDisplayMPI",
          "true", mSitePreferences);
      mNavDisplayLocation = new Preference("navDisplayLocation",
          "true", mSitePreferences);
      mNavUserViewEncList = new
          Preference("navUserViewEncList",
           "true", mSitePreferences);
      mNavDisplayAdmitDiag = new Preference("navDisplayAdmitDiag",
        "true", mSitePreferences);
      mNavDisplayDiscDiag = new Preference("navDisplayDiscDiag",
          "true", mSitePreferences);
      mNavDisplayPhy = new Preference("navDisplayPhy",
          "true", mSitePreferences);
      mNavDisplayRelation = new Preference("navDisplayRelation",
          "true", mSitePreferences);
      mNavDisplayRoomBed = new Preference("navDisplayRoomBed",
          "true", mSitePreferences);

      mNavDisplayReasons = new Preference("showReasonForAccess",
          "false", mSitePreferences);

      // mReasonForRecordAccess is created only when this flag reads "true", ignoring case.
      // Otherwise it stays null, so getReasonsDiv and a posted reason index rely on displayReasons
      // being true.
      mNavDisplayReasons.reset();
      if (mNavDisplayReasons.getValue().equalsIgnoreCase("true") ) {
          mReasonForRecordAccess = new ReasonForRecordAccess();
      }

    }
    catch (Exception e) {
      mLogger.log(Level.SEVERE, "Unable to process request", e);
    }
  }

  /**
   * Caching under REQUEST_NAME means repeated calls in one request share a single instance and
   * read preferences once; a new request builds a new one.
   */
  public static PatientNavigator getPatientNavigator(HttpServletRequest request) {
    PatientNavigator pn = (PatientNavigator)request.getAttribute(PatientNavigator.REQUEST_NAME);
    if (pn == null) {
      pn = new PatientNavigator(request);
      request.setAttribute(PatientNavigator.REQUEST_NAME, pn);
    }
    return pn;
  }

  /**
   * Returns -1 when the clinical link is broken, whatever index the context holds.
   */
  public int getSelectedIndex() throws ContextException {
    if (true != mHPPContext.isClinicalLinkBroken()) {
        return mHPPContext.getSelectedPatientIndex();
    } else {
        return -1;
    }
  }

  public List getPatientList() {
    return mHPPContext.getPatientList();
  }

  /**
   * Disabled for an empty list or an index below 1. For example, index 0 or -1 both disable the
   * previous button.
   */
  public boolean isPrevDisabled() throws ContextException {
    return (getPatientList().size() == 0 || getSelectedIndex() < 1);
  }

  /**
   * With 3 patients, index 2 disables the next button. Index -1 leaves it enabled, because -1
   * never equals size - 1 when the list is non-empty.
   */
  public boolean isNextDisabled() throws ContextException {
    return (getPatientList().size() == 0 || getSelectedIndex() == getPatientList().size() - 1);
  }

  /**
   * Steps run in order: patient, encounter, audit, reason. The encounter index is therefore
   * applied after any new patient is selected. Empty or missing parameters are skipped. A
   * non-numeric index throws NumberFormatException, which is wrapped below.
   */
  public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
    try{

      String patientIndexParm = request.getParameter(PATIENT_INDEX_ELEMENT_NAME);
      if ( (patientIndexParm != null) && (patientIndexParm.length() > 0) ) {
        mHPPContext.selectNavPatient(Integer.parseInt(patientIndexParm));
      }
      String encounterIndexParm = request.getParameter(ENCOUNTER_INDEX_ELEMENT_NAME);
      if ( (encounterIndexParm != null) && (encounterIndexParm.length() > 0) ) {
        mHPPContext.selectEncounter(Integer.parseInt(encounterIndexParm));
      }
      String auditAccessParameter = request.getParameter(AUDIT_ACCESS_ELEMENT_NAME);
      if ( (auditAccessParameter != null) && (auditAccessParameter.equals("true"))) {
        // The audit uses the current patient's suffix as the system id. That id picks both the
        // user and the user service for that system.
        PatientContextI patientContext = mHPPContext.getPatientContext();
        String systemId = patientContext.getSuffix();
        UserI userI = mHPPContext.getUser(systemId);
          try {
              ServiceManager sm = ServiceManager.getInstance();
              UserServiceI userService = (UserServiceI) sm.createService(
              UserServiceI.class, systemId);
              userService.auditPatientAccess(userI, patientContext);
          } catch (ServiceException se) {
              mLogger.fine(systemId + " does not implement UserServiceI. "
                      + "unable to do a service provider specific audit");
          }

      }
      // log reason here
      String reasonIndexParam = request.getParameter(REASON_INDEX_ELEMENT_NAME);
      // The reason index is processed together with the current context and the numeric id of the
      // session's user.
      if ( (reasonIndexParam != null) && (reasonIndexParam.length() > 0) ) {
          com.ixrotia.users.User user = WebsiteUtils.getUserFromSession(request.getSession());
          int epiUserId = user.getID();
          mReasonForRecordAccess.processReason(Integer.parseInt(reasonIndexParam), mHPPContext, epiUserId);
      }
    } catch (Exception e) {
      String msg = "Exception servicing request";
      e.printStackTrace();
      throw new Exception(msg, e);
    }
  }

  public Div getDiv() {
    Div div = new Div();
    div.setID(DIV_ID);
    div.setClass(CLASS);
    return div;
  }

    /**
     * The div is hidden by an inline style and holds the reason form. mReasonForRecordAccess must
     * be non-null here.
     */
    public Div getReasonsDiv() {
        Div div = new Div();
        div.addAttribute("style", "display:none;");
        div.setID(REASONS_DIV_ID);
        div.setClass(REASONS_CLASS);
        div.addElement(getReasonForm());
        return div;
    }

    /**
     * The reasons form comes from mReasonForRecordAccess, using this class's element names. An
     * empty label with id AUDIT_MESSAGE_NAME is then appended to it.
     */
    private Form getReasonForm() {
        Form form = mReasonForRecordAccess.getReasonsForm(REASONS_FORM_NAME,
            REASONS_SELECT_ELEMENT_NAME, CANCEL_ELEMENT_NAME, SUBMIT_ELEMENT_NAME,
            REASON_FUNCTION_NAME);

        Label auditMessage = new Label("");
        auditMessage.setID(AUDIT_MESSAGE_NAME);

        form.addElement(auditMessage);

        return form;
    }



  /**
   * Builds a one-row table: patient label and select, then the prev and next buttons, then the
   * encounter label and select when displayEncList is true. Button state comes from isPrevDisabled
   * and isNextDisabled, so the disabled image and attribute follow the current selection.
   */
  public Form getForm() throws ContextException {
    String styleUID = StyleUtils.getCurrentStyle(mRequest).getUID();

    Form form = new Form();
    form.setName(FORM_ELEMENT_NAME);
    form.setID(FORM_ELEMENT_NAME);
    form.setMethod("post");

    // Zero border, with padding and spacing also set to zero.
    Table table = new Table(0);
    form.addElement(table);
    table.setCellPadding(0).setCellSpacing(0);

    TR tr = new TR();
    table.addElement(tr);

    TD td0 = new TD();

    String label = I18nUtils.getValue(styleUID, "patientNavigatorLabel", "Patient", mRequest);

    td0.addElement("&nbsp;" + label + ":&nbsp;");

    td0.addElement(getPatientSelect());
    tr.addElement(td0);
    Input prevInput = new Input();
    prevInput.setType("IMAGE");
    if (isPrevDisabled()) {
        prevInput.setDisabled(true);
        prevInput.setSrc("/portal/images/nortafen/buttons/but_prev_arrow_disabled.gif");
    }
    else {
      prevInput.setSrc("/portal/images/nortafen/buttons/but_prev_arrow.gif");
    }

    prevInput.setTitle(I18nUtils.getValue(styleUID, "prevbuttontitle", DEFAULT_PREV_TITLE, mRequest));

    prevInput.setAlt(I18nUtils.getValue(styleUID, "prevbuttonalt", DEFAULT_PREV_ALT, mRequest));

    // The click handler passes 'prev' or 'next' to the page's select-patient function; the same
    // handlers are set again just below.
    prevInput.setOnClick("javascript:" + SELECT_PATIENT_FUNC_NAME + "('prev')");

    Input nextInput = new Input();
    nextInput.setType("IMAGE");
    if (isNextDisabled()) {
        nextInput.setDisabled(true);
        nextInput.setSrc("/portal/images/nortafen/buttons/but_next_arrow_disabled.gif");
    }
    else {
      nextInput.setSrc("/portal/images/nortafen/buttons/but_next_arrow.gif");
    }
    nextInput.setTitle(I18nUtils.getValue(styleUID, "nextbuttontitle", DEFAULT_NEXT_TITLE, mRequest));
    nextInput.setAlt(I18nUtils.getValue(styleUID, "nextbuttonalt", DEFAULT_NEXT_ALT, mRequest));

    prevInput.setOnClick("javascript:" + SELECT_PATIENT_FUNC_NAME + "('prev')");
    nextInput.setOnClick("javascript:" + SELECT_PATIENT_FUNC_NAME + "('next')");

    TD td1 = new TD();
    td1.addElement("&nbsp;").addElement(prevInput);
    td1.addElement(nextInput).addElement("&nbsp;");
    tr.addElement(td1);

    // Always present and empty. service ignores an empty value, so a post that leaves it unset
    // changes no patient.
    form.addElement(new Input("HIDDEN", PATIENT_INDEX_ELEMENT_NAME, ""));

    // The encounter, reason and audit hidden fields are added only inside this branch. When the
    // encounter list is hidden, service never receives those parameters from this form.
    try {
      if (true == displayEncList()) {

        TD td3 = new TD();

        String label2 = I18nUtils.getValue(styleUID, "patientNavigatorEncounterLabel", "Encounter", mRequest);
        td3.addElement("&nbsp;" + label2 + ":&nbsp;");

        td3.addElement(getEncounterSelect());
        tr.addElement(td3);

        form.addElement(new Input("HIDDEN", ENCOUNTER_INDEX_ELEMENT_NAME, ""));

        form.addElement(new Input("HIDDEN", REASON_INDEX_ELEMENT_NAME, ""));

        form.addElement(new Input("HIDDEN", AUDIT_ACCESS_ELEMENT_NAME, ""));
      }
      return form;

    } catch (Exception e) {
      String msg = "Failed to get encounters";
      mLogger.log(Level.SEVERE, msg, e);
      throw new ContextException(msg, e);
    }
  }

  /**
   * Option values are list positions as strings, starting at "0". A "-1" placeholder is added
   * first, and selected, when the current index is out of range. For example, with 3 patients and
   * a broken link (index -1), the select lists "Select Patient" followed by options 0, 1 and 2. An
   * empty list gives one disabled "No patients" option.
   */
  public Select getPatientSelect() throws ContextException {

    Select select = new Select(PATIENT_SELECT_ELEMENT_NAME);

    List patientList = getPatientList();

    int selected = getSelectedIndex();

    if (patientList.size() > 0) {

      if (selected < 0 || selected > patientList.size() -1) {
        Option option = new Option("-1");
        option.setSelected(true);
        option.addElement("Select Patient");
        select.addElement(option);
      }

      int i = 0;
      Iterator iter = patientList.iterator();
      while(iter.hasNext()) {

        String value = Integer.toString(i);

        PatientContextI patientContext = (PatientContextI)iter.next();

        Option option = new Option(value);
        option.addElement(getPatientString(patientContext));

        if (i == selected) {
          option.setSelected(true);
        }
        select.addElement(value, option);

        i++;
      }
    } else {
      Option option = new Option("");
      option.addElement("No patients");
      select.addElement(option);
      select.setDisabled(true);
    }
    // Set in both branches, so even the disabled empty select carries the handler.
    select.setOnChange("javascript:" + SELECT_PATIENT_FUNC_NAME + "('select')");
    return select;
  }

  /**
   * The label is the formatted name followed by "; MRN", "; patient id" and "; MPI", each only
   * when its display check passes. The location is added with a "  ;" separator, and only when its
   * value is non-null. For example, with MRN and location shown, the result is "name; MRN
   * ;location".
   */
  private String getPatientString(PatientContextI patientContext) {
    String returnValue = "";
    returnValue = PatientContext.formatName(patientContext);
    if (displayMRN()) {
        returnValue += "; " + patientContext.getMRN();
    }
    if (displayPI()) {
        returnValue += "; " + patientContext.getPatientId();
    }
    if (displayMPI()) {
        returnValue += "; " + patientContext.getMPI();
    }
    if (displayLocation()) {
        String location = patientContext.getItemValue("patient.co.[mckhboc.com]location");
        if (null != location) {
            returnValue += "  ;" + location;
        }
    }
    return returnValue;
  }


  /**
   * Encounters are listed only when some exist and the clinical link is intact; otherwise one
   * disabled "No encounters" option is shown. Each option's value is its array position, and the
   * one matching the context's selected encounter index is marked selected.
   */
  public Select getEncounterSelect() throws ContextException {

    Select select = new Select(ENCOUNTER_SELECT_ELEMENT_NAME);

    PatientEncounterI[] encounters = null;
    try {
      encounters = mHPPContext.getAuthEncounterIs(mTmpAuditLevelList);
      SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);

      if ( (encounters != null) && (encounters.length > 0) && (!mHPPContext.isClinicalLinkBroken()) ) {
        int selected = mHPPContext.getSelectedEncounterIndex();
        mShowReasons = new String[encounters.length];

        for (int i = 0; i<encounters.length; i++) {
          String value = Integer.toString(i);
          Option option = new Option(value);
          option.addElement(getEncounterString(encounters[i]));
          if (i == selected) {
            option.setSelected(true);
          }
          select.addElement(value, option);
            // if relationship code, then don't show message
          String tmpRelationshipCode = encounters[i].getRelationshipCode();
          // A null or whitespace-only relationship code marks the encounter "Y" in mShowReasons;
          // any other code marks it "N".
          if (tmpRelationshipCode == null || tmpRelationshipCode.trim().equals("") ) {
              mShowReasons[i] = "Y";
          } else {
              mShowReasons[i] = "N";
          }
        }
      } else {
        Option option = new Option("");
        option.addElement("No encounters");
        select.addElement(option);
        select.setDisabled(true);
      }
      select.setOnChange("javascript:" + SELECT_ENCOUNTER_FUNC_NAME + "()");
    } catch (Exception e) {
      mLogger.log(Level.SEVERE, "getEncounterSelect - Unable to get encounter select block", e);
        Option option = new Option("");
        option.addElement("No encounters");
        select.addElement(option);
        select.setDisabled(true);
    }
    return select;
  }

    public ArrayList getAuditLevelList() {
        return mTmpAuditLevelList;
    }

    public String[] getShowReasons() {
        return mShowReasons;
    }

    /**
     * Compares the flag with "true", ignoring case. No reset is done here; the constructor already
     * reset this preference.
     */
    public boolean displayReasons() {
        if (mNavDisplayReasons.getValue().equalsIgnoreCase("true") ) {
            return true;
        }
        return false;
    }
  /**
   * The label starts with the short admission date. It then adds "; " plus the discharge date when
   * one exists, followed by each optional field its display check allows, in this order: admitting
   * diagnosis, discharge status, attending doctor, relationship, room and bed.
   */
  private String getEncounterString(PatientEncounterI pe) {
    String returnValue = "";

    DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    returnValue = df.format(pe.getAdmissionDateTime());
    if (null != pe.getDischargeDateTime()) {
        returnValue += "; " + df.format(pe.getDischargeDateTime());
    }

    if (true == displayAdmitDiag()) {
        returnValue += "; " +  pe.getAdmittingDiagnosis();
    }
    if (true == displayDiscDiag()) {
        returnValue += "; " +  pe.getDischargeStatus();
    }
    if (true == displayPhy()) {
        returnValue += "; " + pe.getAttendingDoctor();
    }
    if (true == displayRelation()) {
        returnValue += "; " + pe.getRelationship();
    }
    if (true == displayRoomBed()) {
        returnValue += "; " + pe.getRoomBed();
    }

    // add a flag to indicate account is active
    try {
        if (pe.getAccountActive()) {
            returnValue +=  " (a)";
        }
    } catch (UnsupportedOperationException uoe) {
        mLogger.log(Level.WARNING, "Active Encounter indicator won't be displayed in Pt Navigator!",
            uoe.fillInStackTrace());
    }

    return returnValue;
  }

    // the site setting and the user setting must both allow the encounter list
  public boolean displayEncList() {
      if (mNavAllowUserViewEncList.getValue().equalsIgnoreCase("true") &&
          mNavUserViewEncList.getValue().equalsIgnoreCase("true") ) {
          return true;
      }
      return false;
  }

    // show Medical Record Number
  public boolean displayMRN() {
      try {
          if (mNavAllowUserChangePatData.getValue().equalsIgnoreCase("false")) {
            mNavDisplayMRN.reset();
          }
          if (!mNavDisplayMRN.getValue().equalsIgnoreCase("true")) {
              return false;
          }
          return true;
      }
      catch (Exception exp) {
        mLogger.log(Level.SEVERE, "Failed to reset displayMRN", exp);
      }
      return false;
  }

    // show Patient Identifier
  public boolean displayPI() {
      try {
          if (mNavAllowUserChangePatData.getValue().equalsIgnoreCase("false")) {
            mNavDisplayPI.reset();
          }
          if (!mNavDisplayPI.getValue().equalsIgnoreCase("true")) {
              return false;
          }
          return true;
      }
      catch (Exception exp) {
        mLogger.log(Level.SEVERE, "Failed to reset displayPI", exp);
      }
      return false;
  }

    // display MPI
  public boolean displayMPI() {
      try {
          if (mNavAllowUserChangePatData.getValue().equalsIgnoreCase("false")) {
            mNavDisplayMPI.reset();
          }
          if (!mNavDisplayMPI.getValue().equalsIgnoreCase("true")) {
              return false;
          }
          return true;
      }
      catch (Exception exp) {
        mLogger.log(Level.SEVERE, "Failed to reset displayMPI", exp);
      }
      return false;
  }

    // display Location
  public boolean displayLocation() {
      try {
          if (mNavAllowUserChangeEncData.getValue().equalsIgnoreCase("false")) {
            mNavDisplayLocation.reset();
          }
          if (!mNavDisplayLocation.getValue().equalsIgnoreCase("true")) {
              return false;
          }
          return true;
      }
      catch (Exception exp) {
        mLogger.log(Level.SEVERE, "Failed to reset displayLocation", exp);
      }
      return false;
  }

    // show admitting diagnosis value in select within encounter string
  public boolean displayAdmitDiag() {
      try {
          if (mNavAllowUserChangeEncData.getValue().equalsIgnoreCase("false")) {
            mNavDisplayAdmitDiag.reset();
          }
          if (!mNavDisplayAdmitDiag.getValue().equalsIgnoreCase("true")) {
              return false;
          }
          return true;
      }
      catch (Exception exp) {
        mLogger.log(Level.SEVERE, "Failed to reset displayAdmitDiag", exp);
      }
      return false;
  }

  /**
   * Controls whether the encounter label includes the discharge status value.
   */
  public boolean displayDiscDiag() {
      try {
          if (mNavAllowUserChangeEncData.getValue().equalsIgnoreCase("false")) {
            mNavDisplayDiscDiag.reset();
          }
          if (!mNavDisplayDiscDiag.getValue().equalsIgnoreCase("true")) {
              return false;
          }
          return true;
      }
      catch (Exception exp) {
        mLogger.log(Level.SEVERE, "Failed to reset displayAdmitDiag", exp);
      }
      return false;
  }

    // show Physician Name
  public boolean displayPhy() {
      try {
          if (mNavAllowUserChangeEncData.getValue().equalsIgnoreCase("false")) {
            mNavDisplayPhy.reset();
          }
          if (!mNavDisplayPhy.getValue().equalsIgnoreCase("true")) {
              return false;
          }
          return true;
      }
      catch (Exception exp) {
        mLogger.log(Level.SEVERE, "Failed to reset displayPhy", exp);
      }
      return false;
  }

  /**
   * Controls whether the encounter label includes the relationship text, which is separate from
   * the relationship code used for mShowReasons.
   */
  public boolean displayRelation() {
      try {
          if (mNavAllowUserChangeEncData.getValue().equalsIgnoreCase("false")) {
            mNavDisplayRelation.reset();
          }
          if (!mNavDisplayRelation.getValue().equalsIgnoreCase("true")) {
              return false;
          }
          return true;
      }
      catch (Exception exp) {
        mLogger.log(Level.SEVERE, "Failed to reset displayRelation", exp);
      }
      return false;
  }

  /**
   * Controls whether the encounter label includes the room and bed value, which is the last
   * optional field before the active marker.
   */
  public boolean displayRoomBed() {
      try {
          if (mNavAllowUserChangeEncData.getValue().equalsIgnoreCase("false")) {
            mNavDisplayRoomBed.reset();
          }
          if (!mNavDisplayRoomBed.getValue().equalsIgnoreCase("true")) {
              return false;
          }
          return true;
      }
      catch (Exception exp) {
        mLogger.log(Level.SEVERE, "Failed to reset displayRoomBed", exp);
      }
      return false;
  }

}
