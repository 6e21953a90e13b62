package com.garderen.portal.connectionpool.internal;

import java.sql.SQLException;

/**
 * Sees each SQLException that an operation on a pooled connection or statement throws, and
 * gives back the exception to throw. This one gives the exception back unchanged.
 */
public class OperationInterceptor {

    public SQLException interceptOnCatch(SQLException e) {
        return e;
    }
}
