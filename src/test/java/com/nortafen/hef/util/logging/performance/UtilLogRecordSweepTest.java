package com.nortafen.hef.util.logging.performance;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The sweep on the portal's database (HSQLDB): single-digit hours of the usage records' start and
 * end times get a leading zero, day by day.
 */
public class UtilLogRecordSweepTest {

	@Test
	public void singleDigitHoursArePadded() throws Exception {
		String url = "jdbc:hsqldb:mem:sweep";
		Connection con = DriverManager.getConnection(url, "sa", "");
		con.createStatement().execute("create table UtilLogRecord (event varchar(64), eventstartdttm varchar(32), "
			+ "eventenddttm varchar(32))");
		con.createStatement().execute("insert into UtilLogRecord values ('Sign-Out', '12/14/26 9:05:00', '12/14/26 10:15:00'), "
			+ "('Sign-Out', '12/12/26 23:00:00', '12/13/26 1:30:00')");

		new UtilLogRecordSweep("org.hsqldb.jdbcDriver", url, "sa", "").sweep();

		ResultSet rs = con.createStatement().executeQuery(
			"select eventstartdttm, eventenddttm from UtilLogRecord order by eventstartdttm");
		rs.next();
		assertEquals("12/12/26 23:00:00 12/13/26 01:30:00", rs.getString(1) + " " + rs.getString(2));
		rs.next();
		assertEquals("12/14/26 09:05:00 12/14/26 10:15:00", rs.getString(1) + " " + rs.getString(2));
	}
}
