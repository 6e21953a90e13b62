/*
 * Builds the "Search Engine" diagnostics group: the constructor reads the indexing-engine
 * properties, groups them by system ID into a map, and registers three inner diagnostics that each
 * run per system ID. The map's keys are the system IDs this diaglet offers, and the properties
 * diagnostic reads its values. The function-test and collection diagnostics instead look up the
 * connector by that same ID in the indexing ServiceManager, so they report on what is registered
 * at run time.
 */
package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.common.Props;
import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiaglet;
import com.ixrotia.diagnostics.GenericDiagnostic;
import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.services.ServiceManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SearchEngineDiaglet extends GenericDiaglet {

	/**
	 * Maps each system ID to its Properties; it is filled once in the constructor and never
	 * changed afterwards.
	 */
	Map searchEnginePropsBySystemID = new HashMap();
  /**
   * ServiceManager namespace
   */
  private static String INDEXING_SERVICE_NAME = "indexing_engine";

  public SearchEngineDiaglet() {
    super("Search Engine");
    
		// The map is only replaced once loading succeeds, so any exception here leaves it as the
		// empty HashMap and no system IDs are offered.
		try {
			Props.load();

			Properties allProps = Props.filter(System.getProperties(), INDEXING_SERVICE_NAME);

			searchEnginePropsBySystemID = Props.enrichDataStructure(allProps);
		} catch (Exception e) {}
		addDiagnostic(new SearchEnginePropertiesDiagnostic());
		addDiagnostic(new SearchEngineFunctionalDiagnostic());
		addDiagnostic(new SearchEngineAvailableCollectionDiagnostic());
  }
  
  
  class SearchEnginePropertiesDiagnostic extends GenericDiagnostic {
		SearchEnginePropertiesDiagnostic() {
			super("Search Engine Properties", 0);
		}

		protected List runDiag0(String systemID) {
			List resultMessages = new ArrayList();

			// The system ID is expected to be a key of the map, as handed out by
			// getAvailableSystemIDs.
			Properties props = (Properties) searchEnginePropsBySystemID.get(systemID);

			// Each property name, including any taken from the Properties defaults, yields one
			// CONFIG result holding its name and value.
			for (Enumeration propNames = props.propertyNames(); propNames.hasMoreElements();) {
				String propName = (String) propNames.nextElement();
				String value = props.getProperty(propName);
				resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, propName, value));

			}
			return resultMessages;
		}
	}

	class SearchEngineFunctionalDiagnostic extends GenericDiagnostic {
		SearchEngineFunctionalDiagnostic() {
			super("Search Engine Function Test", 2);
		}

		protected List runDiag0(String systemID) {
			List resultMessages = new ArrayList();
      // The system ID is reused as the service ID under which the connector is registered.
      String collectionName = systemID;
      // the search connector is looked up in the service manager
      ServiceManager sm = ServiceManager.getServiceManager(INDEXING_SERVICE_NAME);
      SearchEngine coll = (SearchEngine) sm.getServiceByID(collectionName);
			// Exactly one result is produced: STATUS if the service manager returns a connector,
			// ERROR otherwise.
			if (coll != null) {
        resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, collectionName, "Search Connector is running."));
      } else if (coll == null){
        resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, collectionName, "Search Connector is unavailable.  See system logs for errors."));
      }
			return resultMessages;
		}
	}
  class SearchEngineAvailableCollectionDiagnostic extends GenericDiagnostic {
		SearchEngineAvailableCollectionDiagnostic() {
			super("Search Engine Available Collection", 0);
		}

		protected List runDiag0(String systemID) {
			List resultMessages = new ArrayList();
      String collectionName = systemID;
      ServiceManager sm = ServiceManager.getServiceManager(INDEXING_SERVICE_NAME);
      SearchEngine se = (SearchEngine) sm.getServiceByID(systemID);
			// Starts empty, so a SearchException leaves no collections listed and adds an error
			// result.
			SearchCollection[] searchCollections = {};
      if (se != null) {
        try {
          searchCollections = se.getCollections();
        } catch (SearchException e) {
          // no collections are listed if they cannot be read
          resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, systemID, "Search Collections could not be read: " + e.getMessage()));
        }
          // This runs even after a SearchException, when the array is still empty; the null check
          // makes a null return from getCollections list nothing. For example, two collections
          // give two CONFIG results, each keyed by its collection ID.
          for (int i=0; searchCollections != null && i<searchCollections.length; i++){
            SearchCollection sc = searchCollections[i];
             resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, sc.getID(), "Search Collection is available."));
          }
       } else {
        // With no registered connector, the only result is this ERROR and no collections are read.
        resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, systemID, "Search Connector is unavailable."));
       }
			return resultMessages;
		}
	}
  /** 
   * Returns an iterator over the IDs of all configured Search Engines.
   * @see com.ixrotia.diagnostics.Diaglet#getAvailableSystemIDs()
   */
  public Iterator getAvailableSystemIDs() {
    // The keys are fixed when the constructor runs, so this is empty if loading the properties
    // failed.
    return searchEnginePropsBySystemID.keySet().iterator();
  }
}
