/*
 * Defines the fixed set of column types as shared constants, each pairing a java.sql.Types code
 * with an XML name, an SQL name, a category and a size rule. Each constant registers itself in two
 * static lookup tables as it is built, so getColumnType can resolve an XML name or a JDBC code to
 * the same instance. Column relies on these instances for size requirements, default sizes, LOB
 * and number checks, and decimal-place support.
 */
package com.ixrotia.sql.schema;

import java.sql.Types;
import java.util.Hashtable;

public class ColumnType
{
	/**
	 * These come before the constants because static fields start in textual order, and the
	 * constant initializers call the constructor that puts into these tables.
	 */
	private static Hashtable<String, ColumnType> byXMLName = new Hashtable<String, ColumnType>();
	private static Hashtable<Integer, ColumnType> byID = new Hashtable<Integer, ColumnType>();

	/**
	 * Category codes stored in the type field; isLOBType combines them with the JDBC code.
	 */
	private final static int STRING_TYPE = 0;
	private final static int NUMBER_TYPE = 1;
	private final static int BINARY_TYPE = 2;
	private final static int OTHER_TYPE = 3;

	private final static int NOSIZE = 0;
	private final static int NEEDSIZE = 1;


	// column-type defaults
	private final static int DEFAULT_CHAR_SIZE                   =  1;
	private final static int DEFAULT_VARCHAR_SIZE                =  255;

	// default size shared by all LOB-like types
	private final static int DEFAULT_LOB_SIZE                    = 0x100000;

	public static final ColumnType BIGINT = new ColumnType(Types.BIGINT, "bigint", "bigint", NUMBER_TYPE, NOSIZE);
	public static final ColumnType BINARY = new ColumnType(Types.BINARY, "binary", "binary", BINARY_TYPE, NEEDSIZE);
	public static final ColumnType BIT = new ColumnType(Types.BIT, "bit", "bit", NUMBER_TYPE, NOSIZE);
	public static final ColumnType CHAR = new ColumnType(Types.CHAR, "char", "char", STRING_TYPE, NEEDSIZE, DEFAULT_CHAR_SIZE);
	public static final ColumnType DATE = new ColumnType(Types.DATE, "date", "date", OTHER_TYPE, NOSIZE);
	public static final ColumnType DECIMAL = new ColumnType(Types.DECIMAL, "decimal", "decimal", NUMBER_TYPE, NEEDSIZE);
	public static final ColumnType DOUBLE = new ColumnType(Types.DOUBLE, "double", "double", NUMBER_TYPE, NOSIZE);
	public static final ColumnType FLOAT = new ColumnType(Types.FLOAT, "float", "float", NUMBER_TYPE, NOSIZE);
	/**
	 * The XML name is "integer" but the SQL name is "int", so lookups by XML name must use
	 * "integer".
	 */
	public static final ColumnType INTEGER = new ColumnType(Types.INTEGER, "integer", "int" /* using more common SQL convention :-) */, NUMBER_TYPE, NOSIZE);
	public static final ColumnType LONGVARBINARY = new ColumnType(Types.LONGVARBINARY, "longvarbinary", "longvarbinary", BINARY_TYPE, NEEDSIZE, DEFAULT_LOB_SIZE);
	public static final ColumnType LONGVARCHAR = new ColumnType(Types.LONGVARCHAR, "longvarchar", "longvarchar", STRING_TYPE, NEEDSIZE, DEFAULT_LOB_SIZE);
	public static final ColumnType NULL = new ColumnType(Types.NULL, "null", "null", OTHER_TYPE, NOSIZE);
	public static final ColumnType NUMERIC = new ColumnType(Types.NUMERIC, "numeric", "numeric", NUMBER_TYPE, NEEDSIZE);
	public static final ColumnType OTHER = new ColumnType(Types.OTHER, "other", "other", OTHER_TYPE, NOSIZE);
	public static final ColumnType REAL = new ColumnType(Types.REAL, "real", "real", NUMBER_TYPE, NOSIZE);
	public static final ColumnType SMALLINT = new ColumnType(Types.SMALLINT, "smallint", "smallint", NUMBER_TYPE, NOSIZE);
	public static final ColumnType TIME = new ColumnType(Types.TIME, "time", "time", OTHER_TYPE, NOSIZE);
	public static final ColumnType TIMESTAMP = new ColumnType(Types.TIMESTAMP, "timestamp", "timestamp", OTHER_TYPE, NOSIZE);
	public static final ColumnType TINYINT = new ColumnType(Types.TINYINT, "tinyint", "tinyint", NUMBER_TYPE, NOSIZE);
	public static final ColumnType VARBINARY = new ColumnType(Types.VARBINARY, "varbinary", "varbinary", BINARY_TYPE, NEEDSIZE, DEFAULT_LOB_SIZE);
	public static final ColumnType VARCHAR = new ColumnType(Types.VARCHAR, "varchar", "varchar", STRING_TYPE, NEEDSIZE, DEFAULT_VARCHAR_SIZE);

