/*
 * Reads and writes metrics through two pooled JDBC stores. The log store keeps one MetricsLog row
 * per report id, namespace, three key attribute/value pairs and attribute name. The archive store
 * uses tables and columns that MetricsDataUtil maps from each namespace. persistMetricsElement
 * upserts live values into MetricsLog, the getters read them back as key tuples and attribute
 * lists, and persistMetricsReport copies a report tree into the archive tables and then deletes
 * that report's MetricsLog rows. Each method that takes a pooled connection releases its
 * statements and results in finally; after a SQLException it hands the connection back as bad and
 * nulls its locals so finally skips them. Apart from isReportSubmitted, purgeMetricsLog and the
 * archive insert, SQL failures end in an empty, false or -1 result.
 */
package com.ixrotia.metrics.agent;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.metrics.TransactionFailedException;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.metrics.data.MetricsReport;
import com.ixrotia.metrics.data.MetricsReportElement;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.Attribute;
import javax.management.AttributeList;

/**
 * Every member is static, so all callers share the connection pools reached through
 * MetricsDBManager and the current report id held by MetricsAgent.
 */
public class MetricsDBAgent
{
  private static final LogWrapper LOG = new LogWrapper(MetricsDBAgent.class, "com.ixrotia.metrics.agent");
  private static final String METRICS_LOG_TABLE = "MetricsLog";
  private static final String CLUSTER_NAMESPACE = "com.ixrotia.metrics.cluster";
  private static final String CLUSTER_REPORT_ID = "ReportId";
  /**
   * These nine columns identify exactly one MetricsLog row; appended after a two-placeholder SET
   * clause, they take placeholders 3 to 11.
   */
  private static final String UPDATE_WHERE = " reportid = ? and namespace = ? and key1attribute=? and key1value = ?  and key2attribute=? and key2value = ?  and key3attribute=? and key3value = ? and attribute = ? ";
  /**
   * Adds the bound amount to the stored number instead of replacing it.
   */
  private static final String UPDATE_INCREMENTAL = "UPDATE MetricsLog set numbervalue=numbervalue + ?, lastupdate=? ";
  private static final String UPDATE_OVERWRITTEN = "UPDATE MetricsLog set numbervalue=?, lastupdate=? ";
  private static final String UPDATE_STRING = "UPDATE MetricsLog set charvalue=?, lastupdate=? ";
  private static final String UPDATE_DATE = "UPDATE MetricsLog set datevalue=?, lastupdate=? ";
  private static final String INSERT = "INSERT INTO MetricsLog (reportid, namespace, key1attribute, key1value, key2attribute,  key2value, key3attribute, key3value, lastupdate, attribute, numbervalue, charvalue, datevalue)  values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  /**
   * One result row per distinct key tuple, with the newest lastupdate of that tuple in the first
   * column.
   */
  private static final String SELECT_KEYS = "SELECT distinct max(lastupdate), key1attribute, key1value, key2attribute, key2value, key3attribute, key3value from MetricsLog WHERE reportid=? and namespace = ? GROUP BY key1attribute, key1value, key2attribute, key2value, key3attribute, key3value";
  /**
   * Each key value also matches a stored '*', so rows written with a wildcard key are returned
   * alongside the exact ones.
   */
  private static final String SELECT_ATTRIBUTE = "SELECT attribute, charvalue, datevalue, numbervalue from MetricsLog WHERE reportid=? and namespace = ? and key1attribute=? and key1value in (?, '*') and key2attribute=? and key2value in (?, '*') and key3attribute=? and key3value in (?, '*') ORDER BY 1";
  /**
   * Selects report ids lower than the one passed in, so only older reports are listed.
   */
  private static final String SELECT_HISTORICAL_REPORTIDS = "SELECT distinct reportid from MetricsLog WHERE reportid < ?";

  private static final String IS_HISTORICAL_LOG = "SELECT count(*) from MetricsLog WHERE reportid = ?";
  /**
   * Both bounds are strict, so a login stamped exactly at either end of the window is not counted.
   */
  private static final String SELECT_UNIQUE_USERS = "SELECT count(*) from AuxiliaryUserInfo WHERE last_login > ? and last_login < ?";
  private static final String INSERT_UNIQUE_USERS = "INSERT INTO AuxiliaryUserInfo (login, last_login) values (?, ?)";
  private static final String UPDATE_UNIQUE_USERS = "UPDATE AuxiliaryUserInfo SET last_login = ? WHERE login = ?";

  /**
   * Built once while the class initializes, so the cluster namespace mapping in MetricsDataUtil
   * must already be available when MetricsDBAgent is first used.
   */
  private static final String IS_HISTORICAL_ARCHIVE = "SELECT count(*) FROM " + MetricsDataUtil.getInstance().getTableFromNameSpace("com.ixrotia.metrics.cluster") + " Where " + MetricsDataUtil.getInstance().getColumnFromAttribute("com.ixrotia.metrics.cluster", "ReportId") + " = ?";
  /**
   * Only rows whose lastupdate is later than the bound timestamp contribute to the sum.
   */
  private static final String GET_CONCURRENT_SUM = "SELECT sum(numbervalue) FROM MetricsLog WHERE reportid = ? and namespace = ? and lastupdate > ? and attribute = ?";
  private static final String GET_SUM = "SELECT sum(numbervalue) FROM MetricsLog WHERE reportid = ? and namespace = ? and attribute = ?";
  private static final String PURGE_METRICSLOG = "DELETE FROM MetricsLog WHERE reportid = ?";

