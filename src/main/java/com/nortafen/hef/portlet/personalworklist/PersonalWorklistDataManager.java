package com.nortafen.hef.portlet.personalworklist;

import java.util.ArrayList;

/** The Main Class Personal Worklist Data Manager used to get the access to do all the Operation using
 PersonalWorklistDataObject */ 
public class PersonalWorklistDataManager
{
	/**
	 * Holds the most recently created manager; getInstance overwrites it instead of reusing it.
	 */
	private static PersonalWorklistDataManager PDM_;

	private PersonalWorklistDataObject PDO_;

	/**
 	* constructor - private , called internally
 	*/
	private PersonalWorklistDataManager()
	{
		// Every manager wraps what PersonalWorklistDataObject.getInstance returns and adds only
		// method-level locking on top.
		PDO_ = PersonalWorklistDataObject.getInstance();
	}

	/**
 	* getInstance
 	* @return object of type PersonalWorklistDataManager
 	*/
	public static PersonalWorklistDataManager  getInstance(){
		// A new manager is built on every call. The synchronized methods therefore serialise only
		// callers that share one returned instance, not all callers.
		PDM_  = new PersonalWorklistDataManager();
		return PDM_;
	}

	/**
 	* getting Allowed Groups To View for the owner,allowedUser,and the ModuleId
 	* @return the List of Allowed Group to view
 	* @param string arguments
 	*/
	public synchronized ArrayList getAllowedGroupsToView(String owner,String allowedUser,String moduleID)
	{	
		// Reads delegate one-to-one to the data object, and its lists are returned as they come,
		// so a null or empty result passes straight through.
		return PDO_.getAllowedGroupsToView(owner,allowedUser,moduleID);
	}

	/**
 	* getting Allowed Users To View for the owner and the moduleID
 	* @return the List of Allowed Users to view
 	* @param string arguments
 	*/
	public synchronized ArrayList getAllowedUsersToView(String owner,String moduleID)
	{
		// Delegates to getAllowedOwnersToView; the owner list it returns is handed back under this
		// method's name.
		return PDO_.getAllowedOwnersToView(owner,moduleID);
	}

	/**
 	* Getting Allowed Users for the owner,ModuleId,and the groupId
 	* @return the list of Allowed Users
 	* @param string arguments
 	*/
	public synchronized ArrayList getAllowedUsers(String owner, String moduleID, String groupID)
	{
		return PDO_.getAllowedUsers(owner,moduleID,groupID);
	}

	/**
 	* Getting Groups for the the owner id and the moduleId
 	* @return the arraylist of group
 	* @param string arguments
 	*/	
	public synchronized ArrayList getGroups(String owner, String moduleID)
	{
		return PDO_.getGroups(owner,moduleID);
	}

	/**
 	* get the personal Worklist default object for the owner id and the ModuleID
 	* @param owner module id
 	* @return the personalworklist default object
 	*/
	public synchronized PersonalWorklistDefault getPersonalWorklistDefault(String owner, String moduleID)
	{
		return PDO_.getPersonalWorklistDefault(owner,moduleID);
	}

	/**
 	* Stores the PersonalWorklistDefault object for the owner and module id.
 	* @return none
 	*/
	public synchronized void setPersonalWorklistDefault(String owner, String moduleID, PersonalWorklistDefault PWD_)
	{	
		// Stored without validation; a null default goes to the data object as is.
		PDO_.setPersonalWorklistDefault(owner,moduleID,PWD_);
	}

	/**
 	* to add the data of a single patient using personalworklistdataobject
 	* @param personalWorklist 
 	* @return none
 	*/
	public synchronized void addPatientData(PersonalWorklistPatient PWP_)
	{	
		PDO_.addPatientData(PWP_);
	}

	/**
 	* to set allowed users for the owner id, module id and group id using personalworklistdataobject
 	* @param owner id , module id, groupcode and the list of allowed users
 	* @return none
 	*/
	public synchronized void setAllowedUsers(String owner, String moduleID, String groupID, ArrayList allowedUsers)
	{
		PDO_.setAllowedUsers(owner,moduleID,groupID,allowedUsers);
	}

	/**
 	* to add the data of several patients using personalworklistdataobject
 	* @param arraylist of personalworklistpatient
 	* @return none
 	*/
	public synchronized void addPatientData(ArrayList personalWorklistPatients)
	{
		// List overload; single patients go through the other addPatientData overload.
		PDO_.addPatientData(personalWorklistPatients);
	}

	/**
 	* to save patient info by executing the corresponding method in personalworklistdataobject
 	* this is single method
 	* @param personalworklistpatient
 	* @return none
 	*/
	public synchronized void savePatientData(PersonalWorklistPatient PWP_)
	{
		PDO_.savePatientData(PWP_);
	}

	/**
 	* to update the followup date of the patient using the corresponding method in personalworklistdataobject
 	* @param personalworklistpatient
 	*/
	public synchronized void updateFollowupDate(PersonalWorklistPatient PWP_)
	{
		PDO_.updateFollowUpDate(PWP_);
	}

	/**
 	* To add the patient notes for the patient using personalworklistdataobject
 	* @param Patient, patient notes , author
 	* @return none
 	*/
	public synchronized void addPatientNotes(PersonalWorklistPatient PWP_, String notes, String author)
	{
		PDO_.addPatientNotes(PWP_,notes,author);
	}

	/**
 	* to add the patient notes using personalworklistdataobject
 	* @param owner , groupcode, moduleID, encounterID, facility, notes author
 	* @return none
 	*/
	public synchronized void addPatientNotes(String owner, String group, String moduleId, String encounterId, String facility, String notes, String author)
	{
		// The data object gets the module id before the group, the reverse of this method's
		// parameter order, and its last argument is always null.
		PDO_.addPatientNotes(owner,moduleId,group,encounterId,facility,notes,author,null);
	}

