/*
 * Saves the billing code preference form. If the Reset parameter is "YES", service resets every
 * stored key; otherwise it copies each submitted field into prefI under the same key the edit view
 * reads. Both branches then record the createNotes, reviewNotes and purgeNotes flags from the
 * current display settings and call prefI.store. After a normal save, the allowed-user list is
 * also passed to BillingCodeDataObject.getInstance() for the current portal user.
 */
package com.nortafen.hef.portal.billingcode;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.portal.HPPModuleUtils;
import com.nortafen.hef.portal.PortalModuleException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BillingCodePreferenceProcessEdit extends BillingCodeAdminPreferenceProcessEdit
{
    private static Logger mLogger = Logger.getLogger((BillingCodePreferenceProcessEdit.class).getName());
    BillingCodeDataObject BDO_ = BillingCodeDataObject.getInstance();

	public BillingCodePreferenceProcessEdit(BillingCodeBeanController bean, PortalPageContext page,
                                      String webPage)
   {	super(bean, page, webPage);
   }

   public void service(HttpServletRequest req, HttpServletResponse resp)
						throws PortalModuleException
   {	cpUtil.setColumnPreferences();

		String reset = getParameter("Reset", false, null);
		new BillingCodeUserPreferenceSettings();

		// Any other value, or no Reset parameter at all, takes the save path.
		if ( (reset!= null) && (reset.equals("YES")) )
		{	try
			{	prefI.reset(DEFAULT_DISPLAY_TAB);
               	prefI.reset("fillPatients");
                prefI.reset(DATE_RANGE_ON);
				prefI.reset(DEFAULT_DATE_TYPE);
				prefI.reset("dateRangeDays");
				prefI.reset("note_line_number");
				prefI.reset("note_character_width");
                prefI.reset("defaultPxCode");
                prefI.reset("defaultDxCode");
                prefI.reset("quickPxList");
                prefI.reset("quickDxList");
				prefI.reset(ALLOWED_USERS);

				if (displayCreateTab)
					prefI.setValue("createNotes", "True");
				else
					prefI.setValue("createNotes", "False");

				if (displayReviewTab)
					prefI.setValue("reviewNotes", "True");
				else
					prefI.setValue("reviewNotes", "False");

				if (displayPurgeTab)
					prefI.setValue("purgeNotes", "True");
				else
					prefI.setValue("purgeNotes", "False");

				// Errors from resetting or storing are logged at SEVERE and not rethrown, so the
				// request carries on with whatever was stored.
				prefI.store();
			}
			catch (Exception ex)
			{	mLogger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}
		}
		else
		{
			String defaultTab = getParameter(DEFAULT_DISPLAY_TAB, false, null);
			String fillPatients = getParameter("fillPatients", false, "No");
			String dateRangeOn = getParameter(DATE_RANGE_ON, false, null);
			String dateType = getParameter(DEFAULT_DATE_TYPE, false, null);
			String dateRangeDays = getParameter("dateRangeDays", false, null);
			String noteLine = getParameter("note_line_number", false, null);
			String noteCharWidth = getParameter("note_character_width", false, null);
			String defaultPxCode = getParameter("defaultPxCode", false, null);
			String defaultDxCode = getParameter("defaultDxCode", false, null);
			// Missing multi-value lists stay null and are passed to setValues unchanged.
			String[] pxCodes = getParameterValues("quickPxList", false);
			String dxCodes[] = getParameterValues("quickDxList", false);
			String[] userList = getParameterValues(ALLOWED_USERS, false);

			try
			{	prefI.setValue(DEFAULT_DISPLAY_TAB, defaultTab);
				prefI.setValue("fillPatients", fillPatients);
				prefI.setValue(DATE_RANGE_ON, dateRangeOn);
				prefI.setValue(DEFAULT_DATE_TYPE, dateType);
				prefI.setValue("dateRangeDays", dateRangeDays);
				prefI.setValue("note_line_number", noteLine);
				prefI.setValue("note_character_width", noteCharWidth);
				prefI.setValue("defaultPxCode", defaultPxCode);
				prefI.setValue("defaultDxCode", defaultDxCode);
				prefI.setValues("quickPxList", pxCodes);
				prefI.setValues("quickDxList", dxCodes);
				prefI.setValues(ALLOWED_USERS, userList);

				if (displayCreateTab)
					prefI.setValue("createNotes", "True");
				else
					prefI.setValue("createNotes", "False");

				if (displayReviewTab)
					prefI.setValue("reviewNotes", "True");
				else
					prefI.setValue("reviewNotes", "False");

				if (displayPurgeTab)
					prefI.setValue("purgeNotes", "True");
				else
					prefI.setValue("purgeNotes", "False");

				prefI.store();
			}
			catch (Exception ex)
			{	mLogger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}
			// Runs outside the try, so the data object is updated even when storing the
			// preferences failed; an empty or missing list is sent as null. The reset path leaves
			// the data object untouched.
			if (userList != null && userList.length > 0)
				BDO_.setAllowedUsers(HPPModuleUtils.getUserName(getSession()), null, userList);
			else
				BDO_.setAllowedUsers(HPPModuleUtils.getUserName(getSession()), null, null);
			}
   }
}
