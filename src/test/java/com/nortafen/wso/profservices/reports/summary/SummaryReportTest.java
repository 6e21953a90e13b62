package com.nortafen.wso.profservices.reports.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortafen.hef.portal.HPPPerformanceLogger;
import com.nortafen.hef.util.logging.performance.UtilLogRecord;
import com.nortafen.wso.profservices.reports.ReportDatabase;
import com.nortafen.wso.profservices.reports.summary.data.SummaryModulePerfBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignInBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignOutBean;
import com.nortafen.wso.profservices.reports.summary.data.SummaryUserRoleBean;
import com.nortafen.wso.profservices.reports.usage.data.LogSummary;
import com.nortafen.wso.profservices.reports.utils.Constants;
import com.nortafen.wso.profservices.reports.utils.MonthlyReportBeanJDBCHandler;
import com.nortafen.wso.profservices.reports.utils.WeeklyReportBeanJDBCHandler;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collection;
import java.util.Vector;

import org.junit.Test;

/**
 * The summary report's monthly figures, from the usage records summarized by LogSummary.
 */
public class SummaryReportTest {

	@Test
	public void usageRecordsAreSummarizedPerMonth() throws Exception {
		Connection con = ReportDatabase.open();
		String[] tables = { "MonthlyLogRecord", "DailyLogRecord (xdate integer, ", "HourlyLogRecord (xdate integer, hour integer, " };
		for (int i = 0; i < tables.length; i++)
			con.createStatement().execute("create table " + (i == 0 ? tables[0] + " (" : tables[i])
				+ "event varchar(64), module varchar(255), year integer, month integer, times integer, totaltime decimal(19,4))");
		con.createStatement().execute("create table LastLogRun (dateran varchar(32))");
		// The month's first session, of a second or more: its time counts in the average session.
		UtilLogRecord session = HPPPerformanceLogger.logSignIn("okafor", "4");
		Thread.sleep(1100);
		HPPPerformanceLogger.logSignOut(session);
		HPPPerformanceLogger.logSignIn("lindqvist", "4");
		HPPPerformanceLogger.logModuleEndLoad(HPPPerformanceLogger.logModuleStartLoad("okafor", "Facesheet"));
		// A user without a role (the first admin): the record's start time stays in its column.
		HPPPerformanceLogger.logSignIn("admin", "");
		ReportDatabase.flushUsage(con, 5);

		LogSummary.getSummary();

		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH) + 1, year = now.get(Calendar.YEAR);
		Vector modules = new Vector();
		modules.add("Facesheet");
		Collection[] beans = new MonthlyReportBeanJDBCHandler(Constants.REPORT_JNDI_NAME)
			.loadBeans(-1, -1, month, year, -1, -1, month, year, modules);
		SummarySignInBean signIns = (SummarySignInBean) beans[0].iterator().next();
		assertEquals(3, signIns.getHits());
		assertEquals(month, signIns.getMonth());
		assertEquals(1, beans[1].size());
		assertTrue(((SummarySignOutBean) beans[1].iterator().next()).getAvgTime() >= 1);
		assertEquals("Facesheet", ((SummaryModulePerfBean) beans[2].iterator().next()).getModule());
		Object[] roles = beans[3].toArray();
		assertEquals("Unclassified", ((SummaryUserRoleBean) roles[0]).getRoleText());
		assertEquals(2, ((SummaryUserRoleBean) roles[1]).getHits());
	}

	/** A week is its first day and the six after it; an event type without rows in it adds no day. */
	@Test
	public void theWeeklySummaryHoldsTheSevenDaysFromItsStart() throws Exception {
		Connection con = ReportDatabase.open();
		con.createStatement().execute("create table if not exists HourlyLogRecord (xdate integer, hour integer, "
			+ "event varchar(64), module varchar(255), year integer, month integer, times integer, totaltime decimal(19,4))");
		// Monday 28 April 2003 and the Monday after it; no sign-outs or module loads.
		con.createStatement().execute("insert into HourlyLogRecord values (28, 9, 'Sign-In', '', 2003, 4, 2, 0), "
			+ "(5, 9, 'Sign-In', '', 2003, 5, 3, 0), (28, 9, 'UserRole', '4', 2003, 4, 2, 0)");
		try {
			Collection[] beans = new WeeklyReportBeanJDBCHandler(Constants.REPORT_JNDI_NAME)
				.loadBeans(8, 28, 4, 2003, 17, -1, -1, -1, new Vector());
			assertEquals(1, beans[0].size());
			assertEquals(0, beans[1].size());
			assertEquals("Physician", ((SummaryUserRoleBean) beans[3].iterator().next()).getRoleText());
		} finally {
			con.createStatement().execute("drop table HourlyLogRecord");
		}
	}
}
