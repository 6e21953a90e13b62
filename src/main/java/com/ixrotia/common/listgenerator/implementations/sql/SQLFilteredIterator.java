/*
 * Iterates over rows from an SQL-backed list source and yields, for each row, the object its UID
 * column resolves to. A constructor builds the source and runs its query at once, so the iterator
 * is ready for reading when construction ends. The filters go to both the superclass and the SQL
 * source, and the UID-based ones are also kept in an array that next0 checks against each row's
 * UID. Lookup uses the given UID manager, or the global registry when none was given.
 */
package com.ixrotia.common.listgenerator.implementations.sql;

import com.ixrotia.common.listgenerator.filter.AbstractFilteredIterator;
import com.ixrotia.common.listgenerator.filter.AbstractUIDFilter;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.log.LogWrapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class SQLFilteredIterator extends AbstractFilteredIterator {

  private SQLFilteredListSource sqlList;
  private String uidField;
  private UniquelyIdentifiableManager uidManager;
  private AbstractUIDFilter[] uidFilters;
  /**
   * The class object is loaded by name once and cached in the static field, so later reads reuse
   * it.
   */
  private static final LogWrapper LOG = new LogWrapper((SQLFilteredIterator.sqlFilteredIteratorClass == null ? (SQLFilteredIterator.sqlFilteredIteratorClass = loadClass("com.ixrotia.common.listgenerator.implementations.sql.SQLFilteredIterator")) : SQLFilteredIterator.sqlFilteredIteratorClass), "com.ixrotia.common.listgenerator.implementations.sql");

  /**
   * SQL failures while building or querying the source are logged and rethrown as
   * IllegalStateException, so a caller never gets a half-built iterator.
   */
  public SQLFilteredIterator(UniquelyIdentifiableManager uidManager, ConnectionPool pool, String table, String uidField, Collection sortingSpecifications, Collection filters, int pageSize) {
    super(filters);
    extractUIDFilters(filters);
    this.uidManager = uidManager;
    this.uidField = uidField;
    try {
      this.sqlList = new SQLFilteredListSource(pool, table, uidField, sortingSpecifications, filters, pageSize);
      this.sqlList.executeQuery();
    }
    catch (SQLException sqle) {
      LOG.error("[List Generator] SQLFilteredIterator.SQLFilteredIterator() SQLException caught while creating SQLFilteredListSource", sqle);
      throw new IllegalStateException("SQLException caught while creating SQLFilteredListSource", sqle);
    }
  }

  /**
   * Leaves uidManager null, which makes getObject fall back to the UIDRegistry singleton.
   */
  public SQLFilteredIterator(ConnectionPool pool, String table, String uidField, Collection sortingSpecifications, Collection filters, int pageSize) {
    super(filters);
    extractUIDFilters(filters);
    this.uidField = uidField;
    try {
      this.sqlList = new SQLFilteredListSource(pool, table, uidField, sortingSpecifications, filters, pageSize);
      this.sqlList.executeQuery();
    }
    catch (SQLException sqle) {
      LOG.error("[List Generator] SQLFilteredIterator.SQLFilteredIterator() SQLException caught while creating SQLFilteredListSource", sqle);
      throw new IllegalStateException("SQLException caught while creating SQLFilteredListSource", sqle);
    }
  }

  /**
   * Wraps one sort field in a one-element list so the single-field constructors can delegate to
   * the collection-based ones.
   */
  private static Collection fieldToCollection(String fieldName, boolean ascending, int type) {
    ArrayList al = new ArrayList();
    al.add(new SQLSortSpecification(fieldName, ascending, type));
    return al;
  }

  public SQLFilteredIterator(UniquelyIdentifiableManager uidManager, ConnectionPool pool, String table, String uidField, String sortingField, boolean ascending, int type, Collection filters, int pageSize) {
    this(uidManager, pool, table, uidField, fieldToCollection(sortingField, ascending, type), filters, pageSize);
  }

  public SQLFilteredIterator(ConnectionPool pool, String table, String uidField, String sortingField, boolean ascending, int type, Collection filters, int pageSize) {
    this(pool, table, uidField, fieldToCollection(sortingField, ascending, type), filters, pageSize);
  }

  /**
   * Advances past rows until one passes all UID filters and resolves to an object, returning null
   * once rows run out.
   */
  protected Object next0() {
    Object o = null;
    String uid = null;

    try {
      while ((o == null) && sqlList.next()) {
        boolean add = true;
        uid = sqlList.getString(uidField);
        // The loop stops at the first rejecting filter, and with no UID filters every row is
        // accepted.
        for (int i = 0; (add && (i < uidFilters.length)); i++) {
          if (!uidFilters[i].acceptByUID(uid)) {
            add = false;
          }
        }

        if (add) {
          try {
            o = getObject(uid);
          }
          catch (UIDException uide) {
            // A UID that does not resolve is logged and skipped, and the while loop moves on to
            // the next row instead of ending the iteration.
            LOG.error(new StringBuffer().append("[SQLfilteredIterator].[next0] Object not found in UID system (UID=").append(sqlList.getString(uidField)).append(").").toString(), uide);
          }
        }
      }
    }
    catch (SQLException sqle) {
      LOG.error("[SQLFilteredIterator].[next0] Unexpected SQL Error during SQLFilteredIterator reading.", sqle);
      // An SQL error gives the same null as running out of rows, so the caller cannot tell the two
      // apart.
      return null;
    }

    return o;
  }

  private Object getObject(String uid) throws UIDException {
    if (uidManager != null) {
      return uidManager.getObjectFromUID(uid);
    }
    else {
      return UIDRegistry.getInstance().getObjectFromUID(uid);
    }
  }

  /**
   * Works on a copy, so removing entries leaves the caller's collection unchanged, and a null
   * collection throws from the ArrayList constructor.
   */
  private void extractUIDFilters(Collection normalFilters) {
    ArrayList<Object> extractedFilters = new ArrayList<Object>(normalFilters);
    Iterator it = extractedFilters.iterator();
    Object o = null;

    while (it.hasNext()) {
      o = it.next();
      if (!(o instanceof AbstractUIDFilter))
        it.remove();
    }

    uidFilters = new AbstractUIDFilter[extractedFilters.size()];
    // With no UID filters this yields an empty array, which next0 treats as accepting every row.
    uidFilters = extractedFilters.toArray(uidFilters);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage()); } }

  static Class sqlFilteredIteratorClass;
}
