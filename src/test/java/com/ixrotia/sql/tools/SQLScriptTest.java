package com.ixrotia.sql.tools;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * Types commands into the interactive SQL interpreter against an in-memory HSQLDB database.
 */
public class SQLScriptTest {

    @Test
    public void commandTypedOverTwoLinesRuns() throws Exception {
        StringWriter text = new StringWriter();
        SQLScript script = new SQLScript(new BufferedReader(new StringReader("create table t (id int)\ngo\n"
                + "insert into t values (7)\ngo\nselect id from t\nwhere id = 7\ngo\n")), new PrintWriter(text, true));
        script.connect("jdbc:hsqldb:mem:sqlscript", "sa", "");
        script.runInteractive();
        assertTrue(text.toString(), text.toString().contains("ID\n---\n7\n"));
    }

    @Test
    public void gonowRunsSqlThatCannotBePrepared() throws Exception {
        StringWriter text = new StringWriter();
        SQLScript script = new SQLScript(new BufferedReader(new StringReader("create table t (id int)\ngo\n"
                + "insert into t values (7); insert into t values (8)\ngonow\nselect count(*) as n from t\ngo\n")), new PrintWriter(text, true));
        script.connect("jdbc:hsqldb:mem:sqlscriptnow", "sa", "");
        script.runInteractive();
        assertTrue(text.toString(), text.toString().contains("N\n---\n2\n"));
    }
}
