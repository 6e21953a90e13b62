/*
 * Defines a patient record as read and write accessors for identifiers, name parts, sex, birth
 * date, entitlement and highest severity. Each field has a matching display-label constant for use
 * as a column or field heading. A per-system patient context can be obtained from the record.
 */
package com.nortafen.hef.patient;

import java.util.Date;

public interface PatientI
{
	
	/**
	 * These constants are short labels for display, not keys; for example the birth date label is
	 * "Birth Date".
	 */
	public static final String PATIENT_IDENTIFIER_DISPLAY_NAME = "Pat. ID";
	public static final String MPI_DISPLAY_NAME = "MPI";
	public static final String MRN_DISPLAY_NAME = "MRN";
	public static final String SSN_DISPLAY_NAME = "SSN";
	public static final String FACILITY_DISPLAY_NAME = "Facility";
    public static final String LAST_NAME_DISPLAY_NAME = "Pat. Last";
    public static final String FIRST_NAME_DISPLAY_NAME = "Pat. First";
    public static final String MIDDLE_NAME_DISPLAY_NAME = "Pat. Middle";
    public static final String NAME_DISPLAY_NAME = "Pat. Name";
    public static final String SEX_DISPLAY_NAME = "Sex";
	public static final String BIRTHDATE_DISPLAY_NAME = "Birth Date";
	public static final String ENTITLE_DISPLAY_NAME = "Pat. Entitle";
    public static final String HIGHEST_SEVERITY_DISPLAY_NAME = "Highest Severity";

    /**
     * The systemId selects which system's context is returned, so one patient can map to several
     * contexts.
     */
    public PatientContextI getPatientContext(String systemId);

	public String getPatientIdentifier();
	public String getMPI();
	public String getMedicalRecordNumber();
	public String getSocialSecurityNumber();
	public String getFacility();
	public String getLastName();
	public String getFirstName();
	public String getMiddleName();
	/**
	 * The full name has its own setter, so it is kept separately from the last, first and middle
	 * parts and is not built from them here.
	 */
	public String getName();
	public String getSex();

	/**
	 * Birth date is a Date here, while the search criteria hold it as a String.
	 */
	public Date getBirthDate();

	public String getEntitle();
	public String getHighestSeverity();
    
    public void setPatientIdentifier(String patientIdentifier);
	public void setMPI(String mpi);
	public void setMedicalRecordNumber(String mrn);
	public void setSocialSecurityNumber(String ssn);
	public void setFacility(String facility);
	public void setLastName(String lastName);
	public void setFirstName(String firstName);
	public void setMiddleName(String middleName);
	public void setName(String name);
	public void setSex(String sex);
	public void setBirthDate(Date birthDate);
	public void setEntitle(String entitle);
	public void setHighestSeverity(String severity);
    
}
