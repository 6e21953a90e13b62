/*
 * Turns SQL exceptions whose SQLState signals a lost connection into ConnectionError, an unchecked
 * Error that escapes ordinary SQLException handling; other exceptions go to the base interceptor.
 */
package com.ixrotia.jdbc.internal;

import com.garderen.portal.connectionpool.internal.OperationInterceptor;

import java.sql.SQLException;
import java.util.regex.Pattern;

public class ConnectionDownInterceptor extends OperationInterceptor {

    /**
     * Matches five-character states such as 08S01: "08", then one word character, then two digits.
     */
    public static final Pattern PATTERN_CONNECTION_FAILURE = Pattern.compile("08\\w\\d\\d");
    public static final Pattern PATTERN_INVALID_STATE = Pattern.compile("72\\d\\d\\d");
    
    public SQLException interceptOnCatch(SQLException e) {
        String sqlState = e.getSQLState();
        // a missing SQL state is treated as a connection failure
        if(
            sqlState == null
            || PATTERN_CONNECTION_FAILURE.matcher(sqlState).matches() 
            || PATTERN_INVALID_STATE.matcher(sqlState).matches()
        ) {
            throw new ConnectionError(e);
        }
        return super.interceptOnCatch(e);
    }

}
