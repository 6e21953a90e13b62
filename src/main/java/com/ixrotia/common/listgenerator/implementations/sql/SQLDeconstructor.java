package com.ixrotia.common.listgenerator.implementations.sql;

import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements methods used to deconstruct an SQL statement that has
 * been passed in as a string value.  Use assumes that this class has
 * a modicum of knowledge of SQL, as some components of the <code>SELECT</code>
 * statement need to be extracted in order to apply further operations
 * to the <code>SELECT</code> statement.<p>
 *
 * Deconstruction works by simply analyzing keyword statements and their
 * interrelationships.
 */
public class SQLDeconstructor {
    
    String statement;
    String upperCaseStatement;
    
    /**
     * The only constructor for this class always needs an SQL statement
     * to be passed in
     */
    public SQLDeconstructor(String sqlStatement) {
        // Trimming first means trailing whitespace cannot hide a final DESC from
        // isAscendingSort().
        this.statement = sqlStatement.trim();
        // Upper-cased once so keyword tests ignore case. Column and table names are still cut from
        // the original text and keep their case.
        this.upperCaseStatement = statement.toUpperCase();
    }
    
    /**
     * This method determines whether the sort on the statement is an 
     * ascending sort.<p>
     *
     * The rule here is to see if the ORDER BY statement has an 
     * ASC, DESC, ASCENDING or DESCENDING keyword at the end of the
     * ORDER BY column name.  If the ORDER BY statement ends with DESC or
     * DESCENDING, then this method returns false, otherwise it returns true.
     */
    public boolean isAscendingSort() {
        
        // Only the end of the whole statement is examined, so DESC is seen only when it ends the
        // statement. A statement without ORDER BY counts as ascending.
        return !(this.upperCaseStatement.endsWith("DESC") ||
                 this.upperCaseStatement.endsWith("DESCENDING"));
    }
    
    /**
     * Returns an indication of whether the statement consists of multiple
     * tables in the FROM statement.  If there is more than one table,
     * then the statement is considered a table join
     */
    public boolean isTableJoin() {
        // A comma between FROM and the next clause (WHERE, GROUP BY or ORDER BY) means two or more
        // tables, so "FROM A, B WHERE ..." counts as a join.
        return this.getSubstring( this.statement, "FROM", fromClauseEnd()).indexOf(",") != -1;
    }
    
    /**
     * Returns a <code>Collection</code> of <code>String</code>s that 
     * contain the list all of the columns found between the <code>SELECT</code>
     * and <code>FROM</code> clauses.
     */
    public Collection getColumnNames() {
        return this.getCommaSeparatedValuesBetween(this.statement, "SELECT", "FROM");
    }
    
    /**
     * Returns a <code>Collection</code> of <code>String</code>s which
     * reference the tables in the <code>FROM</code> statement
     */
    public Collection getTableNames() {
        return this.getCommaSeparatedValuesBetween(this.statement, "FROM", fromClauseEnd());
    }
    
    /**
     * Returns the column that is listed in the <code>ORDER BY</code> clause
     * of the SQLStatement
     */
    public String getOrderByColumn() {
        String theSubstring = getSubstring(this.statement, "ORDER BY");
        int endPos;
        // Scans to the first space or comma, so only the first column after ORDER BY is returned. "ORDER BY
        // NAME DESC" gives "NAME".
        for (endPos=0; endPos < theSubstring.length() && theSubstring.charAt(endPos) != ' ' && theSubstring.charAt(endPos) != ','; endPos++);
        return theSubstring.substring(0,endPos);
    }
    
    /**
     * Returns information on whether or not the <code>SQLDeconstructor</code>
     * detects any '?' characters anywhere in the statement.  If there are
     * any '?' characters, <code>true</code> is returned, otherwise, <code>false</code>
     * is returned.<p>
     */
    public boolean hasParameterPlaceholder() {
        return (statement.indexOf("?") != -1);
    }
    