  /**
   * Stores one element under the current report id by trying an UPDATE and inserting only when no
   * row matched. Nothing is written for a null element or while the report id is -1.
   */
  public static void persistMetricsElement(MetricsLogElement element)
  {
    if (element == null)
      return;

    int reportId = MetricsAgent.getInstance().getReportId();
    if (reportId == -1)
    {
      return;
    }

    String namespace = element.getNameSpace();
    // Unused key slots hold "--" so the nine-column match and the insert always bind all three
    // pairs; an element with the single key host=a is stored as (host,a), (--,--), (--,--).
    String[] keyAttributes = { "--", "--", "--" };

    String[] keyValues = { "--", "--", "--" };

    AttributeList keys = element.getKeys();
    // Keys after the third are ignored, and each key value is cast to String.
    for (int i = 0; i < Math.min(keys.size(), 3); i++)
    {
      Attribute key = (Attribute)keys.get(i);
      keyAttributes[i] = key.getName();
      keyValues[i] = ((String)key.getValue());
    }

    String attribute = element.getAttributeName();

    // Only the column matching the type gets a real value; the others keep these defaults and are
    // written as NULL on insert.
    int numValue = -1;
    String charValue = null;
    java.sql.Timestamp dateValue = null;

    String type = element.getAttributeType();
    String updateSql = null;

    // INTEGER_OVERWRITTEN replaces the stored number, INTEGER_INCREMENTAL adds to it (stored 5
    // plus element 3 gives 8), DATE writes datevalue, and every other type is written as text.
    if (type.equals("INTEGER_OVERWRITTEN"))
    {
      updateSql = "UPDATE MetricsLog set numbervalue=?, lastupdate=? ";
      numValue = ((Integer)element.getAttribute()).intValue();
    }
    else if (type.equals("INTEGER_INCREMENTAL"))
    {
      updateSql = "UPDATE MetricsLog set numbervalue=numbervalue + ?, lastupdate=? ";
      numValue = ((Integer)element.getAttribute()).intValue();
    }
    else if (type.equals("DATE"))
    {
      updateSql = "UPDATE MetricsLog set datevalue=?, lastupdate=? ";
      Date date = (Date)element.getAttribute();
      dateValue = new java.sql.Timestamp(date.getTime());
    }
    else
    {
      updateSql = "UPDATE MetricsLog set charvalue=?, lastupdate=? ";
      charValue = (String)element.getAttribute();
    }

    Connection db = null;
    PreparedStatement update = null;
    PreparedStatement insert = null;
    try
    {
      db = MetricsDBManager.getLogDBConnection();
      // Placeholders 1 and 2 belong to the SET clause, so the WHERE values start at 3.
      String sqlUpdate = updateSql + " WHERE " + " reportid = ? and namespace = ? and key1attribute=? and key1value = ?  and key2attribute=? and key2value = ?  and key3attribute=? and key3value = ? and attribute = ? ";

      update = db.prepareStatement(sqlUpdate);
      // STRING binds the text and DATE the timestamp; every other type binds the int held in
      // numValue.
      if (type.equals("STRING"))
      {
        update.setString(1, charValue);
      }
      else if (type.equals("DATE"))
      {
        update.setTimestamp(1, dateValue);
      }
      else {
        update.setInt(1, numValue);
      }
      // lastupdate records the write time; getConcurrentSum and purgeServer select rows by how
      // recent this stamp is.
      update.setTimestamp(2, new java.sql.Timestamp(new Date().getTime()));
      update.setInt(3, reportId);
      update.setString(4, namespace);

      // The three pairs fill placeholders 5 to 10 (key1 attribute 5, key1 value 6, up to key3
      // value 10), leaving 11 for the attribute name.
      int index = 5;
      for (int i = 0; i < keyAttributes.length; i++)
      {
        update.setString(index, keyAttributes[i]);
        index++;
        update.setString(index, keyValues[i]);
        index++;
      }
      update.setString(11, attribute);

      int updated = update.executeUpdate();

      // A matched row ends the method here; finally still closes the update statement and returns
      // the connection.
      if (updated != 0) {
        return;
      }

      // No matching row yet, so insert a new one
      String sqlInsert = "INSERT INTO MetricsLog (reportid, namespace, key1attribute, key1value, key2attribute,  key2value, key3attribute, key3value, lastupdate, attribute, numbervalue, charvalue, datevalue)  values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

      insert = db.prepareStatement(sqlInsert);
      insert.setInt(1, reportId);
      insert.setString(2, namespace);

      // The insert lists reportid and namespace first, so the key pairs take placeholders 3 to 8
      // here.
      index = 3;
      for (int i = 0; i < keyAttributes.length; i++)
      {
        insert.setString(index, keyAttributes[i]);
        index++;
        insert.setString(index, keyValues[i]);
        index++;
      }
      insert.setTimestamp(9, new java.sql.Timestamp(new Date().getTime()));
      insert.setString(10, attribute);
      // Non-integer types leave the number column NULL.
      if (!type.equals("INTEGER_OVERWRITTEN") && !type.equals("INTEGER_INCREMENTAL"))
        insert.setNull(11, Types.INTEGER);
      else {
        insert.setInt(11, numValue);
      }
      // At most one of the three value columns is non-null per inserted row;
      // getAttributesFromMetricsLog picks the value by testing them in the order char, date,
      // number.
      if (charValue == null)
        insert.setNull(12, Types.VARCHAR);
      else {
        insert.setString(12, charValue);
      }
      if (dateValue == null)
        insert.setNull(13, Types.DATE);
      else {
        insert.setTimestamp(13, dateValue);
      }
      try
      {
        // If the insert fails, the still-bound UPDATE runs again, so an incremental amount is
        // added once to a row another writer created; a second failure falls through to the outer
        // catch.
        insert.executeUpdate();
      }
      catch (SQLException se)
      {
        // The row may have been inserted in the meantime; update it instead
        update.executeUpdate();
      }
    }
    catch (SQLException e)
    {
      // The key and attribute values are logged so the failing row can be identified.
      LOG.error("[agent].[MetricsDBAgent].persistMetricsElement " + e.getMessage(), e);
      LOG.debug("[agent].[MetricsDBAgent].persistMetricsElement keyattribute: " + keyAttributes[0] + keyAttributes[1] + keyAttributes[2]);

      LOG.debug("[agent].[MetricsDBAgent].persistMetricsElement keyvalue: " + keyValues[0] + keyValues[1] + keyValues[2]);

      LOG.debug("[agent].[MetricsDBAgent].persistMetricsElement attribute: " + attribute);

      // After a failure the connection goes back as bad and every local is nulled, so finally
      // neither closes its statements nor returns it a second time.
      if (db != null)
      {
        MetricsDBManager.returnBadLogDBConnection(db);
        db = null;
        insert = null;
        update = null;
      }
    }
    finally
    {
      // Runs after the early return as well as after a completed insert.
      if (update != null)
        MetricsDBManager.closeStatement(update);
      if (insert != null)
        MetricsDBManager.closeStatement(insert);
      if (db != null)
        MetricsDBManager.returnLogDBConnection(db);
    }
  }

