package com.ixrotia.task.internal;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.task.ClusteredTask;
import com.ixrotia.task.InvocationDefinition;
import com.ixrotia.task.PeriodicSchedule;
import com.ixrotia.task.TaskException;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * This class encapsulates all of the database interaction for the Task scheduling framework.
 * This class is for internal use only.
 */
class DBManager {
	
	private static final LogWrapper LOG = new LogWrapper(DBManager.class, "com.ixrotia.task");
	
	/** The connection pool used for all database work. */
	private ConnectionPool pool;

	/**
	 * Whether or not the jdbc driver being used lacks support for updateable result
	 * sets.  This is specified by the JDBC spec, but some drivers do not
	 * implement it.
	 */
	private boolean cursorUpdate;
	
	/** GUID of this VM instance, used as the owner of tasks and failure records. */
	private static final String VM_GUID = Installation.getInstanceGUID();
	
	/**
	 * Number of milliseconds that the execution of a task should take.  After this
	 * period of time the task is presumed to have be left in an unstable state and its
	 * ownership can be revoked.  There is a configuration entry that controls this
	 * interval.
	 */
	private long lockExpirationInterval = 0;
	
	/**
	 * The amount of time between when a task caught an exception or failed and when
	 * the instance of the task is available for retry on the same instance of the
	 * layered application.
	 */
	private long timeUntilRetry = 0;
	
	/**
	 * The number of times an instance of a task will be retried.
	 * If a task instance fails more than retryFailureCount times, it will be deleted
	 * in the cleanup step.
	 */
	private int retryFailureCount = 0;
	
	/**
	 * This is the amount of time that the schedular is allowed to be asleep before 
	 * the scheduling thread wakes up to process the periodic tasks that exist at that
	 * point.  There is a configuration property that deals with this.
	 */
	private long schedulingInterval;
	
	/**
	 * Schedule UID of the system periodic task under which the scheduler tasks
	 * are queued.
	 */
	static final String SYSTEM_SCHEDULE_UID = "system:task";
	
	/**
	 * Schedule UID of a placeholder periodic task.
	 */
	static final String STANDARD_SCHEDULE_UID = "standard:task";


	/**
	 * Constructor that initializes the DBManager using the Properties supplied in the
	 * PortalSystem.
	 *
	 * @param portalSystem the portal system
	 * 
	 * @throws TaskException the task exception
	 */
	DBManager(PortalSystem portalSystem) throws TaskException {
		Properties props = portalSystem.getProperties();
		
		//Get lock expiration interval, default 5 mins
		try {
			// Minutes are converted to milliseconds, so "5" gives 5 * 60 * 1000 = 300000. A
			// malformed value leaves the field at 0, which the check below replaces.
			lockExpirationInterval = (Long.parseLong(props.getProperty("task.lock_expiration_interval_mins", "5"))) * 60 * 1000;
		} catch(NumberFormatException nfe) {
		}
		// Anything under one minute, including 0 from a malformed value and negatives, falls back
		// to 300000 ms (5 minutes).
		if(lockExpirationInterval < 60000) {
			lockExpirationInterval = 300000;
			LOG.warning("{task.lock_expiration_interval_mins} cannot be less than 1, 5 will be used.");
		}
		
		//Get time until retry, default 120 mins
		try {
			// Only parse failures are corrected here. Zero or negative values are kept, and then
			// recent failures on this node no longer hold a task back in getActiveTasks.
			timeUntilRetry = (Long.parseLong(props.getProperty("task.retry_period_mins", "120"))) * 60 * 1000;
		} catch(NumberFormatException nfe) {
			timeUntilRetry = 120 * 60 * 1000;
			LOG.warning("{task.retry_period_mins} cannot be parsed as a number, 120 will be used.");
		}

		//Get retry failure count, default 10
		try {
			// A malformed value leaves 0, which passes the check below. With 0, a task is only
			// offered while total_failure_count is 0 and is deleted by cleanup once the count
			// exceeds 0.
			retryFailureCount = Integer.parseInt(props.getProperty("task.retry_failure_count", "10"));
		} catch(NumberFormatException nfe) {
		}
		if(retryFailureCount < 0) {
			retryFailureCount = 10;
			LOG.warning("{task.retry_failure_count} cannot be less than zero, 10 will be used");
		}

		//Get the scheduling interval, default 60 mins
		try {
			// The product is computed in int before widening, so values above 35791 minutes
			// overflow: 35791 * 60000 = 2,147,460,000 still fits, 35792 does not. A malformed
			// value leaves 0.
			schedulingInterval = (Integer.parseInt(props.getProperty("task.scheduling_mins", "60"))) * 60 * 1000;
		} catch(NumberFormatException nfe) {
		}
		// Only negatives are replaced. Zero is kept and shrinks schedule()'s look-ahead window to
		// the current moment.
		if(schedulingInterval < 0) {
			schedulingInterval = 60 * 60 * 1000;
			LOG.warning("{task.scheduling_mins} cannot be less than zero, 60 will be used");
		}
		
		//Get the ConnectionPool that this instance of the DBManager will use
		//default is the PortalSystem default
		String poolName = props.getProperty("task.connectionpool", "default");
		if(poolName.equals("default")) {
			pool = ConnectionPoolManager.getDefaultPool();
		} else {
			pool = ConnectionPoolManager.getPool(poolName);
		}
		// Construction fails here instead of leaving pool null, since every method obtains its
		// connection through the pool.
		if(pool == null) {
			throw new TaskException("Connection pool specified (" + poolName + ") was not available.");
		}
		
		//initialize and test for cursor update
		{
			Connection conn = null;
			try {
				conn = getConnection();
				DatabaseMetaData dmd = conn.getMetaData();
				// cursorUpdate is true when the driver reports no forward-only updatable result
				// sets, or when the check throws. In that case schedule() uses SELECT ... FOR
				// UPDATE with a named cursor and WHERE CURRENT OF instead of updateRow.
				cursorUpdate = !dmd.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
			} catch (SQLException t) {
				// This driver must not support updateable result sets.
				cursorUpdate = true;
			} finally {
				returnConnection(conn);
			}
		}
		
		initialize();
	}