    /**
     * Returns a flag to indicate whether the SQL statement has only one
     * parameter defined in it.  This information is important because parameterized
     * <code>SQLListGenerator</code>s only allow single parameter statements
     */
    public boolean hasOnlyOneParameter() {        
        // Also true when there is no '?' at all, since both searches then return -1.
        return statement.indexOf("?") == statement.lastIndexOf("?");
    }
    
    /**
     * Returns the substring following the fromWord String position
     * until the end of this String
     */        
    private String getSubstring(String theString, String fromWord) {
        return getSubstring(theString, fromWord, null);        
    }

    private static int indexOfWord(String text, String word) {
        Matcher m = Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text);
        return m.find() ? m.start() : -1;
    }

    private String fromClauseEnd() {
        String[] ends = {"WHERE", "GROUP BY", "ORDER BY"};
        for (int i = 0; i < ends.length; i++) {
            if (indexOfWord(this.upperCaseStatement, ends[i]) != -1) {
                return ends[i];
            }
        }
        return null;
    }

    /**
     * Returns the substring following the firstWord String position
     * until the position of the lastWord
     */
    private String getSubstring(String theString, String firstWord, String lastWord) {
        
        String theSubstring=null;
        String workString = theString.toUpperCase();
        firstWord = firstWord.toUpperCase();
        String lastWordUpperCase = null;
        if (lastWord != null) {
            lastWordUpperCase = lastWord.toUpperCase();
        }
        // Keywords are found by their first whole-word occurrence in the upper-cased copy. Those positions
        // are then used to cut the original string so the result keeps its case.
        int firstPos = indexOfWord(workString, firstWord);
        if (firstPos == -1) {
            return "";
        }
        int startPos = firstPos + firstWord.length();
        // Skips spaces after the keyword so the result starts at its first non-space character.
        while ( workString.charAt(startPos) == ' ' ) {
            startPos++;
        }
        // With no end word, or a blank one, the rest of the string is returned.
        if (lastWordUpperCase == null || lastWordUpperCase.trim().equals("")) {
            theSubstring = theString.substring(startPos);
        } else {
            int endPos = indexOfWord(workString, lastWordUpperCase);
            // When the end word is absent, such as a statement without WHERE, the substring runs
            // to the end.
            if (endPos == -1) {
                theSubstring = theString.substring(startPos);
            } else {
                theSubstring = theString.substring(startPos, endPos);
            }
        }
        return theSubstring;
    }

    private Collection getCommaSeparatedValuesBetween(String theString, String firstWord, String lastWord) {
        ArrayList aList = new ArrayList();
        String mySubstring = getSubstring(theString, firstWord, lastWord);
        // "a, b ,c" gives ["a", "b", "c"], each segment trimmed.
        int commaPos = mySubstring.indexOf(",");
        int startPos = 0;
        int endPos = 0;
        while ( commaPos != -1) {
            endPos = commaPos;
            aList.add(mySubstring.substring(startPos, endPos) .trim());
            startPos = endPos + 1;
            commaPos = mySubstring.indexOf(",", startPos);
        }
        // A blank segment after the last comma is not added. Blank segments between two commas are
        // added as empty strings.
        if ( !mySubstring.substring(startPos) .trim().equals("") ) {
            aList.add(mySubstring.substring(startPos) .trim());
        }
        return aList;
    }

      /**
       * Turns the checked ClassNotFoundException into an error so the lookup can run inside a
       * static field initializer.
       */
      static Class loadClass (String className)
    {
        try
        {
           return Class.forName (className);
        }
        catch (ClassNotFoundException e)
        {
           throw new NoClassDefFoundError (e.getMessage());
        }
    }
    static Class cachedClass;
/**
 * The class is looked up by name on first use and kept in cachedClass for later lookups.
 */
private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = loadClass ("com.ixrotia.common.listgenerator.implementations.sql.SQLDeconstructor")) : cachedClass,"com.ixrotia.common.listgenerator.implementations.sql");        
    
}
