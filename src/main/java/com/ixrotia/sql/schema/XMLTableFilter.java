package com.ixrotia.sql.schema;

import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Splits one schema file into a file for a chosen table group and a tables1.xml with the tables
 * left over, both beside the original.
 */
public class XMLTableFilter {

    private static final LogWrapper LOG = new LogWrapper(XMLTableFilter.class, "com.ixrotia.sql.schema");
    /**
     * tags used in the XML document to identify a tableName
     */
    private static String TABLE = "table";  
    /**
     * tags used in the XML document to denote a table group
     */
    private static String TABLEGROUP = "tablegroup";
    /**
     * attribute holding the name of a table or table group
     */
    private static String NAME = "name";
    /**
     * DOM document that represents the XML file
     * this is used to avoid repetitive DOM parsing as the file is filtered 
     */
    private Document document = null;
    /**
     * original XML schema
     */
    private Schema schema = null;
    /**
     * schemaFile that represents the given original schema
     * this is used to identify the directory which the new XML files go into
     */
    private File schemaFile = null;
    /**
     * File reference to the DTD that we're using to define XML files by 
     */
    private File dtdFile = null;
    /**
     * list of table names used in filter
     */
    private List tableNameList = new ArrayList();
    /**
     * this represents the current list of old tableNames
     */
    private List oldTableNameList = new ArrayList();

    /**
     *  Creates a new XMLTableFilter based on the initial schemaFile file reference
     * @param schemaFileName is the name of the XML file that will be used to represent the filter
     */
    public XMLTableFilter(String schemaFileName) throws IOException {
        schemaFile = new File(schemaFileName);
        // The file is read twice: into a Schema for the table definitions and into a DOM for the
        // group membership.
        schema = new Schema(schemaFile);
        // The DTD is expected beside the schema file; only its name is used, as "./" plus that
        // name, when writing.
        dtdFile = new File(schemaFile.getParentFile(),"sql-schema-1-1.dtd");
        
        initFile(schemaFile);
        if (document == null) {
            throw new IOException("Unable to read schema file " + schemaFile.getAbsolutePath());
        }
    }

    /**
     * set up the DOM file and the list of oldTableNameList
     */
    private void initFile(File schemaFile) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        DocumentBuilder docBuilder = null;

        try {
            // Disabling external general entities keeps the parser from pulling in external entity
            // content.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilder = factory.newDocumentBuilder();
            // If parsing fails the error is logged and document stays null, which the
            // constructor then reports as an IOException.
            document = docBuilder.parse(schemaFile.getAbsolutePath());
        
            // Finds tables at any depth, including those inside table groups, so the old list
            // starts with every table name, and a name appearing twice is listed twice.
            NodeList allTables =document.getElementsByTagName(TABLE);
			for (int i = 0; i < allTables.getLength(); i++) {
				Node tempNode = allTables.item(i);
				oldTableNameList.add(((Element)tempNode).getAttribute(NAME));
			}
            
        }
        catch (ParserConfigurationException pce) {
            LOG.error(pce);
        }
        catch (IOException ie) {
            LOG.error(ie);            
        }
        catch (SAXException se) {
            LOG.error(se);
        }
    }
    
    /**
     * changes the list of tables included in the filter based on tablegroup. Will
     * remove the group's tables from the list of old table names
     * @param tableGroupName represents the tablegroup where we can find the list of tables
     */
    private void modifyTableNameLists(String tableGroupName) {
        // Only the group list is reset. The old list keeps shrinking across calls, so each
        // tables1.xml lacks every group filtered so far.
        tableNameList.clear();

        NodeList allTableGroups = document.getElementsByTagName(TABLEGROUP);
        for (int i = 0; i < allTableGroups.getLength(); i++) {
            Node tempNode = allTableGroups.item(i);        
            // Every group with this exact, case-sensitive name contributes; with no match the
            // group file holds no tables.
            String name = ((Element)tempNode).getAttribute(NAME);
            NodeList allTables = DOMUtils.getNodesByName(tempNode,TABLE);   
            
            for (int tableCounter = 0; tableCounter < allTables.getLength(); tableCounter++) {
                Element tempTable = (Element) allTables.item(tableCounter);
                //if we have the tableGroupName then add the table to the
                                // table name list and remove it from the old table list
                if(tableGroupName.equals(name)) {
                    tableNameList.add(tempTable.getAttribute(NAME));
                    // Removes only the first occurrence of the name.
                    oldTableNameList.remove(tempTable.getAttribute(NAME));
                }
            }
        }

    }
    
    
    /**
     * filters the Elements from the XML file based on the tableGroupName.  Saves them to a new file
     * and writes the remaining tables to tables1.xml
     * @param tableGroupName that represents the tablegroup that we are building the filtered file off of
     * @return the path of the new file
     */
    public String filterXMLTables(String tableGroupName) throws IOException,SchemaBuilderException{
        modifyTableNameLists(tableGroupName);
        SchemaBuilder schemaBuilder = new SchemaBuilder();
        schemaBuilder.setPortable(false);
        schemaBuilder.setSchemaConfig(schema.getSchemaConfig());
        Iterator i = tableNameList.iterator();
        
        //add the tables
        while (i.hasNext()) {
            try {
                // A table the builder rejects is passed on to the caller.
                schemaBuilder.addTable(schema.getTable((String) i.next()));
            }
            catch (SchemaBuilderException se) {
                throw se;
            }
        }

        Schema tempSchema = schemaBuilder.buildSchema();

        String newSchemaPathString = schemaFile.getParent() + File.separator + tableGroupName + ".xml";
        // Overwrites any existing file with the group's name.
        tempSchema.writeXML(new PrintWriter(new FileWriter(newSchemaPathString,false)),"./"+ dtdFile.getName());
        SchemaBuilder oldSchemaBuilder = new SchemaBuilder();
        oldSchemaBuilder.setPortable(false);
        oldSchemaBuilder.setSchemaConfig(schema.getSchemaConfig());
        Iterator oldTableIterator = oldTableNameList.iterator();
        
        //add the tables
        while (oldTableIterator.hasNext()) {
            try {
                oldSchemaBuilder.addTable(schema.getTable((String) oldTableIterator.next()));
            }
            catch (SchemaBuilderException se) {
                throw se;
            }
        }
        Schema oldSchema = oldSchemaBuilder.buildSchema();
        // Always the same file name, overwritten on every call.
        String oldSchemaPathString = schemaFile.getParent() + File.separator + "tables1.xml";
        // schemaFile now names the remainder file in the same directory, so later output paths
        // don't move, while schema and document still hold the first parse.
        schemaFile = new File(oldSchemaPathString);
        oldSchema.writeXML(new PrintWriter(new FileWriter(schemaFile)),"./"+ dtdFile.getName());

        return newSchemaPathString;
    }
}