  /**
   * Lists the distinct key tuples stored under one report id and namespace, each as an
   * AttributeList of three key attributes. A parent key narrows the list to tuples that begin with
   * the same pairs. Errors yield the list gathered so far, which is empty when the query itself
   * fails.
   */
  public static List getKeysFromMetricsLog(String namespace, AttributeList parentKey, int reportId)
  {
    List keys = new ArrayList();
    ResultSet rs = null;
    Connection db = null;
    PreparedStatement getKeys = null;
    try
    {
      db = MetricsDBManager.getLogDBConnection();
      // GROUP BY is appended after any parent filters, because those must go inside the WHERE
      // clause.
      String sqlSelect = "SELECT distinct max(lastupdate), key1attribute, key1value, key2attribute, key2value, key3attribute, key3value from MetricsLog WHERE reportid=? and namespace = ? ";

      String sqlGroupBy = " GROUP BY key1attribute, key1value, key2attribute, key2value, key3attribute, key3value";

      List params = new ArrayList();
      if (parentKey != null)
      {
        for (int i = 0; i < parentKey.size(); i++)
        {
          Attribute attrib = (Attribute)parentKey.get(i);
          String attribName = attrib.getName();
          // Stops at the first "--" name written by persistMetricsElement, so a parent of
          // (cluster,c1), (--,--), (--,--) filters on key1 only.
          if ("--".equals(attribName)) {
            break;
          }
          String attribValue = (String)attrib.getValue();

          // Position i filters key column i+1; a parent of (cluster,c1), (host,h2) appends
          // conditions on key1 and key2 and queues c1's and h2's names and values as four
          // parameters.
          int index = i + 1;
          sqlSelect = sqlSelect + " and key" + index + "attribute = ? and key" + index + "value = ? ";

          params.add(attribName);
          params.add(attribValue);
        }
      }
      sqlSelect = sqlSelect + sqlGroupBy;
      LOG.debug("[MetricsDBAgent].getKeysFromMetricsLog sqlSelect Log: " + sqlSelect);

      getKeys = db.prepareStatement(sqlSelect);
      getKeys.setInt(1, reportId);
      getKeys.setString(2, namespace);
      // Queued names and values are bound in order from placeholder 3, after report id and
      // namespace.
      for (int i = 0; i < params.size(); i++) {
        getKeys.setString(i + 3, (String)params.get(i));
      }
      rs = getKeys.executeQuery();
      while (rs.next())
      {
        rs.getTimestamp(1);
        AttributeList keyList;
        // Each row becomes three Attributes in key1, key2, key3 order, including any "--" fillers,
        // which is the form getAttributesFromMetricsLog expects.
        keys.add(keyList = new AttributeList());

        String attrib = rs.getString(2);
        String value = rs.getString(3);
        Attribute key = new Attribute(attrib, value);
        keyList.add(key);

        attrib = rs.getString(4);
        value = rs.getString(5);
        key = new Attribute(attrib, value);
        keyList.add(key);

        attrib = rs.getString(6);
        value = rs.getString(7);
        key = new Attribute(attrib, value);
        keyList.add(key);
      }
    }
    catch (SQLException e)
    {
      LOG.error("[agent].[MetricsDBAgent].getKeysFromMetricsLog " + e.getMessage(), e);

      if (db != null)
      {
        MetricsDBManager.returnBadLogDBConnection(db);
        db = null;
        rs = null;
        getKeys = null;
      }
    }
    finally
    {
      if (rs != null)
        MetricsDBManager.closeResultSet(rs);
      if (getKeys != null)
        MetricsDBManager.closeStatement(getKeys);
      if (db != null)
        MetricsDBManager.returnLogDBConnection(db);
    }
    return keys;
  }

  /**
   * Returns name/value pairs for one key tuple, sorted by attribute name through ORDER BY 1. keys
   * must hold three entries, as the lists from getKeysFromMetricsLog do; with fewer, some
   * placeholders stay unbound and the query fails into the catch, which gives an empty list.
   */
  public static AttributeList getAttributesFromMetricsLog(String namespace, AttributeList keys, int reportId)
  {
    AttributeList attributes = new AttributeList();
    ResultSet rs = null;
    Connection db = null;
    PreparedStatement getAttribs = null;
    try
    {
      db = MetricsDBManager.getLogDBConnection();
      String sqlSelect = "SELECT attribute, charvalue, datevalue, numbervalue from MetricsLog WHERE reportid=? and namespace = ? and key1attribute=? and key1value in (?, '*') and key2attribute=? and key2value in (?, '*') and key3attribute=? and key3value in (?, '*') ORDER BY 1";

      getAttribs = db.prepareStatement(sqlSelect);
      getAttribs.setInt(1, reportId);
      getAttribs.setString(2, namespace);
      int index = 3;
      for (int i = 0; i < Math.min(3, keys.size()); i++)
      {
        Attribute key = (Attribute)keys.get(i);
        getAttribs.setString(index, key.getName());
        index++;
        getAttribs.setString(index, (String)key.getValue());
        index++;
      }
      rs = getAttribs.executeQuery();
      while (rs.next())
      {
        String attrib = rs.getString(1);
        String charValue = rs.getString(2);
        java.sql.Timestamp dateValue = rs.getTimestamp(3);
        int numValue = rs.getInt(4);
        // getInt returns 0 for SQL NULL, so a row with all three columns empty is skipped, and so
        // is a row whose only value is a stored 0.
        if ((charValue == null) && (dateValue == null) && (numValue == 0))
        {
          continue;
        }
        Object value;
        // Text wins over date and date over number, matching the single non-null column
        // persistMetricsElement writes.
        if (charValue != null)
          value = charValue;
        else if (dateValue != null)
          value = dateValue;
        else
          value = new Integer(numValue);

        attributes.add(new Attribute(attrib, value));
      }
    }
    catch (SQLException e)
    {
      LOG.error("[agent].[MetricsDBAgent].getAttributesFromMetricsLog " + e.getMessage(), e);
      if (db != null)
      {
        MetricsDBManager.returnBadLogDBConnection(db);
        db = null;
        rs = null;
        getAttribs = null;
      }
    }
    finally
    {
      if (rs != null)
        MetricsDBManager.closeResultSet(rs);
      if (getAttribs != null)
        MetricsDBManager.closeStatement(getAttribs);
      if (db != null)
        MetricsDBManager.returnLogDBConnection(db);
    }
    return attributes;
  }

