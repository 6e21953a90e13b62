/*
 * The service contract for turning context data into patient contexts and mapping a pending
 * patient into this system, exposing the facility mapper it uses.
 */
package com.nortafen.hef.context;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.service.ServiceI;

public interface ContextServiceI extends ServiceI {

	public static final String SERVICE_NAME = "Context";

	public PatientContextI getPatientContext(ContextDataI cd) throws ContextException;
    public PatientContextI mapPatient(PatientContextI pendingPatient) throws ContextException;
    public FacilityMapperI getFacilityMapper();

}
