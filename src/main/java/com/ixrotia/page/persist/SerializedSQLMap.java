/*
 * Stores objects in one relational table, with each row keyed by the columns of the object's ID
 * hash and the whole object serialized into a binary "object" column. Each operation takes a
 * pooled connection and builds SQL text from the ID hash's keys with "?" placeholders. It then
 * binds the hash's values in the same key enumeration order, so the query builders and bindValues
 * must walk the same unchanged Hashtable. load checks a shared MappableCache before the database,
 * and create, update and delete refresh or evict cache entries.
 */
package com.ixrotia.page.persist;

import com.ixrotia.common.SerializationUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** <p>PersistenceMap implementation which uses a relational database to store
 *  Mappable objects, but serializes them to a byte array and stores that in the
 *  object field.  It uses JDBC to write to any JDBC-compliant database.</p>
 *  
 */

public class SerializedSQLMap implements PersistenceMap {

    private static final LogWrapper LOG = new LogWrapper(SerializedSQLMap.class, "com.ixrotia.page.persist");
	
	/**
	 * Filled lazily on the first getConnection call and then kept for the life of this instance.
	 */
	protected ConnectionPool pool;
	/**
	 * Used with the ID hash as the lookup key when load checks the cache.
	 */
	Class clazz;
	/**
	 * Concatenated directly into every SQL statement built here.
	 */
	String table;
	
	/** Creates a SerializedSQLMap.
	 *  @param clazz the class of the Mappable objects kept in the map.
	 *  @param table the name of the table to use for persistence.
	 */
	public SerializedSQLMap (Class clazz, String table) {
		this.clazz = clazz;
		this.table = table;
	}
	
	
	/**
	 * Inserts one row holding the ID columns plus the serialized object. ID values bind from index
	 * 1, and the blob binds at the index bindValues returns; with a two-key ID that is 1 and 2 for
	 * the keys and 3 for the object. A null object is ignored, but an empty ID hash throws. The
	 * object is cached only after the insert succeeds.
	 */
	public synchronized void create (Mappable o) throws MapException {
		if (null == o) return;
		Hashtable id = o.getIDHash();
		if (null == id || id.size() < 1) throw new MapException ("Cannot create Mappable object with empty id");
		
		Connection con = null;
		
		try {
			con = getConnection();
			if (null == con) throw new MapException ("Cannot get database connection");
			PreparedStatement s = con.prepareStatement(buildCreateQuery(id));
			try {
			int objectIndex = bindValues(s, id, 1);
			// This check runs after the statement is prepared, so the inner finally still closes
			// the statement when it throws.
			if (!(o instanceof Serializable)) throw new MapException ("Can't store non-Serializable object");
			byte data[] = SerializationUtils.getSerializedObjectData(o);
			// A null or zero-length serialization is stored as SQL NULL rather than as an empty
			// stream.
			if ( data!=null && data.length!=0 )
			{
                s.setBinaryStream(objectIndex, new java.io.ByteArrayInputStream(data), data.length);
			}
			else
			{
			    s.setNull( objectIndex, Types.LONGVARBINARY );
			}
			int rows = s.executeUpdate();
			LOG.debug("SerializedSQLMap.create: created " + rows + " objects");
			} finally {
				s.close();
			}
			
			MappableCache.getInstance().put(o);
			
		} catch (SQLException e) {
			// Nulling con after handing it back as bad keeps the outer finally from returning it
			// to the pool a second time.
			returnBadConnection(con);
			con = null;
			LOG.error("SerializedSQLMap.create: "+e.getMessage());
			throw new MapException("Creating: "+e.getMessage());
		} finally {
			returnConnection(con);
		}
	}
	
	
	/**
	 * Goes through load, so a cached object counts as existing without a database query.
	 */
	public synchronized boolean exists (Hashtable id) throws MapException {
		return null != load(id);
	}
	
	
	/**
	 * A null or empty ID returns null. A cache hit is returned without touching the database, and
	 * a miss falls through to dbLoad.
	 */
	public synchronized Mappable load (Hashtable id) throws MapException {
		if (null == id || id.size() < 1) return null;
		MappableCache cache = MappableCache.getInstance();
		Object o = cache.get(clazz, id);
		if (null != o && o instanceof Mappable) {
			return (Mappable)o;
		}
		return dbLoad(id);
	}
	