  /**
   * Lists older report ids that still have rows in MetricsLog, compared against the current id; it
   * returns an empty list while no report is active or when the query fails.
   */
  public static List getHistoricalLogReportIds()
  {
    List reportIds = new ArrayList();

    int reportId = MetricsAgent.getInstance().getReportId();
    if (reportId == -1)
    {
      return reportIds;
    }
    ResultSet rs = null;
    Connection db = null;
    PreparedStatement getReportIds = null;
    try
    {
      db = MetricsDBManager.getLogDBConnection();
      String sqlSelect = "SELECT distinct reportid from MetricsLog WHERE reportid < ?";

      getReportIds = db.prepareStatement(sqlSelect);
      getReportIds.setInt(1, reportId);
      rs = getReportIds.executeQuery();
      while (rs.next())
      {
        Integer value = new Integer(rs.getInt(1));
        reportIds.add(value);
      }
    }
    catch (SQLException e)
    {
      LOG.error("[agent].[MetricsDBAgent].getHistoricalReportIds " + e.getMessage(), e);
      if (db != null)
      {
        MetricsDBManager.returnBadLogDBConnection(db);
        db = null;
        rs = null;
        getReportIds = null;
      }
    }
    finally
    {
      if (rs != null)
        MetricsDBManager.closeResultSet(rs);
      if (getReportIds != null)
        MetricsDBManager.closeStatement(getReportIds);
      if (db != null)
        MetricsDBManager.returnLogDBConnection(db);
    }
    return reportIds;
  }

  /**
   * Synchronized on the class, so two reports cannot be archived at once through this method. Each
   * top-level element is archived and committed on its own, so one failing element does not undo
   * the others.
   */
  public static synchronized void persistMetricsReport(MetricsReport report, int reportId)
  {
    if (report == null)
      return;

    Connection db = null;
    boolean oldAutoCommit = true;
    try
    {
      db = MetricsDBManager.getArchiveDBConnection();
      oldAutoCommit = db.getAutoCommit();
      // Manual commit keeps an element's whole tree of inserts, children included, in one
      // transaction.
      db.setAutoCommit(false);

      Iterator it = report.iterator();
      while (it.hasNext())
      {
        // purgeMetricsLog works on a separate log connection, so its delete is committed
        // independently and is not undone by the rollback below; after the first element the later
        // purges find no rows.
        MetricsReportElement element = (MetricsReportElement)it.next();
        try
        {
          persistMetricsReportElement(element, reportId, db);
          purgeMetricsLog(reportId);

          db.commit();
        } catch (Exception e) {
          LOG.error("[agent].[MetricsDBAgent].persistMetricsReport " + e.getMessage(), e);
          db.rollback();
        }
      }
    }
    catch (SQLException e) {
      // Reached when the archive connection itself fails, including a failing rollback; the commit
      // mode is restored before the connection goes back as bad.
      LOG.error("[agent].[MetricsDBAgent].persistMetricsReport " + e.getMessage(), e);
      if (db != null)
      {
        try
        {
          db.setAutoCommit(oldAutoCommit);
        } catch (SQLException ignored) {
        }
        MetricsDBManager.returnBadArchiveDBConnection(db);
        db = null;
      }
    }
    finally
    {
      // Restores the caller's commit mode so the pooled connection is returned as it was handed
      // out.
      if (db != null)
      {
        try
        {
          db.setAutoCommit(oldAutoCommit);
        }
        catch (SQLException ignored) {
        }
        MetricsDBManager.returnArchiveDBConnection(db);
      }
    }
  }

  /**
   * Writes one element as a row of its namespace's archive table and then recurses into its
   * children on the same connection, so the whole tree shares the caller's transaction.
   */
  private static void persistMetricsReportElement(MetricsReportElement element, int reportId, Connection db)
  {
    MetricsDataUtil dataUtil = MetricsDataUtil.getInstance();
    String sqlInsert = "INSERT INTO ";
    String sqlValues = "Values (";
    List values = new ArrayList();

    String namespace = element.getNameSpace();
    String table = dataUtil.getTableFromNameSpace(namespace);
    // A namespace mapped to table T with attributes a mapped to colA, b unmapped and c mapped to
    // colC gives "INSERT INTO T (report_id, colA, colC) Values (?, ?, ?) ". With no table,
    // sqlInsert stays the bare prefix and its failure below is logged without a throw, so that
    // element writes nothing while its children are still visited.
    if (!StringUtils.isEmptyIgnoreWhitespace(table))
    {
      sqlInsert = sqlInsert + table + " (report_id";

      sqlValues = sqlValues + "?";

      AttributeList attribs = element.getAttributes();
      Iterator attribIterator = attribs.iterator();
      while (attribIterator.hasNext())
      {
        Attribute attrib = (Attribute)attribIterator.next();
        String column = dataUtil.getColumnFromAttribute(namespace, attrib.getName());
        // Attributes without a mapped column are not archived
        if (!StringUtils.isEmptyIgnoreWhitespace(column))
        {
          sqlInsert = sqlInsert + ", " + column;
          Object attribValue = attrib.getValue();
          sqlValues = sqlValues + ", ?";
          values.add(attribValue);
        }
      }
      sqlInsert = sqlInsert + ") ";
      sqlValues = sqlValues + ") ";
      sqlInsert = sqlInsert + sqlValues;
    }
    LOG.debug("[MetricsDBAgent].persistMetricsReportElement " + sqlInsert);

    PreparedStatement insert = null;
    try
    {
      insert = db.prepareStatement(sqlInsert);
      insert.setInt(1, reportId);
      for (int i = 0; i < values.size(); i++)
      {
        Object value = values.get(i);
        insert.setObject(i + 2, value);
      }
      insert.executeUpdate();
    }
    catch (SQLException e)
    {
      // A constraint violation means the row already exists, so re-archiving an element only logs
      // a warning and continues with its children.
      if (DBManagerUtils.isIntegrityConstraintViolation(e.getSQLState()))
      {
        LOG.warning(table + " already archived");
      } else {
        LOG.error("[agent].[MetricsDBAgent].persistMetricsReportElement " + e.getMessage(), e);
        // Any other failure on a mapped table closes the statement and throws, which stops the
        // recursion and makes persistMetricsReport roll back.
        if (!StringUtils.isEmptyIgnoreWhitespace(table))
        {
          if (insert != null)
          {
            MetricsDBManager.closeStatement(insert);
          }
          throw new IllegalStateException("[MetricsDBAgent].persistMetricsReportElement " + e.getMessage());
        }
      }
    }
    // Reached on success and on the swallowed failures; the throwing path has already closed the
    // statement.
    if (insert != null)
    {
      MetricsDBManager.closeStatement(insert);
    }
    // Children are written depth-first after their parent row.
    List children = element.getAllChildren();
    for (Iterator it = children.iterator(); it.hasNext(); )
    {
      MetricsReportElement child = (MetricsReportElement)it.next();

      persistMetricsReportElement(child, reportId, db);
    }
  }

