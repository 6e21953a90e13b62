/*
 * Turns collected categories into an XML export fragment. The master exporter hands objects to
 * exportObject, which keeps only Category instances. getNode is called after collection: it builds
 * a category-list element, and one DOMGenerator that shares the master document writes every kept
 * category into a fragment appended beneath it.
 */
package com.ixrotia.category;

import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.i18n.format.FormattableString;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Element;

public class XMLCategoryExporter extends XMLExporterBase {

  public XMLCategoryExporter(XMLMasterExporter export) {
    super(export);
  }

  /**
   * Only Category is declared exportable, which matches the instanceof filter in exportObject.
   */
  public Collection getExportableClasses() {
    return Collections.singleton(Category.class);
  }

  public void exportObject(Object obj) {
    if (obj instanceof Category)
      addExportedObject(obj);
  }

  /**
   * Logs a start message first, then visits categories in the order the exported-objects
   * collection iterates them.
   */
  public org.w3c.dom.Node getNode() {
    Element cs = getMasterExporter().getDocument().createElement("category-list");

    DOMGenerator domgen = new DOMGenerator(getMasterExporter().getDocument(), getLogger());

    getLogger().log(DeploymentLogger.INFORMATION, "Categories", "category-item",
        new FormattableString("category-item", Locale.US), new FormattableString("Starting ...", Locale.US));

    for (Iterator i = getExportedObjects().iterator(); i.hasNext();) {
      Category category = (Category) i.next();

      domgen.visitCategory(category);
    }

    cs.appendChild(domgen.getDocumentFragment());

    return cs;
  }

  public ComponentArchiveCarrier getComponentArchiveCarrier() {
    return new GenericComponentArchiveCarrier("category");
  }

}
