package com.nortafen.hef.portal;

import com.nortafen.hef.patient.PatientContextI;

import java.io.Serializable;
import java.util.Date;

/**
 * Contract for a patient record passed between portal modules. It extends Serializable, so every
 * implementation's fields, including the PatientContextI it holds, must be serializable or marked
 * transient, otherwise writing the object fails. No method here promises a non-null result. The
 * record's own date (getDate/setDate on HPPPatient) is not part of this contract, so callers
 * holding only the interface cannot read or set it.
 */
public interface HPPPatientI extends Serializable {


/**
 * Returns string representation of object.
 * 
 * @return string object's string representation. 
 */
   public  String toString();


/**
 * Returns owner of the object.
 * 
 * @return String owner of the object. 
 */
   public  String getOwner();

/**
 * Returns module's id object going to.
 * 
 * @return String patient's module ID. 
 */
   public  String getModuleID();

/**
 * Returns patient first name.
 * 
 * @return String patient's first name. 
 */
   public  String getFirstName();

/**
 * Returns patient middlename.
 * 
 * @return String patient's middlename. 
 */
   public  String getMiddleName();

/**
 * Returns patient lastname.
 * 
 * @return String patient's lastname. 
 */
   public  String getLastName();

/**
 * Returns patient name.
 * 
 * @return String patient's name.
 */
   public  String getPatientName();

/**
 * Returns Patient's encounter ID.
 * 
 * @return String Patient's encounter ID. 
 */
   public  String getEncounterID();

/**
 * Returns patient ID.
 * 
 * @return String patient's ID. 
 */
   public  String getPatientID();

/**
 * Returns Patient birth date.
 * 
 * @return Date Patient birth date. 
 */
   public  Date getPatientDOB();

/**
 * Returns Patient's facility.
 * 
 * @return String Patient's facility. 
 */
   public  String getFacility();

/**
 * Returns patient MRN.
 * 
 * @return String patient MRN. 
 */
   public  String getMRN();

/**
 * Returns patient context .
 * 
 * @return PatientContextI patient context. 
 */
   public  PatientContextI getContextData();

/**
 * Returns HPP Group id
 * 
 * @return String HPP Group id. 
 */
   public  String getGroupID();

/**
 * Sets the patient's owner.
 * 
 * @param owner String patient's owner.
 */
   public  void setOwner( String owner );

/**
 * Sets the next module's id for patient.
 * 
 * @param moduleID String patient's ModuleID. 
 */
   public  void setModuleID( String moduleID );

/**
 * Sets the patient's first name.
 * 
 * @param firstName String patient's first name. 
 */
   public  void setFirstName( String firstName );

/**
 * Sets the patient's  middle name.
 * 
 * @param middleName String patient's middle name. 
 */
   public  void setMiddleName( String middleName );

/**
 * Sets the patient's  last name.
 * 
 * @param lastName String patient's last name.
 */
   public  void setLastName( String lastName );

/**
 * Sets the patient's  name.
 * 
 * @param  patientName String patient's  name. 
 */
   public  void setPatientName( String patientName );

/**
 * Sets the patient's  encounter ID
 * 
 * @param encounterID String patient's  encounter ID. 
 */
   public  void setEncounterID( String encounterID );

/**
 * Sets the patient's  ID
 * 
 * @param patientID String patient's  ID. 
 */
   public  void setPatientID( String patientID );

/**
 * Sets the patient's  DOB
 * 
 * @param patientDOB Date patient's  date of birth. 
 */
   public  void setPatientDOB( Date patientDOB );

/**
 * Sets the Patient's facility.
 * 
 * @param facility String Patient's facility. 
 */
   public  void setFacility( String facility );

/**
 * Sets the Patient's MRN.
 * 
 * @param mrn String Patient's MRN. 
 */
   public  void setMRN( String mrn );

/*** 
 * Saves patient context.
 * 
 * @param contextData PatientContext object. 
 */
   public  void setContextData( PatientContextI contextData );

/**
 * Saves HPP group id.
 * 
 * @param groupID the id of HPP Group 
 */
  public  void setGroupID( String groupID );

}
