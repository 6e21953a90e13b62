package com.nortafen.wso.profservices.utils;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/*
 * JDBCAbstractHandler is the JDBC Handler abstract class for JDBC access in
 * the various classses. Retrieves a connection based on the JNDI name
 * provided by the subclass.
 */
public abstract class JDBCAbstractHandler implements JDBCHandlerI {
  
  /**
   * Read on every getConnection call; the DataSource is looked up again each time.
   */
  public abstract String getJndiName ();
  
  /**
   * @return a JDBC connection based on the JNDI name set by subclass
   */
  public Connection getConnection() {
    Context ctx = null;
    Connection con = null;
    try {
      ctx = new InitialContext();
      DataSource ds = ( DataSource) ctx.lookup( getJndiName ());
      con = ds.getConnection();
    }
    catch ( Exception e )
    {
      System.out.println(new StringBuffer()
        .append("Exception in creating connection ")
        .append(e.getMessage()) 
        .toString());
      e.printStackTrace();
    }
    finally {
      // Closing the naming context leaves the returned connection open.
      try {
        if (ctx != null) 
          ctx.close ();
      }
      catch (Exception e) { }
    }
    return con;
  }
  
}
