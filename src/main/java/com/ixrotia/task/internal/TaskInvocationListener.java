/*
 * Callback told when each queued task starts and ends, with its failure, if any.
 */
package com.ixrotia.task.internal;

public abstract interface TaskInvocationListener
{
  public abstract void taskStarted(TaskToken token);

  public abstract void taskEnded(TaskToken token, Throwable throwable);
}
