package com.nortafen.hef.patient;

import java.util.Date;

/**
 * Adds encounter-level data to PatientI. Interface fields are implicitly public static final, so
 * these labels are constants shared by every implementation.
 */
public interface PatientEncounterI extends PatientI {

	public String ENCOUNTER_IDENTIFIER_DISPLAY_NAME = "Enc. ID";

	public String PHYSICIAN_OF_RECORD_DISPLAY_NAME = "Phy. of Record";

	public String PATIENT_ON_LIST_DISPLAY_NAME = "Pat. on List";

	public String ACCOUNT_ACTIVE_DISPLAY_NAME = "Active Account";

	/**
	 * AGE_DISPLAY_NAME and ENCOUNTER_AGE_DISPLAY_NAME are separate labels and must stay distinct.
	 */
	public String AGE_DISPLAY_NAME = "Age";

	public String EXTERNAL_ACCOUNT_ID_DISPLAY_NAME = "Ext. Enc. ID";

	public String DOCTOR_CODE_DISPLAY_NAME = "Doctor Code";

	public String NUMBER_OF_MESSAGES_DISPLAY_NAME = "Num. Message";

	public String NUMBER_OF_UNVIEWED_RESULTS_DISPLAY_NAME = "Num. Unviewed Results";

	public String VIEWED_FLAG_DISPLAY_NAME = "Viewed Flag";

	public String RELATIONSHIP_CODE_DISPLAY_NAME = "Relationship Code";

	public String RELATIONSHIP_DISPLAY_NAME = "Relationship";

	public String ISOLATION_DISPLAY_NAME = "Isolation";

	public String CONDITION_DISPLAY_NAME = "Condition";

	public String ATTENDING_DOCTOR_DISPLAY_NAME = "Attending";

	public String ADMISSION_DATE_TIME_DISPLAY_NAME = "Adm. Date";

	public String DISCHARGE_DATE_TIME_DISPLAY_NAME = "Disc. Date";

	public String DISCHARGE_STATUS_DISPLAY_NAME = "Disc. Status";

	public String WORKING_DIAGNOSIS_DISPLAY_NAME = "Working Diag.";

	public String ADMITTING_DIAGNOSIS_DISPLAY_NAME = "Adm. Diagnosis";

	public String PATIENT_TYPE_DISPLAY_NAME = "Pat. Type";

	public String FINANCIAL_CLASS_DISPLAY_NAME = "Financial Class";

	public String PHYSICIAN_GROUP_DISPLAY_NAME = "Phy. Group";

	public String RELATIVE_PHONE_NUMBER_DISPLAY_NAME = "Relative Phone";

	public String MEDICAL_SERVICE_DISPLAY_NAME = "Med. Service";

	public String WORK_PHONE_NUMBER_DISPLAY_NAME = "Work Phone";

	public String DISPLAY_ALLERGY_DISPLAY_NAME = "Allergies";

	public String ADDRESS_DISPLAY_NAME = "Address";

	public String ADDRESS1_DISPLAY_NAME = "Address 1";

	public String ADDRESS2_DISPLAY_NAME = "Address 2";

	public String CITY_DISPLAY_NAME = "City";

	public String STATE_DISPLAY_NAME = "State";

	public String ZIP_DISPLAY_NAME = "Zip Code";

	public String COUNTRY_DISPLAY_NAME = "Country";

	public String PHONE_NUMBER_DISPLAY_NAME = "Phone Num.";

	public String ENCOUNTER_AGE_DISPLAY_NAME = "Encounter Age";

	public String LOS_DISPLAY_NAME = "LOS";

	/**
	 * The room and bed value is labelled "Location".
	 */
	public String ROOM_BED_DISPLAY_NAME = "Location";

	/**
	 * Returns the encounter identifier
	 * 
	 * @return
	 */
	public String getEncounterIdentifier();

	/**
	 * Returns whether this user is the physician of record for the encounter
	 * 
	 * @return
	 */
	public Boolean getPhysicianOfRecord();

	/**
	 * Returns whether the patient is on the list of this user
	 * 
	 * @return
	 */
	public Boolean getPatientOnList();

	/**
	 * Returns whether the account is active
	 * 
	 * @return
	 */
	public Boolean getAccountActive();

	/**
	 * Returns the patient age
	 * 
	 * @return
	 */
	public Age getAge();

