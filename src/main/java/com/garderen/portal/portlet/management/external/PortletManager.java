/*
 * Creates, looks up, deletes and lists portlets, handing storage work to the internal portlet
 * implementation obtained from the management API. The single lazily created instance registers
 * itself with the UID registry, so portlet UIDs can be turned back into Portlet objects, or
 * deleted, through the UniquelyIdentifiableManager calls. Listing goes through the inner
 * PortletLister. It checks the sort field, converts caller filters into list-generator filters and
 * builds a paged iterator over SQL queries on the Portlets table keyed by portlet_uid. Portlet
 * creation runs inside a transaction that is ended in a finally block whether the save succeeds or
 * fails.
 */
package com.garderen.portal.portlet.management.external;

import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.listgenerator.implementations.sql.JoinDefinition;
import com.ixrotia.common.listgenerator.implementations.sql.JoinedSQLSortSpecification;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilteredIterator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLSortSpecification;
import com.ixrotia.deployment.DeploymentUIDListener;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.filter.OptimizedFilter;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.filter.PortletFilterWrapper;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class PortletManager
  implements UniquelyIdentifiableManager
{
  /**
   * Set by getInstance. PortletLister passes this static field to each SQLFilteredIterator, and
   * once getInstance has returned it is the same object as the enclosing manager.
   */
  private static PortletManager instance;
  private PortletManagerInternal internalPortletManager;
  /**
   * Holds only the "Portlet" type and is unmodifiable. getSupportedUIDTypes returns this
   * collection itself rather than a copy.
   */
  private final Collection SUPPORTED_TYPES = Collections.unmodifiableCollection(
    Arrays.asList(new String[] { "Portlet" }));
  
  /**
   * The listener gets its own HashSet built from the supported types, so it does not share the
   * collection held in SUPPORTED_TYPES.
   */
  private final DeploymentUIDListener uidListener = new DeploymentUIDListener(new HashSet(this.SUPPORTED_TYPES));
  
  /**
   * The class object is resolved once through classForName and kept in the static
   * portletManagerClass, so later instances reuse it.
   */
  private final LogWrapper LOG = new LogWrapper(portletManagerClass == null ? (portletManagerClass = classForName("com.garderen.portal.portlet.management.external.PortletManager")) : portletManagerClass, "com.garderen.portal.portlet.management.external");
  
  /**
   * Every SQL listing built by PortletLister draws its connections from this default pool.
   */
  private final ConnectionPool portletConnectionPool = ConnectionPoolManager.getDefaultPool();
  

  private PortletLister portletLister;
  
  static Class portletManagerClass;
  

  /**
   * Synchronized so that concurrent first calls create only one manager. Each construction
   * registers with UIDRegistry, so a second instance would mean a second registration.
   */
  public static synchronized PortletManager getInstance()
  {
    return instance != null ? instance : (PortletManager.instance = new PortletManager());
  }
  
  private PortletManager() {
    // The internal implementation is fetched before registerUIDManager runs, so UID calls routed
    // here after registration already have a delegate.
    this.internalPortletManager = PortletManagementAPI.getInstance().getPortletImplementation();
    this.portletLister = new PortletLister();
    UIDRegistry.getInstance().registerUIDManager(this);
  }
  
  public PortletLister getPortletLister() {
    return this.portletLister;
  }
  

  /**
   * A null sort field falls back to title. PortletLister.getList then checks the field name and
   * rejects anything other than title, created date or kind with IllegalArgumentException.
   */
  public PagedIterator getPortletList(PortletField fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage)
    throws ListGeneratorException
  {
    if (fieldToSortOn == null) {
      fieldToSortOn = PortletField.TITLE;
    }
    
    return this.portletLister.getList(fieldToSortOn.getName(), sortAscending, filters, rowsPerPage); }
  
  public Portlet createPortlet(PortletType portletType) throws PortletResourceNotFoundException, PortletPersistenceException {
    if (portletType == null) {
      throw new NullPointerException("PortletManager.createPortlet(portletType==NULL){}");
    }
    

    // The transaction begins before the create and save calls so that both run in it. The finally
    // block calls end on success, on UIDException and on any other exception.
    TransactionManager tManager = TransactionManager.getInstance();
    Transaction t = tManager.getTransaction();
    t.begin();
    

    Portlet portlet = null;
    try
    {
      portlet = this.internalPortletManager.createPortlet(portletType);
      // The returned portlet is the object that savePortlet returns, not the one createPortlet
      // built. A UIDException from either call is wrapped as PortletPersistenceException, while
      // PortletResourceNotFoundException passes through unchanged.
      portlet = this.internalPortletManager.savePortlet(portlet, true);
      return portlet;
    } catch (UIDException uidex) {
      throw new PortletPersistenceException(uidex);
    } finally {
      t.end();
    }
  }
  


  /**
   * Answers by attempting a full lookup: only PortletResourceNotFoundException means the ID is
   * unused. A PortletPersistenceException propagates rather than being read as false. For example,
   * if no portlet has the friendly ID "news", the lookup throws not-found and the method returns
   * false.
   */
  public boolean usesFriendlyID(String friendlyID)
    throws PortletPersistenceException
  {
    if (friendlyID == null) {
      throw new NullPointerException("PortletManager.usesFriendlyID(friendlyID==NULL){}");
    }
    
    boolean isUsed = false;
    try {
      getPortletByFriendlyID(friendlyID);
      isUsed = true;
    }
    catch (PortletResourceNotFoundException prnfex) {
      isUsed = false;
    }
    return isUsed;
  }
  

  public Portlet getPortletByFriendlyID(String friendlyID)
    throws PortletResourceNotFoundException, PortletPersistenceException
  {
    if (friendlyID == null) {
      throw new NullPointerException("PortletManager.getPortletByFriendlyID(friendlyID==NULL){}");
    }
    
    Portlet portlet = null;
    portlet = this.internalPortletManager.getPortletByFriendlyID(friendlyID);
    
    // The internal manager can return null for an unknown friendly ID. That case becomes an
    // exception here, so callers never receive null.
    if (portlet == null) {
      throw new PortletResourceNotFoundException("could not retrieve portlet from cache or DB.");
    }
    
    return portlet;
  }
  


  public UniquelyIdentifiable getObjectFromUID(String UID)
    throws UIDException
  {
    if (UID == null) {
      throw new NullPointerException("PortletManager.getObjectFromUID(String==NULL){}");
    }
    
    UniquelyIdentifiable portlet = null;
    // Both checked lookup exceptions are kept in e and rethrown from the finally block as a
    // UIDException wrapping the cause. Callers of this UID interface therefore only see
    // UIDException.
    Exception e = null;
    try
    {
      portlet = this.internalPortletManager.getPortletByUID(UID);
    } catch (PortletResourceNotFoundException prnfex) {
      e = prnfex;
    } catch (PortletPersistenceException ppex) {
      e = ppex;
    } finally {
      if (e != null) {
        throw new UIDException(e);
      }
    }
    
    // A null result that came without an exception is also reported as UIDException.
    if (portlet == null) {
      throw new UIDException("Could not retrieve portlet from cache or DB.");
    }
    
    return (Portlet)portlet;
  }
  


  public void deleteObjectFromUID(String UID)
    throws UIDException
  {
    if (UID == null) {
      throw new NullPointerException("PortletManager.deleteObjectFromUID(UID==NULL){}");
    }
    
    // The portlet is looked up first, so an unknown UID fails with UIDException before any delete
    // is tried. A persistence failure during the delete is wrapped in the same exception type.
    Portlet portlet = (Portlet)getObjectFromUID(UID);
    try {
      this.internalPortletManager.deletePortlet(portlet);
    } catch (PortletPersistenceException ppex) {
      throw new UIDException(ppex);
    }
  }
  

  public Collection getSupportedUIDTypes()
  {
    return this.SUPPORTED_TYPES;
  }
  

  // Resolves the class object cached in the static class field.
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * Builds paged portlet lists, and also the search filters and sort specifications that
   * list-generator callers pass back in. As a non-static inner class it reads the enclosing
   * manager's connection pool.
   */
  public final class PortletLister implements ListGenerator, SearchFilterGenerator, SortSpecificationGenerator
  {
    public PortletLister() {}
    
    /**
     * Takes at most one SortSpecification. A null or empty collection means ascending title.
     */
    public PagedIterator getList(Collection sortSpecifications, Collection filters, int rowsPerPage) throws ListGeneratorException
    {
      String fieldToSortOn = PortletField.TITLE.getName();
      boolean sortAscending = true;
      
      // More than one specification is rejected before any element is looked at.
      if ((sortSpecifications != null) && (sortSpecifications.size() > 1)) {
        throw new IllegalArgumentException("This ListGenerator implementation will only support a single sort specification.");
      }
      


      if ((sortSpecifications != null) && (sortSpecifications.size() == 1))
      {
        Object sortSpecification = sortSpecifications.iterator().next();
        if (!(sortSpecification instanceof SortSpecification)) {
          throw new IllegalArgumentException("sortSpecifications argument to getList(Collection,Collection,int) must contain only SortSpecification objects.");
        }
        



        // The field name is lower-cased before the String overload checks it. A specification is
        // therefore accepted only if its lower-cased name equals one of the allowed PortletField
        // names.
        fieldToSortOn = ((SortSpecification)sortSpecification).getFieldName().toLowerCase();
        sortAscending = ((SortSpecification)sortSpecification).isAscendingSort();
      }
      
      return getList(fieldToSortOn, sortAscending, filters, rowsPerPage);
    }
    


    public PagedIterator getList(String fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage)
      throws ListGeneratorException
    {
      if (fieldToSortOn == null) {
        fieldToSortOn = PortletField.TITLE.getName();
      }
      
      // Only three sort fields are allowed. Any other field throws before filters are converted or
      // a query is built.
      if ((!fieldToSortOn.equals(PortletField.TITLE.getName())) && (!fieldToSortOn.equals(PortletField.CREATED_DATE.getName())) && (!fieldToSortOn.equals(PortletField.KIND.getName())))
      {
        throw new IllegalArgumentException("PortletManager:getList(PortletField,boolean,Collection,int) will only support sorting on title, created date or kind.");
      }
      

      // Null filters become an empty list. Otherwise the caller's collection is replaced by the
      // converted list from processFilters, so the original is never handed to the query.
      if (filters == null) {
        filters = new ArrayList();
      }
      else {
        filters = processFilters(filters);
      }
      
      // Each accepted field maps to a Portlets column and an SQL type code for
      // SQLFilteredIterator: title and kind use 1, and created_date uses 3.
      String dbColumnName = "title";
      int sqlType = 1;
      JoinedSQLSortSpecification joinedSQLSortSpecification = null;
      if (fieldToSortOn.equals(PortletField.TITLE.getName())) {
        dbColumnName = "title";
        sqlType = 1;
      }
      else if (fieldToSortOn.equals(PortletField.KIND.getName())) {
        dbColumnName = "kind";
        sqlType = 1;
      } else if (fieldToSortOn.equals(PortletField.CREATED_DATE.getName())) {
        dbColumnName = "created_date";
        sqlType = 3;
      }
      else if (fieldToSortOn.equals(PortletField.PORTLET_TYPE.getName())) {
        JoinDefinition joinDefinition = new JoinDefinition("portlet_type_uid", "PortletTypes", "portlet_type_uid");
        joinedSQLSortSpecification = new JoinedSQLSortSpecification("title", sortAscending, 1, joinDefinition);
      }
      

      CollectionPagedIterator collectionPagedIterator = null;
      if (joinedSQLSortSpecification != null) {
        Set joinedSQLSortSpecifications = new HashSet();
        joinedSQLSortSpecifications.add(joinedSQLSortSpecification);
        // Both branches wrap an SQLFilteredIterator over Portlets keyed by portlet_uid in a
        // CollectionPagedIterator, passing the same rowsPerPage to both.
        collectionPagedIterator = new CollectionPagedIterator(new SQLFilteredIterator(PortletManager.instance, PortletManager.this.portletConnectionPool, "Portlets", "portlet_uid", joinedSQLSortSpecifications, filters, rowsPerPage), rowsPerPage);
      }
      else {
        collectionPagedIterator = new CollectionPagedIterator(new SQLFilteredIterator(PortletManager.instance, PortletManager.this.portletConnectionPool, "Portlets", "portlet_uid", dbColumnName, sortAscending, sqlType, filters, rowsPerPage), rowsPerPage);
      }
      



      return collectionPagedIterator; }
    
    /**
     * Builds a new list by testing each element in order. An OptimizedFilter is replaced by its
     * inner filter, a PortletFilter is wrapped in PortletFilterWrapper, and any other Filter is
     * kept as is. The first matching test wins, and elements matching none are left out. For
     * example, a list holding one OptimizedFilter and one String yields a one-element list.
     */
    private Collection processFilters(Collection filters) {
      if (filters == null) { throw new NullPointerException("PortletManager.processFilters(filters==NULL){}");
      }
      Collection listGenF = new ArrayList();
      
      for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
        Object filter = iterator.next();
        if ((filter instanceof OptimizedFilter)) {
          listGenF.add(((OptimizedFilter)filter).getFilter());
        } else if ((filter instanceof PortletFilter)) {
          PortletFilterWrapper pfw = new PortletFilterWrapper((PortletFilter)filter);
          listGenF.add(pfw);

        }
        else if ((filter instanceof Filter)) {
          listGenF.add(filter);
        }
      }
      

      return listGenF;
    }
    
    /**
     * A null searchTerm is rejected here. searchProperty is only stored and returned, and accept
     * never reads it.
     */
    public SearchFilter getSearchFilter(String searchTerm, String searchProperty)
    {
      if (searchTerm == null) {
        throw new NullPointerException("PortletManager.getSupportedSearchFilters(searchTerm=NULL,searchProperty){}");
      }
      
      return new PortletSearchFilter(searchTerm, searchProperty);
    }
    
    private final class PortletSearchFilter
      implements SearchFilter
    {
      String searchTerm;
      
      String searchProperty;
      
      public PortletSearchFilter(String searchTerm, String searchProperty)
      {
        this.searchTerm = searchTerm;
        this.searchProperty = searchProperty;
      }
      
      public String getSearchTerm() {
        return this.searchTerm;
      }
      
      public String getSearchProperty() {
        return this.searchProperty;
      }
      
      /**
       * Matches when the search term occurs, ignoring case, in the title or the description, and
       * null fields never match. For example, the term "wea" accepts a portlet titled "Weather". A
       * term that StringUtils.isEmpty treats as empty accepts every portlet, and a non-Portlet
       * argument throws.
       */
      public boolean accept(Object object)
      {
        if (!(object instanceof Portlet)) {
          throw new IllegalArgumentException("PortletManager$PortletSearchFilter.accept(Object) called with non Portlet Argument.");
        }
        

        boolean accept = false;
        Portlet item = (Portlet)object;
        
        if (!StringUtils.isEmpty(this.searchTerm)) {
          accept |= (item.getTitle() != null) && (item.getTitle().toLowerCase().indexOf(this.searchTerm.toLowerCase()) != -1);
          


          accept |= (item.getDescription() != null) && (item.getDescription().toLowerCase().indexOf(this.searchTerm.toLowerCase()) != -1);
        }
        else
        {
          accept = true;
        }
        


        return accept;
      }
    }
    
    /**
     * A null field defaults to title. Only title and created date pass the check, and they get
     * type codes 1 and 3, the same codes getList uses.
     */
    public SortSpecification getSortSpecification(String fieldToSortOn, boolean isAscending)
    {
      if (fieldToSortOn == null) {
        fieldToSortOn = PortletField.TITLE.getName();
      }
      
      if ((!fieldToSortOn.equals(PortletField.TITLE.getName())) && (!fieldToSortOn.equals(PortletField.CREATED_DATE.getName())))
      {
        throw new IllegalArgumentException("PortletManager:getList(PortletField,boolean,Collection,int) will only support sorting on title or created date..");
      }
      
      SQLSortSpecification sqlSortSpecification = null;
      if (fieldToSortOn.equals(PortletField.TITLE.getName())) {
        sqlSortSpecification = new SQLSortSpecification(fieldToSortOn, isAscending, 1);
      }
      if (fieldToSortOn.equals(PortletField.CREATED_DATE.getName())) {
        sqlSortSpecification = new SQLSortSpecification(fieldToSortOn, isAscending, 3);
      }
      if (fieldToSortOn.equals(PortletField.KIND.getName())) {
        sqlSortSpecification = new SQLSortSpecification(fieldToSortOn, isAscending, 1);
      }
      
      return sqlSortSpecification;
    }
  }
}
