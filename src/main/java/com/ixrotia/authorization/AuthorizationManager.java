package com.ixrotia.authorization;

import com.ixrotia.authorization.spi.AuthorizationDataException;
import com.ixrotia.authorization.spi.AuthorizationTransactionException;
import com.ixrotia.authorization.spi.DataManager;
import com.ixrotia.authorization.spi.TransactionManager;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.services.GenericService;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.sql.schema.conversions.ConversionManager;
import com.ixrotia.topic.TopicManager;
import com.ixrotia.topic.TopicMessage;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanTypeRegistry;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
    * This class is the base class for the authorization service</br>
    * The authorization service controls who (principals, assertables) can do what (Permission) on which resource (Permissionable) in what context (AuthorizationContext)<br/>
    * needs to be tied into the service manager
    *
    * grant, revoke and isAuthorized form the core (and normal) use of the authorization system
    *
    * listXXX support UI and other capabilities within the system
    *
    * remove is used when deleting resources, principals or either
    *
    * getAuthorizationSpace(ID) and defineAuthorizationSpace support manipulation of authorization spaces, and the permissions defined within</br>
     *
 */

public abstract class AuthorizationManager extends GenericService {
   private DataManager dataManager=null;
   private TransactionManager transactionManager = null;
   private static AuthorizationManager instance = null;
   private static final Object serviceCreationMutex = new Object();
   /**
    * Swapping is off by default while the schema conversion reports an upgrade start, and on
    * otherwise. The default is fixed once, when the instance is built, and
    * resetPortalBeanPortletSwapMode returns to it.
    */
   private boolean defaultPortalBeanPortletSwapMode = (!ConversionManager.isStartingDuringUpgrade());
   private boolean portalBeanPortletSwapMode = defaultPortalBeanPortletSwapMode;
   public static final String AUTHORIZATION_SERVICE_TYPE = "authorization";
   
   /**
    * This runs before any subclass field initializer, so getDataManager, cacheOn and
    * getTransactionManager must not depend on instance fields of the subclass.
    */
   protected AuthorizationManager() throws AuthorizationException {
      dataManager = getDataManager();
      if (dataManager==null) throw new AuthorizationException("cannot instantiate the authorization service without a database manager");
      // transactionManager is only set when cacheOn is true here. Every later method calls cacheOn
      // again before using it, so cacheOn must keep giving the same answer for the life of the
      // object, or those calls reach a null transactionManager.
      if (cacheOn()) {
         transactionManager = getTransactionManager();
         if (transactionManager == null) throw new AuthorizationException("cannot enable cache. cannot instantiate the authorizationmanager.");
      }
   }
   
   /**
    * grant allows one to grant a permission in a context to an assertable on a permission
    * @param subject Permissionable resource to be granted permission on
    * @param actor assertable performing the action
    * @param perm the permission granted
    * @param context the authorization context
    * @throws AuthorizationException
    */
   public void grant (Permissionable subject, Principal actor, Permission perm, AuthorizationContext context) throws AuthorizationException {
      if (subject==null || actor==null || perm==null || context==null) 
         throw new IllegalArgumentException("no null arguments allowed in grant(Permissionable,Principal,Permission,AuthorizationContext).");
      // A single permission is wrapped in a PermissionList, so swapping, cache invalidation and
      // the event all happen in the collection overload.
      grant(subject, actor, new PermissionList(perm), context);
   }
   
   /**
    * grant allows one to grant a permission in a context to an assertable on a permission
    * @param subject Permissionable resource to be granted permission on
    * @param actor assertable performing the action
    * @param perm the permission granted
    * @param context the authorization context
    * @throws AuthorizationException
    */
   public void grant (Permissionable subject, Principal actor, PermissionCollection perm, AuthorizationContext context) throws AuthorizationException {
      // An empty collection is rejected as well as nulls, so the data manager never sees an empty
      // grant.
      if (subject==null || actor==null || perm==null || context==null || perm.isEmpty()) 
         throw new IllegalArgumentException("no null or empty arguments allowed in grant(Permissionable,Principal,PermissionCollection,AuthorizationContext).");
      // The swapped subject is what gets stored, and its UID is what the change event carries, so
      // listeners see the portlet UID rather than the portal bean UID in swap mode.
      Permissionable subjectToGrant = swapPermissionableIfRequired(subject);
      // Store first, then invalidate the cache keys the store reports, then notify listeners.
      // Reversing these steps could let a reader cache or act on the old rules.
      Set changedKeys = dataManager.grant(subjectToGrant,actor,perm,context);
      if (cacheOn()) {
         // changedKeys is iterated with no null check, so dataManager.grant must return a set,
         // empty when nothing changed.
         Iterator ite = changedKeys.iterator(); while (ite.hasNext()) {transactionManager.invalidateKey((TransactionManager.TransactionKey)ite.next());}
      } 
      // An event is published only when the store reports changed keys, so a grant that is already
      // in place stays silent.
      if (!changedKeys.isEmpty())
         fireAuthorizationChangeEvent(subjectToGrant);
   }
   
