package com.ixrotia.indexing.generic;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentManager;
import com.ixrotia.contentmanagement.PropertyDefinition;
import com.ixrotia.indexing.HiddenCollectionAwareEngine;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchQuery;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * This abstract class holds generic information needed by all classes implementing the <code>SearchEngine</code> interface, which helps subclasses by
 * providing consistent methods dealing with search engine information retrieval (such as collections, among other ones).
 */
public abstract class GenericEngine implements HiddenCollectionAwareEngine {

  /**
   * Holds the class used as the logger category. It is filled on first use by the LOG initializer
   * below, which runs during class loading.
   */
  static Class genericEngineClass;

  /**
   * Errors, warnings and debug message logger.
   */
  protected static final LogWrapper LOG = new LogWrapper(genericEngineClass == null ? (genericEngineClass = classForName("com.ixrotia.indexing.generic.GenericEngine"))
      : genericEngineClass, "com.ixrotia.indexing");

  /**
   * Store the search engine unique id.
   */
  protected String id;

  /**
   * Store the search engine logical name.
   */
  protected String name;

  /**
   * Store the search engine filter support.
   */
  protected boolean supportsFiltering = true;

  /**
   * List of the collections that belong to the document repository using the search engine.
   */
  protected ArrayList collectionList = null;

  /**
   * Holds the IDs of all native collections within the repository.
   */
  protected ArrayList collectionIDs = null;

  /**
   * Holds the collections to be hidden from user functionality.
   */
  protected String hiddenCollectionStr = "";

  /**
   * Holds the IDs of hidden collections.
   */
  protected ArrayList hiddenCollectionList = null;

  /**
   * Holds only the collections available to user. This list is a subset of collectionList.
   */
  protected ArrayList availableCollectionList = null;

  /**
   * Constructor for the generic engine class.
   */
  public GenericEngine() {
  }

  /**
   * Second constructor for the generic class. It receives an engine unique identifier and a logical name, which is the one used for displaying the
   * engine within administration and search forms. The identifier is a string value which is unique to each engine, so that engine registration can
   * not have two repeated identifiers.
   * 
   * @param engineID the unique engine identifier
   * @param name the engine logical name used at display level
   */
  public GenericEngine(String engineID, String name) {
    this.id = engineID;
    this.name = name;
  }

  /**
   * @return Returns the id.
   */
  public String getID() {
    return id;
  }

  /**
   * @return Returns the name.
   */
  public String getName() {
    return name;
  }

  // collections

  /**
   * Builds the list of collections for this search engine. It first calls the implementation of the prototype method refreshCollectionsInternal,
   * which is specific to each engine, and then populates the other kinds of collection lists (hidden, available, etc). Since the refresh is
   * independant mechanism, we don't do any work or logic here beyond ensuring we start off with a clean slate.
   */
  public void refreshCollections() throws SearchException {
    // Both lists start empty on every refresh and are reused when they exist.
    // populateOtherCollectionLists reads collectionIDs and clones collectionList after
    // refreshCollectionsInternal has run, so this order must be kept.
    if (collectionIDs == null) {
      collectionIDs = new ArrayList();
    } else {
      collectionIDs.clear();
    }

    if (collectionList == null) {
      collectionList = new ArrayList();
    } else {
      collectionList.clear();
    }

    // The subclass hook runs between clearing and deriving. The hidden and available lists are
    // built from whatever it leaves in collectionIDs and collectionList.
    refreshCollectionsInternal();
    populateOtherCollectionLists(collectionIDs);
  }

  /**
   * The method in which each engine implementation will have a chance to build its own list of collections for this search engine.
   * 
   * @throws SearchException
   */
  protected abstract void refreshCollectionsInternal() throws SearchException;

  /**
   * Creates a <code>SearchQuery</code> object which is used for setting the query parameters and calling the method <code>search</code>.
   * 
   * @return a <code>SearchQuery</code> object
   * @throws SearchException
   */
  public abstract SearchQuery createQuery() throws SearchException;

  // collections

  /**
   * Returns an array of collection objects for the search engine. We return only the collections available for the user (a subset of the list of all
   * native collections on this engine).
   */
  public SearchCollection[] getCollections() throws SearchException {
    // Null means the available list has never been derived. An empty list still returns a
    // zero-length array.
    if (availableCollectionList == null) {
      throw new SearchException("Attempt getting available Collections: no collection available.");
    }
    SearchCollection[] array = new SearchCollection[availableCollectionList.size()];
    return (SearchCollection[]) availableCollectionList.toArray(array);
  }

  /**
   * Retrieves the specified collection's <code>SearchCollection</code> object. We retrieve the collection from one of the available collections. As for hidden
   * collections, they are not available for retrieval.
   * 
   * @param id <code>The String</code> identifier for the collection
   * @return the <code>SearchCollection</code> object or null
   * @throws SearchException
   */
  public SearchCollection getCollection(String id) throws SearchException {
    SearchCollection col = null;
    boolean found = false;
    if (availableCollectionList == null) {
      throw new SearchException("Collection " + id + " not available.");
    }
    // Scans only the available collections and stops at the first matching ID. A hidden collection
    // yields null, as does an unknown ID.
    for (int i = 0; !found && i < availableCollectionList.size(); i++) {
      col = (SearchCollection) availableCollectionList.get(i);
      if (col.getID().equals(id)) {
        found = true;
      }
    }
    return found ? col : null;
  }

