package com.nortafen.hef.context;

import com.nortafen.hef.clinical.DiagnosticImageContext;
import com.nortafen.hef.clinical.DiagnosticImageContextI;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.patient.PatientEncounterServiceI;
import com.nortafen.hef.patient.PatientI;
import com.nortafen.hef.portal.HPPAuditLogger;
import com.nortafen.hef.portal.HPPAuditLogger1_3;
import com.nortafen.hef.portal.HPPPerformanceLogger;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.service.ServiceManager;
import com.nortafen.hef.service.ServiceProvider;
import com.nortafen.hef.user.HEFUser;
import com.nortafen.hef.user.HPPUser;
import com.nortafen.hef.user.UserContext;
import com.nortafen.hef.user.UserContextI;
import com.nortafen.hef.user.UserI;
import com.nortafen.hef.user.UserServiceI;
import com.nortafen.hef.util.logging.performance.UtilLogRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.PortletSession;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Class to hold the state for the HPP application 
 *
 *
 */
public class HPPContext implements HttpSessionBindingListener
{
	/**
	 * Legacy Java Portal system only ID.
	 */
	public static final String PORTAL_SYSTEM_ID = "portal";
	
	/**
	 * Name of the HPPContext in the session 
	 */
	public static final String SESSION_NAME = "HPPContext";

    /**
	 * The default capacity of the list used to store active patient contexts.
	 */
    public static final int PATIENT_LIST_DEFAULT_CAPACITY = 100;
    
	/**
	 * Context manager for this application
	 */
	private ContextManagerI mContextManager;
	
	/**
	 * the page anchors for this session
	 */
	private HashMap mPageAnchors = new HashMap();
	
	/**
	 * Array of patient encounters for the currently selected patient
	 */
	private PatientEncounterI[] mEncounters;

	/**
	 * The ID of the host system for the patient encounter array
	 */
	private String mEncountersSystemId;
	
	/**
	 * Index into mEncounters representing the encounter associated with the selected patient context.
	 */
	private int mSelectedEncounterIndex;
	
	/**
     * Index into mPatientList representing the currently selected patient.
     */
    private int mSelectedPatientIndex;
	
	/**
     * list of patients used to display patients in the application.
     */
    private ArrayList mPatientList;
	
	/**
	 * Diagnostic image context
	 */
	private DiagnosticImageContextI mDiagnosticImageContext;
	
	private UserContextI mUserContext;

	private HashMap mServiceCache = new HashMap();
	private HashMap mContextServiceCache = new HashMap();
	private HashMap mMyServiceCache = new HashMap();
	private HashMap mUserCache = new HashMap();
	private static Logger mLogger = Logger.getLogger(HPPContext.class.getName());

	private HPPAuditLogger mAuditLogger = new HPPAuditLogger();
    private HPPAuditLogger1_3 mAuditLogger1_3 = new HPPAuditLogger1_3();
	private UtilLogRecord mUtilLogRecord;

	/**
	 * Constructor
	 */
	public HPPContext()
	{
		initPatientList();
		this.setContextManager(new ContextManager());
	}

    /**
     * If you override patient list for example to use LinkedList, you need
     * to override this method to call new LinkedList();
     */
    protected void initPatientList() {
        // 100 is only the initial capacity; the list grows past it.
        mPatientList = new ArrayList(PATIENT_LIST_DEFAULT_CAPACITY);
    }
	
	/**
	 * Static method to retrieve HPPContext from the HttpSession
	 * 
	 * @param session
	 * @return the HPPContext
	 */
	public static HPPContext getHPPContext(HttpSession session)
	{
		// Returns null when absent, after logging; callers must handle null.
		HPPContext hppContext = (HPPContext) session.getAttribute(SESSION_NAME);
		if (hppContext == null)
		{
		    mLogger.severe("HPPContext not found in the HttpSession.");
		}
		return hppContext;
	}
	
	public static HPPContext getHPPContext(PortletSession session)
	{
		// Application scope makes the context shared by the application's portlets and visible in
		// the HttpSession under the same name.
		HPPContext hppContext = (HPPContext) session.getAttribute(SESSION_NAME,  PortletSession.APPLICATION_SCOPE);
		if (hppContext == null)
		{
		    mLogger.severe("HPPContext not found in the PortletSession.");
		}
		return hppContext;
	}

	public void setHPPContext(HttpSession session)
	{
		// Binding calls valueBound on this object.
		session.setAttribute(SESSION_NAME, this);
	}

	public void setHPPContext(PortletSession session)
	{
		session.setAttribute(SESSION_NAME, this,  PortletSession.APPLICATION_SCOPE);
	}

	public static void removeHPPContext(HttpSession session)
	{
		session.removeAttribute(SESSION_NAME);
	}

	public static void removeHPPContext(PortletSession session)
	{
		session.removeAttribute(SESSION_NAME);
	}

	/**
	 * Returns the ContextManagerI for this context.
	 * 
	 * @return ContextManagerI
	 */
	public ContextManagerI getContextManager()
	{
		return mContextManager;
	}

	/**
	 * Sets the ContextManagerI for this context.
	 *
	 * @param scm
	 */
	public void setContextManager(ContextManagerI scm)
	{
		mContextManager = scm;
	}
	
