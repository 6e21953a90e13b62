package com.ixrotia.users.jndiusermanager.jndimappedusermanager;

import com.ixrotia.users.User;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.jndiusermanager.JNDIQuery;
import com.ixrotia.users.jndiusermanager.JNDIUserSet;
import com.garderen.portal.log.LogWrapper;

import javax.naming.CompoundName;
import javax.naming.directory.SearchResult;

/**
 * Mapped JNDI implementation of the user set. It is the same as
 * {@link JNDIUserSet} except that each user built from an LDAP search result
 * is a {@link JNDIMappedUser} that gets its local mapping fetched.
 * 
 * @see com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserManager
 */
public class JNDIMappedUserSet extends JNDIUserSet {
	/**
	 * Logger
	 */
	private static final LogWrapper LOG = new LogWrapper(JNDIMappedUserSet.class, "com.ixrotia.users.jndiusermanager.jndimappedusermanager");
	/** Protected constructor */
	protected JNDIMappedUserSet() {
	}

	/** public Constructor */	
	public JNDIMappedUserSet(JNDIQuery query, UserManager userManager) {
		super(query, userManager);
	}

	/** public Constructor */	
	public JNDIMappedUserSet(JNDIQuery query, String sortColumn,
			boolean sortAscending, UserManager userManager) {
		super(query, sortColumn, sortAscending, userManager);
	}

	/** Constructs a mapped user from a JNDI search result and fetches its
	 * local mapping.
	 * 
	 * @param dn The DN of the user entry
	 * @param searchResult SearchResult
	 */
	protected User makeUser(CompoundName dn, SearchResult searchResult) {
		// Each user from an LDAP result is built as a JNDIMappedUser and has its local mapping
		// fetched before being returned; the cast requires the set's manager to be a
		// JNDIMappedUserManager.
		JNDIMappedUser outputUser = new JNDIMappedUser(dn, searchResult.getAttributes(), getUserManager());
		((JNDIMappedUserManager)getUserManager()).fetchLocalMapping(outputUser, true);
		return outputUser;
	}
}
