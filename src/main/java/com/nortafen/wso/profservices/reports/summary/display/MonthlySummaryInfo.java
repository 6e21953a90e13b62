/*
 * Builds the HTML table rows and chart applet PARAM strings for a summary report broken down by
 * month. It reads four bean collections plus the end month and year, all held by the superclass.
 * Each row method walks one collection, turns the numeric month into a short month name and writes
 * the hour and day columns as "N/A". Each parameters method builds x-axis labels and
 * comma-separated y values, then removes the trailing comma with the inherited stripTrailingComma.
 * The module performance chart joins getModulePerfDates with the per-module subsets from
 * getModulePerfSubsets, so every module's values line up with the same month labels.
 */
package com.nortafen.wso.profservices.reports.summary.display;

import com.nortafen.wso.profservices.reports.summary.data.SummaryModulePerfBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignInBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignOutBean;
import com.nortafen.wso.profservices.reports.summary.data.SummaryUserRoleBean;
import com.nortafen.wso.profservices.reports.utils.Constants;
import com.nortafen.wso.profservices.utils.CalculationHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MonthlySummaryInfo extends AbstractSummaryInfo implements SummaryInfoI
{
	
	 
	/**
	 * Method to return rows for displayed summary table
	 * @return String that holds the rows for table
	 */
	public String getSessionRows()
	{
		
		StringBuffer ret = new StringBuffer();
		
		Object[] beans = soBeans.toArray();
		for(int i=0; i< beans.length; i++)
		{
			final SummarySignOutBean ssob = (SummarySignOutBean)beans[i];
			final String hourStr = "N/A";
			final String dayStr = "N/A";
			final int month = ssob.getMonth();
			// The month is zero-padded so the "MM" pattern can parse it, then reformatted with
			// "MMM" to the short month name in the default locale; for example 3 becomes "03" and
			// then "Mar".
			String monStr = 
				month < 10 ? "0" + month : "" + month;
			SimpleDateFormat formatter = new SimpleDateFormat("MM");
			final ParsePosition p = new ParsePosition(0);
			Date d = 
			formatter.parse(monStr,p);
			formatter.applyPattern("MMM");
			monStr = formatter.format(d);
			final int year = ssob.getYear();
			final String avg = CalculationHelper.getAvgAsString(1,ssob.getAvgTime());
			
			// Each bean yields one row of five cells: hour, day, month name, year and average
			// time.
			ret = ret.append("<TR> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+hourStr+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+dayStr+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+monStr+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+year+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+avg+"</TD> ");
			ret = ret.append("</TR> ");
		}
		return ret.toString();
	}
	
	
	/**
	 * Method to return datasets for session chart
	 * @return String that holds the chart parameters
	 */
	public String getSessionParameters(){
		
		// Produces three PARAM tags: the x-axis labels, the single dataset0 y values (average time
		// per bean) and the x-axis title; labels and values are appended in the same pass, so the
		// i-th label belongs to the i-th value.
		StringBuffer y = new StringBuffer();
		StringBuffer x = new StringBuffer();
		final String xTitle = "<PARAM name=\"xAxisTitle\" value=\"Month\">\n";
		
		final Object[] beans = soBeans.toArray();
		x = x.append("<PARAM NAME=\"xAxisLabels\" VALUE=\"");
		y = y.append("<PARAM NAME=\"dataset0yValues\" VALUE=\"");
		for(int i = 0; i<beans.length; i++)
		{
			final SummarySignOutBean ssob = (SummarySignOutBean)beans[i];
			ssob.getHour();
			ssob.getDate();
			final int month = ssob.getMonth();
			final int year = ssob.getYear();
			String dateStr = null;
			// Month and year are joined as MMyyyy and reformatted with " MMM yy "; month 3 of 2004
			// gives "032004" and then the label " Mar 04 ", spaces included.
			dateStr = (month < 10 ? "0" + month : "" + month) + year;
			SimpleDateFormat formatter = new SimpleDateFormat("MMyyyy");
			final ParsePosition p = new ParsePosition(0);
			Date d = 
			formatter.parse(dateStr,p);
			formatter.applyPattern(" MMM yy ");
			dateStr = formatter.format(d);
			y = y.append(""+ssob.getAvgTime()+",");
			x = x.append(""+dateStr+",");
		}
		// After a non-empty loop each buffer ends with a comma, which is removed before the
		// closing quote and bracket are added.
		x = stripTrailingComma(x);
		y = stripTrailingComma(y);
		return x + "\">\n" + y + "\">\n" + xTitle;
	}
	
	
	/**
	 * Method to return rows for displayed module performance table
	 * @return String that holds the rows for table
	 */
	public String getModulePerfRows()
	{
		
		StringBuffer ret = new StringBuffer();
		
		final Object[] beans = moBeans.toArray();
		for(int i=0; i< beans.length; i++)
		{
			final SummaryModulePerfBean mopb = (SummaryModulePerfBean)beans[i];
			final String hourStr = "N/A";
			final String dayStr = "N/A";
			final int month = mopb.getMonth();
			String monStr = 
				month < 10 ? "0" + month : "" + month;
			SimpleDateFormat formatter = new SimpleDateFormat("MM");
			final ParsePosition p = new ParsePosition(0);
			Date d = 
			formatter.parse(monStr,p);
			formatter.applyPattern("MMM");
			monStr = formatter.format(d);
			final int year = mopb.getYear();
			// These rows use the session layout with the module name added as the first cell.
			final String module = mopb.getModule();
			final String avg = CalculationHelper.getAvgAsString(1,mopb.getAvgTime());
			
			ret = ret.append("<TR> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+module+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+hourStr+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+dayStr+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+monStr+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+year+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+avg+"</TD> ");
			ret = ret.append("</TR> ");
		}
		return ret.toString();
	}
	
	
	/**
	 * Method to return datasets for module performance chart
	 * @return String that holds the chart parameters
	 */
	public String getModulePerfParameters(){
		
		// Writes one dataset per module, made of a yValues tag, a Color tag and a Name tag that
		// all share the dataset number, plus shared x labels and a title. The output order is
		// labels, all yValues tags, all Color tags, all Name tags, then the title.
		Vector dates = new Vector();
		StringBuffer x = new StringBuffer();
		StringBuffer y = new StringBuffer();
		StringBuffer z = new StringBuffer();
		final String xTitle = "<PARAM name=\"xAxisTitle\" value=\"Month\">\n";
		StringBuffer legend = new StringBuffer();
		int datasetCounter = 0;
		
		// Maps each module name to a Vector of its SummaryModulePerfBean entries; dataset numbers
		// follow the Hashtable's key order, not the order of moBeans.
		final Hashtable hashes = getModulePerfSubsets();
		
		// These Dates fall on the first of each month and are compared with equals further down,
		// so both places must parse MMyyyy the same way.
		dates = getModulePerfDates();//Get set of dates in this interval
		
		x = x.append("<PARAM NAME=\"xAxisLabels\" VALUE=\"");
		//iterate over the dates and add them to the list
		
		for(int i = 0; i<dates.size(); i++)
		{
			final Date d = (Date)dates.get(i);
			SimpleDateFormat formatter = null;
			formatter = new SimpleDateFormat(" MMM yy ");
			final String dateStr = formatter.format(d);
			// The last label is written without a comma.
			if(i == dates.size()-1)
				x = x.append(dateStr);
			else
				x = x.append(dateStr + ",");
									
		}
		
		
		
		final Enumeration e = hashes.keys();
		
		
		
		while(e.hasMoreElements())
		{
			final String module = (String)e.nextElement();
			final Vector dataset = (Vector)hashes.get(module);
			//iterate over the dates and look up in the form module to see if
			//that subset has the date.  add the value if it does
			legend = legend.append("<PARAM NAME=\"dataset" + datasetCounter+"Name\" VALUE=\"" + module + "\"> ");
			// The colour is picked from Constants.groupColors by dataset index, so the number of
			// modules must not exceed that array's length.
			z.append("<PARAM NAME=\"dataset" + datasetCounter + "Color\" VALUE=\"" + Constants.groupColors[datasetCounter]);
			// The post-increment puts the current index into this tag and leaves datasetCounter at
			// the next module's index; the Name and Color tags above use the same index as this
			// one.
			StringBuffer datasetStr = new StringBuffer("<PARAM NAME=\"dataset" + datasetCounter++ +"yValues\" VALUE=\"");
			// Every month label gets a value, so each dataset's columns line up with the x labels,
			// and a module with no bean for a month gets 0 there. For example, with labels Jan,
			// Feb and Mar and beans only for Jan and Mar, the values read avgJan,0,avgMar.
			for(int i = 0; i<dates.size(); i++)
			{
				Date curDate = (Date)dates.get(i);
				boolean got = false;
				for(int j = 0; j<dataset.size(); j++)
				{
					SummaryModulePerfBean mopb = (SummaryModulePerfBean)dataset.get(j);
					mopb.getHour();
					mopb.getDate();
					final int month = mopb.getMonth();
					final int year = mopb.getYear();
					String dateStr = null;
					ParsePosition p = new ParsePosition(0);
					Date d = null;
					SimpleDateFormat formatter = null;
					// The bean's month is rebuilt as a Date for the first of that month, the same
					// way getModulePerfDates builds the labels, so equals matches when month and
					// year agree.
					dateStr = (month < 10 ? "0" + month : "" + month) + year;
					formatter = new SimpleDateFormat("MMyyyy");
					d = 
					formatter.parse(dateStr,p);
					dateStr = formatter.format(d);
					if(curDate.equals(d))
						{
						got = true;
						datasetStr = datasetStr.append(""+mopb.getAvgTime()+",");
						}
				}
				if(!got)
					datasetStr = datasetStr.append("0,");
			}
			datasetStr = stripTrailingComma(datasetStr);
			y = y.append(datasetStr + "\">\n");
			// Closes the Color tag started for this module.
			z = z.append("\">\n");
			
		}
		x = stripTrailingComma(x);
		
		// y and z already end in newlines from the loop, while the legend tags are separated only
		// by spaces.
		return x + "\">\n" + y +  z + legend + xTitle;
	}
	
	
	
	
	
/**
 * Method to return a string to hold the sign in rows 
 * @return String that holds the row
 */
public String getSignInRows()
{
	
	StringBuffer ret = new StringBuffer();
	
	Object[] beans = siBeans.toArray();
	for(int i=0; i< beans.length; i++)
	{
		final SummarySignInBean ssib = (SummarySignInBean)beans[i];
		final String hourStr = "N/A";
		final String dayStr = "N/A";
		final int month = ssib.getMonth();
		String monStr = 
			month < 10 ? "0" + month : "" + month;
		SimpleDateFormat formatter = new SimpleDateFormat("MM");
		final ParsePosition p = new ParsePosition(0);
		Date d = 
		formatter.parse(monStr,p);
		
		formatter.applyPattern("MMM");
		monStr = formatter.format(d);
		final int year = ssib.getYear();
		// Sign-in rows show the hit count in the last cell instead of an average time.
		final int hits = ssib.getHits();
		
		ret = ret.append("<TR> ");
		ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+hourStr+"</TD> ");
		ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+dayStr+"</TD> ");
		ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+monStr+"</TD> ");
		ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+year+"</TD> ");
		ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+hits+"</TD> ");
		ret = ret.append("</TR> ");
	}
	
	
	
	return ret.toString();
}


