/*
 * Holds shared audit codes as interface constants, which classes pick up by implementing the
 * interface, as HEFAuditLogger does. The groups cover the event timestamp pattern, event
 * identifiers, single-letter action codes, integer outcome codes, source names, and Byte codes for
 * source types, network access point types, participant types, participant object types and data
 * life cycle steps. Codes in different groups reuse the same numbers, so a Byte value has meaning
 * only together with the field it is stored in.
 */
package com.nortafen.hef.util.logging.audit;

public interface Constants
{
	/**
	 * SimpleDateFormat pattern giving a 14-digit time stamp: four-digit year, month, day, 24-hour
	 * hour, minute and second, with no separators.
	 */
	public static final String CAM_1_0_EVENT_DATE_FORMAT = "yyyyMMddHHmmss";

	/**
	 * Event identifiers carry a numeric group prefix before the underscore: sign-in, suspend,
	 * account and context events share 100, the two failure events 300, printing 400 and
	 * administrator actions 600.
	 */
	public static final String EVENT_SIGN_IN = "100_SignIn";
	public static final String EVENT_SIGN_OUT = "100_SignOut";
	public static final String EVENT_MANUAL_SUSPEND = "100_ManualSuspend";
	public static final String EVENT_AUTO_SUSPEND = "100_AutoSuspend";
	public static final String EVENT_LEAVE_SUSPEND = "100_LeaveSuspend";
	public static final String EVENT_TIMEOUT = "100_TimeOut";
	public static final String EVENT_MODULE_ACCESS = "100_ModuleAccess";
	public static final String EVENT_CHANGE_PATIENT_CONTEXT = "100_ChangePatientContext";
	public static final String EVENT_USER_GLOBAL_PREFERENCERE_SET = "100_UserGlobalPreferenceReset";
	public static final String EVENT_SA_PORTAL_RESET_FOR_END_USER = "100_SAPortalResetForEndUser";
	public static final String EVENT_CHANGE_USERNAME = "100_ChangeUsername";
	public static final String EVENT_CHANGE_PASSWORD = "100_ChangePassword";
	public static final String EVENT_CHANGE_USER_DEMOGRAPHICS = "100_ChangeUserDemographics";
	public static final String EVENT_USER_SUBSCRIPTION = "100_UserSubscription";
	public static final String EVENT_USER_ACTIVATION = "100_UserActivation";
	public static final String EVENT_USER_INACTIVATION = "100_UserInactivation";
	
	public static final String EVENT_FAILED_QUERIES = "300_FailedQueries";
	public static final String EVENT_SIGN_IN_ERROR = "300_SignInError";
	
	public static final String EVENT_MODULE_PRINT = "400_ModulePrint";
	public static final String EVENT_SELECTED_DATA_PRINT = "400_SelectedDataPrint";
	public static final String EVENT_STAR_PRINTING="400_StarPrinting";
	

	public static final String EVENT_ADMIN_ADD_STAFF_USER = "600_AdminAddStaffUser";
	public static final String EVENT_ADMIN_CHANGE_USER_NAME = "600_AdminChangeUsername";
	public static final String EVENT_ADMIN_CHANGE_USER_PASSWORD = "600_AdminChangeUserPassword";



	/**
	 * Action codes are single letters, and several action names map onto the same letter.
	 */
	public static final String EVENT_ACTION_CREATE = "C";

	public static final String EVENT_ACTION_READ = "R";

	/**
	 * View, print and query all reuse the read code "R", so a stored record cannot tell these
	 * actions apart.
	 */
	public static final String EVENT_ACTION_VIEW = EVENT_ACTION_READ;

	public static final String EVENT_ACTION_PRINT = EVENT_ACTION_READ;

	public static final String EVENT_ACTION_QUERY = EVENT_ACTION_READ;

	public static final String EVENT_ACTION_UPDATE = "U";

	public static final String EVENT_ACTION_DELETE = "D";

	public static final String EVENT_ACTION_EXECUTE = "E";

	// event Outcome values
	public static final Integer EVENT_OUTCOME_SUCCESS = new Integer(0);

	/**
	 * FAILURE and MINOR_FAILURE both hold 4, so equals treats them as the same outcome; each
	 * outcome is a separate object from new Integer, so == is false even between equal values and
	 * equals must be used.
	 */
	public static final Integer EVENT_OUTCOME_FAILURE = new Integer(4);

