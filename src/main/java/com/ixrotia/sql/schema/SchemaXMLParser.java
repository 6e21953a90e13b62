/*
 * Reads a schema XML file through SAX and feeds it into a SchemaBuilder. The whole parse happens
 * in the constructor: startElement acts on each element by its qualified name, opening a
 * TableBuilder for each table element and adding columns, indexes, default rows and key references
 * to it, and endElement hands the finished table to the schema builder. Recoverable parse errors
 * are collected and thrown together after parsing, while fatal errors and builder failures end the
 * parse at once. Cross-table checks on key references only run when getSchema calls buildSchema.
 */
package com.ixrotia.sql.schema;

import com.ixrotia.dom.SAXUtils;

import java.io.File;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SchemaXMLParser extends DefaultHandler {

	protected static final String schemaDTDSystemIdentifier10 = "http://www.schemavendor.example/dtd/sql-schema-1-0.dtd";
	protected static final String schemaDTDSystemIdentifier11 = "http://www.schemavendor.example/dtd/sql-schema-1-1.dtd";

	private SchemaBuilder schemaBuilder;
	/**
	 * Holds the table being parsed; it is set at a table start tag and cleared at its end tag.
	 */
	private TableBuilder tableBuilder;
	private SchemaXMLParserException errors;
	
	public SchemaXMLParser(String filename, SchemaBuilder builder) throws SchemaXMLParserException, IOException {
		this(new File(filename), builder);
	}
	public SchemaXMLParser(File file, SchemaBuilder builder) throws SchemaXMLParserException, IOException {	
		schemaBuilder = builder;
		errors = new SchemaXMLParserException();
		try {
			XMLReader parser = SAXUtils.getSupportedXMLReader(true, file.getParentFile());

			parser.setContentHandler(this);
			parser.setErrorHandler(this);
									
			parser.parse(new InputSource(file.getAbsolutePath()));			
			
			// Errors reported through error() do not stop the parse, so they are all thrown here
			// at once.
			if (errors.anyErrors()) {
				errors.fillInStackTrace();
				throw errors;
			}
								
		} catch (SAXException e) {
			// Added to the list already collected so the message also lists earlier recoverable
			// errors; IOException is not caught and propagates unchanged.
			errors.addError(e);
			errors.fillInStackTrace();
			throw errors;
		}
	}
	
	public SchemaBuilder getBuilder() {
		return schemaBuilder;
	}
	/**
	 * Each call runs buildSchema again, including its reference checks.
	 */
	public Schema getSchema() throws SchemaBuilderException {
		return schemaBuilder.buildSchema();
	}
	
	// SAX document handler functions	
	public void startElement(String uri, String localName, String name,
                           	Attributes atts) throws SAXException {
		
		try {
			if ("schema".equals(name)) {
				
				// Only the exact value "true" enables portable mode; a missing attribute leaves it
				// off.
				boolean portable = "true".equals(atts.getValue("portable"));
				schemaBuilder.setPortable(portable);
				
				SchemaConfig config = new SchemaConfig();
				config.setVersion(atts.getValue("version"));
				schemaBuilder.setSchemaConfig(config);
				
				String versionTableName = atts.getValue("version-table");
				// Without the attribute the builder keeps its current name, "Version" by default.
				if (versionTableName!=null) schemaBuilder.setVersionTableName(versionTableName);
				
			} else if ("source-config".equals(name)) {
				
				schemaBuilder.setSQLConfig(new SQLConfig(atts));
				
			} else if ("table".equals(name)) {

				String tableName = atts.getValue("name");
				// Gives an early error at the start tag; addTable checks the name again when the
				// table ends.
				if (schemaBuilder.tableNameTaken(tableName)) throw new SAXException("table name already used by another object: "+tableName);
				tableBuilder = schemaBuilder.getTableBuilder();
				tableBuilder.setName(tableName);
				
			} else if ("column".equals(name)) {
				
				tableBuilder.addColumn(new Column(atts));
				
			} else if ("index".equals(name)) {
				
				String indexName = atts.getValue("name");
				// Compared only with names reserved by tables already added, and never taken in
				// non-portable mode.
				if (schemaBuilder.indexNameTaken(indexName)) throw new SAXException("index name already used by another object: "+indexName);
				Index index = new Index(atts);
				if ("true".equals(atts.getValue("primary-key"))) {
					tableBuilder.addPrimaryKey(index);
				} else {
					tableBuilder.addIndex(index);
				}
				
			} else if ("default-row".equals(name)) {
				
				tableBuilder.addDefaultRow(new DefaultRow(atts));
				
			} else if ("key-ref".equals(name)) {
				
				String referenceName = atts.getValue("name");
				if (schemaBuilder.referenceNameTaken(referenceName)) throw new SAXException("Key-Reference name already used by another object: "+referenceName);
				// The reference takes the enclosing table as its owner; whether the referenced
				// table exists is checked only when the schema is built.
				KeyReference reference = new KeyReference(atts, tableBuilder.getName());
				tableBuilder.addKeyReference(reference);
			}
		} catch (SchemaBuilderException e) {
			// Wrapped so it passes through the SAX callback; the constructor catches it and throws
			// it inside the collected exception.
			throw new SAXException(e);
		}
	}
	public void endElement(String uri, String localName, String name) throws SAXException {
		try {
			if (name.equals("table")) {
				// The table is stored only once its end tag is reached, so all nested elements are
				// in it.
				schemaBuilder.addTable(tableBuilder.buildTable());
				tableBuilder = null;
			}
		} catch (SchemaBuilderException e) {
			throw new SAXException(e);
		}
	}
	
	// SAX error handler functions	
	public void error(SAXParseException e) throws SAXException { //TODO: how to handle warnings like an attribute that already exists?
		// Recorded while parsing continues.
		errors.addError(e);
	}
	public void fatalError(SAXParseException e) throws SAXException {
		// Rethrown to stop the parse; the constructor adds it to the collected errors.
		throw e;
	}
}
