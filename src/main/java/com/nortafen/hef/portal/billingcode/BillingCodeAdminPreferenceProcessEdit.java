/*
 * Handles a submitted billing-code admin preference form and picks one action per request from its
 * parameters. A Reset value of YES restores a fixed set of preference keys and stores them.
 * Otherwise, a purge request deletes billing codes and patient lists for this bean with the given
 * date, and an Upload or Update request reloads the code tables from two text files. Any other
 * submission copies the form values into the preferences and stores them. The preference object,
 * parameter helper, column utility and site ID come from the inherited view.
 */
package com.nortafen.hef.portal.billingcode;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.portal.PortalModuleException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BillingCodeAdminPreferenceProcessEdit extends BillingCodePreferenceView {
	private static Logger mLogger = Logger.getLogger(BillingCodeAdminPreferenceProcessEdit.class.getName());
	
	public BillingCodeAdminPreferenceProcessEdit (BillingCodeBeanController bean, PortalPageContext context, String jspFilename) {
		super(bean, context, jspFilename);
	}
	
    public void service(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
    {
        // The bean ID scopes both purge deletes below.
        String beanID = getBeanID();
		String reset = getParameter("Reset", false, null);
		
		// Runs on every request, before any branch is chosen, including reset.
		cpUtil.setColumnPreferences();
		
		System.out.println("reset = " + reset);
		// The match is exact and case-sensitive, so "yes" falls through to the edit branches.
		if (reset != null && reset.equals("YES")) {
			try {
				prefI.reset("UserType");
				prefI.reset("createNotes");
				prefI.reset("reviewNotes");
				prefI.reset("purgeNotes");
				prefI.reset("recordable");
				prefI.reset(DEFAULT_DISPLAY_TAB);
				prefI.reset("allowOthers");
				prefI.reset("defaultPxCode");
				prefI.reset("defaultDxCode");
				prefI.reset("fillPatients");
				prefI.reset("purgeDate");
				prefI.reset("quickPxList");
				prefI.reset("quickDxList");
				
				// The resets are saved only by this store call; any exception is logged and the
				// request goes on with no error reported.
				prefI.store();
			}catch (Exception ex) {
				mLogger.log(Level.SEVERE,   ex.getLocalizedMessage(), ex);
			}
		} else {
	        String purgeNote	= getParameter("purgeNote", false, null);// "Yes" or "No"
			String purgeMonth	= getParameter("purgeMonth", false, null); // String number
			String purgeDay		= getParameter("purgeDay", false, null); // String number
			String purgeYear	= getParameter("purgeYear", false, null); // String number
			String purgeDate = null;
			String upload = getParameter("Upload", false, null);
			
			// The date is built only when all three parts arrive, joined as month/day/year exactly
			// as given with no padding or check. A missing part leaves purgeDate null, which turns
			// off purging and is also the value saved under purgeDate.
			if ( purgeDay != null && purgeMonth != null && purgeYear != null){
				purgeDate = purgeMonth + "/" + purgeDay + "/" + purgeYear;
		    }	
			
			// Purging wins over Upload or Update when both are sent. These three branches have no
			// catch, so their exceptions leave service.
			if ( purgeNote != null && purgeNote.trim().equals("Yes") && purgeDate != null) {
				BillingCodeDataObject dataObject = BillingCodeDataObject.getInstance();
				
				dataObject.deleteBillingCode(beanID, purgeDate, true);
				dataObject.deletePatientList(beanID, purgeDate, true);
			} else if (upload != null && upload.equals( "Upload")) {
				BillingCodeModule module = new BillingCodeModule(siteID);
				module.fillCodesTable("cpt4.txt", true);
				module.fillCodesTable("icd9.txt", false);
			} else if (upload != null && upload.equals( "Update")) {
				BillingCodeModule module = new BillingCodeModule(siteID);
				// Update differs from Upload only by clearing every code before the same two files
				// are loaded again.
				module.delelteAllCodes();
				module.fillCodesTable("cpt4.txt", true);
				module.fillCodesTable("icd9.txt", false);
			} else {
			
			    String userType = getParameter("UserType", false, "");
			    String displayCreateTab = getParameter("createNotes", false, "False");
			    String displayReviewTab = getParameter("reviewNotes", false, "False");
			    String displayPurgeTab = getParameter("purgeNotes", false, "False");
			    String recordable		= getParameter("recordable", false, "No");
	    		String defaultTab = getParameter(DEFAULT_DISPLAY_TAB, false, "");
	    		String allowOthers = getParameter("allowOthers", false, "No");
	    		String defaultPxCode = getParameter("defaultPxCode", false, "");
	    		String defaultDxCode = getParameter("defaultDxCode", false, "");
	    		String[] pxCodes = getParameterValues("quickPxList", false);
	    		String[] dxCodes = getParameterValues("quickDxList", false);
	    		String autoFillPatient = getParameter("fillPatients", false, "No");
			    
	    		try{
	    			prefI.setValue("UserType", userType);
					prefI.setValue("createNotes", displayCreateTab);
					prefI.setValue("reviewNotes", displayReviewTab);
					prefI.setValue("purgeNotes", displayPurgeTab);
					prefI.setValue("recordable", recordable);
					prefI.setValue(DEFAULT_DISPLAY_TAB, defaultTab);
					prefI.setValue("allowOthers", allowOthers);
					prefI.setValue("defaultPxCode", defaultPxCode);
					prefI.setValue("defaultDxCode", defaultDxCode);
					prefI.setValue("fillPatients", autoFillPatient);
					// Saved even when purgeNote was not Yes, so a date entered without purging is
					// still stored.
					prefI.setValue("purgeDate", purgeDate);
					prefI.setValues("quickPxList", pxCodes);
					prefI.setValues("quickDxList", dxCodes);
					prefI.store();
			    } catch (Exception ex) {
					mLogger.log(Level.SEVERE,   ex.getLocalizedMessage(), ex);
				}
			}
		}
	} // end of service()
}
