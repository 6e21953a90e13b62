package com.garderen.portal.connectionpool;

import java.sql.SQLException;

/**
 * No pooled connection became free within the pool's retrieval timeout.
 */
public class TimeoutException extends SQLException {

    public TimeoutException(String message) {
        super(message);
    }
}
