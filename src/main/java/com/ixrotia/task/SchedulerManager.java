/*
 * Persists scheduled tasks in three tables (Task, Subtask and Parameter) over JDBC connections
 * opened per call from a database name held in the loaded properties. Writes go through builder
 * methods that turn a task, subtask or parameter into a vector of column descriptors, which
 * DBManagerUtils turns into insert or update statements. Reads run the reverse path: a Task is
 * rebuilt from its row, then its subtasks in subtaskId order, then each subtask's parameters in
 * seqNum order. Child rows are keyed by the owning task's id, so that id must be assigned before
 * children are written. Deletes remove parameters and subtasks before the task row, and new task
 * ids come from a metastore counter guarded by a shared lock object.
 */
package com.ixrotia.task;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.DBColumnDescriptor;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.common.LockSet;
import com.ixrotia.common.Props;
import com.ixrotia.common.SerializationUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.VectorUtils;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

/**
 * The SchedulerManager handles database interactions for the Scheduler
 * package. In particular it handles persisting Tasks and their SubTasks to a
 * database so that data is maintained across JVM executions.
 *
 * <p>Column type codes: 0 = boolean, 1 = string, 2 = int, 6 = timestamp.
 * Parameter type codes: 0 = Integer, 1 = String, 2 = Boolean, 3 = Double,
 * 4 = Date, 5 = serialized object stored in a file.
 */
public class SchedulerManager {

  /**
   * The logger for this class.
   */
  private static final LogWrapper LOG = new LogWrapper(SchedulerManager.class, "com.ixrotia.task");

  /**
   * The DEBUG flag.
   */
  public static final boolean DEBUG = true;

  /**
   * Property key whose value names the database; getDBConnection passes "default.db" as the
   * fallback when looking it up.
   */
  public static final String databaseName = "scheduler.db";
  /**
   * Key of the metastore property that holds the next task id, and also the key of the lock taken
   * in getNextTaskId.
   */
  public static final String NEXT_TASK_ID = "NEXT_TASK_ID";
  /**
   * Shared lock registry; getNextTaskId synchronizes on the object it returns for NEXT_TASK_ID, so
   * that callers read and bump the counter one at a time.
   */
  public static LockSet lockSet = new LockSet();
  /**
   * One formatter serves both writing and reading Date parameters. DateFormat is not thread-safe,
   * so every use below is wrapped in a synchronized block on it, and stored text must parse back
   * with this same default format.
   */
  private static DateFormat dateFormatter =  DateFormat.getDateTimeInstance();

  public static Connection getDBConnection() throws SQLException {
    // Loads properties lazily on first use; each call returns a new connection that the caller
    // must close.
    if (! Props.isLoaded()) Props.load();
    return DBManagerUtils.getDBConnection(Props.getProperty(databaseName,"default.db"));
  }

  /**
   * Rewrites only the Task row; stored subtasks and parameters are left as they are. The task must
   * already carry an id and be marked persistent, which addTask or getTaskFromResultSet sets.
   */
  public static void updateTask(Task task) throws SQLException {
    if (task.taskId == -1 || ! task.isPersistent) {
      throw new SQLException("SchedulerManager.updateTask() given non-persistent task. ID=" + task.taskId);
    }

    // Need to build criteria
    Vector colDescriptors = buildColDescriptorsForTask(task);
    // Uses the same builder as insert, so fields that are null (dates, day lists) or an empty
    // schedulerName are not in the descriptors and are not set by this update.
    String whereClause = "WHERE taskId = ?";
    Vector whereClauseDescriptors = new Vector(1);
    // This key value binds to the single placeholder in whereClause.
    whereClauseDescriptors.addElement(new DBColumnDescriptor("taskId",
        new Integer(task.taskId),2));

    Connection dbConnection = getDBConnection();
    int count;
    try {
      PreparedStatement statement = DBManagerUtils.buildUpdateStatement(dbConnection,"Task",colDescriptors,
                                        whereClause, whereClauseDescriptors);
      count = statement.executeUpdate();
      statement.close();
    } finally {
      dbConnection.close();
    }
    // Exactly one row must match. Zero means no row has this id and more than one means duplicate
    // ids; either case throws, after the connection has already been closed.
    if (count != 1) {
      throw new SQLException("SchedulerManager got unexpected updateCount "+count+". "+task.toString());
    } else if (DEBUG) {
      LOG.debug("SchedulerManager updated " + task.toString() + ", nextRunDate="+task.nextRunDate);
    }
  }

