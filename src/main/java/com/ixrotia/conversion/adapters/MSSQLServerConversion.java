/*
 * Issues SQL Server ALTER TABLE statements that resize varchar columns and make nullable columns
 * NOT NULL. SQL errors are logged and their messages added to the inherited exceptions list, so a
 * failed step does not stop the caller. Date columns are handled in two steps: NULL rows are first
 * filled with a given timestamp, then the column is altered to Datetime NOT NULL. The change to
 * DocumentContents.document_id is wrapped in three steps: drop every index on that column, run the
 * generic conversion, then recreate the dropped indexes. Methods that use the inherited ps field
 * close it in finally.
 */
package com.ixrotia.conversion.adapters;

import com.ixrotia.conversion.UpgradeUtils;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.Table;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;

public class MSSQLServerConversion extends GenericConversion {

/**
 * Caches the class object for LOG; it is filled the first time LOG is initialized.
 */
static Class mssqlServerConversionClass;

	/**
	 * The conditional assigns the cache only when it is still null, and then passes that class to
	 * the logger.
	 */
	private static final LogWrapper LOG = new LogWrapper(mssqlServerConversionClass == null ? (mssqlServerConversionClass = loadClass("com.ixrotia.conversion.adapters.MSSQLServerConversion")) : mssqlServerConversionClass,"com.ixrotia.conversion.adapters");

	public MSSQLServerConversion(Connection conn) {
		super(conn);
	}

	/**
	 * Builds the statement by plain concatenation, e.g. ("T", "C", 255) gives "ALTER TABLE T ALTER
	 * COLUMN C VARCHAR( 255 )".
	 */
	protected void modify_Varchar_ColumnSize(String tableName, String columnName,
			int columnLength) {

		LOG.info("[MSSQLServerConversion].modify_Varchar_ColumnSize: " + tableName + ": " + columnName + " starting");
		
		String sql = "ALTER TABLE " + tableName + " ALTER COLUMN " + columnName + " VARCHAR( " + columnLength + " )";

		try {
			ps = conn.prepareStatement(sql);
			
			ps.execute();
			LOG.info("[MSSQLServerConversion].modify_Varchar_ColumnSize: " + tableName + ": " + columnName + " done");
		} catch (SQLException e) {
			LOG.error( e );
			exceptions.add(e.getMessage());
			return;
		} finally {
			closeStatement( ps );
		}

	}

	

	/**
	 * SQL Server's ALTER COLUMN must restate the data type, so the type and size are read from the
	 * table metadata on conn2 and repeated.
	 */
	protected void makeColumnNotNullable(String tableName, String columnName, Connection conn2) {
		
		LOG.info("[MSSQLServerConversion].makeColumnNotNullable: " + tableName+": " + columnName+" starting");
		String sql = "";
		
		try {
			Table table = getTable(tableName, conn2);
			Column column = table.getColumn(columnName);
			
			// Sized string types get "(size)" after the type name, e.g. size 50 ends with "(50)
			// NOT NULL"; every other type gets the bare type name.
			if (column.getType().isStringType() && column.getType().needSize()) {
				sql = "ALTER TABLE " + tableName + " ALTER COLUMN " + columnName + " " + column.getType().getSQLName() + " (" + column.getSize() +") NOT NULL"; 
			} else {
				sql = "ALTER TABLE " + tableName + " ALTER COLUMN " + columnName + " " + column.getType().getSQLName() + " NOT NULL"; 
				
			}
			
			ps = conn2.prepareStatement(sql);
			ps.execute();
			LOG.info("[MSSQLServerConversion].makeColumnNotNullable: " + tableName+": " + columnName+" done");
		} catch (SQLException e) {
			LOG.error( e );
			exceptions.add(e.getMessage());
			return;
		} finally {
			closeStatement( ps );
		}
	}

	
		
