/*
 * Builds audit records for sign-in, sign-out, suspend, module access, print and patient-context
 * events, and hands each one to a shared AuditLogger. The constructor fixes the single audit
 * source. init, called only from logSignIn and logSignInFailed, sets the user and the two network
 * access points from the servlet request. Every log call reuses those fields, so events logged on
 * an instance before any sign-in carry a null user and null access points. Participant objects for
 * modules and patients come from getModulePOI and getPatientPOI and are passed as arrays.
 */
package com.nortafen.hef.util.logging.audit;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.shared.audit.message.AuditSourceIdentification;
import com.nortafen.shared.audit.message.EventIdentification;
import com.nortafen.shared.audit.message.NetworkAccessPointIdentification;
import com.nortafen.shared.audit.message.ParticipantObjectIdentification;
import com.nortafen.shared.audit.message.UserIdentification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class HEFAuditLogger
		implements Constants
{
	/**
	 * SimpleDateFormat is not thread-safe, and this static instance is shared by all loggers,
	 * which is why getTime formats while holding a lock on it.
	 */
	protected static SimpleDateFormat mEventDateFormat = new SimpleDateFormat(CAM_1_0_EVENT_DATE_FORMAT);

	protected AuditLogger mAuditLogger = AuditLogger.getAuditLogger();

	private static Logger mLogger = Logger.getLogger(HEFAuditLogger.class.getName());

	protected AuditSourceIdentification[] mAsi = new AuditSourceIdentification[1];
    
	protected UserIdentification mUi;
	
	protected NetworkAccessPointIdentification[] mNapi;

	public HEFAuditLogger(String systemId, Byte sourceType)
	{
		mAsi[0] = new AuditSourceIdentification(null, systemId, sourceType);
	}

	/**
	 * Replaces the user and access points held by this instance; later events from it report these
	 * values until the next init. Index 0 holds the remote host name and index 1 the remote
	 * address.
	 */
	protected void init(String userId, String userRole, HttpServletRequest request)
	{
		
		mUi = new UserIdentification(userId, userRole);
		mNapi = new NetworkAccessPointIdentification[2];
		mNapi[0] = new NetworkAccessPointIdentification(NAPI_TYPE_MACHINE_NAME, request.getRemoteHost()); 
		mNapi[1] = new NetworkAccessPointIdentification(NAPI_TYPE_IP_ADDRESS, request.getRemoteAddr()); 
		
	}

	protected String getTime()
	{
		synchronized (mEventDateFormat)
		{
			return mEventDateFormat.format(new Date());
		}
	}

	/**
	 * Sends an empty participant array, whereas the PatientContextI overload passes null when pc
	 * is null.
	 */
	public void log(String eventId, String eventAction, Integer eventOutcome)
	{
		ParticipantObjectIdentification[] poi = new ParticipantObjectIdentification[0];
		mAuditLogger.log(new AuditLogRecord(new EventIdentification(eventId, eventAction, getTime(), eventOutcome), mUi, mAsi, mNapi, poi));
	}
	
	public void log(String eventId, String eventAction, Integer eventOutcome, ParticipantObjectIdentification[] poi)
	{
		mAuditLogger.log(new AuditLogRecord(new EventIdentification(eventId, eventAction, getTime(), eventOutcome), mUi, mAsi, mNapi, poi));
	}
	
	/**
	 * A null pc gives a null participant array rather than an empty one.
	 */
	public void log(String eventId, String eventAction, Integer eventOutcome, PatientContextI pc)
	{
		ParticipantObjectIdentification[] poi = null;
		if(pc != null)
		{
			poi = new ParticipantObjectIdentification[1];
			poi[0] = getPatientPOI(pc);
		}
		log(eventId, eventAction, eventOutcome, poi);
	}
	


	public void logSignIn(String userId, String userRole, HttpServletRequest request)
	{
		init(userId, userRole, request);
		
		log(EVENT_SIGN_IN, EVENT_ACTION_EXECUTE, EVENT_OUTCOME_SUCCESS);
	}
	
	public void logSignInFailed(String userId, HttpServletRequest request) 
	{
		// A failed sign-in has no known role, so an empty role is recorded; the user and access
		// points are still replaced.
		String userRole = "";
	
		init(userId, userRole, request);

		log(EVENT_SIGN_IN_ERROR, EVENT_ACTION_EXECUTE, EVENT_OUTCOME_FAILURE);
		
	}

	public void logSignOut()
	{
		log(EVENT_SIGN_OUT, EVENT_ACTION_EXECUTE, EVENT_OUTCOME_SUCCESS);
	}

	public void logSuspend(boolean autoSuspend)
	{
		if (autoSuspend)
		{
			log(EVENT_AUTO_SUSPEND, EVENT_ACTION_EXECUTE, EVENT_OUTCOME_SUCCESS);
		}
		else
		{
			log(EVENT_MANUAL_SUSPEND, EVENT_ACTION_EXECUTE, EVENT_OUTCOME_SUCCESS);
		}
	}

	public void logLeaveSuspend(boolean success)
	{
		if (success)
		{
			log(EVENT_LEAVE_SUSPEND, EVENT_ACTION_EXECUTE, EVENT_OUTCOME_SUCCESS);
		}
		else
		{
			log(EVENT_LEAVE_SUSPEND, EVENT_ACTION_EXECUTE, EVENT_OUTCOME_FAILURE);
		}
	}

	public void logModuleAccess(String moduleName)
	{
		ParticipantObjectIdentification[] poi = new ParticipantObjectIdentification[1];
		poi[0] = getModulePOI(moduleName);
		log(EVENT_MODULE_ACCESS, EVENT_ACTION_QUERY, EVENT_OUTCOME_SUCCESS, poi);
	}
	
	public void logModuleAccess(String moduleName, PatientContextI pc)
	{
		// The module always sits at index 0, and the patient, when pc is given, at index 1, so the
		// array length is 1 or 2.
		ParticipantObjectIdentification[] poi = null;
		if(pc == null)
		{
			poi = new ParticipantObjectIdentification[1];
		}
		else
		{
			poi = new ParticipantObjectIdentification[2];
			poi[1] = getPatientPOI(pc);
		}
		poi[0] = getModulePOI(moduleName);
		log(EVENT_MODULE_ACCESS, EVENT_ACTION_QUERY, EVENT_OUTCOME_SUCCESS, poi);
	}


	/**
	 * Records the same event as logModulePrint.
	 */
	public void logPrint(String moduleName)
	{
		logModulePrint(moduleName);
	}
	
	public void logModulePrint(String moduleName)
	{
		ParticipantObjectIdentification[] poi = new ParticipantObjectIdentification[1];
		poi[0] = getModulePOI(moduleName);
		log(EVENT_MODULE_PRINT, EVENT_ACTION_QUERY, EVENT_OUTCOME_SUCCESS, poi);
	}

	
	public void logChangePatientContext(PatientContextI pc)
	{

		ParticipantObjectIdentification[] poi = null;

		if(pc != null)
		{

			poi = new ParticipantObjectIdentification[1];
			poi[0] = getPatientPOI(pc);

		}

		log(EVENT_CHANGE_PATIENT_CONTEXT, EVENT_ACTION_UPDATE, EVENT_OUTCOME_SUCCESS, poi);

	}



	/**
	 * Returns null for a null pc; the callers in this class check pc first, so their arrays never
	 * hold this null.
	 */
	public ParticipantObjectIdentification  getPatientPOI(PatientContextI pc) {
		ParticipantObjectIdentification poi = null;
		
		if(pc != null) 
        {

			 poi = new ParticipantObjectIdentification (
                    PARTICIPANT_TYPE_PATIENT,
                    null,
                    PARTICIPANT_DATA_LIFE_CYCLE_ORIGINATION,
                    PARTICIPANT_OBJECT_TYPE_PATIENT_NUMBER,
                    null,
                    pc.getPatientId(),
                    pc.getName());

			
		}
		return  poi;
	}

	/**
	 * Never returns null; moduleName takes the slot where getPatientPOI puts the patient id, and
	 * the last slot is left null.
	 */
	public ParticipantObjectIdentification  getModulePOI(String moduleName) {
	
		ParticipantObjectIdentification poi = new ParticipantObjectIdentification (
				PARTICIPANT_TYPE_LOCATION, 
				null,
				PARTICIPANT_DATA_LIFE_CYCLE_ACCESS_USE,
				PARTICIPANT_OBJECT_TYPE_MODULE_NAME, 
				null,
				moduleName,
				null);
		return  poi;
	}


}
