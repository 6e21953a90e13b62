package com.ixrotia.common.listgenerator.implementations.sql;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.garderen.portal.log.LogWrapper;

/**
 * An <code>SQLFilter</code> applies a simple condition specification in
 * an additive fashion to an SQL query.  The basic implementation provided
 * accepts every object on the client side; extensions may override
 * <code>evaluate(Object)</code> to perform client-side filtering.
 */
public class SQLFilter implements Filter {
    
    /**
     * Pass to the constructor to match strings that contain a specific substring.
     */
    static public final int MATCH_CONTAINS = 1;
    
    /**
     * Pass to the constructor to match strings that equal a specific string.
     */
    static public final int MATCH_EQUALS = 2;

    /**
     * Pass to the constructor to match strings that do not equal a specific string.
     */
    static public final int MATCH_NOT_EQUALS = 3;
    
    /**
     * Pass to the constructor to match objects (strings or numbers) that are less than a specific value.
     */
    static public final int MATCH_LESS_THAN = 4;
    
    /**
     * Pass to the constructor to match objects (strings or numbers) that are greater than a specific value.
     */
    static public final int MATCH_GREATER_THAN = 5;
    
    /**
     * Pass to the constructor to match objects (strings) that start with a specific value.
     */
    static public final int MATCH_STARTS_WITH = 6;
    
    /**
     * Pass to the constructor to match objects (strings) that end with a specific value.
     */
    static public final int MATCH_ENDS_WITH = 7;
    
    /**
     * Pass to the constructor to only match results that have a null value.
     */
    static public final int MATCH_NULL = 8;

    /**
     * Pass to the constructor to only match results that are not null.
     */
    static public final int MATCH_NOT_NULL = 9;
    
    /**
     * Pass to the constructor when no particular value type is given.
     */
    static public final int TYPE_NULL = 0;
    
    // Filter conditions
    private String columnName;  // Name of the column being filtered
    /**
     * One of the MATCH_ constants. The constructors decide which of them each accepts.
     */
    private int matchType;      // Type of comparison filter
    private Object value;       // Value of the subject being compared
    /**
     * Stays 0 (TYPE_NULL) when built by the two-argument constructor, which never sets it.
     */
    private int valueType;      // Type of subject the value to be compared

    // State
    private boolean active = true;  // Flags whether the filter is active
    /**
     * Set only through the package-private setUsedInSQL(). While true, accept() never calls
     * evaluate().
     */
    private boolean isUsedInSQL = false;    // Flags allowing back-reference to the query using this filter
    
    /**
     * This constructor creates an SQLFilter that only matches rows
     * depending on whether the value of the column is either
     * null or not null.
     * @param columnName The column being filtered
     * @param matchType The matching type.  This should be either MATCH_NULL
     * or MATCH_NOT_NULL.
     */
    public SQLFilter(String columnName, int matchType) {
        // Only the two null tests are valid without a value. The value stays null, and the filter
        // stays active.
        if (matchType == MATCH_NULL ||
            matchType == MATCH_NOT_NULL) {
            this.columnName = columnName;
            this.matchType = matchType;
        } else {
            throw new IllegalArgumentException("matchType must be either MATCH_NULL " +
                                               "or MATCH_NOT_NULL for a value-undefined SQL Filter");
        }
    }
    
