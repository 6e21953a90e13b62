/*
 * Wraps an LDAP search enumeration as an iterator of entities, with optional server-side paging.
 * hasNext() reads ahead and stores the next accepted SearchResult in hasNextSearchResult, passing
 * over entries rejected by skipEntity and an entry repeating the name of the one last returned.
 * next() takes that stored result and turns it into an Entity through getEntity, getEntityDN and
 * getQueryDN. When the data source uses paged results, hasNext() reads the response cookie from
 * the shared context after each page and reruns the search with a new PagedResultsControl, plus
 * the query's sort control, until the cookie comes back empty. close() closes the enumeration
 * unless closing is disabled and, for paged searches, clears the request controls and returns the
 * context to the data source.
 */
package com.ixrotia.entity.datasource.internal.ldap;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.jndi.JNDIUtils;
import com.sun.jndi.ldap.ctl.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.CompoundName;
import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

/**
 * This class encapsulates the results of an LDAP query.
 */
public class LDAPEntityQueryResults implements EntityQueryResults
{
  /**
   * The class object is looked up by name on first use and kept in cachedClass; a missing class
   * becomes a NoClassDefFoundError through classForName. The package name is the log category.
   */
  private static final LogWrapper LOG = new LogWrapper(LDAPEntityQueryResults.cachedClass == null ? (cachedClass = classForName("com.ixrotia.entity.datasource.internal.ldap.LDAPEntityQueryResults")) : LDAPEntityQueryResults.cachedClass, "com.ixrotia.entity.datasource.internal.ldap");

  /**
   * Source of everything needed to rerun a page: search domains, filter, controls, sort control
   * and the entity type used for conversion.
   */
  private LDAPQuery query;
  // search results get obtained using this.
  private NamingEnumeration enumeration;
  // ldap data source that generated this query.
  private LDAPDataSource ldapDataSource;
  /**
   * Result being converted by getEntity; next() sets it, and getEntity clears it only after a
   * successful conversion.
   */
  private SearchResult searchResult = null;
  // next SearchResult, prefetched by hasNext().
  private SearchResult hasNextSearchResult = null;
  // the name of the old hasNextSearchResult.
  private String oldHasNextSearchResultName = null;
  // sorted vector.
  private Vector sortedVector = new Vector();
  // points to the location in the sorted vector.
  private int idx = -1;
  // used to keep track of entities fetched.
  private int count = 0;
  // true until the enumeration has yielded an entry.
  private boolean emptyEnumeration = true;
  // true if enumeration reaches the end.
  private boolean endOfEnumeration = false;
  // need this to close the connection if has controls and unbind controls
  private LdapContext context = null;
  // used to bookmark the continuing position after the first maxPageSize.
  private byte[] cookie = null;
  // control the maximum page size as controlled by PagedResultsControl.
  private int pagedResultsMaxPageSize = -1;

  /**
   * With no query the references stay null, so hasNext() returns false (idx -1 is not below
   * sortedVector.size() - 1, which is -1) and next() returns null.
   */
  public LDAPEntityQueryResults()
  {
  }

