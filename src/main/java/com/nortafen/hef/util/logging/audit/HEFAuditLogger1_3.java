package com.nortafen.hef.util.logging.audit;

import com.nortafen.hef.ihe.RFC3881Constants;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.util.HEFStringUtils;
import com.nortafen.hef.util.logging.audit.message.ActiveParticipant;
import com.nortafen.hef.util.logging.audit.message.AuditSourceIdentification;
import com.nortafen.hef.util.logging.audit.message.EventIdentification;
import com.nortafen.shared.audit.message1_3.CodedValue;
import com.nortafen.shared.audit.message1_3.ParticipantObjectIdentification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds audit records and hands them to the logger named AUDIT_LOGGER_NAME. Each instance has one
 * audit source, set at construction. After sign-in it also has one active participant, and every
 * record it writes shares both.
 */
public  class HEFAuditLogger1_3 implements Constants
{
	private static String CLASS_NAME = HEFAuditLogger1_3.class.getName();

	public static String AUDIT_LOGGER_NAME  = CLASS_NAME + ".auditLogger";

	protected static SimpleDateFormat mEventDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	protected AuditLogger mAuditLogger = (AuditLogger) AuditLogger.getLogger(AUDIT_LOGGER_NAME, null);
	
	private static Logger mLogger = Logger.getLogger(HEFAuditLogger1_3.class.getName());
	
	/**
	 * There is always exactly one audit source. It is filled in by the constructor and reused
	 * unchanged in every record.
	 */
	protected AuditSourceIdentification[] mAsi = new AuditSourceIdentification[1];
	/**
	 * Stays null until init runs through logSignIn or logSignInFailed. Records written before that
	 * have no active participant, which RFC3881AuditMessage.toXml accepts.
	 */
	protected ActiveParticipant[] mAp;

	/**
		Creates an audit logger for the given audit source.
		@param systemId - the audit source id
		@param sourceType - the audit source type code
	**/
	public HEFAuditLogger1_3( String systemId, Byte sourceType )
	{
		// The site ID is null, so toXml omits that attribute. The source ID is escaped because
		// toXml writes it straight into an attribute.
		mAsi[0] = new AuditSourceIdentification( null, HEFStringUtils.escapeForXML( systemId ), sourceType );
	}
	
	/**
	 * Initialize the active participants for this auditing session
	 * @param userId
	 * @param userRole
	 * @param request
	 */
	protected void init( String userId, String userRole, HttpServletRequest request )
	{
		CodedValue[] roles = new CodedValue[1];
		// An empty role still produces one role code.
		roles[0] = new CodedValue( "RoleIDCode", HEFStringUtils.escapeForXML( userRole ), null, null, null, null );
		mAp = new ActiveParticipant[1];
		
		// The remote host is recorded as a machine-name access point, so request must not be null.
		// Calling init again replaces the participant for all later records.
		mAp[0] = new ActiveParticipant( HEFStringUtils.escapeForXML( userId ), roles, Constants.NAPI_TYPE_MACHINE_NAME, HEFStringUtils.escapeForXML( request.getRemoteHost() ) );
		// Marks this participant as the initiator of every event this instance logs afterwards.
		mAp[0].setUserIsRequestor( true );
	}
	
	/**
	 * Produces a 14-digit local-time stamp with no separators.
	 */
	protected String getTime(){
		synchronized( mEventDateFormat ){
			return mEventDateFormat.format( new Date() );
		}
	}
	
	/**
	 * Createa an audit message with no description part.
	 * @param eventId - of the type defined in the AuditMessageLog
	 * @param eventAction - C= create, R= read, U= update, D= delete, E= 'execute' (for other operacions)
	 * @param eventOutcome - of the type defined in the AuditMessageLog
	 */
	public void log( String eventId, String eventAction, Integer eventOutcome  ){
		// An empty array writes no participant objects, the same as null would.
		ParticipantObjectIdentification[] poi = new ParticipantObjectIdentification[0];
		
		// The ID is escaped before the code system is chosen.
		CodedValue eid_value = getEventIDCodedValue( HEFStringUtils.escapeForXML(eventId) );

	   	EventIdentification eid = new EventIdentification( eid_value,
					HEFStringUtils.escapeForXML(eventAction),
					new Date(),
			eventOutcome );

		mAuditLogger.log(
				new AuditLogRecord1_3(
						eid,
						mAsi, 
						mAp, 
						poi));
	}

	/**
	 * Createa an audit message with the particpant-information set.
	 * @param eventId - of the type defined in the AuditMessageLog
	 * @param eventAction - C= create, R= read, U= update, D= delete, E= 'execute' (for other operacions)
	 * @param eventOutcome - of the type defined in the AuditMessageLog
	 * @param poi - the participant objects
	 */
	public void log( String eventId, String eventAction, Integer eventOutcome, ParticipantObjectIdentification[] poi ){

			CodedValue eid_value = getEventIDCodedValue( HEFStringUtils.escapeForXML(eventId) );

			EventIdentification ei = new EventIdentification( eid_value,
					HEFStringUtils.escapeForXML(eventAction),
					new Date(),
					eventOutcome );

			mAuditLogger.log(
					new AuditLogRecord1_3(
							ei,
							mAsi, 
							mAp, 
							poi));
	}

