package com.nortafen.hef.clinical;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.shared.ReportI;
import com.nortafen.hef.user.UserI;

/**
 * Service to handle patient active and discontinued medications
 * information.
 * 
 */
public interface PatientMedicationsServiceI extends ServiceI
{
   /** Name of the service. */
   public static final String SERVICE_NAME = "PatientMedications";
   
   /**
    * Returns medications report for a given patient.
    * 
    * @param oUser           the User.
    * @param oPatientContext the PatientContext.
    * @param iBackNumMonths the number of months to go back to search medications.
    * 
    * @return Report for the given patient.
    * 
    * @throws ServiceException On error.
    */
   public ReportI getMedicationReport(UserI oUser, PatientContextI oPatientContext
                                        , int iBackNumMonths)
         throws ServiceException;

}
