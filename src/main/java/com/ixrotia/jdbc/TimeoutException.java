package com.ixrotia.jdbc;

/**
 * Thrown when a connection pool is unavailable or a
 * connection could not be obtained in time.
 */
public class TimeoutException extends Exception {
}
