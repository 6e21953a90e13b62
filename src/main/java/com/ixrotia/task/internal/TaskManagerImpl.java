/*
 * Entry point for adding, checking and removing tasks; each request is handed to a DBManager. init
 * builds DBManager, LeaseManager and TaskExecutor, whose constructors start their threads, but
 * only when the product identifier is vap. setPortalSystem must be called before init, and the
 * task methods rely on init having built dbManager. Callers find the instance through the portal
 * naming context under the TaskManager class name. SchedulerTask runs DBManager scheduling and,
 * unless it was built to run once, queues itself again.
 */
package com.ixrotia.task.internal;

import com.ixrotia.common.Installation;
import com.ixrotia.task.ClusteredTask;
import com.ixrotia.task.InvocationDefinition;
import com.ixrotia.task.PeriodicSchedule;
import com.ixrotia.task.TaskException;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.util.Date;

import javax.naming.NamingException;

public class TaskManagerImpl
{
  /**
   * The fully qualified TaskManager class name, which getInstance uses for the lookup.
   */
  public static final String CONTEXT_URI = (TaskManagerImpl.taskManagerClass == null ? (TaskManagerImpl.taskManagerClass = classForName("com.ixrotia.task.TaskManager")) : TaskManagerImpl.taskManagerClass).getName();
  private static final LogWrapper LOG = new LogWrapper(TaskManagerImpl.taskManagerImplClass == null ? (TaskManagerImpl.taskManagerImplClass = classForName("com.ixrotia.task.internal.TaskManagerImpl")) : TaskManagerImpl.taskManagerImplClass, "com.ixrotia.task");
  private LeaseManager leaseManager;
  private TaskExecutor executor;
  private DBManager dbManager;
  private PortalSystem portalSystem;
  // Lazily resolved classes used for the context name and the logger.
  static Class taskManagerClass;
  static Class taskManagerImplClass;
  
  public void init()
    throws TaskException
  {
    // On any other product the three components stay null and only a log line is written.
    if (Installation.getProductIdentifier().equals("vap"))
    {
      // DBManager comes first because the other two take it. Their constructors start their daemon
      // threads right away.
      this.dbManager = new DBManager(this.portalSystem);
      this.leaseManager = new LeaseManager(this.dbManager);
      this.executor = new TaskExecutor(this.dbManager, this.portalSystem);
      LOG.info("Task System initialized");
    }
    else {
      LOG.info(new StringBuffer().append("Task System not initialized because node isn't vap instead is ").append(Installation.getProductIdentifier()).toString());
    }
  }

  public void setPortalSystem(PortalSystem system)
  {
    this.portalSystem = system;
  }

  public static TaskManagerImpl getInstance()
  {
    try {
      PortalInitialContext pic = new PortalInitialContext();

      // A failed lookup becomes an IllegalStateException that keeps the NamingException as its
      // cause.
      return (TaskManagerImpl)pic.lookup(CONTEXT_URI);
    } catch (NamingException e) {
      IllegalStateException ise = new IllegalStateException("TaskManager lookup failed.");

      ise.initCause(e);
      throw ise;
    }
  }

  public boolean taskExists(String name)
    throws TaskException
  {
    // Rejects any name for which StringUtils.isEmpty is true before going to the database.
    if (StringUtils.isEmpty(name)) {
      throw new IllegalArgumentException("Cannot specify a null ClusteredTask Identifier.");
    }
    return this.dbManager.periodicTaskExists(name);
  }

  public void removeTask(String name) throws TaskException {
    if (StringUtils.isEmpty(name)) {
      throw new IllegalArgumentException("Cannot specify a null ClusteredTask Identifier.");
    }
    this.dbManager.removePeriodicTask(name);
  }

  public void addTask(ClusteredTask task, InvocationDefinition invocationDefinition)
    throws TaskException
  {
    if ((task == null) || (invocationDefinition == null)) {
      throw new IllegalArgumentException("Cannot add a null ClusteredTask or specify a null InvocationDefinition.");
    }

    // One-shot tasks go on the standard:task queue with the given invocation definition.
    String queueType = "standard:task";

    this.dbManager.addTask(queueType, task, invocationDefinition, 3);
  }

  public void addTask(ClusteredTask task, PeriodicSchedule periodicSchedule)
    throws TaskException
  {
    if ((task == null) || (periodicSchedule == null)) {
      throw new IllegalArgumentException("Cannot add a null ClusteredTask or specify a null PeriodicSchedule.");
    }
    // Each call passes a newly generated ID to addPeriodicTask.
    String uid = UniqueIDFactory.makeUID();

    this.dbManager.addPeriodicTask(uid, task, periodicSchedule);
  }

  public TaskExecutor getTaskExecutor()
  {
    return this.executor;
  }

  public LeaseManager getLeaseManager()
  {
    return this.leaseManager;
  }

  DBManager getDBManager() {
    return this.dbManager;
  }

  public PeriodicSchedule getPeriodicSchedule(String taskIdentifier)
    throws TaskException
  {
    return this.dbManager.getPeriodicSchedule(taskIdentifier);
  }

  /**
   * Turns a missing class into NoClassDefFoundError, which is unchecked, so the static field
   * initializers can call it.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static class SchedulerTask implements ClusteredTask
  {
    private static final long serialVersionUID = 1L;
    private boolean executeOnce;

    SchedulerTask(boolean executeOnce)
    {
      this.executeOnce = executeOnce;
    }

    public void run() throws Throwable {
      // Finds DBManager through the naming lookup, so the registered TaskManagerImpl must already
      // have run init.
      DBManager dbManager = TaskManagerImpl.getInstance().getDBManager();

      dbManager.schedule();

      // A repeating instance queues itself again one scheduling interval from now. For example, an
      // interval of 60000 at time T gives an activation of T + 60000. If schedule throws, the
      // method exits before this and the task is not queued again.
      if (!this.executeOnce)
      {
        InvocationDefinition id = new InvocationDefinition();

        id.setActivationDate(new Date(System.currentTimeMillis() + dbManager.getSchedulingInterval()));

        dbManager.addSchedulerTask(this, id);
      }
    }

    boolean executeOnce() {
      return this.executeOnce;
    }
  }
}
