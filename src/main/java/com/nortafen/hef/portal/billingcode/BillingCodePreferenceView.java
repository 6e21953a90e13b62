/*
 * Backs a billing-code portlet view. The constructor stores the page context, sets the bean-based
 * namespace, the quick-list limit and the site ID, and migrates stored patient context from
 * another bean when a bean property asks for it. service() then rebuilds per-request state from
 * portlet preferences. Tab visibility comes either from three explicit tab preferences or, when
 * none is saved, from admin and user settings documents in the metastore. The user list is always
 * made to contain the selected user. The HTML helpers such as getAllowedUsers render from that
 * shared state, so they give current results only after service() has run.
 */
package com.nortafen.hef.portal.billingcode;

import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.html.ExpansionCellRenderer;
import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.portal.HPPModuleUtils;
import com.nortafen.hef.portal.HPPPatientNotesModule;
import com.nortafen.hef.portal.Owner;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portal.preferences.ColumnPreferences;
import com.nortafen.hef.portal.preferences.ColumnPreferencesUtil;

import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BillingCodePreferenceView extends HPPPatientNotesModule {

	
	public static final String		USER_TYPE					= "UserType";

	public static final String		CREATE_NOTES_TAB			= "createNotes";

	public static final String		REVIEW_NOTES_TAB			= "reviewNotes";

	public static final String		PURGE_NOTES_TAB				= "purgeNotes";
	
	public static final String		CREATE_NOTES_TAB_CAPTION	= "Create&nbsp;Notes";

	public static final String		REVIEW_NOTES_TAB_CAPTION	= "Review&nbsp;Notes";

	public static final String		PURGE_NOTES_TAB_CAPTION		= "Purge&nbsp;Notes";
	
	public static final String		PATIENT_RECORDABLE			= "recordable";

	/**
	 * These are instance fields rather than static ones, so each key is built from getNamespace()
	 * once the superclass constructor has returned and can differ between module instances.
	 */
	public final String DEFAULT_DISPLAY_TAB = getNamespace() + "defaultTab";
	
	public static final String		ALLOW_OTHER_USERS			= "allowOthers";

	public static final String		DEFAULT_PROCEDURE_CODE		= "defaultPxCode";

	public static final String		DEFAULT_DIAGNOSIS_CODE		= "defaultDxCode";

	public static final String		QUICK_PX_LIST				= "quickPxList";

	public static final String		QUICK_DX_LIST				= "quickDxList";

	public static final String		PURGE_MONTH					= "purgeMonth";
	
	public static final String		PURGE_DAY					= "purgeDay";
	
	public static final String		PURGE_YEAR					= "purgeYear";
	
	public static final String		PURGE_DATE					= "purgeDate";
	
	public static final String		AUTO_FILL_PATIENT			= "fillPatients";

	public final String DATE_RANGE_ON = getNamespace() + "dateRangeON";

	public final String DEFAULT_DATE_TYPE = getNamespace() + "defaultDateType";

	public static final String		DATE_RANGE_DAYS				= "dateRangeDays";
	
	public final String ALLOWED_USERS = getNamespace() + "allowedUsers";

	public static final String		NOTE_CHARACTER_WIDTH		= "note_character_width";

	public static final String		NOTE_LINE_NUMBER			= "note_line_number";
	
	public static final String PURGE_NOTES = "purgeNote";
	
	public static final String			POST_DATE					= "Post Date";

	public static final String			SERVICE_DATE				= "Service Date";

	public static final String			UPLOAD_CODES				= "Upload";
	
	public final String BILLING_NOTES_COLUMN_MODEL = getNamespace() + "_ColumnModel";

	public final String PREFERENCE_SETTING_FOLDER = "PreferenceSettings";
	
	public final String PREFERENCE_SETTING_DOCUMNET = "SettingDocument";

	public final String NO_TAB_MESSAGE     = " There is no tab enabled for this module, please have your Administrator to enable some tabs.";
	
	/**
	 * Defaults to 500. The constructor replaces it with the BILLINGNOTES_QUICK_LIST_LIMIT bean
	 * property when that exists, and a non-numeric value makes Integer.parseInt throw during
	 * construction.
	 */
	public int QUICK_LIST_LIMIT = 500;

	/**
	 * Usernames whose notes can be chosen. service() or setAllowedUsers fills it, and
	 * getSelectedUsers then makes sure selectedUser is in it.
	 */
	public String[] selectedUsers;
	
	public String[] selectedPxCodes;

	public String[] selectedDxCodes;

	public String defaultDxCode = "";
	
	public String defaultPxCode = "";
	
	public String defaultTab = null; 

	private String cTab = null;

	/**
	 * Holds "checked" for insertion into an HTML checkbox when the allow-others preference is
	 * "True". service() sets it but never empties it.
	 */
	public String allowUsers = "";

	public String allowUserDisabled="";

	protected Vector authorizedUsers;
	
	protected String nameSpace;

	
	public BillingCodeUserPreferenceSettings setting = null;
	public BillingCodeAdminPreferenceSettings aSetting = null;
	private PortalPageContext ppc;
	public String selectedUser = "";

	/**
	 * Default true. service() overwrites them from the admin settings document or from the tab
	 * preferences.
	 */
	public boolean displayCreateTab = true;
	public boolean displayReviewTab = true;
	public boolean displayPurgeTab = true;

	protected String createTab = null;
	protected String reviewTab = null;
	protected String purgeTab = null;

	/**
	 * Changed only while the review tab preference is "True"; otherwise it keeps its earlier
	 * value.
	 */
	public boolean recordable = false;
	
	/**
	 * Either "checked" or empty, so it can be written directly into a checkbox tag.
	 */
	public String fillPatientChecked = "checked";

	public String siteID = null;

	/**
	 * Read by the no-argument getDefaultColumnModel. The overloads set them, and the values
	 * persist for later calls.
	 */
	private boolean bShowExpansion = true;
	private boolean bShowCheckBox = true;
	
	private static Logger mLogger = Logger.getLogger(BillingCodePreferenceView.class.getName());
	
	
	
	public BillingCodePreferenceView(BillingCodeBeanController bean, PortalPageContext ctx, String tplFileName) 
	{
		super(bean, ctx, tplFileName);

		// The namespace is the bean name followed by its ID: name "billing" with ID 12 gives
		// "billing12". getFullName prefixes keys with it.
		this.setNameSpace(bean.getName() + bean.getID());
		this.ppc = ctx;

		String limit = getBean().getProperty("BILLINGNOTES_QUICK_LIST_LIMIT");	
		if(limit != null)
		{
			this.QUICK_LIST_LIMIT = Integer.parseInt(limit);
		}
		
		this.siteID = SessionUtils.getSiteID(this.getSession(), this.getRequest());
		
		// getBillingCodeClass yields null when BillingCodes can't be loaded, and that null is
		// passed straight to setTableClass.
		this.setTableClass(getBillingCodeClass());
		cpUtil = new ColumnPreferencesUtil(this);
		
		BillingCodeDataObject bcdo = BillingCodeDataObject.getInstance();
		// A non-blank MIGRATE_FROM_OLD_BEAN_ID moves patient context data from that bean ID to
		// this bean's ID on every construction of a view. The migration's returned text is logged.
		String migrate_from_old_bean_id = this.getBean().getProperty("MIGRATE_FROM_OLD_BEAN_ID");
		if(migrate_from_old_bean_id != null && !migrate_from_old_bean_id.trim().equalsIgnoreCase(""))
		{
			String new_bean_id = String.valueOf(this.getBean().getID());
			
			mLogger.log(Level.INFO, "Updating BillingPatientContext in database......");
			mLogger.log(Level.INFO,bcdo.migratePatientContextData(migrate_from_old_bean_id, new_bean_id));
		}
	}
 
	public void service(HttpServletRequest request, HttpServletResponse response) throws
		PortalModuleException 
	{
		
		// Runs the inherited request handling before any preference is read.
		super.service(request,response);
		
		String beanID = this.getBeanID();
		
		
		// Each tab preference is the string "True" or something else. When all three are null, no
		// tab preferences were saved, and the metastore path below is taken.
		createTab = prefI.getValue(CREATE_NOTES_TAB,null);
		reviewTab = prefI.getValue(REVIEW_NOTES_TAB,null);
		purgeTab = prefI.getValue(PURGE_NOTES_TAB,null);
		String record = prefI.getValue(PATIENT_RECORDABLE,null);


		selectedUsers = prefI.getValues(ALLOWED_USERS,null);
		defaultPxCode = prefI.getValue(DEFAULT_PROCEDURE_CODE, "");
		defaultDxCode = prefI.getValue(DEFAULT_DIAGNOSIS_CODE, "");
		defaultTab = prefI.getValue(DEFAULT_DISPLAY_TAB, null);
		String fillPatient = prefI.getValue(AUTO_FILL_PATIENT, "Yes");
		String allowOthers = prefI.getValue(ALLOW_OTHER_USERS, null);
		selectedPxCodes = prefI.getValues(QUICK_PX_LIST,null);
		selectedDxCodes = prefI.getValues(QUICK_DX_LIST,null);
		
		// The user picker posts under the same ALLOWED_USERS key; only the request is checked.
		// Without a value the logged-in portal user is used.
		selectedUser = this.getParameter(ALLOWED_USERS, false, null);
		if(selectedUser == null || selectedUser.equals(""))
		{
			selectedUser = HPPModuleUtils.getUserName(getSession());
		}
		
		
		if(this.createTab ==null && this.reviewTab ==null && this.purgeTab == null)
		{
			this.setting = null;
	        // User-level settings are read from PreferenceSettings/SettingDocument under this
	        // module's folder. Any missing folder or document leaves setting null.
	        MetaStoreFolder folder = getFolder();
	        if (folder != null)
	        	folder = folder.getFolder(PREFERENCE_SETTING_FOLDER);
	        MetaStoreDocument doc = null;
	        if (folder != null)
	        {
		        doc = folder.getDocument(PREFERENCE_SETTING_DOCUMNET);
		        if (doc != null)
		        {
		        	this.setting = (BillingCodeUserPreferenceSettings) doc.getObject();
				}
		    }


			
			this.aSetting = null;
			// Admin settings are read from root/bean/<beanID>/PreferenceSettings/SettingDocument,
			// under the bean's folder rather than this module's folder.
			folder = getFolder();
			if (folder != null)
				folder = folder.getRoot().getFolder("bean").getFolder(beanID);
			if (folder != null)
				folder = folder.getFolder(PREFERENCE_SETTING_FOLDER);
			doc = null;
	        if (folder != null)
	        {
		        doc = folder.getDocument(PREFERENCE_SETTING_DOCUMNET);
		        if(doc != null)
		        {
		        	this.aSetting = (BillingCodeAdminPreferenceSettings) doc.getObject();
		        }
		    }
	
			// Without an admin document, the display flags keep their current values, which are
			// true by default.
			if(this.aSetting != null)
			{
				if(this.aSetting.showCreateTab)
				{
					this.displayCreateTab = true;
				}
				else
				{
					this.displayCreateTab = false;
				}
		
				if(this.aSetting.showReviewTab)
				{
					this.displayReviewTab = true;
				}
				else
				{
					this.displayReviewTab = false;
				}
		
				if(this.aSetting.showPurgeTab)
				{
					this.displayPurgeTab = true;
				}
				else
				{
					this.displayPurgeTab = false;
				}
			}

			// A stored user list replaces the ALLOWED_USERS preference values read above.
			if(this.setting !=null && this.setting.getSelectedUsers() != null)
			{
				this.selectedUsers=this.setting.getSelectedUsers();
			}
		}
		else
		{
			// Only the exact string "True" enables a tab; "true" or any other value hides it.
			if(this.createTab != null && createTab.equals("True"))
			{
				this.displayCreateTab = true;
			}
			else
			{
				this.displayCreateTab = false;
			}
		
			if(this.reviewTab != null && reviewTab.equals("True"))
			{
				this.displayReviewTab = true;
				
				// recordable is only updated on this branch, while the review tab is shown.
				if(record != null && record.equals("True"))
				{
					this.recordable = true;
				}
				else
				{
					this.recordable = false;
				}
			}
			else
			{
				this.displayReviewTab = false;
			}
		
			if(this.purgeTab != null && this.purgeTab.equals("True"))
			{
				this.displayPurgeTab = true;
			}
			else
			{
				this.displayPurgeTab = false;
			}
		}

		// Must run after selectedUser and selectedUsers are final, so the chosen user is present
		// in the list.
		this.getSelectedUsers();
		
		// validate default settings
		// validate auto fill patient setting
		if(fillPatient != null && fillPatient.equals("Yes"))
		{
			// AUTO_FILL_PATIENT defaults to "Yes", so the box is checked unless a different value
			// is stored.
			fillPatientChecked = "checked";
		}
		else
		{
			fillPatientChecked = "";
		}
		
		// validate all other user setting
		if (allowOthers != null && allowOthers.equals("True"))
		{
			// There is no else branch, so once "checked" the value stays for the life of this
			// instance.
			this.allowUsers = "checked";
		}
	
		

	}
	
	/**
	 * Returns nothing. When selectedUsers is null it becomes a one-element array holding
	 * selectedUser; otherwise selectedUser is appended if absent. For example, ["u1","u2"] with
	 * selectedUser "u3" becomes ["u1","u2","u3"], while "u2" leaves the array unchanged.
	 */
	private void getSelectedUsers()
	{
		if ((selectedUsers != null)) 
		{
			int len = selectedUsers.length;
			boolean found = false;
			for(int i =0; i< len; i++)
			{
				if(selectedUsers[i].equals(selectedUser))
				{
					found = true;
					break;
				}
			}
			
			if(!found)
			{
				String[] temp = new String[len+1];
				for(int i =0; i< len + 1; i++)
				{
					if(i<len)
					{
						temp[i] = selectedUsers[i];
					}
					else
					{
						temp[i] = selectedUser;
					}
				}
				selectedUsers = temp;
			}

		}
		else
		{
			selectedUsers = new String[1];
			selectedUsers[0] = selectedUser;
		}
	}
	
	//---To retrieve All Authorized Users
	protected Owner[] getAllAuthorizedUsers() 
	{
		// site is inherited. Each call asks HPPModuleUtils again, and nothing is cached here.
		return HPPModuleUtils.getAllAuthorizedUsers(site);
	}
	


	/**
	 * cTab is only set through setCurrentView and stays null until then.
	 */
	public String getCurrentView() 
	{
		return cTab;
	}

	public void setCurrentView(String v) 
	{		this.cTab = v;
	}

	public String getNameSpace()
	{
		return nameSpace;
	}

	public void setNameSpace(String nm)
	{
		this.nameSpace = nm;
	}

	/**
	 * Uses the bean-based namespace from setNameSpace, not getNamespace().
	 */
	public String getFullName(String name) 
	{
		return getNameSpace() + name;
	}

	
	/**
	 * Session and request come from the PortalPageContext stored by the constructor, not from the
	 * objects passed to service().
	 */
	public HttpSession getSession()
	{
		return ppc.getSession();
	}
	
	public HttpServletRequest getRequest()
	{
		return ppc.getRequest();
	}

	public Object getSessionAttribute(String name)
	{
		return getSession().getAttribute(name);
	}
	
	/**
	 * Passing null removes the attribute, so callers clear a key this way.
	 */
	public void setSessionAttribute(String name, Object value)
	{
		if (value != null)
			getSession().setAttribute(name, value);
        else
        	getSession().removeAttribute(name);
	}

	
	
	public String getParameter(String name)
	{
		return getParameter(name, false); 
	}
	
	
	/**
	 * The request parameter wins. The session attribute is consulted only when the parameter is
	 * absent and checkSession is true, and a non-String session value fails the cast.
	 */
	public String getParameter(String name, boolean checkSession)
	{
		String value = getRequest().getParameter(name);
		if (value == null && checkSession)
			value = (String) getSessionAttribute(name);
		return value;
	}
	
	public String getParameter(String name, boolean checkSession, String defaultValue)
	{
		String value = getParameter(name, checkSession);
        if (value == null)
            value = defaultValue;
		return value;
	}

	public String[] getParameterValues(String name) 
	{
		return getParameterValues(name, false);
	}

	/**
	 * This is the opposite order from getParameter: with checkSession the session array is tried
	 * first, and the request is only the fallback.
	 */
	public String[] getParameterValues(String name, boolean checkSession) 
	{
	    String[] values = null;
		if (checkSession)
			values = (String[]) getSessionAttribute(name);
	    if (values == null)
	        values = getRequest().getParameterValues(name);
	    return values;
	}
	
	public String getBeanID()
	{
		return String.valueOf(this.getBean().getID());
	}
	

	/**
	 * Copies the list into selectedUsers, and each element must be a String. A null or empty list
	 * sets selectedUsers to null, which getAllowedUsers treats as no selection.
	 */
	public void setAllowedUsers(ArrayList userList) 
	{
		if(userList!=null && userList.size() >0)
		{
			this.selectedUsers = new String[userList.size()];
			for(int i=0; i<userList.size(); i++)
			{
				this.selectedUsers[i]= (String) userList.get(i);
			}
		}
		else
		{
			this.selectedUsers = null;
		}
	}
	


	/**
	 * Synchronized on this view, like the boolean overload it delegates to.
	 */
	public synchronized String getAllowedUsers() 
	{
		return getAllowedUsers(false);
	}
	
	/**
	 * Searches the authorized owners linearly for a matching code and returns that owner's
	 * description. A blank name or no match returns null.
	 */
	public String getFullUserName(String username) 
	{
		String fullName = null;
		if(username != null && !username.trim().equals(""))
		{
		 

			Owner[] authorized = getAllAuthorizedUsers();

		    if (authorized != null && authorized.length > 0) 
			{

				for(int i =0; i< authorized.length; i++)
				{
					if(authorized[i].getCode().equals(username))
					{
						fullName = authorized[i].getDescription();
						break;
					}
				}

		    
			 }
		}
		return fullName;
	}
	
	
	
	/**
	 * Builds HTML option tags. With plusSelf, the portal user comes first under its display name.
	 * Each authorized owner that is listed in selectedUsers and is not the portal user adds an
	 * option, marked selected when it equals selectedUser. Every other owner adds an empty option,
	 * and empty options are emitted after the named ones, and only when plusSelf is false.
	 * Example: owners a, b and me, with selectedUsers [a, me], portal user me and plusSelf false,
	 * give a's option followed by two empty ones.
	 */
	public synchronized String getAllowedUsers(boolean plusSelf) 
	{
		StringBuffer blankOption = null;
		StringBuffer userOption = null;

		String portalUser = HPPModuleUtils.getUserName(this.getSession());

		Owner[] authorized = getAllAuthorizedUsers();
		
		ArrayList userOptions = new ArrayList();
		ArrayList blankOptions = new ArrayList();
		
		if(plusSelf)
		{
			userOption = new StringBuffer();
			userOption.append("<option value=\'").append(portalUser).append("'");
			if ((this.selectedUser != null)&&(this.selectedUser.equals(portalUser)))
			{
				userOption.append(" selected ");
			}
			userOption.append(">").append(HPPModuleUtils.getUser(this.getSession()).getDisplayName()).append("</option>");
			userOptions.add(userOption);
		}
		
		if (authorized != null && authorized.length > 0)
		{

			for(int j=0; j< authorized.length; j++)
			{
				if ((selectedUsers != null)&&(selectedUsers.length > 0)) 
				{
					boolean matched = false;
					for(int i=0; i< selectedUsers.length; i++)
					{
						if((authorized[j].getCode()).equals(selectedUsers[i]) && !authorized[j].getCode().equals(portalUser))
						{
							userOption = new StringBuffer();
							userOption.delete(0, userOption.length());
							userOption.append("<option value='").append(authorized[j].getCode()).append("'");
							if ((this.selectedUser != null)&&(this.selectedUser.equals(authorized[j].getCode())))
							{
								userOption.append(" selected ");
							}
							userOption.append(">").append(authorized[j].getDescription()).append("</option>\n");
							userOptions.add(userOption);
							matched = true;
							break;
						}
					}
					if(!matched)
					{
						blankOption = new StringBuffer();
						blankOption.append("<option value=''></option>");
						blankOptions.add(blankOption);
					}
				}
				else
				{
					blankOption = new StringBuffer();
					blankOption.append("<option value=''></option>");
					blankOptions.add(blankOption);
				}
			}
		}
		
		StringBuffer bf = new StringBuffer();
		for(int i=0 ; i<userOptions.size(); i++)
		{
			bf.append(userOptions.get(i));
		}
		if(!plusSelf)
		{
			for(int i=0 ; i<blankOptions.size(); i++)
			{
				bf.append(blankOptions.get(i));
			}
		}

		return bf.toString();
	} 

	/**
	 * Logs and returns null if the class can't be loaded.
	 */
	protected Class getBillingCodeClass()
	{
		Class bcClass = null;
		try
		{
			bcClass = Class.forName("com.nortafen.hef.portal.billingcode.BillingCodes");
		}
		catch(Exception ex)
		{
			mLogger.log(Level.SEVERE,"Exception has been caught in BillingCodeAdminPreferencesView service() method " + ex.getLocalizedMessage());
		}
		return bcClass;
	}

	/**
	 * Sets both flags and then builds the model. The flags stay set for later no-argument calls.
	 */
	public PortalColumnModel getDefaultColumnModel(boolean displayExpansion, boolean displayCheckBox) throws  PortalModuleException 
	{
		bShowExpansion = displayExpansion;
		bShowCheckBox = displayCheckBox;
		return getDefaultColumnModel();
	}

	/**
	 * Turns the checkbox column off, and it stays off for later no-argument calls.
	 */
	public PortalColumnModel getDefaultColumnModel(boolean displayExpansion) throws  PortalModuleException 
	{
		bShowExpansion = displayExpansion;
		bShowCheckBox = false;
		return getDefaultColumnModel();
	}

	/**
	 * Column order is the optional "selected" checkbox, the optional expansion column, then proc,
	 * procMod, DX, note and serviceDate. Any failure is wrapped in PortalModuleException.
	 */
	public PortalColumnModel getDefaultColumnModel() throws  PortalModuleException 
	{
		PortalColumnModel columnModel = new PortalColumnModel();
		try 
		{
			
			if (bShowCheckBox)
			{
				columnModel.addColumn("selected", "Add", null);
			}
			
			if (bShowExpansion)
			{
				columnModel.addColumn("expansion", "&nbsp", null);
				// The expansion column is at index 1 when the checkbox column precedes it,
				// otherwise at index 0, and the renderer must go on that index.
				if(bShowCheckBox)
					columnModel.getColumn(1).setCellRenderer(new ExpansionCellRenderer());
				else
					columnModel.getColumn(0).setCellRenderer(new ExpansionCellRenderer());
			}

			
			Class theClass = Class.forName("com.nortafen.hef.portal.billingcode.BillingCodes");
			columnModel.addColumn(new PortalColumn("proc", theClass, null));
			columnModel.addColumn(new PortalColumn("procMod", theClass, null));
			columnModel.addColumn(new PortalColumn("DX", theClass, null));
			columnModel.addColumn(new PortalColumn("note", theClass, null));
			columnModel.addColumn(new PortalColumn("serviceDate", theClass, null));

			return columnModel;
		} 
		catch (Exception e) 
		{
			throw new PortalModuleException("Exception creating default column model", e);
		}
	}

	/**
	 * Returns five constrained patient columns. If building one throws, the error is logged and
	 * the array comes back with that slot and all later slots null.
	 */
	public PortalColumn[] getDefaultConstrainedColumns(Class theClass)
	{
		PortalColumn[] columns = new PortalColumn[5];
		try
		{
			columns[0] = new PortalColumn("socialSecurityNumber", theClass, null);
			columns[1] = new PortalColumn("medicalRecordNumber", theClass, null);
			columns[2] = new PortalColumn("physicianOfRecord", theClass, null);
			columns[3] = new PortalColumn("patientOnList", theClass, null);
			columns[4] = new PortalColumn("financialClass", theClass, null);
		}
		catch (Exception ex)
		{
       		mLogger.log(Level.SEVERE, "Exception in HPPWorklistModule.getDefaultConstrainedColumns(): " + ex.toString(), ex);
		}
        return columns;

	}

	/**
	 * Builds ColumnPreferences over getPreferences() with the same five billing columns as
	 * getDefaultColumnModel, each flagged "S". It stores them and returns the resulting
	 * preferences; on any exception it logs and returns null.
	 */
	public PortletPreferences getDefaultColumnPreferences()
	{
		PortletPreferences pp = null;
		try
		{
			System.out.println("start get default column preferences in Billing Code");
            ColumnPreferences cp = new ColumnPreferences(getPreferences());
			cp.addColumn("proc", this.getDisplayName("proc"), null, null, "S");
			cp.addColumn("procMod", this.getDisplayName("procMod"), null, null, "S");
			cp.addColumn("DX", this.getDisplayName("DX"), null, null, "S");
			cp.addColumn("note", this.getDisplayName("note"), null, null, "S");
			cp.addColumn("serviceDate", this.getDisplayName("serviceDate"), null, null, "S");
            cp.store();
	        pp = cp.getPreferences();
			System.out.println("start get default column preferences in Billing Notes");
		}
		catch (Exception ex)
		{
			mLogger.log(Level.WARNING,"Exception has been thrown when creating default ColumnPreferences " + ex.getLocalizedMessage());
		}
		return pp;
	}


}