  /**
   * Assigns a new id, inserts the Task row, then inserts each subtask with its parameters over the
   * same connection. The id is taken before any insert, so a failed insert still uses up a counter
   * value. Subtask ids are rewritten to array positions; for example, three subtasks become 0, 1
   * and 2.
   */
  public static void addTask(Task task) throws SQLException {
    Connection dbConnection = getDBConnection();
    try {
      task.setTaskId(getNextTaskId());
      Vector insertDescriptors = buildColDescriptorsForTask(task);
      PreparedStatement statement = DBManagerUtils.buildInsertStatement(dbConnection,"Task",insertDescriptors);
      int count = statement.executeUpdate();
      statement.close();
      if (count != 1) {
        throw new SQLException("ScheduleManager.addTask() failed to insert "+task.toString());
      } else if (DEBUG) {
        LOG.debug("ScheduleManager added " + task.toString());
      }
    } catch (SQLException e) {
      // Closed here because the finally block below covers only the subtask loop.
      LOG.debug("SchedulerManager.addTask() adding " + task.toString(),e);
      dbConnection.close();
      throw e;
    }
    // Set once the Task row exists and before subtasks are written; a later subtask failure does
    // not reset it.
    task.isPersistent = true;
    try {
      // Needs a non-null subTasks array. An empty array stores a task with no subtasks, which
      // getSubTasks later flags as expired and deletes.
      for (int i=0; i < task.subTasks.length; i++) {
        task.subTasks[i].subTaskId = i;
        // The back-link is set before the insert because the subtask and parameter builders read
        // the task id through it.
        task.subTasks[i].task = task;
        insertSubtask(dbConnection,task.subTasks[i]);
      }
    } finally {
      dbConnection.close();
    }
  }

