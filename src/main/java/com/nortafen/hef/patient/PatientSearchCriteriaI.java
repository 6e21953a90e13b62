/*
 * Read-only view of patient search criteria, giving string filters and a page size to search
 * implementations.
 */
package com.nortafen.hef.patient;

public interface PatientSearchCriteriaI
{	

	// Accessors
	public String getFacility();
	public String getLastName();
	public String getFirstName();
	public String getMiddleName();
	public String getBirthDate();
	public String getAge();
	public String getSex();
	public String getPatientIdentifier();
	public String getMedicalRecordNumber();
	public String getAccountNumber();
	public int getPageSize();
}