    public int getSelectedPatientIndex() throws ContextException
    {
        // -1 means no selection: either the list is empty or the clinical link is broken.
        if (mPatientList.isEmpty() || this.isClinicalLinkBroken())
        {
            return -1;
        }
        
        PatientContextI cmPc = this.getPatientContext();
        if ((mPatientList.size() == 0) && 
                (cmPc.getItemNames().length > 0))
        {
            mPatientList.add(cmPc);
                mSelectedPatientIndex = mPatientList.size() - 1;
        }       
        
        return mSelectedPatientIndex;
    }
    
	/**
	 * Returns the system audit logger for this context
	 * 
	 * @return HPPAuditLogger
	 */
	public HPPAuditLogger getAuditLogger()
	{
		return mAuditLogger;
	}
	
    /**
     * Returns the system audit logger for this context
     * 
     * @return HPPAuditLogger1_3
     */
    public HPPAuditLogger1_3 getATNAAuditLogger()
    {
        return mAuditLogger1_3;
    }

	/**
	 * Returns the logger for this context
	 * @return Logger
	 */
	public Logger getLogger()
	{
		return mLogger;
	}

    /**
     * Looks up the userId for the system specified by systemId.
     * @param systemId a <code>java.lang.String</code>
     * @return String
     * @exception Exception if an error occurs
     */
    public String getUserId(String systemId) throws Exception
    {
    	// Returns null when there is no context manager, no current context, or a null systemId.
    	String userId = null;
    	if (this.getContextManager() != null)
    	{
			ContextDataI currentContext = this.getContextManager().getCurrentContext();
			if (currentContext != null)
			{
				if (null != systemId) {
				userId = currentContext.getItemValue("user.id.logon." + systemId);
				}
			}
    	}
    	
        return userId;
    }

    /**
     * Looks up the password for the system specified by systemId.
     * @param systemId a <code>java.lang.String</code>
     * @return String
     * @exception Exception if an error occurs
     */
    public String getUserPassword(String systemId) throws Exception
    {
		// Unlike getUserId, this has no null checks, so it throws when there is no current
		// context.
		return this.getContextManager().getCurrentContext().getItemValue("user.id.[mckhboc.com]password." + systemId);
    }

    /**
     * Looks up the name corresponding to current userId for the system specified by systemId.
     * @param systemId a <code>java.lang.String</code>
     * @return String
     * @exception Exception if an error occurs
     */
    public String getUserName(String systemId) throws Exception
    {
        return this.getContextManager().getCurrentContext().getItemValue("user.co.name." + systemId);
    }
    
    /**
     * Returns the user cache element for the systemId.  If not found, looks up
     * the user id and password, obtains the user from the system's UserServiceI
     * if that service is supported (otherwise creates a HEFUser), then caches the user.
     * @param systemId a <code>java.lang.String</code>
     * @return UserI
     */
    public UserI getUser(String systemId) 
    {
        UserI user = (UserI)mUserCache.get(systemId);

        if (user == null)
        {
            try 
            {
                String userId = getUserId(systemId);
                String userPassword = getUserPassword(systemId);

                ServiceProvider sp = ServiceManager.getInstance().getServiceProvider(systemId);
                
                if (sp != null && sp.isServiceSupported(UserServiceI.class))
                {
                	UserServiceI us = (UserServiceI) sp.createService(UserServiceI.class);
                 	user = us.getUser(userId, userPassword);
                }
                else
                {
        			user = new HEFUser(userId, userPassword);
                }
                
        		// A null user from the service makes setUser throw on getUserId(); this is caught
        		// below, so nothing is cached and null is returned.
        		setUser(systemId, user);
            }
            catch (Exception e)
            {
                // Don't cache anything if something went wrong; another 
                // attempt to get the user might succeed
                ContextDataI userContext = getContextManager().getCurrentContext().getItems("user");
            	String msg = "Failed to get User for systemId " + systemId + ".  " +
                "User context is " + userContext;
                mLogger.log(Level.SEVERE, msg, e);
            } 
            
        }

        return user; 
    }

    /**
     * Sets the user cache element for the systemId.
     * 
     * @param systemId a <code>java.lang.String</code>
     * @param user a <code>UserI</code>
     */
    protected void setUser(String systemId, UserI user) 
    {
        String msg = "Setting User for userId " + user.getUserId() + 
        " and systemId " + systemId + ".";
        mLogger.fine(msg);

        mUserCache.put(systemId, user);
    }
    
	/**
	 * Returns a PatientContextI from the current context of a specific system.
	 * 
	 * @return PatientContextI
	 * @throws ContextException
	 */
	public PatientContextI getPatientContext(String systemId) throws ContextException
	{
		try
		{
			ContextServiceI cs = getContextService(systemId);
			return cs.getPatientContext(getContextManager().getCurrentContext());
		}
		catch (ServiceException e)
		{
			throw new ContextException("Failed to get patient context.", e);
		}
	}

	/**
	 * Returns a PatientContextI from the current context, using the
	 * default context service.
	 * 
	 * @return PatientContextI
	 * @throws ContextException
	 */
	public PatientContextI getPatientContext() throws ContextException
	{
		try
		{
			ContextServiceI cs = getContextService(null);
			return cs.getPatientContext(getContextManager().getCurrentContext());
		}
		catch (ServiceException e)
		{
			throw new ContextException("Failed to get patient context.", e);
		}
	}
	
