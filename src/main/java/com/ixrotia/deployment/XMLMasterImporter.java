package com.ixrotia.deployment;

import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLMasterImporter {

  private String siteUID;
  private DeploymentLogger logger;
  private static final LogWrapper LOG = new LogWrapper(XMLMasterImporter.class, "com.ixrotia.deployment");
  
  private Collection importers = new HashSet();
  /**
   * Maps each responsibility name to the number of dependencies still unmet before it can be
   * imported. A name is removed once imported, so anything left after importObject could not run.
   */
  private HashMap dependencies = new HashMap();


  /**
   * Constructor. The XMLMasterImporter will maintain a list of {@link XMLImporter}-s.
   */
  public XMLMasterImporter() {
    // Without a site UID, getSiteUID returns null.
    this(null);
  }


  /**
   * Constructor. The XMLMasterImporter will maintain a list of {@link XMLImporter}-s.
   */
  public XMLMasterImporter(String siteUID) {
    this.siteUID = siteUID;
    this.logger = new DeploymentLogger("XMLMasterImporter");
    // The logger takes its pass from the default logger.
    logger.setPass(DeploymentLogger.getDefaultLogger().getPass());
  }


  /**
   * Adds an importer to the list of importers.
   */
  public void add(XMLImporter importer) {
    importers.add(importer);
    // A name's count is the sum of the dependency counts of every importer responsible for it.
    // Example: importers with 2 and 1 dependencies both responsible for "page" give "page" a count
    // of 3.
    for (Iterator i = importer.getResponsibilities().iterator(); i.hasNext(); ) {
      String responsability = (String) i.next();
      Integer count = (Integer) dependencies.get(responsability);
      if (count == null) {
        dependencies.put(responsability, new Integer(importer.getDependencies().size()));
      } else {
        dependencies.put(responsability, new Integer(count.intValue() + importer.getDependencies().size()));
      }
    }
  }
  
  
  public String getSiteUID() {
    return siteUID;
  }
  
  
  public Collection getImportedObjects() {
    Collection result = new ArrayList();
    for (Iterator i = importers.iterator(); i.hasNext(); ) {
      result.addAll( ((XMLImporter)i.next()).getImportedObjects() );
    }
    return result;
  }


  public DeploymentLogger getDeploymentLogger() {
    return logger;
  }


  /**
   * @return a collection of importers contained by this master importer.
   */
  public Collection getImporters() {
    return Collections.unmodifiableCollection(importers);
  }
  

  /**
   * Calls import on all importers and in dependency order.
   * 
   * @throws ImportException if there is a problem such as a cycle in the dependency list keeping certain XMLImporters from importing
   */
  public void importObject(Node node) throws ImportException {

    // Starting at MAX_VALUE makes the first pass run. Passes repeat until every name is imported
    // or a pass imports nothing, which means a cycle or a dependency no importer provides. With no
    // importers added, nothing runs and nothing is thrown.
    int oldDependenciesSize = Integer.MAX_VALUE;
    int pass = 0;
    while (! dependencies.isEmpty() && dependencies.size() < oldDependenciesSize) {
      oldDependenciesSize = dependencies.size();
      pass++;
      doPass(node);
    }
    if (! dependencies.isEmpty() ) {
      throw new ImportException("Bad configuration of importers, stuck after " + pass + " pass(es).");
    }
  }


  /**
   * Call import on those importers that have no dependencies and remove the imported types from the inner hashmap.
   */
  void doPass(Node node) throws ImportException {
    // Iterates a snapshot so the map can change inside the loop. Counts lowered during this pass
    // are only seen on the next pass.
    HashMap tmpDependencies = (HashMap)dependencies.clone();
    for (Iterator keys = tmpDependencies.keySet().iterator(); keys.hasNext(); ) {
      String key = (String) keys.next();
      int count = ((Integer)tmpDependencies.get(key)).intValue();
      if (count == 0) {
        invokeImporter(node, key);
        decrementDependencyCounter(key);
        dependencies.remove(key);
      }
    }    
  }


  /**
   * Import the objects of name <code>key</code> with the importer which is responsible of them.
   */
  void invokeImporter(Node node, String key) throws ImportException {
    
    NodeList nodeList = DOMUtils.getNodesByName(node, key);
 
    // Every importer responsible for key receives every matching node, not just the first
    // importer.
    for (Iterator i = importers.iterator(); i.hasNext();) {
      
      XMLImporter importer = (XMLImporter) i.next();
      if (importer.getResponsibilities().contains(key)) {
        for (int j = 0; j < nodeList.getLength(); j++) {
          try {
            importer.importObject(nodeList.item(j));
          } catch (ImportException ex) {
            LOG.error(ex.getMessage(), ex);
          }
        }
      }
    }
  }


  /**
   * Decrements the dependency count of the objects handled by importers that depend on objects of name <code>key</code>.
   */
  void decrementDependencyCounter(String key) throws ImportException {
    for (Iterator i = importers.iterator(); i.hasNext(); ) {
      XMLImporter importer = (XMLImporter)i.next();
      // Each importer that lists key as a dependency lowers the count of each of its
      // responsibilities by one.
      if (importer.getDependencies().contains(key)) {
        for (Iterator responsabilities = importer.getResponsibilities().iterator(); responsabilities.hasNext(); ) {
          String responsability = (String) responsabilities.next();
          dependencies.put(responsability, new Integer(((Integer) dependencies.get(responsability)).intValue() - 1));
        }
      }
    }
  }
  
  
  /**
   * @return an unmodifiable view of the current dependency list. Any XMLImporters appearing in this list
   * were not able to be run because they did not have all of their dependent objects available
   */
  Map getDependencies() {
    return Collections.unmodifiableMap(dependencies);
  }


}