	/**
	 * Reads only the first matching row and ignores any others. A value that deserializes to a
	 * Mappable is put into the cache through the two-argument put. Any other non-null value is
	 * logged and null is returned.
	 */
	public synchronized Mappable dbLoad (Hashtable id) throws MapException {
		if (null == id || id.size() < 1) return null;
		Object o = null;
		Connection con = null;
		
		try {
			con = getConnection();
			if (null != con) {
				PreparedStatement s = con.prepareStatement(buildLoadQuery(id));
				bindValues(s, id, 1);
				ResultSet rs = s.executeQuery();
				if (rs.next()) {
					o = SerializationUtils.getObjectFromData(rs.getBytes(1));
				}
				s.close();
			}
		} catch (SQLException e) {
			returnBadConnection(con);
			con = null;
			LOG.error("SerializedSQLMap.load: "+e);
			throw new MapException ("Loading: "+e.getMessage());
		} finally {
			returnConnection(con);
		}
		
		
		if (o instanceof Mappable) {
			Mappable m = (Mappable)o;
			MappableCache.getInstance().put(m, false);
			return m;
		}
		if (null != o) {
			LOG.warning("SerializedSQLMap.load: retrieved non-Mappable object: "+o);
		}
		
		return null;
	}
	

	/**
	 * Skips the cache in both directions. Rows whose bytes do not deserialize to a Mappable are
	 * dropped. No matches returns null, not an empty array. A null ID yields no where clause and
	 * selects every row.
	 */
	public synchronized Mappable[] loadMany (Hashtable id) throws MapException {
		Vector objects = new Vector();
		Connection con = null;
		
		try {
			con = getConnection();
			if (null != con) {
				PreparedStatement s = con.prepareStatement(buildLoadQuery(id));
				bindValues(s, id, 1);
				ResultSet rs = s.executeQuery();
				Object o;
				while (rs.next()) {
					o = SerializationUtils.getObjectFromData(rs.getBytes(1));
					if (null != o && o instanceof Mappable) {
						objects.addElement(o);
					}
				}
				s.close();
			}
		} catch (SQLException e) {
			returnBadConnection(con);
			con = null;
			LOG.error("SerializedSQLMap.loadMany: "+e);
			throw new MapException ("Loading many: "+e.getMessage());
		} finally {
			returnConnection(con);
		}
		if (objects.size() < 1) return null;

		Mappable occurrences[] = new Mappable[objects.size()];
		objects.copyInto(occurrences);
		return occurrences;
	}

    
    /**
     * Selects the named columns, optionally filtered by the ID hash. Each row becomes a Hashtable
     * from column name to a typed value.
     */
    public Hashtable[] loadManyIDs (Hashtable id, String[] colNames) throws MapException {
		Vector objects = new Vector();
		Connection con = null;
		
		try {
			con = getConnection();
			if (null != con) {
				PreparedStatement s = con.prepareStatement(buildLoadIDQuery(id, colNames));
				bindValues(s, id, 1);
				ResultSet rs = s.executeQuery();
				
				while (rs.next()) {
					ResultSetMetaData md = rs.getMetaData();
					int idx = md.getColumnCount();
					int colType = 0;
					Hashtable fullID = new Hashtable();
					String curr = null;
					// Columns are walked from last to first. The order has no effect because each
					// value is stored under its column name.
					while (idx > 0) {
						curr = md.getColumnName(idx);
						colType = md.getColumnType(idx);
						// add typed functionality
						switch (colType) {
							// strings
							case Types.CHAR:
							case Types.LONGVARCHAR:
							case Types.VARCHAR:
								fullID.put(curr, rs.getString(idx));
								break;
							// ints
							case Types.BIGINT:
								long lv = rs.getLong(idx);
								// BIGINT values that fit in an int are stored as Integer so they
								// match INTEGER columns. For example, 42L becomes Integer 42,
								// while 5000000000L stays a Long.
								fullID.put(curr, (lv == (int)lv) ? (Object)new Integer((int)lv) : new Long(lv));
								break;
							case Types.SMALLINT:
							case Types.INTEGER:
								fullID.put(curr, new Integer(rs.getInt(idx)));
								break;
							// default
							default:
								LOG.error("SerializedSQLMap.loadManyIDs: unknown column type: " + colType + " on " + curr);
								break;
						}
						
						--idx;
					}
					
					if (!fullID.isEmpty()) objects.addElement(fullID);
				}
				
				s.close();
			}
		} catch (SQLException e) {
			returnBadConnection(con);
			con = null;
			LOG.error("SerializedSQLMap.loadManyIDs: "+e);
			throw new MapException ("Loading many IDs: "+e.getMessage());
		} finally {
			returnConnection(con);
		}
		
		if (objects.size() < 1) return null;

		Hashtable h[] = new Hashtable[objects.size()];
		objects.copyInto(h);
		return h;
	}

	
	/**
	 * The blob takes index 1 for "set object = ?", so ID values bind from 2. A null object or
	 * empty ID returns silently. On success the cache is refreshed. On SQL failure the cached copy
	 * is evicted so the cache does not hold a state the database rejected.
	 */
	public synchronized void update (Mappable o) throws MapException {
		if (null == o) return;
		Hashtable id = o.getIDHash();
		if (null == id || id.size() < 1) return;
		
		Connection con = null;
		
		try {
			con = getConnection();
			if (null != con) {
				PreparedStatement s = con.prepareStatement(buildUpdateQuery(id));
				try {
				bindValues(s, id, 2);
				if (!(o instanceof Serializable)) throw new MapException ("Can't update non-Serializable object");
				byte data[] = SerializationUtils.getSerializedObjectData(o);
                if (data!=null && data.length!=0)
                {
				    s.setBinaryStream(1, new java.io.ByteArrayInputStream(data), data.length);
                }
                else
                {
                    s.setNull( 1, Types.LONGVARBINARY );
                }
				int rows = s.executeUpdate();
				LOG.debug("SerializedSQLMap.update: updated " + rows + " objects");
				} finally {
					s.close();
				}
				MappableCache.getInstance().put(o);
			}
		} catch (SQLException e) {
			returnBadConnection(con);
			con = null;
			LOG.error("SerializedSQLMap.update: "+e);
			MappableCache.getInstance().remove(o);
			throw new MapException("Updating: "+e.getMessage());
		} finally {
			returnConnection(con);
		}
	}
	
	
	public synchronized void delete (Mappable o) throws MapException {
		if (null == o) return;
		Hashtable id = o.getIDHash();
		if (null == id || id.size() < 1) {
			LOG.debug("SerializedSQLMap.delete: bum id hash");
			return;
		}
		
		// The cache entry is evicted in the finally block whether or not the database delete
		// throws.
		try {
			dbDelete(id);
		} catch (MapException e) {
			throw e;
		} finally {
			MappableCache.getInstance().remove(o);
		}
	}
	
	
	/**
	 * Deletes every row matching the ID hash and leaves the cache alone. A null ID builds no where
	 * clause and so deletes every row in the table.
	 */
	public void dbDelete (Hashtable id) throws MapException {
		Connection con = null;
		
		try {
			con = getConnection();
			if (null != con) {
				PreparedStatement s = con.prepareStatement(buildDeleteQuery(id));
				try {
				bindValues(s, id, 1);
				int rows = s.executeUpdate();
				LOG.debug("SerializedSQLMap.dbDelete: deleted " + rows + " objects");
				} finally {
					s.close();
				}
			}
		} catch (SQLException e) {
			returnBadConnection(con);
			con = null;
			LOG.error("SerializedSQLMap.dbDelete: "+e);
			throw new MapException("Deleting: "+e.getMessage());
		} finally {
			returnConnection(con);
		}
	}

	
	/**
	 * Inserts under the new ID first, then deletes the old rows. If create throws, the old row
	 * stays. If the delete throws, both rows remain. The cache entry for the old ID is not removed
	 * here.
	 */
	public synchronized void rename (Mappable o, Hashtable oldID) throws MapException {
		create (o);
		dbDelete (oldID);
	}