   /**
    * revoke allows one to revoke a permission in a context from an assertable on a permission
    * @param subject Permissionable resource to be revoked permission on
    * @param actor assertable performing the action
    * @param perm the permission revoked
    * @param context authorization context ref
    * @throws AuthorizationException
    */
   public void revoke (Permissionable subject, Principal actor, Permission perm, AuthorizationContext context) throws AuthorizationException {
      if (subject==null || actor==null || perm==null || context==null) 
         throw new IllegalArgumentException("no null arguments allowed in revoke(Permissionable,Principal,Permission,AuthorizationContext).");
      // Delegates to the collection overload, which does the swap, the invalidation and the event.
      revoke(subject, actor, new PermissionList(perm), context);
   }

   /**
    * revoke allows one to revoke the permissions in a context from an assertable on a permission
    * @param subject Permissionable resource to be revoked permission on
    * @param actor assertable performing the action
    * @param perm the permission revoked
    * @param context authorization context ref
    * @throws AuthorizationException
    */
   public void revoke (Permissionable subject, Principal actor, PermissionCollection perm, AuthorizationContext context) throws AuthorizationException {
      // An empty collection is rejected, even though the message mentions only nulls.
      if (subject==null || actor==null || perm==null || context==null || perm.size()==0) 
         throw new IllegalArgumentException("no null arguments allowed in revoke(Permissionable,Principal,Permission,AuthorizationContext)");
      Permissionable subjectToRevoke = swapPermissionableIfRequired(subject);   
      // changedKeys must be a non-null set here too. An empty set means nothing was revoked and no
      // event is published.
      Set changedKeys = dataManager.revoke(subjectToRevoke, actor, perm, context);
      if (cacheOn()) {
         Iterator ite = changedKeys.iterator(); while (ite.hasNext()) {transactionManager.invalidateKey((TransactionManager.TransactionKey)ite.next());}
      }
      if (!changedKeys.isEmpty())
         fireAuthorizationChangeEvent(subjectToRevoke);
   }
   
   /**
    * revoke allows one to remove all permissions, principals and context settings which were applied to the permissionable.<br/>
    * does not remove the permissionable object itself.
    * @param subject Permissionable resource to be removed
    * @param context authorization context ref
    * @throws AuthorizationException
    */
   public void revoke (Permissionable subject, AuthorizationContext context) throws AuthorizationException {
      if (subject==null || context==null) 
         throw new IllegalArgumentException("no null arguments allowed in revoke(Permissionable,AuthorizationContext)");
      Permissionable subjectToRevoke = swapPermissionableIfRequired(subject);
      // Clears every rule on the subject in this context, without deleting the subject itself. The
      // cache keys and the event follow the same order as grant.
      Set changedKeys = dataManager.revoke(subjectToRevoke, context);
      if (cacheOn()) {
         Iterator ite = changedKeys.iterator(); while (ite.hasNext()) {transactionManager.invalidateKey((TransactionManager.TransactionKey)ite.next());}
      }
      if (!changedKeys.isEmpty())
         fireAuthorizationChangeEvent(subjectToRevoke);
   }
   
   /**
    * the core authorization API, to answer the question : can this actor do this on this resource in this context?
    * @param subject Permissionable resource to be checked
    * @param actor assertable performing the action
    * @param perm the permission checked
    * @param context authorization context ref
    * @throws AuthorizationException
    * @return boolean, true if actor can do the permission on the resource in the context.
    */
   public boolean isAuthorized (Permissionable subject, Principal actor, Permission perm, AuthorizationContext context) throws AuthorizationException {
      if (subject==null || actor==null || perm==null || context==null) 
         throw new IllegalArgumentException("no null arguments allowed in isAuthorized(Permissionable,Principal,Permission,AuthorizationContext).");
      // Each single-value overload wraps its arguments and funnels into the PermissionableSet
      // overload, where swapping and the choice between cache and store are made.
      PermissionList permColl = new PermissionList(perm);
      PrincipalSet principalColl = new PrincipalSet();
      principalColl.add(actor);
      return isAuthorized(subject,principalColl,permColl,context);
   }
   