	/**
	 * Returns a UserContextI
	 *
	 * @param systemId the name of the system to identify in the context
	 * @return a user context
	 * @throws ContextException
	 */
	public UserContextI getUserContext(String systemId) throws ContextException
	{
		// Built only once, from the first systemId passed; later calls return the same context
		// regardless of systemId.
		if (mUserContext == null)
		{
			UserContext uc = new UserContext(systemId);
			uc.setItems(this.getContextManager().getCurrentContext());
			mUserContext = uc;
		}
		
		return mUserContext;
	}
	
	/**
	 * Re-get the context information from SSS
	 *
	 */
	public void refreshContext() throws Exception
	{
		ContextManagerI scm = getContextManager();
		if (scm.isSSSEnabled())
		{
			scm.refreshContext();
			
			refreshPatientContext();
		}
	}

	private void refreshPatientContext() throws Exception
	{
		PatientContextI pc = this.getPatientContext();
		
		String name = null;
		name = pc.getName();
			
		// A blank name returns early, leaving the patient list, selection and encounters
		// unchanged.
		if (name == null || name.equals(""))
		{
			//TODO: We need to clear out the whole context and not just leave
			//the pdc and other objects in place because this can be thought of as a sign-off
			//of the patient.
			return;
		}
		
		if (this.getPatientList() == null)  // no list yet; add this one
		{
			ArrayList newList = new ArrayList(PATIENT_LIST_DEFAULT_CAPACITY);
			newList.add(pc);

			this.refreshPatientList(newList);
		}
		else // need to decide if this patient is in the list or needs insertion
		{
			// Matches with equals(), unlike setPatientContext, which matches by MRN and facility.
			int index = this.getPatientList().indexOf(pc);
			if (index < 0)	// not found; add to list
			{
				mPatientList.add(pc);	// add to list
				// refreshPatient selects without publishing context changes, because this path
				// runs after the context was just refreshed.
				refreshPatient(mPatientList.size() - 1); // select the added patient
			}
			else	// was found
			{
				refreshPatient(index);	// select that patient
			}
		}
		// Cleared so the next getEncounters() loads encounters for the patient now selected.
		mEncounters = null;
	}
	
	/**
	 * Called when the session represents a signed in user.
	 * This method sets the UserContext for the user.
	 */
	public void signIn(String userId, String userRole, String userDisplayName, HttpServletRequest request) throws ContextException
	{
	    try
	    {
	    	String password = getUserPassword("portal");
    	    // Create HPP UserContext
    	    UserContext uc = new UserContext("portal");
    	    uc.setUserId(userId);
    	    uc.setPassword(password); 
    	    uc.setRole(userRole);
    	    uc.setName(userDisplayName);
    	    this.setUserContext(uc);
	    }
	    catch (Exception e)
	    {
	        // On failure no user context is set, and "unknown" is the role passed to the audit
	        // loggers below.
	        userRole = "unknown";
	        mLogger.log(Level.SEVERE, "Ixrotia users not configured for role", e);
	    }

	    // @todo This data needs to go through the ContextService
	    // To do that, we need to change the multiplexing to look at 
        // the current context to determine which ContextService 
        // to direct the invokation to. In other words, the ContextService 
        // needs to support 2 interfaces. One that takes and object like this 
        // one and the other that takes a ContextI as now.
	    ContextManagerI cm = getContextManager();
	    // The logon item set here is what isSignedIn() reads through getUserId("portal"). It must
	    // be committed before refreshPatientContext() reads the context.
	    cm.startContextChanges();
	    cm.getPendingContext().setItem("user.id.logon.portal", userId);
	    cm.endContextChanges();
	    try
	    {
	    	refreshPatientContext();
	    }
	    catch (Exception e)
	    {
	        mLogger.log(Level.SEVERE, "refreshPatientContext() issues", e);
	    }
	    
	    // Each logger has its own try so a failure never blocks sign-in. Within this try, a
	    // failure in the first audit logger skips the second.
	    try
	    {
	    	mAuditLogger.logSignIn(userId, userRole, request);
	    	mAuditLogger1_3.logSignIn(userId, userRole, request);
	    }
	    catch (Exception e)
	    {
	        mLogger.log(Level.SEVERE, "Audit Logger is not working correctly", e);
	    }
	    
	    try
        {
	        mUtilLogRecord = HPPPerformanceLogger.logSignIn(userId, userRole);
        }
	    catch (Exception e)
	    {
	        mLogger.log(Level.SEVERE, "HPPPerformanceLogger is not working correctly", e);
	    }
	}

	/**
	 * Returns true if a user is signed in.
	 * A user is signed in if the portal userId can be retrieved and is not null
	 * @return boolean 
	 */
	public boolean isSignedIn()
	{
	    boolean signedIn = false;
	    try
	    {
	        signedIn = (this.getUserId("portal") != null);
	    }
	    catch (Exception ignored)
	    {
	        // treated as not signed in
	    }
	    
		return signedIn;
	}
	
