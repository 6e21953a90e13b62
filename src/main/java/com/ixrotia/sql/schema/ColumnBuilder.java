/*
 * Holds every column characteristic in mutable fields so that a column can be assembled or altered
 * step by step, then turned into an immutable Column by getColumn. A builder can start empty or as
 * a copy of an existing Column's values. Each getColumn call builds a new Column from the current
 * fields, so one builder can produce several variants.
 */
package com.ixrotia.sql.schema;

/**
 * Creator class of a column, assembles on the fly the attributes of one before store it in
 * a table. This class is particularly apt for an easy manipulation of the column meta data.
 */
public class ColumnBuilder {


	//
	// data members
	//
	private String name;
	private ColumnType type;
	private boolean multibyte;
	private int size;
	private String columnDefault;
	private boolean noNulls = false;
	private boolean autoIncrement = false;
	/**
	 * A start value of 1 matches Column's default, and decimalPlaces starts at 0 like Column's
	 * default scale.
	 */
	private long autoIncrementStartValue = 1L;
	private int decimalPlaces;

	public ColumnBuilder() {
	}
	
	/**
	 * Copies every field, including the size already multiplied by any unit letter, so later edits
	 * start from the column's stored values.
	 */
	public ColumnBuilder(Column column) {
		this.name = column.getName();
		this.type = column.getType();
		this.multibyte = column.isMultibyte();
		this.size = column.getSize();
		this.columnDefault = column.getDefault();
		this.noNulls = column.noNulls();
		this.autoIncrement = column.isAutoIncrement();
		this.autoIncrementStartValue = column.getAutoIncrementStartValue();
		this.decimalPlaces = column.getDecimalPlaces();
	}

	//
	// accessors
	//
	public String getName() { return this.name; }
	public ColumnType getType() { return this.type; }
	public boolean isMultibyte() { return this.multibyte; }
	public int getSize() { return this.size; }
	public String getDefault() { return this.columnDefault; }
	public boolean noNulls() { return this.noNulls; }
	public boolean isAutoIncrement() { return this.autoIncrement; }
	public long getAutoIncrementStartValue() { return this.autoIncrementStartValue; }
	public int getDecimalPlaces() { return this.decimalPlaces; }

	//
	// mutators
	//
	public void setName(String name) { this.name = name; }
	public void setType(ColumnType type) { this.type = type; }
	public void setMultibyte(boolean multibyte) { this.multibyte = multibyte; }
	public void setSize(int size) { this.size = size; }
	public void setDefault(String def) { this.columnDefault = def; }
	public void setNoNulls(boolean noNulls) { this.noNulls = noNulls; }
	public void setAutoIncrement(boolean auto) { this.autoIncrement = auto; }
	public void setAutoIncrementStartValue(long auto) { this.autoIncrementStartValue = auto; }
	public void setDecimalPlaces(int decimalPlaces) { this.decimalPlaces = decimalPlaces; }


	/**
	 * Applies no checks beyond Column's own, so a null name or type throws
	 * IllegalArgumentException here and both must be set first.
	 */
	public Column getColumn() {
		return new Column(name, type, multibyte, size, decimalPlaces, columnDefault, noNulls,
				autoIncrement, autoIncrementStartValue);
	}
}
