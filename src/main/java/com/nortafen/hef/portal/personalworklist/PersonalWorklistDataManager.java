/*
 * Gives synchronized access to personal worklist data: access rights by owner, module and group,
 * per-owner defaults, patient records and notes, owner lists, and migrations between bean ids.
 * Each data method delegates to the PersonalWorklistDataObject held in PDO_ and returns its result
 * unchanged. The exception is getOnwerList, which chains a read and an update. The synchronized
 * methods lock on the manager instance, so calls through one instance run one at a time.
 */
package com.nortafen.hef.portal.personalworklist;

import java.util.ArrayList;

public class PersonalWorklistDataManager {
  private static PersonalWorklistDataManager PDM_;
  private PersonalWorklistDataObject PDO_;

  private PersonalWorklistDataManager() {
    // The data object comes from PersonalWorklistDataObject.getInstance() at construction, and
    // every delegating method uses this same reference.
    this.PDO_ = PersonalWorklistDataObject.getInstance();
  }
  public static PersonalWorklistDataManager getInstance() {
    // Each call builds a new manager and stores it in PDM_ before returning it.
    PDM_ = new PersonalWorklistDataManager();
    return PDM_;
  }

  public synchronized ArrayList getAllowedGroupsToView(String owner, String allowedUser, String moduleID) {
    return this.PDO_.getAllowedGroupsToView(owner, allowedUser, moduleID);
  }
 
  public synchronized ArrayList getAllowedUsersToView(String owner, String moduleID) {
    // Forwards to the data object's getAllowedOwnersToView with the same owner and module.
    return this.PDO_.getAllowedOwnersToView(owner, moduleID);
  }
  
  public synchronized ArrayList getAllowedUsers(String owner, String moduleID, String group) {
    return this.PDO_.getAllowedUsers(owner, moduleID, group);
  }
  
  public synchronized ArrayList getGroups(String owner, String moduleID) {
    return this.PDO_.getGroups(owner, moduleID);
  }

  public synchronized PersonalWorklistDefault getPersonalWorklistDefault(String owner, String moduleID) {
    return this.PDO_.getPersonalWorklistDefault(owner, moduleID);
  }

  public synchronized void setPersonalWorklistDefault(String owner, String moduleID, PersonalWorklistDefault pwd) {
	    this.PDO_.setPersonalWorklistDefault(owner, moduleID, pwd);
	  }

  public synchronized void addPatientData(PersonalWorklistPatient PWP_) {
    this.PDO_.addPatientData(PWP_);
  }
  
  public synchronized void setAllowedUsers(String owner, String moduleID, String group, ArrayList allowedUsers) {
	    this.PDO_.setAllowedUsers(owner, moduleID, group, allowedUsers);
	  }

  /**
   * List overload of addPatientData, chosen at compile time by the ArrayList argument type; the
   * single-patient form takes a PersonalWorklistPatient.
   */
  public synchronized void addPatientData(ArrayList PWPs_) {
    this.PDO_.addPatientData(PWPs_);
  }

  public synchronized void savePatientData(PersonalWorklistPatient PWP_) {
    this.PDO_.savePatientData(PWP_);
  }

  public synchronized void updateFollowupDate(PersonalWorklistPatient PWP_) {
    this.PDO_.updateFollowUpDate(PWP_);
  }
  

  public synchronized void addPatientNotes(PersonalWorklistPatient personalWorklistPatient, String patientNotes, String authorLogin) {
    this.PDO_.addPatientNotes(personalWorklistPatient, patientNotes, authorLogin);
  }
  
  public synchronized void addPatientNotes(String owner, String group, String moduleId, String encounterId, String facilityId, String patientNotes, String authorLogin) 
  {  
	  // The arguments are reordered so moduleId comes before group, matching the data object's
	  // parameter order. The trailing null fills its last parameter, which this overload does not
	  // take from the caller.
	  this.PDO_.addPatientNotes(owner, moduleId, group, encounterId, facilityId, patientNotes, authorLogin, null);
  }
  

  public synchronized void deletePatientData(PersonalWorklistPatient PWP_) {
    this.PDO_.deletePatientData(PWP_);
  }
  
  public synchronized void deleteAllPatientData(String user_id, String module_id, String group_code) {
    this.PDO_.deleteAllPatientData(user_id, module_id, group_code);
  }

  public synchronized ArrayList getPatientNotes(String owner, String moduleID, String groupId, String encounterId, String facilityId) 
  {
    return this.PDO_.getPatientNotes(owner, moduleID, groupId, encounterId, facilityId);
  }
  public synchronized ArrayList getPatientData(String owner, String moduleID, String group) {
    return this.PDO_.getPatientData(owner, moduleID, group);
  }
  
  /**
   * The extra followupDate argument narrows the result of the three-argument form.
   */
  public synchronized ArrayList getPatientData(String owner, String moduleID, String group, String followupDate) {
    return this.PDO_.getPatientData(owner, moduleID, group, followupDate);
  }

  /**
   * With five arguments, this form looks up records by facilityId, mrn and encounterId instead of
   * by group.
   */
  public synchronized ArrayList getPatientData(String owner, String moduleID, String facilityId, String mrn, String encounterId) {
	    return this.PDO_.getPatientData(owner, moduleID, facilityId, mrn, encounterId);
	  }
  
/**
 * Combines group with facility, MRN and encounter to return a single patient object rather than a
 * list.
 */
public synchronized PersonalWorklistPatient getPersonalWorklistPatient(String owner, String moduleID, String group, String facilityId, String mrn, String encounterId) {
	    return this.PDO_.getPersonalWorklistPatient(owner, moduleID, group, facilityId, mrn, encounterId);
	  }
  
  public synchronized ArrayList getOnwerList(String owner, String displayName, String moduleID) {
    // The list is read before the owners are updated, so the caller gets the owner list as it
    // stood before updatePWLOwners ran for this owner and display name.
    ArrayList ar_ = this.PDO_.getOwnerList(owner,displayName, moduleID);
    this.PDO_.updatePWLOwners(owner,displayName, moduleID);
    return ar_;

  }
    
  public synchronized String migratePatientContextData(String oldBeanId, String newBeanId) {
	    return this.PDO_.migratePatientContextData(oldBeanId, newBeanId);
	  }
  
  public synchronized String migratePersonalWorklistDefaultData(String oldBeanId, String newBeanId) {
	    return this.PDO_.migratePersonalWorklistDefaultData(oldBeanId, newBeanId);
	  }
  
  public void finalize() throws Throwable {
    super.finalize();
  }
  
  /**
   * Protected, so only code in this package or a subclass can call it; the lock on the manager
   * still applies.
   */
  protected synchronized void convertAccessRightData() {
    this.PDO_.dumpAccessRightsDatatoNewTable();
  }
  /**
   * Passes the old and new date format strings through unchanged.
   */
  protected synchronized void updatePersonalWorklistDateFormat(String oldDateFormat, String newDateFormat) {
    this.PDO_.updatePersonalWorklistDateFormat(oldDateFormat, newDateFormat);
  }
  
}
