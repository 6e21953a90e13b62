/*
 * Carries out Oracle-specific conversion steps. Auto-increment on a table is removed by dropping a
 * sequence named "<table>_SEQ" and a trigger named "<table>_INIT". The auto-increment on five
 * metastore tables is reset before the generic cleanup runs. SQL errors are logged and their
 * messages added to the inherited exceptions list.
 */
package com.ixrotia.conversion.adapters;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class OracleConversion extends GenericConversion {

static Class oracleConversionClass;

	private static final LogWrapper LOG = new LogWrapper(oracleConversionClass == null ? (oracleConversionClass = loadClass("com.ixrotia.conversion.adapters.OracleConversion")) : oracleConversionClass,"com.ixrotia.conversion.adapters");

	public OracleConversion(Connection conn) {
		super(conn);
	}
	
	public void removeAutoIncrementProperty( String tableName ) {

		
		// For example, "Folders" gives "drop sequence Folders_SEQ".
		String sql2 = "drop sequence " + tableName + "_SEQ"; 
		PreparedStatement s2 = null;
		// Each drop has its own try, so a failed sequence drop still lets the trigger drop run.
		try {
			s2 = conn.prepareStatement(sql2);
			s2.executeUpdate();

		} catch (SQLException e) {
			LOG.error( e);
			exceptions.add(e.getMessage());
		} finally {
			closeStatement( s2 );
		}
		String sql3 = "drop trigger " + tableName + "_INIT";
		PreparedStatement s3 = null;

		try {
			s3 = conn.prepareStatement(sql3);
			s3.executeUpdate();
		} catch (SQLException e) {
			LOG.error( e);
			exceptions.add(e.getMessage());
		} finally {
			closeStatement( s3 );
		}

		
	}
	
	
	/**
	 * The first reset that throws skips the remaining tables. Because && short-circuits, the
	 * superclass cleanup runs only when every reset succeeded.
	 */
	public boolean cleanMetastoreTables() {
		boolean isSuccess = true;
		
		try {	
            cleanAutoIncrementSequence("Folders");
            cleanAutoIncrementSequence("Documents");
            cleanAutoIncrementSequence("Properties");
            cleanAutoIncrementSequence("DocumentProperties");
            cleanAutoIncrementSequence("DocumentContents");
        } catch (SQLException e) {
        	LOG.error( e);
			exceptions.add(e.getMessage());
			isSuccess = false;
			
		}
		
		return isSuccess && super.cleanMetastoreTables();
	}

	/**
	 * Disables and then re-enables auto-increment through a SQLConnection wrapping the shared
	 * conn; the order is disable first.
	 */
	private void cleanAutoIncrementSequence(String tableName) throws SQLException {
		SQLConnection connection = SQLConnectionManager.getSQLConnection(conn);
		connection.disableAutoIncrement(tableName);
		connection.enableAutoIncrement(tableName);
	}
	
	
	
static Class loadClass(String className) {
   try {
      return Class.forName(className);
   } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
   }
}

}
