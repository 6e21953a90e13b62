/*
 * Declares the item names under which patient context values are stored, and the getter and setter
 * contract that PatientContext implements over them.
 */
package com.nortafen.hef.patient;

import com.nortafen.hef.context.ContextDataI;

public interface PatientContextI extends ContextDataI {
	
	public static final String PATIENT_SUBJECT = "patient";	
    public static final String ENCOUNTER_SUBJECT = "encounter";
	/**
	 * Unlike the others, this one is a single literal; PatientContext appends "." and the suffix.
	 */
	public static final String PATIENT_ID_ITEM_NAME_PREFIX = "patient.id.[mckhboc.com]internalpatientid";
	/**
	 * Names join subject, kind and field with dots, e.g. MPI_ITEM_NAME is "patient.id.mpi";
	 * identifier fields use "id" and descriptive fields use "co".
	 */
	public static final String MPI_ITEM_NAME = PATIENT_SUBJECT + "." + "id" + "." + "mpi";
	/**
	 * Names ending in _PREFIX are incomplete: PatientContext adds "." and the facility for MRN,
	 * account and visit numbers, or the suffix for facility and patient ID.
	 */
	public static final String MRN_ITEM_NAME_PREFIX = PATIENT_SUBJECT + "." + "id" + "." + "mrn";
	public static final String PATIENTNAME_ITEM_NAME = PATIENT_SUBJECT + "." + "co" + "." + "patientname";
	public static final String PATIENTDOB_ITEM_NAME = PATIENT_SUBJECT + "." + "co" + "." + "datetimeofbirth";
	public static final String PATIENTSEX_ITEM_NAME = PATIENT_SUBJECT + "." + "co" + "." + "sex";
	public static final String PATIENTROOMBED_ITEM_NAME = PATIENT_SUBJECT + "." + "co" + "." + "roombed";	
	public static final String ACCOUNTNUMBER_ITEM_NAME_PREFIX = PATIENT_SUBJECT + "." + "id" + "." + "[mckhboc.com]accountnumber";
	public static final String VISITNUMBER_ITEM_NAME_PREFIX = PATIENT_SUBJECT + "." + "id" + "." + "[mckhboc.com]visitnumber";
	public static final String INTERNALACCOUNTNUMBER_ITEM_NAME_PREFIX = PATIENT_SUBJECT + "." + "id" + "." + "[mckhboc.com]internalaccountnumber";
	public static final String FACILITY_ITEM_NAME_PREFIX = PATIENT_SUBJECT + "." + "id" + "." + "[mckhboc.com]servicingfacility";
	public static final String LOCATION_ITEM_NAME = PATIENT_SUBJECT + "." + "co" + "." + "[mckhboc.com]location";
	public static final String SETTER_ITEM_NAME = PATIENT_SUBJECT + "." + "id" + "." + "[mckhboc.com]setter";
	
	public String getSuffix();
	public String getSetterId();
	public String getPatientId();
	public String getMPI();
	public String getMRN();
	public String getName();
	public String getDateOfBirth();
	public String getSex();
	public String getRoomBed();
	public String getAccountNumber();
	public String getFacility();
	public String getVisitNumber();
	
	/**
	 * Setters take raw strings; PatientContext writes each one to the item its getter reads.
	 */
	public void setSuffix(String suffix);
	public void setPatientId(String s);
	public void setMPI(String s);
	public void setMRN(String s);
	public void setName(String s);
	public void setDateOfBirth(String s);
	public void setSex(String s);
	public void setRoomBed(String s);
	public void setAccountNumber(String s);
	public void setFacility(String s);

}