  /**
   * Turns a task and its schedule into column descriptors for both insert and update. A taskId or
   * launchStyle of -1, or a null schedule, is refused with an SQLException. Null dates, an empty
   * schedulerName and null day or month arrays are left out, so those columns are left to the
   * database on insert.
   */
  static Vector buildColDescriptorsForTask(Task task) throws SQLException {
    Vector insertDescriptors = new Vector(25);
    String undefMsg = "ScheduleManager.buildColDescriptorsForTask() cannot insert Task with undefined attribute = ";
    DBColumnDescriptor descrip = null;
    int intVal = 0;
    //- Get values, check for undefined
    intVal = task.taskId;
    if (intVal == -1) {
      throw new SQLException(undefMsg + "taskId");
    }
    descrip = new DBColumnDescriptor("taskId", new Integer(intVal),DBColumnDescriptor.INTEGER);
    insertDescriptors.addElement(descrip);

    if ((intVal = task.launchStyle) == -1) {
      throw new SQLException(undefMsg + "launchStyle");
    }
    descrip = new DBColumnDescriptor("launchStyle", new Integer(intVal), DBColumnDescriptor.INTEGER);
    insertDescriptors.addElement(descrip);

    intVal = task.successCount;
    descrip = new DBColumnDescriptor("successCount", new Integer(intVal), DBColumnDescriptor.INTEGER);
    insertDescriptors.addElement(descrip);
    intVal = task.failCount;
    descrip = new DBColumnDescriptor("failCount", new Integer(intVal), DBColumnDescriptor.INTEGER);
    insertDescriptors.addElement(descrip);

    descrip = new DBColumnDescriptor("result", new Boolean(task.result), DBColumnDescriptor.BOOLEAN);
    insertDescriptors.addElement(descrip);
    descrip = new DBColumnDescriptor("hasExpired", new Boolean(task.hasExpired), DBColumnDescriptor.BOOLEAN);
    insertDescriptors.addElement(descrip);
    descrip = new DBColumnDescriptor("deleteWhenExpired", new Boolean(task.deleteWhenExpired), DBColumnDescriptor.BOOLEAN);
    insertDescriptors.addElement(descrip);

    if (task.lastRunDate != null) {
      descrip = new DBColumnDescriptor("lastRunDate", task.lastRunDate, DBColumnDescriptor.TIMESTAMP);
      insertDescriptors.addElement(descrip);
    }
    if (task.nextRunDate != null) {
      descrip = new DBColumnDescriptor("nextRunDate", task.nextRunDate, DBColumnDescriptor.TIMESTAMP);
      insertDescriptors.addElement(descrip);
    }
    // Empty names are skipped as well as null ones. getCandidateTasks selects by equality on this
    // column, so a row without a name never matches there.
    if (! StringUtils.isEmpty(task.schedulerName)) {
      descrip = new DBColumnDescriptor("schedulerName", task.schedulerName, DBColumnDescriptor.CHAR);
      insertDescriptors.addElement(descrip);
    }

    Schedule schedule;
    if ((schedule = task.schedule) == null) {
      throw new SQLException(undefMsg + "schedule");
    }
    intVal = schedule.interval;
    // getTaskFromResultSet reads this value back from the same aninterval column.
    descrip = new DBColumnDescriptor("aninterval", new Integer(intVal), DBColumnDescriptor.INTEGER);
    insertDescriptors.addElement(descrip);

    intVal = schedule.intervalUnits;
    descrip = new DBColumnDescriptor("intervalUnits", new Integer(intVal), DBColumnDescriptor.INTEGER);
    insertDescriptors.addElement(descrip);

    intVal = schedule.numRepetitions;
    descrip = new DBColumnDescriptor("numRepetitions", new Integer(intVal), DBColumnDescriptor.INTEGER);
    insertDescriptors.addElement(descrip);

    if (schedule.startDate != null) {
      descrip = new DBColumnDescriptor("startDate", schedule.startDate, DBColumnDescriptor.TIMESTAMP);
      insertDescriptors.addElement(descrip);
    }
    if (schedule.endDate != null) {
      descrip = new DBColumnDescriptor("endDate", schedule.endDate, DBColumnDescriptor.TIMESTAMP);
      insertDescriptors.addElement(descrip);
    }
    if (schedule.daysOfWeek != null) {
      // DBManagerUtils flattens each int array into one string, and getIntArrayFromDBString splits
      // it back on read.
      descrip = new DBColumnDescriptor("daysOfWeek", DBManagerUtils.getDBStringFromIntArray(schedule.daysOfWeek), DBColumnDescriptor.CHAR);
      insertDescriptors.addElement(descrip);
    }
    if (schedule.daysOfMonth != null) {
      descrip = new DBColumnDescriptor("daysOfMonth", DBManagerUtils.getDBStringFromIntArray(schedule.daysOfMonth), DBColumnDescriptor.CHAR);
      insertDescriptors.addElement(descrip);
    }
    if (schedule.months != null) {
      descrip = new DBColumnDescriptor("months", DBManagerUtils.getDBStringFromIntArray(schedule.months), DBColumnDescriptor.CHAR);
      insertDescriptors.addElement(descrip);
    }
    return insertDescriptors;
  }

  /**
   * Inserts one Subtask row, then one Parameter row per element of parameters, using the element
   * index as seqNum so that loading returns them in the same order. For example, parameters [5,
   * "x"] become seqNum 0 and 1. The caller owns and closes the connection.
   */
  static void insertSubtask(Connection dbConnect, SubTask subTask) throws SQLException {
    //- Create subtask record
    try {
      //- Insert record now
      Vector insertDescriptors = buildColDescriptorsForSubTask(subTask);
      PreparedStatement statement = DBManagerUtils.buildInsertStatement(dbConnect,"Subtask",insertDescriptors);
      int count = statement.executeUpdate();
      statement.close();
      if (count != 1) {
        throw new SQLException("ScheduleManager.addTask() failed to insert "+subTask.toString());
      } else if (DEBUG) {
        LOG.debug("ScheduleManager added " + subTask.toString());
      }
    } catch (SQLException e) {
      // Logged and rethrown so that addTask's finally block closes the connection.
      LOG.debug("Trying to insert new subTask into Scheduler.", e);
      throw e;
    }
    // A null or empty parameter list writes no Parameter rows; loadSubTaskParams then produces an
    // empty vector.
    if (subTask.parameters != null && ! subTask.parameters.isEmpty()) {
      int size = subTask.parameters.size();
      for (int i=0; i < size; i++) {
        insertSubTaskParameter(dbConnect, subTask, subTask.parameters.elementAt(i), i);
      }
    }
  }

