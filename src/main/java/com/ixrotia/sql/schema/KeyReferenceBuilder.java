/*
 * Collects the parts of a foreign key reference step by step and turns them into a KeyReference. A
 * builder starts either with just a name and owning table, or as a copy of an existing
 * KeyReference, and its two column lists grow through the add methods, which keep order and allow
 * duplicates. buildKeyReference hands the builder to the KeyReference constructor, which copies
 * the lists and runs the validity checks, so a builder may hold an invalid state until then.
 */
package com.ixrotia.sql.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyReferenceBuilder {
    private String name;
    private String tableName;
    private ArrayList columns;
    private String referencedTableName;
    private ArrayList references;
    private String rule;

    public KeyReferenceBuilder(String name, String tableName) {
        this.name = "";
        this.tableName = "";
        columns = new ArrayList();
        referencedTableName = "";
        references = new ArrayList();
        rule = "restricted";
	this.name = name;
	this.tableName = tableName;
    }

    /**
     * New ArrayLists are needed because the reference returns unmodifiable views; after copying,
     * adds to this builder leave ref unchanged.
     */
    public KeyReferenceBuilder(KeyReference ref)
    {
        name = "";
        tableName = "";
        columns = new ArrayList();
        referencedTableName = "";
        references = new ArrayList();
        rule = "restricted";

	name = ref.getName();
	tableName = ref.getTableName();
	columns = new ArrayList(ref.getColumns());
	referencedTableName = ref.getReferencedTableName();
	references = new ArrayList(ref.getReferences());
	rule = ref.getRule();
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getTableName()
    {
        return tableName;
    }
    
    /**
     * Returns the live list; a KeyReference built from this builder keeps a copy of it.
     */
    public List getColumns()
    {
        return columns;
    }
    
    public String getReferencedTableName()
    {
        return referencedTableName;
    }
    
    public List getReferences()
    {
        return references;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void addColumn(String columnName)
    {
        columns.add(columnName);
    }
    
    public void addColumns(List columnNames)
    {
	Iterator it = columnNames.iterator();
	while(it.hasNext()) {
	    String name = (String)it.next();
	    addColumn(name);
	}
    }

    public void addReferencedColumn(String columnName)
    {
        references.add(columnName);
    }
    
    public void addReferencedColumns(List columnNames)
    {
	Iterator it = columnNames.iterator();
	while(it.hasNext()) {
	    String name = (String)it.next();
	    addReferencedColumn(name);
	}
    }

    public void setReferencedTableName(String tableName)
    {
        referencedTableName = tableName;
    }

    public void setRule(String rule)
    {
        this.rule = rule;
    }
    
    public String getRule()
    {
        return rule;
    }
    
    /**
     * Only name and table name count, so builders differing in columns, referenced table or rule
     * are equal; a null name on the other builder throws NullPointerException.
     */
    public boolean equals(Object builder)
    {
	boolean isEqual = false;

	if (builder == null ||
	    !(builder instanceof KeyReferenceBuilder)) {
	    return false;
	}

	if(((KeyReferenceBuilder)builder).getName().equals(name) &&
	   ((KeyReferenceBuilder)builder).getTableName().equals(tableName)) {
	    isEqual = true;
	}

	return isEqual;
    }

    /**
     * Consistent with equals: hashes only name and table name, treating null as 0.
     */
    public int hashCode()
    {
        int hash = (name == null) ? 0 : name.hashCode();
        return 31 * hash + ((tableName == null) ? 0 : tableName.hashCode());
    }

    public KeyReference buildKeyReference() throws SchemaBuilderException
    {
        return new KeyReference(this);
    }
}
