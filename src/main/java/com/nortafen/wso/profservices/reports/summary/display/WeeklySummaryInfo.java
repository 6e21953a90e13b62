/*
 * Turns the summary beans held by the superclass into HTML for a weekly report. The get...Rows
 * methods write one table row per bean, and the get...Parameters methods write PARAM tags for a
 * chart, using weekday names as labels. Sign-out beans feed the session table and chart, and
 * module-performance beans feed the module table and a chart with one series per module. Sign-in
 * beans feed the usage table and chart, and user-role beans feed the role table and a chart of the
 * end day only. The bean lists, the end-date fields, stripTrailingComma and getModulePerfSubsets
 * are not declared here, so they come from the superclass and must be set before any getter runs.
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
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WeeklySummaryInfo extends AbstractSummaryInfo implements SummaryInfoI 
{	
		
		public WeeklySummaryInfo()
		{
			
		}
		
		public String getSessionRows() 
		{
			// Each sign-out bean, in list order, becomes one row of five cells: hour, day, month,
			// year and average time.
			StringBuffer ret = new StringBuffer();
			Object[] beans = soBeans.toArray();
			
			for (int i=0;i<beans.length;i++)
			{
				SummarySignOutBean ssob = (SummarySignOutBean)beans[i];
				// The hour cell is always the literal N/A in this weekly view.
				String hourStr = "N/A";
				int date = ssob.getDate();
				String dayStr = "N/A";
				// Pads single-digit days, so 7 becomes "07"; the starting N/A is always
				// overwritten.
				if (date < 10)
				{
					dayStr = "0" + date;
				}
				else
				{
					dayStr = "" + date;
				}
				int month = ssob.getMonth();
				String monStr = (month < 10) ? "0" + month : "" + month;
				// The padded month is parsed with MM and reformatted with MMM, which gives the
				// short month name in the default locale; in an English locale, 3 becomes "03" and
				// then "Mar".
				SimpleDateFormat formatter = new SimpleDateFormat("MM");
				Date d = formatter.parse(monStr,new ParsePosition(0));
				formatter.applyPattern("MMM");
				monStr = formatter.format(d);
				
				int year = ssob.getYear();
				// CalculationHelper turns the average time into its display text.
				String avg = CalculationHelper.getAvgAsString(1, ssob.getAvgTime());
				ret = ret.append("<TR> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hourStr + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + dayStr + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + monStr + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + year + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + avg + "</TD> ");
				ret = ret.append("</TR> ");
			}
			
			return ret.toString();
		}
		
		
		public String getSessionParameters() 
		{
			// One loop fills both tags, so label i and value i come from the same sign-out bean:
			// the weekday name goes to xAxisLabels and the raw average to dataset0yValues.
			StringBuffer y = new StringBuffer();
			StringBuffer x = new StringBuffer();
			String xTitle = "<PARAM name=\"xAxisTitle\" value=\"Date\">\n";
			
			Object[] beans = soBeans.toArray();
			
			x = x.append( "<PARAM NAME=\"xAxisLabels\" VALUE=\"" );
			y = y.append(  "<PARAM NAME=\"dataset0yValues\" VALUE=\"" );
			
			for(int i=0;i< beans.length;i++)
			{
				SummarySignOutBean ssob = (SummarySignOutBean) beans[i];
				
				int hour = ssob.getHour();
				int date = ssob.getDate();
				int month = ssob.getMonth();
				int year = ssob.getYear();
				String dateStr = null;
				// Month and day are padded and joined with the year, so month 3 and day 5 give
				// "0305" followed by the year; the fields must form a date that MMddyyyy can read.
				dateStr = ((month < 10) ? "0" + month : "" + month) + ((date < 10) ? "0" + date : "" + date) + year;
				SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyy");
				ParsePosition p = new ParsePosition(0);
				Date d = formatter.parse(dateStr,p);
				
				
				Calendar cl = Calendar.getInstance();
				cl.setTime(d);
				
				// Only the weekday name is kept, so beans exactly a week apart get the same label,
				// such as Monday.
				dateStr = getDayofWeek(cl.get(Calendar.DAY_OF_WEEK));
				
				double avg = ssob.getAvgTime();

				y = y.append(""+ avg + ",");
				x = x.append( ""+ dateStr + "," );
				
			}
				
			// Each entry was appended with a trailing comma, which is removed here before the
			// closing quote is added.
			x = stripTrailingComma(x);
			y = stripTrailingComma(y);
			
			// Output order is the labels tag, then the values tag, then the fixed x-axis title.
			return x + "\">\n" + y + "\">\n" + xTitle;
		}
		
		public String getModulePerfRows() 
		{
			// Works like getSessionRows for module-performance beans, with the module name added
			// as the first cell.
			StringBuffer ret = new StringBuffer();
			Object[] beans = moBeans.toArray();
			
			for (int i=0;i<beans.length;i++)
			{
				SummaryModulePerfBean mopb = (SummaryModulePerfBean)beans[i];
            
				String hourStr = "N/A";
				int date = mopb.getDate();
				String dayStr = "N/A";
				if (date < 10)
				{
					dayStr = "0" + date;
				}
				else
				{
					dayStr = "" + date;
				}
				int month = mopb.getMonth();
				String monStr = (month < 10) ? "0" + month : "" + month;
				SimpleDateFormat formatter = new SimpleDateFormat("MM");
				Date d = formatter.parse(monStr,new ParsePosition(0));
				formatter.applyPattern("MMM");
				monStr = formatter.format(d);
				
				int year = mopb.getYear();
				String module = mopb.getModule();
				String avg = CalculationHelper.getAvgAsString(1, mopb.getAvgTime());
				
				ret = ret.append("<TR> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + module + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hourStr + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + dayStr + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + monStr + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + year + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + avg + "</TD> ");
				ret = ret.append("</TR> ");
			}
			
			return ret.toString();
		}
		
		
		public String getModulePerfParameters() 
		{
			// One label list is built from the distinct dates; then each module gets a name tag, a
			// color tag and a value tag, all with the same dataset index.
			Vector dates = new Vector();
			StringBuffer x = new StringBuffer();
			StringBuffer y = new StringBuffer();
			StringBuffer z = new StringBuffer();
			
			String xTitle = "<PARAM name=\"xAxisTitle\" value=\"Date\">\n";
						
			
			StringBuffer legend = new StringBuffer();
			// The casts below require each key to be a module name String and each value to be a
			// Vector of SummaryModulePerfBean.
			Hashtable hashes  = getModulePerfSubsets();
			dates = getModulePerfDates();
			
			
			x = x.append( "<PARAM NAME=\"xAxisLabels\" VALUE=\"" );
			
			for (int i=0;i<dates.size();i++)
			{
				Date d = (Date)dates.get(i);
							
				SimpleDateFormat formatter = null;
				
				formatter = new SimpleDateFormat(" MMM dd yy ");
				// This " MMM dd yy" text is replaced at once by the weekday name, so only the
				// weekday reaches the output.
				String dateStr = formatter.format(d);
				
				Calendar cl = Calendar.getInstance();
				cl.setTime(d);
				
				dateStr = getDayofWeek(cl.get(Calendar.DAY_OF_WEEK));
				
				// The last label is appended without a comma.
				if (i == dates.size() - 1)
				{
					x = x.append(dateStr);
				}
				else
				{
					x = x.append( ""+ dateStr + "," );	
				}
				
			}
			
			
			int datasetCounter = 0;
			// Hashtable key order is not defined, so the order of the series, and so the color
			// each module gets, is not tied to insertion order.
			Enumeration e = hashes.keys();
			
			while(e.hasMoreElements())
			{
				String module = (String)e.nextElement();
				Vector dataset = (Vector)hashes.get(module);
				
				legend = legend.append( "<PARAM NAME=\"dataset" + datasetCounter + "Name\" VALUE=\"" + module + "\"> ");
				// The color is taken from Constants.groupColors at the dataset index, so there
				// must be no more modules than that array has entries.
				z.append("<PARAM NAME=\"dataset" + datasetCounter + "Color\" VALUE=\"" + Constants.groupColors[datasetCounter]);
				// The index is post-incremented here, after the Name and Color tags have used it,
				// so all three tags of one module share an index and the next module gets the next
				// one.
				StringBuffer datasetStr = new StringBuffer(
					"<PARAM NAME=\"dataset" + (datasetCounter++) + "yValues\" VALUE=\"" );
				// one value per date; dates without data for this module get 0
				for(int i=0;i<dates.size();i++)
				{
					Date curDate = (Date)dates.get(i);
					boolean got = false;
					// Every bean of the module is checked against the current date, and each match
					// appends its own average, so the series has one value per date only when a
					// module has at most one bean per date.
					for(int j=0;j< dataset.size();j++)
					{
						SummaryModulePerfBean mopb = (SummaryModulePerfBean) dataset.get(j);
						
						int hour = mopb.getHour();
						int date = mopb.getDate();
						int month = mopb.getMonth();
						int year = mopb.getYear();
						String dateStr = null;
						ParsePosition p = new ParsePosition(0);
						Date d = null;
						SimpleDateFormat formatter = null;
							
						dateStr = ((month < 10) ? "0" + month : "" + month) + ((date < 10) ? "0" + date : "" + date) + year;
						formatter = new SimpleDateFormat("MMddyyyy");
							
						// Parsed the same way as in getModulePerfDates, so both sides are midnight
						// in the default time zone and the equals check below matches beans from
						// the same day.
						d = formatter.parse(dateStr,p);
						Calendar cl = Calendar.getInstance();
						cl.setTime(d);
						
						dateStr = getDayofWeek(cl.get(Calendar.DAY_OF_WEEK));
						
						if (curDate.equals(d))
						{
							got = true;
							datasetStr = datasetStr.append("" + mopb.getAvgTime() + ",");
						}
					}
					
					// A date with no bean for this module gets 0, so the module still has a value
					// for every label.
					if (!got)
					{
						datasetStr = datasetStr.append(""+ 0 + "," );
					}
				}
					
					datasetStr = stripTrailingComma(datasetStr);
					y = y.append( datasetStr + "\">\n" );
					z = z.append( "\">\n" );
					
			}
			
			x = stripTrailingComma(x);
				
			// Output order is labels, all value tags, all color tags, all name tags, then the
			// x-axis title.
			return x + "\">\n" + y + z + legend + xTitle;
			
		}
		
		public String getSignInRows() 
		{
			// Each sign-in bean becomes one row: hour (always N/A), padded day, short month name,
			// year and hit count.
			StringBuffer ret = new StringBuffer();
			Object[] beans = siBeans.toArray();
			
			for (int i=0;i<beans.length;i++)
			{
				SummarySignInBean ssib = (SummarySignInBean)beans[i];
            
				String hourStr = "N/A";
				int date = ssib.getDate();
				String dayStr = "N/A";
				if (date < 10)
				{
					dayStr = "0" + date;
				}
				else
				{
					dayStr = "" + date;
				}
				int month = ssib.getMonth();
				String monStr = (month < 10) ? "0" + month : "" + month;
				SimpleDateFormat formatter = new SimpleDateFormat("MM");
				Date d = formatter.parse(monStr,new ParsePosition(0));
				formatter.applyPattern("MMM");
				monStr = formatter.format(d);
				
				int year = ssib.getYear();
				int hits = ssib.getHits();
				
				ret = ret.append("<TR> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hourStr + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + dayStr + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + monStr + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + year + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hits + "</TD> ");
				ret = ret.append("</TR> ");
			}
			
			return ret.toString();
		}
		
		
		public String getUsageParameters() 
		{
			StringBuffer y = new StringBuffer();
			StringBuffer x = new StringBuffer();
			// The title tag is left open so the date range and the closing quote can be added
			// after the loop.
			StringBuffer titleStr = new StringBuffer("<PARAM NAME=\"titleString\" VALUE=\"Usage Per Day");
			String xTitle = "<PARAM name=\"xAxisTitle\" value=\"Date\">\n";
			
			Object[] beans = siBeans.toArray();
			
			x = x.append( "<PARAM NAME=\"xAxisLabels\" VALUE=\"" );
			y = y.append(  "<PARAM NAME=\"dataset0yValues\" VALUE=\"" );
			
			for(int i=0;i< beans.length;i++)
			{
				SummarySignInBean ssib = (SummarySignInBean) beans[i];
				
				int hour = ssib.getHour();
				int date = ssib.getDate();
				int month = ssib.getMonth();
				int year = ssib.getYear();
				String dateStr = null;
				dateStr = ((month < 10) ? "0" + month : "" + month) + ((date < 10) ? "0" + date : "" + date) + year;
				SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyy");
				Date d = formatter.parse(dateStr,new ParsePosition(0));
				
				formatter.applyPattern(" MMM dd yy");
				dateStr = formatter.format(d);
				
				// The first bean gives the start of the range and the last bean the end, so the
				// title is right only if the beans are in date order; one bean gives the same date
				// at both ends, and no beans gives no range.
				if (i == 0)
				{
					titleStr.append(" from " + dateStr);
				}
				
				if (i == beans.length-1)
				{
					titleStr.append(" to " + dateStr);
				}
				
				
				Calendar cl = Calendar.getInstance();
				cl.setTime(d);
				
				dateStr = getDayofWeek(cl.get(Calendar.DAY_OF_WEEK));
				
				int hits = ssib.getHits();

				// Hit counts are written as integers, one per sign-in bean, in the same order as
				// the weekday labels.
				y = y.append(""+ hits + ",");
				x = x.append( ""+ dateStr + "," );
				
			}
				
			x = stripTrailingComma(x);
			y = stripTrailingComma(y);
			titleStr.append("\">\n");
			
			return x + "\">\n" + y + "\">\n" + titleStr + xTitle;
			
		}
		
		public String getUserRoleRows() 
		{
			// Each user-role bean becomes one row: hour (always N/A), padded day, short month
			// name, year, role text and hit count.
			StringBuffer ret = new StringBuffer();
			Object[] beans = urBeans.toArray();
			
			for (int i=0;i<beans.length;i++)
			{
				SummaryUserRoleBean urb = (SummaryUserRoleBean)beans[i];
            
				String hourStr = "N/A";
				int date = urb.getDate();
				String dayStr = "N/A";
				if (date < 10)
				{
					dayStr = "0" + date;
				}
				else
				{
					dayStr = "" + date;
				}
				int month = urb.getMonth();
				String monStr = (month < 10) ? "0" + month : "" + month;
				SimpleDateFormat formatter = new SimpleDateFormat("MM");
				Date d = formatter.parse(monStr,new ParsePosition(0));
				formatter.applyPattern("MMM");
				monStr = formatter.format(d);
				
				int year = urb.getYear();
				String module = urb.getRoleText();
				// The last cell shows the hit count as a decimal integer, so 12 gives "12".
				String avg = Integer.toString(urb.getHits());
				
				ret = ret.append("<TR> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hourStr + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + dayStr + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + monStr + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + year + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + module + "</TD> ");
					ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + avg + "</TD> ");
				ret = ret.append("</TR> ");
			}
			
			return ret.toString();
		}
		
		public String getUserRoleParameters() 
		{
			StringBuffer y = new StringBuffer();
			StringBuffer x = new StringBuffer();
			// The labels go to dataset0Labels instead of xAxisLabels and are role texts, not
			// dates.
			StringBuffer titleStr = new StringBuffer("<PARAM NAME=\"titleString\" VALUE=\"User Roles ");
			
			Object[] beans = urBeans.toArray();
			
			x = x.append( "<PARAM NAME=\"dataset0Labels\" VALUE=\"" );
			y = y.append(  "<PARAM NAME=\"dataset0yValues\" VALUE=\"" );
			
			for(int i=0;i< beans.length;i++)
			{
				SummaryUserRoleBean urb = (SummaryUserRoleBean) beans[i];
				
				int  hour = urb.getHour();
				int date = urb.getDate();
				int month = urb.getMonth();
				int year = urb.getYear();
				String dateStr = null;
				
				// only the last day of the reporting period is charted
				if (month == endMonth && year == endYear && date == endDate)
				{
					dateStr = ((month < 10) ? "0" + month : "" + month) + ((date < 10) ? "0" + date : "" + date) + year;
					SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyy");
					Date d = formatter.parse(dateStr,new ParsePosition(0));
					
					formatter.applyPattern(" MMM dd yy");
					dateStr = formatter.format(d);
					
					// The first bean on the end date gives both ends of the range.
					if (titleStr.indexOf(" from ") < 0)
					{
						titleStr.append(" from " + dateStr);
					}
					
					if (titleStr.indexOf(" to ") < 0)
					{
						titleStr.append(" to " + dateStr);
					}
					
					
					Calendar cl = Calendar.getInstance();
					cl.setTime(d);
						
					dateStr = getDayofWeek(cl.get(Calendar.DAY_OF_WEEK));
						
					// Hits are widened to double, so 12 is written as "12.0".
					double avg = urb.getHits();
	
					y = y.append(""+ avg + ",");
					x = x.append( ""+ urb.getRoleText() + "," );
				}
			}
				
			x = stripTrailingComma(x);
			y = stripTrailingComma(y);
			// If no bean falls on the end date, the title gets no range and neither list gets any
			// entries.
			titleStr.append("\">");
			return x + "\">\n" + y + "\">\n" + titleStr;
		}
		
		public Vector getModulePerfDates ()
		{
			// Collects the distinct days of the module-performance beans, in the order each first
			// appears; these days become the x labels and the date slots of every series in
			// getModulePerfParameters.
			Vector ret = new Vector();
			Object[] beans = moBeans.toArray();
		
		
			SimpleDateFormat formatter = null;
			
			// distinct dates, in the order they first appear
			for (int i=0;i<beans.length;i++)
			{
				SummaryModulePerfBean mopb = (SummaryModulePerfBean)beans[i];
			
				int hour = mopb.getHour();
				int date = mopb.getDate();
				int month = mopb.getMonth();
				int year = mopb.getYear();
				String dateStr = null;
				Date d = null;
				
				dateStr = ((month < 10) ? "0" + month : "" + month) + ((date < 10) ? "0" + date : "" + date) + year;
				formatter = new SimpleDateFormat("MMddyyyy");
				d = formatter.parse(dateStr,new ParsePosition(0));
				
				// Vector.contains uses Date.equals, and every parsed date is midnight of its day,
				// so beans for different hours of the same day add only one date.
				if (!ret.contains(d))
				{
					ret.add(d);
				}
			}
			
			return ret;
		}
		
	
		/**
		 * Maps Calendar.DAY_OF_WEEK values, from SUNDAY (1) to SATURDAY (7), to English day names;
		 * any other value gives an empty string.
		 */
		public String getDayofWeek(int d)
		{
			String day = "";
			
			switch(d)
			{
				case Calendar.SUNDAY:
					day = "Sunday";
					break;
				case Calendar.MONDAY:
					day = "Monday";
					break;
				case Calendar.TUESDAY:
					day = "Tuesday";
					break;
				case Calendar.WEDNESDAY:
					day = "Wednesday";
					break;
				case Calendar.THURSDAY:
					day = "Thursday";
					break;
				case Calendar.FRIDAY:
					day = "Friday";
					break;
				case Calendar.SATURDAY:
					day = "Saturday";
					break;
			}
			
			return day;
		}
	
}
