/*
 * Builds, from one statement context, a SELECT ... FOR UPDATE query over the binary columns the
 * statement binds. It also records how the statement's bind locations map onto positions in that
 * query. The constructor does all the work, and the other methods read the results.
 */
package com.ixrotia.jdbc.internal.wrapper.oracle;

import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Table;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BinaryLocatorSQL {

	private String selectForUpdateString;
	/**
	 * Key is a condition bind's location in the source statement; value is its 1-based ? position
	 * in the locator query.
	 */
	private HashMap idMap = new HashMap();
	/**
	 * Key is a binary bind's location; value holds the column's name, its 1-based place in the
	 * select list and its type ID.
	 */
	private HashMap binaryMap = new HashMap();
	private boolean enabled = false;

	public BinaryLocatorSQL(StatementContext context) {

		int statementType = context.getStatementType();
		if (statementType == StatementTypes.LOCATOR_NOT_REQUIRED) {
			enabled = false;
		} else {
			// buildStatementStart disables the locator when the table is unknown
			enabled = true;
			// Example: binary binds A at 3 and B at 5 with conditions X at 7 and Y at 8 on table T
			// give SELECT A, B FROM T WHERE X = ? AND Y = ? FOR UPDATE; binaryMap maps 3 to 1 and
			// 5 to 2, and idMap maps 7 to 1 and 8 to 2.
			StringBuffer buf = buildStatementStart(context);
			buf.append(buildStatementEnd(context));
			buf.append(" FOR UPDATE ");
			selectForUpdateString = buf.toString();
		}

	}

	private StringBuffer buildStatementStart(StatementContext context) {
		
		StringBuffer buf = new StringBuffer();
		Table binaryTable = context.getTable();

		if (binaryTable == null) {
			// The select list stays empty; the constructor still appends the end and FOR UPDATE,
			// but enabled stays false.
			enabled = false;
			return buf;
		}
		
		List binaryColumnNames = context.getBinaryColumnNamesList();
		buf.append("SELECT ");

		int noOfBinaryColumns = binaryColumnNames.size();
		int binaryColumnCounter = 1;

		for (int index = 0; index < noOfBinaryColumns; index++) {
			String columnName = (java.lang.String) binaryColumnNames.get(index);
			ColumnLocationBind bind = context.getBinaryColumnLocationBind(columnName);
			if (bind != null) {
				if (binaryColumnCounter > 1) {
					buf.append(", ");
				}

				buf.append(bind.getName());

				// Only a column found in the table's schema gets a binaryMap entry and moves the
				// counter on.
				Column binaryColumn = binaryTable.getColumn(bind.getName());
				if (binaryColumn != null) {
					ColumnType type = binaryColumn.getType();
					int typeID = type.getID();
					binaryMap.put(new Integer(bind.getLocation()), new LOBColumnLocationBind(bind.getName(),
							binaryColumnCounter, typeID));
					binaryColumnCounter++;
				}
			}
		}

		buf.append(" FROM ");
		buf.append(context.getTableName());
		return buf;
	}

	private StringBuffer buildStatementEnd(StatementContext context) {
		StringBuffer buf = new StringBuffer();
		List conditionalColumnList = context.getConditionalColumnLocationBindList();

		// The statement's own where clause is reused as is, so no column conditions are added and
		// the condition binds are numbered in list order.
		if (StatementTypes.UPDATE_WHERE == context.getStatementType()) {
			buf.append(context.getWhereClause());
			Iterator columnsIter = conditionalColumnList.iterator();
			ColumnLocationBind bind = null;

			int count = 1;
			while (columnsIter.hasNext()) {
				bind = (ColumnLocationBind) columnsIter.next();
				idMap.put(new Integer(bind.getLocation()), new Integer(count));
				count++;
			}
			return buf;
		}

		int noOfColumns = conditionalColumnList.size();
		

		if (noOfColumns > 0) {
			buf.append(" WHERE ");
		}

		Iterator columnsIter = conditionalColumnList.iterator();
		ColumnLocationBind bind = null;

		int  count = 1;
		while (columnsIter.hasNext()) {
			bind = (ColumnLocationBind) columnsIter.next();
			idMap.put(new Integer(bind.getLocation()), new Integer(count));
			buf.append(bind.getName());
			buf.append(" = ?");
			
			if (count < noOfColumns) {
				buf.append(" AND ");
			}
			count++;
		}

		return buf;
	}

	/**
	 * Returns 0 when the location has no mapping, since assigned positions start at 1.
	 */
	public int getMappedLocation(int key) {
		int value = 0;
		Integer mappedLocation = (Integer)idMap.get( new Integer(key));
		if (mappedLocation != null)
		{
			value = mappedLocation.intValue();
		}
		
		return value;	
	}
	
	public LOBColumnLocationBind getLOBColumnLocationBind(int key) {
		return (LOBColumnLocationBind) binaryMap.get(new Integer(key));
	}

	public boolean enabled() {
		return enabled;
	}

	public String getLocatorString() {
		return selectForUpdateString;
	}
}
