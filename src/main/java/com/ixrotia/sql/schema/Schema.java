/*
 * Holds a database schema as a list of tables plus source and schema settings, and writes it out
 * as XML. The public constructors read from a live connection, a schema file or a SchemaBuilder.
 * Each of them fills a SchemaBuilder, builds a Schema from it and takes that schema's fields
 * through copyFrom. Lookups and XML writing then walk the table list, locking on it while they
 * iterate. References are not stored here but gathered from the tables on each request.
 */
package com.ixrotia.sql.schema;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A read only copy of a database schema, read from a live connection,
 * a schema file or a SchemaBuilder.
 */
public class Schema {
    private boolean portable;
    private SQLConfig config;
    private List tables;
    private SchemaConfig schemaConfig;
    private String versionTableName;

    /** 
     * Read this schema from a live database connection.  Use the default
     * version table name.  The schema is not portable.
     */
    public Schema( java.sql.Connection conn) throws java.sql.SQLException {
	// Wraps the JDBC connection with SQLConnectionManager and reads through the SQLConnection
	// constructor.
	this( SQLConnectionManager.getSQLConnection( conn));
    }
    
    public Schema( SQLConnection conn) throws java.sql.SQLException 
    {
        // These defaults are replaced by copyFrom with the built schema's values.
        versionTableName = "Version";
        portable = false;
		
        try {
            String tableNames[] = conn.listMyTables();
            SchemaBuilder builder = new SchemaBuilder();
            builder.setPortable( false);
            builder.setSQLConfig(conn.getSQLConfig());
            builder.setSchemaConfig(conn.getSchemaConfig());

            // Read in the database for a start.
            for( int i = 0; i < tableNames.length; i++) {
                // Tables are read without their references; references are added in one pass only
                // after every table is in the builder.
                Table t = conn.getTableNoRefs( tableNames[i]);
                if( t == null) {
                    String msg = "can't get metadata for table: "+tableNames[i];
                    throw new java.sql.SQLException( msg);
                }

                // A duplicate name stops the read with an SQLException instead of adding a second
                // table.
                if( builder.tableNameTaken( t.getName())) {
                    String msg = "Got two tables with the same name: "+t.getName();
                    throw new java.sql.SQLException( msg);
                }
                builder.addTable( t);
            }
			
	    Iterator it = conn.getAllReferences().iterator();
	    while(it.hasNext()) {
		KeyReference ref = (KeyReference)it.next();
		builder.addReference( ref);
	    }
			
	    this.copyFrom( builder.buildSchema());
        } catch (SchemaBuilderException e) {
	    // Builder failures surface as SQLException carrying only the original exception's text.
	    throw new java.sql.SQLException( e.toString());
	}
    }
    
    /**
     * Read the schema information from a schema file.
     */
    public Schema(String filename) throws IOException {
	this(new File(filename));
    }

    public Schema(File file) throws IOException {
        this.versionTableName = "Version";
        this.portable = false;
        this.readFrom(file);
    }

    public Schema(SchemaBuilder builder) throws SchemaBuilderException
    {
	versionTableName = "Version";
	portable = false;
	this.copyFrom(builder.buildSchema());
    }
        
    Schema(boolean portable, SQLConfig config, Collection tables, SchemaConfig schemaConfig, String versionTableName) {
	this.portable = portable;
	this.config = config;
	// The given collection is copied, so later changes to the caller's collection do not reach
	// this schema.
	this.tables = new ArrayList(tables);
        this.schemaConfig = schemaConfig;
        this.versionTableName = versionTableName;
    }
    
    /**
     * Parser and builder failures both become IOException with the original text as message.
     */
    private void readFrom(File file) throws IOException {
        try {
            SchemaXMLParser parser = new SchemaXMLParser(file, new SchemaBuilder());
            copyFrom(parser.getBuilder().buildSchema());
        } catch (SchemaXMLParserException e) {
            throw new IOException(e.toString());
        } catch (SchemaBuilderException e) {
            throw new IOException(e.toString());
        }
    }
    
