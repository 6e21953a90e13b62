/*
 * A serializable record of one claimed task: its UID, schedule UID, overlap behaviour, whether to
 * broadcast it after success, and the ClusteredTask to run. TaskExecutor reads broadcast() to
 * decide whether to send it to the cluster. receivedViaBroadcast, the only field with a setter,
 * tells taskEnded to skip the database updates.
 */
package com.ixrotia.task.internal;

import com.ixrotia.task.ClusteredTask;

import java.io.Serializable;

class TaskToken
  implements Serializable
{
  private String uid;
  private String scheduleUID;
  private int overlapBehaviour;
  private boolean broadcast;
  private ClusteredTask task;
  /**
   * False for tasks claimed locally; broadcastTask sets it before sending.
   */
  private boolean receivedViaBroadcast = false;

  TaskToken(String uid, String scheduleUID, int overlapBehaviour, boolean shouldBroadcast, ClusteredTask task)
  {
    this.uid = uid;
    this.scheduleUID = scheduleUID;
    this.overlapBehaviour = overlapBehaviour;
    this.broadcast = shouldBroadcast;
    this.task = task;
  }

  String getUID() {
    return this.uid;
  }

  String getScheduleUID() {
    return this.scheduleUID;
  }

  int getOverlapBehaviour() {
    return this.overlapBehaviour;
  }

  boolean broadcast() {
    return this.broadcast;
  }

  ClusteredTask getTask() {
    return this.task;
  }

  boolean isReceivedViaBroadcast() {
    return this.receivedViaBroadcast;
  }

  void setReceivedViaBroadcast(boolean receivedViaBroadcast) {
    this.receivedViaBroadcast = receivedViaBroadcast;
  }

  /**
   * Used in the executor's log messages, for example "[ClusteredTask UID=a, ScheduleUID=b,
   * overlapBehaviour=0, Broadcast=false, Received via Broadcast=false]".
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("[ClusteredTask UID=").append(this.uid);
    buf.append(", ScheduleUID=").append(this.scheduleUID);
    buf.append(", overlapBehaviour=").append(this.overlapBehaviour);
    buf.append(", Broadcast=").append(this.broadcast);
    buf.append(", Received via Broadcast=").append(this.receivedViaBroadcast);
    buf.append(']');

    return buf.toString();
  }
}
