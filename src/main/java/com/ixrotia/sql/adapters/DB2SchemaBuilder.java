package com.ixrotia.sql.adapters;

import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.KeyReference;
import com.ixrotia.sql.schema.KeyReferenceBuilder;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.SchemaBuilder;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.TableBuilder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Identifiers here are limited to 18 characters. Index names are tracked case-insensitively across
 * every table added to this builder.
 */
public class DB2SchemaBuilder extends SchemaBuilder {
	private int maxIdentifierLength = 18;
	protected Hashtable indexNamespace;

	public DB2SchemaBuilder() {
		super();
		indexNamespace = new Hashtable();
	}

	public TableBuilder getTableBuilder() {
		return new DB2TableBuilder();
	}

	/**
	 * Looks up the upper-cased name, matching reserveIndexNames, so "Idx" and "IDX" count as the
	 * same name.
	 */
	public boolean indexNameTaken(String indexName) {
		return indexNamespace.get(indexName.toUpperCase()) != null;
	}

	/**
	 * Names are reserved only after the table is added, so the check sees only index names from
	 * earlier tables and a failed add reserves nothing.
	 */
	public void addTable(Table table) throws SchemaBuilderException {
		Table tableNew = getDB2Table(table);
		checkIndexNames(tableNew);
		super.addTable(tableNew);
		reserveIndexNames(tableNew);
	}

	protected void reserveIndexNames(Table table) {
		Index[] indices = table.getIndexes();
		for (int i = 0; i < indices.length; i++) {
			String indexName = indices[i].getName();
			indexNamespace.put(indexName.toUpperCase(), indexName);
		}
	}

	public Schema buildSchema() throws SchemaBuilderException {
		return super.buildSchema();
	}

	/**
	 * Columns, indexes and default rows are copied as they are; only key reference names are
	 * shortened.
	 */
	private Table getDB2Table(Table table) throws SchemaBuilderException {
		TableBuilder builder = getTableBuilder();
		builder.setName(table.getName());
		Column[] allColumns = table.getColumns();
		for (int i = 0; i < allColumns.length; i++)
			builder.addColumn(allColumns[i]);        
		builder.addIndexes(table);
		builder.addDefaultRows(table);
		builder.addKeyReferences(truncateRefNames(table.getReferences()));
		builder.addExportedKeyReferences(truncateRefNames(table.getExportedReferences()));
		return builder.buildTable();
	}

	private List truncateRefNames(List refs) throws SchemaBuilderException {
		List result = new ArrayList();
		for (Iterator it = refs.iterator(); it.hasNext(); ) {
			KeyReference ref = (KeyReference)it.next();
			result.add(truncateRefName(ref));
		}
		return result;
	}

	private KeyReference truncateRefName(KeyReference ref) throws SchemaBuilderException {
		KeyReferenceBuilder builder = new KeyReferenceBuilder(ref);
		builder.setName(truncateIdentifier(ref.getName()));
		return builder.buildKeyReference();
	}

	// Long names keep their start and get four digits derived from the rest.
	private String truncateIdentifier(String identifier) throws SchemaBuilderException {
		// A name of exactly 18 characters is kept as it is.
		if (identifier.length() <= maxIdentifierLength)
			return identifier;
		int nameLength = maxIdentifierLength - 4;
		String name = identifier.substring(0, nameLength);
		String rest = identifier.substring(nameLength);
		// The first 14 characters are kept, so the result is 18 characters long. Characters 1 to 4
		// of the hash text are used, which skips the sign on a negative hash: -123456789 gives
		// "1234" and 987654321 gives "8765". Hash text shorter than five characters is padded
		// with zeros. The same name always yields the same digits.
		String deterministicDigits =
			(String.valueOf(rest.hashCode()) + "0000").substring(1, 5);
		return name + deterministicDigits;
	}
}