   /**
    * the core authorization API, to answer the question : can this actor do this on this resource in this context?
    * @param subject Permissionable resource to be checked
    * @param actor assertable performing the action
    * @param perm the permission checked
    * @param context the authorization context
    * @throws AuthorizationException
    * @return boolean, true if actor can do the permission on the resource in the context.
    */
   public boolean isAuthorized (Permissionable subject, Principal actor, PermissionCollection perm, AuthorizationContext context) throws AuthorizationException {
      if (subject==null || actor==null || perm==null || context==null || perm.size()==0) 
         throw new IllegalArgumentException("no null or empty arguments allowed in isAuthorized(Permissionable,Principal,PermissionCollection,AuthorizationContext).");
      PrincipalSet principalColl = new PrincipalSet();
      principalColl.add(actor);
      return isAuthorized(subject,principalColl,perm,context);
   }

   /**
     * the core authorization API, to answer the question : can this actor do this on this resource in this context?
    * @param subject Permissionable resource to be checked
    * @param actors PrincipalSet performing the action
    * @param perm the permission checked
    * @param context authorization context ref
     * @throws AuthorizationException
     * @return boolean, true if actor can do the permission on the resource in the context.
     */
   public boolean isAuthorized (Permissionable subject, PrincipalSet actors, Permission perm, AuthorizationContext context) throws AuthorizationException {
      if (subject==null || actors==null || perm==null || context==null || actors.size()==0) 
         throw new IllegalArgumentException("no null or empty arguments allowed in isAuthorized(Permissionable,PrincipalSet,Permission,AuthorizationContext).");
      PermissionList permlist = new PermissionList(perm);
      return isAuthorized(subject, actors, permlist, context);
   }

   /**
    * the core authorization API, to answer the question : can this actor do this on this resource in this context?
    * @param subject Permissionable resource to be checked
    * @param actors PrincipalSet performing the action
    * @param perm the permission checked
    * @param context authorization context ref
    * @throws AuthorizationException
    * @return boolean, true if actor can do the permission on the resource in the context.
    */
   public boolean isAuthorized (Permissionable subject, PrincipalSet actors, PermissionCollection perm, AuthorizationContext context) throws AuthorizationException {
      if (subject==null || actors==null || perm==null || context==null || actors.size()==0 ||  perm.size()==0) 
         throw new IllegalArgumentException("no null or empty arguments allowed in isAuthorized(Permissionable,PrincipalSet,PermissionCollection,AuthorizationContext).");
      // A one-element set, so this check follows the same swap and cache rules as a multi-subject
      // check.
      PermissionableSet subjects = new PermissionableSet(subject);
      return isAuthorized(subjects,actors,perm,context);
   }

   /**
    * the core authorization API, to answer the question : can this actor do this on this resource in this context?
    * @param subjects PermissionableSet  resources to be checked
    * @param actors PrincipalSet performing the action
    * @param perm the permission checked
    * @param context the authorization context
    * @throws AuthorizationException
    * @return boolean, true if actors can do the permission on the resource set in the context.
    */
   public boolean isAuthorized (PermissionableSet subjects, PrincipalSet actors, PermissionCollection perm, AuthorizationContext context) throws AuthorizationException {
      // Every argument must be non-null and every collection non-empty; a check with nothing to
      // check is refused rather than answered.
      if (subjects==null || actors == null || perm==null || context==null || subjects.size()==0 || actors.size()==0 || perm.size()==0) 
         throw new IllegalArgumentException("no null or empty arguments allowed in isAuthorized(PermissionableSet,PrincipalSet,PermissionCollection,AuthorizationContext).");
      PermissionableSet swappedSubjects = new PermissionableSet();
      // Copying and swapping happen only when at least one member is a Modules or ModuleTypes
      // permissionable. Otherwise the caller's set is used as is.
      if (subjects.containsPermissionableOfType("Modules") || subjects.containsPermissionableOfType("ModuleTypes")) {
         Iterator subjectIterator = subjects.iterator();
         while (subjectIterator.hasNext()) {
            Permissionable subjectToCheck = (Permissionable) subjectIterator.next();
            Permissionable swappedSubject = swapPermissionableIfRequired(subjectToCheck);
            swappedSubjects.add(swappedSubject);
         } 
      } else
         swappedSubjects = subjects;
      
      //only sets made up entirely of end-user permissionables go through the cache
      boolean cacheAccess = cacheOn() && swappedSubjects.containsAllEndUserPermissionables();
      // The cache answers only when every subject is an end-user permissionable. Mixed or other
      // sets always go to the data manager, even with caching on.
      if (cacheAccess) {
         return transactionManager.isAuthorized(swappedSubjects,actors,perm,context);
      } else {
         return dataManager.isAuthorized(swappedSubjects,actors,perm,context);
      }
   }      
   