	/**
	 * Ensures that the system and standard periodic schedules exist and that an
	 * execute_periodically scheduler task is queued, adding whatever is missing.
	 *
	 * @throws TaskException the task exception
	 */
	private void initialize() throws TaskException {
		Connection conn = getConnection();
		
		TaskManagerImpl.SchedulerTask schedulerTask = new TaskManagerImpl.SchedulerTask(false);
		
		try {
			Calendar cal = Calendar.getInstance();
			// With activation in the year 3000, next_run_date is also set there. schedule() only
			// picks rows due before now plus three scheduling intervals, so these placeholder
			// schedules never produce queue instances.
			cal.set(3000, Calendar.SEPTEMBER, 17);
			Date activationNeverReached = cal.getTime();

			//System Schedule
			{
				// The lookup key is the MD5 digest of the schedule UID, while the stored uniqueid
				// is the UID itself. Queue rows and the schedule lock in takeOwnership use the
				// UID.
				String systemIdentifier = DigestUtils.getMD5(SYSTEM_SCHEDULE_UID);
				if(!periodicTaskExists(systemIdentifier)) {
					PeriodicSchedule ps = new PeriodicSchedule(systemIdentifier);
					ps.getInvocationDefinition().setActivationDate(activationNeverReached);
					// With overlap behaviour 2, takeOwnership lets only one task under this
					// schedule run at a time in the cluster, and the others wait in the queue
					// instead of being dropped.
					ps.setOverlapBehaviour(2);
					addPeriodicTask(conn, SYSTEM_SCHEDULE_UID, schedulerTask, ps);
				}
			}
			
			//Standard Schedule
			{
				String standardIdentifier = DigestUtils.getMD5(STANDARD_SCHEDULE_UID);
				if(!periodicTaskExists(standardIdentifier)) {
					PeriodicSchedule ps = new PeriodicSchedule(standardIdentifier);
					ps.getInvocationDefinition().setActivationDate(activationNeverReached);
					// Overlap behaviour 3 takes neither branch in takeOwnership, so no schedule
					// lock is taken.
					ps.setOverlapBehaviour(3);
					addPeriodicTask(conn, STANDARD_SCHEDULE_UID, schedulerTask, ps);
				}
			}
			
			PreparedStatement stmt = null;
			ResultSet rs = null;
			boolean addExecutePeriodically = true;
			try {
				// Every queue row under the system schedule is checked. One that is not
				// execute-once means a periodic scheduler task is already queued. Any row that
				// fails to deserialize aborts initialize with a TaskException.
				stmt = conn.prepareStatement("SELECT contents FROM TaskQueue WHERE schedule_uid=?");
				stmt.setString(1, SYSTEM_SCHEDULE_UID);
				
				rs = stmt.executeQuery();
				while(rs.next()) {
					ObjectInputStream ois = null;
					try {
						ois = new ObjectInputStream(rs.getBinaryStream(1));
						TaskManagerImpl.SchedulerTask task =  (TaskManagerImpl.SchedulerTask) ois.readObject();
						if(!task.executeOnce()) {
							addExecutePeriodically = false;
							break;
						}
					}finally {
						try { ois.close(); } catch(Exception ex) {}
					}
				}
				
				if(addExecutePeriodically) {
					addSchedulerTask(schedulerTask, new InvocationDefinition());
				}
			} catch (SQLException e) {
				throw new TaskException("Error while trying to ensure that there is a execute_periodically schedular task.", e);
			} catch (IOException e) {
				throw new TaskException("Error while trying to ensure that there is a execute_periodically schedular task.", e);
			} catch (ClassNotFoundException e) {
				throw new TaskException("Error while trying to ensure that there is a execute_periodically schedular task.", e);
			} finally {
				close(rs);
				close(stmt);
			}
		} finally {
			returnConnection(conn);
		}
	}
	
	/**
	 * Adds the SchedulerTask if it is execute_periodically or if not already scheduled
	 * to run execute once.
	 *
	 * @param task the task
	 * @param invocationDefinition the invocation definition
	 * 
	 * @throws TaskException the task exception
	 */
	void addSchedulerTask(TaskManagerImpl.SchedulerTask task, InvocationDefinition invocationDefinition) throws TaskException {
		//While creating and checking for existence of the SchedulerTask of type execute_once
		//the connection level is set to TRANSACTION_READ_COMMITTED.
		Connection conn = getConnection();
		boolean errorOccurred = false;
		// READ_COMMITTED lets the existence check see rows committed by other nodes. The previous
		// level is restored before the connection goes back, unless an error occurred, in which
		// case it is left as set.
		int oldTransactionIsolation = Connection.TRANSACTION_NONE;
		
		try {
			oldTransactionIsolation = conn.getTransactionIsolation();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		} catch (SQLException e) {
			returnConnection(conn);
			throw new TaskException("Could not set the transaction level of the connection to add system schedular task", e);
		}
		
		try {
			boolean addSchedulerTask = true;
			if(task.executeOnce()) {
				//if type of scheduler is execute_once, we add it only if one does
				//not currently exist in the TaskQueue.
				PreparedStatement selectStmt = null;
				ResultSet rs = null;
				try {
					addSchedulerTask  = false;
					// Any unowned, already-activated row under the system schedule counts, whether
					// execute-once or periodic. Owned rows are being run and do not count, so a
					// new one-time run is queued behind them.
					selectStmt = conn.prepareStatement("SELECT 1 FROM TaskQueue WHERE schedule_uid=?  AND activation_date<=? AND owner_uid IS NULL");
					selectStmt.setString(1, SYSTEM_SCHEDULE_UID);
					selectStmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
					rs = selectStmt.executeQuery();
					addSchedulerTask  = !rs.next();
				} catch (SQLException sqle) {
					errorOccurred = true;
					throw new TaskException("Error occurred while trying to determine whether it is necessary to one-time schedule or not", sqle);
				} finally {
					if(rs != null) {
						close(rs);
					}
					if(selectStmt != null) {
						close(selectStmt);
					}
				}
			}
			
			if(addSchedulerTask) {
				try {
					// Overlap style 2 ties the scheduler task to the lock on the system schedule
					// row, which initialize creates, so only one scheduler run executes at a time
					// across the cluster.
					addTask(conn, SYSTEM_SCHEDULE_UID, task, invocationDefinition, 2);
				} catch (TaskException te) {
					errorOccurred = true;
					throw new TaskException("Error while trying to add " + (task.executeOnce() ? "execute_once" : "execute_periodically") + " schedular task.", te);
				}
			}
			
		} finally {
			//restore connection characteristics
			if(!errorOccurred) {
				try {
					conn.setTransactionIsolation(oldTransactionIsolation);
				} catch (SQLException sqle) {
					errorOccurred = true;
				}
			}
			
			returnConnection(conn);
		}
	}

	/**
	 * Whether task with the taskIdentifier exists as a PeriodicTask.
	 *
	 * @param taskIdentifier the task identifier
	 * 
	 * @return true, if successful
	 * 
	 * @throws TaskException the task exception
	 */
	boolean periodicTaskExists(String taskIdentifier) throws TaskException {
		Connection conn = getConnection();
		PreparedStatement selectStmt = null;
		ResultSet rs = null;
		try {
			selectStmt = conn.prepareStatement("SELECT 1 FROM TaskSchedule WHERE task_identifier=?");
			selectStmt.setString(1, taskIdentifier);
			rs = selectStmt.executeQuery();
			return rs.next();
		} catch(SQLException ex) {
			throw new TaskException("Could not check whether a periodic task ID " + taskIdentifier + " exits.", ex);
		} finally {
			close(rs);
			close(selectStmt);
			returnConnection(conn);
		}
	}
	
	/**
	 * Removes the periodic task with the specified taskIdentifier.
	 *
	 * @param taskIdentifier the task identifier
	 * 
	 * @throws TaskException the task exception
	 */
	void removePeriodicTask(String taskIdentifier) throws TaskException {
		Connection conn = getConnection();
		boolean errorOccurred = false;
		
		boolean oldAutoCommit = true;
		boolean success = false;
		try {
			oldAutoCommit = conn.getAutoCommit();
			// The schedule row and its queue instances are removed in one transaction, so a
			// failure keeps both.
			conn.setAutoCommit(false);

			String scheduleUID = getPeriodicTaskUID(conn, taskIdentifier);
			// An unknown identifier is a no-op. The finally block still rolls back the empty
			// transaction and restores auto-commit.
			if(StringUtils.isEmpty(scheduleUID)) {
				return;
			}
			
			//delete from TaskSchedule
			removePeriodicTask(conn, scheduleUID);
			
			//remove all instances of this periodic task in the TaskQueue
			deletePeriodicTaskInstances(conn, scheduleUID);
			
			conn.commit();
			success = true;
		}catch (SQLException sqle){
			errorOccurred = true;
			throw new TaskException("Could not remove the periodic task ID " + taskIdentifier + ".", sqle);
		} finally {
			TaskException te = null;
			if(!success) {
				try {
					conn.rollback();
				} catch (SQLException sqle) {
					errorOccurred = true;
					te = new TaskException("Could not rollback while trying to remove the periodic task ID " + taskIdentifier + ".", sqle);
				}
			}
			
			if(!errorOccurred) {
				try {
					conn.setAutoCommit(oldAutoCommit);
				} catch (SQLException se) {
					errorOccurred = true;
				}
			}
			
			returnConnection(conn);
			// A rollback failure is thrown from finally and so replaces any TaskException already
			// in flight.
			if(te != null) {
				throw te;
			}
		}
	}
	