    private void copyFrom(Schema other) throws SchemaBuilderException
    {
        portable = other.portable;
	config = other.config;
	// The list itself is shared with the other schema, not copied.
	tables = other.tables;
        schemaConfig = other.schemaConfig;
        versionTableName = other.versionTableName;
    }
    
    public Table[] getTables() {
        // Copying under the list's lock gives a snapshot array that callers may change without
        // affecting the schema.
        synchronized( tables) {
            Table[] result = new Table[tables.size()];
            return (Table[])tables.toArray( result);
        }
    }
    
    public Table getTable( String name) {
        return lookupTable( tables, name);
    }
    
    public List getReferences() {
        List allRefs = new ArrayList();
        Table[] tables = getTables();
        for( int i = 0; i < tables.length; i++) {
            allRefs.addAll( tables[i].getReferences());
        }
        // Sorted with KeyReference.compareTo, that is by reference name.
        Collections.sort( allRefs);
        return allRefs;
    }
	
    public String getVersionTableName() {
        return versionTableName;
    }
    
    public boolean isPortable() {
        return portable;
    }

    public SQLConfig getSQLConfig()
    {
        return config;
    }

    public void writeXML( OutputStream out)
    throws IOException
    {
        // The writer is flushed at the end of writeXML but not closed, so the stream stays open.
        PrintWriter pout = new PrintWriter(out);
        writeXML(pout);
    }

    public void writeXML( PrintWriter out)
    throws IOException
    {
        writeXML(out, null);
    }


    /**
     * With no SchemaConfig the version is the empty string, so version="" is still written; the
     * attribute is left out only when SchemaConfig returns a null version. The DOCTYPE line
     * appears only for a non-null dtd, so "schema.dtd" gives <!DOCTYPE schema SYSTEM "schema.dtd"
     * >.
     */
    public void writeXML( PrintWriter out, String dtd)
    throws IOException
    {
        String version = "";
        if (schemaConfig != null)
        {
            version = schemaConfig.getVersion();
        }
        else
        {
            version = "";
        }

        out.println( "<?xml version=\"1.0\" ?>");
        if (dtd != null)
        {
            out.println("<!DOCTYPE schema SYSTEM \"" + dtd + "\" >");
        }
        out.print( "<schema");
        if( portable)
            out.print( " portable=\"true\"");
        if (version != null)
            out.print(" version=\"" + version + "\"");
        out.println( ">");
        if(config != null) {
            // The config element goes on its own line after a blank line; tables then follow in
            // list order.
            out.println("\n " + config.getXML());
        }        
        synchronized( tables) {
            Iterator e = tables.iterator();
            while(e.hasNext()) {
                Table table = (Table)(e.next());
                out.print( table.getXML());
            }
        }
        out.println( "</schema>");
        out.flush();
    }
    
    /**
     * Matching ignores case by upper-casing both sides, so "orders" finds a table named ORDERS;
     * the first match wins, null means no table has that name, and a null name throws.
     */
    private static Table lookupTable( List tables, String name) {
        name = name.toUpperCase();
        synchronized( tables) {
            Iterator e = tables.iterator();
            while(e.hasNext()) {
                Table table = (Table)(e.next());
                String tname = table.getName().toUpperCase();
                if( tname.equals( name))
                    return table;
            }
        }
        return null;
    }

    public SchemaConfig getSchemaConfig()
    {
	return schemaConfig;
    }

    /**
     * Returns a new list on each call, so callers can change it without touching the schema.
     */
    public List getTablesAsList()
    {
	return new ArrayList(tables);
    }

    /**
     * Names come back in table order, as each Table reports them.
     */
    public List getTableNames()
    {
	List result = new ArrayList();
	
	Iterator it = tables.iterator();
	while(it.hasNext()) {
	    Table table = (Table)it.next();
	    result.add(table.getName());
	}

	return result;
    }
}
