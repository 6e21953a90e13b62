package com.ixrotia.entity.datasource.internal.ldap;

import com.ixrotia.entity.EntityType;

import javax.naming.NamingEnumeration;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

/** 
 * This class contains all the information that is returned to the client
 * upon a successful search.
*/
public class LDAPQuery
{
  // ldap data source that generated this query.
  private LDAPDataSource dataSource;
  // search results get obtained using this.
  private NamingEnumeration enumeration;
  // search domains specified in this query.
  private String[] searchDomains;
  // filter of this search
  private String searchFilder;
  // search controls of this search
  private SearchControls searchControls;
  // context held by this search
  private LdapContext context;
  // sort request control, may be null
  private Control sortControl;
  // the entity type that was queried
  private EntityType entityTypeToQuery;

  /**
   * Private, so every query must be built with a data source, enumeration and context.
   */
  private LDAPQuery()
  {
  }

  public LDAPQuery(LDAPDataSource dataSource, EntityType entityTypeToQuery, NamingEnumeration enumeration, 
		   String[] searchDomains, String searchFilder, SearchControls controls, LdapContext context, Control sortControl)
  {
    this.dataSource = dataSource;
    this.entityTypeToQuery = entityTypeToQuery;
    this.enumeration = enumeration;
    this.searchDomains = searchDomains;
    this.searchFilder = searchFilder;
    this.searchControls = controls;
    this.context = context;
    this.sortControl = sortControl;
  }

  /**
   * Builds a query with no sort control, so later pages are requested with the page control alone.
   */
  public LDAPQuery(LDAPDataSource dataSource, EntityType entityTypeToQuery, NamingEnumeration enumeration, 
                   String[] searchDomains, String searchFilder, SearchControls controls, LdapContext context)
  {
    this(dataSource, entityTypeToQuery, enumeration, searchDomains, searchFilder, controls, context, null);
  }

  public LDAPDataSource getDataSource()
  {
    return this.dataSource;
  }

  public EntityType getEntityTypeToQuery()
  {
    return this.entityTypeToQuery;
  }

  public NamingEnumeration getEnumeration()
  {
    return this.enumeration;
  }

  public String getSearchFilter()
  {
    return this.searchFilder; 
  }

  /**
   * Returns the stored array itself, not a copy.
   */
  public String[] getSearchDomains()
  {
    return this.searchDomains;
  }

  public SearchControls getControls()
  {
    return this.searchControls;
  }

  /**
   * For paged searches, LDAPEntityQueryResults.close() clears this context's request controls and
   * closes it.
   */
  public LdapContext getContext() 
  {
    return this.context;
  }

  public Control getSortControl() 
  {
    return this.sortControl;
  }

}
