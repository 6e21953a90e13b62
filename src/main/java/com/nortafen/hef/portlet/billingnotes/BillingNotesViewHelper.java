/*
 * Drives a portlet with four charge tabs (create, review, send and purge) and moves form input
 * into the portlet session between the action and render phases. On an action, doProcessView
 * rebuilds the namespaced key strings, resolves the tab and user in processRequest, copies
 * tab-specific form fields into the session, runs doAction to set or break the patient context,
 * and redirects to the view URL. On a render, doView runs processRequest without a request,
 * chooses the tab to show and prepares that tab's key names. Key names are instance fields, so
 * each initializeX method must run before the code that reads or writes those session entries.
 * Helpers for HTML tab cells, code option lists and data-object calls are used while the page is
 * built.
 */
package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portlet.HPPPortletUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Most public String fields hold parameter or session key names built by prefixing getNamespace();
 * the rest hold values resolved for the current request, such as the selected user, post date
 * parts and the radio-button "checked" strings.
 */
public class BillingNotesViewHelper
  extends BillingNotesHelper
{

  /**
   * The logger is named after the string passed to classForName; the resolved class is cached in
   * billingNotesViewHelperClass, so the lookup runs only when that field is still null.
   */
  private static Logger mLogger=Logger.getLogger(((BillingNotesViewHelper.billingNotesViewHelperClass==null)?(BillingNotesViewHelper.billingNotesViewHelperClass=BillingNotesViewHelper.classForName("com.nortafen.hef.portlet.billingnotes.BillingNotesViewHelper")):BillingNotesViewHelper.billingNotesViewHelperClass).getName());

  /**
   * Shared instance from getInstance(); every patient, code, note and status lookup or update in
   * this class goes through it.
   */
  protected BillingNotesDataObject BDO_;

  protected boolean addCodes=false;
  /**
   * Set to true only by initializeCreate, when the change-provider parameter equals "Yes".
   */
  public boolean changeProvider=false;

  /**
   * These three key names stay null until initialize() builds them from the namespace.
   */
  public String CURRENT_ENCOUNTERID_SESSION_NAME;
  public String BILLING_CODE_LIST_SESSION_NAME;
  public String BILLING_CODE_ARRAY_SESSION_NAME;

  public String FORM_NAME="BillingCodeCreateViewForm";

  /**
   * Not namespaced, unlike most keys; read as a parameter in processRequest and cached by
   * processReviewRequest.
   */
  public String REVIEW_FLAG="reviewFlag";

  /**
   * Prefix of the per-row review flag field names; initializeReview replaces it with namespace +
   * "review_Flag", while initializeSend prepends the namespace to whatever value it holds at that
   * moment.
   */
  public String REVIEW_FLAG_SELECTION="review_Flag";
  /**
   * Prefix of the per-row note field names; processSearchCriteria parses the text after it as the
   * row number.
   */
  public String UPDATED_NOTES="note";
  public String BILLING_NOTES_POST_DAY;
  public String BILLING_NOTES_POST_MONTH;
  public String BILLING_NOTES_POST_YEAR;

  public String SELECTED_REVIEW_USER;

  /**
   * MODE value that makes doAction call createNewPatient and break the clinical link.
   */
  public static final String BILLING_NOTES_CREATE_NEW_PATIENT="createNewPatient";
  public static final String BILLING_NOTES_SELECT_NEW_PATIENT="selectNewPatient";

  /**
   * MODE value for which selectPatient loads the patient context and looks for the selected code's
   * row.
   */
  public static final String BILLING_NOTES_SELECT_PATIENT="selectPatient";
  /**
   * In parseBillingCodes, the MODE values copyCodes, "No Charge" and "Remove Review Flags" limit
   * parsing to the checked rows; "No Charge" also serves as the procedure value written for a
   * no-charge entry.
   */
  public final String BILLING_NOTES_COPY_BILLING_CODE="copyCodes";
  public final String BILLING_NOTES_NO_CHARGES="No Charge";
  public final String BILLING_NOTES_REMOVE_FLAGS="Remove Review Flags";
  public final String BILLING_NOTES_ALL_PROVIDERS_NAME="All Providers";
  public final String BILLING_NOTES_ALL_PROVIDERS_VALUE="AllProviders";
  public final String BILLING_NOTES_ADD_DEFAULT_CODE="addDefaultCodes";
  public final String BILLING_NOTES_ADD_BILLING_CODE="addCodes";
  public final String BILLING_NOTES_SAVE_BILLING_CODE="saveCodes";
  /**
   * Status values; parseBillingCodes maps a missing, blank or "new" status, compared without
   * regard to case, to "none".
   */
  public final String FLAG_STATUS_REVIEW="review";
  public final String FLAG_STATUS_RECORD="recorded";
  public final String FLAG_STATUS_NONE="none";
  public final String FLAG_STATUS_NEW="new";
  public String BILLING_NOTES_SELECTED_PATIENT;
  public String BILLING_NOTES_SELECTED_BIRTH_MONTH;
  public String BILLING_NOTES_SELECTED_BIRTH_DAY;
  public String BILLING_NOTES_SELECTED_BIRTH_YEAR;
  public String BILLING_NOTES_SELECTED_PATIENT_LOCATION;
  public String BILLING_NOTES_DELETE_PATIENT;

  public String BILLING_NOTES_DELETE_CODE;

  public String BILLING_NOTES_CHANGE_PROVIDER;
  public String BILLING_NOTES_SET_ANCHORING;

  /**
   * Appended to the namespace to name the parameter that carries the row count for
   * parseBillingCodes; the spaces in it are part of the parameter name.
   */
  public String NUMBER_OF_BILLINGCODES="number of codes";

  /**
   * Becomes "selected" only when the All Providers value is chosen, so the page can preselect that
   * option.
   */
  public String AllProviderSelected="";

  /**
   * Exactly one of these two becomes "checked" in processRequest, depending on whether a date
   * range other than "All" was submitted.
   */
  public String selectAllDate="";
  public String selectDateRange="";

  public String NEW_SORT_COLUMN;
  public String SORT_COLUMN;

  /**
   * Built once in the constructor as namespace + "_Sort_Option".
   */
  protected String SORT_OPTION;

  public String START_DATE;
  public String END_DATE;
  public String START_DATE_SEND;
  public String START_DATE_REVIEW;
  public String END_DATE_SEND;
  public String END_DATE_REVIEW;
  public String SELECT_POST_DATE;

  public String PATIENT_NAME;
  public String PATIENT_NAME_REVIEW;
  public String PATIENT_NAME_SEND;
  public String SELECT_PATIENT_TYPE;
  public String SAVE_CHANGE;
  public String RECORDED_NOTES_INDEX;
  public String SEND_NOTES_INDEX;
  public String REVIEW_FLAG_INDEX;
  public String BILLING_NOTES_INDEX;
  public String HIDE_RECORDED_NOTES;

  public String CHECK_DATE_RANGE;

  public String RETURN_TO_REVIEW_INDEX;
  public String BILLING_NOTES_TO_SAVE;

  public String PATIENT_ID;
  public String ENCOUNTER_ID;
  public String FACILITY;
  public String NOTES_ORDER;
  public String NOTES_POST_DATE;

  /**
   * True once the performance-alert session entry holds No_Alert_Value; setNoAlert sets both the
   * entry and this flag.
   */
  public boolean No_Alert=false;
  public String No_Alert_Value="Yes";

  public String MODE;
  public String postMonth;
  public String postDay;
  public String postYear;
  public String postDate;
  public String startDate;
  public String endDate;
  public String dateRange;
  /**
   * Kept as a string rather than a boolean; it only switches from "false" to "true" when default
   * codes are configured.
   */
  public String defaultCodeFlag="false";
  public String currentEncounterID;

  public String dateRangeOn="";
  public String postDateDisabled="";
  public String postDateChecked="";
  public String serviceDateDisabled="";
  public String serviceDateChecked="";

  /**
   * Mirrors the recordable flag computed in processRequest; processReviewRequest reads it to
   * decide whether the hide-recorded choice is cached.
   */
  public boolean recorded=true;
  public boolean isToday=false;

  /**
   * Users whose data is shown: the full allowed list when All Providers is selected, otherwise a
   * single-element array holding selectedUser.
   */
  protected String[] listUsers;

  /**
   * Row of the selected code in the list fetched by selectPatient; -1 means no match, and
   * doProcessView then falls back to the stored click index for the page anchor.
   */
  private int selectedCodeRow=-1;
  /**
   * Kept as a string; "-1" or null means no row was clicked, which suppresses both the row anchor
   * and the back-to-review link.
   */
  private String return_to_review_index="-1";

  public String BILLING_NOTES_PERFORMANCE_ALERT_SESSION_NAME;
  /**
   * Tab identifiers passed to processSearchCriteria to choose the review or send set of filter
   * keys.
   */
  public final int REVIEW_TAB=1;
  public final int SEND_TAB=2;

  /**
   * Row picked from the session code array by the INDEX parameter; when it is set,
   * processCreateRequest takes the encounter fields from it instead of from form parameters.
   */
  private BillingNotesCodes selectedBillingCode;

  // Cached class object used to name the logger
  static Class billingNotesViewHelperClass; 

  /**
   * Resolves the data object and the sort key, then registers BillingNotesCodes as the table row
   * class.
   */
  public BillingNotesViewHelper(GenericPortlet portlet,
      PortletRequest request, PortletResponse response)
  {
    super(portlet, request, response);
    BDO_=BillingNotesDataObject.getInstance();
    SORT_OPTION=new StringBuffer().append(getNamespace()).append("_Sort_Option").
        toString();
    // If the class lookup fails, getBillingNotesCodesClass returns null, and that null is what
    // gets registered.
    setTableClass(getBillingNotesCodesClass());
  }

  /**
   * Render phase: resolves request state from parameters, reads the one-time return index left by
   * the last action, picks the tab to show and runs that tab's initializer so its key names are
   * ready for the page.
   */
  public void doView(RenderRequest request, RenderResponse response)
      throws PortalModuleException
  {
    super.doView(request, response);
    // Passing null makes processRequest read values through getParameter instead of an
    // ActionRequest.
    processRequest(null);
    RETURN_TO_REVIEW_INDEX=
        new StringBuffer().append(getNamespace()).append("RETURN_TO_REVIEW_INDEX").
        toString();
    // The index stored by the preceding action is read and then removed, so the back-to-review
    // link and anchor only apply to this one render.
    return_to_review_index=(String)getSessionValue(RETURN_TO_REVIEW_INDEX);

    removeSessionValue(RETURN_TO_REVIEW_INDEX);
    removeSessionValue(new StringBuffer().append(getNamespace()).append("MODE").
        toString());

    try
    {

      // With no tab resolved yet, the first enabled tab is used, in the order create, review,
      // send, purge; if none is enabled the view stays null.
      if(getCurrentView()==null)
      {
        if(displayCreateTab)
        {
          setCurrentView("createNotes");
        }
        else
        if(displayReviewTab)
        {
          setCurrentView("reviewNotes");
        }
        else
        if(displaySendTab)
        {
          setCurrentView("sendNotes");
        }
        else
        if(displayPurgeTab)
        {
          setCurrentView("purgeNotes");
        }
      }

      // Review wins if its tab is enabled and either it is the current view, or the create tab is
      // hidden and the view is null or is neither purge nor send. Example: create hidden, review
      // shown and view "createNotes" gives the review tab.
      if(displayReviewTab&&(getCurrentView()!=null&&getCurrentView().equals(
          "reviewNotes")||!displayCreateTab&&(getCurrentView()==null||!getCurrentView()
          .equals("purgeNotes")&&!getCurrentView().equals("sendNotes"))))
      {
        setCurrentView("reviewNotes");

        initializeReview();
      }
      else
      if(displaySendTab&&(getCurrentView()!=null&&getCurrentView().equals("sendNotes")||
          !displayReviewTab&&!displayCreateTab||getCurrentView()==null))
      {
        setCurrentView("sendNotes");
        initializeSend();

      }
      else
      if(displayPurgeTab&&(getCurrentView()!=null&&getCurrentView().equals(
          "purgeNotes")||!displayReviewTab&&!displayCreateTab&&!displaySendTab||
          getCurrentView()==null))
      {
        setCurrentView("purgeNotes");
        initializePurge();

      }
      else
      if(displayCreateTab)
      {
        setCurrentView("createNotes");
        initializeCreate();
      }

      // The change-provider entry saved by initializeCreate during the action is cleared here, so
      // it lasts for a single action and render round trip.
      removeSessionValue(BILLING_NOTES_CHANGE_PROVIDER);
    }
    catch(Exception ex)
    {
      // Failures are only logged, so the render continues and the caller sees no exception.
      String msg=
          new StringBuffer().append("Exception has been caught in BillingCodeModuleViewController includeJSP(): ").
          append(ex.getLocalizedMessage()).toString();
      mLogger.log(Level.SEVERE, msg, ex);
    }
  }

  /**
   * Action phase. The steps run in order: key names, shared request state, tab-specific session
   * updates, patient context via doAction, optional page anchor, and then the redirect.
   */
  public void doProcessView(ActionRequest request, ActionResponse response)
      throws PortalModuleException
  {
    // Must run before processRequest, which uses keys such as START_DATE, PATIENT_NAME and
    // RETURN_TO_REVIEW_INDEX that initialize builds.
    initialize();
    processRequest(request);

    // Review is checked in its own if; the else-chain that follows handles the other tabs, and
    // because getCurrentView returns one value at most one tab handler runs.
    if(getCurrentView()!=null&&getCurrentView().equals("reviewNotes"))
    {
      processReviewRequest(request);
    }

    if(getCurrentView()!=null&&getCurrentView().equals("sendNotes"))
    {
      processSendRequest(request);
    }
    else
    if(getCurrentView()!=null&&getCurrentView().equals("purgeNotes"))
    {
      processPurgeRequest();
    }
    else
    if(getCurrentView()!=null&&getCurrentView().equals("createNotes"))
    {
      processCreateRequest(request);
    }

    // Runs after processCreateRequest so selectPatient reads the encounter, patient, facility,
    // order and post date that were just written to the session.
    doAction();

    // If Set Anchoring flag set, create page anchor
    String setAnchor=getParameter(BILLING_NOTES_SET_ANCHORING, false, null);

    // Anchor priority: the row found by selectPatient, then the stored click index, then the
    // default anchor from setPageAnchor().
    if(setAnchor!=null&&setAnchor.trim().equals("YES"))
    {
      // Get INDEX of last click 'Create Notes', 'Save', 'Remove'
      // row index from request will be used to set return anchor
      return_to_review_index=(String)getSessionValue(RETURN_TO_REVIEW_INDEX);

      // selectedCodeRow is set only by selectPatient when a fetched code matches the selected one
      // on every compared field.
      if(selectedCodeRow>-1)
      {
        setPageAnchor(new StringBuffer().append(getNamespace()).append("Row").
            append(selectedCodeRow).toString());
      }
      else
      if(return_to_review_index!=null&&!return_to_review_index.equals("-1"))
      {
        // If exists, use INDEX from notes button link rendering
        setPageAnchor(new StringBuffer().append(getNamespace()).append("Row").
            append(return_to_review_index).toString());
      }
      else
      {
        setPageAnchor();
      }
    }

    // Redirect to the view URL of the next page
    String target=null;

    try
    {
      // The action always ends with a redirect to the view URL; a failure is only logged.
      target=getViewURL();
      response.sendRedirect(target);
    }
    catch(Exception ex)
    {
      String msg=new StringBuffer().append("Wrong URL to redirect the page ").
          append(target).append(" ").append(ex.getLocalizedMessage()).
          toString();

      mLogger.log(Level.SEVERE, msg, ex);
    }
  }

  /**
   * Shared by both phases. A null request means render and values come through getParameter;
   * otherwise several values come directly from the ActionRequest. Resolves the tab, date filter
   * radios, selected row and user, mode, recordable flag, sort column, edit permission and the
   * alert flag.
   */
  private void processRequest(ActionRequest request)
  {
    String displayTab=null;

    if(request==null)
    {
      displayTab=getParameter(DEFAULT_DISPLAY_TAB, false, null);
    }
    else
    {
      displayTab=request.getParameter(DEFAULT_DISPLAY_TAB);
    }

    // A non-blank tab parameter wins and is remembered in the session; otherwise the remembered
    // tab is used, and when neither exists defaultTab is applied and saved below.
    if(displayTab!=null&&!displayTab.trim().equals(""))
    {
      setCurrentView(displayTab);
      putSessionValue(DEFAULT_DISPLAY_TAB, displayTab);
    }
    else
    {
      displayTab=(String)getSessionValue(DEFAULT_DISPLAY_TAB);

      if(displayTab!=null)
      {
        setCurrentView(displayTab);
      }
    }

    if(getCurrentView()==null)
    {
      setCurrentView(defaultTab);
      putSessionValue(DEFAULT_DISPLAY_TAB, defaultTab);
    }

    // Both defaults must be non-null and at least one non-blank. Example: defaultDxCode "" and
    // defaultPxCode "X" sets the flag; the field is never reset to "false" in this method.
    if((defaultDxCode!=null&&defaultPxCode!=null)&&(!defaultPxCode.trim().equals(
        "")||!defaultDxCode.trim().equals("")))
    {
      defaultCodeFlag="true";
    }

    startDate=getParameter(START_DATE, true, "");
    endDate=getParameter(END_DATE, true, "");
    getParameter(REVIEW_FLAG, true, "none");

    // dateRange parameter only appear in review tab
    dateRange=getParameter(DATE_RANGE, true, null);

    // A missing dateRange or "All" checks the all-dates radio; any other value checks the range
    // radio.
    if(dateRange!=null&&!dateRange.equals("All"))
    {
      selectDateRange="checked";
    }
    else
    {
      selectAllDate="checked";
    }

    getParameter(PATIENT_NAME, true, "");

    // "-1" means no row was clicked; on the action path a missing INDEX parameter also becomes
    // "-1".
    String row="-1";

    if(request==null)
    {
      row=getParameter(new StringBuffer().append(getNamespace()).append("INDEX").
          toString(), false, "-1");
    }
    else
    {
      // Notes button link used in different tabs with its own index set
      row=request.getParameter(new StringBuffer().append(getNamespace()).append(
          "INDEX").toString());

      if(row==null)
      {
        row="-1";
      }
    }

    if(row!=null&&!row.trim().equals("")&&!row.equals("-1"))
    {
      int index=Integer.parseInt(row);
      BillingNotesCodes[] bcodes=getBillingCodeListFromSession();

      // Only indexes below the cached array length select a row; otherwise selectedBillingCode
      // keeps its current value.
      if(bcodes!=null&&bcodes.length>index)
      {
        selectedBillingCode=bcodes[index];
      }

      if(selectedBillingCode!=null)
      {
        // The owner of the clicked row becomes the selected user and is cached, so the create tab
        // opens for that row's provider.
        selectedUser=selectedBillingCode.getOwner();

        if(selectedUser!=null)
        {
          putSessionValue(SELECTED_USER, selectedUser);
        }
      }

      // Saved so the next render and the back-to-review link can return to the clicked row.
      return_to_review_index=row; // Index of last mouse click

      putSessionValue(RETURN_TO_REVIEW_INDEX, return_to_review_index); //Save index of last user click

    }
    else
    if(getCurrentView()!=null&&(getCurrentView().equals("reviewNotes")||
        getCurrentView().equals("purgeNotes")||getCurrentView().equals("sendNotes")))
    {
      selectedUser=getParameter(ALLOWED_USERS, false, null);

      String linkClicked=
          getParameter(new StringBuffer().append(getNamespace()).append(
          "_LINK_CLICKED").toString(), false, "");

      if(selectedUser==null)
      {
        selectedUser=(String)getSessionValue(SELECTED_REVIEW_USER); // Last selection
      }
      else
      if(!linkClicked.equals("YES"))
      {
        putSessionValue(SELECTED_REVIEW_USER, selectedUser); // Cache the selection
      }

    }
    else
    {
      // Get current process-URL user parameter
      selectedUser=getParameter(SELECTED_USER, true, null);

      if(selectedUser!=null)
      {
        putSessionValue(SELECTED_USER, selectedUser);
      }
    }

    // Get current process-URL mode
    if(request==null)
    {
      MODE=
          getParameter(new StringBuffer().append(getNamespace()).append("MODE").
          toString(), true, null);
    }
    else
    {
      MODE=request.getParameter(new StringBuffer().append(getNamespace()).append(
          "MODE").toString());
    }

    if(MODE!=null)
    {
      // Any "#anchor" suffix is removed from the mode. Example: "selectPatient#Row3" becomes
      // "selectPatient"; a '#' at position 0 is left in place because anchorIndex must be greater
      // than 0.
      int anchorIndex=MODE.indexOf("#");

      if(anchorIndex>0)
      {
        MODE=MODE.substring(0, anchorIndex);
      }

      // Cached per namespace; doView removes this entry on the next render.
      putSessionValue(new StringBuffer().append(getNamespace()).append("MODE").
          toString(), MODE);
    }

    String record=(String)getSessionValue(RECORDABLE);

    // Recording is disabled only when a session value exists and is not "True" after trimming; no
    // value means recordable.
    if(record!=null&&!record.trim().equals("True"))
    {
      recordable=false;
    }
    else
    {
      recordable=true;
    }

    recorded=recordable;

    String sortColumnParm=null;

    // On the action path a missing sort parameter falls back to the session copy; a non-empty
    // result is stored under NEW_SORT_COLUMN.
    if(request==null)
    {
      sortColumnParm=getParameter(SORT_COLUMN, false, null);
    }
    else
    {
      sortColumnParm=request.getParameter(SORT_COLUMN);

      if(sortColumnParm==null)
      {
        sortColumnParm=(String)getSessionValue(SORT_COLUMN);
      }
    }

    if(sortColumnParm!=null&&!sortColumnParm.equals(""))
    {
      putSessionValue(NEW_SORT_COLUMN, sortColumnParm);
    }

    // With no user chosen, the logged-in user is used.
    if(selectedUser==null||selectedUser.equals(""))
    {
      selectedUser=userId; // default, first view/visisble user.
    }

    // If tab view is undefined (display the default view/tab)
    // and the selected user cannot be edit
    if(getCurrentView()==null||
        displayCreateTab&&getCurrentView().equals("createNotes")&&(request==null))
    {
      UserPermission permission=getUserPermission(selectedUser);

      if((permission!=null)&&(permission.getAllowEdit()!=null)&&(permission.
          getAllowEdit().equals("Yes")))
      {
        // allowed to edit selected user, continue processing as usual
      }
      else
      {
        // cannot edit selected user, so set user to current userId
        selectedUser=this.userId;
      }
    }
    // The All Providers value expands to the allowed-user array; any other value becomes a
    // one-element list.
    if(selectedUser!=null&&selectedUser.equals(BILLING_NOTES_ALL_PROVIDERS_VALUE))
    {
      listUsers=getAllowedUserArray(true, false);
      AllProviderSelected="selected";
    }
    else
    {
      listUsers=new String[1];
      listUsers[0]=selectedUser;
    }

    // A received value is cached, but a missing one is not read back from the session here; it
    // defaults to "No", and the user's own entries always give "Yes".
    selectedUserAllowEdit=getParameter(SELECTED_USER_ALLOW_EDIT, true, null);

    if(selectedUserAllowEdit!=null)
    {
      putSessionValue(SELECTED_USER_ALLOW_EDIT, selectedUserAllowEdit);
    }

    // If parameter is null or empty
    if((selectedUserAllowEdit==null)||(selectedUserAllowEdit.equals("")))
    {
      // use default false value
      selectedUserAllowEdit="No";
    }

    if((selectedUser!=null)&&(selectedUser.equals(userId)))
    {
      selectedUserAllowEdit="Yes";
    }

    // The key is rebuilt on each call; No_Alert becomes true once setNoAlert has stored "Yes"
    // under it.
    BILLING_NOTES_PERFORMANCE_ALERT_SESSION_NAME=
        new StringBuffer().append(getNamespace()).append("PERFORMANCE_ALERTS").
        toString();

    String alert=
        (String)getSessionValue(BILLING_NOTES_PERFORMANCE_ALERT_SESSION_NAME);

    if(alert!=null&&alert.equals(No_Alert_Value))
    {
      No_Alert=true;
    }
  }

  /**
   * Caches the search filters and, on save, the checked rows, per-row review flags and notes.
   * REVIEW_OR_SEND_TAB picks review- or send-specific keys so each tab keeps its own filters;
   * sessionKey names where the checked row values go.
   */
  private void processSearchCriteria(ActionRequest request, String sessionKey,
      int REVIEW_OR_SEND_TAB)
  {
    String strPatientName=null;
    String strStartDate=null;
    String strEndDate=null;
    String strDateType=null;
    String strDateRange=null;

    if(REVIEW_OR_SEND_TAB==REVIEW_TAB)
    {
      strPatientName=PATIENT_NAME_REVIEW;
      strStartDate=START_DATE_REVIEW;
      strEndDate=END_DATE_REVIEW;
      strDateType=DEFAULT_DATE_TYPE_REVIEW;
      strDateRange=DATE_RANGE_REVIEW;
    }
    else
    {
      strPatientName=PATIENT_NAME_SEND;
      strStartDate=START_DATE_SEND;
      strEndDate=END_DATE_SEND;
      strDateType=DEFAULT_DATE_TYPE_SEND;
      strDateRange=DATE_RANGE_SEND;
    }

    String linkClicked=
        getParameter(
        new StringBuffer().append(getNamespace()).append("_LINK_CLICKED").toString(),
        false, "");

    // Link clicks leave the cached filters unchanged, so moving between rows does not reset the
    // search.
    if(!linkClicked.equals("YES"))
    {
      // Through updateSession, an empty or missing parameter removes the cached filter instead of
      // storing an empty string.
      updateSession(DATE_RANGE_ON, getParameter(DATE_RANGE_ON, true, null));

      updateSession(strDateType, getParameter(DEFAULT_DATE_TYPE, true, null));

      startDate=getParameter(START_DATE, true, "");
      updateSession(strStartDate, startDate);

      endDate=getParameter(END_DATE, true, "");
      updateSession(strEndDate, endDate);

      // dateRange parameter only appear in review tab
      dateRange=getParameter(DATE_RANGE, true, null);
      updateSession(strDateRange, dateRange);

      updateSession(strPatientName, getParameter(PATIENT_NAME, true, null));
    }

    String saveChange=getParameter(SAVE_CHANGE, false, null);
    updateSession(SAVE_CHANGE, saveChange);

    // Row data is collected only when the form's saveChanges field is "Yes".
    if(saveChange!=null&&saveChange.equals("Yes"))
    {
      // The values of the checked "checkbox" inputs are cached under sessionKey; with none checked
      // the entry is removed.
      String[] sendCharges=getParameterValues("checkbox", false);

      if(sendCharges!=null&&sendCharges.length>0)
      {
        putSessionValue(sessionKey, sendCharges);
      }
      else
      {
        removeSessionValue(sessionKey);
      }

      String[] notes=null;
      String[] reviewFlags=null;
      // Field names are prefix + row number. Example: prefix "ns_review_Flag" and field
      // "ns_review_Flag3" puts its value at reviewFlags[3]. Both arrays are sized to the request's
      // parameter count, so a row number must be below that count.
      String[] fieldNames=getParameterNames(request);
      String value=null;

      if(fieldNames!=null&&fieldNames.length>0)
      {
        reviewFlags=new String[fieldNames.length];
        notes=new String[fieldNames.length];

        for(int i=0;i<fieldNames.length;i++)
        {

          if((fieldNames[i]!=null)&&fieldNames[i].startsWith(REVIEW_FLAG_SELECTION))
          {

            value=getParameter(fieldNames[i], false, null);

            int ind=
                Integer.parseInt(fieldNames[i].replaceFirst(REVIEW_FLAG_SELECTION,
                ""));

            if(ind<fieldNames.length)
            {
              reviewFlags[ind]=value;
            }
          }

          if((fieldNames[i]!=null)&&fieldNames[i].startsWith(UPDATED_NOTES))
          {
            value=getParameter(fieldNames[i], false, "");

            int ind=
                Integer.parseInt(fieldNames[i].replaceFirst(UPDATED_NOTES, ""));

            notes[ind]=value;
          }
        }
      }

      // reviewFlags is non-empty whenever the request has any parameter, so it is stored even if
      // no flag field was sent; positions of rows without a field stay null.
      if(reviewFlags!=null&&reviewFlags.length>0)
      {
        putSessionValue(REVIEW_FLAG_INDEX, reviewFlags);
      }
      else
      {
        removeSessionValue(REVIEW_FLAG_INDEX);
      }

      // Notes are stored under the same condition but are never removed in this method.
      if(notes!=null&&notes.length>0)
      {
        putSessionValue(BILLING_NOTES_TO_SAVE, notes);
      }
    }
    else
    {
      removeSessionValue(REVIEW_FLAG_INDEX);
    }
  }

  /**
   * initializeReview runs first so the review key names used by processSearchCriteria and the
   * lines below are set.
   */
  private void processReviewRequest(ActionRequest request)
  {
    initializeReview();// Key Strings, etc.
    processSearchCriteria(request, RECORDED_NOTES_INDEX, REVIEW_TAB);

    updateSession(REVIEW_FLAG, getParameter(REVIEW_FLAG, true, null));

    String selectPatientType=getParameter(SELECT_PATIENT_TYPE, true, null);

    if(selectPatientType!=null&&!selectPatientType.equals(""))
    {
      putSessionValue(SELECT_PATIENT_TYPE, selectPatientType);
    }
    else
    {
      removeSessionValue(SELECT_PATIENT_TYPE);
    }

    // The hide-recorded choice is cached only when recording is enabled for this request.
    if(recorded)
    {
      String hideRecorded=getParameter(HIDE_RECORDED_NOTES, false, null);

      if(hideRecorded!=null&&!hideRecorded.equals(""))
      {
        putSessionValue(HIDE_RECORDED_NOTES, hideRecorded);
      }
      else
      {
        removeSessionValue(HIDE_RECORDED_NOTES);
      }
    }
  }

  /**
   * Stores non-empty values and removes the key for null or "", so the session never holds an
   * empty filter.
   */
  private void updateSession(String key, String value)
  {
    if(value!=null&&!value.equals(""))
    {
      putSessionValue(key, value);
    }
    else
    {
      removeSessionValue(key);
    }
  }

  /**
   * Uses the send-tab key names and caches checked rows under SEND_NOTES_INDEX.
   */
  private void processSendRequest(ActionRequest request)
  {
    initializeSend();
    processSearchCriteria(request, SEND_NOTES_INDEX, SEND_TAB);
  }

  /**
   * Caches the save flag and the chosen post date for the purge tab, removing each entry when its
   * parameter is blank.
   */
  private void processPurgeRequest()
  {
    initializePurge();
    String saveChange=getParameter(SAVE_CHANGE, false, null);

    if(saveChange!=null&&!saveChange.equals(""))
    {
      putSessionValue(SAVE_CHANGE, saveChange);
    }
    else
    {
      removeSessionValue(SAVE_CHANGE);
    }

    postDate=getParameter(SELECT_POST_DATE, false, null);

    if(postDate!=null&&!postDate.equals(""))
    {
      putSessionValue(SELECT_POST_DATE, postDate);
    }
    else
    {
      removeSessionValue(SELECT_POST_DATE);
    }
  }

  /**
   * Caches the encounter being edited. Each field comes from the clicked row when one was
   * selected, otherwise from a form parameter, and is stored or removed by emptiness. It then
   * parses the submitted code rows into the session list.
   */
  private void processCreateRequest(ActionRequest request)
  {
    initializeCreate();

    String eid=null;

    if(selectedBillingCode!=null)
    {
      eid=selectedBillingCode.getEncounterID();
    }
    else
    {
      eid=getParameter(ENCOUNTER_ID, false, null);
    }

    if(eid!=null&&!eid.equals(""))
    {
      putSessionValue(ENCOUNTER_ID, eid);
    }
    else
    {
      removeSessionValue(ENCOUNTER_ID);
    }

    String pid=null;

    if(selectedBillingCode!=null)
    {
      pid=selectedBillingCode.getPatientID();
    }
    else
    {
      pid=getParameter(PATIENT_ID, false, null);
    }

    if(pid!=null&&!pid.equals(""))
    {
      putSessionValue(PATIENT_ID, pid);
    }
    else
    {
      removeSessionValue(PATIENT_ID);
    }

    String facility=null;

    if(selectedBillingCode!=null)
    {
      facility=selectedBillingCode.getFacility();
    }
    else
    {
      facility=getParameter(FACILITY, false, null);
    }

    if(facility!=null&&!facility.equals(""))
    {
      putSessionValue(FACILITY, facility);
    }
    else
    {
      removeSessionValue(FACILITY);
    }

    // The order is "-1" when absent, which removes the cached value instead of storing it.
    String order="-1";

    if(selectedBillingCode!=null)
    {
      order=String.valueOf(selectedBillingCode.getOrder());
    }
    else
    {
      order=getParameter(NOTES_ORDER, false, "-1");
    }

    if(order!=null&&!order.equals("-1"))
    {
      putSessionValue(NOTES_ORDER, order);
    }
    else
    {
      removeSessionValue(NOTES_ORDER);
    }

    String pdate=null;

    if(selectedBillingCode!=null)
    {
      pdate=HPPPortletUtils.formatDate(selectedBillingCode.getBillingDate());
    }
    else
    {
      pdate=getParameter(NOTES_POST_DATE, false, null);
    }

    // The formatted date is split by fixed positions, so it must look like MM/DD/YYYY: characters
    // 0-1 give the month, 3-4 the day and 6 onward the year.
    if(pdate!=null&&!pdate.equals(""))
    {
      postDate=pdate;

      postMonth=postDate.substring(0, 2);
      postDay=postDate.substring(3, 5);
      postYear=postDate.substring(6);

      putSessionValue(NOTES_POST_DATE, pdate);
    }
    else
    {
      // Without a row or a PDATE parameter, the three post date fields are used, and a post date
      // is built and cached only when all three are non-blank.
      postDay=getParameter(BILLING_NOTES_POST_DAY, false, "");
      postMonth=getParameter(BILLING_NOTES_POST_MONTH, false, "");
      postYear=getParameter(BILLING_NOTES_POST_YEAR, false, "");

      if(!postDay.trim().equals("")&&!postMonth.trim().equals("")&&!postYear.
          trim().equals(""))
      {
        postDate=
            new StringBuffer().append(postMonth).append("/").append(postDay).
            append("/").append(postYear).toString();
        putSessionValue(NOTES_POST_DATE, postDate);
      }
    }

    String patientName=null;

    if(selectedBillingCode!=null)
    {
      patientName=selectedBillingCode.getPatientName();
    }
    else
    {
      // Read straight from the request, so this step needs a non-null ActionRequest.
      patientName=request.getParameter(BILLING_NOTES_SELECTED_PATIENT);
    }

    if(patientName!=null&&!patientName.equals(""))
    {
      putSessionValue(BILLING_NOTES_SELECTED_PATIENT, patientName);
    }
    else
    {
      removeSessionValue(BILLING_NOTES_SELECTED_PATIENT);
    }

    String birthDate=null;

    // The birth date is taken only from a selected row; otherwise the day, month and year come
    // from separate request parameters.
    if(selectedBillingCode!=null)
    {
      birthDate=HPPPortletUtils.formatDate(selectedBillingCode.getPatientDOB());
    }

    String birthDay=null;

    if(birthDate!=null)
    {
      birthDay=birthDate.substring(3, 5);
    }
    else
    {
      birthDay=request.getParameter(BILLING_NOTES_SELECTED_BIRTH_DAY);
    }

    if(birthDay!=null&&!birthDay.equals(""))
    {
      putSessionValue(BILLING_NOTES_SELECTED_BIRTH_DAY, birthDay);
    }
    else
    {
      removeSessionValue(BILLING_NOTES_SELECTED_BIRTH_DAY);
    }

    String birthMonth=null;

    if(birthDate!=null)
    {
      birthMonth=birthDate.substring(0, 2);
    }
    else
    {
      birthMonth=request.getParameter(BILLING_NOTES_SELECTED_BIRTH_MONTH);
    }

    if(birthMonth!=null&&!birthMonth.equals(""))
    {
      putSessionValue(BILLING_NOTES_SELECTED_BIRTH_MONTH, birthMonth);
    }
    else
    {
      removeSessionValue(BILLING_NOTES_SELECTED_BIRTH_MONTH);

    }

    String birthYear=null;

    if(birthDate!=null)
    {
      // Positions 6 to 10 assume a four-digit year in the MM/DD/YYYY form.
      birthYear=birthDate.substring(6, 10);
    }
    else
    {
      birthYear=request.getParameter(BILLING_NOTES_SELECTED_BIRTH_YEAR);
    }

    if(birthYear!=null&&!birthYear.equals(""))
    {
      putSessionValue(BILLING_NOTES_SELECTED_BIRTH_YEAR, birthYear);
    }
    else
    {
      removeSessionValue(BILLING_NOTES_SELECTED_BIRTH_YEAR);
    }

    // An empty parse result removes the cached list rather than storing an empty one.
    ArrayList list=parseBillingCodes(request);

    if(list!=null&&list.size()>0)
    {
      putSessionValue(BILLING_CODE_LIST_SESSION_NAME, list);
    }
    else
    {
      removeSessionValue(BILLING_CODE_LIST_SESSION_NAME);
    }
  }

  /**
   * Rebuilds the shared key names with the namespace prefix so this portlet's session entries and
   * parameters stay apart from other portlet windows in the same session.
   */
  protected void initialize()
  {
    super.initialize();

    CURRENT_ENCOUNTERID_SESSION_NAME=
        new StringBuffer().append(getNamespace()).append("current_encounter_id").
        toString();
    BILLING_CODE_LIST_SESSION_NAME=
        new StringBuffer().append(getNamespace()).append("_billing_code_list").
        toString();
    BILLING_CODE_ARRAY_SESSION_NAME=
        new StringBuffer().append(getNamespace()).append("_billing_code_array").
        toString();

    SORT_COLUMN=new StringBuffer().append(getNamespace()).append("sortColumn").
        toString();

    NEW_SORT_COLUMN=
        new StringBuffer().append(getNamespace()).append("newsortColumn").toString();
    BILLING_NOTES_INDEX=
        new StringBuffer().append(getNamespace()).append("billingnotesIndex").
        toString();

    BILLING_NOTES_POST_DAY=
        new StringBuffer().append(getNamespace()).append("postDay").toString();

    BILLING_NOTES_POST_MONTH=
        new StringBuffer().append(getNamespace()).append("postMonth").toString();

    BILLING_NOTES_POST_YEAR=
        new StringBuffer().append(getNamespace()).append("postYear").toString();

    BILLING_NOTES_SELECTED_PATIENT=
        new StringBuffer().append(getNamespace()).append("selectedPatient").
        toString();

    BILLING_NOTES_SELECTED_BIRTH_MONTH=
        new StringBuffer().append(getNamespace()).append("birthMonth").toString();

    BILLING_NOTES_SELECTED_BIRTH_DAY=
        new StringBuffer().append(getNamespace()).append("birthDay").toString();

    BILLING_NOTES_SELECTED_BIRTH_YEAR=
        new StringBuffer().append(getNamespace()).append("birthYear").toString();

    BILLING_NOTES_SELECTED_PATIENT_LOCATION=
        new StringBuffer().append(getNamespace()).append("location").toString();

    BILLING_NOTES_DELETE_PATIENT=
        new StringBuffer().append(getNamespace()).append("DELETE_PATIENT").toString();

    BILLING_NOTES_DELETE_CODE=
        new StringBuffer().append(getNamespace()).append("DELETE_CODE").toString();

    BILLING_NOTES_SET_ANCHORING=
        new StringBuffer().append(getNamespace()).append("SET_ANCHORING").toString();

    BILLING_NOTES_CHANGE_PROVIDER=
        new StringBuffer().append(getNamespace()).append("changeProvider").toString();

    RETURN_TO_REVIEW_INDEX=
        new StringBuffer().append(getNamespace()).append("RETURN_TO_REVIEW_INDEX").
        toString();

    SELECTED_REVIEW_USER=
        new StringBuffer().append(getNamespace()).append("SELECTED_REVIEW_USER").
        toString();

    DATE_RANGE=
        new StringBuffer().append(getNamespace()).append("DATE_RANGE").toString();

    START_DATE=
        new StringBuffer().append(getNamespace()).append("startDate").toString();

    END_DATE=
        new StringBuffer().append(getNamespace()).append("endDate").toString();

    PATIENT_NAME=
        new StringBuffer().append(getNamespace()).append("PatientName").toString();

    SELECT_PATIENT_TYPE=
        new StringBuffer().append(getNamespace()).append("selectPatientType").
        toString();

    SAVE_CHANGE=
        new StringBuffer().append(getNamespace()).append("saveChanges").toString();

    REVIEW_FLAG_INDEX=
        new StringBuffer().append(getNamespace()).append("reviewFlagIndex").
        toString();

    BILLING_NOTES_TO_SAVE=
        new StringBuffer().append(getNamespace()).append("billing_notes").
        toString();
  }

  /**
   * Builds the tab strip as table cells. The current tab is a bold cell with class "lit" and the
   * others are links that call namespace + "_changeTab(n)", where n is 0 for create, 1 for review,
   * 3 for send and 2 for purge.
   */
  public String getBillingNotesTabHtmlString()
  {
    StringBuffer SBF=new StringBuffer();

    if(displayCreateTab)
    {
      // The create tab is a link only when a view is set and it is not createNotes; a null view
      // shows create as current.
      if(getCurrentView()!=null&&(getCurrentView()==null||
          !getCurrentView().equals("createNotes")))
      {
        SBF.append(new StringBuffer().append("<td>").append("<a class=\"nav\" href=\"javascript:").
            append(getNamespace()).append("_changeTab(0)\">").append(
            "Create&nbsp;Charges").append("</a>").append("</td>")
            .toString());
      }
      else
      {
        SBF.append("<td class=\"lit\">").append("<b>Create&nbsp;Charges</b>").append(
            "</td>");
      }
    }

    if(displayReviewTab)
    {
      if((getCurrentView()!=null)&&getCurrentView().equals("reviewNotes"))
      {
        SBF.append("<td class=\"lit\">").append("<b>Review&nbsp;Charges</b>").
            append("</td>");
      }
      else
      {
        SBF.append(new StringBuffer().append("<td>").append("<a class=\"nav\" href=\"javascript:").
            append(getNamespace()).append("_changeTab(1)\">").append(
            "Review&nbsp;Charges").append("</a>").append("</td>")
            .toString());
      }
    }

    if(displaySendTab)
    {
      if((getCurrentView()!=null)&&getCurrentView().equals("sendNotes"))
      {
        SBF.append("<td class=\"lit\">").append("<b>Send&nbsp;Charges</b>").
            append("</td>");
      }
      else
      {
        SBF.append(new StringBuffer().append("<td>").append("<a class=\"nav\" href=\"javascript:").
            append(getNamespace()).append("_changeTab(3)\">").append(
            "Send&nbsp;Charges").append("</a>").append("</td>")
            .toString());
      }
    }

    if(displayPurgeTab)
    {
      if((getCurrentView()!=null)&&getCurrentView().equals("purgeNotes"))
      {
        SBF.append("<td class=\"lit\">").append("<b>Purge&nbsp;Charges</b>").
            append("</td>");
      }
      else
      {
        SBF.append(new StringBuffer().append("<td>").append("<a class=\"nav\" href=\"javascript:").
            append(getNamespace()).append("_changeTab(2)\">").append(
            "Purge&nbsp;Charges").append("</a>").append("</td>")
            .toString());
      }
    }

    // A trailing filler cell closes the row of tabs.
    SBF.append("<td class=\"noTab\">&nbsp;</td>");

    return SBF.toString();
  }

  /**
   * Returns an empty string unless the create tab is current and a row index was stored; the link
   * passes that index as _changeTab(1, index) so the review tab can return to the row.
   */
  public String getBackToReviewLink()
  {
    String link="";

    if(displayCreateTab&&(getCurrentView()!=null&&getCurrentView().equals("createNotes")))
    {
      if((return_to_review_index!=null)&&!return_to_review_index.equals("-1"))
      {
        link=
            new StringBuffer().append("<a href=\"").append("javascript:").
            append(getNamespace()).append("_changeTab(1,").
            append(return_to_review_index).append(")\">").append(
            "Back&nbsp;to&nbsp;review&nbsp;tab&nbsp;").append(
            "<img src=\"/portal/images/nortafen/general/gen_circlearrow.gif\" ").append(
            "align=\"absmiddle\" border=0></a>").toString();
      }
    }

    return link;

  }

  /**
   * Sets the review form name and review-specific keys; REVIEW_FLAG_SELECTION and UPDATED_NOTES
   * become namespaced so processSearchCriteria matches namespaced field names.
   */
  private void initializeReview()
  {
    FORM_NAME=
        new StringBuffer().append(getNamespace()).append("BillingCodeReviewViewForm").
        toString();
    SELECT_POST_DATE=
        new StringBuffer().append(getNamespace()).append("selectReviewPostDate").
        toString();
    HIDE_RECORDED_NOTES=
        new StringBuffer().append(getNamespace()).append("hideRecordedNotes").
        toString();

    CHECK_DATE_RANGE=
        new StringBuffer().append(getNamespace()).append("checkDataRange").toString();

    RECORDED_NOTES_INDEX=
        new StringBuffer().append(getNamespace()).append("recordedIndex").toString();
    REVIEW_FLAG_SELECTION=
        new StringBuffer().append(getNamespace()).append("review_Flag").toString();
    UPDATED_NOTES=
        new StringBuffer().append(getNamespace()).append("note").toString();
    START_DATE_REVIEW=
        new StringBuffer().append(getNamespace()).append("start_date_review").
        toString();
    END_DATE_REVIEW=
        new StringBuffer().append(getNamespace()).append("end_date_review").
        toString();
    PATIENT_NAME_REVIEW=
        new StringBuffer().append(getNamespace()).append("patient_name_review").
        toString();
  }

  /**
   * REVIEW_FLAG_SELECTION gets the namespace prepended to its current value rather than being
   * rebuilt from the literal.
   */
  private void initializeSend()
  {
    FORM_NAME=
        new StringBuffer().append(getNamespace()).append("BillingCodeSendViewForm").
        toString();
    REVIEW_FLAG_INDEX=
        new StringBuffer().append(getNamespace()).append("reviewFlagIndex").toString();
    REVIEW_FLAG_SELECTION=
        new StringBuffer().append(getNamespace()).append(REVIEW_FLAG_SELECTION).
        toString();
    SEND_NOTES_INDEX=
        new StringBuffer().append(getNamespace()).append("sendNotesIndex").toString();
    UPDATED_NOTES=
        new StringBuffer().append(getNamespace()).append("note").toString();
    START_DATE_SEND=
        new StringBuffer().append(getNamespace()).append("start_date_send").
        toString();
    END_DATE_SEND=
        new StringBuffer().append(getNamespace()).append("end_date_send").toString();
    PATIENT_NAME_SEND=
        new StringBuffer().append(getNamespace()).append("patient_name_send").
        toString();
  }

  /**
   * Resolves the post date in priority order: three form fields, then the cached NOTES_POST_DATE,
   * then the current date, splitting it as MM/DD/YYYY; isToday is set when it equals today's
   * formatted date.
   */
  private void initializeCreate()
  {
    FORM_NAME=
        new StringBuffer().append(getNamespace()).append("BillingCodeCreateViewForm").
        toString();
    PATIENT_ID=
        new StringBuffer().append(getNamespace()).append("PID").toString();
    ENCOUNTER_ID=
        new StringBuffer().append(getNamespace()).append("EID").toString();
    FACILITY=
        new StringBuffer().append(getNamespace()).append("FACILITY").toString();
    NOTES_ORDER=
        new StringBuffer().append(getNamespace()).append("ORDER").toString();
    NOTES_POST_DATE=
        new StringBuffer().append(getNamespace()).append("PDATE").toString();

    postDay=getParameter(BILLING_NOTES_POST_DAY, false, "");
    postMonth=getParameter(BILLING_NOTES_POST_MONTH, false, "");
    postYear=getParameter(BILLING_NOTES_POST_YEAR, false, "");

    if(!postDay.trim().equals("")&&!postMonth.trim().equals("")&&!postYear.trim().
        equals(""))
    {
      postDate=
          new StringBuffer().append(postMonth).append("/").append(postDay).
          append("/").append(postYear).toString();
      putSessionValue(NOTES_POST_DATE, postDate);
    }
    else
    if(getSessionValue(NOTES_POST_DATE)!=null)
    {
      postDate=(String)getSessionValue(NOTES_POST_DATE);
      postMonth=postDate.substring(0, 2);
      postDay=postDate.substring(3, 5);
      postYear=postDate.substring(6);
    }
    else
    {
      postDate=HPPPortletUtils.getCurrentDate();
      postMonth=postDate.substring(0, 2);
      postDay=postDate.substring(3, 5);
      postYear=postDate.substring(6);
    }

    String today=HPPPortletUtils.formatDate(new Date());

    if(postDate!=null&&postDate.equals(today))
    {
      isToday=true;
    }

    // The value is cached only when it is "Yes"; doView removes it after the next render.
    String change=getParameter(BILLING_NOTES_CHANGE_PROVIDER, true, "");

    if(change!=null&&change.equals("Yes"))
    {
      changeProvider=true;
      putSessionValue(BILLING_NOTES_CHANGE_PROVIDER, change);
    }
  }

  private void initializePurge()
  {
    // Unlike the other form names, the namespace goes after the base name here.
    FORM_NAME=
        new StringBuffer().append("BillingCodePurgeViewForm").append(getNamespace()).
        toString();
    SELECT_POST_DATE=
        new StringBuffer().append(getNamespace()).append("selectPurgePostDate").
        toString();
  }

  /**
   * A null or blank mode also goes to selectPatient, but selectPatient acts only when the mode
   * equals "selectPatient", so that case does nothing.
   */
  private void doAction()
  {
    if((MODE!=null&&MODE.equals(BILLING_NOTES_SELECT_PATIENT))||(MODE==null)||
        MODE.trim().equals(""))
    {
      selectPatient();
    }
    else
    if(MODE!=null&&MODE.equals(BILLING_NOTES_CREATE_NEW_PATIENT))
    {
      createNewPatient();
    }
  }

  /**
   * Clears the current encounter and loads the patient for the selected user from the cached
   * encounter fields. It then sets or breaks the clinical context and, if a row was clicked, finds
   * that code's position in the freshly fetched list.
   */
  protected void selectPatient()
  {
    if(MODE!=null&&MODE.equals(BILLING_NOTES_SELECT_PATIENT))
    {
      removeSessionValue(CURRENT_ENCOUNTERID_SESSION_NAME);
      currentEncounterID=null;

      String eid=(String)getSessionValue(ENCOUNTER_ID);
      String pid=(String)getSessionValue(PATIENT_ID);
      String facility=(String)getSessionValue(FACILITY);
      String order=(String)getSessionValue(NOTES_ORDER);
      String pdate=(String)getSessionValue(NOTES_POST_DATE);

      String[] users=new String[1];
      users[0]=selectedUser;
      BillingNotesPatient patient=
          BDO_.getPatientData(users, null, eid, pid, facility, pdate);

      // Encounter ids containing '*' are kept as the current encounter
      // and the clinical link is broken
      if((eid!=null)&&(eid.indexOf("*")>-1))
      {
        // The encounter id is cached as the current encounter, which parseBillingCodes prefers
        // over ENCOUNTER_ID.
        putSessionValue(CURRENT_ENCOUNTERID_SESSION_NAME, eid);
        currentEncounterID=eid;

        try
        {
          getHPPContext().breakClinicalLink();

        }
        catch(Exception ex)
        {
          mLogger.severe(ex.getLocalizedMessage());
        }
      }
      else
      {
        try
        {
          PatientContextI pci=null;

          if(patient!=null)
          {
            pci=patient.getContextData();
          }
          // A patient without context data leaves the existing context untouched.
          if(pci!=null)
          {
            getHPPContext().setPatientContext(pci);
          }
          else
          {
            System.out.println("patient context is nulll");
          }
        }
        catch(Exception ex)
        {
          String msg=
              new StringBuffer().append("Exceptions have been caught in selectPatient() BillingNotesCreateView class ").
              append(ex.getLocalizedMessage()).toString();

          mLogger.log(Level.SEVERE, msg, ex);
        }
      }

      // Attempt to locate and set the origin billing code
      ArrayList currentCodes=null;

      // The row search runs only after a row click; otherwise the method returns with
      // selectedCodeRow still -1.
      if(selectedBillingCode!=null)
      {
        String[] usrs=getAllowedUserArray(true, true);
        currentCodes=
            BDO_.getBillingCode(usrs, selectedUser, postDate, null, eid, pid, facility);

      }
      else
      {
        return;
      }

      if(currentCodes!=null&&currentCodes.size()>0)
      {
        for(int i=0;i<currentCodes.size();i++)
        {
          BillingNotesCodes code=(BillingNotesCodes)currentCodes.get(i);

          // A code matches only if all nine fields equal the clicked one; the first match's list
          // position becomes the anchor row.
          if(code.getPatientID().equals(selectedBillingCode.getPatientID())&&
              code.getEncounterID().equals(selectedBillingCode.getEncounterID())&&
              code.getFacility().equals(selectedBillingCode.getFacility())&&
              code.getOwner().equals(selectedBillingCode.getOwner())&&
              code.getBillingDate().equals(selectedBillingCode.getBillingDate())&&
              code.getServiceDate().equals(selectedBillingCode.getServiceDate())&&
              (code.getOrder()==selectedBillingCode.getOrder())&&
              (code.getDX().equals(selectedBillingCode.getDX()))&&
              code.getProc().equals(selectedBillingCode.getProc()))
          {
            selectedCodeRow=i; // Found, store INDEX.

            return;
          }

        }
      }

    }
  }

  /**
   * Breaks the clinical link so no patient context carries over into the new entry; a failure is
   * only logged.
   */
  protected void createNewPatient()
  {
    try
    {
      getHPPContext().breakClinicalLink();
    }
    catch(Exception ex)
    {
      String msg=
          new StringBuffer().
          append("Exceptions have been caught in BillingNotesViewHelper createNewPatient() ").
          append(ex.getLocalizedMessage()).toString();

      mLogger.log(Level.SEVERE, msg, ex);
    }
  }

  /**
   * Builds option tags from selectedPxCodes entries of the form "code description", with '+'
   * between words. Example: "A1 Office+visit" gives value "A1" and label "A1 Office visit". Each
   * entry must contain a space, since the code is the text before the first one.
   */
  public String getPxOptions()
  {
    String[] pxCodes=selectedPxCodes;

    // Convert PROC definitions to option list
    StringBuffer strB=new StringBuffer();

    if(pxCodes!=null&&pxCodes.length>0)
    {
      for(int i=0;i<pxCodes.length;i++)
      {
        String code=pxCodes[i].substring(0, pxCodes[i].indexOf(" "));

        strB.append(new StringBuffer().append("<option value=\"").append(code).
            append("\">").append(removeDelimiter(pxCodes[i], '+')).append(
            "</option>").toString());
      }
    }

    return strB.toString();
  }

  public String getPxOptions(String criteria)
  {
    String[] pxCodes=selectedPxCodes;

    // Convert PROC definitions to option list
    StringBuffer strB=new StringBuffer();

    if(pxCodes!=null&&pxCodes.length>0)
    {
      for(int i=0;i<pxCodes.length;i++)
      {
        String code=pxCodes[i].substring(0, pxCodes[i].indexOf(" "));

        // Null or empty criteria match everything; otherwise a case-insensitive substring match
        // runs against the raw entry, '+' included, so "office+visit" matches where "office visit"
        // does not.
        if((criteria==null)||criteria.equals("")||
            (pxCodes[i].toLowerCase().indexOf(criteria.toLowerCase())>-1))
        {
          strB.append(new StringBuffer().append("<option value=\"").
              append(code).append("\">").append(removeDelimiter(
              pxCodes[i], '+')).append("</option>").toString());
        }
      }
    }

    return strB.toString();
  }

  /**
   * Same filtering and option format as getPxOptions(String), applied to selectedDxCodes.
   */
  public String getDxOptions(String criteria)
  {
    String[] dxCodes=selectedDxCodes;

    // Convert DX definitions to option list
    StringBuffer strB=new StringBuffer();

    if(dxCodes!=null&&dxCodes.length>0)
    {
      for(int i=0;i<dxCodes.length;i++)
      {
        String code=dxCodes[i].substring(0, dxCodes[i].indexOf(" "));

        if((criteria==null)||criteria.equals("")||
            (dxCodes[i].toLowerCase().indexOf(criteria.toLowerCase())>-1))
        {
          strB.append(new StringBuffer().append("<option value=\"").
              append(code).append("\">").append(removeDelimiter(
              dxCodes[i], '+')).append("</option>").toString());
        }
      }
    }

    return strB.toString();
  }

  /**
   * Unfiltered variant over selectedDxCodes; each entry must contain a space before its
   * description.
   */
  public String getDxOptions()
  {
    String[] dxCodes=selectedDxCodes;

    // Convert DX definitions to option list
    StringBuffer strB=new StringBuffer();

    if(dxCodes!=null&&dxCodes.length>0)
    {
      for(int i=0;i<dxCodes.length;i++)
      {
        String code=dxCodes[i].substring(0, dxCodes[i].indexOf(" "));

        strB.append(new StringBuffer().append("<option value=\"").
            append(code).append("\">").append(removeDelimiter(
            dxCodes[i], '+')).append("</option>").toString());
      }
    }

    return strB.toString();
  }

  /**
   * Replaces every occurrence of d with a space; null or empty input gives "".
   */
  private String removeDelimiter(String s, char d)
  {
    StringBuffer strB=new StringBuffer();

    if(s!=null&&s.length()>0)
    {
      for(int i=0;i<s.length();i++)
      {
        if(s.charAt(i)==d)
        {
          strB.append(" ");
        }
        else
        {
          strB.append(s.charAt(i));
        }
      }
    }

    return strB.toString();
  }

  public void setRecorded(boolean v)
  {
    recorded=v;
  }

  /**
   * Options come from the site's full procedure list in BDO_. The filter matches the trimmed code
   * plus the description, but the option value and label use the untrimmed code.
   */
  public String getAllPxCodeOptions(String criteria)
  {
    ProcedureCode[] pxCodes=BDO_.getProcedureCodes(siteId);

    // Convert PROC definitions to option list
    StringBuffer SB_=new StringBuffer();

    if(pxCodes!=null&&pxCodes.length>0)
    {
      for(int i=0;i<pxCodes.length;i++)
      {
        String codeString=new StringBuffer().append(pxCodes[i].getCode().trim()).append(
            " ").append(pxCodes[i].getDescription()).toString();

        if((criteria==null)||criteria.equals("")||
            (codeString.toLowerCase().indexOf(criteria.toLowerCase())>-1))
        {
          SB_.
              append(new StringBuffer().append("<option value=\"").
              append(pxCodes[i].getCode()).append("\">").append(
              pxCodes[i].getCode()).append(" ").append(
              pxCodes[i].getDescription()).append(
              "</option>").toString());
        }

        String contain="";

      }
    }

    return SB_.toString();
  }

  /**
   * Same as getAllPxCodeOptions but over the site's diagnosis codes.
   */
  public String getAllDxCodeOptions(String criteria)
  {
    DiagnosisCode[] dxCodes=BDO_.getDiagnosisCodes(siteId);

    // Convert DX definitions to option list
    StringBuffer SB_=new StringBuffer();

    if(dxCodes!=null&&dxCodes.length>0)
    {
      for(int i=0;i<dxCodes.length;i++)
      {
        String codeString=new StringBuffer().append(dxCodes[i].getCode().trim()).append(
            " ").append(dxCodes[i].getDescription()).toString();

        if((criteria==null)||criteria.equals("")||
            (codeString.toLowerCase().indexOf(criteria.toLowerCase())>-1))
        {
          SB_.
              append(new StringBuffer().append("<option value=\"").
              append(dxCodes[i].getCode()).append("\">").append(
              dxCodes[i].getCode()).append(" ").append(
              dxCodes[i].getDescription()).append(
              "</option>").toString());
        }
      }
    }

    return SB_.toString();
  }

  //****************** PRIVATE METHODS **************************
  /**
   * parseBillingCodes - This method parses the submitted portlet
   * request information and constructs a list of BillingNotesCodes
   * objects representing the billing codes requested for this encounter.
   * @param request the action request encapsulating the view request.
   * @return ArrayList representing the billing codes to be saved.
   */
  private synchronized ArrayList parseBillingCodes(ActionRequest request)
  {
    // Synchronized on this helper instance. Patient id and facility come from the context only
    // when it has an MRN; otherwise they stay null on every parsed row.
    PatientEncounterI encounter=null;
    PatientContextI context=getCurrentPatientContext();
    String encounterId=null;
    String patientId=null;
    String facility=null;

    String valueChanged=null;

    // Is there a current patient selected?
    if((context!=null)&&(context.getMRN()!=null))
    {
      patientId=context.getPatientId();
      facility=context.getFacility();
    }

    int numCodes=0;

    try
    {
      // A missing or non-numeric count is logged and leaves numCodes at 0, so only the checked
      // rows of the checkbox-driven modes are then parsed.
      numCodes=
          Integer.parseInt(request.getParameter(
          new StringBuffer().append(getNamespace()).append(NUMBER_OF_BILLINGCODES).
          toString()));
    }
    catch(Exception ex)
    {
      mLogger.log(Level.SEVERE,ex.getLocalizedMessage());
    }

    // Get the current patient encounter (id)
    if(getSessionValue(CURRENT_ENCOUNTERID_SESSION_NAME)!=null)
    {
      Object obj=getSessionValue(CURRENT_ENCOUNTERID_SESSION_NAME);

      if(obj!=null)
      {
        encounterId=(String)obj;
      }
    }
    else
    if(getSessionValue(ENCOUNTER_ID)!=null)
    {
      encounterId=(String)getSessionValue(ENCOUNTER_ID);
    }
    else
    {
      try
      {
        encounter=getCurrentPatientEncounter();

        if(encounter!=null)
        {
          // Set the encounter identifier to be saved with the final selection
          encounterId=encounter.getEncounterIdentifier();
        }

      }
      catch(Exception ex)
      {
        String msg=
            new StringBuffer().
            append("Exception has been caught in BillingCodeModuleView saveBillingCodes() : ").
            append(ex.getLocalizedMessage()).toString();

        mLogger.log(Level.SEVERE, msg, ex);
      }
    }

    // A missing encounter is only logged; the rows are still built with a null encounter id.
    if(encounterId==null)
    {
      // Arrived here without a current encounter defined.
      mLogger.log(Level.WARNING,new StringBuffer().append("encounterId = ").append(encounterId).toString());
    }
    // Need to create an temporary ArrayList
    // to hold the collected billing code objects.
    ArrayList billingCodes=new ArrayList();

    // Initialize the association place-holders
    String DXMod="";
    String DXSev="";

    // For each desired billing code set obtain
    // all associated request parameters
    // (PROC and/or DX)
    String pxInfo="";
    String dxInfo="";

    mLogger.log(Level.FINE,"BillingCodeModuleView parseBillingCodes() begin method");

    // By default rows 0 to numCodes-1 are parsed.
    int[] index=new int[numCodes];

    for(int i=0;i<numCodes;i++)
    {
      index[i]=i;
    }

    // In copy, delete, remove-flags and no-charge modes, only the checked rows are parsed; the
    // checkbox values are row numbers. Example: "2" and "5" parse rows 2 and 5. With none checked,
    // all rows are parsed.
    if((MODE!=null)&&(MODE.equals(BILLING_NOTES_COPY_BILLING_CODE)||MODE.equals(
        BILLING_NOTES_DELETE_CODE)||MODE.equals(
        BILLING_NOTES_REMOVE_FLAGS)||MODE.equals(
        BILLING_NOTES_NO_CHARGES)))
    {
      String[] strIndex=request.getParameterValues("checkbox");

      if(strIndex!=null&&strIndex.length>0)
      {
        int[] copyIndex=new int[strIndex.length];

        for(int i=0;i<strIndex.length;i++)
        {
          copyIndex[i]=Integer.parseInt(strIndex[i]);
        }

        index=copyIndex;
      }
    }

    if(index!=null&&index.length>0)
    {
      for(int i=0;i<index.length;i++)
      {
        pxInfo="";
        dxInfo="";
        valueChanged=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("valueChanged").append(
                index[i]).toString()); //key = valueChanged + rowNumber

        // Unchanged rows are skipped unless every selected row is rewritten
        if((valueChanged!=null)&&valueChanged.equals("No_Changes")&&
            !((MODE!=null)&&(MODE.equals(BILLING_NOTES_NO_CHARGES)||
            MODE.equals(BILLING_NOTES_REMOVE_FLAGS))))
        {
          continue;
        }

        // Obtain the PROC value
        String proc=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("proc").append(
                index[i]).toString());

        String proc_backup=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("proc_backup").
                append(index[i]).toString());

        // A backup value of "No Charge" or "No_Changes" replaces the submitted procedure.
        if(proc_backup!=null&&(proc_backup.equals(BILLING_NOTES_NO_CHARGES)||
            proc_backup.equals("No_Changes")))
        {
          proc=proc_backup;
        }

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() proc = ").
                append(proc).toString());

        // Split "code description" into the code and its pxInfo
        if((proc==null)||proc.trim().equals("")||proc.equals(BILLING_NOTES_NO_CHARGES)||
            proc.equals("No_Changes"))
        {
          if(proc==null)
          {
            proc="";
          }
        }
        else
        {
          int ind=proc.indexOf(" ");

          if(ind>0)
          {
            pxInfo=proc.substring(ind+1);

            proc=proc.substring(0, ind);
          }

        }

        String serviceProvider=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("servProv_backup").
                append(index[i]).toString());

        String newServiceProvider=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("servProv").
                append(index[i]).toString());

        // Each field pairs a *_backup input with the live input. A backup of "No_Changes" marks
        // the field unedited, and the live value gets "No_Changes" appended (for example "abc"
        // becomes "abcNo_Changes"). A null live value leaves just the marker. Any other backup
        // uses the live value.
        if((serviceProvider!=null)&&serviceProvider.equals("No_Changes"))
        {
          if((serviceProvider!=null)&&serviceProvider.equals("No_Changes")&&(newServiceProvider!=null))
          {
            serviceProvider=
                new StringBuffer().append(newServiceProvider).append("No_Changes").
                    toString();
          }
        }
        else
        {
          serviceProvider=newServiceProvider;
        }

        // Default to the selected user
        if(serviceProvider==null||serviceProvider.trim().equals(""))
        {
          serviceProvider=selectedUser;
        }

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() serviceProvider = ").
                append(serviceProvider).toString());

        // Obtain the PROC MODIFIER value(s)
        String procMod=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("procmod_backup").
                append(index[i]).toString());

        String newProcMod=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("procmod").
                append(index[i]).toString());

        // A no-charge procedure also keeps the backup value here, but the modifier is blanked just
        // below.
        if(procMod!=null&&(procMod.equals("No_Changes")||proc.equals(
            BILLING_NOTES_NO_CHARGES)))
        {
          if((procMod!=null)&&procMod.trim().equals("No_Changes")&&(newProcMod!=null))
          {
            procMod=new StringBuffer().append(newProcMod).append("No_Changes").toString();
          }
        }
        else
        {
          procMod=newProcMod;
        }

        // No-charge rows carry no modifier, auxiliary selection or diagnosis, whatever was
        // submitted.
        if(proc.trim().equals(BILLING_NOTES_NO_CHARGES))
        {
          procMod="";
        }

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() procMod = ").
                append(procMod).toString());

        // Obtain the PROC Auxiliary Selection value(s)
        String aux=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("auxSelection_backup").
                append(index[i]).toString());

        String newAux=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("auxSelection").
                append(index[i]).toString());

        if(aux!=null&&(aux.equals("No_Changes")||proc.equals(BILLING_NOTES_NO_CHARGES)))
        {
          if((aux!=null)&&aux.trim().equals("No_Changes")&&(newAux!=null))
          {
            aux=new StringBuffer().append(newAux).append("No_Changes").toString();
          }
        }
        else
        {
          aux=newAux;
        }

        if(proc.trim().equals(BILLING_NOTES_NO_CHARGES))
        {
          aux="";
        }

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() aux = ").
                append(aux).toString());

        // Obtain the DX value(s)
        String DX=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("dxCode_backup").
                append(index[i]).toString());

        String newDX=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("dxCode").append(
                index[i]).toString());

        // Because && binds tighter than ||, the branch runs when DX is the marker or when the
        // procedure is "No Charge", even if DX is null.
        if(DX!=null&&DX.equals("No_Changes")||proc.equals(BILLING_NOTES_NO_CHARGES))
        {
          if((DX!=null)&&DX.trim().equals("No_Changes")&&(newDX!=null))
          {
            DX=new StringBuffer().append(newDX).append("No_Changes").toString();
          }
        }
        else
        {
          DX=newDX;
        }

        if(proc.trim().equals(BILLING_NOTES_NO_CHARGES))
        {
          DX="";
        }

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() DX = ").
                append(DX).toString());

        // If found add DX entry
        if((DX!=null)&&(!DX.trim().equals("")))
        {
          // Each list entry "code description" adds "code |" to DX and "description |" to dxInfo;
          // an entry without a space adds "code|" and " |". Example: entries "A1 Foo" and "B2"
          // give DX "A1 |B2|" and dxInfo "Foo | |".
          ArrayList dxList=HPPPortletUtils.convertStringToArrayList(DX);
          DX="";
          dxInfo="";

          String code="";
          int ind=0;

          for(int j=0;j<dxList.size();j++)
          {
            code=(String)dxList.get(j);

            ind=code.indexOf(" ");

            if(ind>0)
            {
              DX=new StringBuffer().append(DX).append(code.substring(0, ind)).
                  append(" ").append("|").toString();
              dxInfo=new StringBuffer().append(dxInfo).append(code.substring(ind+1)).
                  append(" ").append("|").toString();
            }
            else
            {
              // this is for dx without description
              DX=new StringBuffer().append(DX).append(code).append("|").toString();
              dxInfo=new StringBuffer().append(dxInfo).append(" ").append("|").toString();
            }
          }

          // When the unchanged-marker ends up inside a description, dxInfo is cut at it. Example:
          // "FooNo_Changes |" becomes "Foo"; a marker at position 0 is not cut.
          if((dxInfo!=null)&&dxInfo.indexOf("No_Changes")>0)
          {
            ind=dxInfo.indexOf("No_Changes");
            dxInfo=dxInfo.substring(0, ind);
          }
        }

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() new DX = ").
                append(DX).toString());
        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() dxInfo = ").
                append(dxInfo).toString());

        // Prepare the REFERRING PHYSICIAN value
        String referringMD=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("referPhys_backup").
                append(index[i]).toString());

        String newReferringMD=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("referPhys").append(
                index[i]).toString());

        if((referringMD!=null)&&referringMD.equals("No_Changes"))
        {
          if((referringMD!=null)&&referringMD.trim().equals("No_Changes")&&
              (newReferringMD!=null))
          {
            referringMD=
                new StringBuffer().append(newReferringMD).append("No_Changes").
                    toString();
          }
        }
        else
        {
          referringMD=newReferringMD;
        }

        // A blank referring physician becomes null, and null becomes "" below.
        if(referringMD!=null)
        {
          // Treat a blank value as missing
          if(((referringMD==null)||referringMD.trim().equals("")))
          {
            referringMD=null;
          }
        }

        if(referringMD!=null)
        {
          String encodedString=null;
          String deCodedString=null;

          try
          {
            encodedString=URLEncoder.encode(referringMD, "UTF-8");

            // Strip non-breaking spaces (UTF-8 %C2%A0)
            deCodedString=
                URLDecoder.decode(encodedString.replaceAll("%C2%A0", ""), "UTF-8");
          }
          catch(UnsupportedEncodingException excp)
          {
            mLogger.warning(excp.getLocalizedMessage());
          }

          referringMD=deCodedString;

          if(referringMD==null)
          {
            referringMD="";
          }

          if(referringMD.trim().equals(""))
          {
            referringMD="";
          }
        }
        else
        {
          referringMD="";
        }

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() referringMD = ").
                append(referringMD).toString());

        String note=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("note_backup").
                append(index[i]).toString());

        String newNote=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("note").
                append(index[i]).toString());

        // Notes, billing dates and service dates follow the same backup and marker pattern as the
        // provider.
        if((note!=null)&&note.equals("No_Changes"))
        {
          if((note!=null)&&note.trim().equals("No_Changes")&&(newNote!=null))
          {
            note=new StringBuffer().append(newNote).append("No_Changes").toString();
          }
        }
        else
        {
          note=newNote;
        }

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() note = ").
                append(note).toString());

        // Obtain the BILLING DATE value
        String bdate=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("postDate_backup").
                append(index[i]).toString());

        String newBdate=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("postDate").
                append(index[i]).toString());

        if((bdate!=null)&&bdate.equals("No_Changes"))
        {
          if((bdate!=null)&&bdate.trim().equals("No_Changes")&&(newBdate!=null))
          {
            bdate=new StringBuffer().append(newBdate).append("No_Changes").toString();
          }
        }
        else
        {
          bdate=newBdate;
        }

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() bdate = ").
                append(bdate).toString());

        // Prepare the DELETE value
        String delete=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("delete").
                append(index[i]).toString());

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() delete = ").
                append(delete).toString());

        // Prepare the order value
        String order=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("order").
                append(index[i]).toString());

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() order = ").
                append(order).toString());

        // Prepare the status value
        String status=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("status").
                append(index[i]).toString());

        // Remove-flags mode clears every row's status. A status that is missing, blank or "new" in
        // any case also becomes "none".
        if((MODE!=null)&&MODE.equals(BILLING_NOTES_REMOVE_FLAGS))
        {
          status=FLAG_STATUS_NONE;
        }

        if((status==null)||status.equalsIgnoreCase(FLAG_STATUS_NEW)||
            status.trim().equals(""))
        {
          status=FLAG_STATUS_NONE;
        }

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() status = ").
                append(status).toString());

        // Prepare the service date value
        String sdate=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("servDate_backup").
                append(index[i]).toString());

        String mewSdate=
            request.getParameter(
            new StringBuffer().append(getNamespace()).append("servDate").append(
                index[i]).toString());

        if((sdate!=null)&&sdate.equals("No_Changes"))
        {
          if((sdate!=null)&&sdate.trim().equals("No_Changes")&&(mewSdate!=null))
          {
            sdate=new StringBuffer().append(mewSdate).append("No_Changes").toString();
          }
        }
        else
        {
          sdate=mewSdate;
        }

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() sdate = ").
                append(sdate).toString());

        // Create a new BillingNotesCodes object with the
        // selected procedure and diagnostic codes.
        BillingNotesCodes BC_=
            new BillingNotesCodes(proc, procMod, DX, DXMod, DXSev, note, bdate, sdate,
            delete);

        if(order!=null)
        {
          // A non-null order must parse as an integer.
          BC_.setOrder(Integer.parseInt(order));
        }

        // Assign any encounter information to this entry.
        try
        {
          BC_.setEncounterID(encounterId);
          BC_.setPatientID(patientId);
          BC_.setFacility(facility);
          BC_.setOwner(serviceProvider);
          BC_.setStatus(status);
          BC_.setModuleID(null);
          BC_.setReferringDoctor(referringMD);
          BC_.setAuxiliary(aux);
          BC_.setPxInfo(pxInfo);
          BC_.setDxInfo(dxInfo);
          // Copy mode replaces the parsed row with the stored record that BDO_ returns for it and
          // sets both its billing and service dates to the chosen post date, when one exists.
          if((MODE!=null)&&MODE.equals(BILLING_NOTES_COPY_BILLING_CODE))
          {
            BC_=BDO_.getBillingCode(BC_);

            if(postDate!=null&&!postDate.equals(""))
            {
              Date date=HPPPortletUtils.convertIntoDate(postDate);
              BC_.setBillingDate(date);
              BC_.setServiceDate(date);
            }
          }

          // Used when updated the billing code records
          BC_.setLastUpdateBy(userId);

          // No-charge mode overwrites the procedure with "No Charge" and the diagnosis with "N/A",
          // and clears the info, auxiliary and modifier fields.
          if((MODE!=null)&&MODE.equals(BILLING_NOTES_NO_CHARGES))
          {
            BC_.setProc(BILLING_NOTES_NO_CHARGES);
            BC_.setPxInfo("");
            BC_.setDX("N/A");
            BC_.setDxInfo("");
            BC_.setAuxiliary("");
            BC_.setProcMod("");
          }

          mLogger.log(Level.FINE,
              new StringBuffer().append("Final BillingCodeModuleView parseBillingCodes() proc = ").
                  append(BC_.getProc()).toString());

        }
        catch(Exception ex)
        {
          String msg=
              new StringBuffer().
              append("Exception has been caught in BillingCodeCreateView parseBillingCodes(): ").
              append(ex.getLocalizedMessage()).toString();

          mLogger.log(Level.SEVERE, msg, ex);
        }

        mLogger.log(Level.FINE,
            new StringBuffer().append("BillingCodeModuleView parseBillingCodes() Parsed BC Object -").
                append(BC_.toString()).toString());

        // Append the billing code object to the array
        billingCodes.add(BC_);
      }
    }

    mLogger.log(Level.FINE,"BillingCodeModuleView parseBillingCodes() leaving method");

    return billingCodes;
  }

  /**
   * Stores "Yes" under the alert key so later requests set No_Alert in processRequest.
   */
  public void setNoAlert()
  {
    putSessionValue(BILLING_NOTES_PERFORMANCE_ALERT_SESSION_NAME, No_Alert_Value);
    No_Alert=true;
  }

  /**
   * Delegates to BDO_ with null as the second argument.
   */
  public String getNoteString(String username, String patientId,
      String encounterId, String facility, String px, String dx, String bdate,
      String flag, int order)
  {
    String note=
        BDO_.getNoteString(
        username, null, patientId, encounterId, facility, px, dx, bdate, flag, order);

    return note;
  }

  /**
   * Wraps the single username in an array because BDO_.updateNote takes a list of users.
   */
  public void updateNote(String username, String patientId, String encounterId,
      String facility, String px, String dx, String bdate, String note,
      int order)
  {
    String[] usernames=new String[1];
    usernames[0]=username;

    BDO_.updateNote(
        usernames, null, patientId, encounterId, facility, px, dx, bdate, note, order);
  }

  public void updateBCStatusAndNotes(BillingNotesCodes billingCode)
  {
    BDO_.updateBCStatusAndNotes(billingCode);
  }

  public void setPurgeBillingCode(BillingNotesCodes bcode)
  {
    BDO_.setPurgeBillingCode(bcode);
  }

  public void recordBillingCode(BillingNotesCodes bcode)
  {
    BDO_.recordBillingCode(bcode);
  }

  /**
   * Returns the array cached under BILLING_CODE_ARRAY_SESSION_NAME, or null if none is cached;
   * processRequest indexes into it to resolve a clicked row.
   */
  public BillingNotesCodes[] getBillingCodeListFromSession()
  {
    BillingNotesCodes[] bcodes=
        (BillingNotesCodes[])getSessionValue(BILLING_CODE_ARRAY_SESSION_NAME);

    return bcodes;
  }

  /**
   * A null array removes the cached entry instead of storing null.
   */
  public void setBillingCodeListIntoSession(BillingNotesCodes[] bcodes)
  {
    if(bcodes!=null)
    {
      putSessionValue(BILLING_CODE_ARRAY_SESSION_NAME, bcodes);
    }
    else
    {
      removeSessionValue(BILLING_CODE_ARRAY_SESSION_NAME);
    }
  }

  /**
   * Returns null when the class cannot be loaded; the failure is only logged.
   */
  public Class getBillingNotesCodesClass()
  {
    Class bncClass=null;

    try
    {
      bncClass=
          Class.forName("com.nortafen.hef.portlet.billingnotes.BillingNotesCodes");
    }
    catch(Exception e)
    {
      mLogger.log(Level.SEVERE,
          new StringBuffer().
              append("Exceptions haven been caught in PatientDemographicsModule getPatientEncounterClass() method ").
              append(e.getLocalizedMessage()).toString());
    }

    return bncClass;
  }

  /**
   * Default table columns by property name: proc, procMod, DX, note and serviceDate. If a
   * constructor throws, the remaining slots stay null.
   */
  public PortalColumn[] getDefaultPortalColumn(Class theClass)
  {
    PortalColumn[] columns=new PortalColumn[5];

    try
    {
      columns[0]=new PortalColumn("proc", theClass, null);
      columns[1]=new PortalColumn("procMod", theClass, null);
      columns[2]=new PortalColumn("DX", theClass, null);
      columns[3]=new PortalColumn("note", theClass, null);
      columns[4]=new PortalColumn("serviceDate", theClass, null);

    }
    catch(Exception ex)
    {
      System.out.println(
          new StringBuffer().append("Exception in getDefaultPortalColumn(): ").
          append(ex.toString()).toString());
    }

    return columns;
  }

  /**
   * Copies the request's parameter names into an array, skipping nulls; a request without
   * parameters yields a zero-length array.
   */
  public String[] getParameterNames(ActionRequest request)
  {
    Enumeration e=request.getParameterNames();
    String[] names=new String[0];

    Vector v=new Vector();
    String name=null;

    while(e.hasMoreElements())
    {
      name=(String)e.nextElement();

      if(name!=null)
      {
        v.add(name);
      }
    }

    names=(String[])v.toArray(names);

    return names;
  }
  
  /**
   * Turns a missing class into NoClassDefFoundError; it is used while the class initializes the
   * logger name.
   */
  static Class classForName(String className) {

      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }

}
