/*
 * Turns report request parameters into a begin/end date range and display flags, and renders HTML
 * select lists and GIF charts for JSP report pages. pageStart must run first on each request. It
 * resolves each date and time part from the request, then the session, then a default, and writes
 * the result back to the session. It then parses the two Date values, sets the spread, graph, all,
 * applet and draw flags, and fills the colour palette. The select builders read the resolved
 * fields so the current values come out marked selected and the end lists cannot start before the
 * begin values; the three draw methods stream a 950x400 GIF chart into the servlet response using
 * the palette and fonts held in fields.
 */
package com.nortafen.wso.profservices.reports.shared;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;
import com.nortafen.wso.profservices.reports.utils.Constants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javachart.chart.BarChart;
import javachart.chart.DateLineChart;
import javachart.chart.PieChart;
import javachart.utility.GifMaker;

import javax.servlet.http.HttpServletResponse;

public abstract class AbstractInfoView extends JSPView implements InfoViewI
{

	/**
	 * Begin and end parts as set by pageStart: minutes 0-59, hours 0-23, day of month, 1-based
	 * month and four-digit year; the -1 starting values are replaced before any select or date is
	 * built.
	 */
	int begMinute = -1;
	int begHour = -1;
	int begDate = -1;
	int begMonth;
	int begYear;
	int endMinute = -1;
	public int endHour = -1;
	int endDate = -1;
	int endMonth;
	int endYear;
	/**
	 * Length in hours chosen in the numHours select; pageStart always overwrites it, with 6 when
	 * neither request nor session holds a value, so the initial 8 is never what a page sees.
	 */
	public int hours = 8;
	/**
	 * Begin and end instants parsed in pageStart; they keep their previous value, null on a new
	 * view, if parsing fails.
	 */
	Date s_date;
	Date e_date;
	/**
	 * Display flags driven by the show parameter, the session and the folder properties in
	 * pageStart; spread and graph default to true when nothing is stored.
	 */
	boolean spread = true;
	boolean graph = true;
	boolean all = false;
	/**
	 * Chosen from the folder property graph_type: applet is set for a missing, blank or applet
	 * value, draw for draw, and neither for any other value.
	 */
	boolean applet = true;
	boolean draw = false; // graph type

	/**
	 * Markers passed to the shared select builders to choose between the begin and end field names
	 * and selected values.
	 */
	private static final String START = "START";
	private static final String END = "END";

	/**
	 * Chart palette of 12 colours, decoded in pageStart from Constants.groupColors with a 0x
	 * prefix; that table needs at least 12 hex entries, and the draw methods read the colours set
	 * there.
	 */
	private Color[] colors = new Color[12];
	private Font theFont = new Font("Verdana", Font.BOLD, 12);
	private Font labelFont = new Font("Verdana", Font.BOLD, 11);
	private Font titleFont = new Font("Verdana", Font.BOLD, 16);

	/**
	 * Passes the bean, page context and JSP page to JSPView; all request-dependent state is set
	 * later in pageStart.
	 */
	public AbstractInfoView(JSPBean bean,PortalPageContext pageContext,String jspPage)
	{
		super(bean,pageContext,jspPage);
	}

