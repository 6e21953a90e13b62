/*
 * Backs the admin (edit) mode of the billing notes portlet. On render, doAdmin turns stored
 * preferences into the HTML attribute words "selected" or "checked" held in public fields, and
 * puts this helper into the session. On action, doProcessAdmin runs exactly one path: reset every
 * preference, purge data before a date, load or reload the code tables from text files, or save
 * the submitted settings. The other getters build HTML option lists and JavaScript array literals
 * from the procedure and diagnosis codes. Those codes are cached lazily in pxCodes and dxCodes on
 * first use and are not refreshed for the life of this instance.
 */
package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.html.JavascriptUtil;
import com.nortafen.hef.portal.PortalModuleException;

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

public class BillingNotesAdminHelper extends BillingNotesHelper
{
	public final String BILLING_CLERK_USER 						= "Billing Clerk";	
	public final String PHYSICIAN_USER							= "Physician";
	public final String CUSTOMER_USER							= "Custom";
	/**
	 * Stays "" unless doAdmin finds both code tables non-empty, in which case it becomes "No".
	 */
	public String		uploadOption							= "";
	/**
	 * Each of these holds "selected" or "". doAdmin sets exactly one of the create, review, send
	 * and purge tab flags.
	 */
	public String 		clerkSelected 							= "";
	public String 		physicianSelected 						= "";
	public String 		customerSelected 						= "";
	public String 		createSelected 							= "";
	public String 		reviewSelected 							= "";
	public String 		purgeSelected 							= "";
	public String 		sendSelected 							= "";
	/**
	 * These start as "checked". doAdmin overwrites the create, review, send and purge flags on
	 * every call. recordChecked is rewritten only when the review tab is shown, so otherwise it
	 * keeps its earlier value.
	 */
	public String 		createChecked 							= "checked";
	public String 		reviewChecked 							= "checked";
	public String 		recordChecked 							= "checked";
	public String 		purgeChecked 							= "checked";
	public String 		sendChecked 							= "checked";
	/**
	 * doAdmin only ever sets these two to "checked" and never clears them, so on a reused instance
	 * they stay checked.
	 */
	public String 		allowExtractToFileChecked 				= "";
	public String 		useAuxModsChecked 						= "";
	public String 		recordDisabled 							= "";
	/**
	 * Filled by doAdmin from the stored purgeDate, split by fixed character positions.
	 */
	public String 		purgeMonth 								= "";
	public String 		purgeDay 								= "";
	public String 		purgeYear 								= "";
	public String       upload_update_message = "";
	public String       upload_update_caption = "";
	/**
	 * Same singleton that doProcessAdmin fetches into its own local variable.
	 */
	private BillingNotesDataObject BDO_ = BillingNotesDataObject.getInstance();
	/**
	 * Lazy caches for the current site's codes, filled on first use by the getters below and then
	 * reused.
	 */
	private ProcedureCode[] pxCodes;
	private DiagnosisCode[] dxCodes;
	private static Logger mLogger = Logger.getLogger( BillingNotesAdminHelper.class.getName() );	
	
	/**
	 * Registers display labels for extra columns, keyed by column id, on the inherited column
	 * utility.
	 */
	public BillingNotesAdminHelper(GenericPortlet portlet, PortletRequest request, PortletResponse response)
	{
		super(portlet, request, response);
		HashMap extraColMap = new HashMap();
		extraColMap.put("bdates", "Post Date");
		extraColMap.put("flag", "Flag");
		extraColMap.put("newNote", "Note");			
		extraColMap.put("lastEdit", "Last Edited");
		cpUtil.setExtraColumns(extraColMap);
	}
	
