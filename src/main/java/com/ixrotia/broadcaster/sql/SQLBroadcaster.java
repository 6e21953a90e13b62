/*
 * Relays broadcast events between processes through a shared Broadcasts table. send inserts one
 * row per event, holding the sender's id and whichever of the int, string or serialized-object
 * columns fits the event. A daemon poll thread launched by start reads rows newer than the last id
 * it saw, skipping its own rows, and queues events whose type has a listener. A second daemon
 * thread, created in the constructor, drains that queue into handleEvent. Each poll cycle also
 * runs an expiry step that deletes rows older than a time-to-live window, tracked by an id
 * watermark and a timestamp. All database work goes through getConnection and returnConnection,
 * which use a configured pool or else one lazily opened connection shared under a mutex.
 */
package com.ixrotia.broadcaster.sql;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.GenericBroadcaster;
import com.ixrotia.broadcaster.IntEvent;
import com.ixrotia.broadcaster.NoArgEvent;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.SerializationUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.jdbc.internal.ConnectionError;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.concurrent.Queue;

import java.io.ByteArrayInputStream;
import java.io.ObjectStreamException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

/**
 * A broadcasting service implemented using SQL database.
 * Poll based approach: periodically poll a broadcast event table
 * looking for new broadcast messages to handle. 
 */

public class SQLBroadcaster extends GenericBroadcaster implements Runnable {
	/**
	 * The class object is resolved once through classForName and cached in sqlBroadcasterClass; a
	 * lookup failure surfaces as NoClassDefFoundError during class initialization.
	 */
	private final static LogWrapper LOG = new LogWrapper(
			SQLBroadcaster.sqlBroadcasterClass == null ? (SQLBroadcaster.sqlBroadcasterClass = classForName("com.ixrotia.broadcaster.sql.SQLBroadcaster")) : SQLBroadcaster.sqlBroadcasterClass, "com.ixrotia.broadcaster.sql");
	private Thread pollThread;
	/**
	 * Guarded by this: set by start just before the poll thread begins and cleared only in run's
	 * finally block, so start can tell a live thread from a finished one.
	 */
	private boolean running = false;
	/**
	 * Set by stop and tested at the top of each poll cycle; start resets it before launching a new
	 * thread.
	 */
	private boolean stopRequested = false;
	/**
	 * Raised by pollForEvents when ids appear to have wrapped, and consumed by the next expiry
	 * pass that reaches the end of its window.
	 */
	private boolean rollover = false;

	private static final int defaultPollIntervalMillis = 2000;

	/**
	 * init replaces this with poll_interval_millis only when that value parses and is at least 50;
	 * for example 20 falls back to 2000 with a warning.
	 */
	protected int pollIntervalMillis = defaultPollIntervalMillis;
	/**
	 * Minimum length of one expiry window: rows are deleted only after a full window has passed
	 * since the watermark was taken.
	 */
	protected int eventTimeToLiveMillis = 60 * 1000;
	protected Properties initParameters;
	private ConnectionPool connectionPool;
	/**
	 * Used only when no pool is configured; it is opened on first use and is closed and set to
	 * null whenever it is returned as bad, so the next caller reopens it.
	 */
	private Connection fakeConnectionPool;
	private Object fakeConnectionPoolMutex = new Object();
	/**
	 * At most one thread holds the shared connection at a time; others wait on the mutex until
	 * returnConnection clears this flag.
	 */
	private boolean fakeConnectionPoolInUse = false;
	/**
	 * Filled by the poll thread and drained by EventTransmitter, which blocks on remove while the
	 * queue is empty.
	 */
	private Queue eventQueue = new Queue(); 

	/**
	 * Only the first start queries the table; a later restart keeps this value, so rows inserted
	 * while stopped are still delivered on the next poll.
	 */
	protected int lastIDSeen = -2; // -2 meaning not initialized
	protected int lowestEventID = 0; // lowest active event id in database
	protected int timeoutEventID = -1; // events up to this id expire after eventTimeToLiveMillis
	protected long timeoutEventStartTime = 0; // time at which timeoutEventID was recorded

