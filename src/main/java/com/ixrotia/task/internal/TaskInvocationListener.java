/*
 * Callbacks around each task run; taskEnded gets the thrown Throwable, or null on success.
 */
package com.ixrotia.task.internal;

public abstract interface TaskInvocationListener
{
  public abstract void taskStarted(TaskToken paramTaskToken);

  public abstract void taskEnded(TaskToken paramTaskToken, Throwable paramThrowable);
}
