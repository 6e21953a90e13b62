/*
 * Holds the code values for RFC 3881 style audit records: event action letters, event outcome
 * numbers, network access point types, participant object types and roles, data life cycle stages
 * and ID types, plus DICOM and IHE event IDs. Every member is a public static final field, and
 * nothing here checks or maps codes, so callers compare against or emit these values directly.
 * EVENT_ID_SET lists all twenty event ID strings in one array, the DICOM ones first and then the
 * IHE ones.
 */
package com.nortafen.hef.ihe;

/**
 * Only static constants live here, so no instance is needed to use any value, though the implicit
 * public constructor still allows one.
 */
public class RFC3881Constants
{
    // Event Action Codes
    public static final String EVENT_ACTION_CODE_CREATE = "C";

    /**
     * Action codes are single uppercase letters, one each for create, read, update, delete and
     * execute; they are Strings, so compare them with equals.
     */
    public static final String EVENT_ACTION_CODE_READ = "R";

    public static final String EVENT_ACTION_CODE_UPDATE = "U";

    public static final String EVENT_ACTION_CODE_DELETE = "D";

    /**
     * E is the fifth and last action letter.
     */
    public static final String EVENT_ACTION_CODE_EXECUTE = "E";

    // Event Outcome Indicator
    public static final int EVENT_OUTCOME_INDICATOR_SUCCESS = 0;

    /**
     * Outcome indicators step by four from zero: 0 success, 4 minor, 8 serious and 12 major
     * failure, so the codes are not consecutive.
     */
    public static final int EVENT_OUTCOME_INDICATOR_MINOR_FAILURE = 4;

    public static final int EVENT_OUTCOME_INDICATOR_SERIOUS_FAILURE = 8;

    public static final int EVENT_OUTCOME_INDICATOR_MAJOR_FAILURE = 12;

    // Network Access Point Type codes
    public static final int NETWORK_ACCESS_POINT_TYPE_MACHINE = 1;

    /**
     * Network access point types run 1 to 3 with no zero value, so an int left at its default of 0
     * matches none of them.
     */
    public static final int NETWORK_ACCESS_POINT_TYPE_IP_ADRESS = 2;

    public static final int NETWORK_ACCESS_POINT_TYPE_PHONE_NUMBER = 3;

    // Participant Object Type Codes
    public static final int PARTICIPANT_OBJECT_TYPE_PERSON = 1;

    /**
     * Object types run 1 to 4, with OTHER last at 4.
     */
    public static final int PARTICIPANT_OBJECT_TYPE_SYSTEM = 2;

    public static final int PARTICIPANT_OBJECT_TYPE_ORGANIZATION = 3;

    public static final int PARTICIPANT_OBJECT_TYPE_OTHER = 4;

    // Participant Object Type Code Roles
    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_PATIENT = 1;

    /**
     * Role codes run without gaps from PATIENT at 1 to QUERY at 24; reference each by its name
     * exactly as spelled here.
     */
    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_LOCATION = 2;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_REPORT = 3;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_RESOURCE = 4;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_MASTER_FILE = 5;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_USER = 6;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_LIST = 7;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_DOCTOR = 8;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_SUBSCRIPBER = 9;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_GUARANTOR = 10;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_SECURITY_USER_ENTITY = 11;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_SECURITY_USER_GROUP = 12;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_SECUIRTY_RESOURCE = 13;

    /**
     * The security-related roles sit consecutively at 11 through 14.
     */
    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_SECURITY_GRANULARITY_DEFINITION = 14;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_PROVIDER = 15;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_DATA_DESTINATION = 16;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_DATA_REPOSITORY = 17;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_SCHEDULE = 18;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_CUSTOMER = 19;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_JOB = 20;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_JOB_STREAM = 21;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_TABLE = 22;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_ROUTING_CRITERIA = 23;

    public static final int PARTICIPANT_OBJECT_TYPE_CODE_ROLE_QUERY = 24;

    // Participant Object Data Life Cycle
    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_ORIGINATION = 1;

    /**
     * Life cycle stages are numbered 1 to 15 without gaps, from ORIGINATION at 1 to
     * PERMANENT_ERASURE at 15.
     */
    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_IMPORT = 2;

    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_AMENDENT = 3;

    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_VERIFICATION = 4;

    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_TRANSLATION = 5;

    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_ACCESS = 6;

    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_DEINDENTIFICATION = 7;

    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_AGGREGATION = 8;

    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_REPORT = 9;

    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_EXPORT = 10;

    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_DISCLOSURE = 11;

    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_RECEIPT_OF_DISCLOSURE = 12;

    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_ARCHIVING = 13;

    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_LOGICAL_DELETION = 14;

    public static final int PARTICIPANT_OBJECT_DATA_LIFE_CYCLE_PERMANENT_ERASURE = 15;

    // Participant ID Type Codes
    public static final int PARTICIPANT_OBJECT_ID_TYPE_MEDICAL_RECORD_NUMBER = 1;

