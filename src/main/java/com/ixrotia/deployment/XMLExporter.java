/*
 * Contract for exporters registered with an XMLMasterExporter: they take objects, record which
 * ones they exported, and contribute a DOM node and an archive carrier.
 */
package com.ixrotia.deployment;

import java.util.Collection;

import org.w3c.dom.Node;

public interface XMLExporter {

	public XMLMasterExporter getMasterExporter();
	public Collection getExportableClasses();
	public Collection getExportedObjects();
	public Collection getI18NObjects();
	public void exportObject(Object object);
	public void exportObject(Object object, boolean exportFiles);
	
	public Node getNode();
	public ComponentArchiveCarrier getComponentArchiveCarrier();
}
