package com.nortafen.wso.profservices.reports.summary.data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the time slot a summary row belongs to. A date of zero or less marks a monthly slot, and a
 * negative hour means there is no hour part. getTime and getDateString both depend on these two
 * rules.
 */
public class SummaryBaseBean implements SummaryBeanI {
    private int hour;
    private int date;
    private int month;
    private int year;

    protected PropertyChangeSupport propertySupport;
    public SummaryBaseBean() {
        super();
        propertySupport = new PropertyChangeSupport(this);
    }
    /**
     * Getter for property hour.
     * @return Value of property hour.
     */
    public int getHour() {
        return this.hour;
    }
    /**
     * Setter for property hour.
     * @param hour New value of property hour.
     */
    public void setHour(int hour) {
        // PropertyChangeSupport fires only when the old and new values differ, so setting the same
        // hour again notifies no one.
        int oldHour = this.hour;
        this.hour = hour;
        propertySupport.firePropertyChange(SummaryBeanI.PROP_HOUR, oldHour, this.hour);
    }
    /**
     * Getter for property date.
     * @return Value of property date.
     */
    public int getDate() {
        return this.date;
    }
    /**
     * Setter for property date.
     * @param date New value of property date.
     */
    public void setDate(int date) {
        int oldDate = this.date;
        this.date = date;
        propertySupport.firePropertyChange(SummaryBeanI.PROP_DATE, oldDate, this.date);
    }
    /**
     * Getter for property month.
     * @return Value of property month.
     */
    public int getMonth() {
        return this.month;
    }
    /**
     * Setter for property month.
     * @param month New value of property month.
     */
    public void setMonth(int month) {
        int oldMonth = this.month;
        this.month = month;
        propertySupport.firePropertyChange(SummaryBeanI.PROP_MONTH, oldMonth, this.month);
    }
    /**
     * Getter for property year.
     * @return Value of property year.
     */
    public int getYear() {
        return this.year;
    }
    /**
     * Setter for property year.
     * @param year New value of property year.
     */
    public void setYear(int year) {
        int oldYear = this.year;
        this.year = year;
        propertySupport.firePropertyChange(SummaryBeanI.PROP_YEAR, oldYear, this.year);
    }
    /**
     * Builds a digit string and a matching pattern, then parses it. For example, month 3, date 7,
     * year 2004 and hour 5 give "03072004 05", parsed with "MMddyyyy HH". If parsing fails, the
     * message is printed and an IllegalStateException is thrown.
     */
    public java.util.Date getTime() {
        String format = "MMyyyy";
        StringBuffer dateStr = new StringBuffer();
        if (this.month > 9) dateStr.append(this.month);
        // SimpleDateFormat requires two digit month
        else if (this.month > 0) dateStr.append("0" + this.month);

        if (this.date > 9) dateStr.append(this.date);
        // SimpleDateFormat requires two digit date
        else if (this.date > 0) dateStr.append("0" + this.date);

        dateStr.append(this.year);

        // Hour zero is a real hour and is padded to " 00"; only a negative hour is left out.
        if (this.hour > 9) dateStr.append(" " + this.hour);
        else if (this.hour >= 0) dateStr.append(" 0" + this.hour);
        // The pattern must match the pieces appended above; changing one rule without the other
        // makes the parse misread fields.
        if (this.hour < 0 && this.date > 0) format = "MMddyyyy";
        else if (this.hour >= 0 && this.date > 0) format = "MMddyyyy HH";

        SimpleDateFormat formatter = new SimpleDateFormat(format);
        java.util.Date newdate = null;
        try {
            newdate = formatter.parse(dateStr.toString());
        } catch(ParseException ex) {
            System.out.println("Exception is caught when parsing String " + dateStr.toString());
            throw new IllegalStateException("Cannot parse slot time \"" + dateStr.toString() + "\" with pattern \"" + format + "\"", ex);
        }
        return newdate;
    }
    
    /**
     * Uses the same slot rules as getTime, giving text such as " Mar 07 2004 05" or " Mar 2004 ".
     * The surrounding spaces are part of the pattern.
     */
    private String getDateString(String yearFormat) {
        String format = " MMM " + yearFormat + " ";
        if (this.hour < 0 && this.date > 0) format = " MMM dd " + yearFormat + " ";
        else if (this.hour >= 0 && this.date > 0) format = " MMM dd " + yearFormat + " HH";
        java.util.Date date = getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(format);

        return formatter.format(date);
    }

    public String getDateString() {
        return getDateString("yyyy");
    }
    // display only two digit year
    public String getDateStringYY() {
        return getDateString("yy");
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertySupport.addPropertyChangeListener(l);
    }
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertySupport.removePropertyChangeListener(l);
    }

    /**
     * Orders by slot time only, and getTime is parsed again on every call.
     */
    public int compareTo(Object o) {
        if (o instanceof SummaryBaseBean) {
            SummaryBaseBean s = (SummaryBaseBean) o;
            
            if (getTime().before(s.getTime())) return -1;
            if (getTime().after(s.getTime())) return 1;
            return 0;
        } else {
            throw new ClassCastException("Object " + o.getClass().getName() + " is not comparable with " + getClass().getName());
        }
    }
}
