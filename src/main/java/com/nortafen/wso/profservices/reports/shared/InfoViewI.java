/*
 * Declares what a report display view must supply. This covers its start and end dates, show
 * flags, and default values for each begin and end time component. It also covers selection
 * markers, setters and option lists for the minute, hour, date, month and year pickers, plus a
 * formatted time range, bean creation and month names.
 */
package com.nortafen.wso.profservices.reports.shared;

import java.util.Date;

public interface InfoViewI {
    public Date getStartDate();

    public Date getEndDate();

    public String getShowSpread();

    public boolean getSpread();

    public String getShowGraph();

    public boolean getGraph();

    public String getShowAll();

    public boolean getAll();

    /**
     * These return boolean here but String in EditViewI, so no single class can implement both
     * interfaces.
     */
    public boolean getShowApplet();

    public boolean getShowDrawing();

    /**
     * Defaults for the ten begin and end components are boxed Integers, one per minute, hour,
     * date, month and year.
     */
    public Integer getDefaultBegMinute();

    public Integer getDefaultBegHour();

    public Integer getDefaultBegDate();

    public Integer getDefaultBegMonth();

    public Integer getDefaultBegYear();

    public Integer getDefaultEndMinute();

    public Integer getDefaultEndHour();

    public Integer getDefaultEndDate();

    public Integer getDefaultEndMonth();

    public Integer getDefaultEndYear();

    /**
     * Each of the ten components has a matching getSelected, set and Option method, in the same
     * order.
     */
    public String getSelectedBegMinute(int i);

    public String getSelectedBegHour(int i);

    public String getSelectedBegDate(int i);

    public String getSelectedBegMonth(int i);

    public String getSelectedBegYear(int i);

    public String getSelectedEndMinute(int i);

    public String getSelectedEndHour(int i);

    public String getSelectedEndDate(int i);

    public String getSelectedEndMonth(int i);

    public String getSelectedEndYear(int i);

    public void setBegMinute(int def);

    public void setBegHour(int def);

    public void setBegDate(int def);

    public void setBegMonth(int def);

    public void setBegYear(int def);

    public void setEndMinute(int def);

    public void setEndHour(int def);

    public void setEndDate(int def);

    public void setEndMonth(int def);

    public void setEndYear(int def);

    public String getBegMinuteOption(String text);

    public String getBegHourOption(String text);

    public String getBegDateOption(String text);

    public String getBegMonthOption(String text);

    public String getBegYearOption(String text);

    public String getEndMinuteOption(String text);

    public String getEndHourOption(String text);

    public String getEndDateOption(String text);

    public String getEndMonthOption(String text);

    public String getEndYearOption(String text);

    public String getTimeRange(String format);

    /**
     * Loads the data the view displays; PerformanceInfoView has a method of the same name without
     * implementing this interface.
     */
    public void createBeans();

    public String getMonthString(int i);
}
