package com.garderen.portal.connectionpool.internal;

/**
 * Told of each statement that a pooled connection prepares and executes.
 */
public interface StatementListener {

    void create(String sql);

    void execute(String sql);
}