	/**
	 * Creates an audit message from the given event identification and participant objects.
	 * @param ei
	 * @param poi
	 */
	public void log( EventIdentification ei, ParticipantObjectIdentification[] poi ){

		AuditLogRecord1_3 logRecord = new AuditLogRecord1_3(
				ei,
				mAsi, 
				mAp, 
				poi);
        	
			mAuditLogger.log(logRecord);
	}	
	
	/**
	 * Createa an audit message with the particpant-information set, and 'Patient' as the only contenet.
	 * @param ei - the event identification
	 * @param pc - for error logging, ok to be null
	 */
	public void log( EventIdentification ei, PatientContextI pc  ){
		// With no patient the array stays null, so the record has no participant object rather
		// than a null entry.
		ParticipantObjectIdentification[] poi = null;
		if ( pc != null ){
			poi = new ParticipantObjectIdentification[1];
			poi[0] = getPatientPOI( pc );
		}
		log( ei, poi );
	}

	/**
	 * Createa an audit message with the particpant-information set, and 'Patient' as the only contenet.
	 * @param eventId - of the type defined in the AuditMessageLog
	 * @param eventAction - C= create, R= read, U= update, D= delete, E= 'execute' (for other operacions)
	 * @param eventOutcome - of the type defined in the AuditMessageLog
	 * @param pc - for error logging, ok to be null
	 */
	public void log( String eventId, String eventAction, Integer eventOutcome, PatientContextI pc   ){
		// As above, a null context means no participant object, not a null slot.
		ParticipantObjectIdentification[] poi = null;
		if ( pc != null ){
			poi = new ParticipantObjectIdentification[1];
			poi[0] = getPatientPOI( pc );
		}
		
		log( eventId, eventAction, eventOutcome, poi );
	}
	
	/**
	 * Initializes audit parameters. All remaining log functions for this session will use these parameters
	 */
	public void logSignIn( String userId, String userRole, HttpServletRequest request ){
			// Only sets up the participant; a successful sign-in writes no record of its own.
			init( userId, userRole, request );
	}

	/**
	 *  Initializes audit parameters and writes an audit for a failed signIn.
	 */
	public void logSignInFailed( String userId, HttpServletRequest request ){
			// No role is passed for a failed sign-in, so an empty role is recorded.
			String userRole = "";
			// init must run before log so the failure record names the user and host that tried.
			init( userId, userRole, request );
			
			// E = execute
			log( "300_SignInError", "E", Constants.EVENT_OUTCOME_FAILURE );
	}
	
	/**
	 * Logs a sign out event.
	 * 
	 */
	public void logSignOut(){
			// E = execute
			log( "100_SignOut", "E", Constants.EVENT_OUTCOME_SUCCESS );
	}
	
	/**
	 * Logs activity when the application enters suspended mode, including when that event is triggered by auto suspend.
	 */
	public void logSuspend( boolean autoSuspend ){
		
		if( autoSuspend ){
			log( "100_AutoSuspend", "E", Constants.EVENT_OUTCOME_SUCCESS );
		}
		else{
			log( "100_ManualSuspend", "E", Constants.EVENT_OUTCOME_SUCCESS );
		}
	}
	
	/**
	 * Logs an attempt to leave suspension
	 */
	public void logLeaveSuspend( boolean success ){
		
		if( success ){
			log( "100_LeaveSuspend", "E", Constants.EVENT_OUTCOME_SUCCESS );
		}
		else{
			log( "100_LeaveSuspend", "E", Constants.EVENT_OUTCOME_FAILURE );
		}
	}
	
	
	/**
	 * Logs a module access which does not affect a particular patient.
	 */
	public void logModuleAccess( String moduleName ){
			ParticipantObjectIdentification[] poi = new ParticipantObjectIdentification[1];
			poi[0] = getModulePOI( moduleName );
		
			// R = read
			log( "100_ModuleAccess", "R", Constants.EVENT_OUTCOME_SUCCESS, poi );
	}
	
	/**
	 * Logs a module access which affects a particular patient.
	 */
	public void logModuleAccess( String moduleName, PatientContextI pc ){
		ParticipantObjectIdentification[] poi = null;
		// The module object always goes in slot 0, and the patient, when present, in slot 1.
		if( pc == null ){
			poi = new ParticipantObjectIdentification[1]; 
		}
		else {
			poi = new ParticipantObjectIdentification[2];
			
			poi[1] = getPatientPOI( pc );
		}
		poi[0] = getModulePOI(moduleName);
	
		// R = read
		log( "100_ModuleAccess", "R", Constants.EVENT_OUTCOME_SUCCESS, poi );
	}
	
	/**
	 * logPrint alias
	 */
	public void logPrint( String moduleName ){
			logModulePrint( moduleName );
	}

