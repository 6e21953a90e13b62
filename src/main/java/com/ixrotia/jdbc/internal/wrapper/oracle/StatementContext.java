/*
 * Parses one prepared SQL string to find which parameter markers feed BLOB or CLOB columns, so a
 * caller can pair a parameter index with a column. The constructor runs parseStatement at once.
 * For UPDATE and INSERT, that step strips any leading hint and asks the BinaryLocatorStore for the
 * target table. It then records the table's BLOB/CLOB column names and walks the SET, column or
 * VALUES list and any WHERE clause, filling the two bind lists and choosing a statement type.
 * SELECT and DELETE keep the defaults: no table, empty lists, LOCATOR_NOT_REQUIRED; all state is
 * set during construction and only read afterwards.
 */
package com.ixrotia.jdbc.internal.wrapper.oracle;

import com.ixrotia.common.StringUtils;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.Table;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.oro.text.perl.Perl5Util;

public class StatementContext {

    /**
     * Replaced during parsing by the trimmed, upper-cased form with any UPDATE/INSERT hint
     * removed, so getStatementString does not return the caller's text unchanged.
     */
    private String statementString = "";
    /**
     * Set only for an UPDATE or INSERT whose table the store returns; stays null otherwise.
     */
    private Table table = null;
    /**
     * Binds for SET assignments or inserted values, each pairing a column name with its 1-based
     * parameter index.
     */
    private List columnLocationBindList = new ArrayList();
    /**
     * Binds for WHERE-clause parameters of an UPDATE, or for inserted primary-key columns; a WHERE
     * bind's name is null when no column stands right before its marker.
     */
    private List conditionalColumnLocationBindList = new ArrayList();
    private List binaryColumnNames = new ArrayList(); // column names corresponding to blob/clob data types
    /**
     * Changed only when a bind in columnLocationBindList names a binary column.
     */
    private int statementType = StatementTypes.LOCATOR_NOT_REQUIRED;
    /**
     * Holds the WHERE clause, starting with " WHERE ", only for an UPDATE that has one.
     */
    private String conditionalWhereClause = "";
    
    StatementContext(String preparedStatementString, BinaryLocatorStore store, Connection conn) {
        this.statementString = preparedStatementString;
        parseStatement(store, conn);
        
    }

    /**
     * Returns <code>""</code> if no table with binary columns was found
     * for the statement.
     */
    String getTableName() {
        if (this.table == null)
            return "";
        return this.table.getName();
    }

    
    Table getTable() {
        return this.table;
    }
    
    List getColumnLocationBindList() {
        return this.columnLocationBindList;
    }    
    

    public int getStatementType() {
        return this.statementType;
    }
    
    public String getStatementString() {
        return this.statementString;
    }
    
    public String getWhereClause() {
        return this.conditionalWhereClause;
    }
    
    
    List getBinaryColumnNamesList() {
        return binaryColumnNames;
    }
    
    List getConditionalColumnLocationBindList() {
        return this.conditionalColumnLocationBindList;
    }
    
