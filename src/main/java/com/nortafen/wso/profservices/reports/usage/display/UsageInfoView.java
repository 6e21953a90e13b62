/*
 * Drives a JSP report page of login usage over a configurable window of days. pageStart picks the
 * window from the request parameter, then the session, then the folder property, and otherwise
 * keeps the default of 30. It stores the result in the session, then loads sign-in and sign-out
 * beans through ReportBeanJDBCHandler and runs SibSobStatistics over them. The row-building
 * getters turn the resulting count tables into HTML table rows for the JSP, so they return useful
 * data only after pageStart has run.
 */
package com.nortafen.wso.profservices.reports.usage.display;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;
import com.nortafen.wso.profservices.reports.usage.data.SibSobStatistics;
import com.nortafen.wso.profservices.reports.utils.Constants;
import com.nortafen.wso.profservices.reports.utils.ReportBeanJDBCHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class UsageInfoView extends JSPView {

	/**
	 * Number of days of history to load, starting at 30 until pageStart finds a stored or
	 * requested value.
	 */
	private int daysBack;
	private Vector signInBeans;
	private Vector signOutBeans;
	private SibSobStatistics stat;

	public UsageInfoView(UsageControllerBean bean,
			PortalPageContext pageContext, String jspPage) {
		super(bean, pageContext, jspPage);
		this.daysBack = 30; 
		this.stat = new SibSobStatistics();
	}

	public void pageStart() {
		Integer db = null;
		String dbStr = getPortalPageContext().getRequest()
				.getParameter("daysBack");
		// A blank parameter is treated the same as a missing one, so the fallback chain below is
		// used.
		if (dbStr != null && !dbStr.equals("")) {
			db = new Integer(dbStr);
		}
		if (db == null) {
			db = (Integer) getSessionValue("daysBack");
			if (db == null) {
				MetaStoreFolder folder = getFolder();
				db = folder.getIntegerProperty("daysBack");
			}
		}
		if (db != null) {
			setDaysBack(db.intValue());
		}
		// The chosen value, even the default, is written back to the session, so later requests
		// without the parameter reuse it.
		this.putSessionValue("daysBack", new Integer(daysBack));
		createBeans();
	}

	public int getDaysBack() {
		return this.daysBack;
	}

	public void setDaysBack(int daysB) {
		this.daysBack = daysB;
	}

	/**
	 * The loaded vectors are kept so the JSP can list individual events as well as the computed
	 * statistics.
	 */
	public void createBeans() {
		ReportBeanJDBCHandler handl = ReportBeanJDBCHandler
			.getReportBeanJDBCHandler(Constants.REPORT_JNDI_NAME);
		signInBeans = handl.loadSignIns(this.getDaysBack());
		signOutBeans = handl.loadSignOuts(this.getDaysBack());
		stat.runAll(signInBeans, signOutBeans);
	}

	public Vector getSignInBeans() {
		return this.signInBeans;
	}
	public Vector getSignOutBeans() {
		return this.signOutBeans;
	}
	public SibSobStatistics getStatistics() {
		return this.stat;
	}

	public String getUsagePerRole() {
		StringBuffer ret = new StringBuffer();
		Hashtable usageHash = getStatistics().getUsagePerRole();
		// Hashtable enumeration order is unspecified, so role rows appear in no fixed order.
		Enumeration e = usageHash.keys();
		while (e.hasMoreElements()) {
			String role = (String) e.nextElement();
			Long l = (Long) usageHash.get(role);
			// Each role's share is taken of the total sign-ins and rounded to the nearest percent;
			// for example, 45 of 200 is 22.5 + .5, which becomes 23%.
			long x = (long)((l.doubleValue() / getStatistics().getRoleTotal() * 100.0) + .5);
			ret = ret.append("<TR> ");
			ret = ret.append((new StringBuffer()).append(
					"<TD class=\"StyleClass\" ALIGN=LEFT>").append(role)
					.append("</TD> ").toString());
			ret = ret.append((new StringBuffer()).append(
					"<TD class=\"StyleClass\" ALIGN=LEFT>").append(l)
					.append("</TD> ").toString());
			ret = ret.append((new StringBuffer()).append(
					"<TD class=\"StyleClass\" ALIGN=LEFT>").append(x).append(
					"%</TD> ").toString());
			ret = ret.append("</TR> ");
		}
		return ret.toString();
	}
	
	public String getTotalPerDayRows() {
		StringBuffer ret = new StringBuffer();
		Hashtable usageHash = getStatistics().getUsagePerDay();
		// The TreeSet sorts the Date keys, so day rows are listed in chronological order.
		TreeSet ts = new TreeSet(usageHash.keySet());
		Iterator e = ts.iterator();
		while (e.hasNext()) {
			Date d = (Date)e.next();
			Long l = (Long) usageHash.get(d);
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			String dateStr = formatter.format(d);
			formatter = new SimpleDateFormat("EEE");
			String dayStr = formatter.format(d);
			ret = ret.append("<TR> ");
			ret = ret.append((new StringBuffer()).append(
					"<TD class=\"StyleClass\" ALIGN=LEFT>").append(dayStr)
					.append("</TD> ").toString());
			ret = ret.append((new StringBuffer()).append(
					"<TD class=\"StyleClass\" ALIGN=LEFT>").append(dateStr)
					.append("</TD> ").toString());
			ret = ret.append((new StringBuffer()).append(
					"<TD class=\"StyleClass\" ALIGN=LEFT>").append(l)
					.append("</TD> ").toString());
			ret = ret.append("</TR> ");
		}
		return ret.toString();
	}
	public String getTotalPerHourRows() {
		StringBuffer ret = new StringBuffer();
		Hashtable usageHash = getStatistics().getUsagePerHour();
		Enumeration e = usageHash.keys();
		// hour keys are formatted with "HH", i.e. "00" to "23"
		for(int i=0;i<24;i++) {
			String hour = Integer.toString(i);
			// Single-digit hours get a leading zero, such as "7" becoming "07", to match the "HH"
			// keys.
			if(hour.length()<2) {
				hour = (new StringBuffer()).append("0").append(hour).toString();
			}
			// These counts cover weekdays only, because weekend sign-ins are never added to the
			// hour table.
			Long l = new Long(0);
			if(usageHash.containsKey(hour)) {
				l = (Long) usageHash.get(hour);
			}
			ret = ret.append("<TR> ");
			ret = ret.append((new StringBuffer()).append(
					"<TD class=\"StyleClass\" ALIGN=LEFT>").append(hour)
					.append("</TD> ").toString());
			ret = ret.append((new StringBuffer()).append(
					"<TD class=\"StyleClass\" ALIGN=LEFT>").append(l)
					.append("</TD> ").toString());
			ret = ret.append("</TR> ");
		}
		return ret.toString();
	}
	
}
