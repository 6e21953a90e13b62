/*
 * Turns an entity query into an LDAP search over JNDI and wraps the resulting enumeration in
 * LDAPEntityQueryResults. runQueryRawResultsImpl first splits the query's parent constraints into
 * those expressed as filter clauses and those checked after the search. It then calls the
 * no-argument runSortedQuery, which reaches runQuery. runQuery builds the filter with
 * getSearchFilter, which also refills LDAPqueryTerms. Only after that does getSearchDomains read
 * those terms to pick the search bases. runQuery tries a server-sorted, optionally paged search
 * first and falls back to an unsorted one; NamingExceptions are retried by recursion, counted in
 * the shared currentRetry field.
 */
package com.ixrotia.entity.datasource.internal.ldap;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.QueryTerm;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.SchemaMapping;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;
import com.ixrotia.entity.datasource.external.DataSourceUIDFactory;
import com.ixrotia.entity.implementations.generic.EmptyQueryResults;
import com.ixrotia.entity.implementations.generic.FilteredEntityQueryResults;
import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.jndi.TimeoutException;
import com.netscape.jndi.ldap.controls.LdapSortControl;
import com.netscape.jndi.ldap.controls.LdapSortKey;
import com.sun.jndi.ldap.ctl.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import com.sun.jndi.ldap.ctl.SortControl;
import com.sun.jndi.ldap.ctl.SortKey;
import javax.naming.ldap.SortResponseControl;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

/**
 * Instances carry mutable per-run state: the sort settings, the retry counter, the parsed query
 * terms and the two parent-filter collections. The methods below write and read these in a fixed
 * sequence.
 */
