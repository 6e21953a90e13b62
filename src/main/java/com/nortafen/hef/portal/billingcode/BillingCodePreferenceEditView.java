/*
 * Prepares the values that an edit-preferences page renders for the billing code module, and
 * builds HTML fragments for that page. service runs the parent's service first. It then fills
 * public string fields with attribute words such as checked, selected or disabled, taken from
 * stored preferences, the user's saved setting or the admin's saved setting, and ends by building
 * the default-tab radio buttons. getAllUsers and both getAvilableUsers methods turn the authorized
 * owners into option tags, leaving out any owner that userIsAllowed accepts. All of these methods
 * are synchronized on the view.
 */
package com.nortafen.hef.portal.billingcode;

import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.nortafen.hef.portal.HPPModuleUtils;
import com.nortafen.hef.portal.Owner;
import com.nortafen.hef.portal.PortalModuleException;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BillingCodePreferenceEditView extends BillingCodeAdminPreferenceView
{
	/**
	 * These public strings are read by the page as attribute words or plain values; an empty
	 * string means the attribute is left out.
	 */
	public String defaultDateType = "";
	public String dateRangeDays = "";
	public String dateRangeOnChecked = "";
	public String dateTypeDisabled = "";
	public String dateRangeDaysDisabled = "";
	/**
	 * These defaults match the fallbacks passed to prefI.getValue in service, so a missing
	 * preference still gives 2 lines of 25 characters.
	 */
	public String noteLine = "2";
	public String noteCharWidth = "25";
	public String postDateSelected = "";
	public String serviceDateSelected = "";
	public boolean allowOthers = true;
	public String defaultTabString = "";
    private BillingCodeDataObject BDO_ = BillingCodeDataObject.getInstance();

    public BillingCodePreferenceEditView(BillingCodeBeanController bean, PortalPageContext page,
                                   String jspFile)
    {	super(bean, page, jspFile);
    }

    public void service(HttpServletRequest req, HttpServletResponse resp)
    					throws PortalModuleException
    {	super.service(req, resp);
		setPageAnchor();

		// The stored value may be Yes, which is turned into checked further down.
		dateRangeOnChecked = prefI.getValue(DATE_RANGE_ON, "");
		noteLine = prefI.getValue("note_line_number", "2");
		noteCharWidth = prefI.getValue("note_character_width", "25");
		/*
		 * No tab preference stored yet: take the values from the user's or the admin's saved settings
		 */
		if( (createTab == null) && (reviewTab == null) && (purgeTab == null) )
		{
			// The user's own setting wins; aSetting is used only when setting is null.
			if (setting != null)
			{
				if ((setting.getDefaultTab() != null) && (setting.getDefaultTab().equals("reviewNotes")))
					reviewSelected = "checked";
				else if ((setting.getDefaultTab() != null) && (setting.getDefaultTab().equals("purgeNotes")))
					purgeSelected = "checked";
				else
					createSelected = "checked";

				if (setting.getFillPatient())
					fillPatientChecked = "checked";
				else
					fillPatientChecked= "";

				// Only the exact string Yes turns the date range on and copies the type and day
				// count; any other value disables both inputs.
				if ((setting.getDateRangeON() != null) && (setting.getDateRangeON().equals("Yes")))
				{	dateRangeOnChecked = "checked";
					if (setting.getDefaultDateType() != null)
					{
						defaultDateType = setting.getDefaultDateType();

						// A type other than Post Date or Service Date leaves both options
						// unselected.
						if ( (defaultDateType != null) && (defaultDateType.equals("Post Date")) )
							postDateSelected = "selected";
						else if ( (defaultDateType != null) && (defaultDateType.equals("Service Date")) )
							 	 serviceDateSelected = "selected";
					}
					if (setting.getDateRangeDays() != null)
						dateRangeDays = setting.getDateRangeDays();
				}
				else
				{
					dateRangeOnChecked = "";
					dateTypeDisabled = "disabled";
					dateRangeDaysDisabled = "disabled";
				}
				if (setting.getNoteLine() != null)
					noteLine = setting.getNoteLine();
				if (setting.getNoteCharWidth() != null)
					noteCharWidth = setting.getNoteCharWidth();
				if (setting.getDefaultDxCode() != null)
					defaultDxCode = setting.getDefaultDxCode();
				if (setting.getDefaultPxCode() != null)
					defaultPxCode = setting.getDefaultPxCode();
				// The code lists are copied as they are, even when null.
				selectedPxCodes = setting.getProcedureCodes();
				selectedDxCodes = setting.getDiagnosisCodes();
			}
			else if (aSetting != null)
			{
				if ((aSetting.getDefaultTab() != null) && (aSetting.getDefaultTab().equals("reviewNotes")))
					reviewSelected = "checked";
				else if ((aSetting.getDefaultTab() != null) && (aSetting.getDefaultTab().equals("purgeNotes")))
					purgeSelected = "checked";
				else
					createSelected = "checked";
				if (aSetting.getDefaultDxCode() != null)
					defaultDxCode = aSetting.getDefaultDxCode();
				if (aSetting.getDefaultPxCode() != null)
					defaultPxCode = aSetting.getDefaultPxCode();

				if (aSetting.getFillPatient())
					fillPatientChecked = "checked";
				else
					fillPatientChecked = "";

				// The admin setting never turns the date range on here, so both date inputs start
				// disabled.
				dateRangeOnChecked = "";
				dateTypeDisabled = "disabled";
				dateRangeDaysDisabled = "disabled";
				selectedPxCodes = aSetting.getProcedureCodes();
				selectedDxCodes = aSetting.getDiagnosisCodes();
			}
			if (aSetting != null)
			{
				if (aSetting.allowOtherUsers())
					allowOthers = true;
				else
					allowOthers = false;
			}
		}
		// A stored preference of Yes overrides the settings and reads the type and days from prefI
		// instead. A value already set to checked by the branch above keeps its type and days. Any
		// other value, such as empty, is cleared and the inputs are disabled.
		if ( (dateRangeOnChecked != null) && (dateRangeOnChecked.equals("Yes")))
		{	dateRangeOnChecked = "checked";
			defaultDateType = prefI.getValue(DEFAULT_DATE_TYPE, null);
			if ( (defaultDateType != null) && (defaultDateType.equals("Post Date")) )
				postDateSelected = "selected";
			else if ( (defaultDateType != null) && (defaultDateType.equals("Service Date")) )
				serviceDateSelected = "selected";

			dateRangeDays = prefI.getValue("dateRangeDays", "");
		}
		else if (!"checked".equals(dateRangeOnChecked))
		{
			dateRangeOnChecked = "";
			dateTypeDisabled = "disabled";
			dateRangeDaysDisabled = "disabled";
		}
		// allowOthers is decided here only, by allowUsers being exactly checked, so the value
		// taken from aSetting above is replaced every time.
		if ( (allowUsers != null) && (allowUsers.equals("checked")) )
			allowOthers = true;
		else
			allowOthers = false;

		// A null or unknown defaultTab falls back to the create tab.
		if ( (defaultTab != null) && (defaultTab.equals("reviewNotes")) )
			reviewSelected = "checked";
		else if ( (defaultTab != null) && (defaultTab.equals("purgeNotes")) )
			purgeSelected = "checked";
		else
			createSelected = "checked";
		/*
		 * Build the default tab radio buttons for the enabled tabs
		 */
		StringBuffer tabsBuffer = new StringBuffer();
		// A radio is emitted only for a tab that is displayed. All radios share the
		// DEFAULT_DISPLAY_TAB name, so only one value is submitted.
		if(displayCreateTab)
		{
			tabsBuffer.append("<input type=radio ").append(createSelected).append(" value=\"")
			          .append("createNotes").append("\" name=\"").append(DEFAULT_DISPLAY_TAB).append("\" id=createentry>");

			tabsBuffer.append("<label for=createentry>Create&nbsp;Notes</label>&nbsp;");
		}

		if(displayReviewTab)
		{
			tabsBuffer.append("<input type=radio ").append(reviewSelected).append(" value=\"")
			          .append("reviewNotes").append("\" name=\"").append(DEFAULT_DISPLAY_TAB).append("\" id=reviewentry>");

			tabsBuffer.append("<label for=reviewentry>Review&nbsp;Notes</label>&nbsp;");
		}

		if(displayPurgeTab)
		{
			tabsBuffer.append("<input type=radio ").append(purgeSelected).append(" value=\"")
			          .append("purgeNotes").append("\" name=\"").append(DEFAULT_DISPLAY_TAB).append("\" id=purgeentry>");

			tabsBuffer.append("<label for=purgeentry>Purge&nbsp;Notes</label>&nbsp;");
		}

		// With no tab enabled the buffer is empty, and the message is shown in place of the
		// radios.
		if(tabsBuffer.toString().trim().equals(""))
			tabsBuffer.append(" There is no tab enabled for this module, please have your Administrator to enable some tabs.");

		defaultTabString = tabsBuffer.toString();
    }

    /**
     * Returns two strings. The first holds options for authorized owners that userIsAllowed
     * rejects. The second holds one option per allowed user, padded with blank options up to the
     * number of authorized owners. For example, with 5 owners and 1 allowed user, the second
     * string has 1 user option and 4 blank options.
     */
    public synchronized ArrayList getAllUsers(HttpSession session)
    {	ArrayList result = new ArrayList();
    	StringBuffer strB = new StringBuffer();
		String portalUser = HPPModuleUtils.getUserName(session);
		ArrayList allowedUsers = getSelectedUsers(portalUser);

		Owner[] authorizedUsers = getAllAuthorizedUsers();
		int numUsers = 0;
		if (authorizedUsers != null && authorizedUsers.length > 0)
		{	for (int i = 0; i < authorizedUsers.length; i ++)
			{	if (!userIsAllowed(authorizedUsers[i], allowedUsers, portalUser, null))
				{	strB.append("<option value='");
					strB.append(authorizedUsers[i].getCode());
					strB.append("'>");
					strB.append(authorizedUsers[i].getDescription());
					strB.append("</option>\n");
				}
				// Every authorized owner is counted here, including those left out above, and this
				// count sizes the second list.
				numUsers ++;
			}
		}
		result.add(strB.toString());

		User user = null;
		strB.delete(0, strB.length());
		for (int i = 0; i < numUsers; i ++)
		{	if (i < allowedUsers.size() )
			{
                try
                {   System.out.println("allowedUser = " + (String)allowedUsers.get(i));
					// A lookup that throws is printed and skipped, so that index adds no option at
					// all, not even a blank one.
					user = UserManager.getInstance().getUser("logon", (String)allowedUsers.get(i));
					if (user != null)
					{   strB.append("<option value='");
						strB.append(user.getProperty("logon"));
						strB.append("'>");
						strB.append(user.getDisplayName());
						strB.append("</option>\n");
					}
                }
                catch (Exception ex)
                {   System.out.println("Exception has been thrown in BillingCodePreferenceEditView getAllUsers() " + ex.getLocalizedMessage());
                }
			}
			else
				strB.append("<option value=''></option>");

		}
		result.add(strB.toString());
        return (result);
    }

    /**
     * Accepts a user whose logon is in allowedUsers, in users, or equal to portalUser; a null or
     * empty users array is ignored.
     */
    private synchronized boolean userIsAllowed(User user, ArrayList allowedUsers, String portalUser, String[] users)
    {   boolean allowed = false;
    	for (int i = 0; i < allowedUsers.size(); i ++)
    	{   if (user.getProperty("logon").equals((String)allowedUsers.get(i)))
    			return true;
    	}
    	if (users != null && users.length > 0)
    	{	for (int i = 0; i < users.length; i ++)
    		{	if (users[i].equals(user.getProperty("logon")))
    				return true;
    		}
    	}
    	if (user.getProperty("logon").equals(portalUser))
    		allowed = true;
        return (allowed);
    }

    /**
     * Applies the same three tests as the User version, comparing by the owner's code.
     */
    private synchronized boolean userIsAllowed(Owner owner, ArrayList allowedUsers, String portalUser, String[] users)
    {   boolean allowed = false;
    	for (int i = 0; i < allowedUsers.size(); i ++)
    	{   if (owner.getCode().equals((String)allowedUsers.get(i)))
    			return true;
    	}
    	if (users != null && users.length > 0)
    	{	for (int i = 0; i < users.length; i ++)
    		{	if (users[i].equals(owner.getCode()))
    				return true;
    		}
    	}
    	if (owner.getCode().equals(portalUser))
    		allowed = true;
        return (allowed);
    }

    /**
     * getAllUsers always returns two entries, so this returns its first string, the options for
     * owners not yet chosen. The second list, including its user lookups, is still built and then
     * dropped.
     */
    public synchronized String getAvilableUsers(HttpSession session)
    {   ArrayList userList = getAllUsers(session);
    	String allUsers = "";
    	if (userList != null && userList.size() > 1)
    	{	allUsers = (String) userList.get(0);
    		if (allUsers == null)
    			allUsers = "";
    	}
        return (allUsers);
    }

    /**
     * Builds the same first list as getAllUsers, but also leaves out any owner whose code appears
     * in users.
     */
    public synchronized String getAvilableUsers(HttpSession session, String[] users)
    {   new ArrayList();
    	StringBuffer strB = new StringBuffer();
		String portalUser = HPPModuleUtils.getUserName(session);
		ArrayList allowedUsers = getSelectedUsers(portalUser);

		Owner[] authorizedUsers = getAllAuthorizedUsers();
		if (authorizedUsers != null && authorizedUsers.length > 0)
		{	for (int i = 0; i < authorizedUsers.length; i ++)
			{	if (!userIsAllowed(authorizedUsers[i], allowedUsers, portalUser, users))
				{	strB.append("<option value='");
					strB.append(authorizedUsers[i].getCode());
					strB.append("'>");
					strB.append(authorizedUsers[i].getDescription());
					strB.append("</option>\n");
				}
			}
		}

        return (strB.toString());
    }

    /**
     * Keeps each entry of selectedUsers that equals user, once per occurrence, so the list holds
     * either nothing or copies of that name. A null array gives an empty list, while a null entry
     * inside it throws NullPointerException.
     */
    private ArrayList getSelectedUsers(String user)
    {   ArrayList list = new ArrayList();
    	if (selectedUsers != null)
    	{	for (int i = 0; i < selectedUsers.length; i ++)
    		{	if (selectedUsers[i].equals(user))
    				list.add(selectedUsers[i]);
    		}
    	}
        return (list);
    }

}
