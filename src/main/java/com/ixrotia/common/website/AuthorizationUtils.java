package com.ixrotia.common.website;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionCollection;
import com.ixrotia.authorization.PermissionList;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.PermissionableSet;
import com.ixrotia.authorization.Policy;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateUtils;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.PortletTypeManager;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.Console;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalRequest;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.linking.internal.PortalURIFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AuthorizationUtils {
    static Class authorizationUtilsClass;

    /**
     * The Class for the logger is looked up by name through classForName on first use and kept in the
     * static field for later use.
     */
    private static final LogWrapper LOG = new LogWrapper(authorizationUtilsClass == null ? (authorizationUtilsClass = classForName("com.ixrotia.common.website.AuthorizationUtils")) : authorizationUtilsClass,
            "com.ixrotia.common.website");
	
	private AuthorizationUtils() {}
		
	/**
	 * These short forms pass every flag false. The System Admin shortcut applies, both system
	 * groups are included and all direct and indirect parents are checked. The Entity forms cast
	 * to Principal, so the entity must implement it.
	 */
	public static boolean isAuthorized(Permissionable object, Principal sourcePrin, AuthorizationContext context, String permissionID) {
		return isAuthorized(object, sourcePrin, context, permissionID, false, false, false, false, false);
	}
	
	public static boolean isAuthorized(Permissionable object, Entity sourcePrin, AuthorizationContext context, String permissionID) {
		return isAuthorized(object, (Principal) sourcePrin, context, permissionID, false, false, false, false, false);
	}
	
	public static boolean isAuthorized(Permissionable object, Principal sourcePrin, AuthorizationContext context, String[] permissionIDs) {
		return isAuthorized(object, sourcePrin, context, permissionIDs, false, false, false, false, false);
	}
	
	public static boolean isAuthorized(Permissionable object, Entity sourcePrin, AuthorizationContext context, String[] permissionIDs) {
		return isAuthorized(object, (Principal) sourcePrin, context, permissionIDs, false, false, false, false, false);
	}
	
	public static boolean isAuthorized(Permissionable object, Principal sourcePrin, AuthorizationContext context, PermissionCollection permCol) {
		return isAuthorized(object, sourcePrin, context, permCol, false, false, false, false, false);
	}
	
	public static boolean isAuthorized(Permissionable object, Entity sourcePrin, AuthorizationContext context, PermissionCollection permCol) {
		return isAuthorized(object, (Principal) sourcePrin, context, permCol, false, false, false, false, false);
	}
	
	public static boolean isAuthorized(Permissionable object, Principal sourcePrin, AuthorizationContext context, String permissionID, boolean bypassSiteAdminAttributeCheck, boolean excludeRegisteredUser, boolean excludeEveryone, boolean directParentsOnly, boolean checkSourcePrinOnly) {
		return isAuthorized(object, sourcePrin, context, new String[] { permissionID }, bypassSiteAdminAttributeCheck, excludeRegisteredUser, excludeEveryone, directParentsOnly, checkSourcePrinOnly);
	}
	
	/**
	 * IDs that do not resolve drop out of the collection. If none resolve, the check returns
	 * false.
	 */
	public static boolean isAuthorized(Permissionable object, Principal sourcePrin, AuthorizationContext context, String[] permissionIDs, boolean bypassSiteAdminAttributeCheck, boolean excludeRegisteredUser, boolean excludeEveryone, boolean directParentsOnly, boolean checkSourcePrinOnly) {
		PermissionCollection permCol = getPermissionList(object, permissionIDs);
		return isAuthorized(object, sourcePrin, context, permCol, bypassSiteAdminAttributeCheck, excludeRegisteredUser, excludeEveryone, directParentsOnly, checkSourcePrinOnly);
	}
	
	/**
	 * Decision order: system-object edit refusal, then System Admin shortcut (unless bypassed),
	 * then a check over the principal set built from the flags.
	 */
	public static boolean isAuthorized(Permissionable object, Principal sourcePrin, AuthorizationContext context, PermissionCollection permCol, boolean bypassCheckForSystemAdmin, boolean excludeRegisteredUser, boolean excludeEveryone, boolean directParentsOnly, boolean checkSourcePrinOnly) {		
		boolean result = false;
		
		// A system object never grants can_edit_delete, not even to a System Admin user.
		boolean isSystemObject = UIDRegistry.getInstance().isSystem(object);
		String editPermissionID = "";
		if (isSystemObject) {
			AuthorizationSpace space = ObjectUtils.getAuthorizationSpaceForUIDType(object.getUIDType());
			try {
				editPermissionID = space.getPermissionByID("can_edit_delete").getFullyQualifiedID();
			} catch (AuthorizationSpaceException ase) {
				LOG.error("AuthorizationUtils.isAuthorized: Unable to get CAN_EDIT_DELETE permission for space:" + 
						space.getType(), ase);
			}
		}
		
		// Determine if we can without questioning.
		boolean authorizeWithoutQuestion = false;
		// The system-object test must stay ahead of the System Admin branch. A request that
		// includes can_edit_delete on a system object is refused for every principal, System
		// Admins included, and result stays false.
		if (isSystemObject && permCol.contains(editPermissionID)) {
			authorizeWithoutQuestion = false;
		} else if (!bypassCheckForSystemAdmin && EntityUtils.isSystemAdminUser((Entity) sourcePrin)) {
			// check if we are a System Admin
			authorizeWithoutQuestion = true;
		} else {
			// The flags shape only the principal set. For example, checkSourcePrinOnly checks the
			// principal's own grants plus the system groups, not its parents.
			PrincipalSet allPrincs = getUserPrincipals(sourcePrin, excludeRegisteredUser, excludeEveryone, directParentsOnly, checkSourcePrinOnly);
			result = isAuthorized(object, allPrincs, context, permCol);
		}
	
		// Only the System Admin branch sets authorizeWithoutQuestion. Otherwise the answer comes
		// from the principal-set check, or stays false for the system-object refusal.
		return (authorizeWithoutQuestion ? true : result);
	}
	
	public static boolean isAuthorized(Permissionable object, PrincipalSet sourcePrinSet, AuthorizationContext context, String permID) {
		return isAuthorized(object, sourcePrinSet, context, new String[] { permID });
	}
	
	public static boolean isAuthorized(Permissionable object, PrincipalSet sourcePrinSet, AuthorizationContext context, String[] permissionIDs) {
		PermissionCollection perms = getPermissionList(object, permissionIDs);
		return isAuthorized(object, sourcePrinSet, context, perms);		
	}
		
	public static boolean isAuthorized(Permissionable object, PrincipalSet sourcePrinSet, AuthorizationContext context, PermissionCollection perms) {		
		// Useful to turn this on any time you can't figure out why you are or are not authorized
		boolean debug = LOG.willLogAtLevel(LogWrapper.DEBUG);
		StringBuffer dbgSb = null;
		if (debug) {
			dbgSb = new StringBuffer(256);
			dbgSb.append("AuthorizationUtils.isAuthorized: Checking permission(s) {");
			if (perms == null) {
				dbgSb.append("null");
			} else {
				for (Iterator it = perms.iterator(); it.hasNext(); ) {
					Permission p = (Permission) it.next();
					dbgSb.append(p.getFullyQualifiedID());
					if (it.hasNext())
						dbgSb.append(", ");
				}
			}
		
			dbgSb.append("} over ").append(ObjectUtils.getComponentName(object.getUIDType()))
			 .append(" {").append(object.getUIDType()).append(".").append(object.getUID())
			 .append("} for PrincipalSet {");
			
			if (sourcePrinSet == null) {
				dbgSb.append("null");
			} else {
				for (Iterator it = sourcePrinSet.iterator(); it.hasNext(); ) {
					Principal p = (Principal) it.next();
					dbgSb.append(ObjectUtils.getTitle(p));
					if (it.hasNext())
						dbgSb.append(", ");
				}
			}
			dbgSb.append("} ");
		}
		
		// Default to not allowed.
		boolean isAuthorized = false;
		
		// If we don't have all the information, we can't make a determination so we return false.
		if ((sourcePrinSet != null) && (sourcePrinSet.size() != 0) && object != null && context != null && perms != null && perms.size() != 0) {		
			try {
				// Use the authorization manager to do a check.
				AuthorizationManager authorizationManager = AuthorizationManager.getAuthorizationManager();
				
				// If the object is system, then a can_edit_delete isAuthorized check
				// of this object will always be false.
				boolean isSystemObject = UIDRegistry.getInstance().isSystem(object);
				if (isSystemObject) {
					AuthorizationSpace space = ObjectUtils.getAuthorizationSpaceForUIDType(object.getUIDType());
					Permission editPermission = space.getPermissionByID("can_edit_delete");
					// This repeats the system-object refusal for callers that pass a PrincipalSet
					// directly and so skip the Principal overload above.
					if (perms.contains(editPermission.getFullyQualifiedID())) {
						isAuthorized = false;
					} else {
						isAuthorized = authorizationManager.isAuthorized(object, sourcePrinSet, perms, context);
					}			
				} else {
					isAuthorized = authorizationManager.isAuthorized(object, sourcePrinSet, perms, context);
				}
			} catch (Exception e) {
				// Log the error and do nothing (isAuthorized will stay false and be returned.)
				LOG.error("AuthorizationUtils.isAuthorized: Unable to check authorization due to exception; returning false.", e);
			}			
		}
		
		// dbgSb is non-null only when debug is true.
		if (debug) {
			dbgSb.append(isAuthorized ? "PERMITTED" : "NOT PERMITTED");
			LOG.debug(dbgSb.toString());
		}
		
		return isAuthorized;
	}
	
	/**
	 * Always returns a non-null set of IDs.
	 */
	public static Set getPermittedObjectIDs(PrincipalSet grantees, PermissionCollection permCol, AuthorizationContext context) {
		// Failure and "nothing permitted" both come back as an empty set; callers cannot tell them
		// apart.
		Set permittedIDs = null;
		
		AuthorizationManager authorizationManager = AuthorizationManager.getAuthorizationManager();
		try {
			permittedIDs = authorizationManager.listPermittedResourceIDs(grantees, permCol, context);
		} catch (Exception e) {
			// Log the error and do nothing (an empty set will be returned.)
			LOG.error("AuthorizationUtils.getPermittedObjectIDs: Unable to get Permitted ID Set due to exception; returning emtpy set.", e);
		}
		
		// Make sure not to return null
		permittedIDs = (permittedIDs == null ? new HashSet() : permittedIDs); 
		
		return permittedIDs;
	}
	
	public static PrincipalSet getUserPrincipals(Principal sourcePrin, boolean excludeRegisteredUser, boolean excludeEveryone, boolean directParentsOnly, boolean checkSourcePrinOnly) {
		PrincipalSet allPrincs = new PrincipalSet();
		
		// Guests are treated as unregistered: REGISTERED USERS is never added for them, whatever
		// excludeRegisteredUser says.
		if ((sourcePrin != null) && (EntityUtils.isGuestUser((Entity) sourcePrin))) {
			excludeRegisteredUser = true;
		}
		
		if (sourcePrin != null) {
			try {
				if (!excludeRegisteredUser)
					allPrincs.add((Principal) EntityUtils.getRegisteredUsersSystemGroup());
				if (!excludeEveryone)
					allPrincs.add((Principal) EntityUtils.getEveryoneSystemGroup());
					
				// if checkSourcePrinOnly is true then the source principal itself is used instead of its parents.
				if (checkSourcePrinOnly) {
					allPrincs.add(sourcePrin);
				} else if (directParentsOnly) { // direct parents only...
					allPrincs.addAll(sourcePrin.getParentPrincipals(true));
				} else { // all direct and indirect parents
					allPrincs.addAll(sourcePrin.getAllParentPrincipals(true));
				}				
			} catch (Exception e) {
				// we log the error and continue, returning the list of groups that we have.
				LOG.error("AuthorizationUtils.getUserPrincipals: Unable to get all user principals due to exception.", e);
			}			
		}
		// A null sourcePrin gives an empty set, which the PrincipalSet check treats as a denial.
		return allPrincs;
	}
	
	/**
	 * Never returns null. Null or empty IDs, or a null object, give an empty list.
	 */
	private static PermissionList getPermissionList(Permissionable object, String[] permissionIDs) {
		PermissionList perms = null;
		
		if (permissionIDs == null || permissionIDs.length == 0 || object == null) {
			perms = new PermissionList();
		} else if (permissionIDs.length == 1) {
			try {
				perms = new PermissionList(getPermissionFromPermissionable(permissionIDs[0], object));
			} catch (AuthorizationSpaceException ase) {
				perms = new PermissionList();
			}			
		} else {
			perms = new PermissionList();
			// Null IDs are skipped and unresolvable ones are logged, while the rest are kept. The
			// list can be shorter than the array.
			for (int i = 0; i < permissionIDs.length; i++) {
				try {
					if (permissionIDs[i] != null)
						perms.add(getPermissionFromPermissionable(permissionIDs[i], object));	
				} catch (AuthorizationSpaceException e) {
					e.setSeverity(AuthorizationException.SEVERITY_SUCCINT);
					e.log(authorizationUtilsClass == null ? 
							(authorizationUtilsClass = classForName("com.ixrotia.common.website.AuthorizationUtils")) : 
								authorizationUtilsClass, "Warning cannot retrieve permission with ID: " + permissionIDs[i] + " getPermissionList()");
				}
			}		
		}
		return perms;
	}
	
	public static boolean isPermissionInherited(Permissionable object, Principal sourcePrin, AuthorizationContext context, String permissionID) {
		return isPermissionInherited(object, sourcePrin, context, new String[] { permissionID });
	}
	
	public static boolean isPermissionInherited(Permissionable object, Principal principal, AuthorizationContext authContext, String[] permissionIDs) {
		return isPermissionInherited(object, principal, authContext, permissionIDs, true);
	}
	
	public static boolean isPermissionInherited(Permissionable perm, Principal principal, 
			AuthorizationContext authContext, String[] permIDs, boolean checkPrincipal) {
		boolean inherited = false;
		PermissionList permList = new PermissionList();
		
		// Null permIDs returns false without consulting the authorization manager.
		if (permIDs != null) {
			try {
				AuthorizationSpace space = ObjectUtils.getAuthorizationSpaceForUIDType(perm.getUIDType());
				for (int i = 0; i < permIDs.length; i++) {
					try {
						permList.add(space.getPermissionByID(permIDs[i]));
					} catch (AuthorizationSpaceException ase) {
						; // do nothing and continue on
					}
				}
				
				// The cst space is searched only when the type's own space did not resolve every
				// ID.
				if (permList.size() != permIDs.length) {
					// search the "cst" space as well to look for more permissions
					try {
						AuthorizationSpace cstSpace = perm.getAuthorizationSpace("cst");
						if (cstSpace != null) {
							for (int i = 0; i < permIDs.length; i++) {
								try {
									permList.add(cstSpace.getPermissionByID(permIDs[i]));
								} catch (AuthorizationSpaceException ase) {
									; // do nothing and continue on...
								}
							}
						}
					} catch (AuthorizationSpaceException cstSpaceNotFoundException) {
						; // do nothing and continue on...
					}
				}
				
				// warn if not all the permissions were found
				if (permList.size() != permIDs.length) {
					LOG.warning("AuthorizationUtils.isPermissionInherited: Unable to generate complete PermissionList on object [" + 
							perm.getUID() + "].");
				}
			} catch (Exception ex) {
				LOG.error("AuthorizationUtils.isPermissionInherited: Unable to generate PermissionList; authorization check failed.", ex);
			}
			
			// Now we call isPermInherited with the generated permList.
			inherited = isPermissionInherited(perm, principal, authContext, permList, checkPrincipal);	
		}		
		return inherited;
	}
	
	public static boolean isPermissionInherited(Permissionable perm, Principal principal, 
			AuthorizationContext authContext, PermissionCollection permList) {
		return isPermissionInherited(perm, principal, authContext, permList, true);
	}
	
	/**
	 * This method returns true if the EVERYONE SystemGroup is granted the permission to the Permissionable, 
	 * if the REGISTERED USERS SystemGroup is granted the permission (with the exception that if 
	 * authContext is System, this is going to return false), if a group that principal belongs to directly 
	 * or indirectly has been granted the permission or if the principal has been granted the permission.
	 * 
	 * @param perm The Permissionable on which to check permission granting.
	 * @param principal The Principal to check if any groups it belongs to is granted the permission.
	 * @param authContext The Authorization Context which determines how to search for permissions.  If this
	 *         is set to System, this method does NOT check if REGISTERED USERS is granted the permission.
	 * @param permList The list of permissions to check for grantee.
	 * @param checkDirectPrincipal This asks if we should check if "principal" ITSELF is granted the 
	 * permissions in a collection and not just if any group "principal" belongs to directly or indirectly
	 * that is granted the rights.
	 * @return true if permission is directly or indirectly granted to the EVERYONE system group or 
	 * granted to the principal or any of the groups the principal belongs to directly/indirectly, false
	 * otherwise.
	 */
	private static boolean isPermissionInherited(Permissionable perm, Principal principal,
			AuthorizationContext authContext, PermissionCollection permList, boolean checkDirectPrincipal) {		
		boolean inherited = false;
			
		// REGISTERED USERS is not checked when authContext is System.
		boolean isAuthContextSystem = authContext.equals(AuthorizationDictionary.SYSTEM_CONTEXT);
		
		try {
			AuthorizationManager authMgr = AuthorizationManager.getAuthorizationManager();
			
			Principal everyone = (Principal) EntityUtils.getEveryoneSystemGroup();
			Principal registered = (Principal) EntityUtils.getRegisteredUsersSystemGroup();
			Principal guestUser = EntityUtils.getGuestUser();
			
			// check if everyone has the permission, but do not check everyone directly if the
			// principal IS everyone.
			boolean checkEveryone = (!(principal.getUID().equals(everyone.getUID())));
			if (checkEveryone) {
				// EVERYONE is always checked in SYSTEM_CONTEXT, whatever authContext was passed.
				inherited = authMgr.isAuthorized(perm, everyone, permList, AuthorizationDictionary.SYSTEM_CONTEXT);
			}
			
			// check REGISTERED USERS with context if not everyone...
			if (!inherited && !isAuthContextSystem) {
				// check if registered users has the permission, but do not check registered users 
				// directly if the principal IS registered users or the guest user.
				boolean checkRegistered = ((!(principal.getUID().equals(registered.getUID()))) &&
						(!(principal.getUID().equals(guestUser.getUID()))));
				if (checkRegistered) {
					inherited = authMgr.isAuthorized(perm, registered, permList, authContext);
				}
			}
			
			// check all direct and indirect parents of the principal.
			if (!inherited) {
				PrincipalSet parents = principal.getAllParentPrincipals(false);
				if (parents.size() > 0) {
					inherited = authMgr.isAuthorized(perm, parents, permList, authContext);
					// Outside the system context, parents get a second chance in SYSTEM_CONTEXT,
					// so a grant made in either context counts.
					if (!inherited && !isAuthContextSystem) {
						// if false, check system context in addition cause
						// there might be a hit.
						inherited = authMgr.isAuthorized(perm, parents, permList, 
								AuthorizationDictionary.SYSTEM_CONTEXT);				
					}
				}
			}
			
			// finally, do we check the principal itself?
			if (checkDirectPrincipal && !inherited && !isAuthContextSystem) {
				inherited = authMgr.isAuthorized(perm, principal, permList, AuthorizationDictionary.SYSTEM_CONTEXT);
			}
		} catch (AuthorizationException ae) {
			LOG.error("AuthorizationUtils.isPermissionInherited: Unable to check authorization.", ae);
		}
	
		return inherited;
	}
	
	/**
	 * Sets the initial permissions (those that are granted at the time of
	 * creation) over the Permissionalbes associated with the list of UIDs
	 * parameter to the list of Principals.  Those permissions are those
	 * that are in the "creation" policy of the object's AuthorizationSpace.
	 * 
	 * @param objectUIDs The list of UIDs of the Permissionables for which
	 *  initial permissions should be granted.
	 * @param initialPermissionees The list of Principals to grant the
	 *  initial permissions over each object.
	 */
	public static void setInitialPermissions(List objectUIDs, List initialPermissionees) {							
		// Each principal gets the full UID list before the next principal is processed.
		for (Iterator i = initialPermissionees.iterator(); i.hasNext(); ) {
			Principal p = (Principal) i.next();
			setInitialPermissions(objectUIDs, p);
		}
	}
	
	/**
	 * Sets the initial permissions (those that are granted at the time of
	 * creation) over the Permissionalbes associated with the list of UIDs
	 * parameter to the Principal.  Those permissions are those
	 * that are in the "creation" policy of the object's AuthorizationSpace.
	 * 
	 * @param objectUIDs The list of UIDs of the Permissionables for which
	 *  initial permissions should be granted.
	 * @param initialPermissionee The Principal to grant the
	 *  initial permissions over each object.
	 */
	public static void setInitialPermissions(List objectUIDs, Principal initialPermissionee) {							
		UIDRegistry registry = UIDRegistry.getInstance();
		
		String objectUID = null;
		UniquelyIdentifiable thisObject = null;
		
		// Each UID is handled on its own, so one unknown UID or non-Permissionable object is
		// logged and the rest still get their grants.
		for (Iterator i = objectUIDs.iterator(); i.hasNext(); ) {
			objectUID = (String) i.next();
			try {
				thisObject = registry.getObjectFromUID(objectUID);
				// A null from the registry fails instanceof and is logged as not Permissionable.
				if (thisObject instanceof Permissionable) {
					setInitialPermissions((Permissionable) thisObject, initialPermissionee);
				} else {
					LOG.warning("AuthorizationUtils.setInitialPermissions: the UniquelyIdentifiable with UID, "
							+ objectUID + " is not a Permissionable instance; unable to grant initial permissions" +
									" over it.");
				}
			} catch (UIDException ue) {
				LOG.error("AuthorizationUtils.setInitialPermissions: Unable to retrieve object for UID, " +
						objectUID + ".", ue);
			}
		}
	}
	
	/**
	 * Grants the Permissionable metadata the initialPermissionee.  This applies
	 * only to permissions that are in the Creation Policy of this object.  The
	 * AuthorizationSpace for this object is used to determine the set of
	 * permissions.
	 */
	public static void setInitialPermissions(Permissionable metadata, Principal initialPermissionee) {
		// Grants use SYSTEM_CONTEXT. A missing space or creation policy is logged and nothing is
		// granted; no exception reaches the caller.
		AuthorizationManager mgr = AuthorizationManager.getAuthorizationManager();
		AuthorizationSpace space = null;
		Policy creationPolicy = null;
		String uidType = metadata.getUIDType();
		
		try {
			space = ObjectUtils.getAuthorizationSpaceForUIDType(uidType);
			// When space is null, creationPolicy stays null. The grant is skipped and the else-if
			// below avoids a second error entry.
			if (space != null)
				creationPolicy = space.getPolicyByID("creation");
			else
				LOG.error("AuthorizationUtils.setInitialPermissions: Unable to locate Authorization Space for UID type, "
						+ uidType + "; no initial permissions will be set for Permissionable, " + metadata + ".");
			if (creationPolicy != null) {
				mgr.grant(metadata, initialPermissionee, creationPolicy, AuthorizationDictionary.SYSTEM_CONTEXT);
			} else if (space != null) {
				LOG.error("AuthorizationUtils.setInitialPermissions: Unable to locate Creation Policy for UID type, "
						+ uidType + " in Authorization Space, " + space.getID() + "; no initial" +
								" permissions will be set for Permissionable, " + metadata + ".");
			}
		} catch (AuthorizationException ae) {
			LOG.error("AuthorizationUtils.setInitialPermissions: Unable to set create-time permissions over Permissionable, " +
					metadata + ", for grantee, " + initialPermissionee + ".", ae);
		}
	}
	
	
	/**
	 * Determines if the current user is allowed to can_edit_delete_user
	 * permission over a user. A user must be visible to be able to be 
	 * deleted. The can_edit_delete_user permission is within the User
	 * Group AuthorizationSpace. 
	 * 
	 */
	public static boolean canEditDeleteUser(Entity currentUser, Entity user) {
		boolean authorized = false;

		try {
			// The set merges parents from both group types, so a group returned by both lookups is
			// checked once.
			Set userGroups = new HashSet();

			// get all direct parent users in the standard group
			EntityManager em = EntityManager.getEntityManager("epi:usergroup.standard");
			EntityType uType = em.getEntityType("epi:usergroup.standard");
			// user must be a ChildEntity, or the cast throws.
			userGroups.addAll(((ChildEntity)user).getParents(uType, true));

			// get all direct parent users in the system group
			em = EntityManager.getEntityManager("epi:usergroup.system.standard");
			uType = em.getEntityType("epi:usergroup.system.standard");
			userGroups.addAll(((ChildEntity)user).getParents(uType, true));

			// A System Admin skips the group loop entirely. Otherwise the first group granting
			// access ends the loop.
			authorized = EntityUtils.isSystemAdminUser(currentUser);

			String canSee = "visible";
			String canEdit = "can_edit_delete_user";

			Iterator iter = userGroups.iterator();
			while(!authorized && iter.hasNext()) {
				Permissionable group = (Permissionable)iter.next();
				// Both permissions must come from the same group. "visible" on one group and
				// can_edit_delete_user on another is not enough.
				authorized = (isAuthorized(group, currentUser, AuthorizationDictionary.SYSTEM_CONTEXT, canSee) && 
						isAuthorized(group, currentUser, AuthorizationDictionary.SYSTEM_CONTEXT, canEdit));
			}
		} catch (EntityManagementException e) {
			LOG.error("AuthorizationUtils.canEditDeleteUser: Unable to determine if current user, " + EntityUtils.getLogName(currentUser) +
					" is authorized to edit User, " + EntityUtils.getLogName(user) + ".", e);
		}
		
		return authorized;
	}
	
	
	/**
	 * Determines if a user is allowed to view a user. A user must be
	 * visible to be able to see other users.
	 * 
	 */
	public static boolean canViewUser(Entity currentUser, Entity user) {
		boolean authorized = false;

		try {
			Set userGroups = new HashSet();

			// get all direct parent users in the standard group
			EntityManager em = EntityManager.getEntityManager("epi:usergroup.standard");
			EntityType uType = em.getEntityType("epi:usergroup.standard");
			userGroups.addAll(((ChildEntity)user).getParents(uType, true));

			// get all direct parent users in the system group
			em = EntityManager.getEntityManager("epi:usergroup.system.standard");
			uType = em.getEntityType("epi:usergroup.system.standard");
			userGroups.addAll(((ChildEntity)user).getParents(uType, true));

			// Same rule as canEditDeleteUser, but "visible" alone is enough.
			authorized = EntityUtils.isSystemAdminUser(currentUser);

			String canSee = "visible";
			Iterator iter = userGroups.iterator();
			while(!authorized && iter.hasNext()) {
				Permissionable group = (Permissionable)iter.next();
				authorized = isAuthorized(group, currentUser, AuthorizationDictionary.SYSTEM_CONTEXT, canSee);
			}
		} catch (EntityManagementException e) {
			LOG.error("AuthorizationUtils.canViewUser: Unable to determine if current user, " + EntityUtils.getLogName(currentUser) +
					" is authorized to see User, " + EntityUtils.getLogName(user) + ".", e);
			authorized = false;
		}
		
		return authorized;
	}
	
		
	/**
	 * Never null. A null array or space gives an empty list. Unresolvable IDs are logged and
	 * skipped, so the result may be shorter than permIDs.
	 */
	public static PermissionCollection getPermissionCollectionFromArray(String[] permIDs, AuthorizationSpace space) {
		PermissionList permList = new PermissionList();
		String permID = null;
		
		if (permIDs != null && space != null) {
			for (int i = 0; i < permIDs.length; i++) {
				permID = permIDs[i];
				try {
					permList.add(space.getPermissionByID(permID));
				} catch (AuthorizationException e) {
					LOG.error("AuthorizationUtils.getPermissionCollectionFromArray: Unable to locate permission with ID, " +
							permID + " in AuthorizationSpace, " + space.getID() + ".", e);				
				} 
			}
		}
		return permList;
	}   
	
	/**
	 * Finds the permission with the specified permission ID from the Permissionable object.  It first tries
	 * to find the permission in the system authorization space (type = "std"), and if not found, it will then
	 * look in the custom authorization space (type = "cst").
	 * 
	 * @param permissionID The permissionID of the permission to retrieve
	 * @param permissionable the Permissionable object from which to fetch the Permission
	 */
	public static Permission getPermissionFromPermissionable(String permissionID, Permissionable permissionable) throws AuthorizationSpaceException {
		// Lookup order is std, then cst. An ID missing from both throws the cst exception to the
		// caller. Null arguments throw rather than return null.
		Permission permission = null;
		if ((permissionID != null) && (permissionable != null)) {
            try {
                permission = permissionable.getAuthorizationSpace("std").getPermissionByID(permissionID);
            } catch (AuthorizationSpaceException ase) {
                permission = permissionable.getAuthorizationSpace("cst").getPermissionByID(permissionID);
            }
        } else {
			throw new AuthorizationSpaceException("Cannot retrieve Permission without valid permissionID and permissionable.");
		}
		
		return permission;
	}
	
	public static void doAuthorizationErrorRedirect(HttpServletRequest req, HttpServletResponse res, HttpSession session, String errorMessage) {
	}
	
	
	/**
	 * Grants the "share" policy over the default portlet types to the
	 * administrator group of the new site.
	 */
	public static void setDefaultModuleTypePermissions(Site newSite) {
		try {
		    PortletTypeManager.PortletTypeEnabler enabler = PortletTypeManager.getInstance().getPortletTypeEnabler();
		    Set defaultPortletTypeUIDs = enabler.getPortletTypesGrantedToNewSites();
		    boolean useDefaultBehavior = 
							enabler.checkAllPortletTypesAvailableToNewSites();
		    Collection portletTypes = null;
		    // When every portlet type is available to new sites, all PortletType items in the
		    // system repository context are used and the configured UID set is ignored.
		    if (useDefaultBehavior) {
				portletTypes = RepositoryUtils.getRepositoryItems(
	        			        "PortletType", null, "epi_context_system");
			} else {
					portletTypes = getPortletTypesFromUIDs(defaultPortletTypeUIDs);
			}
		    // Each exception type is logged by message only and nothing is thrown, so site
		    // creation continues without these grants.
		    grantPermissionsOnPortletTypes(portletTypes, newSite);
		} 
		catch (RepositoryException re) 
		{
			LOG.error("AuthorizationUtils.setDefaultModuleTypePermissions:RepositoryException:"+re.getMessage());
		} catch (AuthorizationException ae) {
			LOG.error("AuthorizationUtils.setDefaultModuleTypePermissions:AuthorizationException:"+ae.getMessage());
		} catch (SiteException se) {
			LOG.error("AuthorizationUtils.setDefaultModuleTypePermissions:SiteException:"+se.getMessage());
		} catch (PortletPersistenceException ppe) {
			LOG.error("AuthorizationUtils.setDefaultModuleTypePermissions:PortletPersistenceException:"
							+ppe.getMessage());
		}
	}
	
	/**
	 * Checks if a guest user should be redirected... like if they 
	 * try to advance to a location from a menu item that they have
	 * no access to
	 */
	public static PortalURI checkMenuItemAuthorization(PortalContext portalContext) {
		PortalURI portalURI = null;
		// Only guests are checked; everyone else gets null.
		if (portalContext.getCurrentUser().isGuestUser()){
			//Check to see if the attempted destination (page/menu item) is visible 
			//to guest user..
			if (portalContext.getSelectedMenuItemId() != null) {
				MenuItem mi;
				try {
					mi = (MenuItem)com.ixrotia.uid.UIDRegistry.getInstance().getObjectFromUID(portalContext.getSelectedMenuItemId());
				} catch (UIDException e) {
					// An unresolvable menu item means no redirect.
					return null;
				}
				if (mi != null) {
					portalURI = portalContext.createDisplayURI("LOGIN");
				} else {
					portalURI = null;
				}
			    boolean enabled = EndUserUtils.isEnabled(portalContext, mi);
			    
				// An enabled item returns null. Otherwise the LOGIN URI is forwarded when there is
				// no SSO realm. With a realm, the requested location is saved in the session for
				// the SSO login to read.
				if (!enabled) {
					if (AuthenticationManager.getDefaultAuthenticationManager().getSSORealm() == null) {
						portalURI.setForward(true);
					} else {
						HttpServletRequest request = portalContext.getPortalRequest().getRequest();
		                String requestURI = (String)request.getAttribute("epi_requested_location");
		                //set it to a namespaced session object for pickup by the login for sso login
		                SessionUtils.setNamespacedAttribute(request.getSession(), 
		                        "epi_requested_location", 
		                        null, requestURI);	
					}
				} else {
					portalURI = null;
				}
			}
			
		}
		return portalURI;
	}
	
	/**
	 * Does logic for end-user access to pages in conjunction
	 * with ssoGuestUser attribute
	 */
	public static PortalURI checkSSOGuestUser(PortalContext portalContext) {
			PortalURI portalURI = null;
			String templateID = portalContext.getPortalRequest().getTemplateFriendlyId();
			
			// This branch handles the language and profile templates, or sessions without the SSO
			// flag. It redirects to LOGIN only when the SSO cookie is present, an SSO realm is
			// configured and the user is still a guest.
			if ((templateID != null && (templateID.equals("CHOOSE_LANGUAGE") || 
			        templateID.equals("CREATE_PROFILE"))) || !doesSSOExist(portalContext)) {
			    //just going to check for the existence of a cookie
			    if (CookieUtils.getCookie(portalContext.getHttpServletRequest(), 
		                "epi:single-sign-on") != null) {
			        if (!"LOGIN".equals(templateID)
			                && !"CHOOSE_LANGUAGE".equals(templateID) 
			                && !"CREATE_PROFILE".equals(templateID)) {
			            //drop logic if non login template and check for SSO realm
			            if (AuthenticationManager.getDefaultAuthenticationManager().getSSORealm() != null) {
			                //go to login page..
			                //but only if they are still a guest user...
			                if (EndUserUtils.isGuest(portalContext)) {
			                    portalURI = portalContext.createDisplayURI("LOGIN");
				                //set the namespaced session object of the original location.
			                    String requestURI = 
				                    (String)portalContext.getHttpServletRequest().getAttribute("epi_requested_location");
				                //set it to a namespaced session object for pickup by the login for sso login
				                SessionUtils.setNamespacedAttribute(portalContext.getHttpServletRequest().getSession(), 
				                        "epi_requested_location", 
				                        null, requestURI);
			                }
			            }	                
			        }
			    }
			} else {
			    // The session carries the SSO flag. A guest with an SSO username is forwarded to
			    // CHOOSE_LANGUAGE until authentication completes.
			    AuthenticationManager authenticationManager = AuthenticationManager.getDefaultAuthenticationManager();
			    String login = authenticationManager.getSSOUsername(
			            portalContext.getPortalRequest().getRequest(), authenticationManager.getSSORealm());
			    if (login != null) {
			        //then we know it could be a guest until a jaas authentication is
			        //completed.
			        if (EndUserUtils.isGuest(portalContext)) {			        
					    portalURI = portalContext.createDisplayURI("CHOOSE_LANGUAGE");
					    portalURI.setForward(true);			            
			        }
			    }
			}
			return portalURI;
	}
	
	/**
	 * Does logic for end-user access to pages
	 */
	public static PortalURI checkTemplateAuthorization(PortalContext portalContext) {
		PortalURI portalURI = null;
        //checking if the current template is not allowed for Guest users
        Template secondaryPageType = TemplateUtils.getRequestSecondaryPageType(portalContext);
        // Only a guest on a template that disallows guest access is redirected; everything else
        // returns null.
        if (secondaryPageType != null && 
                EndUserUtils.isGuest(portalContext) &&
                !secondaryPageType.allowsGuestAccess()) {
            String id = portalContext.getPortalRequest().getTemplateFriendlyId();
            // The empty string is used only for the log line.
            if (id == null) id = "";
            LOG.debug("Access Not Authorized to template/style: " + id);
            //show login page, forwarded when there is no SSO realm
            portalURI = portalContext.createDisplayURI("LOGIN");
		    // Without an SSO realm LOGIN is forwarded. With one, the requested location is saved
		    // in the session and the URI is returned unforwarded.
		    if (AuthenticationManager.getDefaultAuthenticationManager().getSSORealm() == null) {
		        portalURI.setForward(true);
		    } else {
		        HttpServletRequest request = portalContext.getPortalRequest().getRequest();
                String requestURI = (String)request.getAttribute("epi_requested_location");
                //set it to a namespaced session object for pickup by the login for sso login
                SessionUtils.setNamespacedAttribute(request.getSession(), 
                        "epi_requested_location", 
                        null, requestURI);		        
		    }
        }
		return portalURI;
	}
	
	/**
	 * 	This identifies if a site is disabled or site not found.
	 */
	public static PortalURI checkDisabledOrUnresolvedSiteAuthorization(PortalContext portalContext) {
		PortalURI portalURI = null;
		
		Site currentSite = portalContext.getCurrentSite();
	    PortalRequest portalRequest = portalContext.getPortalRequest();
	    HttpSession session = portalRequest.getSession();
	    SessionInfo sessionInfo = (SessionInfo)session.getAttribute("ixrotia_session_info");

	    Template secondaryPageType = TemplateUtils.getRequestSecondaryPageType(portalContext);
	    // System secondary page types are never redirected by this check.
	    boolean skipThis = (secondaryPageType != null && secondaryPageType.isSystemSecondaryPageType());
	    if (!skipThis) {
	        if (currentSite != null) {
	            try {		        	
					// The session must hold a SessionInfo. Admin users may enter a disabled site;
					// guests go to LOGIN, others to SITE_PICKER with an error message.
					if (!currentSite.isEnabled() && !sessionInfo.isAdminUser()) {            
					    if (EndUserUtils.isGuest(portalContext)) {
					        portalURI = portalContext.createDisplayURI("LOGIN");
					        if (AuthenticationManager.getDefaultAuthenticationManager().getSSORealm() == null) {
					            portalURI.setForward(true);
					        } else {
				                String requestURI = (String)portalRequest.getAttribute("epi_requested_location");
				                //set it to a namespaced session object for pickup by the login for sso login
				                SessionUtils.setNamespacedAttribute(portalRequest.getSession(), 
				                        "epi_requested_location", 
				                        null, requestURI);			            
					        }
					    } else {
					        SessionUtils.setNamespacedAttribute(session, "epi_errorMessage", 
					                null, new ErrorMessage(ErrorMessage.SYSTEM_ERROR, new String[] {currentSite.getTitle() + " is currently not allowing Users to log in.", "Please try again later."}));
					        portalURI = PortalURIFactory.createSystemPortalURI(portalContext, "SITE_PICKER");
					    }
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (portalURI == null) {
						portalURI = PortalURIFactory.createSystemPortalURI(portalContext, "SITE_PICKER");
					}
				}
	        } else {
	            //no site resolved: show the site picker

	            if (secondaryPageType == null) {
	                portalURI = PortalURIFactory.createSystemPortalURI(portalContext, 
	                        "SITE_PICKER");
	                portalURI.setForward(true);
	            }

	            if (EndUserUtils.isGuest(portalContext)) {
	                //if are a guest user and the template being requested is neither the error
	                //nor the login template then show the login template
	                if (secondaryPageType != null
	                        && !"ERROR".equals(secondaryPageType.getFriendlyID())
	                        && !"LOGIN".equals(secondaryPageType.getFriendlyID())) {
			            portalURI = portalContext.createDisplayURI("LOGIN");
		                portalURI.setForward(true);			            
	                }
	            } else {
	                //Do they have a session attribute to redirect to?
	                //If not then they are already logged in and the should goto the site picker
	                String requestURI = (String)SessionUtils.getNamespacedAttribute(session, 
	                        "epi_requested_location", null);
	                if (requestURI == null) {
	                    portalURI = portalContext.createDisplayURI("SITE_PICKER");		                
		                portalURI.setForward(true);
	                }   	                
	            }
	        }
	    }
	    return portalURI;
	}
	
	/**
	 * This handles verification of authorization to render a template
	 * to the current request.  If there is no problem, then this
	 * will return null.
	 */
	public static PortalURI checkUserAuthorization(PortalContext portalContext) {
		PortalURI portalURI = null;	
		Site currentSite = portalContext.getCurrentSite();

	    PortalRequest portalRequest = portalContext.getPortalRequest();	    
	    HttpSession session = portalRequest.getSession();
	    SessionInfo sessionInfo = (SessionInfo)session.getAttribute("ixrotia_session_info");
	    
	    Template secondaryPageType = TemplateUtils.getRequestSecondaryPageType(portalContext);
	    
	    boolean authorized = true;
	    //this check to make sure it is not a system admin page
	    boolean skipThis = currentSite == null || (secondaryPageType != null && secondaryPageType.isSystemSecondaryPageType());
	    if (!skipThis) {
	        //  section 1) check for authorized
	        authorized = sessionInfo.isAuthorizedUser();
	        // if this is a guest user check to see if this site allows guest acccess
	        if (!authorized && EndUserUtils.isGuest(portalContext)) {
	            try {
	                // A failure reading guest access is swallowed, leaving the guest unauthorized.
	                authorized = currentSite.allowsGuestAccess();
	            } catch (Exception e) {}
	        }
	    }
	    
	    if (!authorized) {
	        //if this is a guest on a site without SSO then show the login template
	        if (EndUserUtils.isGuest(portalContext) && AuthenticationManager.getDefaultAuthenticationManager().getSSORealm() == null) {
	            portalURI = portalContext.createDisplayURI("LOGIN");
			    if (AuthenticationManager.getDefaultAuthenticationManager().getSSORealm() == null) {
			        portalURI.setForward(true);
			    } else {
		            String requestURI = (String)portalRequest.getAttribute("epi_requested_location");
		            //set it to a namespaced session object for pickup by the login for sso login
		            SessionUtils.setNamespacedAttribute(portalRequest.getSession(), 
		                    "epi_requested_location", 
		                    null, requestURI);		            
			    }
	        } else {
	            SessionUtils.setNamespacedAttribute(session, "epi_errorMessage", 
	                    null, new ErrorMessage(ErrorMessage.USER_ERROR, new StringBuffer().append("Sorry! You are not authorized to log in to ").append(currentSite.getTitle()).toString()));
	            portalURI = PortalURIFactory.createSystemPortalURI(portalContext, 
	                    "SITE_PICKER");
	        }

	    }     
	    
		return portalURI;
	}
    
	/**
	 * This handles verification for site reauthentication from the filter 
	 */
	public static PortalURI checkSiteReAuthentication(PortalContext portalContext) { 
		Site currentSite = portalContext.getCurrentSite();

	    PortalRequest portalRequest = portalContext.getPortalRequest();	    
		String templateID = portalRequest.getTemplateFriendlyId();
	    HttpSession session = portalRequest.getSession();
	    SessionInfo sessionInfo = (SessionInfo)session.getAttribute("ixrotia_session_info");
	    
		/*
		 *  Enforces re-authentication when a user goes from one site to another
		 *  and the new site requires re-authentication.
		 */
	    String templateFriendlyId = portalContext.getPortalRequest().getTemplateFriendlyId();
	    
	    // Logging out never triggers re-authentication.
	    if (templateFriendlyId != null && templateFriendlyId.equals("LOGOUT")) {
	    	//logging out so do normal logout with exit
	    	return null;
	    }
	    
	    boolean skipThis = (currentSite == null);
	    if (!skipThis) {

	    	// Runs only when SessionInfo reports a site change.
	    	if (sessionInfo.isSiteChanged()) {
				boolean forceReAuth = false;
				try {
					forceReAuth = currentSite.forcesReauthentification();
				}
				catch(Exception e) {
					LOG.info("Problem getting Reauthentication setting for the site [" + ((currentSite == null) ? "null" : currentSite.getTitle()) + "]:" + e.getMessage());
				}
				
				//if doing the verify template then don't check for nested calls
				if (templateID != null && templateID.equals("ACCOUNT_VERIFY")) {
					return null;
				}
				
				// A guest is never asked to re-authenticate, even on a site that forces it.
				if (forceReAuth && !portalContext.getCurrentUser().isGuestUser()) {
						//is this page for account verification success?
						//if not go to the verification page, otherwise reset the verified page
						if (templateID == null || !templateID.equals(sessionInfo.getAccountVerifiedPage())) {
			                sessionInfo.setPageRequestingVerification(templateID);
			                // The attribute is set again after changing SessionInfo so the session
			                // records the change.
			                session.setAttribute("ixrotia_session_info", sessionInfo);
				            PortalURI portalURI = portalContext.createDisplayURI("ACCOUNT_VERIFY");
				            //send it all the way back through the tubes...
				            portalURI.setForward(true);
				            return portalURI;
						} else {
			                //reset so that on next page this code will not run
			                sessionInfo.setAccountVerifiedPage(null);
						}

				}
			    // setLastSite is reached only when no verification redirect was returned.
			    sessionInfo.setLastSite();
			    session.setAttribute("ixrotia_session_info", sessionInfo);
			}
		}
		return null;		
	}
	
	/**
	 * Only the exact string "TRUE" counts; a missing attribute or any other value is false.
	 */
	private static boolean doesSSOExist(PortalContext portalContext) {
	    return ("TRUE".equals((String)portalContext.getPortalRequest().getSession().getAttribute("epi:single-sign-on")));
	}
	
	/**
	 * This method grants the permissions in the "share" policy to the
	 * administrator group of the given site over the given portlet types.
	 */
	private static void grantPermissionsOnPortletTypes(Collection portletTypes, Site newSite)
		throws AuthorizationException, SiteException  {
	
		// A null or empty collection, or a null site, grants nothing.
		if ((portletTypes == null || portletTypes.size() == 0) || (newSite == null))
			return;

		Site systemAdminSite = SiteManager.getInstance().getSystemAdminSite();
		//get an instance of the AuthorizationManager
		AuthorizationManager authMan = AuthorizationManager.getAuthorizationManager();
			
		//get the Module Type Space		
		AuthorizationSpace space = ObjectUtils.getAuthorizationSpaceForUIDType("ModuleTypes");
		// A missing space fails the whole call, unlike per-element failures below, which are only
		// logged.
		if (space == null) {
			throw new AuthorizationException("AuthorizationSpace " + "ModuleTypes" + " was not found");
		}
		//get the "share" policy..
		Policy sharePolicy = space.getPolicyByID("share");
	
		ShareableRepositoryElement element = null;
		//loop through all module types in List and grant appropriate permissions to the site's administrator group
		for (Iterator i = portletTypes.iterator(); i.hasNext();) {
		
			// Every element must be a ShareableRepositoryElement, or the cast throws out of the
			// loop.
			element = (ShareableRepositoryElement) i.next();
			try {
	            // Order per element: add to the system admin site, share to the new site, then
	            // grant the share policy to the new site's admin group. A failure skips the later
	            // steps for that element only.
	            systemAdminSite.add(element); 
	            systemAdminSite.shareToSite(element, newSite, true, false);	
	            authMan.grant(element, newSite.getAdminGroup(), sharePolicy, AuthorizationDictionary.SYSTEM_CONTEXT);
			} catch (SiteException e) { 
			    LOG.error("AuthorizationUtils.grantPermissionsOnModuleTypes:SiteException:"+e.getMessage());
			} catch (UIDException e) {
			    LOG.error("AuthorizationUtils.grantPermissionsOnModuleTypes:UIDException:"+e.getMessage());
			} catch (AuthorizationException e) {
			    LOG.error("AuthorizationUtils.grantPermissionsOnModuleTypes:AuthorizationException:"+e.getMessage());
			}

		} 
	}
	
	
	
	/*
	 * Returns a set of <PortletType> corresponding to the <String> UIDs in 
	 * the input set parameter.
	 */
	private static Set getPortletTypesFromUIDs(Set UIDs) {
		// UIDs must be non-null. Unresolvable UIDs are logged and left out, so the result can be
		// smaller than the input.
		Iterator iterator = UIDs.iterator();
		Set portletTypes = new HashSet();
		while (iterator.hasNext()) {
			try { 
			String uid = (String)iterator.next();
			PortletTypeManager typeManager = PortletTypeManager.getInstance();
			portletTypes.add((PortletType)typeManager.getObjectFromUID(uid));
			}
			catch (UIDException e) {
			LOG.error("AuthorizationUtils:getModuleTypesFromIDs:UIDException:"+e.getMessage());
			}

		}
		return portletTypes;
	}
    

	/**
	 * This gets the visible user groups for a user.
	 * It retrieves all of the groups that are directly or
	 * indirectly parents of a user that they can "see"
	 * (i.e. have "Can See" on them).
	 * If we are in the context of a site, it filters
	 * those that are visible based on which groups are
	 * available in the site.
	 * 
	 * @param context The AdminContext on which to base
	 *  site filtering and user data.
	 * @return A List<Principal> where each item is a
	 *  group visible to the user in this context.
	 */
	public static List getVisibleGroupsForUser(AdminContext context) throws Exception {
		List visibleGroups = null;
		Console console = context.getConsole();
		User user = context.getUser();
		
		// Server admins get every standard group in the site's repository inside a site console,
		// and an empty list outside one.
		if (console.isUserServerAdmin()) {
			if (console.isSiteConsole()) {
				visibleGroups = RepositoryUtils.getItemsFromSiteRepository("epi:usergroup.standard", console.getSiteForConsole());
			} else {
				visibleGroups = new ArrayList(1);
			}
		} else {
			// user is not a system administrator...
			// get all visible groups for the user
			AuthorizationManager authMgr = AuthorizationManager.getAuthorizationManager();
	        AuthorizationSpace space = authMgr.getAuthorizationSpace("user_group");
			// For other users, groups count only through grants of "visible" to the user's parent
			// groups in SYSTEM_CONTEXT. Grants to the user alone are not consulted.
			PrincipalSet allUserGroups = user.getAllParentPrincipals(false);
				
			PermissionList permList = new PermissionList();
			permList.add(space.getPermissionByID("visible"));
			
			if (allUserGroups.size() > 0) {
				PermissionableSet managedGroups = authMgr.listPermittedResources(allUserGroups,
					permList, AuthorizationDictionary.SYSTEM_CONTEXT);
				// Copied into a new list owned by this method, which the site filter below
				// receives.
				visibleGroups = new ArrayList(managedGroups.unmodifiableView()); 
			} else { // if we belong to no groups, than we can't manage any
				// A user in no groups sees none.
				visibleGroups = new ArrayList(1);
			}
			
			if (console.isSiteConsole()) {
				com.ixrotia.common.website.FilterUtils.filterListByRepository(console.getSiteForConsole(), 
						"epi:usergroup.standard", visibleGroups);
			}
		}
		
		return visibleGroups;
	}
	
	/**
	 * ClassNotFoundException becomes NoClassDefFoundError, an Error, so ordinary Exception
	 * handlers in callers do not catch it.
	 */
	static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError(e.getMessage());
            throw error;
        }
    }

	
}
