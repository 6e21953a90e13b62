package com.ixrotia.task;

/**
 * An object that a SingleTask runs by a direct call, without reflection.
 */
public interface DirectTask {

    /** @return whether the run succeeded */
    public boolean doTask();
}