  static void insertSubTaskParameter(Connection dbConnect, SubTask subTask, Object param, int paramSeq) throws SQLException {
    // Building the descriptors may already write a file for a serializable value before the row
    // insert runs.
    Vector colDescrips = buildParamColumnDescriptors(dbConnect,subTask,param,paramSeq);
    PreparedStatement statement = DBManagerUtils.buildInsertStatement(dbConnect,"parameter",colDescrips);
    int count = statement.executeUpdate();
    statement.close();
    if (count != 1) {
      throw new SQLException("Unexpected insert count inserting parameter row. "+subTask.toString()+","+paramSeq);
    } else if (DEBUG) {
      LOG.debug("ScheduleManager added parameter. ID=" + subTask.task.taskId + "," + subTask.subTaskId + "," + paramSeq);
    }
  }

  /**
   * Builds a Parameter row: key columns taskId, subtaskId and seqNum, then the value as text and
   * its type code. The checks run in order, so an Integer, String, Boolean, Date or Double gets
   * its own code even though it is also Serializable; for example, Integer 7 becomes paramValue
   * "7" and paramType 0. A null param reaches the last branch, where reading its class throws a
   * NullPointerException.
   */
  static Vector buildParamColumnDescriptors(Connection dbConnect, SubTask subTask, Object param, int paramSeq) throws SQLException {
    Vector columnDescriptors = new Vector(5);
    DBColumnDescriptor descriptor = null;
    descriptor = new DBColumnDescriptor("taskId",new Integer(subTask.task.taskId),DBColumnDescriptor.INTEGER);
    columnDescriptors.addElement(descriptor);

    descriptor = new DBColumnDescriptor("subtaskId",new Integer(subTask.subTaskId),DBColumnDescriptor.INTEGER);
    columnDescriptors.addElement(descriptor);

    descriptor = new DBColumnDescriptor("seqNum",new Integer(paramSeq),DBColumnDescriptor.INTEGER);
    columnDescriptors.addElement(descriptor);

    int type = 0;
    String value = null;

    if (param instanceof Integer) {
      type = 0;
      value = param.toString();
    } else if (param instanceof String) {
      type = 1;
      value = (String) param;
    } else if (param instanceof Boolean) {
      type = 2;
      value = param.toString();
    } else if (param instanceof Date) {
      // Dates are stored as text in the default date-time format, which does not carry
      // milliseconds, so those are not kept on reload.
      type = 4;
      synchronized (dateFormatter) {
        value = dateFormatter.format((Date) param);
      }
    } else if (param instanceof Double) {
      type = 3;
      value = param.toString();
    } else if (param instanceof Serializable) {
      // Any other Serializable value is written to its own file, and only the file path is stored
      // as the value.
      type = 5;

      //- Create and save serial file
      String s = Installation.install_dir.getAbsolutePath()+
                 File.separator+
                 "db/ser/scheduler/";
      String tempFileName = System.getProperty("scheduler.serialfiles",s);
      // The name is appended directly to the directory prefix; for example, taskId 4, subTaskId 1
      // and seqNum 2 give the prefix followed by _sched_4_1_2.ser.
      tempFileName += "_sched_" + subTask.task.taskId + "_" + subTask.subTaskId + "_" + paramSeq + ".ser";
      try {
        SerializationUtils.writeObjectToPath((Serializable)param,tempFileName);
        value = tempFileName;
      } catch (IOException ioExcept) {
        String msg = "ScheduleManager failed to write serial object to file.";
        LOG.error(msg,ioExcept);
        // The IOException is turned into an SQLException so callers handle one failure type; its
        // details go only to the log.
        throw new SQLException(msg);
      }
    } else {
      throw new SQLException("Unsupported param type = "+param.getClass().getName());
    }

    descriptor = new DBColumnDescriptor("paramValue",value,DBColumnDescriptor.CHAR);
    columnDescriptors.addElement(descriptor);

    descriptor = new DBColumnDescriptor("paramType",new Integer(type),DBColumnDescriptor.INTEGER);
    columnDescriptors.addElement(descriptor);
    return columnDescriptors;
  }

