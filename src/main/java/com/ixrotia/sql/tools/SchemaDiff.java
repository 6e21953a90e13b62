/*
 * Compares two tables.xml schema files and writes the resulting SchemaChange as XML to standard
 * output. Comparison is strict by default. A leading -i makes table and column names
 * case-insensitive and ignores numeric type changes. Index order is ignored in both modes.
 */
package com.ixrotia.sql.tools;

import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.changes.ChangeTolerences;
import com.ixrotia.sql.schema.changes.SchemaChange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Outputs an XML document describing the differences between two tables.xml files.
 */
public class SchemaDiff {

	public static void printUsage() {
		String msg = "Usage: java com.ixrotia.sql.tools.SchemaDiff [-i] file1 file2 > output";
		System.err.println(msg);
		System.err.println("  -i  ignore case and numeric type changes");
	}

	public static void writeSchemaDiff(String file1, String file2, boolean strict) throws IOException
	{
		Schema s1 = new Schema(file1);
		Schema s2 = new Schema(file2);

		ChangeTolerences t = new ChangeTolerences();
		// Strict mode maps directly to case-sensitive names, and -i clears it.
		t.setCaseSensitiveTableNames(strict);
		t.setCaseSensitiveColumnNames(strict);
		t.setIgnoreNumberTypeChanges(!strict);
		t.setIgnoreIndexOrder(true);

		SchemaChange c = new SchemaChange(s1, s2, t);

		c.writeXML(System.out);
	}

	public static void main(String[] args)
	{
		try {
			ArrayList argsList = new ArrayList(Arrays.asList(args));
			boolean strict = true;
			// -i is recognized only as the first argument and is removed before the file count is
			// checked.
			if (argsList.size() > 0 && ((String)argsList.get(0)).equals("-i")) {
				strict = false;
				argsList.remove(0);
			}

			// Exactly two file names must remain, for example "-i a.xml b.xml"; otherwise usage is
			// printed and the process exits with status 1.
			if (argsList.size() != 2) {
				printUsage();
				System.exit(1);
			}
			writeSchemaDiff((String)argsList.get(0), (String)argsList.get(1), strict);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
