/*
 * Copies the tables described by a schema file out of the database configured in properties.txt
 * and into a directory named by the single command-line argument. The constructor checks the
 * arguments, then run opens a connection, loads the schema, and pairs an SQL data source with a
 * filesystem sink before copying. Any failure, including a usage error, is printed and ends the
 * process with status 1.
 */
package com.ixrotia.sql.tools;

import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.copier.DataSink;
import com.ixrotia.sql.copier.DataSinkException;
import com.ixrotia.sql.copier.DataSource;
import com.ixrotia.sql.copier.DataSourceException;
import com.ixrotia.sql.copier.FileSystemDataSink;
import com.ixrotia.sql.copier.SQLDataSource;
import com.ixrotia.sql.schema.Schema;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A utility to export database contents to a directory.
 * The schema in dbSetup/tables.xml is used to find out what tables to dump, and
 * properties.txt is used to find the current database.
 */
public class ExportDB {

	File dir;

	ExportDB(String[] args) throws UsageException {
		parseArgs(args);
	}

	void parseArgs(String[] args) throws UsageException {
		// Exactly one argument is accepted; zero or two arguments throw before any database work
		// starts.
		if (args.length != 1) {
			throw new UsageException("wrong number of arguments");
		}
		dir = new File(args[0]);
	}

	void run() throws SQLException, IOException, DataSourceException, DataSinkException {
		SQLConnection c = connect();
		Schema s = getSchema();
		DataSink sink = new FileSystemDataSink(dir);
		DataSource src = new SQLDataSource(c, s);
		src.copyDatabase(sink);
	}

	private SQLConnection connect() throws SQLException {
		// The default.db values below are read from the system properties, so this load has to
		// come first.
		Props.justLoadProperties("properties.txt", false);
		Properties props = System.getProperties();
		String jdbcURL = props.getProperty("default.db.url");
		String driverClassName = props.getProperty("default.db.driver");
		String jdbcUsername = props.getProperty("default.db.user");
		String jdbcPassword = props.getProperty("default.db.password");
		// When no driver property is set, the driver is not loaded explicitly.
		if (driverClassName != null) {
			SQLConnectionManager.loadDriver(driverClassName);
		}
		return SQLConnectionManager.getSQLConnection(jdbcURL, jdbcUsername, jdbcPassword);
	}

	private Schema getSchema() throws IOException {
		// The path comes from the installation directory rather than the working directory, as
		// system_dir/dbSetup/tables.xml.
		File dbsetupDir = new File(Installation.system_dir, "dbSetup");
		File schemaFile = new File(dbsetupDir, "tables.xml");
		return new Schema(schemaFile.getAbsolutePath());
	}



	/**
	 * Outputs the database as a set of files in a directory.
	 * @param args <directory>
	 */
	public static void main(String[] args)
	{
		try {
			new ExportDB(args).run();
		} catch (Exception e) {
			e.printStackTrace();
			// A non-zero status lets calling scripts detect a failed export.
			System.exit(1);
		}
	}

	static class UsageException extends Exception
	{
		UsageException(String msg) { super(msg); }

		/**
		 * The usage line is added to every message, so the stack trace printed in main shows it.
		 */
		public String getMessage() {
			return super.getMessage() + "\n" +
				"Usage: java com.ixrotia.sql.tools.ExportDB "
				+ "dirname\n";
		}
	}
}
