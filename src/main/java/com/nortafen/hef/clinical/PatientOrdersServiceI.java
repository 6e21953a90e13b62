package com.nortafen.hef.clinical;

import com.nortafen.hef.organization.DepartmentI;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.user.UserI;

/**
 * Service to handle patient orders information.
 * 
 * 
 */
public interface PatientOrdersServiceI extends ServiceI
{
   /** Name of the service. */
   public static final String SERVICE_NAME = "PatientOrders";
   
   /**
    * Returns ordering departments available for a given patient.
    * 
    * @param oUser           User.
    * @param oPatientContext Patient context.
    * 
    * @return List of ordering departments.
    * 
    * @throws ServiceException On error.
    */
   public DepartmentI [] getOrderDepartments(UserI oUser, PatientContextI oPatientContext)
   throws ServiceException;
   
   /**
    * Returns resulting departments available for a given patient.
    * 
    * @param oUser           User.
    * @param oPatientContext Patient context.
    * 
    * @return List of resulting departments.
    * 
    * @throws ServiceException On error.
    */
   public DepartmentI [] getResultDepartments(UserI oUser, PatientContextI oPatientContext)
   throws ServiceException;
   
   /**
    * Returns list of orders based on the department and months back.
    * 
    * @param oUser           User.
    * @param oPatientContext Patient context.
    * @param sOrderType Order department code.
    * @param iNumMonthsBack Months back to search for orders.
    * @param sEncounterNumber Encounter number. 
    * 
    * @return List of orders for the department.
    * 
    * @throws ServiceException On error.
    */
   public OrderI [] getPatientOrders(UserI oUser, PatientContextI oPatientContext
                                                            , String sOrderType
                                                            , int iNumMonthsBack
                                                            , String sEncounterNumber)
   throws ServiceException;
   
   /**
    * Returns list of orders based on the department and months back.
    * 
    * @param oUser           User.
    * @param oPatientContext Patient context.
    * @param sResultDepartment Result department code.
    * @param iNumMonthsBack Months back to search for orders.
    * 
    * @return List of results for the result department.
    * 
    * @throws ServiceException On error.
    */
   public ResultI [] getResultedOrders(UserI oUser, PatientContextI oPatientContext, String sResultDepartment
         , int iNumMonthsBack) throws ServiceException;
}
