package com.nortafen.hef.clinical;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.user.UserI;

import java.util.Collection;

/**
 * Service to handle patient Check5 results.
 * 
 */
public interface PatientResultsCheck5ServiceI extends ServiceI
{
   /** Name of the service. */
   public static final String SERVICE_NAME = "PatientResultsCheck5";

   /**
    * Returns Check 5 derived flowsheet result information available 
    * for a given patient.
    * <p/>
    * The information is returned for all components of a test result.
    * <p/>
    * If one needs to fetch information only for a few components of 
    * a test result, go to "getCheck5ListByComponentTypeCodes".
    * 
    * @param oUser            User.
    * @param oPatientContext  Patient context.
    * @param sTestCode        Test code.
    * @param sCurrentEncounterId The ID of the current encounter.
    * @param oOptions         Optional parameters for restricting the data returned.
    * 
    * @return The Check 5 derived flowsheet result information available 
    *         for the specified patient.
    * 
    * @throws ServiceException On error.
    */
   public Check5ComponentI [] getCheck5ListByTest(UserI oUser
         , PatientContextI oPatientContext
         , String sTestCode
         , String sCurrentEncounterId
         , Object oOptions [])
   throws ServiceException;
   
   /**
    * Returns Check 5 derived flowsheet result information available 
    * for a given patient.
    * <p/>
    * The information is returned for those components of a test result 
    * that needs to be retrieved.
    * <p/>
    * If one needs to fetch information for all components of a test result, 
    * go to "getCheck5ListByTest".
    * 
    * @param oUser            User.
    * @param oPatientContext  Patient context.
    * @param sTestCode        Test code.
    * @param sCurrentEncounterId The ID of the current encounter.
    * @param oComponentTypeCodes
    *                         A collection of component codes for which the Check5 info is
    *                         to be retrieved.
    * @param oOptions         Optional parameters for restricting the data returned.
    * 
    * @return The Check 5 derived flowsheet result information available 
    *         for the specified patient.
    * 
    * @throws ServiceException On error.
    */
   public Check5ComponentI [] getCheck5ListByComponentTypeCodes(UserI oUser
         , PatientContextI oPatientContext
         , String sTestCode
         , String sCurrentEncounterId
         , Collection oComponentTypeCodes
         , Object oOptions [])
   throws ServiceException;



}
