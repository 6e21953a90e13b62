/*
 * Turns a schema file into XML on standard output. Command-line flags pick which SchemaBuilder is
 * used, and one file name is taken as input. SchemaXMLParser reads that file through the chosen
 * builder, and the resulting Schema writes itself as XML. Any failure, including a usage error,
 * prints a stack trace and exits with status 1.
 */
package com.ixrotia.sql.tools;

import com.ixrotia.sql.adapters.DB2SchemaBuilder;
import com.ixrotia.sql.adapters.OracleSchemaBuilder;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.SchemaBuilder;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.SchemaXMLParser;
import com.ixrotia.sql.schema.SchemaXMLParserException;

import java.io.IOException;

/**
 * Converts a schema to XML, from a variety of
 * formats. Currently only handles Oracle and DB2 input.
 */
public class ConvertSchema
{

	/**
	 * Used when no database flag is given; each later flag replaces it, so the last flag wins.
	 */
	SchemaBuilder builder = new SchemaBuilder();
	String filename;

	ConvertSchema(String[] args) throws UsageException
	{
		parseArgs(args);
	}

	void parseArgs(String[] args) throws UsageException
	{
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--oracle")) {
				builder = new OracleSchemaBuilder();
			} else if (args[i].equals("--db2")) {
				builder = new DB2SchemaBuilder();
			} else if (args[i].startsWith("-")) {
				// Any other argument starting with "-" is rejected, so an input file name cannot
				// begin with a dash.
				throw new UsageException("option not understood: "+args[i]);
			} else {
				// Exactly one non-option argument is accepted; a second one is an error rather
				// than replacing the first.
				if (filename != null) {
					throw new UsageException("extra file argument");
				} else {
					filename = args[i];
				}
			}
		}
		// Checked after the loop, so options may come before or after the file name.
		if (filename == null) {
			throw new UsageException("no file specified");
		}
	}

	void run() throws SchemaXMLParserException, SchemaBuilderException, IOException {
		SchemaXMLParser parser = new SchemaXMLParser(filename, builder);

		Schema result = parser.getSchema();
		result.writeXML(System.out);
	}

	public static void main(String[] args)
	{
		try {
			new ConvertSchema(args).run();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	static class UsageException extends Exception
	{
		UsageException(String msg) { super(msg); }

		/**
		 * Adds the usage line to the message, so the stack trace printed by main shows it.
		 */
		public String getMessage() {
			return super.getMessage() + "\n" +
				"Usage: java com.ixrotia.sql.tools.ConvertSchema "
				+ "[--oracle|--mysql|--db2] filename\n";
		}
	}
}
