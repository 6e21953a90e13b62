package com.ixrotia.threadpool;

/**
 * Sizes a thread pool once, to a fixed number of threads.
 */
public class StaticPoolSizeAlgorithm {

    private final int poolSize;

    public StaticPoolSizeAlgorithm(int poolSize) {
        this.poolSize = poolSize;
    }

    int getPoolSize() {
        return poolSize;
    }
}