	/**
	 * The transmitter thread starts here rather than in start, so there is exactly one per
	 * instance, and it runs until the JVM exits.
	 */
	public SQLBroadcaster() {
		serviceInfo = "SQL-based implementation of reliable broadcast mechanism.";
		new EventTransmitter(this).start();
	}
	public void init(ServiceConfig config) {
		super.init(config);
		initParameters = config.getInitParameters();
		String pollInterval = initParameters.getProperty("poll_interval_millis");
		if (pollInterval != null)
			try {
				pollIntervalMillis = Integer.parseInt(pollInterval);
				if (pollIntervalMillis < 50) {
					pollIntervalMillis = defaultPollIntervalMillis;
					LOG.warning("SQLBroadcaster: poll_interval_millis, ignored, too small (minimum 50 msec)");
				}
			}
			catch(NumberFormatException e) {
				LOG.warning("SQLBroadcaster: couldn't parse poll_interval_millis property, using default");
			}
		// The pool is chosen only when no settings file is given; "default" maps to the default
		// pool, any other id to a named pool, and with a settings file the pool stays null so
		// getConnection opens its own connection from initParameters.
		String jdbcSettingsFile = config.getInitParameter("settings");
		if (StringUtils.isEmpty(jdbcSettingsFile)) {
			String connectionPoolID = config.getInitParameter("connectionpool", "default");
			if (!StringUtils.isEmpty(connectionPoolID)) {
				if ("default".equals(connectionPoolID))
					connectionPool = ConnectionPoolManager.getDefaultPool();
				else
					connectionPool = ConnectionPoolManager.getPool(connectionPoolID);
			}
		}
	}

	public synchronized void start() throws BroadcasterException {
		// On an empty table, max(id) still returns one row whose NULL reads as 0, giving
		// lastIDSeen 0 and watermark -1; if the query fails, lastIDSeen stays -2 and the next
		// start retries it.
		if (lastIDSeen == -2) { // first start: read the current highest event id
			Connection connection = null;
			PreparedStatement s = null;
			ResultSet r = null;
			boolean bad = false;
			try {
				connection = getConnection();
				s = connection.prepareStatement("select max(id) from Broadcasts");
				r = s.executeQuery();
				if (r.next()) {
					lastIDSeen = r.getInt(1);
					timeoutEventID = lastIDSeen - 1;
					timeoutEventStartTime = System.currentTimeMillis();
				}
				else
					lastIDSeen = -1;
			}
			catch(TimeoutException te){
				throw new BroadcasterException("Broadcaster's database connection took too long.");
			}
			catch(SQLException sqle) {		
				bad = true;
				throw new BroadcasterException("Database setup failure (" + sqle.toString() + ")");
			}
			finally {
				if (r != null)
					DBManagerUtils.closeResultSet(r);
				if (s != null)
					DBManagerUtils.closeStatement(s);
				returnConnection(connection, bad);
			}
		}
		super.start();
		// wait for a poll thread that is still stopping
		try {
			while(stopRequested && running)
				wait();
		}
		catch (InterruptedException e) {
			throw new BroadcasterException("interrupted while starting");
		}
		// Reached with running still true only when no stop was requested, meaning a live poll
		// thread already exists.
		if (running)
			throw new BroadcasterException("already running");
		else {
			pollThread = new Thread(this, "SQL Broadcaster poll thread");
			// As a daemon, the poll thread does not keep the JVM alive.
			pollThread.setDaemon(true);
			stopRequested = false;
			running = true;
			pollThread.start();
		}
	}

