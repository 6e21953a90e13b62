package com.ixrotia.jdbc.internal.wrapper.oracle;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Table;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BinaryLocatorStore {
	
	private Map locatorMap = Collections.synchronizedMap(new HashMap());
	private Map tableMap = Collections.synchronizedMap(new HashMap());
	private Set tableExcludeSet = Collections.synchronizedSet(new HashSet());

	public BinaryLocatorStore(Set tableExcludeSet)
	{
		// The caller's set replaces the synchronized default. getBinaryTable adds names to it
		// later, so the caller's set is modified.
		this.tableExcludeSet = tableExcludeSet;
		
		Iterator iterator = tableExcludeSet.iterator();
		while (iterator.hasNext())
		{
			System.out.println("Excluded table : " + (String)iterator.next());
		}
		
	}
	public BinaryLocatorSQL getBinaryLocatorSQL(String key) {
		return (BinaryLocatorSQL) locatorMap.get(key);
	}
	
	public void setBinaryLocatorSQL(String key, BinaryLocatorSQL value) {
		locatorMap.put(key, value);
	}

	public Table getBinaryTable(Connection conn, String tableName)
	{

		if ( tableName == null) {
			return null;
		}
		// Lookups are upper-cased, so the exclude set and the cache both hold upper-case names.
		tableName = tableName.toUpperCase();
		if (tableExcludeSet.contains(tableName))
		{
			return null;
		}
		
		Table table = (Table)tableMap.get(tableName);
		
		if (table == null)
		{
			boolean success = false;
			try
			{
				SQLConnection sqlConn=SQLConnectionManager.getSQLConnection(conn);
				
				// Only the metadata lookup is trimmed. The cache and exclude keys keep any
				// surrounding spaces.
				table = sqlConn.getTable(tableName.trim());
				if (table != null )
				{
					// the table qualifies only if it has at least one BLOB or CLOB column
					Column[] columns = table.getColumns();
					int noOfColumns = columns.length;
					for (int index = 0; index < noOfColumns; index++)
					{
						ColumnType type = columns[index].getType();
						if (type.getID() == java.sql.Types.BLOB || type.getID() == java.sql.Types.CLOB){
							success = true;
							break;
						}
					}

				}
			} catch (SQLException e)
			{
				// an error is not cached, so the table is looked up again on the next call
				System.out.println("Could not read table " + tableName + " : " + e);
				return null;
			}
			// A missing table or a table without a BLOB or CLOB column puts the
			// name on the exclude list for good. The table is never retried.
			if (success){
				//add to tableMap
				tableMap.put(tableName, table);
			}
			else {
				//add the table to the exclude list so that we do not retry this
				tableExcludeSet.add(tableName);
			}
		
		}
		return table;
	}
	
}