    /**
     * ID type codes run 1 to 12, from MEDICAL_RECORD_NUMBER to URI; like the other int groups here
     * they start at 1, not 0.
     */
    public static final int PARTICIPANT_OBJECT_ID_TYPE_PATIENT_ID = 2;

    public static final int PARTICIPANT_OBJECT_ID_TYPE_ENCOUNTER_ID = 3;

    public static final int PARTICIPANT_OBJECT_ID_TYPE_EROLLEE_ID = 4;

    public static final int PARTICIPANT_OBJECT_ID_TYPE_SOCIAL_SECURITY_NUMBER = 5;

    public static final int PARTICIPANT_OBJECT_ID_TYPE_ACCOUNT_NUMBER = 6;

    public static final int PARTICIPANT_OBJECT_ID_TYPE_GUARANTOR_NUMBER = 7;

    public static final int PARTICIPANT_OBJECT_ID_TYPE_REPORT_NAME = 8;

    public static final int PARTICIPANT_OBJECT_ID_TYPE_REPORT_NUMBER = 9;

    public static final int PARTICIPANT_OBJECT_ID_TYPE_SEARCH_CRITERIA = 10;

    public static final int PARTICIPANT_OBJECT_ID_TYPE_USER_ID = 11;

    /**
     * URI at 12 is the highest ID type code.
     */
    public static final int PARTICIPANT_OBJECT_ID_TYPE_URI = 12;

    // DICOM Event IDs
    
    public static final String EVENT_APPLICATION_ACTIVITY = "110100";
    
    /**
     * DICOM event IDs are six-digit Strings, not ints, running consecutively from 110100 to
     * 110114, so they are compared with equals rather than numerically.
     */
    public static final String EVENT_AUDIT_LOG_USED = "110101";
    
    public static final String EVENT_BEGIN_TRANSFERRING_DICOMINSTANCES = "110102";
    
    public static final String EVENT_DICOMINSTANCES_ACCESSED = "110103";
    
    public static final String EVENT_DICOMINSTANCES_TRANSFERRED = "110104";
    
    public static final String EVENT_DICOMSTUDY_DELETED = "110105";
    
    public static final String EVENT_EXPORT = "110106";
    
    public static final String EVENT_IMPORT = "110107";
    
    public static final String EVENT_NETWORK_ENTRY = "110108";
    
    public static final String EVENT_ORDER_RECORD = "110109";
    
    public static final String EVENT_PATIENT_RECORD = "110110";
    
    public static final String EVENT_PROCEDURE_RECORD = "110111";
    
    public static final String EVENT_QUERY = "110112";
    
    public static final String EVENT_SECURITY_ALERT = "110113";
    
    public static final String EVENT_USER_AUTHENTICATION = "110114";
    
    // IHE Event IDs
    
    public static final String EVENT_HEALTH_SERVICES_PROVISION_EVENT = "IHE0001";
    
    /**
     * IHE event IDs carry an IHE prefix and a four-digit number from 0001 to 0005, so they cannot
     * equal any of the all-digit DICOM IDs.
     */
    public static final String EVENT_MEDICATION_EVENT = "IHE0002";
    
    public static final String EVENT_PATIENTCARE_RESOURCE_ASSIGNMENT = "IHE0003";
    
    public static final String EVENT_PATIENTCARE_EPISODE = "IHE0004";
    
    /**
     * PATIENTCARE_PROTOCOL is the last entry of EVENT_ID_SET below, which holds these twenty IDs
     * in declaration order; a new event ID constant appears in that array only if it is added
     * there as well.
     */
    public static final String EVENT_PATIENTCARE_PROTOCOL = "IHE0005";

    
    // All DICOM and IHE event IDs
    public static final String EVENT_ID_SET[] =
    {
        EVENT_APPLICATION_ACTIVITY,
        EVENT_AUDIT_LOG_USED,
        EVENT_BEGIN_TRANSFERRING_DICOMINSTANCES,
        EVENT_DICOMINSTANCES_ACCESSED,
        EVENT_DICOMINSTANCES_TRANSFERRED,
        EVENT_DICOMSTUDY_DELETED,
        EVENT_EXPORT,
        EVENT_IMPORT,
        EVENT_NETWORK_ENTRY,
        EVENT_ORDER_RECORD,
        EVENT_PATIENT_RECORD,
        EVENT_PROCEDURE_RECORD,
        EVENT_QUERY,
        EVENT_SECURITY_ALERT,
        EVENT_USER_AUTHENTICATION,
        
        EVENT_HEALTH_SERVICES_PROVISION_EVENT,
        EVENT_MEDICATION_EVENT,
        EVENT_PATIENTCARE_RESOURCE_ASSIGNMENT,
        EVENT_PATIENTCARE_EPISODE,
        EVENT_PATIENTCARE_PROTOCOL
    };
}