   /**
    * provide a perspective of all resources which actor can do permission in context
    * @param actors the principals desired
    * @param perm the permission desired
    * @param context the context desired
    * @throws AuthorizationException
    * @return the permissionable set list
    */

   public PermissionableSet listPermittedResources (PrincipalSet actors, PermissionCollection perm, AuthorizationContext context) throws AuthorizationException {
      if (actors==null || perm==null || context==null || actors.size()==0 || perm.size()==0) 
         throw new IllegalArgumentException("no null or empty arguments allowed in listPermittedResources(PrincipalSet,PermissionCollection,AuthorizationContext).");
      // There is no subject argument, so no swap applies, and the answer always comes from the
      // data manager, never the cache.
      return dataManager.listPermittedResources(actors,perm,context);
   }
   
   public java.util.Set  listPermittedResourceIDs (PrincipalSet actors, PermissionCollection perm, AuthorizationContext context) throws AuthorizationException {
	    if (actors==null || perm==null || context==null || actors.size()==0 || perm.size()==0) 
	         throw new IllegalArgumentException("no null or empty arguments allowed in listPermittedResources(PrincipalSet,PermissionCollection,AuthorizationContext).");
	      return dataManager.listPermittedResourceIDs(actors,perm,context);
	   }

   /**
    * Provide a permissionable view of all resources which actor can do anything.<br/>
    * Although this can be accomplished by looping over the list of permissions and using the main listPermittedResources function,<br/>
    * this method is more convenient.
    * @param actors
    * @param context
    * @return the permissionable set list
    * @throws AuthorizationException
    */
   PermissionableSet listPermittedResources (PrincipalSet actors, AuthorizationContext context) throws AuthorizationException {
      // Package-private. Unlike the public overload, it accepts an empty principal set.
      if (actors==null || context==null) 
         throw new IllegalArgumentException("no null parameters allowed in listPermittedResources(PrincipalSet,AuthorizationContext)");
      return dataManager.listPermittedResources(actors,context);
   }

   /**
    * used to provide perspectives of actor permissions for objects referred to by their uid:type
    * @param subject Permissionable resource
    * @param perm the permission checked
    * @param context the authorization context
    * @throws AuthorizationException
    * @return actors which can do perm on subject. 
    */
   public PrincipalSet listPermittedPrincipals (Permissionable subject, PermissionCollection perm, AuthorizationContext context) throws AuthorizationException {
      if (subject==null || perm==null || context==null || perm.size()==0) 
         throw new IllegalArgumentException("no null or empty arguments allowed in listPermittedPrincipals(Permissionable,PermissionCollection,AuthorizationContext).");
      Permissionable subjectToCheck = swapPermissionableIfRequired(subject);
      // With caching on, principal lists come from the transaction manager for any subject type;
      // there is no end-user filter as in isAuthorized.
      if (cacheOn())
        return transactionManager.listPermittedPrincipals(subjectToCheck, perm, context);
      else
        return dataManager.listPermittedPrincipals(subjectToCheck, perm, context);
   }
   
   public java.util.Set listPermittedPrincipalIDs(Permissionable subject, PermissionCollection perm, AuthorizationContext context) throws AuthorizationException {
	      if (subject==null || perm==null || context==null || perm.size()==0) 
	         throw new IllegalArgumentException("no null or empty arguments allowed in listPermittedPrincipals(Permissionable,PermissionCollection,AuthorizationContext).");
	     Permissionable subjectToCheck = swapPermissionableIfRequired(subject);
		   // Same rules as listPermittedPrincipals, returning IDs instead of principals.
		   if (cacheOn()) {
			  return transactionManager.listPermittedPrincipalIDs(subjectToCheck, perm, context);
		   }else{
			  return dataManager.listPermittedPrincipalIDs(subjectToCheck, perm, context);
		   }
		}