    private void parseStatement(BinaryLocatorStore store, Connection conn) {
        Perl5Util perl = new Perl5Util();
        
        // Every later check expects upper case: the keyword tests below and the upper-cased lookup
        // in getBinaryColumnLocationBind; a fixed locale keeps the result independent of the
        // default locale.
        this.statementString = this.statementString.trim().toUpperCase(Locale.ENGLISH);
        
        if (this.statementString.startsWith("SELECT/*") ||
            this.statementString.startsWith("DELETE/*") ||
            this.statementString.startsWith("UPDATE/*") ||
            this.statementString.startsWith("INSERT/*")) {
            this.statementString = StringUtils.replaceNext(this.statementString, "/*", " /*", 0);
        } 
        
        if (statementString.startsWith("SELECT ")) {
            //do nothing for now
        } else if (statementString.startsWith("DELETE ")) {
            //do nothing for now
        } else if (statementString.startsWith("UPDATE ")) {
            removeHint();
            // Group 1 is the first non-blank token after UPDATE, the table name; group 2 is
            // everything after it, including any alias and the SET and WHERE parts. The s flag
            // lets . span line breaks.
            String tableFinderPerlMatcher = "/^UPDATE\\s+(\\S+)(.*)/s"; //$NON-NLS-1$
            if (perl.match(tableFinderPerlMatcher, this.statementString)) {
                String tableName = perl.group(1);
                String columnNamesString = null;
                // A null table leaves both lists empty and the type LOCATOR_NOT_REQUIRED.
                table = store.getBinaryTable(conn, tableName);
                if (table != null) {//if table has blob/clob column..
                    populateBinaryColumnNamesList(table);
                    columnNamesString = perl.group(2);
                    makeColumnLocationBindListForUpdate(columnNamesString);
                }
            }
            
        } else if (statementString.startsWith("INSERT ")) {
            removeHint();
            // Group 1 is the first token after INTO; with no space before the column list, as in
            // "INTO T(A,B)", the token is "T(A,B)" and is split below into "T" and "(A,B)", which
            // is put back in front of the rest.
            String tableFinderPerlMatcher = "/INSERT.*\\s+INTO\\s+(\\S+)(.*)/s"; //$NON-NLS-1$
            if (perl.match(tableFinderPerlMatcher, this.statementString)) {
                String tableName = perl.group(1); 
                String columnNamesString = perl.group(2);
                int indexOfParenthesis = tableName.indexOf("(");
                // check if the match contains parenthesis
                if (indexOfParenthesis != -1) {
                    String prefix = tableName.substring(indexOfParenthesis);
                    tableName = tableName.substring(0, indexOfParenthesis);
                    columnNamesString = prefix + columnNamesString;
                }
                table = store.getBinaryTable(conn, tableName);
                if (table != null) {//if table has blob/clob column..
                    populateBinaryColumnNamesList(table);
                    makeColumnLocationBindListForInsert(columnNamesString, table);
                }
            }
        }       
    }

    private void populateBinaryColumnNamesList(Table table) {
        // Records the names of columns whose JDBC type is BLOB or CLOB, in table column order.
        Column[] columns = table.getColumns();
        int noOfColumns = columns.length;
        
        for(int i = 0; i < noOfColumns; i++) {
            ColumnType type = columns[i].getType();
            if(type.getID() == Types.BLOB || type.getID() == Types.CLOB) {
                binaryColumnNames.add(columns[i].getName());
            }            
        }
        
    }
    