	/**
 	* Method to delete the personalworklist patient
 	* @param personalworklistpatient
 	* @return none
 	*/
	public synchronized void deletePatientData(PersonalWorklistPatient personalWorklistPatient)
	{
		PDO_.deletePatientData(personalWorklistPatient);
	}

	/**
 	* To delete all the patient info for the userID , ModuleID, and Groupcode
 	* @param userid , moduleID and group code
 	* @return none
 	*/
	public synchronized void deleteAllPatientData(String userid,String moduleid,String groupcode)
	{
		PDO_.deleteAllPatientData(userid,moduleid,groupcode);
	}
	
	/**
 	* this method returns patient notes for the user id, moduleid ,group ID, encounterID and facility
 	* @param ownerid, moduleID , groupcode , encounterID , and facility
 	* @return the array list patient notes
 	*/
	public synchronized ArrayList getPatientNotes(String owner, String moduleID, String groupID,String encounterID, String facility)
	{
		return PDO_.getPatientNotes(owner,moduleID,groupID,encounterID,facility);
	}

	/**
 	* Getting the patient data for the owner id, module id and group id
 	* @param owner id , module id and groupcode
 	* @return the patient data as an array list
 	*/
	public synchronized ArrayList getPatientData(String owner, String moduleID, String groupID)
	{
		return PDO_.getPatientData(owner,moduleID,groupID);
	}

	/**
 	* Getting the patient data for the owner, module id, group id and followup date
 	* @param owner , moduleID , groupcode and followup date
 	* @return arraylist of patient data
 	*/
	public synchronized ArrayList getPatientData(String owner, String moduleID, String groupID, String followUpDate)
	{
		return PDO_.getPatientData(owner,moduleID,groupID,followUpDate);
	}

	/**
 	* Getting the patient data for the owner, module id, facility, patient id and encounter id
 	* @param owner,moduleid,facility,patientid and encounterid
 	* @return arraylist of patient data
 	*/
	public synchronized ArrayList getPatientData(String owner, String moduleID, String facility,String patientID, String encounterID)
	{
		return PDO_.getPatientData(owner,moduleID,facility,patientID,encounterID);
	}

	/** 
	 * This Method returns the Patient info based on the ownerid,groupID,patientID and EncounterID
     * Calls the method with the same signature in the PersonalworklistDataobject
     * @param String - Owner ID
     * @param String - ModuleID
     * @param String - GroupID
     * @param String - Facility
 	 * @param String - Patient ID
     * @param String - EncounterID
     * @return PersonalWorklistPatient - the patient object from the data object
     */
	public synchronized PersonalWorklistPatient getPersonalWorklistPatient(String owner, String moduleID, String groupID, String facility, String patientID, String encounterID)
	{
		return PDO_.getPersonalWorklistPatient(owner,moduleID, groupID, facility, patientID, encounterID);
	}

	/**
 	* to obtain the owner list and then update the worklist owners for the owner, display name and module id
 	* @param the owner, display name and the module id
 	* @return the owner list for the owner, display name and module id
 	*/
	public synchronized ArrayList getOnwerList(String owner, String displayName, String moduleID)
	{
		// The owner list is read before updatePWLOwners runs, so the returned list shows the
		// owners as they were before this call's update.
		ArrayList AR_ = PDO_.getOwnerList(owner,displayName,moduleID);
		PDO_.updatePWLOwners(owner,displayName,moduleID);
		return AR_;
	}

	/**
 	* to migrate the patient context data from the old bean id to the new bean id
 	* @param old bean id, new bean id
 	* @return the result returned by the data object
 	*/
	public synchronized String migratePatientContextData(String old_bean_id,String new_bean_id)
	{
		// The result string comes from the data object unchanged; this class does not interpret
		// it.
		return PDO_.migratePatientContextData(old_bean_id,new_bean_id);
	}

	/**
 	* to replace the old module ID with the new module ID
 	* @param Old module id new module id
 	* @return the result returned by the data object
 	*/
	public synchronized String updateModuleInfo(String omID,String nmID)
	{
		return PDO_.updateModuleInfo(omID,nmID);

	}

	/**
 	* To perform the migration of the patient context data
 	* no arguments and no return value
 	*/
	public synchronized void migratePatientContextData()
	{
		// Unlike the two-argument overload, this takes no ids and returns nothing.
		PDO_.migratePatientContextData();	
	}

	/**
 	* to migrate the personal worklist default data from the old bean id to the new bean id
 	* @param old bean ID and new bean ID
 	* @return the result returned by the data object
 	*/
	public synchronized String migratePersonalWorklistDefaultData(String old_bean_id,String new_bean_id)
	{
		return PDO_.migratePersonalWorklistDefaultData(old_bean_id,new_bean_id);	
	}

	/**
	 * Only defers to the superclass finalize and releases nothing of its own.
	 */
	public void finalize() throws Throwable
	{
		super.finalize();
	}

	/**
 	* Copies the access rights data of the old bean id to the new table for the module id
 	*/
	protected synchronized void convertAccessRightData(String old_bean_id, String moduleId)
	{
		// Protected, so only this package or subclasses can start the copy of access rights data.
		PDO_.dumpAccessRightsDatatoNewTable(old_bean_id,moduleId);
	}
	
	/**
 	* Changes the personal worklist date format from the old format to the new format
 	* @param odfmt,ndfmt
 	*/
	protected synchronized void updatePersonalWorklistDateFormat(String odfmt, String ndfmt)
	{
		// Also protected; the format strings go to the data object unchecked.
		PDO_.updatePersonalWorklistDateFormat(odfmt,ndfmt);
	}

}
