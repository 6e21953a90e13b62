/*
 * Ties a shared report to the patient, encounter and order identifiers it belongs to, each with a
 * matching setter.
 */
package com.nortafen.hef.clinical;

import com.nortafen.hef.shared.ReportI;

public interface TranscriptionReportI {

    public String getPatientIdentifier();
    public String getEncounterIdentifier();
    public String getOrderIdentifier();
    public ReportI getReport();

    public void setPatientIdentifier(String patId);
    public void setEncounterIdentifier(String encId);
    public void setOrderIdentifier(String orderId);
    public void setReport(ReportI report);
}