	public void doAdmin(RenderRequest request, RenderResponse response) throws PortalModuleException
	{
		// Parent view logic runs first. The inherited fields read below, such as defaultTab and
		// displayCreateTab, are not assigned in this class.
		super.doView(request, response);
		setDisplayTarget(false);
		setNeedSort(false);
		String purgeDateStr = prefI.getValue("purgeDate", null);	
		// A null or unrecognised defaultTab falls through to the create tab, so exactly one tab
		// flag gets "selected". For example, "sendNotes" sets only sendSelected.
		if (defaultTab != null && defaultTab.equals("reviewNotes"))
			reviewSelected="selected";	
		else
			if (defaultTab != null && defaultTab.equals("sendNotes"))
				sendSelected="selected";
			else
				if (defaultTab != null && defaultTab.equals("purgeNotes"))
					purgeSelected="selected";
				else
					createSelected = "selected";
		if (displayCreateTab)
			createChecked = "checked";
		else
			createChecked = "";
		if (displayReviewTab)
		{
			reviewChecked = "checked";
			if (recordable)
				recordChecked = "checked";
			else
				recordChecked = "";
		}
		else
			reviewChecked = "";
		if (displaySendTab)
		{
			sendChecked = "checked";
		}
		else
			sendChecked = "";
		if (displayPurgeTab)
		{
			purgeChecked = "checked";
		}
		else
			purgeChecked = "";
		if (allowExtractToFile)
			allowExtractToFileChecked = "checked";
		if (useAuxMods)
			useAuxModsChecked = "checked";
		// The length check guards the fixed substrings. They assume an MM/DD/YYYY layout:
		// characters 0–1 become the month, 3–4 the day, and everything from position 6 the year.
		if (purgeDateStr != null && purgeDateStr.length() > 7)
		{ 
			purgeMonth = purgeDateStr.substring(0,2);
			purgeDay = purgeDateStr.substring(3,5);
			purgeYear = purgeDateStr.substring(6,purgeDateStr.length());
		}
		// offer "Update" when codes are already loaded, otherwise "Upload"
		DiagnosisCode[] dCodes = BDO_.getDiagnosisCodes(siteId);
		ProcedureCode[] pCodes = BDO_.getProcedureCodes(siteId);
		// "Update" is offered only when both tables have rows. If either one is null or empty, the
		// page offers "Upload".
		if (dCodes != null && dCodes.length > 0 && pCodes != null && pCodes.length > 0)
		{
			uploadOption = "No";
			upload_update_message = " Please click on Update button to remove all the record and update the data from plain text files.";
			upload_update_caption = "Update";
		}
		else
		{
			upload_update_message = " There is no Billing Codes data in database, please upload Procedure code and Diagnosis code data from plain text files.";
			upload_update_caption = "Upload";
		}
		// Stores this helper in the session under CURRENT_EDIT_VIEW, so the fields set above can
		// be read back later.
		putSessionValue("CURRENT_EDIT_VIEW",this);
	}
	
