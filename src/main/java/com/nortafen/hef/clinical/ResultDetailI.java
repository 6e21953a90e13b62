/*
 * Pairs a report with its result components and a pathology flag; the flag is a Boolean wrapper,
 * so it can also be null.
 */
package com.nortafen.hef.clinical;

import com.nortafen.hef.shared.ReportI;

public interface ResultDetailI {

    public ReportI getReport();
    public ResultComponentI[] getResultComponents();
    public Boolean getPathologyReportsAvailable();

    public void setReport(ReportI report);
    public void setResultComponents(ResultComponentI[] resultComponents);
    public void setPathologyReportsAvailable(Boolean pathology);
}
