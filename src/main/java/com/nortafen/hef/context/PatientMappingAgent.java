package com.nortafen.hef.context;

import com.nortafen.hef.patient.PatientContext;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.service.ServiceManager;
import com.nortafen.hef.service.ServiceProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Ensures that item values which constitute a patient context are valid at the 
 * context subscribers servicingFacility - iff a ContextService is available for it.
 */
public class PatientMappingAgent
implements ContextAgentI
{
	/**
	 * Default ctor.
	 */
	public PatientMappingAgent()
	{
		init();
	}

	/**
	 * Called when changes in the patient context are pending and new items are proposed for it.
	 * <p>
	 * The systemId that set the context is taken from the suffix of the single servicing facility
	 * item in the pending items and is proposed as the setter. The pending items are converted into
	 * a reference patient context, which is proposed when its facility differs from the pending
	 * facility.
	 * <p>
	 * Each of the other systems for which a context service is available is then asked to map
	 * the reference patient context; every non-null mapped patient context is added to the new items.
	 * Failures of a single context service are logged and do not stop the others.
	 *
	 * @param pendingItems, the items on which a context change is pending.
	 * @param newItems, the items proposed in addition to the pending ones.
	 */
	public void contextChangesPending
	(
		ContextDataI pendingItems, 
		ContextDataI newItems
	)
	throws ContextException
	{
		mLogger.fine("pending items : " + ContextData.toString(pendingItems)); 
		
		try
		{
			// determine the system - from one of the facility items.
			String facilityItemName = getFacilityItemName(pendingItems);
			String settingSystemId = ContextData.getSuffix(facilityItemName);
			String pendingFacility = pendingItems.getItemValue(facilityItemName);
			newItems.setItem("patient.id.[mckhboc.com]setter", settingSystemId);
			PatientContextI pendingPatientContext = getPatientContext(settingSystemId,pendingItems);
			mLogger.fine("pendingPatientContext : " + pendingPatientContext);
			
			// propose the reference patient context when its facility differs from the pending one.
			if ( !pendingPatientContext.getFacility().equals(pendingFacility) )
			{
				newItems.setItems(pendingPatientContext);
			}
			
			// for each of the other systems for which we have mapping service, get the mapped context  
			// and use iff != null
			Iterator iter = mContextServices.keySet().iterator();
			while ( iter.hasNext() )
			{
				String systemId = (String) iter.next();
				if ( ! systemId.equals(settingSystemId) )
				{
					mLogger.fine("Calling the patient mapper for " + systemId);
					
					try
					{
						ContextServiceI cs = (ContextServiceI) mContextServices.get(systemId);
						PatientContextI mappedPatient = cs.mapPatient(pendingPatientContext);
						mLogger.fine("mapped patient " + PatientContext.toString(mappedPatient));
						if ( mappedPatient != null )
						{
							newItems.setItems(mappedPatient);
						}
					}
					catch ( Exception e )
					{
						mLogger.log(Level.SEVERE, "Failed calling the context service for  systemId " + systemId, e);
					}
				}
			}
		}
		catch ( Exception e )
		{
			throw new ContextException("Failure in contextChangesPending.",e);
		}
	}

	
	/**
	 * Convert the pendingContext into a reference patient context for the systemId that issued
	 * the pending context.
	 * 
	 * @param systemId, the systemId associated with the patient context.
	 * @param pendingContext, the context on which a context change is pending.
	 *  
	 * @return PatientContextI, a patient context at the reference facility of the pending
	 * context. 		
	 */
	protected PatientContextI getPatientContext(String systemId, ContextDataI pendingContext)
	throws ContextException
	{
		PatientContext 	pc;
		
		PatientContext 	pendingPc = new PatientContext(systemId);
		pendingPc.setItems(pendingContext);
		
		String referenceFacility = null;
		ContextServiceI cs = (ContextServiceI) mContextServices.get(systemId);
		if ( cs != null )
		{
			FacilityMapperI facilityMapper = cs.getFacilityMapper();
			if ( facilityMapper != null )
			{
				referenceFacility = facilityMapper.getReferenceFacility(pendingPc);
			}
		}
		
		// if reference facility value is still null, then set it to the facility 
		// of the pending patient context.
		if ( referenceFacility == null )
		{
			referenceFacility = pendingPc.getFacility();
		}
	
		pc = new PatientContext("portal");

		String mpi = pendingPc.getMPI();
		if(mpi != null)
		{		
		  pc.setMPI(mpi);
		}		
		pc.setFacility(referenceFacility);
		pc.setMRN(pendingPc.getMRN());
		String accountNumber = pendingPc.getAccountNumber();
		if(accountNumber != null)
		{
		  pc.setAccountNumber(accountNumber);
		}
		return pc;
	}
	
	/**	 
	 * Find the servicingFacility item in the context data; its suffix is the systemId
	 * that set the context. 
	 *  
	 * @return String, the name of the single servicing facility item. 		
	 */
	protected String getFacilityItemName(ContextDataI pendingContext)
	throws ContextException
	{
		ContextDataI facilityContext = pendingContext.getItems("patient.id.[mckhboc.com]servicingfacility");
		String[] facilityContextNames = facilityContext.getItemNames();
		if ( facilityContextNames.length != 1 )
		{
			String msg = "Unable to determine system id from the pending context." +
				"The must be exactly one facility item set.";
			throw new ContextException(msg);
		}
		return facilityContextNames[0];
	}

	
	protected void init()
	{
		// get a context service for each of the systemIds for which we have one:
		Iterator iter = ServiceManager.getInstance().getServiceProviders();
		while ( iter.hasNext() )
		{
			ServiceProvider sp = (ServiceProvider) iter.next();
			if ( sp.isServiceSupported(contextServiceIClass==null?(contextServiceIClass=loadClass("com.nortafen.hef.context.ContextServiceI")):contextServiceIClass) )
			{
				try
				{
					ContextServiceI cs = (ContextServiceI) sp.createService(contextServiceIClass==null?(contextServiceIClass=loadClass("com.nortafen.hef.context.ContextServiceI")):contextServiceIClass);
					mContextServices.put(sp.getSystemId(),cs);
				}
				catch ( Exception e ) 
				{
					mLogger.log(Level.SEVERE, "Failed to create context service for systemId " + sp.getSystemId(), e);
				}
			}
		}
	}
	
	protected Logger mLogger = Logger.getLogger(
		(patientMappingAgentClass == null ? patientMappingAgentClass=loadClass("com.nortafen.hef.context.PatientMappingAgent") : patientMappingAgentClass).getName());
	private HashMap mContextServices = new HashMap();;
	static Class patientMappingAgentClass;
	static Class contextServiceIClass;
	
	static Class loadClass(String className)
	{
	try
     {
		return Class.forName(className);
	  } 
	catch (ClassNotFoundException e)
	  {
		throw new NoClassDefFoundError(e.getMessage());
	  }
	}
}
