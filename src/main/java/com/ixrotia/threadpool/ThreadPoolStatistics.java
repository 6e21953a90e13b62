package com.ixrotia.threadpool;

/**
 * Live counts of a ThreadPool.
 */
public interface ThreadPoolStatistics {

    public int pendingJobCount();

    public int runningJobCount();

    public int poolSize();
}
