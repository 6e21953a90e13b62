/*
 * Declares a stateful, paged patient search. doPatientSearch takes the user and criteria. After
 * that, hasNext and hasPrevious report whether more pages exist, and getNext and getPrevious
 * return PatientI arrays.
 */
package com.nortafen.hef.patient;

import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.user.UserI;

public interface PatientSearchServiceI
extends ServiceI
{
	public static final String SERVICE_NAME = "PatientSearch";

	public void doPatientSearch(UserI userInterface, PatientSearchCriteriaI patientSearchCriteria)
	throws ServiceException;

	public boolean hasNext()
	throws ServiceException;

	public boolean hasPrevious()
	throws ServiceException;

	public PatientI[] getNext()
	throws ServiceException;

	public PatientI[] getPrevious()
	throws ServiceException;

	public Class getPatientClass();
}
