/*
 * Drives the edit mode of the billing notes portlet. doEdit reads stored portlet preferences into
 * string fields that the page inserts into HTML attributes, and builds the default-tab radio
 * group. doProcessEdit takes the submitted form and writes preferences, mirrors some of them into
 * the session, saves per-user permissions through the shared data object, and redirects to the
 * view URL. getUserPermissions renders the permission table and fills the selectedUsers field.
 * getAvilableUsers reads that field, so it should be called afterwards.
 */
package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.portal.Owner;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portal.PortalUser;
import com.nortafen.hef.shared.LookupComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class BillingNotesEditHelper extends BillingNotesAdminHelper {
   /**
    * These strings are written straight into HTML; each holds an attribute word such as checked,
    * selected or disabled, or is empty.
    */
   public String defaultDateType = "";
   public String dateRangeDays = "3";
   public String dateRangeOnChecked = "";
   public String dateTypeDisabled = "";
   public String dateRangeDaysDisabled = "";
   public String noteLine = "2";
   public String noteCharWidth = "25";

   public String postDateSelected = "";
   public String serviceDateSelected = "";

   public boolean allowOthers = true;
   public String defaultTabString = "";
   public UserPermission[] selectedUsers;

   public String ALLOW_EDIT_ADD_OPTIONS ;
   public String SELECTED_USERS_CHECKBOX;

   private static Logger mLogger = Logger.getLogger(BillingNotesEditHelper.class.getName());
   /**
    * A single shared data object used to load and save which users may work with this user's
    * notes.
    */
   private BillingNotesDataObject BDO_ = BillingNotesDataObject.getInstance();

   /**
    * Registers the extra column keys with their header labels. It also builds the checkbox and
    * radio field names with the portlet namespace, so they stay unique when several portlets share
    * a page.
    */
   public BillingNotesEditHelper(GenericPortlet portlet, PortletRequest request, PortletResponse response) {
      super(portlet, request, response);
      HashMap extraColMap = new HashMap();
      extraColMap.put("bdates", "Post Date");
      extraColMap.put("flag", "Flag");
      extraColMap.put("newNote", "Note");
      extraColMap.put("lastEdit", "Last Edited");
      
      cpUtil.setExtraColumns(extraColMap);
      SELECTED_USERS_CHECKBOX = getNamespace() + "Selected_Users_Checkbox";
      // The option name is only a prefix; a user code is appended per user, both when rendering in
      // getUserPermissions and when reading in doProcessEdit, so the two must stay in step.
      ALLOW_EDIT_ADD_OPTIONS = getNamespace() + "Allow_Edit_Add_Options";
   }
   
   
   /**
    * Runs the admin setup first, then turns preference values into attribute strings. Fields that
    * are set only in one branch, such as postDateSelected, keep their earlier value otherwise.
    */
   public void doEdit(RenderRequest request, RenderResponse response) throws PortalModuleException {
      super.doAdmin(request, response);
      setPageAnchor();
      initialize();
      dateRangeOnChecked = prefI.getValue(DATE_RANGE_ON, "");
      noteLine = prefI.getValue("note_line_number", "2" );
      noteCharWidth = prefI.getValue("note_character_width", "25" );
      defaultTab = prefI.getValue(DEFAULT_DISPLAY_TAB, null);;

      // Only the exact stored value Yes enables the date range. Otherwise both date inputs are
      // disabled, and dateRangeDays keeps its default of 3 instead of the stored value.
      if (dateRangeOnChecked != null && dateRangeOnChecked.equals("Yes")) {
         dateRangeOnChecked = "checked";
         dateRangeDays = prefI.getValue("dateRangeDays", "" );
      }
      else {
         dateRangeOnChecked = "";
         dateTypeDisabled = "disabled";
         dateRangeDaysDisabled = "disabled";
      }

      defaultDateType = prefI.getValue(DEFAULT_DATE_TYPE, null);
      // Any value other than Post Date, including an absent one, selects service date.
      if (defaultDateType != null && defaultDateType.equals("Post Date")) {
         postDateSelected = "selected";
      }
      else {
         serviceDateSelected = "selected";
      }

      if (allowUsers != null && allowUsers.equals("checked")) {
         allowOthers = true;
      }
      else {
         allowOthers = false;
      }

      // An unrecognised or null default tab checks the create radio. If the chosen tab is not
      // displayed, no radio in the group ends up checked.
      if (defaultTab != null && defaultTab.equals("reviewNotes")) {
         reviewSelected = "checked";
      }

      else if (defaultTab != null && defaultTab.equals("sendNotes")) {
         sendSelected = "checked";
      }
      else if ( defaultTab != null && defaultTab.equals( "purgeNotes")) {
         purgeSelected = "checked";
      }
      else {
         createSelected = "checked";
      }

      // All radios share the name DEFAULT_DISPLAY_TAB, so only one can be chosen. Their values
      // match the strings tested above, and doProcessEdit reads them back.
      StringBuffer SB_ = new StringBuffer();
      if ( displayCreateTab ) {
         SB_.append("<input type=radio " + createSelected + " value=\"" +
                 "createNotes" + "\" name=\"" + DEFAULT_DISPLAY_TAB + "\" id=createentry>");
         SB_.append("<label for=createentry>Create&nbsp;Charges</label>&nbsp;");
      }
      if ( displayReviewTab ) {
         SB_.append("<input type=radio " + reviewSelected + " value=\"" +
                       "reviewNotes" + "\" name=\"" + DEFAULT_DISPLAY_TAB + "\" id=reviewentry>");
         SB_.append("<label for=reviewentry>Review&nbsp;Charges</label>&nbsp;");
      }
      if ( displaySendTab ) {
         SB_.append("<input type=radio " + sendSelected + " value=\"" +
                       "sendNotes" + "\" name=\"" + DEFAULT_DISPLAY_TAB + "\" id=sendentry>");
         SB_.append("<label for=sendentry>Send&nbsp;Charges</label>&nbsp;");
      }
      if ( displayPurgeTab ) {
         SB_.append("<input type=radio " + purgeSelected + " value=\"" +
                       "purgeNotes" + "\" name=\"" + DEFAULT_DISPLAY_TAB + "\" id=purgeentry>");
         SB_.append("<label for=purgeentry>Purge&nbsp;Charges</label>&nbsp;");
      }

      // When every tab is hidden, the radio group is replaced by a message.
      if( SB_.toString().trim().equals( "") ) {
         SB_.append( " There is no tab enabled for this module, " +
                     "please have your Administrator to enable some tabs.");
      }

      defaultTabString = SB_.toString();
   }


   /**
    * Handles the edit form. An exact Reset value of YES restores column and preference defaults;
    * any other submission saves the form. Both paths end with a redirect to the view page.
    */
   public void doProcessEdit(ActionRequest request, ActionResponse response)
      throws PortalModuleException {
      initialize();
      cpUtil.setColumnPreferences();
      String reset = getParameter( "Reset", false, null);
      if (reset != null && reset.equals("YES")) {
         cpUtil.reset();
         resetPref();
      }
      else {
         defaultTab = getParameter( DEFAULT_DISPLAY_TAB, false, null);
         String fillPatients = getParameter( "fillPatients", false, "No");
         String dateRangeOn = getParameter( DATE_RANGE_ON, false, null);
         String dateType = getParameter( DEFAULT_DATE_TYPE, false, null);
         // These locals shadow the fields of the same names, so saving does not update the fields.
         // A missing day count is stored as 3.
         String dateRangeDays = getParameter( "dateRangeDays", false, "3");
         String noteLine = getParameter( "note_line_number", false, null);
         String noteCharWidth = getParameter( "note_character_width", false, null);
         String defaultPxCode = getParameter( "defaultPxCode", false, null );
         String defaultDxCode = getParameter( "defaultDxCode", false, null );
         String[] pxCodes = getParameterValues( "quickPxList", false);
         String[] dxCodes = getParameterValues( "quickDxList", false);
         String[] userList = getParameterValues(SELECTED_USERS_CHECKBOX, false);
         String[] allowEditOptions = null;
         // allowEditOptions is index-aligned with userList. For example, userList [u1, u2] reads
         // the radios named prefix+u1 and prefix+u2; each entry is Yes, No, or null when neither
         // radio was sent.
         if (userList != null && userList.length > 0) {
            allowEditOptions = new String[userList.length];
            for(int i=0; i<userList.length;i++) {
               allowEditOptions[i] = getParameter(ALLOW_EDIT_ADD_OPTIONS + userList[i],false,null);
            }
         }
         
         try {
            prefI.setValue( DEFAULT_DISPLAY_TAB, defaultTab);
            // A null default tab is still written to preferences, but the session keeps any
            // earlier value.
            if (defaultTab != null)
               putSessionValue( DEFAULT_DISPLAY_TAB, defaultTab);
            
            prefI.setValue( "fillPatients", fillPatients );
            
            prefI.setValue( DATE_RANGE_ON, dateRangeOn);
            // A missing date-range checkbox sets the session range to All and drops DATE_RANGE_ON.
            // A present checkbox sets the range to Yes.
            if (dateRangeOn != null) {
               putSessionValue( DATE_RANGE_ON, dateRangeOn);
               putSessionValue( DATE_RANGE, "Yes");
            }
            else {
               putSessionValue( DATE_RANGE, "All");
               removeSessionValue( DATE_RANGE_ON);
            }
            prefI.setValue( DEFAULT_DATE_TYPE, dateType);
            if (dateType != null)
               putSessionValue( DEFAULT_DATE_TYPE, dateType);
            else
               removeSessionValue( DEFAULT_DATE_TYPE);
            prefI.setValue( "dateRangeDays", dateRangeDays );
            prefI.setValue( "note_line_number",noteLine);
            prefI.setValue( "note_character_width",noteCharWidth);
            prefI.setValue( "defaultPxCode",defaultPxCode);
            prefI.setValue( "defaultDxCode",defaultDxCode);
            // Multi-valued lists use setValues; an absent list stores null instead.
            if (pxCodes != null) {
               prefI.setValues( "quickPxList", pxCodes);
            }
            else{
               prefI.setValue( "quickPxList", null );
            }
            if (dxCodes != null) {
               prefI.setValues( "quickDxList", dxCodes);
            }
            else{
               prefI.setValue( "quickDxList", null );
            }

            prefI.store();
         }
         catch (Exception ex) {
            mLogger.log( Level.SEVERE, ex.getLocalizedMessage(), ex);
         }
        // When no user checkbox was ticked, null is passed for both the user and option arrays.
        if (userList != null && userList.length > 0) {
           BDO_.setAllowedUsers(userId,null,userList, allowEditOptions);
        }
        else {
           BDO_.setAllowedUsers(userId,null,null, null);
        }

      }

      try {
         setPageAnchor();
         response.sendRedirect(getViewURL());
      }
      catch (Exception ex) {
         mLogger.log( Level.SEVERE, "Wrong URL to redirect the page " + ex.getLocalizedMessage(), ex);
      }
   }

    /**
     * Resets every preference key that doProcessEdit writes, plus ALLOWED_USERS and the four tab
     * keys, and clears the three session mirrors. Errors are logged, not thrown.
     */
    private void resetPref() throws PortalModuleException {
        try {
            prefI.reset( DEFAULT_DISPLAY_TAB);
            prefI.reset( "fillPatients" );
            prefI.reset( DATE_RANGE_ON );
            prefI.reset( DEFAULT_DATE_TYPE );
            prefI.reset( "dateRangeDays" );
            prefI.reset( "note_line_number" );
            prefI.reset( "note_character_width" );
            prefI.reset( "defaultPxCode" );
            prefI.reset( "defaultDxCode" );
            prefI.reset( "quickPxList" );
            prefI.reset( "quickDxList" );  

            prefI.reset( ALLOWED_USERS );
            prefI.reset( "createNotes" );
            prefI.reset( "reviewNotes" );
            prefI.reset( "sendNotes" );
            prefI.reset( "purgeNotes" );

            removeSessionValue( DEFAULT_DISPLAY_TAB);
            removeSessionValue( DATE_RANGE_ON );
            removeSessionValue( DEFAULT_DATE_TYPE );
            prefI.store();
        }
        catch (Exception ex) {
            mLogger.log( Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }



   /**
    * An owner counts as allowed if its code is in allowedUsers, matches any entry of users, or
    * equals the portal user. Owner codes and entries of users must be non-null, or equals throws.
    */
   private synchronized boolean userIsAllowed(Owner owner,ArrayList allowedUsers,String portalUser, String[] users) {
      boolean allowed = false;
      for(int i=0; i<allowedUsers.size(); i++) {
         if (owner.getCode().equals((String)allowedUsers.get(i))){
            return true;
         }
      }
      if(users != null && users.length > 0) {
         for(int i=0; i<users.length;i++) {
            if(users[i].equals(owner.getCode())) {
               return true;
            }
         }
      }
      if (owner.getCode().equals(portalUser)  ) {
         allowed = true;
      }
      return allowed;
   }

   /**
    * Builds option tags for every authorized user not already allowed. For example, with
    * authorized users A, B and C, portal user A and users [B], only C is emitted. Synchronizing on
    * this helper keeps the selectedUsers field from changing mid-build.
    */
   public synchronized String getAvilableUsers(String[] users) {
      StringBuffer strB = new StringBuffer();
      String portalUser = userId;
      // Depends on selectedUsers set by getUserPermissions. Before that call the list is empty,
      // yet the portal user is still excluded by the final check in userIsAllowed.
      ArrayList allowedUsers = getSelectedUsers(portalUser);
      Owner[] US_ = getAllAuthorizedUsers();

      if (US_ != null && US_.length > 0 ) {
         for( int i = 0; i < US_.length; i++) {
            if(!userIsAllowed(US_[i],allowedUsers,portalUser, users))
            {
               strB.append("<option value='");
               strB.append(US_[i].getCode());
               strB.append("'>");
               strB.append(US_[i].getDescription());
               strB.append("</option>\n");
            }

         }
      }
     return strB.toString();
   }

   /**
    * Keeps only the entries of selectedUsers whose code equals the given user, so the result holds
    * nothing but that user's code, possibly repeated.
    */
   private ArrayList getSelectedUsers(String user) {
      ArrayList list = new ArrayList();
      if (selectedUsers != null) {
         for(int i=0; i<selectedUsers.length; i++) {
            if (selectedUsers[i].getCode().equals(user)) {
               list.add(selectedUsers[i].getCode());
            }
         }
      }
      return list;
   }
   
   /**
    * Loads the allowed users for this user into the selectedUsers field and renders one table row
    * per user. Each row has a checkbox valued with the user code and two radios named with the
    * option prefix plus that code.
    */
   public synchronized String getUserPermissions() {
      StringBuffer strB = new StringBuffer();

      selectedUsers = BDO_.getAllowedUsers(userId,null);
      if (selectedUsers != null && selectedUsers.length >0) {
         for(int i=0; i<selectedUsers.length; i++) {
            String userid = selectedUsers[i].getCode();
            // The current user's own entry, and codes missing from userList, keep the description
            // returned by the data object.
            if(!userid.equals(userId) && userList.containsKey(userid)) {
               PortalUser user = (PortalUser)userList.get(userid);
               selectedUsers[i].setDescription(user.getDisplayName());
            }
         }
         Arrays.sort(selectedUsers,new LookupComparator());         
         for(int i=0; i<selectedUsers.length; i++) {
            strB.append("<tr>");
            strB.append("<td><input type=checkbox name='" + SELECTED_USERS_CHECKBOX  + "' value='");
            strB.append(selectedUsers[i].getCode());
            strB.append("'");
            // Only the row whose code equals selectedUser starts checked.
            if (selectedUser != null && selectedUser.equals(selectedUsers[i].getCode() )) {
               strB.append(" checked ");
            }
            strB.append("></td>");
            strB.append("<td>" + selectedUsers[i].getDescription() + "</td>");
            String add_edit = "";
            String just_review = "";
            // Only an exact Yes checks the Yes radio. Null or any other value checks No, so one
            // radio per row is always preselected.
            if (selectedUsers[i].getAllowEdit() !=null && selectedUsers[i].getAllowEdit().equals("Yes")) {
               add_edit = "checked";
            }
            else {
               just_review = "checked";   
            }
            strB.append("<td><input type=radio name='" + ALLOW_EDIT_ADD_OPTIONS + selectedUsers[i].getCode()  + "' value='No' " +
                                             just_review + ">No");
            strB.append("&nbsp;<input type=radio name='" + ALLOW_EDIT_ADD_OPTIONS + selectedUsers[i].getCode()  + "' value='Yes' " +
                                             add_edit + ">Yes</td>"); 
            strB.append("</tr>");

         }
      }
      return strB.toString();
   }
}