	/**
	 * Logs a print which does not affect a particular patient.
	 */
	public void logModulePrint( String moduleName ){
			
			ParticipantObjectIdentification[] poi = new ParticipantObjectIdentification[1];
			poi[0] = getModulePOI( moduleName );
		
			// R = read
			log( "400_ModulePrint", "R", Constants.EVENT_OUTCOME_SUCCESS, poi );
	}

	/**
	 * Logs a change in the current patient context.
	 */
	public void logChangePatientContext( PatientContextI pc ){
			
			ParticipantObjectIdentification[] poi = null;
			if ( pc != null ){
				poi = new ParticipantObjectIdentification[1];
				poi[0] = getPatientPOI( pc );
			}
		
			// U = update
			log( "100_ChangePatientContext", "U", Constants.EVENT_OUTCOME_SUCCESS, poi );
	}


	/**
	 * Retrieves a Participant Object Identification for use in audit logging.
	 * This object generally identifies the patient whose data was affected by 
	 * some event.
	 */
	public ParticipantObjectIdentification getPatientPOI( PatientContextI pc ){
		// Returns null for a null context. Callers here check for null first, so no null entry
		// reaches an array.
		ParticipantObjectIdentification poi = null;
		if ( pc != null ){
			String[] names = new String[1];
			names[0] = HEFStringUtils.escapeForXML(pc.getName());
			poi = new ParticipantObjectIdentification(
					Constants.PARTICIPANT_TYPE_PATIENT,
					null,
					Constants.PARTICIPANT_DATA_LIFE_CYCLE_ORIGINATION,
					null,
					null,
					HEFStringUtils.escapeForXML(pc.getMRN()),
					names);
			
			//non-spec associated constraint
			CodedValue cv = new CodedValue("ParticipantObjectIDTypeCode", "2");
			// Every patient object has its MRN tagged with ID type code "2".
			CodedValue[] cvs = { cv };
			poi.setParticipantObjectIDTypeCode(cvs);
		}
		
		return poi;
	}
	
	public void logQuery( Integer eventOutcome, String queryString ){
		logQuery( eventOutcome, queryString, null );
	}
	
	public void logQuery( Integer eventOutcome, String queryString, PatientContextI pc ){
			// Query events use the fixed DCM code 110112 and action "E". The escaped query text
			// goes in the fourth coded-value field.
			CodedValue eid_value = new CodedValue( "EventID", "110112", "Query", HEFStringUtils.escapeForXML(queryString), null, "DCM" );

			EventIdentification ei = new EventIdentification( eid_value,
					"E",
					new Date(),
					eventOutcome );

			log( ei, pc );
	}

	public void logImport( Integer eventOutcome, String uri ){
		logImport( eventOutcome, uri, null );
	}
	
	public void logImport( Integer eventOutcome, String uri, PatientContextI pc ){
			// Import events use the fixed DCM code 110107 and action "R". The escaped URI goes in
			// the fourth coded-value field.
			CodedValue eid_value = new CodedValue( "EventID", "110107", "Import", HEFStringUtils.escapeForXML(uri), null, "DCM" );

			EventIdentification ei = new EventIdentification( eid_value,
					"R",
					new Date(),
					eventOutcome );

			log( ei, pc );
	}

	
	/**
	* Logs an empty record to the audit logger so that stored audit messages get sent.
	**/
	public void sendMessagesFromFiles(){
			mAuditLogger.log( new AuditLogRecord1_3() );
	}

	/**
	 * Describes the module as a location object in the access/use life cycle. moduleName is not
	 * escaped here, so callers pass text that needs no escaping.
	 */
	public ParticipantObjectIdentification getModulePOI( String moduleName ){
		ParticipantObjectIdentification poi = new ParticipantObjectIdentification(
				Constants.PARTICIPANT_TYPE_LOCATION,
				null,
				Constants.PARTICIPANT_DATA_LIFE_CYCLE_ACCESS_USE,
				null,
				null,
				moduleName,
				null );
		return poi;
	}
	
	private boolean isValidEvent( String eventId ){
		boolean found = false;
		if ( eventId != null ){
			String[] ids = RFC3881Constants.EVENT_ID_SET;
			int length = ids.length;
			for ( int i=0; i<length; i++ ){
				if ( ids[i].equals(eventId) ){
					found = true;
					break;
				}
			}
		}
		
		return found;
	}
	
	private CodedValue getEventIDCodedValue( String eventId ){
		
		CodedValue eid_value = null;

		// A null ID falls through to the DCM branch. Only IDs starting with "IHE" get the IHE code
		// system.
		if ( eventId != null && eventId.startsWith("IHE") ){
			eid_value = new CodedValue( "EventID", eventId, "", null, null, "IHE" );	
		}
		else{
			eid_value = new CodedValue( "EventID", eventId, "", null, null, "DCM" );
		}
	
		return eid_value;
	}
	
	/**
	 * Returns the underlying audit logger.
	 */

	public AuditLogger getAuditLogger(){
		return mAuditLogger;
	}
}
