package com.ixrotia.segment.internal;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.AbstractFilteredIterator;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilteredIterator;
import com.ixrotia.deployment.DeploymentUIDListener;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.segment.internal.deployment.expression.ExpressionManager;
import com.ixrotia.segment.internal.deployment.expression.Grammar;
import com.ixrotia.segment.internal.spi.ServiceProviderManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * The singleton manager exposes a variety of services.  It is the central point
 * through which segment objects are managed.  It also implements the
 * {@link UniquelyIdentifiableManager} interface and serves as the data source
 * of the segment cache.
 */
public final class SegmentManager  extends CacheDataSource
                                   implements UniquelyIdentifiableManager, 
                                   ListGenerator, 
                                   SortSpecificationGenerator, 
                                   SearchFilterGenerator 
{
  private static final LogWrapper LOG = new LogWrapper(SegmentManager.class, "com.ixrotia.segment.internal");

  /**
   * Unmodifiable, so the collection returned by getSupportedUIDTypes cannot be altered by callers.
   * The listener below gets its own HashSet copy.
   */
  private static final Collection SUPPORTED_TYPES = Collections.unmodifiableCollection(Arrays.asList(new String[] { "Segment" }));

  /**
   * The instance is built during class initialization, before segmentConnectionPool below is
   * assigned, so the constructor must not touch that pool; LOG and SUPPORTED_TYPES are declared
   * above and are already set.
   */
  private static final SegmentManager instance = new SegmentManager();
  
  private Cache segmentCache;
  private String cacheName = "segment_cache";
  /**
   * 60 * 60 * 1000 = 3,600,000 milliseconds, handed to the LiveUntilUnusedStrategy below.
   */
  private final long TTL = 60 * 60 * 1000; //one hour
  static final ConnectionPool segmentConnectionPool = ConnectionPoolManager.getDefaultPool();
  
  static final String GET_ALL_SEGMENTS_UID = "get_all_segments_uid";
  
  DeploymentUIDListener uidListener;

  /**
   * Private constructor to enforce singleton design patterns.  Also registers the
   * UniquelyIdentifiableManager client with the UIDRegistry.
   */
  private SegmentManager() 
  {
    super();
    try
    {
      // The cache is created with this manager as its data source, so every cache miss is served
      // by load(Object).
      CacheFactory factory = (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
      try
      {
        List strats = new ArrayList();
        strats.add(new LiveUntilUnusedStrategy(TTL));
        strats.add(factory.createBroadcastingStrategy());
        segmentCache = factory.createCache(cacheName, strats, this);
        
        UIDRegistry.getInstance().registerUIDManager(this);
      }
      catch(CacheAlreadyExistsException caeex)
      {
        // Another cache already holds this name, so that one is reused instead of creating a new
        // cache here.
        segmentCache = factory.getCache(cacheName);
      }
    }
    catch(NamingException nex)
    {
      // The SegmentException is built and logged only when the log accepts that level; otherwise
      // the failure is silent.
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        SegmentException sex = new SegmentException("cannot initialize manager because the cache cannot be created.");
        sex.log(SegmentManager.class, "getInstance()");
      }
    }
    catch(CacheException cex)
    {
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        SegmentException sex = new SegmentException("cannot initialize manager because the cache factory cannot be loaded.");
        sex.log(SegmentManager.class, "getInstance()");
      }
    }
    //create the deployment listener and register this manager with the UIDRegistry
    this.uidListener = new DeploymentUIDListener(new HashSet(SUPPORTED_TYPES));
    UIDRegistry.getInstance().registerUIDManager(this);
  }
  
  /**
   * Singleton accessor.
   * @return the singleton instance of this manager
   */
  public static SegmentManager getInstance()
  {
    return instance;
  }

  /**
   * Returns a list of all installed service providers' PropertySchema's.
   */ 
  public PropertySchema[] getAvailablePropertySchemas() throws CannotFindResourceException
  {
    return ServiceProviderManager.getInstance().getAllPropertySchemas();
  }
  
  /**
   * Returns a grammar for the object class specified which describes each
   * property for the given object and the comparision operators for each property.
   * 
   * @exception CannotFindResourceException
   *              If the grammar cannot be provided for any reason.
   * @exception IllegalArgumentException
   *              if the type Class specified is null.
   */
  public Grammar getGrammar(Class clazz) throws CannotFindResourceException
  {
    if ( clazz == null ) {
        throw new IllegalArgumentException("no null arguments allowed in SegmentManager:getGrammar(Class).");
    }
    return ExpressionManager.getInstance().getGrammar(clazz);
  }
  
  /**
   * This method retrieves an appropriate PagedIterator over the segments.
   * 
   * @param sortBy the {@link SortSpecification} by which the results should be sorted.
   *               May be null if no sorting is desired.
   * @param conditionFilters the {@link SearchFilter} by which the results should be filtered.
   *               May be null if no filtering is desired.
   * @param pagingSize the number of rows to page for any page of data
   *
   * @exception ListGeneratorException
   * @exception IllegalArgumentException
   *                if sortBy contains an element which is not a SortSpecification
   *                or a sort field other than title or creation date
   */
  public PagedIterator getList(Collection sortBy,
                               Collection conditionFilters,
                               int pagingSize)
    throws ListGeneratorException
  {
    String fieldToSortOn = null;
    boolean sortAscending = false;

    if(sortBy != null && sortBy.size() > 0) {
      // Only the first element of sortBy is read; any further sort specifications are ignored.
      Object so = sortBy.iterator().next();
      if(so instanceof SortSpecification) {
        SortSpecification ss = (SortSpecification) so;
        fieldToSortOn = ss.getFieldName();
        sortAscending = ss.isAscendingSort();
      }
      else {
        // A non-SortSpecification first element is rejected here. The field name itself is checked
        // by the overload below.
        throw new IllegalArgumentException("SegmentManager:getList(Collection, Collection, int) Invalid sort specification, please use sort on title or created date.");
      }
    }
    return getList(fieldToSortOn, sortAscending, conditionFilters, pagingSize);
  }

  /** 
   * This method retrieves an appropriate PagedIterator over the segments.
   * An unsorted, unfiltered and unpaged request is served from the cached
   * list of segment UIDs; any other request is served from the database.
   * 
   * @param fieldToSortOn the fieldName of the {@link SortSpecification} by which the results
   *               should be sorted.  null may be used if no sorting is desired.
   * @param sortAscending whether the results should be in ascending or descending order.
   * @param conditionFilters the {@link SearchFilter} by which the results should be filtered.
   *               May be null if no filtering is desired.
   * @param pagingSize the number of rows to page for any page of data
   *
   * @return the appropriate pagedIterator.
   * @exception ListGeneratorException
   * @exception IllegalArgumentException
   *                if fieldToSortOn is neither sort_by_title nor sort_by_creation_date
   */
  public PagedIterator getList(String fieldToSortOn,
                               boolean sortAscending,
                               Collection conditionFilters,
                               int pagingSize)
    throws ListGeneratorException
  {
    // A null or empty field means unsorted. Any other value must be exactly one of the two sort
    // keys.
    if(!StringUtils.isEmpty(fieldToSortOn) && 
       (!fieldToSortOn.equals("sort_by_title") && !fieldToSortOn.equals("sort_by_creation_date"))) {
      throw new IllegalArgumentException("SegmentManager:getList(String,boolean,int) will only support sorting on title or created date.");
    }
    // A null filter collection is replaced by an empty one so the size test below and
    // SQLFilteredIterator never see null.
    if(null == conditionFilters) {
      conditionFilters = new ArrayList();
    }
    final Collection segmentsUID;
    AbstractFilteredIterator results = null;
    // The cached UID list is used only when there is no sort field, no filter, and pagingSize is
    // exactly Integer.MAX_VALUE. Any other combination queries the table through
    // SQLFilteredIterator.
    if(StringUtils.isEmpty(fieldToSortOn) && pagingSize == Integer.MAX_VALUE && conditionFilters.size() == 0) {
      try {
        segmentsUID = (Collection)segmentCache.get(GET_ALL_SEGMENTS_UID);
        results = new UnsortedAllSegmentsIterator(this, segmentsUID.iterator());
      } catch(CacheException cex) {
        throw new ListGeneratorException(cex);
      }
    }
    else {
      // When fieldToSortOn is null or empty but the request is filtered or paged, this maps to
      // created_date, so such results come back in creation-date order.
      String sortField = "sort_by_title".equals(fieldToSortOn) ? "title" : "created_date";
      int sortType = "sort_by_title".equals(fieldToSortOn) ? 1 : 3;
      results = new SQLFilteredIterator(this,
                                        SegmentManager.segmentConnectionPool, 
                                        SegmentManager.DBDictionary.SEGMENTS_TABLE,
                                        SegmentManager.DBDictionary.UID_COLUMN,
                                        sortField,
                                        sortAscending,
                                        sortType, 
                                        conditionFilters,
                                        pagingSize);
    }
    // The same pagingSize is applied both to the database iterator and to the paging wrapper.
    return new CollectionPagedIterator(results,pagingSize);
  }
  
  /**
   * This method returns the appropriate SortSpecification
   * 
   * @param fieldToSortOn the name of the field to sort on
   * @param sortAscending true if what follows is ascending sort
   * @return a SortSpecification
   */
  public SortSpecification getSortSpecification(String fieldToSortOn, 
                                                boolean sortAscending) 
  {
    return new SortSpecification(fieldToSortOn, sortAscending);
  }

  /** 
   *
   * @param  searchTerm The value for which the collection will be filtered
   * @param  searchProperty The property name that searchTerm will filter on.
   *
   * This method retrieves an appropriate SearchFilter by which a 
   * ListGenerator can search for results with a field containing 'searchTerm'.
   */
  public SearchFilter getSearchFilter(String searchTerm,
                                      String searchProperty) {
    return new SegmentSearchFilter(searchTerm, searchProperty);
  }
  
  /**
   * Creates a new segment and saves it.
   *
   * @param friendlyID a friendly identifier for the new segment
   * @param title a title for the new segment
   * @param description a description for the new segment
   * 
   * @return the Segment newly created.
   * @exception CannotPersistException
   *                if the segment cannot be saved.
   */
  public Segment createSegment(String friendlyID, 
                               String title,
                               String description)
    throws CannotPersistException 
  {
    Segment segment = new Segment(friendlyID, title, description);
    // The create path skips the lookup of a stored copy and only invalidates the all-UIDs entry
    // after saving.
    return saveSegment(segment, true);
  }
  
  /**
   * Creates a new segment with the given UID and saves it.
   *
   * @param UID a uniqueIdentifier for the new segment
   * @param friendlyID a friendly identifier for the new segment
   * @param title a title for the new segment
   * @param description a description for the new segment
   * 
   * @return the Segment newly created.
   * @exception CannotPersistException
   *                if the segment cannot be saved.
   */
  public Segment createSegment(String UID,
                               String friendlyID,
                               String title,
                               String description)
    throws CannotPersistException 
  {
    Segment segment = new Segment(UID, friendlyID, title, description);
    return saveSegment(segment, true);
  }

  /**
   * Saves the modified segment to persistant storage.
   * @param segment the segment to save
   * @exception CannotPersistException
   *                if the segment cannot be saved.
   * @exception IllegalArgumentException
   *                if the passed in segment is null.
   */
  public void saveSegment(Segment segment) throws CannotPersistException
  {
    if ( segment == null )
    {
      throw new IllegalArgumentException("no null arguments allowed in Segment:saveSegment(Segment).");
    }
    // The public save always takes the update path, so the segment must already be stored.
    saveSegment(segment, false);
  }

  /**
   * Saves the segment to persistant storage and invalidates the affected
   * cache entries.  Note, that the passed-in instance of Segment may be
   * different from the one returned from this method.
   * @param segment the segment to save
   * @param create set to true if this object has never been created yet
   * @return saved segment As with the save method on any {@code UniquelyIdentifiable}
   * object, this segment may be a new instance than the one passed in.
   * @exception CannotPersistException
   *                if the segment cannot be saved.
   * @exception IllegalArgumentException
   *                if the passed in segment is null.
   */
  private Segment saveSegment(Segment segment, 
                             boolean create)
    throws CannotPersistException
  {
    if ( segment == null )
    {
      throw new IllegalArgumentException("no null arguments allowed in Segment:saveSegment(Segment).");
    }
    Segment savedSegment = null;
    
    try
    {
      // Per-segment entries are invalidated before the save. The list of all UIDs is invalidated
      // only after the save, so it reloads with a newly created UID included.
      if(!create) //delete Cache 
      {
        String segmentUID = segment.getUID();
        // For an update, the friendly ID is read from the stored copy rather than from the passed
        // segment, so the entry under the old friendly ID is dropped even when save renames it. A
        // segment that cannot be found by UID fails here as CannotPersistException before anything
        // is saved.
        String segmentFriendlyID = ((Segment) getObjectFromUID(segmentUID)).getFriendlyID();

        try
        {
          segmentCache.invalidate(new CompositeCacheKey(segmentUID, true));
        }
        catch(CacheException cex){}
        try
        {
          segmentCache.invalidate(new CompositeCacheKey(segmentFriendlyID, false));
        }
        catch(CacheException cex){}
      }    
    }
    catch(UIDException uidex)
    {
      throw new CannotPersistException(uidex);
    }
      
    // The returned instance may differ from the one passed in, so callers should keep the result.
    savedSegment = segment.save(create);
      
    try
    {
      segmentCache.invalidate(GET_ALL_SEGMENTS_UID);
    }
    catch(CacheException cex){}
    
    return savedSegment;
  }

  /**
   * Deletes the persistant representation for the segment.
   *
   * @param segment the segment to delete
   * @exception CannotPersistException
   *               if the segment cannot be deleted.
   * @exception IllegalArgumentException
   *               the passed in segment to delete is null.
   */
  public void deleteSegment(Segment segment) throws CannotPersistException
  {
    if ( segment == null )
    {
      throw new IllegalArgumentException("no null arguments allowed in Segment:saveSegment(Segment).");
    }
    
    try 
    {
      String segmentUID = segment.getUID();
      // The friendly ID is read before delete(), while the stored row still exists, so both
      // per-segment cache keys can be invalidated afterwards.
      String segmentFriendlyID = ((Segment) getObjectFromUID(segmentUID)).getFriendlyID();
      segment.delete();
      
      try
      {
        segmentCache.invalidate(new CompositeCacheKey(segmentUID, true));
      }
      catch(CacheException cex){}
      try
      {
        segmentCache.invalidate(new CompositeCacheKey(segmentFriendlyID, false));
      }
      catch(CacheException cex){}
    
      try
      {
        segmentCache.invalidate(GET_ALL_SEGMENTS_UID);
      }
      catch(CacheException cex){}    
    }
    catch (UIDException uidex) 
    {
      throw new CannotPersistException(uidex);
    }
  }

  /**
   * Retrieves a the segment previously saved under the given friendly ID.
   * @param friendlyID
   * @return a Segment object associated with the friendly ID
   * @exception CannotFindResourceException
   *                if the resource cannot be retrieved or does not exist.
   * @exception IllegalArgumentException
   *                the friendlyID specified is of an invalid length.
   */
  public Segment getSegmentByFriendlyID(String friendlyID) throws CannotFindResourceException
  {
    // Friendly IDs may be from 1 to 32 characters once trimmed; UIDs, below, must be exactly 32.
    if( !isIgnWhspLenValid(friendlyID, DBDictionary.FRIENDLY_ID_COLUMN_SIZE, false) )
    {
      throw new IllegalArgumentException("friendlyID's must be at least one character and at most " + DBDictionary.FRIENDLY_ID_COLUMN_SIZE + " characters in length. SegmentManager:getSegmentByFriendlyID(String).");
    }
    Object toReturn = null;
    
    try
    {
      // Goes through the cache, so a miss triggers load() with a friendly-ID key.
      toReturn = segmentCache.get(new CompositeCacheKey(friendlyID, false));
    }
    catch(CacheException cex){}
    
    if(toReturn == null)
    {
      throw new CannotFindResourceException("could not retrieve segment from cache or DB");
    }
    // Callers receive a clone, not the cached instance itself.
    return (Segment) ((Segment) toReturn).clone();
  }
  
  /**
   * Retrieves the segment previously saved under the given UID.
   * 
   * @param UID
   * @return a Segment object associated with the UID
   * @exception UIDException
   *                if the object represented by the specified UID cannot be
   *                returned or the object does not exist
   * @exception IllegalArgumentException
   *                if the length of the UID non-whitespaced is not 32 characters
   *                or if the UID is null.
   */
  public UniquelyIdentifiable getObjectFromUID(String UID) throws UIDException
  {
    if( !isIgnWhspLenValid(UID, DBDictionary.UID_COLUMN_SIZE, true) )
    {
      throw new IllegalArgumentException("UIDs must be " + DBDictionary.UID_COLUMN_SIZE + " characters in length. SegmentManager:getObjectFromUID(String).");
    }
    Object toReturn = null;
    
    try
    {
      toReturn = segmentCache.get(new CompositeCacheKey(UID, true));
    }
    catch(CacheException cex){}
    
    if(toReturn == null)
    {
      throw new UIDException("could not retrieve segment from cache or DB");
    }
    // Callers receive a clone, not the cached instance itself.
    return (UniquelyIdentifiable) ((Segment) toReturn).clone();
  }
  
  /**
   * Removes the object represented by the given UID from the system.
   * 
   * @param UID
   * @exception UIDException
   *                if the persistant object represented by the specified UID
   *                cannot be deleted or the object does not exist
   * @exception IllegalArgumentException
   *                if the length of the UID non-whitespaced is not 32 characters
   *                or if the UID is null.
   */
  public void deleteObjectFromUID(String UID) throws UIDException
  {
    if( !isIgnWhspLenValid(UID, DBDictionary.UID_COLUMN_SIZE, true) )
    {
      throw new IllegalArgumentException("UIDs must be, " + DBDictionary.UID_COLUMN_SIZE + " characters in length. SegmentManager:deleteObjectFromUID(String).");
    }
    // The segment is looked up through the registry rather than through this manager directly, and
    // then deleted with the usual cache invalidation.
    Segment segment = (Segment) UIDRegistry.getInstance().getObjectFromUID(UID);
    try
    {
      deleteSegment(segment);
    }
    catch(CannotPersistException cpex)
    {
      // Only the message of the persistence failure is carried into the UIDException.
      throw new UIDException(cpex.getMessage());
    }
  }
  
  /**
   * Returns the unmodifiable Set of supported types.
   */
  public Collection getSupportedUIDTypes()
  {
    return SUPPORTED_TYPES;
  }
  
  /**
   * Portal Cache implementation.
   */
  public Object load(Object cacheKey, Map properties)
  {
    // The properties are ignored; loading depends on the key alone.
    return load(cacheKey);
  }
  
  /**
   * Portal Cache implementation.
   */
  public Object load(Object cacheKey)
  {
    // A CompositeCacheKey whose ID is set loads one segment, by UID when isUID is set and by
    // friendly ID otherwise. A segment that is not found yields null, which the getters turn into
    // an exception.
    if(cacheKey instanceof CompositeCacheKey && ((CompositeCacheKey) cacheKey).ID != null)
    {
      CompositeCacheKey compositeKey = (CompositeCacheKey) cacheKey;
      try
      {
        if(compositeKey.isUID)
        {
          return Segment.getSegmentByID(compositeKey.ID, true);
        }
        else
        {
          return Segment.getSegmentByID(compositeKey.ID, false);
        }
      }
      catch(CannotFindResourceException cfrex)
      {
        if(LOG.willLogAtLevel(LogWrapper.DEBUG)) {
          cfrex.log(SegmentManager.class, "load(Object)");
        }
        return null;
      }
    }
    else if(cacheKey instanceof String && ((String) cacheKey).equals(GET_ALL_SEGMENTS_UID))
    {
      try
      {
        return getAllSegmentsUID();
      }
      catch(CannotFindResourceException cfrex)
      {
        if(LOG.willLogAtLevel(LogWrapper.DEBUG)) {
          cfrex.log(SegmentManager.class, "load(Object)");
        }
        return new ArrayList();
      }
    }
    // Any other key has no loader and caches as null.
    return null;
  }

  /**
   * Checks the length of the trimmed string: it must equal expected when
   * isExactSize is set, otherwise lie between 1 and expected.
   */
  public static boolean isIgnWhspLenValid( String check,
                                           int expected,
                                           boolean isExactSize )
  {
    int compare = check == null ? 0 : check.trim().length();
    return isExactSize ? compare == expected : compare > 0 && compare <= expected;
  }

  /**
   * Handles internal behavior (assertions). Meant for internal use.
   * A failed assertion is logged as a CannotAssertException.
   * @param flag should be true if an assertion is valid, false if not.
   * @param failmessage the message describing an improper assertion.
   * @return the value of flag
   * @exception             IllegalArgumentException If failmessage is null.
   */
  protected static boolean assertion(boolean flag, String failmessage)
  {
    boolean toReturn = true;
    if(failmessage == null) throw new IllegalArgumentException("no null arguments allowed in SegmentManager:assertion(boolean,String)");
    if(!flag)
    {
      toReturn = false;
      try 
      {
        CannotAssertException cae = new CannotAssertException(failmessage);
        cae.log(Class.forName("com.ixrotia.segment.internal.SegmentManager"),"assertion(boolean,String)");
      }
      catch(ClassNotFoundException cnfex){}
    }
    return toReturn;
  }
  
  /**
   * Reads every UID in the segments table. Both SQL and pool-timeout failures surface as
   * CannotFindResourceException.
   */
  private Collection getAllSegmentsUID() throws CannotFindResourceException
  {
    ArrayList segmentsUID = new ArrayList();
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;
    Exception e = null;
    try 
    {
      connection = SegmentManager.segmentConnectionPool.getConnection();
      if(connection == null)
      {
        // Thrown while connection is still null, so the finally block returns nothing to the pool.
        throw new CannotFindResourceException("retrieved a null connection from the pool. cannot go to the database.");
      }
      statement = connection.prepareStatement(SegmentManager.DBDictionary.RETRIEVE_ALL_SEGMENTS_UID);
      result = statement.executeQuery();
      while(result.next())
      {
        segmentsUID.add(result.getString(SegmentManager.DBDictionary.UID_COLUMN));
      }
    }
    catch(SQLException sqlex)
    {
      e = sqlex;
      throw new CannotFindResourceException(sqlex);
    }
    catch(TimeoutException toex)
    {
      e = toex;
      throw new CannotFindResourceException(toex);
    }
    finally
    {
      // Resources are released in reverse order of opening: result set, then statement, then
      // connection.
      if(result != null)
      {
        DBManagerUtils.closeResultSet(result);
      }
      if(statement != null)
      {
        DBManagerUtils.closeStatement(statement);
      }
      if(connection != null)
      {
        // The exception is recorded before it is rethrown so this block can choose: after an
        // SQLException the connection goes back as bad, otherwise it is returned normally.
        if(e != null && e instanceof SQLException)
        {      
          SegmentManager.segmentConnectionPool.returnBadConnection(connection);
        }
        else
        {
          SegmentManager.segmentConnectionPool.returnConnection(connection);
        }
      }
    }
    return segmentsUID;  
  }
  
  public interface DBDictionary {
    static final String SEGMENTS_TABLE = "Segments";
    static final String UID_COLUMN = "guid";
    static final String FRIENDLY_ID_COLUMN = "friendly_id";
    static final String TITLE_COLUMN = "title";
    static final String DESCRIPTION_COLUMN = "description";
    static final String CREATED_DATE_COLUMN = "created_date";
    static final String CRITERIA_COLUMN = "criteria";
    
    /**
     * The UID and friendly-ID sizes match the length checks in getObjectFromUID,
     * deleteObjectFromUID and getSegmentByFriendlyID.
     */
    static final int UID_COLUMN_SIZE = 32;
    static final int FRIENDLY_ID_COLUMN_SIZE = 32;
    static final int TITLE_COLUMN_SIZE = 255;
    static final int DESCRIPTION_COLUMN_SIZE = 255;
    
    /**
     * Six placeholders, in the column order listed.
     */
    static final String INSERT_STMT = "INSERT INTO " + SEGMENTS_TABLE + 
                               " (" +
                               UID_COLUMN + "," + 
                               FRIENDLY_ID_COLUMN + "," + 
                               TITLE_COLUMN + "," + 
                               DESCRIPTION_COLUMN + "," + 
                               CREATED_DATE_COLUMN + "," + 
                               CRITERIA_COLUMN + ")" +
                               " VALUES (?, ?, ?, ?, ?,?)";

    /**
     * Seven placeholders: six SET values, including guid itself, followed by the guid that selects
     * the row.
     */
    static final String UPDATE_STMT = "UPDATE " + SEGMENTS_TABLE + " SET " +
                                      UID_COLUMN + "=?, " + 
                                      FRIENDLY_ID_COLUMN + "=?, " + 
                                      TITLE_COLUMN + "=?, " + 
                                      DESCRIPTION_COLUMN + "=?, "+ 
                                      CREATED_DATE_COLUMN + "=?, "  + 
                                      CRITERIA_COLUMN + "=? " +
                                      " WHERE  " + UID_COLUMN + "=?";

    static final String DELETE_STMT = "DELETE FROM " + SEGMENTS_TABLE + 
                                      " WHERE " + UID_COLUMN + "=?";
    

    static final String RETRIEVE_SEGMENT_BY_FRIENDLY_ID_STMT = "SELECT * FROM "+ SEGMENTS_TABLE +
                                                                " WHERE(" + FRIENDLY_ID_COLUMN + "=?)";
    
    static final String RETRIEVE_SEGMENT_BY_UID_STMT = "SELECT * FROM "+ SEGMENTS_TABLE +
                                                       " WHERE(" + UID_COLUMN + "=?)";

    static final String RETRIEVE_ALL_SEGMENTS_UID = "SELECT " + UID_COLUMN + " FROM " + SEGMENTS_TABLE;
  }
  
  public static class CompositeCacheKey implements Serializable
  {
    /**
     * Fixing the serial version keeps serialized keys compatible across changes to this class.
     */
    static final long serialVersionUID = 3611866823563533021L;
    private String ID;
    private boolean isUID;
    
    public CompositeCacheKey(String ID, 
                             boolean isUID)
    {
      this.ID = ID;
      this.isUID = isUID;
    }
    
    public boolean equals(Object anotherKey)
    {
      boolean result = false;
      if ( this == anotherKey) result = true;
      else if ( (anotherKey == null) || (this.getClass() != anotherKey.getClass()) ) result = false;
      else
      {
        CompositeCacheKey other = (CompositeCacheKey) anotherKey;
        // Equality and the hash use both ID and isUID, so a UID key and a friendly-ID key
        // with the same text are separate cache entries.
        result = (this.ID.equals(other.ID) && this.isUID == other.isUID);
      }
      return result;
    }
  
    public int hashCode()
    {
      // Consistent with equals: ID and isUID participate.
      return 31 * ID.hashCode() + (isUID ? 1 : 0);
    }
  
    public String toString()
    {
      // Returns the bare ID, so a UID key and a friendly-ID key with the same text print the same.
      return ID;
    }
  }
  
  public static class SegmentSearchFilter implements SearchFilter {

    String searchTerm;
    String searchProperty;

    public SegmentSearchFilter( String searchTerm,
                                String searchProperty ) {
      this.searchTerm = searchTerm;
      this.searchProperty = searchProperty;
    }
    
     public String getSearchTerm() {
       return searchTerm;
     }
     
      public String getSearchProperty() {
        return searchProperty;
      }
    /**
     * Accepts a segment whose title or description contains the search term,
     * ignoring case; an empty search term accepts every segment.
     */
     public boolean accept(Object obj) {
       // A non-Segment argument is logged and rejected. The match ignores case and succeeds on
       // either title or description; a null or empty term accepts every segment.
       boolean accept = false;
       try {
         Segment item = (Segment) obj;
         if (!StringUtils.isEmpty(searchTerm)) {
           accept |= (item.getTitle() != null && item.getTitle().toLowerCase().indexOf(searchTerm.toLowerCase()) != -1);
           accept |= (item.getDescription() != null && item.getDescription().toLowerCase().indexOf(searchTerm.toLowerCase()) != -1);
         } 
         else {
           accept = true;
         }
       } 
       catch(ClassCastException cce) {
         LOG.error("SegmentManager$SegmentSearchFilter.accept: Unable to cast Object, "+obj+", to a Segment instance.", cce);
       }
       return accept;
     }
  }
  
  static class UnsortedAllSegmentsIterator extends AbstractFilteredIterator {
    
    Iterator iter;
    
    private final SegmentManager segmentManager;
    
    UnsortedAllSegmentsIterator(final SegmentManager segmentManager,
                                final Iterator iter) {
      this.segmentManager = segmentManager;
      this.iter = iter;
    }
    
    /**
     * Returns null both when the UIDs are exhausted and when a lookup fails. A failed lookup is
     * logged, not thrown.
     */
    protected Object next0() {
      Object datum = null;
      if(iter.hasNext()) {
        try {
          datum = segmentManager.getObjectFromUID((String) iter.next());
        }
        catch(UIDException uidex) {
          LOG.error(uidex);
        }
      }
      return datum;
    }
  }
}