	protected void modify_Null_to_NotNull_Date_Column(String tableName, String columnName, long time) {
		
		// If the column is already NOT NULL, both the update and the alter are skipped.
		if (columnIsNotNullable(tableName, columnName, conn)) {
			return;
		}
		
		LOG.info("[MSSQLServerConversion].modify_Null_to_NotNull_Date_Column: "+ tableName+": " + columnName + " starting");
		// Only NULL rows are overwritten; SQL Server refuses to make a column NOT NULL while NULLs
		// remain in it.
		String updateSQL = "UPDATE " + tableName + " SET " + columnName + " = ? where " + columnName + " IS NULL";
		try {
			ps = conn.prepareStatement(updateSQL);
			// The time is in milliseconds since the epoch, so 0 fills the rows with the epoch
			// instant.
			ps.setTimestamp(1, new Timestamp(time));
			ps.executeUpdate();
			LOG.info("[MSSQLServerConversion].modify_Null_to_NotNull_Date_Column: "+ tableName+": " + columnName + " done");
			
		} catch (SQLException e) {
			LOG.error(e);
			exceptions.add(e.getMessage());
		} finally {
			closeStatement( ps );
		}

		// Runs whether or not the update succeeded; each failure is recorded separately in
		// exceptions.
		makeDateColumnNotNullable(tableName, columnName);
		
		
		
	}

	
	protected void makeDateColumnNotNullable(String tableName, String columnName) {
		
		LOG.info("[MSSQLServerConversion].makeDateColumnNotNullable: "+tableName+": "+columnName+" starting");
		
		// The type is fixed as Datetime rather than read from metadata.
		String sql = "ALTER TABLE " + tableName + " ALTER COLUMN " + columnName + " Datetime NOT NULL";
		try {
			ps = conn.prepareStatement(sql);
			ps.execute();
			LOG.info("[MSSQLServerConversion].makeDateColumnNotNullable: "+tableName+": "+columnName+" done");
		} catch (SQLException e) {
			LOG.error( e );
			exceptions.add(e.getMessage());
			return;
		} finally {
			closeStatement( ps );
		}
	}
	
	
	
	/**
	 * Uses a separate "metastore" connection to drop the indexes and recreate them around the
	 * superclass change, and closes that connection in finally.
	 */
	protected void modify_DocumentContents_Document_ID() {
		
		SQLConnection sqlConn = null;
		Table table = null;
		Index[] indexes = null;
		HashSet droppedIndexes = new HashSet();
		Connection dbConnection = null;
		
		try {
			dbConnection = UpgradeUtils.getSpecificConnection("metastore");
			sqlConn = SQLConnectionManager.getSQLConnection(dbConnection);
			table = sqlConn.getTable("DocumentContents");
			
			if (table != null) {
				// The same Table object is later asked for each dropped index's definition, so it
				// is read before any drop.
				indexes = table.getIndexes();
			}
			
			if (indexes != null && table != null) {
				for (int i = 0; i < indexes.length; i++) {
					String[] columnNames = indexes[i].getColumnNames();
					for (int j = 0; j < columnNames.length; j++) {
						// The match is exact and case-sensitive; a multi-column index that
						// contains document_id is dropped as well.
						if ("document_id".equals(columnNames[j])) {
							if (dropIndex("DocumentContents", indexes[i].getName(), dbConnection)) {
								// Only indexes whose drop succeeded are recorded; the set keeps
								// each name once.
								droppedIndexes.add(indexes[i].getName());
							}
						}
					}
				}
			}
			
			super.modify_DocumentContents_Document_ID();
			
			if (table != null && indexes != null) {
				for (Iterator i = droppedIndexes.iterator(); i.hasNext();) {
					String droppedIndexName = (String)i.next(); 
					Index oldIndex = table.getIndex(droppedIndexName);
					if (oldIndex != null) {
						recreateIndex(table, oldIndex, dbConnection);
					}
				}
			}
			
		} catch (SQLException e) {
			// This failure is only logged and is not added to exceptions.
			LOG.error("[MSSQLServerConversion].modify_DocumentContents_Document_ID ", e);
		} finally {
			closeConnection(dbConnection);
		}
		
		
	}
	
	/**
	 * Uses the SQL Server table.index form, e.g. "DROP index DocumentContents.IX1", and returns
	 * true only when execute did not throw.
	 */
	protected boolean dropIndex(String tableName, String indexName, Connection conn) {
		String dropIndexStr = "DROP index " + tableName + "." + indexName;
		Statement st = null;
		boolean success = false;
		
		try {
			st = conn.createStatement();
			st.execute(dropIndexStr);
			success = true;
		} catch (SQLException e) {
			LOG.error("[MSSQLServerConversion].dropIndex: " + tableName + ": " + indexName, e);
		} finally {
			closeStatement(st);
		}
		
		return success;
	}

	
/**
 * Turns the checked ClassNotFoundException into NoClassDefFoundError so the method can be called
 * from a static field initializer.
 */
static Class loadClass(String className) {
   try {
      return Class.forName(className);
   } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
   }
}

}
