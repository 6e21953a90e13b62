package com.ixrotia.jdbc.internal.wrapper.oracle;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashSet;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Parses LOB statements as WrappedOracleConnection.prepareStatement does (a StatementContext read
 * by a BinaryLocatorSQL), against a table with a BLOB column in an in-memory HSQLDB database: the
 * locator query and the parameter indexes that it takes from the statement.
 */
public class StatementContextTest {

    private static Connection connection;

    @BeforeClass
    public static void createTable() throws Exception {
        Class.forName("org.hsqldb.jdbcDriver");
        connection = DriverManager.getConnection("jdbc:hsqldb:mem:statementcontext", "sa", "");
        connection.createStatement().executeUpdate(
                "CREATE TABLE DOCS (ID INTEGER PRIMARY KEY, NAME VARCHAR(64), CREATED DATE, DATA BLOB)");
    }

    @AfterClass
    public static void close() throws Exception {
        connection.close();
    }

    private static BinaryLocatorSQL parse(String sql) {
        return new BinaryLocatorSQL(new StatementContext(sql, new BinaryLocatorStore(new HashSet()), connection));
    }

    @Test
    public void updateOverSeveralLinesWithAliasAndInList() {
        // DATA is the third marker; the WHERE clause's markers follow, the IN list first.
        BinaryLocatorSQL locator = parse("update docs d\nset name = 'x', created = to_date(?, 'YYYY'), data = ?\n"
                + " where d.name in (?, ?) and id = ?");
        assertEquals("SELECT DATA FROM DOCS WHERE D.NAME IN (?, ?) AND ID = ? FOR UPDATE", locator.getLocatorString().trim());
        assertEquals(1, locator.getLOBColumnLocationBind(2).getLocation());
        assertEquals(1, locator.getMappedLocation(3));
        assertEquals(3, locator.getMappedLocation(5));
    }

    @Test
    public void insertWithFunctionCallBeforeLaterValues() {
        BinaryLocatorSQL locator = parse("INSERT INTO DOCS\nVALUES (?, UPPER(?), SYSDATE(), ?)");
        assertEquals(1, locator.getLOBColumnLocationBind(3).getLocation());
        assertEquals(1, locator.getMappedLocation(1));
    }

    @Test
    public void lowerCaseStatementUnderTurkishLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            BinaryLocatorSQL locator = parse("insert into docs (id, data) values (?, ?)");
            assertEquals(1, locator.getLOBColumnLocationBind(2).getLocation());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
