/*
 * Presents the results of a directory search as a forward-only cursor of users, in one of two
 * modes chosen by the constructor. In unsorted mode it reads the live NamingEnumeration lazily; on
 * Microsoft AD it re-issues the search with a paged-results cookie when a page runs out. In sorted
 * mode it drains every result into a vector up front and sorts it in memory by one attribute.
 * Callers advance with next(), optionally peeking with hasNext(), then call getUser() to build the
 * user for the current entry, and finally close(). Entries rejected by JNDIUserQuery.skipUser are
 * never counted or returned, and naming errors are logged, after which the context goes back to
 * the manager as bad.
 */
package com.ixrotia.users.jndiusermanager;

import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.users.User;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.UserSet;
import com.sun.jndi.ldap.ctl.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.CompoundName;
import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

public class JNDIUserSet implements UserSet {

    private static final LogWrapper LOG = new LogWrapper(JNDIUserSet.class, "com.ixrotia.users.jndiusermanager");

    /**
     * Live enumeration in unsorted mode, and null in sorted mode, after paging runs dry or after
     * close; whether it is null decides which branch next() and hasNext() take.
     */
    protected NamingEnumeration userEnum;

    protected JNDIQuery query;

    private boolean sortAscending;

    private String sortColumn;

    private UserManager manager;

    /**
     * Entry positioned by next() and not yet turned into a user; getUser consumes it and sets it
     * back to null.
     */
    private SearchResult searchResult = null;

    /**
     * One-entry lookahead filled by hasNext(), so the following next() hands it over without
     * reading the enumeration again.
     */
    private SearchResult hasNextSearchResult = null;

    /**
     * Holds every accepted result in sorted mode, in sorted order, walked by idx.
     */
    private Vector sortedVector = new Vector();

    /**
     * Starts at -1 so the first next() moves to element 0 of the sorted vector.
     */
    private int idx = -1;

    /**
     * Accepted entries read so far, used in log messages; in sorted mode it holds the total kept
     * by sort().
     */
    private int count = 0;

    /**
     * Stays true until at least one entry has been read, and paging is only attempted once it is
     * false.
     */
    private boolean emptyEnum = true;

    /**
     * Set once iteration reports no more results; close() uses it to decide whether the
     * enumeration still needs closing.
     */
    private boolean end = false;

    /**
     * Last user built by getUser, returned again by later getUser calls until next() runs out and
     * clears it.
     */
    private User currentUser = null;

    /**
     * Paged-results cookie from the last AD response; null or empty means there is no further
     * page.
     */
    private byte[] cookie = null;

    private DirContext context = null;

    /**
     * Shared by all instances and fetched once, by the first AD set built, from JNDIUserQuery; 0
     * means it has not been fetched yet.
     */
    private static int maxPageSize = 0;

    // debug flag
    private static final boolean debug = JNDIDictionary.getDebug().equals("true");

    // debug sort -> debug in comparator
    private static final boolean debugSort = JNDIDictionary.getDebugSort().equals("true");

    /**
     * Leaves the query, manager and enumeration null, so next() takes the vector branch over an
     * empty vector and returns false.
     */
    public JNDIUserSet() {
    }

    /**
     * Unsorted mode: keeps the query's live enumeration and reads it entry by entry as the caller
     * advances.
     */
    public JNDIUserSet(JNDIQuery query, UserManager manager) {
        this.query = query;
        this.userEnum = query.getEnumeration();
        this.manager = manager;
        count = 0;
        emptyEnum = true;
        context = query.getContext();
        if (JNDIDictionary.isMicrosoftAD() && maxPageSize == 0) {
          // The cast requires the manager to be a JNDIUserManager; the page size it reports is
          // reused by every later instance.
          JNDIUserQuery q = new JNDIUserQuery((JNDIUserManager) manager);
          maxPageSize = q.getMaxPageSize();
        }
    }

