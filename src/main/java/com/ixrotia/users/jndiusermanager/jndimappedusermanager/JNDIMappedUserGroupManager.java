/*
 * Keeps user groups in an LDAP directory through JNDI and mirrors each group in a SQL store that
 * holds its numeric ID, owner, created date and unique ID. fetchLocalMapping copies those fields
 * from SQL onto a directory-backed group, and saveToLocalMapping writes owner and created date
 * back. Deletion removes the SQL record before the directory entry. reloadGroup turns a numeric ID
 * into a name through SQL, searches the directory for that name and refreshes the name-keyed group
 * cache. cleanupSQLGroups drops SQL records whose group is no longer in the directory.
 */
package com.ixrotia.users.jndiusermanager.jndimappedusermanager;

import com.ixrotia.category.CategoryItem;
import com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUMUniqueIDFactory;
import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.jndi.TimeoutException;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.ixrotia.users.jndiusermanager.JNDIUserGroupManager;
import com.ixrotia.users.sqlusermanager.SQLUserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class JNDIMappedUserGroupManager extends JNDIUserGroupManager {
	private static final LogWrapper LOG = new LogWrapper(JNDIMappedUserGroupManager.class, "com.ixrotia.users.jndiusermanager.jndimappedusermanager");
	public static final String SERVICE_NAME = "Vignette JNDIMappedUserGroupManager for LDAP";
	/**
	 * SQL manager that holds the local mapping; it is only created in init, so every method that
	 * uses it needs init to have run first.
	 */
	private SQLUserGroupManager mappedManager;

	public void init(ServiceConfig config) {
		// Assigned before super.init so it is already set if the superclass initialization reaches
		// code that uses it.
		mappedManager = new SQLUserGroupManager();
		super.init(config);
	}

	public String getName() {
		return SERVICE_NAME;
	}

	public UserGroupManager getMappedUserGroupManager() {
		return mappedManager;
	}

	protected UserGroup makeUserGroup(SearchResult result) throws Exception {
		String name = JNDIDictionary.getGroupName(result);
		return new JNDIMappedUserGroup(name, result.getAttributes(), this);
	}

	protected UserGroup makeUserGroup(String name, String description, UserGroupManager manager) throws Exception {
		return new JNDIMappedUserGroup(name, description, manager);
	}

	protected UserGroup makeUserGroup(String name, String description, String uid, int userGroupID, UserGroupManager manager) throws Exception {
		return new JNDIMappedUserGroup(name, description, uid, manager);
	}

	protected void deleteGroup0(UserGroup group) throws PersistificationException {
		// Both deletions run under the manager's lock with SQL first; if the directory deletion
		// then throws, the SQL record is already gone.
		synchronized (this) {
			getMappedUserGroupManager().deleteGroup(group);
			super.deleteGroup0(group);
		}
	}

	public UserGroup createGroupWithUID0(String name, String description, String uid) throws PersistificationException {
		try {
			return new JNDIMappedUserGroup(name, description, uid, this);
		} catch (NamingException e) {
			// Only the naming exception's message is carried into the PersistificationException.
			throw new PersistificationException("JNDIMappedUserGroupManager.createGroupWithUID0: " + e.getMessage());
		}
	}

	public void fetchLocalMapping(JNDIMappedUserGroup group, boolean createIfItDoesntExist) {
		if (group == null) {
			LOG.error("JNDIMappedUserGroupManager.fetchLocalMapping: null userGroup");
			return;
		}
		// Looks up the SQL row by the name read directly from the group; a missing row ends the
		// call unless creation is allowed.
		UserGroup sql = mappedManager.getGroup(group.directGetName());
		if (sql == null) {
			if (!createIfItDoesntExist) {
				return;
			}
			try {
				// The row takes the group's own unique ID when it has one, otherwise a legacy UID
				// generated from the group.
				if (group.getUniqueID() == null) {
					String sqluid = LegacyUMUniqueIDFactory.makeUID(group);
					sql = mappedManager.createGroupWithUID(group.getName(), group.getDescription(), sqluid);
				} else {
					sql = mappedManager.createGroupWithUID(group.getName(), group.getDescription(), group.getUniqueID());
				}
			} catch (PersistificationException e) {
				LOG.error("JNDIMappedUserGroupManager.fetchLocalMapping: failed to create group record in SQL database.", e);
			}
			// A creation failure was only logged; returning here leaves the group's fields
			// unchanged.
			if (sql == null) {
				return;
			}
			try {
				LOG.debug("JNDIMappedUserGroupManager.fetchLocalMapping: calling save to SQL for group(" + group.getName() + ")");
				sql.save();
			} catch (PersistificationException e) {
				LOG.error("JNDIMappedUserGroupManager.fetchLocalMapping: to save group record to SQL database.", e);
			}
		}
		// Reached with an existing or new row, even if save failed, so the group takes SQL's
		// values. Example: group "staff" has no row, creation is allowed and its unique ID is
		// null, so a legacy UID is generated, a row is created and saved, and that row's ID and
		// UID are copied back.
		group.setID(sql.getID());
		group.setOwnerID(sql.getOwnerID());
		group.setCreatedDate(sql.getCreatedDate());
		group.setUniqueID(sql.getUniqueID());
	}

	public void saveToLocalMapping(JNDIMappedUserGroup group, boolean createIfItDoesntExist) {
		LOG.debug("JNDIMappedUserGroupManager.saveToLocalMapping: group(" + group.getName() + ")");
		// Unlike fetchLocalMapping, this looks up by getName and has no null check on the group.
		UserGroup sql = mappedManager.getGroup(group.getName());
		if (sql == null) {
			if (!createIfItDoesntExist) {
				return;
			}
			try {
				// Whether a legacy UID is generated depends on the group's savedUniqueID field;
				// otherwise the row gets getUniqueID.
				if (group.savedUniqueID == null) {
					String sqluid = LegacyUMUniqueIDFactory.makeUID(group);
					sql = mappedManager.createGroupWithUID(group.getName(), group.getDescription(), sqluid);
				} else {
					sql = mappedManager.createGroupWithUID(group.getName(), group.getDescription(), group.getUniqueID());
				}
			} catch (PersistificationException e) {
				LOG.error("JNDIMappedUserGroupManager.saveToLocalMapping: failed to create group record in SQL database.", e);
			}
			if (sql == null) {
				return;
			}
		}
		// Only owner and created date flow to SQL; the ID and unique ID of an existing row are
		// left as they are.
		sql.setOwnerID(group.getOwnerID());
		sql.setCreatedDate(group.getCreatedDate());
		try {
			sql.save();
		} catch (PersistificationException e) {
			LOG.error("JNDIMappedUserGroupManager.saveToLocalMapping: to save group record to SQL database.", e);
		}
	}

	public UserGroup reloadGroup(int groupID) throws PersistificationException {
		DirContext ctx = null;
		// Set by the catch blocks so that finally passes a failed context to closeBadContext
		// instead of closeContext.
		boolean closeBadContext = false;
		try {
			ctx = getContext();
			SearchControls searchControls = new SearchControls();

			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Unless the group-ID startup setting is "true", the search returns only the RDN, the
			// description and the three portal attributes.
			if (!JNDIDictionary.getGroupIDStartup().equals("true")) {
				searchControls.setReturningAttributes(new String[] { JNDIDictionary.getGroupRDNAttribute(), JNDIDictionary.getGroupAttribute("description"), JNDIDictionary.getGroupAttribute("portaluid"), JNDIDictionary.getGroupAttribute("portalowner"), JNDIDictionary.getGroupAttribute("portalcreateddate") });
			}
			// SQL maps the ID to a name; an ID unknown to SQL returns null without searching the
			// directory.
			UserGroup sql = mappedManager.reloadGroup(groupID);
			if (sql == null) {
				LOG.info("JNDIMappedUserGroupManager.reloadGroup: can't find group(" + groupID + ") in SQL.");
				return null;
			}
			String name = sql.getName();
			String query = JNDIDictionary.getStatement("loadUserNames", name);
			NamingEnumeration answers = JNDIUtils.search(ctx, JNDIDictionary.getGroupContext(), query, searchControls);
			if (!answers.hasMore()) {
				LOG.info("JNDIMappedUserGroupManager.reloadGroup: no group(" + name + ") with ID(" + groupID + ") found with query(" + query + ")");
				return null;
			}
			// The first result that builds a group is returned; a result that throws is logged and
			// the next one tried, and if all fail the method returns null.
			while (answers.hasMore()) {
				SearchResult next = (SearchResult) answers.next();
				try {
					UserGroup ug = makeUserGroup(next);

					LOG.debug("JNDIMappedUserGroupManager.reloadGroup: " + ug);
					UserGroup old = getGroup(groupID);
					if (ug == null) {
						if (old != null) {
							groupCacheByName.remove(old.getName());
						}
						return ug;
					}
					// The cache is keyed by name, so a rename moves the entry. For example, cached
					// "sales" now read as "sales-emea" has "sales" removed before "sales-emea" is
					// put; an unchanged name simply replaces the entry.
					if ((old == null) || (old.getName().equals(ug.getName()))) {
						groupCacheByName.put(ug.getName(), ug);
						return ug;
					}
					groupCacheByName.remove(old.getName());
					groupCacheByName.put(ug.getName(), ug);
					return ug;
				} catch (Exception e) {
					LOG.error("JNDIMappedUserGroupManager.reloadGroup: loading(" + groupID + ")", e);
				}
			}
			return null;
		} catch (TimeoutException te) {
			closeBadContext = true;
			LOG.error("JNDIMappedUserGroupManager.reloadGroup: timeout when loading(" + groupID + ")", te);
			return null;
		} catch (NamingException ne) {
			closeBadContext = true;
			LOG.error("JNDIMappedUserGroupManager.reloadGroup: error when loading(" + groupID + ")", ne);
			return null;
		} finally {
			// Only timeout and naming errors mark the context bad; other exceptions propagate, and
			// the context is then closed normally.
			if (ctx != null) {
				if (!closeBadContext) {
					closeContext(ctx);
				} else {
					closeBadContext(ctx);
				}
			}
		}
	}

	public void cleanupSQLGroups(boolean echo) {
		// Walks every SQL group and checks by name whether the directory still has it.
		for (Enumeration g = mappedManager.getAllGroups(); g.hasMoreElements();) {
			UserGroup group = (UserGroup) g.nextElement();
			UserGroup lgi = null;
			try {
				lgi = loadGroupByName(group.getName());
			} catch (PersistificationException e) {
				// a failed lookup leaves the SQL record in place
				LOG.error("cleanupSQLGroups: lookup of group(" + group.getName() + ") failed, left in SQL", e);
				continue;
			}
			// For a group absent from the directory, its unique ID is deregistered as a category
			// item and the SQL row deleted; a failed deregistration is only logged at debug level
			// and the deletion still happens.
			if (lgi == null) {
				String uid = group.getUniqueID();
				try {
					UniquelyIdentifiable uo = new CategoryItem(uid, "epi:usergroup.standard");
					UIDRegistry.getInstance().deregisterUID(uo);
					LOG.debug("cleanupSQLGroups: called deregisterUID(" + uid + ")");
				} catch (UIDException e) {
					LOG.debug("cleanupSQLGroups: exception(" + e.getMessage() + ") when calling deregisterUID(" + uid + ")");
				}
				mappedManager.deleteGroup(group);
				String msg = " Group(" + group.getName() + ") not found in LDAP, deleted from SQL";
				LOG.info("cleanupSQLGroups:" + msg);
				System.out.println(msg);
			} else if (echo) {
				String msg = " Group(" + group.getName() + ") found in LDAP, leave in SQL";
				LOG.info("cleanupSQLGroups:" + msg);
				System.out.println(msg);
			}
		}
	}
}
