/*
 * Base for personal worklist modules that loads the user's default worklist settings at
 * construction. It first builds them from the module's preferences, and only when no non-empty
 * default worklist name is stored there does it ask the data manager for the stored default for
 * this user and module. Subclasses read the result from pwDefault and use pwDataManager for
 * further data access.
 */
package com.nortafen.hef.portal.personalworklist;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.portal.HPPPatientNotesModule;
import com.nortafen.hef.portal.PortalModuleBean;

import java.util.logging.Logger;

public class PersonalWorklistCommonModule extends HPPPatientNotesModule 
{
    /**
     * Resolves the class once through loadClass, caches it in the static field, and names the
     * logger after it.
     */
    private static Logger mLogger = Logger.getLogger((PersonalWorklistCommonModule.personalWorklistCommonModuleClass == null ? (PersonalWorklistCommonModule.personalWorklistCommonModuleClass = loadClass("com.nortafen.hef.portal.personalworklist.PersonalWorklistCommonModule")) : PersonalWorklistCommonModule.personalWorklistCommonModuleClass).getName());

	protected PersonalWorklistDataManager 		pwDataManager;
	protected PersonalWorklistDefault     		pwDefault;
	
	protected final String DEFAULT_WORKLIST 	= "default_worklist";
	protected final String DEFAULT_LINKTAB 		= "default_linktab";
	protected final String WORKLIST_ARRAY		= "worklist_array";
	protected final String ALLOWED_USERS		= "allowed_users";
	
	public PersonalWorklistCommonModule(PortalModuleBean paramPortalModuleBean, PortalPageContext paramPortalPageContext, String paramString)
	{
		super(paramPortalModuleBean, paramPortalPageContext, paramString);
		
		// getInstance builds a new manager on every call, so each module gets its own.
		this.pwDataManager 	= PersonalWorklistDataManager.getInstance();	
					
		this.pwDefault 		= this.getPersonalWorklistDefault();
				
		if(pwDefault == null)
			pwDefault 	= this.pwDataManager.getPersonalWorklistDefault(username, this.moduleID);
	}
	
	/**
	 * Returns null unless the default_worklist preference holds a non-empty name; the other
	 * preferences fall back to empty strings and the default view is always empty.
	 */
	protected PersonalWorklistDefault getPersonalWorklistDefault(){
		String defaultWorklistName 		= prefI.getValue(this.DEFAULT_WORKLIST, null);
		String defaultLink 				= prefI.getValue(this.DEFAULT_LINKTAB, "");		
		String worklistsEncoded 		= prefI.getValue(this.WORKLIST_ARRAY, "");
		String allowedUsersEncoded 		= prefI.getValue(this.ALLOWED_USERS, "");		
		PersonalWorklistDefault pwd 	= null;
		if(defaultWorklistName != null && !defaultWorklistName.equals(""))
			pwd 							= new PersonalWorklistDefault(username, this.moduleID, "", defaultWorklistName, defaultLink, worklistsEncoded, allowedUsersEncoded);
		
		return pwd;		
	}
	/**
	 * Turns a missing class into NoClassDefFoundError, so a failure while the logger is
	 * initialized surfaces as an error.
	 */
	static Class loadClass(String paramString)
	  {
	    try {
	      return Class.forName(paramString); } catch (ClassNotFoundException localClassNotFoundException) { throw new NoClassDefFoundError(localClassNotFoundException.getMessage()); }
	  }
	/**
	 * Declared without an initializer so the value stored while initializing mLogger is not reset
	 * later in static initialization.
	 */
	static Class personalWorklistCommonModuleClass;
}
