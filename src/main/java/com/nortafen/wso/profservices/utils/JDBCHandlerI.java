package com.nortafen.wso.profservices.utils;

import java.sql.Connection;

/*
 * JDBCHandlerI is the JDBC Handler interface for JDBC access in
 * the various classses. Retrieves a connection based on the JNDI name.
 */

public interface JDBCHandlerI {

  public String getJndiName();

  /**
   * JDBCAbstractHandler returns null here when lookup or connect fails.
   */
  public Connection getConnection();
    
}