	public void doProcessAdmin(ActionRequest request, ActionResponse response) throws PortalModuleException
	{
		// Initialisation and column preferences run before any branch, including the reset branch.
		initialize();
		cpUtil.setColumnPreferences();
		String reset = getParameter("Reset", false, null);
		// Reset runs only for the exact value "YES". It clears the column preferences and every
		// key the save branch writes, then store persists them. Any exception is logged and not
		// rethrown, so the action still completes.
		if (reset!=null && reset.equals("YES"))
		{
			try
			{
				cpUtil.reset();
				prefI.reset("UserType");
				prefI.reset("createNotes");
				prefI.reset("reviewNotes");
				prefI.reset("sendNotes");
				prefI.reset("purgeNotes");
				prefI.reset("recordable");
				prefI.reset(DEFAULT_DISPLAY_TAB);
				prefI.reset("allowOthers");
				prefI.reset("allowExtractToFile");
				prefI.reset("useAuxMods");
				prefI.reset("auxModCodes");
				prefI.reset("defaultPxCode");
				prefI.reset("defaultDxCode");
				prefI.reset("fillPatients");
				prefI.reset("purgeDate");
				prefI.reset("quickPxList");
				prefI.reset("quickDxList");
				prefI.store();
			}
			catch (Exception ex)
			{
				mLogger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}		
		}
		else
		{
			// These locals shadow the purge fields of the same names. The fields are filled only
			// by doAdmin.
			String purgeNote = getParameter("purgeNote", false, null);
			String purgeMonth = getParameter("purgeMonth", false, null);
			String purgeDay = getParameter("purgeDay", false, null);
			String purgeYear = getParameter("purgeYear", false, null);
			String purgeDate = null;
			String upload = getParameter("Upload", false, null);
			// The date is built only when all three parts arrive, in month/day/year order, which
			// is the layout doAdmin splits apart again.
			if (purgeDay != null && purgeMonth != null && purgeYear != null)
			{
				purgeDate = purgeMonth + "/" + purgeDay + "/" + purgeYear;
			}
			// Only one branch runs per request, in this order of precedence: purge, then Upload,
			// then Update, then saving preferences.
			if (purgeNote != null && purgeNote.trim().equals("Yes") && purgeDate != null)
			{
				BillingNotesDataObject BDO_ = BillingNotesDataObject.getInstance();
				BDO_.deleteBillingCode(null, purgeDate, true);
				BDO_.deletePatientList(null,purgeDate,true);
				BDO_.deletePatientContext();
			}
			else if (upload != null && upload.equals("Upload"))
			{
				// Loads procedure codes from cpt4.txt with the flag true, then diagnosis codes
				// from icd9.txt with the flag false, for this site.
				BillingNotesModule B_=new BillingNotesModule(siteId);	
				B_.fillCodesTable("cpt4.txt", true);
				B_.fillCodesTable("icd9.txt", false);
			}
			else if (upload != null && upload.equals("Update"))
			{
				// Update first deletes every code and then reloads from the same two files as
				// Upload.
				BillingNotesModule B_=new BillingNotesModule(siteId);	
				B_.delelteAllCodes();
				B_.fillCodesTable("cpt4.txt", true);
				B_.fillCodesTable("icd9.txt", false);
			}
			else 
			{
				// Each missing parameter falls back to the default shown, for example "False" for
				// a tab flag or "No" for recordable. An unchecked box is therefore saved as its
				// default rather than skipped.
				String userType = getParameter("UserType", false, "");	
				String displayCreateTab = getParameter("createNotes", false, "False");
				String displayReviewTab = getParameter("reviewNotes", false, "False");
				String displaySendTab = getParameter("sendNotes", false, "False");
				String displayPurgeTab = getParameter("purgeNotes", false, "False");
				String recordable = getParameter("recordable", false, "No");
				String defaultTab = getParameter(DEFAULT_DISPLAY_TAB, false, "");
				String allowOthers = getParameter("allowOthers", false, "No"); 
				String allowExtractToFileParm = getParameter("allowExtractToFile", false, "False");
				String useAuxModsParm = getParameter("useAuxMods", false, "False");
				String[] auxModCodes = getParameterValues("auxModCodes", false);
				String defaultPxCode = getParameter("defaultPxCode", false, "");
				String defaultDxCode = getParameter("defaultDxCode", false, "");
				String[] pxCodes = getParameterValues("quickPxList", false);
				String[] dxCodes = getParameterValues("quickDxList", false);
				String autoFillPatient = getParameter("fillPatients", false, "No");
				try
				{
					prefI.setValue("UserType", userType);
					prefI.setValue("createNotes", displayCreateTab);
					prefI.setValue("reviewNotes", displayReviewTab);
					prefI.setValue("sendNotes", displaySendTab);
					prefI.setValue("purgeNotes", displayPurgeTab);
					prefI.setValue("recordable", recordable);
					prefI.setValue(DEFAULT_DISPLAY_TAB, defaultTab);
					if (defaultTab != null)
					{
						//set the initial tab to be displayed
						putSessionValue(DEFAULT_DISPLAY_TAB, defaultTab);
					}					
					prefI.setValue("allowOthers", allowOthers);
					prefI.setValue("allowExtractToFile", allowExtractToFileParm);
					prefI.setValue("useAuxMods", useAuxModsParm);
					// auxModCodes is written only when values are submitted, so a stored list
					// survives an empty submission. The quick lists below are instead cleared to
					// null.
					if (auxModCodes != null)
						prefI.setValues("auxModCodes", auxModCodes);
					prefI.setValue("defaultPxCode", defaultPxCode);
					prefI.setValue("defaultDxCode", defaultDxCode);
					prefI.setValue("fillPatients", autoFillPatient);
					// Saved even when null, which happens whenever any date part was missing.
					prefI.setValue("purgeDate", purgeDate);
					if (pxCodes != null)
						prefI.setValues("quickPxList", pxCodes);
					else
						prefI.setValue("quickPxList", null);
					if (dxCodes != null)
						prefI.setValues("quickDxList", dxCodes);
					else
						prefI.setValue("quickDxList", null);
					prefI.store();
				}
				catch (Exception ex)
				{
					mLogger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
				}		
			}
		}
	}

	/**
	 * Builds one option per auxiliary modifier code, with the value and label both escaped.
	 * Returns "" when the inherited array is null.
	 */
	public String getAuxModCodeOptions()
	{
		StringBuffer buff = new StringBuffer();
		if (auxModCodes != null)
		{
			for (int i=0; i< auxModCodes.length; i++)
				buff.append("<Option value=\""+escapeHtml(auxModCodes[i])+"\">"+escapeHtml(auxModCodes[i])+"</Option>");
		}
		return buff.toString();
	}
	
