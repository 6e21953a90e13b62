/*
 * Declares the patient service. It returns a facesheet report for a user and patient context, and
 * a station census as PatientI records.
 */
package com.nortafen.hef.patient;

import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.shared.ReportI;
import com.nortafen.hef.user.UserI;

public interface PatientServiceI
    extends ServiceI
{
    public static final String SERVICE_NAME = "Patient";
    
    public ReportI getFacesheet(UserI userInterface,
                                  PatientContextI patientContextInterface)
        throws ServiceException;
    	
	/**
	 * Location, type and station are passed as plain strings, and the result holds one entry per
	 * patient returned.
	 */
	public PatientI[] getStationCensus(UserI userInterface, 
										String location,
										String type,
										String station)
	  throws ServiceException;
	
	public Class getPatientEncounterClass();
    
}
