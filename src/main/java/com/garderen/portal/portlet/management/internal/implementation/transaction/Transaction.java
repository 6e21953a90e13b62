/*
 * Contract for a unit of work that hands out a JDBC connection between begin and end, and can be
 * marked for rollback or as corrupt before end settles it.
 */
package com.garderen.portal.portlet.management.internal.implementation.transaction;

import com.ixrotia.jdbc.TimeoutException;

import java.sql.Connection;
import java.sql.SQLException;

public interface Transaction
{
    public void begin();
    public Connection getConnection()  throws SQLException, TimeoutException;
    public void end();
    public void setToRollback();
    public void setToCorrupt();
    public TransactionStatus getStatus();
    
}
