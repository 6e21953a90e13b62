package com.ixrotia.metastore.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A query over a table that is read in pages of PAGE_SIZE rows, ordered by a unique column. Each
 * page after the first selects the rows whose key comes after the last key read, so no result set
 * holds more than one page.
 */
public class PaginatedPreparedStatement {
  static final int PAGE_SIZE = 500;

  private Connection connection;
  private String firstPageSQL;
  private String nextPageSQL;
  private String orderByColumn;
  private List parameters = new ArrayList();
  private PreparedStatement statement = null;

  /**
   * @param columns the selected columns
   * @param table the table read
   * @param whereClause the condition of the rows, with ? for the parameters set by setString
   * @param orderByColumn the unique column that orders the rows; it must be selected
   */
  public PaginatedPreparedStatement(Connection connection, String columns, String table, String whereClause, String orderByColumn) {
    this.connection = connection;
    this.orderByColumn = orderByColumn;
    String select = "SELECT " + columns + " FROM " + table + " WHERE (" + whereClause + ")";
    firstPageSQL = select + " ORDER BY " + orderByColumn;
    nextPageSQL = select + " AND " + orderByColumn + ">? ORDER BY " + orderByColumn;
  }

  public void setString(int parameterIndex, String value) {
    while (parameters.size() < parameterIndex) {
      parameters.add(null);
    }
    parameters.set(parameterIndex - 1, value);
  }

  public PaginatedResultSet executeQuery() throws SQLException {
    return new PaginatedResultSet(this, executePage(null));
  }

  String getOrderByColumn() {
    return orderByColumn;
  }

  /**
   * Runs the query for the page after lastKey, or for the first page when lastKey is null.
   */
  ResultSet executePage(String lastKey) throws SQLException {
    close();
    statement = connection.prepareStatement(lastKey == null ? firstPageSQL : nextPageSQL);
    for (int i = 0; i < parameters.size(); i++) {
      statement.setString(i + 1, (String) parameters.get(i));
    }
    if (lastKey != null) {
      statement.setString(parameters.size() + 1, lastKey);
    }
    statement.setMaxRows(PAGE_SIZE);
    return statement.executeQuery();
  }

  public void close() throws SQLException {
    if (statement != null) {
      PreparedStatement old = statement;
      statement = null;
      old.close();
    }
  }
}
