/*
 * Shared base for exporters that keeps the master exporter and its logger and tracks exported
 * objects in a set. It supplies defaults for the flag-taking exportObject, for the i18n objects
 * and for the node.
 */
package com.ixrotia.deployment;

import java.util.Collection;
import java.util.HashSet;

import org.w3c.dom.Node;

public abstract class XMLExporterBase implements XMLExporter {
	
	private XMLMasterExporter masterExporter;
	private HashSet exportedObjects = new HashSet();
	private DeploymentLogger logger;

	public XMLExporterBase(XMLMasterExporter masterExporter) {
		super();
		this.masterExporter = masterExporter;
		// The master exporter must not be null, since its logger is read here once.
		this.logger = masterExporter.getDeploymentLogger();
	}

	protected DeploymentLogger getLogger() {
		return logger;
	}
	
	public XMLMasterExporter getMasterExporter() {
		return this.masterExporter;
	}

	public Collection getExportedObjects() {
		// Returns a shallow copy, so callers cannot change the recorded set.
		return (Collection) exportedObjects.clone();
	}
	
	public Collection getI18NObjects() {
	    return getExportedObjects();
	}

	/**
	 * Returns false when an equal object was already recorded.
	 */
	protected boolean addExportedObject(Object object) {
	    return exportedObjects.add(object);
	}
	
	public void exportObject(Object object, boolean exportFiles) {
		exportObject(object);
	}
	
	public Node getNode() {
		return getMasterExporter().getDocument().createDocumentFragment();
	}	
}
