/*
 * Defines three int codes for value kinds: string is 1, int is 2 and date is 3. The class holds no
 * other logic.
 */
package com.ixrotia.common.listgenerator.implementations.sql;

import com.garderen.portal.log.LogWrapper;

public class SQLType {

	// CLASS variables

	private static final LogWrapper LOG = new LogWrapper(SQLType.class,
			"com.ixrotia.common.listgenerator.implementations.sql");

	// TYPE constants

	public static final int TYPE_STRING = 1;
	public static final int TYPE_INT = 2;
	public static final int TYPE_DATE = 3;
}