    /**
     * Handles two forms. With an explicit column list, names and values pair by position. With a
     * bare VALUES list, values pair with the table's columns in declared order. Any other text
     * after the table name adds nothing.
     */
    private void makeColumnLocationBindListForInsert(String stringAfterTableName, Table table) {
            
        stringAfterTableName = stringAfterTableName.trim();
        Index primaryKey = table.getPrimaryKey();
        // Count is the 1-based parameter index. It advances for every "?" marker, so literal values
        // take no index; only a value that is a bare "?" gets a bind.
        int count = 1;
        //this is of the kind insert into gg (column1, column2..)
        if (stringAfterTableName.startsWith("(")) {

            //get the columns tokenized
            int startIndex = 1;
            // The column list ends at the first ")", so it holds no parentheses; the text from
            // that ")" on holds the VALUES part.
            int indexOfClosedParenthesis = stringAfterTableName.indexOf(")");
            String columnNameList = stringAfterTableName.substring(startIndex, indexOfClosedParenthesis);
            String columnValuesString = stringAfterTableName.substring(indexOfClosedParenthesis);
            columnValuesString = columnValuesString.trim();
            int indexOfNextParenthesis = columnValuesString.indexOf("(");
            //sometimes the column expression itself is a sub select statement..
            int indexOfNextClosedParenthesis = indexOfClosingParenthesis(columnValuesString, indexOfNextParenthesis);
            columnValuesString = columnValuesString.substring(indexOfNextParenthesis + 1, indexOfNextClosedParenthesis);
            StringTokenizer tokenizer = new StringTokenizer(columnNameList, ",");
            StringTokenizer valueTokenizer = new StringTokenizer(columnValuesString, ",");

            // Names and values are split on commas and paired in order; pairing stops when either
            // list runs out.
            while(tokenizer.hasMoreTokens() && valueTokenizer.hasMoreTokens()) {
                String columnName = tokenizer.nextToken();
                String value = valueTokenizer.nextToken();
                value = value.trim();
                if(columnName != null && value != null) {
                    // Example: "(A, B, C) VALUES (?, 'x', ?)" gives A index 1, no bind for B, and
                    // C index 2.
                    if("?".equals(value)) {
                        columnName = columnName.trim();//remove white spaces
                        ColumnLocationBind bind = new ColumnLocationBind(columnName, count);
                        this.columnLocationBindList.add(bind);
                        // An inserted primary-key value also becomes a conditional bind with the
                        // same index.
                        populateConditionalColumnBindList(columnName, primaryKey, count);
                    }
                    count += countParameterMarkers(value);
                }
            }            
            if(containsBinaryColumns()) {
                // Marks the column-list form apart from the VALUES-only form below, which sets
                // INSERT_INTO.
                statementType = StatementTypes.INSERT_INTO_DIFFERENTIAL;
            }
        }
        
        //of the kind insert into gg values (?, ?...)
        else if (stringAfterTableName.startsWith("VALUES")) {
            
            //get the columns tokenized
            int indexOfNextParenthesis = stringAfterTableName.indexOf("(");
            // Here the values start at the first "(" after VALUES.
            int indexOfNextClosedParenthesis = indexOfClosingParenthesis(stringAfterTableName, indexOfNextParenthesis);
            stringAfterTableName = stringAfterTableName.substring(indexOfNextParenthesis + 1, indexOfNextClosedParenthesis);
            StringTokenizer valueTokenizer = new StringTokenizer(stringAfterTableName, ",");
            Column[] columns = table.getColumns();
            int noOfColumns = columns.length;
            int i = 0;
            // With no column list, the i-th value maps to the i-th table column. The value index i
            // advances for every value, and count for every "?" marker.
            for(; i < noOfColumns && valueTokenizer.hasMoreTokens(); i++) { //getcolumn names from table info
                String value = valueTokenizer.nextToken();
                // Example: for table columns (ID, DOC) and "VALUES (1, ?)", DOC gets index 1.
                if(value != null && "?".equals(value.trim())) {
                    String columnName = columns[i].getName();
                    ColumnLocationBind bind = new ColumnLocationBind(columnName, count);
                    this.columnLocationBindList.add(bind);
                    populateConditionalColumnBindList(columnName, primaryKey, count);                    
                }
                count += countParameterMarkers(value);
            }
            
            if(containsBinaryColumns()) {
                statementType = StatementTypes.INSERT_INTO;
            }

        }
        
                                 
    }
    
    
    /**
     * Works on the text after the table name. Binds are made only for single "column = ?"
     * assignments; the array form "SET (A, B) = ..." returns with nothing recorded and the type
     * unchanged.
     */
    private void makeColumnLocationBindListForUpdate(String columnNamesString) {
        String whereClause = null;
        columnNamesString = columnNamesString.trim();
        // Drops everything up to and including "SET", so a table alias before the keyword is
        // skipped.
        int indexOfSet = columnNamesString.startsWith("SET") ? 0 : columnNamesString.indexOf(" SET ") + 1;
        // Skips the three letters of SET; e.g. "T1 SET A = ?" gives 3 for indexOfSet and leaves "
        // A = ?".
        String stringAfterSet = columnNamesString.substring(indexOfSet + 3);
        stringAfterSet = stringAfterSet.trim();
        //if arrays of column/values are used..
        if(stringAfterSet.startsWith("(")) {
            return;
        }
        
        //was "UPDATE TABLE1 VALUE (v1, v2, ..)"
        else if (stringAfterSet.startsWith("VALUE")) { 
            String stringAfterValue = columnNamesString.substring(5);
            stringAfterValue = stringAfterValue.trim();
            if(stringAfterValue.startsWith("("))
                return;
        }
        
        //get the where clause if it is present..
        int indexForWhereClause = stringAfterSet.indexOf( " WHERE ");
        // The clause is cut at the first " WHERE ", and the kept text begins with that space and
        // keyword.
        if( indexForWhereClause != -1 ) {
           whereClause = stringAfterSet.substring(indexForWhereClause);
           stringAfterSet = stringAfterSet.substring(0, indexForWhereClause);
        }
        
        //process column=value part
        StringTokenizer tokenizer = new StringTokenizer(stringAfterSet, ",");
        int position = 1;
        // Position advances for every "?" marker. Only a column assigned a bare "?" gets a bind.
        while(tokenizer.hasMoreTokens()) {
            String columnAssignmentString = tokenizer.nextToken();
            int indexOfEqualsTo = columnAssignmentString.indexOf("=");
            String columnName = null;
            if(indexOfEqualsTo != -1)
                columnName = columnAssignmentString.substring(0, indexOfEqualsTo);
            // Example: "SET A = ?, B = B + ?, C = ?" gives A index 1, no bind for B, and C index
            // 3.
            if(columnName != null && "?".equals(columnAssignmentString.substring(indexOfEqualsTo + 1).trim())) {
                columnName = columnName.trim();
                ColumnLocationBind bind = new ColumnLocationBind(columnName, position);
                this.columnLocationBindList.add(bind);
            }
            position += countParameterMarkers(columnAssignmentString);
        }
        if(containsBinaryColumns()) {
            // Set only when a SET bind names a binary column.
            statementType = StatementTypes.UPDATE;
        }

        //update binds also when conditional binds access blobs/clobs..
        if(whereClause != null) { //check if the part after the where condition has blob/clob comparison..  
            this.conditionalWhereClause = whereClause;
            // WHERE parameters continue the numbering after the SET markers; with two SET markers
            // the first WHERE marker is index 3.
            parseWhereClause(whereClause, position);
            // containsBinaryColumns checks only the SET binds, so with a WHERE clause present
            // UPDATE_WHERE replaces UPDATE under the same condition; a binary column named only in
            // the WHERE clause sets neither.
            if(containsBinaryColumns()) {
                statementType = StatementTypes.UPDATE_WHERE;
            }            
            
        }      
        
    }

