/*
 * Base for importers that holds the master importer. The imported-object set is returned live, and
 * the logger is fetched from the master importer on each call.
 */
package com.ixrotia.deployment;

import java.util.Collection;
import java.util.HashSet;

public abstract class XMLImporterBase implements XMLImporter {

	private XMLMasterImporter masterImporter;
	private Collection importedObject = new HashSet();
	
	public XMLImporterBase(XMLMasterImporter masterImporter) {
		this.masterImporter = masterImporter;
	}
	
	public XMLMasterImporter getMasterImporter() {
		return this.masterImporter;
	}
	
	public Collection getImportedObjects() {
		return this.importedObject;
	}

	protected DeploymentLogger getLogger() {
		return getMasterImporter().getDeploymentLogger();
	}
}