	/**
	 * Removes the PeriodicTask with the specified scheduleUID.
	 *
	 * @param conn the conn
	 * @param scheduleUID the schedule uid
	 * 
	 * @throws SQLException the SQL exception
	 */
	private void removePeriodicTask(Connection conn, String scheduleUID) throws SQLException {
		PreparedStatement deleteStmt = null;
		try {
			deleteStmt = conn.prepareStatement("DELETE FROM TaskSchedule WHERE uniqueid=?");
			deleteStmt.setString(1, scheduleUID);
			deleteStmt.executeUpdate();
		} finally {
			close(deleteStmt);
		}
	}

	/**
	 * Gets the schedule UID associated with the specified taskIdentifier.
	 *
	 * @param conn the conn
	 * @param taskIdentifier the task identifier
	 * 
	 * @return the periodic task UID
	 * 
	 * @throws SQLException the SQL exception
	 */
	private String getPeriodicTaskUID(Connection conn, String taskIdentifier) throws SQLException {
		PreparedStatement selectStmt = null;
		ResultSet rs = null;
		try {
			selectStmt = conn.prepareStatement("SELECT uniqueid FROM TaskSchedule WHERE task_identifier=?");
			selectStmt.setString(1, taskIdentifier);
			rs = selectStmt.executeQuery();
			
			if(!rs.next()) {
				return null;
			}
			
			return rs.getString(1);
		} finally {
			close(rs);
			close(selectStmt);
		}
	}

	/**
	 * Deletes all instances in the TaskQueue of the PeriodicTask with the
	 * specified schedule uid.
	 *
	 * @param conn the conn
	 * @param scheduleUID the schedule uid
	 * 
	 * @throws SQLException the SQL exception
	 */
	private void deletePeriodicTaskInstances(Connection conn, String scheduleUID) throws SQLException {
		PreparedStatement updateStmt = null;
		try {
			updateStmt = conn.prepareStatement("DELETE FROM TaskQueue WHERE schedule_uid=?");
			updateStmt.setString(1, scheduleUID);
			updateStmt.executeUpdate();
		} finally {
			close(updateStmt);
		}
	}
	
	/**
	 * Deletes the task associated with the TaskToken.  The task is deleted only if
	 * the taskToken is owned by this server.  A task should be deleted only when it
	 * completes with success.
	 * 
	 * Additionally, if the task is taken away from this server and then taken
	 * by a different server, this will not delete the task.
	 *
	 * @param token the token
	 * 
	 * @throws SQLException the SQL exception
	 * @throws TaskException the task exception
	 */
	private void deleteTask(TaskToken token) throws SQLException, TaskException {
		Connection conn = getConnection();
		
		boolean success = false;
		int oldTransactionIsolation = Connection.TRANSACTION_NONE;
		
		try {
			oldTransactionIsolation = conn.getTransactionIsolation();
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			PreparedStatement deleteStmt = null;
			try {
				// The owner_uid condition makes this a no-op when the lease was revoked and the
				// task taken by another node.
				deleteStmt = conn.prepareStatement("DELETE FROM TaskQueue WHERE uniqueid=? AND owner_uid=?");
				deleteStmt.setString(1, token.getUID());
				deleteStmt.setString(2, VM_GUID);
				deleteStmt.executeUpdate();
				conn.commit();
				success = true;
			} finally {
				close(deleteStmt);
			}
		} finally {
			if(!success) {//clean up transaction if it is not yet committed
				try {
					conn.rollback();
				} catch (SQLException e) {}
			}
			try {
				// Auto-commit is set back to true, not to the connection's earlier value.
				conn.setAutoCommit(true);
			} catch(SQLException e){}
			try {
				conn.setTransactionIsolation(oldTransactionIsolation);
			} catch(SQLException e){}
			returnConnection(conn);
		}
	}
	
	/**
	 * Adds a job to the queue with the specified type.
	 *
	 * @param scheduleUID the schedule uid
	 * @param task the task
	 * @param invocationDefinition the invocation definition
	 * @param overlapStyle the overlap style
	 * 
	 * @throws TaskException the task exception
	 */
	void addTask(String scheduleUID, ClusteredTask task, InvocationDefinition invocationDefinition, int overlapStyle) throws TaskException {
		Connection conn = getConnection();
		try {
			addTask(conn, scheduleUID, task, invocationDefinition, overlapStyle);
		}finally {
			returnConnection(conn);
		}
	}
	
	/** 
	 * Adds a job to the queue with the specified type.  Uses the connection passed as
	 * a parameter.
	 *
	 * @param conn The connection to use.
	 * @param scheduleUID the schedule uid
	 * @param task the task
	 * @param invocationDefinition the invocation definition
	 * @param overlapStyle the overlap style
	 * 
	 * @throws TaskException the task exception
	 */
	private void addTask(Connection conn, String scheduleUID, ClusteredTask task, InvocationDefinition invocationDefinition, int overlapStyle) throws TaskException {
		//serialize the task
		byte[] content;
		try {
			content = getSerializedObjectData(task);
		} catch (IOException e) {
			throw new TaskException("Could not serialize task data to add new task");
		}

		PreparedStatement insertStmt = null;
		try {
			// owner_uid, ownership_date and total_failure_count are not set here, so a new row
			// starts unowned as far as this insert decides. Each call makes a new uniqueid, so
			// repeated adds create separate rows.
			insertStmt = conn.prepareStatement("INSERT INTO TaskQueue (uniqueid, schedule_uid, activation_date, deactivation_date, broadcast, contents, overlap_style) VALUES (?,?,?,?,?,?,?)");
			insertStmt.setString(1, UniqueIDFactory.makeUID());
			insertStmt.setString(2, scheduleUID);
			// DATE_IMMEDIATELY is stored as the current time. DATE_FOREVER is stored as NULL,
			// which every query reads as having no deactivation date.
			if(invocationDefinition.getActivationDate().equals(InvocationDefinition.DATE_IMMEDIATELY)) {
				insertStmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			} else {
				insertStmt.setTimestamp(3, new Timestamp(invocationDefinition.getActivationDate().getTime()));
			}
			if(invocationDefinition.getDeactivationDate().equals(InvocationDefinition.DATE_FOREVER)) {
				insertStmt.setNull(4, Types.TIMESTAMP);
			} else {
				insertStmt.setTimestamp(4, new Timestamp(invocationDefinition.getDeactivationDate().getTime()));
			}
			insertStmt.setBoolean(5, invocationDefinition.isBroadcasted());
			insertStmt.setBinaryStream(6, new ByteArrayInputStream(content), content.length);
			insertStmt.setInt(7, overlapStyle);
			
			insertStmt.executeUpdate();
		} catch (SQLException e) {
			throw new TaskException("Could not add new task to the TaskQueue", e);
		} finally {
			close(insertStmt);
		}
	}
	
