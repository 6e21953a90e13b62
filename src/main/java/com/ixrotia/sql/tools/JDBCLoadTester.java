/*
 * Load-tests a database by running one query repeatedly on several threads. main reads a property
 * file and builds threadCount workers that share one connection or each open their own. Each
 * worker runs its prepared query in a loop and drains every row. About every two seconds, main
 * asks each worker for its count through getCount and prints the total and the rate. getCount sets
 * a flag and waits; the worker answers after its next finished query by publishing and resetting
 * its tally and calling notify.
 */
package com.ixrotia.sql.tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * Attempts to test limits in SQL access by running multiple simultanous
 * queries.
 */
public class JDBCLoadTester implements Runnable
{
	Thread t;
	Connection c;
	String query;

	/**
	 * Set from other threads and polled by the worker loop between queries.
	 */
	boolean stopRequested = false;
	boolean countRequested = false;
	/**
	 * Holds the tally published for getCount; the worker keeps its running count in a local
	 * variable.
	 */
	int count = 0;

	JDBCLoadTester(Connection c, String query)
	{
		// A daemon thread does not keep the JVM alive once main ends.
		t = new Thread(this);
		t.setDaemon(true);
		this.c = c;
		this.query = query;
	}

	void start()
	{
		t.start();
	}

	void stop()
	{
		stopRequested = true;
	}

	void join() throws InterruptedException
	{
		t.join();
	}

	/**
	 * Synchronized so that wait() holds this object's monitor. The caller blocks until the worker
	 * completes another query, then receives the queries run since the previous request.
	 */
	synchronized int getCount() throws InterruptedException
	{
		countRequested = true;
		wait();
		return count;
	}

	public void run()
	{
		try {
			int count = 0;
			PreparedStatement s = c.prepareStatement(query);
			while (!stopRequested) {
				ResultSet r = s.executeQuery();
				// A query that returns no row ends this worker after printing a message.
				if (!r.next()) {
					System.err.println("query didn't return a row");
					return;
				}
				// Reads the remaining rows so that each pass fetches the whole result.
				while (r.next()) {}
				r.close();
				count++;
				// Publishes under the lock and resets the local tally, so the next request counts
				// only later queries.
				if (countRequested) {
					synchronized (this) {
						this.count = count;
						count = 0;
						countRequested = false;
						notify();
					}
				}
			}
			s.close();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	static boolean oneConnection = false;

	static Properties loadPropertiesFromFile(String filename) throws IOException
	{
		FileInputStream f = new FileInputStream(filename);
		Properties p= new Properties();
		p.load(f);
		return p;
	}


	public static void main(String[] args)
	{
		int skip = 0;

		if (args.length != 1) {
			System.err.println("usage: JDBCLoadTester <property-file>\n"
				+ "properties:\n"
				+ "  db.class db.url db.user db.password\n"
				+ "  oneConnection (boolean)\n"
				+ "  threadCount (integer)\n"
				+ "  query\n");
			return;
		}
		try {
			Properties props = loadPropertiesFromFile(args[0]);
			String dbClass = props.getProperty("db.class");
			// Loading the driver class by name makes it available to DriverManager.getConnection
			// below.
			Class.forName(dbClass);
			String dbURL = props.getProperty("db.url");
			String dbUser = props.getProperty("db.user");
			String dbPassword = props.getProperty("db.password");
			boolean oneConnection = "true".equals(
					props.getProperty("oneConnection"));
			// threadCount is required; if it is missing, parseInt throws and the catch below
			// prints the error.
			int threadCount = Integer.parseInt(props.getProperty("threadCount"));

			JDBCLoadTester t[] = new JDBCLoadTester[threadCount];
			// In shared mode every worker uses one connection; otherwise each worker opens its
			// own.
			if (oneConnection) {
				Connection c = DriverManager.getConnection(dbURL,
						dbUser, dbPassword);
				for (int i = 0; i < threadCount; i++) {
					t[i] = new JDBCLoadTester(c, props.getProperty("query"));
				}
			} else {
				for (int i = 0; i < threadCount; i++) {
					Connection c = DriverManager.getConnection(dbURL,
							dbUser, dbPassword);
					t[i] = new JDBCLoadTester(c, props.getProperty("query"));
				}
			}
			for (int i = 0; i < threadCount; i++) {
				t[i].start();
			}

			long startTime = System.currentTimeMillis();
			while (true) {
				Thread.sleep(2 * 1000);
				int count = 0;
				for (int i = 0; i < threadCount; i++) {
					// Each call blocks until that worker finishes a query, so one round can take
					// longer than the two-second sleep.
					count += t[i].getCount();
				}
				long endTime = System.currentTimeMillis();
				long totalTime = endTime - startTime;
				// For example, 500 queries over 2000 ms gives 500*1000/2000 = 250; the 1000L keeps
				// the product in long arithmetic.
				long hps = (count * 1000L) / totalTime;
				System.out.println("count = " + count + ", hits/second = "+hps);
				// The next interval starts here, so the time spent waiting in getCount is counted
				// too.
				startTime = endTime;
			}

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

}
