/*
 * Answers authorization queries from a shared cache whose entries are keyed by resource UID plus
 * context UID, each entry mapping a permission's fully qualified ID to the set of principal UIDs
 * granted it. The constructor gets or creates the cache named "authorizationCache" and offers this
 * object as its data source, whose load method builds an entry through the data manager. Each
 * query collects grantee UIDs, fetches the entry through getValueFromCache, then either tests set
 * intersection or gathers UIDs. invalidateKey removes an entry from the cache. Queries that would
 * need an index by principal always throw.
 */
package com.ixrotia.authorization.authorities.ixrotia;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionCollection;
import com.ixrotia.authorization.PermissionList;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.PermissionableSet;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.authorization.spi.AuthorizationDataException;
import com.ixrotia.authorization.spi.AuthorizationTransactionException;
import com.ixrotia.authorization.spi.TransactionManager;
import com.ixrotia.common.NotImplementedException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

public class IxrotiaTransactionManager extends CacheDataSource implements TransactionManager {
   /**
    * Filled in lazily by the LOG initializer, so the logger gets this class without a class
    * literal.
    */
   static Class transactionManagerClass;
  /**
   * classForName runs only when transactionManagerClass is still null, during static
   * initialization.
   */
  private static final LogWrapper LOG = new LogWrapper(transactionManagerClass == null ? (transactionManagerClass = classForName("com.ixrotia.authorization.authorities.ixrotia.IxrotiaTransactionManager")) : transactionManagerClass, "com.ixrotia.authorization.authorities.ixrotia");
  private Cache cache = null;
  /**
   * Read only in the constructor, where it is handed to LiveUntilUnusedStrategy, so changing it
   * later has no effect on a cache already built.
   */
  private long TTL = 300000L;

