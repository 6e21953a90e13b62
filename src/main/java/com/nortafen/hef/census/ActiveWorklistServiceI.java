package com.nortafen.hef.census;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.patient.PatientI;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.user.UserI;

import java.util.List;

/**
 * Service to handle active worklist related operations.
 * 
 */
public interface ActiveWorklistServiceI extends ServiceI
{
   /** Name of the service. */
   public static final String SERVICE_NAME = "ActiveWorklist";

   /**
    * Returns final census type information.
    * 
    * @param oUser     User.
    * @param sFacility Current facility.
    * 
    * @return Final census types.
    * 
    * @throws ServiceException On error.
    */
   public CensusTypeInformationI[] getCensusTypeInformation(
         UserI oUser, String sFacility) throws ServiceException;

   /**
    * Returns patient encounters on the the active worklist for a user.
    * 
    * @param oUser     User.
    * @param sFacility Current facility.
    * @param sPhysician Physician ID or null.
    * @return Patient encounters.
    * 
    * @throws ServiceException On error.
    */
   public PatientEncounterI[] getActiveWorklist(UserI oUser
         , String sFacility
         , String sPhysician) throws ServiceException;

   /**
    * Adds patient encounter to the active worklist for a user.
    * 
    * @param oUser    User.
    * @param oContext Patient context.
    * 
    * @throws ServiceException On error.
    */
   public void addToActiveWorklist(UserI oUser
         , PatientContextI oContext) throws ServiceException;

   /**
    * Removes patient encounter from the active worklist for a user.
    * 
    * @param oUser    User.
    * @param oContext Patient context.
    * 
    * @throws ServiceException On error.
    */
   public void removeFromActiveWorklist(UserI oUser
         , PatientContextI oContext) throws ServiceException;

   /**
    * Returns the list of  phycisian associated with the user for the active worklist
    * 
    * @param oUser    User.
    */
   public List getPhysiciansForActiveWorklist(UserI oUser) throws ServiceException;
   /**
    * Returns the patient encounter class.
    * 
    */
   public Class getPatientEncounterClass() throws ServiceException;
   
   
   
   /**
    * Sets the list of patient physicians for the active worklist of a user
    * 
    * @param  oUser Current user.
    * @param  physicians List of physicians associated with the user for active worklist.
    */
   public void setPhysiciansForActiveWorklist(UserI oUser, List physicians) throws ServiceException;
  
   
   /**
    * Returns patient encounters on the the active worklist for a user from CMT.
    * 
    * @param oUser     User.
    * @param sFacility Current facility.
    * @param sPhysician Physician ID or null.
    * @return Patient encounters.
    * 
    * @throws ServiceException On error.
    */

   public PatientI[] getQuickActiveWorklist(UserI oUser
         , String sFacility
         , String sPhysician) throws ServiceException;
   
}
