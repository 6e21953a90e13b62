/*
 * Polls DBManager for active tasks, claims each one and runs it on a fixed-size thread pool, and
 * also runs tasks pushed by other cluster members through the broadcaster. The constructor reads
 * its settings, builds the pool, registers as a broadcast listener and starts two daemon threads:
 * the poller running run() and a metric thread. Each queued task runs inside TaskHarness, which
 * reports its start and end to InnerTaskInvocationListener. That listener keeps liveJobCount,
 * writes the outcome to DBManager and may broadcast the task. The poller holds off while
 * liveJobCount has reached poolSize, and jobCountMutex guards that count and the per-minute
 * counters.
 */
package com.ixrotia.task.internal;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.task.TaskException;
import com.ixrotia.threadpool.StaticPoolSizeAlgorithm;
import com.ixrotia.threadpool.ThreadPool;
import com.ixrotia.threadpool.ThreadPoolSource;
import com.ixrotia.threadpool.ThreadPoolStatistics;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.log.LogWrapper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class TaskExecutor
  implements Runnable, BroadcastListener
{
  /**
   * The logger is named after the LeaseManager class, which is resolved once and cached in
   * leaseManagerClass.
   */
  private static final LogWrapper LOG = new LogWrapper(TaskExecutor.leaseManagerClass == null ? (TaskExecutor.leaseManagerClass = classForName("com.ixrotia.task.internal.LeaseManager")) : TaskExecutor.leaseManagerClass, "com.ixrotia.task");

  private ThreadPool threadPool = null;
  private int poolSize = 0;

  /**
   * Counts tasks that have started but not yet ended. It rises in taskStarted and falls in
   * taskEnded, both under jobCountMutex, so jobs still waiting in the pool queue are not counted.
   */
  private int liveJobCount = 0;
  /**
   * Guards liveJobCount and all four per-minute counters. The poller waits on it when the pool is
   * full, and taskEnded notifies it.
   */
  private Object jobCountMutex = new Object();

  private long pollingTime = 0L;
  private int numOfTaskToLock = 0;
  /**
   * The poller reads the flag without a lock first; suspend and resume set and clear it under this
   * object's monitor.
   */
  private volatile boolean suspend = false;

  private TaskInvocationListener innerListener = new InnerTaskInvocationListener();
  /**
   * Optional second listener. TaskHarness swallows its exceptions, so it cannot change the run or
   * the counting.
   */
  private TaskInvocationListener unitTestListener = null;

  private DBManager dbManager = null;
  private Broadcaster broadcaster;
  private static final String BROADCAST_EVENT = "com.ixrotia.task.ClusteredTask";
  private static final String TASK = "task";
  /**
   * Published value and its running counterpart. Each minute the metric thread copies the _Temp
   * value here and resets it. The counter rises in taskStarted, so it counts tasks started, not
   * tasks finished.
   */
  private int numOfTaskExecutedLastMinute = 0;
  private int numOfTaskExecutedLastMinute_Temp = 0;

  private int numOfTaskReachedViaBroadcastLastMinute = 0;
  private int numOfTaskReachedViaBroadcastLastMinute_Temp = 0;

  private TaskExecutorStatistics taskStats = null;
  // Lazily resolved class used to name the logger.
  static Class leaseManagerClass;

  TaskExecutor(DBManager dbManager, PortalSystem system)
  {
    this.dbManager = dbManager;
    Properties properties = system.getProperties();

    try
    {
      // A value that is not a number leaves poolSize at 0, and the check below turns that into 1,
      // as it does for any value under 1.
      this.poolSize = Integer.parseInt(properties.getProperty("task.thread_count", "3")); } catch (NumberFormatException nfe) {
    }
    if (this.poolSize < 1) {
      this.poolSize = 1;
      LOG.warning("tasks.thread_count cannot be less than 1, 1 will be used.");
    }

    this.threadPool = ThreadPoolSource.createNewThreadPool(new StaticPoolSizeAlgorithm(this.poolSize));

    this.taskStats = new InnerTaskStatistics(this.threadPool.getStatistics());

    try
    {
      this.pollingTime = Long.parseLong(properties.getProperty("task.polling_interval_millis", "5000"));
    } catch (NumberFormatException nfe) {
    }
    try {
      // A value that cannot be parsed leaves 0, so the check below falls back to 10, as it does
      // for any value under 1.
      this.numOfTaskToLock = Integer.parseInt(properties.getProperty("task.num_of_tasks_to_lock", "10"));
    }
    catch (NumberFormatException nfe) {
    }
    if (this.numOfTaskToLock < 1) {
      this.numOfTaskToLock = 10;
      LOG.warning("tasks.num_of_tasks_to_lock cannot be less than 0, the 10 will be used.");
    }

    ServiceManager serviceManager = ServiceManager.getServiceManager("broadcaster");

    // Uses the default broadcaster service. Every ClusteredTask event then reaches this instance
    // through broadcastReceived.
    this.broadcaster = ((Broadcaster)serviceManager.getServiceByID(serviceManager.getDefaultServiceID()));
    this.broadcaster.addListener("com.ixrotia.task.ClusteredTask", this);

    Thread thread = new Thread(this, "Task Executor");
    thread.setDaemon(true);
    thread.setPriority(Thread.MIN_PRIORITY);

    // Polling starts before the constructor returns, so the settings, pool and listener
    // registration above must already be in place.
    thread.start();

    // Once a minute, publish the running counters and reset them.
    Thread metricThread = new Thread(new Runnable()
    {
      public void run() {
        while (true) {
          try {
            Thread.sleep(60000L);
          }
          catch (InterruptedException e)
          {
          }

          // For example, if seven tasks started and two broadcasts arrived during the minute, the
          // stats show 7 and 2 until the next rollover, and the running counters start again at 0.
          // An interrupt cuts the sleep short and makes the rollover come early.
          synchronized (TaskExecutor.this.jobCountMutex) {
            TaskExecutor.this.numOfTaskExecutedLastMinute = TaskExecutor.this.numOfTaskExecutedLastMinute_Temp;
            TaskExecutor.this.numOfTaskReachedViaBroadcastLastMinute = TaskExecutor.this.numOfTaskReachedViaBroadcastLastMinute_Temp;

            TaskExecutor.this.numOfTaskExecutedLastMinute_Temp = 0;
            TaskExecutor.this.numOfTaskReachedViaBroadcastLastMinute_Temp = 0;
          }
        }
      }
    });
    metricThread.setName("Task Metric Gatherer");
    metricThread.setDaemon(true);
    metricThread.setPriority(Thread.MIN_PRIORITY);

    metricThread.start();
  }

  public void run()
  {
    do
    {
      try
      {
        // Passes numOfTaskToLock as the batch size. Each token must still be claimed with
        // takeOwnership; a token it refuses is skipped and only claimed tokens are queued.
        Iterator taskList = this.dbManager.getActiveTasks(this.numOfTaskToLock);

        while (taskList.hasNext()) {
          TaskToken token = null;

          try
          {
            token = (TaskToken)taskList.next();

            if (this.dbManager.takeOwnership(token))
            {
              addTaskToInternalQueue(token);
            }
          } catch (TaskException e) {
            // A failure on one token is logged and the loop moves on to the next token.
            LOG.error(new StringBuffer().append("Error while trying to acquire ownership of task ").append(token.toString()).toString(), e);
          }
        }
      } catch (TaskException e) {
        LOG.error("Error while trying to get a list of active tasks.", e);
      }
      catch (Exception e) {
        // Any other exception is also logged, so a failed fetch does not end the polling loop; it
        // tries again after the wait.
        LOG.error("Unexpected error while trying to get a list of active tasks. Will retry.", e);
      }

      waitForNextExecutionTime();	    } while (true);
  }

  private void waitForNextExecutionTime()
  {
    try
    {
      // While suspended, the poller waits on this object's monitor until resume's notify or an
      // interrupt. Otherwise it sleeps for one polling interval.
      if (this.suspend) {
        synchronized (this) {
          if (this.suspend)
            wait();
        }
      }
      else
      {
        Thread.sleep(this.pollingTime);
      }

      // After the pause, the poller holds off while liveJobCount has reached poolSize. For
      // example, with poolSize 3 and three tasks running, it waits until taskEnded drops the count
      // to 2 and notifies. The outer check skips the lock when there is room, and the inner loop
      // checks again after each wake.
      if (this.poolSize <= this.liveJobCount)
      {
        synchronized (this.jobCountMutex) {
          while (this.poolSize <= this.liveJobCount)
            this.jobCountMutex.wait();
        }
      }
    }
    catch (InterruptedException e)
    {
    }
  }

  void addTaskToInternalQueue(TaskToken token) {
    // The token is wrapped in TaskHarness and queued on the thread pool; it runs later on a pool
    // thread, not on the caller's thread.
    this.threadPool.addJob(new TaskHarness(token), 1);
  }

  public void setTaskInvocationListener(TaskInvocationListener listener)
  {
    // TaskHarness calls this extra listener after the internal one for every start and end.
    this.unitTestListener = listener;
  }

  public void clearTaskInvocationListener() {
    this.unitTestListener = null;
  }

  /**
   * Sets the flag under the monitor, then blocks the caller for one polling interval while the
   * poller stops at its next wait. Exceptions during that sleep are ignored.
   */
  public void suspend() {
    synchronized (this) {
      this.suspend = true;
    }
    try
    {
      Thread.sleep(this.pollingTime);
    } catch (Exception e) {
    }
  }

  public void resume() {
    synchronized (this) {
      // Clearing the flag and calling notify under the same monitor the waiting poller uses wakes
      // it. The caller then sleeps for one polling interval.
      this.suspend = false;
      notify();
    }
    try
    {
      Thread.sleep(this.pollingTime);
    } catch (Exception e) {
    }
  }

  public void broadcastReceived(BroadcastEvent event)
  {
    // The event is cast to MultiArgEvent and read under the key task. The token goes straight to
    // the pool without takeOwnership.
    addTaskToInternalQueue((TaskToken)((MultiArgEvent)event).getArg("task"));

    synchronized (this.jobCountMutex) {
      this.numOfTaskReachedViaBroadcastLastMinute_Temp += 1;
    }
  }

  private void broadcastTask(TaskToken token) throws BroadcasterException
  {
    // The flag is set before the token goes into the event. For flagged tokens taskEnded only
    // logs; it never marks them in DBManager or broadcasts them again.
    token.setReceivedViaBroadcast(true);

    Hashtable hashtable = new Hashtable(1);
    hashtable.put("task", token);

    MultiArgEvent event = new MultiArgEvent("com.ixrotia.task.ClusteredTask", hashtable);

    this.broadcaster.send(event);
  }

  public TaskExecutorStatistics getStatistic()
  {
    return this.taskStats;
  }

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private class InnerTaskStatistics
    implements TaskExecutorStatistics
  {
    private ThreadPoolStatistics poolStats;

    private InnerTaskStatistics(ThreadPoolStatistics poolStats)
    {
      this.poolStats = poolStats;
    }

    public String summary() {
      // Joins the report with commas; toString returns the same text.
      return report(",");
    }

    public String report(String separator) {
      StringBuffer sb = new StringBuffer(40);

      sb.append("Thread Count= ").append(threadCount());
      sb.append(separator).append("Pending Tasks = ").append(pendingTaskCount());
      sb.append(separator).append("Executing Tasks = ").append(executingTaskCount());
      sb.append(separator).append("Executed Tasks the Last Minute= ").append(numOfTaskExecutedLastMinute());
      sb.append(separator).append("Received Tasks via Broadcast the Last Minute= ").append(numOfTaskReachedViaBroadcastLastMinute());

      return sb.toString();
    }

    public int pendingTaskCount()
    {
      return this.poolStats.pendingJobCount();
    }

    public int executingTaskCount() {
      return this.poolStats.runningJobCount();
    }

    public int threadCount() {
      return this.poolStats.poolSize();
    }

    public int numOfTaskExecutedLastMinute() {
      // Read without jobCountMutex; this is the value the metric thread last published.
      return TaskExecutor.this.numOfTaskExecutedLastMinute;
    }

    public int numOfTaskReachedViaBroadcastLastMinute() {
      return TaskExecutor.this.numOfTaskReachedViaBroadcastLastMinute;
    }

    public String toString() {
      return summary();
    }
  }

  private class TaskHarness
    implements Runnable
  {
    private TaskToken taskToken;

    public TaskHarness(TaskToken taskToken)
    {
      this.taskToken = taskToken;
    }

    public void run() {
      // The internal listener runs first and outside any try, so liveJobCount rises before the
      // task body runs.
      TaskExecutor.this.innerListener.taskStarted(this.taskToken);

      if (TaskExecutor.this.unitTestListener != null) {
        try {
          TaskExecutor.this.unitTestListener.taskStarted(this.taskToken);
        }
        catch (Throwable e) {
        }
      }
      try {
        // Any Throwable from the task, Errors included, is reported as the end and leads to the
        // return below. Each run reports exactly one end to the internal listener.
        this.taskToken.getTask().run();
      }
      catch (Throwable e) {
        TaskExecutor.this.innerListener.taskEnded(this.taskToken, e);

        if (TaskExecutor.this.unitTestListener != null) {
          try {
            TaskExecutor.this.unitTestListener.taskEnded(this.taskToken, e);
          }
          catch (Throwable e1) {
          }
        }
        return;
      }
      TaskExecutor.this.innerListener.taskEnded(this.taskToken, null);

      if (TaskExecutor.this.unitTestListener != null)
        try {
          TaskExecutor.this.unitTestListener.taskEnded(this.taskToken, null);
        }
        catch (Throwable e) {
        }
    }
  }

  private class InnerTaskInvocationListener
    implements TaskInvocationListener
  {
    public void taskStarted(TaskToken token)
    {
      synchronized (TaskExecutor.this.jobCountMutex) {
        TaskExecutor.this.liveJobCount += 1;
        TaskExecutor.this.numOfTaskExecutedLastMinute_Temp += 1;
      }
    }

    public void taskEnded(TaskToken token, Throwable throwable)
    {
      // Tokens claimed from the database get their outcome written back; tokens that came through
      // the broadcaster are only logged.
      if (!token.isReceivedViaBroadcast()) {
        if (throwable == null) {
          try {
            // If markSuccessful throws, the broadcast below is skipped and the error is logged.
            TaskExecutor.this.dbManager.markSuccessful(token);

            if (TaskExecutor.LOG.willLogAtLevel(LogWrapper.DEBUG)) {
              TaskExecutor.LOG.debug(new StringBuffer().append("Executed the task ").append(token.toString()).append(" successfully.").toString());
            }

            // A task is sent to the other cluster members only if it succeeded here, was marked
            // successful, and its token asks for a broadcast.
            if (token.broadcast()) {
              TaskExecutor.this.broadcastTask(token);

              if (TaskExecutor.LOG.willLogAtLevel(LogWrapper.DEBUG))
                TaskExecutor.LOG.debug(new StringBuffer().append("Broadcasted the task ").append(token.toString()).append(" to other VMs in the cluster for execution.").toString());
            }
          }
          catch (TaskException e) {
            TaskExecutor.LOG.error(new StringBuffer().append("Executed the task ").append(token.toString()).append(" successful but could not mark the task as finished.").toString(), e);
          }
          catch (BroadcasterException e) {
            TaskExecutor.LOG.error(new StringBuffer().append("Executed the task ").append(token.toString()).append(" successful but could not broadcast task to other VMs in the cluster to execute.").toString(), e);
          }
        }
        else
        {
          try
          {
            TaskExecutor.this.dbManager.markFailed(token);

            TaskExecutor.LOG.warning(new StringBuffer().append("Could not successfully execute the task ").append(token.toString()).append(".").toString(), throwable);
          }
          catch (TaskException e) {
            // When marking the failure also fails, the task's throwable and the TaskException are
            // logged together through this map.
            HashMap resourceBindings = new HashMap(2);

            resourceBindings.put("exception1", throwable);
            resourceBindings.put("exception2", e);

            TaskExecutor.LOG.error(new StringBuffer().append("Could not execute the task ").append(token.toString()).append(".").append(" Could not mark the task as failed.").toString(), resourceBindings);
          }
        }
      }
      else if (throwable == null) {
        if (TaskExecutor.LOG.willLogAtLevel(LogWrapper.DEBUG))
          TaskExecutor.LOG.debug(new StringBuffer().append("Executed the task ").append(token.toString()).append(" received via the broadcaster successfully.").toString());
      }
      else if (throwable != null) {
        TaskExecutor.LOG.debug(new StringBuffer().append("Could not execute the task ").append(token.toString()).append(" received via the broadcaster.").toString(), throwable);
      }

      // Every path through this method reaches this block. It lowers the live count and wakes the
      // poller if it is waiting in waitForNextExecutionTime for a free thread.
      synchronized (TaskExecutor.this.jobCountMutex) {
        TaskExecutor.this.liveJobCount -= 1;
        TaskExecutor.this.jobCountMutex.notify();
      }
    }
  }
}
