package com.nortafen.wso.profservices.reports.summary.data;

import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Date;

/**
 * Contract for report rows keyed by a time slot. The PROP_ constants are the property names the
 * setters hand to listeners, so listeners must match on these exact strings.
 */
public interface SummaryBeanI extends Serializable, Comparable {
    public static String PROP_HOUR = "Hour";
    public static String PROP_DATE = "Date";
    public static String PROP_MONTH = "Month";
    public static String PROP_YEAR = "Year";

    public int getHour();
    public void setHour(int hour);
    public int getDate();
    public void setDate(int date);
    public int getMonth();
    public void setMonth(int month);
    public int getYear();
    public void setYear(int year);

    public java.util.Date getTime();
    /**
     * Return date string value in MMM [dd] yyyy [HH] format
     */
    public String getDateString();

    public void addPropertyChangeListener(PropertyChangeListener l);
    public void removePropertyChangeListener(PropertyChangeListener l);

    /**
     * Compare two beans based on their date value
     * Equivalent to
     * 
     * <PRE>
     * return(getTime().compareTo(((SummaryBeanI) o).getTime()));
     * </PRE>
     * @param o the object to be compared
     * @exception ClassCastException if o is not of a comparable bean class
     */
    public int compareTo(Object o);
}