  /**
   * Deletes every MetricsLog row of a report once it has been archived. A failure is rethrown as
   * TransactionFailedException so the caller rolls back the archive inserts.
   */
  private static void purgeMetricsLog(int reportId)
    throws TransactionFailedException
  {
    Connection conn = null;
    PreparedStatement purge = null;
    try {
      conn = MetricsDBManager.getLogDBConnection();
      purge = conn.prepareStatement("DELETE FROM MetricsLog WHERE reportid = ?");
      purge.setInt(1, reportId);
      purge.executeUpdate();
    } catch (SQLException e) {
      LOG.error("[agent].[MetricsDBAgent].purgeMetricsLog " + e.getMessage(), e);
      MetricsDBManager.returnBadLogDBConnection(conn);
      conn = null;
      purge = null;
      throw new TransactionFailedException("[MetricsDBAgent].purgeMetricsLog " + e.getMessage());
    }
    finally {
      if (purge != null)
        MetricsDBManager.closeStatement(purge);
      if (conn != null)
        MetricsDBManager.returnLogDBConnection(conn);
    }
  }

  /**
   * True when MetricsLog holds at least one row for the id; no rows or a failed query give false.
   */
  public static boolean isHistoricalLog(int reportId)
  {
    PreparedStatement statement = null;
    ResultSet rs = null;
    Connection conn = null;

    int count = -1;
    try {
      conn = MetricsDBManager.getLogDBConnection();
      statement = conn.prepareStatement("SELECT count(*) from MetricsLog WHERE reportid = ?");
      statement.setInt(1, reportId);

      rs = statement.executeQuery();
      while (rs.next()) {
        count = rs.getInt(1);
      }
      return count > 0;
    } catch (SQLException e) {
      if (conn != null) {
        MetricsDBManager.returnBadLogDBConnection(conn);
        conn = null;
        rs = null;
        statement = null;
      }
      LOG.error("[MetricsDBAgent].isHistoricalLog failed", e);
      return false;
    }
    finally {
      if (rs != null)
        MetricsDBManager.closeResultSet(rs);
      if (statement != null)
        MetricsDBManager.closeStatement(statement);
      if (conn != null)
        MetricsDBManager.returnLogDBConnection(conn);
    }
  }

  /**
   * True when the cluster archive table holds a row whose mapped report id column equals the id; a
   * failed query gives false.
   */
  public static boolean isHistoricalArchive(int reportId)
  {
    PreparedStatement statement = null;
    ResultSet rs = null;
    Connection conn = null;

    int count = -1;
    try {
      conn = MetricsDBManager.getArchiveDBConnection();
      statement = conn.prepareStatement(IS_HISTORICAL_ARCHIVE);
      statement.setInt(1, reportId);

      rs = statement.executeQuery();
      while (rs.next()) {
        count = rs.getInt(1);
      }
      return count > 0;
    } catch (SQLException e) {
      if (conn != null) {
        MetricsDBManager.returnBadArchiveDBConnection(conn);
        conn = null;
        rs = null;
        statement = null;
      }
      return false;
    }
    finally {
      if (rs != null)
        MetricsDBManager.closeResultSet(rs);
      if (statement != null)
        MetricsDBManager.closeStatement(statement);
      if (conn != null)
        MetricsDBManager.returnArchiveDBConnection(conn);
    }
  }

  /**
   * Returns the key tuples archived under a report id in the namespace's table, with values as
   * strings in the order MetricsDataUtil lists the key names. A namespace with no key names, a
   * first key named ReportId or no mapped table yields an empty list.
   */
  public static List getKeysFromMetricsArchive(String namespace, AttributeList parentKey, int reportId)
  {
    List keys = new ArrayList();

    MetricsDataUtil dataUtil = MetricsDataUtil.getInstance();
    List keyNames = dataUtil.getKeys(namespace);

    if ((keyNames == null) || (keyNames.size() == 0)) {
      return keys;
    }

    String firstKey = (String)keyNames.get(0);
    if ("ReportId".equals(firstKey)) {
      return keys;
    }
    String table = dataUtil.getTableFromNameSpace(namespace);

    if (StringUtils.isEmptyIgnoreWhitespace(table)) {
      return keys;
    }
    // Columns are selected in key-name order, so result column i+1 always carries keyNames[i].
    String select = "SELECT " + dataUtil.getColumnFromAttribute(namespace, firstKey);

    String where = " FROM " + table + " WHERE " + "report_id" + " = ? ";

    for (int i = 1; i < keyNames.size(); i++) {
      select = select + ", " + dataUtil.getColumnFromAttribute(namespace, (String)keyNames.get(i));
    }
    List parentValues = new ArrayList();

    // Every parent entry adds an equality test on its mapped column; the values are bound from
    // placeholder 2 in the same order.
    if (parentKey != null) {
      Iterator it = parentKey.iterator();
      while (it.hasNext()) {
        Attribute attrib = (Attribute)it.next();
        String attribName = attrib.getName();
        String attribValue = (String)attrib.getValue();

        String columnName = dataUtil.getColumnFromAttribute(namespace, attribName);

        String condition = " and " + columnName + " = ? ";

        where = where + condition;
        parentValues.add(attribValue);
      }
    }
    String sqlSelect = select + where;

    LOG.debug("[MetricsDBAgent].getKeysFromMetricsArchive " + sqlSelect);
    ResultSet rs = null;
    Connection db = null;
    PreparedStatement getKeys = null;
    try {
      db = MetricsDBManager.getArchiveDBConnection();
      getKeys = db.prepareStatement(sqlSelect);
      getKeys.setInt(1, reportId);
      for (int i = 0; i < parentValues.size(); i++) {
        getKeys.setString(i + 2, (String)parentValues.get(i));
      }
      rs = getKeys.executeQuery();
      Attribute key = null;
      // Each result row becomes one AttributeList holding every key name with its string value.
      while (rs.next()) {
        AttributeList keyList = new AttributeList();
        keys.add(keyList);
        for (int i = 0; i < keyNames.size(); i++) {
          String keyName = (String)keyNames.get(i);
          key = new Attribute(keyName, rs.getString(i + 1));
          keyList.add(key);
        }
      }
    }
    catch (SQLException e) {
      LOG.error("[agent].[MetricsDBAgent].getKeysFromMetricsArchive " + e.getMessage(), e);
      if (db != null) {
        MetricsDBManager.returnBadArchiveDBConnection(db);
        db = null;
        rs = null;
        getKeys = null;
      }
    }
    finally {
      if (rs != null)
        MetricsDBManager.closeResultSet(rs);
      if (getKeys != null)
        MetricsDBManager.closeStatement(getKeys);
      if (db != null)
        MetricsDBManager.returnArchiveDBConnection(db);
    }
    return keys;
  }

