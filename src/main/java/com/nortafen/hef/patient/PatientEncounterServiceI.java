package com.nortafen.hef.patient;

import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.user.UserI;

public interface PatientEncounterServiceI
extends ServiceI
{
   public static final String SERVICE_NAME = "PatientEncounter";
    
   public PatientEncounterI getPatientEncounter(UserI userInterface, PatientContextI patientContextInterface)
   throws ServiceException;
    
   /**
    * Returns data for active patients filtered by the given loc and type strings, with the
    * activeOnly flag passed through to the implementation.
    */
   public ActivePatientDataI[] getActivePatientsData(
         UserI userInterface, String loc, String type, boolean activeOnly)
      throws ServiceException;

   /**
    * Returns encounter identifiers as plain strings for the given patient context.
    */
   public String[] getEncounterIdentifiers(UserI user, PatientContextI patientContext)
      throws ServiceException;
    
    /**
     * Gets patient encounter data for a patient or set of patients.
     */
   public PatientEncounterI[] getPatientEncounters(
         UserI userInterface,
         String[] encounterIdentifiers, String[] encounteridentfierTypes)
      throws ServiceException;

   public PatientEncounterI[] getPatientEncounters(
         UserI user,
         PatientContextI patientContext)
      throws ServiceException;

   public PatientEncounterI[] getPatientEncounters(
         UserI user,
         PatientContextI[] patientContexts)
      throws ServiceException;

   /**
    * Exposes the concrete class used for encounter results through a raw Class.
    */
   public Class getPatientEncounterClass()
      throws ServiceException;

}
