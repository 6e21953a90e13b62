/*
 * Part of the clinical-services stand-in: the hospital systems behind the clinical services cannot
 * be had, so ClinicalData serves patients, encounters, worklists, medications and users from a
 * small data file. An Encounter is one patient visit, as a bean over the fields of its record.
 */
package com.nortafen.hef.stub;

import com.nortafen.hef.patient.AbstractPatient;
import com.nortafen.hef.patient.ActivePatientDataI;
import com.nortafen.hef.patient.Age;
import com.nortafen.hef.patient.PatientContext;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps every property of one encounter record in a single map keyed by property name;
 * ClinicalData fills it through these setters after converting date, Boolean and Age fields. Each
 * getter here returns null for a property that was never set, with two derived exceptions. getAge
 * falls back to an Age built from the birth date. getAccountActive defaults to true exactly when
 * no discharge date is set. getPatientContext copies the identifying fields into a new
 * PatientContext for the given system. The encounter identifier becomes its account number and the
 * birth date is formatted as yyyyMMdd, so ClinicalData.getEncounter(pc) finds this same encounter
 * again by that account number.
 */
public class Encounter extends AbstractPatient implements PatientEncounterI, ActivePatientDataI {

	private Map mValues = new HashMap();

	/**
	 * The context of this patient and encounter for the given system.
	 */
	public PatientContextI getPatientContext(String systemId) {
		PatientContext pc = new PatientContext(systemId);
		pc.setFacility(getFacility());
		pc.setPatientId(getPatientIdentifier());
		pc.setMRN(getMedicalRecordNumber());
		pc.setAccountNumber(getEncounterIdentifier());
		pc.setName(getName());
		pc.setSex(getSex());
		pc.setRoomBed(getRoomBed());
		if (getBirthDate() != null) {
			pc.setDateOfBirth(new SimpleDateFormat("yyyyMMdd").format(getBirthDate()));
		}
		return pc;
	}

	/**
	 * The age set for the encounter, else the age reckoned from the birth date.
	 */
	public Age getAge() {
		Age age = (Age) mValues.get("age");
		return age != null || getBirthDate() == null ? age : new Age(getBirthDate());
	}

	/**
	 * An account is active until the patient is discharged, unless the record says otherwise.
	 */
	public Boolean getAccountActive() {
		Boolean active = (Boolean) mValues.get("accountActive");
		return active != null ? active : Boolean.valueOf(getDischargeDateTime() == null);
	}

	public Boolean getPatientOnList() {
		return (Boolean) mValues.get("patientOnList");
	}

	public Boolean getPhysicianOfRecord() {
		return (Boolean) mValues.get("physicianOfRecord");
	}

	public Date getAdmissionDateTime() {
		return (Date) mValues.get("admissionDateTime");
	}

	public Date getBirthDate() {
		return (Date) mValues.get("birthDate");
	}

	public Date getDischargeDateTime() {
		return (Date) mValues.get("dischargeDateTime");
	}

	public String getAdmittingDiagnosis() {
		return (String) mValues.get("admittingDiagnosis");
	}

	public String getAttendingDoctor() {
		return (String) mValues.get("attendingDoctor");
	}

	public String getCondition() {
		return (String) mValues.get("condition");
	}

	public String getDischargeStatus() {
		return (String) mValues.get("dischargeStatus");
	}

	public String getDisplayAllergy() {
		return (String) mValues.get("displayAllergy");
	}

	public String getDoctorCode() {
		return (String) mValues.get("doctorCode");
	}

	public String getEncounterIdentifier() {
		return (String) mValues.get("encounterIdentifier");
	}

	public String getEntitle() {
		return (String) mValues.get("entitle");
	}

	public String getExternalEncounterIdentifier() {
		return (String) mValues.get("externalEncounterIdentifier");
	}

	public String getFacility() {
		return (String) mValues.get("facility");
	}

	public String getFinancialClass() {
		return (String) mValues.get("financialClass");
	}

	public String getFirstName() {
		return (String) mValues.get("firstName");
	}

	public String getHighestSeverity() {
		return (String) mValues.get("highestSeverity");
	}

	public String getIsolation() {
		return (String) mValues.get("isolation");
	}

	public String getLastName() {
		return (String) mValues.get("lastName");
	}

	public String getMPI() {
		return (String) mValues.get("MPI");
	}

	public String getMedicalRecordNumber() {
		return (String) mValues.get("medicalRecordNumber");
	}

	public String getMedicalService() {
		return (String) mValues.get("medicalService");
	}

	public String getMiddleName() {
		return (String) mValues.get("middleName");
	}

	public String getNumberOfMessages() {
		return (String) mValues.get("numberOfMessages");
	}

	public String getNumberOfUnviewedResults() {
		return (String) mValues.get("numberOfUnviewedResults");
	}

	public String getPatientIdentifier() {
		return (String) mValues.get("patientIdentifier");
	}

	public String getPatientStatus() {
		return (String) mValues.get("patientStatus");
	}

	public String getPatientType() {
		return (String) mValues.get("patientType");
	}

	public String getPhysicianGroup() {
		return (String) mValues.get("physicianGroup");
	}

	public String getPhysicianRelationship() {
		return (String) mValues.get("physicianRelationship");
	}