	/**
	 * Column order follows id.keys(), the same order bindValues uses, so placeholders line up. For
	 * keys a and b this gives "insert into T (a,b,object) values (?,?,?)".
	 */
	String buildCreateQuery (Hashtable id) throws MapException {
		StringBuffer sb = new StringBuffer("insert into ");
		sb.append(table);
		
		String cols[] = new String[id.size()];
		String vals[] = new String[id.size()];
		
		int idx = 0;
		Enumeration e = id.keys();
		while (e.hasMoreElements()) {
			cols[idx] = (String)e.nextElement();
			vals[idx] = "?";
			idx++;
		}
		
		sb.append(" (");
		boolean first = true;
		for (int i = 0; i < cols.length; i++) {
			if (!first) sb.append (",");
			else first = false;
			sb.append (cols[i]);
		}
		sb.append(",object");
		sb.append (") values (");
		
		first = true;
		for (int i = 0; i < cols.length; i++) {
			if (!first) sb.append (",");
			else first = false;
			sb.append (vals[i]);
		}
		sb.append (",?)");
		
		String sql = sb.toString();
		LOG.debug("SerializedSQLMap.create sql: \""+sql+"\"");
		return sql;
	}
	
	
	String buildLoadQuery (Hashtable id) {
		StringBuffer sb = new StringBuffer ("select object from ");
		sb.append (table);
		sb.append (buildWhereClause(id));
		
		String sql = sb.toString();
		LOG.debug("SerializedSQLMap.load sql: \""+sql+"\"");
		return sql;
	}
	