  /**
   * Mirrors buildColDescriptorsForTask for Subtask rows. The owning task's id and subTaskId must
   * not be -1, and null strings are left out. The id is read through subTask.task, so that link
   * must be set.
   */
  static Vector buildColDescriptorsForSubTask(SubTask subTask) throws SQLException {
    Vector insertDescriptors = new Vector(25);
    String undefMsg = "ScheduleManager.buildColDescriptorsForSubTask() cannot insert SubTask with undefined attribute = ";
    DBColumnDescriptor descrip = null;
    int intVal = 0;
    //- Get values, check for undefined
    intVal = subTask.task.taskId;
    if (intVal == -1) {
      throw new SQLException(undefMsg + "taskId");
    }
    descrip = new DBColumnDescriptor("taskId", new Integer(intVal),DBColumnDescriptor.INTEGER);
    insertDescriptors.addElement(descrip);

    if ((intVal = subTask.subTaskId) == -1) {
      throw new SQLException(undefMsg + "subTaskId");
    }
    descrip = new DBColumnDescriptor("subTaskId", new Integer(intVal), DBColumnDescriptor.INTEGER);
    insertDescriptors.addElement(descrip);

    intVal = subTask.successCount;
    descrip = new DBColumnDescriptor("successCount", new Integer(intVal), DBColumnDescriptor.INTEGER);
    insertDescriptors.addElement(descrip);
    intVal = subTask.failCount;
    descrip = new DBColumnDescriptor("failCount", new Integer(intVal), DBColumnDescriptor.INTEGER);
    insertDescriptors.addElement(descrip);

    descrip = new DBColumnDescriptor("abendContinue", new Boolean(subTask.continueAfterAbend), DBColumnDescriptor.BOOLEAN);
    insertDescriptors.addElement(descrip);

    if (subTask.launchClassName != null) {
      descrip = new DBColumnDescriptor("launchClass", subTask.launchClassName, DBColumnDescriptor.CHAR);
      insertDescriptors.addElement(descrip);
    }
    if (subTask.launchMethodName != null) {
      descrip = new DBColumnDescriptor("launchMethod", subTask.launchMethodName, DBColumnDescriptor.CHAR);
      insertDescriptors.addElement(descrip);
    }
    if (subTask.externalProgName != null) {
      descrip = new DBColumnDescriptor("externalProg", subTask.externalProgName, DBColumnDescriptor.CHAR);
      insertDescriptors.addElement(descrip);
    }
    if (subTask.friendlyName != null) {
      descrip = new DBColumnDescriptor("displayName", subTask.friendlyName, DBColumnDescriptor.CHAR);
      insertDescriptors.addElement(descrip);
    }
    // The result is checked for null, so when it is unset the column is left out rather than
    // written.
    if (subTask.result != null) {
      descrip = new DBColumnDescriptor("result", subTask.result, DBColumnDescriptor.BOOLEAN);
      insertDescriptors.addElement(descrip);
    }
    return insertDescriptors;
  }

  /**
   * Returns a task built only from its Task row, without subtasks or parameters, or null with a
   * warning when no row has this id.
   */
  public static Task getTask(int taskId) throws SQLException {
    String sql = "SELECT * FROM Task WHERE taskId = ?";
    Connection connection = getDBConnection();
    Task task = null;
    try {
      PreparedStatement statement = connection.prepareStatement(sql);
      statement.setInt(1,taskId);
      ResultSet rs = statement.executeQuery();
      if (rs.next()) {
        task = getTaskFromResultSet(rs);
      } else {
        LOG.warning("SchedulerManager was asked for unknown task. ID=" + taskId);
      }
      statement.close();
    } finally {
      connection.close();
    }
    return task;
  }

