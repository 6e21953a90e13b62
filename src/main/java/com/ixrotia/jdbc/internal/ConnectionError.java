/*
 * Wraps a SQLException in an Error whose message carries its message, SQLState and error code, and
 * keeps the exception as the cause.
 */
package com.ixrotia.jdbc.internal;

import java.sql.SQLException;

public class ConnectionError extends Error {

    public ConnectionError(SQLException e) {
        super("Connection Failure Detected "+
               " (Original message="+e.getMessage()+
               "; SQLState="+e.getSQLState()+
               "; Error code="+e.getErrorCode()+")",
              e
              );
         
    }

}
