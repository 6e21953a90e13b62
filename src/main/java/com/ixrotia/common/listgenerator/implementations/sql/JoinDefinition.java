package com.ixrotia.common.listgenerator.implementations.sql;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.garderen.portal.log.LogWrapper;

import java.util.Arrays;
import java.util.List;

/**
 * The definition of a foreign key join, specifying the joining field pair
 * and all SQL translatable filters.
 */
public class JoinDefinition {
    private String externalTableName;
    /**
     * Stored as passed, not copied, so getFieldPairs() hands back the caller's list.
     */
    private List fieldPairs; 
    /**
     * Can be null only through the three-argument constructor. JoinedSQLFilter.accept() reads its
     * length whenever the join is not applied in SQL, so it must be non-null there.
     */
    private Filter[] filters;
    
    /**
     * Instantiate using a join where internalFieldName equals ExternalFieldName and
     * no additional constraints.
     * @param internalFieldName The name of the field in the internal SQL table
     * that is used to perform the join
     * @param externalTableName The name of the external table to be joined to the
     * internal SQL table
     * @param externalFieldName The name of the field in the external table that
     * used in the join
     */
    public JoinDefinition(String internalFieldName, String externalTableName, String externalFieldName) {
        // An empty array rather than null, so callers can loop over getFilters() without a null
        // check.
        this(internalFieldName, externalTableName, externalFieldName, new SQLFilter[0]);
    }

    /**
     * Instantiate using a join where internalFieldName equals ExternalFieldName and
     * additional filter restrictions are to be applied for the subset of matches
     * @param internalFieldName The name of the field in the internal SQL table
     * that is used to perform the join
     * @param externalTableName The name of the external table to be joined to the
     * internal SQL table
     * @param externalFieldName The name of the field in the external table that
     * used in the join
     * @param filters An array of filters to be applied when resolving the
     * join of the two tables
     */
    public JoinDefinition(String internalFieldName, String externalTableName, String externalFieldName, Filter[] filters) {
        // Arrays.asList gives a fixed-size list holding one pair. Adding or removing pairs through
        // getFieldPairs() throws UnsupportedOperationException.
        this(externalTableName, 
             Arrays.asList( new FieldPair[]{new FieldPair(internalFieldName, externalFieldName)} ),
             filters);
    }
    
    /**
     * Instantiate using a list of <code>FieldPair</code> instances indicating how
     * to join fields inside of a relational database and additional filter restrictions
     * are to be applied for the subset of matches
     * @param externalTableName The name of the external table to be joined to the
     * internal SQL table
     * @param fieldPairs A <code>List</code> of <code>FieldPair</code> objects used to
     * specify how to join values in an internal database.
     * @param filters An array of filters to be applied when resolving the
     * join of the two tables
     */
    public JoinDefinition(String externalTableName, List fieldPairs, Filter[] filters) {
        this.externalTableName = externalTableName;
        this.fieldPairs = fieldPairs;
        this.filters = filters;
    }
    
    /**
     * Returns the name of the external table being joined to the
     * internal table
     */
    public String getExternalTableName() {
        return this.externalTableName;
    }

    /**
     * Returns the <code>List</code> of <code>FieldPair</code> instances.
     */
    public List getFieldPairs() {
        // Returns the stored list itself, so changes made through it are seen by every user of
        // this definition.
        return this.fieldPairs;
    }


    /**
     * Returns all the filters applied to this join within queries that
     * use this <code>JoinDefinition</code>
     */
    public Filter[] getFilters() {
        // Returns the internal array, not a copy.
        return this.filters;
    }
    
    
    /**
     *  A field pair that defines an internal and external field
     */
     public static class FieldPair {
        private String internalFieldName;
        private String externalFieldName;
        
        /**
         * Instantiate and define the internal field name of the sql field pair
         * and the external field name.
         */
        public FieldPair(String internalFieldName, String externalFieldName) {
            // No null checks are made, and the names are kept as given.
            this.internalFieldName = internalFieldName;
            this.externalFieldName = externalFieldName;
        }
        
        /**
         * Returns the external field name.
         */
        public String getExternalFieldName() {
            return this.externalFieldName;
        }
        
        /**
         * Returns the internal field name.
         */
        public String getInternalFieldName() {
            return this.internalFieldName;
        }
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
private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = loadClass ("com.ixrotia.common.listgenerator.implementations.sql.JoinDefinition")) : cachedClass,"com.ixrotia.common.listgenerator.implementations.sql");
    
}