	public static final Integer EVENT_OUTCOME_MINOR_FAILURE = new Integer(4);

	/**
	 * Outcome codes rise in steps of four: 0, 4, 8 and 12.
	 */
	public static final Integer EVENT_OUTCOME_SERIOUS_FAILURE = new Integer(8);

	public static final Integer EVENT_OUTCOME_MAJOR_FAILURE = new Integer(12);

	
	public static final String SOURCE_HORIZON_PHYSICIAN_PORTAL = "HorizonWP Physician Portal";

	public static final String SOURCE_HORIZON_COMMUNITY_PORTAL = "HorizonWP Community Portal";



	/**
	 * Source type codes run 1 to 7 and then 9; each is a distinct Byte object parsed from a
	 * string, so compare them with equals.
	 */
	public static final Byte SOURCE_TYPE_END_USER_DEVICE = new Byte("1");

	public static final Byte SOURCE_TYPE_WEB_SERVER = new Byte("2");

	public static final Byte SOURCE_TYPE_APPLICATION_SERVER = new Byte("3");

	public static final Byte SOURCE_TYPE_DATABASE_SERVER = new Byte("4");

	public static final Byte SOURCE_TYPE_SECURITY_SERVER = new Byte("5");

	public static final Byte SOURCE_TYPE_ISO_NETWORK_COMPONENT = new Byte("6");

	public static final Byte SOURCE_TYPE_ISO_OPERATING_SOFTWARE = new Byte("7");

	public static final Byte SOURCE_TYPE_EXTERNAL_SOURCE_UNKOWN_TYPE = new Byte(
			"9");
	
	/**
	 * HEFAuditLogger.init stores the client's host name under code 1 and its IP address under code
	 * 2.
	 */
	public static final Byte NAPI_TYPE_MACHINE_NAME =  new Byte("1");
	
	public static final Byte NAPI_TYPE_IP_ADDRESS =  new Byte("2");
	
	public static final Byte NAPI_TYPE_TELEPHONENUMBER =  new Byte("3");

	

	
	/**
	 * Participant types run 1 to 23 with 15 absent, plus 99; HEFAuditLogger uses PATIENT for
	 * patient objects and LOCATION for module names.
	 */
	public static final Byte PARTICIPANT_TYPE_PATIENT = new Byte("1");

	public static final Byte PARTICIPANT_TYPE_LOCATION = new Byte("2");

	public static final Byte PARTICIPANT_TYPE_REPORT = new Byte("3");

	public static final Byte PARTICIPANT_TYPE_RESOURCE = new Byte("4");

	public static final Byte PARTICIPANT_TYPE_MASTERFILE = new Byte("5");

	public static final Byte PARTICIPANT_TYPE_USER = new Byte("6");

	public static final Byte PARTICIPANT_TYPE_LIST = new Byte("7");

	public static final Byte PARTICIPANT_TYPE_DOCTOR = new Byte("8");

	public static final Byte PARTICIPANT_TYPE_SUBSCRIBER = new Byte("9");

	public static final Byte PARTICIPANT_TYPE_GUARANTOR = new Byte("10");

	public static final Byte PARTICIPANT_TYPE_SECURITY_USER_GROUP = new Byte(
			"11");

	public static final Byte PARTICIPANT_TYPE_SECURITY_RESOURCE = new Byte(
			"12");

	public static final Byte PARTICIPANT_TYPE_SECURITY_GRANULARITY_DEFINITION = new Byte(
			"13");

	public static final Byte PARTICIPANT_TYPE_PROVIDER = new Byte("14");

	public static final Byte PARTICIPANT_TYPE_REPORT_DESTINATION = new Byte(
			"16");

	public static final Byte PARTICIPANT_TYPE_REPORT_LIBRARY = new Byte("17");

	public static final Byte PARTICIPANT_TYPE_SCHEDULE = new Byte("18");

	public static final Byte PARTICIPANT_TYPE_CUSTOMER = new Byte("19");

	public static final Byte PARTICIPANT_TYPE_JOB = new Byte("20");

	public static final Byte PARTICIPANT_TYPE_JOBSTREAM = new Byte("21");

