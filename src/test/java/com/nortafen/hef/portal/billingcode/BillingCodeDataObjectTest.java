package com.nortafen.hef.portal.billingcode;

import static org.junit.Assert.assertEquals;

import com.ixrotia.sql.tools.TableInstaller;
import com.nortafen.wso.profservices.reports.ReportDatabase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * The billing codes module's recorded codes (billingcode.recorded) in the portal's tables, those of
 * tables.xml, on the database that jdbc/portal names.
 */
public class BillingCodeDataObjectTest {

	@Test
	public void theRecordedCodesGiveTheirPostDates() throws Exception {
		new TableInstaller("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:reports;sql.syntax_ora=true", "sa", "",
			"install/system/dbSetup/tables.xml").createTables(new PrintWriter(new StringWriter(), true));
		Connection con = ReportDatabase.open();
		PreparedStatement insert = con.prepareStatement("insert into billingcode (username, moduleid, bdate, recorded) values (?, ?, ?, ?)");
		for (String[] row : new String[][] {{"2026-12-10 00:00:00", "Yes"}, {"2026-12-11 00:00:00", null}}) {
			insert.setString(1, "okafor");
			insert.setString(2, "codes");
			insert.setTimestamp(3, Timestamp.valueOf(row[0]));
			insert.setString(4, row[1]);
			insert.execute();
		}

		assertEquals("[12/10/2026]", BillingCodeDataObject.getInstance().getPostDates("okafor", "codes", true).toString());
	}
}