	/**
	 * method for setup necessary parameters from view
	 */
	public void pageStart()
	{

		// Each of the eleven values below is resolved the same way: a non-empty request parameter
		// wins, else the value saved in the session, else a default, and the result is written
		// back to the session so it carries over to the next request. A non-numeric parameter
		// makes new Integer throw NumberFormatException, and only begMonth trims before testing
		// for blank, so a lone space there counts as absent.
		String begMinuteStr = getPortalPageContext().getRequest().getParameter("begMinute");
		String endMinuteStr = getPortalPageContext().getRequest().getParameter("endMinute");
		String begHourStr = getPortalPageContext().getRequest().getParameter("begHour");
		String endHourStr = getPortalPageContext().getRequest().getParameter("endHour");

		String begDateStr = getPortalPageContext().getRequest().getParameter("begDate");
		String endDateStr = getPortalPageContext().getRequest().getParameter("endDate");

		String begMonthStr = getPortalPageContext().getRequest().getParameter("begMonth");
		String begYearStr = getPortalPageContext().getRequest().getParameter("begYear");
		String endMonthStr = getPortalPageContext().getRequest().getParameter("endMonth");
		String endYearStr = getPortalPageContext().getRequest().getParameter("endYear");
		//number of hours
		String numHours = getPortalPageContext().getRequest().getParameter("numHours");

		Integer integ = null;
		if (begDateStr == null || begDateStr.equals(""))
		{
			//do nothing
		}
		else
		{
			integ = new Integer(begDateStr);
		}

		if (integ == null)
		{
			// The cast expects the Integer that putSessionValue stores under the same key.
			integ = (Integer) getSessionValue("begDate");
			if (integ ==null)
			{
				integ=getDefaultBegDate();
			}
		}

		if (integ != null)
			setBegDate(integ.intValue());

		putSessionValue("begDate", new Integer(begDate));

		integ = null;
		if (endDateStr == null || endDateStr.equals(""))
		{
			//do nothing
		}
		else
		{
			integ = new Integer(endDateStr);
		}

		if (integ == null)
		{
			integ = (Integer) getSessionValue("endDate");
			if (integ ==null)
			{
				integ=getDefaultEndDate();
			}
		}
		if (integ != null)
			setEndDate(integ.intValue());
		putSessionValue("endDate", new Integer(endDate));

		integ = null;
		if (begHourStr == null || begHourStr.equals(""))
		{
			//do nothing
		}
		else
		{
			integ = new Integer(begHourStr);
		}

		if (integ == null)
		{
			integ = (Integer) getSessionValue("begHour");
			if (integ ==null)
			{
				integ=getDefaultBegHour();
			}
		}
		if (integ != null)
			setBegHour (integ.intValue());
		putSessionValue("begHour", new Integer(begHour));

		integ = null;
		if (endHourStr == null || endHourStr.equals(""))
		{
			//do nothing
		}
		else
		{
			integ = new Integer(endHourStr);
		}

		if (integ == null)
		{
			integ = (Integer) getSessionValue("endHour");
			if (integ ==null)
			{
				integ=getDefaultEndHour();
			}
		}
		if (integ != null)
			setEndHour(integ.intValue());

		putSessionValue("endHour", new Integer(endHour));

		integ = null;
		if (begMinuteStr == null || begMinuteStr.equals(""))
		{
			//do nothing
		}
		else
		{
			integ = new Integer(begMinuteStr);
		}

		if (integ == null)
		{
			integ = (Integer) getSessionValue("begMinute");
			if (integ ==null)
			{
				integ=getDefaultBegMinute();
			}
		}

		if (integ != null)
			setBegMinute(integ.intValue());

		putSessionValue("begMinute", new Integer(begMinute));

		integ = null;
		if (endMinuteStr == null || endMinuteStr.equals(""))
		{
			//do nothing
		}
		else
		{
			integ = new Integer(endMinuteStr);
		}

		if (integ == null)
		{
			integ = (Integer) getSessionValue("endMinute");
			if (integ ==null)
			{
				integ=getDefaultEndMinute();
			}
		}

		if (integ != null)
			setEndMinute(integ.intValue());
		putSessionValue("endMinute", new Integer(endMinute));

		integ = null;
		if (begMonthStr == null || begMonthStr.trim().equals(""))
		{
			//do nothing
		}
		else
		{
			integ = new Integer(begMonthStr);
		}

		if (integ == null)
		{
			integ = (Integer) getSessionValue("begMonth");
			if (integ ==null)
			{
				integ=getDefaultBegMonth();
			}
		}

		if (integ != null)
			setBegMonth(integ.intValue());

		putSessionValue("begMonth", new Integer(begMonth));

		integ = null;
		if (begYearStr == null || begYearStr.equals(""))
		{
			//do nothing
		}
		else
		{
			integ = new Integer(begYearStr);
		}

		if (integ == null)
		{
			integ = (Integer) getSessionValue("begYear");
			if (integ ==null)
			{
				integ=getDefaultBegYear();
			}
		}

		if (integ != null)
			setBegYear(integ.intValue());

		putSessionValue("begYear", new Integer(begYear));

		integ = null;
		if (endMonthStr == null || endMonthStr.equals(""))
		{
			//do nothing
		}
		else
		{
			integ = new Integer(endMonthStr);
		}

		if (integ == null)
		{
			integ = (Integer) getSessionValue("endMonth");
			if (integ ==null)
			{
				integ=getDefaultEndMonth();
			}
		}

		if (integ != null)
			setEndMonth(integ.intValue());

		putSessionValue("endMonth", new Integer(endMonth));

		integ = null;
		if (endYearStr == null || endYearStr.equals(""))
		{
			//do nothing
		}
		else
		{
			integ = new Integer(endYearStr);
		}

		if (integ == null)
		{
			integ = (Integer) getSessionValue("endYear");
			if (integ == null)
			{
				integ=getDefaultEndYear();
			}
		}
		if (integ != null)
			setEndYear(integ.intValue());

		putSessionValue("endYear", new Integer(endYear));

		integ = null;
		if (numHours == null || numHours.equals(""))
		{
			//do nothing
		}
		else
		{
			integ = new Integer(numHours);
		}

		if (integ == null)
		{
			integ = (Integer) getSessionValue("numHours");
			if (integ == null)
			{
				integ= new Integer(6);
			}
		}

		if (integ !=null)
			setNumHours(integ.intValue());

		putSessionValue("numHours", new Integer(hours));

		// Builds text in the MMddyyyy HH:mm pattern, padding single digits with a zero; for
		// example month 3, day 7, year 2009, hour 8, minute 5 gives 03072009 08:05.
		StringBuffer startDateStr = new StringBuffer();
		if (begMonth < 10)
			startDateStr.append("0" + begMonth);
		else
			startDateStr.append(begMonth);

		if (begDate < 10)
			startDateStr.append("0" + begDate);
		else
			startDateStr.append(begDate);

		startDateStr.append(begYear + " ");

		if (begHour < 10)
			startDateStr.append("0" + begHour +":");
		else
			startDateStr.append(begHour + ":");

		if (begMinute < 10)
			startDateStr.append("0" + begMinute);
		else
			startDateStr.append(begMinute);

		StringBuffer endDateString = new StringBuffer();
		if (endMonth < 10)
			endDateString.append("0" + endMonth);
		else
			endDateString.append(endMonth);

		if (endDate < 10)
			endDateString.append("0" + endDate);
		else
			endDateString.append(endDate);

		endDateString.append(endYear + " ");

		if (endHour < 10)
			endDateString.append("0" + endHour + ":");
		else
			endDateString.append(endHour + ":");

		if (endMinute < 10)
			endDateString.append("0" + endMinute);
		else
			endDateString.append(endMinute);

		// SimpleDateFormat is lenient by default, so an out-of-range part such as day 31 in a
		// 30-day month rolls into the next month instead of failing.
		SimpleDateFormat formatter = new SimpleDateFormat ("MMddyyyy HH:mm");
	    try {
	        e_date = formatter.parse(endDateString.toString());
	        s_date = formatter.parse(startDateStr.toString());
		} catch (Exception ex) {
				System.out.println("Exception occured in date format........"+ex.toString());
		}

		// The show parameter picks a view: spread or graph stores TRUE for that flag and FALSE for
		// the other; with no parameter the stored flag is reused, and a missing stored flag means
		// true.
		String value = getPortalPageContext().getRequest().getParameter("show");
		String check = null;
		if (value!= null) {
			check = "FALSE";
			if (value.equals("spread")) {
				check = "TRUE";
		 	}
		}
		if (check==null) check = (String) getSessionValue("showspread");
		putSessionValue("showspread",check);
		if (check==null || check.equals("TRUE")) {
			spread = true;
		}
		else spread=false;

		check = null;
		if (value!= null) {
			check = "FALSE";
			if (value.equals("graph")) {
				check = "TRUE";
		 	}
		}
		if (check==null) check = (String) getSessionValue("showgraph");
		putSessionValue("showgraph",check);
		if (check==null || check.equals("TRUE")) {
			graph = true;
		}
		else graph=false;

		// When show is all, both stored flags are rewritten to TRUE over the FALSE values just
		// saved; any other show value clears all, and no show value leaves all as it was on this
		// object.
		check = null;
		if (value != null) {
		    check = "FALSE";
		    if (value.equals("all")) {
			    check = "TRUE";
			    putSessionValue("showgraph", check);
			    putSessionValue("showspread", check);
			    graph = true;
			    spread = true;
			    all = true;
		    }
		    else { all = false; }
		}

		// The graph_type property picks the chart mode and is copied to the session even when it
		// is null.
		MetaStoreFolder folder = getFolder();
		String graphoption = folder.getProperty("graph_type");
		if (graphoption == null || graphoption.equals("applet") || graphoption.trim().equals("")) {
		    applet = true;
		    draw = false;
		}
		else if (graphoption.equals("draw")) {
		    applet = false;
		    draw = true;
		}
		else {
		    applet = false;
		    draw = false;
		}
		putSessionValue("graph_type", graphoption);

		//decode the group colors
		for (int i=0; i<colors.length; i++)
		    colors[i] = Color.decode("0x"+Constants.groupColors[i]);

		// Unless the request carries ComingFromGo=TRUE, the folder properties showgraph and
		// showspread override the graph and spread flags chosen above, each true only when the
		// property is exactly TRUE; all is not touched here, so it can stay true while both flags
		// are false.
		String comingfromgo =  getPortalPageContext().getRequest().getParameter("ComingFromGo");
		if (comingfromgo==null || ! comingfromgo.equals("TRUE")) {
			getFolder();
			String graph_temp = folder.getProperty("showgraph");
			String spread_temp = folder.getProperty("showspread");
			if (graph_temp !=null && graph_temp.equals("TRUE")) this.graph = true;
			else this.graph = false;
			if (spread_temp !=null && spread_temp.equals("TRUE")) this.spread = true;
			else this.spread = false;
		}

	}

