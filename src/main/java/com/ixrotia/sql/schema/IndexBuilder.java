package com.ixrotia.sql.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Constructs an Index object.
 *
 */
public class IndexBuilder {
    private String name; 
    private boolean isUnique; 
    private List columnNames;

    /**
     * Create a new builder that will build an index with the given name and
     * unique setting.
     */
    public IndexBuilder(String name, boolean isUnique) {
	this.name = name;
	this.isUnique = isUnique;
	columnNames = new ArrayList();
    }

    public IndexBuilder(Index index)
    {
	name = index.getName();
	isUnique = index.isUnique();
	// Copies the index's column names into a new list, so columns added here never change the
	// given index.
	columnNames = new ArrayList(Arrays.asList(index.getColumnNames()));
    }

    public String getIndexName()
    {
        return name;
    }
    
    public void setIndexName(String name)
    {
        this.name = name;
    }
    
    /** 
     * Add the given column to the index.  The order of columns matters.
     */
    public void addColumn(String columnName) {
	columnNames.add(columnName);
    }
    
    String[] getColumns() {
	// Returns a new array on each call, with columns in the order they were added.
	return (String[])columnNames.toArray(new String[columnNames.size()]);
    }

    /**
     * Create a index with all the characteristics supplied  to this builder.
     *
     * @exception SchemaBuilderException
     * @see Index
     */
    public Index makeIndex() throws SchemaBuilderException {
	// The Index receives a copy of the columns, so adding columns afterwards does not change an
	// index already made.
	return new Index(name, getColumns(), isUnique);
    }
    
}