	private synchronized ProcedureCode[] getProcedureCodes()
	{
		return BDO_.getProcedureCodes(siteId);
	}
	
	private synchronized DiagnosisCode[] getDiagnosisCodes()
	{
		return BDO_.getDiagnosisCodes(siteId);
	}
	
	/**
	 * Turns each procedure code's key into a string and passes the array to JavascriptUtil.
	 * Returns "" when there are no codes.
	 */
	public synchronized String getJSPxSIDArray()
	{
		if (pxCodes == null)
			pxCodes = getProcedureCodes();
		String[] temp = null;
		if (pxCodes != null && pxCodes.length > 0)
		{
			temp = new String[pxCodes.length];
			for (int i=0; i< pxCodes.length; i++)
			{
				temp[i] = String.valueOf(pxCodes[i].getKey());
			}
		}
		String jsArray = "";
		if (temp != null)
			jsArray = JavascriptUtil.toJavaScriptArray(temp,true,false);
		return jsArray;
	}
	
	/**
	 * Each entry is the trimmed code, a space, then the description; code " A1" with description
	 * "Foo" gives "A1 Foo". Returns "" when there are no codes.
	 */
	public synchronized String getPxCodeDescJSArray()
	{
		if (pxCodes == null)
			pxCodes = getProcedureCodes();
		String[] temp = null;
		if (pxCodes != null && pxCodes.length > 0)
		{
			temp = new String[pxCodes.length];
			for (int i=0; i< pxCodes.length; i++)
				temp[i] = pxCodes[i].getCode().trim()+" "+pxCodes[i].getDescription();
		}
		String jsArray = "";
		if (temp != null)
			jsArray = JavascriptUtil.toJavaScriptArray(temp,true);
		return jsArray;
	}
	public synchronized String getDxCodeDescJSArray()
	{
		if (dxCodes == null)
			dxCodes = getDiagnosisCodes();
		String[] temp = null;
		if (dxCodes != null && dxCodes.length > 0)
		{
			temp = new String[dxCodes.length];
			for (int i=0; i< dxCodes.length; i++)
				temp[i] = dxCodes[i].getCode().trim()+" "+dxCodes[i].getDescription();
		}
		String jsArray = "";
		if (temp != null)
			jsArray = JavascriptUtil.toJavaScriptArray(temp,true);
		return jsArray;
	}
	
	/**
	 * Returns an array as long as the full procedure list. It holds the selected codes in order,
	 * padded with "". For 5 codes and 2 selections it gives {s0, s1, "", "", ""}, and any
	 * selections past index 4 are dropped.
	 */
	public String getSelectedPxCodeJSArray()
	{
		if (pxCodes == null)
			pxCodes = getProcedureCodes();
		String[] tempCodes = new String[pxCodes.length];
		for (int i=0; i<pxCodes.length; i++)
		{
			if (selectedPxCodes != null && selectedPxCodes.length > 0 && i<selectedPxCodes.length)
				tempCodes[i] = selectedPxCodes[i];
			else
				tempCodes[i] = "";
		}
		return JavascriptUtil.toJavaScriptArray(tempCodes,false,true);		
	}
	
	/**
	 * Same padding rule as the procedure version, sized to the diagnosis list.
	 */
	public String getSelectedDxCodeJSArray()
	{
		if (dxCodes == null)
			dxCodes = getDiagnosisCodes();
		String[] tempCodes = new String[dxCodes.length];
		for (int i=0; i<dxCodes.length; i++)
		{
			if (selectedDxCodes != null && selectedDxCodes.length > 0 && i<selectedDxCodes.length)
				tempCodes[i] = selectedDxCodes[i];
			else
				tempCodes[i] = "";
		}
		return JavascriptUtil.toJavaScriptArray(tempCodes,false,true);		
	}
	
	/**
	 * The procedure lookup only primes the cache. The options come from selectedPxCodes alone,
	 * escaped, or "" when there are none.
	 */
	public String getSelectedPxCodeJSOptions()
	{
		if (pxCodes == null)
			pxCodes = getProcedureCodes();
		StringBuffer tempCodes = new StringBuffer();
		if (selectedPxCodes != null && selectedPxCodes.length > 0)
		{
			for (int i=0; i< selectedPxCodes.length; i++)
			{
				tempCodes.append("<Option value=\""+escapeHtml(selectedPxCodes[i])+"\">"+escapeHtml(selectedPxCodes[i])+"</Option>");
			}
		}
		return tempCodes.toString();
	}
	
