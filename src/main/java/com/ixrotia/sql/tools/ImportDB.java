package com.ixrotia.sql.tools;

import com.ixrotia.common.Props;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.copier.DataSink;
import com.ixrotia.sql.copier.DataSinkException;
import com.ixrotia.sql.copier.DataSource;
import com.ixrotia.sql.copier.DataSourceException;
import com.ixrotia.sql.copier.FileSystemDataSource;
import com.ixrotia.sql.copier.SQLDataSink;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A utility to import database contents from a directory.
 * Properties.txt is used to find the target database.
 * It is expected to have the same schema as the database the data was
 * exported from.
 */
public class ImportDB {

	File dir;

	ImportDB(String[] args) throws UsageException {
		parseArgs(args);
	}

	void parseArgs(String[] args) throws UsageException {
		// Exactly one argument, the directory written by ExportDB.
		if (args.length != 1) {
			throw new UsageException("wrong number of arguments");
		}
		dir = new File(args[0]);
	}

	/**
	 * No schema file is read here. The target tables are expected to match those of the exporting
	 * database.
	 */
	void run() throws SQLException, DataSourceException, DataSinkException {
		SQLConnection c = connect();
		try {
			DataSink sink = new SQLDataSink(c);
			DataSource src = new FileSystemDataSource(dir);
			src.copyDatabase(sink);
		} finally {
			// Releasing the connection lets an in-process database write the imported rows.
			c.done();
		}
	}

	private SQLConnection connect() throws SQLException {
		// Connection settings come from the same default.db.* keys that ExportDB reads.
		Props.justLoadProperties("properties.txt", false);
		Properties props = System.getProperties();
		String jdbcURL = props.getProperty("default.db.url");
		String driverClassName = props.getProperty("default.db.driver");
		String jdbcUsername = props.getProperty("default.db.user");
		String jdbcPassword = props.getProperty("default.db.password");
		// The driver is loaded only when default.db.driver is set. Otherwise the URL must match a
		// driver that is already registered.
		if (driverClassName != null) {
			SQLConnectionManager.loadDriver(driverClassName);
		}
		return SQLConnectionManager.getSQLConnection(jdbcURL, jdbcUsername, jdbcPassword);
	}

	/**
	 * Inputs the database from a set of files in a directory.
	 * @param args <directory>
	 */
	public static void main(String[] args)
	{
		try {
			new ImportDB(args).run();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	static class UsageException extends Exception
	{
		UsageException(String msg) { super(msg); }

		public String getMessage() {
			return super.getMessage() + "\n" +
				"Usage: java com.ixrotia.sql.tools.ImportDB "
				+ "dirname\n";
		}
	}
}