	public static final ColumnType BLOB = new ColumnType(Types.BLOB, "blob", "blob", BINARY_TYPE, NEEDSIZE, DEFAULT_LOB_SIZE);
	/**
	 * CLOB is in the binary category, so isBinaryType and isLOBType are true for it, while
	 * isStringType and isQuoted are false.
	 */
	public static final ColumnType CLOB = new ColumnType(Types.CLOB, "clob", "clob", BINARY_TYPE, NEEDSIZE, DEFAULT_LOB_SIZE);

	private int id;
	private String xmlName;
	private String sqlName;
	private int type;
	private int sizeType;
	private int defaultSize;

	/**
	 * Types built with this constructor keep defaultSize 0, which Column treats as having no
	 * default size.
	 */
	private ColumnType(int id, String xmlName, String sqlName, int type, int sizeType)
	{
		this.id = id;
		this.xmlName = xmlName;
		this.sqlName = sqlName;
		this.type = type;
		this.sizeType = sizeType;
		byXMLName.put(xmlName, this);
		byID.put(new Integer(id), this);
	}

	private ColumnType(int id, String xmlName, String sqlName, int type, int sizeType, int defaultSize)
	{
		this (id, xmlName, sqlName, type, sizeType);
		this.defaultSize = defaultSize;
	}

	public int getID() { return this.id; }
	public String getXMLName() { return this.xmlName; }
	public String getSQLName() { return this.sqlName; }
	public boolean needSize() { return (this.sizeType == NEEDSIZE); }
	public boolean isQuoted() { return (this.type == STRING_TYPE); }
	public boolean isStringType() { return (this.type == STRING_TYPE); }
	public boolean isNumberType() { return (this.type == NUMBER_TYPE); }
	public boolean isBinaryType() { return (this.type == BINARY_TYPE); }
	public boolean isOtherType() { return (this.type == OTHER_TYPE); }
	/**
	 * LONGVARCHAR is a string type, so its JDBC code is checked here to count it as a LOB.
	 */
	public boolean isLOBType() { return (this.type == BINARY_TYPE || id == Types.LONGVARCHAR); } // LONGVARCHAR also counts as a LOB

	public String toString()
	{
		return this.xmlName;
	}

	public static ColumnType getColumnType(String xmlName)
	{
		// Keys are stored in lower case, so "VARCHAR" and "varchar" both resolve; a name that was
		// never registered returns null.
		return byXMLName.get(xmlName.toLowerCase());
	}

	public static ColumnType getColumnType(int id)
	{
		ColumnType columnType = byID.get(new Integer(id));

		if (columnType == null)
		{
			// The OTHER constant registers Types.OTHER, so this fallback always finds an entry and
			// does not recurse again.
			columnType = getColumnType(Types.OTHER);
		}

		return columnType;
	}

	public int getDefaultSize()
	{
		return defaultSize;
	}

	public boolean canHaveDecimalPlaces() {
		// Only DECIMAL and NUMERIC qualify; equals is not overridden, so this compares against the
		// shared instances by identity.
		return (this.equals(ColumnType.DECIMAL) || this.equals(ColumnType.NUMERIC));
	}
}