  /**
   * Naming and cache failures are both wrapped in AuthorizationTransactionException, so callers
   * handle one checked type.
   */
  protected IxrotiaTransactionManager() throws AuthorizationTransactionException{
    try {
      String cacheID = "authorizationCache";
      CacheFactory factory = (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
      List strats = new ArrayList();
      strats.add(new LiveUntilUnusedStrategy(TTL));
      strats.add(factory.createBroadcastingStrategy());

      try {
        // Only the first creator of "authorizationCache" attaches its strategy list and this data
        // source.
        cache = factory.createCache(cacheID, strats, this);
      } catch (CacheAlreadyExistsException caeex) {
          // When the cache already exists it is taken as is, so the strategies and data source
          // prepared above go unused for this instance.
          cache = factory.getCache(cacheID);
      }
    } catch (NamingException e) {
        throw new AuthorizationTransactionException(e);
    } catch (CacheException e) {
        throw new AuthorizationTransactionException(e);
    }
  }

  public boolean isAuthorized(PermissionableSet resources, PrincipalSet grantees, PermissionCollection permissions, AuthorizationContext context) throws AuthorizationTransactionException {
    // Empty sets are rejected, so both loops below run at least once.
    if ((resources == null) || (grantees == null) || (permissions == null) || (context == null) || (resources.isEmpty()) || (grantees.isEmpty()) || (permissions.isEmpty())){
      throw new IllegalArgumentException("no null or empty arguments allowed in isAuthorized(PermissionableSet,PrincipalSet,PermissionCollection,AuthorizationContext");
    }

    // Grantee UIDs are gathered once and reused for every resource checked.
    HashSet granteeUIDs = new HashSet();

    for (Iterator iterator = grantees.iterator(); iterator.hasNext(); ) {
        Principal grantee = (Principal)iterator.next();
        granteeUIDs.add(grantee.getUID());
    }

    boolean authorized = false;
    Iterator iterator = resources.iterator();

    // With authorizeAny the loop stops at the first resource that passes; otherwise it stops at
    // the first that fails. For resources A (denied) and B (allowed), the any mode returns true
    // after B, while the all mode returns false after A without checking B.
    if (resources.getAuthorizeAny()) {
        Permissionable resource;
        for (authorized = false; !authorized && iterator.hasNext(); authorized = isAuthorized(resource, granteeUIDs, permissions, context))
          resource = (Permissionable)iterator.next();
    } else {
        Permissionable resource;
        for (authorized = true; authorized && iterator.hasNext(); authorized = isAuthorized(resource, granteeUIDs, permissions, context))
          resource = (Permissionable)iterator.next();
    }

    return authorized;
  }

    /**
     * A resource passes only if every requested permission is held by at least one grantee. A
     * permission with no entry yields a null set, which doesIntersect treats as no match, so the
     * check is denied.
     */
    private boolean isAuthorized(Permissionable resource, Set granteeUIDs, PermissionCollection permissions, AuthorizationContext context) {
      TransactionValue cacheValue = getValueFromCache(resource.getUID(), context.getUID());

      for (Iterator iterator = permissions.iterator(); iterator.hasNext(); ) {
          Permission permission = (Permission)iterator.next();
          Set principalUIDs = (Set)cacheValue.get(permission.getFullyQualifiedID());

          if (!doesIntersect(principalUIDs, granteeUIDs)) {
              return false;
          }
      }

      return true;
    }

  public PermissionList listPermissions(Permissionable resource, PrincipalSet grantees, AuthorizationContext context) throws AuthorizationTransactionException {
    // Unlike isAuthorized, there is no single permission to check; every permission key in the
    // entry is tested.
    if ((resource == null) || (grantees == null) || (context == null) || (grantees.size() == 0)){
      throw new IllegalArgumentException("no null or empty arguments allowed in isAuthorized(Permissionable,PrincipalSet,AuthorizationContext");
    }

    TransactionValue cacheValue = getValueFromCache(resource.getUID(), context.getUID());
    HashSet granteeUIDs = new HashSet();

    Iterator iterator = grantees.iterator();
    while(iterator.hasNext()) {
      Principal grantee = (Principal)iterator.next();
      granteeUIDs.add(grantee.getUID());
    }

    PermissionList allPermissions = new PermissionList();
    // The cast is needed to reach keySet(), which exists only on IxrotiaTransactionValue.
    iterator = ((IxrotiaTransactionValue)cacheValue).keySet();
    while(iterator.hasNext()) {
      String fullyQualifiedName = (String)iterator.next();
      Object principalUIDs = cacheValue.get(fullyQualifiedName);
      // A key counts when any grantee appears in its UID set. The permission is rebuilt from the
      // ID part of the fully qualified name and from the resource's authorization space for that
      // name's space type.
      if((principalUIDs != null) && doesIntersect((Set)principalUIDs, granteeUIDs)) {
        try {
          allPermissions.add(new BasicPermission(BasicPermission.getPermissionID(fullyQualifiedName), getAuthorizationSpace(resource, fullyQualifiedName)));
        } catch (AuthorizationSpaceException aspex) {
            // One failed space lookup aborts the whole listing instead of skipping that
            // permission.
            throw new AuthorizationTransactionException(aspex);
        }
      }
    }

    return allPermissions;
  }

  public PrincipalSet listPermittedPrincipals(Permissionable resource, PermissionCollection permissions, AuthorizationContext context) throws AuthorizationTransactionException {
    // An empty permission collection is allowed here and yields an empty set.
    if ((resource == null) || (permissions == null) || (context == null)){
      throw new IllegalArgumentException("no null arguments allowed in listPermittedPrincipalIDs(Permissionable,PermissionCollection,AuthorizationContext");
    }

    // UIDs come from listPermittedPrincipalIDs, so a principal holding any one of the permissions
    // is included.
    final Set UIDs = listPermittedPrincipalIDs(resource, permissions, context);
    final PrincipalSet allPrincipals = new PrincipalSet();
    Iterator iterator = UIDs.iterator();

    while (iterator.hasNext()) {
      final String principalUID = (String)iterator.next();

      try {
          // A UID the registry cannot resolve is logged and skipped, so the result can be smaller
          // than the UID set.
          allPrincipals.add((Principal)UIDRegistry.getInstance().getObjectFromUID(principalUID));
      } catch (UIDException uidex) {
        LOG.warning(new StringBuffer().append("[Authorization] com.ixrotia.authorization.authorities.ixrotia.IxrotiaTransactionManager.listPermittedPrincipals(Permissionable,PermissionCollection,AuthorizationContext): failed to return permitted principal list. cannot retrieve object for UID: ").append(principalUID).append(" skip this principal and continue...").toString());
      }
    }

    return allPrincipals;
  }

  public Set listPermittedPrincipalIDs(Permissionable resource, PermissionCollection permissions, AuthorizationContext context) throws AuthorizationTransactionException {
    if ((resource == null) || (permissions == null) || (context == null)){
      throw new IllegalArgumentException("no null arguments allowed in listPermittedPrincipals(Permissionable,PermissionCollection,AuthorizationContext");
    }

    // Unlike isAuthorized, a UID qualifies by holding any one permission rather than all of them.
    TransactionValue cacheValue = getValueFromCache(resource.getUID(), context.getUID());
    PrincipalSet allPrincipals = new PrincipalSet();
    HashSet UIDs = new HashSet();

    Iterator iterator = permissions.iterator();
    while(iterator.hasNext()) {
      Permission permission = (Permission)iterator.next();
      // The result is a union across permissions. For example, P1 mapping to {u1,u2} and P2
      // mapping to {u2,u3} gives {u1,u2,u3}. Permissions with no entry add nothing.
      Object principalUIDs = cacheValue.get(permission.getFullyQualifiedID());
      if(principalUIDs != null) {
        Iterator ii = ((Set)principalUIDs).iterator();
        while(ii.hasNext()) {
            UIDs.add(ii.next());
        }
      }
    }

    return UIDs;
  }

  public PrincipalSet listPermittedPrincipals(Permissionable resource, AuthorizationContext context) throws AuthorizationTransactionException {
    if ((resource == null) || (context == null)){
      throw new IllegalArgumentException("no null arguments allowed in listPermittedPrincipals(Permissionable,AuthorizationContext)");
    }

    // Casting to the concrete value type gives access to values(), which covers every permission
    // in the entry.
    IxrotiaTransactionValue cacheValue = (IxrotiaTransactionValue)getValueFromCache(resource.getUID(), context.getUID());
    PrincipalSet allPrincipals = new PrincipalSet();
    HashSet UIDs = new HashSet();

    Iterator allPrincipalsIterator = cacheValue.values().iterator();
    while(allPrincipalsIterator.hasNext()) {
        // The cast to HashSet holds because IxrotiaTransactionValue.put stores only HashSet
        // values.
        UIDs.addAll((HashSet)allPrincipalsIterator.next());
    }

    Iterator iterator = UIDs.iterator();
    while(iterator.hasNext()) {
      String principalUID = (String)iterator.next();
      try {
        allPrincipals.add((Principal)UIDRegistry.getInstance().getObjectFromUID(principalUID));
      } catch (UIDException uidex) {
          LOG.warning(new StringBuffer().append("[Authorization] com.ixrotia.authorization.authorities.ixrotia.IxrotiaTransactionManager.listPermittedPrincipals(Permissionable,AuthorizationContext): failed to return permitted principal list. cannot retrieve object for UID: ").append(principalUID).append(" skip this principal and continue...").toString());
      }
    }

    return allPrincipals;
  }

  public PermissionableSet listPermittedResources(PrincipalSet grantees, PermissionCollection permissions, AuthorizationContext context) throws AuthorizationTransactionException {
      // Entries are keyed by resource and context, so they cannot answer which resources a
      // principal may use.
      throw new AuthorizationTransactionException(new NotImplementedException("this transactional cache implementation cannot index this query. do not ever call this method."));
  }

  public Set listPermittedResourceIDs(PrincipalSet grantees, PermissionCollection permissions, AuthorizationContext context) throws AuthorizationTransactionException {
      throw new AuthorizationTransactionException(new NotImplementedException("this transactional cache implementation cannot index this query. do not ever call this method."));
  }

  /**
   * A CacheException during invalidation is logged, and the caller goes on with its other keys.
   */
  public void invalidateKey(TransactionKey key){
    try {
      cache.invalidate(key);
    } catch (CacheException cex) {
        LOG.error("[Authorization] com.ixrotia.authorization.authorities.ixrotia.IxrotiaTransactionManager.invalidateKey(TransactionKey): cannot invalidate the cached entry; it is served until it expires", cex);
    }
  }

  /**
   * The properties map is ignored; loading depends only on the key.
   */
  public Object load(Object key, Map properties) throws CacheException {
    return load(key);
  }

  /**
   * Accepts only IxrotiaTransactionKey. When the data manager fails, the error is logged and
   * null is returned.
   */
  public Object load(Object multiKey){
    if(multiKey == null){
        throw new IllegalArgumentException("CacheDataSource.load(Object) called with a null parameter");
    }

    IxrotiaTransactionKey key = null;

    try {
      // A wrong key type is reported as IllegalArgumentException rather than ClassCastException.
      key = (IxrotiaTransactionKey)multiKey;
    } catch (ClassCastException ccex) {
        throw new IllegalArgumentException("method can only accept argument of type IxrotiaTransactionKey");
    }

    final String resource = key.getResourceUID();
    // Both key parts are checked before the data manager is consulted.
    assertion(resource != null, "an invalid resource obtained from the cache key. cannot proceed to the database.");

    final String context = key.getContextUID();
    assertion(context != null, "an invalid context obtained from the cache key. cannot proceed to the database.");

    try {
      // Assumes the global authorization manager and its data manager are the Ixrotia
      // implementations; any other types cause a ClassCastException.
      final IxrotiaDataManager epiDataManager = (IxrotiaDataManager)((IxrotiaAuthorizationManager)AuthorizationManager.getAuthorizationManager()).getDataManager();
      return epiDataManager.generateTransactionValue(resource, context);
    } catch (AuthorizationDataException adex) {
        adex.log(getClass(), "load(Object)");
        // A data failure becomes a null value for this key.
        return null;
    }
  }

  private static boolean assertion(boolean condition, String failmessage) {
    return IxrotiaAuthorizationManager.assertion(condition, failmessage);
  }

  /**
   * Returns null when the cache yields nothing for the key. A cache failure is rethrown unchecked.
   */
  private TransactionValue getValueFromCache(String resourceUID, String contextUID) {
    if((resourceUID == null) || (contextUID == null)){
      throw new IllegalArgumentException("no null parameters allowed in getValueFromCache(String,String)");
    }

    IxrotiaTransactionValue result = null;
    Object cacheValue = null;

    try {
      // A new key is built for every lookup, so entries are found by key equality, not by
      // identity.
      cacheValue = cache.get(new IxrotiaTransactionKey(resourceUID, contextUID));
    } catch (CacheException cex) {
        // Rethrown unchecked, so query methods need not declare CacheException.
        throw new IllegalStateException(cex);
    }

    if(cacheValue != null) {
      result = (IxrotiaTransactionValue)cacheValue;
    }

    return result;
  }

  /**
   * A null or empty set on either side returns false.
   */
  private boolean doesIntersect(Set set1, Set set2) {
    if((set1 == null) || (set2 == null) || set1.isEmpty() || set2.isEmpty()) {
      return false;
    }

    // The sets are swapped so iteration runs over the smaller one and lookups go to the larger
    // one. With sizes 2 and 10, only 2 contains calls are made at most.
    if(set1.size() < set2.size()) {
        Set temp = set2;
        set2 = set1;
        set1 = temp;
    }

    Iterator iterator = set2.iterator();

    while(iterator.hasNext()) {
        if(set1.contains(iterator.next())) {
            return true;
        }
    }

    return false;
  }

  private AuthorizationSpace getAuthorizationSpace(Permissionable resource, String fullyQualifiedID) throws AuthorizationSpaceException{
    if((resource == null) || (fullyQualifiedID == null)) {
        throw new IllegalArgumentException("no null parameters allowed in getAuthorizationSpace(Permissionable,String)");
    }

    // The space type is derived from the fully qualified permission ID.
    return resource.getAuthorizationSpace(Permission.getSpaceType(fullyQualifiedID));
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
        // Converted to an unchecked error so it can be called from the static initializer of LOG.
        throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * An inner class, so each instance belongs to an enclosing manager. Each key maps to a HashSet
   * that grows with every put. For example, put("p","u1") then put("p","u2") leaves "p" mapped to
   * {u1,u2}.
   */
  public class IxrotiaTransactionValue implements TransactionValue {
    private Map dataMap = null;

    public IxrotiaTransactionValue() {
      dataMap = new HashMap();
    }

    public void put(Object key, Object value) {
      if((key == null) || (value == null)) {
        throw new IllegalArgumentException("key or value are null in IxrotiaTransactionValue.put(Object,Object)");
      }

      if(dataMap.containsKey(key)) {
        HashSet oldSet = (HashSet)dataMap.get(key);
        oldSet.add(value);
        // Map.put returns the previous mapping, which is the same set object, so the equality
        // check holds.
        assertion(dataMap.put(key, oldSet).equals(oldSet), "older value of the oldSet must equal the one got previously to this call.");
      } else {
        HashSet newSet = new HashSet();
        newSet.add(value);
        dataMap.put(key, newSet);
      }
    }

    public Object get(Object key) {
      // A null key returns null without reaching the map.
      if(key == null) {
          return null;
      } else {
        return dataMap.get(key);
      }
    }

    /**
     * Returns an iterator despite its name. It is private, but the enclosing manager still uses it
     * because the class is nested.
     */
    private Iterator keySet() {
      return dataMap.keySet().iterator();
    }

    private Collection values() {
      return dataMap.values();
    }

    /**
     * Each key and its set are paired with a running index. A single key "p" mapped to {u1} gives
     * "K0-pV0-[u1]".
     */
    public String toString() {
      StringBuffer buf = new StringBuffer();
      int i = 0;
      Iterator iterator = keySet();

      while(iterator.hasNext()) {
        String key = (String)iterator.next();
        buf.append("K").append(i).append("-").append(key);
        buf.append("V").append(i).append("-").append(get(key));
        i++;
      }

      return buf.toString();
    }
  }
}