    /**
     * True when any SET or inserted-value bind names a binary column, by exact, case-sensitive
     * match; conditional binds are not checked.
     */
    private boolean containsBinaryColumns() {
        boolean containsBinary = false;
        Iterator i = this.binaryColumnNames.iterator();
        while(i.hasNext()) {
            String name = (String)i.next();  
            Iterator ii = this.columnLocationBindList.iterator();
            while(ii.hasNext()) {
                ColumnLocationBind bind = (ColumnLocationBind)ii.next();
                String columnName = bind.getName();
                if(name != null && name.equals(columnName)) {
                    containsBinary = true;
                    break;
                }                    
            }
            if(containsBinary) {
                break;
            }
        }
        return containsBinary;
    }
    
    
    /**
     * Returns the first SET or inserted-value bind for the column, after upper-casing and trimming
     * the name, or null when the name is null, is not a binary column of the table, or has no
     * bind.
     */
    public ColumnLocationBind getBinaryColumnLocationBind(String columnName) {
        ColumnLocationBind bind = null;
        if(columnName == null)
            return bind;
        //first check if the columnname param is a binary column
        columnName = columnName.toUpperCase().trim();
        //check if it is a binary column
        boolean isBinary = false;
        Iterator i = this.binaryColumnNames.iterator();
        while(i.hasNext()) {
            String tempColumnName = (String)i.next();
            if( columnName.equals(tempColumnName)) {
                isBinary = true;
                break;
            }
        }
        
        if(!isBinary)
            return bind;
        
        i = this.columnLocationBindList.iterator();
        while(i.hasNext()) {
            ColumnLocationBind tempBind = (ColumnLocationBind)i.next();
            String name = tempBind.getName();
            if(columnName.equals(name)) {
                bind = tempBind;
                break;
            }            
        } 
        return bind;
    }  
    
    
    private void removeHint() {
        this.statementString = this.statementString.trim();
        String preString = "";
        String postString = "";
        if (this.statementString.startsWith("UPDATE ")) {
            preString = "UPDATE ";
            // substring(6) keeps the space after the keyword; the trim below then exposes the
            // hint.
            postString = this.statementString.substring(6);
        } else if (this.statementString.startsWith("INSERT ")) {
            preString = "INSERT ";
            postString = this.statementString.substring(6);
        } else {
            
            return; //other statements don't have hints removed
        }
        postString = postString.trim();
        if (postString.startsWith("/*")) {
            int closingHintIndex = postString.indexOf("*/");
            String postHintString = postString.substring(closingHintIndex + 2);
            this.statementString = preString + postHintString;
        }
        return;
    }