  /**
   * Returns the values of every mapped attribute of the namespace for the rows matching report id
   * and keys. Results of all matching rows are flattened into one list, so two matching rows of
   * three attributes give six entries with repeated names.
   */
  public static AttributeList getAttributesFromMetricsArchive(String namespace, AttributeList keys, int reportId)
  {
    AttributeList attributes = new AttributeList();

    MetricsDataUtil dataUtil = MetricsDataUtil.getInstance();
    List attributeNames = dataUtil.getAttributes(namespace);
    if ((attributeNames == null) || (attributeNames.size() == 0)) {
      return attributes;
    }
    String firstAttribute = (String)attributeNames.get(0);
    String table = dataUtil.getTableFromNameSpace(namespace);

    if (StringUtils.isEmptyIgnoreWhitespace(table)) {
      return attributes;
    }
    String select = "SELECT " + dataUtil.getColumnFromAttribute(namespace, firstAttribute);

    String where = " FROM " + table + " WHERE " + "report_id" + " = ? ";

    // Each key adds an "AND column = ? " test; where already ends in a space, so the clauses stay
    // separated.
    if ((keys != null) && (keys.size() != 0)) {
      Iterator it = keys.iterator();
      while (it.hasNext()) {
        Attribute attrib = (Attribute)it.next();
        String columnName = dataUtil.getColumnFromAttribute(namespace, attrib.getName());

        String columnValue = (String)attrib.getValue();

        String condition = "AND " + columnName + " = ? ";

        where = where + condition;
      }
    }
    // The select list is finished after the filter text, but the two strings are only joined
    // below, giving select list then FROM.
    for (int i = 1; i < attributeNames.size(); i++) {
      select = select + ", " + dataUtil.getColumnFromAttribute(namespace, (String)attributeNames.get(i));
    }
    select = select + where;

    LOG.debug("[MetricsDBAgent].getAttributesFromMetricsArchive " + select);
    ResultSet rs = null;
    Connection db = null;
    PreparedStatement getAttribs = null;
    try {
      db = MetricsDBManager.getArchiveDBConnection();
      getAttribs = db.prepareStatement(select);
      getAttribs.setInt(1, reportId);
      // Key values are bound from placeholder 2 in list order, the same order in which their
      // conditions were appended.
      if ((keys != null) && (keys.size() != 0))
      {
        for (int i = 0; i < keys.size(); i++) {
          Attribute key = (Attribute)keys.get(i);
          key.getName();
          String columnValue = (String)key.getValue();
          getAttribs.setString(i + 2, columnValue);
        }
      }
      rs = getAttribs.executeQuery();
      Attribute attribute = null;
      while (rs.next()) {
        for (int i = 0; i < attributeNames.size(); i++) {
          String attribName = (String)attributeNames.get(i);
          Object value = rs.getObject(i + 1);
          // Any Number becomes an Integer through intValue, so a decimal 2.7 is returned as 2.
          if ((value instanceof Number))
            value = new Integer(((Number)value).intValue());
          attribute = new Attribute(attribName, value);
          attributes.add(attribute);
        }
      }
    }
    catch (SQLException e) {
      LOG.error("[agent].[MetricsDBAgent].getAttributesFromMetricsArchive " + e.getMessage(), e);
      if (db != null) {
        MetricsDBManager.returnBadArchiveDBConnection(db);
        db = null;
        rs = null;
        getAttribs = null;
      }
    }
    finally {
      if (rs != null)
        MetricsDBManager.closeResultSet(rs);
      if (getAttribs != null)
        MetricsDBManager.closeStatement(getAttribs);
      if (db != null)
        MetricsDBManager.returnArchiveDBConnection(db);
    }
    return attributes;
  }

  /**
   * Stamps the current time as the last login of a non-blank login, updating the existing row or
   * inserting one when none matched.
   */
  public static void persistAuxiliaryUserInfo(String login)
  {
    if (StringUtils.isEmptyIgnoreWhitespace(login))
      return;

    java.sql.Timestamp timestamp = new java.sql.Timestamp(new Date().getTime());

    Connection db = null;
    PreparedStatement update = null;
    PreparedStatement insert = null;
    try {
      db = MetricsDBManager.getLogDBConnection();
      String sql = "UPDATE AuxiliaryUserInfo SET last_login = ? WHERE login = ?";

      update = db.prepareStatement(sql);
      update.setTimestamp(1, timestamp);
      update.setString(2, login);

      // An existing row ends the method after the update; finally closes it and returns the
      // connection.
      int updated = update.executeUpdate();

      if (updated != 0) {
        return;
      }

      // The insert runs only when no row matched; if it fails, the catch logs the error and the
      // login is not recorded.
      sql = "INSERT INTO AuxiliaryUserInfo (login, last_login) values (?, ?)";

      insert = db.prepareStatement(sql);
      insert.setString(1, login);
      insert.setTimestamp(2, timestamp);
      insert.executeUpdate();
    }
    catch (SQLException e)
    {
      LOG.error("[agent].[MetricsDBAgent].persistAuxiliaryUserInfo " + e.getMessage(), e);
      if (db != null)
      {
        MetricsDBManager.returnBadLogDBConnection(db);
        db = null;
        update = null;
        insert = null;
      }
    }
    finally
    {
      if (update != null)
        MetricsDBManager.closeStatement(update);
      if (insert != null)
        MetricsDBManager.closeStatement(insert);
      if (db != null)
        MetricsDBManager.returnLogDBConnection(db);
    }
  }

