/*
 * Creates two folders that each hold the same six empty .class files and makes them the whole
 * java.class.path while ClasspathConflictDiagnostic runs. It then compares each result's title and
 * message, in order, with the expected lines.
 */
package com.ixrotia.diagnostics.diaglets;

import static org.junit.Assert.assertEquals;

import com.ixrotia.diagnostics.DiagnosticResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Two classpath folders that hold the same classes: four collisions in one package are summed up
 * for the package, and a package with a single colliding class, after it or last, is reported
 * for that class.
 */
public class ClasspathConflictDiagnosticTest {

    @Test
    public void collisionsAreGroupedByPackageAndEachSingleClassIsReported() throws Exception {
        File root = Files.createTempDirectory("classpath").toFile();
        String[] classes = {"a/A1", "a/A2", "a/A3", "a/A4", "b/B", "c/C"};
        File one = new File(root, "one");
        File two = new File(root, "two");
        // Every class exists in both folders, so all six collide: four in package a, one each in b
        // and c.
        for (int i = 0; i < classes.length; i++) {
            for (File dir : new File[] {one, two}) {
                File file = new File(dir, classes[i] + ".class");
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        }
        String classpath = System.getProperty("java.class.path");
        // The previous class path is restored in the finally block even if the diagnostic throws.
        System.setProperty("java.class.path", one + File.pathSeparator + two);
        List results;
        try {
            results = new ClasspathConflictDiagnostic().runDiag0("this");
        } finally {
            System.setProperty("java.class.path", classpath);
        }

        List lines = new ArrayList();
        for (Iterator it = results.iterator(); it.hasNext();) {
            DiagnosticResult result = (DiagnosticResult) it.next();
            lines.add(result.getTitle() + " - " + result.getMessage());
        }
        // The expected messages name both folders by absolute path, one first and two second.
        String between = " between " + one.getAbsolutePath() + " and " + two.getAbsolutePath();
        List expected = new ArrayList();
        expected.add("package a - 4 collisions" + between);
        expected.add("class b.B - Collision" + between);
        expected.add("class c.C - Collision" + between);
        // List equality also checks order: the summary for package a, then b.B, then c.C.
        assertEquals(expected, lines);
    }
}