    /**
     * Adds one conditional bind per "?" in the clause, numbered from position. For each marker,
     * the text up to and including it is matched against the pattern, so a name is found only when
     * name, operator and "?" are adjacent. Example: "WHERE ID = ? AND X IN (?, ?)" with position 3
     * gives ID at 3, then unnamed binds at 4 and 5.
     */
    private void parseWhereClause(String whereClause, int position) {

        Perl5Util perl = new Perl5Util();
        whereClause = whereClause.trim();
        // Drops the word WHERE; the caller's clause starts with " WHERE ", which the trim reduces
        // to "WHERE ...".
        whereClause = whereClause.substring(5);
        
        // This pattern matchs the left side of a conditional: 
        //
        // name { =<> } ?
        //
        String pattern = "/([a-zA-Z0-9_-]+)\\s*[=<>^!]+\\s*\\?$/";
        
        for (int index = whereClause.indexOf("?"); index != -1; index = whereClause.indexOf("?", index + 1)) {
            String fractionalWhereClause = whereClause.substring(0, index + 1);
            String columnName = null;
            if (perl.match(pattern, fractionalWhereClause)) {
                columnName = perl.group(1);
                columnName = columnName.trim();
            }
            // Every parameter takes the next index and a bind, named or not (one in an IN list or
            // a function call has no name), because the locator query repeats this clause and
            // binds its parameters in turn.
            ColumnLocationBind bind = new ColumnLocationBind(columnName, position);
            this.conditionalColumnLocationBindList.add(bind);
            ++position;
        }
    }
    
    /**
     * The index of the ")" that closes the "(" at openIndex, past nested pairs such as a function
     * call's; -1 if it is not closed.
     */
    private static int indexOfClosingParenthesis(String text, int openIndex) {
        // Example: for "(A(B), C) X" and openIndex 0, depth goes 1, 2, 1, 0 and the method returns
        // 8, the last ")".
        int depth = 0;
        for (int i = openIndex; i < text.length(); i++) {
            if (text.charAt(i) == '(') {
                depth++;
            } else if (text.charAt(i) == ')' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts each "?" character in text; used to advance parameter indexes past expressions that
     * hold markers.
     */
    private static int countParameterMarkers(String text) {
        int count = 0;
        for (int index = text.indexOf("?"); index != -1; index = text.indexOf("?", index + 1))
            ++count;
        return count;
    }

    /**
     * For INSERT: when the column belongs to the primary key, records its parameter index as a
     * conditional bind, so the conditional list carries the key columns' indexes as the WHERE list
     * does for UPDATE. Does nothing without a primary key.
     */
    private void populateConditionalColumnBindList(String columnName, Index primaryKey, int count) {
        // no primary keys
        if (primaryKey == null) {
            return;
        }
        
        String columnNames[] = primaryKey.getColumnNames();
        columnName = columnName.trim().toUpperCase();
        int noOfColumns = columnNames.length;
        for (int i = 0; i < noOfColumns; i++) {
            if (columnName.equals(columnNames[i])) {
                ColumnLocationBind bind = new ColumnLocationBind(columnName, count);
                this.conditionalColumnLocationBindList.add(bind);
                return;
            }
        }
        
    }

}
