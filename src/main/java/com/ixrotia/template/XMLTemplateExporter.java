/*
 * Collects styles and templates for export and packages each collected object as a component
 * archive. exportObject records Style and Template objects in a set, and a style also causes its
 * template to be passed to the master exporter. getComponentArchiveCarrier then turns every
 * collected object into an archive inside a carrier named templatestyle.
 */
package com.ixrotia.template;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class XMLTemplateExporter extends XMLExporterBase {
  /**
   * Objects gathered for export. Because this is a HashSet, an object offered twice is held once,
   * and the iteration order is not defined.
   */
  private Set objects = new HashSet();
  
  public XMLTemplateExporter(XMLMasterExporter masterExporter) {
    super(masterExporter);
  }
  static Class styleClass;
  static Class templateClass;
  
  /**
   * Declares Style and Template as the classes this exporter accepts, loading each Class once into
   * the static fields.
   */
  public Collection getExportableClasses() {
    ArrayList arrayList = new ArrayList(2);
    arrayList.add((styleClass == null) ? (styleClass = classForName("com.ixrotia.template.Style")) : styleClass);
    arrayList.add((templateClass == null) ? (templateClass = classForName("com.ixrotia.template.Template")) : templateClass);
    return arrayList;
  }
  
  public Collection getExportedObjects() {
    return this.objects;
  }
  
  public Collection getI18NObjects() {
    return Collections.EMPTY_LIST;
  }
  
  /**
   * Objects of any other class are ignored.
   */
  public void exportObject(Object object) {
    if (object instanceof Style) {
      visitStyle((Style)object);
    } else if (object instanceof Template) {
      this.objects.add(object);
    } 
  }
  
  /**
   * Exports when forced, when the object has no UID, or when the registry does not mark its UID as
   * a system one; system objects are skipped unless forced.
   */
  public void exportObject(Object object, boolean forceExport) {
    if (forceExport || 
      !(object instanceof UniquelyIdentifiable) || (object instanceof UniquelyIdentifiable && !UIDRegistry.getInstance()
      .isSystem((UniquelyIdentifiable)object))) {
      exportObject(object);
    }
  }
  
  /**
   * Records the style and passes its template to the master exporter. If the template UID cannot
   * be resolved, the UIDException is dropped and the style is still exported.
   */
  private void visitStyle(Style style) {
    this.objects.add(style);
    try {
      getMasterExporter().exportObject(com.ixrotia.uid.internal.UIDRegistry.getInstance().getObjectFromUID(style.getTemplateUID()));
    } catch (UIDException uIDException) {}
  }
  
  /**
   * Builds one archive per collected object. An object whose archive cannot be created is logged
   * as a failure and left out, while the rest are still added.
   */
  public ComponentArchiveCarrier getComponentArchiveCarrier() {
    GenericComponentArchiveCarrier genericComponentArchiveCarrier = new GenericComponentArchiveCarrier("templatestyle");
    for (Iterator iterator = this.objects.iterator(); iterator.hasNext(); ) {
      UniquelyIdentifiable uniquelyIdentifiable = (UniquelyIdentifiable)iterator.next();
      try {
        AbstractComponentArchive abstractComponentArchive = ComponentDeploymentManager.getInstance().getComponentArchive(uniquelyIdentifiable);
        genericComponentArchiveCarrier.add(abstractComponentArchive);
      } catch (DeploymentException deploymentException) {
        getLogger().logFailure(deploymentException, uniquelyIdentifiable.getUIDType(), uniquelyIdentifiable
            .getUID(), new FormattableString(uniquelyIdentifiable.getUID(), Locale.US), new FormattableString("cannot create template archive"));
      } 
    } 
    return genericComponentArchiveCarrier;
  }
  
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException classNotFoundException) {
      throw new NoClassDefFoundError(classNotFoundException.getMessage());
    } 
  }
}