  /**
   * Selects tasks due by dueDate, or with no next run date, that belong to any of the given
   * schedulers, ordered by nextRunDate and then taskId. Expired tasks are dropped and, when
   * flagged for it, deleted; live ones get their subtasks loaded on the same connection. An empty
   * name array returns null rather than an empty vector.
   */
  static Vector getCandidateTasks(String[] schedulerNames, Date dueDate) throws SQLException {
    if (ArrayUtils.isEmpty(schedulerNames)) {
      LOG.info("\nERROR: SchedulerManager.getCandidateTasks() got empty set of scheduler names.");
      return null;
    }
    Vector dueTasks = new Vector();
    Timestamp dueDateTime = new Timestamp(dueDate.getTime());
    //- Get all candidate tasks: 1) nextRunDate<=dueDate or unset and 2) match scheduler name
    //- Sort by due date
    StringBuffer sqlBuf = new StringBuffer("SELECT * FROM Task WHERE (nextRunDate <= ? or nextRunDate is NULL) AND (");
    // Adds one placeholder per name, joined by OR; for example, two names give (schedulerName = ?
    // OR schedulerName = ?).
    for (int i=0; i < schedulerNames.length; i++) {
      sqlBuf.append("schedulerName = ?");
      if (i+1 < schedulerNames.length) {
        sqlBuf.append(" OR ");
      }
    }
    sqlBuf.append(") order by nextRunDate, taskId");

    Connection connection = getDBConnection();
    String sql = sqlBuf.toString();

    try {
      PreparedStatement statement = connection.prepareStatement(sql);
      statement.setTimestamp(1,dueDateTime);
      for (int i=0; i < schedulerNames.length; i++) {
        // Name placeholders start at index 2 because index 1 holds the due timestamp.
        statement.setString(i+2,schedulerNames[i]);
      }
      ResultSet rs = statement.executeQuery();
      while (rs.next()) {
        Task task = getTaskFromResultSet(rs);
        //- Delete expired tasks
        if (task.hasExpired()) {
          if (task.deleteWhenExpired) {
            // deleteTask opens its own connection, separate from the one still reading this result
            // set.
            deleteTask(task);
          }
        } else {
          //- Get its subtasks
          getSubTasks(connection,task);
        }
        //- Careful, getSubTasks sets hasExpired if the task has no subtasks
        if (! task.hasExpired()) {
          dueTasks.addElement(task);
          if (DEBUG){
            LOG.debug("SchedulerManager read candidate " + task.toString());
          }
        }
      }
      statement.close();
    } finally {
      connection.close();
    }
    return dueTasks;
  }

  //- Pulls all task data from the ResultSet's current record
  static Task getTaskFromResultSet(ResultSet rs) throws SQLException {
    // Fills a new Task from the current row only; subtasks stay as the Task constructor leaves
    // them. Schedule fields are assigned directly, so new Task() must create a non-null schedule.
    Task task = new Task();
    task.isPersistent = true;
    task.taskId = rs.getInt("taskId");
    task.schedulerName = rs.getString("schedulerName");
    task.launchStyle = rs.getInt("launchStyle");
    task.failCount = rs.getInt("failCount");
    task.successCount = rs.getInt("successCount");

    task.schedule.interval = rs.getInt("aninterval");
    task.schedule.intervalUnits = rs.getInt("intervalUnits");
    task.schedule.numRepetitions = rs.getInt("numRepetitions");

    task.result = rs.getBoolean("result");
    task.hasExpired = rs.getBoolean("hasExpired");
    task.deleteWhenExpired = rs.getBoolean("deleteWhenExpired");

    Timestamp ts = rs.getTimestamp("lastRunDate");
    if (ts != null) {
      // Timestamps are copied into plain Date values; a SQL NULL leaves the field as the
      // constructor set it.
      task.lastRunDate = new java.util.Date(ts.getTime());
    }
    ts = rs.getTimestamp("nextRunDate");
    if (ts != null) {
      task.nextRunDate = new java.util.Date(ts.getTime());
    }
    ts = rs.getTimestamp("endDate");
    if (ts != null) {
      task.schedule.endDate = new java.util.Date(ts.getTime());
    }
    ts = rs.getTimestamp("startDate");
    if (ts != null) {
      task.schedule.startDate = new java.util.Date(ts.getTime());
    }

    task.schedule.daysOfWeek = DBManagerUtils.getIntArrayFromDBString(rs.getString("daysOfWeek"));
    task.schedule.daysOfMonth = DBManagerUtils.getIntArrayFromDBString(rs.getString("daysOfMonth"));
    task.schedule.months = DBManagerUtils.getIntArrayFromDBString(rs.getString("months"));

    task.schedule.friendlyName = rs.getString("displayName");
    return task;
  }

  /**
   * Loads subtasks in subtaskId order, each with its parameters, on the caller's connection. A
   * task with no Subtask rows is flagged expired and deleted instead, and its subTasks field is
   * left unchanged; getCandidateTasks relies on that flag to drop it.
   */
  static void getSubTasks(Connection dbConnect, Task task) throws SQLException {
   String sql = "SELECT * FROM Subtask WHERE taskId = ? ORDER BY subtaskId";
   PreparedStatement statement = dbConnect.prepareStatement(sql);
   statement.setInt(1,task.taskId);
   ResultSet rs = statement.executeQuery();
   Vector subTaskVec = new Vector(5);
   while (rs.next()) {
     subTaskVec.addElement(getSubTaskFromResultSet(dbConnect,rs,task));
   }
   statement.close();
   //-Need to check for case where task has no subtasks
   if(VectorUtils.isEmpty(subTaskVec)){
	     LOG.info("SchedulerManager found task with no subtasks, and will delete.");
	     // The flag is set on the object because deleteTask changes only database rows, and
	     // callers read the flag afterwards.
	     task.hasExpired = true;
	     deleteTask(task);
		 return;
   }
   //-Load into task
   task.subTasks = new SubTask[subTaskVec.size()];
   subTaskVec.copyInto(task.subTasks);
  }

