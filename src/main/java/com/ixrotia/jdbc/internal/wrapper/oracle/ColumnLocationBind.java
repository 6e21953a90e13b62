package com.ixrotia.jdbc.internal.wrapper.oracle;

/**
 * A column of a statement and the 1-based position of its bind parameter.
 */
public class ColumnLocationBind {

	private String name;
	private int location;

	public ColumnLocationBind(String name, int location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public int getLocation() {
		return location;
	}
}