	/**
	 * Records a failed sign-in attempt in the audit log.
	 */
	public void signInFailed(String userId, HttpServletRequest request)
	{
	    try
	    {
	        mAuditLogger.logSignInFailed(userId, request);
	    }
	    catch (Exception e)
	    {
	        mLogger.log(Level.SEVERE, "Audit Logger is not working correctly", e);
	    }
	}

	public void signOut() throws Exception
	{
		// Audit and performance records are written only for a signed-in user, but the context is
		// always left.
		if ( this.isSignedIn() )
		{
	        try
	        {
	            mAuditLogger.logSignOut();
	        }
	        catch (Exception e)
	        {
	            mLogger.log(Level.SEVERE, "Audit Logger is not working correctly", e);
	        }
	        
	        try
	        {
	            HPPPerformanceLogger.logSignOut(mUtilLogRecord);
	            mUtilLogRecord = null;
	        }
	        catch (Exception e)
	        {
	            mLogger.log(Level.SEVERE, "HPPPerformanceLogger is not working correctly", e);
	        }
		}

		getContextManager().leaveContext();
	}	

	public synchronized void selectNavPatient(int index) throws ContextException
	{
		ContextManagerI cm = getContextManager();
		try
		{
			PatientContextI pc = (PatientContextI)mPatientList.get(index);
			this.mSelectedPatientIndex = index;
			

			// A context without an MRN is resolved through the encounter service, and the full
			// context replaces the list entry.
			if (null ==pc.getMRN()) {
				String systemId = pc.getSuffix();
				PatientEncounterServiceI pes = (PatientEncounterServiceI) getServiceForMe(PatientEncounterServiceI.class, systemId);
				PatientEncounterI pei = pes.getPatientEncounter(this.getUser(systemId), pc);
				pc = pei.getPatientContext(systemId);
				mPatientList.set(index, pc);
			}
			// Select most currently admitted patient
			PatientContextI defaultEncounter = this.getInitialDisplayEncounterContext(pc);
			if (defaultEncounter == null)
			{
				defaultEncounter = pc;
				this.mEncounters = null;
			}
			// The list entry becomes the chosen encounter's context, or pc when none is found,
			// while the audit below records pc.
			mPatientList.set(index, defaultEncounter);

			// Pending changes are published at endContextChanges(); any failure before that is
			// rolled back by undoContextChanges() below.
			cm.startContextChanges();
			cm.getPendingContext().setItems(defaultEncounter);
			cm.endContextChanges();
			
	        try
	        {
	        	mAuditLogger.logChangePatientContext(pc);
	        }
	        catch (Exception e)
	        {
	            mLogger.log(Level.SEVERE, "Audit Logger is not working correctly", e);
	        }
		}
		catch (Exception e)
		{
			// Discards pending context changes so a failed selection publishes nothing.
			cm.undoContextChanges(); 

			throw new ContextException("Exception trying to set patient context.", e);
		}
	}
	
	/**
	 * Finds the most recently admitted encounter for this patient
	 * @param pc patient context
	 * @return Context for the most recently admitted encounter.
	 */
	private PatientContextI getInitialDisplayEncounterContext(PatientContextI pc)
	{
		PatientContextI returnContext = null;
		PatientEncounterI selectedEncounter = null;
		String systemId = pc.getSuffix();
		// Get the encounters for the patient
		try
		{
			PatientEncounterServiceI peService = (PatientEncounterServiceI)getServiceForMe(PatientEncounterServiceI.class, systemId);
			PatientEncounterI[] encounters = peService.getPatientEncounters(this.getUser(systemId), pc);
			// Find the most recent encounter, preferring active accounts
			if (encounters.length > 0)
			{
				selectedEncounter = encounters[0];
				for (int i=1; i < encounters.length; i++)
				{					
					try
					{
						if (encounters[i].getAccountActive())
						{
							if (selectedEncounter.getAccountActive())
							{
								// Selection rules: an active account beats an inactive one, and
								// among encounters of the same activity the later admission wins.
								// Because before() is strict, equal admission times keep the
								// earlier array entry. For example, with active 1 Jan, inactive 5
								// Jan and active 3 Jan, the active 3 Jan encounter is chosen.
								if (selectedEncounter.getAdmissionDateTime().before(encounters[i].getAdmissionDateTime()))
								{
									selectedEncounter = encounters[i];
								}
							}
							else
							{
								selectedEncounter = encounters[i];
							}
						}
						else
						{
							if (!selectedEncounter.getAccountActive())
							{
								if (selectedEncounter.getAdmissionDateTime().before(encounters[i].getAdmissionDateTime()))
								{
									selectedEncounter = encounters[i];
								}
							}												
						}
					}
					catch (UnsupportedOperationException uoe)
					{
						// If account activity is not supported for an encounter, only the
						// admission time decides for that pair.
						if (selectedEncounter.getAdmissionDateTime().before(encounters[i].getAdmissionDateTime()))
						{
							selectedEncounter = encounters[i];
						}						
					}
				}
				// Stays null when the service returns no encounters or anything above throws.
				returnContext = selectedEncounter.getPatientContext(systemId);
			}
			// Keeps the full list, with the chosen encounter selected, so getEncounters() can reuse
			// it without another service call.
			this.mEncounters = encounters;
			this.mEncountersSystemId = systemId;
			this.mSelectedEncounterIndex = Arrays.asList(encounters).indexOf(selectedEncounter);
		}
		catch(Exception ex)
		{
			mLogger.log(Level.SEVERE, "Error while trying to get the encounter list.", ex);
		}
		
		return returnContext;
	}