  /**
   * Builds one subtask bound to the given task and loads its parameters right away, with a nested
   * query on the same connection while the caller's Subtask result set is still open.
   */
  static SubTask getSubTaskFromResultSet(Connection dbConnect, ResultSet rs, Task task) throws SQLException {
    SubTask subTask = new SubTask(task);
    subTask.continueAfterAbend = rs.getBoolean("abendContinue");
    subTask.externalProgName = rs.getString("externalProg");
    subTask.failCount = rs.getInt("failCount");
    subTask.friendlyName = rs.getString("displayName");
    subTask.launchClassName = rs.getString("launchClass");
    subTask.launchMethodName = rs.getString("launchMethod");
    subTask.subTaskId = rs.getInt("subTaskId");
    subTask.successCount = rs.getInt("successCount");

    try {
      loadSubTaskParams(dbConnect,subTask);
    } catch (IOException ioExcept) {
      String msg = "SchedulerManager could not read parameter from file.";
      LOG.error(msg,ioExcept);
      // Wrapped as an SQLException so that getSubTasks and its callers deal with one exception
      // type.
      throw new SQLException(msg+ioExcept.getMessage());
    }
    return subTask;
  }

  /**
   * Replaces parameters with a new vector filled in seqNum order, decoding each text value by the
   * type codes that buildParamColumnDescriptors writes. A null column gives a null element, so
   * positions stay aligned. For example, rows of type 0 and 1 holding "7" and "abc" give [7,
   * "abc"].
   */
  static void loadSubTaskParams(Connection dbConnect, SubTask subTask)
                                throws SQLException, FileNotFoundException {
    String sql = "SELECT * FROM Parameter WHERE taskId = ? AND subtaskId = ? ORDER BY seqNum";
    PreparedStatement statement = dbConnect.prepareStatement(sql);
    statement.setInt(1,subTask.task.taskId);
    statement.setInt(2,subTask.subTaskId);
    ResultSet rs = statement.executeQuery();
    subTask.parameters = new Vector(5);

    while (rs.next()) {
      //- Get this parameter object
      int paramType = rs.getInt("paramType");
      Object paramValue = null;
      String colValue = rs.getString("paramValue");

      if (colValue == null) {
        paramValue = null;
      } else if (paramType == 1) {
        paramValue = colValue;
      } else if (paramType == 2) {
        // Boolean parsing of text gives true only for "true", ignoring case; any other text gives
        // false.
        paramValue = new Boolean(colValue);
      } else if (paramType == 3) {
        paramValue = new Double(colValue);
      } else if (paramType == 0) {
        // Malformed numeric text throws an unchecked NumberFormatException, which is not caught
        // here and passes up to the caller.
        paramValue = new Integer(colValue);
      } else if (paramType == 4) {
        try {
          synchronized (dateFormatter) {
            paramValue = dateFormatter.parse(colValue);
          }
        } catch (ParseException e) {
          // An unparsable date is reported as a NumberFormatException, so callers see the same
          // unchecked type as for bad numbers.
          throw new NumberFormatException("Date " + colValue + " is not parseable.");
        }
      } else {
        // Type 5 and any other unrecognised code are both read as a path to a serialized object.
        paramValue = SerializationUtils.getObjectFromPath(colValue);
        if (DEBUG) LOG.debug("Instantiated object of type " + (paramValue == null ? " (null)" : paramValue.getClass().getName()));
      }
      subTask.parameters.addElement(paramValue);
    }
    statement.close();
  }