  /**
   * Counts logins stamped within the 24 hours before the call, 86,400,000 ms being 24 × 60 × 60 ×
   * 1000; a failed query returns -1.
   */
  public static int getUniqueUsers()
  {
    PreparedStatement statement = null;
    ResultSet rs = null;
    Connection conn = null;

    int count = -1;

    long current = System.currentTimeMillis();
    // Logins within the last 24 hours
    long start = current - 86400000L;

    // Both bounds come from the same clock reading, so the window is exactly one day long.
    java.sql.Timestamp startTime = new java.sql.Timestamp(start);
    java.sql.Timestamp endTime = new java.sql.Timestamp(current);
    try {
      conn = MetricsDBManager.getLogDBConnection();
      statement = conn.prepareStatement(SELECT_UNIQUE_USERS);
      statement.setTimestamp(1, startTime);
      statement.setTimestamp(2, endTime);
      rs = statement.executeQuery();
      while (rs.next()) {
        count = rs.getInt(1);
      }
      return count;
    } catch (SQLException e) {
      LOG.error("[MetricsDBAgent].getUniqueUsers failed", e);
      if (conn != null) {
        MetricsDBManager.returnBadLogDBConnection(conn);
        conn = null;
        rs = null;
        statement = null;
      }
      return count;
    }
    finally {
      if (rs != null)
        MetricsDBManager.closeResultSet(rs);
      if (statement != null)
        MetricsDBManager.closeStatement(statement);
      if (conn != null)
        MetricsDBManager.returnLogDBConnection(conn);
    }
  }

  /**
   * Sums the current report's numbervalue for one namespace and attribute over rows updated in the
   * last 60,000 ms. It returns -1 with no active report or on failure; when no row qualifies, SUM
   * is NULL and getInt reads it as 0.
   */
  public static int getConcurrentSum(String namespace, String attribute)
  {
    PreparedStatement statement = null;
    ResultSet rs = null;
    Connection conn = null;

    int count = -1;

    MetricsAgent agent = MetricsAgent.getInstance();
    if (agent.getReportId() == -1) {
      return -1;
    }
    Date curDate = new Date();
    // Only rows updated within the last minute
    java.sql.Timestamp timestamp = new java.sql.Timestamp(curDate.getTime() - 60000L);
    try {
      conn = MetricsDBManager.getLogDBConnection();
      statement = conn.prepareStatement(GET_CONCURRENT_SUM);
      // The report id is read again from the agent rather than from the check above.
      statement.setInt(1, agent.getReportId());
      statement.setString(2, namespace);
      statement.setTimestamp(3, timestamp);
      statement.setString(4, attribute);
      rs = statement.executeQuery();
      while (rs.next()) {
        count = rs.getInt(1);
      }
      return count;
    } catch (SQLException e) {
      LOG.error("[MetricsDBAgent].getConcurrentSum failed", e);
      if (conn != null) {
        MetricsDBManager.returnBadLogDBConnection(conn);
        conn = null;
        rs = null;
        statement = null;
      }
      return count;
    }
    finally
    {
      if (rs != null)
        MetricsDBManager.closeResultSet(rs);
      if (statement != null)
        MetricsDBManager.closeStatement(statement);
      if (conn != null)
        MetricsDBManager.returnLogDBConnection(conn);
    }
  }

  /**
   * Same sum as getConcurrentSum without the recency bound, so every row of the current report
   * counts; -1 with no active report or on failure.
   */
  public static int getSum(String namespace, String attribute)
  {
    PreparedStatement statement = null;
    ResultSet rs = null;
    Connection conn = null;

    int count = -1;

    MetricsAgent agent = MetricsAgent.getInstance();
    if (agent.getReportId() == -1) {
      return -1;
    }
    try {
      conn = MetricsDBManager.getLogDBConnection();
      statement = conn.prepareStatement(GET_SUM);
      statement.setInt(1, agent.getReportId());
      statement.setString(2, namespace);
      statement.setString(3, attribute);
      rs = statement.executeQuery();
      while (rs.next()) {
        count = rs.getInt(1);
      }
      return count;
    } catch (SQLException e) {
      LOG.error("[MetricsDBAgent].getSum failed", e);
      if (conn != null) {
        MetricsDBManager.returnBadLogDBConnection(conn);
        conn = null;
        rs = null;
        statement = null;
      }
      return count;
    }
    finally
    {
      if (rs != null)
        MetricsDBManager.closeResultSet(rs);
      if (statement != null)
        MetricsDBManager.closeStatement(statement);
      if (conn != null)
        MetricsDBManager.returnLogDBConnection(conn);
    }
  }

  /**
   * Reports whether a report id is marked "Submitted" in MetricsLock. The first call for an id
   * inserts a "Not Submitted" row, so later calls find it. Failures are rethrown as a new
   * SQLException carrying the message.
   */
  public static boolean isReportSubmitted(int reportId)
    throws SQLException
  {
    Connection db = null;
    String getStatus = "SELECT status from MetricsLock where reportid = ?";

    String addStatus = "INSERT into MetricsLock(reportid, status) values(?, ?)";

    PreparedStatement select = null;
    PreparedStatement insert = null;
    ResultSet rs = null;

    String status = "Not Submitted";
    try {
      db = MetricsDBManager.getLogDBConnection();
      select = db.prepareStatement(getStatus);
      // Only the status query is bounded to 60 seconds; the insert runs without a timeout.
      select.setQueryTimeout(60);
      select.setInt(1, reportId);
      rs = select.executeQuery();
      if (rs.next()) {
        status = rs.getString(1);
      }
      else {
        insert = db.prepareStatement(addStatus);
        insert.setInt(1, reportId);
        insert.setString(2, "Not Submitted");

        insert.executeUpdate();
        status = "Not Submitted";
      }
    } catch (SQLException e) {
      LOG.error("[agent].[MetricsDBAgent].isReportSubmitted " + e.getMessage(), e);
      if (db != null) {
        MetricsDBManager.returnBadLogDBConnection(db);
        db = null;
        insert = null;
        rs = null;
        select = null;
      }
      throw new SQLException(e.getMessage());
    }
    finally {
      if (insert != null)
        MetricsDBManager.closeStatement(insert);
      if (rs != null)
        MetricsDBManager.closeResultSet(rs);
      if (select != null)
        MetricsDBManager.closeStatement(select);
      if (db != null) {
        MetricsDBManager.returnLogDBConnection(db);
      }
    }
    // Any status other than exactly "Submitted", including NULL, gives false.
    return "Submitted".equals(status);
  }