   /**
    * Provide a perspective of all principals which can do anything on the specified subject in the context.<br/>
    * Although this can be accomplished by looping over the list of permissions and using the main listPermittedPrincipals function,<br/>
    * this method is more convenient.
    * @param subject
    * @param context
    * @return actors which can do permission on the resource.
    * @throws AuthorizationException
    */
   PrincipalSet listPermittedPrincipals (Permissionable subject, AuthorizationContext context) throws AuthorizationException {
      // Package-private. There is no permission argument, so it lists principals holding any
      // permission on the subject.
      if (subject==null || context==null) 
         throw new IllegalArgumentException("no null parameters allowed in listPermittedPrincipals(Permissionable,AuthorizationContext)");
      Permissionable subjectToCheck = swapPermissionableIfRequired(subject);   
      if (cacheOn()) {
         return transactionManager.listPermittedPrincipals(subjectToCheck, context);
      } else { 
        return dataManager.listPermittedPrincipals(subjectToCheck, context);
      }
   }
   
   /**
    * list all the permissions actors can do on subject in the specified context
    * @param subject
    * @param actors
    * @param context
    * @return the PermissionList actors have on subject in context
    * @throws AuthorizationException
    */
   public PermissionList listPermissions (Permissionable subject, PrincipalSet actors, AuthorizationContext context) throws AuthorizationException {
       // Only the principal set is checked for emptiness, since there is no permission argument.
       if (subject==null || actors==null || context==null || actors.size()==0) 
          throw new IllegalArgumentException("no null or empty arguments allowed in listPermissions(Permissionable,PrincipalSet,AuthorizationContext).");
        Permissionable subjectToCheck = swapPermissionableIfRequired(subject);
       if (cacheOn()) {
         return transactionManager.listPermissions(subjectToCheck,actors,context);
       } else {
         return dataManager.listPermissions(subjectToCheck,actors,context);
       }
   }

   /**
    * list all the permissions on everything in a certain context
    * @param context AuthorizationContext (with ID/type, used to search on)
    * @return a collection of the permissions in the context
    * @throws AuthorizationException
    */
   public Collection listPermissionsInContext(AuthorizationContext context) throws AuthorizationException {
       // Only null is rejected; the context is passed through without swapping.
       if (context==null) 
          throw new IllegalArgumentException("no null or empty arguments allowed in listPermissionsInContext(AuthorizationContext).");
       return dataManager.listPermissionsInContext(context);
   } 

   /**
    * returns the contexts in which permission aPermission applies to aPermissionable
    * @param aPermissionable
    * @param aPermission
    * @return an AuthorizationContextSet
    * @throws AuthorizationException
    */
   public AuthorizationContextSet listAuthorizationContexts(Permissionable aPermissionable,Permission aPermission) throws AuthorizationException {
     if (aPermissionable==null || aPermission==null) 
        throw new IllegalArgumentException("no null or empty arguments allowed in listAuthorizationContexts(Permissionable,Permission).");
     // dataManager takes the UID string here, so only the UID is mapped and no permissionable
     // object is looked up.
     String permissionableUIDToCheck = swapPermissionableUIDIfRequired(aPermissionable);
     return dataManager.listAuthorizationContexts(permissionableUIDToCheck,aPermission);
   }
   
   public java.util.Set listAuthorizationContextIDs(Permissionable aPermissionable,Permission aPermission) throws AuthorizationException {
	     if (aPermissionable==null || aPermission==null) 
	        throw new IllegalArgumentException("no null or empty arguments allowed in listAuthorizationContexts(Permissionable,Permission).");
	     // The ID variant passes the whole swapped permissionable, unlike
	     // listAuthorizationContexts.
	     Permissionable permissionableToCheck = swapPermissionableIfRequired(aPermissionable);
	     return dataManager.listAuthorizationContextIDs(permissionableToCheck,aPermission);
	 }


