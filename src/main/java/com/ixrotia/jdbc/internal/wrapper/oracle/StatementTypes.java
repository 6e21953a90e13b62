/*
 * Integer codes for StatementContext's statement type; LOCATOR_NOT_REQUIRED (-1) means no
 * BLOB/CLOB column was bound.
 */
package com.ixrotia.jdbc.internal.wrapper.oracle;

public interface StatementTypes {
    public static final int SELECT_FOR_UPDATE=0;
    public static final int INSERT_INTO=1;
    public static final int INSERT_INTO_DIFFERENTIAL=2;
    public static final int UPDATE=3;
    public static final int UPDATE_WHERE=4;
    public static final int LOCATOR_NOT_REQUIRED=-1;
    
}
