package com.nortafen.hef.census;

import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.shared.ReportI;
import com.nortafen.hef.user.UserI;

/**
 * Interface for walk order report service.
 * 
 */
public interface WalkOrderReportServiceI extends ServiceI
{
   /** Name of the service. */
   public static final String SERVICE_NAME = "WalkOrderReport";

   /**
    * Retrieves the walk order report.
    * 
    * @param oUser           User.
    * @param sFacility       Current facility.
    * @param sWalkOrderType  Walk order report type code.
    * @param sPatientType    Optional walk order patient type code
    *                        or <code>null<code>.
    *                        
    * @return Walk order report.
    * 
    * @throws ServiceException On error.
    */
   public ReportI getWalkOrderReport(UserI oUser, String sFacility
         , String sWalkOrderType
         , String sPatientType)
         throws ServiceException;

   /**
    * Returns the list of allowed walk order patient types.
    * 
    * @param oUser     User.
    * @param sFacility Facility.
    * 
    * @return List of available walk order patient types.
    * 
    * @throws ServiceException On error
    */
   public WalkOrderPatientTypeI [] getWalkOrderPatientTypes(UserI oUser
         , String sFacility) throws ServiceException;

   /**
    * Returns the list of allowed walk order report types.
    * 
    * @param oUser     User.
    * @param sFacility Facility.
    * 
    * @return List of available walk order report types.
    * 
    * @throws ServiceException On error
    */
   public WalkOrderReportTypeI [] getWalkOrderReportTypes(UserI oUser
         , String sFacility) throws ServiceException;
}