  /**
   * Takes the enumeration, data source and context from the query. The page size is copied from
   * the data source only when paging is on; otherwise it stays -1.
   */
  public LDAPEntityQueryResults(LDAPQuery query)
  {
    this.query = query;
    this.enumeration = query.getEnumeration();
    this.ldapDataSource = query.getDataSource();
    this.context = query.getContext();
    this.emptyEnumeration = true;
    this.count = 0;
    if (this.ldapDataSource.usePagedResultsControl() && 
        this.pagedResultsMaxPageSize == -1) {
      this.pagedResultsMaxPageSize = ldapDataSource.getPagedResultsMaxPageSize();
    }
    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPEntityQueryResults: query was ");
      msg.append(query.getSearchFilter());
      if (this.ldapDataSource.usePagedResultsControl()) {
        msg.append(", pagedResultsMaxPageSize is ");
        msg.append(this.pagedResultsMaxPageSize);
      }
      LOG.debug(msg.toString());
    }
  }

  /**
   * Tests if this query results has more entities to fetch.
   */
  public synchronized boolean hasNext()
  {
    if (this.enumeration != null) {
      // A stored result that next() has not yet taken makes repeated hasNext() calls harmless;
      // without this check a second call would advance the enumeration and lose an entry.
      if (this.hasNextSearchResult != null) {
        return true;
      }
      boolean isBadContext = false;
      try {
        while (this.enumeration.hasMore()) {
          // Marks that the first page yielded something; an empty first page means no further
          // pages are requested.
          this.emptyEnumeration = false;
          SearchResult sr = (SearchResult)this.enumeration.next();
          if (skipEntity(sr)) {
            continue;
          }
          // Compares only with the name of the entry last returned by next(), so only back-to-back
          // repeats are dropped. With names a, a, b the second a is passed over; with a, b, a both
          // a entries are kept.
          if (oldHasNextSearchResultName == null || 
              !sr.getName().equals(oldHasNextSearchResultName)) {
            // count tallies accepted entries and appears only in log messages.
            this.count++;
            this.hasNextSearchResult = sr;
            return true;
          } else if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer msg = new StringBuffer();
            msg.append("LDAPEntityQueryResults.hasNext(): found the same entry ");
            msg.append(oldHasNextSearchResultName);
            msg.append(" twice or more, skip it");
            LOG.debug(msg.toString());
          }
        }

        if (!this.emptyEnumeration && 
            this.ldapDataSource.usePagedResultsControl()) {
          // first page done, fetch the following pages using the response cookie.
          this.enumeration = null;
          // getCookie returns an empty array rather than null when no paged response control is
          // present, so either case ends the loop.
          cookie = getCookie(this.context.getResponseControls());

          while (cookie != null && cookie.length != 0) {
            try {
	      // Each page request carries the same page size and the cookie from the previous
	      // response.
	      Control pageControl = new PagedResultsControl(pagedResultsMaxPageSize, cookie, false); 
              Control sortControl = query.getSortControl();
              if (sortControl != null) {
                // setRequestControls replaces the whole control set, so the sort control has to be
                // passed again together with the page control on every page.
                this.context.setRequestControls(new Control[]{pageControl, sortControl});
              } else {
                this.context.setRequestControls(new Control[]{pageControl});
              }

              if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                StringBuffer msg = new StringBuffer();
                msg.append("LDAPEntityQueryResults.hasNext(): MaxPageSize -> setting PagedResultsControl with cookie ");
                msg.append(this.pagedResultsMaxPageSize);
                if (sortControl != null) {
                  msg.append(", with sorting");
                } else {
                  msg.append(", without sorting");
                }
                msg.append(", and run the query again");
                LOG.debug(msg.toString());
              }
              // The same search runs again on the same context; the controls just set tell the
              // server which page to return.
              this.enumeration = JNDIUtils.search(this.context, query.getSearchDomains(), 
                query.getSearchFilter(), query.getControls());
              while (this.enumeration.hasMore()) {
                SearchResult sr = (SearchResult)this.enumeration.next();
                if (skipEntity(sr)) {
                  continue;
                }

                // Same filtering as the first page. Returning here leaves this.enumeration on the
                // current page, so the next hasNext() call keeps reading that page and then asks
                // the context for the following cookie.
                if (oldHasNextSearchResultName == null || 
                    !sr.getName().equals(oldHasNextSearchResultName)) {
                  count++;
                  hasNextSearchResult = sr;
                  return true;
                } else if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                  StringBuffer msg = new StringBuffer();
                  msg.append("LDAPEntityQueryResults.hasNext(): found the same entry ");
                  msg.append(oldHasNextSearchResultName);
                  msg.append(" twice or more, skip it");
                  LOG.debug(msg.toString());
                }
              }
              // Page exhausted: the cookie in this page's response decides whether another page
              // follows.
              this.enumeration = null;
              //Continue with next page
              cookie = getCookie(this.context.getResponseControls());
            } catch (java.io.IOException e) {
              LOG.error("LDAPEntityQueryResults.hasNext(): MaxPageSize -> IOException when setting PagedResultsControl -> no paging");
            }
          }
        }
      } catch(SizeLimitExceededException e) {
        // not fatal, log an error and keep going
        handleSizeLimitExceededException("LDAPEntityQueryResults.hasNext():");
      } catch(NamingException e) {
        // some kind of fatal error, log it but stop going
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("LDAPEntityQueryResults.hasNext(): error at count ");
        errorMessage.append(count);
        LOG.error(errorMessage.toString(), e);
        // Any other naming error marks the context bad, so the finally block hands it to
        // closeBadContext.
        isBadContext = true;
      } catch(NullPointerException e) {
        // eat it, stop query.
        handleNullPointerException("LDAPEntityQueryResults.hasNext():");
        // A null pointer during the search is treated like a naming failure: iteration stops and
        // the context is handed back as bad.
        isBadContext = true;
      } finally {
        // The finally block also runs on the early return true paths, but isBadContext is set only
        // in the catch blocks.
        if ((this.context) != null && isBadContext) 
          this.ldapDataSource.closeBadContext(this.context);
      }
    } else { // not in first page (paged search) any more.
      // Once the enumeration has been cleared, more entries exist only while idx is before the
      // last element of sortedVector.
      if (idx < sortedVector.size() - 1) {
        return true;
      }
    }

    // Every path that reaches this point ends the iteration; close() reads endOfEnumeration to
    // decide whether the enumeration still needs closing.
    endOfEnumeration = true;
    hasNextSearchResult = null;
    return false;
  }

  /**
   * Returns the next entity in this query result.
   *
   * @return an {@link com.ixrotia.entity.Entity Entity} from the query result.
   */
  public synchronized Object next()
  {
    long start = 0, elapsed = 0;
    Object ret = null;

    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      start = System.currentTimeMillis();
      LOG.debug("LDAPEntityQueryResults.next():");
    }

    if (this.enumeration != null) {
      try {
        // Nothing was prefetched, so hasNext() is called to fetch a result and next() recurses
        // once. Because hasNext() returns true on this branch only after storing a result, the
        // recursive call takes the else branch.
        if (this.hasNextSearchResult == null) {
          if (hasNext()) {
            ret = next();
          }
        } else {
          searchResult = this.hasNextSearchResult;
          // The name is kept so that hasNext() can drop an immediate repeat of this entry.
          this.oldHasNextSearchResultName = this.hasNextSearchResult.getName();
          // Cleared so that the following hasNext() reads past this entry.
          this.hasNextSearchResult = null;
          ret = getEntity();
        }
      } catch(NoSuchElementException e) {
        // normal course of events, ie no fetch first time
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPEntityQueryResults.next(): endOfEnumeration of enumeration at count ");
        msg.append(count);
        LOG.debug(msg.toString());
      } catch(NullPointerException e) {
        // eat it, stop query.
        handleNullPointerException("LDAPEntityQueryResults.next():");
      }
    } else { // not in first page (paged search) any more.
      if (idx < sortedVector.size() - 1) {
        // Advances before reading, so starting from idx -1 the first call returns element 0.
        idx++;
        this.searchResult = (SearchResult)sortedVector.elementAt(idx);
        ret = getEntity();
      } 
    }

    boolean found = true;
    // Null comes from an exhausted iteration or from a failed conversion in getEntity; both mark
    // the end.
    if (ret == null) {
      found = false;
      endOfEnumeration = true;
    }
    
    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      elapsed = (System.currentTimeMillis() - start);

      StringBuffer msg = new StringBuffer();
      msg.append("LDAPEntityQueryResults.next(): return ");
      msg.append(found);
      msg.append(" took ");
      msg.append(elapsed);
      msg.append(" ms at count ");
      msg.append(count);
      LOG.debug(msg.toString());
    }
    return ret;
  }

  private Entity getEntity()
  {
    String domain = null;
    long start = 0, elapsed = 0;
    CompoundName dn = null;
    Entity returnEntity = null;

    // A domain is passed on only when the query searched exactly one domain; otherwise getEntityDN
    // gets null.
    if (query.getSearchDomains().length == 1) {
      domain = query.getSearchDomains()[0];
    }
    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      start = System.currentTimeMillis();
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPEntityQueryResults.getEntity(): search domain ");
      msg.append(domain);
      msg.append(", count ");
      msg.append(count);
      LOG.debug(msg.toString());
    }
    if (searchResult != null) {
      try {
        dn = getEntityDN(domain);
        // The data source builds the entity from the entity type, the computed DN and the raw
        // search result.
        returnEntity = ldapDataSource.getEntity(query.getEntityTypeToQuery(), dn, searchResult);
        searchResult = null;
      } catch(InvalidNameException e) {
        LOG.error("LDAPEntityQueryResults.getEntity(): InvalidNameException", e);
      } catch(NamingException e) {
        LOG.error("LDAPEntityQueryResults.getEntity(): NamingException", e);
      }
    }
    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      elapsed = (System.currentTimeMillis() - start);
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPEntityQueryResults.getEntity(): dn ");
      msg.append(dn);
      msg.append(", took ");
      msg.append(elapsed);
      msg.append(" ms");
      LOG.debug(msg.toString());
    }

    return returnEntity;
  }

  /**
   * A result whose name is not relative to the search context is handled as coming from a referral
   * or alias.
   */
  private boolean isReferral(SearchResult searchResult) 
  {
    return !searchResult.isRelative();
  }

  /**
   * Relative results keep the name from the search result. For other results the name is replaced
   * by the value of the attribute mapped to "vgn.fulldn", with the base DN cut off; if no
   * attribute is mapped, the original name is kept.
   */
  private String getQueryDN(SearchResult searchResult) 
  {
    String queryDN = searchResult.getName();
    String returnQueryDN = queryDN;
    if (isReferral(searchResult)) {
      // processing referral/aliases, get 'vgn.fulldn' instead of the
      // non-relative query DN.
      final String DNAttribute = ldapDataSource.getDataFieldName(query.getEntityTypeToQuery(), "vgn.fulldn");
      if (!StringUtils.isEmpty(DNAttribute)) {
        Attribute attribute = searchResult.getAttributes().get(DNAttribute);
        try {
          final String baseDN = ldapDataSource.getBaseDN();
          returnQueryDN = ldapDataSource.getValue(attribute, false);
          // Example: with a value of "cn=a,ou=x,o=base" and baseDN "o=base", idx is 10 and the
          // result is "cn=a,ou=x". The value is lower-cased; baseDN is lower case already
          // (LDAPGetBaseDN). A value equal to baseDN gives an empty name.
          int idx = returnQueryDN.toLowerCase().indexOf(baseDN);
          if (idx != -1) {
            // need to remove ',' before base dn too.
            returnQueryDN = returnQueryDN.substring(0, Math.max(idx - 1, 0));
          }
        } catch (NamingException e) {
          StringBuffer errorMsg = new StringBuffer();
          errorMsg.append("LDAPEntityQueryResults.getQueryDN(): error when trying to get attribute ");
          errorMsg.append(DNAttribute);
          LOG.error(errorMsg.toString());
        }
      }

      StringBuffer msg = new StringBuffer();
      msg.append("LDAPEntityQueryResults.getQueryDN(): queryDN was ");
      msg.append(queryDN);
      msg.append(", after referral/alias processing is ");
      msg.append(returnQueryDN);
      LOG.debug(msg.toString());
    }
    return returnQueryDN;
  }

  private CompoundName getEntityDN(String domain)
    throws InvalidNameException
  {
    CompoundName dn = null;
    // The name is parsed with the escaping syntax first, so escaped separators inside values do
    // not split components.
    String queryDN = getQueryDN(searchResult);

    CompoundName dnEscaped = new CompoundName(
      queryDN, LDAPDataSource.JNDI_SYNTAX_ESCAPE);

    // re-create the name with the unescaped syntax.
    if (dnEscaped.size() > 1) {
      dn = new CompoundName(dnEscaped.get(0), LDAPDataSource.JNDI_SYNTAX);
      for (int i = 1; i < dnEscaped.size(); i++) {
        dn.add(dnEscaped.get(i));
      }
    } else {
      // A single-component name stays in the escaping syntax as parsed.
      dn = (CompoundName)dnEscaped.clone();
    }

    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPEntityQueryResults.getEntityDN(): dn is ");
      msg.append(dn.toString());
      LOG.debug(msg.toString());
    }    

    // only DN addition in relative search.
    if (!isReferral(searchResult) && 
        query.getSearchDomains().length == 1 && 
        !query.getSearchDomains()[0].equals("")) {
      String context;
      // User types take the search domain, or the data source's default user context if none was
      // passed; every other type takes the default group context.
      if (ldapDataSource.isUser(query.getEntityTypeToQuery())) {
        if (domain != null) {
          context = domain;
        } else {
          context = ldapDataSource.getDefaultUserContext();
        }
      } else {
        context = ldapDataSource.getDefaultGroupContext();
      }
      
      if (!context.equals("")) {
        // Each comma-separated piece is inserted at position 0, so the pieces end up in reverse
        // order ahead of the name. With context "ou=a,o=b" and name components [cn=x], "ou=a" goes
        // in first, then "o=b", giving [o=b, ou=a, cn=x].
        StringTokenizer ous = new StringTokenizer(context, ",");
        if (ous.countTokens() > 0) {
          while (ous.hasMoreTokens()) {
            dn.add(0, ous.nextToken());
          }
        }
        
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
          StringBuffer msg = new StringBuffer();
          msg.append("LDAPEntityQueryResults.getEntityDN(): new dn is ");
          msg.append(dn.toString());
          LOG.debug(msg.toString());
        }
      }
    }

    return dn;
  }

  /**
   * Closes the enumeration and, for paged searches, releases the context.
   */
  public synchronized void close()
  {
    long start = 0, elapsed = 0;

    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      start = System.currentTimeMillis();
      LOG.debug("LDAPEntityQueryResults.close():");
    }

    if (this.enumeration != null) {
      try {
        // With paging, an enumeration is closed whenever the iteration has not ended, without
        // first checking hasMore().
        if (this.ldapDataSource.usePagedResultsControl() && !endOfEnumeration) {
          if (this.ldapDataSource.getDisableNamingEnumerationClose()) {
            LOG.debug("LDAPEntityQueryResults.close(): skip closing the enumeration");
          } else {
            this.enumeration.close();
          }
        } else {
          // Without paging, the enumeration is closed only if the iteration had not ended and
          // entries remain; an error from hasMore() is ignored.
          if (!endOfEnumeration && this.enumeration.hasMore()) {
            if (this.ldapDataSource.getDisableNamingEnumerationClose()) {
              LOG.debug("LDAPEntityQueryResults.close(): skip closing the enumeration");
            } else {
              this.enumeration.close();
            }
          }
        }
      } catch(NamingException e) {
      } catch(NullPointerException e) {
        // eat it, stop query.
        handleNullPointerException("LDAPEntityQueryResults.close():");
      } finally {
        // The enumeration is always dropped here, so a second close() skips this block.
        this.enumeration = null;
      }
    }

    // Only paged searches give the context back here; an empty control array replaces the paging
    // and sort controls before closeContext.
    if (this.ldapDataSource.usePagedResultsControl() && (this.context) != null) {
      try {
        // unbind controls before close
        this.context.setRequestControls(new Control[0]);
      } catch (NamingException e) {
      }
      this.ldapDataSource.closeContext(this.context);
    }

    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      elapsed = (System.currentTimeMillis() - start);
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPEntityQueryResults.close(): took ");
      msg.append(elapsed);
      msg.append(" ms");
      LOG.debug(msg.toString());
    }
  }

  /**
   * Not supported operation.
   */
  public void remove() throws UnsupportedOperationException
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported operation in LDAP
   */
  public int size() throws UnsupportedOperationException
  {
    throw new UnsupportedOperationException();
  }

  private void handleSizeLimitExceededException(String msg)
  {
    // The message names the count reached before the server's size limit stopped the search.
    LOG.error(new StringBuffer().append(msg).append(" SizeLimitExceededException at count(").append(count).append(")")
              .append(", check max-results in entity_management.xml file and also ")
              .append("your LDAP server settings for \"Size Limit\"").toString());
  }

  private void handleNullPointerException(String msg)
  {
    LOG.warning(new StringBuffer().append(msg).append(" NullPointer at count(").append(count).
                append(") in hasMore() -> ignore & return false").toString());
  }
        
  /**
   * Scans every response control; if several are PagedResultsResponseControl, the cookie of the
   * last one wins.
   */
  private byte[] getCookie(javax.naming.ldap.Control[] controls) 
  {
    byte[] cookie = null;
    // Null controls or no paged response control yield an empty array, which ends the paging loop
    // in hasNext().
    if (controls != null) {
      for (int i = 0; i < controls.length; i++) {
        javax.naming.ldap.Control control = controls[i];
        if (control instanceof PagedResultsResponseControl) {
          PagedResultsResponseControl prrc = (PagedResultsResponseControl) control;
          int resultSize = prrc.getResultSize();
          cookie = prrc.getCookie();
          if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer msg = new StringBuffer();
            msg.append("LDAPEntityQueryResults.getCookie(): MaxPageSize -> found PagedResultsResponseControl ");
            if (resultSize != 0) {
              msg.append("-> resultSize is ");
              msg.append(resultSize);
            } else {
              msg.append("-> got cookie ");
              msg.append(cookie);
            }
            LOG.debug(msg.toString());
          }
        } else {
          if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer msg = new StringBuffer();
            msg.append("LDAPEntityQueryResults.getCookie(): MaxPageSize -> found control ");
            msg.append(control.getID());
            msg.append(", not PagedResponseControl");
            LOG.debug(msg.toString());
          }
        }
      }
    } else {
      LOG.debug("LDAPEntityQueryResults.getCookie(): MaxPageSize -> no controls back");
    }
    // Never returns null, so callers only need to check the length.
    return (cookie == null ? new byte[0] : cookie);
  }

  /*
    For multi-realm entity types, returns true if the entity's context is not
    in any configured realm and the search wasn't in a single configured realm.
    Returns false otherwise.
  */
  private boolean skipEntity(SearchResult searchResult) {
    boolean skipEntity = false;    

    // Only multi-realm entity types are filtered; for every other type all entries are kept.
    if (this.ldapDataSource.isMultiRealm(query.getEntityTypeToQuery())) {
      String queryDN = getQueryDN(searchResult);
      // The realm check uses the context of the name produced by getQueryDN, so referral results
      // are judged by their full DN.
      String entityContext = LDAPDataSource.getContext(queryDN);
      
      if (this.ldapDataSource.getRealmID(entityContext) != null) { // keep the entity
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
          StringBuffer msg = new StringBuffer();
          msg.append("LDAPEntityQueryResults.skipEntity(): entity dn is ");
          msg.append(queryDN);
          msg.append(", context ");
          msg.append(entityContext);
          msg.append(" is in one configured realm, keep entity");
          LOG.debug(msg.toString());
        }
      } else { 
        String[] searchDomains = query.getSearchDomains();
        if (searchDomains.length == 1 && 
            this.ldapDataSource.getRealmID(searchDomains[0]) != null) {
          // keep the entity
          if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer msg = new StringBuffer();
            msg.append("LDAPEntityQueryResults.skipEntity(): entity dn is ");
            msg.append(queryDN);
            msg.append(" not in any configured realms, but search was in one ");
            msg.append("configured realm ");
            msg.append(searchDomains[0]);
            msg.append(", keep entity");
            LOG.debug(msg.toString());
          }
        } else {
          StringBuffer msg = new StringBuffer();
          if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            msg.append("LDAPEntityQueryResults.skipEntity(): entity dn is ");
            msg.append(queryDN);
            msg.append(" not in any configured realms, but search wasn't ");
            msg.append("in one configured realm ");
            msg.append(searchDomains[0]);
            msg.append(", skip entity");
            LOG.debug(msg.toString());
          }
          // Skipped entries are passed over by both loops in hasNext() and are not counted.
          skipEntity = true;
        }
      }
    }
    return skipEntity;
  }

  // Start supporting methods. 

  static Class cachedClass;

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError so the lookup can be used in the static
   * LOG initializer, which cannot throw a checked exception.
   */
  static Class classForName(String className)
  {
    try
      {
        return Class.forName(className); 
      } catch(ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