public class LDAPEntityQuery
  extends DataSourceEntityQuery
{
  /**
   * The class object is resolved through loadClass and cached in ldapEntityQueryClass; a failed
   * lookup surfaces as NoClassDefFoundError during class initialisation.
   */
  private static final LogWrapper LOG = new LogWrapper((LDAPEntityQuery.ldapEntityQueryClass == null) ? (ldapEntityQueryClass = loadClass("com.ixrotia.entity.datasource.internal.ldap.LDAPEntityQuery")) : LDAPEntityQuery.ldapEntityQueryClass, "com.ixrotia.entity.datasource.internal.ldap");
  /**
   * Values for the allAttributes argument of getSearchControls(int, boolean); passing false makes
   * the search return entries with no attributes.
   */
  protected static final boolean ALL_ATTRIBUTES = true;
  protected static final boolean NO_ATTRIBUTES = false;
  
  /**
   * Replaces an empty value in an equals term, so the filter tests the attribute against this
   * literal instead of an empty assertion value.
   */
  private static final String NOTHING_BACK = "NOTHING_BACK";
  /**
   * These tokens are the map values below and are spliced into filters by getSearchFilter. "!" is
   * rendered as (!(attr=value)), and START_WITH is a marker rendered as "=" plus the value and a
   * trailing "*". AFTER and GREATER_THAN share ">=", and BEFORE and LESS_THAN share "<=".
   */
  private static final String EQUALS_OPERATOR = "=";
  private static final String DOES_NOT_EQUAL_OPERATOR = "!";
  private static final String LIKE_OPERATOR = "=*";
  private static final String START_WITH_OPERATOR = "START_WITH";
  private static final String AFTER_OPERATOR = ">=";
  private static final String BEFORE_OPERATOR = "<=";
  private static final String GREATER_THAN_OPERATOR = ">=";
  private static final String LESS_THAN_OPERATOR = "<=";
  /**
   * Maps QueryOperator IDs to the tokens above; it is filled by the static block, and an ID
   * missing from it leaves LDAPQueryTerm.operator null.
   */
  private static final Map queryOperatorsToLDAPOperators = new HashMap();
  /**
   * Rewritten by processSorting on every sorted run; a null sortByAttribute means no sort control
   * is sent.
   */
  private boolean sortAscending = true;
  private String sortByAttribute = null;
  /**
   * Holds LDAP attribute names, not property IDs: processSorting checks it against the mapped
   * attribute of the sort property.
   */
  private Set disableSortingForProperties;
  private LDAPDataSource ldapDataSource;
  private Set configProperties;
  private String objectClassAttributeName;
  private String searchObjectClassValue;
  private String additionalSearchFilter;
  /**
   * Counts consecutive NamingException retries inside runQuery; it is reset to 0 both on success
   * and when retries run out.
   */
  private int currentRetry = 0;
  private String rdnAttributeName;
  private SearchControls defaultSearchControls;
  private String[] defaultSearchAttributes;
  /**
   * Parents in this set are checked after the search by LDAPEntityMembershipFilter, whereas those
   * in directParentRelationshipFilters (parent to membership attribute) become filter clauses in
   * getSearchFilter.
   */
  private Set parentRelationshipFilters = new HashSet();
  private Map directParentRelationshipFilters = new HashMap();
  /**
   * Rebuilt by getSearchFilter when no input filter is given, and read by getSearchDomains; a
   * "domain" term here can redirect the search base.
   */
  private Set LDAPqueryTerms = new HashSet();
  /**
   * Class objects filled on first use through loadClass and then reused by the Date, Integer and
   * String type checks.
   */
  static Class ldapEntityQueryClass;
  static Class dateClass;
  static Class integerClass;
  static Class stringClass;
  
  /**
   * The data source must be an LDAPDataSource or the cast throws ClassCastException. Every setting
   * read here comes from the primitive schema mapping configuration for the queried type.
   */
  public LDAPEntityQuery(EntityType entityTypeToQuery, DataSource dataSource, QueryResultsFormatter resultsFormatter)
  {
    super(entityTypeToQuery, resultsFormatter);
    this.ldapDataSource = ((LDAPDataSource)dataSource);
    this.configProperties = this.ldapDataSource.getPrimitiveSchemaMappingConfigProperties(entityTypeToQuery);
    
    this.objectClassAttributeName = this.ldapDataSource.getDataFieldName(getEntityTypeToQuery(), "vgn.objectclass");
    this.searchObjectClassValue = this.ldapDataSource.getConfigPropertyLastValue("objectclass", this.configProperties);
    this.additionalSearchFilter = this.ldapDataSource.getConfigPropertyValue("search_filter", this.configProperties);
    this.rdnAttributeName = this.ldapDataSource.getConfigPropertyValue("rdn_attribute", this.configProperties);
    
    this.disableSortingForProperties = this.ldapDataSource.getConfigPropertyValues("disable_sorting_for_properties", this.configProperties);
    
    // Must be assigned before the next line, because getSearchControls(int) reads
    // defaultSearchAttributes.
    this.defaultSearchAttributes = this.ldapDataSource.getReturningAttributes(getEntityTypeToQuery());
    // Subtree scope with the mapped returning attributes; runQuery falls back to these controls
    // whenever it is handed null.
    this.defaultSearchControls = getSearchControls(SearchControls.SUBTREE_SCOPE);
  }
  
  /**
   * Parents go into the direct map when a membership attribute is configured and the cutoff allows
   * it, otherwise into the post-search set. With cutoff 5, three parents go direct (3 < 5) but
   * five do not. An absent or non-numeric cutoff parses to -1, which lets any number go direct.
   * The direct map has to be filled before runSortedQuery, because getSearchFilter reads it while
   * building the filter.
   */
  public EntityQueryResults runQueryRawResultsImpl()
    throws EntityPersistenceException
  {
    // Timing is measured only when debug logging is on, and the same check guards the elapsed
    // calculation at the end.
    long start = 0L;
    long elapsed = 0L;
    if (LOG.willLogAtLevel(LogWrapper.DEBUG))
    {
      start = System.currentTimeMillis();
      LOG.debug("LDAPEntityQuery.runQueryRawResultsImpl(): started");
    }
    EntityQueryResults queryResults = new EmptyQueryResults();
    
    EntityType entityTypeToQuery = getEntityTypeToQuery();
    // When uid is not persisted, post-filter parents are swapped for their LDAP entities via
    // getLDAPEntity before being stored.
    boolean isUIDPersisted = this.ldapDataSource.isPropertyPersisted(entityTypeToQuery, "uid");
    
    Set parentFilters = getParentRelationshipFilters();
    // The total number of parents drives both the cutoff comparison and the debug message,
    // whichever group each parent lands in.
    int size = parentFilters.size();
    Iterator parentsIterator = parentFilters.iterator();
    EntityType parentEntityType;
    while (parentsIterator.hasNext())
    {
      ParentEntity parentEntity = (ParentEntity)parentsIterator.next();
      parentEntityType = parentEntity.getEntityType();
      
      SchemaMapping mapping = this.ldapDataSource.getPrimitiveRelationshipSchemaMapping(entityTypeToQuery.getID(), parentEntityType.getID());
      // A parent type with no relationship mapping aborts the whole query instead of being
      // skipped.
      if (mapping == null)
      {
        StringBuffer erroMessage = new StringBuffer();
        erroMessage.append("LDAPEntityQuery.runQueryRawResultsImpl(): schema mapping between child entity ");
        erroMessage.append(entityTypeToQuery.getID());
        erroMessage.append(", and parent entity ");
        erroMessage.append(parentEntityType.getID());
        erroMessage.append(", not found");
        throw new EntityPersistenceException(erroMessage.toString());
      }
      Set config = mapping.getConfigProperties();
      
      String parentMembershipAttribute = this.ldapDataSource.getConfigPropertyValue("parent_membership_attribute", config);
      String parentMembershipAttributeCutoff = this.ldapDataSource.getConfigPropertyValue("parent_membership_attribute_cutoff", config);
      // A missing or unparsable cutoff yields -1, which the test below treats as no limit.
      int cutoff = StringUtils.parseInt(parentMembershipAttributeCutoff, -1);
      if ((!StringUtils.isEmpty(parentMembershipAttribute)) && ((cutoff < 0) || (size < cutoff)))
      {
        this.directParentRelationshipFilters.put(parentEntity, parentMembershipAttribute);
      }
      else
      {
        Entity parentToAdd = parentEntity;
        if (!isUIDPersisted) {
          parentToAdd = this.ldapDataSource.getLDAPEntity(parentToAdd);
        }
        this.parentRelationshipFilters.add(parentToAdd);
      }
    }
    // The filter built here already contains the clauses for the direct parents.
    queryResults = runSortedQuery();
    // Remaining parents are enforced client-side: one LDAPEntityMembershipFilter, combined with
    // the inherited parentRelationshipFilterOperator, filters the raw results.
    if (this.parentRelationshipFilters.size() > 0)
    {
      Set parentEntityFilters = new HashSet();
      parentEntityFilters.add(new LDAPEntityMembershipFilter(this.ldapDataSource, this.parentRelationshipFilters, this.parentRelationshipFilterOperator));
      
      queryResults = new FilteredEntityQueryResults(queryResults, parentEntityFilters);
    }
    if (LOG.willLogAtLevel(LogWrapper.DEBUG))
    {
      elapsed = System.currentTimeMillis() - start;
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPEntityQuery.runQueryRawResultsImpl(): with ");
      msg.append(size);
      msg.append(" parents, took ");
      msg.append(elapsed);
      msg.append(" ms");
      LOG.debug(msg.toString());
    }
    return queryResults;
  }
  
  /**
   * With allAttributes true the controls keep the JNDI default of returning all attributes. With
   * false an empty array asks for none, which getEntityCountEstimate uses to keep the counting
   * search light.
   */
  protected SearchControls getSearchControls(int scope, boolean allAttributes)
  {
    SearchControls searchControls = new SearchControls();
    searchControls.setSearchScope(scope);
    if (!allAttributes) {
      searchControls.setReturningAttributes(new String[0]);
    }
    return searchControls;
  }
  
  protected SearchControls getSearchControls(int scope)
  {
    SearchControls searchControls = new SearchControls();
    searchControls.setSearchScope(scope);
    searchControls.setReturningAttributes(this.defaultSearchAttributes);
    return searchControls;
  }
  
  /**
   * Reads the formatter's sort order and sort property. Only the exact string "ascending" gives
   * ascending order. The property is mapped to its LDAP attribute and then cleared to null when
   * that attribute is listed as not sortable, so runSortedQuery skips the sort control.
   */
  private void processSorting()
  {
    QueryResultsFormatter queryFormatter = getResultsFormatter();
    
    String sortOrder = queryFormatter.getSortOrder();
    this.sortAscending = sortOrder.equals("ascending");
    
    EntityProperty sortByEntityProperty = queryFormatter.getSortBy();
    if (sortByEntityProperty == null)
    {
      this.sortByAttribute = null;
    }
    else
    {
      String sortByPropertyID = sortByEntityProperty.getID();
      this.sortByAttribute = this.ldapDataSource.getDataFieldName(getEntityTypeToQuery(), sortByPropertyID);
      if (this.disableSortingForProperties.contains(this.sortByAttribute))
      {
        if (LOG.willLogAtLevel(LogWrapper.DEBUG))
        {
          StringBuffer msg = new StringBuffer();
          msg.append("LDAPEntityQuery.processSorting(): sorting by ");
          msg.append(sortByPropertyID);
          msg.append(" (");
          msg.append(this.sortByAttribute);
          msg.append("), for entity ");
          msg.append(getEntityTypeToQuery().getID());
          msg.append(", disabled in config properties");
          LOG.debug(msg.toString());
        }
        this.sortByAttribute = null;
      }
    }
  }
  
  /**
   * Runs an unsorted search with no returned attributes over the queried type's search domains and
   * counts results one by one, so the figure is the exact number iterated. getSearchFilter() is
   * evaluated first. runQuery's own getSearchFilter call returns it unchanged because it starts
   * with "(&".
   */
  protected int getEntityCountEstimate(EntityType entityType)
    throws EntityPersistenceException
  {
    int returnCount = 0;
    SearchControls searchControls = getSearchControls(SearchControls.SUBTREE_SCOPE, false);
    EntityQueryResults results = runUnSortedQuery(getSearchFilter(), this.ldapDataSource.getSearchDomains(getEntityTypeToQuery()), searchControls);
    while (results.hasNext())
    {
      results.next();
      returnCount++;
      if ((LOG.willLogAtLevel(LogWrapper.DEBUG)) && (returnCount % 10000 == 0))
      {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPEntityQuery.getEntityCountEstimate(): counted ");
        msg.append(returnCount);
        msg.append(" entities");
        LOG.debug(msg.toString());
      }
    }
    // Closes the results once iteration is done.
    results.close();
    return returnCount;
  }
  
  /**
   * More than one configured base is collapsed into a single empty base name, while a single base
   * is kept as given. A "domain" term with no mapped attribute then overrides this with the user
   * context for its realm ID; the first lookup that succeeds wins. A failed lookup is logged and
   * the loop moves on to the next term. This relies on LDAPqueryTerms from the latest
   * getSearchFilter call.
   */
  private String[] getSearchDomains(String[] searchDomains)
  {
    String[] returnSearchDomains = searchDomains;
    if (searchDomains.length > 1) {
      returnSearchDomains = new String[] { "" };
    }
    Iterator iter = this.LDAPqueryTerms.iterator();
    while (iter.hasNext())
    {
      LDAPQueryTerm LDAPqueryTerm = (LDAPQueryTerm)iter.next();
      String propertyID = LDAPqueryTerm.getPropertyID();
      String attributeName = LDAPqueryTerm.getAttributeName();
      if ((propertyID.equalsIgnoreCase("domain")) && (attributeName == null))
      {
        String realmID = LDAPqueryTerm.getValue();
        try
        {
          String userContext = this.ldapDataSource.getUserContext(realmID);
          returnSearchDomains = new String[] { userContext };
          break;
        }
        catch (EntityPersistenceException e)
        {
          if (LOG.willLogAtLevel(LogWrapper.DEBUG))
          {
            StringBuffer msg = new StringBuffer();
            msg.append("LDAPEntityQuery.getSearchDomains: can't find userContext for realmID ");
            msg.append(realmID);
            LOG.debug(msg.toString());
          }
        }
      }
    }
    return returnSearchDomains;
  }
  
  /**
   * Entry points for callers supplying their own filter, domains and controls; null controls fall
   * back to the defaults inside runQuery.
   */
  protected EntityQueryResults runSortedQuery(String searchFilter, String[] searchDomains, SearchControls searchControls)
    throws EntityPersistenceException
  {
    return runQuery(searchFilter, searchDomains, searchControls, true);
  }
  
  protected EntityQueryResults runUnSortedQuery(String searchFilter, String[] searchDomains, SearchControls searchControls)
    throws EntityPersistenceException
  {
    return runQuery(searchFilter, searchDomains, searchControls, false);
  }
  
  /**
   * A null filter makes getSearchFilter build one from the query terms and the direct parent map.
   */
  private EntityQueryResults runSortedQuery()
    throws EntityPersistenceException
  {
    return runQuery(null, this.ldapDataSource.getSearchDomains(getEntityTypeToQuery()), this.defaultSearchControls, true);
  }
  
  private EntityQueryResults runQuery(String searchFilter, String[] searchDomains, SearchControls searchControls, boolean sorted)
    throws EntityPersistenceException
  {
    // Allows callers to pass null controls.
    if (searchControls == null) {
      searchControls = this.defaultSearchControls;
    }
    // On a retry the filter handed back in already starts with "(&". It therefore passes through
    // unchanged and is neither rebuilt nor wrapped a second time.
    searchFilter = getSearchFilter(searchFilter);
    
    // Chooses between closeBadContext and closeContext in the finally block.
    boolean isBadContext = false;
    
    LdapContext context = null;
    NamingEnumeration enumeration = null;
    EntityQueryResults entityQueryResults = null;
    try
    {
      context = (LdapContext)this.ldapDataSource.getContext();
      // The sorted attempt needs both the caller's request and the data source flag. Its
      // EntityPersistenceException marks the context bad and is rethrown as NamingException, so
      // the retry logic below handles it.
      if ((sorted) && (this.ldapDataSource.isQuerySortingEnabled)) {
        try
        {
          entityQueryResults = runSortedQuery(context, searchDomains, searchFilter, searchControls);
        }
        catch (EntityPersistenceException ep)
        {
          isBadContext = true;
          throw new NamingException(ep.toString());
        }
      }
      // Null here means sorting was not attempted, or the server refused it with
      // OperationNotSupportedException; either way a plain search runs on the same context.
      if (entityQueryResults == null)
      {
        PagedResultsControl pageControl;
        // An IOException while creating the page control is only logged, and the search then runs
        // without paging.
        if (this.ldapDataSource.usePagedResultsControl())
        {
          pageControl = null;
          try
          {
            int maxPageSize = this.ldapDataSource.getPagedResultsMaxPageSize();
            pageControl = new PagedResultsControl(maxPageSize);
            context.setRequestControls(new Control[] { pageControl });
            if (LOG.willLogAtLevel(LogWrapper.DEBUG))
            {
              StringBuffer msg = new StringBuffer();
              msg.append("LDAPEntityQuery.runSortedQuery: MaxPageSize -> setting PagedResultsControl to ");
              msg.append(maxPageSize);
              LOG.debug(msg.toString());
            }
          }
          catch (IOException e)
          {
            LOG.debug("LDAPEntityQuery.runSortedQuery: MaxPageSize -> IOException when setting PagedResultsControl -> no paging");
          }
        }
        // The same chosen bases, filter, controls and context are handed to LDAPQuery along with
        // the enumeration.
        String[] newSearchDomains = getSearchDomains(searchDomains);
        enumeration = JNDIUtils.search(context, newSearchDomains, searchFilter, searchControls);
        // Only logs at debug level; it does not change the results.
        processResponseControls(context);
        LDAPQuery query = new LDAPQuery(this.ldapDataSource, getEntityTypeToQuery(), enumeration, newSearchDomains, searchFilter, searchControls, context);
        
        entityQueryResults = new LDAPEntityQueryResults(query);
      }
      // A successful search resets the retry counter for the next run of this instance.
      this.currentRetry = 0;
      return entityQueryResults;
    }
    catch (TimeoutException e)
    {
      isBadContext = true;
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPEntityQuery.runSortedQuery: timeout for search ");
      msg.append(searchFilter);
      LOG.error(msg.toString(), e);
      // A timeout is not retried and is reported as an EntityPersistenceException.
      throw new EntityPersistenceException(msg.toString());
    }
    catch (NamingException e)
    {
      // Example with maxErrorRetries 2: the first and second failures retry (counter 1, then 2).
      // The third failure makes it 3, which exceeds the limit, so the exception reports "after 2
      // retries" (3 - 1).
      this.currentRetry += 1;
      if (this.currentRetry <= this.ldapDataSource.maxErrorRetries)
      {
        this.ldapDataSource.closeBadContext(context);
        // Nulling the context stops the finally block from closing the already closed context
        // again.
        context = null;
        if (LOG.willLogAtLevel(LogWrapper.DEBUG))
        {
          StringBuffer msg = new StringBuffer();
          msg.append("LDAPEntityQuery.runSortedQuery: error for search ");
          msg.append(searchFilter);
          msg.append(", try number ");
          msg.append(this.currentRetry);
          msg.append(" after ");
          msg.append(this.ldapDataSource.errorRetryDelay);
          msg.append(" ms");
          LOG.debug(msg.toString());
        }
        try
        {
          Thread.sleep(this.ldapDataSource.errorRetryDelay);
        }
        catch (Exception ex) {}
        // Recursion reuses the arguments, but searchFilter now holds the built form.
        return runQuery(searchFilter, searchDomains, searchControls, sorted);
      }
      // Once retries are exhausted the counter is reset before throwing, so a later call starts
      // counting from zero.
      isBadContext = true;
      int tmp = this.currentRetry - 1;
      this.currentRetry = 0;
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPEntityQuery.runSortedQuery: Error ");
      errorMessage.append(e.getMessage());
      errorMessage.append(" for search(");
      errorMessage.append(searchFilter);
      errorMessage.append(") after ");
      errorMessage.append(tmp);
      errorMessage.append(" retries");
      throw new EntityPersistenceException(errorMessage.toString());
    }
    finally
    {
      // With paging enabled a good context is not closed here, and stays with the LDAPQuery built
      // above. Without paging it is released once the results object exists, and a bad context is
      // always closed as bad.
      if (context != null) {
        if (!isBadContext)
        {
          if (!this.ldapDataSource.usePagedResultsControl()) {
            this.ldapDataSource.closeContext(context);
          }
        }
        else {
          this.ldapDataSource.closeBadContext(context);
        }
      }
    }
  }
  
  /**
   * Adds a critical sort control when a sort attribute is set, using
   * the iPlanet classes for that provider and the Sun classes otherwise. Returns null when the
   * server rejects the operation, so the caller can fall back to an unsorted search.
   */
  private EntityQueryResults runSortedQuery(LdapContext context, String[] searchDomains, String searchFilter, SearchControls searchControls)
    throws EntityPersistenceException
  {
    EntityQueryResults entityQueryResults = null;
    NamingEnumeration enumeration = null;
    Object sortControl = null;
    PagedResultsControl pageControl = null;
    boolean useSortControl = false;
    
    // Must run first so that sortByAttribute and sortAscending reflect the current formatter
    // rather than a previous run.
    processSorting();
    if (this.sortByAttribute != null) {
      useSortControl = true;
    }
    // The same description is reused in the debug logs and the error messages below.
    StringBuffer tmpMsg = new StringBuffer();
    tmpMsg.append("sorting");
    if (this.sortByAttribute != null)
    {
      tmpMsg.append(" by property ");
      tmpMsg.append(this.sortByAttribute);
    }
    tmpMsg.append(" with ascending ");
    tmpMsg.append(this.sortAscending);
    if (useSortControl) {
      // Both branches build one sort key with a null matching rule and mark the control critical.
      // A server that cannot sort then fails the search instead of returning unsorted entries.
      if (this.ldapDataSource.isIPlanetLdapProvider())
      {
        if (LOG.willLogAtLevel(LogWrapper.DEBUG))
        {
          StringBuffer msg = new StringBuffer();
          msg.append("LDAPEntityQuery.runSortedQuery: IPlanet LDAP service provider, ");
          msg.append(tmpMsg.toString());
          LOG.debug(msg.toString());
        }
        LdapSortKey[] keys = new LdapSortKey[1];
        keys[0] = new LdapSortKey(this.sortByAttribute, this.sortAscending, null);
        try
        {
          sortControl = new LdapSortControl(keys, true);
        }
        catch (Exception e)
        {
          StringBuffer errorMessage = new StringBuffer();
          errorMessage.append("LDAPEntityQuery.runSortedQuery: Cannot create sortControl for IPlanet LDAP service provider, ");
          errorMessage.append(tmpMsg.toString());
          throw new EntityPersistenceException(errorMessage.toString());
        }
      }
      else
      {
        if (LOG.willLogAtLevel(LogWrapper.DEBUG))
        {
          StringBuffer msg = new StringBuffer();
          msg.append("LDAPEntityQuery.runSortedQuery: Sun LDAP service provider, ");
          msg.append(tmpMsg.toString());
          LOG.debug(msg.toString());
        }
        SortKey[] keys = new SortKey[1];
        keys[0] = new SortKey(this.sortByAttribute, this.sortAscending, null);
        try
        {
          sortControl = new SortControl(keys, true);
        }
        catch (Exception e)
        {
          StringBuffer errorMessage = new StringBuffer();
          errorMessage.append("LDAPEntityQuery.runSortedQuery: Cannot create sortControl for Sun LDAP service provider, ");
          errorMessage.append(tmpMsg.toString());
          throw new EntityPersistenceException(errorMessage.toString());
        }
      }
    }
    try
    {
      try
      {
        // With paging, the page control is placed before the sort control in the request. Without
        // paging, only the sort control is set, and only if one was built.
        if (this.ldapDataSource.usePagedResultsControl())
        {
          try
          {
            int pagedResultsMaxPageSize = this.ldapDataSource.getPagedResultsMaxPageSize();
            pageControl = new PagedResultsControl(pagedResultsMaxPageSize);
            if (sortControl != null) {
              context.setRequestControls(new Control[] { pageControl, (Control)sortControl });
            } else {
              context.setRequestControls(new Control[] { pageControl });
            }
            if (LOG.willLogAtLevel(LogWrapper.DEBUG))
            {
              StringBuffer msg = new StringBuffer();
              msg.append("LDAPEntityQuery.runSortedQuery: MaxPageSize -> setting PagedResultsControl to ");
              msg.append(pagedResultsMaxPageSize);
              if (sortControl != null) {
                msg.append(", with sorting");
              } else {
                msg.append(", without sorting");
              }
              LOG.debug(msg.toString());
            }
          }
          catch (IOException e)
          {
            LOG.debug("LDAPEntityQuery.runSortedQuery: MaxPageSize -> IOException when setting PagedResultsControl -> no paging");
          }
        }
        else if (sortControl != null)
        {
          context.setRequestControls(new Control[] { (Control)sortControl });
        }
        String[] newSearchDomains = getSearchDomains(searchDomains);
        enumeration = JNDIUtils.search(context, newSearchDomains, searchFilter, searchControls);
        
        processResponseControls(context);
        // The sort control, null when there is no sort attribute, goes to LDAPQuery together with
        // the context and the search parameters.
        LDAPQuery query = new LDAPQuery(this.ldapDataSource, getEntityTypeToQuery(), enumeration, newSearchDomains, searchFilter, searchControls, context, (Control)sortControl);
        
        entityQueryResults = new LDAPEntityQueryResults(query);
      }
      catch (OperationNotSupportedException e)
      {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPEntityQuery.runSortedQuery: query ");
        msg.append(searchFilter);
        msg.append(", not supported by the LDAP server (OperationNotSupportedException)");
        if (useSortControl)
        {
          msg.append("; perhaps the query wasn't restrictive enough and the LDAP server refused to sort so many results with ");
          msg.append(tmpMsg.toString());
          if (this.sortByAttribute != null)
          {
            msg.append("; or perhaps an index is missing on the attribute ");
            msg.append(this.sortByAttribute);
            msg.append(" on your LDAP server, check with your the LDAP admin");
          }
          msg.append("; will re-run the same query without sorting");
        }
        else
        {
          msg.append("; will re-run the same query");
        }
        LOG.info(msg.toString());
        
        entityQueryResults = null;
      }
      catch (NamingException e)
      {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("LDAPEntityQuery.runSortedQuery: fatal error ");
        errorMessage.append(e.getMessage());
        errorMessage.append(", for query ");
        errorMessage.append(searchFilter);
        if (useSortControl)
        {
          errorMessage.append(", when trying ");
          errorMessage.append(tmpMsg);
        }
        throw new EntityPersistenceException(errorMessage.toString());
      }
      catch (Exception e)
      {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("LDAPEntityQuery.runSortedQuery: non fatal error ");
        errorMessage.append(e.getMessage());
        errorMessage.append(", for query ");
        errorMessage.append(searchFilter);
        if (useSortControl)
        {
          errorMessage.append(", when trying ");
          errorMessage.append(tmpMsg);
        }
        throw new EntityPersistenceException(errorMessage.toString());
      }
      return entityQueryResults;
    }
    finally
    {
      // Clears the request controls so the sort and page controls do not carry over into the
      // fallback search or later use of the context; a failure here is ignored.
      try
      {
        context.setRequestControls(new Control[0]);
      }
      catch (NamingException e) {}
    }
  }
  
  /**
   * Inspects the response controls of the search just issued, but only when debug logging is on.
   * It logs the page result size, or the cookie when the size is 0, whether the sort succeeded or
   * which attribute stopped it, and the ID of any other control.
   */
  private void processResponseControls(LdapContext context)
    throws NamingException
  {
    if (LOG.willLogAtLevel(LogWrapper.DEBUG))
    {
      Control[] controls = context.getResponseControls();
      if (controls != null)
      {
        for (int i = 0; i < controls.length; i++)
        {
          Control control = controls[i];
          if ((control instanceof PagedResultsResponseControl))
          {
            PagedResultsResponseControl prrc = (PagedResultsResponseControl)control;
            
            int resultSize = prrc.getResultSize();
            byte[] cookie = prrc.getCookie();
            if (LOG.willLogAtLevel(LogWrapper.DEBUG))
            {
              StringBuffer msg = new StringBuffer();
              msg.append("LDAPEntityQuery.processResponseControls: found PagedResultsResponseControl ");
              if (resultSize != 0) {
                msg.append("-> resultSize is ");
                msg.append(resultSize);
              } else {
                msg.append("-> got cookie ");
                msg.append(cookie);
              }
              LOG.debug(msg.toString());
            }
          }
          else if ((control instanceof SortResponseControl))
          {
            SortResponseControl src = (SortResponseControl)control;
            if (LOG.willLogAtLevel(LogWrapper.DEBUG))
            {
              StringBuffer msg = new StringBuffer();
              msg.append("LDAPEntityQuery.processResponseControls: found SortResponseControl ");
              if (src.isSorted())
              {
                msg.append("-> result is sorted ");
              }
              else
              {
                msg.append("-> result is not sorted because of attribute ");
                msg.append(src.getAttributeID());
              }
              LOG.debug(msg.toString());
            }
          }
          else if (LOG.willLogAtLevel(LogWrapper.DEBUG))
          {
            StringBuffer msg = new StringBuffer();
            msg.append("LDAPEntityQuery.processResponseControls: found control ");
            msg.append(control.getID());
            LOG.debug(msg.toString());
          }
        }
      }
      else
      {
        LOG.debug("LDAPEntityQuery.processResponseControls: no controls back");
      }
    }
  }
  
  private String getSearchFilter()
    throws EntityPersistenceException
  {
    return getSearchFilter(null);
  }
  
  /**
   * Output shape is (&[extra filter](objectClassAttr=value)terms[(|parent clauses)]). With
   * objectClass=person and the single term sn equals Smith, that gives
   * (&(objectClass=person)(sn=Smith)). A non-empty input filter starting "(&" is returned as is.
   * Any other input filter is parenthesised after the object class clause, and then neither the
   * terms nor the parent clauses are added.
   */
  private String getSearchFilter(String inputSearchFilter)
    throws EntityPersistenceException
  {
    Collection queryTerms = queryTerms();
    StringBuffer ldapQuery = new StringBuffer();
    
    if ((!StringUtils.isEmpty(inputSearchFilter)) && (inputSearchFilter.startsWith("(&"))) {
      return inputSearchFilter;
    }
    ldapQuery.append("(&");
    if (!StringUtils.isEmpty(this.additionalSearchFilter))
    {
      boolean add = true;
      // The extra filter is used as-is when it starts with "(" and ends with ")"; "status=active"
      // becomes "(status=active)".
      if ((this.additionalSearchFilter.indexOf("(") == 0) && (this.additionalSearchFilter.lastIndexOf(")") == this.additionalSearchFilter.length() - 1)) {
        add = false;
      }
      if (add) {
        ldapQuery.append("(");
      }
      ldapQuery.append(this.additionalSearchFilter);
      if (add) {
        ldapQuery.append(")");
      }
    }
    ldapQuery.append("(");
    ldapQuery.append(this.objectClassAttributeName);
    ldapQuery.append("=");
    ldapQuery.append(this.searchObjectClassValue);
    ldapQuery.append(")");
    if (StringUtils.isEmpty(inputSearchFilter))
    {
      int count = 0;
      StringBuffer ldapQueryTerms = new StringBuffer();
      
      Iterator iter = queryTerms.iterator();
      // Recreated on each build, so getSearchDomains only sees the terms of the latest filter.
      this.LDAPqueryTerms = new HashSet();
      while (iter.hasNext())
      {
        QueryTerm queryTerm = (QueryTerm)iter.next();
        LDAPQueryTerm ldapQueryTerm = new LDAPQueryTerm(queryTerm);
        this.LDAPqueryTerms.add(ldapQueryTerm);
        
        String operator = ldapQueryTerm.getOperator();
        String propertyID = ldapQueryTerm.getPropertyID();
        String attributeName = ldapQueryTerm.getAttributeName();
        String attributeValue = ldapQueryTerm.getValue();
        // An unmapped property adds no clause and is not counted, but it stays in LDAPqueryTerms,
        // where a "domain" term can still steer the search base.
        if (attributeName == null)
        {
          StringBuffer msg = new StringBuffer();
          msg.append("LDAPEntityQuery.getSearchFilter: didn't find mapping for propertyID ");
          msg.append(propertyID);
          msg.append(", will not add to query");
          LOG.debug(msg.toString());
        }
        else
        {
          count++;
          // The value encoded by LDAPQueryTerm is decoded back to a Date and turned into an
          // inclusive range that is wrapped in "(&...)".
          if (ldapQueryTerm.getDataType().equals((dateClass == null) ? (dateClass = loadClass("java.util.Date")) : dateClass))
          {
            Date dateValue = this.ldapDataSource.decodeDate(attributeValue);
            ldapQueryTerms.append("(&");
            ldapQueryTerms.append(getSubQueryByCreatedDate(attributeName, queryTerm.getOperator().getID(), dateValue));
            ldapQueryTerms.append(")");
          }
          else
          {
            // An equals term with an empty value is tested against the NOTHING_BACK literal
            // instead.
            if ((operator.equals("=")) && (attributeValue.equals(""))) {
              attributeValue = "NOTHING_BACK";
            }
            ldapQueryTerms.append("(");
            // Rendering examples for attribute sn: does-not-equal Smith gives (!(sn=Smith)), like
            // Sm gives (sn=*Sm*), and start-with Sm gives (sn=Sm*). A like value of "" or "*"
            // gives the presence test (sn=*).
            if (operator.equals("!"))
            {
              ldapQueryTerms.append(operator);
              ldapQueryTerms.append("(");
            }
            ldapQueryTerms.append(escapeValue(attributeName));
            if ((operator.equals("!")) || (operator.equals("START_WITH"))) {
              ldapQueryTerms.append("=");
            } else {
              ldapQueryTerms.append(operator);
            }
            if ((operator.equals("=*")) || (operator.equals("START_WITH")))
            {
              if ((!attributeValue.equals("")) && (!attributeValue.equals("*")))
              {
                ldapQueryTerms.append(escapeValue(attributeValue));
                ldapQueryTerms.append("*");
              }
            }
            else {
              // A bare "*" is kept unescaped, so equals "*" becomes a presence test such as
              // (sn=*).
              ldapQueryTerms.append(attributeValue.equals("*") ? "*" : escapeValue(attributeValue));
            }
            if (operator.equals("!")) {
              ldapQueryTerms.append(")");
            }
            ldapQueryTerms.append(")");
          }
        }
      }
      // Two or more clauses are grouped under & when getOperator() is "AND" and under | otherwise,
      // while a single clause is added directly. With none, the filter matches any entry that has
      // the RDN attribute, such as (cn=*).
      if (count > 1)
      {
        if (getOperator().equals("AND")) {
          ldapQuery.append("(&");
        } else {
          ldapQuery.append("(|");
        }
        ldapQuery.append(ldapQueryTerms);
        ldapQuery.append(")");
      }
      else if (count == 1)
      {
        ldapQuery.append(ldapQueryTerms);
      }
      else
      {
        ldapQuery.append("(");
        ldapQuery.append(this.rdnAttributeName);
        ldapQuery.append("=");
        ldapQuery.append("*");
        ldapQuery.append(")");
      }
      // Direct parents form an OR of (membershipAttr=escapedParentDN) clauses. A parent whose LDAP
      // entity cannot be found is left out and logged at debug.
      if (this.directParentRelationshipFilters.size() > 0)
      {
        ldapQuery.append("(|");
        Iterator parentsIterator = this.directParentRelationshipFilters.keySet().iterator();
        while (parentsIterator.hasNext())
        {
          ParentEntity parent = (ParentEntity)parentsIterator.next();
          LDAPEntity parentLDAPEntity = this.ldapDataSource.getLDAPEntity(parent);
          if (parentLDAPEntity == null)
          {
            StringBuffer msg = new StringBuffer();
            msg.append("LDAPEntityQuery.getSearchFilter(): can't find LDAP entity with uid ");
            msg.append(parent.getUID());
            msg.append(", skip from parent filtering");
            LOG.debug(msg.toString());
          }
          else
          {
            String parentDN = parentLDAPEntity.getFullDN().toString();
            String parentMembershipAttribute = (String)this.directParentRelationshipFilters.get(parent);
            
            ldapQuery.append("(");
            ldapQuery.append(parentMembershipAttribute);
            ldapQuery.append("=");
            ldapQuery.append(escapeValue(parentDN));
            ldapQuery.append(")");
          }
        }
        ldapQuery.append(")");
      }
    }
    else
    {
      ldapQuery.append("(");
      ldapQuery.append(inputSearchFilter);
      ldapQuery.append(")");
    }
    // Closes the outer "(&" opened before the extra filter.
    ldapQuery.append(")");
    return ldapQuery.toString();
  }
  
  /**
   * Splits on parentheses, backslash and NUL while keeping each delimiter as its own token, then
   * replaces those with hex escapes. For example, a(b) becomes a\28b\29; tokens longer than one
   * character are copied unchanged.
   */
  private String escapeValue(String value)
  {
    if (value == null) {
      return null;
    }
    StringBuffer result = new StringBuffer();
    StringTokenizer st = new StringTokenizer(value, "()" + '\\' + "\000", true);
    while (st.hasMoreTokens())
    {
      String s = st.nextToken();
      if (s.length() == 1) {
        if ("*".equals(s)) {
          result.append("\\2a");
        } else if ("(".equals(s)) {
          result.append("\\28");
        } else if (")".equals(s)) {
          result.append("\\29");
        } else if ("\\".equals(s)) {
          result.append("\\5c");
        } else if ("\000".equals(s)) {
          result.append("\\00");
        } else {
          result.append(s);
        }
      } else {
        result.append(s);
      }
    }
    return result.toString();
  }
  
  /**
   * Produces two bare clauses with no outer wrapper, so the caller adds "(&...)". The bounds come
   * from the inherited setStartDateForDateQuery and setEndDateForDateQuery as epoch milliseconds:
   * start 1000 and end 2000 on attribute created give (created>=1000)(created<=2000).
   */
  private String getSubQueryByCreatedDate(String attributeName, String queryOperatorID, Date date)
  {
    String startDate = new Long(setStartDateForDateQuery(queryOperatorID, date).getTime()).toString();
    String endDate = new Long(setEndDateForDateQuery(queryOperatorID, date).getTime()).toString();
    
    StringBuffer ldap = new StringBuffer();
    ldap.append("(");
    ldap.append(attributeName);
    ldap.append(">=");
    ldap.append(startDate);
    ldap.append(")(");
    ldap.append(attributeName);
    ldap.append("<=");
    ldap.append(endDate);
    ldap.append(")");
    
    return ldap.toString();
  }
  
  /**
   * Loads the class by name; a ClassNotFoundException is rethrown as NoClassDefFoundError carrying
   * the same message.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * The comparison operators map to LDAP's inclusive >= and <=, so greater-than and less-than also
   * match equal values.
   */
  static
  {
    queryOperatorsToLDAPOperators.put("equals", "=");
    queryOperatorsToLDAPOperators.put("does-not-equal", "!");
    queryOperatorsToLDAPOperators.put("like", "=*");
    queryOperatorsToLDAPOperators.put("start-with", "START_WITH");
    queryOperatorsToLDAPOperators.put("before", "<=");
    queryOperatorsToLDAPOperators.put("after", ">=");
    queryOperatorsToLDAPOperators.put("greater-than", ">=");
    queryOperatorsToLDAPOperators.put("less-than", "<=");
  }
  
  /**
   * Inner class that reads the enclosing query's data source and entity type. It converts one
   * QueryTerm into an LDAP attribute name, an operator token and a string value.
   */
  private class LDAPQueryTerm
  {
    String propertyID;
    String attributeName;
    String operator;
    String value;
    Class dataType;
    
    LDAPQueryTerm(QueryTerm queryTerm)
    {
      EntityProperty entityProperty = queryTerm.getProperty();
      this.dataType = entityProperty.getDataType();
      this.propertyID = entityProperty.getID();
      // Null when the property has no data-field mapping, which getSearchFilter treats as "skip
      // this term".
      this.attributeName = LDAPEntityQuery.this.ldapDataSource.getDataFieldName(LDAPEntityQuery.this.getEntityTypeToQuery(), this.propertyID);
      
      QueryOperator queryOperator = queryTerm.getOperator();
      this.operator = ((String)LDAPEntityQuery.queryOperatorsToLDAPOperators.get(queryOperator.getID()));
      
      Object objValue = queryTerm.getValue();
      // Integers and unlisted types are converted with toString, and dates with the data source's
      // encodeDate. Strings keep their value except for the uid, domain and title cases below.
      if (this.dataType.equals((LDAPEntityQuery.integerClass == null) ? (LDAPEntityQuery.integerClass = LDAPEntityQuery.loadClass("java.lang.Integer")) : LDAPEntityQuery.integerClass)) {
        this.value = objValue.toString();
      } else if (this.dataType.equals((LDAPEntityQuery.dateClass == null) ? (LDAPEntityQuery.dateClass = LDAPEntityQuery.loadClass("java.util.Date")) : LDAPEntityQuery.dateClass)) {
        this.value = LDAPEntityQuery.this.ldapDataSource.encodeDate((Date)objValue);
      } else if (this.dataType.equals((LDAPEntityQuery.stringClass == null) ? (LDAPEntityQuery.stringClass = LDAPEntityQuery.loadClass("java.lang.String")) : LDAPEntityQuery.stringClass))
      {
        this.value = ((String)objValue);
        // When uid is not stored, the value is reduced to its primary key and matched against the
        // attribute mapped for "id".
        if ((this.propertyID.equals("uid")) && (!LDAPEntityQuery.this.ldapDataSource.isPropertyPersisted(LDAPEntityQuery.this.getEntityTypeToQuery(), this.propertyID)))
        {
          this.value = DataSourceUIDFactory.extractPrimaryKeyValue(this.value);
          this.attributeName = LDAPEntityQuery.this.ldapDataSource.getDataFieldName(LDAPEntityQuery.this.getEntityTypeToQuery(), "id");
        }
        else
        {
          // The domain value becomes the realm's user context; if the lookup fails, the original
          // value is kept silently.
          if (this.propertyID.equals("domain")) {
            try
            {
              this.value = LDAPEntityQuery.this.ldapDataSource.getUserContext(this.value);
            }
            catch (EntityPersistenceException e) {}
          } else if (this.propertyID.equals("title"))
          {
            // Titles are cut at the first ",cn" and then at the first ",ou", both
            // case-insensitive, so "Manager,CN=Staff" becomes "Manager".
            int stripOffPos = this.value.toLowerCase().indexOf(",cn");
            
            String tmpVal = this.value;
            if (stripOffPos != -1) {
              tmpVal = this.value.substring(0, stripOffPos);
            }
            int idx = tmpVal.toLowerCase().indexOf(",ou");
            if (idx != -1)
            {
              tmpVal = tmpVal.substring(0, idx);
              // tmpVal is a prefix of value, so this index is also valid in value, and the debug
              // message shows the suffix from the ",ou" cut onward.
              stripOffPos = idx;
            }
            if ((stripOffPos != -1) && (LDAPEntityQuery.LOG.willLogAtLevel(LogWrapper.DEBUG)))
            {
              StringBuffer msg = new StringBuffer();
              msg.append("Stripped off '");
              msg.append(this.value.substring(stripOffPos + 1));
              msg.append("' from propertyID '");
              msg.append(this.propertyID);
              msg.append("'.");
              LDAPEntityQuery.LOG.debug(msg.toString());
            }
            this.value = tmpVal;
          }
        }
      }
      else
      {
        this.value = objValue.toString();
      }
    }
    
    public String getPropertyID()
    {
      return this.propertyID;
    }
    
    public String getAttributeName()
    {
      return this.attributeName;
    }
    
    public String getOperator()
    {
      return this.operator;
    }
    
    public String getValue()
    {
      return this.value;
    }
    
    /**
     * getSearchFilter compares this against Date to decide whether the term becomes a range
     * clause.
     */
    public Class getDataType()
    {
      return this.dataType;
    }
  }
}