	/**
	 * Returns the doctor code
	 * 
	 * @return
	 */
	public String getDoctorCode();

	/**
	 * Returns the number of messages
	 * 
	 * @return
	 */
	public String getNumberOfMessages();

	/**
	 * Returns the number of unviewed results
	 * 
	 * @return
	 */
	public String getNumberOfUnviewedResults();

	/**
	 * Returns the viewed flag
	 * 
	 * @return
	 */
	public String getViewedFlag();

	/**
	 * Returns the relationship code
	 * 
	 * @return
	 */
	public String getRelationshipCode();

	/**
	 * Returns the relationship
	 * 
	 * @return
	 */
	public String getRelationship();

	/**
	 * Returns the isolation
	 * 
	 * @return
	 */
	public String getIsolation();

	/**
	 * Returns the condition
	 * 
	 * @return
	 */
	public String getCondition();

	/**
	 * Returns the attending doctor
	 * 
	 * @return
	 */
	public String getAttendingDoctor();

	/**
	 * Returns the admission date/time
	 * 
	 * @return
	 */
	public Date getAdmissionDateTime();

	/**
	 * Returns the discharge date/time
	 * 
	 * @return
	 */
	public Date getDischargeDateTime();

	/**
	 * Returns the discharge status
	 * 
	 * @return
	 */
	public String getDischargeStatus();

	/**
	 * Returns the working diagnosis
	 * 
	 * @return
	 */
	public String getWorkingDiagnosis();

	/**
	 * Returns the admitting diagnosis
	 * 
	 * @return
	 */
	public String getAdmittingDiagnosis();

	/**
	 * Returns the patient type
	 * 
	 * @return
	 */
	public String getPatientType();

	/**
	 * Returns the financial class
	 * 
	 * @return
	 */
	public String getFinancialClass();

	/**
	 * Returns the physician group
	 * 
	 * @return
	 */
	public String getPhysicianGroup();

	/**
	 * Returns the relative phone number
	 * 
	 * @return
	 */
	public String getRelativePhoneNumber();

	/**
	 * Returns the medical service
	 * 
	 * @return
	 */
	public String getMedicalService();

	/**
	 * Returns the work phone number
	 * 
	 * @return
	 */
	public String getWorkPhoneNumber();

	/**
	 * Returns a string containing a list of allergies to display
	 * 
	 * @return
	 */
	public String getDisplayAllergy();

	/**
	 * Returns the location of the patient, room and bed
	 * 
	 * @return
	 */
	public String getRoomBed();

    /**
     * Each setter below pairs with the getter of the same property above.
     */
    public void setEncounterIdentifier(String encounterIdentifier);

    /**
     * The Boolean wrapper type admits null as well as true and false.
     */
    public void setPhysicianOfRecord(Boolean physicianOfRecord);

    public void setPatientOnList(Boolean patientOnList);

    /**
     * The Boolean wrapper type admits null as well as true and false.
     */
    public void setAccountActive(Boolean accountActive);

    /**
     * Takes an Age object, which orders first by unit letter and then by value. An Age built from
     * null prints "Unknown".
     */
    public void setAge(Age age);

    public void setDoctorCode(String doctorCode);

    public void setNumberOfMessages(String numberOfMessages);

    public void setNumberOfUnviewedResults(String numberOfUnviewedResults);

    public void setViewedFlag(String viewedFlag);

    public void setRelationshipCode(String relationshipCode);

    public void setRelationship(String relationship);

    public void setIsolation(String isolation);

    public void setCondition(String condition);

    public void setAttendingDoctor(String attendingDoctor);

    /**
     * Admission and discharge times are carried as Date, not as formatted text.
     */
    public void setAdmissionDateTime(Date admissionDateTime);

    public void setDischargeDateTime(Date dischargeDateTime);

    public void setDischargeStatus(String dischargeStatus);

    public void setWorkingDiagnosis(String workingDiagnosis);

    public void setAdmittingDiagnosis(String admittingDiagnosis);

    public void setPatientType(String patientType);

    public void setFinancialClass(String financialClass);

    public void setPhysicianGroup(String physicianGroup);

    public void setRelativePhoneNumber(String relativePhoneNumber);

    public void setMedicalService(String medicalService);

    public void setWorkPhoneNumber(String workPhoneNumber);

    public void setDisplayAllergy(String displayAllergy);

    public void setRoomBed(String roomBed);

}
