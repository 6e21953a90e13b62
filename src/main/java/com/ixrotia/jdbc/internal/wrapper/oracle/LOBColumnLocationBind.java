/*
 * A column bind that also carries the LOB's java.sql.Types code; BinaryLocatorSQL gives it the
 * column's select-list index as its location.
 */
package com.ixrotia.jdbc.internal.wrapper.oracle;

public class LOBColumnLocationBind extends ColumnLocationBind {
	
	private int lobType = java.sql.Types.OTHER;
	
	public LOBColumnLocationBind (String name, int location,int lobType) {
		super(name, location);
		this.lobType = lobType;
	}

	public int getLobtype() {
		return lobType;
	}

}
