/*
 * Contract for importers that import XML nodes, declare responsibilities and dependencies, and
 * report imported objects.
 */
package com.ixrotia.deployment;

import java.util.Collection;

import org.w3c.dom.Node;

public interface XMLImporter {

	public Collection getResponsibilities();
	public Collection getDependencies();
	public void importObject(Node node)  throws ImportException;
	public Collection getImportedObjects();
}