	/**
	 * Only signals: the interrupt cuts a sleep short, and the thread leaves at its next loop test;
	 * a following start waits for it to finish.
	 */
	public synchronized void stop() {
		if (running) {
			stopRequested = true;
			pollThread.interrupt();
		}
	}
	/**
	 * A ConnectionError costs only one cycle, while any other Throwable ends the loop; the finally
	 * block clears running and wakes a start that is waiting.
	 */
	public void run() {
		LOG.debug("SQL Broadcaster poll thread started");
		LOG.debug("SQL Broadcaster: pollIntervalMillis=" + pollIntervalMillis);
		try {
			while (!stopRequested) {
				try {
					pollForEvents();
					deleteExpiredEvents();
				}
				catch (ConnectionError ce) {
					// if third party connection opening fails, we will back off for whatever
					// time our sleep period is.  presumably this handles any startup lag
					// associated with the server and won't fill the log with error messages
				}
				try {
					Thread.sleep(pollIntervalMillis);
				}
				catch (InterruptedException ie) {
					// nothing -- returning to top will stop polling retested
				}
			}
		}
		catch(Throwable t) {
			LOG.error("WARNING: Unexpected error during SQL broadcaster lifecycle."
				+ "  >> BROADCASTER IS NOT RUNNING <<", t);
		}
		finally {
			synchronized(this) {
				running = false;
				notify();
			}
			LOG.info("WARNING: SQL Broadcaster poll thread stopping."
				+ "  >> BROADCASTER IS NOT RUNNING <<");
		}
	}
	/**
	 * Reads MAX and MIN first, then fetches only rows in the range from lastIDSeen up to that max,
	 * so rows inserted after the MAX query are left for the next poll instead of being skipped.
	 */
	protected void pollForEvents() {
		Connection connection = null;
		PreparedStatement stmt = null;
		Statement stmt2 = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		boolean bad = false;
		int maxID = 0; // maximum event ID in the database
		try {
			connection = getConnection();
			stmt2 = connection.createStatement();
			rs2 = stmt2.executeQuery("SELECT MAX(id), MIN(id) FROM Broadcasts");
			if (rs2.next()) {
				maxID = rs2.getInt(1);
				int minID = rs2.getInt(2);
				// Example: after deletions set lowestEventID to 500, a minimum id of 3 is below
				// 499 and marks a rollover, while a minimum of 499 or more does not.
				if (minID < lowestEventID - 1) // current min ID below the previous floor
					rollover = true; // means the ids have rolled over
			}
			// select * -- bad for SQL performance, but it's all the data we want...
			stmt = connection.prepareStatement("SELECT * FROM Broadcasts WHERE id > ? AND id <= ? AND sender_id <> ?");
			stmt.setInt(1, lastIDSeen);
			stmt.setInt(2, maxID);
			stmt.setString(3, getBroadcasterID());
			rs = stmt.executeQuery();
			// Moved forward before the rows are read, so if reading fails partway these ids are
			// not fetched again.
			lastIDSeen = maxID; // we are interested only in "as of now" - from this point in
			while(rs.next()) {
				String eventType = rs.getString("type");
				// don't do extra work if there is no interest in this event
				if (listenerRegisteredForEvent(eventType)) {
					int intArg = rs.getInt("int_arg");
					// wasNull is needed because getInt reads SQL NULL as 0; the columns are tried
					// in the order int, string, serialized object.
					if (!rs.wasNull())
						// int arg
						eventQueue.add(new IntEvent(eventType, intArg));
					else {
						String stringArg = rs.getString("string_arg");
						if (!rs.wasNull())
							// string arg
							eventQueue.add(new StringEvent(eventType, stringArg));
						else {
							// java arg
							SQLConnection sqlConnection = SQLConnectionManager.getSQLConnection(connection);
							// null java arg -> noarg
							try {
								// A deserialized object is queued as is; EventTransmitter casts it
								// to BroadcastEvent, and if that cast fails it logs the error and
								// moves on.
								Object eventObj = sqlConnection.getColumnObject(rs, "java_arg");
								if (eventObj != null)
									eventQueue.add(eventObj);
								else
									 eventQueue.add(new NoArgEvent(eventType));
							}
							catch(ClassNotFoundException cnfe) {
								// An object whose class cannot be loaded is still announced as a
								// NoArgEvent of the same type, and an unreadable stream does the
								// same without logging.
								LOG.error("Class not found during broadcaster content extraction.", cnfe);
								 eventQueue.add(new NoArgEvent(eventType));
							}
							catch(ObjectStreamException ose) {
								 eventQueue.add(new NoArgEvent(eventType));
							}
						}
					}
				} // interest in event type
			} // while (rs.next())
		}
		catch(TimeoutException te) {
			// skip this cycle; the next poll tries again
		}
		catch(SQLException sqle) {
			// Marks the connection bad so returnConnection discards it instead of reusing it.
			bad = true;
			LOG.error("Database error during broadcast polling.", sqle);
		}
		finally {
			if (rs != null)
				DBManagerUtils.closeResultSet(rs);
			if (stmt != null)
				DBManagerUtils.closeStatement(stmt);
			if (rs2 != null)
				DBManagerUtils.closeResultSet(rs2);
			if (stmt2 != null)
				DBManagerUtils.closeStatement(stmt2);
			returnConnection(connection, bad);
		}
	}
	/**
	 * Example: watermark 99 taken at time 0 with a 60000 ms time-to-live; at a poll at 61000 with
	 * lastIDSeen 130, rows with id 99 or lower are deleted, lowestEventID becomes 100, the
	 * watermark becomes 129 and the clock restarts at about 61000.
	 */
	protected void deleteExpiredEvents() {
		long now = System.currentTimeMillis();
		if (now - timeoutEventStartTime > eventTimeToLiveMillis) {
			if(rollover) {
				rolloverCleanup();
				rollover = false;
			}
			// When the watermark is below the floor, nothing is deleted but the window still
			// restarts below.
			if (timeoutEventID >= lowestEventID) { // at least one to delete
				Connection connection = null;
				PreparedStatement stmt = null;
				ResultSet rs = null;
				boolean bad = false;
				try {
					connection = getConnection();
					stmt = connection.prepareStatement("delete from Broadcasts where id <= ?");
					stmt.setInt(1, timeoutEventID);
					int rows = stmt.executeUpdate();
					if (rows > 0)
						LOG.debug("SQLBroadcaster: " + rows + " events deleted");
				}
				catch(TimeoutException te) {
					// leave the expiry state unchanged and retry next cycle
					return;
				}
				catch(SQLException sqle) {
					bad = true;
					LOG.error("Database error during expired event deletion.", sqle);
				}
				finally {
					if (rs != null)
						DBManagerUtils.closeResultSet(rs);
					if (stmt != null)
						DBManagerUtils.closeStatement(stmt);
					returnConnection(connection, bad);
				}
				// Raised after an attempt that either succeeded or failed with a SQLException;
				// only a timeout returns early and leaves the watermark, floor and clock for the
				// next cycle.
				lowestEventID = timeoutEventID + 1;
			}
			timeoutEventID = lastIDSeen - 1;
			timeoutEventStartTime = System.currentTimeMillis();
		}				
	}

