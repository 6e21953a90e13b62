/*
 * Turns an entity query into a parameterized SQL SELECT and runs it over a connection from the SQL
 * data source. The query is made of an entity type, query terms, an AND/OR operator, sort settings
 * and parent-relationship filters. getSQLSearchStatement and addParentRelationshipFilterStatement
 * write the SQL text, and setSQLStatementValues and addParentRelationshipFilterValues then bind
 * the values in a second pass. Both passes must walk the terms and parent filters in the same
 * order and agree on how many placeholders each one needs. runSortedQuery reads the formatter's
 * sort settings into fields before it builds the SQL, and getEntityCountEstimate reuses the same
 * WHERE clause with count(*).
 */
package com.ixrotia.entity.datasource.internal.sql;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.QueryTerm;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.SchemaMapping;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;
import com.ixrotia.entity.implementations.generic.EmptyQueryResults;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SQLEntityQuery extends DataSourceEntityQuery {
    /**
     * Cached Class object for this class, filled by loadClass the first time the logger
     * initializer runs.
     */
    static Class sqlEntityQueryClass;
    /**
     * Every debug message below is guarded by willLogAtLevel, so its StringBuffer is built only
     * when debug logging is enabled.
     */
    private static final LogWrapper LOG = new LogWrapper(sqlEntityQueryClass == null ? (sqlEntityQueryClass = loadClass("com.ixrotia.entity.datasource.internal.sql.SQLEntityQuery")) : sqlEntityQueryClass, "com.ixrotia.entity.datasource.internal.sql");

    /**
     * The constructor's data source, cast once. It supplies connections, column names, type
     * checks, config values and case-sensitivity flags.
     */
    private SQLDataSource sqlDataSource;
    private Set dataSourceConfigProperties;
    private Set propertyMappings;
    private Set configProperties;

    /**
     * Defaults to ascending; processSorting overwrites it before each sorted query.
     */
    private boolean sortAscending = true;
    /**
     * Column name used for ORDER BY; null means the search SQL has no ORDER BY clause.
     */
    private String sortByAttribute;

    /**
     * The table_name value from the entity type's primitive schema mapping, written directly into
     * FROM and into each EXISTS subquery's join condition.
     */
    private String tableName;
    /**
     * When non-null, the WHERE clause starts with this column = ?, and parameter 1 is bound to the
     * entity type's ID; when null, both are left out.
     */
    private String entityTypeColumnName;

    private int currentQueryRetry = 0;
    /**
     * Static, so these values are shared by all instances, and any constructor that finds
     * error_retries or error_delay configured overwrites them for every query.
     */
    private static int maxQueryRetries = 3;
    private static int maxQueryRetryDelay = 500;

    private static final String EQUALS_OPERATOR = "=";
    private static final String DOES_NOT_EQUAL_OPERATOR = "<>";
    private static final String LIKE_OPERATOR = "LIKE";
    /**
     * Not an SQL operator: getSQLSearchStatement writes LIKE in its place, and
     * setSQLStatementValues appends % to the bound value.
     */
    private static final String START_WITH_OPERATOR = "START_WITH";
    /**
     * after and greater-than both become ">", and before and less-than both become "<"; for date
     * properties the operator only shapes the bound range.
     */
    private static final String AFTER_OPERATOR = ">";
    private static final String BEFORE_OPERATOR = "<";
    private static final String GREATER_THAN_OPERATOR = ">";
    private static final String LESS_THAN_OPERATOR = "<";

    /**
     * Maps QueryOperator IDs to the SQL operator strings above. SQLQueryTerm looks operators up
     * here, and an ID missing from the map leaves its operator null.
     */
    private static final Map queryOperatorsToSQLOperators = new HashMap();
    /**
     * Class objects compared against each property's data type, each loaded lazily through
     * loadClass on first comparison.
     */
    static Class stringClass;
    static Class integerClass;
    static Class dateClass;
    static Class floatClass;
    static Class booleanClass;

    static {
       queryOperatorsToSQLOperators.put("equals", EQUALS_OPERATOR);
       queryOperatorsToSQLOperators.put("does-not-equal", DOES_NOT_EQUAL_OPERATOR);
       queryOperatorsToSQLOperators.put("like", LIKE_OPERATOR);
       queryOperatorsToSQLOperators.put("start-with", START_WITH_OPERATOR);
       queryOperatorsToSQLOperators.put("before", BEFORE_OPERATOR);
       queryOperatorsToSQLOperators.put("after", AFTER_OPERATOR);
       queryOperatorsToSQLOperators.put("greater-than", GREATER_THAN_OPERATOR);
       queryOperatorsToSQLOperators.put("less-than", LESS_THAN_OPERATOR);
    }

    /**
     * dataSource must be an SQLDataSource, or the cast fails. A non-numeric error_retries or
     * error_delay value makes the Integer constructor throw NumberFormatException.
     */
    public SQLEntityQuery(EntityType entityTypeToQuery, DataSource dataSource, QueryResultsFormatter resultsFormatter) {
	super(entityTypeToQuery, resultsFormatter);

	sqlDataSource = (SQLDataSource) dataSource;
	dataSourceConfigProperties = sqlDataSource.getDataSourceConfig().getConfigProperties();

	// An absent or empty value keeps whatever value the static field already holds.
	String tmp = sqlDataSource.getConfigPropertyValue("error_retries", dataSourceConfigProperties);
	if (!StringUtils.isEmpty(tmp)) {
	    maxQueryRetries = new Integer(tmp).intValue();
	}

	tmp = sqlDataSource.getConfigPropertyValue("error_delay", dataSourceConfigProperties);
	if (!StringUtils.isEmpty(tmp)) {
	    maxQueryRetryDelay = new Integer(tmp).intValue();
	}

	propertyMappings = sqlDataSource.getPrimitiveSchemaMappingPropertyMappings(entityTypeToQuery);
	configProperties = sqlDataSource.getPrimitiveSchemaMappingConfigProperties(entityTypeToQuery);

	tableName = sqlDataSource.getConfigPropertyValue("table_name", configProperties);
	// The column mapped to the property ID vgn.entity_type; a null result turns off the entity
	// type filter in both the SQL and the binding.
	entityTypeColumnName = sqlDataSource.getDataFieldName(getEntityTypeToQuery(), "vgn.entity_type");
    }

    /**
     * Always returns the sorted query's results; the EmptyQueryResults created first is replaced
     * at once.
     */
    public EntityQueryResults runQueryRawResultsImpl() throws EntityPersistenceException {
	EntityQueryResults queryResults = new EmptyQueryResults();

	queryResults = runSortedQuery();

	return queryResults;
    }

    private void processSorting() {
	QueryResultsFormatter queryFormatter = getResultsFormatter();
	String sortOrder = queryFormatter.getSortOrder();
	// Any sort order other than exactly "ascending", such as "descending", gives a DESC sort; the
	// formatter must return a non-null order.
	sortAscending = sortOrder.equals("ascending");

	EntityProperty sortByEntityProperty = queryFormatter.getSortBy();
	if (sortByEntityProperty != null) {
	    String sortBy = sortByEntityProperty.getID();
	    // Converts the sort property's ID into its column name so it can be written straight into
	    // ORDER BY.
	    sortByAttribute = sqlDataSource.getDataFieldName(getEntityTypeToQuery(), sortBy);
	} else {
	    sortByAttribute = null;
	}
    }

    /**
     * Counts matching rows with the same WHERE clause and bindings as the search, with no ORDER
     * BY. Returns -1 when the data source gives no connection or the count query returns no row.
     */
    protected int getEntityCountEstimate(EntityType entityType) throws EntityPersistenceException {
	int returnCount = -1;

	Connection db_connection = sqlDataSource.getConnection();
	if (db_connection != null) {
	    PreparedStatement statement = null;
	    try {
		statement = db_connection.prepareStatement(getSQLSearchCountStatement());

		setSQLStatementValues(statement);

		ResultSet rs = statement.executeQuery();
		if (rs.next()) {
		    returnCount = rs.getInt(1);
		}
		rs.close();
	    } catch (SQLException e) {
		DBManagerUtils.closeStatement(statement);
		// SQL failures release the connection through closeBadConnection, while binding errors of
		// type EntityPersistenceException release it through closeConnection.
		sqlDataSource.closeBadConnection(db_connection);

		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append("SQLEntityQuery.getEntityCountEstimate(): Error running query ");
		errorMessage.append(e.toString());
		throw new EntityPersistenceException(errorMessage.toString());
	    } catch (EntityPersistenceException e) {
		DBManagerUtils.closeStatement(statement);
		sqlDataSource.closeConnection(db_connection);
		throw e;
	    }

	    // Runs only after a successful count. The failure paths have already released the
	    // connection.
	    DBManagerUtils.closeStatement(statement);
	    sqlDataSource.closeConnection(db_connection);
	}

	return returnCount;
    }

    private EntityQueryResults runSortedQuery() throws EntityPersistenceException {
	// Must come first, because getSQLSearchStatement reads sortByAttribute and sortAscending to
	// write the ORDER BY clause.
	processSorting();
	return runQuery(getSQLSearchStatement(), false);
    }

    /**
     * Runs the caller's SQL without binding any parameters, so that SQL must carry its values
     * inline.
     */
    protected EntityQueryResults runQuery(String sqlSearchStatement) throws EntityPersistenceException {
	return runQuery(sqlSearchStatement, true);
    }

    private EntityQueryResults runQuery(String sqlSearchStatement, boolean skipBind) throws EntityPersistenceException {
	EntityQueryResults queryResults = null;

	// A null or empty statement falls back to the search SQL built from the current terms and sort
	// fields.
	if (StringUtils.isEmpty(sqlSearchStatement)) {
	    sqlSearchStatement = getSQLSearchStatement();
	}

	Connection db_connection = sqlDataSource.getConnection();
	if (db_connection != null) {
	    PreparedStatement statement = null;
	    try {
		statement = db_connection.prepareStatement(sqlSearchStatement);

		if (!skipBind) {
		    setSQLStatementValues(statement);
		}

		ResultSet rs = statement.executeQuery();
		// On success the open ResultSet, statement and connection go into SQLEntityQueryResults,
		// and none of them is closed here.
		queryResults = new SQLEntityQueryResults(rs, statement, db_connection, sqlDataSource, getEntityTypeToQuery());
	    } catch (SQLException e) {
		// The error message includes the full SQL text, which helps match a failure to the
		// statement that caused it.
		sqlDataSource.closeBadConnection(db_connection);

		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append("SQLEntityQuery.runSortedQuery(): Error retrieving entities with query ");
		errorMessage.append(sqlSearchStatement);
		errorMessage.append(", ");
		errorMessage.append(e.toString());

		throw new EntityPersistenceException(errorMessage.toString());
	    } catch (EntityPersistenceException e) {
		// Raised by setSQLStatementValues for an unsupported property type; the statement and
		// connection are closed normally before the exception is rethrown.
		DBManagerUtils.closeStatement(statement);
		sqlDataSource.closeConnection(db_connection);
		throw e;
	    }
	}

	return queryResults;
    }

    @SuppressWarnings("rawtypes")
    private void setSQLStatementValues(PreparedStatement statement) throws EntityPersistenceException {
	EntityType entityType = getEntityTypeToQuery();
	Collection queryTerms = queryTerms();
	int count = 1;

	try {
	    if (entityTypeColumnName != null) {
		statement.setString(count++, entityType.getID());
	    }

	    Iterator iter = queryTerms.iterator();
	    while (iter.hasNext()) {
		QueryTerm queryTerm = (QueryTerm) iter.next();
		SQLQueryTerm sqlQueryTerm = new SQLQueryTerm(queryTerm);

		String operator = sqlQueryTerm.getOperator();
		String propertyID = sqlQueryTerm.getPropertyID();
		Object valueObject = sqlQueryTerm.getValue();

		EntityProperty entityProperty = null;
		// Internal properties are never looked up on the entity type, so their values go to the
		// String branch below.
		if (!sqlDataSource.isInternalProperty(propertyID)) {
		    entityProperty = entityType.getProperty(propertyID);
		}

		if (entityProperty != null) {
		    Class entityClass = entityProperty.getDataType();

		    if (entityClass.equals(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass)) {
			String stringValue = (String) valueObject;
			// LIKE matches anywhere in the column ("ab" becomes "%ab%"), while START_WITH matches
			// a prefix only ("ab" becomes "ab%").
			if (operator.equals(LIKE_OPERATOR)) {
			    stringValue = new StringBuffer().append("%").append(stringValue).append("%").toString();
			}
			if (operator.equals(START_WITH_OPERATOR)) {
			    stringValue = new StringBuffer().append(stringValue).append("%").toString();
			}

			// Mirrors the LOWER(column) wrapping in getSQLSearchStatement, which is also gated on
			// supportLower; this branch is reached only for String properties.
			if (sqlDataSource.supportLower) {
			    stringValue = stringValue.toLowerCase();
			}

			statement.setString(count, stringValue);

			if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			    StringBuffer msg = new StringBuffer();
			    msg.append("SQLDataSource.setStatementValues(): String property ");
			    msg.append(propertyID);
			    msg.append(", use value ");
			    msg.append(stringValue);
			    msg.append(", at position ");
			    msg.append(count);
			    LOG.debug(msg.toString());
			}
		    } else if (entityClass.equals(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass)) {
			int intValue = ((Integer) valueObject).intValue();
			statement.setInt(count, intValue);

			if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			    StringBuffer msg = new StringBuffer();
			    msg.append("SQLDataSource.setStatementValues(): Integer property ");
			    msg.append(propertyID);
			    msg.append(", use value ");
			    msg.append(intValue);
			    msg.append(", at position ");
			    msg.append(count);
			    LOG.debug(msg.toString());
			}
		    } else if (entityClass.equals(dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass)) {
			// dates are matched with BETWEEN, so two parameters are bound
			Date date = (Date) valueObject;
			// The operator ID chooses the range through inherited helpers. The first count++ moves
			// the end value to the next index, and the loop's count++ then skips past it, which is
			// why the log reports count - 1.
			Timestamp startDate = setStartDateForDateQuery(queryTerm.getOperator().getID(), date);
			Timestamp endDate = setEndDateForDateQuery(queryTerm.getOperator().getID(), date);
			statement.setTimestamp(count++, startDate);
			statement.setTimestamp(count, endDate);

			if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			    StringBuffer msg = new StringBuffer();
			    msg.append("SQLDataSource.setStatementValues(): Date property ");
			    msg.append(propertyID);
			    msg.append(", date is ");
			    msg.append(date.toString());
			    msg.append(", start value ");
			    msg.append(startDate);
			    msg.append(", end value ");
			    msg.append(endDate);
			    msg.append(", at position ");
			    msg.append(count - 1);
			    LOG.debug(msg.toString());
			}
		    } else if (entityClass.equals(floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass)) {
			float floatValue = ((Float) valueObject).floatValue();
			statement.setFloat(count, floatValue);

			if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			    StringBuffer msg = new StringBuffer();
			    msg.append("SQLDataSource.setStatementValues(): Float property ");
			    msg.append(propertyID);
			    msg.append(", use value ");
			    msg.append(floatValue);
			    msg.append(", at position ");
			    msg.append(count);
			    LOG.debug(msg.toString());
			}
		    } else if (entityClass.equals(booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)) {
			boolean booleanValue = ((Boolean) valueObject).booleanValue();
			statement.setBoolean(count, booleanValue);

			if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			    StringBuffer msg = new StringBuffer();
			    msg.append("SQLDataSource.setStatementValues(): Boolean property ");
			    msg.append(propertyID);
			    msg.append(", use value ");
			    msg.append(booleanValue);
			    msg.append(", at position ");
			    msg.append(count);
			    LOG.debug(msg.toString());
			}
		    } else {
			// An unsupported data type aborts binding; runQuery and getEntityCountEstimate catch
			// this exception and close the statement and connection normally.
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append("SQLEntityQuery.setSQLStatementValues(): class ");
			errorMessage.append(entityClass.toString());
			errorMessage.append(" not supported for property ");
			errorMessage.append(propertyID);
			throw new EntityPersistenceException(errorMessage.toString());
		    }
		} else {
		    // With no EntityProperty known, the value is bound as a String, so it must be a String
		    // or the cast fails.
		    statement.setString(count, (String) valueObject);

		    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			StringBuffer msg = new StringBuffer();
			msg.append("SQLDataSource.setStatementValues(): EntityProperty not found for property ");
			msg.append(propertyID);
			msg.append(", assume it's a String and use value ");
			msg.append(valueObject);
			msg.append(", at position ");
			msg.append(count);
			LOG.debug(msg.toString());
		    }
		}

		// Advances one index per term; the date branch has already taken its extra index.
		count++;
	    }

	    // Parent filter values are bound last, matching the EXISTS clauses that follow the term
	    // group in the SQL; the returned index is not needed here.
	    addParentRelationshipFilterValues(statement, count);
	} catch (SQLException e) {
	    StringBuffer errorMessage = new StringBuffer();
	    errorMessage.append("SQLEntityQuery.setSQLStatementValues(): error ");
	    errorMessage.append(e.getMessage());
	    errorMessage.append(" when setting values ");
	    throw new EntityPersistenceException(errorMessage.toString());
	}
    }

    /**
     * Binds one value per parent entity: the parent's relationship property, in the same order
     * addParentRelationshipFilterStatement writes its placeholders. Only String and Integer types
     * are supported, and any other type throws SQLException, which setSQLStatementValues wraps.
     * Returns the next free parameter index.
     */
    private int addParentRelationshipFilterValues(PreparedStatement statement, int count) throws SQLException {
	Iterator parentTypes = getParentRelationshipTypes().iterator();
	while (parentTypes.hasNext()) {
	    EntityType parentEntityType = (EntityType) parentTypes.next();
	    Iterator parents = getParentRelationshipFilters(parentEntityType).iterator();
	    while (parents.hasNext()) {
		Entity parentEntity = (Entity) parents.next();

		String propertyID = sqlDataSource.getRelationshipProperty();
		Object valueObject = parentEntity.getProperty(propertyID);
		EntityProperty entityProperty = parentEntity.getEntityType().getProperty(propertyID);
		Class entityClass = entityProperty.getDataType();

		if (entityClass.equals(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass)) {
		    statement.setString(count, (String) valueObject);
		} else if (entityClass.equals(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass)) {
		    statement.setInt(count, ((Integer) valueObject).intValue());
		} else {
		    StringBuffer errorMessage = new StringBuffer();
		    errorMessage.append("SQLEntityQuery.addParentRelationshipFilterValues(): class ");
		    errorMessage.append(entityClass.toString());
		    errorMessage.append(" not supported for property ");
		    errorMessage.append(propertyID);
		    throw new SQLException(errorMessage.toString());
		}

		if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
		    StringBuffer msg = new StringBuffer();
		    msg.append("SQLDataSource.addParentRelationshipFilterValues(): property ");
		    msg.append(propertyID);
		    msg.append(", use value ");
		    msg.append(valueObject);
		    msg.append(", at position ");
		    msg.append(count);
		    LOG.debug(msg.toString());
		}
		count++;
	    }
	}

	return count;
    }

    private String getSQLSearchStatement() {
	boolean doNotCountRows = false;
	return getSQLSearchStatement(doNotCountRows);
    }

    private String getSQLSearchCountStatement() {
	boolean countRows = true;
	return getSQLSearchStatement(countRows);
    }

    @SuppressWarnings("rawtypes")
    private String getSQLSearchStatement(boolean countRows) {
	String DEFAULT_QUERY_OPERATOR = " AND ";
	// Only an operator of exactly "OR" gives OR. It joins the query terms only; the type filter
	// and parent filters are always added with AND.
	if (getOperator().equals("OR")) {
	    DEFAULT_QUERY_OPERATOR = " OR ";
	}

	Collection queryTerms = queryTerms();
	StringBuffer sql = new StringBuffer();
	int querySize = queryTerms.size();

	if (!countRows) {
	    sql.append("SELECT ");
	    Set columns = sqlDataSource.getDataFieldNamesSupported(getEntityTypeToQuery());
	    Iterator iter = columns.iterator();
	    while (iter.hasNext()) {
		String column = (String) iter.next();
		sql.append(column);
		if (iter.hasNext()) {
		    sql.append(", ");
		} else {
		    sql.append(" ");
		}
	    }
	} else {
	    // The count variant selects count(*), and the ORDER BY step further down is skipped for
	    // it.
	    sql.append("SELECT count(*) ");
	}

	sql.append("FROM ");
	sql.append(tableName);
	// WHERE is written only when a type filter or a term follows it. The parent filters get their
	// own WHERE 1 = 1 further down.
	if (entityTypeColumnName != null || querySize > 0) {
	    sql.append(" WHERE ");
	}
	if (entityTypeColumnName != null) {
	    sql.append(entityTypeColumnName);
	    sql.append(" = ? ");
	}
	if (querySize > 0) {
	    if (entityTypeColumnName != null) {
		sql.append(" AND");
	    }

	    sql.append(" (");

	    Iterator iter = queryTerms.iterator();
	    while (iter.hasNext()) {
		QueryTerm queryTerm = (QueryTerm) iter.next();
		SQLQueryTerm sqlQueryTerm = new SQLQueryTerm(queryTerm);

		String operator = sqlQueryTerm.getOperator();
		String columnName = sqlQueryTerm.getColumnName();
		String propertyID = sqlQueryTerm.getPropertyID();

		// Date properties always use BETWEEN, whatever the operator, and take two placeholders
		// that setSQLStatementValues fills with a start and an end timestamp.
		if (sqlDataSource.isDateType(getEntityTypeToQuery(), propertyID)) {
		    sql.append(columnName);
		    sql.append(" BETWEEN ? AND ? ");
		} else {
		    boolean isStringType = sqlDataSource.isStringType(getEntityTypeToQuery(), propertyID);
		    if (sqlDataSource.supportLower && isStringType) {
			columnName = new StringBuffer().append("LOWER(").append(columnName).append(") ").toString();
		    }

		    // Parentheses are needed only when other terms exist, so the added OR clauses stay
		    // inside this term and don't mix with the AND/OR that joins the terms.
		    if (operator.equals(DOES_NOT_EQUAL_OPERATOR) && querySize > 1) {
			sql.append("(");
		    }

		    sql.append(columnName);
		    sql.append(" ");

		    if (operator.equals(START_WITH_OPERATOR)) {
			sql.append(LIKE_OPERATOR);
		    } else {
			sql.append(operator);
		    }
		    sql.append(" ? ");

		    // Does-not-equal also matches NULL and, for string columns, the empty string; neither
		    // extra test adds a placeholder.
		    if (operator.equals(DOES_NOT_EQUAL_OPERATOR)) {
			sql.append("OR ");
			sql.append(columnName);
			sql.append(" IS NULL");

			if (isStringType) {
			    sql.append(" OR ");
			    sql.append(columnName);
			    sql.append(" ");
			    sql.append(EQUALS_OPERATOR);
			    sql.append(" ''");
			}

			if (querySize > 1) {
			    sql.append(")");
			}
		    }
		}

		if (iter.hasNext()) {
		    sql.append(DEFAULT_QUERY_OPERATOR);
		}
	    }

	    sql.append(")");
	}

	// When no WHERE has been written yet but parent filters follow, this gives the " AND (EXISTS
	// ...)" clauses a WHERE to attach to.
	if (entityTypeColumnName == null && querySize == 0 && getParentRelationshipTypes().iterator().hasNext()) {
	    sql.append(" WHERE 1 = 1");
	}
	addParentRelationshipFilterStatement(sql);

	if (!countRows) {
	    if (sortByAttribute != null) {
		sql.append(" ORDER BY ");
		sql.append(sortByAttribute);
		if (!sortAscending) {
		    sql.append(" DESC");
		}
	    }
	}

	if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
	    StringBuffer msg = new StringBuffer();
	    msg.append("SQLEntityQuery.getSQLSearchStatement(): ");
	    msg.append(sql.toString());
	    LOG.debug(msg.toString());
	}

	return sql.toString();
    }

    /**
     * Appends one EXISTS subquery per parent type, which joins the relationship table's
     * child_column to the queried table's relationship column. Inside it there is one
     * parent_column = ? per parent entity, joined by parentRelationshipFilterOperator in upper
     * case. Example with two parents and operator "or": AND (EXISTS (SELECT * FROM r WHERE t.id =
     * r.child AND (r.parent = ? OR r.parent = ?))).
     */
    private void addParentRelationshipFilterStatement(StringBuffer sql) {
	Iterator parentTypes = getParentRelationshipTypes().iterator();
	while (parentTypes.hasNext()) {
	    EntityType parentEntityType = (EntityType) parentTypes.next();
	    SchemaMapping schema = sqlDataSource.getPrimitiveRelationshipSchemaMapping(getEntityTypeToQuery().getID(), parentEntityType.getID());
	    // The missing-mapping message is written only when debug logging is enabled, even though
	    // it is logged at error level.
	    if (schema == null && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append("SQLEntityQuery.addParentRelationshipFilterStatement(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
		errorMessage.append(getEntityTypeToQuery().getID());
		errorMessage.append(" and parent entity ");
		errorMessage.append(parentEntityType.getID());
		LOG.error(errorMessage);
	    }
	    Set configProperties = schema.getConfigProperties();
	    String relationshipTableName = sqlDataSource.getConfigPropertyValue("table_name", configProperties);
	    String childColumn = sqlDataSource.getConfigPropertyValue("child_column", configProperties);
	    String parentColumn = sqlDataSource.getConfigPropertyValue("parent_column", configProperties);

	    sql.append(" AND ");
	    sql.append("(EXISTS (SELECT * FROM ");
	    sql.append(relationshipTableName);
	    sql.append(" WHERE ");
	    sql.append(tableName);
	    sql.append(".");
	    sql.append(sqlDataSource.getDataFieldName(getEntityTypeToQuery(), sqlDataSource.getRelationshipProperty()));
	    sql.append(" = ");
	    sql.append(relationshipTableName);
	    sql.append(".");
	    sql.append(childColumn);
	    sql.append(" AND ");
	    sql.append("(");
	    Iterator parents = getParentRelationshipFilters(parentEntityType).iterator();
	    while (parents.hasNext()) {
		// The parent entity is not used here; the loop only writes one placeholder per parent,
		// whose value addParentRelationshipFilterValues binds.
		parents.next();
		sql.append(relationshipTableName);
		sql.append(".");
		sql.append(parentColumn);
		sql.append(" = ?");
		if (parents.hasNext()) {
		    sql.append(" ");
		    sql.append(parentRelationshipFilterOperator.toUpperCase());
		    sql.append(" ");
		}
	    }
	    sql.append(")))");
	}
    }

    /**
     * Fills the lazily loaded static Class fields. A missing class surfaces as
     * NoClassDefFoundError rather than a checked exception.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    /**
     * A non-static inner class, so it reads the outer sqlDataSource and entity type. It resolves
     * each query term into its property ID, column name, SQL operator and value once, and both the
     * SQL-building pass and the binding pass create one per term.
     */
    private class SQLQueryTerm {
	String propertyID;
	String columnName;
	String operator;
	Object value;

	SQLQueryTerm(QueryTerm queryTerm) {
	    EntityProperty entityProperty = queryTerm.getProperty();
	    propertyID = entityProperty.getID();
	    columnName = sqlDataSource.getDataFieldName(getEntityTypeToQuery(), propertyID);

	    QueryOperator queryOperator = queryTerm.getOperator();
	    operator = (String) queryOperatorsToSQLOperators.get(queryOperator.getID());

	    value = queryTerm.getValue();

	    // When the data source is not case sensitive for usernames or emails, the value is
	    // lowercased here ("Bob" becomes "bob"), so it must be a String.
	    if (propertyID.equals("username") && !sqlDataSource.usernameCaseSensitive) {
		value = ((String) value).toLowerCase();
	    } else if (propertyID.equals("email") && !sqlDataSource.emailCaseSensitive) {
		value = ((String) value).toLowerCase();
	    }
       }

	public String getPropertyID() {
	    return propertyID;
	}

	public String getColumnName() {
	    return columnName;
	}

	public String getOperator() {
	    return operator;
	}

	public Object getValue() {
	    return value;
	}
    }
}
