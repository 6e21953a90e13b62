/*
 * Declares a mutable bean contract for a clinical report header: patient, encounter and order
 * identifiers, the patient's name parts, a lookup-typed report type, and report, admission and
 * discharge times.
 */
package com.nortafen.hef.clinical;

import java.util.Date;

public interface ReportHeaderI {

    public String getPatientIdentifier();
    public String getEncounterIdentifier();
    public String getOrderIdentifier();
    public String getLastName();
    public String getFirstName();
    public String getMiddleName();
    public ReportTypeI getReportType();
    public Date getReportDateTime();
    public Date getAdmissionDateTime();
    public Date getDischargeDateTime();

    /**
     * Each setter mirrors one getter, so an implementation only has to hold these ten values.
     */
    public void setPatientIdentifier(String patId);
    public void setEncounterIdentifier(String encId);
    public void setOrderIdentifier(String orderId);
    public void setLastName(String lastName);
    public void setFirstName(String firstName);
    public void setMiddleName(String middleName);
    public void setReportType(ReportTypeI reportType);
    public void setReportDateTime(Date reportDateTime);
    public void setAdmissionDateTime(Date admissionDateTime);
    public void setDischargeDateTime(Date dischargeDateTime);
}
