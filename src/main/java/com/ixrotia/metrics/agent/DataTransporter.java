/*
 * Builds metrics reports with Reporter and persists each one through MetricsDBAgent under the same
 * report id. The no-argument transport covers every historical log report id, the overload covers
 * one id, and main runs the full pass.
 */
package com.ixrotia.metrics.agent;

import com.ixrotia.metrics.data.MetricsReport;

import java.util.Iterator;
import java.util.List;

/**
 * DataTransporter builds metrics reports and persists them through MetricsDBAgent
 */
public class DataTransporter {

    protected static void transport() {
        List reportIds = MetricsDBAgent.getHistoricalLogReportIds();
        Iterator it = reportIds.iterator();

        while (it.hasNext()) {
            // The raw list must hold Integer elements, or this cast throws ClassCastException and
            // ends the pass.
            int reportId = ((Integer)it.next()).intValue();
            MetricsDBAgent.persistMetricsReport(Reporter.getMetricsReport(reportId), reportId);

        }
    }

    protected static void transport(int reportId) {
        MetricsReport report = Reporter.getMetricsReport(reportId);

        MetricsDBAgent.persistMetricsReport(report, reportId);
    }

    public static void main(String[] args) {
        transport();
    }
}