	/**
	 * Parameter order is type, sender id, int arg, string arg, serialized object, matching the
	 * indexes set in send.
	 */
	private static final String SEND_SQL = "insert into Broadcasts (type, sender_id, int_arg, string_arg, java_arg) values (?, ?, ?, ?, ?)";
	private static final String POLL_SQL = "select * from Broadcasts where id > ? and sender_id <> ?";
	private static final String DELETE_SQL = "delete from Broadcasts where id <= ?";

	/**
	 * Writes one row in which at most one argument column is non-null, the encoding pollForEvents
	 * reverses; for example, an IntEvent with argument 7 stores 7 in int_arg and NULL in the other
	 * two. A timeout is reported without marking the connection bad.
	 */
	public void send(BroadcastEvent e) throws BroadcasterException {
		LOG.debug("SQLBroadcaster.send: preparing to send broadcast event of type [" + (e != null ? e.getClass().getName() : "null") + "]...");
		LOG.debug("SQLBroadcaster.send: event type is [" + e.getEventType() + "]");
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean bad = false;
		try {
			connection = getConnection();
			stmt = connection.prepareStatement(SEND_SQL);
			stmt.setString(1, e.getEventType());
			stmt.setString(2, getBroadcasterID());
			if (e instanceof NoArgEvent) {
				stmt.setNull(3, Types.INTEGER);
				stmt.setNull(4, Types.VARCHAR);
				stmt.setNull(5, Types.LONGVARBINARY);
			}
			else if (e instanceof IntEvent) {
				stmt.setInt(3, ((IntEvent)e).getArg());
				stmt.setNull(4, Types.VARCHAR);
				stmt.setNull(5, Types.LONGVARBINARY);
				LOG.debug("SQLBroadcaster.send: int arg is [" + ((IntEvent)e).getArg() + "]");
			}
			else if (e instanceof StringEvent) {
				stmt.setNull(3, Types.INTEGER);
				stmt.setString(4, ((StringEvent)e).getArg());
				stmt.setNull(5, Types.LONGVARBINARY);
				LOG.debug("SQLBroadcaster.send: string arg is [" + ((StringEvent)e).getArg() + "]");
			}
			else {
				byte[] bytes = SerializationUtils.getSerializedObjectData(e);
				ByteArrayInputStream s = new ByteArrayInputStream(bytes);
				stmt.setNull(3, Types.INTEGER);
				stmt.setNull(4, Types.VARCHAR);
				// An empty serialization is stored as NULL, which receivers read back as a
				// NoArgEvent.
				if (bytes == null || bytes.length == 0)
					stmt.setNull(5, Types.LONGVARBINARY);
				else
					stmt.setBinaryStream(5, s, bytes.length);
				LOG.debug("SQLBroadcaster.send: java arg has [" + bytes.length + "] bytes");
			}
			int rowCount = stmt.executeUpdate();
			// Zero inserted rows is treated as a failed send.
			if (rowCount == 0) {
				LOG.error("Error during broadcast transmission: No rows added.");
				throw new BroadcasterException("0 rows modified.");
			}
			LOG.debug("SQLBroadcaster.send: broadcast event sent.");
		}
		catch(TimeoutException te) {
			throw new BroadcasterException("Database too busy to transmit update.");
		}
		catch(SQLException sqle) {
			bad = true;
			LOG.error("Error during broadcast transmission.", sqle);
			throw new BroadcasterException("Error during transmission: (" + sqle.toString() + ")");
		}
		finally {
			if (rs != null)
				DBManagerUtils.closeResultSet(rs);
			if (stmt != null)
				DBManagerUtils.closeStatement(stmt);
			returnConnection(connection, bad);
		}
	}	
	/**
	 * Every call must be matched by returnConnection in a finally block; otherwise, on the
	 * shared-connection path, every later caller waits forever. An interrupt does not end the
	 * wait.
	 */
	protected Connection getConnection() throws SQLException, TimeoutException {
		if (connectionPool != null)
			return connectionPool.getConnection();
		synchronized(fakeConnectionPoolMutex) {
			while (fakeConnectionPoolInUse)
				try {
					fakeConnectionPoolMutex.wait();
				}
				catch (InterruptedException inte){
					// nothing -- will answer question whether to continue waiting
				}
			if (fakeConnectionPool == null)
				// do not open until needed -- protects against unnecessary
				// third-party connection overhead
				fakeConnectionPool = DBManagerUtils.getDBConnection(initParameters);
			fakeConnectionPoolInUse = true;
			return fakeConnectionPool;
		}
	}
	/**
	 * On the shared path, a bad connection is closed and dropped so it is reopened on next use;
	 * notifyAll wakes every thread waiting in getConnection.
	 */
	protected void returnConnection(Connection connection, boolean bad) {
		if (connectionPool != null) {
			if(bad)
				connectionPool.returnBadConnection(connection);
			else
				connectionPool.returnConnection(connection);			
		}
		else
			synchronized(fakeConnectionPoolMutex) {
				if(bad) {
					DBManagerUtils.closeDBConnection(fakeConnectionPool);
					fakeConnectionPool = null;
				}
				fakeConnectionPoolInUse = false;
				fakeConnectionPoolMutex.notifyAll();
			}
	}
	/**
	 * Deletes rows with ids at or above the current watermark, then resets the floor to 0 and
	 * retakes the watermark, clamped to 0 when lastIDSeen is 0 or lower. A timeout returns before
	 * either field changes.
	 */
	private void rolloverCleanup() {
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean bad = false;
		try {
			connection = getConnection();
			stmt = connection.prepareStatement("delete from Broadcasts where id >= ?");
			stmt.setInt(1, timeoutEventID);
			int rolloverRows = stmt.executeUpdate();
			if (rolloverRows > 0)
				LOG.debug("SQLBroadcaster: " + rolloverRows + " events deleted (rollover)");
		}
		catch(TimeoutException te) {
			// leave the rollover state unchanged
			return;
		}
		catch(SQLException sqle) {
			bad = true;
			LOG.error("Database error during expired event deletion (rollover).", sqle);
		}
		finally {
			if (rs != null)
				DBManagerUtils.closeResultSet(rs);
			if (stmt != null)
				DBManagerUtils.closeStatement(stmt);
			returnConnection(connection, bad);
		}
		lowestEventID = 0;
		timeoutEventID = lastIDSeen > 0 ? lastIDSeen - 1 : 0;
	}
	
	/**
	 * Hands queued events to handleEvent one at a time, in queue order; interrupts and errors are
	 * caught, so one failing event does not stop later deliveries.
	 */
	private static class EventTransmitter extends Thread {
		private final SQLBroadcaster broadcaster;
		public EventTransmitter(SQLBroadcaster broadcaster) {
			super("SQLBroadcaster Event Transmission Thread");
			this.broadcaster = broadcaster;
			setDaemon(true);
		}
		public void run() {
			while (true)
				try {
					BroadcastEvent aBroadcastEvent = (BroadcastEvent) broadcaster.eventQueue.remove();
					broadcaster.handleEvent(aBroadcastEvent);				
				}
				catch(InterruptedException ie) {
					// nothing - concerned only with being interrupted while waiting
					// for next element -- if this happens just go wait for next
				}
				catch(Throwable t) {
					// if anything bad happens, just dump the message and go for the next...
					LOG.error("Error during broadcast event handling.", t);
				}
		}
	}
	/**
	 * Holds the class object for the logger once classForName has resolved it.
	 */
	static Class sqlBroadcasterClass;
	static Class classForName(final String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
