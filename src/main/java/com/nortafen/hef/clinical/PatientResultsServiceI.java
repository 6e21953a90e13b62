package com.nortafen.hef.clinical;

import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.shared.ReportI;
import com.nortafen.hef.user.UserI;

/**
 * Service to handle patient results.
 * 
 * 
 */
public interface PatientResultsServiceI extends ServiceI
{
   /** Name of the service. */
   public static final String SERVICE_NAME = "PatientResults";
   
   
   /**
    * Returns results details for a given encounter results.
    * 
    * @param oUser           the User.
    * @param sFacility       the Facility name code.
    * @param oResults        result identifiers.
    * 
    * @return Result details for the given result identifiers.
    * 
    * @throws ServiceException On error.
    */
   public ResultDetailI [] getResultsDetails(UserI oUser, String sFacility
         , ResultI[] oResults) throws ServiceException;
   
   /**
    * Returns pathology list reports for a given encounter.
    * 
    * @param oUser           the User.
    * @param sFacility       the Facility name code.
    * @param oResultId        result identifiers.
    * 
    * @return Pathology report details for the given result identifiers.
    * 
    * @throws ServiceException On error.
    */
   public ReportI [] getPathologyReports(UserI oUser, String sFacility
         , ResultI [] oResultId) throws ServiceException;

   
}