   /**
    * used to clean up when deleting resources from the ruleset
    * @param subject
    * @throws AuthorizationException
    */
   public void remove (Permissionable subject) throws AuthorizationException {
      if (subject==null) 
         throw new IllegalArgumentException("no null arguments allowed in remove(Permissionable).");
      Permissionable subjectToCheck = swapPermissionableIfRequired(subject);
      // Unlike grant and revoke, a null changedKeys is accepted here. Only the cache is
      // invalidated, and no change event is published.
      Set changedKeys = dataManager.remove(subjectToCheck);
      if (cacheOn() && changedKeys!=null) {
         Iterator ite = changedKeys.iterator(); while (ite.hasNext()) {transactionManager.invalidateKey((TransactionManager.TransactionKey)ite.next());}
      }
   }

   /**
    * used to clean up all access given to an actor; useful when deleting the actor
    * @param actor
    * @throws AuthorizationException
    */
   public void remove (Principal actor) throws AuthorizationException {
      if (actor==null) 
         throw new IllegalArgumentException("no null arguments allowed in remove(Principal).");
      // Principals are never swapped; only permissionables are mapped.
      Set changedKeys = dataManager.remove(actor);
      if (cacheOn() && changedKeys!=null) {
         Iterator ite = changedKeys.iterator(); while (ite.hasNext()) {transactionManager.invalidateKey((TransactionManager.TransactionKey)ite.next());}
      }
   }

   /**
    * this is used to remove a context id from the ruleset
    * @param context
    * @throws AuthorizationException
    */
   public void remove (AuthorizationContext context) throws AuthorizationException {
      if (context==null) 
         throw new IllegalArgumentException("no null arguments allowed in remove(AuthorizationContext).");
      Set changedKeys = dataManager.remove(context);
      if (cacheOn() && changedKeys!=null) {
         Iterator ite = changedKeys.iterator(); while (ite.hasNext()) {transactionManager.invalidateKey((TransactionManager.TransactionKey)ite.next());}
      }
   } 
   
   
   /**
    * gets the singleton instance of an Authorization service.<br/>
    * @return Authorization Services
    */

   public static AuthorizationManager getAuthorizationManager() {
      // The service manager lookup runs outside the lock, which covers only the assignment.
      if(instance==null)
      {
         ServiceManager sfactory = ServiceManager.getServiceManager(AuthorizationManager.AUTHORIZATION_SERVICE_TYPE);
         synchronized(serviceCreationMutex)
         {
             // With no service manager registered, this returns null and leaves instance null, so
             // a later call tries again.
             if (sfactory!=null) instance = (AuthorizationManager) sfactory.getServiceByID(sfactory.getDefaultServiceID());
             else return null;
             return instance;
         }
      } else {
         return instance;
      }
   }
   
   /**
    * define a new permission, which this system can apply to resources
    * @param shortName
    * @param longName
    * @return a new permission definition
    */
   public PermissionDefinition definePermissionDefinition(String shortName,String longName, boolean classModel){
      // Only shortName is required; longName may be null.
      if (shortName == null)
         throw new IllegalArgumentException("definitionID cannot be null in definePermissionDefinition(String,String,boolean)");
      return createPermissionDefinition(shortName,longName,classModel);
   }

   public AuthorizationSpace defineAuthorizationSpace(String prefix, PermissionDefinitionList perms) throws AuthorizationSpaceException {
      // Both the prefix and the permission definitions are required before the subclass creates
      // the space.
      if (prefix==null || perms == null)
         throw new IllegalArgumentException("no null parameters allowed in defineAuthorizationSpace(String,PermissionDefinitionList)");
      return createAuthorizationSpace(prefix, perms);
   }
   
   public AuthorizationSpace getAuthorizationSpace(String identifier) throws AuthorizationSpaceException {
      if (identifier==null)
         throw new IllegalArgumentException("no null parameters allowed in getAuthorizationSpace(String)");
      return retrieveAuthorizationSpace(identifier);
   }
   
   // ASSERTIONS FOR USE IN AUTHORIZATION
   protected static boolean assertion(boolean assert1, String message) {
      if (!assert1) {
         try 
         {
            // The class named is this one, so the lookup resolves, and the exception is only
            // logged, never thrown.
            new AuthorizationAssertionException(message).log(Class.forName("com.ixrotia.authorization.AuthorizationManager"),"assertion(boolean,String)");
         } catch (ClassNotFoundException cnfe){/*not doing anything with this failure exception here.*/}
         return false;
      } else {
         return true;
      }
   }

