package com.nortafen.wso.profservices.reports;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.logging.LogManager;

import com.nortafen.hef.util.logging.performance.PerformanceLogger;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.hsqldb.jdbc.JDBCDataSource;

/**
 * The portal database that the reports read by the JNDI name of uma.datasourcename, with the usage
 * table, the TO_DATE alias and the usage logger's handler pointed at it.
 */
public class ReportDatabase implements InitialContextFactory {

	static JDBCDataSource portalDatabase = new JDBCDataSource();

	public Context getInitialContext(Hashtable env) {
		return (Context) Proxy.newProxyInstance(ReportDatabase.class.getClassLoader(), new Class[] { Context.class },
			new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) {
					return m.getName().equals("lookup") && "jdbc/portal".equals(args[0]) ? portalDatabase : null;
				}
			});
	}

	public static Connection open() throws Exception {
		portalDatabase.setDatabase("jdbc:hsqldb:mem:reports;sql.syntax_ora=true");
		portalDatabase.setUser("sa");
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ReportDatabase.class.getName());
		System.setProperty("uma.datasourcename", "jdbc/portal");
		String p = "com.nortafen.hef.util.logging.performance.UtilLogRecordJDBCHandler.";
		LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(
			(p + "DataSource=jdbc/portal\n" + p + "CacheSize=100\n").getBytes("UTF-8")));
		Connection con = portalDatabase.getConnection();
		con.createStatement().execute("create table if not exists UtilLogRecord (event varchar(64), userid varchar(64), "
			+ "userrole varchar(64), eventstartdttm varchar(32), eventenddttm varchar(32), eventinfo varchar(255), "
			+ "module varchar(255), hits varchar(32), results varchar(32))");
		return con;
	}

	/** Closes the usage logger's handler and waits for its flush thread to write the rows. */
	public static void flushUsage(Connection con, int rows) throws Exception {
		PerformanceLogger.getPerfLogger().getHandlers()[0].close();
		for (int i = 0; i < 100; i++) {
			ResultSet rs = con.createStatement().executeQuery("select count(*) from UtilLogRecord");
			rs.next();
			if (rs.getInt(1) >= rows)
				return;
			Thread.sleep(50);
		}
	}
}
