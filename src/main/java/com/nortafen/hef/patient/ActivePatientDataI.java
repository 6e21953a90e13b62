package com.nortafen.hef.patient;

import java.util.Date;

/**
 * Interface that describes methods uniquely available in active pool patient
 * data objects
 */
public interface ActivePatientDataI {

	/**
	 * Returns the patient's identifier
	 * @return
	 */
	public String getPatientIdentifier();
	
	/**
	 * Returns the patient's encounter identifier
	 * @return
	 */ 
	public String getEncounterIdentifier();
	
	/**
	 * Returns the patient's external encounter identifier
	 */
	public String getExternalEncounterIdentifier();
	
	/**
	 * Returns the patient's last name
	 * @return
	 */
	public String getLastName();
	
	/**
	 * Returns the patient's first name
	 */
	public String getFirstName();
	
	/**
	 * Returns the patient's middle name
	 */
	public String getMiddleName();
	
	/**
	 * Returns the patient's entitle
	 * @return
	 */
	public String getEntitle();
	
	/**
	 * Returns the patient's sex
	 * @return
	 */
	public String getSex();
	
	/**
	 * Returns the patient's birth date
	 * @return
	 */
	public Date getBirthDate();
	
	/**
	 * Returns the patient's current status
	 * @return
	 */
	public String getPatientStatus();
	
	/**
	 * Returns the patient's current facility
	 * @return
	 */
	public String getFacility();
	
	/**
	 * Returns the patient's station
	 * @return
	 */
	public String getStation();
	
	/**
	 * Returns the patient's room/bed
	 * @return
	 */
	public String getRoomBed();
	
	/**
	 * Returns whether this user is the physician of the active patient
	 * @return
	 */
	public Boolean getPhysicianOfRecord();
	
	/**
	 * Returns the patient's physician relationship
	 * @return
	 */
	public String getPhysicianRelationship();
	
	/**
	 * Returns whether this patient is the user's list
	 * @return
	 */
	public Boolean getPatientOnList();
	
	/**
	 * Returns the patient's publicity
	 * @return
	 */
	public String getPublicity();
	
	/**
	 * Returns the patient's condition
	 * @return
	 */
	public String getCondition();
	
	/**
	 * Returns the patient's attending doctor
	 * @return
	 */
	public String getAttendingDoctor();
	
	/**
	 * Returns the patient's medical service
	 * @return
	 */
	public String getMedicalService();
	
	/**
	 * Returns why the patient is not avaiable
	 * @return
	 */
	public String getReasonNotAvailable();

    /**
     * Each setter below pairs with the getter of the same property above.
     */
    public void setPatientIdentifier(String patientIdentifier);

    public void setEncounterIdentifier(String encounterIdentifier);

    public void setExternalEncounterIdentifier(String externalEncounterIdentifier);

    public void setLastName(String lastName);

    public void setFirstName(String firstName);

    public void setMiddleName(String middleName);

    public void setEntitle(String entitle);

    public void setSex(String sex);

    /**
     * The birth date is taken as a Date here, while the other properties are Strings or Booleans.
     */
    public void setBirthDate(Date birthDate);

    public void setPatientStatus(String patientStatus);

    public void setFacility(String facility);

    public void setStation(String station);

    public void setRoomBed(String roomBed);

    /**
     * The Boolean wrapper type admits null as well as true and false.
     */
    public void setPhysicianOfRecord(Boolean physicianOfRecord);

    public void setPhysicianRelationship(String physicianRelationship);

    /**
     * The Boolean wrapper type admits null as well as true and false.
     */
    public void setPatientOnList(Boolean patientOnList);

    public void setPublicity(String publicity);

    public void setCondition(String condition);

    public void setAttendingDoctor(String attendingDoctor);

    public void setMedicalService(String medicalService);

    public void setReasonNotAvailable(String reasonNotAvailable);
	
}
