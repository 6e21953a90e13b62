/*
 * Fetches JDBC connections from a DataSource found under a configurable JNDI name and lists the
 * distinct module names that have ModulePerf rows in a log table. setJndiName must run before
 * getConnection can succeed. loadAvailModules maps the report type to a table name, checks that
 * name against the database catalog, then runs the query. Failures are logged and end in an empty
 * or partial Vector, not an exception.
 */
package com.nortafen.wso.profservices.reports.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public abstract class ReportBeanAbstractJDBCHandler implements ReportBeanJDBCHandlerI {
    public String report_type = "Monthly";
    public String jndiName;

    private static Logger mLogger = Logger.getLogger(ReportBeanAbstractJDBCHandler.class.getName());
    /**
     * Each call builds a fresh InitialContext, looks up the DataSource and closes the context in
     * finally. Any failure is printed and the method returns null, which a caller sees as a failed
     * connection. The connection itself stays open and the caller must close it.
     */
    public Connection getConnection() {

    	Context ctx = null;
    	Connection con = null;
    	
		try {
			ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup(getJndiName());
			con = ds.getConnection(); 
		} catch (Exception e) {
			System.out.println("Exception in creating connection " + e.getMessage());
			e.printStackTrace();
		} finally {
			try{
				if (ctx != null) ctx.close();
			} catch(Exception e){}
		}	
    	
        return con;
    }

    public void setReportType(String type) {
        this.report_type = type;
    }

    public String getJndiName() {
        return jndiName;
    }
    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }
    public Collection loadAvailModules() {
        return loadAvailModules("UtilLogRecord");
    }

    /**
     * A null type, or any casing of "monthlylogrecord", becomes UtilLogRecord. Any other value is
     * used as the table name itself, so "MonthlyLogRecord" reads UtilLogRecord.
     */
    public Collection loadAvailModules(String report_type) {
    	if (report_type == null || report_type.toLowerCase().equals("monthlylogrecord"))
			report_type="UtilLogRecord";
    	
        Vector modules = new Vector();
        
        Connection con = null;
        PreparedStatement stmt = null;
		try {
			con = getConnection();
			// Only a name that exists in the catalog is put into the SQL text. An unknown name
			// throws, is logged, and the caller gets an empty Vector.
			String tableName = resolveTableName(con, report_type);
			// Because DISTINCT covers both columns, "Foo" and "foo" come back as separate entries.
			// They are ordered case-insensitively.
			stmt = con.prepareStatement("SELECT DISTINCT module, LOWER(module) FROM "+tableName+" WHERE event='ModulePerf' ORDER BY LOWER(module) ");
			ResultSet rs = stmt.executeQuery();
			
			while (rs.next()) {
				modules.add(rs.getString("Module"));
			}
			rs.close();
			stmt.close();
		} catch (Exception e){
			mLogger.log(Level.SEVERE,"Error accessing data "+e.getLocalizedMessage(),e);
		} finally {
        	try {
        		if (con != null) con.close();
        		if (stmt != null) stmt.close();
        	} catch(Exception e) {}
        }
        return modules;
    }

    /**
     * Scans tables of every catalog and schema and returns the first name equal to name ignoring
     * case, in the catalog's own spelling. If nothing matches it throws SQLException. The metadata
     * result set is closed even when a match returns early.
     */
    private static String resolveTableName(Connection con, String name) throws SQLException {
        ResultSet tables = con.getMetaData().getTables(null, null, "%", null);
        try {
            while (tables.next()) {
                String table = tables.getString("TABLE_NAME");
                if (name.equalsIgnoreCase(table)) return table;
            }
        } finally {
            tables.close();
        }
        throw new SQLException("Unknown table " + name);
    }
}