	/**
	 * Adds a periodic job to the queue with a specified execution period.
	 *
	 * @param UID the uid
	 * @param task the task
	 * @param periodicSchedule the periodic schedule
	 * 
	 * @throws TaskException the task exception
	 */
	void addPeriodicTask(String UID, ClusteredTask task, PeriodicSchedule periodicSchedule) throws TaskException {
		Connection conn = getConnection();
		try {
			addPeriodicTask(conn, UID, task, periodicSchedule);
			// After the schedule is stored, an execute-once scheduler task is queued so the new
			// schedule is picked up. addSchedulerTask skips this when an unowned, due one is
			// already waiting.
			TaskManagerImpl.SchedulerTask schedulerTask = new TaskManagerImpl.SchedulerTask(true);
			addSchedulerTask(schedulerTask, new InvocationDefinition());
		} finally {
			returnConnection(conn);
		}
	}
	
	/**
	 * Adds a periodic job to the queue with a specified execution period.  Uses the
	 * connection passed in to do work.
	 *
	 * @param conn The connection to use.
	 * @param UID the uid
	 * @param task the task
	 * @param periodicSchedule the periodic schedule
	 * 
	 * @throws TaskException the task exception
	 */
	private void addPeriodicTask(Connection conn, String UID, ClusteredTask task, PeriodicSchedule periodicSchedule) throws TaskException {
		//serialize the task
		byte[] taskContent;
		try {
			taskContent = getSerializedObjectData(task);
		} catch (IOException e) {
			throw new TaskException("Could not serialize task data to add new schedule task");
		}
		
		PreparedStatement insertStmt = null;
		try {
			insertStmt = conn.prepareStatement("INSERT INTO TaskSchedule (uniqueid, task_identifier, activation_date, deactivation_date, next_run_date, repeat_period, contents, broadcast, overlap_style) VALUES (?,?,?,?,?,?,?,?,?)");
			insertStmt.setString(1, UID);
			insertStmt.setString(2, periodicSchedule.getTaskID());
			InvocationDefinition invocationDefinition = periodicSchedule.getInvocationDefinition();
			Timestamp activation;
			if(invocationDefinition.getActivationDate().equals(InvocationDefinition.DATE_IMMEDIATELY)) {
				activation = new Timestamp(System.currentTimeMillis());
			} else {
				activation = new Timestamp(invocationDefinition.getActivationDate().getTime());
			}
			insertStmt.setTimestamp(3, activation);
			if(invocationDefinition.getDeactivationDate().equals(InvocationDefinition.DATE_FOREVER)) {
				insertStmt.setNull(4, Types.TIMESTAMP);
			} else {
				insertStmt.setTimestamp(4, new Timestamp(periodicSchedule.getInvocationDefinition().getDeactivationDate().getTime()));
			}
			// next_run_date starts at the activation date, so schedule() generates the first
			// instance from there. repeat_period is in minutes, as schedule() adds it with
			// Calendar.MINUTE.
			insertStmt.setTimestamp(5, activation);
			insertStmt.setInt(6, periodicSchedule.getExecutionPeriod());
			insertStmt.setBinaryStream(7, new ByteArrayInputStream(taskContent), taskContent.length);
			insertStmt.setBoolean(8, invocationDefinition.isBroadcasted());
			insertStmt.setInt(9, periodicSchedule.getOverlapBehaviour());
			
			insertStmt.executeUpdate();
		}catch (SQLException e){
			// A duplicate key turns the insert into an update keyed by task_identifier. The
			// existing row keeps its uniqueid, so the UID passed in is not applied. If the
			// violation came from another identifier, the update matches no row and this throws.
			if(DBManagerUtils.isIntegrityConstraintViolation(e.getSQLState())) {
				try {
					updatePeriodicTask(conn, taskContent, periodicSchedule);
					return;
				} catch (Exception se) {
					throw new TaskException("Could not update the existing periodic task ID " + periodicSchedule.getTaskID(), se);
				}
			}
			throw new TaskException("Could not add the periodic task ID " + periodicSchedule.getTaskID(), e);
		} finally {
			close(insertStmt);
		}
	}

	/**
	 * Returns the data for a serialized Object as a byte array.
	 *
	 * @param task the task
	 * 
	 * @return the serialized object data
	 * 
	 * @throws IOException the IO exception
	 */
	private byte[] getSerializedObjectData(ClusteredTask task) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(512);
		ObjectOutputStream oout = new ObjectOutputStream(out);
		oout.writeObject(task);
		// Closing the object stream before toByteArray flushes its buffered block data. Reading
		// the bytes first could miss the tail of the object.
		oout.close();
		
