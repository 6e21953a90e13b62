package com.ixrotia.users.jndiusermanager.jndimappedusermanager;

import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.jndi.TimeoutException;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.ixrotia.users.jndiusermanager.JNDIUserGroup;
import com.ixrotia.users.sqlusermanager.SQLUserGroup;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.naming.CompoundName;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class JNDIMappedUserGroup extends JNDIUserGroup {

	/** Cached class reference, resolved lazily by classForName */
	static Class jndiMappedUserGroupClass;

	/**
	 * The class is resolved once through classForName and cached. A missing class surfaces as
	 * NoClassDefFoundError during class initialization.
	 */
	private static final LogWrapper LOG = new LogWrapper(
			(jndiMappedUserGroupClass == null) ? (jndiMappedUserGroupClass = classForName("com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserGroup"))
					: jndiMappedUserGroupClass,
			"com.ixrotia.users.jndiusermanager.jndimappedusermanager");

	protected String savedUniqueID = null;

	public JNDIMappedUserGroup() {
	}

	/**
	 * create JNDIMappedUserGroup and insert into directory
	 */
	public JNDIMappedUserGroup(String name, String description, UserGroupManager manager) throws NamingException,
			PersistificationException {
		this(name, description, (String) null, manager);
	}

	/**
	 * create JNDIMappedUserGroup and insert into directory with the specified map group uniqueID
	 */
	public JNDIMappedUserGroup(String name, String description, String uniqueID, UserGroupManager manager)
			throws NamingException, PersistificationException {

		groupManager = manager;

		// Name and description must be set before insertGroup, since createInDirectory writes both
		// into the new entry.
		this.setName(name);
		this.setDescription(description);
		this.setCreatedDate(new Date());

		// Stays null when the constructor without a uniqueID is used. In that case setUniqueID is
		// not called.
		savedUniqueID = uniqueID;
		LOG.debug("JNDIMappedUserGroup.JNDIMappedUserGroup: uniqueID(" + uniqueID + ")");

		if (uniqueID != null) {
			this.setUniqueID(uniqueID);
		}

		insertGroup();
	}

	/**
	 * Creates one entry under the group context and, unless relationships are kept in "sql", up to
	 * two more with the same RDN. For example, with group context ou=groups, parent context
	 * ou=parents and child context ou=groups, entries go under ou=groups and ou=parents. With all
	 * three contexts equal, only one entry is created.
	 */
	private void insertGroup() throws NamingException, PersistificationException {

		// Create a CompoundName.
		try {
			String ouName = JNDIDictionary.getGroupContext();
			dn = new CompoundName(ouName, JNDIDictionary.syntax);

			// The DN is the group context plus "<RDN attribute>=<name>", for example cn=Sales
			// appended to ou=groups.
			dn.add(JNDIDictionary.getGroupRDNAttribute() + "=" + this.name);

		} catch (InvalidNameException invalidNameException) {
			LOG.error("JNDIMappedUserGroup.JNDIMappedUserGroup:", invalidNameException);
		}

		// create the group entries while holding the lock on this group
		synchronized (this) {
			createInDirectory(dn);

			// create org units for relationships if they are not specified as SQL
			if (!JNDIDictionary.getParentRelationsContext().equals("sql")) {
				// create a separate CompoundName for each entry
				CompoundName compName = null;
				// When the parent and child contexts are equal, one entry in the child context
				// serves both. That entry is made by the next block unless that context is the
				// group context itself.
				if (!JNDIDictionary.getParentRelationsContext().equals(JNDIDictionary.getChildRelationsContext())) {
					// parent relations context differs from the child relations context
					try {
						String ouName = JNDIDictionary.getParentRelationsContext();
						compName = new CompoundName(ouName, JNDIDictionary.syntax);
						compName.add(JNDIDictionary.getGroupRDNAttribute() + "=" + this.name);
					} catch (InvalidNameException invalidNameException) {
						LOG.error("JNDIMappedUserGroup.JNDIMappedUserGroup: invalid group name.", invalidNameException);
					}
					createInDirectory(compName);
				}

				// When the child context is the group context, the entry at dn already serves as
				// the child entry. Creating it again would raise NameAlreadyBoundException, which
				// createInDirectory turns into a PersistificationException.
				if (!JNDIDictionary.getChildRelationsContext().equals(JNDIDictionary.getGroupContext())) {
					// relationsContext is not group context
					// create another entry under the childRelationsContext
					compName = null;
					try {
						String ouName = JNDIDictionary.getChildRelationsContext();
						compName = new CompoundName(ouName, JNDIDictionary.syntax);
						compName.add(JNDIDictionary.getGroupRDNAttribute() + "=" + this.name);
					} catch (InvalidNameException invalidNameException) {
						LOG.error("JNDIMappedUserGroup.JNDIMappedUserGroup: invalid group name.", invalidNameException);
					}
					createInDirectory(compName);
				}
			}
		}
	}

	/**
	 * Constructor to lazy create a JNDIMappedUserGroup object
	 */
	public JNDIMappedUserGroup(String name, Attributes attrs, UserGroupManager manager) throws NamingException,
			PersistificationException {

		// Must be set before fetchLocalMapping at the end, which reaches the manager through
		// groupManager.
		groupManager = manager;

		// set name
		this.setName(name);

		// set description
		this.setDescription(JNDIDictionary.getAttrAsString(attrs.get(JNDIDictionary
				.getGroupAttribute("description"))));

		// Timing is measured only when debug is on and level 5 is logged.
		long start = 0, elapsed = 0;
		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			start = System.currentTimeMillis();
		}

		try {
			String ouName = JNDIDictionary.getGroupContext();
			dn = new CompoundName(ouName, JNDIDictionary.syntax);
			dn.add(JNDIDictionary.getGroupRDNAttribute() + "=" + name);
		} catch (InvalidNameException invalidNameException) {
			LOG.error("JNDIMappedUserGroup.JNDIMappedUserGroup:", invalidNameException);
		}

		LOG.debug("JNDIMappedUserGroup.JNDIMappedUserGroup: dn(" + dn.toString() + ")");

		// With "sql" relationships, no relation OUs are checked in the directory.
		if (JNDIDictionary.getParentRelationsContext().equals("sql") == false) {
			// relationship (parent/child) OU's are kept in LDAP, make sure
			// they are set up
			this.verifyRelationOrgUnits();
		}

		// make sure the userIds will be loaded
		if (JNDIDictionary.getGroupIDStartup().equals("true")) {
			// When ID startup is "true", membership is read eagerly from the passed attributes.
			// Otherwise loading is deferred.
			this.loadUserIDs(attrs.get(JNDIDictionary.getGroupSearchAttribute()));
		} else {
			LOG.debug("JNDIMappedUserGroup.JNDIMappedUserGroup: loadUserIDs will be called on demand");
		}

		// make sure the parent and children ids will be loaded (for
		// user groups only)
		if (JNDIDictionary.getGroupParentIDStartup().equals("true")) {
			// Called only so the IDs get loaded; the results are discarded.
			this.getParentGroupIDs();
			this.getChildGroupIDs();
		} else {
			LOG.debug("JNDIMappedUserGroup.JNDIMappedUserGroup: getParentGroupIDs and getChildGroupIDs will be called on demand");
		}

		// map this JNDIMappedUserGroup with the SQL mapping table
		getJNDIMappedUserGroupManager().fetchLocalMapping(this, false);

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			elapsed = System.currentTimeMillis() - start;
			LOG.debug("JNDIMappedUserGroup.JNDIMappedUserGroup: dn(" + dn.toString() + ") took " + elapsed + " ms");
		}
	}

	public JNDIMappedUserGroupManager getJNDIMappedUserGroupManager() {
		return ((JNDIMappedUserGroupManager) this.groupManager);
	}

	/**
	 * Only the description is written to the directory; the name and other attributes are not. The
	 * directory write, the mapping save and the change announcement all hold this group's monitor,
	 * which loadUserIDs also uses, so they cannot interleave with it on the same group.
	 */
	public void save() throws PersistificationException {
		// synchronize to protect this group from concurrency
		// problem
		synchronized (this) {
			Vector modlist = new Vector();
			Attribute mod = null;
			mod = new BasicAttribute(JNDIDictionary.getGroupAttribute("description"), description);
			modlist.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod));

			ModificationItem[] mods = new ModificationItem[modlist.size()];
			modlist.copyInto(mods);
			saveGroup(mods);

			// save the mapped entry
			getJNDIMappedUserGroupManager().saveToLocalMapping(this, true);
			announceChange();
		}
	}

	/**
	 * create a new group entry in directory
	 */
	protected DirContext createInDirectory(Name newDN) throws NamingException, PersistificationException {

		// Builds the attributes for a new group entry. Every directory failure becomes a
		// PersistificationException carrying the DN.
		Attributes attrs = new BasicAttributes();

		// Set objectclasses
		Attribute classes = new BasicAttribute(JNDIDictionary.getGroupAttribute("objectclass"));
		String[] objectClasses = getObjectClasses();
		for (int i = 0; i < objectClasses.length; i++) {
			classes.add(objectClasses[i]);
		}
		attrs.put(classes);

		// For non-AD directories, each DN component, such as ou=groups, is also stored as an
		// attribute. Because put replaces an attribute with the same id, index 0 is written last
		// and wins on repeats. The name attribute put below overrides any component that uses the
		// RDN attribute.
		if (!JNDIDictionary.isMicrosoftAD()) {
			// add attributes in the OUs
			for (int i = newDN.size() - 1; i >= 0; i--) {
				String[] dnBits = JNDIDictionary.splitAttr(newDN.get(i));

				// Components that splitAttr cannot split are skipped.
				if (null != dnBits) {
					attrs.put(new BasicAttribute(dnBits[0], dnBits[1]));
				}
			}
		}

		// Set name
		Attribute nameAttr = new BasicAttribute(JNDIDictionary.getGroupRDNAttribute(), name);
		attrs.put(nameAttr);

		// special for Active Directory
		if (JNDIDictionary.isMicrosoftAD()) {
			// Set cn
			Attribute cnAttr = new BasicAttribute(JNDIDictionary.getGroupAttribute("cn"), name);
			attrs.put(cnAttr);
		}

		// Set description
		Attribute descAttr = new BasicAttribute(JNDIDictionary.getGroupAttribute("description"), description);
		attrs.put(descAttr);

		// Create the object.
		boolean isBadContext = false;
		DirContext writeContext = null, subContext = null;
		try {
			writeContext = getJNDIGroupManager().getWriteContext();
			subContext = JNDIUtils.createSubcontext(writeContext, newDN.toString(), attrs);
			return subContext;
		} catch (NameAlreadyBoundException nab) {
			isBadContext = true;
			String msg = "JNDIMappedUserGroup.createInDirectory: group already exists: " + newDN;
			LOG.error(msg, nab);
			throw new PersistificationException(msg);
		} catch (TimeoutException te) {
			isBadContext = true;
			String msg = "JNDIMappedUserGroup.createInDirectory: timeout occurred while creating " + newDN
					+ " in directory.";
			LOG.error(msg, te);
			throw new PersistificationException(msg);
		} catch (NamingException ne) {
			isBadContext = true;
			String msg = "JNDIMappedUserGroup.createInDirectory: error occurred while creating " + newDN
					+ " in directory.";
			LOG.error(msg, ne);
			throw new PersistificationException(msg);
		} finally {
			// A context that failed goes to closeBadWriteContext instead of closeWriteContext. It
			// is closed in both cases, including after a successful create.
			if (writeContext != null) {
				if (isBadContext == false) {
					getJNDIGroupManager().closeWriteContext(writeContext);
				} else {
					getJNDIGroupManager().closeBadWriteContext(writeContext);
				}
			}
		}
	}

	protected String getStatementForLoadUserIDs() {
		return JNDIDictionary.getStatement("loadUserNames", name);
	}

	/**
	 * Loads the member user IDs of this group from the given member attribute.
	 */
	protected synchronized void loadUserIDs(Attribute attr) {
		// Replaces userIds, and userRdns when RDN caching is on, as a whole. A null or empty
		// attribute gives two empty arrays. Non-string values and members that resolve to no user
		// are skipped, so userIds can be shorter than attr.size(). Directory errors are logged,
		// not thrown, and userIds is then left as it was.
		if (attr != null && attr.size() > 0) {
			Vector ids = new Vector(), rdns = new Vector();

			// Act on the search result directly - parse it.
			boolean isBadContext = false;
			DirContext context = null;
			String baseDN = null;
			int count = 0;
			long start = System.currentTimeMillis();
			long elapsed = 0;

			try {
				LOG.debug("JNDIMappedUserGroup.loadUserIDs(attrs): loading cache userIDs for group: " + this.getName());

				for (int i = 0; i < attr.size(); i++) {
					Object object = attr.get(i);

					if (!(object instanceof String)) {
						LOG.debug("JNDIMappedUserGroup.loadUserIDs: not a user: " + object);
					} else {
						// Each value is parsed with the escape-aware syntax. DNs with no
						// components are skipped.
						CompoundName cn = new CompoundName((String) object, JNDIDictionary.syntax_escape);

						if (cn.size() < 1) {
							continue;
						}

						// Grab the relative distinguished name and its value.
						String rdn = JNDIDictionary.getRdn(cn);
						String rdnValue = JNDIDictionary.getValue(rdn);
						// When the lookup attribute is the RDN attribute, the RDN value is the
						// user name. Otherwise the user is found by RDN within the domain taken
						// from the DN less the base DN.
						if (JNDIDictionary.getLookupAttribute().equals(JNDIDictionary.getRDNAttribute())) {
							// The username and relative distinguished name are the
							// same; no search necessary, look the user up by
							// user name.
							User user = UserManager.getDefaultUserManager().getUserFromUserName(rdnValue);

							if (user != null) {
								ids.addElement(new Integer(user.getID()));
								// userRdns stays parallel to userIds: both are appended for the
								// same member, so index i of each refers to the same user. This
								// holds only while getGroupCacheRdn() is true.
								if (JNDIDictionary.getGroupCacheRdn()) {
									rdns.addElement(rdn);
								}
								count++;
							} else {
								// whether or not this is a group,
								// we'll just skip it
								LOG.debug("JNDIMappedUserGroup.loadUserIDs: user(" + object
										+ ") not found, stale membership or it might be a group");
							}
						} else {
							// We will need to attempt a search to retrieve an
							// existing user by another naming attribute;
							// get the domain context base of the name.
							if (baseDN == null) {
								// The base DN is fetched once per call and lower-cased. Its
								// context is closed right away.
								context = getJNDIGroupManager().getContext();
								baseDN = JNDIUtils.getNameInNamespace(context).toLowerCase();
								getJNDIGroupManager().closeContext(context);
								context = null;
							}

							String domain = JNDIDictionary.getUserContextLessBaseDN(cn, baseDN);
							User user = ((JNDIMappedUserManager) UserManager.getDefaultUserManager()).getUserFromRdn(
									rdnValue, domain);

							if (user != null) {
								ids.addElement(new Integer(user.getID()));
								// Add the rdn from which the user was retrieved to the list.
								if (JNDIDictionary.getGroupCacheRdn()) {
									rdns.addElement(rdn);
								}
								count++;
							} else {
								// Whether or not this is a group, we'll just
								// skip it
								LOG.debug("JNDIMappedUserGroup.loadUserIDs: user(" + object
										+ ") not found, stale membership or it might be a group");
							}
						}
					}
				}
			} catch (TimeoutException te) {
				isBadContext = true;
				LOG.error("JNDIMappedUserGroup.loadUserIDs: timeout", te);
			} catch (NamingException ne) {
				isBadContext = true;
				LOG.error("JNDIMappedUserGroup.loadUserIDs: error", ne);
			} finally {
				if (context != null && isBadContext) {
					getJNDIGroupManager().closeBadContext(context);
				}
			}
			if (isBadContext) {
				return;
			}

			// Create the integer array now that we know how large it is..
			userIds = new int[ids.size()];

			for (int i = 0; i < userIds.length; i++) {
				userIds[i] = ((Integer) ids.elementAt(i)).intValue();
			}

			// Synchronize the membership (users) in the local SQL database.

			if (JNDIDictionary.getGroupSynchSql().equals("true")) {
				UserGroupManager sqlManager = getJNDIMappedUserGroupManager().getMappedUserGroupManager();
				// getID() may itself fetch the local mapping first.
				UserGroup sqlGroup = sqlManager.getGroup(getID());

				if (sqlGroup != null) {
					for (int i = 0; i < userIds.length; i++) {
						int userID = userIds[i];
						if (sqlGroup.containsUser(userID) == false) {
							try {
								sqlGroup.addUser(userID);
								sqlGroup.save();
							} catch (PersistificationException pe) {
								LOG.error("JNDIMappedUserGroup.loadUserIDs(attrs): synch error, group(" + name
										+ "), error when adding(" + userID + ")");
							}
						}
					}
				} else {
					LOG.error("JNDIMappedUserGroup.loadUserIDs(attrs): synch error, group(" + name
							+ ") not found in SQL");
				}
			}

			// Without RDN caching, userRdns is left as it was in this branch.
			if (JNDIDictionary.getGroupCacheRdn()) {
				userRdns = new String[rdns.size()];
				for (int i = 0; i < userRdns.length; i++) {
					userRdns[i] = (String) rdns.elementAt(i);
				}
			}

			elapsed = System.currentTimeMillis() - start;
			LOG.debug("JNDIMappedUserGroup.loadUserIDs(attrs): done loading cache userIDs (" + count
					+ " users) for group: " + this.getName() + ": took " + elapsed + " ms");
		} else {
			LOG.debug("JNDIMappedUserGroup.loadUserIDs(attrs): done loading cache userIDs (no users) for group: "
					+ this.getName());
			userIds = new int[0];
			userRdns = new String[0];
		}
	}

	/* Map with persistent directory. */
	public void fetchLocalData() {
		// An ID of -1 means no local mapping yet. The fetch is repeated on every getID call while
		// the ID stays -1.
		if (super.getID() == -1) {
			// fetch the mapping for this group
			getJNDIMappedUserGroupManager().fetchLocalMapping(this, true);
		}
	}

	/**
	 * Can trigger an SQL mapping lookup through fetchLocalData.
	 */
	public int getID() {
		this.fetchLocalData();
		return super.getID();
	}

	protected String directGetName() {
		return super.getName();
	}

	/**
	 * Loads and returns the Set of UserGroup parent IDs for this UserGroup. Of type: java.lang.Integer.
	 */
	protected Set loadParentIDs() throws PersistificationException {
		// When relationships are kept in "sql", parents come from the SQL group with the same
		// name. If that group is missing, an empty set is returned rather than an error.
		if (JNDIDictionary.getParentRelationsContext().equals("sql") != false) {
			// SQL context store for parent enabled
			LOG.debug("JNDIMappedUserGroup.loadParentIDs: loading parent ids for group(" + name + ") from SQL");

			UserGroup userGroup = getJNDIMappedUserGroupManager()
					.getMappedUserGroupManager().getGroup(name);
			if (userGroup != null) {
				return ((SQLUserGroup) userGroup).loadParentIDs();
			} else {
				// the group cannot be found in SQL, might be a stale group
				// membership
				return new HashSet();
			}
		}

		// LDAP

		LOG.debug("JNDIMappedUserGroup.loadParentIDs: loading parent ids for group(" + name + ")");

		boolean isBadContext = false;
		DirContext context = null;

		long start = System.currentTimeMillis();
		try {
			Set parentSet = new HashSet();

			// When the contexts are equal, parents are the entries whose search attribute holds
			// this group's full DN. Only their names are needed, so no attributes are returned.
			if (JNDIDictionary.getParentRelationsContext().equals(JNDIDictionary.getChildRelationsContext()) != false) {
				// relationship contexts are the same
				SearchControls ctrl = new SearchControls();
				ctrl.setReturningAttributes(new String[0]);
				ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);

				// For example, with search attribute member and full DN cn=Sales,ou=groups,o=x,
				// the filter is (member=cn=Sales,ou=groups,o=x).
				String ldap = "(" + JNDIDictionary.getGroupSearchAttribute() + "=" + JNDIDictionary.escape(String.valueOf(getFullDN())) + ")";
				StringBuffer log = new StringBuffer(200);

				log.append("JNDIMappedUserGroup.loadParentIDs: for group(" + name
						+ ") found these parent ids from LDAP [ ");
				UserGroupManager sqlManager = getJNDIMappedUserGroupManager()
						.getMappedUserGroupManager();
				String groupName = null;
				Integer parentID = null;
				UserGroup parentGroup = null;
				SearchResult result = null;
				context = getJNDIGroupManager().getContext();
				NamingEnumeration enumeration = JNDIUtils.search(
						context,
						JNDIDictionary.getParentRelationsContext(),
						ldap, ctrl);

				// Go through all the parent entries.
				while (enumeration.hasMore()) {
					result = (SearchResult) enumeration.nextElement();

					groupName = JNDIDictionary.getGroupName(result);
					// corresponding SQL group
					parentGroup = sqlManager.getGroup(groupName);

					if (parentGroup != null) {
						// map the group
						parentID = new Integer(parentGroup.getID());
						parentSet.add(parentID);
						log.append(groupName + ":" + parentID + " ");
					} else {
						// the group cannot be found in SQL, might be a stale
						// group membership
						LOG.debug("JNDIMappedUserGroup.loadParentIDs: group(" + groupName
								+ ") not found, stale group relationship or it might be a user");
					}
				}

				enumeration = null;
				log.append("]");

				long elapsed = System.currentTimeMillis() - start;
				log.append(" took " + elapsed + " ms");

				LOG.debug(log.toString());
			} else {
				// relationship contexts are different

				// Get the UserGroup names/IDs.
				String idAttrName = JNDIDictionary.getGroupSearchAttribute();
				String[] returnAttrs = new String[] { idAttrName };

				SearchControls ctrl = new SearchControls();
				ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
				ctrl.setReturningAttributes(returnAttrs);
				// Only the first matching entry is read. The values of its search attribute are
				// taken as the parent group DNs.
				ctrl.setCountLimit(1);

				String ldap = JNDIDictionary.getStatement("loadParentsByName", name);
				StringBuffer log = new StringBuffer(200);

				log.append("JNDIMappedUserGroup.loadParentIDs: for group(" + name
						+ ") found these parent ids from LDAP [ ");

				SearchResult result = null;
				Attribute attributes = null;

				context = getJNDIGroupManager().getContext();
				NamingEnumeration enumeration = JNDIUtils.search(
						context,
						JNDIDictionary.getParentRelationsContext(),
						ldap, ctrl);

				if (enumeration.hasMore()) {
					result = (SearchResult) enumeration.nextElement();
					attributes = result.getAttributes().get(idAttrName);
				}

				enumeration = null;

				if (attributes != null && attributes.size() != 0) {
					Object object;
					CompoundName cn;
					String groupName;
					int length = attributes.size();
					Integer parentID;
					UserGroup parentGroup;
					UserGroupManager sqlManager = getJNDIMappedUserGroupManager()
							.getMappedUserGroupManager();

					for (int i = 0; i < length; i++) {
						object = attributes.get(i);

						if (!(object instanceof String)) {
							// Not a user group
							LOG.debug("JNDIMappedUserGroup.loadParentIDs: not a UserGroup: " + object);
						} else {
							cn = new CompoundName((String) object, JNDIDictionary.syntax_escape);

							if (cn.size() < 1) {
								continue;
							}

							groupName = JNDIDictionary.getGroupName((String) object, getJNDIGroupManager()
									.getBaseDN());
							// corresponding SQL group
							parentGroup = sqlManager.getGroup(groupName);

							if (parentGroup != null) {
								// map the group
								parentID = new Integer(parentGroup.getID());
								parentSet.add(parentID);
								log.append(groupName + ":" + parentID + " ");
							} else {
								// the group cannot be found in SQL, might be a
								// stale group membership
								LOG.debug("JNDIMappedUserGroup.loadParentIDs: group(" + groupName + ") fullDn("
										+ object + ") not found, stale group relationship or it might be a user");
							}
						}
					}
				}

				log.append("]");

				long elapsed = System.currentTimeMillis() - start;
				log.append(" took " + elapsed + " ms");

				LOG.debug(log.toString());
			}

			// The set holds SQL group IDs, not directory values. Groups with no SQL counterpart
			// are left out.
			return parentSet;
		} catch (TimeoutException te) {
			isBadContext = true;
			LOG.error("JNDIMappedUserGroup.loadParentIDs: timeout", te);
			throw new PersistificationException(te.getMessage());
		} catch (NamingException ne) {
			isBadContext = true;
			LOG.error("JNDIMappedUserGroup.loadParentIDs: error", ne);
			throw new PersistificationException(ne.getMessage());
		} finally {
			if (context != null) {
				if (isBadContext == false) {
					getJNDIGroupManager().closeContext(context);
				} else {
					getJNDIGroupManager().closeBadContext(context);
				}
			}
		}
	}

	/**
	 * Loads and returns the Set of UserGroup child IDs for this UserGroup. Of type: java.lang.Integer.
	 */
	protected Set loadChildIDs() throws PersistificationException {
		// Children follow the same parent-context "sql" switch as parents. If the SQL group is
		// missing, an empty set is returned.
		if (JNDIDictionary.getParentRelationsContext().equals("sql") != false) {
			// SQL context store for parent enabled
			LOG.debug("JNDIMappedUserGroup.loadChildIDs: loading child ids for group(" + name + ") from SQL");

			UserGroup userGroup = getJNDIMappedUserGroupManager()
					.getMappedUserGroupManager().getGroup(name);
			if (userGroup != null) {
				return ((SQLUserGroup) userGroup).loadChildIDs();
			} else {
				// the group cannot be found in SQL, might be a stale group
				// membership
				return new HashSet();
			}
		}

		// LDAP

		LOG.debug("JNDIMappedUserGroup.loadChildIDs: loading child ids for group(" + name + ")");

		boolean isBadContext = false;
		DirContext context = null;

		long start = System.currentTimeMillis();

		try {
			Set childSet = new HashSet();

			// Get the UserGroup names/IDs.
			String idAttrName = JNDIDictionary.getGroupSearchAttribute();
			String[] returnAttrs = new String[] { idAttrName };

			SearchControls ctrl = new SearchControls();
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
			ctrl.setReturningAttributes(returnAttrs);
			// Only the first matching entry is read. The values of its search attribute are taken
			// as the child group DNs.
			ctrl.setCountLimit(1);

			String ldap = JNDIDictionary.getStatement("loadChildrenByName", name);
			StringBuffer log = new StringBuffer(200);

			log.append("JNDIMappedUserGroup.loadChildIDs: for group(" + name
					+ ") found these child ids from LDAP [ ");

			SearchResult result = null;
			Attribute attributes = null;

			context = getJNDIGroupManager().getContext();
			NamingEnumeration enumeration = JNDIUtils.search(
					context,
					JNDIDictionary.getChildRelationsContext(), ldap, ctrl);

			if (enumeration.hasMore()) {
				result = (SearchResult) enumeration.nextElement();
				attributes = result.getAttributes().get(idAttrName);
			}

			enumeration = null;

			if (attributes != null && attributes.size() != 0) {
				Object object;
				CompoundName cn;
				String groupName;
				int length = attributes.size();
				Integer childID;
				UserGroup childGroup;
				UserGroupManager sqlManager = getJNDIMappedUserGroupManager()
						.getMappedUserGroupManager();

				for (int i = 0; i < length; i++) {
					object = attributes.get(i);

					if (!(object instanceof String)) {
						// Not a user group
						LOG.debug("JNDIMappedUserGroup.loadChildIDs: not a UserGroup: " + object);
					} else {
						cn = new CompoundName((String) object, JNDIDictionary.syntax_escape);

						if (cn.size() < 1) {
							continue;
						}

						groupName = JNDIDictionary.getGroupName((String) object, getJNDIGroupManager()
								.getBaseDN());
						// corresponding SQL group
						childGroup = sqlManager.getGroup(groupName);

						if (childGroup != null) {
							// map the group
							childID = new Integer(childGroup.getID());
							childSet.add(childID);
							log.append(groupName + ":" + childID + " ");

							// With SQL sync on, this group is added as a parent of each child
							// found in SQL. A group that lists itself is skipped so it never
							// becomes its own parent. Failures are logged per child and do not
							// stop the loop.
							if (JNDIDictionary.getGroupSynchSql().equals("true")) {
								// synchronize groups membership
								if (groupName.equals(name) == false) {
									try {
										childGroup.addParent(this);
									} catch (PersistificationException pe) {
										LOG.error("JNDIMappedUserGroup.loadChildIDs: synch error, with child group("
												+ groupName + ") when trying to add parent group(" + name + ")");
									}
								} else {
									LOG.error("JNDIMappedUserGroup.loadChildIDs: synch error, group(" + groupName
											+ ") is a child of itself, skip");
								}
							}
						} else {
							// the group cannot be found in SQL, might be a
							// stale group membership
							LOG.debug("JNDIMappedUserGroup.loadChildIDs: group(" + groupName + ") fullDn("
									+ object + ") not found, stale group relationship or it might be a user");
						}
					}
				}
			}

			log.append("]");

			long elapsed = System.currentTimeMillis() - start;
			log.append(" took " + elapsed + " ms");

			LOG.debug(log.toString());

			return childSet;
		} catch (TimeoutException te) {
			isBadContext = true;
			LOG.error("JNDIMappedUserGroup.loadChildIDs: timeout", te);
			throw new PersistificationException(te.getMessage());
		} catch (NamingException ne) {
			isBadContext = true;
			LOG.error("JNDIMappedUserGroup.loadChildIDs: error", ne);
			throw new PersistificationException(ne.getMessage());
		} finally {
			if (context != null) {
				if (isBadContext == false) {
					getJNDIGroupManager().closeContext(context);
				} else {
					getJNDIGroupManager().closeBadContext(context);
				}
			}
		}
	}

	/**
	 * remove from directory
	 */
	public void removeFromDirectory(CompoundName removeDN) throws NamingException {
		// With "sql" relationships, only the group entry named by removeDN is destroyed. Errors
		// are logged and not rethrown, despite the throws clause.
		if (JNDIDictionary.getParentRelationsContext().equals("sql") != false) {
			// relationships are kept in SQL; only the group entry itself is
			// removed, errors are logged and not rethrown
			boolean isBadContext = false;
			DirContext writeContext = null;
			try {
				writeContext = getJNDIGroupManager().getWriteContext();
				synchronized (this) {
					JNDIUtils.destroySubcontext(writeContext, JNDIDictionary.escapeGroupName(removeDN.toString()));
				}
			} catch (TimeoutException te) {
				isBadContext = true;
				LOG.error("JNDIMappedUserGroup.removeFromDirectory: timeout occurred while removing UserGroup from directory.",
						te);
			} catch (NamingException ne) {
				isBadContext = true;
				LOG.error("JNDIMappedUserGroup.removeFromDirectory: error occurred while removing UserGroup from directory.",
						ne);
			} finally {
				if (writeContext != null) {
					if (isBadContext == false) {
						getJNDIGroupManager().closeWriteContext(writeContext);
					} else {
						getJNDIGroupManager().closeBadWriteContext(writeContext);
					}
				}
			}
		} else {
			super.removeFromDirectory(removeDN);
		}
	}

	protected void addParent0(UserGroup parent) throws PersistificationException {
		// With "sql" relationships, the link is stored on the SQL group of the same name.
		if (JNDIDictionary.getParentRelationsContext().equals("sql") != false) {
			// SQL
			UserGroup userGroup = getJNDIMappedUserGroupManager()
					.getMappedUserGroupManager().getGroup(name);
			if (userGroup == null) {
				throw new PersistificationException("JNDIMappedUserGroup.addParent0: group(" + name + ") not found in SQL");
			}
			userGroup.addParent(parent);
		} else {
			// LDAP
			super.addParent0(parent);
		}
	}

	protected void removeParent0(UserGroup parent) throws PersistificationException {
		// With "sql" relationships, the link is removed from the SQL group of the same name.
		if (JNDIDictionary.getParentRelationsContext().equals("sql") != false) {
			// SQL
			UserGroup userGroup = getJNDIMappedUserGroupManager()
					.getMappedUserGroupManager().getGroup(name);
			if (userGroup == null) {
				throw new PersistificationException("JNDIMappedUserGroup.removeParent0: group(" + name + ") not found in SQL");
			}
			userGroup.removeParent(parent);
		} else {
			// LDAP
			super.removeParent0(parent);
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an error so it can be used in a static
	 * initializer.
	 */
	static Class classForName(String className) {
		Class class1 = null;

		try {
			class1 = Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}

		return class1;
	}

}
