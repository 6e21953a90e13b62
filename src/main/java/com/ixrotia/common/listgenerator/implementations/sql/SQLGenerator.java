package com.ixrotia.common.listgenerator.implementations.sql;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.filter.MultiFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the chunked query of an <code>SQLFilteredListSource</code> from the table name, the uid
 * field, the sort specifications and the filters. The filters that can be written in SQL are
 * marked as used in SQL. The sort fields, followed by the uid field, get a
 * <code>FieldFilterHandle</code> each; once the handles hold the values of the last row read, the
 * next statement selects only the rows that sort after that row.
 */
public class SQLGenerator {
  private String tableName;
  private String uidField;
  private List sortFieldFilters = new ArrayList();
  private Map joinAliases = new IdentityHashMap();
  private StringBuffer from = new StringBuffer();
  private StringBuffer where = new StringBuffer();
  private List whereValues = new ArrayList();

  public SQLGenerator(String tableName, String uidField, Collection sortSpecifications, Collection filters) {
    this.tableName = tableName;
    this.uidField = uidField;
    from.append(tableName);
    if (sortSpecifications != null) {
      for (Iterator it = sortSpecifications.iterator(); it.hasNext(); ) {
        SQLSortSpecification spec = (SQLSortSpecification) it.next();
        String qualifier = (spec instanceof JoinedSQLSortSpecification) ? join(((JoinedSQLSortSpecification) spec).getJoinDefinition()) : tableName;
        sortFieldFilters.add(new FieldFilterHandle(spec.getFieldName(), qualifier + "." + spec.getFieldName(), spec.getFieldType(), spec.isAscendingSort()));
      }
    }
    // The uid breaks ties between rows with the same sort values.
    sortFieldFilters.add(new FieldFilterHandle(uidField, tableName + "." + uidField, SQLType.TYPE_STRING, true));
    if (filters != null) {
      for (Iterator it = filters.iterator(); it.hasNext(); ) {
        Object filter = it.next();
        if (filter instanceof JoinedSQLFilter) {
          JoinedSQLFilter joined = (JoinedSQLFilter) filter;
          String alias = join(joined.getJoinDefinition());
          if (isTranslatable(joined.getJoinDefinition().getFilters())) {
            for (int i = 0; i < joined.getJoinDefinition().getFilters().length; i++) {
              addCondition(translate(alias, joined.getJoinDefinition().getFilters()[i], whereValues));
            }
            joined.setUsedInSQL(true);
          }
        } else if (filter instanceof SQLFilter || filter instanceof MultiFilter) {
          if (isTranslatable(new Filter[] {(Filter) filter})) {
            addCondition(translate(tableName, (Filter) filter, whereValues));
          }
        }
      }
    }
  }

  /**
   * Returns the handles of the sort fields, the uid field last.
   */
  public Collection getSortFieldFilters() {
    return sortFieldFilters;
  }

  /**
   * Prepares the query for the rows after the values held by the handles, or for the first rows
   * when the handles hold none.
   */
  public PreparedStatement prepareStatement(Connection connection) throws SQLException {
    StringBuffer sql = new StringBuffer("SELECT DISTINCT ").append(tableName).append('.').append(uidField);
    StringBuffer order = new StringBuffer();
    List values = new ArrayList(whereValues);
    StringBuffer after = new StringBuffer();
    StringBuffer equal = new StringBuffer();
    List equalValues = new ArrayList();
    boolean started = false;
    for (Iterator it = sortFieldFilters.iterator(); it.hasNext(); ) {
      FieldFilterHandle handle = (FieldFilterHandle) it.next();
      if (!handle.getFullFieldName().equals(tableName + "." + uidField)) {
        sql.append(", ").append(handle.getFullFieldName());
      }
      order.append(order.length() == 0 ? " ORDER BY " : ", ").append(handle.getFullFieldName()).append(handle.ascending ? " ASC" : " DESC");
      if (handle.hasValue) {
        started = true;
        // The row comes after the last one read if all earlier sort fields are equal and this one
        // sorts later. NULL sorts first.
        after.append(after.length() == 0 ? "(" : " OR ").append('(').append(equal);
        values.addAll(equalValues);
        String f = handle.getFullFieldName();
        if (handle.value == null) {
          after.append(handle.ascending ? f + " IS NOT NULL" : "1=0");
          equal.append(f).append(" IS NULL AND ");
        } else {
          after.append(f).append(handle.ascending ? " > ?" : " < ? OR " + f + " IS NULL");
          values.add(new Object[] {handle.value, new Integer(handle.valueType)});
          equal.append(f).append(" = ? AND ");
          equalValues.add(new Object[] {handle.value, new Integer(handle.valueType)});
        }
        after.append(')');
      }
    }
    sql.append(" FROM ").append(from);
    StringBuffer conditions = new StringBuffer(where);
    if (started) {
      conditions.append(conditions.length() == 0 ? "" : " AND ").append(after).append(')');
    }
    if (conditions.length() > 0) {
      sql.append(" WHERE ").append(conditions);
    }
    sql.append(order);
    PreparedStatement stmt = connection.prepareStatement(sql.toString());
    for (int i = 0; i < values.size(); i++) {
      Object[] value = (Object[]) values.get(i);
      setValue(stmt, i + 1, value[0], ((Integer) value[1]).intValue());
    }
    return stmt;
  }

