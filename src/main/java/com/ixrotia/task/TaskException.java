package com.ixrotia.task;

import com.ixrotia.common.internal.WrapperException;

/**
 * Exception used by the Task Scheduler.
 */
public class TaskException extends WrapperException {

    /**
     * Creates an exception without message.
     */
    public TaskException() {
        super();
    }

    /**
     * Creates an exception with a message.
     */
    public TaskException(String msg) {
        super(msg);
    }

    /**
     * Creates an exception wrapping another throwable.
     */
    public TaskException(Throwable nestedThrowable) {
        super(nestedThrowable);
    }

    /**
     * Creates an exception with a message, wrapping another throwable.
     */
    public TaskException(String msg, Throwable nestedThrowable) {
        super(msg, nestedThrowable);
    }

    /**
     * Creates an exception with a message and its arguments, wrapping another throwable.
     */
    public TaskException(String msg, Object[] args, Throwable nestedThrowable) {
        // The message, its arguments and the nested throwable all go to WrapperException
        // unchanged. No constructor here keeps state of its own.
        super(msg, args, nestedThrowable);
    }

}
