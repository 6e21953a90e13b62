/*
 * Formats one stored metrics report as a row of display attributes: start and end times derived
 * from the report id and duration in hours, with the current report's end shown as "Current" and
 * its duration as "--".
 */
package com.ixrotia.portalbeans.beans.metricsbean;

import com.ixrotia.metrics.agent.MetricsAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportPeriod
{

    public ReportPeriod(int reportId, int duration)
    {
        reportid = reportId;
        this.duration = duration;
        // report ids and durations are counted in hours
        Date startDate = new Date(3600000L * (long)reportId);
        Date endDate = new Date(startDate.getTime() + 3600000L * (long)duration);
        // The shared SimpleDateFormat is not thread-safe, so both format calls hold its lock.
        synchronized(formatter)
        {
            start = formatter.format(startDate);
            end = formatter.format(endDate);
        }
        if(MetricsAgent.getInstance().getReportId() == reportid)
            end = "Current";
    }

    /**
     * Returns null for any name other than the four listed in getAttributeNames; a finished 3-hour
     * report gives Duration "3 hrs.".
     */
    public String getAttribute(String attribute)
    {
        if("Start".equals(attribute))
            return start;
        if("End".equals(attribute))
            return end;
        if("ReportId".equals(attribute))
            return String.valueOf(reportid);
        if("Duration".equals(attribute))
        {
            // The current-report check runs on each call, so a period built while current shows a
            // real duration once the agent moves on, although end stays "Current".
            if(MetricsAgent.getInstance().getReportId() == reportid)
                return "--";
            else
                return (new StringBuffer()).append(String.valueOf(duration)).append(" hrs.").toString();
        } else
        {
            return null;
        }
    }

    public int getReportId()
    {
        return reportid;
    }

    /**
     * A new array on each call, in column order Start, End, ReportId, Duration.
     */
    public String[] getAttributeNames()
    {
        String names[] = new String[4];
        names[0] = "Start";
        names[1] = "End";
        names[2] = "ReportId";
        names[3] = "Duration";
        return names;
    }

    private static final String START = "Start";
    private static final String END = "End";
    private static final String REPORTID = "ReportId";
    private static final String DURATION = "Duration";
    private static final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm");
    private static final String NOT_APPLICABLE = "--";
    private int reportid;
    private String start;
    private String end;
    private int duration;

}