	public static final Byte PARTICIPANT_TYPE_TABLE = new Byte("22");

	public static final Byte PARTICIPANT_TYPE_ROUTING_CRITERIA = new Byte("23");

	/**
	 * Byte accepts values only up to 127, so every code here, 99 included, fits; a string above
	 * 127 would make the Byte constructor throw NumberFormatException when the interface is
	 * initialized.
	 */
	public static final Byte PARTICIPANT_TYPE_OTHERPERSON = new Byte("99");

	
	/**
	 * Participant object type codes run 1 to 14; HEFAuditLogger pairs PATIENT_NUMBER with a
	 * patient id and MODULE_NAME with a module name.
	 */
	public static final Byte PARTICIPANT_OBJECT_TYPE_PATIENT_MEDICAL_RECORD_NUMBER = new Byte(
			"1");

	public static final Byte PARTICIPANT_OBJECT_TYPE_PATIENT_NUMBER = new Byte(
			"2");

	public static final Byte PARTICIPANT_OBJECT_TYPE_PATIENT_ENROLLEE_NUMBER = new Byte(
			"3");

	public static final Byte PARTICIPANT_OBJECT_TYPE_PATIENT_SOCIAL_SECURITY_NUMBER = new Byte(
			"4");

	public static final Byte PARTICIPANT_OBJECT_TYPE_PATIENT_ACCOUNT_NUMBER = new Byte(
			"5");

	public static final Byte PARTICIPANT_OBJECT_TYPE_GUARANTOR_ID = new Byte(
			"6");

	public static final Byte PARTICIPANT_OBJECT_TYPE_REPORT_NAME = new Byte("7");

	public static final Byte PARTICIPANT_OBJECT_TYPE_REPORT_NUMBER = new Byte(
			"8");

	public static final Byte PARTICIPANT_OBJECT_TYPE_PATIENT_SYSTEM_INTERNAL_PERSON_NUMBER = new Byte(
			"9");

	public static final Byte PARTICIPANT_OBJECT_TYPE_MESSAGE_ID = new Byte(
			"10");

	public static final Byte PARTICIPANT_OBJECT_TYPE_MESSAGE = new Byte("11");

	public static final Byte PARTICIPANT_OBJECT_TYPE_MODULE_NAME = new Byte(
			"12");

	public static final Byte PARTICIPANT_OBJECT_TYPE_USER = new Byte("13");

	public static final Byte PARTICIPANT_OBJECT_TYPE_SETTING_PARAMETER = new Byte(
			"14");

	/**
	 * Data life cycle codes run 1 to 12; HEFAuditLogger records ORIGINATION for patient objects
	 * and ACCESS_USE for module objects.
	 */
	public static final Byte PARTICIPANT_DATA_LIFE_CYCLE_ORIGINATION = new Byte(
			"1");

	public static final Byte PARTICIPANT_DATA_LIFE_CYCLE_AMENDMENT = new Byte(
			"2");

	public static final Byte PARTICIPANT_DATA_LIFE_CYCLE_VERIFICATION = new Byte(
			"3");

	public static final Byte PARTICIPANT_DATA_LIFE_CYCLE_TRANSLATION = new Byte(
			"4");

	public static final Byte PARTICIPANT_DATA_LIFE_CYCLE_ACCESS_USE = new Byte(
			"5");

	public static final Byte PARTICIPANT_DATA_LIFE_CYCLE_DEIDENTIFICATION = new Byte(
			"6");

	public static final Byte PARTICIPANT_DATA_LIFE_CYCLE_AGGREGATION_SUMMERIZATION_DERIVATION = new Byte(
			"7");

	public static final Byte PARTICIPANT_DATA_LIFE_CYCLE_REPORT = new Byte("8");

	public static final Byte PARTICIPANT_DATA_LIFE_CYCLE_DISCLOSURE = new Byte(
			"9");

	public static final Byte PARTICIPANT_DATA_LIFE_CYCLE_RECEIPT = new Byte(
			"10");

	public static final Byte PARTICIPANT_DATA_LIFE_CYCLE_ARCHIVING = new Byte(
			"11");

	public static final Byte PARTICIPANT_DATA_LIFE_CYCLE_DESTRUCTION = new Byte(
			"12");
}
