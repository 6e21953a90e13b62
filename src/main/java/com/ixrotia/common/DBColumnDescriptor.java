/*
 * Describes one table column as a name, a Java value and an integer type code, and binds that
 * value to a JDBC PreparedStatement parameter. The type code picks both the setter that
 * setStatementParam calls and the java.sql.Types code passed to setNull. setDbType rejects codes
 * outside allowedTypes, while the constructor stores any code as given.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class DBColumnDescriptor {
	
	/**
	 * The class object is looked up by name through loadClass on first use and then kept in
	 * cachedClass.
	 */
	private static final LogWrapper LOG=new LogWrapper(com.ixrotia.common.DBColumnDescriptor.cachedClass==null?(com.ixrotia.common.DBColumnDescriptor.cachedClass=com.ixrotia.common.DBColumnDescriptor.loadClass("com.ixrotia.common.DBColumnDescriptor")):com.ixrotia.common.DBColumnDescriptor.cachedClass,"com.ixrotia.common");
	
	protected String attributeName;
	protected String columnName;
	protected Object value;
	protected int dbType;

	/**
	 * The type codes run from 0 to 6; NULL forces a SQL null whatever value holds.
	 */
	public static final int BOOLEAN = 0;
	public static final int CHAR = 1;	
	public static final int INTEGER = 2;
	public static final int DATE = 3;
	public static final int DECIMAL = 4;
	public static final int NULL = 5;
	public static final int TIMESTAMP = 6;

	public static final int[] allowedTypes = {CHAR, INTEGER, DATE, DECIMAL, BOOLEAN, NULL, TIMESTAMP};

	static Class cachedClass;

	public DBColumnDescriptor(String columnName, Object value, int dbType) {
		this.columnName = columnName;
		this.value = value;
		this.dbType = dbType;
	}
	
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
	
	public String getAttributeName() { return attributeName; }
	
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
	public String getColumnName() { return columnName; }
	
	public void setValue(Object value) {
		this.value = value;
	}
	
	public Object getValue() { return value; }
	
	/**
	 * A linear search in which i reaching allowedTypes.length means no match, so for example 7
	 * throws and leaves dbType unchanged.
	 */
	public void setDbType(int dbType) throws IllegalArgumentException {
		int i;
		for (i = 0; i < allowedTypes.length; i++)
			if (dbType == allowedTypes[i]) break;
		if (i >= allowedTypes.length)
			throw new IllegalArgumentException("DBColumnDescriptor got illegal type " + dbType);
		this.dbType = dbType;
	}
	
	/**
	 * Binds the value to the given statement parameter according to dbType.
	 */
	public void setStatementParam(PreparedStatement stmt, int columnIndex) throws SQLException, ClassCastException {
		// A null value is bound as SQL null under the column's type, so CHAR with null gives
		// setNull(i, Types.CHAR), and dbType NULL gives Types.NULL.
		if (dbType == NULL || value == null) {
			stmt.setNull(columnIndex, toSqlType(dbType));
		} else if (dbType == CHAR) {
			// These casts throw ClassCastException when value does not match the type code, such
			// as an Integer under CHAR.
			stmt.setString(columnIndex, (String)value);
		} else if (dbType == DATE) {
			// jdbc considers DATE to not include time
			java.util.Date dateValue = (java.util.Date)value;
			stmt.setDate(columnIndex, new Date(dateValue.getTime()));
		} else if (dbType == TIMESTAMP) {
			// jdbc considers TIMESTAMP to include both date and time
			java.sql.Timestamp timestampValue = null;
			// Timestamp is tested before java.util.Date, its superclass, so an existing Timestamp
			// is passed on with its nanoseconds instead of being rebuilt from milliseconds.
			if (value instanceof java.sql.Timestamp)
				timestampValue = (java.sql.Timestamp)value;
			else if (value instanceof java.util.Date)
				timestampValue = new java.sql.Timestamp(((java.util.Date)value).getTime());
			else if (value instanceof java.sql.Time)
				timestampValue = new java.sql.Timestamp(((java.sql.Time)value).getTime());
			
			// Any other class, such as a String, ends in an SQLException naming that class.
			if (timestampValue != null)
				stmt.setTimestamp(columnIndex, timestampValue);
			else
				throw new SQLException("Could not convert class " + value.getClass().getName() + " into Timestamp");
				
		} else if (dbType == DECIMAL) {
			// DECIMAL expects a Double and is bound with setDouble, not as a BigDecimal.
			stmt.setDouble(columnIndex, ((Double)value).doubleValue());
		} else if (dbType == INTEGER) {
			stmt.setInt(columnIndex, ((Integer)value).intValue());
		} else if (dbType == BOOLEAN) {
			stmt.setBoolean(columnIndex, ((Boolean)value).booleanValue());
		}
	}

	private static int toSqlType(int type) {
		switch (type) {
			case BOOLEAN: return Types.BOOLEAN;
			case CHAR: return Types.CHAR;
			case INTEGER: return Types.INTEGER;
			case DATE: return Types.DATE;
			case DECIMAL: return Types.DECIMAL;
			case TIMESTAMP: return Types.TIMESTAMP;
			// NULL and any code not listed fall through to Types.NULL.
			default: return Types.NULL;
		}
	}

    static Class loadClass(String className) {
		try {
                            return Class.forName(className);
        }
		catch (ClassNotFoundException e){
                    
            // Rethrowing as an Error means a failed lookup surfaces while LOG is initialised, not
            // as a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
