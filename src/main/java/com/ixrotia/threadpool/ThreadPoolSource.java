package com.ixrotia.threadpool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the shared thread pools by name, and new pools of a fixed size. The thread locals
 * made here travel with each job: a pool thread runs a job with the values that the thread
 * which added the job held.
 */
public class ThreadPoolSource {

    private static final Map pools = new HashMap();
    private static final List threadLocals = new ArrayList();

    /**
     * The pool of that name, made on the first call with up to maxThreads threads; later calls
     * get the same pool whatever their maxThreads.
     */
    public static synchronized ThreadPool getThreadPool(String name, int maxThreads) {
        ThreadPool pool = (ThreadPool) pools.get(name);
        if (pool == null) {
            pool = new ThreadPool(name, maxThreads);
            pools.put(name, pool);
        }
        return pool;
    }

    public static ThreadPool createNewThreadPool(StaticPoolSizeAlgorithm algorithm) {
        return new ThreadPool("ThreadPool", algorithm.getPoolSize());
    }

    public static ThreadLocal createThreadLocal() {
        ThreadLocal threadLocal = new ThreadLocal();
        synchronized (threadLocals) {
            threadLocals.add(threadLocal);
        }
        return threadLocal;
    }

    /** The thread locals made by createThreadLocal, at the time of the call. */
    static ThreadLocal[] getThreadLocals() {
        synchronized (threadLocals) {
            return (ThreadLocal[]) threadLocals.toArray(new ThreadLocal[threadLocals.size()]);
        }
    }
}