	/**
	 * Null colNames returns null instead of SQL. A null ID omits the where clause.
	 */
	String buildLoadIDQuery (Hashtable id, String colNames[]) {
		if (null == colNames) return null;
		StringBuffer sb = new StringBuffer ("select ");
		for (int i = 0; i < colNames.length; i++) {
			sb.append (colNames[i]);
			if (i != (colNames.length - 1))
				sb.append(",");
		}
		sb.append (" from ");
		sb.append (table);
		if (null != id)
			sb.append (buildWhereClause(id));

		String sql = sb.toString();
		LOG.debug("SerializedSQLMap.loadID sql: \""+sql+"\"");
		return sql;
	}

	
	/**
	 * For keys a and b this builds "update T set object = ?  where a = ? and b = ?".
	 */
	String buildUpdateQuery (Hashtable id) {
		StringBuffer sb = new StringBuffer("update ");
		sb.append (table);
		
		String cols[] = new String[id.size()];
		String vals[] = new String[id.size()];
		
		int idx = 0;
		Enumeration e = id.keys();
		while (e.hasMoreElements()) {
			cols[idx] = (String)e.nextElement();
			vals[idx] = escapeValue(id.get(cols[idx]));
			idx++;
		}
			
		sb.append (" set object = ? ");
			
			
		sb.append (buildWhereClause(id));
		
		String sql = sb.toString();
		LOG.debug("SerializedSQLMap.update sql: \""+sql+"\"");
		return sql;
	}
	
	
	String buildDeleteQuery (Hashtable id) {
		StringBuffer sb = new StringBuffer("delete from ");
		sb.append (table);
		sb.append (buildWhereClause(id));
		
		String sql = sb.toString();
		LOG.debug("SerializedSQLMap.delete sql: \""+sql+"\"");
		return sql;
	}

	
	/**
	 * Joins each key as "key = ?" with " and ", so keys a and b give " where a = ? and b = ?". A
	 * null hash gives an empty string.
	 */
	String buildWhereClause (Hashtable id) {
		if (null == id) return "";
		StringBuffer sb = new StringBuffer(" where ");
		boolean firstRun = true;
		Enumeration e = id.keys();
		while (e.hasMoreElements()) {
			if (!firstRun) sb.append (" and ");
				else firstRun = false;
			String key = (String)e.nextElement();
			sb.append (key);
			sb.append (" = ?");
		}
		return sb.toString();
	}
	
	
	/**
	 * Binds values in id.keys() order starting at index and returns the next free index. Strings
	 * and Characters go through setString, and everything else through setObject.
	 */
	private int bindValues (PreparedStatement s, Hashtable id, int index) throws SQLException {
		if (null == id) return index;
		Enumeration e = id.keys();
		while (e.hasMoreElements()) {
			Object v = id.get(e.nextElement());
			if (v instanceof String || v instanceof Character) s.setString(index++, v.toString());
				else s.setObject(index++, v);
		}
		return index;
	}
	
	
	/**
	 * Wraps strings and characters in single quotes and doubles any embedded quote, so O'Neil
	 * becomes 'O''Neil'. Other values use toString unquoted.
	 */
	String escapeValue (Object o) {
		if (o instanceof String || o instanceof Character) {
			StringBuffer sb = new StringBuffer("'");
			StringTokenizer st = new StringTokenizer(o.toString(), "'", true);
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				if ("'".equals(s)) sb.append("''");
					else sb.append(s);
			}
			sb.append("'");
			return sb.toString();
		}
		return o.toString();
	}
	
		
	/**
	 * The pool is picked once from the page.connectionpool property, and an empty value or
	 * "default" means the default pool. A timeout or SQL error is thrown as an SQLException, which
	 * every operation reports as a MapException.
	 */
	protected Connection getConnection() throws SQLException {
		if (pool == null) {
            String systemProperty = System.getProperty("page.connectionpool", "default");
            if ((systemProperty.equalsIgnoreCase("default")) || (systemProperty.length() == 0))
                pool = ConnectionPoolManager.getDefaultPool();
            else
                pool = ConnectionPoolManager.getPool(systemProperty);
		}
		Connection c = null;
		try {
			// Timeout and SQL errors from the pool are only logged here. The SQLException thrown
			// below carries a generic message, not the original cause.
			c = pool.getConnection();
		} catch (TimeoutException e) {
			LOG.error("SQLMap: system too busy: "+e);
		} catch (SQLException e) {
			LOG.error("SQLMap: getting connection: "+e);
		}
		if (null == c) throw new SQLException("Cannot get database connection");
		return c;
	}
	
	
	/**
	 * Accepts null so finally blocks can call it after the error path has already returned a bad
	 * connection and nulled the variable.
	 */
	protected void returnConnection (Connection c) {
		if (null != c) pool.returnConnection(c);
	}
	
	
	/**
	 * Accepts null because getConnection may have thrown before any connection was assigned.
	 */
	protected void returnBadConnection (Connection c) {
		if (c != null)
			pool.returnBadConnection (c);
	}

}