    /**
     * Sorted mode: userEnum stays null, so iteration runs over sortedVector, which the constructor
     * fills and sorts immediately.
     */
    public JNDIUserSet(JNDIQuery query, String sortColumn, boolean sortAscending, UserManager manager) {
        this.query = query;        
        this.userEnum = null;
        this.sortColumn = sortColumn;
        this.sortAscending = sortAscending;
        this.manager = manager;
        // sortColumn and sortAscending are assigned first because the comparator used inside
        // sort() reads them.
        count = sort(query.getEnumeration());
        context = query.getContext();        
        if (JNDIDictionary.isMicrosoftAD() && maxPageSize == 0) {
          JNDIUserQuery q = new JNDIUserQuery((JNDIUserManager) manager);
          maxPageSize = q.getMaxPageSize();
        }
    }

    public JNDIUserManager getUserManager() {
        return (JNDIUserManager) manager;
    }

    /**
     * Peeks by reading ahead to the next accepted entry, storing it in hasNextSearchResult and
     * counting it, without moving the cursor the caller sees; in sorted mode it only checks the
     * index.
     */
    protected boolean hasNext() {
        if (userEnum != null) {
            boolean isBadContext = false;
            try {
                while (userEnum.hasMore()) {
                    emptyEnum = false;
                    SearchResult sr = (SearchResult) userEnum.next();
                    // Skipped entries are passed over silently and do not count toward count.
                    if (!JNDIUserQuery.skipUser(sr, query.getDomains())) {
                        count++;
                        hasNextSearchResult = sr;
                        return true;
                    }
                }
                // Once the current page is exhausted on AD, and only if something was read, the
                // response controls of the last search carry the cookie for the next page.
                if (!emptyEnum && JNDIDictionary.isMicrosoftAD()) {
                    userEnum = null;
                    cookie = getCookie(((LdapContext)context).getResponseControls());
                    // Each turn re-issues the same search with a page control carrying the cookie;
                    // a page whose entries are all skipped just fetches the next cookie and loops,
                    // so empty pages are passed over.
                    while (cookie != null && cookie.length != 0) {
                      try {
                        LOG.debug("JNDIUserSet.hasNext: MaxPageSize -> setting page control with cookie");
                        Control pageControl = new PagedResultsControl(maxPageSize, cookie, Control.NONCRITICAL);
                        Control sortControl = query.getSortControl();
                        // The sort control is sent again alongside the page control because
                        // setRequestControls replaces the context's whole set of request controls.
                        if (sortControl != null) {
                          ((LdapContext)context).setRequestControls(new Control[] {sortControl, pageControl});                      
                        } else {
                          ((LdapContext)context).setRequestControls(new Control[] {pageControl});                      
                        }
                      } catch (IOException e) {
                        // If the page control cannot be built, the search is still re-issued with
                        // the context's request controls as they were.
                        LOG.debug("JNDIUserSet.hasNext: MaxPageSize -> IOException -> no paging");
                      }
                      userEnum = JNDIUtils.search(context, query.getDomains(), query.getSearchFilter(), query.getControls());
                      while (userEnum.hasMore()) {
                        SearchResult sr = (SearchResult) userEnum.next();
                        if (!JNDIUserQuery.skipUser(sr, query.getDomains())) {
                          count++;
                          hasNextSearchResult = sr;
                          return true;
                        }
                      }
                      userEnum = null;
                      cookie = getCookie(((LdapContext)context).getResponseControls());
                    }
                }
            } catch (SizeLimitExceededException e) {
                handleSizeLimitExceededException("JNDIUserSet.hasNext:");
                // Only the error paths set this flag, so a normal end of results leaves the
                // context open for close() to handle.
                isBadContext = true;
            } catch (NamingException e) {
                LOG.error("JNDIUserSet.hasNext: error at count(" + count + ")", e);
                isBadContext = true;
            } catch (NullPointerException e) {
                handleNullPointerException("JNDIUserSet.hasNext:");
                isBadContext = true;
            } finally {
                if (context != null && isBadContext) getUserManager().closeBadContext(context);
            }
        } else {
            // Another element exists while idx is below the last index; with 3 elements, idx 1
            // gives true and idx 2 gives false.
            if (idx < (sortedVector.size() - 1)) {
                return true;
            }
        }
        // Reaching here means no further result in either mode, so the lookahead is cleared.
        end = true;
        hasNextSearchResult = null;
        return false;
    }

