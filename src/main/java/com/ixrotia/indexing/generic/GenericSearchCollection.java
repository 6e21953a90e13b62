package com.ixrotia.indexing.generic;

import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchManager;
import com.garderen.portal.log.Log;

/**
 * This class serves as a generic collection for <code>SearchCollection</code> implementers.
 */
public class GenericSearchCollection implements SearchCollection {

  /**
   * Holds value of property id.
   */
  protected String id;

  /**
   * Holds value of the collection logical name.
   */
  protected String name;

  /**
   * Holds value of the collection description.
   */
  protected String description;

  /**
   * Holds value of the collection's search engine information. This property of type <code>SearchEngine</code> is obtained from a <code>SearchManager</code> class  
   */
  protected SearchEngine engine;


  /**
   * Constructor for the <code>GenericSearchCollection</code>. It takes in a String id and a String engine id, and the reference to the engine is retrieved from the search manager. 
   */
  public GenericSearchCollection(String id, String engineID) {
    // The engine is looked up once, when the collection is constructed, and is not looked up
    // again.
    this.id = id;
    this.engine = SearchManager.getEngine(engineID);
  }

  /**
   * Returns the collection's identifier.
   * 
   * @return <code>The String</code> identifier for the field
   */
  public String getID() {
    return id;
  }

  /**
   * Returns the collection's logical name.
   * 
   * @return <code>The String</code> for the collection name
   */
  public String getName() {
    try {
      // Name and description are read from the engine's collection on every call; the name and
      // description fields of this class are never assigned.
      return engine.getCollection(id).getName();
    } catch (SearchException e) {
      Log.debug(getClass(), "Error getting collecion", e);
      // On SearchException this returns the fixed text "GenericSearchCollection" instead of
      // failing, and getDescription does the same.
      return "GenericSearchCollection";
    }
  }

  /**
   * Returns the collection's description.
   * 
   * @return <code>The String</code> for the collection description
   */
  public String getDescription() {
    try {
      return engine.getCollection(id).getDescription();
    } catch (SearchException e) {
      Log.debug(getClass(), "Error getting collection", e);
      return "GenericSearchCollection";
    }
  }

  /**
   * Returns the collection's search engine so search engine specific methods can be used.
   * 
   * @return <code>The engine</code> associated with the collection
   */
  public SearchEngine getEngine() {
    return engine;
  }
}