    /**
     * This constructor creates an SQLFilter specifying a basic column name.
     * The values of the column names are matched against the value of 
     * this column using the specified matching rule and comparative value.<p>
     *
     * Note that <code>MATCH_CONTAINS</code>, <code>MATCH_STARTS_WITH</code> and
     * <code>MATCH_ENDS_WITH</code> will only work if the <code>valueType</code>
     * is the string value type (1), and that <code>MATCH_NULL</code> and
     * <code>MATCH_NOT_NULL</code> are not allowed here.
     * Otherwise, an <code>IllegalArgumentException</code> will be thrown.<p>
     *
     * A <code>null</code> value leaves the filter inactive.
     */
    public SQLFilter(String columnName, int matchType, Object value, int valueType) {
        // Contains, starts-with and ends-with need the string value type 1, and the null tests
        // need the two-argument constructor. Every other matchType, including values outside the
        // MATCH_ constants, passes without a check.
        switch (matchType)
        {
            case MATCH_CONTAINS:
            case MATCH_STARTS_WITH:
            case MATCH_ENDS_WITH:
                if (valueType != SQLType.TYPE_STRING) {
                    throw new IllegalArgumentException("Match Type cannot be MATCH_CONTAINS, " +
                                                       "MATCH_STARTS_WITH or MATCH_ENDS_WITH for a non-string " +
                                                       "value type");
                }
                break;
            case MATCH_NOT_NULL:
            case MATCH_NULL:
                throw new IllegalArgumentException("Match Type cannot be either " +
                                                       "MATCH_NULL " +
                                                       "or MATCH_NOT_NULL for a value-defined SQL Filter");
            default:
                break;
        }        
        this.columnName = columnName;
        this.matchType = matchType;
        this.value = value;
        this.valueType = valueType;
        // A null value leaves the filter inactive until setValue() turns it back on.
        if ( value == null ) {
            this.active = false;
        }
    }

    /**
     * Returns the type of matching being performed for the value to be filtered.
     * @return matchType The matching type being performed by the filter
     */
    public int getMatchType() {
        return this.matchType;
    }
	
    /**
     * This method determines whether the value of the column matches the filter
     * criteria specified in the constructor. If an SQLListGenerator is using
     * this filter only to apply a filter in the partial SQL Query, this method
     * always returns true, regardless of the state of the data.
     */
    public boolean accept(Object o) {
        // If this filter is applied in the partial SQL query, every object
        // .. is accepted; otherwise the object is evaluated
        return ( isUsedInSQL ? true : evaluate(o) );
    }
    
    /**
     * Returns the name of the column that is being filtered
     * @return columnName The column being filtered
     */
    public String getColumnName() {
        return this.columnName;
    }
    
    /**
     * Returns the value to be used in the filter match being performed.
     * @return value The value being used in the match
     */
    public Object getValue() {
        return this.value;
    }
    
    /**
     * Sets the value used in the filter match being performed and 
     * automatically turns on the filter
     * @param value The new filtered value
     */
    void setValue(Object value) {
        // Activates even when the new value is null, unlike the four-argument constructor.
        this.active = true;
        this.value = value;
    }
    
    /**
     * Returns the datatype of the value that is compared against the 
     * values in the column that is being filtered.
     * @return valueType The datatype of the match being performed
     */
    public int getValueType() {
        return this.valueType;
    }
    
    /**
     * Returns whether or not the filter is active.
     * @return isActive Flag indicating whether this filter is to be used
     * to construct an SQL query
     */
    boolean isActive() {
        // Stays true for filters from the two-argument constructor even though their value is
        // null.
        return this.active;
    }

    /**
     * Flag to indicate whether or not this filter is being applied
     * entirely as an SQL filter.  If it is being applied as an SQL filter,
     * then true will always be returned, no matter what the objects being
     * accepted are.
     */
    void setUsedInSQL(boolean val) {
        this.isUsedInSQL = val;
    }
    
    /**
     * Returns whether or not an SQLListGenerator has been configured to use
     * only the SQL generation capability of this filter
     */
    protected boolean isUsedInSQL() {
        return this.isUsedInSQL;
    }

    /**
     * This method exists purely for extension to the <code>SQLFilter</code>.
     * By default, this method returns <code>true</code>.  Extensions of 
     * <code>SQLFilter</code> should override this method to something more
     * suitable to the particular extension
     */
    protected boolean evaluate(Object o) {
        // Accepts everything, so a plain SQLFilter rejects nothing on the client even while
        // isUsedInSQL is false.
        return true;
    }

      /**
       * Turns the checked ClassNotFoundException into an error so the lookup can run inside a
       * static field initializer.
       */
      static Class loadClass (String className)
    {
        try
        {
           return Class.forName (className);
        }
        catch (ClassNotFoundException e)
        {
           throw new NoClassDefFoundError (e.getMessage());
        }
    }
    static Class cachedClass;
/**
 * The class is looked up by name on first use and kept in cachedClass for later lookups.
 */
private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = loadClass ("com.ixrotia.common.listgenerator.implementations.sql.SQLFilter")) : cachedClass,"com.ixrotia.common.listgenerator.implementations.sql");
}