	public synchronized void selectPatient(int index) throws ContextException
	{
		ContextManagerI cm = getContextManager();
		try
		{
			PatientContextI pc = (PatientContextI)mPatientList.get(index);
			this.mSelectedPatientIndex = index;
			
			if (null ==pc.getMRN()) {
				String systemId = pc.getSuffix();
				PatientEncounterServiceI pes = (PatientEncounterServiceI) getServiceForMe(PatientEncounterServiceI.class, systemId);
				PatientEncounterI pei = pes.getPatientEncounter(this.getUser(systemId), pc);
				pc = pei.getPatientContext(systemId);
				mPatientList.set(index, pc);
			}

			cm.startContextChanges();
			cm.getPendingContext().setItems(pc);
			cm.endContextChanges();
			
			// Force reload of encounter list
			this.mEncounters = null;
			
	        try
	        {
	        	mAuditLogger.logChangePatientContext(pc);
	        }
	        catch (Exception e)
	        {
	            mLogger.log(Level.SEVERE, "Audit Logger is not working correctly", e);
	        }
		}
		catch (Exception e)
		{
			cm.undoContextChanges(); 

			throw new ContextException("Exception trying to set patient context.", e);
		}
	}

	private synchronized void refreshPatient(int index) throws ContextException
	{
		// Like selectPatient, but publishes no context changes
		ContextManagerI cm = getContextManager();
		try
		{
			PatientContextI pc = (PatientContextI)mPatientList.get(index);
			this.mSelectedPatientIndex = index;
			
	        try
	        {
	        	mAuditLogger.logChangePatientContext(pc);
	        }
	        catch (Exception e)
	        {
	            mLogger.log(Level.SEVERE, "Audit Logger is not working correctly", e);
	        }
		}
		catch (Exception e)
		{
			throw new ContextException("Exception trying to refresh patient context.", e);
		}
	}

	public ArrayList getPatientList()
	{
		return mPatientList;
	}
	
	public void setPatientList(ArrayList patientList) throws ContextException
	{
		// A null list resets to a new empty list. A non-empty list selects index 0 and publishes
		// it, and an empty list leaves the selected index as it was.
		if (patientList != null)
		{
			mPatientList  = patientList;
			if (patientList.size() > 0)
			{
				this.selectPatient(0);
			}
		}
		else
		{
		    initPatientList();
		}
	}

    private void refreshPatientList(ArrayList patientList) throws ContextException
    {
        if (patientList != null)
        {
            mPatientList  = patientList;
            if (patientList.size() > 0)
            {
                this.refreshPatient(0);
            }
        }
        else
        {
            initPatientList();
        }
    }
	
	public void setPatientList(PatientContextI[] patients) throws java.lang.Exception,
			ContextException
	{
		// Copied into an ArrayList because Arrays.asList is fixed-size, and addPatient later
		// appends to this list.
		this.setPatientList(new ArrayList(Arrays.asList(patients)));
	}
	
	public void setPatientList(PatientI[] patients, String systemId) throws java.lang.Exception,
			ContextException
	{
	    ArrayList patientList = new ArrayList(patients.length);
		for (int i = 0; i < patients.length; i++)
		{
			patientList.add(patients[i].getPatientContext(systemId));
		}

		this.setPatientList(patientList);
	}
	
	/**
	 * Replaces the patient list with the PatientContextI returned by
	 * PatientI.getPatientContext(systemId) and selects it.
	 * @param patient the patient
	 * @param systemId the system to get the patient context for
	 * @throws Exception
	 * @throws ContextException
	 */
	public void setPatientList(PatientI patient, String systemId) throws java.lang.Exception,
			ContextException
	{
		ArrayList patientList = new ArrayList(PATIENT_LIST_DEFAULT_CAPACITY);
		patientList.add(patient.getPatientContext(systemId));

		this.setPatientList(patientList);
	}
	
	public void setPatientContext(PatientI pc, String systemId) throws java.lang.Exception,
			ContextException
	{
		this.setPatientContext(pc.getPatientContext(systemId));
	}

	public void setPatientContext(PatientContextI pc) throws java.lang.Exception,
			ContextException
	{
		if (this.getPatientList() == null)  // no list yet; add this one
		{
			ArrayList newList = new ArrayList(PATIENT_LIST_DEFAULT_CAPACITY);
			newList.add(pc);

			this.setPatientList(newList);
		}
		else // need to decide if this patient is in the list (replace) or needs insertion
		{
			int index = this.findPatientIndexInList(pc);
			if (index < 0)	// not found; add to list
			{
				// Adds at the end and selects it, which publishes the context change.
				this.addPatient(pc);	// add to list (adds to end and selects)
			}
			else	// was found; replace list item to get any changes
			{
				// Matched by MRN and facility; replacing the entry picks up any changed fields
				// before selection.
				mPatientList.set(index, pc);	// index on object list to replace
				this.selectPatient(index);	// select that patient
			}
		}
	}