		return out.toByteArray();
	}
	
	/**
	 * Updates the PeriodicTask with the specified taskIdentifier and specified task
	 * information.  Causes all current instances of the periodic task in the
	 * TaskQueue to be deleted.
	 *
	 * @param conn the conn
	 * @param taskContent the task content
	 * @param periodicSchedule the periodic schedule
	 * 
	 * @throws Exception the exception
	 */
	private void updatePeriodicTask(Connection conn, byte[] taskContent, PeriodicSchedule periodicSchedule) throws Exception {
		PreparedStatement updateStmt = null;
		try {
			updateStmt = conn.prepareStatement("UPDATE TaskSchedule SET activation_date=?, deactivation_date=?, next_run_date=?, repeat_period=?, contents=?, broadcast=?, overlap_style=? WHERE task_identifier=?");
			InvocationDefinition invocationDefinition = periodicSchedule.getInvocationDefinition();
			Timestamp activation;
			if(invocationDefinition.getActivationDate().equals(InvocationDefinition.DATE_IMMEDIATELY)) {
				activation = new Timestamp(System.currentTimeMillis());
			} else {
				activation = new Timestamp(invocationDefinition.getActivationDate().getTime());
			}
			updateStmt.setTimestamp(1, activation);
			if(invocationDefinition.getDeactivationDate().equals(InvocationDefinition.DATE_FOREVER)) {
				updateStmt.setNull(2, Types.TIMESTAMP);
			} else {
				updateStmt.setTimestamp(2, new Timestamp(invocationDefinition.getDeactivationDate().getTime()));
			}
			// next_run_date is reset to the activation date, so schedule() regenerates instances
			// from the start. The old instances are deleted below so that queue rows from the
			// previous definition do not sit alongside the new ones.
			updateStmt.setTimestamp(3, activation);
			updateStmt.setInt(4, periodicSchedule.getExecutionPeriod());
			updateStmt.setBinaryStream(5, new ByteArrayInputStream(taskContent), taskContent.length);
			updateStmt.setBoolean(6, invocationDefinition.isBroadcasted());
			updateStmt.setInt(7, periodicSchedule.getOverlapBehaviour());
			updateStmt.setString(8, periodicSchedule.getTaskID());
			int rowsUpdated = updateStmt.executeUpdate();
			
			if(rowsUpdated < 1) {
				throw new Exception("Could not update the task with task identifier= " + periodicSchedule.getTaskID());
			}
			
			String scheduleUID = getPeriodicTaskUID(conn, periodicSchedule.getTaskID());
			if(!StringUtils.isEmpty(scheduleUID)) {
				deletePeriodicTaskInstances(conn, scheduleUID);
			}
		} finally {
			close(updateStmt);
		}
	}
	
	/**
	 * Returns an Iterator of at most "size" TaskToken object for the tasks in the
	 * TaskQueue.
	 *
	 * @param size the size
	 * 
	 * @return the active tasks
	 * 
	 * @throws TaskException the task exception
	 */
	Iterator getActiveTasks(int size) throws TaskException {
		// A size below 1 returns an empty iterator without touching the database.
		if(size < 1) {
			return Collections.EMPTY_LIST.iterator();
		}
		
		Connection conn = getConnection();
		List list = new ArrayList(size);
		PreparedStatement selectStmt = null;
		ResultSet rs = null;
		try {
			selectStmt = conn.prepareStatement(
					"SELECT q.uniqueid, q.schedule_uid, q.overlap_style, q.broadcast, q.contents " +
					"FROM TaskQueue q " +
					"WHERE q.activation_date<=? AND(q.deactivation_date is NULL OR q.deactivation_date>?) AND q.owner_uid is NULL AND q.total_failure_count<? AND q.uniqueid NOT IN (SELECT task_uid FROM TaskFailureRecords WHERE node_uid=? AND attempt_date>=?) " +
					"ORDER BY q.activation_date ASC");
			
			Timestamp now = new Timestamp(System.currentTimeMillis());
			selectStmt.setTimestamp(1, now);
			selectStmt.setTimestamp(2, now);
			// Passing retryFailureCount + 1 keeps tasks with up to retryFailureCount failures
			// eligible. With 10, a task with 10 failures is still offered, and cleanup deletes
			// only those above 10.
			selectStmt.setInt(3, retryFailureCount + 1);
			selectStmt.setString(4, VM_GUID);
			// Failure records from this node newer than timeUntilRetry hide the task here only;
			// other nodes may still pick it up. With the default 120 minutes, a failure 30 minutes
			// ago keeps it hidden for 90 more minutes.
			selectStmt.setTimestamp(5, new Timestamp(System.currentTimeMillis() - timeUntilRetry));
			
			//don't return the entire active task queue
			selectStmt.setMaxRows(size);
			rs = selectStmt.executeQuery();
			while(rs.next()) {
				if(list.size() >= size) {
					break;
				}

				String uid = rs.getString(1);
				String scheduleUID = rs.getString(2);
				int overlapStyle = rs.getInt(3);
				boolean isBroadcasted = rs.getBoolean(4);
				ObjectInputStream ois = null;
				try {
					ois = new ObjectInputStream(rs.getBinaryStream(5));
					ClusteredTask task = (ClusteredTask) ois.readObject();
					TaskToken taskToken = new TaskToken(uid, scheduleUID, overlapStyle, isBroadcasted, task);
					list.add(taskToken);
				}catch(Exception e) {
					// A task whose contents cannot be deserialized is recorded as failed on this
					// node and left out of the result, which hides it here for timeUntilRetry.
					// markFailed uses its own connection while this result set is open.
					markFailed(new TaskToken(uid, scheduleUID, overlapStyle, isBroadcasted, null));
				}finally {
					try { ois.close(); } catch(Exception ex) {}
				}
			}
			
			// The returned tokens are not owned yet. A caller must win takeOwnership before
			// running one.
			return list.iterator();
		} catch (SQLException e) {
			throw new TaskException("Could not get a list of active tasks from the TaskQueue.", e);
		} finally {
			close(rs);
			close(selectStmt);
			returnConnection(conn);
		}
	}
	
	/**
	 * Returns true if this VM has successfully taken ownership of task, false if not.
	 *
	 * @param taskToken the task token
	 * 
	 * @return true, if successful
	 * 
	 * @throws TaskException the task exception
	 */
	boolean takeOwnership(TaskToken taskToken) throws TaskException {
		
		Connection conn = getConnection();
		
		boolean errorOccurred = false;
		boolean oldAutoCommit = true;
		int oldTransactionIsolation = Connection.TRANSACTION_NONE;
		boolean gotTaskLock = false;
		TaskException te = null;
		try {
			oldAutoCommit = conn.getAutoCommit();
			oldTransactionIsolation = conn.getTransactionIsolation();
			conn.setAutoCommit(false);
			// Both conditional updates below run in one transaction. Each matches only while
			// owner_uid IS NULL, so only one node's update can claim a given row.
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		} catch (SQLException e) {
			returnConnection(conn);
			throw new TaskException("Could not set the transaction level of the connection to take ownership of task.", e);
		}
		
		try {
			boolean gotScheduleLock = false;
			if(taskToken.getOverlapBehaviour() == 1 || taskToken.getOverlapBehaviour() == 2) {
				//For overlap behaviours 1 and 2 only one instance of the task should be executing at a time in
				//the cluster.  Therefore, lock the schedule row in the TaskSchedule table and, if nothing was
				//updated, do not take the task.
				PreparedStatement updateTaskScheduleStmt = null;
				try {
					updateTaskScheduleStmt = conn.prepareStatement("UPDATE TaskSchedule SET owner_uid=? WHERE uniqueid=? AND owner_uid IS NULL");
					updateTaskScheduleStmt.setString(1, VM_GUID);
					updateTaskScheduleStmt.setString(2, taskToken.getScheduleUID());
					int rowsUpdated = updateTaskScheduleStmt.executeUpdate();
					if(rowsUpdated < 1) {
						if(taskToken.getOverlapBehaviour() == 1) {
							//overlap behaviour 1: delete the task from the queue since another instance
							//is already being executed
							if(LOG.willLogAtLevel(LogWrapper.DEBUG)) {
								LOG.debug("The execution of task " + taskToken.toString() + " will be skipped another instance of the task is currently executing.");
							}
							PreparedStatement deleteStmt = null;
							try {
								deleteStmt = conn.prepareStatement("DELETE FROM TaskQueue WHERE uniqueid=? AND owner_uid IS NULL");
								deleteStmt.setString(1, taskToken.getUID());
								deleteStmt.executeUpdate();
								// The skipped instance's delete is committed on its own.
								// gotTaskLock stays false, so the method returns false and the
								// later rollback has nothing left to undo.
								conn.commit();
							} finally {
								close(deleteStmt);
							}
						} else {
							//overlap behaviour 2: the task stays in the queue and is executed later
							if(LOG.willLogAtLevel(LogWrapper.DEBUG)) {
								LOG.debug("The execution of task " + taskToken.toString() + " will be held up until the other instance of the task has finished executing.");
							}
						}
					} else {
						gotScheduleLock = true;
					}
				} catch (SQLException e) {
					errorOccurred = true;
					throw new TaskException("Could not acquire a lock on periodic task UID " + taskToken.getScheduleUID() + ".", e);
				} finally {
					close(updateTaskScheduleStmt);
				}
			}else {
				gotScheduleLock = true;
			}

			if(gotScheduleLock) {
				PreparedStatement updateTaskQueueStmt = null;
				try {
					updateTaskQueueStmt = conn.prepareStatement("UPDATE TaskQueue SET owner_uid=?, ownership_date=? WHERE uniqueid=? AND owner_uid is NULL");
					updateTaskQueueStmt.setString(1, VM_GUID);
					updateTaskQueueStmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
					updateTaskQueueStmt.setString(3, taskToken.getUID());
					
					int rowsUpdated = updateTaskQueueStmt.executeUpdate();
					// Zero rows means another node claimed this queue row first. The finally block
					// then rolls back, which also undoes the schedule lock taken above in the same
					// transaction, so a lost race never leaves the schedule held.
					if(rowsUpdated >= 1) {
						conn.commit();
						gotTaskLock = true;
					}
				} catch(SQLException e) {
					errorOccurred = true;
					throw new TaskException("Could not acquire a lock on task " + taskToken.toString() +".", e);
				} finally {
					close(updateTaskQueueStmt);
				}
			}
		} finally {
			if(!gotTaskLock) {
				try {
					conn.rollback();
				} catch (SQLException e) {
					errorOccurred = true;
					te = new TaskException("Could not rollback while acquiring a lock on task " + taskToken.toString() + ".", e);
				}
			}
			
			//restore connection characteristics
			if(!errorOccurred) {
				try {
					// After an error the connection goes back with auto-commit off and the raised
					// isolation level.
					conn.setAutoCommit(oldAutoCommit);
					conn.setTransactionIsolation(oldTransactionIsolation);
				} catch (SQLException e) {
					errorOccurred = true;
				}
			}
			
			returnConnection(conn);
		}
		
		if(te != null) {
			throw te;
		}
		return gotTaskLock;
	}

	/**
	 * Marks the task corresponding to specified taskToken as successful and relinquishes
	 * ownership of the task.
	 *
	 * @param taskToken the task token
	 * 
	 * @throws TaskException the task exception
	 */
	void markSuccessful(TaskToken taskToken) throws TaskException {
		Connection conn = getConnection();
		try {
			relinquishOwnership(conn, taskToken, true);
		} finally {
			returnConnection(conn);
		}
	}
	
	/**
	 * Relinquishes ownership of the task, deleting it on success or marking it as
	 * failed otherwise, and releases the lock on its schedule.
	 *
	 * @param conn the conn
	 * @param taskToken the task token
	 * @param success the success
	 * 
	 * @throws TaskException the task exception
	 */
	private void relinquishOwnership(Connection conn, TaskToken taskToken, boolean success) throws TaskException {
		PreparedStatement updateTaskScheduleStmt = null;
		try {
			if(success) {
				// deleteTask and markFailed each use their own connection and commit independently
				// of the schedule-lock release done on conn.
				deleteTask(taskToken);
			} else {
				markFailed(taskToken);
			}

			if(taskToken.getOverlapBehaviour() == 2 || taskToken.getOverlapBehaviour() == 1) {
				// The schedule lock is cleared only if this VM holds it, so a lock that was
				// revoked and retaken by another node stays in place.
				updateTaskScheduleStmt  = conn.prepareStatement("UPDATE TaskSchedule SET owner_uid=? WHERE uniqueid=? AND owner_uid=?");
				updateTaskScheduleStmt.setNull(1, Types.VARCHAR);
				updateTaskScheduleStmt.setString(2, taskToken.getScheduleUID());
				updateTaskScheduleStmt.setString(3, VM_GUID);
				updateTaskScheduleStmt.executeUpdate();
			}
		} catch(SQLException e) {
			throw new TaskException("Could not relinquish ownership of the task " + taskToken.toString() + ".", e);
		} finally {
			if(updateTaskScheduleStmt != null) {
				close(updateTaskScheduleStmt);
			}
		}
	}
	
	/**
	 * Marks the task corresponding to the specified taskToken as failed by creating
	 * or updating the failure record for this node.
	 *
	 * @param taskToken the task token
	 * 
	 * @throws TaskException the task exception
	 */
	void markFailed(TaskToken taskToken) throws TaskException {
		Connection conn = getConnection();
		
		PreparedStatement releaseStmt = null;
		try {
			releaseStmt = conn.prepareStatement("UPDATE TaskQueue SET owner_uid=?, ownership_date=?, total_failure_count=total_failure_count+1 WHERE uniqueid=? AND owner_uid=?");
			releaseStmt.setNull(1, Types.VARCHAR);
			releaseStmt.setNull(2, Types.TIMESTAMP);
			releaseStmt.setString(3, taskToken.getUID());
			releaseStmt.setString(4, VM_GUID);
			if(releaseStmt.executeUpdate() > 0 && (taskToken.getOverlapBehaviour() == 1 || taskToken.getOverlapBehaviour() == 2)) {
				close(releaseStmt);
				releaseStmt = conn.prepareStatement("UPDATE TaskSchedule SET owner_uid=? WHERE uniqueid=? AND owner_uid=?");
				releaseStmt.setNull(1, Types.VARCHAR);
				releaseStmt.setString(2, taskToken.getScheduleUID());
				releaseStmt.setString(3, VM_GUID);
				releaseStmt.executeUpdate();
			}
		} catch(SQLException e) {
			returnConnection(conn);
			throw new TaskException("Could not relinquish ownership of the task " + taskToken.toString() + ".", e);
		} finally {
			close(releaseStmt);
		}
		
		PreparedStatement insertStmt = null;
		try {
			insertStmt = conn.prepareStatement("INSERT INTO TaskFailureRecords (attempt_date, task_uid, node_uid) VALUES (?,?,?)");
			insertStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			insertStmt.setString(2, taskToken.getUID());
			insertStmt.setString(3, VM_GUID);
			insertStmt.executeUpdate();
		} catch(SQLException e) {
			// A repeat failure on the same node hits the integrity violation, and the existing
			// record's attempt_date moves to now, which restarts the timeUntilRetry wait on this
			// node.
			if(DBManagerUtils.isIntegrityConstraintViolation(e.getSQLState())) {
				//The record already exists.  Just let the attempt_date be updated to now.
				PreparedStatement updateStmt = null;
				try {
					updateStmt = conn.prepareStatement("UPDATE TaskFailureRecords SET attempt_date=? WHERE task_uid=? AND node_uid=?");
					updateStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
					updateStmt.setString(2, taskToken.getUID());
					updateStmt.setString(3, VM_GUID);
					updateStmt.executeUpdate();
				} catch (SQLException ex) {
					throw new TaskException("Could not mark the task " + taskToken.toString() + " as failed.  " +
					"Relinquished ownership and updated the failure count but could not " +
					"update failure record.", ex);
				} finally {
					close(updateStmt);
				}
			} else {
				throw new TaskException("Could not mark the task " + taskToken.toString() + " as failed. " +
				"Relinquished ownership and updated the failure count but could not " +
				"insert failure record.", e);
			}
		} finally {
			close(insertStmt);
			returnConnection(conn);
		}
	}
	
	/**
	 * Removes all unowned PeriodicTasks whose deactivationTime has been reached.
	 *
	 * @param conn the conn
	 * 
	 * @throws TaskException the task exception
	 */
	private void removeExpiredPeriodicTasks(Connection conn) throws TaskException {
		PreparedStatement deleteStmt = null;
		try {
			// Owned schedules are kept even when expired and are removed on a later pass after
			// release. Their queue instances are not deleted here.
			deleteStmt = conn.prepareStatement("DELETE FROM TaskSchedule WHERE owner_uid IS NULL AND deactivation_date<=?");
			deleteStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			deleteStmt.executeUpdate();
		} catch (SQLException e) {
			throw new TaskException("Could not remove periodic tasks whose deactiviation time has been reached.", e);
		} finally {
			close(deleteStmt);
		}
	}
	
	/**
	 * Revokes the locks for the tasks for which the lease has expired.
	 *
	 * @param conn the conn
	 * 
	 * @throws TaskException the task exception
	 */
	private void revokeExpiredLeases(Connection conn) throws TaskException {
		PreparedStatement updateTaskScheduleStmt = null;
		PreparedStatement updateTaskQueueStmt = null;
		
		boolean oldAutoCommit = true;
		boolean success = false;
		boolean errorOccurred = false;
		try {
			oldAutoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			
			// This is the lease cutoff, not the current time. With the default of 5 minutes, any
			// ownership_date at or before 5 minutes ago counts as expired.
			Timestamp now = new Timestamp(System.currentTimeMillis() - lockExpirationInterval);
			
			//mark the owner of schedules for which lease has expired as available
			updateTaskScheduleStmt = conn.prepareStatement("UPDATE TaskSchedule SET owner_uid=? WHERE uniqueid IN (SELECT schedule_uid FROM TaskQueue WHERE ownership_date<=?)");
			updateTaskScheduleStmt.setNull(1, Types.VARCHAR);
			updateTaskScheduleStmt.setTimestamp(2, now);
			updateTaskScheduleStmt.executeUpdate();
			
			//revoke the leases of all tasks for which lease time has expired
			updateTaskQueueStmt = conn.prepareStatement("UPDATE TaskQueue SET owner_uid=?, ownership_date=? WHERE ownership_date<=?");
			updateTaskQueueStmt.setNull(1, Types.VARCHAR);
			updateTaskQueueStmt.setNull(2, Types.TIMESTAMP);
			updateTaskQueueStmt.setTimestamp(3, now);
			updateTaskQueueStmt.executeUpdate();
			
			conn.commit();
			success = true;
		} catch (SQLException e) {
			errorOccurred = true;
			throw new TaskException("Could not revoke lock on tasks whose lease times have expired.", e);
		} finally {
			close(updateTaskScheduleStmt);
			close(updateTaskQueueStmt);
			try {
				if(!success) {
					conn.rollback();
				}
			} catch (SQLException e) {
				errorOccurred = true;
				throw new TaskException("Could not rollback while trying to revoke locks on tasks whose lease times have expired.", e);
			}
			if(!errorOccurred) {
				try {
					conn.setAutoCommit(oldAutoCommit);
				} catch (SQLException e) {
					throw new TaskException("Revoked locks on tasks whose lease times have expired but could not return db connection to original state", e);
				}
			}
		}
	}
	
	/**
	 * Resets the ownership_date for all the tasks this VM instance owns.
	 *
	 * @param conn the conn
	 * 
	 * @throws TaskException the task exception
	 */
	private void renewLeases(Connection conn) throws TaskException {
		PreparedStatement updateStmt = null;
		try {
			// Every task this VM holds is refreshed, so while cleaning runs regularly a live
			// node's running tasks are not revoked by other nodes.
			updateStmt = conn.prepareStatement("UPDATE TaskQueue SET ownership_date=? WHERE owner_uid=?");
			updateStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			updateStmt.setString(2, VM_GUID);
			updateStmt.executeUpdate();
		} catch(SQLException e) {
			throw new TaskException("Could not update task lease times.", e);
		} finally {
			close(updateStmt);
		}
	}
	
	/**
	 * Removes tasks that have expired.
	 *
	 * @param conn the conn
	 * 
	 * @throws TaskException the task exception
	 */
	private void removeDeletedAndExpiredTasks(Connection conn) throws TaskException {
		PreparedStatement deleteStmt = null;
		try {
			//remove task whose deactivation time has been reached
			deleteStmt = conn.prepareStatement("DELETE FROM TaskQueue WHERE owner_uid IS NULL AND deactivation_date<=?");
			deleteStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			deleteStmt.executeUpdate();
		} catch (SQLException e) {
			throw new TaskException("Could not remove old tasks.", e);
		} finally {
			close(deleteStmt);
		}
		
		deleteStmt = null;
		try {
			//remove tasks that have been tried too many times
			deleteStmt = conn.prepareStatement("DELETE FROM TaskQueue WHERE owner_uid IS NULL AND total_failure_count>?");
			deleteStmt.setInt(1, retryFailureCount);
			deleteStmt.executeUpdate();
		} catch (SQLException e) {
			throw new TaskException("Could not remove tasks that have failed too often.", e);
		} finally {
			close(deleteStmt);
		}
		
		try {
			//remove failure records that are based on orphaned tasks.
			deleteStmt = conn.prepareStatement("DELETE FROM TaskFailureRecords WHERE task_uid " +
				" NOT IN (SELECT uniqueid FROM TaskQueue)");
			deleteStmt.executeUpdate();
		} catch (SQLException e) {
			throw new TaskException("Could not remove delete task failure records.", e);
		} finally {
			close(deleteStmt);
		}
	}
	
	/**
	 * Schedules all periodic tasks in the TaskSchedule table for which execution time
	 * is due within the scheduling window.
	 *
	 * @throws TaskException the task exception
	 */
	void schedule() throws TaskException {
		Connection conn = getConnection();
		boolean errorOccurred = false;
		PreparedStatement selectStmt = null;
		PreparedStatement updateStmt = null;
		ResultSet rs = null;
		boolean oldAutoCommit = true;
		try {
			oldAutoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			
			String selectSQL = "SELECT uniqueid, contents, next_run_date, deactivation_date, repeat_period, broadcast, overlap_style, task_identifier" +
				" FROM TaskSchedule" +
				" WHERE next_run_date<=? AND (deactivation_date IS NULL OR deactivation_date>?)";
			// The two paths move next_run_date differently: a named cursor with WHERE CURRENT OF,
			// or an updatable result set with updateRow.
			if(cursorUpdate) {
				selectStmt = conn.prepareStatement(selectSQL + " FOR UPDATE");
				selectStmt.setCursorName("task_cursor");
				updateStmt = conn.prepareStatement("UPDATE TaskSchedule SET next_run_date=? WHERE CURRENT OF task_cursor");
			} else {
				selectStmt = conn.prepareStatement(selectSQL,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
			}

			//Schedule tasks between now and 3 scheduling intervals so that if there is a glitch
			//we won't starve new tasks that aren't added to the TaskQueue.
			long scheduleUntil = System.currentTimeMillis() + (getSchedulingInterval() * 3);
			selectStmt.setTimestamp(1, new Timestamp(scheduleUntil));
			// Schedules whose deactivation date has passed are not selected.
			selectStmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			rs = selectStmt.executeQuery();
			
			while(rs.next()) {
				boolean success = false;
				ObjectInputStream ois = null;
				String taskIdentifier = null;
				try {
					String scheduleUID = rs.getString(1);
					
					//read the task
					ClusteredTask task;
					ois = new ObjectInputStream(rs.getBinaryStream(2));
					try {
						task = (ClusteredTask) ois.readObject();
					} finally {
						try { ois.close(); } catch (IOException ioe) {}
					}
					
					Date scheduleStartDate = new Date(rs.getTimestamp(3).getTime());
					
					Date scheduleEndDate;
					Timestamp ts = rs.getTimestamp(4);
					if(ts == null) {
						scheduleEndDate = InvocationDefinition.DATE_FOREVER;
					} else {
						scheduleEndDate = new Date(ts.getTime());
					}
					int repeatPeriod = rs.getInt(5);
					boolean broadcast = rs.getBoolean(6);
					int overlapStyle = rs.getInt(7);
					taskIdentifier = rs.getString(8);
					
					Calendar cal = Calendar.getInstance();
					cal.setTime(scheduleStartDate);
					
					Date taskActivationDate = cal.getTime();
					// Each repeat window becomes one queue instance. For example, next_run_date
					// 10:00, repeat_period 30 and scheduleUntil 13:00 give instances at 10:00,
					// 10:30 and so on up to 12:30, and the loop ends at 13:00. repeat_period must
					// be positive; with 0 the activation date never advances and this loop does
					// not end.
					for(;taskActivationDate.getTime() < scheduleUntil && taskActivationDate.before(scheduleEndDate);) {
						//For every repeat period, add a new task instance
						InvocationDefinition invocationDefinition = new InvocationDefinition();
						invocationDefinition.setActivationDate(taskActivationDate);
							
						//Make sure start date and end date are correct
						cal.add(Calendar.MINUTE, repeatPeriod);
						Date taskDeactivationDate = cal.getTime();
						if(taskDeactivationDate.after(scheduleEndDate)) {
							taskDeactivationDate = scheduleEndDate;
						}
						//add the task only if its period has not already ended
						if(taskDeactivationDate.getTime() > System.currentTimeMillis()) {
							invocationDefinition.setDeactivationDate(taskDeactivationDate);
							invocationDefinition.setBroadcasted(broadcast);
							addTask(conn, scheduleUID, task, invocationDefinition, overlapStyle);
						}

						taskActivationDate = taskDeactivationDate;
					}
					
					//update the next execution scheduled date for the schedule from where we left off
					Timestamp nextRunTime = new Timestamp(taskActivationDate.getTime());
					if(cursorUpdate) {
						updateStmt.setTimestamp(1, nextRunTime);
						updateStmt.executeUpdate();
					} else {
						try {
							rs.updateTimestamp(3, nextRunTime);
							rs.updateRow();
						} catch (SQLException sqlex) {
							//The row update can fail when the schedule has been removed meanwhile;
							//only rethrow if the schedule still exists
							if(periodicTaskExists(taskIdentifier)) {
								throw sqlex;
							}
						}
					}
					// Each schedule row is committed on its own, so its new instances and its new
					// next_run_date land together.
					conn.commit();
					success = true;
				}catch(ClassNotFoundException ex) {
					LOG.warning("Error occurred during scheduling of periodic task " + taskIdentifier, ex);
					// The rollback in finally discards this row's work and next_run_date is
					// unchanged, so the schedule is retried on the next pass.
					continue;
				}catch(IOException ex) {
					LOG.warning("Error occurred during scheduling of periodic task " + taskIdentifier, ex);
					continue;
				} finally {
					if(!success) {
						// A rollback failure propagates to the outer catch and ends the whole
						// pass.
						conn.rollback();
					}
				}
			}
		}catch (SQLException sqle) {
			errorOccurred = true;
			throw new TaskException("Error occurred during scheduling of periodic tasks.", sqle);
		} finally {
			close(rs);
			close(selectStmt);
			if(updateStmt != null) {
				close(updateStmt);
			}
			if(!errorOccurred) {
				try {
					conn.commit();
					conn.setAutoCommit(oldAutoCommit);
				} catch (SQLException sqle2) {
					errorOccurred = true;
				}
			}
			returnConnection(conn);
		}
	}

	/**
	 * Cleans the TaskQueue and the TaskSchedule for expired items.
	 *
	 * @throws TaskException the task exception
	 */
	void leaseManagerClean() throws TaskException {
		Connection conn = getConnection();
		try {
			// Expired and over-failed tasks are removed first, so renewing and revoking below only
			// deal with rows that remain.
			removeDeletedAndExpiredTasks(conn);
			// Leases are renewed before expired ones are revoked, so this node's own running tasks
			// get a fresh ownership_date and are never revoked by its own cleaning pass.
			renewLeases(conn);
			revokeExpiredLeases(conn);
			removeExpiredPeriodicTasks(conn);
		} finally {
			returnConnection(conn);
		}
	}

	/**
	 * Return connection.
	 *
	 * @param conn the conn
	 */
	private void returnConnection(Connection conn) {
		if(conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {}
		}
	}
	
	/**
	 * Retrieve a connection from the pool.
	 *
	 * @return the connection
	 * 
	 * @throws TaskException the task exception
	 */
	private Connection getConnection() throws TaskException {
		try {
			return pool.getConnection();
		} catch (Exception ex) {
			throw new TaskException("Could not get a connection from the connection pool.", ex);
		}
	}
	
	/**
	 * Gets the lock expiration interval.
	 *
	 * @return the lock expiration interval
	 */
	long getLockExpirationInterval() {
		return lockExpirationInterval;
	}
	
	/**
	 * Gets the scheduling interval.
	 *
	 * @return the scheduling interval
	 */
	long getSchedulingInterval() {
		return schedulingInterval;
	}

	/**
	 * Gets the periodic schedule.
	 *
	 * @param taskIdentifer the task identifer
	 *
	 * @return the periodic schedule, or null if none exists
	 *
	 * @throws TaskException the task exception
	 */
	PeriodicSchedule getPeriodicSchedule(String taskIdentifer) throws TaskException {

		Connection conn = getConnection();
		PreparedStatement selectStmt = null;
		ResultSet rs = null;
		PeriodicSchedule ps = new PeriodicSchedule(taskIdentifer);
		try {
			String selectSQL = "SELECT activation_date, deactivation_date, repeat_period, broadcast, overlap_style" +
					" FROM TaskSchedule" +
					" WHERE task_identifier=?";
			selectStmt = conn.prepareStatement(selectSQL);
			selectStmt.setString(1, taskIdentifer);

		    rs = selectStmt.executeQuery();

			if (!rs.next()) {
				// null means no schedule has this identifier. The PeriodicSchedule built above is
				// discarded.
				return null;
			}

			Date scheduleStartDate = new Date(rs.getTimestamp(1).getTime());
			ps.getInvocationDefinition().setActivationDate(scheduleStartDate);

			Date scheduleEndDate;
			Timestamp ts = rs.getTimestamp(2);
			if (ts == null) {
				ps.getInvocationDefinition().setDeactivationDate(InvocationDefinition.DATE_FOREVER);
			} else {
				scheduleEndDate = new Date(ts.getTime());
				ps.getInvocationDefinition().setDeactivationDate(scheduleEndDate);
			}
			int repeatPeriod = rs.getInt(3);
			// repeat_period is in minutes, the same unit schedule() uses.
			ps.setExecutionPeriod(repeatPeriod);

			ps.getInvocationDefinition().setBroadcasted(rs.getBoolean(4));

			int overlapStyle = rs.getInt(5);
			ps.setOverlapBehaviour(overlapStyle);
		} catch(SQLException sqle) {
			throw new TaskException("Error occurred while trying to get schedule for periodic task " + taskIdentifer, sqle);
		} finally {
			close(rs);
			close(selectStmt);
			returnConnection(conn);
		}

		return ps;
	}

	//Utility to close ResultSets
	/**
	 * Close.
	 *
	 * @param rs the rs
	 */
	private void close(ResultSet rs) {
			if(rs != null) {
				try { rs.close();} catch (SQLException e) {}
			}
		}
		
	//Utility to close Statements
	/**
	 * Close.
	 *
	 * @param stmt the stmt
	 */
	private void close(Statement stmt) {
			if(stmt != null) {
				try { stmt.close();} catch (SQLException e) {}
			}
		}
}
