package com.nortafen.wso.profservices.reports.summary.display;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Source of the summary report markup. Row methods return bare table rows, and parameter methods
 * return PARAM tags for the charts.
 */
public interface SummaryInfoI
{
	/**
	 * Method to return a string that holds the rows for the sign out report 
	 * @return String that holds the rows for the table
	 */
	public String getSessionRows();
	
	
	/**
	 * Method to return a string to hold the chart parameters 
	 * @return String that holds the parameters
	 */
	public String getSessionParameters();
	
	/**
	 * Method to return rows for displayed module performance table
	 * @return String that holds the rows for table
	 */
	public String getModulePerfRows();
	
	
	/**
	 * Method to return datasets for module performance chart
	 * @return String that holds the chart parameters
	 */
	public String getModulePerfParameters();
	
	
	/**
	 * Method to return a string to hold the sign in rows 
	 * @return String that holds the row
	 */
	public String getSignInRows();
	
	
	/**
	 * Method to return a string to hold the sign in parameters 
	 * @return String that holds the parameters
	 */
	public String getUsageParameters();
	
	
	/**
	 * Method to return rows for displayed user role table
	 * @return String that holds the rows for table
	 */
	public String getUserRoleRows();
	
	
	/**
	 * Method to return datasets for user role chart
	 * @return String that holds the chart parameters
	 */
	public String getUserRoleParameters();
	
	
	/**
	 * Method to set the beginning hour of the interval
	 * @param hr int holding the hour to set
	 */
	public void setBegHour(int hr);
	
	
	/**
	 * Method to set the beginning day of the interval
	 * @param day int holding the day to set
	 */
	public void setBegDate(int day);
	
	
	/**
	 * Method to set the beginning month of the interval
	 * @param month int holding the month to set
	 */
	public void setBegMonth(int month);
	
	
	/**
	 * Method to set the beginning year of the interval
	 * @param year int holding the year to set
	 */
	public void setBegYear(int year);
	
	
	/**
	 * Method to set the ending hour of the interval
	 * @param hr int holding the hour to set
	 */
	public void setEndHour(int hr);
	
	
	/**
	 * Method to set the ending day of the interval
	 * @param day int holding the day to set
	 */
	public void setEndDate(int day);
	
	
	/**
	 * Method to set the ending month of the interval
	 * @param month int holding the month to set
	 */
	public void setEndMonth(int month);
	
	
	/**
	 * Method to set the ending year of the interval
	 * @param year int holding the year to set
	 */
	public void setEndYear(int year);
	
	/**
	 * The monthly implementation casts each sign-in element to SummarySignInBean when building
	 * rows and charts.
	 */
	public void setSignInBean(Collection coll);
	
	public void setSignOutBean(Collection coll);
	
	public void setModulePerfBean(Collection coll);
	
	public void setUserRoleBean(Collection coll);
	
	/**
	 * One Date per distinct month, in first-seen order. These dates form the x axis of the module
	 * performance chart.
	 */
	public Vector getModulePerfDates();
	
	/**
	 * Keyed by module name. Each value is a Vector of SummaryModulePerfBean for that module.
	 */
	public Hashtable getModulePerfSubsets();
	
}
