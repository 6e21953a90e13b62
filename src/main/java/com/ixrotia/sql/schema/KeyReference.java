/*
 * Holds one foreign key reference: a named key on an owning table, its columns, the referenced
 * table and columns, and a rule. Instances come either from a KeyReferenceBuilder or from a
 * key-ref element's attributes plus the owning table name. Both constructors end in checkSyntax,
 * so every constructed instance has a non-blank name, a rule of "restricted" or "cascade", and
 * equal, non-zero counts of columns and referenced columns. getXML writes the element back out,
 * and equals delegates to similar with strict tolerances.
 */
package com.ixrotia.sql.schema;

import com.ixrotia.sql.schema.changes.ChangeTolerences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class represent a foreign key reference.  A foreign key given key in
 * one table is related to equivalent data in another table.
 */
public class KeyReference implements Comparable {
    private String name;
    private String tableName;
    private List columnNameList;
    private String targetTableName;
    private List targetColumnNameList;
    private String rule;
    
    /**
     * Copies the builder's column lists, so adding columns to the builder later does not change
     * this reference. A null rule from the builder makes
     * checkSyntax throw NullPointerException.
     */
    public KeyReference(KeyReferenceBuilder builder)
	throws SchemaBuilderException
    {
	name = "";
	tableName = "";
	columnNameList = new ArrayList();
	targetTableName = "";
	targetColumnNameList = new ArrayList();
	rule = "restricted";
	
	// The defaults above are all replaced here, so the builder's values, including its own
	// "restricted" rule default, decide the result.
	name = builder.getName();
	tableName = builder.getTableName();
	targetTableName = builder.getReferencedTableName();
	columnNameList = new ArrayList(builder.getColumns());
	targetColumnNameList = new ArrayList(builder.getReferences());
	rule = builder.getRule();
	
	checkSyntax();
    }
	
    /**
     * Initialze this object from it's attributes.
     *
     * Precondition: the given attributes contain these attributes:
     *		     <code>
     *		     <!ATTLIST 
     *			  key-ref 
     *			  name CDATA #REQUIRED
     *			  columns CDATA #REQUIRED
     *			  table CDATA #REQUIRED 
     *			  references CDATA #REQUIRED
     *			  rule CDATA #IMPLIED>
     *		     </code>
     */
    KeyReference(Attributes atts, String tableName)
	throws SAXException, SchemaBuilderException
    {
	String ruleValue;
	StringTokenizer tokens;
		
	name = "";
	this.tableName = "";
	columnNameList = new ArrayList();
	targetTableName = "";
	targetColumnNameList = new ArrayList();
	rule = "restricted";
	
	this.tableName = tableName;
	this.name = atts.getValue("name");
		
	// Comma and space are both delimiters and empty tokens are skipped, so "a, b" and "a,,b" both
	// give [a, b]; an absent attribute makes getValue return null and the StringTokenizer
	// constructor throw NullPointerException.
	tokens = new StringTokenizer (atts.getValue ("columns"), ", ");
	while (tokens.hasMoreTokens())
	    columnNameList.add (tokens.nextToken());

	targetTableName = atts.getValue("table");

	tokens = new StringTokenizer (atts.getValue ("references"), ", ");
	while (tokens.hasMoreTokens())
	    targetColumnNameList.add (tokens.nextToken());
	
	// rule is optional in the element; when it is absent the "restricted" default stays.
	ruleValue = atts.getValue("rule");
	if (ruleValue != null)
	    rule = ruleValue;
	
	checkSyntax();
    }
	
    /**
     * Runs after either constructor fills the fields and throws SchemaBuilderException on the
     * first failed check; the name is checked first, and the later messages include it.
     */
    private void checkSyntax()
	throws SchemaBuilderException
    {
	if (name == null || name.trim().length() == 0)
	    throw new SchemaBuilderException("foreign key reference has no name");
		
	// Matching is exact and case-sensitive, so "Cascade" is rejected.
	if (!rule.equals("restricted") && !rule.equals("cascade"))
	    throw new SchemaBuilderException("unknown rule: " + rule + " for key reference: " + name);
		
	// For example columns "a,b" with references "x" gives sizes 2 and 1 and fails here.
	if (columnNameList.size() != targetColumnNameList.size())
	    throw new SchemaBuilderException("mismatched number of columns in key reference: " + name);
		
	// Reached only with equal sizes, so this catches both lists being empty, as when each
	// attribute holds only commas and spaces.
	if (columnNameList.size() == 0)
	    throw new SchemaBuilderException("no columns listed in key reference: " + name);
    }
	
    /**
     * Return the name of this key reference.
     */
    public String getName() {
	return name;
    }