  /**
   * Removes a task's Parameter, Subtask and Task rows in that order on a new connection, children
   * first so that no child row outlives its task. A missing Task row is only logged, so deleting
   * twice does not throw; more than one matching row does throw. Serialized parameter files are
   * removed only by deleteSubTask.
   */
  public static void deleteTask(Task task) throws SQLException {
    Connection dbConnect = getDBConnection();
    if (DEBUG) {LOG.debug("\nSchedulerManager attempting to delete: " + task.toString());}
    try {
      String sql = "DELETE FROM Parameter WHERE taskId = ?";
      PreparedStatement statement = dbConnect.prepareStatement(sql);
      statement.setInt(1,task.taskId);
      int count = statement.executeUpdate();
      statement.close();
      if (DEBUG) LOG.debug("Deleted "+count+" parameters");

      sql = "DELETE FROM Subtask WHERE taskId = ?";
      statement = dbConnect.prepareStatement(sql);
      statement.setInt(1,task.taskId);
      count = statement.executeUpdate();
      statement.close();
      if (DEBUG) LOG.debug("Deleted "+count+" subtasks");

      sql = "DELETE FROM Task WHERE taskId = ?";
      statement = dbConnect.prepareStatement(sql);
      statement.setInt(1,task.taskId);
      count = statement.executeUpdate();
      statement.close();
      if (count == 0) {
        LOG.info("SchedulerManager did not find task while trying to delete it. ID=" + task.taskId);
      } else if (count != 1) {
        String message = "SchedulerManager got unexpected rowCount "+count+" deleting "+task.toString();
        LOG.info(message);
        throw new SQLException(message);
      } else if (DEBUG) {
        LOG.debug("SchedulerManager deleted " + task.toString());
      }
    } finally {
      dbConnect.close();
    }
  }

  /**
   * Deletes one subtask on the caller's connection: first the files behind its type 5 parameters,
   * then its Parameter rows, then its Subtask row. The files go first because their paths are
   * stored only in those rows.
   */
  public static void deleteSubTask(Connection dbConnect, SubTask subTask)
                                   throws SQLException{
    //- Delete file for any Serial objects in param table
    String sql = "SELECT paramValue FROM Parameter WHERE taskId = ? AND subtaskId = ? AND paramType = ?";
    PreparedStatement statement = dbConnect.prepareStatement(sql);
    statement.setInt(1,subTask.task.taskId);
    statement.setInt(2,subTask.subTaskId);
    statement.setInt(3,5);
    ResultSet rs = statement.executeQuery();
    while (rs.next()) {
      // File.delete returns false rather than throwing when the file is missing, so absent files
      // are passed over silently.
      new File(rs.getString(1)).delete();
    }
    statement.close();

    //- Delete rows from Parameter table
    sql = "DELETE FROM Parameter WHERE taskId = ? AND subtaskId = ?";
    statement = dbConnect.prepareStatement(sql);
    statement.setInt(1,subTask.task.taskId);
    statement.setInt(2,subTask.subTaskId);
    int count = statement.executeUpdate();
    statement.close();
    if (DEBUG) LOG.debug("SchedulerManager.deleteSubTask deleted "+count+" params for subTask="+subTask.task.taskId+","+subTask.subTaskId);

    //- Delete rows from Subtask table
    sql = "DELETE FROM Subtask WHERE taskId = ? AND subtaskId = ?";
    statement = dbConnect.prepareStatement(sql);
    statement.setInt(1,subTask.task.taskId);
    statement.setInt(2,subTask.subTaskId);
    count = statement.executeUpdate();
    statement.close();
    if (count == 0) {
      LOG.info("SchedulerManager did not find subTask while trying to delete it. " + subTask.toString());
    } else if (count != 1) {
      String message = "SchedulerManager got unexpected rowCount "+count+" deleting "+subTask.toString();
      LOG.info(message);
      throw new SQLException(message);
    } else if (DEBUG) {
      LOG.debug("SchedulerManager deleted " + subTask.toString());
    }
  }

  /**
   * Hands out ids from a metastore counter: it reads the stored next id, stores id + 1 and returns
   * the value it read. A missing or non-positive value starts the counter at 1; for example, a
   * fresh store returns 1 and leaves 2 stored.
   */
  private static int getNextTaskId() {
    // get next task ID from the metastore
    int id = -1;
    synchronized (lockSet.get(NEXT_TASK_ID)) {
      MetaStore metastore = MetaStore.getDefaultMetaStore();
      MetaStoreFolder folder = metastore.getSystemFolder();
      // The -1 fallback covers an absent property, and the check below turns it into 1.
      id = folder.getIntProperty(NEXT_TASK_ID,id);
      if(id <= 0){
        // Init, if necessary
        id = 1;
        LOG.info("WARNING: Could not find next task ID ... initializing to 1");
      }
      folder.setIntegerProperty(NEXT_TASK_ID, id + 1);
    }
    return id;
  }

}
