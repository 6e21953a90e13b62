package com.nortafen.hef.util.logging.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortafen.hef.portal.HPPPerformanceLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.zip.ZipInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.logging.LogManager;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.Test;

/**
 * Usage records of sign-in and sign-out, written by the performance logger's JDBC handler to the
 * UtilLogRecord table of the portal database, found by its JNDI name.
 */
public class UsageLoggingTest {

	static JDBCDataSource portalDatabase = new JDBCDataSource();

	/** The naming service of the application server: it knows the portal database. */
	public static class Naming implements InitialContextFactory {
		public Context getInitialContext(Hashtable env) {
			return (Context) Proxy.newProxyInstance(Naming.class.getClassLoader(), new Class[] { Context.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("lookup") && "jdbc/portal".equals(args[0]) ? portalDatabase : null;
					}
				});
		}
	}

	@Test
	public void signInAndOutAreWrittenToThePortalDatabase() throws Exception {
		portalDatabase.setDatabase("jdbc:hsqldb:mem:usage");
		portalDatabase.setUser("sa");
		Connection con = portalDatabase.getConnection();
		con.createStatement().execute("create table UtilLogRecord (event varchar(64), userid varchar(64), "
			+ "userrole varchar(64), eventstartdttm varchar(32), eventenddttm varchar(32), eventinfo varchar(255), "
			+ "module varchar(255), hits varchar(32), results varchar(32))");
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
		String p = "com.nortafen.hef.util.logging.performance.UtilLogRecordJDBCHandler.";
		LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(
			(p + "DataSource=jdbc/portal\n" + p + "CacheSize=1\n").getBytes("UTF-8")));

		HPPPerformanceLogger.logSignOut(HPPPerformanceLogger.logSignIn("okafor", "Physician"));
		PerformanceLogger.getPerfLogger().getHandlers()[0].close();

		ResultSet rs = con.createStatement().executeQuery(
			"select event, userid, userrole, eventenddttm, eventinfo from UtilLogRecord order by event");
		assertTrue(rs.next());
		assertEquals("Sign-In okafor Physician  ", rs.getString(1) + " " + rs.getString(2) + " "
			+ rs.getString(3) + " " + rs.getString(4).trim() + " " + rs.getString(5).trim());
		assertTrue(rs.next());
		assertEquals("Sign-Out okafor", rs.getString(1) + " " + rs.getString(2));
		assertTrue(rs.getString(4), rs.getString(4).matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("0", rs.getString(5));

		// The archive writes the records before tomorrow into a zip and purges them.
		File dir = Files.createTempDirectory("ularch").toFile();
		Date tomorrow = new Date(System.currentTimeMillis() + 24L * 3600 * 1000);
		assertTrue(new UtilLogRecordArchive("jdbc/portal").archiveUtilLog(tomorrow, dir.getPath(), true));
		File zip = dir.listFiles()[0];
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		in.getNextEntry();
		String archived = new String(readAll(in), "UTF-8");
		assertTrue(archived, archived.contains("Sign-In") && archived.contains("Sign-Out"));
		rs = con.createStatement().executeQuery("select count(*) from UtilLogRecord");
		rs.next();
		assertEquals(0, rs.getInt(1));
		con.close();
	}

	private static byte[] readAll(ZipInputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
