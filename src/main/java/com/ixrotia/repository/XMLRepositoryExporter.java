/*
 * Exports repositories to XML during deployment. exportObject accepts only Repository instances,
 * records each one and asks the master exporter to export its system and user categories as well.
 * getNode then builds a "repository-list" element from the recorded repositories. For each one it
 * gathers inbound and outbound shared element references, plus every reference to members of the
 * "Secondary Pages" and "Secondary Page Types" system categories, into one set, and hands the
 * repository and that set to a shared DOMGenerator. Errors are logged per repository and do not
 * stop the loop, and exportObject must have run before getNode has anything to emit.
 */
package com.ixrotia.repository;

import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Collections;

public class XMLRepositoryExporter
  extends XMLExporterBase
{
  private static final LogWrapper LOG = new LogWrapper(com.ixrotia.repository.XMLRepositoryExporter.class, "com.ixrotia.repository");
  
  public XMLRepositoryExporter(XMLMasterExporter masterExporter)
  {
    super(masterExporter);
  }
  



  /**
   * Tells the master exporter that this exporter handles Repository objects only.
   */
  public Collection getExportableClasses()
  {
    return Collections.singleton(com.ixrotia.repository.Repository.class);
  }
  





  /**
   * Objects of any other type are ignored without error.
   */
  public void exportObject(Object object)
  {
    if ((object instanceof com.ixrotia.repository.Repository)) {
      visitRepository((com.ixrotia.repository.Repository)object);
    }
  }
  
  public org.w3c.dom.Node getNode()
  {
    // The element and the generator both use the master exporter's document, so the generator's
    // fragment can be appended to this element directly.
    org.w3c.dom.Element result = getMasterExporter().getDocument().createElement("repository-list");
    DOMGenerator generator = new DOMGenerator(getMasterExporter().getDocument(), getLogger());
    
    getLogger().log(DeploymentLogger.INFORMATION, "Repositories", "repository", new com.ixrotia.i18n.format.FormattableString("repository", java.util.Locale.US), new com.ixrotia.i18n.format.FormattableString("Starting ...", java.util.Locale.US));
    
    for (java.util.Iterator i = getExportedObjects().iterator(); i.hasNext();) {
      com.ixrotia.repository.Repository repository = (com.ixrotia.repository.Repository)i.next();
      try {
        // A HashSet, so a reference reached through more than one of the routes below is kept
        // once, as far as the reference type's equality allows.
        java.util.Collection rers = new java.util.HashSet();
        for (java.util.Iterator j = repository.getInboundSharedElements().iterator(); j.hasNext();) {
          com.ixrotia.repository.RepositoryElementReference rer = (com.ixrotia.repository.RepositoryElementReference)j.next();
          rers.add(rer);
        }
        for (java.util.Iterator j = repository.getOutboundSharedElements().iterator(); j.hasNext();) {
          com.ixrotia.repository.RepositoryElementReference rer = (com.ixrotia.repository.RepositoryElementReference)j.next();
          rers.add(rer);
        }
        

        // A category lookup failure here only logs a warning, and the repository is still exported
        // with the shared references gathered so far.
        try
        {
          com.ixrotia.category.Category category = repository.getSystemCategory("Secondary Pages");
          if (category != null) {
            for (java.util.Iterator k = category.getUniquelyIdentifiables().iterator(); k.hasNext();) {
              // Each category member is cast to RepositoryElement, and every reference the
              // repository manager returns for it is added to the set.
              for (java.util.Iterator it = com.ixrotia.repository.RepositoryManager.getInstance().getAllRepositoryElementReferences((com.ixrotia.repository.RepositoryElement)k.next()).iterator(); it.hasNext();) {
                com.ixrotia.repository.RepositoryElementReference rer = (com.ixrotia.repository.RepositoryElementReference)it.next();
                rers.add(rer);
              }
              
            }
          }
          category = repository.getSystemCategory("Secondary Page Types");
          if (category != null) {
            for (java.util.Iterator k = category.getUniquelyIdentifiables().iterator(); k.hasNext();) {
              for (java.util.Iterator it = com.ixrotia.repository.RepositoryManager.getInstance().getAllRepositoryElementReferences((com.ixrotia.repository.RepositoryElement)k.next()).iterator(); it.hasNext();) {
                com.ixrotia.repository.RepositoryElementReference rer = (com.ixrotia.repository.RepositoryElementReference)it.next();
                rers.add(rer);
              }
              
            }
          }
        }
        catch (com.ixrotia.category.CategoryException ex) {
          getLogger().log(DeploymentLogger.WARNING, "Repositories", repository.getUID(), new com.ixrotia.i18n.format.FormattableString(repository.getUID(), java.util.Locale.US), new com.ixrotia.i18n.format.FormattableString("Unable to resolve system category for secondary pages", java.util.Locale.US));
        }
        // Reached only when the shared-element lookups succeeded; a RepositoryException from them
        // or from the generator skips this repository and logs a failure instead.
        generator.visitRepository(repository, rers);
      }
      catch (com.ixrotia.repository.RepositoryException ex) {
        getLogger().logFailure(ex, "Repositories", repository.getUID(), new com.ixrotia.i18n.format.FormattableString(repository.getUID(), java.util.Locale.US), new com.ixrotia.i18n.format.FormattableString(new StringBuffer().append("Problem with repository element references in repository ").append(repository.getUID()).toString(), java.util.Locale.US));
      }
    }
    




    result.appendChild(generator.getDocumentFragment());
    
    return result;
  }
  
  public ComponentArchiveCarrier getComponentArchiveCarrier() {
    return new com.ixrotia.deployment.GenericComponentArchiveCarrier("repository");
  }
  
  /**
   * Registers the repository for getNode, then lets the master exporter route each category to its
   * own exporter. System and user categories are fetched in separate try blocks, so a failure with
   * one still lets the other be exported.
   */
  private void visitRepository(com.ixrotia.repository.Repository repository) {
    addExportedObject(repository);
    
    try { for (java.util.Iterator i = repository.getSystemCategories().iterator(); i.hasNext();) {
        getMasterExporter().exportObject(i.next());
      }
    }
    catch (com.ixrotia.category.CategoryException ex) {
      getLogger().log(DeploymentLogger.WARNING, "Repositories", repository.getUID(), new com.ixrotia.i18n.format.FormattableString(repository.getUID(), java.util.Locale.US), new com.ixrotia.i18n.format.FormattableString(new StringBuffer().append("Problem with system categories in repository ").append(repository.getUID()).toString(), java.util.Locale.US));
    }
    

    try
    {
      for (java.util.Iterator i = repository.getUserCategories().iterator(); i.hasNext();) {
        getMasterExporter().exportObject(i.next());
      }
    }
    catch (com.ixrotia.category.CategoryException ex) {
      getLogger().log(DeploymentLogger.WARNING, "Repositories", repository.getUID(), new com.ixrotia.i18n.format.FormattableString(repository.getUID(), java.util.Locale.US), new com.ixrotia.i18n.format.FormattableString(new StringBuffer().append("Problem with user categories in repository ").append(repository.getUID()).toString(), java.util.Locale.US));
    }
  }
}