	/*********************************************************************************************
	 *                                         Methods for jsp Code
	 **********************************************************************************************/
	public Date getStartDate(){
		// Both dates are only meaningful after pageStart has run for the current request.
		return s_date;
	}

	public Date getEndDate(){
		return e_date;
	}

	/**
	 * Returns selected only when spread is on and all is off, so choosing all leaves the spread
	 * option unmarked; getShowGraph follows the same rule for graph.
	 */
	public String getShowSpread()
	{
		return ((spread) ? ((!all) ? "selected" : "") : "");
	}

	public boolean getSpread()
	{
		return spread;
	}

	public String getShowGraph()
	{
		return ((graph) ? ((!all) ? "selected" : "") : "");
	}

	public boolean getGraph()
	{
		return graph;
	}

	public boolean getShowApplet() {
		return applet;
	}

	public boolean getShowDrawing() {
		return draw;
	}

	/**
	 * Looks only at the two flags, not at all: with spread and graph both true it returns selected
	 * even when all is false.
	 */
	public String getShowAll()
	{
		return ((spread && graph) ? "selected" : "");
	}


	public boolean getAll()
	{
		return all;
	}

	/**
	 * Default begin minute is the current minute plus one, so at 10:42 it gives 43; the end
	 * default below uses the same rule.
	 */
	public  Integer getDefaultBegMinute(){
		Calendar c = Calendar.getInstance();
		return new Integer((c.get(Calendar.MINUTE))+1);
	}

