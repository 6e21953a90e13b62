package com.ixrotia.sql.adapters;

import com.ixrotia.jdbc.ConnectionPool;

import java.sql.Connection;

public class HSQLConnection extends GenericConnection {

  public HSQLConnection(Connection connection) {
    this(connection, null);
  }
  
  public HSQLConnection(Connection connection, ConnectionPool pool) {
    super(connection, pool);
    // This runs after super(...), so it replaces any script maker the superclass constructor set.
    this.scriptMaker = new HSQLScriptMaker(this);
  }
  
  protected boolean supportsCatalogs()
  {
    return false;
  }

  protected boolean supportsSchemas()
  {
    return false;
  }

}
