package com.nortafen.hef.clinical;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.user.UserI;

import java.util.Date;

/**
 * Service to handle patient transcription.
 * 
 * 
 */
public interface PatientTranscriptionServiceI extends ServiceI
{
   /** Name of the service. */
   public static final String SERVICE_NAME = "PatientTranscription";
   
   /**
    * Returns transcription report list using category and 
    * start and end dates for a given patient.
    * 
    * @param oUser the User.
    * @param oPatientContext the PatientContext.
    * @param sCategory the category used to retrieve reports header.
    * @param sFromDate the from date to retrieve reports header.
    * @param sToDate   the end date to retrieve reports header.
    * 
    * @return report headers.
    * 
    * @throws ServiceException On error.
    */
   public ReportHeaderI [] getTranscriptionReportList(UserI oUser
         , PatientContextI oPatientContext, String sCategory
         , Date sFromDate, Date sToDate)
   throws ServiceException;
   
   /**
    * Returns transcription reports for a given patient.
    * 
    * @param oUser           the User.
    * @param oPatientContext the PatientContext.
    * @param oReportIdArray  an array of report identifier.
    * 
    * @return Transcription reports.
    * 
    * @throws ServiceException On error.
    */
   public TranscriptionReportI [] getTranscriptionReports(UserI oUser
         , PatientContextI oPatientContext, String [] oReportIdArray)
   throws ServiceException;
   
   /**
    * Returns query types available for selection for
    * transcription reports.
    * 
    * @return Transcription query types.
    *
    * @throws ServiceException On error.
    */
   public TranscrQueryTypeI [] getTranscrQueryTypes()
   throws ServiceException;

   /**
    * Returns query setting to query transcription reports.
    * 
    * @return the query setting to query transcription reports. 
    * 
    * @throws ServiceException On error.
    */
   public String getTranscrReptQuerySetting() throws ServiceException;
   
   /**
    * Returns transcription report header column names for display.
    * 
    * @param sRDV an RDV.
    * @return transcription report header column names for display.
    *
    * @throws ServiceException On error.
    */
   public String [] getTranscrReptHdrDisplayColumnNames(String sRDV)
   throws ServiceException;
}