  private static void setValue(PreparedStatement stmt, int index, Object value, int valueType) throws SQLException {
    switch (valueType) {
      case SQLType.TYPE_STRING :
        stmt.setString(index, String.valueOf(value));
        break;
      case SQLType.TYPE_INT :
        stmt.setInt(index, (value instanceof Number) ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value)));
        break;
      case SQLType.TYPE_DATE :
        stmt.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
        break;
      default :
        stmt.setObject(index, value);
    }
  }

  /**
   * Adds the table of the join to the FROM clause once, under an alias of its own, with the
   * conditions that join it, and returns the alias.
   */
  private String join(JoinDefinition joinDefinition) {
    String alias = (String) joinAliases.get(joinDefinition);
    if (alias == null) {
      alias = "J" + joinAliases.size();
      joinAliases.put(joinDefinition, alias);
      from.append(", ").append(joinDefinition.getExternalTableName()).append(' ').append(alias);
      for (Iterator it = joinDefinition.getFieldPairs().iterator(); it.hasNext(); ) {
        JoinDefinition.FieldPair pair = (JoinDefinition.FieldPair) it.next();
        addCondition(tableName + "." + pair.getInternalFieldName() + " = " + alias + "." + pair.getExternalFieldName());
      }
    }
    return alias;
  }

  private void addCondition(String condition) {
    if (condition != null) {
      where.append(where.length() == 0 ? "" : " AND ").append(condition);
    }
  }

  private static boolean isTranslatable(Filter[] filters) {
    for (int i = 0; i < filters.length; i++) {
      if (filters[i] instanceof MultiFilter) {
        if (!isTranslatable(((MultiFilter) filters[i]).getFilters())) {
          return false;
        }
      } else if (!(filters[i] instanceof SQLFilter)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Writes a translatable filter as a condition on the columns of the qualifier, marks it as used
   * in SQL and adds its values. Returns null for an inactive filter.
   */
  private static String translate(String qualifier, Filter filter, List values) {
    if (filter instanceof MultiFilter) {
      MultiFilter multi = (MultiFilter) filter;
      StringBuffer condition = new StringBuffer();
      for (int i = 0; i < multi.getFilters().length; i++) {
        String part = translate(qualifier, multi.getFilters()[i], values);
        if (part != null) {
          condition.append(condition.length() == 0 ? "(" : (multi.getOperator() == MultiFilter.OPERATOR_AND ? " AND " : " OR ")).append(part);
        }
      }
      return (condition.length() == 0) ? null : condition.append(')').toString();
    }
    SQLFilter sqlFilter = (SQLFilter) filter;
    if (!sqlFilter.isActive()) {
      return null;
    }
    sqlFilter.setUsedInSQL(true);
    String column = qualifier + "." + sqlFilter.getColumnName();
    Object value = sqlFilter.getValue();
    String op;
    switch (sqlFilter.getMatchType()) {
      case SQLFilter.MATCH_CONTAINS : op = " LIKE ?"; value = "%" + value + "%"; break;
      case SQLFilter.MATCH_STARTS_WITH : op = " LIKE ?"; value = value + "%"; break;
      case SQLFilter.MATCH_ENDS_WITH : op = " LIKE ?"; value = "%" + value; break;
      case SQLFilter.MATCH_NOT_EQUALS : op = " <> ?"; break;
      case SQLFilter.MATCH_LESS_THAN : op = " < ?"; break;
      case SQLFilter.MATCH_GREATER_THAN : op = " > ?"; break;
      case SQLFilter.MATCH_NULL : return column + " IS NULL";
      case SQLFilter.MATCH_NOT_NULL : return column + " IS NOT NULL";
      default : op = " = ?";
    }
    values.add(new Object[] {value, new Integer(sqlFilter.getValueType())});
    return column + op;
  }

  /**
   * Holds a sort field and the value that the last row read has in it.
   */
  public static class FieldFilterHandle {
    private String fieldName;
    private String fullFieldName;
    private int valueType;
    private boolean ascending;
    private Object value;
    private boolean hasValue = false;

    FieldFilterHandle(String fieldName, String fullFieldName, int valueType, boolean ascending) {
      this.fieldName = fieldName;
      this.fullFieldName = fullFieldName;
      this.valueType = valueType;
      this.ascending = ascending;
    }

    public String getFieldName() {
      return fieldName;
    }

    public String getFullFieldName() {
      return fullFieldName;
    }

    public int getValueType() {
      return valueType;
    }

    public void setValue(Object value) {
      this.value = value;
      this.hasValue = true;
    }
  }
}
