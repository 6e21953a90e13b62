/*
 * Lists rows of the Styles table through a connection pool chosen at construction, and returns
 * them as paged iterators sorted by title, creation date or template type. The collection-based
 * getList checks the sort specifications and passes a lowercased sort key to the string-based
 * getList. That method builds an SQLFilteredIterator over Styles, keyed on id, and wraps it in a
 * CollectionPagedIterator. Filters from callers go to the iterator unchanged, and
 * getStylesOfTemplateTypeFilter builds one that restricts styles through a join to the Templates
 * table. getSortSpecification and getSearchFilter build the objects callers hand back to getList
 * or to searches.
 */
package com.ixrotia.template.sqltemplatemanager;

import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.listgenerator.implementations.sql.JoinDefinition;
import com.ixrotia.common.listgenerator.implementations.sql.JoinedSQLFilter;
import com.ixrotia.common.listgenerator.implementations.sql.JoinedSQLSortSpecification;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilter;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilteredIterator;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.template.Template;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A style list generating JDBC implementation.
 */
public class SQLStyleManager implements ListGenerator, SortSpecificationGenerator, SearchFilterGenerator {
	/**
	 * The class object for the logger is looked up through classForName only while
	 * cachedSQLStyleManagerClass is still null, and the result is stored there; a failed lookup
	 * surfaces as NoClassDefFoundError during class initialization.
	 */
	private static final LogWrapper LOG = new LogWrapper(SQLStyleManager.cachedSQLStyleManagerClass == null ? (SQLStyleManager.cachedSQLStyleManagerClass = classForName("com.ixrotia.template.sqltemplatemanager.SQLStyleManager")) : SQLStyleManager.cachedSQLStyleManagerClass, "com.ixrotia.template.sqltemplatemanager");
	/**
	 * Assigned only in the constructor; every iterator built by getList draws its connections from
	 * this pool.
	 */
	private ConnectionPool connectionPool;

	public SQLStyleManager() {
		// An unset property yields "default"; "default" in any letter case, or an empty value,
		// selects the default pool, and any other value is looked up as a pool name.
		String pool = System.getProperty("sqltemplate.connectionpool", "default");
		if (pool.equalsIgnoreCase("default") || pool.length() == 0) connectionPool = ConnectionPoolManager.getDefaultPool();
		else connectionPool = ConnectionPoolManager.getPool(pool);
	}

	/**
	 * A filter to filter results by template type.
	 */
	public Filter getStylesOfTemplateTypeFilter(String templateType) {
		// The filter is evaluated against the joined Templates row, not against Styles.
		SQLFilter filter = new SQLFilter("templateType", 2, templateType, 1);
		Filter[] filters = { filter };
		// joins Styles.templateID to Templates.id and applies the type filter there
		JoinDefinition joinDef = new JoinDefinition("templateID", "Templates", "id", filters);
		return new JoinedSQLFilter(joinDef);
	}

	/* *******************
	 * Methods required to implement the ListGenerator interface, and the SortSpecificationGenerator and SearchFilterGenerator interfaces
	 * *******************
	 */

	/**
	 * Gets a PagedIterator from the JDBC data source using the list of filters.
	 */
	public PagedIterator getList(Collection sortSpecifications, Collection filters, int rowsPerPage) throws ListGeneratorException {
		String fieldToSortOn = "sort_by_title";
		boolean sortAscending = true;
		// A null or empty collection keeps the defaults of title, ascending; two or more
		// specifications are rejected before any is read.
		if (sortSpecifications != null && sortSpecifications.size() > 1) throw new IllegalArgumentException("This ListGenerator implementation will only support a single sort specification.");
		if (sortSpecifications != null && sortSpecifications.size() == 1) {
			Object sortSpecification = sortSpecifications.iterator().next();
			if (sortSpecification instanceof SortSpecification) {
				// Lowercasing makes the key case-insensitive here, so a field name of
				// "Sort_By_Type" becomes "sort_by_type".
				fieldToSortOn = ((SortSpecification) sortSpecification).getFieldName().toLowerCase();
				sortAscending = ((SortSpecification) sortSpecification).isAscendingSort();
			} else throw new IllegalArgumentException("sortSpecifications argument to getList(Collection,Collection,int) must contain only SortSpecification objects.");
		}
		// Rejects unsupported keys before delegating; the string-based getList repeats the check
		// for callers that reach it directly.
		if (!fieldToSortOn.equals("sort_by_title") && !fieldToSortOn.equals("sort_by_creation_date") && !fieldToSortOn.equals("sort_by_type")) throw new IllegalArgumentException("This ListGenerator implementation will only support sorting on Title, CreatedDate, or Type.");
		return getList(fieldToSortOn, sortAscending, filters, rowsPerPage);
	}

	/**
	 * Gets a PagedIterator from the JDBC data source using the list of filters.
	 */
	public PagedIterator getList(String fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage) throws ListGeneratorException {
		// Only null falls back to title; this overload does not lowercase, so "Sort_By_Title" is
		// rejected below.
		if (fieldToSortOn == null) fieldToSortOn = "sort_by_title";
		SQLFilteredIterator filteredIterator = null;
		if (fieldToSortOn.equals("sort_by_type")) {
			List sorts = new ArrayList();
			JoinDefinition joinDef = new JoinDefinition("templateID", "Templates", "id");
			// Sorting by type orders styles by the title of the Templates row where
			// Styles.templateID equals Templates.id, in the direction given by sortAscending.
			sorts.add(new JoinedSQLSortSpecification("title", sortAscending, 1, joinDef));
			filteredIterator = new SQLFilteredIterator(connectionPool, "Styles", "id", sorts, filters, rowsPerPage);
		} else {
			String columnName = null;
			int columnType = 0;
			// Each accepted key maps to a column and type code: "sort_by_title" to title with 1,
			// and "sort_by_creation_date" to created_on with 3.
			if (fieldToSortOn.equals("sort_by_title")) {
				columnName = "title";
				columnType = 1;
			} else if (fieldToSortOn.equals("sort_by_creation_date")) {
				columnName = "created_on";
				columnType = 3;
			} else throw new IllegalArgumentException("This ListGenerator implementation will only support sorting on Title, CreatedDate, or Type.");
			filteredIterator = new SQLFilteredIterator(connectionPool, "Styles", "id", columnName, sortAscending, columnType, filters, rowsPerPage);
		}
		// The same rowsPerPage is passed to both the SQL iterator and the paging wrapper.
		return new CollectionPagedIterator(filteredIterator, rowsPerPage);
	}

	/**
	 * Returns a sort specification to sort the output by the attribute given in sortField.
	 */
	public SortSpecification getSortSpecification(String sortField, boolean isAscending) {
		// No validation happens here; an unsupported field name fails only when the specification
		// reaches getList.
		return new SortSpecification(sortField, isAscending);
	}

	/**
	 * Returns a SearchFilter object for searching the styles list. The filter is a description of an attribute-based filter such as search terms and property.
	 */
	public SearchFilter getSearchFilter(String searchTerm, String searchProperty) {
		return new Template.StyleSearchFilter(searchTerm, searchProperty);
	}

	/**
	 * Turns the checked ClassNotFoundException into an error so the lookup can be used inside a
	 * static field initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Null until the LOG initializer first fills it.
	 */
	static Class cachedSQLStyleManagerClass;
}
