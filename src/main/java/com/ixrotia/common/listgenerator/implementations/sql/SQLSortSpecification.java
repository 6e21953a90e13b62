package com.ixrotia.common.listgenerator.implementations.sql;

import com.ixrotia.common.listgenerator.SortSpecification;

/**
 * A sort on a column of the listed table, with the type code of its values
 * (see <code>SQLType</code>), so that the next chunk of rows can be fetched
 * after the values of the last row read.
 */
public class SQLSortSpecification extends SortSpecification {
	private int fieldType;

	public SQLSortSpecification(String fieldName, boolean isAscending, int fieldType) {
		super(fieldName, isAscending);
		this.fieldType = fieldType;
	}

	/**
	 * Returns the type code of the sorted column: 1 string, 2 int, 3 date.
	 */
	public int getFieldType() {
		return fieldType;
	}
}