   protected abstract DataManager getDataManager() throws AuthorizationDataException;
   protected abstract TransactionManager getTransactionManager() throws AuthorizationTransactionException;
   protected abstract String getServiceID();
   /**
    * Called from the constructor and from every public operation; see the constructor for why its
    * answer must not change.
    */
   protected abstract boolean cacheOn();
   protected abstract AuthorizationSpace retrieveAuthorizationSpace(String prefix) throws AuthorizationSpaceException;
   protected abstract AuthorizationSpace createAuthorizationSpace(String prefix, PermissionDefinitionList perms) throws AuthorizationSpaceException;
   protected abstract PermissionDefinition createPermissionDefinition(String shortName,String longName,boolean classModel);
   
   public static final String AUTHORIZATION_CHANGED_EVENT = "epi.authorization.change";
   
   /**
    * Publishes on the AUTHORIZATION_CHANGED_EVENT topic with the subject UID under the property
    * "subjectUID".
    */
   private void fireAuthorizationChangeEvent(Permissionable permissionable)
      {
      if (permissionable==null)
         throw new IllegalArgumentException("no null arguments allowed in fireAuthorizationChangedEvent(Permissionable).");
      TopicMessage event = new TopicMessage(AUTHORIZATION_CHANGED_EVENT);
      event.setProperty("subjectUID", permissionable.getUID());
      TopicManager.getInstance().publish(event);
      }
   
   /**
    * Maps a Modules permissionable to its portlet and a ModuleTypes permissionable to its portlet
    * type, but only in swap mode. Any other type is returned unchanged. Rules are therefore read
    * and written under the swapped identity, and every entry point that takes a subject must pass
    * it through here first.
    */
   private Permissionable swapPermissionableIfRequired(Permissionable permissionable) throws AuthorizationException {
      Permissionable subjectToCheck = permissionable;
      // A permissionable of type Modules is cast to PortalBean, so any other class with that UID
      // type fails with ClassCastException.
      if ("Modules".equals(subjectToCheck.getUIDType()) && isPortalBeanPortletSwapMode()) {
         try {
            subjectToCheck = PortalBeanRegistry.getInstance().getPortletFromPortalBean((PortalBean)subjectToCheck);
         } catch (PortletException pe) { 
            throw new AuthorizationException(pe);
         }
      }
      // This test reads the type of the result of the first step, not of the original argument.
      if ("ModuleTypes".equals(subjectToCheck.getUIDType()) && isPortalBeanPortletSwapMode()) {
         try {
            subjectToCheck = PortalBeanTypeRegistry.getInstance().getPortletTypeFromPortalBeanType((PortalBeanDescriptor)subjectToCheck);
         } catch (PortletException pe) {
            throw new AuthorizationException(pe);
         }
      }
      return subjectToCheck;
   }

   /**
    * Same mapping as swapPermissionableIfRequired, but it works on UIDs and returns only the
    * string. Both tests read the type of the original argument.
    */
   private String swapPermissionableUIDIfRequired(Permissionable permissionable) throws AuthorizationException {
      String uidToCheck = permissionable.getUID();
      if ("Modules".equals(permissionable.getUIDType()) && isPortalBeanPortletSwapMode()) {
         try {
            uidToCheck = PortalBeanRegistry.getInstance().getPortletUIDFromPortalBeanUID(permissionable.getUID());
         } catch (PortletException pe){
            throw new AuthorizationException(pe);
         }
      }
      if ("ModuleTypes".equals(permissionable.getUIDType()) && isPortalBeanPortletSwapMode()) {
         try {
            uidToCheck = PortalBeanTypeRegistry.getInstance().getPortletTypeUIDFromPortalBeanTypeUID(permissionable.getUID());
         } catch (PortletException pe){
            throw new AuthorizationException(pe);
         }
      }
      return uidToCheck;
   }
   /**
    * Per instance, and it takes effect on the next call. Rules already stored under one identity
    * are not moved when the mode changes.
    */
   public void setPortalBeanPortletSwapMode(boolean portalBeanPortletSwapMode) {
      this.portalBeanPortletSwapMode = portalBeanPortletSwapMode;
   }
   
   public boolean isPortalBeanPortletSwapMode() {
      return this.portalBeanPortletSwapMode;
   }
   
   /**
    * Restores the mode computed at construction, not a fixed true.
    */
   public void resetPortalBeanPortletSwapMode() {
      this.portalBeanPortletSwapMode = defaultPortalBeanPortletSwapMode;
   }
}