	// returns -1 if not found, or index if found (to make replacements possible)
	private int findPatientIndexInList(PatientContextI pc)
	{
		int retValue = -1;
		String mrn = pc.getMRN();
		String facility = pc.getFacility();

		if (mPatientList != null)
		{
	    	for (int i = 0; i < mPatientList.size(); i++)
	    	{
				PatientContextI tmp = (PatientContextI) mPatientList.get(i);
				String mrn1 = tmp.getMRN();
				String facility1 = tmp.getFacility(); 
	
				// Matching is case-insensitive, needs both stored values to be non-null, and
				// returns the first hit. A pc with a null MRN or facility never matches, so it is
				// added as a new patient.
				if (mrn1 != null && facility1 != null && facility1.equalsIgnoreCase(facility) && mrn1.equalsIgnoreCase(mrn))
				{
					return i;
				}
	    	}
		}
	    
	    return retValue;
	}

	/**
	 * Returns a DiagnosticImageContextI for a specific system.  
	 */
	public DiagnosticImageContextI getDiagnosticImageContext(String systemId) throws ContextException
	{
		// Built once from the first systemId; later systemIds are ignored until
		// setDiagnosticImageContext replaces it.
		if (mDiagnosticImageContext == null)
		{
			DiagnosticImageContext dic = new DiagnosticImageContext(systemId);
			dic.setItems(this.getContextManager().getCurrentContext());
			mDiagnosticImageContext = dic;
		}

		return mDiagnosticImageContext;
	}
	
	public void setDiagnosticImageContext(DiagnosticImageContextI context)
	{
		mDiagnosticImageContext = context;
	}

	public void setUserContext(UserContextI context)
	{
		mUserContext = context;
	}

	/**
	 * Add a patient to the list.
	 * @param pc patient context
	 * @throws Exception The selectPatient causes publication of context changes.
	 */
	public void addPatient(PatientContextI pc) throws Exception, ContextException
	{
		mPatientList.add(pc);
		this.selectPatient(mPatientList.size() - 1);	// add to list and make it the selected one
	}
	
	/**
	 * Return an instance of the specified Service class for the portlet, using the
	 * DEFAULT ServiceProvider.
	 * @param serviceClass specifies the interface implemented by the requested service
	 * @param portletId identifies the portlet requesting the service
	 * @return ServiceI
	 * @throws ServiceException
	 */
	public ServiceI getService(Class serviceClass, String portletId) throws ServiceException
	{
		return this.getService(serviceClass, portletId, null);
	}

	/**
	 * Return an instance of the specified Service class for the specified systemId.  If
	 * systemId is null, gets DEFAULT ServiceProvider (See ServiceManager.
	 * getDefaultServiceProvider().  Creates and caches the service, if necessary.
	 * 
	 * @param serviceClass specifies the interface implemented by the requested service
	 * @param portletId identifies the portlet requesting the service
	 * @param systemId identifies (partially) the ServiceProvider to use
	 * @return ServiceI
	 * @throws ServiceException
	 */
	public ServiceI getService(Class serviceClass, String portletId, String systemId) throws ServiceException
	{
		// @todo consider focusing services by portlet id this way, perhaps worth using class name instead of class if useful.
		String hashCode = portletId + serviceClass.getName();
		// The key is portletId followed by the class name, and systemId is not part of it. Once
		// cached, the same service is returned for that portlet and class whatever systemId later
		// calls pass.
		ServiceI service = (ServiceI) mServiceCache.get(hashCode);
			
		// not found so create it
		if (service == null)
		{
		    mLogger.fine("Creating service " + serviceClass.getName() +
		            " for portlet " + portletId + 
					" using service provider for systemId " + systemId);
			ServiceManager sm = ServiceManager.getInstance();
			service = sm.createService(serviceClass, systemId);
			mServiceCache.put(hashCode, service);				
		}		
		
		return service;
	}

	/**
	 * Returns the ServiceI for HPPContext implementation management of servies. Take care
	 * when using this because if this is broken then the rest of the critical services will not
	 * function properly.
	 * @param serviceClass Class of the service to retrieve
	 * @param systemId system ID that can be given back to the data context.
	 * @return ServiceI
	 * @throws ServiceException
	 */
	protected ServiceI getServiceForMe(Class serviceClass, String systemId) throws ServiceException
	{
			// Keyed by systemId plus class name. A null systemId becomes the text "null" in the
			// key, so it still caches under its own entry.
			String hashCode = systemId + serviceClass.getName();
			ServiceI service = (ServiceI)mMyServiceCache.get(hashCode);
	
			if (service == null)	// not found so create it
			{
				ServiceManager sm = ServiceManager.getInstance();
				service = sm.createService(serviceClass, systemId);
				mMyServiceCache.put(hashCode,service);
			}
			return service;
	}
	
    public void valueBound(HttpSessionBindingEvent httpSessionBindingEvent)
    {
        String msg = "HPPContext@" + this.hashCode() + 
          " added to session: " + httpSessionBindingEvent.getSession().hashCode();
        mLogger.fine(msg);
        
    }
	
