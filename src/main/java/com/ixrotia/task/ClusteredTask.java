package com.ixrotia.task;

import java.io.Serializable;

/**
 * A task that the TaskManager stores in the database, serialized, and that one node of the
 * cluster runs on its thread pool.
 */
public interface ClusteredTask extends Serializable {

    public void run() throws Throwable;
}