  /**
   * Returns an array of hidden collection objects for the search engine. Hidden collections are the inverse of available ones, and thus user can only
   * find out about their existance by invoking this method.
   */
  public SearchCollection[] getHiddenCollections() {
    // Unlike getCollections, this never throws. It returns an empty array before any hidden list
    // exists.
    if (hiddenCollectionList == null) {
      return new SearchCollection[0];
    } else {
      SearchCollection[] array = new SearchCollection[hiddenCollectionList.size()];
      return (SearchCollection[]) hiddenCollectionList.toArray(array);
    }
  }

  /**
   * Returns an array of all collection objects for the search engine.
   * 
   * @exception IndexingException
   */
  public SearchCollection[] getEntireCollections() throws SearchException {
    if (collectionList == null) {
      throw new IndexingException("Attempt getting entire collections: no collection available.");
    }

    SearchCollection[] array = new SearchCollection[collectionList.size()];
    return (SearchCollection[]) collectionList.toArray(array);
  }

  /**
   * This method populates the various list collections used by the engine, like hidden collections and the list of available ones (all collections minus
   * the hidden ones). The list of collection objects (collectionList) MUST have been populated first, since these lists depend on collectionList. We
   * receive a list of IDs for ease of look up when comparing hidden collection names.
   * 
   * @throws SearchException
   */
  protected void populateOtherCollectionLists(ArrayList collectionIDs) throws SearchException {
    // With no IDs this returns early and empties any existing available and hidden lists.
    // getCollections then returns an empty array, or keeps throwing if there never was one.
    if (collectionIDs == null || collectionIDs.isEmpty()) {
      if (availableCollectionList != null) {
        availableCollectionList.clear();
      }
      if (hiddenCollectionList != null) {
        hiddenCollectionList.clear();
      }
      return;
    }

    // Every collection starts out available, and hidden ones are removed below. The clone is
    // shallow, so the collection objects are shared with collectionList.
    availableCollectionList = (ArrayList) collectionList.clone();

    // A null setting skips hidden handling entirely, and hiddenCollectionList keeps its earlier
    // value.
    if (hiddenCollectionStr != null) {
      hiddenCollectionList = new ArrayList();
      // The separators are comma, space and semicolon, so "a, b;c" yields a, b and c. Names not
      // present in collectionIDs are skipped.
      StringTokenizer tokenizer = new StringTokenizer(hiddenCollectionStr, ", ;");
      String hiddenName = "";
      while (tokenizer.hasMoreElements()) {
        hiddenName = (String) tokenizer.nextElement();
        if (collectionIDs.contains(hiddenName)) {
          // The add must come before the remove, because getCollection only searches
          // availableCollectionList. Once the entry is removed, the lookup would return null.
          hiddenCollectionList.add(getCollection(hiddenName));
          availableCollectionList.remove(getCollection(hiddenName));
        }
      }
    }

    // DEBUG: print collection lists
    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      LOG.debug("Hidden Collections: ");
      SearchCollection[] colls = getHiddenCollections();
      for (int i = 0; colls != null && i < colls.length; i++) {
        LOG.debug(colls[i].getID());
      }

      LOG.debug("Available Collections: ");
      colls = getCollections();
      for (int i = 0; colls != null && i < colls.length; i++) {
        LOG.debug(colls[i].getID());
      }

      LOG.debug("All Collections: ");
      colls = getEntireCollections();
      for (int i = 0; colls != null && i < colls.length; i++) {
        LOG.debug(colls[i].getID());
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixrotia.indexing.SearchEngine#supportsFiltering()
   */
  public boolean supportsFiltering() {
    return supportsFiltering;
  }

  /**
   * This method peforms the action of retrieving settings available to all implementations of sites versions of the
   * com.ixrotia.indexing.SearchEngine interface. Its purpose is to avoid duplicate code in all implementations.
   */
  protected static ArrayList getStandardExtractionProperties() {
    ArrayList standardProperties = new ArrayList();
    try {
      // A null user is passed. On ContentException the IDs gathered so far, possibly none, are
      // returned instead of failing.
      Collection standardProps = ContentManager.getContentManager((User) null).getSupportedDocumentPropertyDefinitions();
      Iterator itr = standardProps.iterator();
      while (itr.hasNext()) {
        PropertyDefinition def = (PropertyDefinition) itr.next();
        standardProperties.add(def.getID());
      }
      return standardProperties;
    } catch (ContentException e) {
      LOG.warning("Standard properties not added from CMM ", e);
    }
    return standardProperties;
  }

  /**
   * Turns the checked exception into an Error so this can be called from a static field
   * initializer, where checked exceptions cannot escape.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }



}