	public String getPublicity() {
		return (String) mValues.get("publicity");
	}

	public String getReasonNotAvailable() {
		return (String) mValues.get("reasonNotAvailable");
	}

	public String getRelationship() {
		return (String) mValues.get("relationship");
	}

	public String getRelationshipCode() {
		return (String) mValues.get("relationshipCode");
	}

	public String getRelativePhoneNumber() {
		return (String) mValues.get("relativePhoneNumber");
	}

	public String getRoomBed() {
		return (String) mValues.get("roomBed");
	}

	public String getSex() {
		return (String) mValues.get("sex");
	}

	public String getSocialSecurityNumber() {
		return (String) mValues.get("socialSecurityNumber");
	}

	public String getStation() {
		return (String) mValues.get("station");
	}

	public String getViewedFlag() {
		return (String) mValues.get("viewedFlag");
	}

	public String getWorkPhoneNumber() {
		return (String) mValues.get("workPhoneNumber");
	}

	public String getWorkingDiagnosis() {
		return (String) mValues.get("workingDiagnosis");
	}

	public void setAccountActive(Boolean value) {
		mValues.put("accountActive", value);
	}

	public void setAdmissionDateTime(Date value) {
		mValues.put("admissionDateTime", value);
	}

	public void setAdmittingDiagnosis(String value) {
		mValues.put("admittingDiagnosis", value);
	}

	public void setAge(Age value) {
		mValues.put("age", value);
	}

	public void setAttendingDoctor(String value) {
		mValues.put("attendingDoctor", value);
	}

	public void setBirthDate(Date value) {
		mValues.put("birthDate", value);
	}

	public void setCondition(String value) {
		mValues.put("condition", value);
	}

	public void setDischargeDateTime(Date value) {
		mValues.put("dischargeDateTime", value);
	}

	public void setDischargeStatus(String value) {
		mValues.put("dischargeStatus", value);
	}

	public void setDisplayAllergy(String value) {
		mValues.put("displayAllergy", value);
	}

	public void setDoctorCode(String value) {
		mValues.put("doctorCode", value);
	}

	public void setEncounterIdentifier(String value) {
		mValues.put("encounterIdentifier", value);
	}

	public void setEntitle(String value) {
		mValues.put("entitle", value);
	}

	public void setExternalEncounterIdentifier(String value) {
		mValues.put("externalEncounterIdentifier", value);
	}

	public void setFacility(String value) {
		mValues.put("facility", value);
	}

	public void setFinancialClass(String value) {
		mValues.put("financialClass", value);
	}

	public void setFirstName(String value) {
		mValues.put("firstName", value);
	}

	public void setHighestSeverity(String value) {
		mValues.put("highestSeverity", value);
	}

	public void setIsolation(String value) {
		mValues.put("isolation", value);
	}

	public void setLastName(String value) {
		mValues.put("lastName", value);
	}

	public void setMPI(String value) {
		mValues.put("MPI", value);
	}

	public void setMedicalRecordNumber(String value) {
		mValues.put("medicalRecordNumber", value);
	}

	public void setMedicalService(String value) {
		mValues.put("medicalService", value);
	}

	public void setMiddleName(String value) {
		mValues.put("middleName", value);
	}

	public void setNumberOfMessages(String value) {
		mValues.put("numberOfMessages", value);
	}

	public void setNumberOfUnviewedResults(String value) {
		mValues.put("numberOfUnviewedResults", value);
	}

	public void setPatientIdentifier(String value) {
		mValues.put("patientIdentifier", value);
	}

	public void setPatientOnList(Boolean value) {
		mValues.put("patientOnList", value);
	}

	public void setPatientStatus(String value) {
		mValues.put("patientStatus", value);
	}

	public void setPatientType(String value) {
		mValues.put("patientType", value);
	}

	public void setPhysicianGroup(String value) {
		mValues.put("physicianGroup", value);
	}

	public void setPhysicianOfRecord(Boolean value) {
		mValues.put("physicianOfRecord", value);
	}

	public void setPhysicianRelationship(String value) {
		mValues.put("physicianRelationship", value);
	}

	public void setPublicity(String value) {
		mValues.put("publicity", value);
	}

	public void setReasonNotAvailable(String value) {
		mValues.put("reasonNotAvailable", value);
	}

	public void setRelationship(String value) {
		mValues.put("relationship", value);
	}

	public void setRelationshipCode(String value) {
		mValues.put("relationshipCode", value);
	}

	public void setRelativePhoneNumber(String value) {
		mValues.put("relativePhoneNumber", value);
	}

	public void setRoomBed(String value) {
		mValues.put("roomBed", value);
	}

	public void setSex(String value) {
		mValues.put("sex", value);
	}

	public void setSocialSecurityNumber(String value) {
		mValues.put("socialSecurityNumber", value);
	}

	public void setStation(String value) {
		mValues.put("station", value);
	}

	public void setViewedFlag(String value) {
		mValues.put("viewedFlag", value);
	}

	public void setWorkPhoneNumber(String value) {
		mValues.put("workPhoneNumber", value);
	}

	public void setWorkingDiagnosis(String value) {
		mValues.put("workingDiagnosis", value);
	}
}
