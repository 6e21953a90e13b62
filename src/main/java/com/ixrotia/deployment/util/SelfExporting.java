/*
 * Declares serializable objects that can build a component archive, or write an export to a
 * stream, for a base schema version, a target schema version and a language. They also supply a
 * name for the carrier.
 */
package com.ixrotia.deployment.util;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ArchiveException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * This interface is implemented by objects that are capable of exporting
 * themselves.
 */

public interface SelfExporting extends Serializable {
	AbstractComponentArchive getComponentArchive(int baseSchemaVersion, int targetSchemaVersion, String language) throws ArchiveException;
	String getNameForCarrier();
	void export(int baseSchemaVersion, int targetSchemaVersion, String language, OutputStream out) throws IOException, ArchiveException;
	/**
	 * Interface fields are implicitly public static final, so implementors inherit this
	 * serialization identifier.
	 */
	final long serialVersionUID = 6374101352742491718L;
}
