/*
 * Collects tables for a schema under a case-insensitive namespace of object names, then assembles
 * a Schema. Tables are kept in a Vector in the order they were added. The namespace map is keyed
 * by upper-cased names. Table names are always checked against it; index and reference names are
 * checked and reserved only when portable is set. Changing a table rebuilds it through a
 * TableBuilder, copying every part plus the new one, and puts the result in the old table's slot.
 * buildSchema should come last, since it attaches exported references and then validates every key
 * reference's columns.
 */
package com.ixrotia.sql.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class SchemaBuilder {
	private boolean portable = false;
	private SQLConfig config;
	private Vector tables = new Vector();
	private SchemaConfig schemaConfig;
	private String versionTableName = "Version";
	/**
	 * Maps each upper-cased name to the name as given; lookups only test whether a value is
	 * present.
	 */
	protected Hashtable namespace = new Hashtable();
	
	public SchemaBuilder() {
	}
	
	/**
	 * portable is set before addTables runs, so a portable source also reserves its index and
	 * reference names. Tables already in this builder are kept, and a clashing name throws partway
	 * through the copy.
	 */
	public void copyFrom(Schema schema) throws SchemaBuilderException {
		portable = schema.isPortable();
		config = schema.getSQLConfig();
		addTables(schema);
		schemaConfig = schema.getSchemaConfig();
		versionTableName = schema.getVersionTableName();
	}
	public void setPortable(boolean portable) {
		this.portable = portable;
	}
	public void setSQLConfig(SQLConfig config) {
		this.config = config;
	}
	public void setSchemaConfig(SchemaConfig config) {
		this.schemaConfig = config;
	}
	public void setVersionTableName(String name) {
		this.versionTableName = name;
	}
	public TableBuilder getTableBuilder() {
		return new TableBuilder(portable);
	}

	public boolean tableNameTaken(String name) {
		return namespace.get(name.toUpperCase())!=null;
	}
	/**
	 * Outside portable mode this is always false, so two tables may both have an index named
	 * IDX_A.
	 */
	public boolean indexNameTaken(String name) {
		if (portable) return namespace.get(name.toUpperCase())!=null;
		else return false;
	}
	public boolean referenceNameTaken(String name) {
		if (portable) return namespace.get(name.toUpperCase())!=null;
		else return false;
	}
	
	/**
	 * All checks run before any state changes, so a rejected table leaves the builder as it was.
	 * Reference names carried by the table are reserved here but not checked.
	 */
	public void addTable(Table table) throws SchemaBuilderException {
		String tableName = table.getName();
		if (tableNameTaken(tableName)) throw new SchemaBuilderException("table name already used by another object: "+tableName);
		if (portable) checkIndexNames(table);
		tables.addElement(table);
		namespace.put(tableName.toUpperCase(), tableName);
		if (portable) reserveIndexNames(table);
		if (portable) reserveReferenceNames(table);
	}

	/**
	 * The target table is rebuilt from all of its parts plus the new reference. Its name enters
	 * the namespace only in portable mode.
	 */
	public void addReference(KeyReference ref) throws SchemaBuilderException {
		Table table = getTable(ref.getTableName());
		if (table == null) throw new SchemaBuilderException("reference to nonexistent table: "+ref.getTableName());
		if (table.getKeyReference(ref.getName()) != null) throw new SchemaBuilderException("reference already exists: "+ref.getName());
		if (referenceNameTaken(ref.getName())) throw new SchemaBuilderException("reference name already used by another object: "+ref.getName());
		
		TableBuilder builder = getTableBuilder();
		builder.setName(table.getName());
		builder.addColumns(table);
		builder.addIndexes(table);
		builder.addDefaultRows(table);
		builder.addKeyReferences(table);
		builder.addExportedKeyReferences(table);
		builder.addKeyReference(ref);
		// The rebuilt table has the same name, so the lookup finds the original slot.
		tables.set(getTableIndex(table.getName()), builder.buildTable());
		if (portable) namespace.put(ref.getName().toUpperCase(), ref.getName());
	}

	protected void checkIndexNames(Table table) throws SchemaBuilderException {
		Index[] indexes = table.getIndexes();
		for (int i=0; i<indexes.length; i++) {
			String indexName = indexes[i].getName();
			if (indexNameTaken(indexName)) throw new SchemaBuilderException("index name already used by another object: "+indexName);
		}
	}
	/**
	 * Does no duplicate check itself and overwrites existing entries, so checkIndexNames must run
	 * first.
	 */
	protected void reserveIndexNames(Table table) {
		Index[] indexes = table.getIndexes();
		for (int i=0; i<indexes.length; i++) {
			String indexName = indexes[i].getName();
			namespace.put(indexName.toUpperCase(), indexName);
		}
	}
	protected void reserveReferenceNames(Table table) {
		List references = table.getReferences();
		for (Iterator i=references.iterator(); i.hasNext();) {
			String name = ((KeyReference) i.next()).getName();
			namespace.put(name.toUpperCase(), name);
		}
	}

	public void addTables(Schema schema) throws SchemaBuilderException {
		Table[] tables = schema.getTables();
		for (int i = 0; i < tables.length; i++) {
			addTable(tables[i]);
		}
	}
	/**
	 * Exported references already present are skipped, so calling this twice does not add
	 * duplicates.
	 */
	public Schema buildSchema() throws SchemaBuilderException {
		addExportedReferences();
		checkReferences();
		return new Schema(portable, config, tables, schemaConfig, versionTableName);
	}
	
	/**
	 * References are first copied into a separate list, so replacing tables in the Vector does not
	 * disturb this loop. A reference to an absent table makes getTable throw "table not found".
	 */
	void addExportedReferences() throws SchemaBuilderException {
		for (Iterator it = getAllReferences().iterator(); it.hasNext(); ) {
			KeyReference ref = (KeyReference) it.next();
			Table table = getTable(ref.getReferencedTableName());
			replaceTable(addExportedReference(table, ref));
		}
	}
	private Collection getAllReferences() {
		ArrayList result = new ArrayList();
		for (Iterator it = tables.iterator(); it.hasNext(); ) {
			Table table = (Table) it.next();
			for (Iterator it2 = table.getReferences().iterator(); it2.hasNext(); ) {
				KeyReference ref = (KeyReference) it2.next();
				result.add(ref);
			}
		}
		return result;
	}
	/**
	 * Throws instead of returning null, so callers never see a missing table.
	 */
	private Table getTable(String tableName) throws SchemaBuilderException{
		int index = getTableIndex(tableName);
		if (index < 0) {
			throw new SchemaBuilderException("table not found: "+tableName);
		}
		return (Table) tables.elementAt(index);
	}
	/**
	 * Returns the table unchanged when an exported reference with this name already exists.
	 */
	private Table addExportedReference(Table table, KeyReference reference) throws SchemaBuilderException{
		if (table.getExportedKeyReference(reference.getName())!=null) return table;
		
		TableBuilder builder = getTableBuilder();
		builder.setName(table.getName());
		builder.addColumns(table);
		builder.addIndexes(table);
		builder.addDefaultRows(table);
		builder.addKeyReferences(table);
		builder.addExportedKeyReferences(table);
		builder.addExportedKeyReference(reference);
		return builder.buildTable();
	}
	/**
	 * Linear search that ignores case, so "orders" finds a table named ORDERS. Returns -1 when no
	 * table matches.
	 */
	private int getTableIndex(String tableName) {
		for (int i = 0; i < tables.size(); i++) {
			Table table = (Table) tables.elementAt(i);
			if (tableName.toUpperCase().equals(table.getName().toUpperCase())) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * The name must already be present; otherwise the index is -1 and setElementAt throws.
	 */
	private void replaceTable(Table table) {
		tables.setElementAt(table, getTableIndex(table.getName()));
	}
	
	void checkReferences() throws SchemaBuilderException {
		for (Iterator it = tables.iterator(); it.hasNext(); ) {
			Table table = (Table) it.next();
			checkReferences(table);
		}
	}
	private void checkReferences(Table table) throws SchemaBuilderException{
		for (Iterator it = table.getReferences().iterator(); it.hasNext(); ) {
			KeyReference reference = (KeyReference) it.next();
			checkColumns(reference);
		}
	}
	/**
	 * Runs three checks in order: every named column exists, paired columns match in type and
	 * size, and the target columns match a primary key or a unique index. For example, A_ID
	 * referencing ID passes when ID is the primary key. (ID, NAME) fails when only ID is unique.
	 */
	private void checkColumns(KeyReference reference) throws SchemaBuilderException {
		Table ownTable = getTable(reference.getTableName());
		Table refTable = getTable(reference.getReferencedTableName());
		List columnList = getColumnsByNames(ownTable, reference.getColumns());
		List refColumnList = getColumnsByNames(refTable, reference.getReferences());
		// The lists are paired by position below, so unequal lengths are rejected first.
		if (columnList.size() != refColumnList.size()) {
			String msg = "key-ref [" + reference.getName() + "]: column lists have different sizes";
			throw new SchemaBuilderException(msg);
		}
		for (int i = 0; i < columnList.size(); i++) {
			Column sourceColumn = (Column) columnList.get(i);
			Column targetColumn = (Column) refColumnList.get(i);
			boolean typesEqual = sourceColumn.getType().equals(targetColumn.getType());
			boolean sizesEqual = sourceColumn.getSize() == targetColumn.getSize();
			if (! (typesEqual && sizesEqual)) {
				String msg = "key-ref [" + reference.getName() + "]: Column " + sourceColumn.getName() + " in Table " + ownTable.getName() + " can not reference " + targetColumn.getName() + " in table " + refTable.getName();
				throw new SchemaBuilderException(msg);
			}
		}
		Set targetColumnNames = new HashSet();
		for (Iterator it = reference.getReferences().iterator(); it.hasNext(); ) {
			String name = (String) it.next();
			targetColumnNames.add(name.toUpperCase());
		}
		// The primary key counts only if the same object also appears in getIndexes.
		Index refPrimaryKey = refTable.getPrimaryKey();
		for (Iterator it = Arrays.asList(refTable.getIndexes()).iterator(); it.hasNext(); ) {
			Index index = (Index) it.next();
			if (index == refPrimaryKey || index.isUnique()) {
				// Set comparison ignores order and case, so a reference to (b, a) matches an index
				// on (A, B). Returning on the first match skips the error below.
				Set indexColumnNames = new HashSet(Arrays.asList(index.getUpperCaseColumnNames()));
				if (targetColumnNames.equals(indexColumnNames)) {
					return;
				}
			}
		}
		String msg = "key-ref " + reference.getName() + " does not reference a primary key or unique column";
		throw new SchemaBuilderException(msg);
	}
	/**
	 * Keeps the order of the given names, so entry i here pairs with entry i of the referenced
	 * list. Throws on the first name the table lacks.
	 */
	private List getColumnsByNames(Table table, Collection columnNames) throws SchemaBuilderException {
		List result = new ArrayList();
		for (Iterator i = columnNames.iterator(); i.hasNext(); ) {
			String columnName = (String) i.next();
			Column column = table.getColumn(columnName);
			if (column == null) {
				String msg = "column " + columnName + " does not exist in table " + table.getName();
				throw new SchemaBuilderException(msg);
			}
			result.add(column);
		}
		return result;
	}
}
