package com.nortafen.wso.profservices.reports.usage;

import static org.junit.Assert.assertEquals;

import com.nortafen.hef.portal.HPPPerformanceLogger;
import com.nortafen.wso.profservices.reports.ReportDatabase;
import com.nortafen.wso.profservices.reports.usage.data.SibSobStatistics;
import com.nortafen.wso.profservices.reports.utils.Constants;
import com.nortafen.wso.profservices.reports.utils.ReportBeanJDBCHandler;

import java.sql.Connection;
import java.util.Vector;

import org.junit.Test;

/**
 * The usage report's figures from the sign-ins and sign-outs that the usage logger wrote.
 */
public class UsageReportTest {

	@Test
	public void signInsAreCountedPerRoleAndSignOutsApart() throws Exception {
		Connection con = ReportDatabase.open();
		HPPPerformanceLogger.logSignOut(HPPPerformanceLogger.logSignIn("okafor", "4"));
		HPPPerformanceLogger.logSignIn("lindqvist", "5");
		HPPPerformanceLogger.logSignIn("okafor", "4");
		ReportDatabase.flushUsage(con, 4);

		ReportBeanJDBCHandler handler = ReportBeanJDBCHandler.getReportBeanJDBCHandler(Constants.REPORT_JNDI_NAME);
		Vector signIns = handler.loadSignIns(30);
		Vector signOuts = handler.loadSignOuts(30);
		SibSobStatistics stat = new SibSobStatistics();
		// runAll also counts the portal's registered users, which needs the started portal.
		stat.createUsage(signIns);
		stat.createUniqueLogins(signIns);
		stat.createSessionLength(signOuts);

		assertEquals(3, signIns.size());
		assertEquals(1, signOuts.size());
		assertEquals(Long.valueOf(2), stat.getUsagePerRole().get("Physician"));
		assertEquals(Long.valueOf(1), stat.getUsagePerRole().get("Nurse"));
		assertEquals(2, stat.getUniqueLogins());
		assertEquals(0, handler.loadSignIns(-1).size());
		con.close();
	}
}
