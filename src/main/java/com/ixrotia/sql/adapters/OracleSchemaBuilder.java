/*
 * Rebuilds each table passed to addTable through the builder from getTableBuilder, copying its
 * name, columns, indexes, default rows and imported and exported key references, then checks its
 * index names, adds it through the superclass and reserves its index names, in that order.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.KeyReference;
import com.ixrotia.sql.schema.SchemaBuilder;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.TableBuilder;

import java.util.Iterator;
import java.util.List;

public class OracleSchemaBuilder extends SchemaBuilder {
	
		
	public TableBuilder getTableBuilder() {
		return new OracleTableBuilder();
	}

	/**
	 * Looks up the upper-cased name in the shared namespace, so a name matches only entries stored
	 * under upper-case keys.
	 */
	public boolean indexNameTaken(String indexName) {
		return namespace.get(indexName.toUpperCase()) != null;
	}
	
	public void addTable(Table newTable) throws SchemaBuilderException {
	  	newTable = getOracleTable(newTable);
	  	
	  	checkIndexNames(newTable);
	  	
		super.addTable(newTable);
		
		reserveIndexNames(newTable);
	}

	/**
	 * Returns a new table built from the given one's parts; the argument itself is never changed.
	 */
	private Table getOracleTable(Table table) throws SchemaBuilderException {
		TableBuilder builder = this.getTableBuilder();
		
		builder.setName(table.getName());
		
		Column[] allColumns = table.getColumns();
		for (int i = 0; i < allColumns.length; i++) {
		 	 builder.addColumn(allColumns[i]);
		}
		
		builder.addIndexes(table);

		builder.addDefaultRows(table);
		
		List references = table.getReferences();
		
		Iterator i = references.iterator();
		
		while (i.hasNext())  {	
		  	builder.addKeyReference((KeyReference) i.next());
	  	
		} 
	
		references = table.getExportedReferences();
		i = references.iterator();
		while (i.hasNext())  {
		  	builder.addExportedKeyReference((KeyReference) i.next());
		}
		
		return builder.buildTable();
	}
}