  /**
   * Maps report ids to their intervals in ascending id order. The current report comes from the
   * agent; older ones come from the cluster archive table. With no active report the map is empty;
   * on failure it keeps what was collected.
   */
  public static Map getHistoricalReportIdsAndIntervals()
  {
    Map map = new TreeMap();

    MetricsAgent agent = MetricsAgent.getInstance();
    if (agent.getReportId() == -1) {
      return map;
    }
    // An archived row with the same id replaces this interval when the rows are read below.
    map.put(new Integer(agent.getReportId()), new Integer(agent.getReportInterval()));

    MetricsDataUtil dataUtil = MetricsDataUtil.getInstance();
    ResultSet rs = null;
    Connection db = null;
    PreparedStatement getReportIds = null;
    try
    {
      db = MetricsDBManager.getArchiveDBConnection();
      // Column and table names come from the cluster namespace mapping, so they cannot be bound as
      // parameters and are concatenated instead.
      String sqlSelect = "SELECT " + dataUtil.getColumnFromAttribute("com.ixrotia.metrics.cluster", "ReportId") + ", " + dataUtil.getColumnFromAttribute("com.ixrotia.metrics.cluster", "ReportInterval") + " FROM " + dataUtil.getTableFromNameSpace("com.ixrotia.metrics.cluster") + " order by 1 desc";

      LOG.debug("[MetricsDBAgent].getHistoricalReportIdsAndIntervals " + sqlSelect);

      getReportIds = db.prepareStatement(sqlSelect);
      // Sorting descending and capping at 60 rows keeps the newest archived ids; with current id
      // 105 and ids 1 to 104 archived, the map holds 45 to 105.
      getReportIds.setMaxRows(60);
      rs = getReportIds.executeQuery();
      while (rs.next())
      {
        Integer value = new Integer(rs.getInt(1));
        Integer interval = new Integer(rs.getInt(2));
        map.put(value, interval);
      }
    }
    catch (SQLException e) {
      LOG.error("[agent].[MetricsDBAgent].getHistoricalReportIdsAndIntervals " + e.getMessage(), e);
      if (db != null)
      {
        MetricsDBManager.returnBadArchiveDBConnection(db);
        db = null;
        rs = null;
        getReportIds = null;
      }
    }
    finally
    {
      if (rs != null)
        MetricsDBManager.closeResultSet(rs);
      if (getReportIds != null)
        MetricsDBManager.closeStatement(getReportIds);
      if (db != null)
        MetricsDBManager.returnArchiveDBConnection(db);
    }
    return map;
  }

  /**
   * Works on the server namespace of the current report only, and on failure logs the error and
   * leaves the rows in place.
   */
  public static void purgeServer()
  {
    PreparedStatement statement = null;
    // Removes the rows of servers that have not reported within the persistence interval
    String sql = "delete from MetricsLog where reportid = ?  and namespace = ? and key2value in  (SELECT distinct key2value from MetricsLog a WHERE  reportid = ? and namespace = ? and (select max(lastupdate)  from MetricsLog b WHERE  b.reportid = a.reportid and  b.namespace = a.namespace AND b.key1attribute = a.key1attribute and  b.key1value = a.key1value and  b.key2attribute = a.key2attribute and  b.key2value = a.key2value)  < ?)";

    Connection conn = null;

    MetricsAgent agent = MetricsAgent.getInstance();
    Date curDate = new Date();
    // The persistence interval is multiplied by 60,000 ms, so an interval of 5 moves the cutoff
    // 300,000 ms before now.
    java.sql.Timestamp timestamp = new java.sql.Timestamp(curDate.getTime() - 60000L * agent.getPersistenceInterval());

    int reportId = agent.getReportId();
    String namespace = "com.ixrotia.metrics.server";
    try {
      conn = MetricsDBManager.getLogDBConnection();
      statement = conn.prepareStatement(sql);
      statement.setInt(1, reportId);
      statement.setString(2, namespace);
      statement.setInt(3, reportId);
      statement.setString(4, namespace);
      statement.setTimestamp(5, timestamp);
      statement.executeUpdate();
    } catch (SQLException e) {
      LOG.error("[MetricsDBAgent].purgeServer failed", e);
      if (conn != null) {
        MetricsDBManager.returnBadLogDBConnection(conn);
        conn = null;
        statement = null;
      }
      return;
    }
    finally {
      if (statement != null)
        MetricsDBManager.closeStatement(statement);
      if (conn != null)
        MetricsDBManager.returnLogDBConnection(conn);
    }
  }

  /**
   * Prints the log SQL statements, then runs purgeServer and prints every id and interval; it
   * needs the connection manager and agent to be usable from a plain JVM.
   */
  public static void main(String[] args)
  {
    System.out.println("Update(Incremental): UPDATE MetricsLog set numbervalue=numbervalue + ?, lastupdate=? WHERE reportid = ? and namespace = ? and key1attribute=? and key1value = ?  and key2attribute=? and key2value = ?  and key3attribute=? and key3value = ? and attribute = ? ");

    System.out.println("Update(Overwritten): UPDATE MetricsLog set numbervalue=?, lastupdate=? WHERE reportid = ? and namespace = ? and key1attribute=? and key1value = ?  and key2attribute=? and key2value = ?  and key3attribute=? and key3value = ? and attribute = ? ");

    System.out.println("Update(String): UPDATE MetricsLog set charvalue=?, lastupdate=? WHERE reportid = ? and namespace = ? and key1attribute=? and key1value = ?  and key2attribute=? and key2value = ?  and key3attribute=? and key3value = ? and attribute = ? ");

    System.out.println("Insert: INSERT INTO MetricsLog (reportid, namespace, key1attribute, key1value, key2attribute,  key2value, key3attribute, key3value, lastupdate, attribute, numbervalue, charvalue, datevalue)  values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

    System.out.println("Select(Keys): SELECT distinct max(lastupdate), key1attribute, key1value, key2attribute, key2value, key3attribute, key3value from MetricsLog WHERE reportid=? and namespace = ? GROUP BY key1attribute, key1value, key2attribute, key2value, key3attribute, key3value");

    System.out.println("Select(Attribute): SELECT attribute, charvalue, datevalue, numbervalue from MetricsLog WHERE reportid=? and namespace = ? and key1attribute=? and key1value in (?, '*') and key2attribute=? and key2value in (?, '*') and key3attribute=? and key3value in (?, '*') ORDER BY 1");

    System.out.println("Is Historical(Log): SELECT count(*) from MetricsLog WHERE reportid = ?");

    System.out.println("Is Historical(Archive): " + IS_HISTORICAL_ARCHIVE);

    // Runs against the live log store and deletes stale server rows of the current report.
    purgeServer();
    Map map = getHistoricalReportIdsAndIntervals();
    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      Object key = it.next();
      System.out.println("\tid: " + key + "\tinterval: " + map.get(key));
    }
  }
}
