/*
 * Logs two loads of one module, one of another and a sign-in through the portal performance
 * logger, waits for the four usage rows, then checks the report handler's module figures. The
 * expected average comes from the stored rows, so the test does not depend on how long each load
 * took.
 */
package com.nortafen.wso.profservices.reports.performance;

import static org.junit.Assert.assertEquals;

import com.nortafen.hef.portal.HPPPerformanceLogger;
import com.nortafen.wso.profservices.reports.ReportDatabase;
import com.nortafen.wso.profservices.reports.performance.data.ModulePerfBean;
import com.nortafen.wso.profservices.reports.utils.Constants;
import com.nortafen.wso.profservices.reports.utils.ReportBeanJDBCHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import org.junit.Test;

/**
 * The module performance report's hits and average load time from the module loads that the usage
 * logger wrote.
 */
public class PerformanceReportTest {

	@Test
	public void moduleLoadsAreCountedAndAveragedPerModule() throws Exception {
		Connection con = ReportDatabase.open();
		// Each end load is given what its start load returned.
		HPPPerformanceLogger.logModuleEndLoad(HPPPerformanceLogger.logModuleStartLoad("okafor", "Facesheet"));
		HPPPerformanceLogger.logModuleEndLoad(HPPPerformanceLogger.logModuleStartLoad("okafor", "Facesheet"));
		HPPPerformanceLogger.logModuleEndLoad(HPPPerformanceLogger.logModuleStartLoad("okafor", "Medications"));
		// The sign-in is the fourth row that flushUsage waits for; the report is still expected to
		// list only two modules.
		HPPPerformanceLogger.logSignIn("okafor", "4");
		ReportDatabase.flushUsage(con, 4);

		ResultSet rs = con.createStatement().executeQuery(
			"select avg(cast(eventinfo as float)) from UtilLogRecord where module = 'Facesheet'");
		rs.next();
		// The test treats eventinfo as milliseconds, e.g. loads of 12 and 18 average 15, giving
		// 0.015 seconds.
		double facesheetSeconds = rs.getDouble(1) / 1000;

		Vector perfs = ReportBeanJDBCHandler.getReportBeanJDBCHandler(Constants.REPORT_JNDI_NAME).loadModulePerfs(30);
		assertEquals(2, perfs.size());
		// Facesheet, with 2 hits, is expected ahead of Medications, with 1.
		ModulePerfBean facesheet = (ModulePerfBean) perfs.get(0);
		assertEquals("Facesheet", facesheet.getModule());
		assertEquals(2, facesheet.getHits());
		assertEquals(facesheetSeconds, facesheet.getAvgSeconds(), 1e-9);
		assertEquals(1, ((ModulePerfBean) perfs.get(1)).getHits());
		con.close();
	}
}
