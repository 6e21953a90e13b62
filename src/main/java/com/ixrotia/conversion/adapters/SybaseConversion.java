/*
 * Sybase conversion that fills NULLs in fixed columns of the default tables through inherited
 * helpers. Its NOT NULL alteration methods are empty, so no column is altered here.
 */
package com.ixrotia.conversion.adapters;

import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;

public class SybaseConversion extends GenericConversion {

static Class sybaseConversionClass;

	private static final LogWrapper LOG = new LogWrapper(sybaseConversionClass == null ? (sybaseConversionClass = loadClass("com.ixrotia.conversion.adapters.SybaseConversion")) : sybaseConversionClass,"com.ixrotia.conversion.adapters");

	public SybaseConversion(Connection conn) {
		super(conn);
	}

	/**
	 * Date columns are passed time 0 (the epoch) and int columns the value 0. The result is true
	 * only when exceptions is empty, which includes messages recorded before this call. The
	 * finally block closes the inherited rs and ps.
	 */
	public boolean cleanDefaultTables() {
		try {
			modify_Null_to_NotNull_Date_Column("TemplateArchives", "dateUpdated", 0);

			
			
			modify_Null_to_NotNull_int_Column("Templates", "owner", 0);
			modify_Null_to_NotNull_Date_Column("Templates", "created_on", 0);

			modify_Null_to_NotNull_Date_Column("StyleArchives", "dateUpdated", 0);
			
			
			modify_Null_to_NotNull_int_Column("Styles", "owner", 0);
			modify_Null_to_NotNull_Date_Column("Styles", "created_on", 0);
			
			modify_Null_to_NotNull_int_Column("Task", "launchStyle", 0);
			modify_Null_to_NotNull_removeNullValues("Task", "result");
			modify_Null_to_NotNull_removeNullValues("Task", "hasExpired");
			modify_Null_to_NotNull_removeNullValues("Task", "deleteWhenExpired");

			modify_Null_to_NotNull_removeNullValues("subtask", "abendContinue");
			
			LOG.info("[SybaseConversion].cleanDefaultTables: Cleaned tables for default connection");
		} finally {
			closeResultSet( rs );
			closeStatement( ps );
		}
		
		return (exceptions.isEmpty());
	}

    /* No-op: columns are left nullable on Sybase. */
	public void makeColumnNotNullable(String tableName, String columnName) {
	}

    /**
     * An empty override: any inherited step that calls the three-argument form makes no schema
     * change on Sybase.
     */
    protected void makeColumnNotNullable(String tableName, String columnName, Connection conn2) {
		
    }



	
/**
 * Same class lookup as the other adapters; it is used by the LOG initializer.
 */
static Class loadClass(String className) {
   try {
      return Class.forName(className);
   } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
   }
}

}
