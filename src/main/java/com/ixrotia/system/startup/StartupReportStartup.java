/*
 * Builds one multi-line startup report and logs it at info level. The report covers the installed
 * product and serial number, the host OS and JVM, the default pool's database and JDBC driver, the
 * deployment id and the web application environment. Both setters must run before init, because
 * init reads the portal system's properties and the environment's paths and versions without null
 * checks. The database details come from a single connection borrowed from the default pool and
 * closed in a finally block.
 */
package com.ixrotia.system.startup;

import com.ixrotia.common.Installation;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentIdentifier;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.metastore.tools.ImportExportUtils;
import com.ixrotia.metrics.agent.Reporter;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Properties;

public class StartupReportStartup {

	/**
	 * The logger used by this class, under the "com.ixrotia.system"
	 * category.
	 */
	private final static LogWrapper LOG = new LogWrapper(StartupReportStartup.class, "com.ixrotia.system");

	/**
	 * init picks the first name when the installation's product identifier is exactly "vap" and
	 * the second for any other value, null included.
	 */
	public final static String PRODUCT_VAP = "Vignette Portal";
	public final static String PRODUCT_VSL = "Vignette Shared Library";

	/**
	 * Both stay null until their setters are called, and init dereferences both.
	 */
	private ExternalWebAppEnvironment env = null;
	private PortalSystem portalSystem = null;

	public StartupReportStartup() {
	}

	public void setWebAppEnvironment(ExternalWebAppEnvironment env) {
		this.env = env;
	}

	public void setPortalSystem(PortalSystem portalSystem) {
		this.portalSystem = portalSystem;
	}

	public void init() {
		// The metrics report is requested only outside import/export mode, and its return value is
		// not used.
		if (!ImportExportUtils.isImportExport()) {
			Reporter.getMetricsReport();
		}

		Properties props = portalSystem.getProperties();

		// read database and driver details from the default pool
		String db = null;
		// If the pool times out or the metadata calls fail, these stay null and the report shows
		// them as "null null".
		String dbVersion = null;
		String jdbc = null;
		String jdbcVersion = null;

		ConnectionPool connectionPool = null;
		Connection connection = null;
		try {
			connectionPool = ConnectionPoolManager.getDefaultPool();
			// If getConnection throws, connection stays null, so the finally block has nothing to
			// close.
			connection = connectionPool.getConnection();
			DatabaseMetaData metadata = connection.getMetaData();
			db = metadata.getDatabaseProductName();
			dbVersion = metadata.getDatabaseProductVersion();
			jdbc = metadata.getDriverName();
			jdbcVersion = metadata.getDriverVersion();
		} catch (TimeoutException timeout) {
			LOG.error("[config].[ClusterConfig].initDBAttributes " + timeout.getMessage(), timeout);
		} catch (SQLException e) {
			LOG.error("[config].[ClusterConfig].initDBAttributes " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				try {
					// The borrowed connection is closed even after a failure, and an exception
					// from close is ignored so it cannot stop the report.
					connection.close();
				} catch (SQLException e) {
				}
			}
		}

		// append lineSeparator to each line, which is platform dependent
		String lineSeparator = System.getProperty("line.separator", "\n");
		// 200 is only the starting capacity and the buffer grows as needed; the two leading
		// separators make the report begin on its own line after the log prefix.
		StringBuffer sb = new StringBuffer(200);
		sb = sb.append(lineSeparator);
		sb = sb.append(lineSeparator);
		String productName = Installation.getProductIdentifier();
		if ("vap".equals(productName)) {
			productName = PRODUCT_VAP;
		} else {
			productName = PRODUCT_VSL;
		}
		sb = sb.append("\t" + productName + " " + Installation.getVersion() + lineSeparator);
		sb = sb.append("\tSerial Number: " + Installation.getSerialNumber() + lineSeparator);
		sb = sb.append("\t------------------------------------------------" + lineSeparator);
		sb = sb.append("\tOperating System: " + props.getProperty("os.name") + " " + props.getProperty("os.version") + lineSeparator);
		sb = sb.append("\tJava Virtual Machine: " + props.getProperty("java.vm.name") + " " + props.getProperty("java.vm.version") + lineSeparator);
		sb = sb.append("\tPrimary Database: " + db + " " + dbVersion + lineSeparator);
		sb = sb.append("\tPrimary JDBC Driver: " + jdbc + " " + jdbcVersion + lineSeparator);
		// A DeploymentException only drops the deployment lines, and the rest of the report is
		// still built.
		try {
			DeploymentIdentifier di = ComponentDeploymentManager.getInstance().getDeploymentIdentifier();
			if (di != null) {
				sb = sb.append("\tDeployment Id: " + di.getID() + lineSeparator);
				// The property defaults to "CONTEMPORARY", so only an explicit value such as
				// "legacy" or "LEGACY" adds the admin or managed server line.
				String appservertype = System.getProperty("com.garderen.portal.deployment", "CONTEMPORARY");
				if (appservertype.equalsIgnoreCase("LEGACY")) {
					String type = di.isAdmin() ? "an Admin" : "a Managed";
					sb.append("\tThe running Portal instance is " + type + " server" + lineSeparator);
				}
			}
		} catch (DeploymentException de) {
			// do nothing
		}

		sb = sb.append("\t------------------------------------------------" + lineSeparator);
		sb = sb.append("\tPortal Web Application Running..." + lineSeparator);
		sb = sb.append("\tPortal Web Application Location: " + env.getRootDirectory().getAbsolutePath() + lineSeparator);
		sb = sb.append("\tPortal Web Application version: " + env.getWebAppPortalServerVersion() + lineSeparator);
		// A null node name is printed as "[none]" rather than "null".
		if (env.getAppServerNodeName() != null) {
			sb = sb.append("\tPortal Web Application Server name: " + env.getAppServerNodeName() + lineSeparator);
		} else {
			sb = sb.append("\tPortal Web Application Server name: [none]" + lineSeparator);
		}
		// The servlet context is read only when running inside a server.
		if (env.isRunningInServer()) {
			sb = sb.append("\tServlet Engine: " + env.getServletContext().getServerInfo() + lineSeparator);
		}
		sb = sb.append(lineSeparator);

		// The whole report goes out as a single info message.
		LOG.info(sb.toString());
	}//init

}
