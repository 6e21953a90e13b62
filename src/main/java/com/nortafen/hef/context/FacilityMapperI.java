/*
 * Translates a patient context's facility between local and reference-lab names, in either
 * direction.
 */
package com.nortafen.hef.context;

import com.nortafen.hef.patient.PatientContextI;

public interface FacilityMapperI {

    public String getMyFacility(PatientContextI pc);
    public String getReferenceFacility(PatientContextI pc);

}