    public void valueUnbound(HttpSessionBindingEvent httpSessionBindingEvent)
    {
        String msg = "HPPContext@" + this.hashCode() + 
          " removed from session: " + httpSessionBindingEvent.getSession().hashCode();
        mLogger.fine(msg);
        
        // Runs when the attribute is removed or the session is invalidated, so cached services are
        // closed along with the session.
        clear();
    }

    protected void clear()
    {
        mLogger.fine("clear() called");
        
        try
        {
                // Services are closed before the caches are cleared. If any close() throws, the
                // remaining services and the resets below are skipped.
                Collection services = null;
                
                if (mServiceCache != null)
                {
                    services = mServiceCache.values();
                    Iterator serviceItr = services.iterator();
                    while (serviceItr.hasNext())
                    {
                        ServiceI service = (ServiceI)serviceItr.next();
                        service.close();
                    }
                }
                closeServices(mMyServiceCache);
                closeServices(mContextServiceCache);

        		initPatientList();
        		mServiceCache.clear();
        		mMyServiceCache.clear();
        		mContextServiceCache.clear();
        		mUserCache.clear();
        		mAuditLogger = new HPPAuditLogger();
        		mUtilLogRecord = null;
                mEncounters = null;
        }
        catch (Exception e)
        {
            mLogger.log(Level.SEVERE, "Exception closing services", e);
        }
    }

	private void closeServices(HashMap cache) throws Exception
	{
		Iterator serviceItr = cache.values().iterator();
		while (serviceItr.hasNext())
		{
			((ServiceI)serviceItr.next()).close();
		}
	}

	protected ContextServiceI getContextService(String systemId) throws ServiceException
	{
	    // Cached per systemId, and a null key is allowed, so the default context service is cached
	    // under null like any other system.
	    ContextServiceI cs = (ContextServiceI)mContextServiceCache.get(systemId);
	    if (cs == null)
	    {
			ServiceManager sm = ServiceManager.getInstance();
		    ServiceProvider sp = sm.getServiceProvider(systemId);
		    
		    if (sp == null)
		    {
		        // An unknown systemId is registered with the ServiceManager as a new provider
		        // backed by BasicContextService, so later lookups for that systemId find it there
		        // too.
		        if (systemId == null)   // if systemId == null, use DEFAULT service provider
		        {
		            sp = sm.getDefaultServiceProvider();
		        }
		        else // create and add a basic service provider 
		        {
			        sp = new ServiceProvider();
			        sp.setName(systemId);
			        sp.setSystemId(systemId);
			        sp.addService(ContextServiceI.class.getName(), BasicContextService.class.getName());
			        sm.addServiceProvider(sp);
		        }
		    }
		    cs = (ContextServiceI)sp.createService(ContextServiceI.class);
		    mContextServiceCache.put(systemId, cs);
	    }
	    
	    return cs;
	}
    
	public void breakClinicalLink() throws ContextException {
		this.getContextManager().breakClinicalLink();
	}

	public boolean isClinicalLinkBroken() {
		return this.getContextManager().isClinicalLinkBroken();
	}

	/**
	 * Get the anchor that has been set on demand for this page
	 * @param nodeId The Page node ID to get the anchor name
	 * @return String
	 */
	public String getPageAnchor(String nodeId)
	{
		return (String)mPageAnchors.get(nodeId);
	}

