/*
 * Selects user group entities for export and writes them into an XML element. exportObject keeps
 * only entities whose type ID is one of four user group types, then adds each one and its parent
 * principals, found recursively, to the exported set. getNode later turns that set into an
 * "entity-list" element through DOMGenerator, so it must run after the exportObject calls. Class
 * objects are looked up by name once and cached in static fields.
 */
package com.ixrotia.entity;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.i18n.format.FormattableString;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLEntityExporter extends XMLExporterBase {
  /**
   * The cached class field is declared below but has no initializer, so the value stored here
   * during static initialization is not reset.
   */
  private static final LogWrapper LOG = new LogWrapper((XMLEntityExporter.xmlEntityExporterClass == null) ? (XMLEntityExporter.xmlEntityExporterClass = loadClass("com.ixrotia.entity.XMLEntityExporter")) : XMLEntityExporter.xmlEntityExporterClass, "com.ixrotia.entity");
  
  static Class xmlEntityExporterClass;
  
  static Class entityClass;
  
  public XMLEntityExporter(XMLMasterExporter masterExporter) {
    super(masterExporter);
  }
  
  public Collection getExportableClasses() {
    return Collections.singleton((entityClass == null) ? (entityClass = loadClass("com.ixrotia.entity.Entity")) : entityClass);
  }
  
  public void exportObject(Object object) {
    if (object instanceof Entity) {
      Entity entity = (Entity)object;
      EntityType entityType = entity.getEntityType();
      if (entityType.getID().equals("epi:usergroup.standard") || entityType.getID().equals("epi:usergroup.system.standard") || entityType.getID().equals("epi:usergroup.system.everyone") || entityType.getID().equals("epi:usergroup.system.registered"))
        visitEntity(entity); 
    } 
  }
  
  private void visitEntity(Entity entity) {
    addExportedObject(entity);
    // Every entity reached here, including each parent, must also be a Principal, or this cast
    // throws ClassCastException.
    Principal principal = (Principal)entity;
    try {
      PrincipalSet pset = principal.getParentPrincipals(false);
      for (Iterator parentIterator = pset.iterator(); parentIterator.hasNext();)
        visitEntity((Entity)parentIterator.next()); 
    } catch (AuthorizationException ex) {
      // The entity stays in the exported set even when its parents could not be read; only the
      // error is logged.
      LOG.error(new StringBuffer().append("[entity] XMLEntityExporter.visitEntity: ").append(ex.getMessage()).toString(), ex);
    } 
  }
  
  public Node getNode() {
    Element result = getMasterExporter().getDocument().createElement("entity-list");
    DOMGenerator generator = new DOMGenerator(getMasterExporter().getDocument(), getLogger());
    getLogger().log(DeploymentLogger.INFORMATION, "epi:usergroup.standard", "entity", new FormattableString("entity", Locale.US), new FormattableString("Starting ...", Locale.US));
    Iterator i = getExportedObjects().iterator();
    while (i.hasNext())
      generator.visitEntity((Entity)i.next()); 
    // All entities are rendered into one fragment, which becomes the new element's only child.
    result.appendChild(generator.getDocumentFragment());
    return result;
  }
  
  public ComponentArchiveCarrier getComponentArchiveCarrier() {
    return new GenericComponentArchiveCarrier("entity");
  }
  
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turns the checked lookup failure into an Error, so the static initializer and the
      // class-caching expressions need not handle it.
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
}
