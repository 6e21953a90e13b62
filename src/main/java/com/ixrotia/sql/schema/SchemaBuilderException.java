/*
 * Signals a rule broken while building a schema or one of its tables.
 */
package com.ixrotia.sql.schema;

public class SchemaBuilderException extends java.lang.Exception {
	public SchemaBuilderException(String message) {
		super(message);
	}
}
