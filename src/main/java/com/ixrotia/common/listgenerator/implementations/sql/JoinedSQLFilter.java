package com.ixrotia.common.listgenerator.implementations.sql;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.garderen.portal.log.LogWrapper;

/**
 * JoinedSQLFilter is an SQL Filter used for applying a set of filter
 * criteria to the results that result from joining of two tables.<p>
 *
 * When this filter is applied entirely in SQL, it accepts every object;
 * otherwise each filter of its <code>JoinDefinition</code> is applied.
 *
 * @see JoinDefinition
 * @see SQLListGenerator
 */
public class JoinedSQLFilter implements Filter {
    
    private JoinDefinition joinDefinition;
    /**
     * Defaults to false, so a new filter applies the join's filters on the client until
     * setUsedInSQL(true) is called.
     */
    private boolean isUsedInSQL;
    
    /**
     * This creates a <code>Filter</code> criteria that acts
     * as a container object for a list of filters that have to be applied
     * to the subset of results for a particular foreign key join.
     */
    public JoinedSQLFilter(JoinDefinition joinDefinition) {
        this.joinDefinition = joinDefinition;
    }
   
    /**
     * This method applies each of the filters that are defined in this joined filter
     * to the items being filtered.  This is different from a normal sql filter
     * behavior because this <code>JoinedSQLFilter</code> retains no state
     * indicating whether it defines an active filter.
     */
    public boolean accept(Object obj) {
        boolean accept = true;
        // When the join is applied in SQL, every object passes without consulting the join's
        // filters.
        if ( !isUsedInSQL ) {
            Filter[] filters = this.getJoinDefinition().getFilters();
            // Stops at the first filter that rejects. An empty array accepts everything.
            for (int i=0; i < filters.length && accept; i++) {
                accept = filters[i].accept(obj);
            }
        }
        return accept;
    }
    
    /**
     * Returns the reference to the joindefinition, which contains information
     * on which pairs of fields are used to perform the join.
     */
    public JoinDefinition getJoinDefinition() {
        return this.joinDefinition;
    }

    /**
     * Flag to indicate whether or not this filter is being applied
     * entirely as an SQL filter.  If it is being applied as an SQL filter,
     * then true will always be returned, no matter what the objects being
     * accepted are.
     */
    void setUsedInSQL(boolean usedInSQL) {
        // Package-private, so only classes in this package can switch client-side filtering off.
        this.isUsedInSQL = usedInSQL;
    }
    
    /**
     * Returns whether or not an SQLListGenerator has been configured to use
     * only the SQL generation capability of this filter
     */
    protected boolean isUsedInSQL() {
        return this.isUsedInSQL;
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
private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = loadClass ("com.ixrotia.common.listgenerator.implementations.sql.JoinedSQLFilter")) : cachedClass,"com.ixrotia.common.listgenerator.implementations.sql");

}
