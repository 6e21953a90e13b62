/*
 * Declares a flat bean contract for one order result: patient, encounter and order identifiers,
 * department, priority, procedure, facility and doctor codes, a viewed flag, result level, order
 * status, and requested, test and order times.
 */
package com.nortafen.hef.clinical;

import java.util.Date;

public interface ResultI {

    public String getPatientIdentifier();
    public String getEncounterIdentifier();
    public String getOrderIdentifier();
    /**
     * External identifiers sit beside the local encounter and order identifiers, so one result can
     * carry both numberings.
     */
    public String getExternalEncounterIdentifier();
    public String getExternalOrderIdentifier();
    public Date   getRequestedDateTime();
    public String getDepartmentCode();
    public String getPriority();
    public String getProcedure();
    public String getFacilityCode();
    public String getDoctorCode();
    /**
     * Flag, level and status are plain strings, so no allowed values are enforced here.
     */
    public String getViewedFlag();
    public String getResultLevel();
    public Date   getTestDateTime();
    public Date   getOrderDateTime();
    public String getOrderStatus();

    public void setPatientIdentifier(String patId);
    public void setEncounterIdentifier(String encId);
    public void setOrderIdentifier(String orderId);
    public void setExternalEncounterIdentifier(String externalEncId);
    public void setExternalOrderIdentifier(String externalOrderId);
    public void setRequestedDateTime(Date requestedDateTime);
    public void setDepartmentCode(String departmentCode);
    public void setPriority(String priority);
    public void setProcedure(String procedure);
    public void setFacilityCode(String facilityCode);
    public void setDoctorCode(String doctorCode);
    public void setViewedFlag(String viewedFlag);
    public void setResultLevel(String resultLevel);
    public void setTestDateTime(Date testDateTime);
    public void setOrderDateTime(Date orderDateTime);
    public void setOrderStatus(String orderStatus);

}