    /**
     * Return the names of the referencing columns.
     */
    public List getColumns() {
	return Collections.unmodifiableList(columnNameList);
    }

    /**
     * Return the comma delimited list of column names.
     */
    public String getColumnNames() {
	// Joins with a bare comma, so [a, b] gives "a,b", which the attribute constructor's tokenizing
	// reads back into the same list.
	StringBuffer buff = new StringBuffer();
	for( int i = 0; i < columnNameList.size(); i++) {
	    if( i > 0)
		buff.append( ",");
	    buff.append( ((String)columnNameList.get( i)));
	}
	return buff.toString();
    }
	
    public String getReferencedColumnNames() {
	StringBuffer buff = new StringBuffer();
	for( int i = 0; i < targetColumnNameList.size(); i++) {
	    if( i > 0)
		buff.append( ",");
	    buff.append( ((String)targetColumnNameList.get( i)));
	}
	return buff.toString();
    }

    public List getReferences() {
	return Collections.unmodifiableList(targetColumnNameList);
    }

    public String getReferencedTableName() {
	return targetTableName;
    }

    public String getTableName() {
	return tableName;
    }

    public String getRule() {
	return rule;
    }


    /**
     * Return some XML representing this key references.
     */
    public String getXML() {
	StringBuffer xml = new StringBuffer();
	// Attribute names match those the attribute constructor reads; the owning table is not written
	// because that constructor takes it as a parameter.
	xml.append( ("<key-ref name=\""+name+"\""+" columns=\""+getColumnNames()+"\""+" table=\""+targetTableName+"\""
		     +" references=\""+getReferencedColumnNames()+"\""+" rule=\""+getRule()+"\""));
	xml.append("/>");
	return xml.toString();			
    }

    public boolean equals( Object other) 
    {
	return similar( other, ChangeTolerences.getStrictTolerences());
    }
	
    /**
     * Names and column lists follow the column-name case setting, both table names follow the
     * table-name setting, and case-insensitive checks compare upper-cased copies. Column lists are
     * compared as joined strings, so [a, b] and [b, a] differ; the rule is always compared
     * exactly.
     */
    public boolean similar( Object other, ChangeTolerences tolerences) {
	boolean namesEqual;
	boolean tablesEqual;
	boolean columnsEqual;
	boolean referencedTableEqual;
	boolean referencesEqual;
	boolean ruleEqual;
		
	if( other == null)
	    return false;
	// Exact class match, so a subclass instance is never similar to a plain KeyReference.
	if( this.getClass() != other.getClass())
	    return false;
	KeyReference ref = (KeyReference)other;
	    
	namesEqual = true;
	if( tolerences.getCaseSensitiveColumnNames())
	    namesEqual = getName().equals( ref.getName());
	else
	    namesEqual = getName().toUpperCase().equals( ref.getName().toUpperCase());

	tablesEqual = true;
	if( tolerences.getCaseSensitiveTableNames())
	    tablesEqual = getTableName().equals( ref.getTableName());
	else
	    tablesEqual = getTableName().toUpperCase().equals( ref.getTableName().toUpperCase());

	columnsEqual = true;
	if( tolerences.getCaseSensitiveColumnNames())
	    columnsEqual = getColumnNames().equals( ref.getColumnNames());
	else
	    columnsEqual = getColumnNames().toUpperCase().equals( ref.getColumnNames().toUpperCase());
	    
	referencedTableEqual = true;
	if( tolerences.getCaseSensitiveTableNames())
	    referencedTableEqual = getReferencedTableName().equals( ref.getReferencedTableName());
	else
	    referencedTableEqual = getReferencedTableName().toUpperCase().equals( ref.getReferencedTableName().toUpperCase());

	referencesEqual = true;
	if( tolerences.getCaseSensitiveColumnNames())
	    referencesEqual = getReferencedColumnNames().equals( ref.getReferencedColumnNames());
	else
	    referencesEqual = getReferencedColumnNames().toUpperCase().equals( ref.getReferencedColumnNames().toUpperCase());

	ruleEqual = true;
	ruleEqual = (getRule().equals( ref.getRule()));
	
	return (namesEqual && tablesEqual && columnsEqual && referencedTableEqual && referencesEqual && ruleEqual);
    }

    /**
     * Orders by name alone, case-sensitively; a null argument returns 1.
     */
    public int compareTo( Object other) {
	KeyReference refOther = (KeyReference)other;
	if( refOther == null)
	    return 1;
	return this.getName().compareTo( refOther.getName());
    }
    
    /**
     * name is never null here because checkSyntax rejects a null name.
     */
    public int hashCode() {
	return name.hashCode() ^ targetTableName.hashCode();
    }

    public String toString() {
	return ("<" + getClass().getName() + " name=" + getName() + ">");
    }

}
