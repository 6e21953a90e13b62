/*
 * Read-only view of executor load: pool and queue counts plus the last minute's started and
 * broadcast-received totals.
 */
package com.ixrotia.task.internal;

public abstract interface TaskExecutorStatistics
{
  public abstract String summary();

  public abstract String report(String separator);

  public abstract int pendingTaskCount();

  public abstract int executingTaskCount();

  public abstract int threadCount();

  public abstract int numOfTaskExecutedLastMinute();

  public abstract int numOfTaskReachedViaBroadcastLastMinute();
}
