package com.garderen.portal.connectionpool.internal;

import java.sql.Connection;

/**
 * Tells whether a pooled connection still works.
 */
public interface ConnectionTester {

    boolean supportsConnection(Connection connection);

    boolean connectionIsGood(Connection connection);
}