/**
 * Method to return a string to hold the sign in parameters 
 * @return String that holds the parameters
 */
public String getUsageParameters()
{
	
		// Uses the same label layout as getSessionParameters, but the y values are hit counts and
		// a fixed "Usage Per Month" title tag follows the values.
		StringBuffer y = new StringBuffer();
		StringBuffer x = new StringBuffer();
		final StringBuffer titleStr = 
			new StringBuffer("<PARAM NAME=\"titleString\" VALUE=\"Usage Per Month");
		final String xTitle = "<PARAM name=\"xAxisTitle\" value=\"Month\">\n";
		
		final Object[] beans = siBeans.toArray();
		x = x.append("<PARAM NAME=\"xAxisLabels\" VALUE=\"");
		y = y.append("<PARAM NAME=\"dataset0yValues\" VALUE=\"");
		for(int i = 0; i<beans.length; i++)
		{
			final SummarySignInBean ssib = (SummarySignInBean)beans[i];
			ssib.getHour();
			ssib.getDate();
			final int month = ssib.getMonth();
			final int year = ssib.getYear();
			String dateStr = null;
			dateStr = (month < 10 ? "0" + month : "" + month) + year;
			final SimpleDateFormat formatter = new SimpleDateFormat("MMyyyy");
			final ParsePosition p = new ParsePosition(0);
			Date d = 
			formatter.parse(dateStr,p);
			formatter.applyPattern(" MMM yy ");
			dateStr = formatter.format(d);
			y = y.append(""+ssib.getHits()+",");
			x = x.append(""+dateStr+",");
		}
		x = stripTrailingComma(x);
		y = stripTrailingComma(y);
		titleStr.append("\">\n");
		return x + "\">\n" + y + "\">\n" + titleStr + xTitle;
	}




	/**
	 * Method to return rows for displayed user role table
	 * @return String that holds the rows for table
	 */
	public String getUserRoleRows()
	{
		
		StringBuffer ret = new StringBuffer();
		
		Object[] beans = urBeans.toArray();
		for(int i=0; i< beans.length; i++)
		{
			final SummaryUserRoleBean urb = (SummaryUserRoleBean)beans[i];
			final String hourStr = "N/A";
			final String dayStr = "N/A";
			final int month = urb.getMonth();
			String monStr = 
				month < 10 ? "0" + month : "" + month;
			SimpleDateFormat formatter = new SimpleDateFormat("MM");
			final ParsePosition p = new ParsePosition(0);
			Date d = 
			formatter.parse(monStr,p);
			formatter.applyPattern("MMM");
			monStr = formatter.format(d);
			final int year = urb.getYear();
			// Here the fifth cell holds the role text and the last cell holds the hit count.
			final String module = urb.getRoleText();
			final String avg = Integer.toString(urb.getHits());
			
			ret = ret.append("<TR> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+hourStr+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+dayStr+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+monStr+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+year+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+module+"</TD> ");
			ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+avg+"</TD> ");
			ret = ret.append("</TR> ");
		}
		return ret.toString();
	}




	/**
	 * Method to return datasets for user role chart
	 * @return String that holds the chart parameters
	 */
	public String getUserRoleParameters()
	{
		// Builds one dataset whose labels are role texts and whose values are hit counts. It takes
		// only beans whose month and year equal endMonth and endYear from the superclass and skips
		// all others.
		StringBuffer y = new StringBuffer();
		StringBuffer x = new StringBuffer();
		final StringBuffer titleStr = 
			new StringBuffer("<PARAM NAME=\"titleString\" VALUE=\"User Roles ");
		
		final Object[] beans = urBeans.toArray();
		x = x.append("<PARAM NAME=\"dataset0Labels\" VALUE=\"");
		y = y.append("<PARAM NAME=\"dataset0yValues\" VALUE=\"");
		for(int i = 0; i<beans.length; i++)
		{
			final SummaryUserRoleBean urb = (SummaryUserRoleBean)beans[i];
			urb.getHour();
			urb.getDate();
			final int month = urb.getMonth();
			final int year = urb.getYear();
			if(month == endMonth && year == endYear)
			{
				String dateStr = null;
				dateStr = (month < 10 ? "0" + month : "" + month) + year;
				SimpleDateFormat formatter = new SimpleDateFormat("MMyyyy");
				final ParsePosition p = new ParsePosition(0);
				Date d = 
				formatter.parse(dateStr,p);
				formatter.applyPattern(" MMM yy ");
				dateStr = formatter.format(d);
				// The title gets the month suffix only when the last bean in the array falls in
				// the end month; if that bean is for March 2004, the title reads "User Roles  for
				// Mar 04 ".
				if(i == beans.length-1)
					titleStr.append(" for " + dateStr);
				// Hits are widened to double, so a count of 5 is written as "5.0".
				final double avg = urb.getHits();
				y = y.append(""+avg+",");
				x = x.append(""+urb.getRoleText()+",");
			}
		}
		
		x = stripTrailingComma(x);
		y = stripTrailingComma(y);
		// Unlike the other parameter methods, this one adds no xAxisTitle tag, and its title tag
		// ends without a newline.
		titleStr.append("\">");
		return x + "\">\n" + y + "\">\n" + titleStr;
	}
	
	
	/**
	 * Method to return the distinct months covered by the module performance data
	 * @return Vector of Date objects, one per month
	 */
	public Vector getModulePerfDates()
	{
		// Each distinct month in moBeans becomes one Date at the start of that month, kept in
		// first-seen order; Date.equals compares the instant, so beans sharing a month and year
		// add one entry.
		Vector dates = new Vector();
		
		final Object[] beans = moBeans.toArray();
		for(int i = 0; i<beans.length; i++)
		{
			final SummaryModulePerfBean mopb = (SummaryModulePerfBean)beans[i];
			mopb.getHour();
			mopb.getDate();
			final int month = mopb.getMonth();
			final int year = mopb.getYear();
			String dateStr = null;
			Date d = null;
			dateStr = (month < 10 ? "0" + month : "" + month) + year;
			SimpleDateFormat formatter = new SimpleDateFormat("MMyyyy");
			final ParsePosition p = new ParsePosition(0);
			d = 
			formatter.parse(dateStr,p);
			if(!dates.contains(d))
				dates.add(d);
		}
		
		return dates;
	}
}
