package com.nortafen.wso.profservices.reports.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortafen.wso.profservices.reports.ReportDatabase;
import com.nortafen.wso.profservices.reports.system.data.SystemBaseBean;
import com.nortafen.wso.profservices.reports.system.display.SystemInfo;
import com.nortafen.wso.profservices.reports.utils.SystemReportJDBCHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The system report's figures from the system usage records in the time range.
 */
public class SystemReportTest {

	@Test
	public void usageRecordsInTheRangeAreSplitByType() throws Exception {
		Connection con = ReportDatabase.open();
		con.createStatement().execute("create table SystemUsageRecord (recordid varchar(32), time varchar(32), "
			+ "type varchar(64), usage varchar(32), xcomment varchar(255))");
		long now = System.currentTimeMillis() / 1000;
		Object[][] rows = { { "1", now - 7200, "Mem Used", "1048576" }, { "2", now - 3600, "Mem Used", "2097152" },
			{ "3", now - 3600, "CPU Usage", "35" }, { "4", now - 60, "Concurrent Users", "3" },
			{ "5", now - 90000, "Mem Used", "9999999" } };
		PreparedStatement insert = con.prepareStatement("insert into SystemUsageRecord values (?, ?, ?, ?, ?)");
		for (int i = 0; i < rows.length; i++) {
			insert.setString(1, (String) rows[i][0]);
			insert.setString(2, String.valueOf(rows[i][1]));
			insert.setString(3, (String) rows[i][2]);
			insert.setString(4, (String) rows[i][3]);
			insert.setString(5, (String) rows[i][2]);
			insert.executeUpdate();
		}

		Collection[] beans = SystemReportJDBCHandler.getResults(new Date((now - 86400) * 1000), new Date());
		assertEquals(1, beans[0].size());
		assertEquals(2, beans[1].size());
		assertEquals(1, beans[2].size());
		SystemInfo info = new SystemInfo();
		info.setMemoryBean(beans[1]);
		assertTrue(info.getMemoryParameters(), info.getMemoryParameters().startsWith("<PARAM NAME=\"dataset0yValues\" VALUE=\"1,2\">"));
	}

	/** The rows show a record's time on the 24-hour clock. */
	@Test
	public void anAfternoonRecordShowsItsHour() {
		SystemBaseBean cpu = new SystemBaseBean();
		cpu.setTime(new GregorianCalendar(2026, 2, 2, 15, 30).getTime());
		cpu.setType("CPU Usage");
		cpu.setUsage("35");
		SystemInfo info = new SystemInfo();
		info.setCPUBean(Collections.singleton(cpu));
		assertTrue(info.getCPURows(), info.getCPURows().contains(">03.02.2026 at 15:30:00<"));
	}
}
