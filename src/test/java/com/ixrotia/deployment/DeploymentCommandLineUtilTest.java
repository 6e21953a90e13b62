package com.ixrotia.deployment;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class DeploymentCommandLineUtilTest {

    /** Input ends at the purge question, then at the main menu: no is answered and the menu ends. */
    @Test
    public void endOfInputAnswersNoAndLeavesTheMenu() {
        StringWriter text = new StringWriter();
        new DeploymentCommandLineUtil(new BufferedReader(new StringReader("1\n")), new PrintWriter(text)).runInteractive();
        assertTrue(text.toString().contains("Do you still want to proceed (Y/N)"));
    }
}
