package com.ixrotia.common.listgenerator.implementations.sql;

import com.garderen.portal.log.LogWrapper;

/**
 * <code>JoinedSQLSortSpecification</code> is an extension to
 * <code>SQLSortSpecification</code> that specifies a sort on the
 * non-primary table.  That is, the field being sorted by in this 
 * sort specification is contained in the secondary table of a table
 * join.
 * @see SQLSortSpecification
 */
public class JoinedSQLSortSpecification extends SQLSortSpecification {
	
	private JoinDefinition joinDefinition;
	
	/**
	 * The only constructor for this JoinedSQLSortSpecification needs
	 * all of the parameters needed to properly build an ORDER BY clause.
	 */
	public JoinedSQLSortSpecification(String fieldName, boolean isAscending,
									  int fieldType, JoinDefinition joinDefinition) {
		
		// Field name, direction and type are kept by SQLSortSpecification. This class only adds
		// the join whose secondary table holds the field.
		super( fieldName, isAscending, fieldType);
		// Kept as given, without a null check or copy.
		this.joinDefinition = joinDefinition;
	}	
	
	/**
	 * Returns the <code>JoinDefinition</code> associated with this
	 * <code>JoinedSQLSortSpecification</code>
	 */
	public JoinDefinition getJoinDefinition() {
		return this.joinDefinition;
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
private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = loadClass ("com.ixrotia.common.listgenerator.implementations.sql.JoinedSQLSortSpecification")) : cachedClass,"com.ixrotia.common.listgenerator.implementations.sql");
	
}