    public synchronized boolean next() {
        long start = 0;
        long elapsed = 0;
        boolean ret = false;
        if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            start = System.currentTimeMillis();
            LOG.debug("JNDIUserSet.next");
        }
        if (userEnum != null) {
            boolean isBadContext = false;
            try {
                // A lookahead stored by hasNext() is used first; only when there is none does
                // next() read the enumeration itself.
                if (hasNextSearchResult == null) {
                    while (userEnum.hasMore()) {
                        emptyEnum = false;
                        SearchResult sr = (SearchResult) userEnum.next();
                        if (!JNDIUserQuery.skipUser(sr, query.getDomains())) {
                            count++;
                            searchResult = sr;
                            ret = true;
                            break;
                        }
                    }
                    // Paging is only tried when the current page yielded no accepted entry.
                    if (!emptyEnum && JNDIDictionary.isMicrosoftAD() && (!ret)) {
                        userEnum = null;
                        cookie = getCookie(((LdapContext)context).getResponseControls());
                        while (cookie != null && cookie.length != 0) {
                          try {
                            LOG.debug("JNDIUserSet.next: MaxPageSize -> setting page control with cookie");
                            Control pageControl = new PagedResultsControl(maxPageSize, cookie, Control.NONCRITICAL);
                            Control sortControl = query.getSortControl();
                            if (sortControl != null) {
                              ((LdapContext)context).setRequestControls(new Control[] {sortControl, pageControl});
                            } else {
                              ((LdapContext)context).setRequestControls(new Control[] {pageControl});
                            }
                          } catch (IOException e) {
                            LOG.debug("JNDIUserSet.next: MaxPageSize -> IOException -> no paging");
                          }
                          userEnum = JNDIUtils.search(context, query.getDomains(), query.getSearchFilter(), query.getControls());
                          // Unlike hasNext(), only the first entry of a new page is examined here;
                          // if it is skipped, the recursive next() carries on from this new
                          // enumeration, which is already stored in userEnum.
                          if (userEnum.hasMore()) {
                            SearchResult sr = (SearchResult) userEnum.next();
                            if (JNDIUserQuery.skipUser(sr, query.getDomains())) return next();
                            count++;
                            searchResult = sr;
                            ret = true;
                            break;
                          }
                          userEnum = null;
                          cookie = getCookie(((LdapContext)context).getResponseControls());
                        }
                    }
                } else {
                    searchResult = hasNextSearchResult;
                    hasNextSearchResult = null;
                    ret = true;
                }
            } catch (NoSuchElementException e) {
                LOG.debug("JNDIUserSet.next: end of enumeration at count(" + count + ")");
                // Any exception, including running past the end, marks the context bad so the
                // finally block hands it back to the manager.
                isBadContext = true;
            } catch (SizeLimitExceededException e) {
              handleSizeLimitExceededException("JNDIUserSet.next:");
              isBadContext = true;
            } catch (NamingException e) {
                LOG.error("JNDIUserSet.next: error", e);
                isBadContext = true;
            } catch (NullPointerException e) {
              handleNullPointerException("JNDIUserSet.next:");
              isBadContext = true;
            } finally {
                if (context != null && isBadContext) getUserManager().closeBadContext(context);
            }
        } else {
            if (idx < (sortedVector.size() - 1)) {
                // Sorted mode moves the index first and then takes that element, so idx always
                // points at the current entry.
                idx = idx + 1;
                searchResult = (SearchResult) sortedVector.elementAt(idx);
                ret = true;
            }
        }
        if (debug) {
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                elapsed = System.currentTimeMillis() - start;
                LOG.debug("JNDIUserSet.next: return " + ret + " took " + elapsed + " ms at count(" + count + ")");
            }
        }
        if (!ret) {
            end = true;
            // After the end, currentUser is cleared, so getUser() returns null instead of the last
            // user.
            currentUser = null;
        }
        return ret;
    }

    /**
     * Advances up to numUsers times and stops at the first failure; with two entries left and
     * numUsers 3, two moves succeed and the third returns false, while numUsers 0 returns true
     * without moving.
     */
    public boolean next(int numUsers) {
        for (int userNum = 0; userNum < numUsers; userNum++) {
            if (!next())
                return false;
        }
        return true;
    }

    public synchronized User getUser() {
        return getUser(null);
    }

    /**
     * Turns the entry's relative name into a CompoundName, optionally prefixes the user context
     * for the given domain (or the default one when domain is null), and builds the user through
     * makeUser.
     */
    protected synchronized User getUser(String domain) {
        long start = 0;
        long elapsed = 0;
        User returnUser = null;
        CompoundName dn = null;
        if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            start = System.currentTimeMillis();
            LOG.debug("JNDIUserSet.getUser: domain(" + domain + ") count(" + count + ")");
        }
        if (searchResult != null) {
            try {
                 // The name is parsed with the escaping syntax first; names with several
                 // components are rebuilt component by component under JNDIDictionary.syntax, and
                 // single-component names are cloned as they are.
                 CompoundName dnEscaped = new CompoundName(searchResult.getName(), JNDIDictionary.syntax_escape);
                 if (dnEscaped.size() != 1) {
                     dn = new CompoundName(dnEscaped.get(0), JNDIDictionary.syntax);
                     for (int i=1; i<dnEscaped.size(); i++) {
                         dn.add(dnEscaped.get(i));
                     }
                 }
                 else {
                     dn = (CompoundName) dnEscaped.clone();
                 }
                 if (debug) {
                     if (LOG.willLogAtLevel(LogWrapper.DEBUG)) LOG.debug("JNDIUserSet.getUser: dn(" + dn.toString() + ")");
                 }
                 // The context prefix is added when manual realm checking is off, or when the
                 // query targets exactly one non-empty domain.
                 if (!(JNDIDictionary.manuallyCheckRealm()) || (query.getDomains().length == 1 && !query.getDomains()[0].equals(""))) {
                     String uc = "";
                     if (domain != null) {
                         uc = JNDIDictionary.getUserContext(domain);
                     }
                     else {
                         uc = JNDIDictionary.getUserContext();
                     }
                     if (!uc.equals("")) {
                         // Each comma-separated token is inserted at position 0, so the last token
                         // ends up first: "ou=a,o=b" in front of name N gives the components o=b,
                         // ou=a, N.
                         StringTokenizer ous = new StringTokenizer(uc, ",");
                         if (ous.countTokens() > 0) {
                             while (ous.hasMoreTokens()) {
                                 dn.add(0, ous.nextToken());
                             }
                         }
                         if (debug) {
                             if (LOG.willLogAtLevel(LogWrapper.DEBUG)) LOG.debug("JNDIUserSet.getUser: new dn(" + dn.toString() + ")");
                         }
                     }
                 }
                 returnUser = currentUser = makeUser(dn, searchResult);
                 // Clearing the entry makes a second getUser() return the cached currentUser
                 // instead of building a new one.
                 searchResult = null;
            }
            catch (InvalidNameException e) {
                // An unparsable name is logged and null is returned; the entry stays pending.
                LOG.error("JNDIUserSet.getUser: InvalidNameException", e);
            }            
        } else {
            if (currentUser != null) {
                returnUser = currentUser;
            }
        }
        if (debug) {
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                elapsed = System.currentTimeMillis() - start;
                LOG.debug("JNDIUserSet.getUser: dn(" + dn + ") took " + elapsed + " ms");
            }
        }
        return returnUser;
    }

    /**
     * Builds the user from the prefixed name and the attributes returned with the search result;
     * subclasses can override it to build other user types.
     */
    protected User makeUser(CompoundName dn, SearchResult searchResult) {
        return new JNDIUser(dn, searchResult.getAttributes(), getUserManager());
    }

    public synchronized void close() {
        long start = 0;
        long elapsed = 0;
        if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            start = System.currentTimeMillis();
            LOG.debug("JNDIUserSet.close");
        }
        if (userEnum != null) {
            try {
                // On AD the enumeration is closed whenever iteration has not ended; elsewhere it
                // is closed only if hasMore() still reports entries, and in both cases only when
                // closing is not disabled by configuration.
                if (JNDIDictionary.isMicrosoftAD() && !end) {
                  if (JNDIDictionary.getDisableNamingEnumerationClose()) {
                    LOG.debug("JNDIUserSet.close: skip closing the enumeration");
                  } else {                    
                    userEnum.close();
                  }                  
                } 
                else if (!end && userEnum.hasMore()) {
                  if (JNDIDictionary.getDisableNamingEnumerationClose()) {
                    LOG.debug("JNDIUserSet.close: skip closing the enumeration");
                  } else {                    
                    userEnum.close();
                  }                  
                }
            } catch (NamingException e) {
            } catch (NullPointerException e) {
              handleNullPointerException("JNDIUserSet.close:");
            } finally {
                // userEnum is cleared whatever happens, so a later next() takes the vector branch
                // instead of touching the enumeration.
                userEnum = null;
            }
        }
        // On AD the request controls are emptied, so the paging and sort controls set by this set
        // are not left on the context when it goes back to the manager.
        if (JNDIDictionary.isMicrosoftAD() && context != null) {
            try {
                ((LdapContext)context).setRequestControls(new Control[] {});
            } catch (NamingException e) {}
            getUserManager().closeContext(context);
        }
        if (debug) {
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                elapsed = System.currentTimeMillis() - start;
                LOG.debug("JNDIUserSet.close: took " + elapsed + " ms");
            }
        }
    }

    /**
     * Drains the enumeration, keeping only entries that skipUser accepts, then sorts them in
     * place; a naming error stops the reading, but the entries already read are still sorted and
     * their number returned.
     */
    private int sort(NamingEnumeration enumerationToSort) {
        long start = System.currentTimeMillis();
        long elapsed2 = -1;
        LOG.debug("JNDIUserSet.sort");
        int sortCount = 0;
        try {
            while (enumerationToSort.hasMore()) {
                SearchResult sr = (SearchResult) enumerationToSort.next();
                if (JNDIUserQuery.skipUser(sr, query.getDomains())) continue;
                sortedVector.addElement(sr);
                sortCount++;
                // Logs progress every 10000 kept entries, since draining a large directory can
                // take long.
                if (sortCount % 10000 == 0)
                    LOG.debug("JNDIUserSet.sort: count = " + sortCount);
            }
        } catch (NoSuchElementException e) {
            LOG.debug("JNDIUserSet.sort: NoSuchElementException in next() -> ignore");            
        } catch (SizeLimitExceededException e) {
            handleSizeLimitExceededException("JNDIUserSet.sort: at count = " + sortCount);
        } catch (NamingException e) {
            LOG.error("JNDIUserSet.sort: count = " + sortCount, e);
        } catch (NullPointerException e) {
          handleNullPointerException("JNDIUserSet.sort:");
        } finally {
            enumerationToSort = null;
            LOG.debug("JNDIUserSet.sort: count = " + sortCount + " end of enumeration");
        }
        // elapsed1 measures the reading time and elapsed2 the in-memory sort, and both are logged.
        long elapsed1 = System.currentTimeMillis() - start;
        Collections.sort(sortedVector,new SearchResultComparator(this.sortAscending));
        elapsed2 = System.currentTimeMillis() - start - elapsed1;
        long total = elapsed1 + elapsed2;
        LOG.debug("JNDIUserSet.sort: done(" + sortCount + ") " + "total(" + total + " ms) " + "next(" + elapsed1 + " ms) " + "sort(" +  elapsed2 +" ms)");
        return sortCount;
    }

    /**
     * Orders entries by the string form of the sortColumn attribute, ignoring case; in ascending
     * order, entries lacking the attribute sort before those that have it.
     */
    private class SearchResultComparator implements Comparator{
        private boolean ascending;
        private SearchResultComparator(boolean ascending) {
            this.ascending = ascending;
            LOG.debug("JNDIUserSet.SearchResultComparator: starting in memory sorting");
        }

        public int compare(Object attrsOne,Object attrsTwo){            
            String columnOne = "";
            String columnTwo = "";
            int res = 0;
            // prevent null pointer exception if the column is null
            try {
                // A missing attribute makes get() return null, so toString() throws the
                // NullPointerException that the catch blocks below turn into an ordering.
                columnOne = ((SearchResult)attrsOne).getAttributes().get(sortColumn).toString();
                try {
                    columnTwo = ((SearchResult)attrsTwo).getAttributes().get(sortColumn).toString();
                    res = columnOne.compareToIgnoreCase(columnTwo);
                } catch (NullPointerException e) {
                    LOG.debug("JNDIUserSet.SearchResultComparator.compare: two = null");
                    // Only the second entry lacks the attribute, so it is placed first: result 1
                    // means one sorts after two.
                    res = 1;
                }
            } catch (NullPointerException e) {
                LOG.debug("JNDIUserSet.SearchResultComparator.compare: one = null");
                // The first value is missing, so it sorts first unless the second is missing too.
                try {
                    ((SearchResult)attrsTwo).getAttributes().get(sortColumn).toString();
                    res = -1;
                } catch (NullPointerException e2) {
                    res = 0;
                }
            }
            if (debugSort) {
                LOG.debug("JNDIUserSet.SearchResultComparator.compare: one (" + columnOne + ") two (" + columnTwo + ") " + res);
            }
            // Descending order negates the result, so entries lacking the attribute then sort
            // last.
            if (ascending) return res;
            return -res;
        }
    }

    private void handleSizeLimitExceededException(String msg) {
        // Logs the size-limit error together with the number of entries accepted before the limit
        // was hit.
        LOG.error(msg + " SizeLimitExceededException at count(" + count + "), check max-results in entity_management.xml file and also your LDAP server settings for \"Size Limit\"");
    }

    private void handleNullPointerException(String msg) {
      // Logged as a warning only; the caller treats the enumeration as finished.
      LOG.warning(msg + " NullPointer at count(" + count + ")" + " in hasMore() -> ignore & return false");
    }

    // Extracts the paging cookie from the response controls; empty when there are no more pages
    protected static byte[] getCookie(Control[] controls) throws NamingException {
      // If several paged-results controls come back, the cookie of the last one wins.
      byte[] cookie = null;
      PagedResultsResponseControl prrc;
      int resultSize;
      if (controls != null) {
        for (int i = 0; i < controls.length; i++) {
          Control control = controls[i];
          if (control instanceof PagedResultsResponseControl) {
            prrc = (PagedResultsResponseControl) control;
            resultSize = prrc.getResultSize();
            cookie = prrc.getCookie();
            if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
              if (resultSize != 0) {
                LOG.debug("JNDIUserSet.getCookie: MaxPageSize -> resultSize(" + resultSize + ")");
              } else {
                LOG.debug("JNDIUserSet.getCookie: MaxPageSize -> got cookie(" + cookie + ")");
              }
            }
          } else {
            if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
              LOG.debug("JNDIUserSet.getCookie: MaxPageSize -> control(" + control.getID() + ") is not PagedResponseControl");
            }
          }
        }
      } else {
        if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) LOG.debug("JNDIUserSet.getCookie: MaxPageSize -> no controls back");
      }
      // A null cookie is turned into an empty array, so the callers' loop condition ends paging
      // without a null check of its own.
      return (cookie == null ? new byte[0] : cookie);
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
