/*
 * Walks every row across pages: next() advances in the current result set and remembers each row's
 * key. Only when a page ends full does it ask the statement for the page after that key.
 */
package com.ixrotia.metastore.sql;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The rows of a PaginatedPreparedStatement. next() fetches the following page when a full page
 * has been read.
 */
public class PaginatedResultSet {
  private PaginatedPreparedStatement statement;
  private ResultSet resultSet;
  private int rowsInPage = 0;
  private String lastKey = null;

  PaginatedResultSet(PaginatedPreparedStatement statement, ResultSet resultSet) {
    this.statement = statement;
    this.resultSet = resultSet;
  }

  public boolean next() throws SQLException {
    if (resultSet.next()) {
      rowsInPage++;
      lastKey = resultSet.getString(statement.getOrderByColumn());
      return true;
    }
    // A page shorter than PAGE_SIZE is the last one. With exactly 500 rows, the full page triggers
    // one more query, which returns nothing; rowsInPage stays 0 and the recursive call returns
    // false.
    if (rowsInPage < PaginatedPreparedStatement.PAGE_SIZE) {
      return false;
    }
    resultSet.close();
    resultSet = statement.executePage(lastKey);
    rowsInPage = 0;
    return next();
  }

  public String getString(int columnIndex) throws SQLException {
    return resultSet.getString(columnIndex);
  }

  public int getInt(int columnIndex) throws SQLException {
    return resultSet.getInt(columnIndex);
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    return resultSet.getBinaryStream(columnIndex);
  }

  public void close() throws SQLException {
    resultSet.close();
  }
}