	/**
	 * Default hours are fixed: 8 for the begin and 17 for the end.
	 */
	public  Integer getDefaultBegHour(){
		return new Integer(8);
	}

	public Integer getDefaultBegDate(){
		Calendar c = Calendar.getInstance();
		return new Integer((c.get(Calendar.DATE)));
	}

	/**
	 * Default begin month is one month before today, returned 1-based because Calendar months
	 * count from 0. In January the roll back gives December, 12, and getDefaultBegYear rolls back
	 * the same way, landing in the previous year.
	 */
	public Integer getDefaultBegMonth(){
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH,-1);
		return new Integer((c.get(Calendar.MONTH))+1);
	}

	public Integer getDefaultBegYear(){
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH,-1);
		return new Integer((c.get(Calendar.YEAR)));
	}

	public  Integer getDefaultEndMinute(){
		Calendar c = Calendar.getInstance();
		return new Integer((c.get(Calendar.MINUTE))+1);
	}

	public  Integer getDefaultEndHour(){
		return new Integer(17);
	}

	public Integer getDefaultEndDate(){
		Calendar c = Calendar.getInstance();
		return new Integer((c.get(Calendar.DATE)));
	}

	/**
	 * Default end is today's day, month and year, so with the begin defaults the range spans one
	 * month.
	 */
	public Integer getDefaultEndMonth(){
		Calendar c = Calendar.getInstance();
		return new Integer((c.get(Calendar.MONTH))+1);
	}

	public Integer getDefaultEndYear(){
		Calendar c = Calendar.getInstance();
		return new Integer((c.get(Calendar.YEAR)));
	}

	/**
	 * Each getSelected method returns the HTML attribute selected for the option equal to the
	 * current field, or an empty string, and is called for every option while the lists are built.
	 */
	public String getSelectedBegMinute(int x) {
		if (begMinute == x)
			return "selected";

		return "";
	}

	public String getSelectedBegHour(int x) {
		if (begHour == x)
			return "selected";

		return "";
	}

	public String getSelectedBegDate(int x) {
		if (begDate == x)
			return "selected";

		return "";
	}

	public String getSelectedBegMonth(int x) {
		if (begMonth == x)
			return "selected";

		return "";
	}

	public String getSelectedBegYear(int x) {
		if (begYear == x)
			return "selected";

		return "";
	}

	public String getSelectedEndMinute(int x) {
		if (endMinute == x)
			return "selected";

		return "";
	}

	public String getSelectedEndHour(int x) {
		if (endHour == x)
			return "selected";

		return "";
	}

	public String getSelectedNumHours(int x) {
		if (hours == x)
		return "selected";
		else
		return "";
	}

	public String getSelectedEndDate(int x) {
		if (endDate == x)
			return "selected";

		return "";
	}

	public String getSelectedEndMonth(int x) {
		if (endMonth == x)
			return "selected";

		return "";
	}

	public String getSelectedEndYear(int x) {
		if (endYear == x)
			return "selected";

		return "";
	}

	/**
	 * Plain setters with no range check; pageStart calls them with the resolved values before
	 * rebuilding the dates.
	 */
	public void setBegMinute(int val){
		begMinute = val;
	}

	public void setBegHour(int val){
		begHour = val;
	}

	public void setBegDate(int val){
		begDate = val;
	}

	public void setBegMonth(int val){
		begMonth = val;
	}

	public void setBegYear(int val){
		begYear = val;
	}


	public void setEndMinute(int val){
		endMinute = val;
	}

	public void setEndHour(int val){
			endHour = val;
	}

	public void setNumHours(int val){
		hours = val;
	}
	public void setEndDate(int val){
		endDate = val;
	}

	public void setEndMonth(int val){
		endMonth = val;
	}

	public void setEndYear(int val){
		endYear = val;
	}

	/**
	 * Builds a select named begMinute or endMinute whose change submits the form named frmName;
	 * frmName is placed into the script text as given.
	 */
	private String getMinuteOption(String frmName, String startEnd) {
		StringBuffer s=new StringBuffer();
		if (startEnd.equals(START)) {
			s.append("<select name=\"begMinute\" size=1 onChange=\"document."+frmName+".submit(); return false\">");
		}
		else {
			s.append("<select name=\"endMinute\" size=1 onChange=\"document."+frmName+".submit(); return false\">");
		}

		int s_min = 0;
		// For the end list, options start at begMinute when every begin part from year to hour is
		// at least the end part: begin and end on the same day at hour 14 with begMinute 30 give
		// options 30 to 59. The test compares parts one by one, not whole dates.
		if (begYear >= endYear && begMonth >= endMonth && begDate >= endDate && begHour >= endHour && startEnd.equals(END) ) {
			s_min = begMinute;
		}
		for (int i = s_min; i < 60; i++) {
				String selectedminute;
				if (startEnd.equals(START)) {
			    	selectedminute = getSelectedBegMinute(i);
				}
				else
		    	selectedminute = getSelectedEndMinute(i);

		    // Values under 10 are shown with a leading zero while the submitted value stays
		    // unpadded.
		    if (i < 10)
		    	s.append("<Option "+selectedminute+" value = \""+i+"\"> 0"+i);
		    else
		    	s.append("<Option "+selectedminute+" value = \""+i+"\"> "+i);

		}
		s.append("</select>");
		return s.toString();
	}

	public String getBegMinuteOption(String frmName) {
		return getMinuteOption(frmName, START);
	}

	private String getHourOption(String frmName, String startEnd){

		StringBuffer s=new StringBuffer();

		if (startEnd.equals(START)) {
			s.append("<select name=\"begHour\" size=1 onChange=\"document."+frmName+".submit(); return false\">");
		}
		else {
			s.append("<select name=\"endHour\" size=1 onChange=\"document."+frmName+".submit(); return false\">");
		}

		int s_hour = 0;
		// End hours start at begHour when year, month and day of the begin are each at least those
		// of the end.
		if (begYear >= endYear && begMonth >= endMonth && begDate >= endDate && startEnd.equals(END) ) {
			s_hour = begHour;
		}

		for (int i = s_hour; i < 24; i++) {

				String selectedhour;
				if (startEnd.equals(START)) {
		    		selectedhour = getSelectedBegHour(i);
				}
				else
			    	selectedhour = getSelectedEndHour(i);

			    // Labels use a 12-hour clock, 0 as 00 AM, 9 as 09 AM, 12 as 12 PM and 15 as 3 PM,
			    // while the option value stays the 24-hour number.
			    if (i < 10)
			    	s.append("<Option "+selectedhour+" value = \""+i+"\"> 0"+i+" AM");
			    else if (i > 9 && i <12)
			    	s.append("<Option "+selectedhour+" value = \""+i+"\"> "+i+" AM");
			    else if (i == 12)
			    	s.append("<Option "+selectedhour+" value = \""+i+"\"> "+i+" PM");
			    else if (i > 12)
			    	s.append("<Option "+selectedhour+" value = \""+i+"\"> "+(i-12)+" PM");

			}
			s.append("</select>");
		return s.toString();
	}

	public String getNumberOfHourOption(String frmName)
	{
		StringBuffer s = new StringBuffer();
		s.append("<select name=\"numHours\" size=1 onChange=\"document."+frmName+".submit(); return false\">");


		// Offers 1 to 24 hours; the option equal to hours is marked selected.
		for(int i = 1; i < 25; i++)
		{
			s.append("<Option "+getSelectedNumHours(i)+" value = \""+i+"\">"+i);
		}

		s.append("</select>");
		s.append(" hour(s)");
		return s.toString();
	}

	public String getBegHourOption(String frmName) {
		return getHourOption(frmName, START);
	}

	private String getDateOption(String frmName, String startEnd) {

		StringBuffer s=new StringBuffer();
		if (startEnd.equals(START)) {
			s.append("<select name=\"begDate\" size=1 onChange=\"document."+frmName+".submit(); return false\">");
		}
		else {
			s.append("<select name=\"endDate\" size=1 onChange=\"document."+frmName+".submit(); return false\">");
		}

		// upper bound (exclusive) of the day numbers offered
		int numberDates = 30;
		// The day count follows the month of the list being built, so the begin and end lists can
		// differ in length.
		int month = startEnd.equals(START) ? begMonth : endMonth;
		int year = startEnd.equals(START) ? begYear : endYear;
		switch (month) {
		    // numberDates is one past the last day: 32 gives 1 to 31, 29 gives 1 to 28, 31 gives 1
		    // to 30, and February in a leap year becomes 30, meaning 1 to 29. Months outside 1 to
		    // 12 fall into the default and get 30 days.
		    case 1: case 3: case 5: case 7: case 8: case 10: case 12: numberDates = 32;
			    break;
		    case 2: numberDates = 29;
			    break;
		    default: numberDates = 31;
		}
		if (isLeapYear(year) && month == 2) numberDates = 30;

		int s_date = 1;
		// End days start at begDate when the begin year and month are each at least the end ones,
		// so within one month no earlier end day is offered.
		if (begYear >= endYear && begMonth >= endMonth && startEnd.equals(END) ) {
			s_date = begDate;
		}
		for (int i = s_date; i < numberDates; i++) {
				String selecteddate;
			    if (startEnd.equals(START)) {
		    		selecteddate = getSelectedBegDate(i);
				}
				else
			    	selecteddate = getSelectedEndDate(i);

			    if (i < 10)
			    	s.append("<Option "+selecteddate+" value = \""+i+"\"> 0"+i);
			    else
			    	s.append("<Option "+selecteddate+" value = \""+i+"\"> "+i);
			}
			s.append("</select>");
			return s.toString();
	}

	public String getBegDateOption(String frmName) {
		return getDateOption(frmName, START);
	}

	private String getMonthOption(String frmName, String startEnd) {

		StringBuffer s=new StringBuffer();
		if (startEnd.equals(START)) {
			s.append("<select name=\"begMonth\" size=1 onChange=\"document."+frmName+".submit(); return false\">");
		}
		else {
			s.append("<select name=\"endMonth\" size=1 onChange=\"document."+frmName+".submit(); return false\">");
		}

		int s_mon = 1;
		// End months start at begMonth when begYear is at least endYear.
		if (begYear >= endYear && startEnd.equals(END) ) {
			s_mon = begMonth;
		}
		for (int i = s_mon; i < 13; i++) {
		    String selectedmonth;
		    if (startEnd.equals(START)) {
	    		selectedmonth = getSelectedBegMonth(i);
			}
			else
		    	selectedmonth = getSelectedEndMonth(i);

		    // Labels come from getMonthString while values stay 1-based numbers.
		    s.append("<Option "+selectedmonth+" value = \""+i+"\"> "+getMonthString(i));
		}
		s.append("</select>");
		return s.toString();
	}

	public String getBegMonthOption(String frmName) {
		return getMonthOption(frmName, START);
	}


	private String getYearOption(String frmName, String startEnd) {

		StringBuffer s=new StringBuffer();
		// The start select offers 2001 to the later of 2010 and the current year. The end select
		// runs from begYear to that same year.
		int s_year = 2001;
		int e_year = Math.max(2010, Calendar.getInstance().get(Calendar.YEAR));
		if (startEnd.equals(START)) {
			s.append("<select name=\"begYear\" size=1 onChange=\"document."+frmName+".submit(); return false\">");
		}
		else {
			s.append("<select name=\"endYear\" size=1 onChange=\"document."+frmName+".submit(); return false\">");
			// If begYear lies past the last year offered, the end list comes out with no options.
			s_year = begYear;
		}

		for (int i = s_year; i <= e_year; i++) {
		    if (startEnd.equals(START)) {
		    	s.append("<Option "+getSelectedBegYear(i)+" value = \""+i+"\"> "+i);
			}
			else
			    s.append("<Option "+getSelectedEndYear(i)+" value = \""+i+"\"> "+i);
			    }
			s.append("</select>");
		return s.toString();
	}

	public String getBegYearOption(String frmName)
	{
		return getYearOption(frmName, START);
	}

	public String getEndMinuteOption(String frmName) {
		return getMinuteOption(frmName, END);
	}

	public String getEndHourOption(String frmName) {
		return getHourOption(frmName, END);
	}

	public String getEndDateOption(String frmName) {
		return getDateOption(frmName, END);
	}

	public String getEndMonthOption(String frmName) {
		return getMonthOption(frmName, END);
	}

	public String getEndYearOption(String frmName) {
		return getYearOption(frmName, END);
	}

	//used for line graph
	public void drawLineGraph(double[] xchartdate, double[] ychartdate, String titleString, String xLabel, String yLabel, HttpServletResponse response)
	{
		// Draws ychartdate against xchartdate as one line series named titleString and writes the
		// chart as a GIF into the response body. lowest and highest stay 0, so the axis limits
		// below come out as min(low, 0) and max(high, 0) + 1.
		double high =0;
		double low = 0;
		double lowest = 0;
		double highest = 0;

		OutputStream out2=null;

		// The response is reset and typed image/gif before any image bytes go out; an IOException
		// here is only printed and drawing carries on.
		try {
		    out2 = response.getOutputStream();
		    response.reset();
		    response.setContentType ( "image/gif" );
		} catch (IOException ex) {
		    System.out.println ( "Got IOException: " + ex.toString() );
		}
		BufferedImage image = new BufferedImage(950,400, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();

		DateLineChart chart = new DateLineChart(titleString);


		//If there is no data, draw a blank graph
		if (xchartdate==null || xchartdate.length==0) {
			xchartdate = new double[1];
			xchartdate[0] = 0;
		}

		if (ychartdate==null || ychartdate.length==0){
			ychartdate = new double[1];
			ychartdate[0] = 0;
		}

		chart.addDataset(titleString, xchartdate, ychartdate);
		// The line takes the first palette colour, so pageStart must have filled colors
		// beforehand.
		chart.getDataset(titleString).getGc().setLineColor(colors[0]);

		// getMaxValue and getMinValue start from 0, so high is never below 0 and low never above
		// 0.
		try{
			high =getMaxValue(ychartdate);
			low=getMinValue(ychartdate);
		}catch(Exception e)
		{
			System.out.println("Exception "+e.toString());
		}

		chart.getYAxis().setLabelPrecision(0);
		chart.getYAxis().setAutoScale(false);
		// Uses six ticks unless the peak is under 6, where it uses the whole part plus one: a peak
		// of 3.7 gives 4. A series of equal values gets a single tick.
		int numberTick=6;
		if(high<6)
			numberTick = (int)high+1;

		if(areAllsamevalue(ychartdate))
		     numberTick=1;

		chart.getYAxis().setNumLabels(numberTick);
		chart.getYAxis().setNumGrids(numberTick);

		chart.getYAxis().setNumMajTicks(numberTick);

		chart.getYAxis().setGridVis(true);
		chart.getXAxis().setGridVis(true);

		chart.getXAxis().getGridGc().setLineColor(Color.lightGray);
		chart.getYAxis().getGridGc().setLineColor(Color.lightGray);

		chart.getPlotarea().setUrX(0.8);
		chart.getPlotarea().setUrY(0.9);
		chart.getPlotarea().setLlX(0.15);

		chart.getLegend().setLlX(0.82);
		chart.getLegend().setLlY(0.25);
		chart.getLegend().setLabelFont(theFont);

		// With lowest and highest at 0 the axis runs from low to high + 1: values {2, 5, 3} give 0
		// to 6, and {-2, 4} give -2 to 5.
		if(lowest > low)
			chart.getYAxis().setAxisStart(low);
		else
			chart.getYAxis().setAxisStart(lowest);

		if(highest < high)
			chart.getYAxis().setAxisEnd(high+1);
		else
			chart.getYAxis().setAxisEnd(highest+1);

		chart.getXAxis().setTitleString(xLabel);
		chart.getXAxis().setTitleFont(theFont);
		chart.getXAxis().setTitleColor(Color.black);

		chart.getXAxis().setLabelColor(Color.black);
		chart.getXAxis().setLabelFont(labelFont);

		chart.getYAxis().setTitleString(yLabel);
		chart.getYAxis().setTitleFont(theFont);
		chart.getYAxis().setTitleColor(Color.black);

		chart.getYAxis().setLabelColor(Color.black);
		chart.getYAxis().setLabelFont(labelFont);

		chart.resize(950,400);
		chart.drawGraph(g);

		g.setColor(Color.black);
		g.setFont(titleFont);
		// The title is painted onto the image after the chart, starting at x = 300 minus 7 per
		// character: a 20-character title starts at x = 160.
		g.drawString(titleString,300-titleString.length()*7,25);

		// Encodes the image as GIF straight into the response stream, then releases the graphics
		// context and closes the stream; write errors are only printed.
		GifMaker encoder = new GifMaker(out2, image);
		try {
		    encoder.write();
		    if(g != null) g.dispose();
		    out2.close();
		}
		catch (IOException ex) {System.out.println("Got IOException: " + ex.toString() );}                                }

	//used for Bar Charts
	public void drawBarGraph(Vector x_values,Vector y_values, String[] labels,String title, String[] names,  String xLabel, String yLabel, HttpServletResponse response)
	{
		// Draws one bar series per entry of y_values, paired by index with x_values and names;
		// each entry must be a double[], and labels are shared by every series. high and low start
		// at 0 and widen across all series.
		double high =0;
		double low = 0;

		OutputStream out2=null;

		try {
		    out2 = response.getOutputStream();
		    response.reset();
		    response.setContentType ( "image/gif" );
		} catch (IOException ex) {
		    System.out.println ( "Got IOException: " + ex.toString() );
		}
		BufferedImage image = new BufferedImage(950,400, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		BarChart chart = new BarChart(title);

		double ychartdate[];
		double xchartdate[];
		int label_number=0;

		for(int i=0;i<y_values.size();i++)
		{

			ychartdate=(double[])y_values.elementAt(i);
			xchartdate=(double[])x_values.elementAt(i);
			// label_number ends as the length of the last series and sets the y-axis label, grid
			// and tick counts; with no series it stays 0.
			label_number=ychartdate.length;

			chart.addDataset(names[i], xchartdate, ychartdate, labels);
			// Palette colours are applied only when there are at most 12 series, series i taking
			// colors[i]; larger sets keep the chart library's own colours.
			if (y_values.size() <= colors.length) {
			    chart.getDataset(names[i]).getGc().setFillColor(colors[i]);
			}

			if(high<getMaxValue(ychartdate)) high=getMaxValue(ychartdate);
			if(low>getMinValue(ychartdate)) low=getMinValue(ychartdate);

		}

		//If there is no data, draw a blank graph
		if (y_values.size() == 0){
			double[] yDataSet = {0};
			double[] xDataSet = {0};
			labels = new String[1];
			labels[0] = "";
			xLabel ="No Data";
			chart.addDataset("No Data", xDataSet, yDataSet, labels);
		}
		// Both limits are set again further down, where the start becomes low rather than low - 1
		// and the end stays high + 1.
		chart.getYAxis().setAxisStart(low-1);
		chart.getYAxis().setAxisEnd(high+1);

		chart.getYAxis().setLabelPrecision(0);
		chart.getYAxis().setAutoScale(false);

		chart.getYAxis().setNumLabels(label_number);
		chart.getYAxis().setNumGrids(label_number);

		chart.getYAxis().setNumMajTicks(label_number);


		chart.getYAxis().setGridVis(true);

		chart.getXAxis().setGridVis(true);
		chart.getXAxis().setLabelColor(Color.black);
		chart.getXAxis().setLabelFont(labelFont);
		chart.getYAxis().setLabelColor(Color.black);
		chart.getYAxis().setLabelFont(labelFont);

		chart.getXAxis().getGridGc().setLineColor(Color.lightGray);
		chart.getYAxis().getGridGc().setLineColor(Color.lightGray);

		chart.getPlotarea().setUrX(0.65);
		chart.getPlotarea().setUrY(0.85);
		chart.getPlotarea().setLlX(0.08);
		chart.getPlotarea().setLlY(0.15);



		chart.getLegend().setLlX(0.66);
		chart.getLegend().setLlY(0.15);

		chart.getLegend().setIconHeight(0.03);
		chart.getLegend().setIconWidth(0.05);
		chart.getLegend().setIconGap(0.01);

		chart.getLegend().setLabelFont(labelFont);
		chart.getLegend().setLabelColor(Color.black);


		chart.getYAxis().setAxisStart(low);
		chart.getYAxis().setAxisEnd(high+1);

		chart.getXAxis().setTitleString(xLabel);
		chart.getXAxis().setTitleColor(Color.black);
		chart.getXAxis().setTitleFont(theFont);

		chart.getYAxis().setTitleString(yLabel);
		chart.getYAxis().setTitleColor(Color.black);
		chart.getYAxis().setTitleFont(theFont);

		// A legend is shown only for two or more series.
		if (y_values.size() > 1)
			chart.setLegendVisible(true);

		chart.resize(950,400);
		chart.drawGraph(g);

		g.setColor(Color.black);
		g.setFont(titleFont);
		// Same title placement rule as the line chart, drawn lower at y = 35.
		g.drawString(title,300-title.length()*7,35);

		GifMaker encoder = new GifMaker(out2, image);
		try {
		    encoder.write();
		    if(g != null) g.dispose();
		    out2.close();
		}
		catch (IOException ex) {System.out.println("Got IOException: " + ex.toString() );}

	}

	/**
	 * Draws one pie from ychartdate with a slice per label and writes it as a GIF into the
	 * response like the other draw methods; ychartdate must not be null, since its length is read.
	 */
	public void drawPieGraph(String[] labels, double[] ychartdate, String titleString, HttpServletResponse response) {

		OutputStream out2=null;

		try {
		    out2 = response.getOutputStream();

		    response.reset();
		    response.setContentType ( "image/gif" );
		} catch (IOException ex) {
		    System.out.println ( "Got IOException: " + ex.toString() );
		}

		BufferedImage image = new BufferedImage(950,400, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();

		PieChart chart = new PieChart(titleString);

		chart.addDataset(titleString, ychartdate,labels);

		// With 12 slices or fewer, slices take the palette from the end, slice 0 getting
		// colors[11] and slice 1 colors[10]; more slices keep the library's colours.
		if (ychartdate.length <= colors.length) {
			for (int i=0; i<ychartdate.length; i++) {
				chart.setSliceColor(i, colors[colors.length-1-i]);
			}
		}

		chart.getPlotarea().setUrX(0.6);
		chart.getPlotarea().setUrY(0.9);
		chart.getPlotarea().setLlX(0.05);

		chart.setLegendVisible(true);
		chart.getLegend().setLabelColor(Color.black);
		chart.getLegend().setLabelFont(labelFont);

		chart.getLegend().setVerticalLayout(true);

		chart.getLegend().setLlX(0.73);
		chart.getLegend().setLlY(0.1);

		chart.getLegend().setIconHeight(0.03);
		chart.getLegend().setIconWidth(0.05);
		chart.getLegend().setIconGap(0.01);

		chart.getPie().setLabelColor(Color.black);
		chart.getPie().setLabelFont(labelFont);
		chart.getPie().setXLoc(0.37);

		chart.resize(950,400);
		chart.drawGraph(g);

		g.setColor(Color.black);
		g.setFont(titleFont);
		g.drawString(titleString,300-titleString.length()*7,35);

		GifMaker encoder = new GifMaker(out2, image);
		try {
		    encoder.write();
		    if(g != null) g.dispose();
		    out2.close();
		}
		catch (IOException ex) {System.out.println("Got IOException: " + ex.toString() );}
	}


	/****************************************************************************************************************
	 *                                    Utility Methods
	 ****************************************************************************************************************/
	private double getMaxValue(double[] values) {
		// Returns the largest value but never less than 0: {-3, -1} gives 0 and an empty array
		// gives 0.
		double max = 0;
		for (int i=0; i < values.length; ++i)
			if (values[i] > max) max = values[i];

		return max;
	}

 	/**
 	 * Mirror of getMaxValue: never more than 0, so {2, 7} gives 0.
 	 */
 	private double getMinValue(double[] values) {
		double min = 0;
		for (int i=0; i < values.length; ++i)
			if (values[i] < min) min = values[i];

		return min;
	}

	/**
	 * Compares every entry with the first; an empty array counts as all the same.
	 */
	private boolean areAllsamevalue(double[] values) {
		boolean same=true;
		for (int i=0; i < values.length; ++i)
			if (values[0] != values[i]){
				same=false;
				break;
			}

		return same;
	}

	/**
	 * Gregorian rule: 2004 and 2000 are leap years, 1900 and 2001 are not.
	 */
	private boolean isLeapYear(int year) {

		if((year % 4) != 0) return false;
		else if((year % 400) == 0) return true;
		else if((year % 100) == 0) return false;
		else return true;

	}

	/**
	 * Returns the English month name for 1 to 12 and an empty string for any other number.
	 */
	public String getMonthString(int m) {
		String month="";
		switch (m) {
		case 1: month="January"; break;
		case 2: month="February"; break;
		case 3: month="March"; break;
		case 4: month="April"; break;
		case 5: month="May"; break;
		case 6: month="June"; break;
		case 7: month="July"; break;
		case 8: month="August"; break;
		case 9: month="September"; break;
		case 10: month="October"; break;
		case 11: month="November"; break;
		case 12: month="December"; break;
		}
		return month;
	}
}