	/**
	 * Set the anchor for any given page
	 * @param nodeId The page's node ID
	 * @param anchorName The anchor name that is to be set for the page
	 */
	public void setPageAnchor(String nodeId, String anchorName)
	{
		// A null anchor removes the page's entry instead of storing null.
		if (anchorName != null)
		{
			mPageAnchors.put(nodeId, anchorName);		
		}
		else
		{
			mPageAnchors.remove(nodeId);
		}
	}
	public PatientEncounterI[] getAuthEncounterIs( ArrayList auditLevelList ) throws ContextException
	{
        ArrayList authEncounterIs = new ArrayList();
	    
        if (mEncounters == null)
        {
            getEncounters();
        }
        
        // If no encounters then no work to do
        if (mEncounters == null)
        {
            // Returns null, not an empty array, when no encounters could be loaded; auditLevelList
            // is then left untouched.
            return null;
        }

        PatientContextI pc = getSelectedPatientContext();
        String systemId = pc.getSuffix();
        UserI user = getUser(systemId);
        
        // If this is an HPPUser then we need to figure out auth encounters
    	if (HPPUser.class.isInstance(user))
    	{
            // Default audit level comes from the user's restrictions; on error it stays 0
            byte defaultAuditLevel = 0;
            try
    		{
    	        String restrictions = ((HPPUser)user).getRestrictions();
    	        // Restrictions must be a decimal byte from -128 to 127. For example, "2" gives
    	        // level 2 for every encounter, while null, "abc" or "200" throws and leaves the
    	        // level at 0.
    	        defaultAuditLevel = Byte.parseByte(restrictions);
    		}
    		catch (Exception e)
    		{
    	        mLogger.log(Level.FINE, "IGNORING Exception while trying to get defaultAuditLevel off of userInformation " 
    	                + e.getLocalizedMessage());
    		}	        
	        
    		for (int i=0; i < mEncounters.length; i++)
            {
                // Every encounter starts at the user's default level. Physician of record raises
                // it to 1, and only levels above 0 are returned. With restrictions "0", only
                // encounters where the user is physician of record are included.
                int auditLevel = defaultAuditLevel;
                try
                {
                    if (mEncounters[i].getPhysicianOfRecord())
                    {
                        auditLevel = 1;
                    }
                }
                catch (Exception e)
                {
                    mLogger.log(Level.FINE, "IGNORING Exception when trying to determine if the user is Phy Of Record for the encounter " 
                           + e.getLocalizedMessage());
                }

                if (auditLevel > 0)
                {
                    authEncounterIs.add(mEncounters[i]);
                    // auditLevelList gets one entry per returned encounter, in the same order, so
                    // callers can pair them by position. The caller's list is appended to, not
                    // cleared.
                    auditLevelList.add(new Integer(auditLevel));
                }
            }
        }
        // else it is some generic user
        else
        {
            // Users that are not HPPUser get every encounter at level 1.
            int auditLevel = 1; // generic user full access = 1
    		for (int i=0; i < mEncounters.length; i++)
            {
                authEncounterIs.add(mEncounters[i]);
                auditLevelList.add(new Integer(auditLevel));
            }
        }
    	
    	PatientEncounterI[] authPatientEncounterIs = new PatientEncounterI[authEncounterIs.size()];
    	// The cached encounters are cut down to the authorized ones only when some were dropped.
    	// The selected index is then searched again, and it is left unchanged if no match is
    	// found.
    	if (authEncounterIs.size() < mEncounters.length)
    	{
    		// Keep only the authorized encounters and re-find the selected one
    		mEncounters = new PatientEncounterI[authEncounterIs.size()];
    		mEncounters = (PatientEncounterI[])authEncounterIs.toArray(authPatientEncounterIs);
    		for (int i=0; i < mEncounters.length; i++)
    		{
    			if (pc.equals(mEncounters[i].getPatientContext(systemId)))
    			{
    				this.mSelectedEncounterIndex = i;
    			}
    		}
    		
    	}
    	
        return (PatientEncounterI[])authEncounterIs.toArray(authPatientEncounterIs);
	}
	
	public PatientEncounterI[] getEncounters() throws ContextException
	{
        if (mEncounters == null)
        {        
        	try
        	{
        		PatientContextI pc = this.getSelectedPatientContext();
        		// Returns null with mEncounters still null, so the next call tries again.
        		if (pc == null)
        		{
        			return null;
        		}
	    		String systemId = pc.getSuffix();
	    		PatientEncounterServiceI peService = (PatientEncounterServiceI)getServiceForMe(PatientEncounterServiceI.class, systemId);
	        	mEncounters = peService.getPatientEncounters(this.getUser(systemId),pc);
	        	this.mEncountersSystemId = systemId;
	        	
        		// If several encounters match, the last one wins; if none match, the index keeps
        		// its previous value.
        		for (int i=0; i < mEncounters.length; i++)
        		{
        			if (pc.equals(mEncounters[i].getPatientContext(systemId)))
        			{
        				this.mSelectedEncounterIndex = i;
        			}
        		}
        	}
        	catch (Exception e)
        	{
        		String msg = "getEncounters() - Unable to get patient encounters";
        		mLogger.log(Level.SEVERE, msg, e);
        		throw new ContextException(msg, e);
        	}
        }
        return mEncounters; 
	}

	protected PatientContextI getSelectedPatientContext()
	{
		if (this.mPatientList != null && this.mPatientList.size() != 0)
		{
			// mSelectedPatientIndex must be within the list, or get() throws
			// IndexOutOfBoundsException.
			PatientContextI tmp = (PatientContextI)mPatientList.get(mSelectedPatientIndex);
			return (PatientContextI)mPatientList.get(mSelectedPatientIndex);
		}
		else
		{
			return null;
		}
	}
	
	public synchronized void selectEncounter(int index)  throws Exception,
		ContextException
	{
		// Requires encounters to be loaded by getEncounters() or getAuthEncounterIs(); index must
		// be within that array.
		PatientEncounterI encounter = mEncounters[index];
		
		// @todo The encounter needs to actually set the Patient Context.. but also 
		// know pretty well about a patient contexts linkage to a runtime encounter.
		this.setPatientContext(encounter.getPatientContext(mEncountersSystemId));
		// setPatientContext ends in selectPatient, which clears mEncounters. This index holds
		// until getEncounters() reloads and recomputes it.
		mSelectedEncounterIndex = index;
	}
	
	public int getSelectedEncounterIndex()  throws ContextException
	{
		// -1 when there are no encounters or the clinical link is broken.
		if (this.getEncounters() != null && (this.getEncounters().length != 0) && !this.isClinicalLinkBroken())
		{
			return mSelectedEncounterIndex;
		}
		else
		{
			return -1;
		}
	}
	
	public PatientEncounterI getSelectedEncounter()  throws ContextException
	{
		if (this.getEncounters() != null && this.getEncounters().length > 0 && this.getSelectedEncounterIndex() >= 0)
		{
			return this.getEncounters()[this.getSelectedEncounterIndex()];
		}
		else
		{
			return null;
		}
	}
}