	public String getSelectedDxCodeJSOptions()
	{
		if (dxCodes == null)
			dxCodes = getDiagnosisCodes();
		StringBuffer tempCodes = new StringBuffer();
		if (selectedDxCodes != null && selectedDxCodes.length > 0)
		{
			for (int i=0; i< selectedDxCodes.length; i++)
			{
				tempCodes.append("<Option value=\""+escapeHtml(selectedDxCodes[i])+"\">"+escapeHtml(selectedDxCodes[i])+"</Option>");
			}
		}
		return tempCodes.toString();
	}
	
	/**
	 * Produces the same "code description" strings as the JavaScript description array.
	 * getAvailableOptions compares selections against these strings.
	 */
	private String[] getPxCodeStringArray()
	{
		if (pxCodes == null)
			pxCodes = getProcedureCodes();
		String[] temp = new String[pxCodes.length];
		for (int i=0; i< pxCodes.length; i++)
			temp[i] = pxCodes[i].getCode().trim()+" "+pxCodes[i].getDescription();
		return temp;
	}
	
	private String[] getDxCodeStringArray()
	{
		if (dxCodes == null)
			dxCodes = getDiagnosisCodes();
		String[] temp = new String[dxCodes.length];
		for (int i=0; i< dxCodes.length; i++)
			temp[i] = dxCodes[i].getCode().trim()+" "+dxCodes[i].getDescription();
		return temp;
	}
	/**
	 * opt 0 selects the procedure list; opt 1 selects the diagnosis list.
	 */
	public String getAvailablePxOptions(String[] selectedCodes, String criteria)
	{
		return getAvailableOptions(selectedCodes, criteria, 0);
	}
	public String getAvailableDxOptions(String[] selectedCodes, String criteria)
	{
		return getAvailableOptions(selectedCodes, criteria, 1);
	}
	public String getAvailableDxOptions(String[] selectedCodes)
	{
		return getAvailableOptions(selectedCodes, null, 1);
	}
	/**
	 * Lists every code entry not excluded. "found" means excluded: either the entry does not
	 * contain the search text (case-insensitive), or a selection starts with the entry or equals
	 * it once removeModSev is applied. For example, entry "A1 Foo" is hidden by selection "A1:M
	 * Foo", because stripping gives "A1 Foo".
	 */
	private String getAvailableOptions(String[] selectedCodes, String criteria, int opt)
	{
		StringBuffer newBuf = new StringBuffer();
		String[] codeArray = null;
		if (opt==0)
			codeArray = this.getPxCodeStringArray();
		else
			if (opt==1)
				codeArray = this.getDxCodeStringArray();
		if (codeArray != null)
		{
			for (int i=0; i<codeArray.length; i++)
			{				
				boolean found = false;			
				// A null or empty criteria string applies no text filter.
				if (criteria != null && !criteria.equals(""))	
				{
					if (codeArray[i].toLowerCase().indexOf(criteria.toLowerCase()) < 0)
					{
						found=true;
					}
				}
				if (selectedCodes != null && selectedCodes.length > 0)
				{
					for (int j=0; j<selectedCodes.length; j++)
					{
						if (selectedCodes[j].startsWith(codeArray[i]) || removeModSev(selectedCodes[j]).equals(codeArray[i]))
						{	
							found = true;
							break;
						}
					}
				}
				if (!found)
					newBuf.append("<Option value=\""+escapeHtml(codeArray[i])+"\">"+escapeHtml(codeArray[i])+"</Option>");
			}
		}
		return newBuf.toString();
	}
	
	/**
	 * Replaces the five HTML-significant characters with entities. String.valueOf turns a null
	 * argument into the text "null".
	 */
	private static String escapeHtml(String s)
	{
		String text = String.valueOf(s);
		StringBuffer out = new StringBuffer(text.length());
		for (int i=0; i<text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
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
	
	// strips the modifier/severity part between ':' and the first space
	private String removeModSev(String code)
	{
		// "A1:M Foo" has its colon at 2 and its first space at 4, giving "A1" + " Foo" = "A1 Foo".
		// The code is returned unchanged when there is no colon or the first space comes before
		// it.
		int index1 = code.indexOf(":");
		int index2 = code.indexOf(" ");
		if (index1 > -1 && index2 > index1)
		{
			code = code.substring(0, index1) + code.substring(index2);
		}
		return code;
	}
}
